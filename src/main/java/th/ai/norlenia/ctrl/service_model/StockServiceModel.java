/*
 * Loads stock quotes and scan results through Api. The two quote loaders read one field from the
 * response's "item" object and report through AjaxResponse. The scan loader sends a request that
 * StockScanCallBack handles. On success that callback passes "ChartIndyParam" to one listener. It
 * then builds a StockModel and a ScanResultModel for each row of the column arrays under "Data".
 * It also updates the shared Helper.paramsCtrlForScan state that other code reads. The listener
 * classes are abstract, with empty default methods, so callers override only what they use.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.AjaxResponse;
import th.ai.norlenia.ctrl.model.MKAJSONResponseValidator;
import th.ai.norlenia.ctrl.model.ScanResultModel;
import th.ai.norlenia.ctrl.model.StockModel;

public class StockServiceModel {
    Api api;
    Context context;

    public StockServiceModel(Context context) {
        this.context = context;
        api = new Api(context);
    }

    /**
     * The result is the "PriorCloseVolume" field, fetched through the same current-price call with
     * extra StopSetting and IsDelete parameters. A missing or non-numeric field reports onFailure
     * with the validator.
     */
    public void loadCurrentStockVolume(StockModel item, final AjaxResponse<Long> response) {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("StopSetting", "{PriceAlert:1}");
        _params.put("id", item.getStockId());
        _params.put("IsDelete", true);
        api.getCurrentStockPrice(_params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode(), json);
                if (validator.isSuccess()) {
                    try {
                        JSONObject item = json.getJSONObject("item");
                        long vall = item.getLong("PriorCloseVolume");
                        response.onSuccess(vall);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        response.onFailure(validator);
                    }
                } else {
                    response.onFailure(validator);
                }
            }
        });
    }

    /**
     * Only the stock id is sent; the price comes from the "Last" field of the response's "item"
     * object.
     */
    public void loadCurrentStockPrice(StockModel item, final AjaxResponse<Double> response) {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("id", item.getStockId());
        api.getCurrentStockPrice(_params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode(), json);
                if (validator.isSuccess()) {
                    try {
                        JSONObject item = json.getJSONObject("item");
                        // Commas are stripped and a "-" placeholder is read as zero: "1,234.50"
                        // becomes 1234.5 and "-" becomes 0.0. Text that still doesn't parse is
                        // caught below and reported as a failure.
                        double vall = Double.parseDouble(item.getString("Last").replace(",", "").replace("-", "0"));
                        response.onSuccess(vall);
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        response.onFailure(validator);
                    }
                } else {
                    response.onFailure(validator);
                }
            }
        });
    }

    /**
     * A non-null param takes precedence, and templateId is sent only when param is null and
     * templateId is not -1. With neither, only RequestDatalist = 1 is sent.
     */
    public void getStockAndChartIndyParamFromScan(int templateId, String param, OnGetStock stock, OnReceivedChartIndy chartIndy) {
        Map<String, Object> _params = new HashMap<>();
        if (param != null) _params.put("param", param);
        else if (templateId != -1) _params.put("templateId", templateId);
        _params.put("RequestDatalist", 1);

        api.scanGo(_params, new StockScanCallBack(stock, chartIndy));
    }


    /**
     * "Data" holds one array per column name, and the same index in each array is one stock row.
     * The number of rows comes from the length of the SecurityNumber array.
     */
    private void buildStockListDataAndReturn(JSONObject jsonObject, OnGetStock callback, OnReceivedChartIndy chartIndyParam) {
        List<String> keySet = Arrays.asList("SecurityNumber", "SecuritySymbol", "LastSalePrice", "PriorClosePrice"
        );

        JSONArray overrideChartParamServer = null;
        JSONArray overrideChartParamClient = null;

        List<StockModel> stockModels = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        List<ScanResultModel> scanResultModelList = new ArrayList<>();

        try {
            JSONObject jsonDataObject = jsonObject.getJSONObject("Data");
            // The chart listener is called as soon as "Data" exists. If a later step throws, that
            // listener has already received its value while the stock listener gets onFailure.
            buildChartIndyParamAndReturn(jsonObject, chartIndyParam);

            // The serialised text of an empty object, "{}", fails this length test, so only a
            // non-empty ChartParamList installs special parameters.
            if (jsonObject.getJSONObject("ChartParamList").toString().length() > 5) {
                Helper.paramsCtrlForScan.addSpecialParam(jsonObject.getJSONObject("ChartParamList"), jsonObject.getString("ChartPeriod"));
                Helper.paramsCtrlForScan.hasSpecialParam = true;
            } else Helper.paramsCtrlForScan.hasSpecialParam = false;

            // Either override array being non-empty also sets the flag, even when ChartParamList
            // was empty. This must run after the ChartParamList check, which may set the flag to
            // false.
            if (jsonObject.getJSONArray("ChartParamByStockServer").length() > 0) {
                Helper.paramsCtrlForScan.hasSpecialParam = true;
                overrideChartParamServer = jsonObject.getJSONArray("ChartParamByStockServer");
            }
            if (jsonObject.getJSONArray("ChartParamByStockClient").length() > 0) {
                Helper.paramsCtrlForScan.hasSpecialParam = true;
                overrideChartParamClient = jsonObject.getJSONArray("ChartParamByStockClient");
            }

            // Every column name under "Data" is kept, not only the four read into StockModel, so
            // ScanResultModel can show all scan columns.
            Iterator<String> keyIter = jsonDataObject.keys();
            while (keyIter.hasNext()) {
                keyList.add(keyIter.next());
            }

            for (int i = 0; i < jsonDataObject.getJSONArray(keySet.get(0)).length(); i++) {
                StockModel stockModel = new StockModel();
                stockModel.setStockId(jsonDataObject.getJSONArray(keySet.get(0)).getInt(i));
                stockModel.setName(jsonDataObject.getJSONArray(keySet.get(1)).getString(i));
                stockModel.setLast(jsonDataObject.getJSONArray(keySet.get(2)).getString(i));
                stockModel.setLastClosePrice(jsonDataObject.getJSONArray(keySet.get(3)).getString(i));

                // The override arrays are read at the row index, so each must have at least as
                // many entries as there are rows. Otherwise getJSONObject throws and the whole
                // result goes to onFailure.
                if (overrideChartParamServer != null)
                    stockModel.setServerConfig(overrideChartParamServer.getJSONObject(i).toString());
                if (overrideChartParamClient != null)
                    stockModel.setClientConfig(overrideChartParamClient.getJSONObject(i).toString());

                stockModels.add(stockModel);

                ScanResultModel scanResultModel = new ScanResultModel(keyList, jsonDataObject, i);
                scanResultModel.setStock(stockModel);
                scanResultModelList.add(scanResultModel);
            }

            // The stock listener gets three calls, in this order: column names, scan rows, stock
            // models. They happen only when every row was parsed.
            callback.onReceivedKeyList(keyList);
            callback.onReceivedScanDataList(scanResultModelList);
            callback.onReceivedStockModel(stockModels);


        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported with error code 0 and the whole raw response.
            callback.onFailure(0, jsonObject);
        }
    }

    private void buildChartIndyParamAndReturn(JSONObject jsonObject, OnReceivedChartIndy callback) {
        callback.onSuccess(jsonObject.optJSONObject("ChartIndyParam"));
    }

    /**
     * Routes each scan response to the two listeners given at construction. The base class's
     * isReturnNotSuccess check runs first, and on a true result nothing further is called.
     */
    class StockScanCallBack extends BaseAjaxCallback<JSONObject> {
        OnGetStock onGetStock;
        OnReceivedChartIndy onReceiveChartIndyParam;
        public StockScanCallBack(OnGetStock onGetStock, OnReceivedChartIndy onReceiveChartIndyParam) {
            this.onGetStock = onGetStock;
            this.onReceiveChartIndyParam = onReceiveChartIndyParam;
        }

        @Override
        public void onSuccess(String url, JSONObject jsonObject, AjaxStatus status) {
            super.onSuccess(url, jsonObject, status);
            if (isReturnNotSuccess(jsonObject)) return;
            buildStockListDataAndReturn(jsonObject, onGetStock, onReceiveChartIndyParam);
        }

        @Override
        public void onError(String url, JSONObject json, AjaxStatus status) {
            super.onError(url, json, status);
            // Only the stock listener hears about transport errors, with the HTTP status code. The
            // chart listener gets no call.
            onGetStock.onFailure(status.getCode(), json);

        }
    }

    public static abstract class OnRemoveWatchFavorite extends AbstractCallback {
        public void onSuccess() {
        }

        public void onFailure(int errorCode, JSONObject jsonObject) {
        }
    }

    /**
     * Listener for scan results; all methods are empty by default.
     */
    public static abstract class OnGetStock extends AbstractCallback {
        public void onReceivedScanDataList(List<ScanResultModel> data) {
        }

        public void onReceivedStockModel(List<StockModel> list) {
        }

        public void onReceivedKeyList(List<String> keys) {
        }

        public void onFailure(int errorCode, JSONObject jsonObject) {
        }

    }

    /**
     * Receives the response's "ChartIndyParam" object, which is null when that key is missing.
     */
    public static abstract class OnReceivedChartIndy extends AbstractCallback {
        public void onSuccess(JSONObject indyParam) {
        }

        public void onFailure(int errorCode, JSONObject jsonObject) {
        }

    }
}
