/*
 * Base for Robolectric tests that drive the real MainActivity against a local stub server. Each
 * test class starts one server, and before each test its address is written to the app's "server"
 * setting. start writes the onboarding flag and then launches the activity. The helpers pair
 * main-looper idling with real sleeps, so that work on background threads such as HTTP calls can
 * finish. They find, read and tap views by their shown text.
 */
package com.garrivia.chickenfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.recipes.detail.RecipeDetailAdapter;
import app.recipes.detail.Rows;
import fit.recipes.healthy.food.R;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server, points the app's "server" setting at it and drives MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // commit, unlike apply, writes synchronously, so the setting is stored before any activity
        // in the test reads it.
        prefs().edit().putString("server", server.url()).commit();
    }

    protected static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences file named after the package; the "server", "onboarding" and
        // favRecipeCount keys the tests use are kept here.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Launches MainActivity as the launcher does, with onboarding done or not. */
    protected MainActivity start(boolean onboardingDone) {
        prefs().edit().putBoolean("onboarding", onboardingDone).commit();
        // setup runs the create, start, resume and visible steps. idle then drains whatever those
        // steps posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** From the home grid, taps the recipe and waits for its page. */
    protected MainActivity openRecipe(String name) {
        MainActivity activity = start(true);
        View screen = activity.getWindow().getDecorView();
        waitUntil("the home grid", () -> findText(screen, name) != null);
        tap(screen, name);
        waitForRecipePage(activity);
        return activity;
    }

    /** Waits for the recipe page's rows, then for its loads. */
    protected static void waitForRecipePage(MainActivity activity) {
        // recipeList stays null until navigation reaches the recipe destination, so this waits
        // both for the screen and for its first laid-out rows.
        waitUntil("the recipe page", () -> recipeList(activity) != null && recipeList(activity).getChildCount() > 0);
        // The page's comments and attributes loads end by refreshing rows; let them and the
        // rows' change animations finish before the test acts on the page.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The pool counts as idle only when no task is running and none is queued. Checking just
        // one of the two could pass in the gap between two loads.
        waitUntil("the page's loads", () -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        // Advances the main looper's fake clock by a full second, so pending animations and
        // delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The recipe page's list while it is the current screen, else null. */
    protected static RecyclerView recipeList(MainActivity activity) {
        if (Navigation.findNavController(activity, R.id.frame_container).getCurrentDestination().getId() != R.id.recipeFragmentDestination) {
            return null;
        }
        return activity.findViewById(R.id.list_recycler);
    }

    /** Scrolls the recipe page to the first row with this key and returns the row's view. */
    protected static View row(MainActivity activity, String key) {
        RecyclerView list = recipeList(activity);
        int position = Rows.position((RecipeDetailAdapter) list.getAdapter(), key);
        assertTrue("no row " + key, position >= 0);
        list.scrollToPosition(position);
        // The scroll followed by idle makes the list lay out and bind the row, so a view holder
        // exists for this position.
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper (advancing its clock) until the condition holds; background threads get real time. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The 30 s limit is measured on the real clock, because the main looper's clock is
        // advanced artificially.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round moves the looper 100 ms ahead and then sleeps 20 ms of real time, giving
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Drains whatever was posted by the change that satisfied the condition, before the caller
        // acts.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every shown TextView under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    /** Like texts, but only the views inside the screen's bounds (not the pager's neighbouring pages). */
    protected static List<String> onScreen(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, true);
        return out;
    }

    private static void collect(View view, List<String> out, boolean onScreen) {
        // A hidden or gone view hides its whole subtree, so the walk stops there.
        // getGlobalVisibleRect returns false when no part of the view lies on screen.
        if (view.getVisibility() != View.VISIBLE || (onScreen && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        // Texts are collected depth first, a parent before its children, so the order follows the
        // view tree.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out, onScreen);
            }
        }
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matching is exact and case-sensitive, and the first hit in depth-first order wins. A
        // view that is visible but off screen, such as a neighbouring pager page, can also match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text's view, or the nearest parent that takes clicks. */
    protected static void tap(View root, String text) {
        View view = findText(root, text);
        assertTrue("no shown text \"" + text + "\" in " + texts(root), view != null);
        // Climbs until it reaches a view with a click listener. At the top the parent is no longer
        // a View, so the root itself gets the click.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
