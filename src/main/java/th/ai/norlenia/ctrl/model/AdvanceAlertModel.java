/*
 * Holds one advance-alert scan template: its id, its name, whether it is active and whether it is
 * the default. It is either filled from one JSON object by the JSON constructor or created empty
 * and filled through the setters.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scan template used as an alert ("advance alert"), from the "ScanTemplateAlert" list of
 * ListAlert.
 */
public class AdvanceAlertModel {
	private int templateID;
	private String templateName;
	private boolean isActive;
	private boolean isDefault;

	/**
	 * An empty model has id 0, a null name and both flags false until the setters fill it.
	 */
	public AdvanceAlertModel() {

	}

	/**
	 * TemplateID, TemplateName, IsActive and IsDefaultTemplate are all required.
	 */
	public AdvanceAlertModel(JSONObject json) throws JSONException {
		// org.json's getters throw JSONException when a key is missing or its value cannot be
		// converted. getInt also takes a numeric string, and getBoolean the strings "true" and
		// "false".
		this.templateID = json.getInt("TemplateID");
		this.templateName = json.getString("TemplateName");
		this.isActive = json.getBoolean("IsActive");
		this.isDefault = json.getBoolean("IsDefaultTemplate");
	}

	public int getTemplateID() {
		return templateID;
	}

	public void setTemplateID(int templateID) {
		this.templateID = templateID;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
