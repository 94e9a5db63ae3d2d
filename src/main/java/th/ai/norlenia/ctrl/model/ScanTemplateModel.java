/*
 * Holds scan template details parsed from JSON and also loads a scan's UI JSON and template code
 * through Api. Loading chains two asynchronous requests. getScanUIJSON stores mainUIObj, then
 * getScanTemplateFromTemplateID stores the scan code, alert permission and description and hands
 * all four to the ScanTemplateInterface callback. The requests share state through fields of this
 * instance (callback, api, mainUIObj and the parsed results), so a second load started on the same
 * object overwrites them.
 */
package th.ai.norlenia.ctrl.model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;

public class ScanTemplateModel {
	/**
	 * Set by the Context constructor or by getScanUIJSON; the other constructors leave both this
	 * and api null.
	 */
	private ScanTemplateInterface 	callback;
	private int 				 	templateId;
	private String 				templateName;
	private int 		  				ownerType;
	private String showtypeId, 			broker, 
				  brokerIcon, 		ownerName, 
				  createDate, 		updateDate,
				  minright,	  		desc, 
				  ownerTypeText, 	showTypeText;
	/**
	 * Filled only by a successful template response or by setAllowAlert, and false until then.
	 */
	private boolean allowAlert;
	
	private Context context;
	private Api api;
	/**
	 * Stays null until the UI request made by getScanUIJSON succeeds.
	 */
	private JSONObject mainUIObj;
	private JSONObject scanCode;
	private String templateDescription;
	
	public ScanTemplateModel(){
		
	}
	
	public ScanTemplateModel(Context context, ScanTemplateInterface call){
		this.context 	= context;
		this.callback 	= call;	
		this.api = new Api(context);
	}
	
	/**
	 * Keys are read in order; the first missing key stops parsing and leaves that field and all
	 * later ones at their defaults.
	 */
	public ScanTemplateModel(JSONObject tmplPrm){
		try {
			this.templateId 	= tmplPrm.getInt("TemplateID");
			this.showtypeId 	= tmplPrm.getString("ShowTypeID");
			this.ownerType 		= tmplPrm.getInt("OwnerType");
			this.templateName = tmplPrm.getString("TemplateName");
			this.broker 		= tmplPrm.getString("Broker");
			this.brokerIcon 	= tmplPrm.getString("BrokerIcon");
			this.ownerName 	= tmplPrm.getString("OwnerName");
			this.createDate 	= tmplPrm.getString("Created");
			this.updateDate 	= tmplPrm.getString("Updated");
			this.minright	= tmplPrm.getString("MinRight");
			this.desc 		= tmplPrm.getString("Description");
			
			this.ownerTypeText = tmplPrm.getString("OwnerTypeText");
			this.showTypeText = tmplPrm.getString("ShowTypeText");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets only the id, so a load still needs getScanUIJSON to supply context, callback and api.
	 */
	public ScanTemplateModel(int tmplId){
		this.templateId = tmplId;
	}
	
	// Getter Setter
	public int getTemplateId() {
		return templateId;
	}

	public String getShowTypeId() {
		return showtypeId;
	}

	public int getOwnerType() {
		return ownerType;
	}


	public String getTemplateName() {
		return templateName;
	}

	public String getBroker() {
		return broker;
	}

	public String getBrokerIcon() {
		return brokerIcon;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getMinRight() {
		return minright;
	}

	public String getDesc() {
		return desc;
	}

	public String getShowTypeText() {
		return showTypeText;
	}

	public String getOwnerTypeText() {
		return ownerTypeText;
	}

	// End Getter Setter
	
	
	public boolean isAllowAlert() {
		return allowAlert;
	}

	public void setAllowAlert(boolean allowAlert) {
		this.allowAlert = allowAlert;
	}

	public JSONObject getMainUIObj() {
		return mainUIObj;
	}

	public JSONObject getSCanCodeList() {
		return scanCode;
	}

	public String getTemplateDescription() {
		return templateDescription;
	}

	/**
	 * The UI JSON is fetched first, and the template request starts only after
	 * Helper.isSuccessAjaxResponse accepts that status. This way mainUIObj is set before it is
	 * handed to the callback. A failed status of either request calls onScanUIJSONCallbackFailed.
	 */
	public void getScanUIJSON(Context context, ScanTemplateInterface call){
		this.context 	= context;
		this.callback 	= call;
		this.api = new Api(context);
		api.getScanUIJSON(new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				if (Helper.isSuccessAjaxResponse(status.getCode())) {
					mainUIObj = jsonObject;
					getScanTemplateFromTemplateID();
				} else {
					callback.onScanUIJSONCallbackFailed();
				}
			}
		});
	}
	
	/**
	 * Needs api and callback already set, otherwise the call ends in a NullPointerException. When
	 * it is called directly rather than through getScanUIJSON, mainUIObj is whatever an earlier
	 * load left, possibly null.
	 */
	public void getScanTemplateFromTemplateID(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// templateId is 0 unless a constructor set it.
		params.put("templateid", this.templateId);
		
		api.getScanTemplate(params, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				
				if (Helper.isSuccessAjaxResponse(status.getCode())) {
					
					try {
						// ScanCode arrives as a JSON string and is parsed into an object here.
						scanCode = new JSONObject(jsonObject.getString("ScanCode"));
						allowAlert = jsonObject.getBoolean("IsAllowAlert");
						templateDescription = jsonObject.getString("Description");
						callback.onScanUIJSONCallbackSuccess(mainUIObj, scanCode, templateDescription, allowAlert);
					} catch (JSONException e) {
						// A missing or malformed field ends here; the exception is only printed
						// and neither callback method runs.
						e.printStackTrace();
					}
				} else {
					callback.onScanUIJSONCallbackFailed();
				}
			}
		});
	}

	
}
