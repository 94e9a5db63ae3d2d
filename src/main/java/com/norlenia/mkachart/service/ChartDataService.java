/*
 * Sends chart requests over Retrofit: each public method builds a call on the private API
 * interface and enqueues it, so the result reaches the given callback asynchronously. Parameter
 * lists are serialized with Gson into one JSON string and sent as a single query value. The
 * color-pattern request instead reads its pattern from the shared config singleton. The
 * constructor runs initService, which builds the API from the inherited retrofit field right after
 * the base setup.
 */
package com.norlenia.mkachart.service;

import android.content.Context;

import com.google.gson.Gson;
import com.norlenia.mkachart.base.BaseService;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;
import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.model.ResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ChartDataService extends BaseService {

    private ChartDataServiceAPI serviceAPI;

    public ChartDataService(Context context) {
        super(context);
        initService();
    }

    @Override
    protected void initService() {
        super.initService();
        // The API object has to exist before any request method runs, since each one calls it
        // directly.
        serviceAPI = retrofit.create(ChartDataServiceAPI.class);
    }

    public void requestChartData(Callback<ResponseModel<Object>> callback, List<MKAChartParamsModel> paramsModelList) {
        Gson gson = new Gson();
        // A list of two params models becomes one JSON array string, which Retrofit URL-encodes
        // under the param key.
        String paramStr = gson.toJson(paramsModelList);
        // The inherited call field keeps only the latest request, so a second request on this
        // service replaces the reference to the first.
        call = serviceAPI.requestChartData(paramStr);
        call.enqueue(callback);
    }

    public void requestChartCompareData(Callback<ResponseModel<Object>> callback, List<MKAChartParamsModel> paramsModelList) {
        Gson gson = new Gson();
        String paramStr = gson.toJson(paramsModelList);
        call = serviceAPI.requestChartCompareData(paramStr);
        call.enqueue(callback);
    }

    public void requestChartDataQuickDay(Callback<ResponseModel<Object>> callback, String paramStr) {
        // The string is sent as given under the Stock key, with no JSON conversion.
        call = serviceAPI.requestChartDataQuickDay(paramStr);
        call.enqueue(callback);
    }

    public void requestChartColorPattern(Callback<Object> callback) {
        String pattern = MKAChartConfigSingletonModel.getInstance().getColorPattern();
        call = serviceAPI.requestChartColorPattern(pattern);
        call.enqueue(callback);
    }

    /**
     * Paths are relative to the inherited retrofit base URL. The color pattern call returns an
     * untyped body, unlike the ResponseModel calls.
     */
    private interface ChartDataServiceAPI {
        @GET("ChartV2/getDataJson.aspx")
        Call<ResponseModel<Object>> requestChartData(@Query("param") String paramStr);

        @GET("ChartV2/getDataJsonCompare.aspx")
        Call<ResponseModel<Object>> requestChartCompareData(@Query("param") String paramStr);

        @GET("ChartV2/GetDataJSONQuickDay.aspx")
        Call<ResponseModel<Object>> requestChartDataQuickDay(@Query("Stock") String paramStr);

        @GET("ChartV2/getChartColorPattern.aspx")
        Call<Object> requestChartColorPattern(@Query("Pattern") String pattern);

    }
}
