/*
 * Builds its WebView in code rather than from a layout and loads the page once in onCreateView,
 * reading every setting from the fragment arguments. onResume only sets the title and the toolbar,
 * so both come back each time the screen returns.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;

/**
 * Shows the page of the "url" argument (through the "server" setting) with the "title" argument
 * as the screen title. Cooking mode keeps the screen on.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // Links open inside the page view instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a "cookingmode" argument this is false, so the screen may turn off as usual.
        webView.setKeepScreenOn(getArguments().getBoolean("cookingmode", false));
        webView.loadUrl(((MainActivity) getActivity()).baseValues.toServer(getArguments().getString("url")));
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            String title = getArguments().getString("title");
            // A null or empty title leaves the activity's current title in place.
            if (title != null && !title.isEmpty()) {
                getActivity().setTitle(title);
            }
            ((MainActivity) getActivity()).updateToolbar(true, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
