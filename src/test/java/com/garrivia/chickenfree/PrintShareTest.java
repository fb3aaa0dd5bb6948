/*
 * Tests the recipe page's Print, Save as PDF, share, watch, start-cooking, report and fork
 * buttons, with two Robolectric shadows standing in for the PDF and print services. PdfPages turns
 * every finished PDF page into plain "y text" lines, and writeTo saves those lines, so the saved
 * file and the print output can be read and compared as strings. PrintSpooler captures the print
 * job's name and adapter, and the test then calls the adapter's onWrite itself. Print and Save as
 * PDF both pass through a trial dialog whose count lives in the "trialLeftPrint" preference, so
 * the count carries across saves and activity restarts.
 */
package com.garrivia.chickenfree;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.navigation.Navigation;

import com.garrivia.chickenfree.Activities.ImportActivity;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.OtherFragments.Tutorial_Slider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import fit.recipes.healthy.food.R;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Print and PDF, share, send to watch, start cooking, report, fork; the PDF layout and print trials. */
@Config(shadows = {PrintShareTest.PdfPages.class, PrintShareTest.PrintSpooler.class})
public class PrintShareTest extends AppTest {

    /** PdfDocument has no native side under Robolectric: each page is kept as the lines the app draws ("y text"). */
    @Implements(PdfDocument.class)
    public static class PdfPages {
        /**
         * The shadowed document, needed to call the real finishPage through the reflector.
         */
        @RealObject PdfDocument document;
        /**
         * Text of every finished page in order, each page opened by a "page" line.
         */
        final StringBuilder pages = new StringBuilder();

        /**
         * A non-zero handle, so the document counts as open.
         */
        @Implementation protected long nativeCreateDocument() { return 1; }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Gives each page a raster canvas handle with no bitmap behind it, so the app can draw
            // text on it and ShadowCanvas records the calls.
            return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ReflectionHelpers.ClassParameter.from(long.class, 0L));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            // ShadowCanvas keeps every drawText call with its position.
            ShadowCanvas canvas = Shadow.extract(page.getCanvas());
            pages.append("page\n");
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                // y is cast to int, so a baseline of 562.0 is written as "562". x is dropped, so
                // the layout checks cover only vertical placement and wrapping.
                pages.append((int) canvas.getDrawnTextEvent(i).y).append(' ').append(canvas.getDrawnTextEvent(i).text).append('\n');
            }
            // The real finishPage runs last, so the document's own page bookkeeping still takes
            // place after the text is captured.
            reflector(Pdf.class, document).finishPage(page);
        }

        /**
         * Writes the collected text, in the platform default charset, in place of PDF bytes.
         */
        @Implementation protected void writeTo(OutputStream out) throws IOException { out.write(pages.toString().getBytes()); }
    }

    @ForType(PdfDocument.class)
    interface Pdf { @Direct void finishPage(PdfDocument.Page page); }

    /** Robolectric's PrintManager has no print service: keeps the last job. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * Both fields stay null until the app calls print.
         */
        String jobName;
        PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // The job is never spooled; the test later drives the adapter's onWrite with its own
            // file and callback.
            jobName = name;
            document = adapter;
            return null;
        }
    }

    /** Taps Print, picks Print or Save as PDF and returns the trial dialog. */
    private static AlertDialog trial(MainActivity activity, String choice) {
        // servings_button_layout in the "optionsMealPlan" row is the Print button. Its dialog
        // offers Print as the positive button and Save as PDF as the negative one.
        click(row(activity, "optionsMealPlan").findViewById(R.id.servings_button_layout));
        click(getLatestAlertDialog().getButton(choice.equals("Print") ? BUTTON_POSITIVE : BUTTON_NEGATIVE));
        // The latest dialog is now the trial dialog, which shows the free-tries count.
        return getLatestAlertDialog();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Saves the recipe as PDF through the trial; returns the saved file's text once the "open the file?" dialog shows. */
    private static String saveAsPdf(MainActivity activity, String name) throws IOException {
        AlertDialog trial = trial(activity, "Save as PDF");
        // The positive button confirms the try. The wait ends when a newer dialog, the open-file
        // question, has replaced the trial dialog.
        click(trial.getButton(BUTTON_POSITIVE));
        waitUntil("the open-file dialog", () -> getLatestAlertDialog() != trial);
        // The PDF is named after the recipe and stored in the app's external Downloads directory.
        return new String(Files.readAllBytes(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".pdf").toPath()));
    }

    private static void backToRecipe(MainActivity activity) {
        activity.handleBackPress();
        waitForRecipePage(activity);
    }

    @Test
    public void printOrSaveRecipeAsPdf() throws Exception {
        MainActivity activity = openRecipe("Chickpea Curry");
        AlertDialog trial = trial(activity, "Print");
        // A fresh install starts with three free tries, and the message begins with that count.
        assertTrue(message(trial), message(trial).startsWith("You have 3 free tries left"));
        click(trial.getButton(BUTTON_POSITIVE));
        // The PrintManager's shadow is the PrintSpooler set in the class's @Config.
        PrintSpooler spooler = Shadow.extract(activity.getSystemService(Context.PRINT_SERVICE));
        waitUntil("the print job", () -> spooler.document != null);
        assertEquals("Healthy Recipes Chickpea Curry", spooler.jobName);
        File printed = File.createTempFile("printed", ".pdf");
        // Writes the print output to a temporary file with a callback that ignores every result,
        // for comparison with the saved PDF afterwards.
        spooler.document.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});

        String saved = saveAsPdf(activity, "Chickpea Curry");
        // One print and one save, both confirmed, take the count from 3 to 1.
        assertEquals(1, prefs().getInt("trialLeftPrint", 3));
        // The print job writes the same text as Save as PDF. Once the saved file is deleted, the
        // same write fails.
        assertEquals(saved, new String(Files.readAllBytes(printed.toPath())));
        // Each expected entry must be a whole "y text" line: title at 80, duration 120, servings
        // 150, first ingredient 228, last direction 590, and the recipe link as the footer at 770.
        for (String line : new String[]{"80 Chickpea Curry", "120 30 min", "150 4", "228 2 cans chickpeas, drained",
                "590 Wilt in the spinach and serve with coriander.", "770 http://recipes.example/recipe/chickpeacurry"}) {
            assertTrue(line + " in " + saved, saved.contains("\n" + line + "\n"));
        }
        // Answering yes to the open-file question starts a viewer intent.
        click(getLatestAlertDialog().getButton(BUTTON_POSITIVE));
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Intents started earlier are still queued, so they are skipped until the ACTION_VIEW one.
        while (!Intent.ACTION_VIEW.equals(view.getAction())) {
            view = shadowOf(activity).getNextStartedActivity();
        }
        // The file is shared through the app's content provider, with the space in its name
        // encoded as %20, and the viewer is granted read access to the URI.
        assertEquals("content://fit.recipes.healthy.food.provider/downloads/Chickpea%20Curry.pdf", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // with the file gone, the print job's write fails
        new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Chickpea Curry.pdf").delete();
        // An array so the anonymous callback can set the flag.
        boolean[] failed = {false};
        spooler.document.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failed[0] = true;
                    }
                });
        assertTrue(failed[0]);
    }

    @Test
    public void shareButtonsOpenChooserWithCaptionAndLink() {
        // Registers one app that handles plain-text ACTION_SEND, so each share targets that single
        // package.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);
        MainActivity activity = openRecipe("Chickpea Curry");
        // Two entry points to sharing: converter_button_layout in the "optionsMealPlan" row, and
        // the "Share this recipe" row.
        click(row(activity, "optionsMealPlan").findViewById(R.id.converter_button_layout));
        tap(row(activity, "share"), "Share this recipe");
        // Each tap started a chooser whose EXTRA_INTENT is the targeted send intent, read back in
        // the order of the taps.
        for (int i = 0; i < 2; i++) {
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("com.example.messenger", share.getComponent().getPackageName());
            assertEquals("Enjoy 'Chickpea Curry' from Healthy Recipes.  #recipeshare \nhttp://recipes.example/recipe/chickpeacurry",
                    share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void watchButtonPostsDirectionPagesAfterTutorial() throws Exception {
        // Granted before the recipe opens, so the watch notification can be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = openRecipe("Chickpea Curry");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // follow_button_layout is the watch button. The first click only shows a tutorial, and
        // nothing is posted until the tutorial is confirmed.
        View watch = row(activity, "optionsMealPlan").findViewById(R.id.follow_button_layout);
        click(watch);
        AlertDialog tutorial = getLatestAlertDialog();
        assertEquals("Open on your watch", shadowOf(tutorial).getTitle().toString());
        click(tutorial.getButton(BUTTON_POSITIVE));
        // Notification id 1 carries the directions as wearable pages.
        List<Notification> pages = new NotificationCompat.WearableExtender(shadowOf(manager).getNotification(1)).getPages();
        // Four direction pages plus a last page that holds the share action. Index 1 is the second
        // step, so it is titled "Step 2 of 4".
        assertEquals(4 + 1, pages.size());
        assertEquals("Step 2 of 4", NotificationCompat.getExtras(pages.get(1)).getString(NotificationCompat.EXTRA_TITLE_BIG));
        assertEquals("share", pages.get(4).actions[0].title);
        // Sending the share action's PendingIntent starts an ACTION_SEND whose text does not
        // mention the recipe.
        pages.get(4).actions[0].actionIntent.send();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#recipes https://links.example/app #recipesapp", share.getStringExtra(Intent.EXTRA_TEXT));

        // After cancelAll, a second click shows no new tutorial (the latest dialog is still the
        // first one) and posts the notification again straight away.
        manager.cancelAll();
        click(watch);
        assertTrue(getLatestAlertDialog() == tutorial);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void startCookingReportAndFork() {
        MainActivity activity = openRecipe("Chickpea Curry");
        // favourite_button_layout in the "optionsStartCooking" row opens a web page that keeps the
        // screen on. It loads with hidetoolbar=true plus the code, language and app version.
        click(row(activity, "optionsStartCooking").findViewById(R.id.favourite_button_layout));
        assertTrue(webPage(activity).getKeepScreenOn());
        assertTrue(shadowOf(webPage(activity)).getLastLoadedUrl().matches(server.url() + "/.*\\?code=chickpeacurry&hidetoolbar=true&lang=en&appversion=1"));
        backToRecipe(activity);
        // The report link carries the code, language and app version, but no hidetoolbar.
        tap(row(activity, "dmca"), "Report a problem with this recipe");
        assertTrue(shadowOf(webPage(activity)).getLastLoadedUrl().endsWith("?code=chickpeacurry&lang=en&appversion=1"));
        backToRecipe(activity);

        View fork = row(activity, "optionsStartCooking").findViewById(R.id.fork_button_layout);
        // The first fork tap offers a tutorial, and accepting it starts Tutorial_Slider.
        click(fork);
        assertTrue(message(getLatestAlertDialog()).endsWith("Would you like to see a short tutorial first?"));
        click(getLatestAlertDialog().getButton(BUTTON_POSITIVE));
        assertEquals(Tutorial_Slider.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second tap no longer offers the tutorial. Confirming opens ImportActivity with the
        // short code plus "&isnative=1" as its "url" extra.
        click(fork);
        assertEquals("Make your own copy of this recipe and change it the way you like.", message(getLatestAlertDialog()));
        click(getLatestAlertDialog().getButton(BUTTON_POSITIVE));
        Intent imports = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportActivity.class.getName(), imports.getComponent().getClassName());
        assertEquals("chickpeacurry&isnative=1", imports.getStringExtra("url"));
    }

    private static WebView webPage(MainActivity activity) {
        // Fails unless the web view screen is current; that screen's fragment view is the WebView
        // itself.
        assertEquals(R.id.webViewFragmentDestination, Navigation.findNavController(activity, R.id.frame_container).getCurrentDestination().getId());
        return (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    @Test
    public void pdfWrapsLongLinesAndBreaksPages() throws Exception {
        // Recipes here are opened by code rather than picked from the grid.
        MainActivity activity = start(true);
        String[] pages = pdfPages(activity, "harveststew", "Harvest Vegetable Stew");
        // Splitting on "page\n" leaves an empty first element, so three elements mean two pages.
        assertEquals(3, pages.length);
        // over 70 characters: lines of 70, each but the last ending in "-"; exactly 140: two lines, no empty third
        assertTrue(pages[1], pages[1].contains("\n562 Warm the oil in a large heavy pot over a medium heat, add the onions w-\n"
                + "582 ith a pinch of salt and cook them gently for ten minutes until soft an-\n602 d golden.\n"));
        // Wrapped lines step by 20 (562, 582, 602) and a new paragraph by 28 (650 to 678). The
        // same steps explain why a new page starts a paragraph at 58 but a carried-over wrapped
        // line at 50.
        assertTrue(pages[1], pages[1].contains("\n650 e pot and let the vegetables sweat for ten minutes, stirring it often.\n678 Pour in"));
        // past 690 the page ends; the next page starts at 58 and, being the last, carries the footer
        assertTrue(pages[1], pages[1].endsWith("\n706 Simmer for forty minutes.\n"));
        // Page 2 is the last page, so only it carries the footer link, at 770, after text that
        // ends at 106.
        assertTrue(pages[2], pages[2].startsWith("58 Season to taste with salt and pepper, remove the bay leaves and serve -\n78 the stew"));
        assertTrue(pages[2], pages[2].endsWith("\n106 Keep leftovers chilled for up to three days.\n770 http://recipes.example/recipe/harveststew\n"));

        // a wrapped line past 690 goes on at the top of the next page
        activity.handleBackPress();
        pages = pdfPages(activity, "gardenbroth", "Garden Broth");
        // The wrapped line at 702 is already past 690, so the rest of it goes to the top of the
        // next page.
        assertTrue(pages[1], pages[1].endsWith("\n702 Bring everything to the boil, then simmer gently for twenty minutes un-\n"));
        assertTrue(pages[2], pages[2].startsWith("50 til the vegetables are soft.\n78 Serve hot.\n"));
    }

    /** Opens the recipe by its code, saves it as PDF and returns its pages ("page" splits them, so [0] is empty). */
    private static String[] pdfPages(MainActivity activity, String code, String name) throws IOException {
        // Opens the recipe on the activity's NavController and waits until the recipe list has
        // rows before saving.
        activity.openRecipeFromShortCode(code, name, false, Navigation.findNavController(activity, R.id.frame_container));
        waitUntil("the recipe " + name, () -> recipeList(activity) != null && recipeList(activity).getChildCount() > 0);
        return saveAsPdf(activity, name).split("page\n");
    }

    @Test
    public void lastTrialLeavesTryDisabled() throws Exception {
        // commit() writes synchronously, so the app already sees a single remaining try when it
        // reads the preference.
        prefs().edit().putInt("trialLeftPrint", 1).commit();
        saveAsPdf(openRecipe("Chickpea Curry"), "Chickpea Curry");
        // Using the last try leaves 0 in the preference.
        assertEquals(0, prefs().getInt("trialLeftPrint", 3));

        // A new activity reads the count afresh from the preference.
        MainActivity restarted = openRecipe("Chickpea Curry");
        for (String choice : new String[]{"Print", "Save as PDF"}) {
            AlertDialog trial = trial(restarted, choice);
            assertTrue(message(trial), message(trial).startsWith("You have 0 free tries left"));
            // With no tries left, both Print and Save as PDF show the zero count with the positive
            // button disabled. Each dialog is dismissed before the next choice is tried.
            assertFalse(trial.getButton(BUTTON_POSITIVE).isEnabled());
            trial.dismiss();
        }
    }
}
