/*
 * Builds the row of small MPAndroidChart views for a folio detail screen from ChartListModel
 * items. getChartList picks one of three preset ChartConfigModel rows by type. For each preset it
 * finds a model whose lower-cased label equals the preset's label, then returns either a filled
 * chart from initChart or an invisible placeholder. initChart writes the latest values into title
 * and detail TextViews, then hands off by layout resource to initLineChart, initBarChart or
 * initCombinedChart, each of which turns off touch, zoom, legend and description.
 * initHorizontaBarChart is called on its own to draw cost against market value for a
 * FolioStockModel.
 */
package th.ai.norlenia.ctrl.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import th.ai.norlenia.ctrl.FolioChartFormatter;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ChartConfigModel;
import th.ai.norlenia.ctrl.model.ChartListModel;
import th.ai.norlenia.ctrl.model.FolioStockModel;

/**
 * Builds the small charts shown in the folio detail view.
 */

public class MPAndroidChartUtilForFolioDetai {

    /**
     * Must be an Activity because the constructor casts it, and every color resource id in this
     * class is resolved through its Resources.
     */
    Context context;
    LayoutInflater inflater;

    /**
     * Throws ClassCastException at once if the context is not an Activity, since the inflater is
     * taken from the Activity.
     */
    public MPAndroidChartUtilForFolioDetai(Context context) {
        this.context = context;
        inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * Each pair holds color resource ids indexed by bar position: in getHBarChartSet index 0
     * colors the cost bar and index 1 the market value bar, so the pair order decides which bar
     * gets which shade.
     */
    public static int[] colorGrn = {R.color.uper1, R.color.uper2};
    public static int[] colorRed = {R.color.dwnr2, R.color.dwnr1};
    public static int[] colorYlw = {R.color.medium2, R.color.medium};
    /**
     * Index 0 colors positive bars in getBarChartSet and index 1 colors zero or negative bars.
     */
    public static int[] colorEsp = {R.color.espup, R.color.espdwn};
    /**
     * Index 0 is the grid background for line style 0, and index 1 is the default text color for
     * detail values when a model has no colors.
     */
    public static int[] colorFillChart = {R.color.fillBg, R.color.fillVal};


    /**
     * Rows are picked by type 1 to 3 in getChartList, and entry order within a row is the order of
     * the returned views. Every row has six entries, so six views come back for any valid type.
     */
    public static ChartConfigModel[][] mChartConfig = {
            {
                    new ChartConfigModel("isPE", "pe", "P/E", "Fundamental"),
                    new ChartConfigModel("isPBV", "pbv", "PB/V", "Fundamental"),
                    new ChartConfigModel("isEps", "eps", "ESP", "Fundamental"),
                    new ChartConfigModel("isGPM", "gpm", "GPM", "Fundamental"),
                    new ChartConfigModel("isRoa", "roa", "ROA", "Fundamental"),
                    new ChartConfigModel("isRoe", "roe", "ROE", "Fundamental")

            },
            {
                    new ChartConfigModel("isMACD", "macd", "MACD", "Technicial"),
                    new ChartConfigModel("isRSI", "rsi", "RSI", "Technicial"),
                    new ChartConfigModel("isEMA20", "ema20", "EMA", "Technicial"),
                    new ChartConfigModel("isVolumeClose", "volumeclose", "Volume", "Technicial"),
                    new ChartConfigModel("isADX", "adx", "ADX", "Technicial"),
                    new ChartConfigModel("isDI", "di", "DI", "Technicial")

            }, {
            new ChartConfigModel("isDI", "di", "DI", "Technicial"),
            new ChartConfigModel("isADX", "adx", "ADX", "Technicial"),
            new ChartConfigModel("isMACD", "macd", "MACD", "Technicial"),
            new ChartConfigModel("isPE", "pe", "P/E", "Fundamental"),
            new ChartConfigModel("isGPM", "gpm", "GPM", "Fundamental"),
            new ChartConfigModel("isEps", "eps", "ESP", "Fundamental")
    }

    };


    /**
     * Returns one view per preset in the chosen row, never null, so callers can add them all in
     * order. A type outside 1..3 throws ArrayIndexOutOfBoundsException. A preset with no matching
     * model gets a placeholder, which keeps the slot count and layout weights stable.
     */
    public View[] getChartList(ViewGroup parent, List<ChartListModel> chartListJSonArray, int type) {

        ChartConfigModel[] chartCfgList = mChartConfig[type - 1];

        int chartLimit = chartCfgList.length;
        View[] resultView = new View[chartLimit];

        int chartIndex;
        for (int i = 0; i < chartCfgList.length; i++) {

            // Only the first matching model is used, so duplicate labels in the list are ignored
            // after the first.
            chartIndex = checkHasChartFromLabel(chartListJSonArray, chartCfgList[i].getLabel());

            if (chartIndex > -1) {
                //Draw chart
                resultView[i] = initChart(parent, chartListJSonArray.get(chartIndex));
            } else {
                resultView[i] = initEmptyChart(parent, chartCfgList[i]);
            }


        }

        return resultView;

    }

    /**
     * Uses the line layout only as a shell and hides its chart with INVISIBLE rather than GONE, so
     * the empty slot still takes its equal share of the row.
     */
    private View initEmptyChart(ViewGroup parent, ChartConfigModel emptyChartCfg) {


        RelativeLayout view = ((RelativeLayout) inflater.inflate(R.layout.folio_chart_line, parent, false));
        // Zero width with weight 1.0 lets the parent LinearLayout split its width equally among
        // all returned views.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        view.findViewById(com.norlenia.kschat.R.id.chart).setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * @param list
     * @param label
     * @return index of the chart whose label matches, else -1
     */
    private int checkHasChartFromLabel(List<ChartListModel> list, String label) {

        // A null list makes every preset fall back to a placeholder.
        if (list == null) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            // Only the model's label is lower-cased, so a preset label matches only if it is
            // already lower case. A model with a null label throws NullPointerException here.
            if (list.get(i).getLabel().toLowerCase().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inflates the layout named by getChartStyle, writes the title and the detail texts, and then
     * initialises the chart. A chart is drawn only when that layout is one of the three handled in
     * the switch below and the model has at least one series.
     */
    public View initChart(ViewGroup parent, ChartListModel object) {

        // Up to three title and detail pairs serve fundamental charts, and the two center slots
        // serve technical charts. These array sizes cap how many values each path can show.
        int titleId[] = {R.id.textTitle1,
                R.id.textTitle2,
                R.id.textTitle3
        };
        int detailId[] = {R.id.textDetail1,
                R.id.textDetail2,
                R.id.textDetail3
        };
        int detailCenterId[] = {
                R.id.textDetailCenter1,
                R.id.textDetailCenter2
        };

        RelativeLayout view = ((RelativeLayout) inflater.inflate(object.getChartStyle(), parent, false));

        view.setLayoutParams(new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));


        ((TextView) view.findViewById(androidx.media.R.id.title)).setText(object.getDisplayLabel() + " (" + object.getDescription().toUpperCase() + ")");

        // With no series, no detail text is written and no chart is set up, so the inflated
        // layout's own defaults remain.
        if (object.getSeries().size() > 0) {

            int detailColor = colorFillChart[1]; //default

            // The match is exact and case-sensitive; any other type string, including "Technical",
            // takes the fundamental branch.
            if (object.getType().equals("technical")) {

                // Capped to the two center TextViews. For example, three series show only the
                // first two.
                int loopLimit = object.getSeries().size();
                if (loopLimit >= 2) { // at most two center values
                    loopLimit = 2;
                }

                String value;
                JSONArray seriresAtIndex;

                for (int i = 0; i < loopLimit; i++) {
                    value = "-";
                    TextView textCenterDetail = (TextView) view.findViewById(detailCenterId[i]);
                    seriresAtIndex = object.getSeries().get(i);

                    // The last element is read with a fallback of 0, so a missing, non-numeric or
                    // zero latest value leaves "-" and does not change the view's visibility. An
                    // empty series reads index -1 and falls back to 0 the same way.
                    if (seriresAtIndex.optDouble(seriresAtIndex.length() - 1, 0) != 0) { //get last value of this seriresAtIndex
                        textCenterDetail.setVisibility(View.VISIBLE);
                        value = Helper.bindNumberFormat(seriresAtIndex.optDouble(seriresAtIndex.length() - 1), false);
                        // MACD values are small, so they get four decimals instead of the default
                        // format.
                        if (object.getLabel().toLowerCase().equals("macd"))
                            value = Helper.bindNumberFormat(seriresAtIndex.optDouble(seriresAtIndex.length() - 1), false, "%.4f");
                    }

                    textCenterDetail.setText(value);

                    // When colors are given, the array needs at least as many entries as center
                    // values shown, because entry i colors center value i.
                    if (object.getColor() != null) { //[color] is exist
                        detailColor = object.getColor()[i];
                    }

                    textCenterDetail.setTextColor(context.getResources().getColor(detailColor));

                    // These two labels show only the first series value even when more series
                    // exist.
                    if (object.getLabel().toLowerCase().equals("ema20") || object.getLabel().toLowerCase().equals("volumeclose")) {
                        break; // only the first series is shown for these
                    }
                }


            } else {

                // The fundamental path reads only the first series.
                JSONArray series = object.getSeries().get(0);

                if (object.getColor() != null) { //[color] is exist
                    detailColor = object.getColor()[0];
                }

                String strLabel;
                String value;
                // The number of fundamental labels sets the slot count, so it must not exceed
                // three, the size of titleId and detailId.
                for (int i = 0; i < object.getLabelFundamentalList().length(); i++) { // loop for put label and value to textView

                    TextView textTitle = (TextView) view.findViewById(titleId[i]);
                    TextView textDetail = (TextView) view.findViewById(detailId[i]);

                    // Labels and series values are both read from their ends. With labels [A,B,C]
                    // and series [1,2,3,4], the slots show C=4, B=3 and A=2, so they pair up only
                    // when the series' tail lines up with the labels.
                    strLabel = object.getLabelFundamentalList().optString((object.getLabelFundamentalList().length() - 1) - i);

                    // The trailing spaces are part of the placeholder text shown for a missing or
                    // zero value.
                    value = "-     ";
                    if (series.optDouble((series.length() - 1) - i, 0) != 0) { //get last value of this series
                        value = Helper.bindNumberFormat(series.optDouble((series.length() - 1) - i), false);
                    }

                    textTitle.setText(strLabel);
                    textDetail.setText(value);

                    textDetail.setTextColor(context.getResources().getColor(detailColor));

                }
            }
        }

        // Dispatches on the layout resource id, so each layout's chart view must be the matching
        // chart class or the cast fails.
        if (object.getSeries().size() > 0) switch (object.getChartStyle()) {
            case R.layout.folio_chart_line:
                initLineChart(((LineChart) view.findViewById(com.norlenia.kschat.R.id.chart)), object);
                break;
            case R.layout.folio_chart_bar:
                initBarChart(((BarChart) view.findViewById(com.norlenia.kschat.R.id.chart)), object);
                break;
            case R.layout.folio_chart_combined:
                initCombinedChart(((CombinedChart) view.findViewById(com.norlenia.kschat.R.id.chart)), object);
                break;


        }


        return (View) view;
    }


    /**
     * Draws the first series as the main line and may add extra series and dashed min and max
     * guide lines. getLineChartStyle picks 0 background fill, 1 circles, 2 normal with extra
     * series, or 3 dashes. Only style 0 pins the axis range.
     */
    public void initLineChart(LineChart chart, ChartListModel data) {
        int chartType = data.getLineChartStyle();
        int[] colorAry = data.getColor();


        JSONArray series = data.getSeries().get(0);

        int count = series.length();


        // count becomes the longest series length, so every line is padded to the same number of
        // points.
        for (int i = 0; i < data.getSeries().size(); i++) {
            if (count < data.getSeries().get(i).length()) {
                count = data.getSeries().get(i).length();
            }
        }

        // If every series is empty, the chart is hidden and no data is set.
        if (count < 1) {
            chart.setVisibility(View.INVISIBLE);
            return;
        }


        // A NaN from getMax or getMin drops that guide line below.
        float max = (float) data.getMax();
        float min = (float) data.getMin();

        ArrayList<Float> lineMaxArray = new ArrayList<>();
        ArrayList<Float> lineMinArray = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<ILineDataSet> dataSet = new ArrayList<>();
        ArrayList<Float> yVals = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            xVals.add("");
        }

        // All interaction is turned off so the small chart stays static inside the row.
        chart.setMaxVisibleValueCount(0);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(false);

        // Starting at 0 and 100 means style 0's range always covers at least 0 to 100. For series
        // [20,130,-5] the range becomes -5 to 130.
        float max0 = 100, min0 = 0; //In case set background need top max
        switch (chartType) {
            case 0: //Background
                chart.setGridBackgroundColor(context.getResources().getColor(colorFillChart[0]));
                chart.setDrawGridBackground(true);
                break;
            case 1: //Circle

                break;
            case 2: //Normal
                // Series 1 and up are added before the main line, so the main line is drawn after
                // them and sits on top. Colors wrap with i % colorAry.length, and shorter series
                // are padded with 0 up to count.
                for (int i = 1; i < data.getSeries().size(); i++) { //loop ฟอร์มที่ 2(index 1) to end
                    JSONArray innerSeries = data.getSeries().get(i);
                    yVals = new ArrayList<>();

                    for (int index = 0; index < count; index++) {
                        yVals.add((float) innerSeries.optDouble(index, 0));
                    }


                    dataSet.add(getLineChartSet(yVals, colorAry[i % colorAry.length], chartType));
                }
                break;
            case 3: //Dashes
                break;
        }

        // optDouble without a fallback gives NaN past the end of a shorter main series. NaN fails
        // both comparisons, so it never changes max0 or min0.
        yVals = new ArrayList<>(); //form 1 get here
        for (int i = 0; i < count; i++) {


            yVals.add((float) series.optDouble(i));
            if ((float) series.optDouble(i) > max0) {
                max0 = (float) series.optDouble(i);
            }
            if ((float) series.optDouble(i) < min0) {
                min0 = (float) series.optDouble(i);
            }
            // Filling count copies of min and max turns each into a flat line across the whole
            // chart.
            lineMinArray.add(min);
            lineMaxArray.add(max);
        }


        dataSet.add(getLineChartSet(yVals, colorAry[0], chartType));


        if (!Float.isNaN(min)) {
            // Guide lines use style 3, so they are dashed and colored with fillVal.
            dataSet.add(getLineChartSet(lineMinArray, R.color.fillVal, 3));
        }
        if (!Float.isNaN(max)) {
            dataSet.add(getLineChartSet(lineMaxArray, R.color.fillVal, 3));
        }


        LineData lineData = new LineData(dataSet);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawLabels(true);
        rightYAxis.setStartAtZero(false);
        // The right axis shows labels formatted with the same min and max used for the guide
        // lines.
        rightYAxis.setValueFormatter(new FolioChartFormatter(min, max));
        rightYAxis.setTextColor(context.getResources().getColor(R.color.topbartext02));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(false);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawLabels(false);
        leftYAxis.setStartAtZero(false);

        // Only background style fixes both axes to the observed range; the other styles leave
        // ranging to the library.
        if (chartType == 0) {
            rightYAxis.setAxisMaxValue(max0);
            leftYAxis.setAxisMaxValue(max0);

            rightYAxis.setAxisMinValue(min0);
            leftYAxis.setAxisMinValue(min0);

        }

        lineData.setDrawValues(false);
        chart.setData(lineData);

        //custom setting
        chart.setAutoScaleMinMaxEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);


    }

    /**
     * Uses the list index as the x value. lineStyle 0 fills under the line, 1 draws circles, 2
     * draws a plain line, and 3 draws dashes; any other value keeps the library defaults.
     * colorIdLine is a resource id and is resolved here.
     */
    private LineDataSet getLineChartSet(ArrayList<Float> yVals, int colorIdLine, int lineStyle) {

        ArrayList<Entry> lineEntries = new ArrayList<>();
        ArrayList<Integer> colorArray = new ArrayList<>();

        for (int i = 0; i < yVals.size(); i++) {
            float val = yVals.get(i);

            lineEntries.add(new Entry(i, val));
        }


        LineDataSet dataSet = new LineDataSet(lineEntries, "DataSet"); // add entries to dataset

        colorArray.add(context.getResources().getColor(colorIdLine));


        switch (lineStyle) {

            case 0: //Background
                dataSet.setFillColor(context.getResources().getColor(colorIdLine));
                // Alpha 255 makes the fill fully opaque.
                dataSet.setFillAlpha(255);
                dataSet.setDrawFilled(true);

                dataSet.setDrawCircles(false);
                dataSet.setDrawCircleHole(false);

                break;
            case 1: //Circle
                dataSet.setDrawCircles(true);
                dataSet.setDrawCircleHole(true);
                break;
            case 2: //Normal
                dataSet.setDrawCircles(false);
                dataSet.setDrawCircleHole(false);
                break;
            case 3: //Dashes Line
                // Dash length 6, gap 4 and phase 3.
                dataSet.enableDashedLine(6, 4, 3);
                dataSet.setDrawCircles(false);
                dataSet.setDrawCircleHole(false);
                break;
        }


        dataSet.setCircleColor(context.getResources().getColor(colorIdLine));
        dataSet.setColors(colorArray);


        return dataSet;
    }


    /**
     * Each value becomes its own one-entry data set so it can get its own sign color. The left
     * axis is symmetric around zero at the largest absolute value: [3,-5,2] gives -5 to 5. If all
     * values are zero, both bounds are 0.
     */
    public void initBarChart(BarChart chart, ChartListModel data) {

        JSONArray series = data.getSeries().get(0);

        int count = series.length();

        // An empty first series hides the chart and leaves it without data.
        if (count < 1) {
            chart.setVisibility(View.INVISIBLE);
            return;
        }

        ArrayList<IBarDataSet> dataSet = new ArrayList<>();

        float max = 0;
        for (int i = 0; i < count; i++) {
            float dateValue = (float) series.optDouble(i);
            if (Math.abs(dateValue) > max) {
                max = Math.abs(dateValue);
            }
            dataSet.add(getBarChartSet(dateValue));
        }


        BarData barData = new BarData(dataSet);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawLabels(false);
        leftYAxis.setStartAtZero(false);

        leftYAxis.setAxisMaxValue(max);
        leftYAxis.setAxisMinValue(-max);

        barData.setDrawValues(false);
        chart.setData(barData);
        //set custom setting
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);
        chart.setMaxVisibleValueCount(0);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setTouchEnabled(false);

        chart.setAutoScaleMinMaxEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);


    }


    /**
     * A strictly positive value takes colorEsp[0], and zero or a negative value takes colorEsp[1].
     * The entry always sits at x 0.
     */
    private BarDataSet getBarChartSet(float value) {

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Integer> colorArray = new ArrayList<>();

        if (value > 0) {
            colorArray.add(context.getResources().getColor(colorEsp[0]));
            barEntries.add(new BarEntry(0, value));
        } else {
            colorArray.add(context.getResources().getColor(colorEsp[1]));
            barEntries.add(new BarEntry(0, value));
        }


        BarDataSet dataSet = new BarDataSet(barEntries, "DataSet"); // add entries to dataset
        dataSet.setColors(colorArray);

        return dataSet;
    }

    /**
     * Draws two bars, cost at index 0 and today's market value at index 1; an inactive stock draws
     * both as zero. volumeMax is supplied by the caller as the shared axis maximum, so bars in
     * different rows use the same scale.
     */
    public void initHorizontaBarChart(HorizontalBarChart chart, FolioStockModel data, float volumeMax) {
        //Label
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("");

        ArrayList<IBarDataSet> dataSet = new ArrayList<>();

        float[] yVal = {0, 0};

        if (data.isActive()) {
            yVal[1] = (float) data.getStockMarketValue(); //Value today
            yVal[0] = (float) data.getActualAverageCost(); //Cost
        }

        // Stays yellow when the last price equals the average cost. With the "(S)" flag the colors
        // are swapped, so a price above cost is red. The flag is read only when the prices differ,
        // and a null flag then throws.
        int colorId[] = colorYlw;

        if (data.getLastPrice() > data.getAverageCost()) {
            if (data.getFlag().equals("(S)")) {
                colorId = colorRed;
            } else {
                colorId = colorGrn;
            }
        }
        if (data.getLastPrice() < data.getAverageCost()) {
            if (data.getFlag().equals("(S)")) {
                colorId = colorGrn;
            } else {
                colorId = colorRed;
            }
        }


        // Both bars use the same color pair and take its first or second shade by position.
        dataSet.add(getHBarChartSet(yVal[0], 0, colorId));
        dataSet.add(getHBarChartSet(yVal[1], 1, colorId));


        BarData barData = new BarData(dataSet);
        barData.setDrawValues(false);


        chart.setData(barData);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setMaxVisibleValueCount(0);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setTouchEnabled(false);

        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setEnabled(false);
        leftYAxis.setStartAtZero(true);
        leftYAxis.setAxisMaxValue(volumeMax);


        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawLabels(false);
        rightYAxis.setStartAtZero(true);
        rightYAxis.setAxisMaxValue(volumeMax);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(9f);


        chart.setAutoScaleMinMaxEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        // Ten pixels of horizontal padding with no vertical padding keeps the bars filling the
        // row's height.
        chart.setViewPortOffsets(10f, 0f, 10f, 0f);

        //Notify data set/force update again
        chart.notifyDataSetChanged();
        // Forces the chart to recompute from the new data and redraw right away.
        chart.invalidate();


    }


    /**
     * Both branches pick the color by position alone, and the bar length is the absolute value, so
     * a negative amount draws as a positive bar.
     */
    private BarDataSet getHBarChartSet(float value, int indexHBarChart, int[] colorAry) {

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<Integer> colorArray = new ArrayList<>();

        if (value > 0) {
            colorArray.add(context.getResources().getColor(colorAry[indexHBarChart % colorAry.length]));
            barEntries.add(new BarEntry(0, Math.abs(value)));
        } else {
            colorArray.add(context.getResources().getColor(colorAry[indexHBarChart % colorAry.length]));
            barEntries.add(new BarEntry(0, Math.abs(value)));
        }


        BarDataSet dataSet = new BarDataSet(barEntries, "DataSet"); // add entries to dataset
        dataSet.setColors(colorArray);

        return dataSet;
    }

    /**
     * Draws series 0 as bars and, when there is a second series, overlays it as a line rescaled to
     * the bar height. Bars are drawn first so the line sits on top.
     */
    public void initCombinedChart(CombinedChart chart, ChartListModel object) {
        JSONArray series = object.getSeries().get(0); //multi dimension

        int count = series.length();
        // Logs the bar count at error level on every call.
        Log.e("TAG", "initCombinedChart() count: " + count);
        if (count < 1) {
            chart.setVisibility(View.INVISIBLE);
            return;
        }
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            xVals.add("");
        }

        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        CombinedData combinedData = new CombinedData();

        combinedData.setData(generateBarData(series));

        if (object.getSeries().size() > 1) { //multi dimension
            // max is the tallest bar (never below 0), min is the lowest series-1 value (set from
            // the first element), and avg ends up as series 1's range above min. Bars [10,40,25]
            // with prices [5,8,6] give max 40, min 5 and avg 3.
            float avg = 0, max = 0, min = 0;
            for (int i = 0; i < object.getSeries().get(1).length(); i++) {
                float price = (float) object.getSeries().get(1).optDouble(i);
                // Series 0 is read at series 1's indices; a missing bar reads NaN, which fails the
                // comparison and leaves max unchanged.
                float high = (float) object.getSeries().get(0).optDouble(i);

                if (max < high) {
                    max = high;
                }
                if (min > price || i == 0) {
                    min = price;
                }

            }

            for (int i = 0; i < object.getSeries().get(1).length(); i++) {
                float middle = (float) object.getSeries().get(1).optDouble(i) - min;

                if (avg < middle) {
                    avg = middle;
                }

            }
            // Continuing the example, the line points become 0, 40 and about 13.3, so the price
            // range spans the bar height.
            combinedData.setData(generateLineData(object.getSeries().get(1), max, avg, min));
        }


        combinedData.setDrawValues(false);
        chart.setData(combinedData);
        //set custom setting
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setMaxVisibleValueCount(0);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setClickable(false);
        chart.setTouchEnabled(false);


        YAxis leftYAxis = chart.getAxisLeft();
        leftYAxis.setDrawAxisLine(false);
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setDrawLabels(false);
        leftYAxis.setStartAtZero(true);

        YAxis rightYAxis = chart.getAxisRight();
        rightYAxis.setDrawAxisLine(false);
        rightYAxis.setDrawGridLines(false);
        rightYAxis.setDrawLabels(false);
        rightYAxis.setStartAtZero(true);


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(9f);


        chart.setAutoScaleMinMaxEnabled(false);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
    }


    /**
     * Maps min to 0 and min plus avg to max by dividing by avg and multiplying by max, and plots
     * the line on the left axis with the bars. The x value is the index.
     */
    private LineData generateLineData(JSONArray series, float max, float avg, float min) {
        LineData data = new LineData();

        float ratio;
        float value;
        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < series.length(); i++) {
            ratio = (float) ((series.optDouble(i) - min) / avg);

            value = ratio * max;
            entries.add(new Entry(i, value));
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");

        set.setDrawFilled(false);
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);

        set.setColor(context.getResources().getColor(R.color.folio_chart_vol_r));

        set.setAxisDependency(YAxis.AxisDependency.LEFT);


        data.addDataSet(set);
        return data;
    }


    /**
     * Puts one bar per value at its index and binds it to the left axis, so it shares the scale
     * the rescaled line is built for.
     */
    private BarData generateBarData(JSONArray series) {

        BarData data = new BarData();

        float value;
        ArrayList<BarEntry> entries = new ArrayList<>();

        for (int i = 0; i < series.length(); i++) {
            value = (float) series.optDouble(i);

            entries.add(new BarEntry(i, value));
        }

        BarDataSet set = new BarDataSet(entries, "Bar DataSet");
        set.setColor(context.getResources().getColor(R.color.folio_chart_vol));
        data.addDataSet(set);

        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        return data;
    }


    /**
     * Lower-cases value and compares it exactly with each argument, so arguments must already be
     * lower case. A null value throws, and passing no arguments returns false.
     */
    private boolean stringCheck(String value, String... arg) {
        for (int i = 0; i < arg.length; i++) {
            if (value.toLowerCase().equals(arg[i])) {
                return true;
            }
        }
        return false;
    }

}
