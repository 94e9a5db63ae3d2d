/*
 * Shows a stock's price summary: the last price colored by direction, prior close, change with
 * percentage, volume, value and an update stamp. Each setter stores its input in a field and
 * writes formatted text to its TextView. onSaveInstanceState puts those fields into a Bundle, and
 * onRestoreInstanceState reads them back under the same keys. The read-more link posts a
 * LinkingParamDao with action STOCKDETAIL and the symbol given to setSymbol on the default
 * EventBus.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.NumberUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GeneralDataView extends BaseCustomViewGroup {
    private TextView tvReadMore;
    private TextView tvTextMarketPrice, last;
    private TextView tvTextPriorClosePrice, tvPriorClosePrice;
    private TextView tvChange;
    private TextView tvVol;
    private TextView tvValue;
    private TextView tvUpdate;
    private String symbol;

    /**
     * Copies of the last values passed to the setters, kept so that the state methods can save and
     * restore them.
     */
    private double marketPrice;
    private double priceChange;
    private double percentChange;
    private double priorClosePrice;
    private String vol;
    private String value;
    private String update;

    public GeneralDataView(Context context) {
        super(context);
        initInflate();
    }

    public GeneralDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public GeneralDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public GeneralDataView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    /**
     * These keys must match those read in onRestoreInstanceState exactly; a mismatched key reads
     * back as 0.0 or null.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        BundleSavedState bundleSavedState = new BundleSavedState(parcelable);
        Bundle bundle = new Bundle();
        bundle.putDouble("marketPrice", marketPrice);
        bundle.putDouble("priceChange", priceChange);
        bundle.putDouble("percentChange", percentChange);
        bundle.putDouble("priorClosePrice", priorClosePrice);
        bundle.putString("vol", vol);
        bundle.putString("value", value);
        bundle.putString("update", update);
        bundleSavedState.setBundle(bundle);
        return bundleSavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the Parcelable is the BundleSavedState built by onSaveInstanceState, so both the
        // cast and getBundle succeed.
        BundleSavedState bundleSavedState = (BundleSavedState) state;
        super.onRestoreInstanceState(bundleSavedState.getSuperState());
        Bundle bundle = bundleSavedState.getBundle();
        marketPrice = bundle.getDouble("marketPrice");
        priceChange = bundle.getDouble("priceChange");
        percentChange = bundle.getDouble("percentChange");
        priorClosePrice = bundle.getDouble("priorClosePrice");
        vol = bundle.getString("vol");
        value = bundle.getString("value");
        update = bundle.getString("update");
    }

    private void initInflate() {
        inflate(getContext(), R.layout.view_general_data, this);
        tvReadMore = findViewById(R.id.tvReadMore);
        tvTextMarketPrice = findViewById(R.id.tvTextMarketPrice);
        last = findViewById(R.id.last);
        tvTextPriorClosePrice = findViewById(R.id.tvTextPriorClosePrice);
        tvPriorClosePrice = findViewById(R.id.tvPriorClosePrice);
        tvChange = findViewById(R.id.tvChange);
        tvVol = findViewById(R.id.tvVol);
        tvValue = findViewById(R.id.tvValue);
        tvUpdate = findViewById(R.id.tvUpdate);
        tvReadMore.setText(Html.fromHtml("<u>"+"อ่านข้อมูลเพิ่มเติม"+"</u>"));

        tvReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkingParamDao linkingParamDao = new LinkingParamDao();
                Map<String, String> params = new HashMap<>();
                // symbol is read at tap time, so it reflects the most recent setSymbol call.
                params.put("stockName", symbol);
                linkingParamDao.setActionType(OnCallToActonListener.ActionType.STOCKDETAIL);
                linkingParamDao.setParams(params);
                EventBus.getDefault().post(linkingParamDao);
            }
        });
    }

    /**
     * The color follows the sign of change, not of last: positive green, negative red, zero
     * yellow. A NaN change fails all three tests and keeps the previous color.
     */
    public void setLast(double last, double change) {
        marketPrice = last;
        if (change > 0) {
            this.last.setTextColor(ContextCompat.getColor(getContext(), R.color.green_data));
        } else if (change < 0) {
            this.last.setTextColor(ContextCompat.getColor(getContext(), R.color.red_data));
        } else if (change == 0){
            this.last.setTextColor(ContextCompat.getColor(getContext(), R.color.yellow_data));
        }
        // The price goes through mixCommaSuffix and then gets the ': ' prefix used by the other
        // rows.
        String lastValueFormat = NumberUtil.getInstance().mixCommaSuffix(last);
        this.last.setText(": " + lastValueFormat);
    }

    public void setPriorClosePrice(double priorClosePrice) {
        this.priorClosePrice = priorClosePrice;
        String priorClosePriceValueFormat = NumberUtil.getInstance().mixCommaSuffix(priorClosePrice);
        this.tvPriorClosePrice.setText(": " + priorClosePriceValueFormat);
    }

    /**
     * Color and '+' signs are chosen from percentChange only, so a positive change with a zero
     * percentChange still takes the yellow branch. Negative values get their '-' from %.2f itself.
     * Example: change 1.5 and percentChange 2.5 give ': +1.50, +2.50%' inside a green font tag.
     */
    public void setChange(double change, double percentChange) {
        priceChange = change;
        this.percentChange = percentChange;
        String changeValueFormat;
        if (percentChange > 0) {
            int fontColor = ContextCompat.getColor(getContext(), R.color.green_data);
            changeValueFormat = "+"+String.format("%.2f, ", change)+"+"+String.format("%.2f", percentChange)+"%";
            // The color int from ContextCompat is concatenated as a decimal number into the font
            // tag's color attribute before Html.fromHtml parses the string.
            changeValueFormat = ": <font color=\""+ fontColor +"\">" + changeValueFormat+"</font>";
        } else if (percentChange < 0) {
            int fontColor = ContextCompat.getColor(getContext(), R.color.red_data);
            changeValueFormat = String.format("%.2f, ", change)+String.format("%.2f", percentChange)+"%";
            changeValueFormat = ": <font color=\""+ fontColor +"\">" + changeValueFormat+"</font>";
        } else {
            int fontColor = ContextCompat.getColor(getContext(), R.color.yellow_data);
            changeValueFormat = String.format("%.2f, ", change)+String.format("%.2f", percentChange)+"%";
            changeValueFormat = ": <font color=\""+ fontColor +"\">" + changeValueFormat+"</font>";
        }
        tvChange.setText(Html.fromHtml(changeValueFormat));
    }

    public void setVol(String vol) {
        this.vol = vol;
        this.tvVol.setText(": " + vol);
    }

    public void setValue(String value) {
        this.value = value;
        this.tvValue.setText(": " + value);
    }

    public void setUpdate(String update) {
        // The raw value is stored before the parameter is reused for the bracketed text, so saved
        // state holds the unwrapped string.
        this.update = update;
        update = String.format("[Updated: %s]", update);
        tvUpdate.setText(update);
    }

    /**
     * Only the link's visibility changes; its click listener stays attached.
     */
    public void setReadMoreVisibillity(int visibility) {
        tvReadMore.setVisibility(visibility);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
