/*
 * Callback run when the user taps a snackbar's action button.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.show_result;

public interface OnActionClick {
    void onClick();
}
