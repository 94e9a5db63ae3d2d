/*
 * Builds a research card: a LinearLayout stacks one ResearchRowView per Research, and a read-more
 * link sits below it. addResearchView only appends rows, so a reused card needs clearView before
 * it is refilled, or old rows remain. Tapping read-more posts a KSRESEARCH LinkingParamDao
 * carrying only stockName on the default EventBus. Each row posts its own event, which also
 * carries the attachment.
 */
package com.norlenia.kschat.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.chat.api.research.Research;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DateTimeUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.utils.ResearchUtil;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ResearceItemView extends BaseCustomViewGroup {

    private LinearLayout layoutRow;
    private TextView tvReadMore;

    public ResearceItemView(Context context) {
        super(context);
        initInflate();
    }

    public ResearceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public ResearceItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    @TargetApi(21)
    public ResearceItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        inflate(getContext(), R.layout.view_research_item, this);

        layoutRow = (LinearLayout) findViewById(R.id.layoutRow);
        tvReadMore = (TextView) findViewById(R.id.tvReadMore);
    }

    /**
     * Removes every row added by addResearchView; the read-more text is left as it was.
     */
    public void clearView() {
        layoutRow.removeAllViews();
    }

    public void addResearchView(Research research) {
        String symbol = research.getResearchSymbol();
        String attach = research.getAttach();
        String datetime = research.getPublishedDateString();
        // DateTimeUtil turns the published date string into the display form shown in brackets.
        String dateFormat = DateTimeUtil.getInstance().getUpdateStockDateTimeBc(getContext(), datetime);
        // The topic goes through ResearchUtil.addColorTag first. A topic T and formatted date D
        // give "T<br>[Published: D]", which setTopic later parses as HTML.
        String topic = String.format("%1$s<br>[Published: %2$s]", ResearchUtil.getInstance().addColorTag(getContext(), research.getResearchTopic()), dateFormat);

        // Each call makes a new row that holds its own symbol and attachment for its tap event.
        ResearchRowView researchRowView = new ResearchRowView(getContext());
        researchRowView.setTopic(topic, symbol, attach);

        layoutRow.addView(researchRowView);
    }

    public void addReadMoreText(final String symbol) {
        // The <u> tags make Html.fromHtml render the label underlined, with the symbol put in
        // place of %s.
        String text = String.format("<u>ดูบทวิเคราะห์ %s เพิ่มเติม</u>", symbol);

        tvReadMore.setText(Html.fromHtml(text));
        tvReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkingParamDao linkingParamDao = new LinkingParamDao();

                Map<String, String> params = new HashMap<>();
                params.put("stockName", symbol);

                // Unlike a row tap, this event has no "attach" entry, only the stock name.
                linkingParamDao.setActionType(OnCallToActonListener.ActionType.KSRESEARCH);
                linkingParamDao.setParams(params);

                EventBus.getDefault().post(linkingParamDao);
            }
        });
    }

}
