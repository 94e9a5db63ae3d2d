/*
 * Models one trading account in a portfolio: its balances, realized P/L and history come straight
 * from the account JSON, and its positions become FolioStockModel objects. The amount field caches
 * the summed amount of active stocks; the constructors fill it, getAmount() recomputes it, and the
 * percentage methods divide by the cached value. Market value and unrealized P/L are summed from
 * the stocks on each call, so they follow later changes to those objects. stockNameList keeps each
 * stock's symbol in input order for hasStock lookups.
 */
package th.ai.norlenia.ctrl.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolioAccountModel {

    private String type = "";
    private String typeName = "";
    private String lastUpdateDateFormatted = "-";
    private String activeFlag = "";
    private double amount = 0;
    private double realizedPL = 0;
    private double creditLimit = 0;
    private double lineAvailable = 0;
    private double excessEquity = 0;
    private double cashBalance = 0;
    private JSONArray plHistorys;
    String TAG = "FolioAccountModel";
    private List<FolioStockModel> stocks;
    /**
     * Filled by the constructors in the same order as stocks; setStocks does not touch it, so
     * hasStock still reflects the list read at construction.
     */
    private List<String> stockNameList = new ArrayList<>();

    /**
     * obj needs a "stocks" array: optJSONArray returns null when it is absent, and the loop's
     * length() call would then throw. Missing numbers default to 0 and missing strings to empty,
     * while lastUpdateDateFormatted keeps "-".
     */
    public FolioAccountModel(JSONObject obj){
        this.type = obj.optString("type");
        this.typeName = obj.optString("typeName");
        this.activeFlag = obj.optString("activeFlag");
        this.realizedPL = obj.optDouble("realizedPL",0);
        this.creditLimit = obj.optDouble("creditLimit",0);
        this.lineAvailable = obj.optDouble("lineAvailable",0);
        this.excessEquity = obj.optDouble("excessEquity",0);
        this.cashBalance = obj.optDouble("cashBalance",0);
        this.plHistorys = obj.optJSONArray("plHistorys");
        JSONArray stockArray = obj.optJSONArray("stocks");

        this.stocks = new ArrayList<>();
        this.stockNameList = new ArrayList<>();
        // This sum counts active stocks only, the same as getAmount(). Example: amounts 1000 and
        // 500 (inactive) give 1000 here and 1000 after getAmount().
        this.amount = 0;
        for (int i = 0 ; i < stockArray.length();++i){
            this.stocks.add(new FolioStockModel(stockArray.optJSONObject(i)));
            this.stockNameList.add(stockArray.optJSONObject(i).optString("symbol"));;
            this.amount += this.stocks.get(i).getAmount();
        }

    }

    /**
     * Exact, case-sensitive match against the symbols read at construction; for example "ABC"
     * matches a stock whose symbol is "ABC" but not "abc".
     */
    public boolean hasStock(String stockName){
        Log.e(TAG , "hasStock() called with: " + stockNameList.size()+  "stockName = [" + stockName + "]");
        return stockNameList.contains(stockName);
    }


    /**
     * Same parsing as the one-argument constructor, plus the given display string for the last
     * update time.
     */
    public FolioAccountModel(JSONObject obj , String lastUpdateDateTimeFormatted){
        this.lastUpdateDateFormatted = lastUpdateDateTimeFormatted;
        this.type = obj.optString("type");
        this.typeName = obj.optString("typeName");
        this.activeFlag = obj.optString("activeFlag");
        this.realizedPL = obj.optDouble("realizedPL",0);
        this.creditLimit = obj.optDouble("creditLimit",0);
        this.lineAvailable = obj.optDouble("lineAvailable",0);
        this.excessEquity = obj.optDouble("excessEquity",0);
        this.cashBalance = obj.optDouble("cashBalance",0);
        this.plHistorys = obj.optJSONArray("plHistorys");
        JSONArray stockArray = obj.optJSONArray("stocks");
        this.stocks = new ArrayList<>();
        this.stockNameList = new ArrayList<>();
        this.amount = 0;
        for (int i = 0 ; i < stockArray.length();++i){
            this.stocks.add(new FolioStockModel(stockArray.optJSONObject(i)));
            this.stockNameList.add(stockArray.optJSONObject(i).optString("symbol"));;
            this.amount += this.stocks.get(i).getAmount();
        }
    }


    /**
     * Inactive and "(B)" stocks add 0, because FolioStockModel.getStockMarketValue returns 0 for
     * them.
     */
    public double getStockMarketValue(){
        double result = 0;
        for (int i = 0 ; i < this.stocks.size();i++) {
            result += stocks.get(i).getStockMarketValue();
        }
        return  result;
    }

    //Sumation Stock.StockMarketValue / Sumation Stock.Amount * 100
    public String getStockMarketValue100(){
        // Example: market value 1250 over amount 1000 gives "125.00%". An amount of 0 keeps
        // "0.00%" instead of dividing by zero. Formatting uses the default locale, so the decimal
        // separator can vary.
        String result = "0.00%";
        if (this.amount!=0)
            result = String.format("%.2f", ((getStockMarketValue()*100)/amount))+"%";
        return  result;
    }

    //Sumation Stock.StockUnrealizedPL
    public double getUnRealizedPL(){
        double result = 0;
        for (int i = 0 ; i < this.stocks.size();i++) {
            result+=stocks.get(i).getStockUnrealizedPL();
        }
        return result;
    }

    /**
     * Reads the cached amount, not a fresh sum: a value given to setAmount stays in use until
     * getAmount() next recomputes it. Example: unrealized P/L 250 over amount 1000 gives 25.0.
     */
    public double getUnrealizedPL100Double(){
        double result = 0.0;
        if (this.amount!=0)
            result = (getUnRealizedPL()*100/this.amount);
        return  result;
    }
    //Sumation Stock.StockUnrealizedPL / Stock amount total * 100
    public String getUnrealizedPL100(){
        String result = "0.00%";
        String symbol = "";
        // Only positive values get an explicit "+"; negatives already carry "-" from the
        // formatter, so -25.0 becomes "-25.00%".
        if (getUnrealizedPL100Double()>0)
            symbol = "+";
        if (this.amount!=0)
            result = symbol+String.format("%.2f", getUnrealizedPL100Double())+"%";

        return  result;
    }



    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(String activeFlag) {
        this.activeFlag = activeFlag;
    }

    /**
     * Recomputes and stores the sum on every call, overwriting anything passed to setAmount.
     */
    public double getAmount() {
        amount = 0;
        for (int i = 0 ; i<stocks.size();i++){
            amount+=stocks.get(i).getAmount();
        }
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getRealizedPL() {
        return realizedPL;
    }

    public void setRealizedPL(int realizedPL) {
        this.realizedPL = realizedPL;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(int creditLimit) {
        this.creditLimit = creditLimit;
    }

    public double getLineAvailable() {
        return lineAvailable;
    }

    public void setLineAvailable(int lineAvailable) {
        this.lineAvailable = lineAvailable;
    }

    public double getExcessEquity() {
        return excessEquity;
    }

    public void setExcessEquity(int excessEquity) {
        this.excessEquity = excessEquity;
    }

    public double getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(int cashBalance) {
        this.cashBalance = cashBalance;
    }

    public JSONArray getPlHistorys() {
        return plHistorys;
    }

    public void setPlHistorys(JSONArray plHistorys) {
        this.plHistorys = plHistorys;
    }

    /**
     * Returns the list itself, so changes made by the caller show up in later sums.
     */
    public List<FolioStockModel> getStocks() {
        return stocks;
    }

    public void setStocks(List<FolioStockModel> stocks) {
        this.stocks = stocks;
    }

    public String getLastUpdateDateFormatted() {
        return lastUpdateDateFormatted;
    }

    public void setLastUpdateDateFormatted(String lastUpdateDateTimeFormatted) {
        this.lastUpdateDateFormatted = lastUpdateDateTimeFormatted;
    }
}
