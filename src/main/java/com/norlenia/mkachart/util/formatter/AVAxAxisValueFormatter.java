/*
 * Supplies MPAndroidChart x-axis label formatters for time-based charts. The six-argument
 * initFormatter stores the date list and spacing, then installs DayFormatter for the period Day
 * and HourFormatter for any other period. Both turn an axis value plus spaceMin into an index into
 * the date list. The other initFormatter installs CompareFormatter, which formats the axis value
 * itself as a date. All formatters are inner classes that read the outer fields, so a later
 * initFormatter call changes what already installed formatters read.
 */
package com.norlenia.mkachart.util.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.norlenia.mkachart.model.ChartDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AVAxAxisValueFormatter {

    int count = 0;
    private List<Double> dateList;
    private float spaceMin;
    private float spaceMax;


    SimpleDateFormat dayFormat = new SimpleDateFormat("MMM dd", Locale.US);
    /**
     * hh is the 12-hour clock with no marker, so 13:05 shows as 01:05.
     */
    SimpleDateFormat hrFormat = new SimpleDateFormat("hh:mm", Locale.US);

    class HourFormatter implements IAxisValueFormatter {
        Date date;
        /**
         * lastDate carries over between calls, so each label depends on the order in which the
         * axis asks for labels.
         */
        int lastDate = 0;

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The value is shifted by spaceMin and rounded to an index: value 2.6 with spaceMin 0
            // gives index 3. Anything outside zero to size minus one yields an empty label.
            int val = Math.round(value + spaceMin);
            if((val < dateList.size()) && (val >= 0)) {
                // The stored value is read as epoch milliseconds for the day-of-month check;
                // getDate() uses the default time zone.
                date = new Date(dateList.get(val).longValue());
                // Recording the day at index 0 makes the first label a time rather than a date.
                if(val == 0){
                    lastDate = date.getDate();
                }
                // Show the day label when the day changes, otherwise the time
                if(lastDate != date.getDate()){
                    lastDate = date.getDate();
                    // Passing the raw Double makes DateFormat read it as epoch milliseconds.
                    return dayFormat.format(dateList.get(val));

                }else {
                    return hrFormat.format(dateList.get(val));
                }
            }

            return "";
        }

    }

    class DayFormatter implements IAxisValueFormatter {

        Date date;

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int val = Math.round(value + spaceMin);
            if((val < dateList.size()) && (val >= 0)) {
                date = new Date(dateList.get(val).longValue() * 100);
                return dayFormat.format(dateList.get(val));
            }
            return "";
        }
    }

    class CompareFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The float axis value, widened to a Number, is read as epoch milliseconds.
            return dayFormat.format(value);
        }
    }

    public void initFormatter(String period, XAxis xAxis, List<ChartDataModel> ohlcList) {
        this.spaceMin = xAxis.getSpaceMin();
        this.spaceMax = xAxis.getSpaceMax();
        // Six labels are forced at even spacing, and first and last labels are kept inside the
        // chart edges.
        xAxis.setLabelCount(6, true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new CompareFormatter());
    }

    public void initFormatter(JSONObject context, String period, XAxis xAxis, List<Double> dateList, float spaceMin, float spaceMax) {
        this.dateList = dateList;
        this.spaceMin = spaceMin;
        this.spaceMax = spaceMax;
        xAxis.setCenterAxisLabels(true);

        int count = 0;

        // Only the exact string Day selects case 0; every other period, including other casing,
        // maps to 1, and a null period throws NullPointerException.
        switch (period) {
            case "Day":
                count = 0;
                break;
            default:
                count = 1;
                break;
        }

        switch (count) {
            case 0://"Day" period
                // Both cases force five evenly spaced labels; only the formatter differs.
                xAxis.setLabelCount(5, true);
                xAxis.setValueFormatter(new DayFormatter());
                break;
            case 1://any other period

                xAxis.setLabelCount(5, true);
                xAxis.setValueFormatter(new HourFormatter());
                break;
        }
    }
}
