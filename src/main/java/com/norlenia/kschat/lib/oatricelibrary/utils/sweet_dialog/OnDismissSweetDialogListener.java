/*
 * Callback that reports the type of sweet dialog that was dismissed.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.sweet_dialog;

public interface OnDismissSweetDialogListener {
    void onDismissDialog(int sweetDialogType);
}
