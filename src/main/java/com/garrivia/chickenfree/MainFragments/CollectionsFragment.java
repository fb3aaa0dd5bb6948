/*
 * Lists every collection as a header row followed by its recipes, read from the collection-recipes
 * table, using ShoppingList.RowsAdapter. Tapping a recipe row calls
 * MainActivity.openRecipeFromShortCode with the stored short code, which fetches the recipe and
 * navigates to its page. The title comes from the "category" argument, which must be present.
 */
package com.garrivia.chickenfree.MainFragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import fit.recipes.healthy.food.R;

/**
 * Every collection with the recipes it holds; tapping a recipe opens it.
 */
public class CollectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MainActivity activity = (MainActivity) getActivity();
        activity.setTitle(((Category) getArguments().getSerializable("category")).getName());
        ShoppingList.RowsAdapter rows = new ShoppingList.RowsAdapter();
        for (Collection collection : activity.baseValues.db_sqlite_operations_collections.readAllCollections(true, "")) {
            // Header rows are added with true and no click listener.
            rows.add(collection.getName(), true, null);
            // One query per collection, ordered by COLUMN_ID, reads each recipe's name and its
            // original short code.
            Cursor cursor = DatabaseHelper.getInstance(activity).getReadableDatabase().query(DatabaseHelper.TABLE_COLLECTION_RECIPES,
                    new String[]{DatabaseHelper.COLUMN_RECIPE_NAME, DatabaseHelper.COLUMN_SHORT_CODE_ORIGINAL},
                    DatabaseHelper.COLUMN_COLLECTION_NAME + "=?", new String[]{collection.getName()}, null, null, DatabaseHelper.COLUMN_ID);
            try {
                while (cursor.moveToNext()) {
                    // Copied into finals so each row's listener keeps its own name and code after
                    // the cursor moves on.
                    final String name = cursor.getString(0);
                    final String shortCode = cursor.getString(1);
                    rows.add(name, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.openRecipeFromShortCode(shortCode, name, false, NavHostFragment.findNavController(CollectionsFragment.this));
                        }
                    });
                }
            } finally {
                // Closed even when reading a row throws.
                cursor.close();
            }
        }
        ShoppingList.RowsAdapter.show(view, rows, R.string.screen_collections_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ((MainActivity) getActivity()).updateToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
