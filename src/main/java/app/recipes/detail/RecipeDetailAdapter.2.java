package app.recipes.detail;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import menu.RecipeOptionsMenu;

/**
 * Adapter for the recipe detail screen. It also builds and saves the recipe PDF, shares the
 * recipe, and opens the ingredient and watch dialogs.
 */
public class RecipeDetailAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flag 16 is Pattern.LITERAL, so the quote is matched as plain text rather than as regex
     * syntax.
     */
    private static final Pattern SINGLE_QUOTE = Pattern.compile("'", 16);
    boolean primaryFlag;
    boolean secondaryFlag;
    Context context;
    final ArrayList<String> equipmentList;
    final Recipe recipe;
    Activity activity;
    private ImageLoader imageLoader;
    View headerView;
    RecipeOptionsMenu navController;
    DisplayImageOptions displayOptions,thumbOptions;

    /**
     * Lays out one or more pages, with the footer and launcher icon only on the last one. Returns
     * null below API 23, so callers must handle null.
     */
    private static PdfDocument createRecipePdf(String title, String duration, String serves, String footer, Bitmap bitmap, ArrayList<String> ingredients, ArrayList<String> directions, Context context) {
        int y = 400;
        int x = 800;
        if (Build.VERSION.SDK_INT < 23) {
            return null;
        }
        // A null or "-" value becomes a blank so that drawText never gets null.
        if (serves == null || serves.equals("-")) {
            serves = " ";
        }
        if (duration == null || duration.equals("-")) {
            duration = " ";
        }
        // Color mode 2 is PrintAttributes.COLOR_MODE_COLOR.
        PrintAttributes build = new PrintAttributes.Builder().setColorMode(2).setMediaSize(PrintAttributes.MediaSize.ISO_A4).setResolution(new PrintAttributes.Resolution("Examplesoft", "print", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PdfDocument printedPdfDocument = new PrintedPdfDocument(context, build);
        // Integer division truncates the A4 size in mils to whole inches. For example, 11693 mils
        // gives 11 inches, which is 792 points, and the width gives 8 inches, which is 576 points.
        int heightMils = (build.getMediaSize().getHeightMils() / 1000) * 72;
        PdfDocument.PageInfo create = new PdfDocument.PageInfo.Builder((build.getMediaSize().getWidthMils() / 1000) * 72, heightMils, 1).create();
        PdfDocument.Page startPage = printedPdfDocument.startPage(create);
        Canvas canvas = startPage.getCanvas();
        Paint paint2 = new Paint();
        // 0xFF000000, which is opaque black.
        paint2.setColor(-16777216);
        int textTop;
        if (bitmap != null) {
            // Center-crops to a square on the longer side. For example, 800x600 starts at x = 400
            // - 300 = 100 and takes 600x600.
            Bitmap createBitmap = bitmap.getWidth() >= bitmap.getHeight() ? Bitmap.createBitmap(bitmap, (bitmap.getWidth() / 2) - (bitmap.getHeight() / 2), 0, bitmap.getHeight(), bitmap.getHeight()) : Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() / 2) - (bitmap.getWidth() / 2), bitmap.getWidth(), bitmap.getWidth());
            Rect rect = new Rect(50, 0, x, y);
            // This replaces the bounds passed to the constructor. The square crop is then scaled
            // into a 450x340 box.
            rect.set(50, 20, 500, 360);
            canvas.drawBitmap(createBitmap, (Rect) null, rect, paint2);
            textTop = 280;
        } else {
            textTop = 80;
        }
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
        // Ingredients, the heading, and the directions are laid out as one list. A line equal to
        // the heading text is drawn as the heading wherever it appears.
        ArrayList<String> lines = new ArrayList<>();
        lines.addAll(ingredients);
        lines.add("Directions for Preparation");
        lines.addAll(directions);
        // lineY starts 120 below the original textTop, which is 10 below the "Ingredients
        // required" baseline. Each line then adds its own step before it is drawn.
        textTop += 100;
        int lineY = textTop + 20;
        for (int index = 0; index < lines.size(); index++) {
            try {
                String line = lines.get(index);
                boolean isHeading = line.equals("Directions for Preparation");
                // start a new page when the current one is full, or nearly full before the last line
                if (!isHeading && (lineY > 690 || (lineY > 635 && lines.size() == index + 1))) {
                    printedPdfDocument.finishPage(startPage);
                    startPage = printedPdfDocument.startPage(create);
                    canvas = startPage.getCanvas();
                    // On a new page the first plain line lands at 30 + 28 = 58.
                    lineY = 30;
                }
                if (isHeading) {
                    paint2.setTextSize(16.0f);
                    lineY += 44;
                    canvas.drawText("Directions for Preparation", 50.0f, (float) lineY, paint2);
                    lineY += 10;
                } else if (line.length() > 70) {
                    // wrap long lines into chunks of 70 characters
                    int chunkCount = (line.length() / 70) + 1;
                    int start = 0;
                    int end = 70;
                    for (int chunk = 1; chunk <= chunkCount; chunk++) {
                        if (chunk == 1) {
                            lineY += 28;
                        } else {
                            lineY += 20;
                        }
                        String text;
                        if (chunk != chunkCount) {
                            text = line.substring(start, end) + "-";
                        } else {
                            text = line.substring(start);
                        }
                        paint2.setTextSize(14.0f);
                        canvas.drawText(text, 50.0f, (float) lineY, paint2);
                        start += 70;
                        end += 70;
                    }
                } else {
                    lineY += 28;
                    paint2.setTextSize(14.0f);
                    canvas.drawText(line, 50.0f, (float) lineY, paint2);
                }
            } catch (Exception e) {
                // a line that cannot be drawn is skipped
            }
        }
        paint2.setTextSize(14.0f);
        // Drawn on whatever page is current, so the footer appears only on the last page.
        canvas.drawText(footer, 155.0f, 770.0f, paint2);
        try {
            canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), com.foodsearchx.R.mipmap.ic_launcher), (Rect) null, new Rect(260, 690, 320, 750), null);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        printedPdfDocument.finishPage(startPage);
        return printedPdfDocument;
    }

    /**
     * Writes to the app's own external Downloads directory as fileName plus ".pdf". The document
     * is closed only when the write succeeds. Returns false below API 23 or on any exception.
     */
    public boolean savePdf(String fileName, PdfDocument pdfDocument) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        try {
            Log.d("RecipeRecyclerAdapter", "saving to disc");
            File file = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
            pdfDocument.writeTo(new FileOutputStream(file));
            pdfDocument.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds one share intent per matching app instead of a generic chooser. Any failure,
     * including having no matching app, is logged and nothing is shown.
     */
    public void shareRecipe() {
        try {
            Resources resources = this.context.getResources();
            String captionText = this.recipe.getRecipeName() + " \n" + this.context.getString(fit.recipes.healthy.food.R.string.share_recipe_message)+ " " +this.context.getString(com.foodsearchx.R.string.app_name) + " \n";
            String subject = this.context.getString(com.foodsearchx.R.string.app_name);
            String permalink = "http://recipes.example/recipe/"+ this.recipe.getShortCode();
            String captionText2 = captionText + permalink + " \n #recipeshare";
            // English gets a different caption layout. All other languages use the localized
            // message followed by the permalink.
            if (BaseValues.selected_language.equals("en")) {
                captionText2 = "Enjoy '" + this.recipe.getRecipeName() + "' from " + subject + ".  #"+"recipeshare" + " \n" + permalink;
            }
            String emailSubject = this.recipe.getRecipeName() + " " + subject + " #"+"recipeshare";
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            PackageManager pm = this.context.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
            List<Intent> targetedShareIntents = new ArrayList<>();

            try {
                DiskCacheUtils.findInCache(this.recipe.getImgUrl(), this.imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                // Packages whose names contain any of these strings are left out of the chooser.
                if (!packageName.contains("garrivia") && !packageName.contains("translate") && !packageName.contains("nfc")) {
                    Intent targetedShareIntent = new Intent();
                    targetedShareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    targetedShareIntent.setAction(Intent.ACTION_SEND);
                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, captionText2);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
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
                    // Bluetooth is moved to the front. The first entry becomes the chooser's main
                    // intent, and the rest go into EXTRA_INITIAL_INTENTS.
                    if (packageName.contains("bluetooth")) {
                        targetedShareIntents.add(0, new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    } else if (targetedShareIntents.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        targetedShareIntents.add(1, new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    } else {
                        targetedShareIntents.add(new LabeledIntent(targetedShareIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }
            }
            // Throws IndexOutOfBounds when no app matched. The outer catch handles it.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(0), resources.getString(fit.recipes.healthy.food.R.string.share_Recipe));
            targetedShareIntents.remove(0);
            LabeledIntent[] extraIntents = new LabeledIntent[targetedShareIntents.size()];
            chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, (LabeledIntent[]) targetedShareIntents.toArray(extraIntents));
            this.context.startActivity(chooserIntent);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    public void showIngredients() {
        try {
            final Dialog ingredientDialog = new Dialog(this.context);
            try {
                // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before
                // setContentView.
                ingredientDialog.requestWindowFeature(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ingredientDialog.setCancelable(true);
            ingredientDialog.setContentView(fit.recipes.healthy.food.R.layout.converter_chooser_list);
            try {
                TextView title = (TextView) ingredientDialog.findViewById(fit.recipes.healthy.food.R.id.catHeading);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            ((ListView) ingredientDialog.findViewById(fit.recipes.healthy.food.R.id.listView_ingredients))
                    .setAdapter(new RecipeIngredientAdapter(this.context, 1, this.recipe.getIngredientsArrayList(), this.recipe.getIngredientsArrayList().size(), ingredientDialog));
            ingredientDialog.show();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * On Continue, the first-wear flag is cleared in both the preferences and BaseValues, even
     * when the share is not sent.
     */
    public void showWatchDialog() {
        try {
            new AlertDialog.Builder(this.context).setTitle(this.context.getString(fit.recipes.healthy.food.R.string.open_on_watch)).setMessage(this.context.getString(fit.recipes.healthy.food.R.string.watch_tutorial)).setPositiveButton(fit.recipes.healthy.food.R.string.continueButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                        BaseValues.firstWearNotification = Boolean.FALSE;
                        // A result of 0 is PERMISSION_GRANTED. push_toggle is read from the
                        // preferences named after the package, and it defaults to true when unset.
                        if (ContextCompat.checkSelfPermission(RecipeDetailAdapter.this.context, "android.permission.POST_NOTIFICATIONS") == 0 && RecipeDetailAdapter.this.context.getSharedPreferences(RecipeDetailAdapter.this.activity.getPackageName(), 0).getBoolean("push_toggle", true)) {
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

    @Override
    public int getItemCount() {
        // Item count follows equipmentList, not the recipe's ingredients.
        return this.equipmentList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every position is its own view type, so a view is reused only for the same position.
        return position;
    }
}
