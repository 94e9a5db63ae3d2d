/*
 * Base FrameLayout for chart views, holding chart-type key constants and shared setup helpers for
 * MPAndroidChart CombinedChart and PieChart. initChart and initLegend switch off descriptions,
 * touch and legends. initAxis hides both y axes, calls updateZeroLineDisplay to draw and anchor a
 * zero line when labels are shown, and pads the x axis by half a unit at each end. It also sets
 * fixed viewport offsets when labels are hidden. The offset fields are in dp and go through
 * pxFromDp, which uses display metrics captured at construction, and subclasses hook their setup
 * into initView, which every constructor calls.
 */
package com.norlenia.mkachart.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;

public class BaseMPChartView extends FrameLayout {
    /**
     * Static and not final, so a change applies to every instance; x runs from -0.5 to xMax + 0.5,
     * so xMax 9 gives -0.5 to 9.5 and leaves half a slot at each end.
     */
    public static float xAxisMinimum = -0.5f;

    /**
     * Chart type keys; 10 belongs to SingleValue_key below, so this list skips from 9 to 11.
     */
    public static final int BarCHART_key = 1;
    public static final int LineCHART_key = 2;
    public static final int VLineCHART_key = 3;
    public static final int FillLineCHART_key = 4;
    public static final int SPLineCHART_key = 5;
    public static final int DonutCHART_key = 6;
    public static final int PieCHART_key = 7;
    public static final int LineLimitCHART_key = 8;
    public static final int MarketCap_key = 9;
    public static final int BarWithNegativeNumCHART_key = 11;

    public static final int SingleValue_key = 10;
    public static final int DASH = 3;
    public static final int NONPOINTLINE = 1;
    public static final int POINTLINE = 2;
    /**
     * Viewport offsets in dp, all 0 unless changed; initAxis converts them with pxFromDp.
     */
    float offsetChartTop = 0;
    float offsetChartBot = 0;
    float offsetChartLeft = 0;
    float offsetChartRight = 0;
    /**
     * Field initializers run after the FrameLayout constructor returns and before initView, so
     * pxFromDp is already usable inside initView.
     */
    private DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

    public BaseMPChartView(Context context) {
        super(context);
        initView();
    }

    public BaseMPChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseMPChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BaseMPChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The explicit min and max are applied after the base setup, so they replace any zero
     * anchoring that updateZeroLineDisplay set on either axis.
     */
    protected void initAxis(CombinedChart chart, CombinedData data, boolean showLabels, float min, float max) {
        initAxis(chart, data, showLabels);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setAxisMinimum(min);
        rightAxis.setAxisMaximum(max);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(min);
        leftAxis.setAxisMaximum(max);
    }

    protected void initAxis(CombinedChart chart, CombinedData data, boolean showLabels) {
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);

        // Zero lines start off on both axes; updateZeroLineDisplay turns on at most one of them.
        rightAxis.setDrawZeroLine(false);
        rightAxis.setZeroLineWidth(2f);
        int color = Color.parseColor("#9B9B9B");
        rightAxis.setZeroLineColor(color);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);

        leftAxis.setDrawZeroLine(false);
        leftAxis.setZeroLineWidth(2f);
        leftAxis.setZeroLineColor(color);

        updateZeroLineDisplay(data, leftAxis, rightAxis, showLabels);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setAxisMinimum(xAxisMinimum);
        // Subtracting the negative minimum adds 0.5 past the last x value.
        xAxis.setAxisMaximum(data.getXMax() - xAxisMinimum);

        xAxis.setGranularity(1.f);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(showLabels);
        xAxis.setTextColor(Color.parseColor("#9B9B9B"));

        // With labels shown, only the bottom offset field is set to 20 and the viewport offsets
        // are left for the chart to compute; that 20 stays in the field for any later call on this
        // view.
        if (showLabels) {
            offsetChartBot = 20f;
        } else {
            // Hidden labels get fixed offsets, zero by default, so the chart fills the whole view.
            chart.setViewPortOffsets(pxFromDp(offsetChartLeft), pxFromDp(offsetChartTop), pxFromDp(offsetChartRight), pxFromDp(offsetChartBot));
        }
    }

    /**
     * Zero lines appear only when labels are shown, and line data takes precedence over bar data.
     * Each goes on the axis its data uses: lines on the left, bars on the right (see
     * LineChartBuilder and BarChartBuilder). The axis is stretched to include zero when all
     * values lie on one side: a yMin of 5 sets the minimum to 0.
     */
    private void updateZeroLineDisplay(CombinedData data, YAxis leftAxis, YAxis rightAxis, boolean showLabels) {
        if (!showLabels){
            return;
        }
        if (data.getLineData() != null){
            //Line 0軸顯示於左線
            leftAxis.setDrawZeroLine(true);
            // When values straddle zero, neither branch runs and the axis range is left to the
            // data.
            if ((data.getLineData().getYMin() > 0)){
                leftAxis.setAxisMinimum(0);
            } else if (data.getLineData().getYMax() < 0){
                leftAxis.setAxisMaximum(0);
            }
        } else if (data.getBarData() != null){

            //Bar 0軸顯示於右線
            rightAxis.setDrawZeroLine(true);
            if ((data.getBarData().getYMin() > 0)){
                rightAxis.setAxisMinimum(0);
            } else if (data.getBarData().getYMax() < 0){
                rightAxis.setAxisMaximum(0);
            }
        }
    }

    protected void initChart(CombinedChart mChart) {
        mChart.getDescription().setEnabled(false);
        // An empty string means a chart with no data draws nothing.
        mChart.setNoDataText("");
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setTouchEnabled(false);
        mChart.setHighlightPerDragEnabled(false);

        // draw bars behind lines
        mChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});
    }

    /**
     * Pie charts get the same description, background and touch settings, without the bar, grid
     * and draw-order options.
     */
    protected void initChart(PieChart mChart) {
        mChart.getDescription().setEnabled(false);
        mChart.setNoDataText("");
        mChart.setBackgroundColor(Color.TRANSPARENT);
        mChart.setTouchEnabled(false);
    }

    public float pxFromDp(float dp) {
        // Scales by the physical horizontal dpi over the 160 dpi baseline and rounds to whole
        // pixels: at xdpi 320, 10 dp gives 20 px.
        return (float) Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    protected void initLegend(Legend legend) {
        legend.setEnabled(false);
    }

    /**
     * Empty hook that every constructor calls last.
     */
    protected void initView() {
    }
}
