/*
 * Wraps an AjaxCallback so that, after the library's own handling, each reply is routed by status
 * class to onSuccess or onError. Subclasses override those two hooks, which do nothing here.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public class BaseAjaxCallback<T> extends AjaxCallback<T> {
    public static final int STATUS_OK = 200;
    public static final int STATUS_NETWORK = 100;
    public static final int STATUS_FORMAT = 300;
    public static final int STATUS_NOTFUND = 400;
    public static final int STATUS_SERVER_ERR = 500;
    private Context context;

    public BaseAjaxCallback() {
    }

    public BaseAjaxCallback(Context context) {
        this.context = context;
    }

    @Override
    public void callback(String url, T object, AjaxStatus status) {
        super.callback(url, object, status);
        switchActivityByStatus(url, object, status);
    }

    public void onSuccess(String url, T object, AjaxStatus status) {
    }

    public void onError(String url, T object, AjaxStatus status) {
    }

    public void switchActivityByStatus(String url, T object, AjaxStatus status) {
        //Status Code 500 as Server Error
        int statusCode = Math.abs(status.getCode() / 100) * 100;
        switch (statusCode) {
            case STATUS_OK:
                onSuccess(url, object, status);
                break;
            case STATUS_NETWORK:  // Network Error Case
            case STATUS_FORMAT:
            case STATUS_NOTFUND:
            case STATUS_SERVER_ERR:
                Log.w("API Call Error", status.getMessage() + "(" + status.getCode() + ")");
                Log.w("API Call Error", "URL: " + url);
                onError(url, object, status);
                break;

        }
    }


    /**
     * Check on attribute success or Sucess for true value
     */
    protected boolean isReturnNotSuccess(JSONObject jom) {
        if (jom != null) {
            // True for null input or when neither Success nor success is true; e.g.
            // {"success":true} gives false and {} gives true.
            if (jom.optBoolean("Success", false) == false && (jom.optBoolean("success", false) == false)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}
