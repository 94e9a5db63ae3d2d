/*
 * Wraps the alert-setting calls of Api. Most public methods build a parameter map whose nested
 * settings are serialized JSON strings, send it, and judge the reply with a MetaDataModel built
 * from the HTTP status and body. They report through one of the nested callback classes. Responses
 * that list stocks are keyed by stock id; those keys are parsed to integers, and each id is looked
 * up in a local AppDb to attach a name or a StockModel. Each lookup pass opens its own AppDb for
 * reading and closes it afterwards.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;
import android.database.Cursor;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.AdvanceAlertModel;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.MiscAlertModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class AlertListServiceModel {

    /**
     * Builds the Api below and opens an AppDb on each stock lookup pass.
     */
    private Context context;
    private Api api;

    public AlertListServiceModel(Context context){
        this.context = context;
        api = new Api(context);
    }

    /**
     * Sends the same request as deleteStockAlertSetting but without IsDelete. A success fires
     * onSuccess(); anything else passes the MetaDataModel to onFailure.
     */
    public void stopStockAlertSetting(String stockId, final OnStopStockAlert onStopStockAlert) {

        HashMap<String, Object> params = createStopStockAlertParams(stockId);

        api.stopAlertSetting(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // Success is decided by MetaDataModel from the status code and the body together;
                // this callback does not read the body itself.
                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);

                if(metaDataModel.isSucccess()){
                    onStopStockAlert.onSuccess();
                }else{
                    onStopStockAlert.onFailure(metaDataModel);
                }
            }
        });
    }

    /**
     * StopSetting is sent as text, not as a nested object. For example, stock "42" gives
     * StopSetting = {"AllAlert":1} as a string and StockID = "42".
     */
    private HashMap<String, Object> createStopStockAlertParams(String stockId) {

        HashMap<String, Object> params = new HashMap<>();

        JSONObject stopSetting = new JSONObject();

        try {
            stopSetting.put("AllAlert", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("StopSetting", stopSetting.toString());
        params.put("StockID", stockId);

        return params;
    }

    /**
     * Uses the same stopAlertSetting call and callback type as stopStockAlertSetting; only the
     * IsDelete parameter marks the request as a delete.
     */
    public void deleteStockAlertSetting(String stockId, final OnStopStockAlert onStopStockAlert){
        HashMap<String, Object> params = createDeleteStockAlertParams(stockId);

        api.stopAlertSetting(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);

                if(metaDataModel.isSucccess()){
                    onStopStockAlert.onSuccess();
                }else{
                    onStopStockAlert.onFailure(metaDataModel);
                }
            }
        });
    }

    private HashMap<String, Object> createDeleteStockAlertParams(String stockId) {

        HashMap<String, Object> params = new HashMap<>();

        JSONObject stopSetting = new JSONObject();
        try {
            stopSetting.put("AllAlert", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("StopSetting", stopSetting.toString());
        params.put("StockID", stockId);
        // This is the only difference from createStopStockAlertParams; without it the two maps are
        // identical.
        params.put("IsDelete", 1);

        return params;
    }

    /**
     * Fetches one stock's alert settings and builds an AlertListModel from them. The caller
     * supplies stockName, with no AppDb lookup, and stockId is sent as its decimal string.
     */
    public void getAlertPriceByStock(final int stockId, final String stockName, final OnGetStockAlert onGetStockAlert) {
        HashMap<String, Object> params = createGetAlertPriceByStockParams(stockId+"");

        api.getAlertPriceList(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);

                if(metaDataModel.isSucccess()){
                    try {
                        // Expects Data.StockAlert to hold an entry keyed by this id, for example
                        // "1234". A missing key throws JSONException, which is reported as a
                        // failure carrying the exception message.
                        JSONObject stockAlert = object.getJSONObject("Data").getJSONObject("StockAlert");
                        JSONObject stockAlertDetail = stockAlert.getJSONObject(stockId+"");

                        // FlagsAlert is optional. When it is absent, null reaches AlertListModel
                        // here, whereas transformJSONToAlertListModelList passes an empty
                        // JSONObject.
                        JSONObject flagsAlert;
                        if(stockAlertDetail.has("FlagsAlert")){
                            flagsAlert = stockAlertDetail.getJSONObject("FlagsAlert");
                        }else{
                            flagsAlert = null;
                        }

                        // isEmpty is true only when PriceAlert, VolumeAlert and FlagsAlert are all
                        // absent. For example, {} gives true, but an entry with just VolumeAlert
                        // gives false; other keys are ignored.
                        boolean empty = false;
                        if(!stockAlertDetail.has("PriceAlert")
                                &&!stockAlertDetail.has("VolumeAlert")
                                && flagsAlert == null){
                            empty = true;
                        }

                        AlertListModel alertListModel = new AlertListModel(stockAlertDetail, flagsAlert, stockName, stockId);
                        onGetStockAlert.onSuccess(alertListModel, empty);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Replaces the server message so that onFailure carries the parse error
                        // text.
                        metaDataModel.setMessage(e.getMessage());
                        onGetStockAlert.onFailure(metaDataModel);
                    }
                }else{
                    onGetStockAlert.onFailure(metaDataModel);
                }
            }
        });
    }

    /**
     * Same shape as the stop parameters, but keyed ShowSetting.
     */
    private HashMap<String, Object> createGetAlertPriceByStockParams(String stockId) {

        HashMap<String, Object> params = new HashMap<>();

        JSONObject showSetting = new JSONObject();
        try {
            showSetting.put("AllAlert", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("ShowSetting", showSetting.toString());
        params.put("StockID", stockId);

        return params;
    }

    /**
     * Requests the list with no parameters and hands the raw status and body to
     * onGetAlertPriceList.
     */
    public void getAlertPriceList(Context context, final OnGetStockAlertList onGetStockAlertList) {
        api.getAlertPriceList(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                onGetAlertPriceList(status.getCode(), object, onGetStockAlertList);
            }
        });
    }

    /**
     * Runs a JSON string through the same parsing as getAlertPriceList, treating it as a
     * status-200 reply. If the string is not valid JSON, the error is only printed and no callback
     * fires.
     */
    public void getStockAletList(String json, OnGetStockAlertList onGetStockAlertList){
        try {
            JSONObject jsonObject = new JSONObject(json);
            onGetAlertPriceList(200, jsonObject, onGetStockAlertList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared parser for the plain list, where the keys of Data itself are stock ids rather than
     * those of Data.StockAlert. Each entry becomes an AlertListModel via initWithJSON, named from
     * AppDb. Failures report the raw status code and body, not a MetaDataModel.
     */
    private void onGetAlertPriceList(int statusCode, JSONObject jsonObject, OnGetStockAlertList onGetStockAlertList){
        MetaDataModel metaDataModel = new MetaDataModel(statusCode, jsonObject);

        if(metaDataModel.isSucccess()){
            try {
                ArrayList<AlertListModel> alertListModels = new ArrayList<>();

                JSONObject dataJSON = jsonObject.getJSONObject("Data");

                List<Integer> stockIdList = transformJSONToStockIdList(dataJSON);


                // One AppDb opened for reading serves every name lookup in the loop, and it is
                // closed before onSuccess runs.
                AppDb appDb = new AppDb(context);
                appDb.openToRead();

                for(int i=0;i<stockIdList.size();++i){
                    int stockId = stockIdList.get(i);
                    String stockName = produceStockNameByStockId(stockId, appDb);
                    alertListModels.add(AlertListModel.initWithJSON(dataJSON.getJSONObject(stockId+""), stockName, stockId));
                }
                appDb.close();

                onGetStockAlertList.onSuccess(alertListModels);


            } catch (JSONException e) {
                e.printStackTrace();
                onGetStockAlertList.onFailure(statusCode, jsonObject);
            }
        }else{
            onGetStockAlertList.onFailure(statusCode, jsonObject);
        }
    }

    /**
     * Loads every alert kind at once. Per-stock alerts become both an AlertListModel list and a
     * StockModel list, MiscAlert becomes one MiscAlertModel, and ScanTemplateAlert becomes an
     * AdvanceAlertModel list; all four go to a single onSuccess.
     */
    public void getAllAlertList(final OnGetAllAlertList onGetAllAlertList){
        HashMap<String, Object> params = createAllAlertListParams();

        api.getAlertPriceList(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);

                if(metaDataModel.isSucccess()){
                    try {
                        // StockAlert, MiscAlert and ScanTemplateAlert must all be present under
                        // Data. If any is missing, the JSONException path reports failure and
                        // nothing partial reaches onSuccess.
                        JSONObject stockAlert = object.getJSONObject("Data").getJSONObject("StockAlert");
                        JSONObject miscAlert = object.getJSONObject("Data").getJSONObject("MiscAlert");
                        JSONArray scanTemplateAlert = object.getJSONObject("Data").getJSONArray("ScanTemplateAlert");

                        Helper.lazyLog(miscAlert.toString());

                        // The two stock lists come from the same StockAlert keys but are built in
                        // separate passes, each with its own AppDb.
                        ArrayList<StockModel> stockModelList = transformJSONToStockModelList(stockAlert);
                        ArrayList<AlertListModel> alertListModels = transformJSONToAlertListModelList(stockAlert);
                        MiscAlertModel miscAlertModel = new MiscAlertModel(miscAlert);
                        ArrayList<AdvanceAlertModel> advanceAlertModelArrayList = transformJSONArrayToAdvanceAlertModelList(scanTemplateAlert);

                        // Both lists are sorted by their natural ordering; the advance alert list
                        // keeps the array order.
                        Collections.sort(stockModelList);
                        Collections.sort(alertListModels);

                        onGetAllAlertList.onSuccess(alertListModels, stockModelList, miscAlertModel, advanceAlertModelArrayList);


                    }catch (JSONException e){
                        e.printStackTrace();
                        onGetAllAlertList.onFailure(metaDataModel);
                    }
                }else{
                    onGetAllAlertList.onFailure(metaDataModel);
                }
            }
        });
    }

    /**
     * Same ShowSetting as the per-stock query, but no StockID is sent.
     */
    private HashMap<String, Object> createAllAlertListParams() {

        HashMap<String, Object> params = new HashMap<>();

        JSONObject showSetting = new JSONObject();
        try {
            showSetting.put("AllAlert", 1);
            params.put("ShowSetting", showSetting.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Saves the miscellaneous alert switches; the rights map decides which switches are included
     * at all. The reply is logged before success is checked.
     */
    public void setMiscAlert(MiscAlertModel miscAlertModel, HashMap<String, VirtualRightListModel> virtualRightListModelHashMap, final OnSetAlert onSetAlert){
        HashMap<String, Object> params = createSetMiscAlertParams(miscAlertModel, virtualRightListModelHashMap);
        api.setAlertPrice(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.lazyLog(String.valueOf(object));

                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);

                if(metaDataModel.isSucccess()){
                    onSetAlert.onSuccess();
                }else{
                    onSetAlert.onFailure(metaDataModel);
                }
            }
        });
    }

    /**
     * Each right name unlocks a fixed group of keys. For example, a MarketSummaryAlert right with
     * dayExpire 5 adds the three MarketSummary keys plus MarketStatusFromMarketing, while
     * dayExpire 0 leaves them out. With no qualifying right, MiscAlert is sent as {}.
     */
    private HashMap<String, Object> createSetMiscAlertParams(MiscAlertModel miscAlertModel, HashMap<String, VirtualRightListModel> virtualRightListModelHashMap){
        JSONObject miscAlert = new JSONObject();
        try {
            // Only settings the user holds a valid right for are sent
            if(isContainsPermission("MarketSummaryAlert", virtualRightListModelHashMap)) {
                miscAlert.put("MarketSummaryMorning", miscAlertModel.isMarketSumMorining());
                miscAlert.put("MarketSummaryAfterMorning", miscAlertModel.isMarketSumAfterMorning());
                miscAlert.put("MarketSummaryClose", miscAlertModel.isMarketSumClose());
                miscAlert.put("MarketStatusFromMarketing", miscAlertModel.isMarketBreif());
            }

            if(isContainsPermission("InvesTypeTradAlert", virtualRightListModelHashMap)){
                miscAlert.put("FundFlowSummary", miscAlertModel.isFundFlowSummary());
            }

            if(isContainsPermission("FirstTradingDayAlert", virtualRightListModelHashMap)){
                miscAlert.put("IPO", miscAlertModel.isIpo());
            }

            if(isContainsPermission("BrokerStrategyAlert", virtualRightListModelHashMap)){
                miscAlert.put("Strategy", miscAlertModel.isStrategy());
            }

            if(isContainsPermission("FundFlowAccumAlert", virtualRightListModelHashMap)){
                miscAlert.put("FundflowAccumulation", miscAlertModel.isFundflowAcc());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("MiscAlert", miscAlert.toString());

        return params;
    }

    /**
     * Returns true only when the map has the right and its dayExpire is above zero; a missing key
     * returns false before get runs. The map itself must not be null.
     */
    public boolean isContainsPermission(String virtualRight, HashMap<String, VirtualRightListModel> virtualRightListMap){
        return virtualRightListMap.containsKey(virtualRight) && virtualRightListMap.get(virtualRight).getDayExpire() > 0;
    }

    /**
     * Activates, deactivates or deletes one scan template alert through the same setAlertPrice
     * call that setMiscAlert uses.
     */
    public void toggleAdvanceAlert(String templateID, boolean isActive, boolean isDelete, final OnToggleAdvanceAlert onToggleAdvanceAlert){
        HashMap<String, Object> params = createToggleAdvanceAlertParams(templateID, isActive, isDelete);
        api.setAlertPrice(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);

                if(metaDataModel.isSucccess()){
                    onToggleAdvanceAlert.onSuccess();
                }else{
                    onToggleAdvanceAlert.onFailure(metaDataModel);
                }
            }
        });
    }

    /**
     * Both flags are sent every time inside one ScanTemplateAlert string, for example
     * {"TemplateID":"7","IsActive":true,"IsDelete":false}.
     */
    private HashMap<String, Object> createToggleAdvanceAlertParams(String templateID, boolean isActive, boolean isDelete){
        JSONObject setting = new JSONObject();
        try {
            setting.put("TemplateID", templateID);
            setting.put("IsActive", isActive);
            setting.put("IsDelete", isDelete);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("ScanTemplateAlert", setting.toString());

        return params;
    }

    /**
     * Converts the elements in array order; an element that is not an object throws JSONException.
     */
    private ArrayList<AdvanceAlertModel> transformJSONArrayToAdvanceAlertModelList(JSONArray scanTemplateAlert) throws JSONException {
        ArrayList<AdvanceAlertModel> advanceAlertModels = new ArrayList<>();

        for(int i=0;i<scanTemplateAlert.length();++i){
            JSONObject advanceAlertJSON = scanTemplateAlert.getJSONObject(i);
            advanceAlertModels.add(new AdvanceAlertModel(advanceAlertJSON));
        }

        return advanceAlertModels;
    }

    /**
     * A missing FlagsAlert becomes an empty JSONObject here, so this path never hands
     * AlertListModel a null. Names come from AppDb, or an empty string when the id is unknown.
     */
    private ArrayList<AlertListModel> transformJSONToAlertListModelList(JSONObject stockAlert) throws JSONException {
        ArrayList<AlertListModel> alertListModels = new ArrayList<>();
        List<Integer> stockIdList = transformJSONToStockIdList(stockAlert);

        AppDb appDb = new AppDb(context);
        appDb.openToRead();

        for(int i=0;i<stockIdList.size();++i){
            int stockId = stockIdList.get(i);
            String stockName = produceStockNameByStockId(stockId, appDb);

            JSONObject jsonObject = stockAlert.getJSONObject(stockId+"");
            JSONObject flagsAlert;

            if(jsonObject.has("FlagsAlert")){
                flagsAlert = jsonObject.getJSONObject("FlagsAlert");
            }else{
                flagsAlert = new JSONObject();
            }

            alertListModels.add(new AlertListModel(jsonObject,flagsAlert, stockName, stockId));
        }

        appDb.close();
        return alertListModels;
    }

    /**
     * An id unknown to AppDb still adds a blank StockModel, so the list has one entry per key.
     */
    private ArrayList<StockModel> transformJSONToStockModelList(JSONObject stockAlert) throws JSONException {
        ArrayList<StockModel> stockModelList = new ArrayList<>();
        List<Integer> stockIdList = transformJSONToStockIdList(stockAlert);

        AppDb appDb = new AppDb(context);
        appDb.openToRead();

        for(int i=0;i<stockIdList.size();++i){
            int stockId = stockIdList.get(i);

            StockModel stockModel = produceStockModelByStockId(stockId, appDb);
            stockModelList.add(stockModel);
        }
        appDb.close();

        return stockModelList;
    }

    /**
     * Every key must be a decimal integer string; otherwise Integer.parseInt throws the unchecked
     * NumberFormatException. Ids come out in the order the key iterator yields them.
     */
    private List<Integer> transformJSONToStockIdList(JSONObject dataJSON) {
        List<Integer> integerList = new ArrayList<>();

        Iterator<String> keyIt = dataJSON.keys();

        while (keyIt.hasNext()){
            String key = keyIt.next();
            integerList.add(Integer.parseInt(key));
        }

        return integerList;
    }

    /**
     * Fills the model from the first matching row; for example, stock 1234 uses the selection (ID
     * LIKE '1234'). With no row, the StockModel is returned with no setter called. Id and StockId
     * both receive the same value.
     */
    private StockModel produceStockModelByStockId(int stockId, AppDb appDb) {
        StockModel stockModel = new StockModel();

        Cursor c = appDb.select(" (ID LIKE '" + stockId + "') ");
        if (c.getCount() > 0) {

            c.moveToFirst();
            String stockName = c.getString(c.getColumnIndex("NAME"));
            String stockFullname = c.getString(c.getColumnIndex("FULLNAME"));
            String securityType = c.getString(c.getColumnIndex("SECURITYTYPE"));
            int stockGroupId = c.getInt(c.getColumnIndex("GROUPID"));

            stockModel.setId(stockId);
            stockModel.setStockId(stockId);
            stockModel.setName(stockName);
            stockModel.setFullName(stockFullname);
            stockModel.setSecurityType(securityType);
            stockModel.setStockGroupId(stockGroupId);
        }
        c.close();

        return stockModel;
    }

    /**
     * Same lookup as produceStockModelByStockId, but it reads only NAME and returns an empty
     * string when no row matches.
     */
    private String produceStockNameByStockId(int stockId, AppDb appDb) {
        String stockName = "";
        Cursor c = appDb.select(" (ID LIKE '" + stockId + "') ");

        if (c.getCount() > 0) {
            c.moveToFirst();
            stockName = c.getString(c.getColumnIndex("NAME"));
        }
        c.close();

        return stockName;
    }

    /**
     * Callback for getAlertPriceList and getStockAletList. The package-private base onFailure is
     * made public here so subclasses in other packages can override it; failures carry the raw
     * status and body.
     */
    public static abstract class OnGetStockAlertList extends AbstractCallback {

        @Override
        public void onFailure(int statusCode, JSONObject jsonObject) {}

        public void onSuccess(ArrayList<AlertListModel> alertListModels){}

    }

    /**
     * Shared by the stop and delete calls; failure receives the MetaDataModel built from the
     * reply.
     */
    public static abstract class OnStopStockAlert extends AbstractCallback {

        public void onFailure(MetaDataModel m) {
        }

        public void onSuccess() {
        }

    }

    /**
     * On success, isEmpty tells whether the stock had no price, volume or flag alerts.
     */
    public static abstract class OnGetStockAlert extends AbstractCallback{
        public void onFailure(MetaDataModel m) {
        }

        public void onSuccess(AlertListModel m, boolean isEmpty) {

        }

    }

    /**
     * Callback for setMiscAlert; success carries no data.
     */
    public static abstract class OnSetAlert extends AbstractCallback{
        public void onFailure(MetaDataModel m) {
        }

        public void onSuccess() {

        }
    }

    /**
     * Receives all four results of getAllAlertList together, or the MetaDataModel on any failure.
     */
    public static abstract class OnGetAllAlertList extends AbstractCallback{
        public void onFailure(MetaDataModel m) {
        }

        public void onSuccess(ArrayList<AlertListModel> alertListModelArrayList, ArrayList<StockModel> stockModelArrayList, MiscAlertModel miscAlertModel, ArrayList<AdvanceAlertModel> advanceAlertModelArrayList) {

        }
    }

    /**
     * Callback for toggleAdvanceAlert; success carries no data.
     */
    public static abstract class OnToggleAdvanceAlert extends AbstractCallback{
        public void onFailure(MetaDataModel m) {
        }

        public void onSuccess() {

        }
    }
}
