/*
 * Checks the recipe page's servings control against three places that must agree: the ingredient
 * rows and "Serves" line, the favourites row read by stored, and the shopping table read by
 * shoppingList. The first test picks a count through choose twice, with the "server" pref aimed
 * first at a dead port and then at server.url(). The other tests check when the button is hidden,
 * and call Recipe.setNewIngredientsServing directly. The @After step resets the static
 * BaseValues.selected_language so a language cannot carry into the next test.
 */
package com.garrivia.chickenfree;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.recipes.detail.RecipeDetailAdapter;
import app.recipes.detail.Rows;
import fit.recipes.healthy.food.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the servings, and the rule it rests on. */
public class ServingsTest extends AppTest {

    @After
    public void backToEnglish() {
        BaseValues.selected_language = "en";
    }

    @Test
    public void choosingACountRescalesRowsStoredRecipeAndShoppingListOrSaysSorry() throws Exception {
        MainActivity activity = openRecipe("Chickpea Curry");
        View screen = activity.getWindow().getDecorView();
        // Puts "1 1/2 cups coconut milk" on the shopping list so the checks below can see whether
        // rescaling rewrites it.
        ingredient(activity, 1).performClick();
        idle();
        // After these two clicks the recipe has a favourites row; stored fails with "no stored
        // recipe" without one.
        View favourite = row(activity, "mainImg").findViewById(R.id.favourite_button_layout);
        favourite.performClick();
        favourite.performClick();
        idle();

        // Port 0 takes a free port, and the socket closes at the end of this block, so the request
        // goes to a loopback port nothing listens on and fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("server", "http://127.0.0.1:" + closed.getLocalPort()).commit();
        }
        choose(activity, 8);
        waitUntil("the failure message", () -> findText(screen, "Sorry, Failed to update servings") != null);
        // A failed request changes nothing: the rows, Serves 4, the stored values and the shopping
        // entry all stay as before.
        assertEquals("2 cans chickpeas, drained", text(ingredient(activity, 0)));
        assertNotNull(findText(row(activity, "mainImg"), "30 min | Serves 4"));
        assertEquals(Arrays.asList("4", "1 1/2 cups coconut milk"), Arrays.asList(stored("servings"), stored("ingredients").split("\n")[1]));
        assertEquals(Arrays.asList("1 1/2 cups coconut milk"), shoppingList());

        prefs().edit().putString("server", server.url()).commit();
        choose(activity, 8);
        waitUntil("the servings message", () -> findText(screen, "Servings changed , shopping list updated") != null);
        // Going from 4 to 8 servings doubles each leading quantity: 2 cans become 4, 1 onion
        // becomes 2, and 1 1/2 cups gives 1.5 × 8 / 4 = 3, which is written plainly as a whole
        // number.
        assertEquals(Arrays.asList("4 cans chickpeas, drained", "3 cups coconut milk", "2 onion, chopped"),
                Arrays.asList(text(ingredient(activity, 0)), text(ingredient(activity, 1)), text(ingredient(activity, 2))));
        assertNotNull(findText(row(activity, "mainImg"), "30 min | Serves 8"));
        assertEquals(Arrays.asList("8", "3 cups coconut milk"), Arrays.asList(stored("servings"), stored("ingredients").split("\n")[1]));
        // The shopping entry is rewritten, not joined by a second one.
        assertEquals(Arrays.asList("3 cups coconut milk"), shoppingList());
    }

    @Test
    public void buttonHiddenForOtherLanguagesAndServingsNotANumber() throws Exception {
        MainActivity activity = openRecipe("Fluffy Pancakes");
        assertEquals(View.VISIBLE, servingsButton(activity).getVisibility());

        Bundle bundle = new Bundle();
        // The servings value "Serves" holds no digits, so there is no count to scale from and the
        // button must be invisible.
        bundle.putSerializable("recipe", new Recipe(new JSONObject().put("name", "Stew").put("short_code", "stew")
                .put("ingredients", "1 onion").put("servings", "Serves")));
        Navigation.findNavController(activity, R.id.frame_container).navigate(R.id.recipeFragmentDestination, bundle);
        waitForRecipePage(activity);
        assertEquals(View.INVISIBLE, servingsButton(activity).getVisibility());

        // Under the "de" language pref the next activity hides the button even for a numeric
        // servings value.
        prefs().edit().putString("lang", "de").commit();
        MainActivity german = openRecipe("Chickpea Curry");
        assertEquals(View.INVISIBLE, servingsButton(german).getVisibility());
    }

    @Test
    public void setNewIngredientsServingTakesOnlyNonBlankIngredients() throws Exception {
        Recipe recipe = new Recipe(new JSONObject().put("ingredients", "2 eggs\n1 cup milk").put("servings", "4 servings"));
        // Null, empty and whitespace-only text are all refused, and both fields keep their old
        // values.
        for (String bad : new String[]{null, "", " \n "}) {
            assertFalse(recipe.setNewIngredientsServing(bad, 8));
        }
        assertEquals(Arrays.asList("4 servings", "2 eggs\n1 cup milk"), Arrays.asList(recipe.getServings(), recipe.getIngredients()));

        // Success stores the bare count "8" in place of "4 servings" and keeps the text as given;
        // getIngredientsArrayList drops the blank line.
        assertTrue(recipe.setNewIngredientsServing("4 eggs\n\n2 cups milk", 8));
        assertEquals(Arrays.asList("8", "4 eggs\n\n2 cups milk"), Arrays.asList(recipe.getServings(), recipe.getIngredients()));
        assertEquals(Arrays.asList("4 eggs", "2 cups milk"), recipe.getIngredientsArrayList());
    }

    private static View servingsButton(MainActivity activity) {
        return row(activity, "mainImg").findViewById(R.id.servings_button_layout);
    }

    // Taps the servings button and picks the count in its choice.
    private static void choose(MainActivity activity, int count) {
        servingsButton(activity).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Serves", shadowOf(dialog).getTitle().toString());
        // There are twelve items, and item k means k + 1 servings, so count 8 clicks item 7.
        assertEquals(12, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(count - 1);
        idle();
    }

    // The row of the recipe's ingredient number i (from 0).
    private static View ingredient(MainActivity activity, int i) {
        // The position of ingredient 0 plus i. Scrolling and idling first matter because
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        int position = Rows.position((RecipeDetailAdapter) recipeList(activity).getAdapter(), "ingredients") + i;
        recipeList(activity).scrollToPosition(position);
        idle();
        return recipeList(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rel_ingretext);
    }

    private static String text(View ingredientRow) {
        return texts(ingredientRow).get(0);
    }

    private static String stored(String column) {
        // The column name is joined into the SQL, so only fixed names are passed; if chickpeacurry
        // has no favourites row, the test fails.
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM " + DatabaseHelper.TABLE_FAVOURITES + " WHERE " + DatabaseHelper.COLUMN_SHORT_CODE + "=?", new String[]{"chickpeacurry"})) {
            assertTrue("no stored recipe", cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private static List<String> shoppingList() {
        List<String> out = new ArrayList<>();
        try (Cursor cursor = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT " + DatabaseHelper.COLUMN_INGREDIENT + " FROM " + DatabaseHelper.TABLE_SHOPPING, null)) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        }
        return out;
    }
}
