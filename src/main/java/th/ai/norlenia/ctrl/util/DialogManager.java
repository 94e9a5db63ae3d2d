/*
 * Shows AlertDialogs with a title and either a message or a WebView. Each has one OK button or a
 * positive and negative pair, and button presses are reported through an OnDialogClick. Each
 * method builds, creates and shows its dialog at once, so it needs a Context that can host a
 * dialog. Button labels come from the caller or, in the shorter overloads, from the app's string
 * resources.
 */
package th.ai.norlenia.ctrl.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.ai.market_anyware.ksec.R;

public class DialogManager {


    public static void showOKDialog(Context context, String title, String message, String okButton, OnDialogClick onDialogClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(
                okButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed here, and the button then just closes the
                        // dialog; showErrorDialog relies on this.
                        if (onDialogClick == null)return;
                        onDialogClick.onPositiveClick();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every method is a no-op by default; the dialogs here call only onPositiveClick and
     * onNegativeClick, never onClick.
     */
    public static abstract class OnDialogClick {
        public void onClick(int which) {
        }

        public void onPositiveClick() {
        }

        public void onNegativeClick() {
        }
    }

    public static void showErrorDialog(Context context, String message) {
        // The title and button text come from the error and ok string resources, and no callback
        // is given.
        showOKDialog(context, context.getString(R.string.error), message, context.getString(R.string.ok), null);
    }

    public static void showCustomOKCancelDialog(Context context, String title, String message, String okButton, String cancelButton, OnDialogClick onDialogClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(
                okButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is used without a null check, so a non-null one is
                        // required.
                        onDialogClick.onPositiveClick();
                    }
                });

        builder.setNegativeButton(
                cancelButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogClick.onNegativeClick();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the same dialog, labeling its buttons with the ok and cancel string resources.
     */
    public static void showCustomOKCancelDialog(Context context, String title, String message, OnDialogClick onDialogClick) {
        showCustomOKCancelDialog(context, title, message, context.getString(R.string.ok), context.getString(R.string.cancel), onDialogClick);
    }

    public static void showCustomWebViewDialog(Context context, String title, WebView webView, String yesTxt, String noTxt, OnDialogClick onDialogClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        // The WebView takes the place of a message. Because it becomes the dialog's content view,
        // it must not already have a parent.
        builder.setView(webView);

        builder.setPositiveButton(
                yesTxt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // As with the OK/Cancel dialog, onDialogClick must be non-null.
                        onDialogClick.onPositiveClick();
                    }
                });

        builder.setNegativeButton(
                noTxt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogClick.onNegativeClick();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


}
