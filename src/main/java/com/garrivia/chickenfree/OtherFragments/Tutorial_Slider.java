/*
 * A plain Activity with no fragments: onCreate fills the shared screen_text layout with a title
 * and a body made of two string resources joined by a blank line.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import fit.recipes.healthy.food.R;

/**
 * The fork tutorial: what forking does and its steps.
 */
public class Tutorial_Slider extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_text);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.fork_tutorial_promt_title);
        ((TextView) findViewById(R.id.screen_text)).setText(getString(R.string.fork__promt) + "\n\n" + getString(R.string.screen_tutorial_steps));
    }
}
