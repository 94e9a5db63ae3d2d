/*
 * Holds one listed security's identity, quote, fundamentals and position figures, mostly as
 * display strings, and fills them from three sources: a local database cursor that carries only
 * the identity columns, a lenient quote-list JSON object, and a strict stock-detail JSON wrapped
 * under "item". Lookup helpers query AppDb by id or name, and each one opens and closes its own
 * connection on every call. The detail parser also reads AppDb to fill the group id, so it needs a
 * Context. Sorting through compareTo groups stocks by the first letter of the name only.
 */
package th.ai.norlenia.ctrl.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.AppDb;

public class StockModel implements Comparable {

	/**
	 * Two ids exist. The cursor constructor fills only id, the detail parser fills only stockId
	 * from the JSON "Id", and the list JSON constructor fills each from its own key.
	 */
	private int id;
	private String name;
	private String fullName;
	private int stockGroupId;
	private String securityType;

	private int watchId;
	private int favorite;
	private int sectorNumber;

	private String last;
	private String lastSalePrice;
	private String lastClosePrice;
	private String change;
	private String weekChange;
	private String monthChange;
	private String yearChange;
	private String pChange;
	private String pPrice;
	private int stockId;

	private boolean isAlert;
	private boolean isPort;

	private int flag;
	private String benefitFlag;
	private String npgFlag;
	private String delistNonComplianceFlag;

	private String value;
	private String volume;

	private String time;
	private String seqDate;

	private String settradeTime;

	private String wLastSalePrice;
	private String mLastSalePrice;
	private String yLastSalePrice;

	private String allFlag;

	private String marketStatus;

	private String open;
	private String high;
	private String low;
	private String pe;
	private String pbv;
	private String yield;
	private String eps;
	private String mktCap;
	private String de;
	private String roe;
	private String roa;

	private String buyVolume;
	private String buyAVPrice;
	private String profitLoss;

	private String comission;

	private String clientConfig = null;
	private String serverConfig = null;

	private String Realized;

	//Voice
	private String voiceText;
	private String voiceTextSuffix;

	private String BuyVolumeCal;
	private String BuyAvPriceCal;

	public StockModel() { }


    /**
     * Convert result data from all query to StockModel
     * @param cursor result from query
     */
    public StockModel(Cursor cursor) {
        // The query behind the cursor must return the columns ID, NAME, FULLNAME, GROUPID and
        // SECURITYTYPE. Every quote, fundamental and flag field stays null or 0.
        this.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        this.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        this.setFullName(cursor.getString(cursor.getColumnIndex("FULLNAME")));
        this.setStockGroupId(cursor.getInt(cursor.getColumnIndex("GROUPID")));
        this.setSecurityType(cursor.getString(cursor.getColumnIndex("SECURITYTYPE")));
    }

    /**
     * The opt getters never throw on a missing key. An absent int becomes 0 and an absent string
     * becomes "", so a sparse row still yields a model. Fields not read here, such as the
     * fundamentals, stay null.
     */
    public StockModel(JSONObject objSap) {
        this.setId(objSap.optInt("Id"));
        this.setStockId(objSap.optInt("StockId"));
        this.setName(objSap.optString("Name"));
        this.setFullName(objSap.optString("FullName"));
        this.setVolume(objSap.optString("Volume"));
        this.setValue(objSap.optString("Value"));
        this.setWatchId(objSap.optInt("WatchId"));
        this.setLast(objSap.optString("Last"));
        this.setChange(objSap.optString("Change"));
        this.setPChange(objSap.optString("PChange"));
        this.setTime(objSap.optString("Time"));
        this.setLastClosePrice(objSap.optString("LastClosePrice"));
        this.setAllFlag(objSap.optString("AllFlag"));
        this.setMarketStatus(objSap.optString("MarketStatus"));
        setVoiceText(objSap.optString("VoiceText"));
        setVoiceTextSuffix(objSap.optString("VoiceTextSuffix"));
    }

	/**
	 * Strict getters are used, so one missing key raises a JSONException, which is caught and
	 * printed. If "item" itself is missing the result is null. If a later key is missing, the
	 * model is returned with only the fields set before that key. id stays 0, and the JSON "Id"
	 * goes into stockId.
	 */
	public static StockModel initWithStockDetailJSON(Context act, JSONObject json){
		StockModel stockModel = null;
			
		try {
			JSONObject obj = json.getJSONObject("item");
						
			stockModel = new StockModel();
			stockModel.setStockId(obj.getInt("Id"));
			stockModel.setName(obj.getString("Name"));
			stockModel.setFullName(obj.getString("FullName"));
			stockModel.setTime(obj.getString("LastTime"));
			stockModel.setLast(obj.getString("Last"));
			stockModel.setChange(obj.getString("Change"));
			stockModel.setPChange(obj.getString("PChange"));
			
			stockModel.setLastClosePrice(obj.getString("LastClosePrice"));
			stockModel.setVolume(obj.getString("Volume"));
			stockModel.setOpen(obj.getString("Open"));
			stockModel.setValue(obj.getString("Value"));
			stockModel.setHigh(obj.getString("High"));
			stockModel.setPe(obj.getString("PE"));
			stockModel.setLow(obj.getString("Low"));
			stockModel.setPbv(obj.getString("PBV"));
			stockModel.setYield(obj.getString("Yield"));
			stockModel.setEps(obj.getString("Eps_Baht"));
			// MarketCap is the only optional key. An absent key, a JSON null or the literal text
			// "null" all leave mktCap as null.
			if(!obj.isNull("MarketCap") && !obj.getString("MarketCap").equals("null")){
				stockModel.setMktCap(obj.getString("MarketCap"));
			}
			stockModel.setDe(obj.getString("DE"));
			stockModel.setRoe(obj.getString("Roe"));
			stockModel.setRoa(obj.getString("Roa"));
			
			stockModel.setwLastSalePrice(obj.getString("WLastSalePrice"));
			stockModel.setmLastSalePrice(obj.getString("MLastSalePrice"));
			stockModel.setyLastSalePrice(obj.getString("YLastSalePrice"));
			stockModel.setWeekChange(obj.getString("WeekChange"));
			stockModel.setMonthChange(obj.getString("MonthChange"));
			stockModel.setYearChange(obj.getString("YearChange"));
			
			stockModel.setSecurityType(obj.getString("SecurityType"));
			// The group id comes from the local table rather than the JSON. It is 0 when the id is
			// not stored locally.
			stockModel.setStockGroupId(getStockGroup(act, obj.getInt("Id")));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return stockModel;
	}
	
	/**
	 * Returns GROUPID from the first row whose ID matches, or 0 when no row matches. The cursor
	 * and the database are closed before returning in both cases.
	 */
	private static int getStockGroup(Context  act, int stockId){
		int groupId = 0;
		
		AppDb db = new AppDb(act);
		db.openToRead();
		// The integer's text holds no % or _, so this LIKE matches only an ID equal to that text,
		// for example "1024".
		String strCondition = " (ID LIKE '"+ stockId +"') ";
		Cursor cursor = db.select(strCondition);

		if(cursor.getCount()>0){
			cursor.moveToFirst();
			groupId = cursor.getInt(cursor.getColumnIndex("GROUPID"));
		}
		cursor.close();
		db.close();
		return groupId;
	}
	
	
		
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}	
		
	public int getWatchId() {
		return watchId;
	}


	public void setWatchId(int watchId) {
		this.watchId = watchId;
	}


	public int getFavorite() {
		return favorite;
	}


	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	
	
	
	public int getSectorNumber() {
		return sectorNumber;
	}

	public void setSectorNumber(int sectorNumber) {
		this.sectorNumber = sectorNumber;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public String getFullName() {
		return fullName;
	}


	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


	public String getLast() {
		return last;
	}

	/**
	 * "-" maps to 0, and thousands separators are stripped first, so "1,234.50" gives 1234.5. Any
	 * other non-numeric text makes Double.parseDouble throw NumberFormatException.
	 */
	public double getLastPrice() {
		return last.equals("-") ? 0 : Double.parseDouble(last.replace(",", ""));
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getLastSalePrice() {
		return lastSalePrice;
	}

	public void setLastSalePrice(String lastSalePrice) {
		this.lastSalePrice = lastSalePrice;
	}


	public String getLastClosePrice() {
		return lastClosePrice;
	}


	public void setLastClosePrice(String lastClosePrice) {
		this.lastClosePrice = lastClosePrice;
	}


	/**
	 * An empty change reads back as "0". The setter still stores the value as given.
	 */
	public String getChange() {
		return change.equals("")? "0" : change;
	}


	public void setChange(String change) {
		this.change = change;
	}


	public String getWeekChange() {
		return weekChange;
	}


	public void setWeekChange(String weekChange) {
		this.weekChange = weekChange;
	}


	public String getMonthChange() {
		return monthChange;
	}


	public void setMonthChange(String monthChange) {
		this.monthChange = monthChange;
	}


	public String getYearChange() {
		return yearChange;
	}


	public void setYearChange(String yearChange) {
		this.yearChange = yearChange;
	}


	public String getPChange() {
		return pChange;
	}

	public void setPChange(String pChange) {
		this.pChange = pChange;
	}
	
	
	public String getPPrice() {
		return pPrice;
	}


	public void setPPrice(String pPrice) {
		this.pPrice = pPrice;
	}


	public int getStockId() {
		return stockId;
	}
	
		
	public void setStockId(int stockId) {
		this.stockId = stockId;
	}
	
	
	public boolean isAlert() {
		return isAlert;
	}


	public void setAlert(boolean isAlert) {
		this.isAlert = isAlert;
	}
	
	public boolean isPort() {
		return isPort;
	}


	public void setPort(boolean isPort) {
		this.isPort = isPort;
	}
	
	public int getFlag() {
		return flag;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}


	public String getBenefitFlag() {
		return benefitFlag;
	}


	public void setBenefitFlag(String benefitFlag) {
		this.benefitFlag = benefitFlag;
	}


	public String getNpgFlag() {
		return npgFlag;
	}


	public void setNpgFlag(String npgFlag) {
		this.npgFlag = npgFlag;
	}


	public String getDelistNonComplianceFlag() {
		return delistNonComplianceFlag;
	}


	public void setDelistNonComplianceFlag(String delistNonComplianceFlag) {
		this.delistNonComplianceFlag = delistNonComplianceFlag;
	}

	
	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}


	public String getVolume() {
		return volume;
	}


	public void setVolume(String volume) {
		this.volume = volume;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}


	public String getSeqDate() {
		return seqDate;
	}


	public void setSeqDate(String seqDate) {
		this.seqDate = seqDate;
	}


	public String getSettradeTime() {
		return settradeTime;
	}


	public void setSettradeTime(String settradeTime) {
		this.settradeTime = settradeTime;
	}


	public String getwLastSalePrice() {
		return wLastSalePrice;
	}


	public void setwLastSalePrice(String wLastSalePrice) {
		this.wLastSalePrice = wLastSalePrice;
	}


	public String getmLastSalePrice() {
		return mLastSalePrice;
	}


	public void setmLastSalePrice(String mLastSalePrice) {
		this.mLastSalePrice = mLastSalePrice;
	}


	public String getyLastSalePrice() {
		return yLastSalePrice;
	}


	public void setyLastSalePrice(String yLastSalePrice) {
		this.yLastSalePrice = yLastSalePrice;
	}


	public String getAllFlag() {
		return allFlag;
	}


	public void setAllFlag(String allFlag) {
		this.allFlag = allFlag;
	}

	public String getMarketStatus() {
		return marketStatus;
	}

	public void setMarketStatus(String marketStatus) {
		this.marketStatus = marketStatus;
	}

	public int getStockGroupId() {
		return stockGroupId;
	}


	public void setStockGroupId(int stockGroupId) {
		this.stockGroupId = stockGroupId;
	}


	public String getSecurityType() {
		return securityType;
	}


	public void setSecurityType(String securityType) {
		this.securityType = securityType;
	}


	public String getOpen() {
		return open;
	}


	public void setOpen(String open) {
		this.open = open;
	}


	public String getHigh() {
		return high;
	}


	public void setHigh(String high) {
		this.high = high;
	}


	public String getLow() {
		return low;
	}


	public void setLow(String low) {
		this.low = low;
	}


	public String getPe() {
		return pe;
	}


	public void setPe(String pe) {
		this.pe = pe;
	}


	public String getPbv() {
		return pbv;
	}


	public void setPbv(String pbv) {
		this.pbv = pbv;
	}

	
	public String getYield() {
		return yield;
	}


	public void setYield(String yield) {
		this.yield = yield;
	}

	
	public String getEps() {
		return eps;
	}


	public void setEps(String eps) {
		this.eps = eps;
	}


	public String getMktCap() {
		return mktCap;
	}


	public void setMktCap(String mktCap) {
		this.mktCap = mktCap;
	}


	public String getDe() {
		return de;
	}


	public void setDe(String de) {
		this.de = de;
	}


	public String getRoe() {
		return roe;
	}


	public void setRoe(String roe) {
		this.roe = roe;
	}


	public String getRoa() {
		return roa;
	}


	public void setRoa(String roa) {
		this.roa = roa;
	}


	public String getBuyVolume() {
		return buyVolume;
	}

	public void setBuyVolume(String buyVolume) {
		this.buyVolume = buyVolume;
	}


	public String getBuyAVPrice() {
		return buyAVPrice;
	}
	
	public void setBuyAVPrice(String buyAVPrice) {
		this.buyAVPrice = buyAVPrice;
	}
	
	public String getProfitLoss() {
		return profitLoss;
	}
	
	public void setProfitLoss(String profitLoss) {
		this.profitLoss = profitLoss;
	}


	public String getClientConfig() {
		return clientConfig;
	}


	public void setClientConfig(String clientConfig) {
		this.clientConfig = clientConfig;
	}


	public String getServerConfig() {
		return serverConfig;
	}


	public void setServerConfig(String serverConfig) {
		this.serverConfig = serverConfig;
	}

	public String getRealized()
	{
		return Realized;
	}

	public void setRealized(String realized)
	{
		Realized = realized;
	}

	public String getVoiceText() {
		return voiceText;
	}

	public void setVoiceText(String voiceText) {
		this.voiceText = voiceText;
	}

	public String getVoiceTextSuffix() {
		return voiceTextSuffix;
	}

	public void setVoiceTextSuffix(String voiceTextSuffix) {
		this.voiceTextSuffix = voiceTextSuffix;
	}

	/**
	 * Only the first character of each name is compared. "PTT" and "PTTEP" compare as 0, while
	 * "AOT" against "BBL" gives -1 because 'A' < 'B'. The result is 0 when the other object is
	 * null or this name is null. Under a stable sort such as Collections.sort, stocks are grouped
	 * by initial and keep their prior order within each letter.
	 */
	@Override
	public int compareTo(Object another) {
		int comp = 0;
		if(another != null && getName() != null) {
			char firstFirstChar = getName().charAt(0);
			char secondFirstChar = ((StockModel) another).getName().charAt(0);
			if (firstFirstChar > secondFirstChar) {
				comp = 1;
			} else if (firstFirstChar < secondFirstChar) {
				comp = -1;
			}
		}
		return comp;
	}

	public String getComission() {
		return comission;
	}

	public void setComission(String comission) {
		this.comission = comission;
	}

	public String getBuyVolumeCal() {
		return BuyVolumeCal;
	}

	/**
	 * The raw value passes through doubleValReplaceNull, so a server "null" is stored as "0.00".
	 */
	public void setBuyVolumeCal(String buyVolumeCal) {
		BuyVolumeCal = doubleValReplaceNull(buyVolumeCal);
	}

	public String getBuyAvPriceCal() {
		return BuyAvPriceCal;
	}

	public void setBuyAvPriceCal(String buyAvPriceCal) {
		BuyAvPriceCal = doubleValReplaceNull(buyAvPriceCal);
	}

	/**
	 * The check ignores case, so "null" and "NULL" both become "0.00" while "12.5" is kept
	 * unchanged.
	 */
	private String doubleValReplaceNull(String buyAVPriceStr) {
		return buyAVPriceStr.toLowerCase().equals("null") ? "0.00": buyAVPriceStr;
	}

	/**
	 * Create list of model from jsonArray
	 * @param jsonArray
	 * @return ArrayList of StockModel
     */
	public static List<StockModel> getListModelFromJSONArray(JSONArray jsonArray){
		List<StockModel> listModel = new ArrayList<>();
		for(int i = 0; i < jsonArray.length(); i ++){
			listModel.add(new StockModel(jsonArray.optJSONObject(i)));
		}
		return listModel;
	}

	/**
	 * Reads no instance state. If several rows match, the value from the last one wins, and null
	 * comes back when none match.
	 */
	public String getSecurityTypeByStockId(Context act, int stockId){
		String securityType = null;

		AppDb db = new AppDb(act);
		db.openToRead();
		String strCondition = "ID='"+ stockId +"'";
		Cursor cursor = db.select(strCondition);

			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				securityType = cursor.getString(cursor.getColumnIndex("SECURITYTYPE"));

				cursor.moveToNext();
			}
		cursor.close();
		db.close();
		return securityType;
	}

	/**
	 * Builds the model with the cursor constructor from the last matching row, so only the
	 * identity fields are set. The result is null when the id is not stored locally.
	 */
	public static StockModel getStockModelByStockId(Context act, int stockId){
		StockModel stockModel = null;

		AppDb db = new AppDb(act);
		db.openToRead();
		String strCondition = "ID='"+ stockId +"'";
		Cursor cursor = db.select(strCondition);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			stockModel = new StockModel(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return stockModel;
	}

	/**
	 * Returns the ID of the last row whose NAME matches, or 0 when none match. Because LIKE is
	 * used, % or _ in the name act as wildcards. A null name becomes the text "null" through
	 * String.valueOf.
	 */
	public static int getStockIdByName(Context act, String stockName){
		int stockId = 0;

		AppDb db = new AppDb(act);
		db.openToRead();
		// Quotes in the name are doubled so they stay inside the SQL literal
		String strCondition = "NAME like '"+ String.valueOf(stockName).replace("'", "''") +"'";
		Cursor cursor = db.select(strCondition);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				stockId = cursor.getInt(cursor.getColumnIndex("ID"));

				cursor.moveToNext();
			}
		cursor.close();
		db.close();
		return stockId;
	}

	/**
	 * Checks the type passed in, not this object's field. The match ignores case, so "gbs" and
	 * "GBS" are both accepted.
	 */
	public boolean isGlobalStock(String securityType){
		return securityType.toUpperCase().equals("GBS");
	}

	/**
	 * Ignores case, so both "W" and "w" count.
	 */
	public boolean isWarrant(String securityType){
		return securityType.toLowerCase().equals("w");
	}

	/**
	 * Ignores case, so both "V" and "v" count.
	 */
	public boolean isDelivativeWarrant(String securityType){
		return securityType.toLowerCase().equals("v");
	}

	/**
	 * True only for the four fixed ids listed here.
	 */
	public boolean isSETStock(int stockId){
		return (stockId == 1024 || stockId == 1062 || stockId == 1063 || stockId == 1064);
	}

}
