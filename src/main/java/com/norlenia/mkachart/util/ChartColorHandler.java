/*
 * Keeps one process-wide list of chart color strings fetched from the server. updateColor starts
 * an asynchronous color-pattern request. When the response body, serialized back to JSON, holds a
 * Default array, that array's strings replace the stored list and success is called. A null body,
 * a JSON error or a transport failure calls fail instead. getColorArray returns null until a fetch
 * succeeds or setColorArray is called.
 */
package com.norlenia.mkachart.util;

import android.content.Context;

import com.google.gson.Gson;
import com.norlenia.mkachart.service.ChartDataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartColorHandler {
    private static ChartColorHandler instance;
    private UpdateCallback updateCallback;
    private List<String> colorArray;

    public static ChartColorHandler getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new ChartColorHandler();
        }
        return instance;
    }

    public void updateColor(Context context, final UpdateCallback callback) {
        // Success is reported through this field, which each response sets to its own caller.
        this.updateCallback = callback;
        ChartDataService service = new ChartDataService(context);
        service.requestChartColorPattern(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // A null body reports fail and returns.
                if (response.body() == null) {
                    callback.fail("fail");
                    return;
                }
                Gson gson = new Gson();
                // The body arrives as a generic Gson-parsed object, so it is turned back into JSON
                // text for org.json to read.
                String jsonStr = gson.toJson(response.body());
                try {
                    updateCallback = callback;
                    buildColorData(new JSONObject(jsonStr));
                } catch (JSONException e) {
                    // A parse error is logged and reported through fail.
                    e.printStackTrace();
                    callback.fail("fail");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.fail("fail");
            }
        });
    }

    private void buildColorData(JSONObject jsonObject) throws JSONException {
        // A missing Default key throws here, before the list is replaced, so the earlier colors
        // stay and the caller gets fail.
        JSONArray array = jsonObject.getJSONArray("Default");
        // A new list replaces the old one instead of being added to; a Default of three strings
        // leaves exactly three entries.
        colorArray = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            colorArray.add(array.getString(i));
        }
        updateCallback.success();
    }

    /**
     * Returns the stored list itself, which is null before any successful update or set.
     */
    public List<String> getColorArray() {
        return colorArray;
    }

    public void setColorArray(List<String> colorArray) {
        this.colorArray = colorArray;
    }
}
