/*
 * Hosts the app's single navigation graph and serves as the hub its fragments call back into.
 * onCreate first builds BaseValues, which loads the preferences every later step reads. It then
 * sets up an image loader whose downloads go through toServer, the notification channel and
 * permission, the layout views and the start destination, and finally shows a meal-plan reminder
 * passed in the launch intent. Fragments use public fields (baseValues, recipesList, the bar
 * views) and helpers for toolbar state, the collections panel, snackbars, web pages and loading a
 * recipe by short code. Login changes update BaseValues' static flags, then notify the onboarding
 * page on screen.
 */
package com.garrivia.chickenfree.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.MainFragments.OnboardingSlideFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.util.CustomDrawerLayout;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import fit.recipes.healthy.food.R;

public class MainActivity extends AppCompatActivity {

    // Filled by GridFragment from the server's "explore" list; the recipe page's explore strip reads it.
    public static ArrayList<Category> exploreCategories = new ArrayList<>();
    // Raised by the recipe page when favourites or collections change.
    public static boolean favouritesChanged;
    public static boolean collectionsChanged;

    // The recipes of the last grid shown; the recipe page's related strip reads them.
    public ArrayList<Recipe> recipesList = new ArrayList<>();
    public int recipeOffset = 0;
    // One-based position of the last related recipe opened.
    public int relatedRecipePosition;
    public BaseValues baseValues;
    public FirebaseAnalytics analytics;
    public View navBar, searchBar, rootView, collectionsView;
    public CustomDrawerLayout drawer;
    public AppBarLayout appBarLayout;
    /**
     * Set in onCreate; handleBackPress uses it, so back handling needs onCreate to have run.
     */
    NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: BaseValues.prefs, read below for the onboarding flag, and the toServer
        // call in the image downloader are only usable once this constructor has run.
        baseValues = new BaseValues(this, null, null);

        // Every image request goes through the "server" setting like the HTTP clients.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // toServer reads the "server" preference on every call, so a changed
                        // setting applies to images fetched afterwards.
                        return super.getStreamFromNetwork(baseValues.toServer(imageUri), extra);
                    }
                }).build());

        analytics = FirebaseAnalytics.getInstance(this);

        // The recipe page and the meal planner post their notifications on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this on each launch with the same id updates the existing channel instead of
            // adding a second one.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("Others", "Others", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The watch pages and the meal plan's reminders post only when granted; 332 is this request's own code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 332);
        }

        // The views below exist only after the layout is set; before it, findViewById returns
        // null.
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer);
        rootView = findViewById(R.id.rootView);
        appBarLayout = findViewById(R.id.appBarLayout);
        searchBar = findViewById(R.id.searchBar);
        navBar = findViewById(R.id.navBar);
        collectionsView = findViewById(R.id.collectionsView);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The onboarding is shown until it has been completed or skipped once.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container)).getNavController();
        // The graph is inflated by hand so its start destination can be picked before setGraph
        // shows the first page.
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_graph);
        graph.setStartDestination(BaseValues.prefs.getBoolean("onboarding", false) ? R.id.homeFragmentDestination : R.id.onboardingFragmentDestination);
        navController.setGraph(graph);

        // Target "none" (the relaunch after onboarding) starts normally. The meal plan
        // notification opens the app with its reminder, shown as a message.
        Intent intent = getIntent();
        if ("app.example/mealplan".equals(intent.getStringExtra("deeplinkURL"))) {
            // rootView is already set here, which showMessage needs.
            showMessage(intent.getStringExtra("message"), false, null, intent.getStringExtra("tag"), "");
        }
    }

    /**
     * Changes both the process default locale and the activity's resource configuration, so
     * strings loaded afterwards use the new locale; views already inflated keep their text until
     * they are recreated.
     */
    public static void setLocale(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    // true hides the panel; false shows it with only the new-collection row.
    public void updateCollectionsSheet(boolean hide) {
        if (hide) {
            ((EditText) collectionsView.findViewById(R.id.newCollectionEdittext)).setText("");
            setCollectionsPanelHidden(true);
        } else {
            showCollectionsPanel(true);
        }
    }

    // false shows the panel with its heading and collection cards.
    public void setCollectionsPanelHidden(boolean hidden) {
        if (hidden) {
            collectionsView.setVisibility(View.GONE);
        } else {
            showCollectionsPanel(false);
        }
    }

    /**
     * true shows only the new-collection row and hides the heading and card strip; false does the
     * reverse; in both cases the panel itself becomes visible.
     */
    private void showCollectionsPanel(boolean newCollection) {
        collectionsView.findViewById(R.id.cat_rel22).setVisibility(newCollection ? View.GONE : View.VISIBLE);
        collectionsView.findViewById(R.id.horizontal_scroll1).setVisibility(newCollection ? View.GONE : View.VISIBLE);
        collectionsView.findViewById(R.id.newCollectionLayout).setVisibility(newCollection ? View.VISIBLE : View.GONE);
        collectionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the onboarding destination with signUp "true"; onLoginChanged then refreshes a page
     * whose signUp field is set instead of finishing onboarding.
     */
    public void openLogin(NavController nav) {
        Bundle bundle = new Bundle();
        bundle.putString("signUp", "true");
        nav.navigate(R.id.onboardingFragmentDestination, bundle);
    }

    /**
     * Navigation goes through the controller passed in, so callers hand over their own fragment's
     * controller.
     */
    public void openWebPage(String url, String heading, boolean external, NavController nav) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", heading);
        nav.navigate(R.id.webViewFragmentDestination, bundle);
    }

    // Deeplinks such as "recipes-app.example/premium" come without a scheme.
    public void openDeeplink(String deeplink, String title, boolean external, NavController nav) {
        openWebPage(deeplink.contains("://") ? deeplink : "http://" + deeplink, title, external, nav);
    }

    public void openCategoryUrl(String url, String name, boolean external, NavController nav) {
        openWebPage(url, name, external, nav);
    }

    /**
     * Fetches one recipe by its short code and opens the recipe page with it; both a failed
     * request and an unreadable answer show the recipe-failed message, with recipeName passed
     * along.
     */
    public void openRecipeFromShortCode(String shortCode, final String recipeName, boolean external, final NavController nav) {
        // The short code is URL-encoded so characters such as & or spaces cannot split the query;
        // append_UrlParameters starts with & because this URL already has a query.
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?type=recipe&page=" + URLEncoder.encode(shortCode) + baseValues.append_UrlParameters();
        // Sent through the shared async client, whose sendRequest override points it at the
        // configured server; navigation happens later, in the callback.
        baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    Bundle bundle = new Bundle();
                    // The body must be a JSON object holding a "recipe" object; any parse error
                    // goes to the catch and ends in the same message as a network failure.
                    bundle.putSerializable("recipe", new Recipe(new JSONObject(new String(responseBody)).getJSONObject("recipe")));
                    nav.navigate(R.id.recipeFragmentDestination, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(getString(R.string.screen_recipe_failed), false, null, "", recipeName);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showMessage(getString(R.string.screen_recipe_failed), false, null, "", recipeName);
            }
        });
    }

    // A snackbar on the root view; indefinite ones stay until swiped away.
    public void showMessage(String message, boolean indefinite, Object action, String tag, String label) {
        // Needs rootView, so it works only after onCreate has set the layout.
        Snackbar.make(rootView, message, indefinite ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG).show();
    }

    public void handleBackPress() {
        // popBackStack returns false when nothing is left to pop, that is, on the start page, and
        // the activity is then closed.
        if (!navController.popBackStack()) {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        handleBackPress();
        // Always reports the up action as handled, since handleBackPress either pops a page or
        // finishes.
        return true;
    }

    /**
     * Here true means show; setActionBarState below takes hide flags instead, so the two are
     * called with opposite values for the same state.
     */
    public void updateToolbar(boolean showAppBar, boolean showSearchBar, boolean showUp) {
        appBarLayout.setVisibility(showAppBar ? View.VISIBLE : View.GONE);
        searchBar.setVisibility(showSearchBar ? View.VISIBLE : View.GONE);
        // The action bar is non-null because onCreate installed the toolbar as the support action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    public void setActionBarState(boolean hideAppBar, boolean hideSearchBar, boolean hideNavBar) {
        appBarLayout.setVisibility(hideAppBar ? View.GONE : View.VISIBLE);
        searchBar.setVisibility(hideSearchBar ? View.GONE : View.VISIBLE);
        navBar.setVisibility(hideNavBar ? View.GONE : View.VISIBLE);
    }

    public void onSignInPageShown() {
        // The current language is logged as the label.
        BaseValues.logAnalytics("On boarding", "sign in page shown", BaseValues.selected_language, false);
    }

    public void startGoogleSignIn() {
        // Signed in means signIn returned an account; logged_in is recomputed from both flags, so
        // it stays true while fb_logged_in is set, even if this sign-in fails.
        BaseValues.google_logged_in = new GoogleSignInStandIn(this).signIn() != null;
        BaseValues.logged_in = BaseValues.google_logged_in || BaseValues.fb_logged_in;
        onLoginChanged();
    }

    public void googleSignOut() {
        new GoogleSignInStandIn(this).signOut();
        BaseValues.google_logged_in = false;
        // Only the Google flag is cleared; logged_in keeps the value of fb_logged_in.
        BaseValues.logged_in = BaseValues.fb_logged_in;
        onLoginChanged();
    }

    // The onboarding page that asked for the login follows it: the sign-up page shows the new
    // state, and the first-run onboarding is completed.
    private void onLoginChanged() {
        // The page on screen is the NavHostFragment's primary navigation fragment; if it is not an
        // onboarding page, a login change does nothing here.
        Fragment page = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container)).getChildFragmentManager().getPrimaryNavigationFragment();
        if (page instanceof OnboardingSlideFragment) {
            if (((OnboardingSlideFragment) page).signUp) {
                ((OnboardingSlideFragment) page).refreshSignUp();
            } else {
                ((OnboardingSlideFragment) page).finishOnboarding(true, true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 331 is the recipe page's storage request for saving PDFs.
        if (requestCode == 331) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            showMessage(getString(granted ? R.string.screen_storage_granted : R.string.screen_storage_denied), false, null, "", "");
        }
    }
}
