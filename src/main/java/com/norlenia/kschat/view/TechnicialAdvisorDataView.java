/*
 * Shows technical-indicator values for one stock (EMA 5, 10 and 25, two EMA crossovers, MACD and
 * RSI) plus a read-more link to a chart. Each constructor calls initInflate, which caches the
 * value TextViews and wires the link. Every value setter renders its argument as HTML, so callers
 * can pass styled markup. The link posts a CHART LinkingParamDao event on the default EventBus
 * with the symbol stored by setSymbol, so setSymbol should be called before the user can tap it.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TechnicialAdvisorDataView extends BaseCustomViewGroup {

    private String symbol;

    private TextView tvReadMoreGraph;
    private RelativeLayout technicialLayout;

    private TextView tvEma5Value;
    private TextView tvEma10Value;
    private TextView tvEma25Value;
    private TextView tvEma5c10Value;
    private TextView tvEma10c25Value;
    private TextView tvMacdValue;
    private TextView tvRsiValue;

    public TechnicialAdvisorDataView(Context context) {
        super(context);
        initInflate();
    }

    public TechnicialAdvisorDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public TechnicialAdvisorDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public TechnicialAdvisorDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BundleSavedState savedState = new BundleSavedState(superState);

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; a different Parcelable type
        // throws ClassCastException.
        BundleSavedState savedState = (BundleSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        savedState.getBundle();

    }

    private void initInflate(){
        inflate(getContext(), R.layout.view_technicial_advisor, this);

        tvReadMoreGraph = findViewById(R.id.tvReadMoreGraph);
        // The container with id clTechnicial is kept so its visibility can be switched without
        // touching the rest of this view.
        technicialLayout = findViewById(R.id.clTechnicial);

        tvEma5Value = findViewById(R.id.tvEma5Value);
        tvEma10Value = findViewById(R.id.tvEma10Value);
        tvEma25Value = findViewById(R.id.tvEma25Value);
        tvEma5c10Value = findViewById(R.id.tvEma5c10Value);
        tvEma10c25Value = findViewById(R.id.tvEma10c25Value);
        tvMacdValue = findViewById(R.id.tvMacdValue);
        tvRsiValue = findViewById(R.id.tvRsiValue);

        String readMore = getContext().getString(R.string.read_more_graph);
        // The read_more_graph string resource is parsed as HTML, so markup inside it (for example
        // underline) is rendered rather than shown as text.
        tvReadMoreGraph.setText(Html.fromHtml(readMore));

        tvReadMoreGraph.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built per tap, so the map holds the symbol current at that moment, or null if
                // none was set.
                LinkingParamDao event = new LinkingParamDao();
                Map<String, String> params = new HashMap<>();
                params.put("stockName", symbol);
                event.setActionType(OnCallToActonListener.ActionType.CHART);
                event.setParams(params);
                EventBus.getDefault().post(event);
            }
        });

    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE. Only the clTechnicial
     * container changes; this view itself keeps its own visibility.
     */
    public void setTechnicialAdvisorViewVisibillity(int visibillity) {
        technicialLayout.setVisibility(visibillity);
    }

    /**
     * Each indicator setter passes its value through Html.fromHtml, so plain numbers display as
     * they are and markup such as colour tags is rendered.
     */
    public void setEma5Value(String value) {
        tvEma5Value.setText(Html.fromHtml(value));
    }

    public void setEma10Value(String value) {
        tvEma10Value.setText(Html.fromHtml(value));
    }

    public void setEma25Value(String value) {
        tvEma25Value.setText(Html.fromHtml(value));
    }

    public void setEma5c10Value(String value) {
        tvEma5c10Value.setText(Html.fromHtml(value));
    }

    public void setEma10c25Value(String value) {
        tvEma10c25Value.setText(Html.fromHtml(value));
    }

    public void setMacdValue(String value) {
        tvMacdValue.setText(Html.fromHtml(value));
    }

    public void setRsiValue(String value) {
        tvRsiValue.setText(Html.fromHtml(value));
    }

}
