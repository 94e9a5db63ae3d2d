/*
 * Fills a fundamentals panel for one stock. The caller sets the symbol and then pushes each figure
 * through its own setter, which formats it and writes it straight into a cached TextView. The two
 * EPS setters instead rebuild their containers with one FundamentalRowItemView per list entry. The
 * underlined read-more link posts a LinkingParamDao with action FUNDAMENTAL and the current symbol
 * on the default EventBus, so setSymbol must run before a tap for the event to carry a name. No
 * displayed figure is kept in a field, so saved state holds only the superclass state.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList;
import com.norlenia.kschat.dao.chat.api.detail.EPSYearList;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DateTimeUtil;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.NumberUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FundamentalsAdvisorDataView extends BaseCustomViewGroup {
    private TextView tvFundamentalsAdvisorTitle;
    private TextView tvReadMore;
    private TextView tvRecommendTitle, tvTargetPriceTitle;
    private TextView tvRecommendValue, tvTargetPriceValue;
    private LinearLayout epsQuarterLayout, epsYearLayout;
    private TextView tvRoaValue, tvRoeValue, tvDeValue, tvPeValue, tvPbvValue, tvYieldValue, tvMktCapValue;
    private RelativeLayout fundamentalLayout;
    /**
     * Read by the read-more click handler at tap time; stays null until setSymbol is called.
     */
    private String symbol;

    public FundamentalsAdvisorDataView(Context context) {
        super(context);
        initInflate();
    }

    public FundamentalsAdvisorDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public FundamentalsAdvisorDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public FundamentalsAdvisorDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    /**
     * Wraps the superclass state in a BundleSavedState without adding a bundle, because none of
     * the displayed values are held in fields.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        BundleSavedState bundleSavedState = new BundleSavedState(parcelable);
        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above; a Parcelable of another
        // type throws ClassCastException.
        BundleSavedState bundleSavedState = (BundleSavedState) state;
        super.onRestoreInstanceState(bundleSavedState.getSuperState());
        bundleSavedState.getBundle();
    }

    /**
     * Inflates the layout into this view group and caches every child reference the setters write
     * to; every constructor calls it right after super.
     */
    private void initInflate() {
        inflate(getContext(), R.layout.view_fundamentals_advisor, this);
        tvFundamentalsAdvisorTitle = findViewById(R.id.tvFundamentalsAdvisorTitle);
        tvReadMore = findViewById(R.id.tvReadMore);
        tvRecommendTitle = findViewById(R.id.tvRecommendTitle);
        tvTargetPriceTitle = findViewById(R.id.tvTargetPriceTitle);
        tvRecommendValue = findViewById(R.id.tvRecommendValue);
        tvTargetPriceValue = findViewById(R.id.tvTargetPriceValue);
        epsQuarterLayout = findViewById(R.id.epsQuarterLayout);
        epsYearLayout = findViewById(R.id.epsYearLayout);
        tvRoaValue = findViewById(R.id.tvRoaValue);
        tvRoeValue = findViewById(R.id.tvRoeValue);
        tvDeValue = findViewById(R.id.tvDeValue);
        tvPeValue = findViewById(R.id.tvPeValue);
        tvPbvValue = findViewById(R.id.tvPbvValue);
        tvYieldValue = findViewById(R.id.tvYieldValue);
        tvMktCapValue = findViewById(R.id.tvMktCapValue);
        fundamentalLayout = findViewById(R.id.clFundalmental);
        // Html.fromHtml renders the <u> tag, so the fixed label shows underlined like a link.
        tvReadMore.setText(Html.fromHtml("<u>"+"อ่านข้อมูลเพิ่มเติม"+"</u>"));

        tvReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkingParamDao linkingParamDao = new LinkingParamDao();
                Map<String, String> params = new HashMap<>();
                // symbol is read when the link is tapped, not at inflate time, so the latest
                // setSymbol value is sent; if it was never set, the map holds null under
                // stockName.
                params.put("stockName", symbol);
                linkingParamDao.setActionType(OnCallToActonListener.ActionType.FUNDAMENTAL);
                linkingParamDao.setParams(params);
                EventBus.getDefault().post(linkingParamDao);
            }
        });
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * One visibility value goes to the section title and both recommendation title/value pairs, so
     * they show or hide as a group; the EPS and ratio rows are not touched.
     */
    public void setRecommendVisibillity(int visibility) {
        tvFundamentalsAdvisorTitle.setVisibility(visibility);
        tvRecommendTitle.setVisibility(visibility);
        tvTargetPriceTitle.setVisibility(visibility);
        tvRecommendValue.setVisibility(visibility);
        tvTargetPriceValue.setVisibility(visibility);
    }

    public void setRecommendValue(String rec) {
        // rec is parsed as HTML, so any markup in it is rendered rather than shown literally.
        tvRecommendValue.setText(Html.fromHtml(rec));
    }

    public void setTargetPriceValue(double targetPriceValue) {
        // Two decimals after a ': ' prefix; for example 12.3 becomes ': 12.30'.
        String targetPriceValueFormat = String.format(": %.2f", targetPriceValue);
        tvTargetPriceValue.setText(targetPriceValueFormat);
    }

    public void setEpsQuarter(List<EPSQuaterList> epsQuarterList) {
        // Clears the old rows first so repeated calls replace the list rather than append to it;
        // an empty list leaves the container empty.
        epsQuarterLayout.removeAllViews();

        for (EPSQuaterList epsQuaterList: epsQuarterList) {
            long quater = epsQuaterList.getQuater();
            long quaterYear = epsQuaterList.getYear();
            String year = DateTimeUtil.getInstance().getYearBrief(quaterYear);
            double value = epsQuaterList.getValue();

            String itemTitle = String.format("Q%1$d'%2$s", quater, year, value);
            String itemValue = String.format(": %.2f", value);

            // A new row view is created per entry and added in list order, so the list order is
            // the display order.
            FundamentalRowItemView fundamentalRowItemView = new FundamentalRowItemView(getContext());
            fundamentalRowItemView.setTitle(itemTitle);
            fundamentalRowItemView.setValue(itemValue);
            epsQuarterLayout.addView(fundamentalRowItemView);
        }
    }

    public void setEpsYear(List<EPSYearList> epsYearList) {
        epsYearLayout.removeAllViews();

        for (EPSYearList epsYearList1: epsYearList) {
            String year = DateTimeUtil.getInstance().getYearBrief(epsYearList1.getYear());
            double value = epsYearList1.getValue();

            String itemTitle = String.format("Y'%1$s", year);
            String itemValue = String.format(": %.2f", value);

            FundamentalRowItemView fundamentalRowItemView = new FundamentalRowItemView(getContext());
            fundamentalRowItemView.setTitle(itemTitle);
            fundamentalRowItemView.setValue(itemValue);
            epsYearLayout.addView(fundamentalRowItemView);
        }
    }

    /**
     * The ratio setters below share the ': %.2f' pattern, so each value shows exactly two decimals
     * whatever its size.
     */
    public void setRoaValue(double roaValue) {
        String roaValueFormat = String.format(": %.2f", roaValue);
        tvRoaValue.setText(roaValueFormat);
    }

    public void setRoeValue(double roeValue) {
        String roeValueFormat = String.format(": %.2f", roeValue);
        tvRoeValue.setText(roeValueFormat);
    }

    public void setDeValue(double deValue) {
        String deValueFormat = String.format(": %.2f", deValue);
        tvDeValue.setText(deValueFormat);
    }

    public void setPeValue(double peValue) {
        String peValueFormat = String.format(": %.2f", peValue);
        tvPeValue.setText(peValueFormat);
    }

    public void setPbvValue(double pbvValue) {
        String pbvValueFormat = String.format(": %.2f", pbvValue);
        tvPbvValue.setText(pbvValueFormat);
    }

    public void setYieldValue(double yieldValue) {
        String yieldValueFormat = String.format(": %.2f", yieldValue);
        tvYieldValue.setText(yieldValueFormat);
    }

    public void setMktCapValue(long mktCapValue) {
        // Market cap is a long and goes through NumberUtil.mixCommaSuffix instead of %.2f, then
        // gets the same ': ' prefix.
        String mktCapValueFormat = String.format(": %s", NumberUtil.getInstance().mixCommaSuffix(mktCapValue));
        tvMktCapValue.setText(mktCapValueFormat);
    }

    /**
     * Shows or hides the whole clFundalmental container, unlike setRecommendVisibillity, which
     * targets individual TextViews.
     */
    public void setFundamentalsAdvisorViewVisibillity(int visibility) {
        fundamentalLayout.setVisibility(visibility);
    }
}
