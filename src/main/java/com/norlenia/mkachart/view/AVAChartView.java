/*
 * Shows a stock chart as a price line chart on top with one indicator panel below, built with
 * MPAndroidChart from JSON fetched through ChartDataService. loadChart first fetches a colour
 * pattern and only then requests chart data, with this view as the Retrofit callback. onResponse
 * turns the body back into JSON text, and bindChart fills the top chart before it replaces the
 * bottom panel with an RSI, MACD or NVDR line chart or a volume bar chart. The top chart's marker
 * reports when it is shown, and a delayed task then clears the highlight. Viewport offsets are
 * kept in dp and reapplied to each existing chart whenever one of them changes.
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.norlenia.mkachart.R;
import com.norlenia.mkachart.avaChartBuilder.MPBarChartDataBuilder;
import com.norlenia.mkachart.avaChartBuilder.MPMACDChartDataBuilder;
import com.norlenia.mkachart.avaChartBuilder.MPNVDRChartDataBuilder;
import com.norlenia.mkachart.avaChartBuilder.MPPriceChartDataBuilder;
import com.norlenia.mkachart.avaChartBuilder.MPRSIChartDataBuilder;
import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.model.ResponseModel;
import com.norlenia.mkachart.service.ChartDataService;
import com.norlenia.mkachart.util.marker.AVAMarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the callback for chart data requests and as the listener for the top marker's
 * display events.
 */
public class AVAChartView extends FrameLayout implements Callback<ResponseModel<Object>>, AVAMarkerView.OnMarkerDisplayListener {

    private LineChart topPanelLineChart;
    private LineChart bottomPanelLineChart;
    private BarChart bottomPanelBarChart;
    private LinearLayout botPanelWrapper;
    /**
     * Viewport margins in dp, converted by pxFromDp each time they are applied; the defaults are 8
     * top, 20 bottom, 8 left and 33 right.
     */
    float offsetChartTop=8f;
    float offsetChartBot=20f;
    float offsetChartLeft=8f;
    float offsetChartRight=33f;

    /**
     * Field initializers run after the FrameLayout constructor has returned, so getContext() is
     * already set here.
     */
    private DisplayMetrics displayMetrics =  getContext().getResources().getDisplayMetrics();

    private SimpleDateFormat format;

    /**
     * The "Default" array from the colour pattern response; it stays null until a colour response
     * parses, and it is passed to the builders as it is.
     */
    private JSONArray colorJSONArray;

    /**
     * The last chart data response, serialised again by Gson; bindChart parses it a second time
     * with org.json.
     */
    private String chartDataString = null;

    private String TAG = getClass().getName().toString();

    private ChartDataService service;

    private MKAChartParamsModel chartParamsModel;

    private Context context;
    private boolean isEnabledXAxisDisplayValue;
    private boolean isEnabledYAxisDisplayValue;

    /**
     * The Handler is bound to the looper of the thread that builds the view, so the clear task
     * runs on that thread; it clears only the top chart's highlight.
     */
    private final Handler highlightHandler = new Handler();
    private final Runnable clearHighlightRunnable = new Runnable() {
        @Override
        public void run() {
            topPanelLineChart.highlightValue(null);
        }
    };


    public AVAChartView(Context context) {
        super(context);
        this.context = context;
        initView();

    }

    public AVAChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public AVAChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public AVAChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    /**
     * Inflates the layout with no parent and adds it as the single child; the bottom wrapper stays
     * empty until bindBotChart gives it a chart.
     */
    private void initView()
    {
        View view = inflate(getContext(), R.layout.ava_chart_view, null);
        addView(view);

        topPanelLineChart = view.findViewById(R.id.topPanelLineChart);
        botPanelWrapper = view.findViewById(R.id.botPanelWrapper);
        initChartDataText();
    }


    /**
     * Each bind gets a fresh chart with height 0 and weight 3, so its height comes from its weight
     * share in botPanelWrapper; the chart is also kept in the field so that updateViewPortAll
     * reaches it.
     */
    private LineChart createBotPanelLineChart() {

        bottomPanelLineChart = new LineChart(getContext());
        bottomPanelLineChart.setNoDataText("");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,3.0f);
        bottomPanelLineChart.setLayoutParams(layoutParams);

        return bottomPanelLineChart;
    }

    private BarChart createBotPanelBarChart() {
        bottomPanelBarChart = new BarChart(getContext());
        bottomPanelBarChart.setNoDataText("");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,3.0f);
        bottomPanelBarChart.setLayoutParams(layoutParams);

        return bottomPanelBarChart;
    }

    /**
     * "Loading..." is drawn until data is set or initNoChartDataText replaces the text.
     */
    private void initChartDataText() {
        topPanelLineChart.setNoDataText("Loading...");
        topPanelLineChart.setNoDataTextColor(Color.parseColor("#9B9B9B"));
    }

    /**
     * The invalidate makes the new text appear on the next draw pass; MPAndroidChart draws the
     * no-data text only while the chart holds no data.
     */
    private void initNoChartDataText() {
        topPanelLineChart.setNoDataText("No Chart Data");
        topPanelLineChart.invalidate();
    }
    /**
     * Only the first element of chartParams is kept for binding, so the list must not be empty,
     * but the whole list is still sent with the data request; the ChartDataService is made once
     * and then reused.
     */
    public void loadChart(List<MKAChartParamsModel> chartParams){

        if (service == null) {
            service = new ChartDataService(context);
        }
        this.chartParamsModel = chartParams.get(0);
        // Drops any highlight left from a previous load before the new data arrives.
        topPanelLineChart.highlightValue(null);
        // The data request is sent only from this success callback, so colorJSONArray is set
        // before bindTopChart and the other builders read it; a null body or a failure shows "No
        // Chart Data", and then no data is requested at all.
        service.requestChartColorPattern(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.body() == null) {
                    initNoChartDataText();
                    return;
                }
                Gson gson = new Gson();

                // The body is an untyped Gson tree, so it is written back to a JSON string that
                // org.json can read.
                buildColorData(gson.toJson(response.body()));
                service.requestChartData(AVAChartView.this,chartParams);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                initNoChartDataText();
            }
        });
    }

    /**
     * optJSONArray gives null when "Default" is missing or is not an array; on a parse error the
     * earlier colour array is kept.
     */
    private void buildColorData(String jsonString) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonString);
            colorJSONArray = jsonObject.optJSONArray("Default");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches dragging, touch and highlight-while-dragging together, and only on the top chart.
     */
    public void setEnableTrackingChart(boolean isEnabled){
        topPanelLineChart.setDragEnabled(isEnabled);
        topPanelLineChart.setTouchEnabled(isEnabled);
        topPanelLineChart.setHighlightPerDragEnabled(isEnabled);
    }
    /**
     * Only the right axis grid is toggled, the axis the top chart's data is tied to.
     */
    public void setEnableGridLine(boolean isEnabled){

        topPanelLineChart.getAxisRight().setDrawGridLines(isEnabled);
    }

    @Override
    public void onResponse(Call<ResponseModel<Object>> call, Response<ResponseModel<Object>> response) {
        // The no-data text is set first so that each early return below leaves "No Chart Data"
        // instead of "Loading..."; for example a body with an empty stock list returns at the size
        // check with that text showing. Once bindChart sets data, the text is no longer drawn.
        initNoChartDataText();
        if (response.body() == null) {
            return;
        }
        if(response.body().getStockList() == null){
            return;
        }
        if(response.body().getStockList().size()<1){
            return;
        }
        Gson gson = new Gson();

        chartDataString = gson.toJson(response.body());

        bindChart();
    }


    /**
     * The top chart is bound first because the indicator binders return early unless the top chart
     * already has the marker that bindTopChart installs.
     */
    private void bindChart(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(chartDataString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // top chart
        bindTopChart(jsonObject);

        // bot chart
        bindBotChart(jsonObject);
    }

    /**
     * Removes the previous bottom chart and builds a new one each time. Keys are checked in the
     * order RSI, MACD, NVDR, so a chart list holding both "MACD" and "NVDR" gets MACD, and a list
     * with none of the three gets the volume bar chart; only the presence of the key matters, not
     * its value.
     */
    private void bindBotChart(JSONObject jsonObject) {
        botPanelWrapper.removeAllViews();
        if(chartParamsModel.getChartList().containsKey("RSI")){
            bottomPanelLineChart = createBotPanelLineChart();
            botPanelWrapper.addView(bottomPanelLineChart);
            bindRSILineChart(jsonObject);
        }
        else if(chartParamsModel.getChartList().containsKey("MACD")){
            bottomPanelLineChart = createBotPanelLineChart();
            botPanelWrapper.addView(bottomPanelLineChart);
            bindMACDLineChart(jsonObject);
        }
        else if(chartParamsModel.getChartList().containsKey("NVDR")){
            bottomPanelLineChart = createBotPanelLineChart();
            botPanelWrapper.addView(bottomPanelLineChart);
            bindNVDRLineChart(jsonObject);
        }
        else{
            bottomPanelBarChart = createBotPanelBarChart();
            botPanelWrapper.addView(bottomPanelBarChart);
            bindChartVol(jsonObject);
        }
    }

    /**
     * The chart, legend and viewport are set up before any data; an empty entry list returns
     * before setData, so the no-data text stays. The display-value flag is read here, so
     * setEnabledYAxisDisplayValue must be called before the data arrives to take effect.
     */
    private void bindTopChart(JSONObject jsonObject) {
        MPPriceChartDataBuilder chartBuilder = new MPPriceChartDataBuilder(context);
        chartBuilder.setAxisDependency(YAxis.AxisDependency.RIGHT);
        chartBuilder.initLineChart(topPanelLineChart);
        chartBuilder.initLegend(topPanelLineChart);
        updateViewPort(topPanelLineChart);
        topPanelLineChart.setOnChartValueSelectedListener(new topPanelChart());

        topPanelLineChart.animateX(1200);
        ArrayList<Entry> lineChartEntrieList = chartBuilder.buildLineChartData(jsonObject);
        if(lineChartEntrieList.isEmpty()){
            return;
        }
        LineData lineData = chartBuilder.buildLineData(lineChartEntrieList);
        chartBuilder.setEnableDisplayValue(isEnabledYAxisDisplayValue);
        chartBuilder.initAxisAndMarker(getContext(),topPanelLineChart,jsonObject,colorJSONArray,chartParamsModel.getStock());
        // initAxisAndMarker has already installed the marker that the next line casts to
        // AVAMarkerView; registering this view is what lets onMarkerDisplay start the highlight
        // timer.
        topPanelLineChart.setData(lineData);
        ((AVAMarkerView)topPanelLineChart.getMarker()).setListener(this);
        invalidate();
    }

    /**
     * The RSI, NVDR and MACD binders share one order: return unless the top chart has a marker,
     * set up the bottom line chart, build entries with colorJSONArray, set up the axis, then set
     * the data; RSI and NVDR also pass the max record value from chartParamsModel.
     */
    private void bindRSILineChart(JSONObject jsonObject) {
        if(topPanelLineChart == null || topPanelLineChart.getMarker() == null){
            return;
        }

        MPRSIChartDataBuilder chartBuilder = new MPRSIChartDataBuilder();
        chartBuilder.setAxisDependency(YAxis.AxisDependency.RIGHT);
        chartBuilder.initLineChart(bottomPanelLineChart);
        chartBuilder.initLegend(bottomPanelLineChart);
        updateViewPort(bottomPanelLineChart);
        bottomPanelLineChart.setOnChartValueSelectedListener(new topPanelChart());

        bottomPanelLineChart.animateX(1200);
        ArrayList<Entry> lineChartEntrieList = chartBuilder.buildLineChartData(jsonObject,chartParamsModel.getMaxRecord(), colorJSONArray);
        LineData lineData = chartBuilder.buildLineData(lineChartEntrieList);
        chartBuilder.initAxis(bottomPanelLineChart);
        bottomPanelLineChart.setData(lineData);
        invalidate();
    }

    private void bindNVDRLineChart(JSONObject jsonObject) {
        if(topPanelLineChart == null || topPanelLineChart.getMarker() == null){
            return;
        }

        MPNVDRChartDataBuilder chartBuilder = new MPNVDRChartDataBuilder(context);
        chartBuilder.setAxisDependency(YAxis.AxisDependency.RIGHT);
        chartBuilder.initLineChart(bottomPanelLineChart);
        chartBuilder.initLegend(bottomPanelLineChart);
        updateViewPort(bottomPanelLineChart);
        bottomPanelLineChart.setOnChartValueSelectedListener(new topPanelChart());

        bottomPanelLineChart.animateX(1200);
        ArrayList<Entry> lineChartEntrieList = chartBuilder.buildLineChartData(jsonObject,chartParamsModel.getMaxRecord(), colorJSONArray);
        // The NVDR entries are also handed to the top chart's marker, which the guard above
        // ensures exists.
        LineData lineData = chartBuilder.buildLineData(lineChartEntrieList);
        ((AVAMarkerView)topPanelLineChart.getMarker()).setNVDREntries(lineChartEntrieList);
        chartBuilder.initAxis(bottomPanelLineChart);
        bottomPanelLineChart.setData(lineData);
        invalidate();
    }

    /**
     * The MACD builder keeps its entries internally; when buildLineData gives null, the bottom
     * chart gets no data and shows blank because its no-data text is empty.
     */
    private void bindMACDLineChart(JSONObject jsonObject) {

        if(topPanelLineChart == null || topPanelLineChart.getMarker() == null){
            return;
        }
        MPMACDChartDataBuilder chartBuilder = new MPMACDChartDataBuilder();
        chartBuilder.setAxisDependency(YAxis.AxisDependency.RIGHT);
        chartBuilder.initLineChart(bottomPanelLineChart);
        chartBuilder.initLegend(bottomPanelLineChart);
        updateViewPort(bottomPanelLineChart);
        bottomPanelLineChart.setOnChartValueSelectedListener(new topPanelChart());

        bottomPanelLineChart.animateX(1200);
        chartBuilder.buildLineChartData(jsonObject, colorJSONArray);
        LineData lineData = chartBuilder.buildLineData();

        if(lineData == null){
            return;
        }
        chartBuilder.initAxis(bottomPanelLineChart);
        bottomPanelLineChart.setData(lineData);
        invalidate();
    }

    /**
     * The volume path has no marker guard; an empty entry list returns before the axis setup and
     * leaves the bar chart without data.
     */
    private void bindChartVol(JSONObject jsonObject){

        MPBarChartDataBuilder chartBuilder = new MPBarChartDataBuilder();
        chartBuilder.initBarChart(bottomPanelBarChart);
        chartBuilder.initLegend(bottomPanelBarChart);
        updateViewPort(bottomPanelBarChart);

        bottomPanelBarChart.animateX(1200);
        ArrayList<BarEntry> indicatorChartEntrieList = chartBuilder.buildIndicatorChartData(jsonObject);
        if(indicatorChartEntrieList.isEmpty()){
            return;
        }
        BarData lineData = chartBuilder.buildBarData(indicatorChartEntrieList);

        chartBuilder.initAxis(bottomPanelBarChart,jsonObject);
        bottomPanelBarChart.setData(lineData);
        invalidate();
    }

    /**
     * This value is read only in bindTopChart, so a change shows at the next bind.
     */
    public void setEnabledYAxisDisplayValue(boolean enabledYAxisDisplayValue) {
        isEnabledYAxisDisplayValue = enabledYAxisDisplayValue;
    }

    public void setEnabledXAxisDisplayValue(boolean enabledXAxisDisplayValue) {
        isEnabledXAxisDisplayValue = enabledXAxisDisplayValue;
    }

    @Override
    public void onMarkerDisplay(boolean displayed) {

        // clear the highlight two seconds after the marker is shown
        highlightHandler.removeCallbacks(clearHighlightRunnable);
        // Because pending callbacks are removed first, each new display restarts the full 2000 ms
        // wait, and a hide (displayed false) cancels a pending clear.
        if (displayed) {
            highlightHandler.postDelayed(clearHighlightRunnable, 2000);
        }
    }

    class topPanelChart implements OnChartValueSelectedListener {

        @Override
        public void onValueSelected(Entry e, Highlight h) {

        }

        @Override
        public void onNothingSelected() {

        }
    }

    @Override
    public void onFailure(Call<ResponseModel<Object>> call, Throwable t) {
        initNoChartDataText();
    }

    /**
     * Scales by the physical horizontal dpi over the 160 dpi baseline and rounds to whole pixels;
     * for example xdpi 320 turns 8 dp into 16 px, and xdpi 240 turns 33 dp into 49.5, rounded to
     * 50.
     */
    public float pxFromDp(final float dp) {
        float px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Each offset setter stores a dp value and reapplies all offsets at once; a chart not yet
     * created gets them when its binder calls updateViewPort.
     */
    public void setOffsetChartTop(float offsetChartTop) {

        this.offsetChartTop = offsetChartTop;
        updateViewPortAll();
    }

    public void setOffsetChartBot(float offsetChartBot) {

        this.offsetChartBot = offsetChartBot;
        updateViewPortAll();
    }

    public void setOffsetChartLeft(final float offsetChartLeft) {
        this.offsetChartLeft = offsetChartLeft;
        updateViewPortAll();
    }

    public void setOffsetChartRight(final float offsetChartRight) {
        this.offsetChartRight = offsetChartRight;
        updateViewPortAll();
    }

    /**
     * The bottom chart fields may still hold a chart that an earlier bind removed from the
     * wrapper, and that chart gets the new offsets too.
     */
    private void updateViewPortAll() {

        updateViewPort(topPanelLineChart);
        updateViewPort(bottomPanelBarChart);
        updateViewPort(bottomPanelLineChart);
    }

    private void updateViewPort(BarLineChartBase _barLineChartBase) {

        // bottom charts exist only once they have been created
        if (_barLineChartBase == null) {
            return;
        }
        // The arguments go in the order left, top, right, bottom, each converted to pixels at call
        // time.
        _barLineChartBase.setViewPortOffsets(pxFromDp(offsetChartLeft),pxFromDp(offsetChartTop),pxFromDp(offsetChartRight),pxFromDp(offsetChartBot));
        _barLineChartBase.invalidate();
    }

}
