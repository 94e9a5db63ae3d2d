/*
 * Fetches the manual list through Api and gives the "data" array of the response to an OnReceived
 * listener, substituting an empty array when "data" is missing or is not an array.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;

public class ManualListService {

    private Api api;

    public ManualListService(Context context) {
        api = new Api(context);
    }

    public interface OnReceived {
        void receivedData(JSONArray data);
    }

    public void requestManualListJson(final OnReceived onReceived) {
        api.requestManualListJson(new BaseAjaxCallback<JSONObject>() {
            @Override
            public void onSuccess(String url, JSONObject json, AjaxStatus status) {
                super.onSuccess(url, json, status);
                // Starts empty so that the listener is still called with an array when parsing
                // fails.
                JSONArray data = new JSONArray();
                try {
                    data = json.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onReceived.receivedData(data);
            }
        });
    }

}
