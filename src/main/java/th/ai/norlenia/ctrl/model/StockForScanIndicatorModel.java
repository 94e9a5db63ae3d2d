/*
 * Parses a per-stock scan indicator result from JSON: a name, a stock id and a panel list built by
 * StockPanelModel. It then links the result to the matching StockModel from a list the caller
 * supplies. getListFromJSONDataArray makes one result per array element. Each result goes through
 * a helper that constructs it and then searches stockModels by id.
 */
package th.ai.norlenia.ctrl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockForScanIndicatorModel {
    public StockForScanIndicatorModel (JSONObject json) {
        this.name = json.optString("Stock");
        // optInt gives 0 when "StockID" is missing, which then only matches a StockModel whose id
        // is 0.
        this.stockId = json.optInt ("StockID");
        JSONArray panelList = json.optJSONArray("PanelList");
        // panelList is null when "PanelList" is absent, and it is passed on as is.
        this.stockPanelModelList = StockPanelModel.getListFromJSONObject(panelList);
    }

    private String TAG = "StockForScanIndicatorModel";

    private String name;
    public String getName() {
        return name;
    }

    private int stockId;
    public int getStockId() {
        return stockId;
    }

    private List<StockPanelModel> stockPanelModelList;
    public List<StockPanelModel> getStockPanelModelList() {
        return stockPanelModelList;
    }

    private StockModel stockModel;
    public StockModel getStockModel() {
        return stockModel;
    }

    public void setStockModel(StockModel stockModel) {
        this.stockModel = stockModel;
    }

    public static List<StockForScanIndicatorModel> getListFromJSONDataArray(JSONArray jsonArray, List<StockModel> stockModels) {
        List<StockForScanIndicatorModel> list = new ArrayList<StockForScanIndicatorModel>();
        for(int i=0; i<jsonArray.length(); i++) {
            StockForScanIndicatorModel obj = StockForScanIndicatorModel.getNewStockForScanIndicatorModelWithStockModel(jsonArray.optJSONObject(i), stockModels);
            list.add(obj);
        }

        return list;
    }

    /**
     * The search scans the whole list without stopping, so when several models share the id the
     * last one wins. For example, ids [5, 7, 5] link the third model. A null list or no match
     * leaves stockModel null.
     */
    private static StockForScanIndicatorModel getNewStockForScanIndicatorModelWithStockModel(JSONObject json, List<StockModel> stockModels) {
        StockForScanIndicatorModel obj = new StockForScanIndicatorModel(json);
        if(stockModels != null) {
            for (int i = 0; i<stockModels.size(); i++) {
                StockModel model = stockModels.get(i);
                if (model.getStockId() == obj.getStockId()) {
                    obj.setStockModel(model);
                }
            }
        }
        return obj;
    }
}
