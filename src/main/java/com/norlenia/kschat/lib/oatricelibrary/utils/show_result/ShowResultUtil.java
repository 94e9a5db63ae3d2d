/*
 * Shows short feedback to the user through one shared helper: snackbars anchored to a view, short
 * toasts from text or a string resource, and a modal alert with a single OK button. The only state
 * is the lazily created instance, so the methods need no particular call order.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.show_result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class ShowResultUtil {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static ShowResultUtil instance;

    public static ShowResultUtil getInstance() {
        if (instance == null) {
            instance = new ShowResultUtil();
        }
        return instance;
    }

    private ShowResultUtil() {
    }

    /**
     * LENGTH_INDEFINITE keeps the bar on screen until the action is tapped or it is dismissed some
     * other way. The tap is forwarded to listener.onClick, so listener must be non-null whenever
     * an action is given.
     */
    public void showSnackBar(final View parent, String message, String action, final OnActionClick listener) {
        Snackbar.make(parent, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick();
                    }
                })
                .show();
    }

    /**
     * LENGTH_LONG lets the bar hide itself, and no action is attached.
     */
    public void showSnackBar(final View parent, String message) {
        Snackbar.make(parent, message, Snackbar.LENGTH_LONG).show();
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context context, int messageResource) {
        Toast.makeText(context, messageResource, Toast.LENGTH_SHORT).show();
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog. Only the
     * OK button, whose handler dismisses it, closes it.
     */
    public void showDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
