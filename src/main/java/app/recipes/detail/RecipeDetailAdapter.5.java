package app.recipes.detail;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.ModelClasses.UserComments;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import network.HttpHeader;

// Adapter for the recipe detail screen. This section covers PDF printing,
// the background tasks that fetch comments and attributes, and the view holders
// used to display recipe content.
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The LITERAL flag makes the single quote match as a plain character rather than as regex
     * syntax.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    Context context;

    /**
     * These are adapter positions that the fetch tasks refresh. They must point at the rows
     * showing attributes and comments, or the wrong row is rebound.
     */
    int attrPosition;
    int commentsPosition;

    private UserComments comments;
    private final BaseValues baseValues;
    final Recipe recipe;

    /**
     * While this is true, both fetch tasks skip their row refresh.
     */
    boolean needsImageReload = false;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void printPdf(final Context context, final String fileName) {
        try {
            // Printing only happens on Android M and above. On older versions this method returns
            // without printing or signalling anything. The print job is named after the app name
            // plus fileName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal
                            cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                        // Layout does no pagination. It only honours cancellation or reports a
                        // document-type info. Passing true for "changed" makes the framework
                        // request a fresh write each time.
                        if (cancellationSignal.isCanceled()) {
                            callback.onLayoutCancelled();
                        } else {
                            // This title belongs to the document info only. The job name shown to
                            // the user comes from the print call below.
                            PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder("Name of file");
                            builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT);
                            PrintDocumentInfo info = builder.build();
                            callback.onLayoutFinished(info, true);

                        }
                    }

                    @Override
                    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal
                            cancellationSignal, WriteResultCallback callback) {
                        InputStream input = null;
                        OutputStream output = null;

                        try {
                            // The PDF must already exist as <app external Downloads
                            // dir>/<fileName>.pdf before printing starts. For example, fileName
                            // "soup" reads "soup.pdf". Note that the file is located through the
                            // adapter's own context field, not the context parameter.
                            File file = new File(RecipeDetailAdapter.this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
                            input = new FileInputStream(file);
                            output = new FileOutputStream(destination.getFileDescriptor());

                            byte[] buf = new byte[1024];
                            int bytesRead;

                            // read returns -1 at end of stream, so the loop ends there. Each pass
                            // copies at most 1024 bytes.
                            while ((bytesRead = input.read(buf)) > 0) {
                                output.write(buf, 0, bytesRead);
                            }
                            // All pages are reported as written because the stored PDF is copied
                            // through unchanged, whatever page ranges were asked for.
                            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                        } catch (FileNotFoundException e) {

                        } catch (Exception e) {

                        } finally {
                            // Closes whichever of the two streams was opened before the copy
                            // stopped.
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
     * This holder is for the header row. It caches the image, category, time, rating and the four
     * action-button areas so binding does not search the view tree again.
     */
    public static class MainImageViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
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
            categoryName = view.findViewById(fit.recipes.healthy.food.R.id.category_name);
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
     * The views here are looked up into locals only, so this holder exposes none of them for
     * binding.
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
     * The title and cook-time views are held as locals, so none of them is reachable through the
     * holder.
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
     * This holder exposes a percentage label and a progress bar for each of carbs, protein and
     * fat. The cards and heading text stay local.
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

    public static class MultiplyCountViewHolder extends RecyclerView.ViewHolder {

        public MultiplyCountViewHolder(final View view) {
            super(view);

            TextView multiplyCountText = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.multiply_count);

        }
    }

    /**
     * This holder caches the description, attribute values, attribute cards, equipment list and
     * temperature row, so binding can fill them or toggle their cards.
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
     * This holder exposes only the four value labels. The matching caption labels are looked up
     * but not kept.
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
     * Only the favourite and fork cards are kept. The count labels stay local.
     */
    public static class ActionButtonsViewHolder extends RecyclerView.ViewHolder {
        CardView favouriteButtonLayout;
        CardView forkButtonLayout;

        public ActionButtonsViewHolder(final View view) {
            super(view);
            TextView recipeCountLabel = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.recipe_count_label);
            TextView forkCountLabel = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.fork_count_label);
            favouriteButtonLayout = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.favourite_button_layout);
            forkButtonLayout = (CardView) view.findViewById(fit.recipes.healthy.food.R.id.fork_button_layout);
        }
    }

    public static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        public SubtitleViewHolder(final View view) {
            super(view);
            TextView subtitleView = (TextView) view.findViewById(fit.recipes.healthy.food.R.id.subtitle);
        }
    }

    /**
     * This holder exposes the plus icon, the ingredient text and both wrapping layouts, so binding
     * can style each ingredient row.
     */
    public static class IngredientViewHolder extends RecyclerView.ViewHolder {
        public ImageView plusImage;
        public TextView ingredientText;
        public RelativeLayout ingredientLayout;
        public LinearLayout ingredientBackground;
        public IngredientViewHolder(final View view) {
            super(view);
            plusImage = view.findViewById(fit.recipes.healthy.food.R.id.imagePlus);
            ingredientText = view.findViewById(fit.recipes.healthy.food.R.id.ingretextPOP);
            ingredientLayout = view.findViewById(fit.recipes.healthy.food.R.id.rel_ingretext);
            ingredientBackground = view.findViewById(fit.recipes.healthy.food.R.id.rel_ingretextBG);

        }

    }

    /**
     * This task loads user comments for the current recipe by its short code and fills the shared
     * comments field.
     */
    public class FetchCommentsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // A fresh UserComments replaces the previous one on every run, so comments from an
                // earlier fetch are dropped before the request is sent.
                comments = new UserComments();

                String url = "https://recipes.example/app/comments.php?type=json&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
                baseValues.get_syncObj().get(url, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, HttpHeader[] headers,
                                          byte[] response) {

                        // A null body leaves comments as the empty object created above.
                        if (response != null) {
                            try {
                                // The expected body is an object with a string "count" and an
                                // array "comments" whose entries carry "name" and "value". A parse
                                // error stops the loop, but entries already stored are kept.
                                JSONObject obj = new JSONObject(new String(response));
                                comments.setTotal_count(obj.getString("count"));

                                JSONArray jsonInfo = obj.getJSONArray("comments");

                                for (int i = 0; i < jsonInfo.length(); i++) {
                                    JSONObject myObject = jsonInfo.getJSONObject(i);
                                    // Each comment is stored at its index in the response array,
                                    // so the order of the server array becomes the display order.
                                    comments.setUserComment(myObject.getString("name"), myObject.getString("value"), i);

                                }

                            } catch (Exception e) {

                            }

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, HttpHeader[] headers, byte[] errorResponse,
                                          Throwable e) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The comments row is refreshed only when no image reload is pending.
                if (!needsImageReload)
                    notifyItemChanged(commentsPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This task loads the recipe's attribute block and stores it on the shared recipe object.
     */
    public class FetchAttributesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The base address is kept Base64-encoded and decoded with flag 0 (DEFAULT) on
                // each run. The query then appends "?page=", the recipe short code, "&type=attr"
                // and the shared URL parameters from baseValues.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", 0));
                baseValues.get_syncObj().get(url + "?page=" + recipe.getShortCode() + "&type=attr" + baseValues.append_UrlParameters()
                        , new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, HttpHeader[] headers,
                                                  byte[] response) {
                                try {
                                    JSONObject resResults = null;
                                    // The response must be an object with an "attr" object. Only
                                    // that inner object is kept on the recipe, as a string. A null
                                    // or malformed body throws here and leaves the recipe's info
                                    // unchanged.
                                    JSONObject obj = new JSONObject(new String(response));
                                    resResults = obj.getJSONObject("attr");
                                    recipe.setInfoJsonArray(resResults.toString());
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, HttpHeader[] headers, byte[] errorResponse,
                                                  Throwable e) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The attributes row is refreshed only when no image reload is pending. This is
                // the same rule the comments task uses.
                if (!needsImageReload)
                    notifyItemChanged(attrPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
