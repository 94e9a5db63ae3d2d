/*
 * Shows the values under a touched point of an MPAndroidChart chart as a list of colored rows. The
 * constructor takes the ChartList array from the first StockList entry and picks a date format
 * from the period. On each highlight, refreshContent maps the entry's x to a dateList index,
 * clears the old rows, prints the date and adds one row per series that has a value there. Calling
 * setNVDREntries first adds an accumulation row. setListener must be called before the first
 * highlight, because each refresh notifies the listener.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AVAMarkerView extends MarkerView {
    private Context context;
    private TextView dateAndTimeTextView;
    private LinearLayout listTextViewWrapper;
    private AVAMarkerRow bufferRowView;
    private MPPointF mOffset;
    private SimpleDateFormat dateFormat;
    private ArrayList<Double> dateList;
    private JSONArray colorJSONArray;
    private JSONArray chartList;
    private List<Double> nvdrEntries;
    private String securitySymbol;

    private int position = 0, markerViewType;
    private DecimalFormat  numberFormat  = new DecimalFormat("#,##0.0000"),
                           priceFormat   = new DecimalFormat("#,##0.00"),
                           volumeFormat = new DecimalFormat("#,##0");
    private final int NVDRType = 3;

    private AVAMarkerView.OnMarkerDisplayListener listener;

    public AVAMarkerView(Context context, String period, int layoutResource,
                         String securitySymbol, JSONObject jsonObject, ArrayList<Double> dateList,
                         JSONArray colorJSONArray, float maxPrice, float maxVolume) {
        super(context, layoutResource);
        this.context = context;
        // Requires a StockList whose first entry holds ChartList; each ChartList item is later
        // read for Series, Label, DateIndex and Color.
        this.chartList = jsonObject.optJSONArray("StockList").optJSONObject(0).optJSONArray("ChartList");
        this.colorJSONArray = colorJSONArray;
        this.securitySymbol = securitySymbol;
        this.dateList = dateList;
        this.dateFormat = new SimpleDateFormat("MMM dd, hh:mm", Locale.US);

        dateAndTimeTextView  = findViewById(R.id.dateAndTimeTextView);
        listTextViewWrapper  = findViewById(R.id.listTextViewWrapper);

        // Day and Week show month, day and year; any other period shows month, day and a 12-hour
        // time without AM/PM.
        switch (period){
            case "Day":
            case "Week":
                this.dateFormat = new SimpleDateFormat("MMM dd yyyy",Locale.US); break;
            default: this.dateFormat = new SimpleDateFormat("MMM dd, hh:mm", Locale.US); break;
        }
    }

    // runs every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Rounds x to the nearest index, so x 4.6 reads index 5. An index past the end returns
        // before anything is cleared, which leaves the previous date and rows on screen.
        position = Math.round(e.getX());
        if (position >= dateList.size()) return;
        listTextViewWrapper.removeAllViews();
        // The Double reaches SimpleDateFormat as a Number, which it reads as milliseconds since
        // the epoch.
        dateAndTimeTextView.setText(dateFormat.format(dateList.get(position)));
        validateAllDataAndAddRow(position,chartList);
        listener.onMarkerDisplay(true);

        super.refreshContent(e, highlight);
    }

    private void validateAllDataAndAddRow(int position, JSONArray chartList) {
        JSONObject jsonObject;
        for (int i = 0; i < chartList.length(); i++) {
            jsonObject = chartList.optJSONObject(i);
            validateDataAndAddRowToWrapper(position,jsonObject);
        }
        // The NVDR row uses the raw position and is not shifted by a DateIndex, so nvdrEntries
        // must line up with dateList.
        if(markerViewType == NVDRType){
            addRowToWrapper("NVDR Accumulation", nvdrEntries, position, context.getResources().getColor(R.color.colorAccent));
        }
    }

    private void validateDataAndAddRowToWrapper(int position,JSONObject jsonObject) {
        JSONArray seriesJSONArray = jsonObject.optJSONArray("Series");
        String chartLabel = jsonObject.optString("Label");
        int dateIndex = jsonObject.optInt("DateIndex",0);
        dateIndex = (dateIndex<0) ? 0 : dateIndex;
        int colorInterger = jsonObject.optInt("Color",0);

        // A missing or negative DateIndex counts as 0. For position 10 and DateIndex 3, the value
        // is read at index 7, but a series of seven values has no index 7 and adds no row. A point
        // before DateIndex adds no row either.
        int position_offset = position - dateIndex;
        if(position_offset<0) return;
        if(position_offset>=seriesJSONArray.length()) return;

        // Color is an index into colorJSONArray, and a missing entry falls back to grey.
        // Color.parseColor throws on a string it cannot parse.
        int color = Color.parseColor(colorJSONArray.optString(colorInterger, "#AAAAAA"));
        addRowToWrapper(chartLabel,buildArrayDouble(seriesJSONArray),position_offset,color);
    }

    private List<Double> buildArrayDouble(JSONArray seriesJSONArray) {
        List<Double> doubleList = new ArrayList<>();
        for (int i = 0; i < seriesJSONArray.length(); i++){
            Double number = getChartListFromPosition(i,seriesJSONArray);
            doubleList.add(number);
        }
        return doubleList;
    }

    /**
     * A plain number is returned as is. An element that is itself an array yields its item at
     * index 4, or NaN if that array is shorter. Anything else yields NaN, which later suppresses
     * the row.
     */
    private Double getChartListFromPosition(int position,JSONArray array) {
        try {
            return array.getDouble(position);
        }catch (JSONException e){
            JSONArray arrayInArray = array.optJSONArray(position);
            return arrayInArray == null ? Double.NaN : arrayInArray.optDouble(4);
        }
    }

    private void addRowToWrapper(String chartLabel, List<Double> series, int position, int color) {
        // Rows with no label, the NVDR buy and sell series (compared case-insensitively) and NaN
        // values are never listed.
        if(chartLabel == null || chartLabel.isEmpty()) return;
        if(chartLabel.toLowerCase().equals("nvdr sell")) return;
        if(chartLabel.toLowerCase().equals("nvdr buy")) return;
        if(series.get(position).isNaN()) return;

        // An OHLC series is shown under the security symbol and inserted at index 0, so it heads
        // the list; every other row is appended with index -1.
        if(chartLabel.toLowerCase().equals("ohlc")){
            addRowToWrapper(securitySymbol, series.get(position), color, 0);
        }else{
            addRowToWrapper(chartLabel, series.get(position), color, -1);
        }
    }

    private void addRowToWrapper(String title, double price, int color, int addRowToIndex) {
        String stringPrice;
        // Titles containing volume, value or nvdr get whole numbers, so 1234567.8 shows as
        // 1,234,568. RSI and MACD get four decimals, so 52.3 shows as 52.3000, and all others get
        // two, so 1234.5 shows as 1,234.50. Because the checks ignore case, NVDR Accumulation uses
        // whole numbers.
        if(!title.toLowerCase().contains("volume") && !title.toLowerCase().contains("value") && !title.toLowerCase().contains("nvdr")) {
            if(title.toLowerCase().contains("rsi") || title.toLowerCase().contains("macd")){
                stringPrice = numberFormat.format(price);
            }else{
                stringPrice =  priceFormat.format(price);
            }
        }else{
            stringPrice = volumeFormat.format(price); // volume
        }

        bufferRowView = new AVAMarkerRow(getContext());
        bufferRowView.getKeyTextView().setText(title);
        bufferRowView.getKeyTextView().setTextColor(color);
        bufferRowView.getValueTextView().setText(stringPrice);
        listTextViewWrapper.addView(bufferRowView, addRowToIndex);
    }

    @Override
    public MPPointF getOffset() {
        // Computed once from the size at the first call, it places the marker's bottom-right
        // corner 20 pixels left of and above the point.
        if(mOffset == null) {
            mOffset = new MPPointF(-(getWidth() + 20), -(getHeight() + 20));
        }
        return mOffset;
    }

    public AVAMarkerView.OnMarkerDisplayListener getListener() {
        return listener;
    }

    public void setListener(AVAMarkerView.OnMarkerDisplayListener listener) {
        this.listener = listener;
    }

    public void setNVDREntries(ArrayList<Entry> nvdrEntries) {
        markerViewType = NVDRType;
        this.nvdrEntries = buildNvdrEntries(nvdrEntries);
    }

    private List<Double> buildNvdrEntries(ArrayList<Entry> nvdrEntries) {
        List<Double> doubleList = new ArrayList<>();
        for(Entry entry : nvdrEntries){
            // Going through Float.toString keeps the float's shortest decimal, so 0.1f becomes 0.1
            // rather than the widened 0.10000000149011612.
            String entryString = Float.toString(entry.getY());
            double nvdrValue = Double.parseDouble(entryString);
            doubleList.add(nvdrValue);
        }
        return doubleList;
    }

    public interface OnMarkerDisplayListener {
        /**
         * Called with true at the end of each refresh that finds a date for the point.
         */
        void onMarkerDisplay(boolean isShowing);
    }
}
