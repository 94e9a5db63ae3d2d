/*
 * Validates a response by its status code and JSON body. Success is fixed at construction as
 * status 200, while the error message is built on first request and then cached. Subclasses can
 * override the two protected build methods to change either rule.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJSONResponseValidator implements JSONResponseValidator {

	protected int responseStatus;
	protected JSONObject jsonObject;
	protected boolean isSuccess;
	protected String errorMessage;


	
	// Constructor
	
	public BaseJSONResponseValidator(int responseStatus, JSONObject jsonObject)
	{
		super();
		
		this.responseStatus = responseStatus;
		this.jsonObject = jsonObject;
        // buildIsSuccess runs inside the constructor, so an override sees the subclass's fields
        // before their initializers have run.
        this.isSuccess = buildIsSuccess(responseStatus, jsonObject);
		errorMessage = null;
	}
	
	
	// Override attrs

	public boolean isSuccess()
	{
		return this.isSuccess;
	}
	
	public String getErrorMessage()
	{
		// A null field means the message is not yet built; the built value is never null, so the
		// lookup runs at most once.
		if (errorMessage == null) errorMessage = buildErrorMessage(responseStatus, jsonObject);
		
		return this.errorMessage;
	}
	
	public int getResponseStatus()
	{
		return this.responseStatus;
	}
	
	// Protected methods
	
	protected String buildErrorMessage(int responseStatus, JSONObject jsonObject)
	{
		String errorMessage = "";
		
		try
		{
			JSONObject errorObject = jsonObject.getJSONObject("error");
			errorMessage = errorObject.getString("message");
		}
		catch (JSONException error)
		{
			// A missing "error" object or "message" key leaves the empty string as the result,
			// which is then cached like any other message.
			error.printStackTrace();
		}
		
		return errorMessage;
	}

	protected boolean buildIsSuccess(int responseStatus, JSONObject jsonObject)
	{
		if (responseStatus == 200)	return true;
		else						return false;
	}
	
}
