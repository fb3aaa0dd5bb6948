/*
 * Runs the app's first-launch onboarding inside a ViewPager whose swiping is turned off, so pages
 * change only through setCurrentItem calls. In normal mode SlideAdapter supplies three pages
 * (welcome, topic chip picking, sign-in). When the "signUp" argument is the string "true",
 * SignUpAdapter supplies a single sign-in page instead and no chips are loaded. LoadChipsTask
 * fetches the chip groups into topChips and records its progress in state, which advanceSlide
 * polls every half second before it moves from the welcome page to the chip page. Each chip tap
 * updates selectedChips and calls followCategory, which sends a follow or unfollow request and
 * stores it in the local database when the server answers with "true". finishOnboarding either
 * presses back (sign-up mode) or saves the "onboarding" preference and restarts MainActivity.
 */
package com.garrivia.chickenfree.MainFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.widget.LoginButton;
import com.foodsearchx.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.CatList;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.util.CustomViewPager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class OnboardingSlideFragment extends Fragment {

    /**
     * Assigned in onViewCreated, where its adapter is chosen from signUp and paging is disabled.
     * Only advanceSlide and the chip page's continue card move it.
     */
    public CustomViewPager viewPager;

    /**
     * Image loader singleton, fetched once in onViewCreated; the pages use it to show their large
     * header images with displayOptions.
     */
    ImageLoader imageLoader;

    /**
     * Caches each image on disk and in memory, clears the view before loading, and fades the
     * bitmap in over 800 ms.
     */
    DisplayImageOptions displayOptions;

    /**
     * Indefinite snackbar asking the user to wait; advanceSlide shows it while state is still 0
     * and dismisses it once state becomes 1 or 2.
     */
    Snackbar snackbar;

    /**
     * Taken from MainActivity when available, otherwise built fresh. It supplies the HTTP clients,
     * URL parameters, local database helper and login flags used throughout this class.
     */
    BaseValues baseValues;

    SlideAdapter slideAdapter;

    /**
     * True only when the fragment argument "signUp" holds the exact string "true". It switches to
     * the single-page SignUpAdapter, skips chip loading, and makes finishOnboarding just press
     * back.
     */
    public boolean signUp = false;

    SignUpAdapter signUpAdapter;

    // 0 = chips still loading, 1 = chips loaded, 2 = loading failed
    int state = 0;
    /**
     * Guards the call to MainActivity.onSignInPageShown so it happens at most once per fragment
     * instance, whether the sign-in page is reached through the third slide or through
     * SignUpAdapter.
     */
    boolean pageSignInShown = false;

    /**
     * Total number of child chips across all groups once a response is parsed. It starts at 10 and
     * is reset to 0 before counting; afterwards only its comparison with 16 matters.
     */
    int chipCount = 10;

    /**
     * Minimum number of selected chips the continue card on the chip page requires. It stays 5
     * unless a parsed response holds fewer than 16 chips, in which case it drops to 3.
     */
    int requiredCount = 5;

    /**
     * Null until a response has been parsed; while it is null or empty, the chip page shows its
     * progress wheel instead of chips.
     */
    ArrayList<CatList> topChips = null;
    ArrayList<CatList> allChips = new ArrayList<>();
    /**
     * Holds the category db names (not display names) of selected chips. Every add is guarded by a
     * contains check, so each name appears once and size() is the number of distinct chips chosen.
     */
    ArrayList<String> selectedChips = new ArrayList<>();

    /**
     * Sends the follow or unfollow request for one category and, on a positive answer, mirrors it
     * in the local following table. The caller has already changed the chip's colour and
     * selectedChips, so a failed or negative response leaves the UI and the local table out of
     * step. When offline it shows createRetryDialog, which calls this method again with the same
     * three arguments.
     */
    private void followCategory(boolean follow, String category, String name) {
        try {

            // The follow flag goes into the query twice, as followCat and as follow, and both
            // carry the same value.
            String followString = "&follow=true";

            if(!follow) {
                followString = "&follow=false";
            }

            String url = "";

            // Both branches join the service address decoded from Base64 with the URL-encoded
            // category, the follow parameters and the shared parameters from BaseValues; only the
            // followCat value differs.
            if(follow) {
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw",Base64.DEFAULT)) + "?followCat=true&category=" + URLEncoder.encode(category) + followString + baseValues.append_UrlParameters();
            } else {
                url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw",Base64.DEFAULT)) + "?followCat=false&category=" + URLEncoder.encode(category) + followString + baseValues.append_UrlParameters();
            }

            if(BaseValues.isOnline(getContext(), true)) {

                baseValues.get_asyncObj().get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {

                            // The body counts as success when its lower-cased text contains "true"
                            // anywhere; any other body, including an empty one, stores nothing.
                            if(new String(response).toLowerCase().contains("true")) {

                                // The writable database is opened just for this insert and closed
                                // right after, so insertFollowing runs between openWritable and
                                // close.
                                baseValues.db_sqlite_operations_clearables.openWritable();
                                baseValues.db_sqlite_operations_clearables.insertFollowing(category, name, follow);
                                baseValues.db_sqlite_operations_clearables.close();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored: no dialog is shown and the local table is not
                    // touched.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable t) {
                    }

                    @Override
                    public void onRetry(int retryNo) {
                    }
                });
            } else {
                // Offline taps send nothing; the dialog's retry button repeats the call with the
                // same follow flag, category and name.
                createRetryDialog(follow, category, name).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the onboarding chip groups and turns the JSON into topChips. It moves state from 0
     * to 1 on success, or to 2 on an empty or broken response, and advanceSlide reads state on the
     * main thread to decide where to go. It is started from onViewCreated when online and again
     * from the no-connection dialog's retry button.
     */
    public class LoadChipsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // Requests the grid endpoint with page=home and type=onboard. If appending the
                // shared parameters throws, the request still goes out without them.
                String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvZ3JpZC5waHA=", Base64.DEFAULT)) + "?page=home&type=onboard";

                try {
                    url = url + baseValues.append_UrlParameters();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reset on every run, so a retry after a failure reports loading again until the
                // new response arrives.
                state = 0;

                // The callbacks below are the only place where state, topChips, chipCount and
                // requiredCount are written.
                baseValues.get_syncObj().get(getActivity(),url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        try {

                            // Expected shape: an object "home" holding an array "topChips". Each
                            // entry has a "name" and a "children" array whose entries carry "name"
                            // (shown) and "category" (the key used for following). A missing
                            // "home" or "topChips" throws to the outer catch, which sets state to
                            // 2.
                            JSONObject jsonObject = new JSONObject(new String(response));

                            JSONObject home_object = jsonObject.getJSONObject("home");

                            JSONArray top = home_object.getJSONArray("topChips");

                            // topChips is replaced with a new list, so a second load does not
                            // append groups to the first.
                            topChips = new ArrayList<>();

                            if(top != null) {

                                // Counting restarts from zero so the default of 10 is not added to
                                // the real total.
                                chipCount = 0;

                                for (int i = 0; i < top.length(); i++) {

                                    CatList catList = new CatList();

                                    JSONObject mainObj = top.getJSONObject(i);

                                    catList.setName(mainObj.getString("name"));
                                    // The group's name serves as both its display name and its db
                                    // name.
                                    catList.setDbName(mainObj.getString("name"));

                                    ArrayList<Category> categories = new ArrayList<>();

                                    JSONArray catobject = mainObj.getJSONArray("children");

                                    // A child lacking "name" or "category" is skipped on its own,
                                    // and the rest of the group still loads. A group without
                                    // "children" throws to the outer catch instead, which marks
                                    // the whole load as failed even if earlier groups were added.
                                    for(int j=0; j < catobject.length(); j++) {
                                        try {
                                            Category category = new Category();
                                            category.setName(catobject.getJSONObject(j).getString("name"));
                                            // The "category" value becomes the db name that
                                            // selectedChips, isFollowing and followCategory all
                                            // use.
                                            category.setDbname(catobject.getJSONObject(j).getString("category"));

                                            categories.add(category);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    catList.setChildCatArrayList(categories);

                                    try {
                                        // Example: groups with 4, 5 and 6 children give chipCount
                                        // 15.
                                        chipCount = chipCount + categories.size();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    topChips.add(catList);
                                    // State only becomes 1 after at least one group has been
                                    // added.
                                    state = 1;
                                }
                                // An empty topChips array counts as failed, as there are no chips to show.
                                if (topChips.isEmpty()) {
                                    state = 2;
                                }
                            }

                            try {
                                // With 15 chips, as above, requiredCount becomes 3; with 16 or
                                // more it stays 5. The check is skipped when parsing throws
                                // earlier, which leaves requiredCount at its previous value.
                                if(chipCount < 16) {
                                    requiredCount = 3;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            // Any parse error marks the load as failed, so advanceSlide ends
                            // onboarding instead of showing an empty chip page.
                            state = 2;
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] error, Throwable t) {
                        try {
                            // An HTTP failure also counts as failed, with the same effect on
                            // advanceSlide.
                            state = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Refreshes SlideAdapter on the main thread once doInBackground returns. Because
         * getItemPosition returns POSITION_NONE, the pager rebuilds its pages, so the chip page
         * picks up topChips and hides its wheel. slideAdapter is assigned in onViewCreated after
         * the task starts; this still works because onPostExecute cannot run until onViewCreated
         * has returned on the main thread.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                slideAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when chips cannot be loaded because the device is offline. Retry checks the connection
     * again and either shows a fresh copy of this dialog or starts a new LoadChipsTask. Exit
     * finishes the activity, and cancelling with back or a tap outside forwards to the activity's
     * back handling.
     */
    public AlertDialog createNoConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(fit.recipes.healthy.food.R.string.no_connection))
                .setMessage(getString(fit.recipes.healthy.food.R.string.no_internet))
                .setPositiveButton(getString(fit.recipes.healthy.food.R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            // Still offline: a new dialog is built each time, so the user can keep
                            // retrying until the connection returns.
                            if(!BaseValues.isOnline(getActivity(), true)) {
                                createNoConnectionDialog().show();
                            } else {

                                LoadChipsTask loadChipsTask = new LoadChipsTask();
                                // Runs on the shared thread pool so it does not wait behind other
                                // AsyncTasks on the default serial executor.
                                loadChipsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Exit ends the activity without marking onboarding as done.
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // Goes through the activity's back dispatcher, which reaches the
                            // callback registered in onCreate while this fragment is started.
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        return  alertDialogBuilder.create();
    }

    /**
     * Same dialog as createNoConnectionDialog, but retry repeats followCategory with the captured
     * arguments. If the device is still offline at retry, it shows createNoConnectionDialog, whose
     * own retry reloads the chips rather than repeating the follow.
     */
    public AlertDialog createRetryDialog(boolean follow, String category, String name) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(fit.recipes.healthy.food.R.string.no_connection))
                .setMessage(getString(fit.recipes.healthy.food.R.string.no_internet))
                .setPositiveButton(getString(fit.recipes.healthy.food.R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {

                            if(!BaseValues.isOnline(getActivity(), true)) {
                                createNoConnectionDialog().show();
                            } else {

                                followCategory(follow, category, name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        return  alertDialogBuilder.create();
    }

    /**
     * Registers a back callback tied to this fragment's lifecycle. While the fragment is at least
     * started, every back press, including the onBackPressed calls made in this class, goes to
     * MainActivity.handleBackPress instead of the default back behaviour.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBackPress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved language before inflating, so the layout's strings resolve in that
     * language.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The language code is stored under "lang" in preferences named after the package,
            // with "en" as the default.
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String restoredText = prefs.getString("lang", "en");

            Locale locale = new Locale(restoredText);

            // English needs no locale change; any other code, even an unknown one, is passed to
            // MainActivity.setLocale.
            if(!restoredText.equals("en")) {
                MainActivity.setLocale(getActivity(), locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inflater.inflate(fit.recipes.healthy.food.R.layout.onboarding_viewpager, container, false);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hides the main screen's nav bar, search bar, drawer and up arrow so onboarding fills the
     * screen. The drawer call has its own try, so a failure there still lets the up arrow be
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            ((MainActivity) getActivity()).navBar.setVisibility(View.GONE);

            ((MainActivity) getActivity()).searchBar.setVisibility(View.GONE);

            try {
                ((MainActivity) getActivity()).drawer.setDrawerEnabled(false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a separate try so the action bar state is set even if the hiding above failed.
        try {
            ((MainActivity) getActivity()).setActionBarState(true, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up shared objects, reads the mode argument, starts chip loading and attaches the right
     * adapter. The order matters: baseValues must be set before LoadChipsTask runs because the
     * task builds its URL from it, and viewPager must be found before any adapter is attached.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            try {
                if (imageLoader == null) {
                    imageLoader = ImageLoader.getInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Anchored to MainActivity's root view; it is created here but only shown by
                // advanceSlide.
                snackbar = Snackbar.make(((MainActivity) getActivity()).rootView, fit.recipes.healthy.food.R.string.pls_wait_recomendations, Snackbar.LENGTH_INDEFINITE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Reuses MainActivity's instance, so this fragment works with the same clients and
                // database helper object as the activity.
                baseValues = ((MainActivity) getActivity()).baseValues;

                if(baseValues == null) {
                    // Fallback when MainActivity has no BaseValues yet or the cast fails, so later
                    // code does not see a null baseValues.
                    baseValues = new BaseValues(getActivity(), null, null);
                }
            } catch (Exception e) {
                baseValues = new BaseValues(getActivity(), null, null);
            }

            try {
                displayOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                        .resetViewBeforeLoading(true)
                        .build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Missing arguments throw inside this block and are swallowed, which leaves signUp
                // false; any value other than "true" also keeps normal mode.
                if(getArguments().containsKey("signUp")) {
                    if(getArguments().getString("signUp") != null) {
                        if(getArguments().getString("signUp").equals("true")) {
                            signUp = true;
                        }
                    }
                }

            } catch (Exception e) {

            }

            // Chips are loaded only in normal mode, because sign-up mode has no chip page.
            if(!signUp) {
                try {
                    if(BaseValues.isOnline(getContext(), true)) {
                        LoadChipsTask loadChipsTask = new LoadChipsTask();
                        loadChipsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        createNoConnectionDialog().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Created in both modes because it is also the fallback adapter when SignUpAdapter
                // cannot be set up.
                slideAdapter = new SlideAdapter(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                BaseValues.logAnalytics("On boarding", "On boarding page shown", BaseValues.selected_language, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewPager = (CustomViewPager) view.findViewById(fit.recipes.healthy.food.R.id.viewpager);

            if(!signUp) {
                viewPager.setAdapter(slideAdapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Page 2 is the sign-in page. MainActivity is told about it once, and only
                        // when no user is logged in.
                        if(position == 2) {
                            try {
                                if(!pageSignInShown && !BaseValues.logged_in) {
                                    ((MainActivity) getActivity()).onSignInPageShown();
                                    pageSignInShown = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int scrollState) {

                    }
                });
            } else {
                try {
                    signUpAdapter = new SignUpAdapter(getContext());
                    viewPager.setAdapter(signUpAdapter);
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int scrollState) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the three-page flow if the sign-up adapter or its listener
                    // fails to attach.
                    viewPager.setAdapter(slideAdapter);
                }
            }

            try {
                // With paging off, the user cannot swipe past the chip page without reaching
                // requiredCount; only code moves the pager.
                viewPager.setPagingEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sign-up mode has a page to rebuild. SignUpAdapter's POSITION_NONE makes
     * notifyDataSetChanged re-create that page, so its buttons match the current login flags.
     */
    public void refreshSignUp() {
        try {
            if(signUp) {
                signUpAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // When direct is false the user is asked to confirm skipping the sign up first
    public void finishOnboarding(boolean direct, boolean logCompletion) {

        // Outcome by case: in sign-up mode, both direct and non-direct calls just press back. In
        // normal mode, a direct call saves the onboarding flag and restarts MainActivity at once,
        // logging completion only when logCompletion is true. A non-direct call asks first, and
        // confirming does the same restart while always logging "signup skipped".
        try {
            refreshSignUp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(!direct) {

                if(signUp) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The negative button only cancels the dialog, which leaves the user on the
                    // sign-in page.
                    new AlertDialog.Builder(getContext())
                            .setMessage(fit.recipes.healthy.food.R.string.skip_signup)
                            .setPositiveButton(fit.recipes.healthy.food.R.string.skip, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {
                                        // Written before the restart; apply updates the in-memory
                                        // preferences at once, so the value is already set when
                                        // the new activity starts.
                                        BaseValues.prefs.edit().putBoolean("onboarding", true).apply();

                                        Intent intent = new Intent(getActivity(),MainActivity.class);
                                        // NEW_TASK together with CLEAR_TOP starts MainActivity
                                        // with the "target" extra set to "none"; the current
                                        // activity is finished just before the start call.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("target", "none");
                                        getActivity().finish();

                                        startActivity(intent);

                                        try {
                                            // Both events are logged after the restart is
                                            // requested, so a logging failure cannot stop it.
                                            BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                            BaseValues.logAnalytics("On boarding", "signup skipped", BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(fit.recipes.healthy.food.R.string.signup2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();

                }
            } else {
                if(signUp) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Same restart as the confirmed-skip path above.
                        BaseValues.prefs.edit().putBoolean("onboarding", true).apply();

                        Intent intent = new Intent(getActivity(),MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("target", "none");
                        getActivity().finish();

                        startActivity(intent);

                        // advanceSlide passes false here when loading failed, so a failed chip
                        // load ends onboarding without counting as completed; the chip page passes
                        // true.
                        if(logCompletion) {
                            try {
                                BaseValues.logAnalytics("On boarding", "completed", BaseValues.selected_language, false);
                                BaseValues.logAnalytics("On boarding", "signup completed", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Polls the loading state every half second until the chips request has finished
    void advanceSlide() {
        // Each call arms a one-shot 500 ms timer and re-arms itself from onFinish while state is
        // 0. Example: tapped at 0 ms with the response arriving at 1200 ms, the checks at 500 and
        // 1000 ms find state 0 and show the snackbar, and the check at 1500 ms finds state 1 and
        // moves to the chip page. Each tap on the welcome card starts its own chain.
        try {

            CountDownTimer countDownTimer = new CountDownTimer(500, 500) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        // State 1 means at least one chip group loaded, so the chip page has
                        // content.
                        if(state == 1) {
                            try {
                                snackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                viewPager.setCurrentItem(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                BaseValues.logAnalytics("On boarding", "get started clicked", BaseValues.selected_language, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(state == 2) {
                            try {
                                snackbar.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A failed load skips the chip and sign-in pages and ends onboarding
                            // directly, without logging completion.
                            finishOnboarding(true, false);

                        } else if(state == 0) {
                            try {
                                snackbar.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Polling has no limit: while the request is pending, this keeps
                            // re-arming every 500 ms.
                            advanceSlide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            countDownTimer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three pages on demand: 0 is the welcome page, 1 the chip picker filled from topChips,
     * and 2 the sign-in page.
     */
    private class SlideAdapter extends PagerAdapter {

        private Context context;

        public SlideAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object o) {
            // instantiateItem returns the page's root view itself, so the page key and the view
            // are the same object.
            return view== o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages.
            // That is how the chip page picks up loaded data, and it means chip views are
            // recreated with their colours derived again from selectedChips.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Stays null if inflation throws, and null is then returned to the pager.
            ViewGroup result=null;

            if(position==0) {
                try {
                    result=(ViewGroup) LayoutInflater.from(context).inflate(fit.recipes.healthy.food.R.layout.onbarding_layout0, container,false);
                    container.addView(result);

                    try {
                        // The header image URL is the service address decoded from Base64 plus
                        // onboarding=home and the shared parameters. The image loader fetches it
                        // asynchronously, so the page can appear before the image does.
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw",Base64.DEFAULT))  + "?onboarding=home" + baseValues.append_UrlParameters(), ((ImageView)result.findViewById(fit.recipes.healthy.food.R.id.largeImg)), displayOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView our_newTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.our_newTxt);

                        TextView cookbooktxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.cookbooktxt);

                        TextView textSmall1 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall1);
                        TextView textSmall11 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall11);
                        TextView textSmall12 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall12);

                        TextView textSmall2 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall2);

                        // When the running package name differs from one fixed value, the heading
                        // text is replaced with the app_name string.
                        if(!getContext().getPackageName().equals("com.garrivia.cookbook")) {
                            cookbooktxt.setText(getContext().getString(R.string.app_name));
                        }

                        // Underlines the terms and privacy links; textSmall1's new flags are taken
                        // from textSmall12's current flags plus underline.
                        textSmall1.setPaintFlags(textSmall12.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        textSmall12.setPaintFlags(textSmall12.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        textSmall1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // The terms page opens through MainActivity.openWebPage with
                                    // the localised title and this fragment's nav controller; the
                                    // privacy link below works the same way.
                                    String heading = getString(fit.recipes.healthy.food.R.string.termsofuse);

                                    ((MainActivity) getActivity()).openWebPage("http://app.example/openurl/http://app.example/terms.php" + baseValues.getUrlParameters(), heading, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    BaseValues.logAnalytics("On boarding", "terms of use clicked", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        textSmall12.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    String heading = getString(fit.recipes.healthy.food.R.string.privacy_policy);

                                    ((MainActivity) getActivity()).openWebPage("http://app.example/openurl/http://app.example/privacy.php" + baseValues.getUrlParameters(), heading, false, NavHostFragment.findNavController(OnboardingSlideFragment.this));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    BaseValues.logAnalytics("On boarding", "privacy policy clicked", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        TextView cattitletext1 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.cattitletext1);

                        FrameLayout cardSingleList = (CardView) result.findViewById(fit.recipes.healthy.food.R.id.cardSingleList);

                        // Tapping the welcome card does not move at once; advanceSlide first waits
                        // for the chip load to finish.
                        cardSingleList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    advanceSlide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else if(position==1) {
                try {

                    LayoutInflater inflater = LayoutInflater.from(context);

                    result=(ViewGroup) inflater.inflate(fit.recipes.healthy.food.R.layout.onbarding_layout1, container,false);

                    ScrollView scrollViewChips = (ScrollView) result.findViewById(fit.recipes.healthy.food.R.id.scrollViewChips);
                    LinearLayout linearWrapper = (LinearLayout) result.findViewById(fit.recipes.healthy.food.R.id.banner_rel_main);
                    LinearLayout linSingleList = (LinearLayout) result.findViewById(fit.recipes.healthy.food.R.id.linSingleList);

                    // The page is attached to the container before chips are filled in; groups are
                    // inflated into linearWrapper afterwards.
                    container.addView(result);

                    try {
                        TextView our_newTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.our_newTxt);

                        TextView cattitletext = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.cattitletext1);

                        TextView subheader1 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.subheader1);

                        TextView subheadNew = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.subheadNew);

                        FrameLayout cardSingleList = (CardView) result.findViewById(fit.recipes.healthy.food.R.id.cardSingleList);

                        // There are three cases, matching the chip click handler below. With none
                        // selected, it asks for requiredCount chips. With requiredCount or more,
                        // it clears the text and turns the title red. Otherwise it asks for the
                        // rest; e.g. 2 of 5 selected asks for 3 more.
                        if(selectedChips.size() == 0) {
                            subheader1.setText(getString(fit.recipes.healthy.food.R.string.select_atleast) + " " + requiredCount + " " + getString(fit.recipes.healthy.food.R.string.collections_from_above));
                            cattitletext.setBackgroundColor(Color.parseColor("#999999"));
                        } else if(selectedChips.size() > requiredCount - 1){
                            subheader1.setText("");
                            cattitletext.setBackgroundColor(Color.parseColor("#FD525A"));
                        } else {
                            int  i = (requiredCount - selectedChips.size());
                            subheader1.setText(getString(fit.recipes.healthy.food.R.string.please_sel) + " " + i + " " + getString(fit.recipes.healthy.food.R.string.more_txt));
                            cattitletext.setBackgroundColor(Color.parseColor("#999999"));
                        }

                        cardSingleList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // A count at or below zero means enough chips are chosen; e.g.
                                    // 6 selected with requiredCount 5 gives -1 and the page moves
                                    // on.
                                    int i = (requiredCount - selectedChips.size());
                                    if(i <= 0) {
                                        // Waits 500 ms, then goes to the sign-in page if no user
                                        // is logged in, or ends onboarding as completed if one
                                        // already is.
                                        CountDownTimer countDownTimer = new CountDownTimer(500, 500) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                            }

                                            @Override
                                            public void onFinish() {
                                                try {
                                                    if(!BaseValues.logged_in) {
                                                        try {
                                                            viewPager.setCurrentItem(2);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            BaseValues.logAnalytics("On boarding", "next clicked", BaseValues.selected_language, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        finishOnboarding(true, true);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        };

                                        countDownTimer.start();

                                    } else {
                                        // Too few chips: the toast gives the same "please select k
                                        // more" text as the subheader.
                                        Toast.makeText(getContext(), getString(fit.recipes.healthy.food.R.string.please_sel) + " " + i + " " + getString(fit.recipes.healthy.food.R.string.more_txt), Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        //Top Chips
                        if (topChips != null && topChips.size() > 0) {
                            // One group view per topChips entry, each holding a title and a
                            // flexbox of its children; a group that throws is skipped and the rest
                            // still render.
                            for (int i = 0; i < topChips.size(); i++) {
                                try {

                                    // Inflated against result for layout parameters but not
                                    // attached; it is added to linearWrapper once its chips are in
                                    // place.
                                    final ViewGroup horiView = (ViewGroup) inflater.inflate(fit.recipes.healthy.food.R.layout.onboard_topchip_wrap_view, result, false);

                                    CatList catLis = topChips.get(i);

                                    try {
                                        TextView chipGroupTitle = (TextView) horiView.findViewById(fit.recipes.healthy.food.R.id.our_newTxt);

                                        chipGroupTitle.setText(catLis.getName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    ViewGroup flexibox = (FlexboxLayout) horiView.findViewById(fit.recipes.healthy.food.R.id.flexibox);

                                    for (int j = 0; j < catLis.getChildCatArrayList().size(); j++) {

                                        final Category category = catLis.getChildCatArrayList().get(j);

                                        ViewGroup chipViewWrapper = (ViewGroup) inflater.inflate(fit.recipes.healthy.food.R.layout.onboard_topchip_new_chips, flexibox, false);

                                        TextView topchiptext = (TextView) chipViewWrapper.findViewById(fit.recipes.healthy.food.R.id.topchiptext);

                                        topchiptext.setText(category.getName());

                                        try {

                                            // Chips the user already follows in the local table
                                            // are pre-selected on each build, so earlier choices
                                            // survive a page rebuild.
                                            if(!selectedChips.contains(category.getDbname())) {
                                                if(baseValues.db_sqlite_operations_clearables.isFollowing(category.getDbname())) {
                                                    selectedChips.add(category.getDbname());
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Selected chips show red with white text. Unselected
                                        // chips keep the layout's own colours until toggled off,
                                        // when they get the grey colours from the remove branch.
                                        if(selectedChips.contains(category.getDbname())) {
                                            topchiptext.setBackgroundColor(Color.parseColor("#FD525A"));
                                            topchiptext.setTextColor(Color.parseColor("#FFFFFF"));
                                        }

                                        CardView topchipview = (CardView) chipViewWrapper.findViewById(fit.recipes.healthy.food.R.id.topchipview);
                                        topchipview.setCardBackgroundColor(Color.parseColor("#e4e4e4"));

                                        chipViewWrapper.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {

                                                    // Toggles membership: an unselected chip is added
                                                    // and followed, and a selected one is removed and
                                                    // unfollowed. The colour changes immediately, before
                                                    // the server answers.
                                                    if(!selectedChips.contains(category.getDbname())) {
                                                        selectedChips.add(category.getDbname());
                                                        topchiptext.setBackgroundColor(Color.parseColor("#FD525A"));
                                                        topchiptext.setTextColor(Color.parseColor("#FFFFFF"));

                                                        // The db name goes to the server and the local
                                                        // record; the display name is stored alongside it.
                                                        followCategory(true , category.getDbname(), category.getName());

                                                        try {
                                                            BaseValues.logAnalytics("On boarding", "top chip selected", BaseValues.selected_language, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            // On phones, only the first selection scrolls the
                                                            // chip list down by the height of linSingleList.
                                                            if(selectedChips.size() == 1) {
                                                                if(BaseValues.isPhone) {
                                                                    scrollViewChips.smoothScrollBy(0, linSingleList.getHeight());
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    } else {
                                                        // Removes the single stored copy, since duplicates
                                                        // are never added.
                                                        selectedChips.remove(category.getDbname());
                                                        topchiptext.setBackgroundColor(Color.parseColor("#DDDDDD"));
                                                        topchiptext.setTextColor(Color.parseColor("#5A5A5A"));
                                                        followCategory(false, category.getDbname(), category.getName());

                                                        try {
                                                            BaseValues.logAnalytics("On boarding", "top chip removed", BaseValues.selected_language, false);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    // Recomputes the subheader with the same rules used
                                                    // when the page was built.
                                                    if(selectedChips.size() == 0) {
                                                        subheader1.setText(getString(fit.recipes.healthy.food.R.string.select_atleast) + " " + requiredCount + " " + getString(fit.recipes.healthy.food.R.string.collections_from_above));
                                                        cattitletext.setBackgroundColor(Color.parseColor("#999999"));
                                                    } else if(selectedChips.size() > requiredCount - 1){
                                                        subheader1.setText("");
                                                        cattitletext.setBackgroundColor(Color.parseColor("#FD525A"));
                                                    } else {
                                                        int  i = (requiredCount - selectedChips.size());
                                                        subheader1.setText(getString(fit.recipes.healthy.food.R.string.please_sel) + " " + i + " " + getString(fit.recipes.healthy.food.R.string.more_txt));
                                                        cattitletext.setBackgroundColor(Color.parseColor("#999999"));
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        flexibox.addView(chipViewWrapper);
                                    }

                                    linearWrapper.addView(horiView);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                ProgressWheel progressWheel = (ProgressWheel) result.findViewById(fit.recipes.healthy.food.R.id.progress_wheel);
                                // Chips are present, so the loading wheel is hidden; the else
                                // branch keeps it visible for a null or empty topChips.
                                progressWheel.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ProgressWheel progressWheel = (ProgressWheel) result.findViewById(fit.recipes.healthy.food.R.id.progress_wheel);
                                progressWheel.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(position==2) {
                try {
                    result=(ViewGroup) LayoutInflater.from(context).inflate(fit.recipes.healthy.food.R.layout.onbarding_layout2, container,false);
                    container.addView(result);

                    try {
                        // Same header image source as the welcome page, but with
                        // onboarding=signup.
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw",Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), ((ImageView)result.findViewById(fit.recipes.healthy.food.R.id.largeImg)), displayOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView our_newTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.our_newTxt);

                        TextView cookbooktxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.cookbooktxt);

                        TextView textSmall1 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall1);
                        TextView textSmall11 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall11);
                        TextView textSmall12 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall12);

                        TextView textSmall2 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall2);

                        textSmall2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // A non-direct finish in normal mode asks the user to confirm
                                    // skipping before onboarding ends.
                                    finishOnboarding(false, true);

                                    BaseValues.logAnalytics("On boarding", "skip clicked", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        //Facebook Login
                        TextView fbTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.fbTxt);
                        FrameLayout cardFacebook = (CardView) result.findViewById(fit.recipes.healthy.food.R.id.cardFacebook);
                        // The user does not tap the Facebook LoginButton directly; the card
                        // forwards its clicks to it with performClick.
                        final LoginButton loginButton = (LoginButton) result.findViewById(fit.recipes.healthy.food.R.id.authButton);
                        try {
                            loginButton.setReadPermissions("email");
                            loginButton.setReadPermissions("user_friends");
                            loginButton.setReadPermissions("public_profile");
                            loginButton.setReadPermissions("user_birthday");
                            loginButton.setReadPermissions("user_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This last call passes all five read permissions together in one list.
                        loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        cardFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    try {

                                        loginButton.performClick();

                                        try {
                                            BaseValues.logAnalytics("On boarding", "fb signin clicked", BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        //Google Signin
                        TextView googleTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.googleTxt);
                        FrameLayout cardGoogle = (CardView) result.findViewById(fit.recipes.healthy.food.R.id.cardGoogle);
                        cardGoogle.performClick();
                        // MainActivity starts Google sign-in; this page does not watch for the
                        // result.
                        cardGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    ((MainActivity) getActivity()).startGoogleSignIn();

                                    try {
                                        BaseValues.logAnalytics("On boarding", "google sign in clicked", BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The returned view becomes the page key that isViewFromObject compares against.
            return result;
        }
    }

    /**
     * Single-page adapter for sign-up mode, showing sign-in options that follow the current
     * Facebook and Google login flags; refreshSignUp rebuilds it after login changes.
     */
    private class SignUpAdapter extends PagerAdapter {

        private Context context;

        public SignUpAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object o) {
            return view== o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup result=null;

            if(position == 0) {
                try {
                    try {
                        // Building this page counts as the sign-in page being shown, with the same
                        // once-only guard as the third slide.
                        if(!pageSignInShown && !BaseValues.logged_in) {
                            ((MainActivity) Objects.requireNonNull(getActivity())).onSignInPageShown();
                            pageSignInShown = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Uses a separate layout from the three-page flow's sign-in page.
                    result = (ViewGroup) LayoutInflater.from(context).inflate(fit.recipes.healthy.food.R.layout.new_onbarding_layout2, container, false);
                    container.addView(result);

                    try {
                        imageLoader.displayImage(new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va2FwcC5pbi9SSUEvbm9sYW5BcGkucGhw", Base64.DEFAULT)) + "?onboarding=signup" + baseValues.append_UrlParameters(), ((ImageView) result.findViewById(fit.recipes.healthy.food.R.id.largeImg)), displayOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        TextView our_newTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.our_newTxt);

                        TextView cookbooktxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.cookbooktxt);

                        TextView textSmall1 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall1);
                        TextView textSmall11 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall11);
                        TextView textSmall12 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall12);

                        TextView textSmall2 = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.textSmall2);

                        textSmall2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {

                                    // In sign-up mode, finishOnboarding just presses back, so
                                    // skipping returns to the previous screen.
                                    finishOnboarding(false, true);

                                    BaseValues.logAnalytics("Sign in page", "skip clicked", BaseValues.selected_language, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Facebook Login
                    TextView fbTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.fbTxt);
                    CardView cardFacebook = (CardView) result.findViewById(fit.recipes.healthy.food.R.id.cardFacebook);

                    // The Facebook card is hidden in every branch below as well; its listener is
                    // still attached but cannot be tapped while the card is gone.
                    cardFacebook.setVisibility(View.GONE);

                    try {
                        final LoginButton loginButton = (LoginButton) result.findViewById(fit.recipes.healthy.food.R.id.authButton);
                        try {
                            loginButton.setReadPermissions("email");
                            loginButton.setReadPermissions("user_friends");
                            loginButton.setReadPermissions("public_profile");
                            loginButton.setReadPermissions("user_birthday");
                            loginButton.setReadPermissions("user_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email", "user_location", "user_birthday"));
                        cardFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    try {

                                        loginButton.performClick();

                                        try {
                                            BaseValues.logAnalytics("Sign in page", "fb signin clicked", BaseValues.selected_language, false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Google Signin
                    TextView googleTxt = (TextView) result.findViewById(fit.recipes.healthy.food.R.id.googleTxt);
                    FrameLayout cardGoogle = (CardView) result.findViewById(fit.recipes.healthy.food.R.id.cardGoogle);
                    try {
                        cardGoogle.performClick();
                        cardGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The same card toggles: it starts Google sign-in when not
                                    // logged in with Google and signs out when logged in.
                                    if (!baseValues.google_logged_in) {
                                        ((MainActivity) getActivity()).startGoogleSignIn();
                                    } else {
                                        ((MainActivity) getActivity()).googleSignOut();
                                    }

                                    try {
                                        BaseValues.logAnalytics("Sign in page", "google sign in clicked", BaseValues.selected_language, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // After 2 seconds the page is left only if a Google login is
                                    // active by then and the page is still shown. A sign-out, or a
                                    // slower sign-in, stays on this page.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (baseValues.google_logged_in && getActivity() != null) {
                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }, 2000);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Visibility by login: a Facebook login hides the Facebook card and makes the
                    // Google card invisible while it still takes space. A Google login shows the
                    // Google card with its text changed to the logout string. With neither, the
                    // Google card is shown as a sign-in option.
                    if (baseValues.google_logged_in == true || baseValues.fb_logged_in == true) {
                        if (baseValues.fb_logged_in == true) {
                            cardFacebook.setVisibility(View.GONE);
                            cardGoogle.setVisibility(View.INVISIBLE);
                            fbTxt.setText(fit.recipes.healthy.food.R.string.logout_fb);
                        } else if (baseValues.google_logged_in == true) {
                            cardFacebook.setVisibility(View.GONE);
                            cardGoogle.setVisibility(View.VISIBLE);
                            googleTxt.setText(fit.recipes.healthy.food.R.string.logout_fb);
                        }
                    } else {
                        cardFacebook.setVisibility(View.GONE);
                        cardGoogle.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Any exception after inflation is caught above, so a partly set-up page is still
            // returned.
            return result;
        }
    }
}
