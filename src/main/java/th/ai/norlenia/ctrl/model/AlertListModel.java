/*
 * Holds one stock's alert switches: price and volume alerts, news, documents, financials,
 * research, and corporate-action windows of 1, 3, 7 and 15 days and 1 month. Models are built from
 * server JSON by two constructors that read different keys, or copied from another model.
 * Afterwards callers can switch everything off, or clear the flags that StockModel's checks
 * exclude for a given stock. Ordering compares only the first letter of the name.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertListModel implements Comparable {
	private String name;
	private boolean isDocument;
	private boolean isNews;
	private boolean isFlag;
	private boolean isPrice;
	private boolean isVolume;
	private boolean isFinancial;
	private boolean isResearch;
	private boolean isCorporate1Day;
	private boolean isCorporate3Day;
	private boolean isCorporate7Day;
	private boolean isCorporate15Day;
	private boolean isCorporate1Month;
	/**
	 * isCorporate() reports the OR of the five window flags rather than this field; only
	 * setIsCoperate and setTurnOffAlerts write it.
	 */
	private boolean isCorporate;
	private boolean isStrategy;
	private int stockId;

	public AlertListModel() {

	}

	/**
	 * Reads the price and volume switches from the "PriceAlert" and "VolumeAlert" arrays in json,
	 * and the other switches from start; isFlag and isStrategy are left false.
	 */
	public AlertListModel(JSONObject json, JSONObject start, String name, int stockId) throws JSONException {
		this.name = name;
		this.stockId = stockId;



		boolean _isVolume = false;
		boolean _isPrice = false;

		if (json.has("PriceAlert")) {
			JSONArray priceAlertJSArr = json.getJSONArray("PriceAlert");
			_isPrice = isEnablePriceAlert(priceAlertJSArr);
		}

		if (json.has("VolumeAlert")) {
			JSONArray volumeAlertJSArr = json.getJSONArray("VolumeAlert");
			_isVolume = isEnableVolumeAlert(volumeAlertJSArr);

		}

		this.isPrice = _isPrice;
		this.isVolume = _isVolume;

		// Three cases apply. With no start and no alert arrays, news, research and every corporate
		// window default to on. With a start object, each switch is read from it, and missing keys
		// read as false. With no start but an alert array present, every other switch is off.
		if (start == null && (!json.has("PriceAlert") && !json.has("VolumeAlert"))) {
			this.isNews = true;
			this.isDocument = false;
			this.isFinancial = false;
			this.isResearch = true;
			this.isCorporate1Day = true;
			this.isCorporate3Day = true;
			this.isCorporate7Day = true;
			this.isCorporate15Day = true;
			this.isCorporate1Month = true;
		} else if (start != null) {
			this.isNews = (start.has("News") ? start.getBoolean("News") : false);
			this.isDocument = (start.has("Document") ? start.getBoolean("Document") : false);
			this.isFinancial = (start.has("FinancialStat") ? start.getBoolean("FinancialStat") : false);
			this.isResearch = (start.has("Research") ? start.getBoolean("Research") : false);
			this.isCorporate1Day = (start.has("CoAction1Day") ? start.getBoolean("CoAction1Day") : false);
			this.isCorporate3Day = (start.has("CoAction3Day") ? start.getBoolean("CoAction3Day") : false);
			this.isCorporate7Day = (start.has("CoAction7Day") ? start.getBoolean("CoAction7Day") : false);
			this.isCorporate15Day = (start.has("CoAction15Day") ? start.getBoolean("CoAction15Day") : false);
			this.isCorporate1Month = (start.has("CoAction1Month") ? start.getBoolean("CoAction1Month") : false);
		} else {
			this.isNews = false;
			this.isDocument = false;
			this.isFinancial = false;
			this.isResearch = false;
			this.isCorporate1Day = (false);
			this.isCorporate3Day = (false);
			this.isCorporate7Day = (false);
			this.isCorporate15Day = (false);
			this.isCorporate1Month = (false);
		}

	}

	/**
	 * Takes the price switch from "PriceList" and reads every key with getBoolean, so each key
	 * must exist. A missing key is caught and printed, and the fields from the failing key onward
	 * stay false. isDocument and isVolume are not read here.
	 */
	public AlertListModel(JSONObject json, String name, int stockId) throws JSONException {
		try {
			this.name = name;
			this.stockId = stockId;
			this.isNews = json.getBoolean("News");
			this.isFinancial = json.getBoolean("FinancialStat");
			this.isResearch = json.getBoolean("Research");
			this.isCorporate1Day = json.getBoolean("CoAction1Day");
			this.isCorporate3Day = json.getBoolean("CoAction3Day");
			this.isCorporate7Day = json.getBoolean("CoAction7Day");
			this.isCorporate15Day = json.getBoolean("CoAction15Day");
			this.isCorporate1Month = json.getBoolean("CoAction1Month");
			this.isPrice = isEnablePriceAlert(json.getJSONArray("PriceList"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies every switch; isCorporate is copied through the derived getter, so the copy's field
	 * holds the OR of the source's window flags.
	 */
	public AlertListModel(AlertListModel alertListModel) {
		this.name = alertListModel.getName();
		this.stockId = alertListModel.getStockId();
		this.isDocument = alertListModel.isDocument();
		this.isNews = alertListModel.isNews();
		this.isFlag = alertListModel.isFlag();
		this.isPrice = alertListModel.isPrice();
		this.isFinancial = alertListModel.isFinancial();
		this.isResearch = alertListModel.isResearch();
		this.isCorporate = alertListModel.isCorporate();
		this.isCorporate1Day = alertListModel.isCorporate1Day();
		this.isCorporate3Day = alertListModel.isCorporate3Day();
		this.isCorporate7Day = alertListModel.isCorporate7Day();
		this.isCorporate15Day = alertListModel.isCorporate15Day();
		this.isCorporate1Month = alertListModel.isCorporate1Month();
		this.isVolume = alertListModel.isVolume();
		this.isStrategy = alertListModel.isStrategy();
	}

	/**
	 * Static wrapper over the three-argument constructor; it catches JSONException and returns the
	 * model, or null if construction threw.
	 */
	public static AlertListModel initWithJSON(JSONObject json, String name, int stockId) {
		AlertListModel alertListModel = null;
		try {
			alertListModel = new AlertListModel(json, name, stockId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return alertListModel;

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStockId() {
		return stockId;
	}

	public void setStockId(int stockId) {
		this.stockId = stockId;
	}

	public boolean isDocument() {
		return isDocument;
	}

	public void setDocument(boolean isDocument) {
		this.isDocument = isDocument;
	}

	public boolean isNews() {
		return isNews;
	}

	public void setNews(boolean isNews) {
		this.isNews = isNews;
	}

	public boolean isFlag() {
		return isFlag;
	}

	public void setFlag(boolean isFlag) {
		this.isFlag = isFlag;
	}

	public boolean isPrice() {
		return isPrice;
	}

	public void setPrice(boolean isPrice) {
		this.isPrice = isPrice;
	}

	public boolean isFinancial() {
		return isFinancial;
	}

	public void setIsFinancial(boolean isFinancial) {
		this.isFinancial = isFinancial;
	}

	public boolean isResearch() {
		return isResearch;
	}

	public void setIsReseach(boolean isResearch) {
		this.isResearch = isResearch;
	}

	/**
	 * True when any of the five corporate-action windows is on; for example, only the 7-day flag
	 * on gives true.
	 */
	public boolean isCorporate() {
		return isCorporate1Day || isCorporate3Day || isCorporate7Day || isCorporate15Day || isCorporate1Month;
	}

	public void setIsCoperate(boolean isCorporate) {
		this.isCorporate = isCorporate;
	}

	public boolean isVolume() {
		return isVolume;
	}

	public void setIsVol(boolean isVolume) {
		this.isVolume = isVolume;
	}

	public boolean isCorporate1Day() {
		return isCorporate1Day;
	}

	public void setIsCoperate1Day(boolean isCorporate1Day) {
		this.isCorporate1Day = isCorporate1Day;
	}

	public boolean isCorporate3Day() {
		return isCorporate3Day;
	}

	public void setIsCoperate3Day(boolean isCorporate3Day) {
		this.isCorporate3Day = isCorporate3Day;
	}

	public boolean isCorporate7Day() {
		return isCorporate7Day;
	}

	public void setIsCoperate7Day(boolean isCorporate7Day) {
		this.isCorporate7Day = isCorporate7Day;
	}

	public boolean isCorporate15Day() {
		return isCorporate15Day;
	}

	public void setIsCoperate15Day(boolean isCorporate15Day) {
		this.isCorporate15Day = isCorporate15Day;
	}

	public boolean isCorporate1Month() {
		return isCorporate1Month;
	}

	public void setIsCoperate1Month(boolean isCorporate1Month) {
		this.isCorporate1Month = isCorporate1Month;
	}

	public boolean isStrategy() {
		return isStrategy;
	}

	public void setIsStrategy(boolean isStrategy) {
		this.isStrategy = isStrategy;
	}

	@Override
	public int compareTo(Object another) {
		// A null other or an empty own name ranks as equal; the other model's name must be
		// non-empty.
		if (another == null || this.name.isEmpty()) {
			return 0;
		}

		char char1, char2;

		AlertListModel otherAlertListModel = (AlertListModel) another;
		// Only the first characters are compared, by char code. "AOT" against "BBL" gives -1,
		// "AOT" against "ADVANC" gives 0, and uppercase sorts before lowercase.
		char1 = this.name.charAt(0);
		char2 = otherAlertListModel.getName().charAt(0);

		if (char1 > char2) {
			return 1;
		} else if (char1 < char2) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Clears every switch, including isFlag, isStrategy and the isCorporate field; name and
	 * stockId are kept.
	 */
	public void setTurnOffAlerts() {
		this.isDocument = false;
		this.isNews = false;
		this.isFlag = false;
		this.isCorporate = false;
		this.isPrice = false;
		this.isCorporate1Day = false;
		this.isCorporate3Day = false;
		this.isCorporate7Day = false;
		this.isCorporate15Day = false;
		this.isCorporate1Month = false;
		this.isVolume = false;
		this.isStrategy = false;
		this.isResearch = false;
		this.isFinancial = false;
	}

	/**
	 * A fresh StockModel does the classification. Stocks that isGlobalStock accepts lose volume
	 * and news. Stocks that isSpecialStock accepts lose research, financial, document and every
	 * corporate window, and a global stock meets both rules. Price, flag and strategy are never
	 * touched here.
	 */
	public void disabledFlagByStock(String displayName, int marketId) {
		StockModel stockMd = new StockModel();

		if(stockMd.isGlobalStock(displayName)){
			this.isVolume = false;
			this.isNews = false;
		}

		if(isSpecialStock(displayName, marketId, stockMd))
		{
			this.isResearch = false;
			this.isCorporate1Day = false;
			this.isCorporate3Day = false;
			this.isCorporate7Day = false;
			this.isCorporate15Day = false;
			this.isCorporate1Month = false;
			this.isFinancial = false;
			this.isDocument = false;
		}
	}

	/**
	 * True when StockModel's isGlobalStock, isWarrant or isDelivativeWarrant accepts the display
	 * name, or isSETStock accepts the market id.
	 */
	public boolean isSpecialStock(String displayName, int marketId, StockModel stockMd)
	{
		return stockMd.isGlobalStock(displayName) || stockMd.isSETStock(marketId) || stockMd.isWarrant(displayName) || stockMd.isDelivativeWarrant(displayName);
	}

	/**
	 * True when at least one entry has "IsOn" true; an empty array gives false. Each entry must be
	 * an object with "IsOn", or a JSONException is thrown, and the loop checks every entry even
	 * after a match.
	 */
	private boolean isEnablePriceAlert(JSONArray priceAlertJSArr) throws JSONException {
		boolean isEnable = false;

		for (int i = 0; i < priceAlertJSArr.length(); i++) {
			JSONObject priceAlertJSObj = priceAlertJSArr.getJSONObject(i);
			boolean isOn = priceAlertJSObj.getBoolean("IsOn");
			if (isOn) {
				isEnable = true;
			}
		}

		return isEnable;
	}

	/**
	 * Same rule as isEnablePriceAlert, applied to the volume alert entries.
	 */
	private boolean isEnableVolumeAlert(JSONArray volumeAlertJSArr) throws JSONException {
		boolean isEnable = false;

		for (int i = 0; i < volumeAlertJSArr.length(); i++) {
			JSONObject volumeAlertJSObj = volumeAlertJSArr.getJSONObject(i);
			boolean isOn = volumeAlertJSObj.getBoolean("IsOn");
			if (isOn) {
				isEnable = true;
			}
		}

		return isEnable;
	}

	

}
