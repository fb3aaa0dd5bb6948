/*
 * Fills a plain text screen from the launching intent: the title extra becomes the heading, and
 * the source and url extras are formatted into the screen_import_details string.
 */
package com.garrivia.chickenfree.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import fit.recipes.healthy.food.R;

/**
 * The import (fork) screen: shows the recipe it was opened for, from the "title", "source" and
 * "url" extras.
 */
public class ImportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which would otherwise find no views.
        setContentView(R.layout.screen_text);
        ((TextView) findViewById(R.id.screen_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.screen_import_details, getIntent().getStringExtra("source"), getIntent().getStringExtra("url")));
    }
}
