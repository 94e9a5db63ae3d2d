/*
 * Shows one indicator panel: a title, rows of colored label/value text, and a chart area holding a
 * combined chart, a pie chart or a centered text. setData stores the panel settings, fills the
 * text rows and starts IndicatorDataBuilderAsync on the panel's chart list, with this view as
 * listener. onBuildSuccess puts CombinedData into the inflated CombinedChart. onBuildPieChart and
 * onBuildOtherData instead post to handler and replace the contents of chartWrapper with a new
 * PieChart or TextView. Colors come from ChartColorHandler or the caller and are picked by index.
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.PieData;
import com.norlenia.mkachart.R;
import com.norlenia.mkachart.asyncTask.IndicatorDataBuilderAsync;
import com.norlenia.mkachart.base.BaseMPChartView;
import com.norlenia.mkachart.model.IndicatorPanelInfoModel;
import com.norlenia.mkachart.model.IndicatorPanelModel;
import com.norlenia.mkachart.util.ChartColorHandler;
import com.norlenia.mkachart.util.MKAChartException;

import java.util.List;
import java.util.Map;

public class IndicatorChartView extends BaseMPChartView implements IndicatorDataBuilderAsync.OnChartDataBuild {
    /*--------------------------------- PRIVATE PROPERTY -----------------------------------------*/
    private RelativeLayout wrapper, chartWrapper;
    private TextView title;
    private LinearLayout textDetailLay;
    private CombinedChart chart;

    //Posts pie chart and text display updates into the chart wrapper
    private Handler handler;

    private String TAG = "IndicatorChartView";
    private List<String> colorArray;
    private int limit = 0;
    private boolean showXAxis;
    private int panelType;
    private int stockId;

    /*--------------------------------- INITIALIZE FUNCTION -----------------------------------------*/

    public IndicatorChartView(Context context) {
        super(context);
    }

    public IndicatorChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IndicatorChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView() {
        View view = getView();
        addView(view);
    }

    private View getView() {
        // Inflated with no parent, so the root's layout_ attributes are dropped and addView in
        // initView gives it default layout params.
        View view = inflate(getContext(), R.layout.ava_indicator_chart_view, null);
        inflateView(view);
        return view;
    }

    /**
     * Caches the child views used by the setters and getters, and applies the base chart and
     * legend setup before any data arrives; returns the view it was given.
     */
    private View inflateView(View view) {
        wrapper = (RelativeLayout) view.findViewById(R.id.wrapper);
        title = (TextView) view.findViewById(R.id.title);
        chart = (CombinedChart) view.findViewById(R.id.chart);
        chartWrapper = (RelativeLayout) view.findViewById(R.id.chartWrapper);
        textDetailLay = (LinearLayout) view.findViewById(R.id.textDetailLay);

        initChart(chart);

        Legend legend = chart.getLegend();
        initLegend(legend);
        return view;
    }

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the calling thread and
     * the pie and text results are later posted there. Settings are stored before bindChart
     * because the builder receives colorArray and limit when it is created, and
     * setDataAndInvalidateChart later reads showXAxis and panelType.
     */
    public void setData(IndicatorPanelModel panelData, List<String> colorArray) {
        this.colorArray = colorArray;
        limit = panelData.getLimit();
        showXAxis = panelData.isShowXAxis();
        panelType = panelData.getPanelType();
        handler = new Handler();
        title.setText(panelData.getLabel());

        bindTextDetail(panelData);
        bindChart(panelData);
    }

    /**
     * Throws before any other check when ChartColorHandler has no colors. A null panel, chart list
     * or info list then returns quietly with the view unchanged. The info list check matters
     * because bindTextDetail walks the list without a null test.
     */
    public void setData(IndicatorPanelModel panelData) throws MKAChartException {
        if(ChartColorHandler.getInstance().getColorArray() == null) throw new MKAChartException("No Color Chart Data !!");
        if (panelData == null) return;
        if (panelData.getChartList() == null) return;
        if (panelData.getInfoList() == null) return;
        this.colorArray = ChartColorHandler.getInstance().getColorArray();
        setData(panelData, this.colorArray);
    }

    private void bindChart(IndicatorPanelModel portfolioIndicatorModel) {
        // The builder gets its own Handler on the calling thread; its results come back through
        // the OnChartDataBuild callbacks below.
        new IndicatorDataBuilderAsync(stockId, chart, this, colorArray, limit, new Handler()).execute(portfolioIndicatorModel.getChartList());
    }

    /**
     * Rows are appended to textDetailLay in list order, and null entries are skipped.
     */
    private void bindTextDetail(IndicatorPanelModel portfolioIndicatorModel) {
        List<IndicatorPanelInfoModel> list = portfolioIndicatorModel.getInfoList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) continue;
            textDetailLay.addView(createTextInfoList(list.get(i)));
        }
    }

    /**
     * The value color is an index into colorArray: a getValueColor of 2 picks colorArray.get(2),
     * which Color.parseColor must accept or it throws IllegalArgumentException. An empty label
     * switches to the single centered textCenter view; otherwise the label and value go into text1
     * and text2 in the same color. Without colors or info, the row is returned unfilled.
     */
    private View createTextInfoList(IndicatorPanelInfoModel indicatorInfoResponse) {
        View view = inflate(getContext(), R.layout.portfolio_indicator_chart_info_text_row, null);
        if (colorArray == null) return view;
        if (indicatorInfoResponse == null) return view;
        int color = Color.parseColor(colorArray.get(indicatorInfoResponse.getValueColor()));
        if (indicatorInfoResponse.getLabel().isEmpty()) {
            TextView textCenterView = (TextView) view.findViewById(R.id.textCenter);
            textCenterView.setTextColor(color);
            textCenterView.setText(indicatorInfoResponse.getValue());
            return view;
        }
        TextView labelView = (TextView) view.findViewById(R.id.text1);
        TextView valueView = (TextView) view.findViewById(R.id.text2);
        valueView.setTextColor(color);
        valueView.setText(indicatorInfoResponse.getValue());
        labelView.setTextColor(color);
        labelView.setText(indicatorInfoResponse.getLabel());
        return view;
    }

    /*--------------------------------- RETURN ----------------------------------------*/

    public RelativeLayout getWrapper() {
        return wrapper;
    }

    public TextView getTitle() {
        return title;
    }

    public CombinedChart getChart() {
        return chart;
    }

    /*--------------------------------- SETTER ----------------------------------------*/

    private void setDataAndInvalidateChart(CombinedData data) {
        //Panel type 1 uses a fixed 0-100 axis range
        if (panelType != 1) {
            initAxis(chart, data, showXAxis);
        } else {
            initAxis(chart, data, showXAxis, 0f, 100f);
        }

        chart.setData(data);
        chart.invalidate();
    }

    /*------------------------------------ Listener ---------------------------------------*/
    @Override
    public void onBuildSuccess(CombinedData data) {
        // Unlike the pie and text callbacks, this one is not posted to handler, so the chart is
        // updated on whichever thread delivers it.
        setDataAndInvalidateChart(data);
    }

    @Override
    public void onBuildPieChart(PieData pieData, int subType) {
        setDataAndInvalidatePieChart(pieData, subType);
    }


    @Override
    public void onBuildOtherData(Map<Integer, String> returnMap) {
        setDataAndInvalidateOtherData(returnMap);
    }


    /**
     * Clears chartWrapper and puts one centered TextView in it on handler's thread, so setData
     * must have created handler first.
     */
    private void setDataAndInvalidateOtherData(final Map<Integer, String> mapData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chartWrapper.removeAllViews();
                TextView textOther = createTextDisplay(mapData);
                chartWrapper.addView(textOther);
            }
        });
    }

    /**
     * Same replacement as the text case, but with a new PieChart; subType only decides the hole
     * setting.
     */
    private void setDataAndInvalidatePieChart(final PieData pieData, final int subType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chartWrapper.removeAllViews();
                PieChart pieChart = createPieChart(pieData);
                // Subtype 6 draws the hole and 7 a full pie without one; other subtypes keep
                // PieChart's default.
                if (subType == 6) {
                    pieChart.setDrawHoleEnabled(true);
                } else if (subType == 7) {
                    pieChart.setDrawHoleEnabled(false);
                }
                chartWrapper.addView(pieChart);
            }
        });

    }

    private TextView createTextDisplay(Map<Integer, String> mapData) {
        //Keys 181 and 818 hold the label text and its color
        String label = mapData.get(181);
        String labelColor = mapData.get(818);

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        textView.setText(label);
        // Color.parseColor throws for a malformed color string under key 818.
        textView.setTextColor(Color.parseColor(labelColor));
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    /**
     * Builds a PieChart that fills its parent, with the legend off and the data set before the
     * shared initChart styling. It is invalidated so that it draws once added.
     */
    private PieChart createPieChart(PieData data) {
        PieChart pieChart = new PieChart(getContext());
        pieChart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        pieChart.setData(data);
        pieChart.getLegend().setEnabled(false);
        initChart(pieChart);
        pieChart.invalidate();
        return pieChart;
    }

    /**
     * Read only when setData starts the async builder, so it has to be set first.
     */
    public void setStockId(int stockId) {
        this.stockId = stockId;
    }
}
