/*
 * Receives the outcome of loading a scan's UI JSON and its template data.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONObject;

public interface ScanTemplateInterface {
	void onScanUIJSONCallbackSuccess(JSONObject mainUIObj, JSONObject scanCode, String templateDescription, boolean allowAlert);
	void onScanUIJSONCallbackFailed();
}
