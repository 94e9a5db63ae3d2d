package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One price or volume alert line of a stock. A volume alert keeps its volume divided by its
 * display unit in price and that unit in multiplier, so the raw volume is price x multiplier;
 * price alerts keep multiplier 1.
 */
public class AlertPriceListModel {
	private int alertId;
	private double price;
	private int multiplier = 1;
	private boolean isOn;
	private boolean isRepeat;
	private boolean isDelete;
	/**
	 * Added on this screen and not yet saved, so deleting it needs no server request.
	 */
	private boolean isNew;

	public AlertPriceListModel() {

	}

	/**
	 * An entry of a "PriceAlert" list. Price and IsOn are required; AlertID, IsRepeat and IsDelete
	 * default to 0 and false.
	 */
	public AlertPriceListModel(JSONObject json) throws JSONException {
		this.alertId = json.optInt("AlertID");
		this.price = json.getDouble("Price");
		this.isOn = json.getBoolean("IsOn");
		this.isRepeat = json.optBoolean("IsRepeat", false);
		this.isDelete = json.optBoolean("IsDelete", false);
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	/**
	 * Unit suffix shown after the value: " M" for millions, " K" for thousands, else nothing.
	 */
	public String getMultiplierText() {
		if (multiplier == 1000000) {
			return " M";
		} else if (multiplier == 1000) {
			return " K";
		}
		return "";
	}

	public boolean isOn() {
		return isOn;
	}

	public void setOn(boolean isOn) {
		this.isOn = isOn;
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
