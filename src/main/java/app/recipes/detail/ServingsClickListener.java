/*
 * Shows a single-choice dialog of serving counts when the servings button is tapped, then starts
 * the adapter's ServingsUpdateTask with the count picked. The listener only holds the adapter and
 * the recipe's count; the rescaling itself is left to the task.
 */
package app.recipes.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import fit.recipes.healthy.food.R;

/**
 * Click listener of the servings button. It offers serving counts and lets the adapter's
 * ServingsUpdateTask rescale the recipe to the chosen one.
 */
public class ServingsClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;
    private final int serves;
    private final boolean validServes;

    public ServingsClickListener(RecipeDetailAdapter adapter, int serves, boolean validServes) {
        this.adapter = adapter;
        this.serves = serves;
        this.validServes = validServes;
    }

    @Override
    public void onClick(View view) {
        try {
            // serves is the recipe's count only when validServes is true. Otherwise it is the
            // default of 1, so the counts are offered with none marked as the current one.
            int checked = validServes ? serves - 1 : -1;
            // The list holds at least 12 counts and grows to reach the current one. For example,
            // serves 15 gives checked 14 and 15 entries, and serves 4 gives 12 entries with the
            // fourth checked.
            final String[] counts = new String[Math.max(12, checked + 1)];
            for (int i = 0; i < counts.length; i++) {
                // Entry i shows i + 1, so a picked index maps back to a count by adding 1.
                counts[i] = String.valueOf(i + 1);
            }
            new AlertDialog.Builder(adapter.context).setTitle("Serves").setSingleChoiceItems(counts, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                        // which is the zero-based index of the picked row, so picking "3" starts
                        // the task with 3; the inner-class form ties the task to this adapter.
                        adapter.new ServingsUpdateTask(which + 1).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).setNegativeButton(R.string.cancel, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
