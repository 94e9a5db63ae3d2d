/*
 * Turns an HTTP status code and a JSON response body into one success verdict, plus an optional
 * error message. The constructor scans the body for a success flag. isSucccess then requires both
 * status 200 and that flag. message holds the server's text when the flag is false or unreadable.
 * getLoginStatus reads a separate field and uses none of the stored state.
 */
package th.ai.norlenia.ctrl.model;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataModel {
	private int ajaxStatus;
	private boolean isSuccessCallback;
	private String message;
	
	public MetaDataModel(int ajaxStatus, JSONObject jsonObject){
		this.ajaxStatus = ajaxStatus;
		
		try {
			// If the "success" value is not a boolean, getBoolean throws and the catch below
			// treats the response as failed.
			this.isSuccessCallback = isSuccessCallback(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			this.isSuccessCallback = false;
			message = getErrorMessage(jsonObject);
		}
		
	}
	
    /**
     * Matches the key case-insensitively, so "Success" and "success" both count, and a body with
     * no such key yields true. For {"Success":false,"Message":"Bad"} the result is false and
     * message becomes "Bad".
     */
    private boolean isSuccessCallback(JSONObject jsonObject) throws JSONException {
        Iterator<String> iter = jsonObject.keys();

        boolean result = true;

        while (iter.hasNext()) {
            String key = iter.next();

            if (key.toLowerCase().equals("success")) {
                if (!jsonObject.getBoolean(key)) {
                    result = false;
                    this.message = getErrorMessage(jsonObject);
                }
            }
        } //end while
        return result;
    }
    
    private String getErrorMessage(JSONObject jsonObject) {

        String msg = null;

        try {
            // Prefers lowercase "message" and falls back to "Message"; if neither exists,
            // getString throws and null is returned.
            msg = jsonObject.getString(jsonObject.has("message") ? "message" : "Message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }
    
    public String getLoginStatus(JSONObject jsonObject) {
        String loginStatus = null;

        try {
            loginStatus = jsonObject.getString("loginStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return loginStatus;
    }
    
    public boolean isSucccess() {
        return this.ajaxStatus == HttpURLConnection.HTTP_OK
                && this.isSuccessCallback;
    }
    
    // Getter Setter:
    public int getAjaxStatus() {
        return ajaxStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    // End Getter Setter
}
