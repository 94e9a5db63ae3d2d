/*
 * Fetches scan-indicator panel data for a list of stocks and returns it as
 * StockForScanIndicatorModel objects. requestPanelModel collects each stock's id into a JSON array
 * and adds it as StockIDList to the caller's JSON request string. It sends the result under the
 * key "param" through Api. The stock list is kept in a field because PanelModelCallBack, on
 * success, pairs the response's Data array with that stored list. A later request replaces the
 * list, so a pending response is matched against whichever list was stored last. Errors go to the
 * listener's onFailure with the status code.
 */
package th.ai.norlenia.ctrl.services;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.model.StockForScanIndicatorModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.service_model.AbstractCallback;

public class ScanIndicatorPanelService {
    String TAG = "ScanIndicatorPanelService";

    private Context context;
    private Api api;
    /**
     * Set by requestPanelModel and read when a response arrives.
     */
    private List<StockModel> modelList;

    public ScanIndicatorPanelService(Context context) {
        this.context = context;
        this.api = new Api(context);
    }

    public void requestPanelModel(String data, List<StockModel> stockModelList, OnReceivePanelModel onReceivePanelModel) {
        Map<String, Object> paramsStr = new HashMap<>();
        this.modelList = stockModelList;
        JSONArray modelListJSONArray = createModelJSONArray(stockModelList);
        String strWithStockIdList = JSONStringWithStockIdList(data, modelListJSONArray);
        paramsStr.put("param", strWithStockIdList);
        PanelModelCallBack panelModelCallBack = new PanelModelCallBack(onReceivePanelModel);

        api.requestChartIndy(paramsStr, panelModelCallBack);
    }

    /**
     * For example, data {"a":1} with ids 5 and 7 gives {"a":1,"StockIDList":[5,7]}. If data does
     * not parse as a JSON object, the catch falls through and the original string is returned
     * unchanged, without the id list.
     */
    private String JSONStringWithStockIdList(String data, JSONArray stockIDList) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            jsonObject.put("StockIDList", stockIDList);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private JSONArray createModelJSONArray(List<StockModel> stockModelList) {
        JSONArray stockIdList = new JSONArray();
        // Ids are added in list order, so each array index matches the position in stockModelList;
        // an empty list yields [].
        for (int i = 0; i < stockModelList.size(); i++) {
            int stockId = stockModelList.get(i).getStockId();
            stockIdList.put(stockId);
        }
        return stockIdList;
    }

    // Private method ------------------------------------------------------------------------------
    private void buildPanelModelListDataAndReturn(JSONObject data, OnReceivePanelModel onReceivePanelModelListener) {
        // optJSONArray yields null when Data is missing or is not an array, and that null is
        // passed on to the model factory as is.
        JSONArray stockPanelsArr = data.optJSONArray("Data");
        List<StockForScanIndicatorModel> model = StockForScanIndicatorModel.getListFromJSONDataArray(stockPanelsArr, modelList);
        onReceivePanelModelListener.onSuccess(model);
    }

    // Define event---------------------------------------------------------------------------------

    class PanelModelCallBack extends BaseAjaxCallback<JSONObject> {

        OnReceivePanelModel onReceivePanelModel;

        public PanelModelCallBack(OnReceivePanelModel onReceivePanelModelListener) {
            this.onReceivePanelModel = onReceivePanelModelListener;
        }

        @Override
        public void onSuccess(String url, JSONObject object, AjaxStatus status) {
            super.onSuccess(url, object, status);

            // When isReturnNotSuccess reports true for the body, this returns without calling
            // either listener method.
            if (isReturnNotSuccess(object)) {
                return;
            }

            buildPanelModelListDataAndReturn(object, onReceivePanelModel);
        }

        @Override
        public void onError(String url, JSONObject object, AjaxStatus status) {
            super.onError(url, object, status);

            onReceivePanelModel.onFailure(status.getCode(), object);
        }
    }

    /**
     * No-op defaults; subclasses override only the methods they need.
     */
    public static abstract class OnReceivePanelModel extends AbstractCallback {
        public void onSuccess(List<StockForScanIndicatorModel> data) {
        }

        public void onFailure(int statusCode, JSONObject message) {
        }
    }
}
