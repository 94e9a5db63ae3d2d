/*
 * Fetches a Jitta URL scheme string from the server and passes it, with the server's own success
 * flag, to a GetJittaCallback.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;

public class GetJittaUrlServiceModel {

    public void getJittaUrlScheme(Context context , final GetJittaCallback cb) {

        Api api = new Api(context);
        api.getJittaUrlSchema(new AjaxCallback<JSONObject>(){

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // Logs the raw reply before the status check. A null body is logged as the text
                // "null".
                Helper.lazyLog ( String.valueOf(object) );
                if (status.getCode() == 200 ) {

                    try {
                        // On HTTP 200 the callback gets the body's Success value even when it is
                        // false. A missing Success or Data key reports (false, null) instead.
                        boolean success = object.getBoolean("Success");
                        String data = object.getString("Data");
                        cb.callback(success,data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cb.callback(false, null);
                    }
                } else {
                    cb.callback(false, null);
                }
            }
        });
    }

    public interface GetJittaCallback{
        void callback(boolean success , String data);
    }
}
