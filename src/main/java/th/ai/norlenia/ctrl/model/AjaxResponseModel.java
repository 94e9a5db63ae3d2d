/*
 * Turns an HTTP status code and a JSON body into a success flag and an error message, both
 * computed once in the constructor. Only a status of exactly 200 counts as success. The message
 * comes from the body's "error" object, or is empty when that object is absent.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AjaxResponseModel {

	private boolean isSuccessCallback;
	private String errorMessage;
	
	public AjaxResponseModel(int statusCode, JSONObject jsonObject) throws JSONException
	{
		super();
		
		this.isSuccessCallback = buildIsSuccessCallback(statusCode);
		this.errorMessage = buildErrorMessage(jsonObject);
	}
	
	public boolean isSuccessCallback()
	{
		return this.isSuccessCallback;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public void setErrorMessage(String _errorMessage)
	{
		errorMessage = _errorMessage;
	}

	
	// Privates
	
	private String buildErrorMessage(JSONObject jsonObject) throws JSONException
	{
		// If "error" is present but is not an object or has no "message", the JSONException
		// propagates out of the constructor.
		if (jsonObject.has("error"))
		{
			JSONObject errorObject = jsonObject.getJSONObject("error");
			
			String errorMessage = errorObject.getString ("message");
			
			return errorMessage;
		}
		
		return "";
	}

	private boolean buildIsSuccessCallback(int statusCode)
	{
		return statusCode == 200 ? true : false;
	}
}
