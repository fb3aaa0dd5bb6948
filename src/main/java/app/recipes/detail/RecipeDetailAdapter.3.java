package app.recipes.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.CollectionsFragment;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.MainFragments.ShoppingList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.AddToMealPlannerFragment;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import dialogs.RecipePrintPromtDialog;
import fit.recipes.healthy.food.R;
import m0.i_2;
import m0.r_2;

/**
 * Binds every row of the recipe detail screen. Each position's row type is the string at the same
 * index in equipmentList, and onBindViewHolder switches on that string, so the holder created for
 * a position must be the class that the matching case casts to.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Matches a single apostrophe literally. The bulk add and bulk remove strip it from each
     * ingredient before touching the shopping list store.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("'", Pattern.LITERAL);
    // Each button first plays its click animation and acts on the second tap
    boolean shareClicked;
    /**
     * Armed by the first tap of the watch button; the second tap clears it and sends the watch
     * notification.
     */
    boolean wearClicked;
    /**
     * Shared by the add-all and remove-all variants of the shopping button. It is cleared before
     * the confirmation dialog opens, so cancelling that dialog means two taps again.
     */
    boolean shoppingClicked;
    /**
     * Armed by the first tap of the print button; the second tap clears it and opens the print or
     * PDF choice.
     */
    boolean printClicked;
    /**
     * Never armed while isFavouriteView is set, because that path shows the prompt dialog and
     * returns first.
     */
    boolean mealPlanClicked;
    /**
     * Read and written by both the favourite button and the converter button in the header row.
     */
    boolean favouriteClicked;
    boolean servingsClicked;
    public boolean collapsed = false;
    /**
     * When true, the favourite and meal plan buttons only show RecipePrintPromtDialog and do
     * nothing else.
     */
    public boolean isFavouriteView;
    final Recipe recipe;
    /**
     * One entry per adapter position naming its row type, such as "mainImg", "ingredients" or
     * "directions". A string that matches no case binds nothing.
     */
    final ArrayList<String> equipmentList;
    /**
     * Indexed by adapter position, like equipmentList. At an "ingredients" position the value is
     * that ingredient's index into recipe.getIngredientsArrayList() and ingredientChecked.
     */
    final ArrayList<Integer> ingredientIds;
    private final BaseValues baseValues;
    private final FragmentManager fragmentManager;
    private final CommentsDataSource commentsDataSource;
    final View rootView;
    DisplayImageOptions displayOptions;
    DisplayImageOptions thumbOptions;
    i_2 navController;
    Context context;
    Activity activity;
    RecipeFragment recipeFragment;
    RecyclerView recyclerView;
    DB_Sqlite_Operations dbOperations;
    Boolean cachedFlag;
    ArrayList<Recipe> recipes;
    /**
     * Unboxed when the button row binds, so it must be set before that row is shown. The bulk add
     * and bulk remove flip it and then rebind.
     */
    Boolean allIngredientsInList;
    /**
     * One flag per ingredient, in ingredient order, true when that ingredient is on the shopping
     * list. The bulk actions index it with a running counter over getIngredientsArrayList(), so it
     * needs at least as many entries as there are ingredients.
     */
    ArrayList<Boolean> ingredientChecked;
    Boolean cocktailMode;
    boolean isLoading2;
    ArrayList<Collection> collections = new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();
    /**
     * Set once the related-recipes strip has its adapter. Later binds of that row leave the strip
     * alone instead of building another adapter.
     */
    boolean ready;
    /**
     * Set once the explore strip has its adapter. Later binds of that row neither rebuild it nor
     * hide it.
     */
    boolean editing;
    /**
     * While true, binding the header skips loading the main image. The next confirmed favourite
     * tap loads it once and clears the flag.
     */
    boolean needsImageReload = false;
    int newCollectionState = 0;
    /**
     * Set to 1 by the related row when there are no related recipes.
     */
    int scrollPosition;
    private ImageLoader imageLoader;
    private int offset = 0;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // Fetched on the first bind and kept in the field so the click handlers below can
            // reach it.
            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (equipmentList.get(position)) {
            case "ingredients":
                final IngredientViewHolder ingredientViewHolder = (IngredientViewHolder) holder;

                // The icon comes from the in-memory flag at bind time. A tap instead asks the
                // database whether to add or remove, and then updates the flag.
                if (ingredientChecked.get(ingredientIds.get(position))) {
                    ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadded);
                } else {
                    ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                }

                ingredientViewHolder.ingredientText.setText(recipe.getIngredientsArrayList().get(ingredientIds.get(position)));

                // Rows whose ingredient index is even (the 1st, 3rd and 5th ingredients are
                // indexes 0, 2 and 4) get the alternate background colour.
                if (ingredientIds.get(position) % 2 == 0) {
                    ingredientViewHolder.ingredientBackground.setBackgroundColor(context.getResources().getColor(R.color.new_even_color));
                }

                // Each tap toggles this one ingredient on the shopping list, locally and on the
                // server, and shows a snackbar.
                ingredientViewHolder.ingredientLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opened here and closed after the outer try, so close still runs when
                            // adding or removing throws.
                            commentsDataSource.open();

                            // The database, not ingredientChecked, decides whether this tap
                            // removes or adds.
                            if (commentsDataSource.checkDuplicate(recipe.getIngredientsArrayList().get(ingredientIds.get(position)), recipe.getRecipeName())) {
                                // Handle removal
                                ingredientViewHolder.plusImage.setImageResource(R.drawable.mt_shoppingadd);
                                // deleteComment takes the recipe name first and the ingredient
                                // second, the reverse order of checkDuplicate and createComment.
                                commentsDataSource.deleteComment(recipe.getRecipeName(), recipe.getIngredientsArrayList().get(ingredientIds.get(position)));

                                ingredientChecked.set(ingredientIds.get(position), false);

                                final Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.shoppinglist_removed), Snackbar.LENGTH_SHORT);
                                snackbar.show();

                                try {
                                    // The server call and the analytics call each have their own
                                    // try, so a failure in one neither undoes the local removal
                                    // nor skips the other.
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
                                commentsDataSource.createComment(recipe.getIngredientsArrayList().get(ingredientIds.get(position)),
                                        recipe.getRecipeName(), recipe.getShortCode());

                                ingredientChecked.set(ingredientIds.get(position), true);

                                // Long duration with an action, so the user can jump straight to
                                // the shopping list.
                                final Snackbar snackbar = Snackbar
                                        .make(rootView, context.getString(R.string.shoppinglist_added), Snackbar.LENGTH_LONG)
                                        .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // BaseValues.newTransition chooses between
                                                    // navController navigation and a manual fragment
                                                    // transaction. Both branches open the shopping list.
                                                    if (BaseValues.newTransition) {
                                                        navController.J(R.id.shoppingFragmentDestination, null,
                                                                new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                                                    } else {
                                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                                        ShoppingList shoppingList = new ShoppingList();

                                                        try {
                                                            // Custom animations apply only to operations added
                                                            // after this call, so it has to come before replace.
                                                            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        transaction.replace(R.id.frame_container, shoppingList);
                                                        // The back stack entry is named with the shopping
                                                        // list title, so back returns to this recipe.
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

                        commentsDataSource.close();
                    }
                });

                break;

            case "mainImg":
                // Header row: name, duration and servings line, favourite state, rating, main
                // image, and the favourite, converter, meal plan and servings buttons.
                final MainImageViewHolder mainImageViewHolder = (MainImageViewHolder) holder;

                try {
                    mainImageViewHolder.categoryName.setText(recipe.getRecipeName());
                } catch (Exception e) { e.printStackTrace(); }

                try {
                    // Throws when the flag was never set, which skips the rest of this block
                    cachedFlag.booleanValue();
                    try {
                        try {
                            mainImageViewHolder.timeText.setText(recipe.getDuration());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Servings count as present only when not null, not empty, not "-" and not
                        // the text "null" in any case. For example, duration "30 min" with
                        // servings "4" gives "30 min | Serves 4", and an empty duration gives
                        // "Serves 4".
                        if (recipe.getServings() != null && !recipe.getServings().equals("-") &&
                                !recipe.getServings().isEmpty() && !recipe.getServings().toLowerCase().equals("null")) {
                            if (recipe.getDuration() != null && !recipe.getDuration().equals("")) {
                                mainImageViewHolder.timeText.setText(recipe.getDuration() + " | Serves " + recipe.getServings());
                            } else {
                                mainImageViewHolder.timeText.setText("Serves " + recipe.getServings());
                            }
                        }
                        // When duration and servings are both null or empty, the app name is shown
                        // in their place.
                        if (!(recipe.getDuration() != null && !recipe.getDuration().equals("") ||
                                recipe.getServings() != null && !recipe.getServings().equals(""))) {
                            mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        }
                    } catch (Exception e) {
                        // Any failure in the block above also falls back to the app name.
                        mainImageViewHolder.timeText.setText(context.getString(com.foodsearchx.R.string.app_name));
                        e.printStackTrace();
                    }

                    // A readable handle used only for the favourite lookup, and closed again
                    // before the block ends.
                    dbOperations.openReadable();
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
                    mainImageViewHolder.ratingBar.setRating(recipe.getRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mainImageViewHolder.recipeImage.setTag("favfav");

                // In the favourites view this only shows the prompt dialog. Otherwise the first
                // tap animates, and the second either adds the recipe to favourites or, if it is
                // already one, opens the collections panel with a remove option.
                mainImageViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("fawefa", "itempremium: " + isFavouriteView);
                        try {
                            if (isFavouriteView) {
                                Dialog dialog = new RecipePrintPromtDialog(context, recyclerView, activity);
                                dialog.create();
                                dialog.show();
                                return;
                            }

                            if (!favouriteClicked) {
                                favouriteClicked = true;
                                animateClick(view);
                                return;
                            }

                            favouriteClicked = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // Disabled while the database work runs and enabled again at the end
                            // of this handler, also after a caught failure.
                            mainImageViewHolder.recipeImage.setEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // Raised before any database change, so they are set even when the
                            // step below fails.
                            MainActivity.favouritesChanged = true;
                            MainActivity.collectionsChanged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Loads the main image that the bind step skipped while needsImageReload
                        // was true, then records its URL in the tag.
                        if (needsImageReload) {
                            needsImageReload = false;
                            try {
                                imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                                mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            dbOperations.openWritable();
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false));
                            Log.d("fawefa", "cookbookPremiumTest: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false));
                            Log.d("fawefa", "monthlySubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false));
                            Log.d("fawefa", "sixMonthSubscribed: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false));
                            Log.d("fawefa", "favRecipeCount: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0));

                            // Chooses the branch: a recipe that is not yet a favourite gets added,
                            // and one that already is gets the removal and collection panel.
                            boolean favourited = dbOperations.isFavourited(recipe);
                            if (!favourited) {
                                try {
                                    // Without premium only one recipe can be favourited
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) >= 1
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("cookbookPremiumTest", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("purchased", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("monthlySubscribed", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("sixMonthSubscribed", false)
                                            && !context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("ConsumablePremiumFullApp", false)) {
                                        try {
                                            Dialog dialog = new RecipePrintPromtDialog(context, recyclerView, activity);
                                            dialog.create();
                                            dialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.favred);

                                        try {
                                            // Counts favourites toward the free limit, and removal
                                            // lowers it again. For example, 0 becomes 1 here, and
                                            // after that another favourite needs one of the
                                            // premium flags.
                                            int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) + 1;
                                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favRecipeCount).apply();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Passing 1 as the second argument sets the favourite;
                                        // removal calls the same method with 0.
                                        dbOperations.insertFavourite(recipe, 1, 0);

                                        // Read before IncrFavCount, so the first two favourites
                                        // (favcount 0 and 1) get the offline-save message and
                                        // later ones get the standard message.
                                        String favouritedText = BaseValues.favcount < 2
                                                ? context.getString(R.string.save_fav_offline)
                                                : context.getString(R.string.fav_set_message);

                                        BaseValues.IncrFavCount();
                                        // The server copy follows the local insert; removal
                                        // mirrors it with setFavouriteOnServer(0, ...).
                                        setFavouriteOnServer(1, recipe);

                                        try {
                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                            // Adding the country to the action name makes a
                                            // separate event for each country.
                                            BaseValues.logAnalytics("Recipe interactions", "Recipe Favourited  country-" + BaseValues.simcountry, recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Opens the collections panel so the new favourite can be
                                        // filed. The chosen message appears when the panel's
                                        // heading button closes it.
                                        updateCollectionsForFavorite(favouritedText);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Ask for a store review on the first and fifth favourite
                                try {
                                    // This runs for every not-yet-favourite tap, including ones
                                    // where the limit dialog showed instead of adding. The count
                                    // stops rising at 10 and is never lowered in this file, so
                                    // unfavouriting does not bring the prompt back.
                                    if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) < 10) {
                                        int recipeFavCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) + 1;
                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("recipeFavCount", recipeFavCount).apply();
                                        if (context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 5
                                                || context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("recipeFavCount", 0) == 1) {
                                            // The review flow is launched from the first callback
                                            // with activity as its host, so activity must be set.
                                            // The second callback is left empty.
                                            final u4.b_2 reviewManager = com.google.android.play.core.review.a_2.a(context);
                                            reviewManager.b().a(task -> {
                                                if (task.h()) {
                                                    ReviewInfo reviewInfo = (ReviewInfo) task.f();
                                                    reviewManager.a(activity, reviewInfo).a(launchTask -> {
                                                    });
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Reuses MainActivity's collectionsView panel. If context is
                                    // not a MainActivity the cast throws, and the catch below
                                    // skips the whole panel.
                                    final LinearLayout linearLayout = (LinearLayout) (((MainActivity) context).collectionsView).findViewById(R.id.linCollections);
                                    try {
                                        // Old cards are removed and the strip is scrolled back to
                                        // the start, so each opening rebuilds the panel from the
                                        // database.
                                        linearLayout.removeAllViews();
                                        ((HorizontalScrollView) (((MainActivity) context).collectionsView).findViewById(R.id.horizontal_scroll1)).scrollTo(0, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    final TextView catHeading2 = (TextView) (((MainActivity) context).collectionsView).findViewById(R.id.catHeading2);
                                    RelativeLayout catRel = (RelativeLayout) (((MainActivity) context).collectionsView).findViewById(R.id.cat_rel22);
                                    // The heading text doubles as state: "remove" while no
                                    // collection is ticked and "done" once one is. The heading
                                    // click reads it back.
                                    catHeading2.setText(R.string.remove);
                                    final LayoutInflater inflater = LayoutInflater.from(context);

                                    catRel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            boolean collectionsEdited = false;
                                            try {
                                                // If the recipe is still in some collection and the
                                                // heading shows done, the click only closes the
                                                // panel. Otherwise it asks whether to remove the
                                                // favourite.
                                                if (baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original()).size() > 0
                                                        && catHeading2.getText().toString().equals(context.getString(R.string.done_label))) {
                                                    collectionsEdited = true;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                if (!collectionsEdited) {
                                                    new AlertDialog.Builder(context)
                                                            .setTitle(R.string.remove_from_favs)
                                                            .setMessage(R.string.sure_to_Remove_favs)
                                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                                    try {
                                                                        // Gives back one slot of the free favourite limit.
                                                                        // For example, 1 becomes 0, so another favourite is
                                                                        // allowed again without premium.
                                                                        int favRecipeCount = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("favRecipeCount", 0) - 1;
                                                                        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("favRecipeCount", favRecipeCount).apply();
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    try {
                                                                        mainImageViewHolder.recipeImage.setImageResource(R.drawable.mt_favoutline);
                                                                        // The same insert call with 0 unsets the favourite.
                                                                        dbOperations.insertFavourite(recipe, 0, 0);
                                                                        final Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.fav_unset_message), Snackbar.LENGTH_SHORT);
                                                                        snackbar.show();
                                                                        BaseValues.refresh_favourites = true;
                                                                        setFavouriteOnServer(0, recipe);
                                                                        // Removing a favourite also drops the recipe from
                                                                        // every collection locally. The sync below then
                                                                        // sends a null name list, an empty collection name
                                                                        // and state 0.
                                                                        baseValues.db_sqlite_operations_collections.deleteRecipeFromAllCollections(recipe.getShort_code_original());

                                                                        // A millisecond timestamp used as the change key for
                                                                        // the sync.
                                                                        String timeKey = String.valueOf(System.currentTimeMillis());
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
                                                // The panel closes as soon as the dialog is shown,
                                                // whether or not the removal is confirmed.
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
                                        // Names of the collections that already hold this recipe.
                                        // A null result or a failed lookup becomes an empty list,
                                        // so the contains() checks below still work.
                                        collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (collectionNames == null) {
                                        collectionNames = new ArrayList<>();
                                    }

                                    collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                                    try {
                                        // The first card always creates a new collection. Without
                                        // a login it opens the login screen instead of the dialog.
                                        final ViewGroup collectionNew = (ViewGroup) inflater.inflate(R.layout.collections_card, linearLayout, false);
                                        collectionNew.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                        ((TextView) collectionNew.findViewById(R.id.dishname)).setText(context.getString(R.string.createNewCollection));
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

                                    // One card per collection. A card is ticked and greyed when
                                    // the recipe is already in that collection.
                                    for (int i2 = 0; i2 < collections.size(); i2++) {
                                        final ViewGroup collection = (ViewGroup) inflater.inflate(R.layout.collections_card, linearLayout, false);
                                        // i2 changes on each pass, so the listener needs its own
                                        // final copy of the index.
                                        final int n2 = i2;

                                        try {
                                            // A value containing ".jpg", ".webp" or "http"
                                            // anywhere, with case ignored, is loaded as an image
                                            // URL. Anything else is looked up as a drawable
                                            // resource name in this package.
                                            if (collections.get(i2).getImgUrl() != null && !collections.get(i2).getImgUrl().isEmpty() &&
                                                    (collections.get(i2).getImgUrl().toLowerCase().contains(".jpg") ||
                                                            collections.get(i2).getImgUrl().toLowerCase().contains(".webp") ||
                                                            collections.get(i2).getImgUrl().toLowerCase().contains("http"))) {
                                                imageLoader.displayImage(collections.get(i2).getImgUrl(), (ImageView) collection.findViewById(R.id.thumb1));
                                            } else {
                                                try {
                                                    // If resolving the name throws, the collection's own
                                                    // resource id is used instead.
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
                                        // Cards start unticked; the check below adds the tick and
                                        // grey layer for collections that already hold the recipe.
                                        collection.findViewById(R.id.plusimg).setVisibility(View.GONE);
                                        collection.findViewById(R.id.greyLayer).setVisibility(View.INVISIBLE);

                                        if (collectionNames.contains(collections.get(i2).getName())) {
                                            collection.findViewById(R.id.plusimg).setVisibility(View.VISIBLE);
                                            ((ImageView) collection.findViewById(R.id.plusimg)).setImageResource(R.drawable.tick);
                                            collection.findViewById(R.id.greyLayer).setVisibility(View.VISIBLE);
                                        }

                                        collection.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    String timeKey = String.valueOf(System.currentTimeMillis());
                                                    int addedToCollection;
                                                    // The local name list holds the toggle state:
                                                    // present means this tap removes and absent means it
                                                    // adds. The database and the server are updated to
                                                    // match in the same tap.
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
                                                        // Stores the recipe's image URL as it is now, which
                                                        // is the thumbnail URL if the offline fallback
                                                        // replaced it.
                                                        baseValues.db_sqlite_operations_collections.insertRecipeToCollection(
                                                                collections.get(n2).getName(),
                                                                recipe.getShort_code_original(),
                                                                recipe.getImgUrl(),
                                                                recipe.getRecipeName(),
                                                                timeKey
                                                        );
                                                        addedToCollection = 1;
                                                    }
                                                    // Sends the whole updated name list with the toggled
                                                    // collection, using 1 for add and 0 for remove. On
                                                    // add, timeKey matches the key stored locally.
                                                    syncCollectionToServer(recipe, collectionNames, collections.get(n2).getName(), addedToCollection, timeKey);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // The heading goes back to remove once no collection
                                                    // is ticked, which makes its click offer removal
                                                    // again.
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
                            // Closes the writable handle opened for this tap.
                            dbOperations.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            mainImageViewHolder.recipeImage.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Builds the same collection panel as the removal path. Here the heading
                    // starts as cancel, and its click shows favouritedText with a link to all
                    // collections instead of offering removal.
                    private void updateCollectionsForFavorite(final String favouritedText) {
                        try {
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
                            // Starts as cancel and turns into done on the first collection tap. In
                            // this panel it never changes back.
                            catHeading2.setText(R.string.cancel);

                            final LayoutInflater inflater = LayoutInflater.from(context);

                            cat_rel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        ((MainActivity) context).setCollectionsPanelHidden(true);
                                        // Anchored to the main image, and shown only after the
                                        // panel is dismissed through its heading.
                                        Snackbar snackbar1 = Snackbar.make(mainImageViewHolder.mainImage, favouritedText, Snackbar.LENGTH_LONG)
                                                .setAction(context.getString(R.string.view_all), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        try {
                                                            if (BaseValues.newTransition) {
                                                                // Both branches pass a Category named with the
                                                                // collections string, plus the type "collections".
                                                                Bundle bundle = new Bundle();
                                                                Category category = new Category();
                                                                category.setDbname(context.getString(R.string.collections));
                                                                category.setName(context.getString(R.string.collections));
                                                                bundle.putSerializable("category", category);
                                                                bundle.putString("type", "collections");
                                                                navController.J(R.id.collectionFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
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

                                                                // The fragment is tagged with the fav_tiles string,
                                                                // and the back stack entry takes the category name.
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
                                // Re-read on each opening, so ticks reflect what the database
                                // holds right now.
                                collectionNames = baseValues.db_sqlite_operations_collections.getCollectionsofRecipe(recipe.getShort_code_original());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (collectionNames == null) {
                                collectionNames = new ArrayList<>();
                            }

                            collections = baseValues.db_sqlite_operations_collections.readAllCollections(true, recipe.getShort_code_original());

                            try {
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

                                collection.findViewById(R.id.thumb1_card).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Set before the toggle, so the heading reads done
                                            // even if the database call throws.
                                            catHeading2.setText(R.string.done_label);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            String timeKey = String.valueOf(System.currentTimeMillis());
                                            int addedToCollection;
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

                try {
                    // Only reload image if the tag doesn't match to prevent unnecessary loads
                    boolean shouldLoadImage = (mainImageViewHolder.mainImage.getTag() == null ||
                            !mainImageViewHolder.mainImage.getTag().equals(recipe.getImgUrl())) &&
                            !needsImageReload;

                    if (shouldLoadImage) {
                        // Offline with no cached full image: the thumbnail is shown and the
                        // recipe's image URL is replaced by the thumbnail URL. The tag then
                        // matches on the next bind, and later collection saves store the thumbnail
                        // URL.
                        if (!BaseValues.isOnline(context, false) &&
                                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache()) == null) {

                            imageLoader.displayImage(recipe.getThumb_url(), mainImageViewHolder.mainImage, displayOptions);
                            try {
                                recipe.setImgUrl(recipe.getThumb_url());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mainImageViewHolder.mainImage.setTag(recipe.getThumb_url());
                        } else {
                            imageLoader.displayImage(recipe.getImgUrl(), mainImageViewHolder.mainImage, displayOptions);
                            mainImageViewHolder.mainImage.setTag(recipe.getImgUrl());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The default of 1 reaches the servings listener only together with validServes
                // being false.
                boolean validServes = true;
                int serves = 1;

                try {
                    // All non-digits are removed before parsing. For example, "4 servings" gives
                    // 4. "Serves" leaves an empty string, so parseInt throws and validServes
                    // becomes false. Null servings and a digit run too long for int, such as
                    // 12345678901, also throw.
                    serves = Integer.parseInt(recipe.getServings().replaceAll("[^0-9]", ""));
                } catch (Exception e) {
                    validServes = false;
                }

                // Scaling servings is offered only in English and only for a parsed count above
                // zero. Stripping "-" means the count cannot come out negative.
                if (!BaseValues.selected_language.equals("en") || !validServes || serves == 0) {
                    mainImageViewHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }

                if (!BaseValues.selected_language.equals("en")) {
                    mainImageViewHolder.servingsButtonLayout.setVisibility(View.INVISIBLE);
                }

                // The second tap opens the ingredient view through showIngredients.
                mainImageViewHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (!favouriteClicked) {
                                try {
                                    favouriteClicked = true;
                                    animateClick(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                favouriteClicked = false;
                                showIngredients();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // In the favourites view this only shows the prompt dialog. Otherwise the second
                // tap opens the meal planner for this recipe.
                mainImageViewHolder.mealplanButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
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

                            // Planning needs a login. Without one the login screen opens and
                            // nothing is planned.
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
                                // The whole Recipe is passed as a Serializable argument in both
                                // branches.
                                bundle.putSerializable("recipe", recipe);
                                navController.J(R.id.addtomealPlanFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
                            } else {
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                Fragment fragment = new AddToMealPlannerFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("recipe", recipe);
                                fragment.setArguments(bundle);
                                transaction.replace(R.id.frame_container, fragment);

                                try {
                                    transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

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

                // serves and validServes are fixed at bind time. The listener also gets this
                // adapter to act on.
                mainImageViewHolder.servingsButtonLayout.setOnClickListener(new ServingsClickListener(this, serves, validServes));

                break;

            case "share":
                // Bottom share row. It shares at once, with no two-tap arming.
                final ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
                shareViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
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
                            // Parameters use the keys content_type and item_id. The cast requires
                            // context to be MainActivity.
                            Bundle params = new Bundle();
                            params.putString("content_type", "recipe");
                            params.putString("item_id", recipe.getRecipeName());
                            ((MainActivity) context).analytics.a("share", params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case "multiplycount":
                try {
                    final MultiplyCountViewHolder multiplyCountViewHolder = (MultiplyCountViewHolder) holder;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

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

            case "directions":
                final DirectionsViewHolder directionsViewHolder = (DirectionsViewHolder) holder;

                // The steps are only added once per holder
                if (directionsViewHolder.directionsLayout.getChildCount() > 0) {
                    break;
                }
                directionsViewHolder.directionsLayout.removeAllViews();

                // Each step is inflated into the holder's own layout instead of being a separate
                // adapter row.
                for (int i = 0; i < recipe.getDirectionsArrayList().size(); i++) {
                    final ViewGroup singleTileLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_directions_text_single, directionsViewHolder.directionsLayout, false);

                    final TextView ingredientDirTitle = singleTileLayout.findViewById(R.id.ingretextPOP1212);
                    final TextView ingredientDirCount = singleTileLayout.findViewById(R.id.ingreCount);

                    ingredientDirTitle.setText(recipe.getDirectionsArrayList().get(i));
                    // Steps are numbered from 1, so index 0 shows "1".
                    ingredientDirCount.setText(String.valueOf(i + 1));

                    directionsViewHolder.directionsLayout.addView(singleTileLayout);
                }

                break;

            case "calorie":
                try {
                    final CalorieViewHolder calorieViewHolder = (CalorieViewHolder) holder;

                    // Each missing or empty value hides its own text view and leaves the others
                    // shown.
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

            case "cocktailItem":
                final CocktailViewHolder cocktailViewHolder = (CocktailViewHolder) holder;

                try {
                    if (recipe.getCocktailStrength() != null && !recipe.getCocktailStrength().isEmpty()) {
                        cocktailViewHolder.strengthCard.setVisibility(View.VISIBLE);
                        // A line break goes after each "% ", so "40% ABV" is shown as "40% " and
                        // "ABV" on two lines.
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
                    if (recipe.getServings() != null && !recipe.getServings().isEmpty()) {
                        cocktailViewHolder.servesValue.setText(recipe.getServings().toString());
                    } else {
                        cocktailViewHolder.servesValue.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (recipe.getCocktailcooking_temperature() != null && !recipe.getServings().isEmpty()) {
                        cocktailViewHolder.tempLayout.setVisibility(View.VISIBLE);
                        cocktailViewHolder.tempValue.setText(recipe.getCocktailcooking_temperature().toString());
                    } else {
                        cocktailViewHolder.tempLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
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
                    if (recipe.getCocktailEquipment() != null && !recipe.getCocktailEquipment().isEmpty()) {
                        // Split on commas without trimming, so "shaker, glass" gives "shaker" and
                        // " glass". The nested list has nested scrolling off, so the outer list
                        // does the scrolling.
                        String[] c = recipe.getCocktailEquipment().split(",");
                        ArrayList<String> cocktailEquipmentArray = new ArrayList<String>();
                        for (int i = 0; i < c.length; i++) {
                            cocktailEquipmentArray.add(i, c[i]);
                        }
                        cocktailViewHolder.equipsList.setLayoutManager(new LinearLayoutManager(context));
                        cocktailViewHolder.equipsList.setNestedScrollingEnabled(false);
                        EquipmentAdapter catGridAdapter = new EquipmentAdapter(cocktailEquipmentArray);
                        cocktailViewHolder.equipsList.setAdapter(catGridAdapter);
                    } else {
                        cocktailViewHolder.equipHeadingText.setVisibility(View.GONE);
                        cocktailViewHolder.equipsList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "composition":
                try {
                    final CompositionViewHolder compositionViewHolder = (CompositionViewHolder) holder;

                    boolean carb = false, prot = false, fat = false;
                    int value = 0, valueP = 0, valueF = 0, calcCal = 0;

                    // Grams become calories at 4 per gram for carbs and protein and 9 for fat.
                    // parseInt needs plain digits, so a value like "12g" throws and the catch
                    // leaves the remaining bars unset.
                    if (recipe.getCarbValue() != null && !recipe.getCarbValue().isEmpty()) {
                        carb = true;
                        Log.d("compoCarb", "carb val: " + recipe.getCarbValue());
                        value = Integer.parseInt(recipe.getCarbValue()) * 4;
                    }

                    if (recipe.getProtValue() != null && !recipe.getProtValue().isEmpty()) {
                        prot = true;
                        valueP = Integer.parseInt(recipe.getProtValue()) * 4;
                    }

                    if (recipe.getFatValue() != null && !recipe.getFatValue().isEmpty()) {
                        fat = true;
                        valueF = Integer.parseInt(recipe.getFatValue()) * 9;
                    }

                    // For example, carbs 30, protein 20 and fat 10 give 120 + 80 + 90 = 290 kcal.
                    // Carbs show 12000 / 290 = 41% and protein 8000 / 290 = 27%, with integer
                    // division truncating.
                    calcCal = value + valueP + valueF;

                    if (carb) {
                        int carbPercent;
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

                        // The truncation leftovers go to fat, so the three figures add up to 100:
                        // with 41 and 27 above, fat shows 32 although its own share is 31.03. With
                        // no carb or protein value, fat shows 100.
                        compositionViewHolder.fatPercentage.setText(residual + "%");
                        compositionViewHolder.fatProgressBar.setProgress(residual);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "nativead":
                try {
                    final NativeAdHolder nativeAdHolder = (NativeAdHolder) holder;
                    // The image and the click target both come from recipeFragment's docked
                    // fields.
                    imageLoader.displayImage(recipeFragment.dockedImageUrl, nativeAdHolder.adImage, thumbOptions);
                    nativeAdHolder.adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String deeplink = recipeFragment.dockedDeeplink;
                                // For a cooking mode link only, the recipe code is added as a
                                // query parameter: "?code=" when the link has no query yet,
                                // otherwise "&code=". A null link is passed on unchanged.
                                if (recipeFragment.dockedType != null && recipeFragment.dockedType.equals("cookingmode") && deeplink != null) {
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
                                    // Logs the docked deeplink as configured, without the appended
                                    // code.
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

            case "dmca":
                try {
                    final ReportViewHolder reportViewHolder = (ReportViewHolder) holder;

                    reportViewHolder.reportLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                BaseValues.logAnalytics("Recipe interactions", "Recipe Reported", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                if (BaseValues.newTransition) {
                                    Bundle bundle = new Bundle();
                                    // The report page address is stored Base64-encoded and decoded
                                    // at runtime. The recipe code and
                                    // baseValues.append_UrlParameters() are appended, and both
                                    // branches build the same URL.
                                    bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvcmVwb3J0LnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + baseValues.append_UrlParameters());
                                    navController.J(R.id.webViewFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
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

            case "RelatedTitle":
                final RelatedTitleViewHolder relatedTitleViewHolder = (RelatedTitleViewHolder) holder;
                // The subtitle shows only when there is at least one related recipe.
                if (recipes != null && recipes.size() > 0) {
                    relatedTitleViewHolder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    relatedTitleViewHolder.subtitle.setVisibility(View.GONE);
                }
                break;

            case "optionsStartCooking":
                final ActionButtonsViewHolder actionButtonsViewHolder = (ActionButtonsViewHolder) holder;
                // favouriteButtonLayout in this row is the start cooking button. It opens the
                // cooking mode page in the web view fragment.
                actionButtonsViewHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (BaseValues.newTransition) {
                                Bundle bundle = new Bundle();
                                // Same encoded form as the report page. hidetoolbar=true goes in
                                // before the shared parameters, and the recipe name is passed as
                                // the title.
                                bundle.putString("url", new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvY29va2luZy1tb2RlLnBocA==", Base64.DEFAULT)) + "?code=" + recipe.getShortCode() + "&hidetoolbar=true" + baseValues.append_UrlParameters());
                                bundle.putString("title", recipe.getRecipeName());
                                bundle.putBoolean("cookingmode", true);
                                navController.J(R.id.webViewFragmentDestination, bundle, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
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

                actionButtonsViewHolder.forkButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AlertDialog dialog;
                            // The first fork tap offers a tutorial. Both of its buttons clear
                            // first_fork, so later taps get the plain confirmation.
                            if (BaseValues.first_fork) {
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(R.string.fork_tutorial_promt_title));
                                dialog.setMessage(context.getString(R.string.fork_tutorial_promt));
                                final AlertDialog forkDialog = dialog;
                                // In the tutorial prompt, No skips the tutorial and goes straight
                                // to the import screen, while Yes opens the tutorial instead.
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.share_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            forkDialog.cancel();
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

                                            Intent i1 = new Intent(context, ImportActivity.class);
                                            i1.putExtra("title", context.getString(R.string.import_edit_title));
                                            i1.putExtra("source", "nativeImport");
                                            // The import screen gets the short code with
                                            // "&isnative=1" appended as its url extra, for example
                                            // "ab12&isnative=1".
                                            i1.putExtra("url", recipe.getShortCode() + "&isnative=1");
                                            context.startActivity(i1);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            BaseValues.setFirstFork(Boolean.FALSE);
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
                                // Not cancelable, so the user must choose one of the two buttons.
                                dialog.setCancelable(false);

                            } else {
                                dialog = new AlertDialog.Builder(context).create();
                                dialog.setTitle(context.getString(R.string.fork_promt_title));
                                dialog.setMessage(context.getString(R.string.fork__promt));
                                final AlertDialog forkDialog = dialog;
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
                                dialog.setCancelable(false);
                                dialog.setIcon(R.drawable.fork2);
                            }

                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;

            case "ingredientsTitle":
                final SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) holder;
                break;

            case "info":
                final InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
                try {
                    // Each key is read in its own try, so one failing read leaves the other fields
                    // shown. The layout becomes clickable, and customView is shown, only if at
                    // least one read succeeded.
                    if (recipe.getInfoJsonArray() != null) {
                        boolean shouldShowLayout = false;
                        try {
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
                            if (recipe.getInfoJsonArray().getString("desc") != null) {
                                infoViewHolder.descText.setText((recipe.getInfoJsonArray().getString("desc")));
                                infoViewHolder.commentLayout.setVisibility(View.VISIBLE);
                                infoViewHolder.descText.setVisibility(View.VISIBLE);
                                shouldShowLayout = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (shouldShowLayout) {
                            try {
                                infoViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The deeplink opens with an empty title.
                                            if (recipe.getInfoJsonArray().getString("deeplink") != null) {

                                                ((MainActivity) context).openDeeplink(recipe.getInfoJsonArray().getString("deeplink"), "", false, navController);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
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

            case "optionsMealPlan":
                final ButtonsViewHolder buttonsViewHolder = (ButtonsViewHolder) holder;
                // allIngredientsInList picks the variant: remove-all when every ingredient is on
                // the list, add-all otherwise. Each variant installs its own listener.
                if (allIngredientsInList) {
                    buttonsViewHolder.countLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));
                    buttonsViewHolder.recipeImage.setImageResource(R.drawable.mt_removeshopping);
                    buttonsViewHolder.countLabel.setText(context.getString(R.string.remove_ingredients_from_shoppinglist));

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

                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.remove_all_ing))
                                            .setMessage(context.getString(R.string.shoppinglist_remove_all_confirm))
                                            .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        commentsDataSource.open();
                                                        int count = 0;
                                                        for (String ingredient : recipe.getIngredientsArrayList()) {
                                                            // Every ingredient is deleted with apostrophes
                                                            // stripped, and every flag is cleared by position.
                                                            commentsDataSource.deleteComment(recipe.getRecipeName(), APOSTROPHE.matcher(ingredient).replaceAll(""));
                                                            ingredientChecked.set(count, false);
                                                            count++;
                                                        }

                                                        commentsDataSource.close();

                                                        // The rebind below switches this row to the add-all
                                                        // variant and resets the ingredient icons.
                                                        allIngredientsInList = false;
                                                        final Snackbar snackbar = Snackbar.make(rootView, context.getString(R.string.shoppinglist_remove_all), Snackbar.LENGTH_SHORT);
                                                        snackbar.show();
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    try {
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
                                                        // Bulk changes send "1" in place of an ingredient
                                                        // name.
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
                    buttonsViewHolder.countLabel.setText(context.getString(R.string.new_add_all_shopping));
                    buttonsViewHolder.recipeImage.setImageResource(R.drawable.mt_shoppinglistadd);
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
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string.add_all_ing))
                                                .setMessage(context.getString(R.string.shoppinglist_add_all_confirm))
                                                .setPositiveButton(context.getString(R.string.share_yes), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        try {
                                                            commentsDataSource.open();
                                                            int count = 0;
                                                            for (String ingredient : recipe.getIngredientsArrayList()) {
                                                                // Only unchecked ingredients are inserted, so ones
                                                                // already on the list are not added twice.
                                                                if (ingredientChecked.get(count) == false) {
                                                                    commentsDataSource.createComment(APOSTROPHE.matcher(ingredient).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                                                                    ingredientChecked.set(count, true);
                                                                }
                                                                count++;
                                                            }
                                                            commentsDataSource.close();
                                                            // The rebind below switches this row to the
                                                            // remove-all variant.
                                                            allIngredientsInList = true;

                                                            final Snackbar snackbar = Snackbar
                                                                    .make(rootView, context.getString(R.string.shoppinglist_add_all), Snackbar.LENGTH_LONG)
                                                                    .setAction(context.getString(R.string.view_shop_list), new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            try {
                                                                                if (BaseValues.newTransition) {
                                                                                    navController.J(R.id.shoppingFragmentDestination,
                                                                                            null, new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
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

                buttonsViewHolder.converterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // converterButtonLayout in this row is the middle share button.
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
                                ((MainActivity) context).analytics.a("share", params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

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
                                // The first use shows a watch tutorial. Only its Continue button
                                // sends the notification, and Cancel sends nothing.
                                if (BaseValues.firstWearNotification) {
                                    new AlertDialog.Builder(context)
                                            .setTitle(context.getString(R.string.open_on_watch))
                                            .setMessage(context.getString(R.string.watch_tutorial))
                                            .setPositiveButton(R.string.continueButton, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    try {
                                                        // Cleared both in preferences and in memory, so the
                                                        // tutorial is not shown again in this session or
                                                        // later.
                                                        BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                                        BaseValues.firstWearNotification = Boolean.FALSE;
                                                        // Sends only when POST_NOTIFICATIONS is granted and
                                                        // the push_toggle preference, true by default, is
                                                        // on. Otherwise the tap does nothing more and no
                                                        // permission is requested.
                                                        if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                                            if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                                                sendWearNotification();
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
                                } else if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                                    if (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)) {
                                        sendWearNotification();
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
                                if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    // Request code 331 identifies this request in MainActivity's
                                    // permission result. The print dialog opens without waiting
                                    // for the answer.
                                    ActivityCompat.requestPermissions((MainActivity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 331);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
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
                                                // Non-premium users get a trial dialog when premium
                                                // is offered. Premium users, or any user when
                                                // premium is not offered, export directly.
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
                                                                        // Checked again here, so this button cannot print
                                                                        // when no trials are left.
                                                                        if (BaseValues.trialLeftPrint != 0) {
                                                                            exportRecipe("print");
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
                                                    // The try button is disabled at show time when no
                                                    // print trials remain, which leaves only upgrade
                                                    // usable.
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
                                                    exportRecipe("print");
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
                                                // Saving as PDF draws on the same trialLeftPrint
                                                // counter as printing.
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
                                                                        exportRecipe("save");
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
                                                    exportRecipe("save");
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

            case "explore":
                final CategoryHeaderHolder categoryHeaderHolder = (CategoryHeaderHolder) holder;
                try {
                    ArrayList<Category> exploreCategories = ((MainActivity) context).exploreCategories;
                    // The explore strip is built only once, guarded by editing, and only when
                    // there are more than two categories. Otherwise the row is hidden, unless an
                    // earlier bind already built it.
                    if (exploreCategories != null && !editing && exploreCategories.size() > 2) {
                        editing = true;
                        try {
                            categoryHeaderHolder.heading.setText(context.getString(R.string.new_explore_recipes));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        categoryHeaderHolder.categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        categoryHeaderHolder.categoryList.setNestedScrollingEnabled(false);
                        ExploreAdapter exploreRecipesAdapter = new ExploreAdapter(MainActivity.exploreCategories);
                        categoryHeaderHolder.categoryList.setAdapter(exploreRecipesAdapter);

                    } else {
                        if (!editing) {
                            try {
                                categoryHeaderHolder.catLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                } catch (Exception e) {
                    try {
                        categoryHeaderHolder.catLayout.setVisibility(View.GONE);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;

            case "related":
                final CategoryHeaderHolder categoryHeaderHolder2 = (CategoryHeaderHolder) holder;
                try {

                    // Set to 1 only while it is still 0 and there are no related recipes.
                    if (((recipes == null || recipes.size() == 0) && scrollPosition == 0)) {
                        scrollPosition = 1;
                    }

                    // Built only once, guarded by ready, and only with more than two related
                    // recipes. Otherwise the row is hidden, unless an earlier bind already built
                    // it.
                    if (!ready && recipes != null && recipes.size() > 2) {
                        categoryHeaderHolder2.categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                        categoryHeaderHolder2.categoryList.setNestedScrollingEnabled(false);
                        RelatedRecipesAdapter relatedRecipesAdapter = new RelatedRecipesAdapter(recipes);
                        categoryHeaderHolder2.categoryList.setAdapter(relatedRecipesAdapter);
                        ready = true;
                    } else {
                        if (!ready) {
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

        }

    }

    /**
     * Keeps no view reference; the bind step only casts to it.
     */
    public static class MultiplyCountViewHolder extends RecyclerView.ViewHolder {
        public MultiplyCountViewHolder(View itemView) {
            super(itemView);
            TextView countLabel = itemView.findViewById(R.id.multiply_count);
        }
    }

    /**
     * Holds the start cooking button (favouriteButtonLayout) and the fork button.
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

    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(View itemView) {
            super(itemView);
            TextView subtitle = itemView.findViewById(R.id.subtitle);
        }
    }

    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {
        public DirectionsTitleViewHolder(View itemView) {
            super(itemView);
            TextView subtitle = itemView.findViewById(R.id.subtitledir);
        }
    }

    /**
     * Views for the optional info card: title, name and description texts, the clickable layout,
     * and customView, which is shown once any text is set.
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
     * Buttons of the "optionsMealPlan" row: favouriteButtonLayout is the shopping button,
     * converterButtonLayout is share, followButtonLayout is the watch button and
     * servingsButtonLayout is print. recipeImage and countLabel show the current shopping state.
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
     * One ingredient line: its text, the add or added icon, the clickable area and the background
     * that alternates by ingredient index.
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
     * Title row above the related recipes. Its subtitle is hidden when there are none.
     */
    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public RelatedTitleViewHolder(View itemView) {
            super(itemView);
            subtitle = itemView.findViewById(R.id.subtitledir);
        }
    }

}
