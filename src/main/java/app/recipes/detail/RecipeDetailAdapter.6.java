package app.recipes.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.RecipeFragment;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import fit.recipes.healthy.food.R;
import java.util.ArrayList;
import java.util.regex.Pattern;

import navigation.NavigationOptions;
import navigation.RecipeOptionsMenu;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The LITERAL flag makes the apostrophe match as plain text rather than as regex syntax.
     */
    private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", Pattern.LITERAL);
    private final BaseValues baseValues;
    private final FragmentManager fragmentManager;
    private ImageLoader imageLoader;
    final Recipe recipe;
    DB_Sqlite_Operations dbOperations;
    Activity activity;
    Context context;
    ArrayList<Recipe> recipes;
    boolean isLoading2;
    RecipeFragment recipeFragment;
    RecipeOptionsMenu navController;
    final ArrayList<String> equipmentList;
    ArrayList<Boolean> ingredientChecked;

    /**
     * This is how many leading related recipes are skipped when RelatedRecipesAdapter pages. At 0,
     * paging shows the whole list from index 0.
     */
    private int offset = 0;

    public boolean collapsed = false;
    ArrayList<Collection> collections=new ArrayList<>();
    ArrayList<String> collectionNames = new ArrayList<>();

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

    public static class CommentsHolder extends RecyclerView.ViewHolder {
        public CommentsHolder(View view) {
            super(view);
            TextView commentsT1 = (TextView) view.findViewById(R.id.commentscomment1);
            TextView cuser1 = (TextView) view.findViewById(R.id.commentsUser1);
            TextView commentsT2 = (TextView) view.findViewById(R.id.commentscomment2);
            TextView cuser2 = (TextView) view.findViewById(R.id.commentsUser2);
            TextView commentsT3 = (TextView) view.findViewById(R.id.commentscomment3);
            TextView cuser3 = (TextView) view.findViewById(R.id.commentsUser3);
            TextView heading = (TextView) view.findViewById(R.id.commentsHeader);
            TextView title = (TextView) view.findViewById(R.id.commentsTitle);
            TextView writeNew = (TextView) view.findViewById(R.id.commentsWriteNew);
            RelativeLayout com_note1 = (RelativeLayout) view.findViewById(R.id.comments_layout1);
            RelativeLayout com_note2 = (RelativeLayout) view.findViewById(R.id.comments_layout2);
            RelativeLayout com_note3 = (RelativeLayout) view.findViewById(R.id.comments_layout3);
            LinearLayout linearLayout = view.findViewById(R.id.comment_rel);
        }
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle;
        LinearLayout commentLayout;
        public TextView commentsWriteNew;
        public TextView descText;
        View customView;

        public InfoViewHolder(View view) {
            super(view);
            commentsTitle = (TextView) view.findViewById(R.id.commentsTitle);
            commentsWriteNew = (TextView) view.findViewById(R.id.commentsWriteNew);
            descText = (TextView) view.findViewById(R.id.infoTitleDesc);
            commentLayout = view.findViewById(R.id.comment_rel);
            customView = view.findViewById(R.id.cus_view_dir);

        }
    }

    public static class DirectionsTitleViewHolder extends RecyclerView.ViewHolder {
        public DirectionsTitleViewHolder(View view) {
            super(view);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitledir);

        }
    }

    public static class DirectionsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout directionsLayout;

        public DirectionsViewHolder(View view) {
            super(view);
            TextView dirText = (TextView) view.findViewById(R.id.ingretextPOP1212);
            directionsLayout = view.findViewById(R.id.lindir);
        }
    }

    public static class RelatedTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;

        public RelatedTitleViewHolder(View view) {
            super(view);
            subtitle = (TextView) view.findViewById(R.id.subtitledir);
        }
    }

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

    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout shareView;

        public ShareViewHolder(View view) {
            super(view);
            TextView shareText = (TextView) view.findViewById(R.id.sharerecipe_1);
            shareView = (RelativeLayout) view.findViewById(R.id.shareView);
        }
    }

    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        LinearLayout reportLayout;

        ReportViewHolder(View view) {
            super(view);
            TextView reportText = (TextView) view.findViewById(R.id.ingretextPOP1212);
            reportLayout = (LinearLayout) view.findViewById(R.id.report_rel);
        }
    }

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
     * This is a non-static inner class because binding and clicks read offset, imageLoader,
     * navController, recipeFragment and context from the enclosing adapter.
     */
    public class RelatedRecipesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int itemCount = 0;
        boolean paged = true;
        /**
         * This list is separate from the enclosing adapter's recipes field. Binding and the
         * shortcode check index this one.
         */
        private final ArrayList<Recipe> recipes;


        public RelatedRecipesAdapter(ArrayList<Recipe> recipes) {
            this.recipes = recipes;

            // Skip the first offset recipes unless fewer than four would remain
            itemCount = recipes.size() - offset;
            // Worked example: with 12 recipes and offset 6, itemCount is 6 and paged stays true,
            // so indices 6 to 11 are shown. With 8 recipes and offset 6, only 2 would remain, so
            // all 8 are shown from index 0. An offset larger than the list gives a negative count,
            // which also falls back to the full list.
            if (itemCount < 4) {
                itemCount = recipes.size();
                paged = false;
            }
        }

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


        @Override
        public int getItemViewType(final int position) {
            // Each position is its own view type, so RecyclerView never reuses a holder from one
            // position for another. Every row gets a freshly inflated card.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int pos = position;
            // The offset is read again on every bind, but itemCount was fixed in the constructor.
            // Changing offset while this adapter is attached would move the indices without
            // changing the count.
            if (paged) {
                pos = offset + position;
            }
            try {
                RelatedRecipesAdapter.RelatedRecipeHolder itemView = (RelatedRecipesAdapter.RelatedRecipeHolder) holder;

                // The card is made visible on every bind, whatever visibility the inflated layout
                // starts with.
                itemView.cardView.setVisibility(View.VISIBLE);

                // Each field is set inside its own try. A failure for one value, such as the
                // image, still lets the name, time and rating bind.
                try {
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
                    // The rating bar is shown only after setRating succeeds. If it throws, the bar
                    // keeps the layout's visibility.
                    itemView.ratingBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is a final copy of the list index, already shifted by offset when paged.
                // The listener uses it to index the list, not the adapter position.
                final int clickedPos = pos;
                itemView.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Any exception from list access or from a cast is printed and swallowed,
                        // so a failing click does nothing visible.
                        try {

                            // Recipes from the recipe site are opened through the activity
                            if (!recipes.get(clickedPos).getShortCode().contains("recipesite.example")) {
                                try {
                                    // BaseValues.newTransition chooses between navigating through
                                    // navController with fades and building a fragment transaction
                                    // by hand with slides.
                                    if (BaseValues.newTransition) {
                                        Bundle relate = new Bundle();
                                        Recipe recipe = RecipeDetailAdapter.this.recipes.get(clickedPos);

                                        // The pop-in ad string is copied onto the recipe before it
                                        // goes into the bundle. If recipeFragment or its popInAd
                                        // is null, the recipe is sent without it and navigation
                                        // still happens.
                                        try {
                                            recipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Both navigation paths pass the recipe under the same
                                        // "recipe" key.
                                        relate.putSerializable("recipe", recipe);
                                        navController.navigate(R.id.recipeFragmentDestination, relate, new NavigationOptions.Builder()
                                                .setEnterAnim(android.R.anim.fade_in)
                                                .setExitAnim(android.R.anim.fade_out)
                                                .build());

                                    } else {
                                        FragmentTransaction t = fragmentManager.p();
                                        Fragment f = new RecipeFragment();
                                        // A failure to set the animations is caught, so the
                                        // fragment is still placed and committed without them.
                                        try {
                                            t.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Bundle b = new Bundle();
                                        Recipe recipe = RecipeDetailAdapter.this.recipes.get(clickedPos);

                                        try {
                                            recipe.setmPopInAdString(recipeFragment.popInAd.toString());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        b.putSerializable("recipe", recipe);
                                        f.setArguments(b);
                                        t.r(R.id.frame_container, f);
                                        t.h(recipe.getRecipeName());
                                        try {
                                            // The analytics call has its own try so that a logging
                                            // failure cannot stop the transaction below.
                                            BaseValues.logAnalytics("Recipe interactions", "Related recipe loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The stored position is one-based: clickedPos 0 records
                                        // 1. If context is not a MainActivity, the cast throws,
                                        // the error is caught, and the transaction still goes
                                        // ahead.
                                        try {
                                            ((MainActivity) context).relatedRecipePosition=clickedPos+1;

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        t.i();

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
         * The holder looks up every view once, and binding reads these final references. The card,
         * thumbnail, name, time and rating must all exist in new_grid_card_related.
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

}
