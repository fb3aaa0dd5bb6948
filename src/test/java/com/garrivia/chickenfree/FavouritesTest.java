/*
 * Exercises favouriting from the recipe page's heart, the collections panel that opens after it,
 * and the free limit of one favourite. Each test opens a recipe through AppTest and acts through
 * view clicks. It then checks the SQLite tables directly through the shared DatabaseHelper, along
 * with the favRecipeCount preference and which drawable or screen is shown. Server confirmations
 * are awaited by polling the synced column and the synced_collections table.
 */
package com.garrivia.chickenfree;

import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dialogs.RecipePrintPromtDialog;
import fit.recipes.healthy.food.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and collections, through the recipe page's heart and the collections panel. */
public class FavouritesTest extends AppTest {

    /** One tap on the heart: it arms, and its animation's end delivers the second tap that acts. */
    private static void heart(MainActivity activity) {
        // The heart's layout sits in the row keyed mainImg, and row scrolls that row into view
        // first.
        row(activity, "mainImg").findViewById(R.id.favourite_button_layout).performClick();
        idle();
    }

    private static long count(String sql, String... args) {
        // longForQuery returns the first column of the first row, which here is the COUNT.
        return DatabaseUtils.longForQuery(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), sql, args);
    }

    private static boolean favourite(String shortCode) {
        return count("SELECT COUNT(*) FROM favourites WHERE short_code=?", shortCode) == 1;
    }

    /** Types the new collection's name and returns the card's label. */
    private static String typeName(MainActivity activity, String name) {
        ((EditText) activity.collectionsView.findViewById(R.id.newCollectionEdittext)).setText(name);
        // The button reads Cancel while the typed name is empty or not allowed, and Done once the
        // name can be created, as the tests below assert.
        return ((TextView) activity.collectionsView.findViewById(R.id.moreButton)).getText().toString();
    }

    /** Taps the thumbnail of the panel's card named name. */
    private static void tapCollection(MainActivity activity, String name) {
        ((View) findText(activity.collectionsView, name).getParent()).findViewById(R.id.thumb1_card).performClick();
        idle();
    }

    private static void confirmRemoval(MainActivity activity) {
        tap(activity.collectionsView, "Remove");
        // Remove asks for confirmation in an AlertDialog, and its positive button performs the
        // removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int destination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.frame_container).getCurrentDestination().getId();
    }

    @Test
    public void heartFavouritesOpensPanelAndOffersRemoval() {
        MainActivity activity = openRecipe("Chickpea Curry");
        heart(activity);
        ImageView mark = row(activity, "mainImg").findViewById(R.id.recipe_img);
        // getCreatedFromResId tells which drawable resource the image came from; it is favred once
        // the recipe is favourited.
        assertEquals(R.drawable.favred, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(1, prefs().getInt("favRecipeCount", 0));
        assertEquals(View.VISIBLE, activity.collectionsView.getVisibility());
        // synced becomes 1 only after the stub server accepts the favourite, which happens
        // asynchronously, hence the polling.
        waitUntil("the server's ok", () -> count("SELECT COUNT(*) FROM favourites WHERE short_code=? AND synced=1", "chickpeacurry") == 1);

        tap(activity.collectionsView, "Cancel");
        assertEquals(View.GONE, activity.collectionsView.getVisibility());
        View screen = activity.getWindow().getDecorView();
        assertNotNull(findText(screen, "Added to your favourites and saved for offline use"));
        assertNotNull(findText(screen, "View all"));

        // Hearting a recipe that is already a favourite reopens the panel, which now offers Remove
        // instead of adding again.
        heart(activity);
        confirmRemoval(activity);
        assertFalse(favourite("chickpeacurry"));
        assertEquals(0, prefs().getInt("favRecipeCount", 0));
        mark = row(activity, "mainImg").findViewById(R.id.recipe_img);
        assertEquals(R.drawable.mt_favoutline, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void collectionsTickCreateAndViewAll() {
        MainActivity activity = openRecipe("Chickpea Curry");
        heart(activity);
        tap(activity.collectionsView, "Create new collection");
        // Creating a collection while signed out leads to the onboarding destination instead of
        // the name field.
        assertEquals(R.id.onboardingFragmentDestination, destination(activity));

        activity.startGoogleSignIn();
        // Signing in and going back returns to the recipe page, which reloads, so its wait is
        // repeated.
        activity.handleBackPress();
        waitForRecipePage(activity);
        heart(activity);
        tap(activity.collectionsView, "Create new collection");
        assertEquals("Cancel", typeName(activity, ""));
        assertEquals("Done", typeName(activity, "Soups"));
        tap(activity.collectionsView, "Done");
        assertEquals(1, count("SELECT COUNT(*) FROM collection_recipes WHERE collection_name=? AND short_code_original=?", "Soups", "chickpeacurry"));
        // This counts every confirmed sync row, so the later wait in this test includes this one
        // too.
        waitUntil("the server's ok", () -> count("SELECT COUNT(*) FROM synced_collections") == 1);

        // Unfavouriting drops the recipe from its collections; favouriting again offers them unticked.
        heart(activity);
        confirmRemoval(activity);
        assertEquals(0, count("SELECT COUNT(*) FROM collection_recipes"));
        heart(activity);
        // The first tap after favouriting again ticks Soups, the next unticks it and the third
        // ticks it again. Each toggle changes collection_recipes by one row.
        tapCollection(activity, "Soups");
        assertEquals(1, count("SELECT COUNT(*) FROM collection_recipes"));
        tapCollection(activity, "Soups");
        assertEquals(0, count("SELECT COUNT(*) FROM collection_recipes"));
        tapCollection(activity, "Soups");
        assertEquals(1, count("SELECT COUNT(*) FROM collection_recipes"));
        waitUntil("the server's ok", () -> count("SELECT COUNT(*) FROM synced_collections") == 3);

        tap(activity.collectionsView, "Done");
        // View all is shown once the panel closes, as in the first test. It opens the collections
        // screen, which lists Soups and the recipe.
        tap(activity.getWindow().getDecorView(), "View all");
        waitUntil("the collections screen", () -> destination(activity) == R.id.collectionFragmentDestination);
        View screen = activity.getWindow().getDecorView();
        assertNotNull(findText(screen, "Soups"));
        assertNotNull(findText(screen, "Chickpea Curry"));
    }

    @Test
    public void freeLimitOfOneFavouriteIsReleasedOnUnfavourite() {
        MainActivity activity = openRecipe("Chickpea Curry");
        heart(activity);
        tap(activity.collectionsView, "Cancel");
        // openRecipe launches a second MainActivity. The first stays usable, and both share the
        // one database and preferences file.
        MainActivity other = openRecipe("Vegetable Lasagne");
        heart(other);
        // The second favourite is refused: the premium prompt is shown, no row is written and the
        // count stays at one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecipePrintPromtDialog);
        assertFalse(favourite("veglasagne"));
        assertEquals(1, prefs().getInt("favRecipeCount", 0));

        // Removing the first favourite frees the single free slot, so the next heart on the other
        // activity succeeds.
        heart(activity);
        confirmRemoval(activity);
        heart(other);
        assertTrue(favourite("veglasagne"));
    }

    @Test
    public void newCollectionNameMustNotBeTakenExactlyOrInLowerCase() {
        MainActivity activity = openRecipe("Chickpea Curry");
        // Signing in first means Create new collection goes straight to the name field.
        activity.startGoogleSignIn();
        heart(activity);
        tap(activity.collectionsView, "Create new collection");
        typeName(activity, "Soups");
        tap(activity.collectionsView, "Done");

        heart(activity);
        tap(activity.collectionsView, "Create new collection");
        assertEquals("Cancel", typeName(activity, "Soups"));
        assertEquals("Done", typeName(activity, "stews"));
        tap(activity.collectionsView, "Done");

        heart(activity);
        tap(activity.collectionsView, "Create new collection");
        // Stews is refused because it lower-cases to the stored name stews, just as Soups was
        // refused earlier as an exact match. Pies matches neither.
        assertEquals("Cancel", typeName(activity, "Stews"));
        assertEquals("Done", typeName(activity, "Pies"));
    }
}
