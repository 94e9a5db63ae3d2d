/*
 * Wraps a ChartWebview and a read-more link for one security. setGraph records the symbol and asks
 * the web view to load its chart only while no chart data has been captured. It then stores
 * whatever getChartData returns in chartData. The link posts a LinkingParamDao with action CHART
 * and the recorded symbol on the default EventBus.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;
import com.norlenia.mkachart.view.ChartWebview;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GraphItemView extends BaseCustomViewGroup {
    private ChartWebview chartWebview;
    private String symbol;
    /**
     * Null until the first setGraph. Once getChartData returns non-null, later setGraph calls skip
     * loading and only update symbol and chartData.
     */
    private String chartData;

    public GraphItemView(Context context) {
        super(context);
        initInflate();
    }

    public GraphItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public GraphItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public GraphItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    /**
     * Nothing of this view's own data goes into the saved state; only the superclass state is
     * wrapped.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        BundleSavedState bundleSavedState = new BundleSavedState(parcelable);
        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BundleSavedState bundleSavedState = (BundleSavedState) state;
        super.onRestoreInstanceState(bundleSavedState.getSuperState());
        bundleSavedState.getBundle();

    }

    private void initInflate() {
        inflate(getContext(),R.layout.view_graph_item,this);
        chartWebview = findViewById(R.id.chartWebview);
        TextView tvReadMore = findViewById(R.id.tvReadMore);
        // The fixed label is rendered underlined through Html.fromHtml.
        tvReadMore.setText(Html.fromHtml("<u>"+"อ่านกราฟเพิ่มเติม"+"</u>"));

        tvReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkingParamDao linkingParamDao = new LinkingParamDao();
                Map<String, String> params = new HashMap<>();
                // symbol is read at tap time, so it carries the value from the latest setGraph
                // call.
                params.put("stockName", symbol);
                linkingParamDao.setActionType(OnCallToActonListener.ActionType.CHART);
                linkingParamDao.setParams(params);
                EventBus.getDefault().post(linkingParamDao);
            }
        });
    }

    public void setGraph(String symbol) {
        this.symbol = symbol;
        // chartData is read right after the load call below, so this gate depends on what
        // getChartData returns at that moment.
        if (chartData == null) {
            chartWebview.loadChartFromSecuritySymbol(getContext(), symbol);
        }

        chartData = chartWebview.getChartData();
    }
}
