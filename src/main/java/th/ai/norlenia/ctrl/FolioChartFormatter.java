/*
 * Axis formatter that labels only values exactly equal to the min or max line. With min 10 and max
 * 50, the value 10 shows "10.0", 50 shows "50.0", and 30 gets an empty label.
 */
package th.ai.norlenia.ctrl;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class FolioChartFormatter implements IAxisValueFormatter {

    private final float maxLine, minLine;

    public FolioChartFormatter(float minLine, float maxLine){
        this.minLine = minLine;
        this.maxLine = maxLine;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if(value == minLine){
            return value+"";
        }else if(value == maxLine){
            return value+"";
        }else{
            return "";
        }
    }
}
