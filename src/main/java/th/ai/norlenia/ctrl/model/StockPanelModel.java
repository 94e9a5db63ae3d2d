/*
 * Parses one chart panel from JSON, loads its indicator series, then works out shared axis bounds
 * across all of them. Shorter series are padded at the front with nulls so that every series has
 * maxX entries and all of them end at the same right edge. All of this runs inside the
 * constructor, so the getters only read the finished state.
 */
package th.ai.norlenia.ctrl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockPanelModel {

    private String name;
    private String label;
    private boolean isNormalize;
    private boolean isShowXAxis;
    private double maxY;
    private double minY;
    private boolean isMinYSet;
    private double maxX;

    private List<StockChartIndyModel> stockChartIndyModelList;

    /**
     * The bounds and padding are computed only after the whole indicator list has been loaded,
     * because they depend on every series.
     */
    public StockPanelModel(JSONObject objSponsor){
        this.name = objSponsor.optString("Name");
        this.label = objSponsor.optString("Label");
        this.isNormalize = objSponsor.optBoolean("IsNormalize");
        this.isShowXAxis = objSponsor.optBoolean("IsShowXAxis");
        this.stockChartIndyModelList =
                StockChartIndyModel.getListFromJSONObject(objSponsor.optJSONArray("ChartList"));
        setMaxXYForNonNormalize();
    }

    /**
     * Padding must come after the loop, because it needs the final maxX, which is the length of
     * the longest series.
     */
    private void setMaxXYForNonNormalize(){
        // maxY starts at 0, so it never ends below 0. minY stays 0 until the first series sets it.
        maxX = maxY = minY = 0;
        isMinYSet = false;
            for(int i = 0; i < stockChartIndyModelList.size(); i++){
                replaceMaxXIfItCanBe(stockChartIndyModelList.get(i).getSeries().size());
                replaceMaxYIfItCanBe(stockChartIndyModelList.get(i).getMaxY());
                replaceMinYIfItCanBe(stockChartIndyModelList.get(i).getMinY());
            }
            addZeroToValueInFrontOfValueServerSendedForEachModelInList();
    }

    private void addZeroToValueInFrontOfValueServerSendedForEachModelInList(){
        for(int i = 0; i < stockChartIndyModelList.size(); i++){
            addZeroToValueInFrontOfValueServerSended(i);
        }
    }

    /**
     * With maxX 5 and the series [1, 2, 3], the new list is [null, null, 1, 2, 3]. The indicator
     * gets a new list and the old one is left unchanged.
     */
    private void addZeroToValueInFrontOfValueServerSended(int modelIndex){
        List<Double> seriesList = stockChartIndyModelList.get(modelIndex).getSeries();
        if(seriesList.size() >= maxX)return;
        List<Double> newSeriesList = new ArrayList<>();
        for(int i = 0; i < (maxX - seriesList.size()); i++){
            newSeriesList.add(null);
        }
        newSeriesList.addAll(seriesList);
        stockChartIndyModelList.get(modelIndex).setSeries(newSeriesList);
    }

    private void replaceMaxXIfItCanBe(int size){
        if(size > maxX){
            maxX = size;
        }
    }

    private void replaceMaxYIfItCanBe(Double maxYIndy){
        if(maxYIndy > maxY){
            maxY = maxYIndy;
        }
    }

    private void replaceMinYIfItCanBe(Double minYIndy){
        // The minimum is scaled by 0.9 before it is compared, so an indicator minimum of 50
        // becomes 45.
        minYIndy = minYIndy*9/10;
        // The first value is always taken.
        if(minYIndy < minY || !isMinYSet){
            minY = minYIndy;
            isMinYSet = true;
        }
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isNormalize() {
        return isNormalize;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public List<StockChartIndyModel> getStockChartIndyModelList() {
        return stockChartIndyModelList;
    }

    /**
     * Each element becomes a fully computed panel, and array order is kept.
     */
    public static List<StockPanelModel> getListFromJSONObject(JSONArray jaSponsor){
        List<StockPanelModel> stockPanelModelList = new ArrayList<>();
        for(int i=0; i < jaSponsor.length(); i++){
            stockPanelModelList.add(new StockPanelModel(jaSponsor.optJSONObject(i)));
        }
        return stockPanelModelList;
    }

}
