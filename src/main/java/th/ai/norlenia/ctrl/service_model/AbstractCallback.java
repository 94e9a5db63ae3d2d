/*
 * No-op base for asynchronous result callbacks; subclasses override only the outcomes they handle.
 */
package th.ai.norlenia.ctrl.service_model;

import org.json.JSONObject;

public abstract class AbstractCallback {
    void onFailure(int statusCode, JSONObject jsonObject){}
    void onFailure(int statusCode, String message){}
    void onSuccess(JSONObject jsonObject){}
}
