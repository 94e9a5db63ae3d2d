/*
 * Runs stock-data initialisation off the main thread while driving a progress dialog, then reports
 * completion to an UpdateStockCallback. doInBackground hands this task to Api.initStock as its
 * AsyncProcessCallBack. Progress, completion and errors therefore arrive through onProcess,
 * onComplete and onError, not through the AsyncTask result, which is always null.
 */
package th.ai.norlenia.ctrl.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AsyncProcessCallBack;
import th.ai.norlenia.ctrl.Helper;

class PostUpdate extends AsyncTask<String, String, String> implements AsyncProcessCallBack {



    Context context;
    ProgressDialog dialog;
    PowerManager.WakeLock wakeLock;
    UpdateStockCallback callback;

    public PostUpdate(Context context, ProgressDialog dialog, UpdateStockCallback callback) {
        this.context = context;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... sUrl) {

        Api api = new Api(context);

        try {

            // Passes this object as the listener. The progress dialog is closed only by onComplete
            // or by the catch below.
            api.initStock(this);



        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    /**
     * Cancels the dialog only if it is still showing, then notifies the caller; onError never
     * invokes the callback.
     */
    @Override
    public void onComplete(int code, String message) {
        if(dialog.isShowing()){
            dialog.cancel();
        }

        callback.onUpdateComplete();
    }

    @Override
    public void onProcess(int status) {

        // status goes straight to setProgress, so it must be on the same scale as the dialog's
        // maximum.
        dialog.setProgress(status);

    }

    @Override
    public void onError(int code, String message) {
        showErrorDialog(message);
    }

    /**
     * Shows an alert with the app's dialog title and an OK button whose null listener simply
     * closes it. The local dialog shadows the progress-dialog field, which this method leaves
     * open.
     */
    private void showErrorDialog(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(Helper.getDialogTitleText(context))
                .setPositiveButton(context.getString(R.string.ok), null);

        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
