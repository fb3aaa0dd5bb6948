package app.recipes.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import fit.recipes.healthy.food.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the recipe detail screen. Each row is keyed by a string in equipmentList, and that
 * key picks the row's layout and holder.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Boolean allIngredientsInList;
    boolean flag;
    int itemPosition;
    int attrPosition;
    int commentsPosition;
    Context context;
    final ArrayList<String> equipmentList;
    final Recipe recipe;
    final View rootView;
    DB_Sqlite_Operations dbOperations;

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
            ImageView icon = (ImageView) itemView.findViewById(R.id.appinstall_app_icon);
            TextView headline = (TextView) itemView.findViewById(R.id.appinstall_headline);
            TextView price = (TextView) itemView.findViewById(R.id.appinstall_price);
            RatingBar ratingBar = (RatingBar) itemView.findViewById(R.id.appinstall_stars);
            CardView moreCardView = (CardView) itemView.findViewById(R.id.moreCardView);
            TextView call2list = (TextView) itemView.findViewById(R.id.appinstall_call_to_action);
            LinearLayout adViewLinear = (LinearLayout) itemView.findViewById(R.id.adviewLinear);
        }
    }


    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View view) {
            super(view);
            TextView mainTitle = (TextView) view.findViewById(R.id.maintitle);
            ImageView coverimage = (ImageView) view.findViewById(R.id.imagefav1sd);
            TextView timeTitle = (TextView) view.findViewById(R.id.timetext);
        }
    }


    public static class MultiplyCountViewHolder extends RecyclerView.ViewHolder {

        public MultiplyCountViewHolder(View view) {
            super(view);
            TextView multiplyCountTv = (TextView) view.findViewById(R.id.multiply_count);

        }
    }


    public static class ActionButtonsViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButtonLayout;
        CardView forkButtonLayout;

        public ActionButtonsViewHolder(View view) {
            super(view);
            favouriteButtonLayout = (CardView) view.findViewById(R.id.favourite_button_layout);
            TextView recipeCountLabelTv = (TextView) view.findViewById(R.id.recipe_count_label);
            TextView forkCountLabelTv = (TextView) view.findViewById(R.id.fork_count_label);
            forkButtonLayout = (CardView) view.findViewById(R.id.fork_button_layout);

        }
    }


    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {

        public SubtitleViewHolder(View view) {
            super(view);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        }
    }


    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;

        public IngredientViewHolder(View view) {
            super(view);
            plusImage = (ImageView) view.findViewById(R.id.imagePlus);
            ingredientText = (TextView) view.findViewById(R.id.ingretextPOP);
            ingredientLayout = (RelativeLayout) view.findViewById(R.id.rel_ingretext);
            ingredientBackground = (LinearLayout) view.findViewById(R.id.rel_ingretextBG);

        }
    }


    public static class ButtonsViewHolder extends RecyclerView.ViewHolder {
        TextView countLabel;
        RelativeLayout converterButtonLayout;
        RelativeLayout followButtonLayout;
        RelativeLayout servingsButtonLayout;
        RelativeLayout favouriteButtonLayout;
        ImageView recipeImage;

        public ButtonsViewHolder(View view) {
            super(view);
            countLabel = (TextView) view.findViewById(R.id.recipe_count_label);
            converterButtonLayout = (RelativeLayout) view.findViewById(R.id.converter_button_layout);
            followButtonLayout = (RelativeLayout) view.findViewById(R.id.follow_button_layout);
            servingsButtonLayout = (RelativeLayout) view.findViewById(R.id.servings_button_layout);
            favouriteButtonLayout = (RelativeLayout) view.findViewById(R.id.favourite_button_layout);
            recipeImage = (ImageView) view.findViewById(R.id.recipe_img);
        }
    }


    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView commentsTitle;
        public TextView commentsWriteNew;
        public TextView descText;
        LinearLayout commentLayout;
        View customView;

        public InfoViewHolder(View view) {
            super(view);
            commentsTitle = (TextView) view.findViewById(R.id.commentsTitle);
            commentsWriteNew = (TextView) view.findViewById(R.id.commentsWriteNew);
            descText = (TextView) view.findViewById(R.id.infoTitleDesc);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_rel);
            customView = view.findViewById(R.id.cus_view_dir);

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is used as an index into equipmentList, so each row's view type must be its
        // position in that list. Every entry must be one of the keys below, or no holder is
        // returned.
        String recipeList = equipmentList.get(viewType);

        switch (recipeList) {
            case "mainImg":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_detailed_img_layout, parent, false);
                return new MainImageViewHolder(view);
            case "info":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipeinfo_layout, parent, false);
                // Because viewType is the row's index, this records where the info row sits, and
                // commentsPosition does the same for the comments row. Both are set only when a
                // holder is created, not when one is rebound.
                attrPosition = viewType;
                return new InfoViewHolder(view);
            case "composition":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.composition_strip, parent, false);
                return new CompositionViewHolder(view);
            case "calorie":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calorie_strip, parent, false);
                return new CalorieViewHolder(view);
            case "mainVideo":
                // The video row reuses the title holder.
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
                // The related and explore rows share one layout and holder type.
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
                return new ImageUploadsViewHolder(view);
            case "nativeAdmobAd":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_recipe_page_nativead, parent, false);
                return new AdViewHolder(view);
            case "nativead":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativead_popuplike, parent, false);
                return new NativeAdHolder(view);
            case "comments":
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_layout, parent, false);
                commentsPosition = viewType;
                return new CommentsHolder(view);
        }
        return null;

    }

    void animateClick(final View view) {
        try {
            // Fades to a quarter opacity over 200 ms and fires the view's click handler when the
            // fade ends, so the action follows the visual feedback. The animation does not fill
            // after, so the view returns to full opacity.
            AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.25f);
            alphaAnimation1.setDuration(200);
            alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    try {
                        view.callOnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(alphaAnimation1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void generatePdf(String type) {
        try {
            // Runs in its own try, before the version check, so an analytics failure never blocks
            // generation and the attempt is logged on every API level.
            BaseValues.logAnalytics("Improvements", type + " pdf generated", recipe.getRecipeName(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // PDF output runs only on API 23 and above, and below that the user gets a notice
            // instead. showOpenFileDialog and openPdf use the same gate.
            if (Build.VERSION.SDK_INT >= 23) {
                Snackbar.make(rootView, context.getString(R.string.pleasewait), Snackbar.LENGTH_SHORT).show();
                new PdfGenerateTask(type).execute();
                return;
            }
            Snackbar.make(rootView, context.getString(R.string.featurenotavailable), Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveIngredientComments() {
        try {
            commentsDataSource.open();
            int i = 0;
            for (String ingredient : recipe.getIngredientsArrayList()) {
                // ingredientChecked runs parallel to the ingredient list and must hold at least as
                // many entries. Only unchecked items are saved and then marked, so a second call
                // adds no duplicates.
                if (!ingredientChecked.get(i)) {
                    // Text matching INGREDIENT_PATTERN is removed before saving. The recipe name
                    // and short code are stored with each entry.
                    commentsDataSource.createComment((INGREDIENT_PATTERN.matcher(ingredient)).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
                    ingredientChecked.set(i, true);
                }
                i++;
            }
            commentsDataSource.close();
            // Set only after the loop finishes, so the rebind below shows every ingredient as
            // already added.
            allIngredientsInList = true;
            Log.e("notify", "notify data set changed");
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOpenFileDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Recipe Saved to Downloads.");
                builder.setMessage("Do you want to open the file ?");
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

    public void openPdf() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // This path must match where the PDF is written: the app's own external Downloads
                // folder, with the recipe name plus ".pdf" as the file name.
                File filepath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), recipe.getRecipeName() + ".pdf");
                // The authority must equal the one declared for the FileProvider, the package name
                // plus ".provider". Otherwise getUriForFile throws and the outer catch ends the
                // method with nothing opened.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", filepath);


                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // grant read access to every app that can open the PDF
                try {
                    // Grants read access to each package that can handle the view intent, so
                    // whichever viewer the user picks can read the content URI.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                    for (ResolveInfo resolveInfo : resInfoList) {

                        String packageName = resolveInfo.activityInfo.packageName;

                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // setFlags replaces every flag set so far, including the read grant added above.
                // Read access to the URI therefore rests on the per-package grants in the loop.
                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);

            } catch (Exception e) {

            }
        }
    }

}
