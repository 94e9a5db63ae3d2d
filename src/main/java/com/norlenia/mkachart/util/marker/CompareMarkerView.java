/*
 * Shows, for a touched point on a comparison chart, the date and one row per ChartDataModel with
 * that model's close at the same index. refreshContent formats the entry's x as a millisecond
 * timestamp and finds its index by matching x in the first model's entry list. It then reads each
 * model's OHLC list at that index. At least one model must exist, and all models must share one
 * index layout.
 */
package com.norlenia.mkachart.util.marker;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.norlenia.mkachart.R;
import com.norlenia.mkachart.model.ChartDataModel;
import com.norlenia.mkachart.model.OHLCModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompareMarkerView extends MarkerView {
    private TextView dateAndTimeTextView;
    private LinearLayout listTextViewWrapper;
    private MPPointF mOffset;
    private List<ChartDataModel> chartDataModels = new ArrayList<>();
    AVAMarkerRow bufferRowView;
    private SimpleDateFormat dateFormat;
    private DecimalFormat numberFormat = new DecimalFormat("#,##0.00");

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param context
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public CompareMarkerView(Context context, int layoutResource, List<ChartDataModel> chartDataModels) {
        super(context, layoutResource);
        this.chartDataModels  = chartDataModels;
        this.dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.US);

        dateAndTimeTextView = (TextView) findViewById(R.id.dateAndTimeTextView);
        listTextViewWrapper = (LinearLayout) findViewById(R.id.listTextViewWrapper);

    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The float x is passed to SimpleDateFormat as a Number and read as milliseconds since the
        // epoch.
        dateAndTimeTextView.setText(dateFormat.format(e.getX()));
        listTextViewWrapper.removeAllViews();
        int position = findPosition(e.getX());

        for(int i=0 ;i < chartDataModels.size();++i){
            validateDataAndAddRowToWrapper(position,chartDataModels.get(i).getName(),chartDataModels.get(i).getColor(),chartDataModels.get(i).getOhlcModels());
        }

        super.refreshContent(e, highlight);
    }

    private int findPosition(float x) {
        List<Entry> list = chartDataModels.get(0).getEntryList();
        // Matches x by exact float equality. If no entry matches, index 0 is used and every row
        // shows its model's first close.
        for(int i=0 ; i< list.size() ;++i){
            if(list.get(i).getX() == x) return i;
        }
        return 0;
    }

    private void validateDataAndAddRowToWrapper(int position, String name, String color, List<OHLCModel> ohlcModels) {
        addRowToWrapper(name,ohlcModels,position,color);
    }

    private void addRowToWrapper(String chartLabel, List<OHLCModel> ohlcModels, int position, String color) {
        if(chartLabel == null || chartLabel.isEmpty()) return;
        // Throws if a model has fewer OHLC items than position + 1. The close is shown with two
        // decimals, so 1234.5 becomes 1,234.50.
        final String stringPrice = numberFormat.format(ohlcModels.get(position).getClose());
        addRowToWrapper(chartLabel, stringPrice, color, -1);
    }

    private void addRowToWrapper(String title, String stringPrice, String color, int addRowToIndex) {
        // Text that is empty or equals nan, ignoring case, adds no row. The model's color string
        // goes through Color.parseColor, which throws on an unparseable value, and index -1
        // appends the row.
        if(stringPrice == null || stringPrice.isEmpty() || stringPrice.toLowerCase().equals("nan")) return;
        bufferRowView = new AVAMarkerRow(getContext());
        bufferRowView.getKeyTextView().setText(title);
        bufferRowView.getKeyTextView().setTextColor(Color.parseColor(color));
        bufferRowView.getValueTextView().setText(stringPrice);
        listTextViewWrapper.addView(bufferRowView, addRowToIndex);
    }

    @Override
    public MPPointF getOffset() {
        // Computed once from the size at the first call, it puts the marker's bottom-right corner
        // 20 pixels left of and above the point.
        if(mOffset == null) {
            mOffset = new MPPointF(-(getWidth() + 20), -(getHeight() + 20));
        }
        return mOffset;
    }
}
