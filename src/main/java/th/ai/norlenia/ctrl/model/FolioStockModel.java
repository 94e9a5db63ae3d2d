/*
 * Models one stock position from an account JSON object and derives its market value, unrealized
 * P/L and P/L percentage. Two states zero out results: an inactive position and a flag equal to
 * "(B)"; a flag of "(S)" reverses the sign of unrealized P/L. Derived values are computed from the
 * stored fields on each call, so setters take effect at once.
 */
package th.ai.norlenia.ctrl.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolioStockModel {

    private String symbol ;
    private double availableVolume ;
    private double actualVolume;
    private double averageCost;
    private String flag;
    private List<String> flags = new ArrayList<>();
    private boolean active;
    private double amount;
    private double realizedPL;
    private double lastPrice;
    private List<ChartListModel> chartListModel;

    /**
     * Missing numbers default to 0, a missing "active" to true and a missing "flag" to an empty
     * string, which keeps the flag equality checks free of null. The "flags" array must be
     * present, since optJSONArray returns null without it and array.length() would throw.
     */
    public FolioStockModel(JSONObject obj){

        Log.e("TAG" , "FolioStockModel() called with: obj = [" + obj + "]");

        this.symbol = obj.optString("symbol");
        this.flag = obj.optString("flag");
        this.active = obj.optBoolean("active",true);
        this.availableVolume = obj.optDouble("availableVolume",0);
        this.actualVolume = obj.optDouble("actualVolume",0);
        this.averageCost = obj.optDouble("averageCost",0);
        this.amount = obj.optDouble("amount",0);
        this.realizedPL = obj.optDouble("realizedPL",0);
        this.lastPrice = obj.optDouble("lastPrice",0);

        JSONArray array = obj.optJSONArray("flags");
        for (int i = 0 ; i<array.length();i++)
            this.flags.add(array.optString(i));

    }

    //GS.StockMarketValue =  Stock.Last * Stock.ActualVolume
    public double getStockMarketValue(){
        if(!isActive()){
            return 0;
        }
        if (this.flag.equals("(B)")){
            return 0;
        }
        // Example: actual volume 100 at last price 12.5 gives 1250.
        return actualVolume*lastPrice;
    }
    //GS.ActualAverageCost = Stock.ActualVolume*Stock.AverageCost
    public double getActualAverageCost(){
        if(!isActive()){
            return 0;
        }

        // The active check lives only here; the overload multiplies volume by average cost without
        // it, so 100 times 10 gives 1000 even for an inactive stock.
        return getActualAverageCost(true);
    }
    public double getActualAverageCost(boolean allToThree){
        return actualVolume*averageCost;
    }
    //(S): Stock.Amount - StockMarketValue, otherwise StockMarketValue - Stock.Amount
    public double getStockUnrealizedPL(){

        if(!isActive()) {
            return 0;
        }
        // Example: amount 1000 and market value 1250 give 250 normally and -250 for "(S)"; "(B)"
        // gives 0.
        double result = 0;
        if (this.flag.equals("(S)"))
            result = this.amount - getStockMarketValue();
        else
        if (this.flag.equals("(B)"))
            result = 0;
        else
            result = getStockMarketValue() - this.amount;
        return result;
    }
    //GS.StockUnrealizedPL100=100*Stock.StockUnrealizedPL/Stock.Amount
    public double getStockUnrealizedPL100Double(){
        double result = 0;
        if (this.flag.equals("(B)"))
            return 0;
        // Divides by the raw amount field, not getAmount(); an inactive stock already has P/L 0,
        // so the result is 0. Example: P/L 250 on amount 1000 gives 25.0.
        if (this.amount!=0)
            result = (getStockUnrealizedPL()*100/this.amount);
        return  result;
    }
    public String getStockUnrealizedPL100(){
        String result = "0.00%";
        if (this.flag.equals("(B)"))
            return result;

        String symbol = "";
        // A negative P/L gets "-" from the formatter, as in "-25.00%"; an amount of 0 leaves
        // "0.00%".
        if (getStockUnrealizedPL()>0)
            symbol = "+";
        if (this.amount!=0)
            result = symbol+String.format("%.2f", getStockUnrealizedPL100Double())+"%";
        return  result;
    }



    public double getRealizedPL() {
        return realizedPL;
    }


    public double getActualVolume() {
        return actualVolume;
    }

    public double getAvailableVolume() {
        return availableVolume;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setAvailableVolume(double availableVolume) {
        this.availableVolume = availableVolume;
    }

    public void setActualVolume(double actualVolume) {
        this.actualVolume = actualVolume;
    }

    /**
     * For "(B)" the cost reads as 0; the overload returns the stored cost whatever the flag.
     */
    public double getAverageCost() {
        if (this.flag.equals("(B)"))
            return 0;
        return getAverageCost(true);
    }
    public double getAverageCost(boolean allToThree ) {
        return this.averageCost;
    }

    public void setAverageCost(double averageCost) {
        this.averageCost = averageCost;
    }

    /**
     * Inactive positions count as 0, which keeps account totals limited to active stocks.
     */
    public double getAmount() {
       if (isActive())
           return amount;
        return 0;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRealizedPL(double realizedPL) {
        this.realizedPL = realizedPL;
    }

    public double getLastPrice() {
        if (this.flag.equals("(B)"))
            return 0;
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public String getFlag() {
        // Puts a space before each opening bracket for display, so "(S)" becomes " (S)"; an empty
        // flag stays empty.
        return flag.replace("(" , " (");
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<String> getFlags() {
        return flags;
    }

    public void setFlags(List<String> flags) {
        this.flags = flags;
    }

    public List<ChartListModel> getChartListModel() {
        return chartListModel;
    }

    public void setChartListModel(List<ChartListModel> chartListModel) {
        this.chartListModel = chartListModel;
    }

    /**
     * The constructor creates no list, so setChartListModel must supply one first or this throws
     * NullPointerException.
     */
    public void addChartListModel(ChartListModel model) {
        this.chartListModel.add(model);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
