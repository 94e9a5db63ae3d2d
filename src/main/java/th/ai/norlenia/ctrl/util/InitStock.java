/*
 * An async task whose background step only posts work back to the Handler's thread. There it shows
 * a non-cancelable horizontal progress dialog with a maximum of 100 and starts a PostUpdate with
 * that dialog and the callback.
 */
package th.ai.norlenia.ctrl.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.ai.market_anyware.ksec.R;

public class InitStock extends AsyncTask<String, Integer, Boolean> {

    ProgressDialog dialog;
    Context context;
    Handler handler;
    UpdateStockCallback callback;

    public InitStock(Context mContext, UpdateStockCallback callBack) {
        context = mContext;
        dialog = new ProgressDialog(context);
        // The Handler is bound to the looper of the thread that constructs the task, so the task
        // must be built on the UI thread for the dialog to appear there.
        handler = new Handler();
        callback = callBack;

    }

    protected Boolean doInBackground(final String... args) {

        handler.post(new Runnable() {
            public void run() {
                // The cast requires an Activity context; a finishing Activity gets no dialog and
                // no PostUpdate.
                if (!((Activity) context).isFinishing()) {

                    dialog = new ProgressDialog(context);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.initial);
                    dialog.setMessage("Initial stock data, Please Wait.");
                    dialog.setMax(100);
                    dialog.show();
                    new PostUpdate(context, dialog, callback).execute();

                }

            }
        });

        // Returns true as soon as the work is posted, before the dialog appears.
        return true;
    }

}
