/*
 * Wraps three stock alert requests (load, save and stop). Each one builds a parameter map, sends
 * it through a shared Api and reports back through an AjaxResponse. Every reply is judged by
 * MKAJSONResponseValidator from the HTTP status and body before any parsing. Saving is the most
 * involved path: price and volume entries become JSON arrays and boolean flags become one JSON
 * object. Each part is included only when the login's virtual right list holds that right with a
 * positive day-expire value. Load and stop both send the same {"AllAlert":1} setting object, under
 * different keys.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.AjaxResponse;
import th.ai.norlenia.ctrl.model.AlertPriceListModel;
import th.ai.norlenia.ctrl.model.AlertVolumeItemModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MKAJSONResponseValidator;
import th.ai.norlenia.ctrl.model.StockAlertModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class AlertServiceModel {

    /**
     * Built once in the constructor from the given context and reused by all three requests of
     * this instance.
     */
    private Api api;

    public AlertServiceModel (Context applicationContext) {
        this.api = new Api(applicationContext);
    }
    /**
     * The stock ID is turned into a string both for the request and as the key looked up in the
     * reply. The response receives a StockAlertModel on success or the validator on failure.
     */
    public void loadStockAlertSetting (StockModel stockModel, final AjaxResponse<StockAlertModel> response) {

        HashMap<String,Object> params = createLoadStockAlertSettingParams("" + stockModel.getStockId());

        api.getAlertPriceList(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode() , object);
                if ( validator.isSuccess() ) {

                    try {

                        JSONObject stockAlertJSON = new JSONObject();
                        // A stock with no saved alerts, absent from Data.StockAlert, still yields
                        // a model built from an empty JSONObject plus the StockModel, so callers
                        // get onSuccess rather than a failure. For stock ID 123 the key checked is
                        // "123". A missing Data or StockAlert object throws and ends in onFailure.
                        if ( object.getJSONObject("Data").getJSONObject("StockAlert").has(""+stockModel.getStockId()) == true )
                            stockAlertJSON = object.getJSONObject("Data").getJSONObject("StockAlert").getJSONObject("" + stockModel.getStockId());

                        StockAlertModel alertModel = new StockAlertModel(stockAlertJSON,stockModel);
                        response.onSuccess(alertModel);
                    } catch (JSONException e){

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
     * Parameters are built before any request. If that throws JSONException, the exception is only
     * printed and the request is not sent, so neither response method is called. On a valid reply
     * the response gets true.
     */
    public void saveStockAlertSetting(StockAlertModel stockAlertModel, final LoginDataModel loginDataModel,final AjaxResponse<Boolean> response) {

        try {
            HashMap<String,Object> params = createSaveStockAlertSettingParams(stockAlertModel,loginDataModel);

            api.setAlertPrice(params, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode() , object);
                    if ( validator.isSuccess() == true ){
                        response.onSuccess(true);
                    } else {
                        response.onFailure(validator);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends StockID with IsDelete 1 and AllAlert 1 inside StopSetting. Success reports true;
     * anything else hands back the validator.
     */
    public void stopStockAlertSetting(StockModel stockModel,final AjaxResponse<Boolean> response) {

        HashMap<String,Object> params = createStopStockAlertSettingParams(stockModel);

        api.stopAlertSetting(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode() , object);

                if (validator.isSuccess() == true){
                    response.onSuccess(true);
                } else {
                    response.onFailure(validator);
                }

            }
        });

    }

    // Param Creator
    private HashMap<String , Object> createStopStockAlertSettingParams(StockModel stockModel) {

        HashMap<String,Object> params = new HashMap<String, Object>();
        JSONObject slObj = null;
        try {
            slObj = new JSONObject();
            slObj.put("AllAlert",1);
            // StopSetting travels as the string form of the JSON object, not as a nested object.
            params.put("StopSetting", slObj.toString());
            params.put("StockID", stockModel.getStockId());
            params.put("IsDelete", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
    /**
     * Unlike the stop variant, StockID arrives here already converted to a string by the caller.
     */
    private HashMap<String, Object> createLoadStockAlertSettingParams(String stockId) {

        HashMap<String,Object> params = new HashMap<String, Object>();
        JSONObject slObj = null;
        try {
            slObj = new JSONObject();
            slObj.put("AllAlert",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("ShowSetting", slObj.toString());
        params.put("StockID", stockId);

        return params;
    }
    /**
     * The price and volume arrays are always built, but each is placed in the map only under its
     * own right. FlagsAlert is always sent, with its inner keys filtered by rights in
     * createFlagAlertSettingParams. For example, a login whose VolumeAlert right has a day-expire
     * of 0 sends PriceAlert and FlagsAlert but no VolumeAlert key. Arrays and the object go over
     * as JSON strings.
     */
    private HashMap<String, Object> createSaveStockAlertSettingParams(StockAlertModel stockAlertModel,LoginDataModel loginDataModel)  throws JSONException {

        HashMap<String,Object> params = new HashMap<String, Object>();
        // Price Alert
        JSONArray priceAlertArray = createPriceAlertSettingParams(stockAlertModel);
        // Volume Alert
        JSONArray volumeAlertArray = createVolumeAlertSettingParams(stockAlertModel);
        // Flag Alert
        JSONObject flagObj = createFlagAlertSettingParams(stockAlertModel,loginDataModel);
        // Check Right List Permission
        if ( isContainsRightListPermission("PriceAlert",loginDataModel.getVirtualRightList())  == true)
            params.put("PriceAlert",priceAlertArray.toString());
        if ( isContainsRightListPermission("VolumeAlert",loginDataModel.getVirtualRightList())  == true)
            params.put("VolumeAlert",volumeAlertArray.toString());

        params.put("FlagsAlert" , flagObj.toString());
        return params;
    }

    /**
     * Makes one object per price entry, each tagged with the alert model's stock ID rather than
     * one taken from the entry. A null list gives an empty array, sent as "[]" when permitted.
     */
    private JSONArray createPriceAlertSettingParams(StockAlertModel stockAlertModel) {

        if (stockAlertModel.getAlertPriceModelList() == null)
            return new JSONArray();

        JSONArray priceAlertArray = new JSONArray();

        List<AlertPriceListModel> priceListModels = stockAlertModel.getAlertPriceModelList();
        for (int i = 0 ; i < priceListModels.size() ; i++) {

            AlertPriceListModel priceListModel = priceListModels.get(i);
            JSONObject priceObj = new JSONObject();
            try {
                priceObj.put("StockID",stockAlertModel.getStockId());
                priceObj.put("Price",priceListModel.getPrice());
                priceObj.put("IsOn",priceListModel.isOn());
                priceObj.put("IsDelete",priceListModel.isDelete());
                // An entry is added only after all four puts succeed. An entry whose put throws is
                // left out, while the rest are kept.
                priceAlertArray.put(priceObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return priceAlertArray;
    }
    /**
     * Mirrors the price builder for volume entries: the same stock ID tagging, IsOn and IsDelete
     * fields, an empty array on a null list, and per-entry skipping when a put throws.
     */
    private JSONArray createVolumeAlertSettingParams(StockAlertModel stockAlertModel) {

        if (stockAlertModel.getAlertVolumeModelList() == null)
            return new JSONArray();

        JSONArray volumeAlertArray = new JSONArray();

        List<AlertVolumeItemModel> volumeListModels = stockAlertModel.getAlertVolumeModelList();
        for (int i = 0 ; i < volumeListModels.size() ; i++) {
            AlertVolumeItemModel volumeListModel = volumeListModels.get(i);
            JSONObject volumeObj = new JSONObject();
            try {
                volumeObj.put("StockID",stockAlertModel.getStockId());
                volumeObj.put("Volume",volumeListModel.getVolume());
                volumeObj.put("IsOn",volumeListModel.isOn());
                volumeObj.put("IsDelete",volumeListModel.isDelete());
                volumeAlertArray.put(volumeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return volumeAlertArray;

    }

    /**
     * StockID is always written. Each flag key is written only under its own right, so a flag the
     * user holds no right for is absent rather than false.
     */
    private JSONObject createFlagAlertSettingParams(StockAlertModel stockAlertModel , LoginDataModel loginDataModel) {

        // Invalid Param
        if (stockAlertModel == null)
            return new JSONObject();

        JSONObject flagObj = new JSONObject();
        // Get Login Data to compare List Right Permission
        HashMap<String,VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();
        try {

            // Put Stock ID
            flagObj.put("StockID",stockAlertModel.getStockId());

            // News
            if ( isContainsRightListPermission("NewsAlert", virtualRightList) )
                flagObj.put("News",stockAlertModel.isNews());
            // Document
            if ( isContainsRightListPermission("DocumentAlert" , virtualRightList) )
                flagObj.put("Document",stockAlertModel.isDocument());
            // Finance
            if ( isContainsRightListPermission("FinStatementAlert" , virtualRightList) )
                flagObj.put("FinancialStat",stockAlertModel.isFinancial());
            // Research
            if ( isContainsRightListPermission("ResearchAlert" , virtualRightList) )
                flagObj.put("Research",stockAlertModel.isResearch());
            // Corporate Action
            if ( isContainsRightListPermission("CoActionAlert" , virtualRightList ))  {
                // The five corporate-action windows share one right, so they are written together
                // or not at all.
                flagObj.put("CoAction1Day",stockAlertModel.isCorporate1Day());
                flagObj.put("CoAction3Day",stockAlertModel.isCorporate3Day());
                flagObj.put("CoAction7Day",stockAlertModel.isCorporate7Day());
                flagObj.put("CoAction15Day",stockAlertModel.isCorporate15Day());
                flagObj.put("CoAction1Month",stockAlertModel.isCorporate1Month());
            }

        } catch (JSONException e) {
            // A failed put keeps whatever keys were already written, and that partial object is
            // still returned.
            e.printStackTrace();
        }

        return flagObj;
    }

    /**
     * True only when the key exists and its model's getDayExpire() is above zero. A right that is
     * present with 0 or a negative value counts as absent.
     */
    private boolean isContainsRightListPermission(String rightListKey , HashMap<String , VirtualRightListModel> virtualRightListModelHashMap) {
        return ( virtualRightListModelHashMap.containsKey(rightListKey) && virtualRightListModelHashMap.get(rightListKey).getDayExpire() > 0) ? true : false;
    }
}
