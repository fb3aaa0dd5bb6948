/*
 * Shares the adapter's package so it can read rowKeys; -1 means there is no such key.
 */
package app.recipes.detail;

/** Reads the recipe page's row keys for the tests. */
public class Rows {
    public static int position(RecipeDetailAdapter adapter, String key) {
        return adapter.rowKeys.indexOf(key);
    }
}
