/*
 * Builds the recipe detail screen from the Recipe passed under the "recipe" argument.
 * onViewCreated sets the title, copies the docked fields and lays out an ordered list of row keys
 * with a matching list of ingredient indexes. It hands both lists to a RecipeDetailAdapter on a
 * vertical RecyclerView. The key order is the order of rows on screen, and a key repeats where a
 * row repeats, such as one "ingredients" key per ingredient line. onResume sets the toolbar each
 * time the screen returns.
 */
package com.garrivia.chickenfree.MainFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.recipes.detail.RecipeDetailAdapter;
import fit.recipes.healthy.food.R;

/**
 * The recipe page: one RecipeDetailAdapter row per key, only for the parts the recipe has data for.
 */
public class RecipeFragment extends Fragment {

    // The docked card (image, click target and its type) from the recipe's "docked" data.
    public String dockedImageUrl;
    public String dockedDeeplink;
    public String dockedType;
    // No ad service is used, so there is never a pop-in ad.
    public Object popInAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast ties this fragment to MainActivity, whose baseValues and rootView the adapter
        // below takes, so any other host activity throws ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        // The arguments must hold a Recipe under "recipe"; with no arguments or no recipe, the
        // calls that follow throw.
        Recipe recipe = (Recipe) getArguments().getSerializable("recipe");
        activity.setTitle(recipe.getRecipeName());
        dockedImageUrl = recipe.getDockedImageUrl();
        dockedDeeplink = recipe.getDockedDeeplink();
        dockedType = recipe.getDockedType();

        ArrayList<String> rowKeys = new ArrayList<>();
        rowKeys.add("mainImg");
        // The two nutrition rows come as a pair and appear when any one of the four values is
        // non-empty; for example cal "250" with the other three null still adds both rows.
        if (hasValue(recipe.getCalValue()) || hasValue(recipe.getProtValue()) || hasValue(recipe.getFatValue()) || hasValue(recipe.getCarbValue())) {
            rowKeys.add("calorie");
            rowKeys.add("composition");
        }
        // Only a recipe whose JSON had a "cocktail" object gets this row, placed after the
        // nutrition rows and before "info".
        if (recipe.isCocktail()) {
            rowKeys.add("cocktailItem");
        }
        rowKeys.add("info");
        rowKeys.add("ingredientsTitle");
        // One key per non-blank ingredient line, so a recipe with three lines gets three
        // "ingredients" rows straight after "ingredientsTitle".
        for (int i = 0; i < recipe.getIngredientsArrayList().size(); i++) {
            rowKeys.add("ingredients");
        }
        rowKeys.add("optionsMealPlan");
        rowKeys.add("directionsTitle");
        rowKeys.add("directions");
        // The docked row depends on the image URL alone; a docked object with a deeplink but no
        // "img" adds no row.
        if (dockedImageUrl != null) {
            rowKeys.add("nativead");
        }
        rowKeys.add("optionsStartCooking");
        rowKeys.add("comments");
        rowKeys.add("RelatedTitle");
        rowKeys.add("related");
        rowKeys.add("explore");
        rowKeys.add("share");
        rowKeys.add("dmca");

        // Indexed by row position: an "ingredients" row holds its ingredient's index, the
        // ingredient rows counting from 0 in order; other rows hold -1.
        ArrayList<Integer> ingredientIds = new ArrayList<>();
        int ingredient = 0;
        // With the keys mainImg, info, ingredientsTitle, ingredients, ingredients the result is
        // -1, -1, -1, 0, 1.
        for (String key : rowKeys) {
            ingredientIds.add(key.equals("ingredients") ? ingredient++ : -1);
        }

        RecyclerView recyclerView = view.findViewById(R.id.list_recycler);
        // Vertical and not reversed, so rows run top to bottom in rowKeys order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The row count passed is rowKeys.size(), and ingredientIds was built from the same list,
        // so both lists match that count in length.
        recyclerView.setAdapter(new RecipeDetailAdapter(activity, recipe, ingredientIds, rowKeys, rowKeys.size(), activity.baseValues, false,
                activity.rootView, Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), Typeface.DEFAULT, Typeface.DEFAULT,
                getParentFragmentManager(), ImageLoader.getInstance(), null, this, false, recyclerView, activity, null, NavHostFragment.findNavController(this)));
    }

    /**
     * Null and "" both count as no value; a string of spaces counts as a value.
     */
    private static boolean hasValue(String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed toolbar update, such as a missing or non-MainActivity host, is only logged, so
        // resuming never throws from here.
        try {
            ((MainActivity) getActivity()).updateToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
