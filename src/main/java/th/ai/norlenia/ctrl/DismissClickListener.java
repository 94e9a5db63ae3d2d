/*
 * Button listener for a dialog that returns at once on click, keeping only the activity passed in.
 */
package th.ai.norlenia.ctrl;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    DismissClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        return;
    }
}
