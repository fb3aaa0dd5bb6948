/*
 * Checks the recipe page's shopping-list controls: tapping an ingredient row toggles that line,
 * and the shopping button in the "optionsMealPlan" row adds or removes every line after a confirm
 * dialog. Each step is checked three ways: the row's plus mark through mark, the shopping table
 * filtered by recipe name through stored, and the records that server.url() received through sent.
 * Server records arrive apart from the screen's own updates, so those checks go through waitUntil,
 * while marks and table rows are checked right after idle.
 */
package com.garrivia.chickenfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.navigation.Navigation;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.recipes.detail.RecipeDetailAdapter;
import app.recipes.detail.Rows;
import fit.recipes.healthy.food.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shopping list from the recipe page, and the rules they rest on. */
public class ShoppingTest extends AppTest {

    @Test
    public void tappingAnIngredientAddsItThenRemovesIt() {
        MainActivity activity = openRecipe("Chickpea Curry");
        View screen = activity.getWindow().getDecorView();
        // Ingredient 2 is "1 onion, chopped". Its mark turns to mt_shoppingadded at once, while
        // the test waits for the server record with added "true".
        tapIngredient(activity, 2);
        assertEquals(R.drawable.mt_shoppingadded, mark(activity, 2));
        waitUntil("the record on the server", () -> sent("chickpeacurry", "1 onion, chopped", "true"));
        assertNotNull(findText(screen, "Added to your shopping list"));
        // The "View list" action of the confirmation opens the shopping destination, where the new
        // line shows.
        tap(screen, "View list");
        assertEquals(R.id.shoppingFragmentDestination, Navigation.findNavController(activity, R.id.frame_container).getCurrentDestination().getId());
        assertNotNull(findText(screen, "1 onion, chopped"));

        // Back on the recipe page, its new adapter takes the marks from the store.
        activity.handleBackPress();
        waitForRecipePage(activity);
        assertEquals(R.drawable.mt_shoppingadded, mark(activity, 2));
        assertEquals(R.drawable.mt_shoppingadd, mark(activity, 1));

        // Tapping again removes the line from the marks and the table. The server keeps every
        // record, so the later check looks for one with added "false".
        tapIngredient(activity, 2);
        assertNotNull(findText(screen, "Removed from your shopping list"));
        assertEquals(R.drawable.mt_shoppingadd, mark(activity, 2));
        assertEquals(0, stored("Chickpea Curry").size());
        waitUntil("the removal on the server", () -> sent("chickpeacurry", "1 onion, chopped", "false"));
    }

    @Test
    public void addAllThenRemoveAllAfterConfirming() {
        MainActivity activity = openRecipe("Chickpea Curry");
        // One line is already listed before add-all, so the bulk add meets an entry that is
        // already there.
        tapIngredient(activity, 0);

        bulkButton(activity, "Chickpea Curry", "Add all to shopping list", "Add all ingredients");
        for (int i = 0; i < 8; i++) {
            assertEquals(R.drawable.mt_shoppingadded, mark(activity, i));
        }
        assertNotNull(findText(row(activity, "optionsMealPlan"), "Remove all from shopping list"));
        // The add-all record carries the ingredient "1" rather than an ingredient line.
        waitUntil("the add-all record", () -> sent("chickpeacurry", "1", "true"));
        // There are 8 rows, one per mark checked above; storing the line tapped beforehand a
        // second time would give 9.
        assertEquals(8, stored("Chickpea Curry").size());

        bulkButton(activity, "Chickpea Curry", "Remove all from shopping list", "Remove all ingredients");
        assertEquals(R.drawable.mt_shoppingadd, mark(activity, 0));
        assertNotNull(findText(row(activity, "optionsMealPlan"), "Add all to shopping list"));
        assertEquals(0, stored("Chickpea Curry").size());
        waitUntil("the remove-all record", () -> sent("chickpeacurry", "1", "false"));
    }

    @Test
    public void apostrophesAreStrippedAndAFullListOpensWithRemoveAll() throws Exception {
        MainActivity activity = start(true);
        Recipe recipe = new Recipe(new JSONObject().put("name", "Chef's Salad").put("short_code", "chefsalad")
                .put("ingredients", "1 tsp chef's salt\n2 cups greens").put("servings", "2")
                .put("img_url", "https://recipes.example/img.php?img=salad"));
        open(activity, recipe);
        tapIngredient(activity, 0);
        // "1 tsp chef's salt" is stored as "1 tsp chefs salt", while the recipe name keeps its
        // apostrophe, since stored finds the rows by "Chef's Salad".
        assertEquals("[1 tsp chefs salt]", stored("Chef's Salad").toString());

        // Partly listed: the stripped lookup marks the first ingredient; the button still adds all.
        open(activity, recipe);
        assertEquals(R.drawable.mt_shoppingadded, mark(activity, 0));
        assertEquals(R.drawable.mt_shoppingadd, mark(activity, 1));
        bulkButton(activity, "Chef's Salad", "Add all to shopping list", "Add all ingredients");
        // Add-all stores only the missing line, so the stripped entry is not doubled.
        assertEquals("[1 tsp chefs salt, 2 cups greens]", stored("Chef's Salad").toString());

        // Fully listed: opens with remove-all, which deletes the stripped entries.
        open(activity, recipe);
        assertEquals(R.drawable.mt_shoppingadded, mark(activity, 0));
        bulkButton(activity, "Chef's Salad", "Remove all from shopping list", "Remove all ingredients");
        assertEquals(0, stored("Chef's Salad").size());
    }

    // Opens the recipe page as the app does for a recipe it has.
    private static void open(MainActivity activity, Recipe recipe) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("recipe", recipe);
        Navigation.findNavController(activity, R.id.frame_container).navigate(R.id.recipeFragmentDestination, bundle);
        waitForRecipePage(activity);
    }

    // Taps the button row's shopping button (its fade replays the tap: the second tap acts) and says
    // yes to the dialog with this title; nothing is stored or removed before the yes.
    private static void bulkButton(MainActivity activity, String recipeName, String label, String title) {
        View button = row(activity, "optionsMealPlan").findViewById(R.id.favourite_button_layout);
        assertNotNull(findText(button, label));
        // The rows read before and after the dialog opens must match, which shows that the click
        // alone stores and removes nothing.
        List<String> before = stored(recipeName);
        button.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(before, stored(recipeName));
        // The positive button is the yes that runs the bulk add or remove.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The row of the recipe's ingredient number i (from 0), scrolled into view.
    private static View ingredient(MainActivity activity, int i) {
        int position = Rows.position((RecipeDetailAdapter) recipeList(activity).getAdapter(), "ingredients") + i;
        recipeList(activity).scrollToPosition(position);
        idle();
        // Returns the whole item view, so callers can reach both the text to tap and the plus
        // mark.
        return recipeList(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapIngredient(MainActivity activity, int i) {
        ingredient(activity, i).findViewById(R.id.rel_ingretext).performClick();
        idle();
    }

    // The drawable of the ingredient's add/added mark.
    private static int mark(MainActivity activity, int i) {
        ImageView plus = ingredient(activity, i).findViewById(R.id.imagePlus);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which the tests
        // compare with R.drawable ids.
        return shadowOf(plus.getDrawable()).getCreatedFromResId();
    }

    // The stored shopping-list items of the recipe.
    private static List<String> stored(String recipeName) {
        List<String> out = new ArrayList<>();
        // Rows are matched on the recipe name through a selection argument, so a name with an
        // apostrophe needs no escaping.
        Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().query(DatabaseHelper.TABLE_SHOPPING,
                new String[]{DatabaseHelper.COLUMN_INGREDIENT}, DatabaseHelper.COLUMN_RECIPE_NAME + "=?", new String[]{recipeName}, null, null, null);
        while (cursor.moveToNext()) {
            out.add(cursor.getString(0));
        }
        cursor.close();
        return out;
    }

    // Whether the stub server holds this shopping-list record.
    private static boolean sent(String code, String ingredient, String added) {
        // Copying first lets the loop run while the server's handler threads append records:
        // copying a synchronized list holds its lock, whereas a plain iteration would not.
        for (Map<String, String> r : new ArrayList<>(server.shoppingList())) {
            // Any matching record counts, since every add and every removal is kept.
            if (code.equals(r.get("code")) && ingredient.equals(r.get("ingredient")) && added.equals(r.get("added"))) {
                return true;
            }
        }
        return false;
    }
}
