/*
 * Binds a recipe detail screen in a RecyclerView, where each row is picked by the string at the
 * same index of rowKeys and getItemViewType returns the position so onCreateViewHolder can map it
 * back to that key. The constructor seeds one shopping-list flag per ingredient from the local
 * store and, when online, starts background fetches for recipe attributes and comments, which
 * refresh the info and comments rows when they finish. Click handlers on the rows write
 * favourites, collections and shopping-list entries to local SQLite helpers and send matching HTTP
 * GET requests through the BaseValues clients. Other entry points build an A4 PDF of the recipe to
 * save or print, build share targets, post wearable pages of the directions and rescale
 * ingredients, while nested adapters fill the related, explore and equipment strips.
 */
package app.recipes.detail;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import dialogs.RecipePrintPromtDialog;
import fit.recipes.healthy.food.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the whole detail page. Row order and row kinds come from rowKeys; each key gets its
 * own holder class, and onBindViewHolder switches on the same key to fill it. Shared state such as
 * ingredientChecked, collectionNames and the click flags lives in fields here, so the nested
 * listeners and tasks read and change it in place.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Local store used for every shopping-list operation in this class: checkRecipeInShoppingList,
     * checkDuplicate, createComment, deleteComment and deleteAllComments. Each use opens it first
     * and closes it afterwards, so no connection is held between calls.
     */
    private final CommentsDataSource commentsDataSource;
    View headerView;
    // Single quotes are stripped from ingredient names before the shopping-list lookup
    private static final Pattern SINGLE_QUOTE = Pattern.compile("'", Pattern.LITERAL);
    /**
     * Supplies the database helpers, the async and sync HTTP clients and the shared query string
     * from append_UrlParameters() that every request URL here ends with.
     */
    private final BaseValues baseValues;

    /**
     * One flag per ingredient, in the same order as recipe.getIngredientsArrayList(); true means
     * that ingredient has an entry in the shopping list. Ingredient rows pick their icon from it,
     * and the add-all and remove-all handlers walk it by index, so its size must stay at least the
     * ingredient count.
     */
    ArrayList<Boolean> ingredientChecked = new ArrayList<Boolean>();

    /**
     * The recipe shown on this page. Several handlers change it in place, such as setImgUrl when
     * offline, setInfoJsonArray from the attribute fetch and setNewIngredientsServing after
     * rescaling.
     */
    final Recipe recipe;
    /**
     * Related recipes taken from MainActivity.recipesList; they fill the related strip and decide
     * whether the related title shows its subtitle. Stays null when the context is not a
     * MainActivity.
     */
    ArrayList<Recipe> recipes;
    /**
     * Image loader passed in by the caller. onBindViewHolder falls back to
     * ImageLoader.getInstance() when it is null.
     */
    private ImageLoader imageLoader;
    /**
     * Options for the large header image: disk and memory caching, an 800 ms fade-in and the
     * default recipe drawable while loading, on failure and for an empty URL.
     */
    DisplayImageOptions displayOptions;
    /**
     * Same caching and fade as displayOptions but without placeholder drawables; used for the
     * docked native-ad image.
     */
    DisplayImageOptions thumbOptions;

    Context context;
    Activity activity;
    final View rootView;
    NavController navController;
    RecyclerView recyclerView;
    RecipeFragment recipeFragment;
    DB_Sqlite_Operations dbOperations;
    boolean editMode;
    boolean hasSharedState;
    boolean headerBound;
    boolean ingredientsBound;
    boolean directionsBound;
    boolean nutritionBound;
    boolean commentsBound;
    /**
     * Set to true by ConverterAdapter after a converter row has navigated away from this page.
     */
    public boolean collapsed = false;
    /**
     * The fork argument from the constructor; when true the recipe's short_code_original gets a
     * "-fork" suffix.
     */
    Boolean cocktailMode;
    /**
     * Filled by FetchCommentsTask and read by the "comments" row; while null that row shows no
     * comment slots.
     */
    private UserComments comments = null;
    /**
     * 0 or 1 as set by the new-collection text watcher. 1 means the typed name is non-empty and
     * not an existing collection, so a click on the card creates it; 0 makes the click only close
     * the sheet.
     */
    int newCollectionState = 0;
    boolean ingredientsLoaded = false;
    boolean directionsLoaded = false;
    boolean commentsLoaded = false;
    int loadedCount = 0;
    int lastPosition = -1;
    int selectedPosition = -1;

    /**
     * True when the shopping list holds entries for this recipe name. Set in the constructor and
     * rechecked after a servings change, where it decides whether the stored entries are
     * rewritten.
     */
    Boolean cachedFlag = false;

    /**
     * Stores the collaborators, derives short_code_original, seeds ingredientChecked from the
     * shopping list and builds the image options, then starts the two fetch tasks when online.
     * Must run on the main thread, because the AsyncTask instances it starts deliver onPostExecute
     * there.
     */
    public RecipeDetailAdapter(Context context, Recipe recipe, ArrayList<Integer> ingredients, ArrayList<String> rowKeys, int count, BaseValues baseValues, Boolean fork, View rootView, Typeface light, Typeface bold, Typeface italic, Typeface medium, Typeface regular, FragmentManager fragmentManager, ImageLoader imgLoader, View header, RecipeFragment recipeFragment, boolean favouriteView, RecyclerView recyclerView, Activity activity, Category cat, NavController navController) {

        this.context = context;
        this.cocktailMode = fork;
        this.ingredientIds = ingredients;
        this.rowKeys = rowKeys;
        this.baseValues = baseValues;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.isFavouriteView = favouriteView;
        this.recyclerView = recyclerView;
        this.rootView = rootView;
        // Both values come from MainActivity. With any other context the cast throws, the
        // exception is caught, recipes stays null and offset stays 0, so the related strip is
        // hidden.
        try {
            this.recipes = ((MainActivity) context).recipesList;
            this.offset = ((MainActivity) context).recipeOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.imageLoader = imgLoader;
        this.headerView = header;
        this.recipeFragment = recipeFragment;
        this.navController = navController;
        // Opened once for the whole seeding pass and closed after it, whichever branch runs.
        this.commentsDataSource = new CommentsDataSource(context);
        this.commentsDataSource.open();
        this.dbOperations = baseValues.db_sqlite_operations;
        // Checked once per recipe name so the per-ingredient lookups below run only when at least
        // one entry exists; otherwise every flag starts false without querying.
        this.cachedFlag = this.commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        // Every branch below appends exactly this many flags, keeping ingredientChecked
        // index-aligned with the ingredient list.
        int ingredientsSize = recipe.getIngredientsArrayList().size();

        try {
            // The suffixed code is the key used for collections and favourite sync; for example
            // short code "abc" with fork true becomes "abc-fork", and without fork stays "abc".
            recipe.setShort_code_original(fork ? recipe.getShortCode() + "-fork" : recipe.getShortCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.cachedFlag) {
            try {
                // Becomes true as soon as one ingredient has no entry, which keeps
                // allIngredientsInList false.
                boolean toCheck = false;
                for (int i = 0; i < ingredientsSize; i++) {
                    // Single quotes are removed before the lookup so the text matches entries
                    // saved through the add-all path, which strips them the same way. add(i, ...)
                    // on a list that grows from empty is the same as appending.
                    if (this.commentsDataSource.checkDuplicate(SINGLE_QUOTE.matcher(recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        this.ingredientChecked.add(i, true);
                    } else {
                        this.ingredientChecked.add(i, false);
                        toCheck = true;
                    }
                }
                // Every ingredient already had an entry, so the button row starts in its
                // remove-all state.
                if (!toCheck) {
                    this.allIngredientsInList = true;
                }
            } catch (Exception e2) {
                // Any failure in the lookup loop falls back to plain false flags, so every
                // ingredient shows the add icon.
                e2.printStackTrace();
                for (int i2 = 0; i2 < ingredientsSize; i2++) {
                    this.ingredientChecked.add(false);
                }
            }
        } else {
            // Nothing of this recipe is in the shopping list, so no lookups are needed.
            for (int i3 = 0; i3 < ingredientsSize; i3++) {
                this.ingredientChecked.add(false);
            }
        }
        // Closed here; later uses reopen it on demand.
        this.commentsDataSource.close();

        try{
            // Built once per adapter and reused by every header bind; a failure only leaves the
            // options null.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.recipe_default2)
                    .showImageOnFail(R.drawable.recipe_default2)
                    .showImageOnLoading(R.drawable.recipe_default2)
                    .build();
            this.thumbOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                    .resetViewBeforeLoading(true)
                    .build();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The second argument is false; the fetches are skipped entirely offline, so the info and
        // comments rows keep whatever they bind from local data.
        if (BaseValues.isOnline(this.context, false)) {
            try {
                // THREAD_POOL_EXECUTOR lets the attribute and comment fetches run side by side
                // instead of queueing on the serial default executor. Its onPostExecute refreshes
                // only the info row, at attrPosition.
                new FetchAttributesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Its onPostExecute refreshes only the comments row, at commentsPosition.
                new FetchCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one collection change to the server. collectionNames2 is joined with commas, for
     * example ["Dinner", "Quick"] becomes "Dinner,Quick", and null or empty sends an empty list. A
     * state of 1 records the collection and short_code_original pair in the synced table once the
     * request succeeds; state 0 writes nothing locally, and failures are ignored either way.
     */
    private void syncCollectionToServer(final Recipe recipe2, ArrayList<String> collectionNames2, final String collectionName, final int collectionState, String addedTime) {

        try {
            // Built by appending, with a comma before every name but the first.
            String urlcollectionNames = "";
            if (collectionNames2 != null && collectionNames2.size() > 0) {
                for (int q = 0; q < collectionNames2.size(); q++) {
                    try {
                        if (q != 0) {
                            urlcollectionNames = urlcollectionNames + ",";
                        }
                        urlcollectionNames = urlcollectionNames + collectionNames2.get(q);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The base address is stored Base64-encoded and decoded on each call. Values are
            // encoded with the one-argument URLEncoder.encode, which uses the platform default
            // charset; the shared parameters from append_UrlParameters() are appended as they are.
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?code=" + URLEncoder.encode(recipe2.getShort_code_original()) + "&added_time=" + URLEncoder.encode(addedTime) + this.baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(urlcollectionNames);

            // The async client returns at once; the handler below runs when the response arrives,
            // after this method has returned.
            this.baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                    try {
                        // Only additions are recorded as synced; removals rely on the local delete
                        // the caller already made.
                        if (collectionState == 1) {
                            RecipeDetailAdapter.this.baseValues.db_sqlite_operations_collections.openWritable();
                            RecipeDetailAdapter.this.baseValues.db_sqlite_operations_collections.insertSyncedCollections(collectionName, recipe2.getShort_code_original());
                            RecipeDetailAdapter.this.baseValues.db_sqlite_operations_collections.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
                }

            });

        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Sends a favourite status (1 set, 0 cleared) for the recipe's plain short code, not the
     * forked one. The click handlers write the status locally with 0 as the third argument before
     * calling this; on success this handler writes the same status again with 1. Failures leave
     * the local row as written by the caller.
     */
    private void setFavouriteOnServer(final int favouriteStatus, final Recipe recipe2) {

        // Base address kept Base64-encoded and decoded here; type, page and favstatus form the
        // query, followed by the shared parameters.
        String favUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=setFavourite&page=" + recipe2.getShortCode() + "&favstatus=" + favouriteStatus + this.baseValues.append_UrlParameters();
        this.baseValues.get_asyncObj().get(favUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                try {
                    // Opened and closed inside the callback because it runs later than the
                    // caller's own open and close of the same helper.
                    RecipeDetailAdapter.this.dbOperations.openWritable();
                    RecipeDetailAdapter.this.dbOperations.insertFavourite(recipe2, favouriteStatus, 1);
                    RecipeDetailAdapter.this.dbOperations.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    /**
     * Turns MainActivity's collections sheet into a "new collection" form: clears its list, shows
     * the recipe image, focuses the name field and wires the card to create the collection.
     * Everything happens on the shared sheet view, so it needs a MainActivity context; any failure
     * is caught and the sheet is left as it was.
     */
    private void showCollectionDialog(final ArrayList<String> defaultSelected) {

        try {

            // Snapshot of names read once; the text watcher compares typed text against this list,
            // so collections created elsewhere while the form is open are not seen.
            final ArrayList<String> allCollectionNames = this.baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            // Starts in the cancel state until a usable name is typed.
            this.newCollectionState = 0;

            // The collection cards from any earlier sheet state are removed before the form is
            // shown.
            LinearLayout collectionView = (LinearLayout) ((MainActivity) this.context).collectionsView.findViewById(R.id.linCollections);

            try {
                collectionView.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.imageLoader.displayImage(this.recipe.getImgUrl(), (ImageView) ((MainActivity) this.context).collectionsView.findViewById(R.id.newCollectionImageView));
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // This text view doubles as the Cancel or Done label of the card, switched by the text
            // watcher.
            final TextView done = (TextView) ((MainActivity) this.context).collectionsView.findViewById(R.id.moreButton);
            TextView catHeading = (TextView) ((MainActivity) this.context).collectionsView.findViewById(R.id.catHeading);
            final CardView moreCardView = (CardView) ((MainActivity) this.context).collectionsView.findViewById(R.id.moreCardView);

            try {
                // Colour 3 of topchip_colors marks the cancel state; the watcher switches to
                // colour 0 for a usable name.
                moreCardView.setCardBackgroundColor(this.context.getResources().getIntArray(R.array.topchip_colors)[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final EditText newCollectionEdit = (EditText) ((MainActivity) this.context).collectionsView.findViewById(R.id.newCollectionEdittext);
            try {
                newCollectionEdit.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // In state 1 the typed name becomes a new collection holding this recipe, is added to
            // collectionNames and is synced with state 1. In both states
            // updateCollectionsSheet(true) is called afterwards.
            moreCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    try {
                        if (newCollectionState == 1) {

                            // Milliseconds since the epoch as text, used both in the local row and
                            // in the server request so the two carry the same time.
                            String addedTime = String.valueOf(System.currentTimeMillis());
                            Collection collection = new Collection();
                            collection.setName(newCollectionEdit.getText().toString());
                            baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(), addedTime);
                            // collectionNames is the full membership list sent with the sync, so
                            // the new name has to be added before syncing.
                            collectionNames.add(collection.getName());
                            syncCollectionToServer(recipe, collectionNames, collection.getName(), 1, addedTime);
                        }
                        ((MainActivity) RecipeDetailAdapter.this.context).updateCollectionsSheet(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // The card acts as "done" only for a new, non-empty collection name
            newCollectionEdit.addTextChangedListener(new TextWatcher() {

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Runs on every edit and moves the card between its two states.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // A name counts as taken when the exact text or its lowercase form is in
                        // the snapshot. Typing "Soups" when "soups" exists gives Cancel; typing
                        // "Soups" when only "Soups" exists also gives Cancel; an empty field
                        // always gives Cancel.
                        if (s.toString().isEmpty() || allCollectionNames.contains(s.toString()) || allCollectionNames.contains(s.toString().toLowerCase())) {
                            try {
                                done.setText(R.string.cancel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Reset before the colour change so the state is correct even if
                                // the colour lookup throws.
                                newCollectionState = 0;
                                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            try {
                                done.setText(R.string.done_label);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Set before the colour change for the same reason.
                                newCollectionState = 1;
                                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void afterTextChanged(final Editable s) {

                }

            });

            ((MainActivity) this.context).updateCollectionsSheet(false);
            // Every focus change, gained or lost, asks for the soft keyboard for this field.
            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard request is posted so it runs after the focus change has
                    // finished.
                    newCollectionEdit.post(new Runnable() {

                        public void run() {
                            try {
                                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(newCollectionEdit, InputMethodManager.SHOW_IMPLICIT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            try {
                // Triggers the focus listener, so the keyboard comes up without a tap in the
                // field.
                newCollectionEdit.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Posts the recipe directions as wearable notification pages
    private void shareToWatch() {
        // The channel id "Others" must already exist on newer platforms for these notifications to
        // show; this method does not create it.
        try {
            // The thumbnail URL is the key for the memory-cache lookup of the large icon.
            String url = this.recipe.getThumb_url();
            ArrayList<String> directions = this.recipe.getDirectionsArrayList();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "Others").setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook).setContentTitle(this.recipe.getRecipeName()).setContentText("Swipe to read directions on watch");
            try {
                // findCachedBitmapsForImageUri returns a list; when nothing is cached get(0)
                // throws, the catch runs and the notification simply has no large icon.
                builder.setLargeIcon(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Pages for the wearable, in order: one per direction, then a share page.
            ArrayList<Notification> sddNotifications = new ArrayList();
            int i = 0;
            while (i < directions.size()) {
                // Page titles count from 1, so with three directions the first page is "Step 1 of
                // 3" and the last direction page "Step 3 of 3".
                NotificationCompat.BigTextStyle wearableStyle = new NotificationCompat.BigTextStyle().setBigContentTitle("Step " + (i + 1) + " of " + directions.size()).bigText(directions.get(i));
                sddNotifications.add(new NotificationCompat.Builder(this.context, "Others").setStyle(wearableStyle).build());
                i++;
            }

            // FLAG_ACTIVITY_NEW_TASK is set because the activity is launched from a notification,
            // outside any task of this app.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#recipes https://links.example/app #recipesapp");
            PendingIntent piShare;
            // Older releases lack FLAG_IMMUTABLE, so only FLAG_ONE_SHOT is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_ONE_SHOT lets the pending intent fire once; request code 0 with the same
                // intent means a later call reuses the same pending-intent slot.
                piShare = PendingIntent.getActivity(this.context, 0, shareIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
            } else {
                piShare = PendingIntent.getActivity(this.context, 0, shareIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            // The extra page carries only the share action, so three directions give four pages in
            // total.
            sddNotifications.add(new NotificationCompat.Builder(this.context, "Others").addAction(R.drawable.share_middle, "share", piShare).build());

            // WearableExtender attaches the pages to the main notification.
            Notification drsNotification = builder.extend(new NotificationCompat.WearableExtender().addPages(sddNotifications)).build();
            // Id 1 is constant, so each new call replaces the notification posted by the previous
            // one.
            NotificationManagerCompat.from(this.context).notify(1, drsNotification);
            // The snackbar appears whether or not a watch is paired.
            Snackbar.make(this.rootView, this.context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    boolean primaryFlag;
    boolean secondaryFlag;

    /**
     * Draws the recipe onto one or more A4 pages and returns the open document, or null below API
     * 23. The caller owns the result and must write and close it, as savePdf does. Coordinates are
     * in PDF points; lines are placed by a running lineY that starts a new page when it passes the
     * limits below.
     */
    private static PdfDocument createRecipePdf(String title, String duration, String serves, String footer, Bitmap bitmap, ArrayList<String> ingredients, ArrayList<String> directions, Context context) {
        // These two values only seed the Rect constructor below and are overwritten right after.
        int y = 400;
        int x = 800;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        // "-" and null both become a single space, so drawText always receives a non-null string.
        if (serves == null || serves.equals("-")) {
            serves = " ";
        }
        if (duration == null || duration.equals("-")) {
            duration = " ";
        }
        // Colour A4 at 300 dpi with no margins; the resolution id and label are only identifiers.
        PrintAttributes build = new PrintAttributes.Builder().setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("Examplesoft", "print", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PdfDocument printedPdfDocument = new PrintedPdfDocument(context, build);
        // Mils are thousandths of an inch and integer division drops the fraction: A4 is 11693
        // mils tall, so 11693 / 1000 = 11 inches and 11 × 72 = 792 points. The width works the
        // same way, 8267 to 8 × 72 = 576 points.
        int heightMils = (build.getMediaSize().getHeightMils() / 1000) * 72;
        // Every page reuses this PageInfo, so all pages share the 576 × 792 size and the page
        // number 1.
        PdfDocument.PageInfo create = new PdfDocument.PageInfo.Builder((build.getMediaSize().getWidthMils() / 1000) * 72, heightMils, 1).create();
        PdfDocument.Page startPage = printedPdfDocument.startPage(create);
        Canvas canvas = startPage.getCanvas();
        Paint paint2 = new Paint();
        paint2.setColor(Color.BLACK);
        int textTop;
        // Without a bitmap the text block moves up to start at 80 instead of 400.
        if (bitmap != null) {
            // Crops the largest centred square. An 800 × 600 image gives a 600 × 600 square
            // starting at x = 400 − 300 = 100; a 600 × 800 image gives a 600 × 600 square starting
            // at y = 100.
            Bitmap createBitmap = bitmap.getWidth() >= bitmap.getHeight() ? Bitmap.createBitmap(bitmap, (bitmap.getWidth() / 2) - (bitmap.getHeight() / 2), 0, bitmap.getHeight(), bitmap.getHeight()) : Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() / 2) - (bitmap.getWidth() / 2), bitmap.getWidth(), bitmap.getWidth());
            Rect rect = new Rect(50, 0, x, y);
            // The square is stretched into a 450 × 340 box from (50, 20) to (500, 360), so it is
            // drawn slightly wider than tall.
            rect.set(50, 20, 500, 360);
            canvas.drawBitmap(createBitmap, null, rect, paint2);
            // The text starts below the image, which ends at 360.
            textTop = 400;
        } else {
            textTop = 80;
        }
        // Title at size 18, labels at 14, the serves value at 12 and the section heading at 16;
        // each drawText uses the size set just before it.
        paint2.setTextSize(18.0f);
        canvas.drawText(title, 50.0f, (float) textTop, paint2);
        paint2.setTextSize(14.0f);
        canvas.drawText("Duration - ", 50.0f, (float) (textTop + 40), paint2);
        paint2.setTextSize(14.0f);
        canvas.drawText(duration, 120.0f, (float) (textTop + 40), paint2);
        paint2.setTextSize(14.0f);
        canvas.drawText("Serves   - ", 50.0f, (float) (textTop + 70), paint2);
        paint2.setTextSize(12.0f);
        canvas.drawText(serves, 120.0f, (float) (textTop + 70), paint2);
        paint2.setTextSize(16.0f);
        canvas.drawText("Ingredients required", 50.0f, (float) (textTop + 110), paint2);
        // Ingredients, then a marker line, then directions, so one loop lays out both sections.
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(ingredients);
        // The loop recognises this exact text as the directions heading, so any list entry with
        // the same text is drawn as a heading too.
        lines.add("Directions for Preparation");
        lines.addAll(directions);
        // With an image textTop becomes 500 and lineY 520; without one, 180 and 200. The first
        // entry is then drawn at 548 or 228, below the heading drawn earlier at 510 or 190.
        textTop += 100;
        int lineY = textTop + 20;
        // An entry that throws while being drawn is skipped, and the loop goes on with the next
        // one.
        for (int index = 0; index < lines.size(); index++) {
            try {
                String line = lines.get(index);
                // The heading never starts a page on its own; it is placed right after the
                // previous line.
                boolean isHeading = line.equals("Directions for Preparation");
                // start a new page when the current one is full, or nearly full before the last line
                if (!isHeading && (lineY > 690 || (lineY > 635 && lines.size() == index + 1))) {
                    printedPdfDocument.finishPage(startPage);
                    startPage = printedPdfDocument.startPage(create);
                    canvas = startPage.getCanvas();
                    lineY = 30;
                }
                if (isHeading) {
                    paint2.setTextSize(16.0f);
                    // The heading sits 44 points below the previous line and leaves a 10-point gap
                    // under it; from lineY 300 the heading is drawn at 344 and the next line at
                    // 354 + 28 = 382.
                    lineY += 44;
                    canvas.drawText("Directions for Preparation", 50.0f, (float) lineY, paint2);
                    lineY += 10;
                } else if (line.length() > 70) {
                    // wrap long lines into chunks of 70 characters
                    int chunkCount = (line.length() + 69) / 70;
                    // chunkCount = (length + 69) / 70 rounds up; a 150-character line gives 219 /
                    // 70 = 3 chunks of 70, 70 and 10 characters. A line of exactly 70 is not
                    // wrapped because the branch needs more than 70.
                    int start = 0;
                    int end = 70;
                    // Chunks after the first may move to a new page; the first chunk relies on the
                    // check made for the whole entry above.
                    for (int chunk = 1; chunk <= chunkCount; chunk++) {
                        // a wrapped line breaks the page between its chunks by the same rule
                        if (chunk > 1 && (lineY > 690 || (lineY > 635 && lines.size() == index + 1))) {
                            // After a break lineY restarts at 30, so the chunk is drawn at 50.
                            printedPdfDocument.finishPage(startPage);
                            startPage = printedPdfDocument.startPage(create);
                            canvas = startPage.getCanvas();
                            lineY = 30;
                        }
                        if (chunk == 1) {
                            // The first chunk uses the normal 28-point line step; later chunks use
                            // a tighter 20 points so the pieces read as one entry.
                            lineY += 28;
                        } else {
                            lineY += 20;
                        }
                        String text;
                        if (chunk != chunkCount) {
                            // Every chunk but the last gets a trailing "-" even in the middle of a
                            // word; the last chunk is taken to the end of the line.
                            text = line.substring(start, end) + "-";
                        } else {
                            text = line.substring(start);
                        }
                        paint2.setTextSize(14.0f);
                        canvas.drawText(text, 50.0f, (float) lineY, paint2);
                        // start and end move together in steps of 70, matching the chunk
                        // boundaries used by substring.
                        start += 70;
                        end += 70;
                    }
                } else {
                    // Short entries take one 28-point step each.
                    lineY += 28;
                    paint2.setTextSize(14.0f);
                    canvas.drawText(line, 50.0f, (float) lineY, paint2);
                }
            } catch (Exception e) {
                // a line that cannot be drawn is skipped
            }
        }
        paint2.setTextSize(14.0f);
        // The footer, usually the recipe link, is drawn only on the last page, at (155, 770) near
        // the bottom edge.
        canvas.drawText(footer, 155.0f, 770.0f, paint2);
        try {
            // The launcher icon is drawn into a 60 × 60 box on the last page; failure to load it
            // leaves only the footer.
            canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), com.foodsearchx.R.mipmap.ic_launcher), null, new Rect(260, 690, 320, 750), null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The last page is finished here; pages finished earlier were closed inside the loop.
        printedPdfDocument.finishPage(startPage);
        return printedPdfDocument;
    }

    /**
     * Writes the document into the app's external Downloads folder as fileName + ".pdf" and closes
     * it. Returns false below API 23 or on any exception, in which case the document is left open.
     * openPdf and printPdf later look up the same path, so all three must be given the same name.
     */
    public boolean savePdf(String fileName, PdfDocument pdfDocument) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            Log.d("RecipeRecyclerAdapter", "saving to disc");
            // getExternalFilesDir is app-specific storage; an existing file with the same name is
            // overwritten.
            File file = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
            // try-with-resources closes the stream even when writeTo throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                pdfDocument.writeTo(out);
            }
            // Closed only after a successful write, releasing the pages.
            pdfDocument.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a chooser of share targets, each with a caption prepared for that kind of app. Any
     * exception, including the case where no target is left after filtering, is caught and nothing
     * is shown.
     */
    public void shareRecipe() {
        try {
            Resources resources = this.context.getResources();
            // Default caption: recipe name, a localised message and the app name, each on its own
            // line; the link is appended below.
            String captionText = this.recipe.getRecipeName() + " \n" + this.context.getString(fit.recipes.healthy.food.R.string.share_recipe_message)+ " " +this.context.getString(com.foodsearchx.R.string.app_name) + " \n";
            String subject = this.context.getString(com.foodsearchx.R.string.app_name);
            // Public link made from the recipe's plain short code.
            String permalink = "http://recipes.example/recipe/"+ this.recipe.getShortCode();
            String captionText2 = captionText + permalink + " \n #recipeshare";
            // For English a shorter sentence replaces the default caption, with the link moved to
            // the end.
            if (BaseValues.selected_language.equals("en")) {
                captionText2 = "Enjoy '" + this.recipe.getRecipeName() + "' from " + subject + ".  #"+"recipeshare" + " \n" + permalink;
            }
            // Subject used only by the mail targets below.
            String emailSubject = this.recipe.getRecipeName() + " " + subject + " #"+"recipeshare";
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Only apps that handle a plain-text ACTION_SEND are considered.
            PackageManager pm = this.context.getPackageManager();
            // Flag 0 queries every matching activity, not just default ones.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
            List<Intent> targetedShareIntents = new ArrayList<>();

            try {
                DiskCacheUtils.findInCache(this.recipe.getImgUrl(), this.imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // One explicit intent per activity, so each target gets its own type and extras.
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // Packages whose name contains any of three substrings are left out of the
                // chooser.
                if (!packageName.contains("garrivia") && !packageName.contains("translate") && !packageName.contains("nfc")) {
                    Intent targetedShareIntent = new Intent();
                    targetedShareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    // Two social packages get the text only; two mail packages get text, subject
                    // and the message/rfc822 type; everything else gets plain text.
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, captionText2);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        // Mail targets use message/rfc822 so the subject and body land in a new
                        // message.
                        targetedShareIntent.setAction(Intent.ACTION_SEND);
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, captionText2);
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
                        targetedShareIntent.setType("message/rfc822");
                    } else {
                        try {
                            targetedShareIntent.setType("text/plain");
                        } catch (Exception e3) {
                            targetedShareIntent.setType("text/plain");
                            e3.printStackTrace();
                        }
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, captionText2);
                    }
                    // A bluetooth target goes to index 0 and so becomes the chooser's main intent.
                    if (packageName.contains("bluetooth")) {
                        // LabeledIntent keeps each activity's own label and icon in the chooser.
                        targetedShareIntents.add(0, new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    } else if (targetedShareIntents.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        // Messaging apps go to index 1, right behind the first entry; the size
                        // check keeps add(1, ...) from failing on an empty list, in which case
                        // they are appended.
                        targetedShareIntents.add(1, new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    } else {
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }
            }
            // The first intent becomes the chooser's main target; with an empty list get(0) throws
            // and the catch ends the method.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(0), resources.getString(fit.recipes.healthy.food.R.string.share_Recipe));
            // Removed so the main target is not listed twice among the extras.
            targetedShareIntents.remove(0);
            LabeledIntent[] extraIntents = new LabeledIntent[targetedShareIntents.size()];
            // For example [A, B, C] gives a chooser for A with B and C as extra initial intents.
            chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(extraIntents));
            this.context.startActivity(chooserIntent);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Opens a dialog listing the ingredients; tapping one closes the dialog and opens the
     * converter page for it through ConverterAdapter.
     */
    public void showIngredients() {
        try {
            final Dialog ingredientDialog = new Dialog(this.context);
            try {
                // The no-title feature must be requested before setContentView.
                ingredientDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The user can dismiss the dialog with back or an outside tap.
            ingredientDialog.setCancelable(true);
            // The layout must contain the listView_ingredients list used below.
            ingredientDialog.setContentView(fit.recipes.healthy.food.R.layout.converter_chooser_list);
            try {
                TextView title = (TextView) ingredientDialog.findViewById(fit.recipes.healthy.food.R.id.catHeading);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            ((ListView) ingredientDialog.findViewById(fit.recipes.healthy.food.R.id.listView_ingredients))
                    .setAdapter(new ConverterAdapter(this.context, 1, this.recipe.getIngredientsArrayList(), this.recipe.getIngredientsArrayList().size(), ingredientDialog));
            // ConverterAdapter is given the dialog so a row click can cancel it.
            ingredientDialog.show();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * First-time watch prompt: Continue turns off firstWearNotification in preferences and in the
     * static flag, then posts the watch pages when allowed. Cancel only closes the dialog.
     */
    public void showWatchDialog() {
        try {
            new AlertDialog.Builder(this.context).setTitle(this.context.getString(fit.recipes.healthy.food.R.string.open_on_watch)).setMessage(this.context.getString(fit.recipes.healthy.food.R.string.watch_tutorial)).setPositiveButton(fit.recipes.healthy.food.R.string.continueButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // Saved with apply(), so the write happens in the background and the
                        // in-memory static is set right after.
                        BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                        BaseValues.firstWearNotification = Boolean.FALSE;
                        // push_toggle is read from the preferences named after the package, and it
                        // defaults to true when unset.
                        if (ContextCompat.checkSelfPermission(RecipeDetailAdapter.this.context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && RecipeDetailAdapter.this.context.getSharedPreferences(RecipeDetailAdapter.this.activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                            // Posts the directions pages to the watch.
                            RecipeDetailAdapter.this.shareToWatch();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(fit.recipes.healthy.food.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setIcon(fit.recipes.healthy.food.R.drawable.watch).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Row count is the length of rowKeys, which also fixes the range of positions used as view
     * types.
     */
    @Override
    public int getItemCount() {
        // Item count follows rowKeys, not the recipe's ingredients.
        return this.rowKeys.size();
    }

    /**
     * Each position is its own view type, so onCreateViewHolder can index rowKeys with it. Holders
     * are therefore never reused between different positions, and RecyclerView keeps a separate
     * pool per row.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Same single-quote pattern as SINGLE_QUOTE, used by the add-all and remove-all handlers.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);
    // Each button first plays its click animation and acts on the second tap
    boolean shareClicked;
    /**
     * The flag pattern relies on animateClick calling callOnClick when the fade ends. The first
     * call sets the flag and animates, the re-entered call sees it set, clears it and acts, so one
     * tap acts after about 200 ms. Setting the flag after animateClick would loop forever.
     */
    boolean wearClicked;
    boolean shoppingClicked;
    boolean printClicked;
    boolean mealPlanClicked;
    /**
     * Shared by the header's favourite button and its converter button, so a pending animation on
     * one shifts which branch the other takes.
     */
    boolean favouriteClicked;
    boolean servingsClicked;
    /**
     * When true, the favourite and meal-plan buttons open RecipePrintPromtDialog instead of
     * acting.
     */
    public boolean isFavouriteView;
    /**
     * One key per row; position i shows the kind of row named by rowKeys.get(i).
     */
    final ArrayList<String> rowKeys;
    /**
     * Indexed by adapter position, like rowKeys. At an "ingredients" position the value is
     * that ingredient's index into recipe.getIngredientsArrayList() and ingredientChecked.
     */
    final ArrayList<Integer> ingredientIds;
    /**
     * Used for navigation when BaseValues.newTransition is false; otherwise navController is used.
     */
    private final FragmentManager fragmentManager;
    /**
     * Chooses between the add-all and remove-all forms of the button row. Single ingredient
     * toggles leave it unchanged; the constructor, the add-all and remove-all handlers and
     * saveIngredientComments set it.
     */
    Boolean allIngredientsInList = false;
    boolean isLoading2;
    /**
     * Every collection as read by readAllCollections, rebuilt each time the collections sheet is
     * filled.
     */
    ArrayList<Collection> collections = new ArrayList<>();
    /**
     * Names of the collections that contain this recipe. Reloaded from the database when the sheet
     * is filled, then kept in step by each card toggle and sent in full with every sync.
     */
    ArrayList<String> collectionNames = new ArrayList<>();
    /**
     * Once true the related strip is never rebuilt, and later binds keep it visible.
     */
    boolean relatedBuilt;
    /**
     * Same guard for the explore strip.
     */
    boolean exploreBuilt;
    /**
     * While true the header skips its normal image load and the two fetch tasks skip their row
     * refresh; the favourite click reloads the image and clears it.
     */
    boolean needsImageReload = false;
    /**
     * Set to 1 when there are no related recipes.
     */
    int scrollPosition;

    /**
     * Fills the row at position according to its key. Each case casts holder to the class
     * onCreateViewHolder created for the same key, so the two switches must stay in agreement.
     * Listeners are set anew on every bind and capture position, which matches the holder because
     * view type equals position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // The loader passed to the constructor may be null; the singleton is used then.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keys without a case here, such as "mainVideo", are left as inflated.
        switch (rowKeys.get(position)) {
            case "ingredients":
                // One row per ingredient; ingredientIds maps this position to the ingredient's
                // index.
                final IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) holder;

                // The icon comes from ingredientChecked, not from the database, so it shows the
                // state as last recorded by this adapter.
                if (ingredientChecked.get(ingredientIds.get(position))) {
                    ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }

                ingredientViewHolder.ingredientText.setText(recipe.getIngredientsArrayList().get(ingredientIds.get(position)));

                // Ingredients with an even index (0, 2, 4, …) get the alternate background; odd
                // ones keep the layout's own colour.
                if (ingredientIds.get(position) % 2 == 0) {
                    ingredientViewHolder.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                }

                // Toggles one ingredient. The current state comes from checkDuplicate, then the
                // database, the icon, ingredientChecked, the server and analytics are updated to
                // match.
                ingredientViewHolder.ingredientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opened here and closed after the whole try, so the close runs even
                            // when a step throws.
                            commentsDataSource.open();

                            // True means the ingredient is already listed, so this tap removes it;
                            // false means this tap adds it.
                            if (commentsDataSource.checkDuplicate(recipe.getIngredientsArrayList().get(ingredientIds.get(position)), recipe.getRecipeName())) {
                                // Handle removal
                                ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                // Removal goes by recipe name and ingredient text.
                                commentsDataSource.deleteComment(recipe.getRecipeName(), recipe.getIngredientsArrayList().get(ingredientIds.get(position)));

                                // Kept in step with the database so later binds and the bulk
                                // handlers see the change.
                                ingredientChecked.set(ingredientIds.get(position), false);

                                final Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT);
                                snackbar.show();

                                try {
                                    // The last argument is false for a removal; the addition path
                                    // below sends true.
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(ingredientIds.get(position)), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Removed from ShoppingList",
                                            recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Handle addition
                                ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                                // The entry records ingredient text, recipe name and short code.
                                commentsDataSource.createComment(recipe.getIngredientsArrayList().get(ingredientIds.get(position)),
                                        recipe.getRecipeName(), recipe.getShortCode());

                                // The icon, the database and this flag all change within the same
                                // click.
                                ingredientChecked.set(ingredientIds.get(position), true);

                                // A long snackbar with a shortcut to the shopping list; the action
                                // navigates through navController or a fragment transaction
                                // depending on newTransition.
                                final Snackbar snackbar = Snackbar
                                        .make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG)
                                        .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // newTransition picks between the navigation graph
                                                    // with fade animations and a manual replace on
                                                    // frame_container with a back-stack entry.
                                                    if (BaseValues.newTransition) {
                                                        navController.navigate(R.id.shoppingFragmentDestination, null,
                                                                new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                    } else {
                                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                        ShoppingList shoppingList = new ShoppingList();

                                                        try {
                                                            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        transaction.replace(R.id.frame_container, shoppingList);
                                                        transaction.addToBackStack(BaseValues.shoppingListTitle);
                                                        transaction.commit();
                                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                snackbar.show();

                                try {
                                    BaseValues.logAnalytics("Recipe interactions", "Added to ShoppingList",
                                            recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    baseValues.sendShoppingListData(context, recipe.getShortCode(), recipe.getIngredientsArrayList().get(ingredientIds.get(position)), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Pairs with the open at the start of the click.
                        commentsDataSource.close();
                    }
                });

                break;

            // Header row: name, duration and servings text, favourite icon, rating, main image,
            // and the listeners of the favourite, converter, meal-plan and servings buttons.
            case "mainImg":
                // Cast to the holder created for "mainImg".
                final MainImageViewHolder mainImageViewHolder = (MainImageViewHolder) holder;

                try {
                    // Each field is set in its own try so one failing field does not stop the
                    // others.
                    mainImageViewHolder.recipeName.setText(recipe.getRecipeName());
                } catch (Exception e) { e.printStackTrace(); }

                try {
                    // Throws when the flag was never set, which skips the rest of this block
                    cachedFlag.booleanValue();
                    // Builds the time line; for duration "30 mins" and servings "4" the result is
                    // "30 mins | Serves 4".
                    try {
                        try {
                            // Duration alone is the starting text; it is replaced below when
                            // servings are usable.
                            mainImageViewHolder.timeText.setText(recipe.getDuration());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Servings are usable unless null, "-", empty or the text "null" in any
                        // case.
                        if (recipe.getServings() != null && !recipe.getServings().equals("-") &&
                                !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                            // With an empty duration only "Serves 4" is shown.
                            if (recipe.getDuration() != null && !recipe.getDuration().equals("")) {
                                mainImageViewHolder.timeText.setText(recipe.getDuration() + " | Serves " + recipe.getServings());
                            } else {
                                mainImageViewHolder.timeText.setText("Serves " + recipe.getServings());
                            }
                        }
                        // Falls back to the app name only when duration and servings are both null
                        // or empty.
                        if (!(recipe.getDuration() != null && !recipe.getDuration().equals("") ||
                                recipe.getServings() != null && !recipe.getServings().equals(""))) {
                            // This fallback text also appears when the time line throws.
                            mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        }
                    } catch (Exception e) {
                        mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e.printStackTrace();
                    }

                    // Read-only access is enough to check the favourite state.
                    dbOperations.openReadable();
                    // Filled red heart when favourited, outline otherwise.
                    if (dbOperations.isFavourited(recipe)) {
                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.favred);
                    } else {
                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                    }
                    dbOperations.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Rating as stored on the recipe; failures leave the bar unchanged.
                    mainImageViewHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tag on the favourite icon; the main image uses its own tag for the URL.
                mainImageViewHolder.recipeImage.setTag("favfav");

                // Runs the favourite flow after the two-call animation. If the recipe is not a
                // favourite it becomes one, subject to the count limit, and the collections sheet
                // opens; if it is, the sheet offers removal and collection edits. The icon view is
                // disabled while the handler runs.
                mainImageViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("fawefa", "itempremium: " + isFavouriteView);
                        try {
                            // In the favourites view the button only shows RecipePrintPromtDialog.
                            if (isFavouriteView) {
                                Dialog dialog = new RecipePrintPromtDialog(context, recyclerView, activity);
                                dialog.create();
                                dialog.show();
                                return;
                            }

                            // First call: flag and fade; animateClick calls this listener again
                            // when the fade ends.
                            if (!favouriteClicked) {
                                favouriteClicked = true;
                                animateClick(view);
                                return;
                            }

                            // Second call: the flag is cleared so the next tap starts over.
                            favouriteClicked = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // Re-enabled at the end of the handler.
                            mainImageViewHolder.recipeImage.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Static flags, so MainActivity can tell favourites and collections
                            // changed.
                            MainActivity.favouritesChanged = true;
                            MainActivity.collectionsChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Only when a reload was requested is the full image loaded again and the
                        // tag updated.
                        if (needsImageReload) {
                            needsImageReload = false;
                            try {
                                // The tag stores the loaded URL so later binds can skip a repeated
                                // load.
                                imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                                mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // Opened writable once and closed near the end of the handler; the
                            // confirm dialog's callbacks run later.
                            dbOperations.openWritable();
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                            Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                            Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                            Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));

                            // Decides between the add path and the manage-collections path.
                            boolean favourited = dbOperations.isFavourited(recipe);
                            // Recipe not yet a favourite.
                            if (!favourited) {
                                try {
                                    // Without premium only one recipe can be favourited
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) >= 1
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                                        // The limit prompt replaces the favourite action; nothing
                                        // is written and the sheet is not opened.
                                        try {
                                            Dialog dialog = new RecipePrintPromtDialog(context, recyclerView, activity);
                                            dialog.create();
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Icon updated before the write so the change shows at
                                        // once.
                                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.favred);

                                        try {
                                            // Counted in preferences; the removal path decrements
                                            // the same key.
                                            int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) + 1;
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favRecipeCount).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Local write with status 1 and 0 as the third argument;
                                        // setFavouriteOnServer rewrites it with 1 on success.
                                        dbOperations.insertFavourite(recipe, 1, 0);

                                        // While favcount is 0 or 1 the offline-save message is
                                        // used, since the count is read before IncrFavCount raises
                                        // it.
                                        String favouritedText = BaseValues.favcount < 2
                                                ? context.getString(R.string.save_fav_offline)
                                                : context.getString(R.string.fav_set_message);

                                        // Raised after the message was chosen above.
                                        BaseValues.IncrFavCount();
                                        // Server request with the plain short code.
                                        setFavouriteOnServer(1, recipe);

                                        try {
                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Shows the sheet where the new favourite can be put into
                                        // collections.
                                        updateCollectionsForFavorite(favouritedText);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Ask for a store review on the first and fifth favourite
                                try {
                                    // Counting stops at 10, so the prompt can come only from the
                                    // 1st and 5th favourites recorded here. This block runs even
                                    // when the limit prompt was shown above.
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                        // Read, incremented and written with apply(); the check
                                        // below reads the same preferences.
                                        int recipeFavCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1;
                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", recipeFavCount).apply();
                                        // After the increment, a count of 1 or 5 starts the in-app
                                        // rating flow.
                                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5
                                                || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {
                                            // ReviewManager from the Play Core library; both calls
                                            // are asynchronous.
                                            final ReviewManager reviewManager = ReviewManagerFactory.create(context);
                                            // The launch only happens when requestReviewFlow
                                            // succeeded; its own outcome is ignored.
                                            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                                                // A failed request skips the prompt silently.
                                                if (task.isSuccessful()) {
                                                    ReviewInfo reviewInfo = task.getResult();
                                                    // Needs the Activity, not just a Context, to show
                                                    // its UI.
                                                    reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(launchTask -> {
                                                    });
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Recipe is already a favourite: the sheet opens with a Remove
                                // heading and cards for editing its collections.
                                try {
                                    // The list of collection cards on MainActivity's shared sheet.
                                    final LinearLayout linearLayout = (LinearLayout) (((MainActivity) context).collectionsView).findViewById(R.id.linCollections);
                                    try {
                                        // Old cards are cleared and the strip is scrolled back to
                                        // its start before new cards are added.
                                        linearLayout.removeAllViews();
                                        ((HorizontalScrollView) (((MainActivity) context).collectionsView).findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // This heading shows Remove or Done and doubles as the button
                                    // wired below.
                                    final TextView catHeading2 = (TextView) (((MainActivity) context).collectionsView).findViewById(R.id.catHeading2);
                                    RelativeLayout catRel = (RelativeLayout) (((MainActivity) context).collectionsView).findViewById(R.id.cat_rel22);
                                    // Starts as Remove; a card toggle changes it to Done while the
                                    // recipe is in at least one collection.
                                    catHeading2.setText(R.string.remove);
                                    final LayoutInflater inflater = LayoutInflater.from(context);

                                    // With Done showing and the recipe in at least one collection,
                                    // a tap only hides the panel; otherwise it asks to
                                    // unfavourite. The panel is hidden in both cases.
                                    catRel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // True when the tap just confirms edited collections
                                            // rather than asking to unfavourite.
                                            boolean collectionsEdited = false;
                                            try {
                                                // Both the database and the heading text must agree
                                                // that collections were edited.
                                                if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0
                                                        && catHeading2.getText().toString().equals(context.getString(R.string.done_label))) {
                                                    collectionsEdited = true;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Unfavouriting needs an explicit yes; no does
                                                // nothing.
                                                if (!collectionsEdited) {
                                                    new AlertDialog.Builder(context)
                                                            .setTitle(R.string.remove_from_favs)
                                                            .setMessage(R.string.sure_to_Remove_favs)
                                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                                    try {
                                                                        // Mirror of the increment on the add path.
                                                                        int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) - 1;
                                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favRecipeCount).apply();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                        // Status 0 written locally with 0 as the third
                                                                        // argument, then confirmed by the server request
                                                                        // below.
                                                                        dbOperations.insertFavourite(recipe, 0, 0);
                                                                        final Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT);
                                                                        snackbar.show();
                                                                        // Static flag telling the favourites screen to
                                                                        // reload.
                                                                        BaseValues.refresh_favourites = true;
                                                                        setFavouriteOnServer(0, recipe);
                                                                        // Unfavouriting also removes the recipe from every
                                                                        // collection, locally first.
                                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());

                                                                        String timeKey = String.valueOf(System.currentTimeMillis());
                                                                        // Syncs an empty collection list with state 0, so
                                                                        // nothing is recorded in the synced table.
                                                                        syncCollectionToServer(recipe, null, "", 0, timeKey);

                                                                        try {
                                                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Un-Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(context.getString(R.string.share_no), null).show();
                                                }
                                                // Runs for both outcomes, so the sheet closes as
                                                // soon as the heading is tapped.
                                                try {
                                                    ((MainActivity) context).setCollectionsPanelHidden(true);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    try {
                                        // Reloaded for each sheet, so the list matches the
                                        // database at this moment.
                                        collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // A null result is replaced so contains, add and remove below
                                    // do not fail.
                                    if (collectionNames == null) {
                                        collectionNames = new ArrayList<>();
                                    }

                                    // All collections, used to build one card each.
                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                    try {
                                        // First card: "create new collection", shown with a plus
                                        // and the grey layer.
                                        final ViewGroup collectionNew = (ViewGroup) inflater.inflate(R.layout.collections_card, linearLayout, false);
                                        collectionNew.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                        ((TextView) collectionNew.findViewById(R.id.dishname)).setText(context.getString(R.string.createNewCollection));
                                        collectionNew.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);

                                        // Hides the sheet, then asks for login or opens the
                                        // new-collection form.
                                        collectionNew.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    ((MainActivity) context).setCollectionsPanelHidden(true);
                                                    // Creating a collection needs a logged-in user.
                                                    if (!BaseValues.logged_in) {
                                                        try {
                                                            ((MainActivity) context).openLogin(navController);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        // The form adds the new name to collectionNames when
                                                        // it creates the collection.
                                                        showCollectionDialog(collectionNames);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        linearLayout.addView(collectionNew);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // One card per collection; the card order follows
                                    // readAllCollections.
                                    for (int i2 = 0; i2 < collections.size(); i2++) {
                                        final ViewGroup collection = (ViewGroup) inflater.inflate(R.layout.collections_card, linearLayout, false);
                                        // Captures the index for the click listener, since the
                                        // loop variable is not final.
                                        final int n2 = i2;

                                        try {
                                            // A value that contains ".jpg", ".webp" or "http", in
                                            // any case, is treated as an image URL; anything else
                                            // is looked up as a drawable name.
                                            if (collections.get(i2).getImgUrl() != null && !collections.get(i2).getImgUrl().isEmpty() &&
                                                    (collections.get(i2).getImgUrl().toLowerCase().contains(".jpg") ||
                                                            collections.get(i2).getImgUrl().toLowerCase().contains(".webp") ||
                                                            collections.get(i2).getImgUrl().toLowerCase().contains("http"))) {
                                                imageLoader.displayImage(collections.get(i2).getImgUrl(), (ImageView) collection.findViewById(R.id.thumb1));
                                            } else {
                                                try {
                                                    // getIdentifier returns 0 when no drawable has that
                                                    // name.
                                                    int resId = context.getResources().getIdentifier(collections.get(i2).getImgUrl(), "drawable", context.getPackageName());
                                                    ((ImageView) collection.findViewById(R.id.thumb1)).setImageResource(resId);
                                                } catch (Exception e) {
                                                    try {
                                                        ((ImageView) collection.findViewById(R.id.thumb1)).setImageResource(collections.get(i2).getImgResource());
                                                        e.printStackTrace();
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        ((TextView) collection.findViewById(R.id.dishname)).setText(collections.get(i2).getName());
                                        // Cards start without tick and grey layer; membership
                                        // below turns them on.
                                        collection.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                        collection.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);

                                        // A tick and the grey layer mark a collection that holds
                                        // this recipe.
                                        if (collectionNames.contains(collections.get(i2).getName())) {
                                            collection.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                            collection.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                        }

                                        // Toggles membership in one collection: updates the card,
                                        // the database and collectionNames, then syncs the full
                                        // name list with state 1 for an addition or 0 for a
                                        // removal.
                                        collection.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // One timestamp for both the local row and the
                                                    // request.
                                                    String timeKey = String.valueOf(System.currentTimeMillis());
                                                    int addedToCollection;
                                                    // Membership is decided by collectionNames, which
                                                    // was reloaded when the sheet was built.
                                                    if (collectionNames.contains(collections.get(n2).getName())) {
                                                        collectionNames.remove(collections.get(n2).getName());
                                                        ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        collection.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                        collection.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                        // Local delete by collection name and
                                                        // short_code_original.
                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(n2).getName(), recipe.getShort_code_original());
                                                        addedToCollection = 0;
                                                    } else {
                                                        collectionNames.add(collections.get(n2).getName());
                                                        ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                        collection.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                        collection.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                        // The stored row also keeps the image URL and recipe
                                                        // name for the collection views.
                                                        baseValues.db_sqlite_operations_collections.insertRecipeToCollection(
                                                                collections.get(n2).getName(),
                                                                recipe.getShort_code_original(),
                                                                recipe.getImgUrl(),
                                                                recipe.getRecipeName(),
                                                                timeKey
                                                        );
                                                        addedToCollection = 1;
                                                    }
                                                    // Sent after collectionNames changed, so the server
                                                    // gets the new membership list.
                                                    syncCollectionToServer(recipe, collectionNames, collections.get(n2).getName(), addedToCollection, timeKey);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // Remove when the recipe is in no collection, Done
                                                    // otherwise; the heading's click handler reads this
                                                    // text.
                                                    if (collectionNames.size() == 0) {
                                                        catHeading2.setText(R.string.remove);
                                                    } else {
                                                        catHeading2.setText(R.string.done_label);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        linearLayout.addView(collection);
                                    }
                                    ((MainActivity) context).setCollectionsPanelHidden(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Closes the writable connection opened at the start of the handler.
                            dbOperations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Pairs with the disable at the start of the handler.
                            mainImageViewHolder.recipeImage.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Fills the sheet right after a recipe becomes a favourite. Like the
                    // already-favourited branch it lists a create card and one card per
                    // collection, but the heading starts as Cancel and a tap on it hides the sheet
                    // and shows favouritedText with a view-all shortcut to the collections page.
                    // Any card toggle switches the heading to Done.
                    private void updateCollectionsForFavorite(final String favouritedText) {
                        try {
                            // Same shared sheet as the other branch, so this call replaces
                            // whatever cards it held.
                            final LinearLayout linearLayout = (LinearLayout) (((MainActivity) context).collectionsView).findViewById(R.id.linCollections);
                            try {
                                linearLayout.removeAllViews();
                                HorizontalScrollView hScrollView = (HorizontalScrollView) (((MainActivity) context).collectionsView).findViewById(R.id.horizontal_scroll1);
                                hScrollView.scrollTo(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            final TextView catHeading2 = (TextView) (((MainActivity) context).collectionsView).findViewById(R.id.catHeading2);
                            RelativeLayout cat_rel = (RelativeLayout) (((MainActivity) context).collectionsView).findViewById(R.id.cat_rel22);
                            // Cancel until the user toggles a card, then Done.
                            catHeading2.setText(R.string.cancel);

                            final LayoutInflater inflater = LayoutInflater.from(context);

                            // Both Cancel and Done close the sheet and show the confirmation
                            // snackbar.
                            cat_rel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ((MainActivity) context).setCollectionsPanelHidden(true);
                                        // Anchored to the main image, so it appears over the
                                        // header row.
                                        Snackbar snackbar1 = Snackbar.make(mainImageViewHolder.mainImage, favouritedText, Snackbar.LENGTH_LONG)
                                                .setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            // Both navigation styles pass a "collections"
                                                            // category and type.
                                                            if (BaseValues.newTransition) {
                                                                Bundle bundle = new Bundle();
                                                                Category category = new Category();
                                                                category.setDbname(context.getString(R.string.collections));
                                                                category.setName(context.getString(R.string.collections));
                                                                bundle.putSerializable("category", category);
                                                                bundle.putString("type", "collections");
                                                                navController.navigate(R.id.collectionFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                            } else {
                                                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                                Fragment fragment = new CollectionsFragment();

                                                                Bundle bundle = new Bundle();
                                                                Category category = new Category();
                                                                category.setDbname(context.getString(R.string.collections));
                                                                category.setName(context.getString(R.string.collections));
                                                                bundle.putSerializable("category", category);
                                                                bundle.putString("type", "collections");
                                                                fragment.setArguments(bundle);

                                                                try {
                                                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                transaction.replace(R.id.frame_container, fragment, context.getString(R.string.fav_tiles));
                                                                transaction.addToBackStack(category.getName());
                                                                transaction.commit();
                                                                Log.e("fragmenttransaction", "fragmenttransaction");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                        snackbar1.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            try {
                                // Reloaded so a new favourite starts with its stored memberships,
                                // usually none.
                                collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (collectionNames == null) {
                                collectionNames = new ArrayList<>();
                            }

                            // Same card source as the other branch.
                            collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                            try {
                                // Create card, wired as in the other branch: login first, then the
                                // new-collection form.
                                final ViewGroup collectionNew = (ViewGroup) inflater.inflate(R.layout.collections_card, linearLayout, false);
                                collectionNew.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                ((TextView) collectionNew.findViewById(R.id.dishname)).setText(R.string.createNewCollection);
                                collectionNew.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);

                                collectionNew.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            ((MainActivity) context).setCollectionsPanelHidden(true);
                                            if (!BaseValues.logged_in) {
                                                try {
                                                    ((MainActivity) context).openLogin(navController);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                showCollectionDialog(collectionNames);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                linearLayout.addView(collectionNew);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Card per collection, built as in the already-favourited branch.
                            for (int i2 = 0; i2 < collections.size(); i2++) {
                                final ViewGroup collection = (ViewGroup) inflater.inflate(R.layout.collections_card, linearLayout, false);
                                final int n2 = i2;

                                try {
                                    if (collections.get(i2).getImgUrl() != null && !collections.get(i2).getImgUrl().isEmpty() &&
                                            (collections.get(i2).getImgUrl().toLowerCase().contains(".jpg") ||
                                                    collections.get(i2).getImgUrl().toLowerCase().contains(".webp") ||
                                                    collections.get(i2).getImgUrl().toLowerCase().contains("http"))) {
                                        imageLoader.displayImage(collections.get(i2).getImgUrl(), (ImageView) collection.findViewById(R.id.thumb1));
                                    } else {
                                        try {
                                            int resId = context.getResources().getIdentifier(collections.get(i2).getImgUrl(), "drawable", context.getPackageName());
                                            ((ImageView) collection.findViewById(R.id.thumb1)).setImageResource(resId);
                                        } catch (Exception e) {
                                            try {
                                                ((ImageView) collection.findViewById(R.id.thumb1)).setImageResource(collections.get(i2).getImgResource());
                                                e.printStackTrace();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                ((TextView) collection.findViewById(R.id.dishname)).setText(collections.get(i2).getName());
                                collection.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                collection.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);

                                if (collectionNames.contains(collections.get(i2).getName())) {
                                    collection.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                    ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                    collection.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                }

                                // Same toggle as the other branch, except that the heading always
                                // becomes Done.
                                collection.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Set before the toggle so even a failed toggle shows
                                            // Done.
                                            catHeading2.setText(R.string.done_label);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String timeKey = String.valueOf(System.currentTimeMillis());
                                            int addedToCollection;
                                            // Membership decided by collectionNames.
                                            if (collectionNames.contains(collections.get(n2).getName())) {
                                                collectionNames.remove(collections.get(n2).getName());
                                                ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                collection.findViewById(R.id.plusimg).setVisibility(View.INVISIBLE);
                                                collection.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);
                                                baseValues.db_sqlite_operations_collections.deleteRecipeFromCollection(collections.get(n2).getName(), recipe.getShort_code_original());
                                                addedToCollection = 0;
                                            } else {
                                                collectionNames.add(collections.get(n2).getName());
                                                ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                                collection.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                                collection.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                                baseValues.db_sqlite_operations_collections.insertRecipeToCollection(
                                                        collections.get(n2).getName(),
                                                        recipe.getShort_code_original(),
                                                        recipe.getImgUrl(),
                                                        recipe.getRecipeName(),
                                                        timeKey
                                                );
                                                addedToCollection = 1;
                                            }
                                            // Full membership list sent with the state of this
                                            // toggle.
                                            syncCollectionToServer(recipe, collectionNames, collections.get(n2).getName(), addedToCollection, timeKey);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                linearLayout.addView(collection);
                            }
                            ((MainActivity) context).setCollectionsPanelHidden(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Loads the header image unless its tag already holds the current URL or a reload
                // is pending; the tag check stops a repeated load on every rebind.
                try {
                    // Only reload image if the tag doesn't match to prevent unnecessary loads
                    boolean shouldLoadImage = (mainImageViewHolder.mainImage.getTag() == null ||
                            !mainImageViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) &&
                            !needsImageReload;

                    // Offline and not in the disk cache, the thumbnail is used instead of the full
                    // image.
                    if (shouldLoadImage) {
                        // DiskCacheUtils.findInCache returns null when the full image was never
                        // saved to disk.
                        if (!BaseValues.isOnline(context, false) &&
                                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {

                            // The thumbnail is the only image likely to be available offline.
                            imageLoader.displayImage(recipe.getThumb_url(), mainImageViewHolder.mainImage, displayOptions);
                            try {
                                // The recipe's image URL is replaced by the thumbnail URL, so
                                // later checks, sharing and collection rows use the thumbnail too.
                                recipe.setImgUrl(recipe.getThumb_url());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Tag set to what was loaded, so the skip check above works on the
                            // next bind.
                            mainImageViewHolder.mainImage.setTag(recipe.getThumb_url());
                        } else {
                            // Online, or already cached on disk: the full image.
                            imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                            mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Stays true only when the servings text yields an integer.
                boolean validServes = true;
                // Passed to the servings listener; 1 is the value if parsing fails.
                int serves = 1;

                try {
                    // Keeps digits only: "4 people" gives 4, "4-6" gives 46, and text without
                    // digits gives "" which throws and marks the value invalid.
                    serves = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {
                    validServes = false;
                }

                // The servings button is hidden for non-English languages, unparseable servings
                // and zero.
                if (!BaseValues.selected_language.equals("en") || !validServes || serves == 0) {
                    mainImageViewHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }

                if (!BaseValues.selected_language.equals("en")) {
                    mainImageViewHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }

                // Opens the ingredient list for the converter; it shares favouriteClicked with the
                // favourite button.
                mainImageViewHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // First call animates; animateClick re-enters this listener at the end
                            // of the fade.
                            if (!favouriteClicked) {
                                try {
                                    favouriteClicked = true;
                                    animateClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Second call clears the shared flag and opens the ingredient
                                // list.
                                favouriteClicked = false;
                                showIngredients();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Opens the meal-planner page for this recipe, after the favourites-view check,
                // the click animation and a login check.
                mainImageViewHolder.mealplanButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // In the favourites view the button only shows RecipePrintPromtDialog.
                            if (isFavouriteView) {
                                try {
                                    Dialog dialog = new RecipePrintPromtDialog(context, recyclerView, activity);
                                    dialog.create();
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            // First call animates and returns; the re-entered call continues
                            // below.
                            if (!mealPlanClicked) {
                                try {
                                    mealPlanClicked = true;
                                    animateClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            mealPlanClicked = false;

                            // Without login the login screen opens and nothing is planned.
                            if (!BaseValues.logged_in) {
                                ((MainActivity) context).openLogin(navController);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                // The recipe goes to the planner as a Serializable argument in
                                // both navigation styles.
                                bundle.putSerializable("recipe", recipe);
                                navController.navigate(R.id.addtomealPlanFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                Fragment fragment = new AddToMealPlannerFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("recipe", recipe);
                                fragment.setArguments(bundle);

                                try {
                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                transaction.replace(R.id.frame_container, fragment);
                                transaction.addToBackStack(BaseValues.sheduleMealTitle);
                                transaction.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }

                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Meal Plan opened",
                                        recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The parsed serves and validServes are handed to the listener together with this
                // adapter.
                mainImageViewHolder.servingsButtonLayout.setOnClickListener(new ServingsClickListener(this, serves, validServes));

                break;

            // Share row: opens the chooser and records two analytics events.
            case "share":
                final ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                // No click animation here; the share starts at once.
                shareViewHolder.shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // shareRecipe catches its own errors, so the events below still run.
                            shareRecipe();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Bottom share Button", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Event parameters content_type and item_id go to MainActivity's
                            // analytics logger.
                            Bundle params = new Bundle();
                            params.putString("content_type", "recipe");
                            params.putString("item_id", recipe.getRecipeName());
                            ((MainActivity) context).analytics.logEvent("share", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            // Nothing is bound for this row; the cast is the only step.
            case "multiplycount":
                try {
                    final MultiplyCountViewHolder multiplyCountViewHolder = (MultiplyCountViewHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // No data is bound for the directions title.
            case "directionsTitle":
                final DirectionsTitleViewHolder directionsTitleViewHolder = (DirectionsTitleViewHolder) holder;
                try {
                    if (!isLoading2) {
                        isLoading2 = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Lists each direction step as a numbered tile inside one container row.
            case "directions":
                final DirectionsViewHolder directionsViewHolder = (DirectionsViewHolder) holder;

                // The steps are only added once per holder
                if (directionsViewHolder.directionsLayout.getChildCount() > 0) {
                    break;
                }
                // The container is known to be empty at this point.
                directionsViewHolder.directionsLayout.removeAllViews();

                // Tiles follow the order of getDirectionsArrayList().
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {
                    final ViewGroup singleTileLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_directions_text_single, directionsViewHolder.directionsLayout, false);

                    final TextView ingredientDirTitle = singleTileLayout.findViewById(R.id.ingretextPOP1212);
                    final TextView ingredientDirCount = singleTileLayout.findViewById(R.id.ingreCount);

                    ingredientDirTitle.setText(recipe.getDirectionsArrayList().get(i));
                    // Step numbers start at 1.
                    ingredientDirCount.setText(String.valueOf(i + 1));

                    directionsViewHolder.directionsLayout.addView(singleTileLayout);
                }

                break;

            // Nutrition strip: each value is shown when non-empty and its view hidden otherwise.
            case "calorie":
                try {
                    final CalorieViewHolder calorieViewHolder = (CalorieViewHolder) holder;

                    // The text is shown as stored, units included.
                    if (recipe.getCalValue() != null && !recipe.getCalValue().isEmpty()) {
                        calorieViewHolder.calValue.setText(recipe.getCalValue());
                    } else {
                        calorieViewHolder.calValue.setVisibility(View.GONE);
                    }

                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        calorieViewHolder.proteinValue.setText(recipe.getProtValue());
                    } else {
                        calorieViewHolder.proteinValue.setVisibility(View.GONE);
                    }

                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        calorieViewHolder.fatValue.setText(recipe.getFatValue());
                    } else {
                        calorieViewHolder.fatValue.setVisibility(View.GONE);
                    }

                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        calorieViewHolder.carbsValue.setText(recipe.getCarbValue());
                    } else {
                        calorieViewHolder.carbsValue.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Cocktail details: each attribute card is shown when its value is non-empty and
            // hidden, with its value view, when not.
            case "cocktailItem":
                final CocktailViewHolder cocktailViewHolder = (CocktailViewHolder) holder;

                try {
                    // The card is set visible explicitly because a holder can be bound more than
                    // once.
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        cocktailViewHolder.strengthCard.setVisibility(View.VISIBLE);
                        // A line break follows each "% ", so "12% ABV" shows as "12% " and "ABV"
                        // on two lines.
                        String c = recipe.getCocktailStrength().replace("% ", "% \n");
                        cocktailViewHolder.strengthValue.setText(c);
                    } else {
                        cocktailViewHolder.strengthValue.setVisibility(View.GONE);
                        cocktailViewHolder.strengthCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailOrigin() != null && !recipe.getCocktailOrigin().isEmpty()) {
                        cocktailViewHolder.originCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.originValue.setText(recipe.getCocktailOrigin());
                    } else {
                        cocktailViewHolder.originValue.setVisibility(View.GONE);
                        cocktailViewHolder.originCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailpot_size() != null && !recipe.getCocktailpot_size().isEmpty()) {
                        cocktailViewHolder.potSizeCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.potSizeValue.setText(recipe.getCocktailpot_size());
                    } else {
                        cocktailViewHolder.potSizeValue.setVisibility(View.GONE);
                        cocktailViewHolder.potSizeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailbaking_methods() != null && !recipe.getCocktailbaking_methods().isEmpty()) {
                        cocktailViewHolder.bakingMethodCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.bakingMethodValue.setText(recipe.getCocktailbaking_methods());
                    } else {
                        cocktailViewHolder.bakingMethodValue.setVisibility(View.GONE);
                        cocktailViewHolder.bakingMethodCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktaildiet_type() != null && !recipe.getCocktaildiet_type().isEmpty()) {
                        cocktailViewHolder.dietTypeCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.dietTypeValue.setText(recipe.getCocktaildiet_type());
                    } else {
                        cocktailViewHolder.dietTypeValue.setVisibility(View.GONE);
                        cocktailViewHolder.dietTypeCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (recipe.getCocktailCooking_difficulty() != null && !recipe.getCocktailCooking_difficulty().isEmpty()) {
                        cocktailViewHolder.difficultyCard.setVisibility(View.VISIBLE);
                        cocktailViewHolder.difficultyValue.setText(recipe.getCocktailCooking_difficulty());
                    } else {
                        cocktailViewHolder.difficultyValue.setVisibility(View.GONE);
                        cocktailViewHolder.difficultyCard.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Empty or null servings hide only the value view.
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        cocktailViewHolder.servesValue.setText(recipe.getServings().toString());
                    } else {
                        cocktailViewHolder.servesValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The whole temperature layout is hidden when there is no value.
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getCocktailcooking_temperature().isEmpty()) {
                        cocktailViewHolder.tempLayout.setVisibility(View.VISIBLE);
                        cocktailViewHolder.tempValue.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        cocktailViewHolder.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Without a description the heading above it is hidden as well.
                    if (recipe.getCocktailDescription() != null && !recipe.getCocktailDescription().isEmpty()) {
                        cocktailViewHolder.descText.setText(recipe.getCocktailDescription().toString());
                    } else {
                        cocktailViewHolder.descText.setVisibility(View.GONE);
                        cocktailViewHolder.headingText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Equipment is a comma-separated list shown in a nested vertical list.
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // Split on bare commas, so spaces after commas stay; "shaker, glass" gives
                        // "shaker" and " glass".
                        String[] c = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> cocktailEquipmentArray = new ArrayList<String>();
                        for (int i = 0; i < c.length; i++) {
                            // Index add on a growing list is the same as appending.
                            cocktailEquipmentArray.add(i, c[i]);
                        }
                        // A new layout manager and adapter are set on every bind.
                        cocktailViewHolder.equipsList.setLayoutManager(new LinearLayoutManager(context));
                        cocktailViewHolder.equipsList.setNestedScrollingEnabled(false);
                        // Nested scrolling is disabled above so the outer list scrolls as one.
                        EquipmentAdapter equipmentAdapter = new EquipmentAdapter(cocktailEquipmentArray);
                        cocktailViewHolder.equipsList.setAdapter(equipmentAdapter);
                    } else {
                        cocktailViewHolder.equipHeadingText.setVisibility(View.GONE);
                        cocktailViewHolder.equipsList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Converts grams to energy shares: 4 per gram for carbs and protein, 9 for fat. For
            // carbs 30, protein 20 and fat 10 that is 120 + 80 + 90 = 290; carbs 12000 / 290 = 41
            // %, protein 8000 / 290 = 27 %, and fat gets 100 − 68 = 32 %.
            case "composition":
                try {
                    final CompositionViewHolder compositionViewHolder = (CompositionViewHolder) holder;

                    // Each flag records that its value is present, which controls whether its
                    // percentage is shown.
                    boolean carb = false, prot = false, fat = false;
                    int value = 0, valueP = 0, valueF = 0, calcCal = 0;

                    // The values must be plain integers; a value such as "30g" makes parseInt
                    // throw and the catch leaves the row as inflated.
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        carb = true;
                        Log.d("compoCarb", "carb val: " + recipe.getCarbValue());
                        // Carb energy: grams × 4.
                        value = Integer.parseInt(recipe.getCarbValue()) * 4;
                    }

                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        prot = true;
                        // Protein energy: grams × 4.
                        valueP = Integer.parseInt(recipe.getProtValue()) * 4;
                    }

                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        fat = true;
                        // Fat energy: grams × 9.
                        valueF = Integer.parseInt(recipe.getFatValue()) * 9;
                    }

                    // Total of the present values; when all three are zero the divisions below
                    // throw and the catch leaves the row unchanged.
                    calcCal = value + valueP + valueF;

                    // Integer division truncates, so carbs and protein can each lose up to one
                    // point.
                    if (carb) {
                        int carbPercent;
                        // Percentage of total energy, truncated.
                        carbPercent = (value * 100) / calcCal;

                        compositionViewHolder.carbsPercentage.setText(carbPercent + "%");
                        compositionViewHolder.carbsProgressBar.setProgress(carbPercent);
                    }

                    if (prot) {
                        int protPercent;
                        protPercent = (valueP * 100) / calcCal;

                        compositionViewHolder.proteinPercentage.setText(protPercent + "%");
                        compositionViewHolder.proteinProgressBar.setProgress(protPercent);
                    }

                    final int residual;
                    // Fat is shown only when present, and is derived from the other two instead of
                    // its own division.
                    if (fat) {
                        int carbPercent = 0, protPercent = 0;

                        if (carb) {
                            carbPercent = (value * 100) / calcCal;
                        }

                        if (prot) {
                            protPercent = (valueP * 100) / calcCal;
                        }

                        // Fat takes whatever share is left
                        residual = 100 - (carbPercent + protPercent);

                        // The residual absorbs the truncation of the other two, so the shown
                        // values add to 100.
                        compositionViewHolder.fatPercentage.setText(residual + "%");
                        compositionViewHolder.fatProgressBar.setProgress(residual);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Docked promotion row: shows an image from the fragment and opens a deeplink on tap.
            case "nativead":
                try {
                    final NativeAdViewHolder nativeAdHolder = (NativeAdViewHolder) holder;
                    // Uses thumbOptions, which have no placeholder image.
                    imageLoader.displayImage(recipeFragment.dockedImageUrl, nativeAdHolder.adImage, thumbOptions);
                    // A cooking-mode deeplink gets the recipe code appended, then three analytics
                    // events are sent and the deeplink opens.
                    nativeAdHolder.tapLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Copied so the field on the fragment keeps its original value.
                                String deeplink = recipeFragment.dockedDeeplink;
                                // Only the "cookingmode" type with a non-null link gets the code.
                                if (recipeFragment.dockedType != null && recipeFragment.dockedType.equals("cookingmode") && deeplink != null) {
                                    // "&" joins an existing query and "?" starts one; "x?a=1"
                                    // becomes "x?a=1&code=abc" and "x" becomes "x?code=abc".
                                    if(deeplink.contains("?")){
                                        deeplink = deeplink + "&code=" + recipe.getShortCode();
                                    }else{
                                        deeplink = deeplink + "?code=" + recipe.getShortCode();
                                    }

                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "opened", "from docked", true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "deeplink", recipeFragment.dockedDeeplink, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    BaseValues.logAnalytics("Cooking mode", "imageurl", recipeFragment.dockedImageUrl, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ((MainActivity) context).openDeeplink(deeplink, recipe.getRecipeName(), false, navController);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Report row: sends an analytics event and opens the report page for this recipe in a
            // web view.
            case "dmca":
                try {
                    final ReportViewHolder reportViewHolder = (ReportViewHolder) holder;

                    // Analytics first, then navigation, each in its own try.
                    reportViewHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Both branches build the same URL: the decoded base, the short
                                // code and the shared parameters.
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    // Base address decoded from Base64 at each tap.
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    navController.navigate(R.id.webViewFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                } else {
                                    Fragment webViewFragment = new WebViewFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    webViewFragment.setArguments(bundle);
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                    transaction.replace(R.id.frame_container, webViewFragment, "Report recipe");
                                    transaction.addToBackStack("Report recipe");
                                    transaction.commit();
                                    Log.e("fragmenttransaction", "fragmenttransaction");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The subtitle appears only when there are related recipes.
            case "RelatedTitle":
                final RelatedTitleViewHolder relatedTitleViewHolder = (RelatedTitleViewHolder) holder;
                // Null and empty lists both hide it.
                if (recipes != null && recipes.size() > 0) {
                    relatedTitleViewHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    relatedTitleViewHolder.subtitle.setVisibility(View.GONE);
                }
                break;

            // Start-cooking and fork buttons.
            case "optionsStartCooking":
                final ActionButtonsViewHolder actionButtonsViewHolder = (ActionButtonsViewHolder) holder;
                // Opens the cooking-mode web page; the URL asks for the toolbar to be hidden, and
                // the title and cookingmode flag go along as arguments.
                actionButtonsViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                // Decoded base address followed by the code, hidetoolbar=true and
                                // the shared parameters.
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                navController.navigate(R.id.webViewFragmentDestination, bundle, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                            } else {
                                Fragment webViewFragment = new WebViewFragment();
                                Bundle bundle = new Bundle();

                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                webViewFragment.setArguments(bundle);

                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                transaction.replace(R.id.frame_container, webViewFragment, "Cooking mode");
                                transaction.addToBackStack("Cooking mode");
                                transaction.commit();
                                Log.e("fragmenttransaction", "fragmenttransaction");
                            }

                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Start cooking", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Fork: on the first use a tutorial prompt, later a plain confirmation. Either way
                // the editable import screen opens for this recipe, except when the tutorial is
                // chosen.
                actionButtonsViewHolder.forkButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AlertDialog dialog;
                            // Static flag; both buttons of the first-use dialog clear it.
                            if (BaseValues.first_fork) {
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                dialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                                final AlertDialog forkDialog = dialog;
                                // "No" declines the tutorial but still opens the import screen.
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            forkDialog.cancel();
                                            // Cleared so the tutorial prompt is not shown again.
                                            BaseValues.setFirstFork(Boolean.FALSE);
                                            Map<String, String> dataMap = new HashMap<String, String>();
                                            dataMap.put("recipe name", recipe.getRecipeName());
                                            dataMap.put("recipe url", recipe.getShortCode());
                                            dataMap.put("country", BaseValues.simcountry);
                                            try {
                                                BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // The import screen receives a title, the source
                                            // "nativeImport" and the code with "&isnative=1"
                                            // added.
                                            Intent i1 = new Intent(context, ImportActivity.class);
                                            i1.putExtra("title", context.getString(R.string.import_edit_title));
                                            i1.putExtra("source", "nativeImport");
                                            // The flag is appended directly to the code, so the
                                            // import screen receives it as part of the url extra.
                                            i1.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                            context.startActivity(i1);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // "Yes" opens the tutorial instead of the import.
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            BaseValues.setFirstFork(Boolean.FALSE);
                                            // Opens the fork tutorial slides.
                                            Intent intent = new Intent(context, Tutorial_Slider.class);
                                            context.startActivity(intent);
                                            forkDialog.cancel();
                                            BaseValues.logAnalytics("Tutorials", "Forks tutorials opened from recipe page", BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog.setIcon(R.drawable.fork2);
                                dialog.setCancelable(false);

                            } else {
                                // Later uses get a confirmation with Continue and Cancel.
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(R.string.fork_promt_title));
                                dialog.setMessage(context.getString(R.string.fork__promt));
                                final AlertDialog forkDialog = dialog;
                                // Continue cancels the dialog, logs and opens the import screen.
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.continueButton), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        forkDialog.cancel();

                                        Map<String, String> dataMap = new HashMap<String, String>();
                                        dataMap.put("recipe name", recipe.getRecipeName());
                                        dataMap.put("recipe url", recipe.getShortCode());
                                        dataMap.put("country", BaseValues.simcountry);
                                        try {
                                            BaseValues.logAnalytics("Forking", "New native fork Invoked", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Same extras as in the first-use branch.
                                        Intent i1 = new Intent(context, ImportActivity.class);
                                        i1.putExtra("title", context.getString(R.string.import_edit_title));
                                        i1.putExtra("source", "nativeImport");
                                        i1.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                        context.startActivity(i1);

                                    }
                                });
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            forkDialog.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Not cancelable, so one of the two buttons has to be used.
                                dialog.setCancelable(false);
                                dialog.setIcon(R.drawable.fork2);
                            }

                            // Shown for whichever branch built the dialog.
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;

            // Title row with no data bound.
            case "ingredientsTitle":
                final SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) holder;
                break;

            // Info card from the attributes JSON: title, name and desc are each shown when
            // present, and the card opens its deeplink on tap.
            case "info":
                final InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                try {
                    // Null until FetchAttributesTask stores a result; the card then stays as
                    // inflated.
                    if (recipe.getInfoJsonArray() != null) {
                        boolean shouldShowLayout = false;
                        try {
                            // getString throws when the key is absent, so each field is tried on
                            // its own and skipped on failure.
                            if (recipe.getInfoJsonArray().getString("title") != null) {
                                infoViewHolder.commentsTitle.setText((recipe.getInfoJsonArray().getString("title")));
                                infoViewHolder.commentLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.commentsTitle.setVisibility(View.VISIBLE);
                                shouldShowLayout = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The name goes into commentsWriteNew.
                            if (recipe.getInfoJsonArray().getString("name") != null) {
                                infoViewHolder.commentsWriteNew.setText((recipe.getInfoJsonArray().getString("name")));
                                infoViewHolder.commentLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.commentsWriteNew.setVisibility(View.VISIBLE);
                                shouldShowLayout = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // The description goes into descText.
                            if (recipe.getInfoJsonArray().getString("desc") != null) {
                                infoViewHolder.descText.setText((recipe.getInfoJsonArray().getString("desc")));
                                infoViewHolder.commentLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.descText.setVisibility(View.VISIBLE);
                                shouldShowLayout = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The click listener and the extra view are set only when at least one
                        // field was shown.
                        if (shouldShowLayout) {
                            try {
                                // The deeplink is read at tap time from the recipe's current JSON.
                                infoViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Without a deeplink key getString throws and the tap
                                            // does nothing.
                                            if (recipe.getInfoJsonArray().getString("deeplink") != null) {

                                                ((MainActivity) context).openDeeplink(recipe.getInfoJsonArray().getString("deeplink"), "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // An extra view in the row is shown with the card.
                                infoViewHolder.customView.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Button row with four actions: add or remove all ingredients, share, watch and print.
            // Which shopping action is wired depends on allIngredientsInList at bind time.
            case "optionsMealPlan":
                final ButtonsViewHolder buttonsViewHolder = (ButtonsViewHolder) holder;
                // Remove-all state: label, icon and handler for removing.
                if (allIngredientsInList) {
                    buttonsViewHolder.countLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    buttonsViewHolder.recipeImage.setImageResource(R.drawable.mt_removeshopping);
                    buttonsViewHolder.countLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));

                    // After the two-call animation, confirms and then removes all of this recipe's
                    // entries.
                    buttonsViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // First call animates; the re-entered call shows the confirmation.
                                if (!shoppingClicked) {
                                    try {
                                        shoppingClicked = true;
                                        animateClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Cleared before the dialog, so the next tap starts with an
                                    // animation again.
                                    shoppingClicked = false;

                                    // Removal only happens on yes.
                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.remove_all_ing))
                                            .setMessage(context.getString(R.string.shoppinglist_remove_all_confirm))
                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // One open for the whole loop, closed right after
                                                        // it.
                                                        commentsDataSource.open();
                                                        int count = 0;
                                                        // Walks the ingredient list; count keeps the
                                                        // matching index into ingredientChecked.
                                                        for (String ingredient : recipe.getIngredientsArrayList()) {
                                                            // Quotes are removed the same way as when these
                                                            // entries were created.
                                                            commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE.matcher(ingredient).replaceAll(""));
                                                            // Every flag becomes false, by index.
                                                            ingredientChecked.set(count, false);
                                                            count++;
                                                        }

                                                        commentsDataSource.close();

                                                        // Set before the rebind so the row switches to its
                                                        // add-all form.
                                                        allIngredientsInList = false;
                                                        final Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT);
                                                        snackbar.show();
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    try {
                                                        // Rebinds every row, updating the ingredient icons
                                                        // and this row's handler.
                                                        notifyDataSetChanged();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        BaseValues.logAnalytics("Recipe interactions", "Remove all from shoppinglist", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    try {
                                                        // "1" stands in as the item for a bulk change; false
                                                        // marks a removal.
                                                        baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", false);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(context.getString(R.string.share_no), null).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Add-all state: label, icon and handler for adding.
                    buttonsViewHolder.countLabel.setText(context.getString(R.string.new_add_all_shopping));
                    buttonsViewHolder.recipeImage.setImageResource(R.drawable.mt_shoppinglistadd);
                    // After the two-call animation, confirms and then adds every ingredient not
                    // yet listed.
                    buttonsViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!shoppingClicked) {
                                    try {
                                        shoppingClicked = true;
                                        animateClick(v);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    shoppingClicked = false;
                                    try {
                                        // Adding happens only on yes.
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string.add_all_ing))
                                                .setMessage(context.getString(R.string.shoppinglist_add_all_confirm))
                                                .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        try {
                                                            // One open for the loop, closed after it.
                                                            commentsDataSource.open();
                                                            int count = 0;
                                                            for (String ingredient : recipe.getIngredientsArrayList()) {
                                                                // Only unchecked ingredients are written, so entries
                                                                // already listed are not duplicated.
                                                                if (ingredientChecked.get(count) == false) {
                                                                    // Stored without single quotes, as in the
                                                                    // constructor's lookup.
                                                                    commentsDataSource.createComment(APOSTROPHE.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                    ingredientChecked.set(count, true);
                                                                }
                                                                count++;
                                                            }
                                                            commentsDataSource.close();
                                                            // Set before the rebind so the row switches to its
                                                            // remove-all form.
                                                            allIngredientsInList = true;

                                                            final Snackbar snackbar = Snackbar
                                                                    .make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG)
                                                                    .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            try {
                                                                                if (BaseValues.newTransition) {
                                                                                    navController.navigate(R.id.shoppingFragmentDestination,
                                                                                            null, new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
                                                                                } else {
                                                                                    FragmentTransaction fragmentTransaction_shopping = fragmentManager.beginTransaction();
                                                                                    Fragment fragment_shopping = new ShoppingList();

                                                                                    try {
                                                                                        fragmentTransaction_shopping.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                                                    } catch (Exception e) {
                                                                                        e.printStackTrace();
                                                                                    }

                                                                                    fragmentTransaction_shopping.replace(R.id.frame_container, fragment_shopping);
                                                                                    fragmentTransaction_shopping.addToBackStack(BaseValues.shoppingListTitle);
                                                                                    fragmentTransaction_shopping.commit();// Commit the transaction
                                                                                    Log.e("fragmenttransaction", "fragmenttransaction");

                                                                                }
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                            }

                                                                        }
                                                                    });

                                                            snackbar.show();
                                                        } catch (Exception e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        try {
                                                            // Rebinds every row so icons and this button match
                                                            // the new state.
                                                            notifyDataSetChanged();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            BaseValues.logAnalytics("Recipe interactions", "Add All to ShoppingList", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            // Bulk marker "1" with true for an addition.
                                                            baseValues.sendShoppingListData(context, recipe.getShortCode(), "1", true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(context.getString(R.string.share_no), null).show();
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Share button; uses its own shareClicked flag for the two-call animation.
                buttonsViewHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!shareClicked) {
                            try {
                                shareClicked = true;
                                animateClick(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            shareClicked = false;
                            try {
                                shareRecipe();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe share invoked", "Middle share Button", false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Bundle params = new Bundle();
                                params.putString("content_type", "recipe");
                                params.putString("item_id", recipe.getRecipeName());
                                ((MainActivity) context).analytics.logEvent("share", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Watch button: the first use shows the explanation dialog, later uses post the
                // watch pages directly, both only with notification permission and push_toggle on.
                buttonsViewHolder.followButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!wearClicked) {
                            try {
                                wearClicked = true;
                                animateClick(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            wearClicked = false;
                            try {
                                // Static flag, cleared by the dialog's Continue.
                                if (BaseValues.firstWearNotification) {
                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.open_on_watch))
                                            .setMessage(context.getString(R.string.watch_tutorial))
                                            .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // Persisted with apply() and mirrored in the static
                                                        // so the prompt does not repeat.
                                                        BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                        BaseValues.firstWearNotification = Boolean.FALSE;
                                                        // Without POST_NOTIFICATIONS granted nothing is
                                                        // posted.
                                                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                                            if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                                shareToWatch();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        dialogInterface.cancel();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setIcon(R.drawable.watch).show();
                                } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                    // push_toggle defaults to true when unset.
                                    if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                        shareToWatch();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Android Wear Button", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Print button: asks for storage permission when needed, then offers print or save
                // as PDF.
                buttonsViewHolder.servingsButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!printClicked) {
                            try {
                                printClicked = true;
                                animateClick(view);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            printClicked = false;
                            try {
                                // Request code 331 is passed to MainActivity's permission
                                // callback; the dialog below opens without waiting for the answer.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 331);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Print and save both go through the premium check before generatePdf.
                            new AlertDialog.Builder(context).setCancelable(true)
                                    .setMessage(context.getString(R.string.you_can_options_print))
                                    .setPositiveButton(context.getString(R.string.print), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "print clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Without premium, while the premium option is
                                                // offered, a trial dialog shows the trials left and
                                                // the user can try or upgrade.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean debugging = BaseValues.debugging;
                                                    // The count shown comes from
                                                    // BaseValues.trialLeftPrint at this moment.
                                                    AlertDialog trialDialog = new AlertDialog.Builder(context)
                                                            .setCancelable(true)
                                                            .setTitle(R.string.premiumFeature)
                                                            .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                            .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface trialInterface, int which) {
                                                                    try {
                                                                        // Print runs only while trials remain, and a trial
                                                                        // is used only after generatePdf was started.
                                                                        if (BaseValues.trialLeftPrint != 0) {
                                                                            generatePdf("print");
                                                                            BaseValues.DecrementTrialsCountPrint();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface trialInterface, int which) {
                                                                    try {
                                                                        trialInterface.cancel();
                                                                        ((MainActivity) context).openDeeplink("recipes-app.example/premium", context.getString(R.string.premium_title), false, navController);
                                                                        try {
                                                                            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from print recipe trial", false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();
                                                    // The try button is disabled once no trials remain,
                                                    // so only Upgrade or dismissing is left.
                                                    trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface shownInterface) {
                                                            try {
                                                                // Checked when the dialog appears, not when it was
                                                                // built.
                                                                if (BaseValues.trialLeftPrint == 0) {
                                                                    ((AlertDialog) shownInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    trialDialog.show();
                                                    // With the trial dialog shown, nothing is generated
                                                    // until its button is pressed.
                                                    return;
                                                }
                                                try {
                                                    // Premium users, or builds without the premium
                                                    // option, print directly.
                                                    generatePdf("print");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.downloadPDF), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                BaseValues.logAnalytics("Improvements", "save as pdf clicked", recipe.getRecipeName(), false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Same trial flow for saving as PDF.
                                                if (!BaseValues.premium && BaseValues.premiumOptionAvailable) {
                                                    boolean debugging = BaseValues.debugging;
                                                    AlertDialog trialDialog = new AlertDialog.Builder(context)
                                                            .setCancelable(true)
                                                            .setTitle(R.string.premiumFeature)
                                                            .setMessage(context.getString(R.string.youHave) + " " + BaseValues.trialLeftPrint + " " + context.getString(R.string.youHave2))
                                                            .setPositiveButton(context.getString(R.string.trytxt), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface trialInterface, int which) {
                                                                    try {
                                                                        // Generates the save and uses one trial.
                                                                        generatePdf("save");
                                                                        BaseValues.DecrementTrialsCountPrint();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(context.getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface trialInterface, int which) {
                                                                    try {
                                                                        trialInterface.cancel();
                                                                        ((MainActivity) context).openDeeplink("recipes-app.example/premium", context.getString(R.string.premium_title), false, navController);
                                                                        try {
                                                                            BaseValues.logAnalytics("Improvements", "Upgrade to premium button clicked", "from save as pdf trial", false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }).create();
                                                    trialDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                                        @Override
                                                        public void onShow(DialogInterface shownInterface) {
                                                            try {
                                                                if (BaseValues.trialLeftPrint == 0) {
                                                                    ((AlertDialog) shownInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    trialDialog.show();
                                                    return;
                                                }
                                                try {
                                                    // Direct save without the trial dialog.
                                                    generatePdf("save");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).create().show();
                        }
                    }
                });
                break;

            // Explore strip: a horizontal list of categories from MainActivity.
            case "explore":
                final CategoryHeaderHolder categoryHeaderHolder = (CategoryHeaderHolder) holder;
                try {
                    // Read from the activity on each bind; the cast requires a MainActivity
                    // context.
                    ArrayList<Category> exploreCategories = ((MainActivity) context).exploreCategories;
                    // The explore strip is built only once, guarded by exploreBuilt, and only when
                    // there are more than two categories. Otherwise the row is hidden, unless an
                    // earlier bind already built it.
                    if (exploreCategories != null && !exploreBuilt && exploreCategories.size() > 2) {
                        exploreBuilt = true;
                        try {
                            categoryHeaderHolder.heading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Horizontal list inside the vertical page.
                        categoryHeaderHolder.categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        categoryHeaderHolder.categoryList.setNestedScrollingEnabled(false);
                        // The adapter receives the list through MainActivity.exploreCategories.
                        ExploreAdapter exploreRecipesAdapter = new ExploreAdapter(MainActivity.exploreCategories);
                        categoryHeaderHolder.categoryList.setAdapter(exploreRecipesAdapter);

                    } else {
                        // Hidden only while never built, so an already built strip stays visible.
                        if (!exploreBuilt) {
                            try {
                                categoryHeaderHolder.catLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (Exception e) {
                    // Any failure hides the whole row.
                    try {
                        categoryHeaderHolder.catLayout.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;

            // Related strip: a horizontal list of related recipes, starting after offset when
            // enough remain.
            case "related":
                final CategoryHeaderHolder categoryHeaderHolder2 = (CategoryHeaderHolder) holder;
                try {

                    // Set only once, on the first bind that sees no related recipes.
                    if (((recipes == null || recipes.size() == 0) && scrollPosition == 0)) {
                        scrollPosition = 1;
                    }

                    // Built only once, guarded by relatedBuilt, and only with more than two related
                    // recipes. Otherwise the row is hidden, unless an earlier bind already built
                    // it.
                    if (!relatedBuilt && recipes != null && recipes.size() > 2) {
                        // Horizontal list with nested scrolling off.
                        categoryHeaderHolder2.categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        categoryHeaderHolder2.categoryList.setNestedScrollingEnabled(false);
                        // RelatedRecipesAdapter applies offset itself.
                        RelatedRecipesAdapter relatedRecipesAdapter = new RelatedRecipesAdapter(recipes);
                        categoryHeaderHolder2.categoryList.setAdapter(relatedRecipesAdapter);
                        relatedBuilt = true;
                    } else {
                        if (!relatedBuilt) {
                            try {
                                categoryHeaderHolder2.catLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (Exception e) {
                    try {
                        categoryHeaderHolder2.catLayout.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;

            case "comments":
                final CommentsHolder commentsHolder = (CommentsHolder) holder;
                // Shows what FetchCommentsTask stored in comments: the total count and up to three
                // comments in response order. A slot without a comment stays hidden, so the row
                // shows none until the fetch has filled comments and rebound the row.
                try {
                    // At most three comments are shown, however many arrived.
                    int shownComments = 0;
                    if (comments != null) {
                        // Fewer than three comments leave the remaining slots hidden.
                        shownComments = Math.min(3, comments.size());
                        // The count is formatted into two strings; both stay as inflated without a
                        // count.
                        if (comments.getTotal_count() != null) {
                            commentsHolder.heading.setText(context.getString(R.string.lbl_comments_count, comments.getTotal_count()));
                            commentsHolder.title.setText(context.getString(R.string.lbl_comments_total, comments.getTotal_count()));
                        }
                    }
                    TextView[] commentUsers = {commentsHolder.cuser1, commentsHolder.cuser2, commentsHolder.cuser3};
                    TextView[] commentTexts = {commentsHolder.commentsT1, commentsHolder.commentsT2, commentsHolder.commentsT3};
                    RelativeLayout[] commentLayouts = {commentsHolder.com_note1, commentsHolder.com_note2, commentsHolder.com_note3};
                    // Slot i shows comment i in response order.
                    for (int i = 0; i < 3; i++) {
                        if (i < shownComments) {
                            commentUsers[i].setText(comments.getUserName(i));
                            commentTexts[i].setText(comments.getUserComment(i));
                            commentLayouts[i].setVisibility(View.VISIBLE);
                        } else {
                            commentLayouts[i].setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    /**
     * Holder for the "multiplycount" row; nothing is kept for binding.
     */
    public static class MultiplyCountViewHolder extends RecyclerView.ViewHolder {
        public MultiplyCountViewHolder(View itemView) {
            super(itemView);
            TextView countLabel = itemView.findViewById(R.id.multiply_count);
        }
    }

    /**
     * Holder for the start-cooking and fork row; keeps the two cards that get listeners.
     */
    public static class ActionButtonsViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButtonLayout;
        CardView forkButtonLayout;

        public ActionButtonsViewHolder(View itemView) {
            super(itemView);
            TextView countLabel = itemView.findViewById(R.id.recipe_count_label);
            TextView favouriteCountLabel = itemView.findViewById(R.id.fork_count_label);
            favouriteButtonLayout = itemView.findViewById(R.id.favourite_button_layout);
            forkButtonLayout = itemView.findViewById(R.id.fork_button_layout);
        }
    }

    /**
     * Holder for the ingredients title; nothing is bound into it.
     */
    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View itemView) {
            super(itemView);
            TextView subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

    /**
     * Holder for the directions title.
     */
    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {
        public DirectionsTitleViewHolder(View itemView) {
            super(itemView);
            TextView subtitle = itemView.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Holder for the attributes card; keeps the three text fields, the clickable layout and the
     * extra view shown with them.
     */
    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        View customView;
        LinearLayout commentLayout;
        public TextView commentsWriteNew, commentsTitle, descText;

        public InfoViewHolder(View itemView) {
            super(itemView);
            commentsTitle = itemView.findViewById(R.id.commentsTitle);
            commentsWriteNew = itemView.findViewById(R.id.commentsWriteNew);
            descText = itemView.findViewById(R.id.infoTitleDesc);
            commentLayout = itemView.findViewById(R.id.comment_rel);
            customView = itemView.findViewById(R.id.cus_view_dir);
        }
    }

    /**
     * Holder for the four-button row. The bind code uses the layouts as: favouriteButtonLayout for
     * add or remove all, converterButtonLayout for share, followButtonLayout for the watch and
     * servingsButtonLayout for print.
     */
    public static class ButtonsViewHolder extends RecyclerView.ViewHolder {
        ImageView recipeImage;
        TextView countLabel;
        RelativeLayout converterButtonLayout;
        RelativeLayout favouriteButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;

        public ButtonsViewHolder(View itemView) {
            super(itemView);
            countLabel = itemView.findViewById(R.id.recipe_count_label);
            converterButtonLayout = itemView.findViewById(R.id.converter_button_layout);
            followButtonLayout = itemView.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = itemView.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = itemView.findViewById(R.id.favourite_button_layout);
            recipeImage = itemView.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Holder for one ingredient: icon, text, clickable area and background.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View itemView) {
            super(itemView);
            plusImage = itemView.findViewById(R.id.imagePlus);
            ingredientText = itemView.findViewById(R.id.ingretextPOP);
            ingredientLayout = itemView.findViewById(R.id.rel_ingretext);
            ingredientBackground = itemView.findViewById(R.id.rel_ingretextBG);
        }
    }

    /**
     * Holder for the related title; only its subtitle is changed.
     */
    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public RelatedTitleViewHolder(View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.subtitledir);
        }
    }

    boolean flag;
    int itemPosition;

    /**
     * Builds the holder for a row. Because viewType is the position, rowKeys.get(viewType) gives
     * that row's key.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is used as an index into rowKeys, so each row's view type must be its
        // position in that list. Every entry must be one of the keys below, or no holder is
        // returned.
        String rowKey = rowKeys.get(viewType);

        // Every key has its own layout; "related" and "explore" share one layout and holder class.
        switch (rowKey) {
            case "mainImg":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_detailed_img_layout, parent, false);
                return new MainImageViewHolder(view);
            case "info":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipeinfo_layout, parent, false);
                // Records the info row's position; FetchAttributesTask refreshes that position
                // when it finishes.
                attrPosition = viewType;
                return new InfoViewHolder(view);
            case "composition":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.composition_strip, parent, false);
                return new CompositionViewHolder(view);
            case "calorie":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calorie_strip, parent, false);
                return new CalorieViewHolder(view);
            // These keys ("mainVideo", "imageUploads", "nativeAdmobAd") create holders, but
            // onBindViewHolder has no case for them, so their rows show the inflated layout.
            case "mainVideo":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_img_layout_video, parent, false);
                return new TitleViewHolder(view);
            case "cocktailItem":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_details, parent, false);
                return new CocktailViewHolder(view);
            case "ingredients":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_ingredient_text_layout, parent, false);
                return new IngredientViewHolder(view);
            case "ingredientsTitle":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_ingredients_list, parent, false);
                return new SubtitleViewHolder(view);
            case "multiplycount":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nutrition_info_title, parent, false);
                return new MultiplyCountViewHolder(view);
            case "optionsStartCooking":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_like_to_cook, parent, false);
                return new ActionButtonsViewHolder(view);
            case "optionsMealPlan":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_recipe_button_set2, parent, false);
                return new ButtonsViewHolder(view);
            case "directionsTitle":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_directions_list, parent, false);
                return new DirectionsTitleViewHolder(view);
            case "directions":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directions_text_layout, parent, false);
                return new DirectionsViewHolder(view);
            case "RelatedTitle":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_title, parent, false);
                return new RelatedTitleViewHolder(view);
            case "related":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recipes_list, parent, false);
                return new CategoryHeaderHolder(view);
            case "explore":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_recipes_list, parent, false);
                return new CategoryHeaderHolder(view);
            case "share":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_recipe, parent, false);
                return new ShareViewHolder(view);
            case "dmca":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_layout, parent, false);
                return new ReportViewHolder(view);
            case "imageUploads":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imageslide, parent, false);
                return new ImagesViewHolder(view);
            case "nativeAdmobAd":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_recipe_page_nativead, parent, false);
                return new AdViewHolder(view);
            case "nativead":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativead_popuplike, parent, false);
                return new NativeAdViewHolder(view);
            case "comments":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_layout, parent, false);
                // Records the comments row's position for FetchCommentsTask.
                commentsPosition = viewType;
                return new CommentsHolder(view);
        }
        // An unknown key yields null, which RecyclerView does not accept from this method.
        return null;

    }

    /**
     * Fades the view from full to quarter opacity over 200 ms, then calls the view's click
     * listener once more. Listeners using this set their flag before calling it, so the repeated
     * call takes their action branch; without the flag the listener would animate again forever.
     */
    void animateClick(final View view) {
        try {
            // No fill-after is set, so the view returns to full opacity when the animation ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.25f);
            alphaAnimation.setDuration(200);
            // The listener is attached before the start so the end callback is not missed.
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        // callOnClick runs the listener currently set on the view, even without a
                        // touch.
                        view.callOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Starts on the next frame; the method returns at once.
            view.startAnimation(alphaAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts PDF generation for "print" or "save" on API 23 and above; older devices get a "not
     * available" message.
     */
    public void generatePdf(String type) {
        try {
            BaseValues.logAnalytics("Improvements", type + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // createRecipePdf needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                // execute() uses the serial executor, so two quick requests run one after another.
                new PdfGenerateTask(type).execute();
                return;
            }
            // Shown only when the API check fails.
            Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds every ingredient not yet listed to the shopping list, marks it, sets
     * allIngredientsInList and rebinds. Unlike the add-all button it sends no server update and
     * shows no message.
     */
    public void saveIngredientComments() {
        try {
            commentsDataSource.open();
            int i = 0;
            // i tracks the index into ingredientChecked.
            for (String ingredient : recipe.getIngredientsArrayList()) {
                // Only entries still false are written, avoiding duplicates.
                if (!ingredientChecked.get(i)) {
                    // Text matching SINGLE_QUOTE is removed before saving. The recipe name
                    // and short code are stored with each entry.
                    commentsDataSource.createComment((SINGLE_QUOTE.matcher(ingredient)).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    ingredientChecked.set(i, true);
                }
                i++;
            }
            commentsDataSource.close();
            // Every ingredient is now listed, so the button row shows remove-all after the rebind.
            allIngredientsInList = true;
            Log.e("notify", "notify data set changed");
            // Rebinds all rows to show the new icons.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a save, asks whether to open the PDF; yes calls openPdf, no does nothing. Below API 23
     * nothing is shown.
     */
    public void showOpenFileDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");
                // Yes opens the file saved under the recipe name.
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            openPdf();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Action for "Cancel".
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the saved PDF in a viewer through a content URI from FileProvider. The file name is
     * the recipe name, as used by savePdf, and the authority is packageName + ".provider", which
     * must match the provider declared in the manifest.
     */
    public void openPdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Same folder and name as savePdf; a missing file makes the viewer fail, not this
                // method.
                File filepath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                // getUriForFile throws when the folder is not covered by the provider's paths, and
                // the outer catch ends the method.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", filepath);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // grant read access to every app that can open the PDF
                try {
                    // MATCH_DEFAULT_ONLY lists the activities that can take the intent without a
                    // chooser.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {

                        String packageName = resolveInfo.activityInfo.packageName;

                        // Each candidate viewer gets read access to the URI.
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // addFlags keeps the read grant added above, so the chosen viewer can read the URI.
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Throws when no app can view PDFs; the catch below swallows it.
                context.startActivity(intent);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Another single-quote pattern; the shopping-list code uses APOSTROPHE, SINGLE_QUOTE and
     * APOSTROPHE_PATTERN instead.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    /**
     * Position of the info row, set when its holder is created.
     */
    int attrPosition;
    /**
     * Position of the comments row, set when its holder is created.
     */
    int commentsPosition;

    /**
     * Sends the saved PDF named fileName to the system print dialog. The adapter copies the file
     * as it is into the print output, so the file must have been written by savePdf first.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printPdf(final Context context, final String fileName) {
        try {
            // Nothing happens below API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A minimal PrintDocumentAdapter: layout reports a document of unknown page count,
                // and write streams the stored file.
                final PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal
                            cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                        // A cancelled layout must be reported through onLayoutCancelled.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                        } else {
                            // No page count is set, so the print framework counts the pages from
                            // the written file.
                            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("Name of file");
                            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                            PrintDocumentInfo info = builder.build();
                            // true tells the framework the content changed, so it calls onWrite.
                            callback.onLayoutFinished(info, true);

                        }
                    }

                    // Copies the whole file to the destination descriptor whatever page ranges
                    // were requested.
                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal
                            cancellationSignal, WriteResultCallback callback) {
                        InputStream input = null;
                        OutputStream output = null;

                        try {
                            // Read from the app's Downloads folder, where savePdf wrote it.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());

                            // 1 KB buffer copy.
                            byte[] buf = new byte[1024];
                            int bytesRead;

                            // read returns -1 at the end of the file, which ends the loop.
                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }
                            // Reports all pages as written, since the whole file was copied.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException e) {
                            // A missing file is reported as a write failure with its message.
                            callback.onWriteFailed(e.getMessage());
                        } catch (Exception e) {
                            callback.onWriteFailed(e.getMessage());
                        } finally {
                            // Both streams are closed whether the copy succeeded or not.
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                //Create a new print manager
                PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
                //Print the document
                printManager.print(context.getString(com.foodsearchx.R.string.app_name) + " " + fileName, printAdapter, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This holder is for the header row. It caches the image, name, time, rating and the four
     * action-button areas so binding does not search the view tree again.
     */
    public static class MainImageViewHolder extends RecyclerView.ViewHolder {
        TextView recipeName;
        ImageView mainImage;
        ImageView recipeImage;
        TextView timeText;
        View favouriteButtonLayout;
        View mealplanButtonLayout;
        View servingsButtonLayout;
        View converterButtonLayout;
        RatingBar ratingBar;

        MainImageViewHolder(View view) {
            super(view);
            recipeName = view.findViewById(fit.recipes.healthy.food.R.id.category_name);
            mainImage = view.findViewById(fit.recipes.healthy.food.R.id.mainimg);
            recipeImage = view.findViewById(fit.recipes.healthy.food.R.id.recipe_img);
            timeText = view.findViewById(fit.recipes.healthy.food.R.id.time_text_grid);
            favouriteButtonLayout = view.findViewById(fit.recipes.healthy.food.R.id.favourite_button_layout);
            mealplanButtonLayout = view.findViewById(fit.recipes.healthy.food.R.id.mealplan_button_layout);
            servingsButtonLayout = view.findViewById(fit.recipes.healthy.food.R.id.servings_button_layout);
            converterButtonLayout = view.findViewById(fit.recipes.healthy.food.R.id.converter_button_layout);
            ratingBar = (RatingBar) view.findViewById(fit.recipes.healthy.food.R.id.ratingBar);

        }
    }

    /**
     * Holder for "nativeAdmobAd" rows; it only looks up its views.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(final View view) {
            super(view);

            ImageView icon = (ImageView) view.findViewById(fit.recipes.healthy.food.R.id.appinstall_app_icon);
            TextView headLine = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.appinstall_headline);
            TextView gold = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.appinstall_price);
            RatingBar starRating = (RatingBar)
                    view.findViewById(fit.recipes.healthy.food.R.id.appinstall_stars);
            CardView cardview = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.moreCardView);
            TextView action_button = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.appinstall_call_to_action);
            LinearLayout linear = (LinearLayout) view.findViewById(fit.recipes.healthy.food.R.id.adviewLinear);
        }
    }

    /**
     * Holder for "mainVideo" rows; it only looks up its views.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(final View view) {
            super(view);

            TextView maintitle = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.maintitle);
            ImageView image_cook_time = (ImageView) view.findViewById(fit.recipes.healthy.food.R.id.imagefav1sd);
            TextView cook_time = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.timetext);
        }
    }

    /**
     * Holder for the composition strip: a percentage text and a progress bar each for carbs,
     * protein and fat.
     */
    public static class CompositionViewHolder extends RecyclerView.ViewHolder {
        public TextView carbsPercentage;
        public TextView proteinPercentage;
        public TextView fatPercentage;
        public ProgressBar carbsProgressBar;
        public ProgressBar proteinProgressBar;
        public ProgressBar fatProgressBar;

        public CompositionViewHolder(final View view) {
            super(view);
            carbsPercentage = view.findViewById(fit.recipes.healthy.food.R.id.carbs_perentage);
            carbsProgressBar = view.findViewById(fit.recipes.healthy.food.R.id.carbsProgressBar);
            proteinPercentage = view.findViewById(fit.recipes.healthy.food.R.id.protein_perentage);
            proteinProgressBar = view.findViewById(fit.recipes.healthy.food.R.id.proteinProgressBar);
            fatPercentage = view.findViewById(fit.recipes.healthy.food.R.id.fat_perentage);
            fatProgressBar = view.findViewById(fit.recipes.healthy.food.R.id.fatProgressBar);
            TextView compositionText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.compositionText);
            CardView carbsCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.carbs_card);
            CardView proteinCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.protein_card);
            CardView fatCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.fat_card);
        }
    }

    /**
     * Holder for the cocktail details: value text views, the cards hidden when a value is empty,
     * the equipment list and the temperature block.
     */
    public static class CocktailViewHolder extends RecyclerView.ViewHolder {

        public TextView strengthValue, originValue, descText;
        public TextView potSizeValue, bakingMethodValue, dietTypeValue, headingText;
        public TextView difficultyValue, servesValue, equipHeadingText;
        public TextView tempValue;
        RecyclerView equipsList;
        CardView strengthCard, originCard, potSizeCard, bakingMethodCard, dietTypeCard, difficultyCard;
        LinearLayout tempLayout;

        public CocktailViewHolder(final View view) {
            super(view);

            descText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.descCocktailsText);
            strengthValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.strength__cock_Val);
            originValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_cock_origin);
            potSizeValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.pot_size_Val);
            bakingMethodValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.baking_method_Val);
            dietTypeValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.diet_type_Val);
            difficultyValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_difficulty);
            servesValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_cock_Serves);
            equipHeadingText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.equipHeadingText);
            equipsList = (RecyclerView) view.findViewById(fit.recipes.healthy.food.R.id.cocktailEquips);
            RelativeLayout strengthLinear = (RelativeLayout) view.findViewById(fit.recipes.healthy.food.R.id.strength_layout);
            strengthCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.strength_card);
            originCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.origin_card);
            potSizeCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.pot_size_card);
            bakingMethodCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.baking_method_card);
            dietTypeCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.diet_type_card);
            difficultyCard = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.difficulty_card);
            headingText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.headingText);
            TextView tempHeadingText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.tempText);
            tempValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.tempValText);
            tempLayout = (LinearLayout) view.findViewById(fit.recipes.healthy.food.R.id.tempLayout);

        }
    }

    /**
     * Holder for the nutrition values: calories, fat, protein and carbs.
     */
    public static class CalorieViewHolder extends RecyclerView.ViewHolder {

        public TextView calValue, fatValue, proteinValue, carbsValue;

        public CalorieViewHolder(final View view) {
            super(view);

            calValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_cal);
            TextView calText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.text_cal);
            fatValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_fat);
            TextView fatText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.text_fat);
            proteinValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_protien);
            TextView protienText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.text_protien);
            carbsValue = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.val_carbs);
            TextView carbsText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.text_carbs);

        }
    }

    /**
     * Loads the recipe's comments into the comments field, then refreshes the comments row. The
     * parsing happens in the HTTP callback; onPostExecute runs on the main thread after
     * doInBackground returns.
     */
    public class FetchCommentsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a worker thread from the executor the constructor chose.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A new, empty object replaces any earlier result before the request.
                comments = new UserComments();

                // Comments URL: fixed endpoint with type=json, the short code and the shared
                // parameters.
                String url = "https://recipes.example/app/comments.php?type=json&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
                // Sent through the client from get_syncObj().
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {

                        // A null body leaves the new object empty.
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(new String(response));
                                // The count is kept as a string and shown as it arrives.
                                comments.setTotal_count(obj.getString("count"));

                                // An absent "comments" array throws; the total count is still
                                // kept.
                                JSONArray jsonInfo = obj.getJSONArray("comments");

                                for (int i = 0; i < jsonInfo.length(); i++) {
                                    JSONObject myObject = jsonInfo.getJSONObject(i);
                                    // Each entry's "name" and "value" go in at index i; for
                                    // {"count":"12","comments":[{"name":"A","value":"Nice"}]} the
                                    // total is "12" and one comment is stored.
                                    comments.setUserComment(myObject.getString("name"), myObject.getString("value"), i);

                                }

                            } catch (Exception e) {

                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                          Throwable e) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread, where the adapter may be notified.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                // The refresh is skipped while an image reload is pending.
                if (!needsImageReload)
                    notifyItemChanged(commentsPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Loads the recipe's "attr" object for the info card, then refreshes the info row.
     */
    public class FetchAttributesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The base address is kept Base64-encoded and decoded on each run. The query then
                // appends "?page=", the recipe short code, "&type=attr"
                // and the shared URL parameters from baseValues.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT));
                // Sent through the client from get_syncObj().
                baseValues.get_syncObj().get(url + "?page=" + recipe.getShortCode() + "&type=attr" + baseValues.append_UrlParameters()
                        , new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] response) {
                                try {
                                    JSONObject resResults = null;
                                    JSONObject obj = new JSONObject(new String(response));
                                    // The "attr" object of the response; parse errors leave the
                                    // recipe unchanged.
                                    resResults = obj.getJSONObject("attr");
                                    // Stored as a string on the recipe; the info row reads it
                                    // through getInfoJsonArray.
                                    recipe.setInfoJsonArray(resResults.toString());
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                                  Throwable e) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Refreshes only the info row, at the position recorded in onCreateViewHolder.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                // Skipped while an image reload is pending.
                if (!needsImageReload)
                    notifyItemChanged(attrPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Third single-quote pattern; ServingsUpdateTask uses this one.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    /**
     * Number of related recipes skipped at the start of the strip, from MainActivity.recipeOffset.
     */
    private int offset = 0;

    /**
     * Header holder with a count label, four button layouts and an image.
     */
    public static class RecipeHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView recipeCountLabel;
        RelativeLayout converterButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout favouriteButtonLayout;
        ImageView recipeImage;

        public RecipeHeaderViewHolder(View view) {
            super(view);
            recipeCountLabel = (TextView) view.findViewById(R.id.recipe_count_label);
            converterButtonLayout = (RelativeLayout) view.findViewById(R.id.converter_button_layout);
            followButtonLayout = (RelativeLayout) view.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = (RelativeLayout) view.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = (RelativeLayout) view.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_img);
        }
    }

    /**
     * Holder for the comments row: three user and text pairs, each in its own layout, plus heading
     * and title.
     */
    public static class CommentsHolder extends RecyclerView.ViewHolder {
        TextView commentsT1, cuser1, commentsT2, cuser2, commentsT3, cuser3, heading, title;
        RelativeLayout com_note1, com_note2, com_note3;

        public CommentsHolder(View view) {
            super(view);
            commentsT1 = (TextView) view.findViewById(R.id.commentscomment1);
            cuser1 = (TextView) view.findViewById(R.id.commentsUser1);
            commentsT2 = (TextView) view.findViewById(R.id.commentscomment2);
            cuser2 = (TextView) view.findViewById(R.id.commentsUser2);
            commentsT3 = (TextView) view.findViewById(R.id.commentscomment3);
            cuser3 = (TextView) view.findViewById(R.id.commentsUser3);
            heading = (TextView) view.findViewById(R.id.commentsHeader);
            title = (TextView) view.findViewById(R.id.commentsTitle);
            TextView writeNew = (TextView) view.findViewById(R.id.commentsWriteNew);
            com_note1 = (RelativeLayout) view.findViewById(R.id.comments_layout1);
            com_note2 = (RelativeLayout) view.findViewById(R.id.comments_layout2);
            com_note3 = (RelativeLayout) view.findViewById(R.id.comments_layout3);
            LinearLayout linearLayout = view.findViewById(R.id.comment_rel);
        }
    }

    /**
     * Holder for the directions row; steps are added as children of directionsLayout.
     */
    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout directionsLayout;

        public DirectionsViewHolder(View view) {
            super(view);
            TextView dirText = (TextView) view.findViewById(R.id.ingretextPOP1212);
            directionsLayout = view.findViewById(R.id.lindir);
        }
    }

    /**
     * Category list holder with heading, layout and nested list.
     */
    public static class CategoryListViewHolder extends RecyclerView.ViewHolder {
        public TextView heading;
        public RelativeLayout categoryLayout;
        public RecyclerView categoryRecycler;

        public CategoryListViewHolder(View view) {
            super(view);
            heading = (TextView) view.findViewById(R.id.catHeading);
            categoryLayout = (RelativeLayout) view.findViewById(R.id.catRelLayout);
            RelativeLayout secondLayout = (RelativeLayout) view.findViewById(R.id.cat_rel2);
            LinearLayout cardsContainer = (LinearLayout) view.findViewById(R.id.lin_cards_container);
            CardView moreCard = (CardView) view.findViewById(R.id.moreCardView);
            categoryRecycler = (RecyclerView) view.findViewById(R.id.catlist_recycleView);
        }
    }

    /**
     * Holder for the share row; the whole shareView is clickable.
     */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareView;

        public ShareViewHolder(View view) {
            super(view);
            TextView shareText = (TextView) view.findViewById(R.id.sharerecipe_1);
            shareView = (RelativeLayout) view.findViewById(R.id.shareView);
        }
    }

    /**
     * Holder for the report row.
     */
    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        ReportViewHolder(View view) {
            super(view);
            TextView reportText = (TextView) view.findViewById(R.id.ingretextPOP1212);
            reportLayout = (LinearLayout) view.findViewById(R.id.report_rel);
        }
    }

    /**
     * Holder for "imageUploads" rows; it only looks up its views.
     */
    public static class ImagesViewHolder extends RecyclerView.ViewHolder {
        public ImagesViewHolder(View view) {
            super(view);
            LinearLayout linear = (LinearLayout) view.findViewById(com.foodsearchx.R.id.linear);
            CardView cardView = (CardView) view.findViewById(R.id.card_view);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            TextView imagesTitle = (TextView) view.findViewById(R.id.imagesTitle);
            HorizontalScrollView horizontalScroll = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll);
        }
    }

    /**
     * Holder for the docked promotion: tappable layout and image.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout tapLayout;
        public ImageView adImage;

        public NativeAdViewHolder(View view) {
            super(view);
            tapLayout = (RelativeLayout) view.findViewById(R.id.relTapNativeAd);
            adImage = (ImageView) view.findViewById(R.id.nativeAdImg);
        }
    }

    /**
     * Horizontal list of related recipes. When enough remain after offset, it shows recipes from
     * offset onward; otherwise it shows the whole list from the start.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Number of cards shown, fixed when the adapter is built.
         */
        int itemCount = 0;
        /**
         * True when positions are shifted by offset.
         */
        boolean paged = true;
        private final ArrayList<Recipe> recipes;

        /**
         * With 10 recipes and offset 3, itemCount is 7 and position 0 shows recipe 3; with offset
         * 8 only 2 would remain, so all 10 are shown from index 0. An offset larger than the list
         * also gives a count below 4 and the full list.
         */
        public RelatedRecipesAdapter(ArrayList<Recipe> recipes) {
            this.recipes = recipes;

            // Skip the first offset recipes unless fewer than four would remain
            itemCount = recipes.size() - offset;
            // Fewer than four left after the offset: show everything and switch paging off.
            if (itemCount < 4) {
                itemCount = recipes.size();
                paged = false;
            }
        }

        /**
         * Count set in the constructor; later changes to the list are not picked up.
         */
        @Override
        public int getItemCount() {
            try {
                return itemCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RelatedRecipesAdapter.RelatedRecipeHolder holder = null;
            try {
                holder = new RelatedRecipesAdapter.RelatedRecipeHolder(LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.new_grid_card_related, viewGroup, false));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return holder;
        }

        /**
         * Every position is its own view type, as in the outer adapter.
         */
        @Override
        public int getItemViewType(final int position) {
            return position;
        }

        /**
         * Binds one related recipe card and its click.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int pos = position;
            // Paged positions are shifted so position 0 is the recipe at offset.
            if (paged) {
                pos = offset + position;
            }
            try {
                RelatedRecipesAdapter.RelatedRecipeHolder itemView = (RelatedRecipesAdapter.RelatedRecipeHolder) holder;

                // Set visible on each bind.
                itemView.cardView.setVisibility(View.VISIBLE);

                try {
                    // Each field is filled in its own try, so one failure does not stop the rest.
                    imageLoader.displayImage(recipes.get(pos).getImgUrl(), itemView.thumbView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    itemView.nameView.setText(recipes.get(pos).getRecipeName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    itemView.timeView.setText(recipes.get(pos).getDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    itemView.ratingBar.setRating(recipes.get(pos).getRating());
                    itemView.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The absolute list index, captured for the click.
                final int clickedPos = pos;
                // Opens the tapped recipe: recipes whose short code contains a certain host string
                // go through MainActivity.openRecipeFromShortCode, the rest open a new
                // RecipeFragment.
                itemView.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {

                            // Recipes from the recipe site are opened through the activity
                            if (!recipes.get(clickedPos).getShortCode().contains("recipesite.example")) {
                                // newTransition picks the navigation graph or a manual fragment
                                // replace.
                                try {
                                    if (BaseValues.newTransition) {
                                        Bundle relate = new Bundle();
                                        Recipe recipe = recipes.get(clickedPos);

                                        try {
                                            // The current page's popInAd string is copied onto the
                                            // next recipe; if it is null, toString throws and the
                                            // copy is skipped.
                                            recipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The recipe travels as a Serializable argument.
                                        relate.putSerializable("recipe", recipe);
                                        navController.navigate(R.id.recipeFragmentDestination, relate, new NavOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());

                                    } else {
                                        // Manual replace on frame_container with a back-stack
                                        // entry named after the recipe.
                                        FragmentTransaction t = fragmentManager.beginTransaction();
                                        Fragment f = new RecipeFragment();
                                        try {
                                            t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Bundle b = new Bundle();
                                        Recipe recipe = recipes.get(clickedPos);

                                        try {
                                            recipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        b.putSerializable("recipe", recipe);
                                        f.setArguments(b);
                                        t.replace(R.id.frame_container, f);
                                        // The back-stack name is the recipe name.
                                        t.addToBackStack(recipe.getRecipeName());
                                        try {
                                            BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // 1-based index of the tapped card, stored only in the
                                        // fragment-transaction branch.
                                        try {
                                            ((MainActivity) context).relatedRecipePosition=clickedPos+1;

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        t.commit();

                                        Log.e("fragmenttransaction", "fragmenttransaction");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ((MainActivity) context).openRecipeFromShortCode(recipes.get(clickedPos).getShortCode(), recipes.get(clickedPos).getRecipeName(), false, navController);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Holder for one related card: name, time, rating, thumbnail and the clickable card.
         */
        class RelatedRecipeHolder extends RecyclerView.ViewHolder {

            final TextView timeView;
            final TextView nameView;
            final ImageView thumbView;
            final CardView cardView;
            final RatingBar ratingBar;

            public RelatedRecipeHolder(View itemView) {

                super(itemView);
                nameView = itemView.findViewById(R.id.dishname);
                timeView = itemView.findViewById(R.id.time_text_grid);
                ratingBar = itemView.findViewById(R.id.ratingBar);
                thumbView = itemView.findViewById(R.id.thumb1);
                cardView = itemView.findViewById(R.id.grid_card);
            }
        }

    }

	private int selectedIndex = 0;
	boolean ingredientsExpanded;
	boolean directionsExpanded;
	int headerCount;
	int footerCount;

	/**
	 * Holder shared by the "related" and "explore" rows: a heading, the layout hidden when empty
	 * and the horizontal list.
	 */
	public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
		public TextView heading;
		public RelativeLayout catLayout;
		public RecyclerView categoryList;
		public CategoryHeaderHolder(View itemView) {
			super(itemView);
			this.heading = itemView.findViewById(R.id.catHeading);
			this.catLayout = itemView.findViewById(R.id.catRelLayout);
			RelativeLayout catLayout = itemView.findViewById(R.id.cat_rel2);
			LinearLayout cardsContainer = itemView.findViewById(R.id.lin_cards_container);
			CardView moreCard = itemView.findViewById(R.id.moreCardView);
			this.categoryList = itemView.findViewById(R.id.catlist_recycleView);

		}
	}

	/**
	 * Horizontal list of explore categories; each card opens a category page.
	 */
	public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ArrayList<Category> categories;

		/**
		 * Keeps the list it was given; later changes are read at bind time.
		 */
		public ExploreAdapter(ArrayList<Category> categories) {
			this.categories = categories;
		}

		/**
		 * A null list gives 0 through the catch.
		 */
		@Override
		public int getItemCount() {
			try {
				return this.categories.size();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		/**
		 * Binds one category card: image, name and click.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			try {
				CategoryCardHolder cycardHolder = (CategoryCardHolder) holder;
				// Set visible on each bind.
				cycardHolder.favouriteButtonLayout.setVisibility(View.VISIBLE);
				try {
					// An empty or null image URL hides the image.
					if ((categories.get(position).getImgUrl() == null) || (categories.get(position).getImgUrl().isEmpty())) {
						cycardHolder.recipeImage.setVisibility(View.GONE);
					} else {
						imageLoader.displayImage(categories.get(position).getImgUrl(), cycardHolder.recipeImage);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					cycardHolder.recipeCountLabel.setText(this.categories.get(position).getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Categories whose dbname contains a certain host string open through
				// MainActivity.openCategoryUrl; the rest open the grid page with the category as
				// argument.
				cycardHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The decision uses dbname, not the display name.
							if (categories.get(position).getDbname().contains("recipes.example")) {
								((MainActivity) context).openCategoryUrl(categories.get(position).getDbname(), categories.get(position).getName(), false, navController);
							} else {
								if (BaseValues.newTransition) {
									Bundle bundle = new Bundle();
									Category mCategory = categories.get(position);
									Log.d("itemcat", "mcategory: " + mCategory.getDbname());
									Log.d("itemcat", "mcategory: " + mCategory.getName());
									bundle.putSerializable("category", mCategory);
									bundle.putString("type", "category");
									navController.navigate(R.id.gridFragmentDestination, bundle,
											new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
								} else {
									try {
										FragmentTransaction ft = fragmentManager.beginTransaction();
										Fragment mFragment = new GridFragment();
										try {
											ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										Bundle bundle = new Bundle();
										Category mCategory = categories.get(position);
										bundle.putSerializable("category", mCategory);
										bundle.putString("type", "category");
										mFragment.setArguments(bundle);
										ft.replace(R.id.frame_container, mFragment);
										ft.addToBackStack(mCategory.getName());
										try {
											BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										ft.commit();
										Log.e("fragmenttransaction", "fragmenttransaction");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * One card layout for every category.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			CategoryCardHolder categoryCardViewHolder = null;
			try {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.new_grid_card_explore, parent, false);
				categoryCardViewHolder = new CategoryCardHolder(view);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return categoryCardViewHolder;
		}

		/**
		 * Holder for a category card: the clickable card, its image and its name label.
		 */
		class CategoryCardHolder extends RecyclerView.ViewHolder {
			final CardView favouriteButtonLayout;
			final ImageView recipeImage;
			final TextView recipeCountLabel;

			public CategoryCardHolder(View view) {
				super(view);
				this.recipeCountLabel = view.findViewById(R.id.recipe_count_label);
				this.recipeImage = view.findViewById(R.id.recipe_img);
				this.favouriteButtonLayout = view.findViewById(R.id.favourite_button_layout);
			}
		}

	}

	/**
	 * Simple list of equipment strings for the cocktail row.
	 */
	public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		ArrayList<String> equipments;
		public EquipmentAdapter(ArrayList<String> equipments) {
			Log.d("equipments", equipments.size() + " is total  size");
			this.equipments = equipments;
		}

		/**
		 * One row per string.
		 */
		@Override
		public int getItemCount() {
			return equipments.size();
		}

		/**
		 * Shows the string as it is.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final EquipmentHolder mHolder = (EquipmentHolder) holder;
			mHolder.equipmentText.setText(equipments.get(position));

		}

		/**
		 * Inflates one text row per item.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			EquipmentHolder equipmentHolder = null;
			try {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.cocktail_equip_content, parent, false);
				equipmentHolder = new EquipmentHolder(view);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return equipmentHolder;
		}

		class EquipmentHolder extends RecyclerView.ViewHolder {
			final TextView equipmentText;

			public EquipmentHolder(View view) {
				super(view);
				this.equipmentText = view.findViewById(R.id.cocktailEquipText);
			}
		}

	}

	/**
	 * Builds and saves the recipe PDF on a worker thread, then prints it or offers to open it on
	 * the main thread.
	 */
	public class PdfGenerateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * "print" or "save"; onPostExecute chooses the follow-up by this value.
		 */
		String action;
		/**
		 * True only when savePdf wrote the file.
		 */
		boolean success = false;
		/**
		 * Closed by savePdf on success.
		 */
		PdfDocument document;

		public PdfGenerateTask(String action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on a worker thread; createRecipePdf draws on a Canvas, which does not need the main
		 * thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Bitmap image = null;
				// The header image is looked up only for "save1"; for "print" and "save" the image
				// stays null and the text starts at the top of the page.
				if (action.equals("save1")) {
					try {
						String uri = recipe.getImgUrl();

						image = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
								ImageLoader.getInstance().getMemoryCache()).get(0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Link printed as the footer of the last page.
				String site = "http://recipes.example/recipe/" + recipe.getShortCode();
				// null comes back below API 23, and then nothing is saved.
				document = createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(), site, image, recipe.getIngredientsArrayList(),
						recipe.getDirectionsArrayList(), context);
				// success stays false without a document.
				if (document != null) {
					// The recipe name is the file name; openPdf and printPdf use the same name.
					success = savePdf(recipe.getRecipeName(), document);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		/**
		 * Main thread, so dialogs and the print service can be used.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				// Nothing happens after a failed save.
				if (success) {
					if (action.equals("print")) {
						printPdf(context, recipe.getRecipeName());
					} else if (action.equals("save")) {
						showOpenFileDialog();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * List adapter for the ingredient dialog. Each row shows an ingredient; a tap closes the
	 * dialog and opens the converter page for that ingredient.
	 */
	public class ConverterAdapter extends ArrayAdapter<String> {
		/**
		 * Row count given by the caller, the ingredient list size.
		 */
		final int count;

		ArrayList<String> items;

		Dialog dialog;

		/**
		 * resource is passed to the superclass but getView inflates its own layout.
		 */
		public ConverterAdapter(Context context, int resource, ArrayList<String> objects, int length, Dialog dialog) {
			super(context, resource, objects);
			count = length;
			items = objects;
			this.dialog = dialog;
		}

		/**
		 * Uses the count from the caller instead of the list size.
		 */
		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Inflates a new row for each call, without reusing convertView.
		 */
		@Override
		public android.view.View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent, so the row's root layout parameters from XML are not
			// applied.
			View rowView = inflater.inflate(R.layout.converter_text_layout, null);

			try {
				final String text = items.get(position);
				TextView textView = rowView.findViewById(R.id.ingretextPOP);
				try {
					rowView.findViewById(R.id.imagePlus).setVisibility(android.view.View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				(textView).setText(text);
				// Even positions get a light grey background.
				if (position % 2 == 0) {
					rowView.setBackgroundColor(Color.parseColor("#f7f7f7"));
				}
				// Closes the dialog first, then opens the converter, marks collapsed and logs.
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The dialog is closed before navigation so it does not stay over the
							// new page.
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (BaseValues.newTransition) {
								Bundle bundle = new Bundle();
								// Decoded base address plus the UTF-8 encoded ingredient text, the
								// code and the shared parameters.
								String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT)) + "&ing=" + URLEncoder.encode(text, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
								bundle.putString("url", url);
								bundle.putString("title", context.getString(R.string.convert));
								navController.navigate(R.id.webViewFragmentDestination, bundle,
										new NavOptions.Builder().setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out).build());
							} else {
								Fragment fragment = new WebViewFragment();
								Bundle bundle = new Bundle();
								String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", Base64.DEFAULT)) + "&ing=" + URLEncoder.encode(text, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
								bundle.putString("url", url);
								bundle.putString("title", context.getString(R.string.convert));
								fragment.setArguments(bundle);
								FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								ft.replace(R.id.frame_container, fragment, "Convert");
								ft.addToBackStack("Convert");
								ft.commit();
								Log.e("fragmenttransaction", "fragmenttransaction");
							}
							// Set after either navigation style.
							collapsed = true;
							try {
								BaseValues.logAnalytics("Recipe interactions", "Convert", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView; //Return the View you just created
		}
	}

	/**
	 * Asks the server to rescale the ingredients for a new serving count, stores the result, and
	 * refreshes the shopping list entries of this recipe when it has any.
	 */
	public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * True only when the server response was stored on the recipe.
		 */
		boolean updated = false;
		/**
		 * Requested serving count, sent as the adjust parameter.
		 */
		int servings;

		public ServingsUpdateTask(int servings) {
			this.servings = servings;
		}

		/**
		 * Shows a "calculating" message through MainActivity before the request.
		 */
		@Override
		protected void onPreExecute() {
			try {
				((MainActivity) context).showMessage(context.getString(R.string.calculating), false, null, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends the request through the client from get_syncObj() and parses it in the callback.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Decoded base address with the new count, the code and the shared parameters.
				baseValues.get_syncObj().get(new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", Base64.DEFAULT)) + "&adjust=" + servings + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
						try {
							String str = new String(binaryData);
							JSONObject jsObj = new JSONObject(str);
							// setNewIngredientsServing returns whether the recipe accepted the new
							// list.
							updated = recipe.setNewIngredientsServing(jsObj.getString("ingredients"), servings);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
										   Throwable error) {

					}

				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * Main thread: updates flags, storage and the shopping list, shows a message and rebinds.
		 */
		@Override
		protected void onPostExecute(Void result) {
			try {
				// The shopping-list note is appended below when entries were rewritten.
				String message = context.getString(R.string.serves_changed);
				try {
					// On failure only the error message is shown and nothing is stored.
					if (updated) {
						// Lines the scaled list has beyond the old one are not in the shopping list.
						while (ingredientChecked.size() < recipe.getIngredientsArrayList().size()) {
							// New flags are false; the existing flags keep their positions.
							ingredientChecked.add(false);
						}

						// Rechecked because the list can have changed since the constructor ran.
						commentsDataSource.open();
						// Decides whether the stored shopping-list entries need rewriting.
						cachedFlag = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
						commentsDataSource.close();
						try {
							// The new ingredients and servings are stored locally under the plain
							// short code.
							baseValues.db_sqlite_operations.openWritable();
							baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
							baseValues.db_sqlite_operations.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Entries are replaced only when the recipe has entries in the shopping
						// list.
						if (cachedFlag) {
							try {
								// Message becomes "<serves changed> , <shopping list updated>".
								message = message + " , " + context.getString(R.string.shoplist_updated);
								commentsDataSource.open();
								try {
									// All entries of the recipe are removed, then the checked ones
									// are rewritten with the scaled text.
									commentsDataSource.deleteAllComments(recipe.getRecipeName());
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Position counter into ingredientChecked.
								int counter = 0;
								for (String str : recipe.getIngredientsArrayList()) {
									// ingredientChecked is indexed in step with the ingredient
									// list, so it must hold at least one entry per ingredient.
									if (ingredientChecked.get(counter)) {
										commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(str).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
									}
									counter++;
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								commentsDataSource.close();
							}
							try {
								// Rebinds after the rewrite; another full rebind follows at the
								// end of the method.
								notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						((MainActivity) context).showMessage(message, false, null, "", "");
					} else {
						((MainActivity) context).showMessage("Sorry, Failed to update servings", false, null, "", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not the update worked, so the header shows the current recipe.
				notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
