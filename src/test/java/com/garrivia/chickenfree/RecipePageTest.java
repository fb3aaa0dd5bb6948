/*
 * Checks the home grid and the recipe detail page, whose rows are looked up by key through
 * row(activity, key) and Rows.position. The first tests use the recipes the app loads from the
 * server. The later ones open a made-up "Plain toast" recipe built from a JSON snippet with
 * page(activity, json), so each row's rules can be driven by which fields are present. home()
 * waits until MainActivity.recipesList is filled, because the related strip reads that list. texts
 * returns a row's strings in layout order, and helpers such as header and percentages pick entries
 * by their index in that order.
 */
package com.garrivia.chickenfree;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.recipes.detail.RecipeDetailAdapter;
import app.recipes.detail.Rows;
import fit.recipes.healthy.food.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home grid, the recipe page's rows, the links out of it; then the rules of those rows. */
public class RecipePageTest extends AppTest {

    @Test
    public void homeGridShowsTheHomeRecipesAndOpensOne() {
        MainActivity activity = start(true);
        View screen = activity.getWindow().getDecorView();
        waitUntil("the home grid", () -> findText(screen, "Fluffy Pancakes") != null);
        // Five recipes on the home grid; the related-strip offsets below work from that count.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.list_recycler)).getAdapter().getItemCount());
        assertTrue(texts(screen).containsAll(Arrays.asList("Chickpea Curry", "Vegetable Lasagne", "Red Lentil Soup")));
        tapRecipe(activity, screen, "Fluffy Pancakes");
    }

    @Test
    public void recipePageShowsTheServersRecipe() {
        MainActivity activity = openRecipe("Chickpea Curry");
        String[][] shown = {{"mainImg", "30 min | Serves 4"}, {"calorie", "420"}, {"composition", "48%"}, {"info", "Plant protein"},
                {"ingredients", "2 cans chickpeas, drained"}, {"comments", "Raj"}, {"share", "Share this recipe"},
                {"dmca", "Report a problem with this recipe"}};
        for (String[] s : shown) {
            // Rows fill in independently, so each text is waited for on its own.
            waitUntil(s[1], () -> findText(row(activity, s[0]), s[1]) != null);
        }
        View header = row(activity, "mainImg");
        assertEquals(4.5f, ((RatingBar) header.findViewById(R.id.ratingBar)).getRating(), 0);
        // The favourite icon is the outline one, and the ingredients row shows the add-to-shopping
        // icon. Both are checked by the resource id each drawable was created from.
        assertEquals(R.drawable.mt_favoutline, resource(header, R.id.recipe_img));
        // The image is expected to be a solid colour: the low 24 bits of
        // "chickpeacurry".hashCode() with full alpha added. Until a bitmap is shown, pixel returns
        // 0 and the wait goes on.
        waitUntil("the server's image", () -> pixel(activity) == (0xFF000000 | ("chickpeacurry".hashCode() & 0xFFFFFF)));
        assertEquals(R.drawable.mt_shoppingadd, resource(row(activity, "ingredients"), R.id.imagePlus));
        // Each direction step shows its number before its text.
        assertEquals(Arrays.asList("1", "Fry the onion and garlic until soft.", "2"), texts(row(activity, "directions")).subList(0, 3));
        assertTrue(strip(row(activity, "related")).getAdapter().getItemCount() > 2);
        assertTrue(strip(row(activity, "explore")).getAdapter().getItemCount() > 2);
    }

    @Test
    public void cocktailPageShowsItsCardsAndEquipment() {
        MainActivity activity = start(true);
        View screen = activity.getWindow().getDecorView();
        waitUntil("the home grid", () -> findText(screen, "Chickpea Curry") != null);
        ((RecyclerView) activity.findViewById(R.id.list_recycler)).scrollToPosition(4);
        // After scrolling to position 4 and idle(), the fifth grid item is laid out, so its title
        // can be found and tapped.
        idle();
        tapRecipe(activity, screen, "Classic Mojito");
        List<String> cards = texts(row(activity, "cocktailItem"));
        // The ABV card has a line break after the percent sign. The last four cards are the
        // equipment heading and its three items.
        assertTrue(cards.toString(), cards.containsAll(Arrays.asList("12% \nABV", "Cuba", "Highball glass", "Muddled", "Easy", "Chilled")));
        assertEquals(Arrays.asList("Equipment", "Shaker", "Strainer", "Jigger"), cards.subList(cards.size() - 4, cards.size()));
    }

    @Test
    public void relatedExploreInfoAndDockedCardOpenTheirScreens() {
        MainActivity activity = openRecipe("Chickpea Curry");
        // A related recipe opens its own page, whose info card then links to a category page in
        // the web view.
        tapRecipe(activity, row(activity, "related"), "Vegetable Lasagne");
        waitUntil("the info card", () -> findText(row(activity, "info"), "Family favourite") != null);
        tap(row(activity, "info"), "Family favourite");
        assertEquals("https://recipes.example/category/italian", url(activity));
        activity.handleBackPress();
        idle();
        RecyclerView explore = strip(row(activity, "explore"));
        // "Quick meals" sits at the end of the explore strip, so the strip is scrolled there first
        // so that card is bound.
        explore.scrollToPosition(explore.getAdapter().getItemCount() - 1);
        idle();
        tap(explore, "Quick meals");
        assertEquals("https://recipes.example/category/quick", url(activity));
        activity.handleBackPress();
        idle();
        tap(row(activity, "explore"), "Soups");
        // Explore entries that are not web links open the grid screen, with the Category passed as
        // "category".
        assertEquals("soups", ((Category) opened(activity, R.id.gridFragmentDestination).getSerializable("category")).getDbname());
        View screen = activity.getWindow().getDecorView();
        waitUntil("the Soups grid", () -> findText(screen, "Red Lentil Soup") != null);
        tapRecipe(activity, screen, "Red Lentil Soup");
        // The native ad card on the lentil soup page opens cooking mode for that recipe in the web
        // view.
        row(activity, "nativead").findViewById(R.id.relTapNativeAd).performClick();
        idle();
        assertEquals("https://recipes.example/cooking-mode.php?code=lentilsoup", url(activity));
    }

    @Test
    public void compositionAddsUpTo100WithFatTakingTheRemainder() throws Exception {
        MainActivity activity = home();
        // 120 + 80 + 90 kcal: 41.4%, 27.6%, 31.0%; fat shows what the truncation leaves.
        assertEquals(Arrays.asList("41%", "27%", "32%"), percentages(page(activity, "{'carb':'30','prot':'20','fat':'10'}")));
        // With only fat given, carbs and protein show "-" and fat gets the full 100%.
        assertEquals(Arrays.asList("-", "-", "100%"), percentages(page(activity, "{'fat':'10'}")));
        // A single value that is not a plain number, "30g", turns all three into "-".
        assertEquals(Arrays.asList("-", "-", "-"), percentages(page(activity, "{'carb':'30g','prot':'20','fat':'10'}")));
    }

    @Test
    public void relatedStripPagesByRecipeOffset() throws Exception {
        MainActivity activity = home();
        // recipeOffset is read when the page is built, so it is set before each page call.
        activity.recipeOffset = 1;
        RecyclerView strip = strip(row(page(activity, "{}"), "related"));
        // Five home recipes minus offset 1 leaves four. The strip shows those four, starting from
        // the second home recipe.
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals("Vegetable Lasagne", texts(strip.getChildAt(0)).get(0));
        activity.recipeOffset = 2; // fewer than four would remain: the whole list from the start
        strip = strip(row(page(activity, "{}"), "related"));
        assertEquals(5, strip.getAdapter().getItemCount());
        assertEquals("Chickpea Curry", texts(strip.getChildAt(0)).get(0));
    }

    @Test
    public void servingsTextForms() throws Exception {
        MainActivity activity = home();
        // The header line, and the servings button only for a count it can read.
        assertEquals(Arrays.asList("20 min | Serves 4 servings", "Servings"), header(page(activity, "{'duration':'20 min','servings':'4 servings'}")));
        // The servings text follows "Serves" exactly as given. An empty duration drops both the
        // duration and the " | " separator.
        assertEquals(Arrays.asList("Serves 2", "Servings"), header(page(activity, "{'duration':'','servings':'2'}")));
        // Servings of "-" hide both the "Serves" part and the servings button.
        assertEquals(Arrays.asList("15 min"), header(page(activity, "{'duration':'15 min','servings':'-'}")));
        // With neither field present, the header line falls back to the app name.
        assertEquals(Arrays.asList(activity.getString(R.string.app_name)), header(page(activity, "{}")));
    }

    @Test
    public void rowsWithoutDataStayHidden() throws Exception {
        MainActivity activity = home();
        // Keeps only two recipes for the related strip and two explore categories.
        activity.recipesList = new ArrayList<>(activity.recipesList.subList(0, 2));
        MainActivity.exploreCategories.subList(2, MainActivity.exploreCategories.size()).clear();
        assertEquals(Arrays.asList("90", "Calories", "Fat (g)", "Protein (g)", "Carbs (g)"), texts(row(page(activity, "{'cal':'90'}"), "calorie")));
        // Rows with no data are not in the adapter at all, so Rows.position gives -1.
        assertEquals(Arrays.asList(-1, -1), Arrays.asList(position(activity, "cocktailItem"), position(activity, "nativead")));
        waitUntil("no comments", () -> texts(row(activity, "comments")).equals(Arrays.asList("Comments (0)", "0 comments")));
        // One second of wall time lets any background fetch for the info row finish before the
        // rows are checked for being empty.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil("the attributes fetch", () -> System.currentTimeMillis() > settled);
        for (String key : new String[] {"info", "related", "explore"}) {
            assertTrue(key, texts(row(activity, key)).isEmpty());
        }
        page(activity, "{}");
        // A recipe with no fields has neither a calorie nor a composition row.
        assertEquals(Arrays.asList(-1, -1), Arrays.asList(position(activity, "calorie"), position(activity, "composition")));
    }

    private MainActivity home() {
        MainActivity activity = start(true);
        waitUntil("the home grid", () -> !activity.recipesList.isEmpty());
        return activity;
    }

    /** Opens the page of a recipe "Plain toast" with these fields, as the server would send it. */
    private static MainActivity page(MainActivity activity, String json) throws Exception {
        Bundle args = new Bundle();
        // org.json accepts single quotes, so the test snippets use them. Every page recipe gets
        // the same name and short_code added.
        args.putSerializable("recipe", new Recipe(new JSONObject(json).put("name", "Plain toast").put("short_code", "toast")));
        Navigation.findNavController(activity, R.id.frame_container).navigate(R.id.recipeFragmentDestination, args);
        idle();
        return activity;
    }

    private static void tapRecipe(MainActivity activity, View in, String name) {
        tap(in, name);
        // Waits until the header row shows the tapped name, so the caller sees the new page and
        // not the one it came from.
        waitUntil(name + "'s page", () -> recipeList(activity) != null && findText(row(activity, "mainImg"), name) != null);
    }

    private static List<String> header(MainActivity activity) {
        List<String> shown = texts(row(activity, "mainImg"));
        // Keeps the header line, which is the second text in the row, and the "Servings" label
        // when shown; retainAll keeps their order in the row.
        shown.retainAll(Arrays.asList(shown.get(1), "Servings"));
        return shown;
    }

    private static List<String> percentages(MainActivity activity) {
        List<String> shown = texts(row(activity, "composition"));
        // Texts 2, 4 and 6 are the carb, protein and fat percentages, the order the composition
        // test checks.
        return Arrays.asList(shown.get(2), shown.get(4), shown.get(6));
    }

    private static RecyclerView strip(View row) {
        return row.findViewById(R.id.catlist_recycleView);
    }

    private static int pixel(MainActivity activity) {
        Drawable image = ((ImageView) row(activity, "mainImg").findViewById(R.id.mainimg)).getDrawable();
        // Anything other than a bitmap gives 0, so placeholders count as not loaded.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getPixel(1, 1) : 0;
    }

    private static int resource(View row, int imageId) {
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static int position(MainActivity activity, String key) {
        // Returns -1 when the adapter has no row for the key, which rowsWithoutDataStayHidden
        // relies on.
        return Rows.position((RecipeDetailAdapter) recipeList(activity).getAdapter(), key);
    }

    private static String url(MainActivity activity) {
        return opened(activity, R.id.webViewFragmentDestination).getString("url");
    }

    /** The arguments of the current screen, which must be this destination. */
    private static Bundle opened(MainActivity activity, int destination) {
        NavController nav = Navigation.findNavController(activity, R.id.frame_container);
        // Fails at once if navigation went elsewhere; otherwise returns that back-stack entry's
        // arguments.
        assertEquals(destination, nav.getCurrentDestination().getId());
        return nav.getCurrentBackStackEntry().getArguments();
    }
}
