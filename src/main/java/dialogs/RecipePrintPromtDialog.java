/*
 * A dialog with no title bar that fills the shared text-screen layout with the premium title and
 * text. It shows the layout's button row and wires both buttons to dismiss. setOwnerActivity ties
 * it to the activity passed in.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fit.recipes.healthy.food.R;

/**
 * The premium prompt shown when a free limit is reached. No purchase can be made here, so
 * Upgrade only closes the prompt and the limit stays in force.
 */
public class RecipePrintPromtDialog extends Dialog {

    public RecipePrintPromtDialog(Context context, RecyclerView recyclerView, Activity activity) {
        super(context);
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_text);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.premiumFeature);
        ((TextView) findViewById(R.id.screen_text)).setText(R.string.screen_premium_text);
        // The button row is made visible explicitly here. One listener serves both buttons, since
        // each only closes the dialog.
        findViewById(R.id.screen_buttons).setVisibility(View.VISIBLE);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        findViewById(R.id.screen_positive).setOnClickListener(close);
        findViewById(R.id.screen_negative).setOnClickListener(close);
    }
}
