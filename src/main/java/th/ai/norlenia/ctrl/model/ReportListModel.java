/*
 * Holds one flagged report entry: a date, a flag and a list of description items parsed from JSON,
 * or a plain key/value pair when built from two strings.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListModel {


	String SecuritySymbol;
	String FlagDate;
	String Flag;
	String key,value;
	JSONArray Description;

	public ReportListModel(){
		this.FlagDate = "Test";
		this.Flag = "Test";
		this.key = "Test";
		this.value = "Test";

	}

	public ReportListModel(String key,String value){
		this.key = key;
		this.value = value;

	}

	

	public ReportListModel(JSONObject obj) {
		try {
			this.FlagDate = obj.getString("FlagDate");
			this.Flag = obj.getString("Flag");
			// Description arrives as a string of JSON. Every backslash is stripped before parsing,
			// so {\"items\":[]} becomes {"items":[]}, and its "items" array is kept.
			String description = obj.getString("Description");
			
					description = description.replaceAll("\\\\", "");
					JSONObject jsObj = new JSONObject(description);
					this.Description = jsObj.getJSONArray("items");
				
		} catch (JSONException e) {
			// On error, fields read before the failure keep their values and the rest stay null.
			e.printStackTrace();
		}
	}

	public String getFlagDate() {
		return this.FlagDate;
	}
	public JSONArray getDescription() {
		return this.Description;
	}
	public String getKey() {
		return this.key;
	}
	public String getValue() {
		return this.value;
	}
	public String getFlag() {
		return this.Flag;
	}
}
