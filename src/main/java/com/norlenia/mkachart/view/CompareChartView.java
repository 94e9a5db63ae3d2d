/*
 * Shows a comparison line chart with a legend, loading both the colors and the series over the
 * network. loadChart first fetches the color pattern and keeps its "Default" array. Only then does
 * it request the compare data, with this view as the Retrofit callback. onResponse turns the body
 * back into JSON text, and bindTopChart has MPCompareChartDataBuilder configure the chart, build
 * the LineData with those colors and set up the axes. The data and the legend are applied only
 * when at least one entry exists; until then the chart shows "Loading..." or, after an empty
 * response, "No Chart Data".
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.norlenia.mkachart.R;
import com.norlenia.mkachart.avaChartBuilder.MPCompareChartDataBuilder;
import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.model.ResponseModel;
import com.norlenia.mkachart.presentation.legend.LegendPresenter;
import com.norlenia.mkachart.service.ChartDataService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("FieldCanBeLocal")
public class CompareChartView extends RelativeLayout implements Callback<ResponseModel<Object>> {

    /***************************** Chart View ********************************/
    private LineChart panelLineChart;
    private LegendView legendView;

    /***************************** Chart Data Service ********************************/
    private ChartDataService service;

    /***************************** Json Array *****************************/
    private JSONArray colorJSONArray;

    /***************************** #Chart Resize# ***************************/
    float offsetChartTop = 8f;
    /**
     * These four values are in dp; on each bind they are converted with pxFromDp and passed to
     * setViewPortOffsets in left, top, right, bottom order, so changes take effect on the next
     * response.
     */
    float offsetChartBot = 20f;
    float offsetChartLeft = 8f;
    float offsetChartRight = 33f;

    /**
     * Read only inside bindTopChart, so setEnabledYAxisDisplayValue must be called before the
     * compare data arrives; defaults to false.
     */
    private boolean isEnabledYAxisDisplayValue;

    public CompareChartView(Context context) {
        super(context);
        initView();
    }

    public CompareChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CompareChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CompareChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs from every constructor; the layout must hold a LineChart with id panelLineChart and a
     * LegendView with id legendView, since both are cast and used at once.
     */
    private void initView() {
        inflate(getContext(), R.layout.compare_chart_view, this);
        panelLineChart = (LineChart) findViewById(R.id.panelLineChart);
        legendView = (LegendView) findViewById(R.id.legendView);
        initChartDataText();
    }

    private void initChartDataText() {
        panelLineChart.setNoDataText("Loading...");
        panelLineChart.setNoDataTextColor(Color.parseColor("#9B9B9B"));
    }

    private void initNoChartDataText() {
        panelLineChart.setNoDataText("No Chart Data");
    }

    /**
     * The compare data is requested only from the color request's success path, so bindTopChart
     * sees colors from the same call. A null color body ends the chain and leaves the "Loading..."
     * text. The service is created once and reused.
     */
    public void loadChart(final List<MKAChartParamsModel> chartParams) {
        if (service == null) {
            service = new ChartDataService(getContext());
        }
        service.requestChartColorPattern(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.body() == null) {
                    return;
                }
                // Gson re-serializes the untyped body so that org.json can read it as an object.
                buildColorData(new Gson().toJson(response.body()));
                service.requestChartCompareData(CompareChartView.this, chartParams);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                //Set no chart data text every time failure
                initNoChartDataText();
            }
        });
    }

    /**
     * Stores the "Default" array, or null when that key is missing or not an array; on a parse
     * error the previous value stays and only the stack trace is printed.
     */
    private void buildColorData(String chartColorJSONString) {
        JSONObject colorList;
        try {
            colorList = new JSONObject(chartColorJSONString);
            colorJSONArray = colorList.optJSONArray("Default");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drag, touch and highlight-while-dragging switch together, so the chart is either fully
     * interactive or static.
     */
    public void setEnableTrackingChart(boolean isEnable) {
        panelLineChart.setDragEnabled(isEnable);
        panelLineChart.setTouchEnabled(isEnable);
        panelLineChart.setHighlightPerDragEnabled(isEnable);
    }

    /*--------------------------------- Callback section ----------------------------------------*/

    @Override
    public void onResponse(Call<ResponseModel<Object>> call, Response<ResponseModel<Object>> response) {
        // Set before the guards so that a null or empty response leaves "No Chart Data" instead of
        // "Loading...".
        initNoChartDataText();
        if (response.body() == null) return;
        if (response.body().getStockList() == null) return;
        if (response.body().getStockList().size() < 1) return;
        String chartDataString = new Gson().toJson(response.body());
        bindChart(chartDataString);
    }


    @Override
    public void onFailure(Call<ResponseModel<Object>> call, Throwable t) {
    }

    private void bindChart(String chartDataString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(chartDataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        bindTopChart(jsonObject);
    }

    /**
     * Order matters: chart, legend, viewport, listener and animation are configured first, then
     * the data is built with colorJSONArray, then the axes and marker are set up from the same
     * JSON.
     */
    private void bindTopChart(JSONObject jsonObject) {
        final MPCompareChartDataBuilder chartDataBuilder = new MPCompareChartDataBuilder();
        chartDataBuilder.setAxisDependency(YAxis.AxisDependency.RIGHT);
        chartDataBuilder.initLineChart(panelLineChart);
        chartDataBuilder.initLegend(panelLineChart);
        panelLineChart.setViewPortOffsets(pxFromDp(offsetChartLeft), pxFromDp(offsetChartTop), pxFromDp(offsetChartRight), pxFromDp(offsetChartBot));
        panelLineChart.setOnChartValueSelectedListener(new topPanelChart());
        panelLineChart.animateX(1200);

        //build data
        chartDataBuilder.buildLineChartData(jsonObject, colorJSONArray);

        LineData data = chartDataBuilder.buildLineData();


        chartDataBuilder.setEnableDisplayValue(isEnabledYAxisDisplayValue);
        chartDataBuilder.initAxisAndMarker(getContext(), panelLineChart, jsonObject);

        //If data has no entry,return it,do not invoke invalidate
        if (data.getEntryCount() < 1) return;
        panelLineChart.setData(data);
        updateLegend(data);
        invalidate();
    }


    /**
     * Each call starts a fresh LegendPresenter over the shared legendView with the new data.
     */
    private void updateLegend(LineData data) {
        new LegendPresenter(legendView, data).start();
    }

    public void setEnabledYAxisDisplayValue(boolean enabledYAxisDisplayValue) {
        isEnabledYAxisDisplayValue = enabledYAxisDisplayValue;
    }

    /*------------------------------- Market Any Chart-View Listener------------------------------*/
    class topPanelChart implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry e, Highlight h) {

        }

        @Override
        public void onNothingSelected() {

        }

    }

    /*---------------------------------------------------------------------------------------------*/

    private DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

    /**
     * Scales by the screen's horizontal dpi over the 160 dpi baseline and rounds, so with xdpi
     * 320, 8 dp gives round(8 × 2) = 16 px; displayMetrics is assigned by a field initializer,
     * which runs before each constructor body.
     */
    public float pxFromDp(float dp) {
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
