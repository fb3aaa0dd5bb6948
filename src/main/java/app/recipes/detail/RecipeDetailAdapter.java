package app.recipes.detail;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.w_2;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;

import fit.recipes.healthy.food.R;

import menu.RecipeOptionsMenu;

/**
 * Adapter for a recipe's detail screen. Besides its list state, it tracks which ingredients are in
 * the shopping list and handles collections, favourites and the wearable share.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final CommentsDataSource commentsDataSource;
    final ArrayList<Integer> ingredientIds;
    View headerView;
    // Single quotes are stripped from ingredient names before the shopping-list lookup
    private static final Pattern SINGLE_QUOTE = Pattern.compile("'", 0x10);
    private final BaseValues baseValues;

    Boolean allIngredientsInList = false;
    /**
     * Entry i tells whether ingredient i of the recipe's ingredient list is already in the
     * shopping list. The constructor fills it by index.
     */
    ArrayList<Boolean> ingredientChecked = new ArrayList<Boolean>();

    final Recipe recipe;
    ArrayList<Recipe> recipes;
    final ArrayList<String> equipmentList;
    private final w_2 fragmentManager;
    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    DisplayImageOptions thumbOptions;

    Context context;
    Activity activity;
    final View rootView;
    RecipeOptionsMenu navController;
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
    private int offset = 0;
    public boolean collapsed = false;
    ArrayList<Collection> collections = new ArrayList();
    ArrayList<String> collectionNames = new ArrayList();
    Boolean cocktailMode;
    private UserComments comments = null;
    public boolean isFavouriteView = false;
    boolean needsImageReload = false;
    /**
     * 0 while the new-collection name is empty or already taken, 1 once it is usable. The
     * collections card reads it to decide between saving and just closing.
     */
    int newCollectionState = 0;
    boolean ingredientsLoaded = false;
    boolean directionsLoaded = false;
    boolean commentsLoaded = false;
    int loadedCount = 0;
    int lastPosition = -1;
    int selectedPosition = -1;

    /**
     * True when the recipe name is found in the shopping list. Only then are ingredients checked
     * one by one.
     */
    Boolean cachedFlag = false;

    static {
        Pattern.compile("\\*\\*");
    }

    public RecipeDetailAdapter(Context context2, Recipe recipe, ArrayList<Integer> ingredients, ArrayList<String> allEquipment, int count, BaseValues baseValues2, Boolean fork, View rootView2, Typeface light, Typeface bold, Typeface italic, Typeface medium, Typeface regular, w_2 fragmentManager2, ImageLoader imgLoader, View header, RecipeFragment recipeFragment2, boolean favouriteView, RecyclerView recyclerView2, Activity activity2, Category cat, RecipeOptionsMenu navController2) {

        new ArrayList<>(2);
        new ArrayList<>(2);
        new ArrayList<>(21);
        this.context = context2;
        this.cocktailMode = fork;
        this.ingredientIds = ingredients;
        this.equipmentList = allEquipment;
        this.baseValues = baseValues2;
        this.recipe = recipe;
        this.fragmentManager = fragmentManager2;
        this.activity = activity2;
        this.isFavouriteView = favouriteView;
        this.recyclerView = recyclerView2;
        this.rootView = rootView2;
        try {
            // Works only when the context is MainActivity. Otherwise the cast throws, the
            // exception is logged, recipes stays null and offset stays 0.
            this.recipes = ((MainActivity) context2).recipesList;
            this.offset = ((MainActivity) context2).recipeOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.imageLoader = imgLoader;
        this.headerView = header;
        this.recipeFragment = recipeFragment2;
        this.navController = navController2;
        this.commentsDataSource = new CommentsDataSource(context2);
        // The data source is opened only for the shopping-list checks and closed again once
        // ingredientChecked is filled.
        this.commentsDataSource.open();
        this.dbOperations = baseValues2.db_sqlite_operations;
        this.cachedFlag = this.commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
        int ingredientsSize = recipe.getIngredientsArrayList().size();

        try {
            // Fork recipes get a "-fork" suffix on the stored code. The collection sync URL and
            // the synced-collection rows use that suffixed code, so both variants are kept apart.
            recipe.setShort_code_original(fork ? recipe.getShortCode() + "-fork" : recipe.getShortCode());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.cachedFlag) {
            try {
                boolean toCheck = false;
                for (int i = 0; i < ingredientsSize; i++) {
                    // Quotes are stripped before the lookup, so an ingredient such as "chef's
                    // salt" is matched as "chefs salt".
                    if (this.commentsDataSource.checkDuplicate(SINGLE_QUOTE.matcher((CharSequence) recipe.getIngredientsArrayList().get(i)).replaceAll(""), recipe.getRecipeName())) {
                        this.ingredientChecked.add(i, true);
                    } else {
                        this.ingredientChecked.add(i, false);
                        toCheck = true;
                    }
                }
                // With zero ingredients the loop never sets toCheck, so a recipe that is in the
                // list counts as fully added.
                if (!toCheck) {
                    this.allIngredientsInList = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                for (int i2 = 0; i2 < ingredientsSize; i2++) {
                    this.ingredientChecked.add(false);
                }
            }
        } else {
            for (int i3 = 0; i3 < ingredientsSize; i3++) {
                this.ingredientChecked.add(false);
            }
        }
        this.commentsDataSource.close();

        try{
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

        // Sync runs only when online. THREAD_POOL_EXECUTOR lets both tasks run in parallel instead
        // of queuing behind other AsyncTasks on the serial executor.
        if (BaseValues.isOnline(this.context, false)) {
            try {
                new RecipeSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                new CollectionSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends all collection names of the recipe to the server. collectionName and collectionState
     * are only used after a successful reply.
     */
    private void syncCollectionToServer(final Recipe recipe2, ArrayList<String> collectionNames2, final String collectionName, final int collectionState, String addedTime) {

        try {
            String urlcollectionNames = "";
            if (collectionNames2 != null && collectionNames2.size() > 0) {
                // Joins names with commas, e.g. ["Soups", "Quick"] gives "Soups,Quick". The whole
                // string is then URL-encoded as "Soups%2CQuick".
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
            String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", 0)) + "?code=" + URLEncoder.encode(recipe2.getShort_code_original()) + "&added_time=" + URLEncoder.encode(addedTime) + this.baseValues.append_UrlParameters() + "&collections=" + URLEncoder.encode(urlcollectionNames);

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
                        // Only state 1 (a newly created collection) is recorded as synced. A
                        // failed request records nothing, so the local row stays unsynced.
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
     * Uses the plain short code, without the "-fork" suffix used for collections.
     */
    private void setFavouriteOnServer(final int favouriteStatus, final Recipe recipe2) {


        String favUrl = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0)) + "?type=setFavourite&page=" + recipe2.getShortCode() + "&favstatus=" + favouriteStatus + this.baseValues.append_UrlParameters();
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
                    // The favourite is written locally only after the server accepts it. A failed
                    // request leaves the local favourite unchanged.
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

    private void showCollectionDialog(final ArrayList<String> defaultSelected) {

        try {

            final ArrayList<String> allCollectionNames = this.baseValues.db_sqlite_operations_collections.getAllCollectionNames();
            // Reset so the card acts as cancel until a new, non-empty name is typed.
            this.newCollectionState = 0;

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

            final TextView done = (TextView) ((MainActivity) this.context).collectionsView.findViewById(R.id.moreButton);
            TextView catHeading = (TextView) ((MainActivity) this.context).collectionsView.findViewById(R.id.catHeading);
            final CardView moreCardView = (CardView) ((MainActivity) this.context).collectionsView.findViewById(R.id.moreCardView);

            try {
                // Index 3 is the cancel colour and index 0 the done colour. The colour array needs
                // at least four entries, otherwise the exception is caught and the colour is left
                // as it was.
                moreCardView.setCardBackgroundColor(this.context.getResources().getIntArray(R.array.topchip_colors)[3]);
            } catch (Exception e22) {
                e22.printStackTrace();
            }

            final EditText newCollectionEdit = (EditText) ((MainActivity) this.context).collectionsView.findViewById(R.id.newCollectionEdittext);
            try {
                newCollectionEdit.setVisibility(View.VISIBLE);
            } catch (Exception e222) {
                e222.printStackTrace();
            }


            LayoutInflater.from(this.context);


            moreCardView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {


                    try {
                        // In state 0 the card only closes the sheet without saving. The sheet
                        // update at the end runs in both states.
                        if (newCollectionState == 1) {

                            String addedTime = String.valueOf(System.currentTimeMillis());
                            Collection collection = new Collection();
                            collection.setName(newCollectionEdit.getText().toString());
                            baseValues.db_sqlite_operations_collections.insertCollection(collection, recipe.getImgUrl(), recipe.getShort_code_original(), recipe.getRecipeName(), addedTime);
                            // collectionNames is a field, so names added here accumulate across
                            // calls. Each sync sends every name added so far.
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

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The duplicate check compares the exact text and its lower-case form. An
                        // existing "soups" blocks typing "Soups", but an existing "Soups" does not
                        // block "soups".
                        if (s.toString().isEmpty() || allCollectionNames.contains(s.toString()) || allCollectionNames.contains(s.toString().toLowerCase())) {
                            try {
                                done.setText((int) R.string.cancel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                newCollectionState = 0;
                                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[3]);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        } else {
                            try {
                                done.setText((int) R.string.done_label);
                            } catch (Exception e222) {
                                e222.printStackTrace();
                            }
                            try {
                                newCollectionState = 1;
                                moreCardView.setCardBackgroundColor(context.getResources().getIntArray(R.array.topchip_colors)[0]);
                            } catch (Exception e2222) {
                                e2222.printStackTrace();
                            }
                        }
                    } catch (Exception e22222) {
                        e22222.printStackTrace();
                    }

                }

                public void afterTextChanged(final Editable s) {

                }

            });


            ((MainActivity) this.context).updateCollectionsSheet(false);
            newCollectionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                public void onFocusChange(View v, boolean hasFocus) {
                    // The keyboard request is posted so it runs after the focus change has
                    // finished. The flag 1 is SHOW_IMPLICIT.
                    newCollectionEdit.post(new Runnable() {


                        public void run() {
                            try {
                                ((InputMethodManager) context.getSystemService("input_method")).showSoftInput(newCollectionEdit, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            try {
                // The focus listener is attached first, so this request triggers it and opens the
                // keyboard.
                newCollectionEdit.requestFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e222) {
            e222.printStackTrace();
        }

    }

    // Posts the recipe directions as wearable notification pages
    private void shareToWatch() {
        try {
            String url = this.recipe.getThumb_url();
            ArrayList<String> directions = this.recipe.getDirectionsArrayList();

            // Posts on channel "Others". On Android 8 and later that channel must already be
            // registered for the notification to show.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "Others").setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook).setContentTitle(this.recipe.getRecipeName()).setContentText("Swipe to read directions on watch");
            try {
                // Uses the first memory-cached bitmap for the thumbnail. If nothing is cached,
                // get(0) throws, the exception is caught and the notification has no large icon.
                builder.setLargeIcon(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Notification> sddNotifications = new ArrayList();
            int i = 0;
            while (i < directions.size()) {
                // One wearable page per direction, titled for example "Step 2 of 5". An empty
                // directions list produces only the share page.
                NotificationCompat.BigTextStyle wearableStyle = new NotificationCompat.BigTextStyle().setBigContentTitle("Step " + (i + 1) + " of " + directions.size()).bigText(directions.get(i));
                sddNotifications.add(new NotificationCompat.Builder(this.context, "Others").setStyle(wearableStyle).build());
                i++;
            }

            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setFlags(268435456);
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", "#recipes https://links.example/app #recipesapp");
            PendingIntent piShare;
            // On API 23 and up the flags are FLAG_IMMUTABLE (0x04000000) plus FLAG_ONE_SHOT
            // (0x40000000). Older releases lack FLAG_IMMUTABLE, so only FLAG_ONE_SHOT is used
            // there.
            if (Build.VERSION.SDK_INT >= 23) {
                piShare = PendingIntent.getActivity(this.context, 0, new Intent(), 1140850688);
            } else {
                piShare = PendingIntent.getActivity(this.context, 0, new Intent(), 1073741824);
            }

            // The share action goes on its own final page, after all direction pages.
            sddNotifications.add(new NotificationCompat.Builder(this.context, "Others").addAction(R.drawable.share_middle, "share", piShare).build());

            Notification drsNotification = builder.extend(new NotificationCompat.WearableExtender().addPages(sddNotifications)).build();
            // A fixed id of 1 means each call replaces the previous watch notification instead of
            // stacking a new one.
            NotificationManagerCompat.from(this.context).notify(1, drsNotification);
            Snackbar.make(this.rootView, this.context.getString(R.string.available_on_watch), Snackbar.LENGTH_LONG).show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
