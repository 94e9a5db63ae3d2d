/*
 * Shows one research topic as HTML text. Tapping it posts a KSRESEARCH LinkingParamDao with
 * stockName and attach on the default EventBus. The saved instance state adds no fields, so the
 * topic and its click values are set only through setTopic.
 */
package com.norlenia.kschat.view;

import android.annotation.TargetApi;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ResearchRowView extends BaseCustomViewGroup {

    private TextView tvTopic;

    public ResearchRowView(Context context) {
        super(context);
        initInflate();
    }

    public ResearchRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public ResearchRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    @TargetApi(21)
    public ResearchRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    // OVERRIDE METHOD : --------------------------------------------------------------------------

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superParcelable = super.onSaveInstanceState();
        return new BundleSavedState(superParcelable);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the object built in onSaveInstanceState; any other Parcelable type
        // throws ClassCastException.
        BundleSavedState bundleSavedState = (BundleSavedState) state;

        super.onRestoreInstanceState(bundleSavedState.getSuperState());

        bundleSavedState.getBundle();
    }

    // CLASS METHOD : -----------------------------------------------------------------------------

    private void initInflate() {
        // Inflating with this as the root attaches tvTopic here, so it is set before any setTopic
        // call.
        inflate(getContext(), R.layout.view_research_row, this);

        tvTopic = (TextView) findViewById(R.id.tvTopic);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Each call replaces the click listener, so a tap always posts the symbol and attachment from
     * the latest call. The HashMap accepts null values if either one is null.
     */
    public void setTopic(String topic, final String symbol, final String attach) {
        tvTopic.setText(Html.fromHtml(topic));
        tvTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkingParamDao linkingParamDao = new LinkingParamDao();

                Map<String, String> params = new HashMap<>();
                params.put("stockName", symbol);
                params.put("attach", attach);

                linkingParamDao.setActionType(OnCallToActonListener.ActionType.KSRESEARCH);
                linkingParamDao.setParams(params);

                EventBus.getDefault().post(linkingParamDao);
            }
        });
    }

}
