/*
 * Loads a page of recipes from the server for the category in its arguments, or "home" without
 * one, and shows them as two-column cards. Tapping a card passes that Recipe to the recipe
 * destination. The same response updates shared state on MainActivity: recipesList receives the
 * loaded recipes, and the static exploreCategories list is refilled from the response's explore
 * entries. A failed request or an unreadable answer shows the load-failed text instead of the
 * grid.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import fit.recipes.healthy.food.R;

/**
 * A category's recipes from the server in a two-column grid. Without a "category" argument it is
 * the home screen (dbname "home"). The server's explore categories are kept for the recipe page.
 */
public class GridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MainActivity activity = (MainActivity) getActivity();
        // With no arguments, or no "category" in them, the home page is loaded.
        Category category = getArguments() == null ? null : (Category) getArguments().getSerializable("category");
        String dbname = category == null ? "home" : category.getDbname();
        activity.setTitle(category == null ? getString(R.string.app_name) : category.getName());

        final RecyclerView recyclerView = view.findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        final TextView emptyText = view.findViewById(R.id.empty_text);

        // The page parameter is the URL-encoded dbname; for home with language "en" the query is
        // "?page=home&lang=en&appversion=1".
        String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page=" + URLEncoder.encode(dbname) + activity.baseValues.append_UrlParameters();
        activity.baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON object with a "recipes" array; "explore" may be
                    // missing.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    ArrayList<Recipe> recipes = new ArrayList<>();
                    JSONArray recipesJson = obj.getJSONArray("recipes");
                    for (int i = 0; i < recipesJson.length(); i++) {
                        recipes.add(new Recipe(recipesJson.getJSONObject(i)));
                    }
                    // Assigned only after every recipe has parsed, so a bad entry leaves the
                    // previous list in place.
                    activity.recipesList = recipes;

                    JSONArray exploreJson = obj.optJSONArray("explore");
                    // Cleared before refilling, so a response without "explore" leaves the list
                    // empty rather than holding the previous page's entries.
                    MainActivity.exploreCategories.clear();
                    for (int i = 0; exploreJson != null && i < exploreJson.length(); i++) {
                        Category explore = new Category();
                        // optString gives "" for a missing key, so an incomplete entry is still
                        // added.
                        explore.setName(exploreJson.getJSONObject(i).optString("name"));
                        explore.setDbname(exploreJson.getJSONObject(i).optString("dbname"));
                        explore.setImgUrl(exploreJson.getJSONObject(i).optString("img"));
                        MainActivity.exploreCategories.add(explore);
                    }
                    recyclerView.setAdapter(new GridAdapter(recipes));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure goes to onFailure, so it shows the same load-failed text
                    // as a network error.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                emptyText.setText(R.string.screen_load_failed);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The home screen has no up arrow.
            ((MainActivity) getActivity()).updateToolbar(true, false, getArguments() != null && getArguments().containsKey("category"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each Recipe to a card; it is the same list object just stored in recipesList.
     */
    class GridAdapter extends RecyclerView.Adapter<GridAdapter.CardHolder> {

        final ArrayList<Recipe> recipes;

        GridAdapter(ArrayList<Recipe> recipes) {
            this.recipes = recipes;
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_related, parent, false));
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            final Recipe recipe = recipes.get(position);
            // Made visible on every bind, so a recycled holder always shows the card and the
            // rating bar.
            holder.cardView.setVisibility(View.VISIBLE);
            holder.nameView.setText(recipe.getRecipeName());
            holder.timeView.setText(recipe.getDuration());
            holder.ratingBar.setRating(recipe.getRating());
            holder.ratingBar.setVisibility(View.VISIBLE);
            // Downloaded through the loader set up in MainActivity, so the image URL also passes
            // through toServer.
            ImageLoader.getInstance().displayImage(recipe.getImgUrl(), holder.thumbView);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The Recipe itself is passed as a Serializable, so the recipe page needs no
                    // second request.
                    bundle.putSerializable("recipe", recipe);
                    NavHostFragment.findNavController(GridFragment.this).navigate(R.id.recipeFragmentDestination, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            return recipes.size();
        }

        class CardHolder extends RecyclerView.ViewHolder {
            final TextView nameView, timeView;
            final RatingBar ratingBar;
            final ImageView thumbView;
            final View cardView;

            /**
             * The card's views are looked up once here, so binding does not search the view tree
             * on every scroll.
             */
            CardHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.dishname);
                timeView = view.findViewById(R.id.time_text_grid);
                ratingBar = view.findViewById(R.id.ratingBar);
                thumbView = view.findViewById(R.id.thumb1);
                cardView = view.findViewById(R.id.grid_card);
            }
        }
    }
}
