/*
 * Shows a table of investor trading figures with a header row, four data rows (institutions,
 * trading, foreign, individuals), a date caption, a total trade value line and a read-more link.
 * Each of the four constructors calls initInflate, which inflates the layout and caches every
 * cell's TextView, so the setters below can be called as soon as the view exists. Callers fill
 * rows through the setters and store a symbol with setSymbol. A tap on the read-more link posts a
 * LinkingParamDao event on the default EventBus carrying that symbol.
 */
package com.norlenia.kschat.view;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenia.kschat.R;
import com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.NumberUtil;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.view.standard.BaseCustomViewGroup;
import com.norlenia.kschat.view.standard.state.BundleSavedState;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SetTableView extends BaseCustomViewGroup {

    private TextView tvTextSet;

    private TextView titleViewTvInvester;
    private TextView titleViewTvBuy;
    private TextView titleViewTvSell;
    private TextView titleViewTvNet;

    private TextView institutionsViewTvInvester;
    private TextView institutionsViewTvBuy;
    private TextView institutionsViewTvSell;
    private TextView institutionsViewTvNet;

    private TextView tradingViewTvInvester;
    private TextView tradingViewTvBuy;
    private TextView tradingViewTvSell;
    private TextView tradingViewTvNet;

    private TextView foreignViewTvInvester;
    private TextView foreignViewTvBuy;
    private TextView foreignViewTvSell;
    private TextView foreignViewTvNet;

    private TextView individualsViewTvInvester;
    private TextView individualsViewTvBuy;
    private TextView individualsViewTvSell;

    private TextView individualsViewTvNet;

    private TextView tvTotalTradeValue;

    private TextView tvReadMore;

    private String symbol;

    /**
     * Right padding in pixels, because setPadding takes pixels. The header gets it on its buy,
     * sell and net cells, while each data row gets it only on its net cell.
     */
    public static final int PADDING_RIGHT = 50;

    public SetTableView(Context context) {
        super(context);
        initInflate();
    }

    public SetTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflate();
    }

    public SetTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflate();
    }

    public SetTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initInflate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a BundleSavedState and adds nothing of its own, so the
        // restore side can unwrap it.
        Parcelable superState = super.onSaveInstanceState();
        BundleSavedState savedState = new BundleSavedState(superState);

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the incoming state is the BundleSavedState built in
        // onSaveInstanceState; any other Parcelable type throws ClassCastException here.
        BundleSavedState savedState = (BundleSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        savedState.getBundle();

    }

    private void initInflate(){
        // Passing this as the root attaches the inflated children to this view group, which is
        // what lets the findViewById calls below find them.
        inflate(getContext(), R.layout.view_set_table, this);

        tvTextSet = findViewById(R.id.tvTextSet);

        // Every row container reuses the same child ids (tvInvester, tvBuy, tvSell, tvNet). The
        // cells are therefore looked up inside each row, because a lookup on this view would
        // return only the first match.
        LinearLayout titleView = findViewById(R.id.titleView);
        LinearLayout institutionsView = findViewById(R.id.institutionsView);
        LinearLayout tradingView = findViewById(R.id.tradingView);
        LinearLayout foreignView = findViewById(R.id.foreignView);
        LinearLayout individualsView = findViewById(R.id.individualsView);

        titleViewTvInvester = titleView.findViewById(R.id.tvInvester);
        titleViewTvBuy = titleView.findViewById(R.id.tvBuy);
        titleViewTvSell = titleView.findViewById(R.id.tvSell);
        titleViewTvNet = titleView.findViewById(R.id.tvNet);

        // setPadding replaces all four sides, so any left, top or bottom padding from the layout
        // is set to zero on these cells.
        titleViewTvBuy.setPadding(0 , 0 , PADDING_RIGHT, 0);
        titleViewTvSell.setPadding(0 , 0 , PADDING_RIGHT, 0);
        titleViewTvNet.setPadding(0 , 0 , PADDING_RIGHT, 0);
        titleView.setBackgroundResource(R.drawable.rounded_title_background);

        institutionsViewTvInvester = institutionsView.findViewById(R.id.tvInvester);
        institutionsViewTvBuy = institutionsView.findViewById(R.id.tvBuy);
        institutionsViewTvSell = institutionsView.findViewById(R.id.tvSell);
        institutionsViewTvNet = institutionsView.findViewById(R.id.tvNet);
        institutionsViewTvNet.setPadding(0 , 0 , PADDING_RIGHT, 0);

        tradingViewTvInvester = tradingView.findViewById(R.id.tvInvester);
        tradingViewTvBuy = tradingView.findViewById(R.id.tvBuy);
        tradingViewTvSell = tradingView.findViewById(R.id.tvSell);
        tradingViewTvNet = tradingView.findViewById(R.id.tvNet);
        tradingViewTvNet.setPadding(0 , 0 , PADDING_RIGHT, 0);

        foreignViewTvInvester = foreignView.findViewById(R.id.tvInvester);
        foreignViewTvBuy = foreignView.findViewById(R.id.tvBuy);
        foreignViewTvSell = foreignView.findViewById(R.id.tvSell);
        foreignViewTvNet = foreignView.findViewById(R.id.tvNet);
        foreignViewTvNet.setPadding(0 , 0 , PADDING_RIGHT, 0);

        individualsViewTvInvester = individualsView.findViewById(R.id.tvInvester);
        individualsViewTvBuy = individualsView.findViewById(R.id.tvBuy);
        individualsViewTvSell = individualsView.findViewById(R.id.tvSell);
        individualsViewTvNet = individualsView.findViewById(R.id.tvNet);
        individualsViewTvNet.setPadding(0 , 0 , PADDING_RIGHT, 0);

        tvTotalTradeValue = findViewById(R.id.tvTotalTradeValue);

        tvReadMore = findViewById(R.id.tvReadMore);
        // Html.fromHtml turns the fixed <u> markup into an underlined span, which makes the label
        // look like a link.
        tvReadMore.setText(Html.fromHtml("<u>อ่านข้อมูลเพิ่มเติม</u>"));
        tvReadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event and its map are built at tap time, so they carry whatever symbol was
                // set last. If setSymbol was never called, the "stockName" value is null.
                LinkingParamDao event = new LinkingParamDao();
                Map<String, String> params = new HashMap<>();
                params.put("stockName", symbol);
                event.setActionType(OnCallToActonListener.ActionType.STOCKDETAIL);
                event.setParams(params);
                // The view knows nothing of the receiver; any EventBus subscriber for
                // LinkingParamDao decides what the STOCKDETAIL action opens.
                EventBus.getDefault().post(event);
            }
        });

    }

    /**
     * The stored symbol is read only by the read-more click handler.
     */
    public void setSymbol(String symbol){
        this.symbol = symbol;
    }

    /**
     * The date is inserted at the single %s of a fixed caption. The caption contains a line break,
     * so the unit text shows on a second line.
     */
    public void setDateSet(String date){
        String msg = "สรุปมูลค่าการซื้อขาย วันที่ %s \nหน่วย: ล้านบาท";
        String text = String.format(msg, date);
        tvTextSet.setText(text);
    }

    /**
     * Header cells take plain text. getDimension already returns scaled pixels, so the size is
     * applied with COMPLEX_UNIT_PX to avoid scaling it a second time.
     */
    public void setTitleView(String invester, String buy, String sell, String net){
        titleViewTvInvester.setText(invester);
        titleViewTvBuy.setText(buy);
        titleViewTvSell.setText(sell);
        titleViewTvNet.setText(net);
        float textSize = getResources().getDimension(R.dimen.title_set_text_size);
        titleViewTvInvester.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleViewTvBuy.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleViewTvSell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleViewTvNet.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * The investor label is set as plain text, while buy, sell and net go through Html.fromHtml,
     * so callers may embed markup such as colour tags in the numbers. The same pattern holds for
     * the three setters below.
     */
    public void setInstitutionsView(String invester, String buy, String sell, String net){
        institutionsViewTvInvester.setText(invester);
        institutionsViewTvBuy.setText(Html.fromHtml(buy));
        institutionsViewTvSell.setText(Html.fromHtml(sell));
        institutionsViewTvNet.setText(Html.fromHtml(net));
    }

    public void setTradingView(String invester, String buy, String sell, String net){
        tradingViewTvInvester.setText(invester);
        tradingViewTvBuy.setText(Html.fromHtml(buy));
        tradingViewTvSell.setText(Html.fromHtml(sell));
        tradingViewTvNet.setText(Html.fromHtml(net));
    }

    public void setForeignView(String invester, String buy, String sell, String net){
        foreignViewTvInvester.setText(invester);
        foreignViewTvBuy.setText(Html.fromHtml(buy));
        foreignViewTvSell.setText(Html.fromHtml(sell));
        foreignViewTvNet.setText(Html.fromHtml(net));
    }

    public void setIndividualsView(String invester, String buy, String sell, String net){
        individualsViewTvInvester.setText(invester);
        individualsViewTvBuy.setText(Html.fromHtml(buy));
        individualsViewTvSell.setText(Html.fromHtml(sell));
        individualsViewTvNet.setText(Html.fromHtml(net));
    }

    /**
     * NumberUtil formats the raw total first. The result is then placed into the total_trade_value
     * string resource, which needs one placeholder that accepts a String.
     */
    public void setTotalTradeValue(long totalTradeValue) {
        String formatNumber = NumberUtil.getInstance().millionCommaWithoutSuffix(totalTradeValue);
        String text = String.format(getContext().getString(R.string.total_trade_value), formatNumber);
        tvTotalTradeValue.setText(text);
    }
}
