/*
 * Reads a named chart color pattern from JSON, turning each string in the "Default" array into an
 * Android color int once, at construction. The other keys become empty strings when absent.
 */
package th.ai.norlenia.ctrl.model;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartColorPatternModel {
	private String genDate;
	private String patternName;
	private String backgroundColor;
	private int[] colorsList;
	
	public ChartColorPatternModel(JSONObject json){
		genDate = json.optString("GenDate");
		patternName = json.optString("PatternName");
		backgroundColor = json.optString("BackgroundColor");
		colorsList =  getArrayFromJSONArray(json.optJSONArray("Default"));
	}

	public String getGenDate() {
		return genDate;
	}

	public String getPatternName() {
		return patternName;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}
	
	public int[] getColorsList() {
		return colorsList;
	}
	
	private int[] getArrayFromJSONArray(JSONArray jsArr){
		// The "Default" array must be present, and each entry must be a color string that
		// Color.parseColor accepts, or it throws IllegalArgumentException.
		int[] ids = new int[jsArr.length()];
		for(int i = 0; i< jsArr.length();i++){
			ids[i] =  Color.parseColor(jsArr.optString(i));
		}
		return ids;
	}

}
