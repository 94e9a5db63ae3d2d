/*
 * Overrides two hooks of BaseJSONResponseValidator. For success, the reply needs a true "success"
 * key, in any letter case, before the base check is consulted. The error message comes from
 * "message" or "Message".
 */
package th.ai.norlenia.ctrl.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MKAJSONResponseValidator extends BaseJSONResponseValidator {

    public MKAJSONResponseValidator(int httpResponseCode, JSONObject json) {
        super(httpResponseCode, json);
    }

    @Override
    protected boolean buildIsSuccess(int httpResponseCode, JSONObject json) {
        Iterator<String> keys = json.keys();
        boolean isSuccess = false;
        for (; keys.hasNext(); ) {
            String key = keys.next();
            try {
                if (key.toLowerCase().equals("success") && json.getBoolean(key)) {
                    isSuccess = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isSuccess) {
            return super.buildIsSuccess(httpResponseCode, json);
        }
        return false;
    }

    @Override
    protected String buildErrorMessage(int httpResponseCode, JSONObject json) {
        String message = "";
        try {
            message = json.getString(json.has("message") ? "message" : "Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }
}
