/*
 * Shows the stored shopping list as a flat list of text rows. onViewCreated reads every row of the
 * shopping table sorted by recipe name and then id. It adds a bold heading row whenever the recipe
 * name changes, followed by one plain row per ingredient. RowsAdapter keeps three parallel lists
 * (text, heading flag, click listener) that add always grows together. show attaches the adapter
 * and reveals the empty message when nothing was added.
 */
package com.garrivia.chickenfree.MainFragments;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import java.util.ArrayList;

import fit.recipes.healthy.food.R;

/**
 * The stored shopping list: each recipe's name followed by its ingredients.
 */
public class ShoppingList extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(BaseValues.shoppingListTitle);
        RowsAdapter rows = new RowsAdapter();
        // Sorting by recipe name first groups each recipe's ingredients together, which the
        // heading check below depends on; sorting by id second keeps each recipe's ingredients in
        // id order.
        Cursor cursor = DatabaseHelper.getInstance(getContext()).getReadableDatabase().query(DatabaseHelper.TABLE_SHOPPING,
                new String[]{DatabaseHelper.COLUMN_RECIPE_NAME, DatabaseHelper.COLUMN_INGREDIENT}, null, null, null, null,
                DatabaseHelper.COLUMN_RECIPE_NAME + ", " + DatabaseHelper.COLUMN_ID);
        try {
            // Starts as null so the first row always opens a heading, since a real name never
            // equals null.
            String recipeName = null;
            while (cursor.moveToNext()) {
                // Rows (Soup, salt), (Soup, water), (Tart, flour) give: Soup heading, salt, water,
                // Tart heading, flour.
                if (!cursor.getString(0).equals(recipeName)) {
                    recipeName = cursor.getString(0);
                    rows.add(recipeName, true, null);
                }
                rows.add(cursor.getString(1), false, null);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        RowsAdapter.show(view, rows, R.string.screen_shopping_empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the toolbar update is logged and swallowed, so onResume finishes
        // normally.
        try {
            ((MainActivity) getActivity()).updateToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows of text for the list screens; heading rows are bold.
     */
    static class RowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Index i of texts, headings and clicks all describe row i; add grows the three at once,
         * so they always have the same length.
         */
        final ArrayList<String> texts = new ArrayList<>();
        final ArrayList<Boolean> headings = new ArrayList<>();
        final ArrayList<View.OnClickListener> clicks = new ArrayList<>();

        /**
         * A null listener leaves the row with no click action; the shopping list passes null for
         * every row.
         */
        void add(String text, boolean heading, View.OnClickListener click) {
            texts.add(text);
            headings.add(heading);
            clicks.add(click);
        }

        // Puts the rows in fragment_list's list, or its empty text when there are none.
        static void show(View view, RowsAdapter rows, int emptyText) {
            RecyclerView recyclerView = view.findViewById(R.id.list_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setAdapter(rows);
            // Only a zero count touches the empty text; with rows present it keeps whatever
            // visibility the layout gives it.
            if (rows.getItemCount() == 0) {
                TextView empty = view.findViewById(R.id.empty_text);
                empty.setText(emptyText);
                empty.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the root
            // of the platform's simple_list_item_1 is a TextView, which the cast in
            // onBindViewHolder relies on.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(texts.get(position));
            // Typeface and listener are set on every bind, the normal case included, because a
            // recycled view may still carry the bold style or listener of an earlier row.
            textView.setTypeface(null, headings.get(position) ? Typeface.BOLD : Typeface.NORMAL);
            textView.setOnClickListener(clicks.get(position));
        }

        @Override
        public int getItemCount() {
            // texts decides the count; the other two lists match it because add fills all three.
            return texts.size();
        }
    }
}
