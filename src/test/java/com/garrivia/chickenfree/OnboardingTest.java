/*
 * Drives MainActivity's onboarding pager from the start. It has an intro page (0), a chip page (1)
 * where the user must follow at least a required number of categories, and a sign-in page (2). The
 * helpers move between pages by tapping shown text and polling the pager's current item, since
 * page changes wait on network loads. Several tests point the app's "server" setting at a
 * throwaway loopback server, to make the chip request fail or return fewer chips. Followed
 * categories are read through the activity's database operations.
 */
package com.garrivia.chickenfree;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import fit.recipes.healthy.food.R;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding's chip page, sign-in page, skip and sign-up mode; then its rules. */
public class OnboardingTest extends AppTest {

    /**
     * The selected chip's background, compared as the int a ColorDrawable reports.
     */
    private static final int SELECTED = Color.parseColor("#FD525A");

    @Test
    public void chipsFollowCategoriesAndContinueNeedsEnough() {
        MainActivity activity = start(false);
        View screen = toChipPage(activity);
        tap(screen, "Vegan");
        // The follow is stored asynchronously, so the test polls the database before checking the
        // chip.
        waitUntil("the follow stored", () -> following(activity, "vegan"));
        assertEquals(SELECTED, background(screen, "Vegan"));
        // One of five chosen leaves four. Tapping Continue below the count only shows the same
        // text as a toast.
        assertNotNull(findText(screen, "Please select 4 more"));
        tap(screen, "Continue");
        assertEquals("Please select 4 more", ShadowToast.getTextOfLatestToast());
        tap(screen, "Vegan");
        waitUntil("the unfollow stored", () -> !following(activity, "vegan"));
        // Unfollowing back to none restores the page's starting prompt.
        assertNotNull(findText(screen, "Select at least 5 collections from above"));
        toSignInPage(activity);
    }

    @Test
    public void offlineShowsNoConnectionDialogWithRetryAndExit() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the launch shows the No connection dialog. The saved info is
        // used to restore connectivity before Retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start(false);
        AlertDialog dialog = noConnectionDialog();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry succeeds because connectivity was restored first, and the onboarding then
        // continues to the chip page.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        View screen = toChipPage(activity);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Dropping the network again makes the chip tap raise the dialog, and Exit finishes the
        // activity.
        tap(screen, "Vegan");
        noConnectionDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleCardSignsInAndFinishesOnboarding() {
        MainActivity activity = start(false);
        // Sign in with Google on the sign-in page logs in, stores onboarding as done and finishes
        // this activity.
        tap(toSignInPage(activity), "Sign in with Google");
        assertTrue(BaseValues.logged_in);
        assertTrue(prefs().getBoolean("onboarding", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipConfirmedBringsBackHomeGrid() {
        MainActivity activity = start(false);
        tap(toSignInPage(activity), "Skip");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.skip_signup), shadowOf(confirm).getMessage().toString());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("onboarding", false));
        // Builds the next MainActivity from the intent the skip started. With onboarding stored as
        // done, it shows the home grid.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View screen = home.getWindow().getDecorView();
        waitUntil("the home grid", () -> findText(screen, "Chickpea Curry") != null);
    }

    @Test
    public void signUpModeSignsInAndOut() {
        MainActivity activity = start(true);
        View screen = activity.getWindow().getDecorView();
        // openLogin shows the sign-in page in an app that has finished onboarding. Signing in
        // turns its button into Log out.
        activity.openLogin(nav(activity));
        idle();
        tap(screen, "Sign in with Google");
        assertTrue(BaseValues.logged_in);
        assertNotNull(findText(screen, "Log out"));
        // After signing in, the page returns to the home grid on its own.
        waitUntil("back on the home grid", () -> nav(activity).getCurrentDestination().getId() == R.id.homeFragmentDestination);

        activity.openLogin(nav(activity));
        idle();
        tap(screen, "Log out");
        assertFalse(BaseValues.logged_in);
        assertNotNull(findText(screen, "Sign in with Google"));

        // signed in, the page is left before its 2 s wait ends
        tap(screen, "Sign in with Google");
        activity.handleBackPress();
        // Advancing 3 s passes the page's 2 s wait. The destination must still be home, so nothing
        // that wait does may move the app away from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.id.homeFragmentDestination, nav(activity).getCurrentDestination().getId());
    }

    @Test
    public void termsAndPrivacyOpenTheWebPage() {
        MainActivity activity = start(false);
        View screen = activity.getWindow().getDecorView();
        tap(screen, "Terms of use");
        // Each link opens the web view destination with a url argument naming the page.
        assertTrue(webPageUrl(activity).contains("terms.php"));
        // Back returns to the onboarding, so the second link is shown again.
        activity.handleBackPress();
        idle();
        tap(screen, "Privacy policy");
        assertTrue(webPageUrl(activity).contains("privacy.php"));
    }

    @Test
    public void requiredCountFallsUnder16ChipsAndFollowedChipsStartSelected() throws Exception {
        JSONArray groups = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/chips.json")), "UTF-8"));
        // Removing one child of the first group leaves fewer than 16 chips, which lowers the
        // required count from 5 to 3.
        groups.getJSONObject(0).getJSONArray("children").remove(0);
        HttpServer fifteen = serve(200, "{\"home\":{\"topChips\":" + groups + "}}");
        MainActivity few = start(false);
        assertNotNull(findText(toChipPage(few), "Select at least 3 collections from above"));
        fifteen.stop(0);

        // Points back at the stub server, since serve changed the setting.
        prefs().edit().putString("server", server.url()).commit();
        // A follow stored before launch through the first activity's database operations must show
        // as selected. It also counts towards the five, so one chosen leaves four.
        few.baseValues.db_sqlite_operations_clearables.insertFollowing("thai", "Thai", true);
        MainActivity activity = start(false);
        View screen = toChipPage(activity);
        assertEquals(SELECTED, background(screen, "Thai"));
        tap(screen, "Continue");
        assertEquals("Please select 4 more", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedChipRequestFinishesOnboarding() throws Exception {
        // Every request gets a 500 with no body, so the chip request made at Get started fails.
        HttpServer failing = serve(500, "");
        MainActivity activity = start(false);
        tap(activity.getWindow().getDecorView(), "Get started");
        waitUntil("the onboarding finished", activity::isFinishing);
        failing.stop(0);
        assertTrue(prefs().getBoolean("onboarding", false));
        // A failed chip request ends the onboarding: it is stored as done and the next activity is
        // started.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    private static View toChipPage(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        tap(screen, "Get started");
        // Polled because the move to page 1 waits on the chip request.
        waitUntil("the chip page", () -> page(activity) == 1);
        return screen;
    }

    private static View toSignInPage(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        if (page(activity) == 0) {
            toChipPage(activity);
        }
        // Five chips meet the default requirement. Each tap toggles, so a chip that was already
        // followed would be unselected.
        for (String chip : new String[]{"Vegan", "Lunch", "Thai", "Soups", "Cocktails"}) {
            tap(screen, chip);
        }
        tap(screen, "Continue");
        waitUntil("the sign-in page", () -> page(activity) == 2);
        return screen;
    }

    private static AlertDialog noConnectionDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
        assertEquals("Retry", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    /** Points the app's "server" setting at a loopback server giving every request this answer. */
    private static HttpServer serve(int status, String body) throws Exception {
        // Port 0 takes any free loopback port. The URL below reads the chosen port back from the
        // bound address.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // A length of -1 tells HttpServer there is no body, so an empty answer sends none.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        prefs().edit().putString("server", "http://127.0.0.1:" + http.getAddress().getPort()).commit();
        return http;
    }

    private static int page(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.frame_container);
    }

    private static String webPageUrl(MainActivity activity) {
        assertEquals(R.id.webViewFragmentDestination, nav(activity).getCurrentDestination().getId());
        return nav(activity).getCurrentBackStackEntry().getArguments().getString("url");
    }

    private static boolean following(MainActivity activity, String category) {
        return activity.baseValues.db_sqlite_operations_clearables.isFollowing(category);
    }

    private static int background(View screen, String chip) {
        // The chip's background is a plain ColorDrawable; the cast fails for any other drawable.
        return ((ColorDrawable) findText(screen, chip).getBackground()).getColor();
    }
}
