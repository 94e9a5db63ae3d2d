/*
 * Builds one stock's alert settings from a JSON message and a StockModel. The constructor first
 * validates both inputs. It then reads the optional "FlagsAlert" object and the "PriceAlert" and
 * "VolumeAlert" arrays, and derives each boolean from them. The price and volume flags follow from
 * whether any list item is on, and the list setters recompute them. Most other flags are forced to
 * false for stocks that isSpecialStock matches, and otherwise default to true on a first-time
 * setting.
 */
package th.ai.norlenia.ctrl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class StockAlertModel implements Cloneable {
	private int stockId;
	/**
	 * True only when the JSON had none of FlagsAlert, PriceAlert or VolumeAlert; while it is true,
	 * the defaulting builder returns true for news, research and every corporate window.
	 */
	private boolean isFirstTimeSetting;

    private boolean isFinancial;
    private boolean isDocument;
    private boolean isNews;
    /**
     * isFlag and isStrategy are not derived in the constructor, so they stay false until their
     * setters are called.
     */
    private boolean isFlag;
    private boolean isPrice;
    private boolean isVolume;
    private boolean isResearch;
    private boolean isCorporate1Day;
    private boolean isCorporate3Day;
    private boolean isCorporate7Day;
    private boolean isCorporate15Day;
    private boolean isCorporate1Month;
    private boolean isStrategy;

    private List<AlertPriceListModel> alertPriceModelList;
    private List<AlertVolumeItemModel> alertVolumeModelList;


	/**
	 * Throws IllegalArgumentException from validate for null input, and JSONException when a
	 * present key holds the wrong type, such as "PriceAlert" not being an array.
	 */
	public StockAlertModel(JSONObject json, StockModel stockModel) throws JSONException, IllegalArgumentException			
	{
		validate(json, stockModel);
		JSONObject flagAlertJSON = buildFlagAlertJSON(json);

		// The two lists must be built before isFirstTimeSetting, which tests them for null, and
		// isFirstTimeSetting must be set before the builders that read it.
		alertPriceModelList = buildAlertPriceListModel(json);
		alertVolumeModelList = buildAlertVolumeListModel(json);
		stockId = stockModel.getStockId();
		isFirstTimeSetting = buildIsFirstTimeSetting(flagAlertJSON);
		isDocument = buildIsDocument(flagAlertJSON, stockModel);
		isNews = buildIsNews(flagAlertJSON, stockModel);
		// isPrice and isVolume come from the freshly built lists, not from FlagsAlert.
		isPrice = buildIsPrice();
		isVolume = buildIsVolume();
		isFinancial = buildIsFinancial(flagAlertJSON, stockModel);
		isResearch = buildIsResearch(flagAlertJSON, stockModel);
		isCorporate1Day = buildIsCorporate1Day(flagAlertJSON, stockModel);
		isCorporate3Day = buildIsCorporate3Day(flagAlertJSON, stockModel);	
		isCorporate7Day = buildIsCorporate7Day(flagAlertJSON, stockModel);		
		isCorporate15Day = buildIsCorporate15Day(flagAlertJSON, stockModel);	
		isCorporate1Month = buildIsCorporate1Month(flagAlertJSON, stockModel);
	}

	/**
	 * Object.clone copies fields only, so a clone shares both alert lists and their items with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {		
		return super.clone();
	}
	
	public boolean isFirstTimeSetting() {
		return isFirstTimeSetting;
	}

	public List<AlertPriceListModel> getAlertPriceModelList() {
		return alertPriceModelList;
	}
	
	public List<AlertVolumeItemModel> getAlertVolumeModelList() {
		return alertVolumeModelList;
	}

    /**
     * A JSONException ends the loop, and the items added before it are kept; the list is then
     * replaced and isPrice is recomputed from it.
     */
    public void setAlertPriceModelList(JSONArray jsonPriceArray) {
        List<AlertPriceListModel> list = new ArrayList<>();
        JSONObject json = null;

        try {
            for (int i = 0; i<jsonPriceArray.length(); i++) {
                json = jsonPriceArray.getJSONObject(i);

                AlertPriceListModel model = new AlertPriceListModel(json);
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        alertPriceModelList = list;
        isPrice = buildIsPrice();
    }

    /**
     * Same as the price setter: items parsed before any JSONException are kept, and isVolume is
     * recomputed.
     */
    public void setAlertVolumeModelList(JSONArray jsonVolumeArray) {
        List<AlertVolumeItemModel> list = new ArrayList<>();
        JSONObject json = null;

        try {
            for (int i = 0; i<jsonVolumeArray.length(); i++) {
                json = jsonVolumeArray.getJSONObject(i);

                AlertVolumeItemModel model = new AlertVolumeItemModel(json);
                list.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        alertVolumeModelList = list;
        isVolume = buildIsVolume();
    }

	public int getStockId()
	{
		return stockId;
	}
	
	public boolean isDocument()
	{
		return isDocument;
	}
	
	public boolean isNews()
	{
		return isNews;
	}
	
	public boolean isFlag()
	{
		return isFlag;
	}
	
	public boolean isPrice()
	{
		return isPrice;
	}
	
	public boolean isFinancial()
	{
		return isFinancial;
	}
	
	public boolean isResearch()
	{
		return isResearch;
	}
	
	public boolean isCorporate1Day()
	{
		return isCorporate1Day;
	}
	
	public boolean isCorporate3Day()
	{
		return isCorporate3Day;
	}
	
	public boolean isCorporate7Day()
	{
		return isCorporate7Day;
	}
	
	public boolean isCorporate15Day()
	{
		return isCorporate15Day;
	}
	
	public boolean isCorporate1Month()
	{
		return isCorporate1Month;
	}
	
	public boolean isVolume()
	{
		return isVolume;
	}
	
	public boolean isStrategy()
	{
		return isStrategy;
	}
	
	public void setIsDocument(boolean state)
	{
		isDocument = state;
	}
	
	public void setIsNews(boolean state)
	{
		isNews = state;
	}
	
	public void setIsFlag(boolean state)
	{
		isFlag = state;
	}
	
	public void setIsPrice(boolean state)
	{
		isPrice = state;
	}
	
	public void setIsVolume(boolean state)
	{
		isVolume = state;
	}
	
	public void setIsFinancial(boolean state)
	{
		isFinancial = state;
	}
	
	public void setIsResearch(boolean state)
	{
		isResearch = state;
	}
	
	/**
	 * Sets all five corporate windows together.
	 */
	public void setIsCorporate(boolean state)
	{
		isCorporate1Day = state;
		isCorporate3Day = state;
		isCorporate7Day = state;
		isCorporate15Day = state;
		isCorporate1Month = state;
	}
	
	public void setIsCorporate1Day(boolean state)
	{
		isCorporate1Day = state;
	}
	
	public void setIsCorporate3Day(boolean state)
	{
		isCorporate3Day = state;
	}
	
	public void setIsCorporate7Day(boolean state)
	{
		isCorporate7Day = state;
	}
	
	public void setIsCorporate15Day(boolean state)
	{
		isCorporate15Day = state;
	}
	
	public void setIsCorporate1Month(boolean state)
	{
		isCorporate1Month = state;
	}
	
	public void setIsStrategy(boolean state)
	{
		isStrategy = state;
	}
	
	public void setIsFirstTimeSetting(boolean state)
	{
		isFirstTimeSetting = state;
	}
	
	
	/**
	 * A null list becomes an empty one, so later getters return a list. Only the items change
	 * here; isPrice is not recomputed.
	 */
	public void updateAlertPriceListModelSetting(boolean isOn)
	{
		if(alertPriceModelList == null)
			alertPriceModelList = new ArrayList<AlertPriceListModel>();

		for (int i = 0; i < alertPriceModelList.size(); i++)
			alertPriceModelList.get(i).setOn(isOn);
	}
	
	/**
	 * As with price items, isVolume is left as it was.
	 */
	public void updateAlertVolumeItemModelSetting(boolean isOn)
	{
		if(alertVolumeModelList == null)
			alertVolumeModelList = new ArrayList<AlertVolumeItemModel>();
		
		for (int i = 0; i < alertVolumeModelList.size(); i++)
			alertVolumeModelList.get(i).setIsOn(isOn);
	}
	
	//PRIVATE BUILDER
	private boolean buildIsCorporate1Month(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		// Special stocks always get false; otherwise the value comes from the defaulting builder
		// with its own key. Research and the other corporate windows follow the same pattern.
		if(isSpecialStock(stockModel)) 
			return false;
		
		return buildFlagAlertSettingByKeyWithTrueDefaultValue("CoAction1Month", flagAlertJSON);
	}
	
	private boolean buildIsCorporate15Day(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		if(isSpecialStock(stockModel)) 
			return false;
		
		return buildFlagAlertSettingByKeyWithTrueDefaultValue("CoAction15Day", flagAlertJSON);
	}
	
	private boolean buildIsCorporate7Day(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		if(isSpecialStock(stockModel)) 
			return false;
		
		return buildFlagAlertSettingByKeyWithTrueDefaultValue("CoAction7Day", flagAlertJSON);
	}
	
	private boolean buildIsCorporate3Day(JSONObject flagAlertJSON,
			StockModel stockModel) throws JSONException {
		if(isSpecialStock(stockModel)) 
			return false;
		
		return buildFlagAlertSettingByKeyWithTrueDefaultValue("CoAction3Day", flagAlertJSON);
	}	
	
	private boolean buildIsCorporate1Day(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		if(isSpecialStock(stockModel)) 
			return false;
		
		return buildFlagAlertSettingByKeyWithTrueDefaultValue("CoAction1Day", flagAlertJSON);
	}
	
	private boolean buildIsResearch(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		if(isSpecialStock(stockModel))
			return false;
				
        return buildFlagAlertSettingByKeyWithTrueDefaultValue("Research", flagAlertJSON);
	}
	
	private boolean buildIsFinancial(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		// Unlike news, research and the corporate windows, this has no first-time default of true.
		// A missing FlagsAlert or key gives false.
		if(flagAlertJSON == null
			|| isSpecialStock(stockModel) 
			|| !flagAlertJSON.has("FinancialStat"))
			return false;
		
		return flagAlertJSON.getBoolean("FinancialStat");
	}
	
	
	private boolean buildIsDocument(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		// Same rule as financial: false unless FlagsAlert holds "Document".
		if(flagAlertJSON == null
			|| isSpecialStock(stockModel) 
			|| !flagAlertJSON.has("Document"))
			return false;
		
		return flagAlertJSON.getBoolean("Document");
	}
	
	private boolean buildIsNews(JSONObject flagAlertJSON, StockModel stockModel) throws JSONException
	{
		// Only global stocks are excluded here, not the other cases in isSpecialStock.
		boolean isGlobal = stockModel.isGlobalStock(stockModel.getSecurityType());		
		if(isGlobal) return false;
				
        return buildFlagAlertSettingByKeyWithTrueDefaultValue("News", flagAlertJSON);
	}
	
	private boolean buildIsPrice()
	{
		// True as soon as one item is on, for example items [off, on] return true at index 1. A
		// null or empty list gives false.
		if(alertPriceModelList == null) return false;
		
		for (int i = 0; i < alertPriceModelList.size(); i++) {
			if(alertPriceModelList.get(i).isOn()) {
				return true;
			}
        }
		
		return false;
	}
	
	private boolean buildIsVolume()
	{
		if(alertVolumeModelList == null) return false;
		
		for (int i = 0; i < alertVolumeModelList.size(); i++) {
			if(alertVolumeModelList.get(i).isOn()) {
				return true;
			}
		}				
		return false;
	}
			
	
	/**
	 * When isFirstTimeSetting is true, flagAlertJSON is always null, because it is part of that
	 * test. So the null check returns false only when a list was present without FlagsAlert. For
	 * example, JSON with "PriceAlert" but no "FlagsAlert" makes news false rather than true.
	 */
	private boolean buildFlagAlertSettingByKeyWithTrueDefaultValue(String key, JSONObject flagAlertJSON) throws JSONException
	{
   		if(isFirstTimeSetting)
   			return true;

        if(flagAlertJSON == null)
            return false;

   		return flagAlertJSON.has(key) ? flagAlertJSON.getBoolean(key) : false;
	}
	
	private boolean buildIsFirstTimeSetting(JSONObject flagAlert)
	{
		// An empty array still counts as present: {"PriceAlert": []} makes this false.
		return alertPriceModelList == null && alertVolumeModelList == null && flagAlert == null;
	}
	
	private JSONObject buildFlagAlertJSON(JSONObject json) throws JSONException
	{
		return json.has("FlagsAlert") ? json.getJSONObject("FlagsAlert") : null;
	}
		
	private List<AlertVolumeItemModel> buildAlertVolumeListModel(JSONObject json) throws JSONException
	{
		// Returns null, not an empty list, when the key is absent, so buildIsFirstTimeSetting can
		// tell absence from an empty array.
		if (json.has("VolumeAlert") == false) { return null; }		
		
		JSONArray jsonAlertVolumeArray = json.getJSONArray("VolumeAlert");		
		List<AlertVolumeItemModel> list = new ArrayList<AlertVolumeItemModel>();
	    for (int i = 0; i<jsonAlertVolumeArray.length(); i++) {
	            JSONObject jsonMessage = jsonAlertVolumeArray.getJSONObject(i);
	            AlertVolumeItemModel model = new AlertVolumeItemModel(jsonMessage);
	            list.add(model);
        }		
		return list;
	}
	
	
	private List<AlertPriceListModel> buildAlertPriceListModel(JSONObject json)  throws JSONException
	{
		// The list is allocated before the key check, but null is still returned when "PriceAlert"
		// is absent.
		List<AlertPriceListModel> list = new ArrayList<AlertPriceListModel>();
		
		if (json.has("PriceAlert") == false) { return null; }
		
		JSONArray jsonAlertPriceArray = json.getJSONArray("PriceAlert");
		
		// loop for keep items from json message to list
		for (int i = 0; i < jsonAlertPriceArray.length(); i++) {
			// copy item
			JSONObject jsonMessage = jsonAlertPriceArray.getJSONObject(i);
			AlertPriceListModel model = new AlertPriceListModel(jsonMessage);
			list.add(model);
		}
		
		return list;
	}

	private boolean isSpecialStock(StockModel stockModel)
	{
		// Any one of the four checks makes the stock special.
		return stockModel.isGlobalStock(stockModel.getSecurityType()) 
		|| stockModel.isSETStock(stockModel.getStockId())
		|| stockModel.isWarrant(stockModel.getSecurityType())
		|| stockModel.isDelivativeWarrant(stockModel.getSecurityType());		
	}
	
	//BEFORE EXESUTION
	private void validate(JSONObject json, StockModel stockModel)
	{
		// All three checks run before any field is built, because later builders call methods on
		// stockModel and pass its security type.
		if(json == null) throw new IllegalArgumentException("json is null");
		if(stockModel == null) throw new IllegalArgumentException("stockModel is null");		
		if(stockModel.getSecurityType() == null) throw new IllegalArgumentException("stockModel securityType is null");
	}
}
