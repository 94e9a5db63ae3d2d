/*
 * Callback contract that receives a JSON response, a session string and an integer type.
 */
package th.ai.ksec.login2phrase;

import org.json.JSONObject;

public interface KSEncrptionCallback {
    public void callback(JSONObject response, String session, int type);
}
