package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A security type that the most-active lists can be filtered by, for example "S" for common
 * stocks. selected marks it as part of the user's filter.
 */
public class SecurityTypeListModel {
	private String symbol;
	private String description;
	private boolean selected;

	/**
	 * Symbol and Description are required.
	 */
	public SecurityTypeListModel(JSONObject json) throws JSONException {
		this.symbol = json.getString("Symbol");
		this.description = json.getString("Description");
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDescription() {
		return description;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIsSelected(boolean selected) {
		this.selected = selected;
	}
}
