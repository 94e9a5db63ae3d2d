/*
 * Parses one chart indicator from JSON: a chart type code, a dash type, an array of color indexes
 * and a numeric series. The min and max of the series are recorded while it is parsed.
 * getListFromJSONObject builds one model per array element. setColorsCode later maps the color
 * indexes through a palette supplied by the caller.
 */
package th.ai.norlenia.ctrl.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockChartIndyModel {
    private double minY;
    public double getMinY() {
        return minY;
    }

    private double maxY;
    public double getMaxY() {
        return maxY;
    }

    /**
     * optInt yields 0 for a missing key, so an absent ChartType reads as NOTHING. Both the Colors
     * and Series arrays are iterated directly, so the JSON must carry them.
     */
    public StockChartIndyModel (JSONObject json) {
        ChartType = json.optInt("ChartType");
        DashType = json.optInt("DashType");
        Colors = getArrayIntFromJSONArray(json.optJSONArray("Colors"));
        Series = getSeriesFromJSONArray(json.optJSONArray("Series"));
    }

    /**
     * Named values for the integer read into ChartType.
     */
    public class CHARTTYPE {
        public static final int NOTHING = 0;
        public static final int COLUMN = 1;
        public static final int LINE = 2;
        public static final int VLINE = 3;
        public static final int AREA = 4;
        public static final int SPLINE = 5;
        public static final int DONUT = 6;
        public static final int PIE = 7;
        public static final int HLINE = 8;
    };

    private int ChartType;
    public int getChartType() {
        return ChartType;
    }

    private int DashType;
    public int getDashType() {
        return DashType;
    }

    private int[] Colors;
    public void setSeries(List<Double> list) {
        this.Series = list;
    }
    public List<Double> getSeries() {
        return this.Series;
    }

    private ArrayList<Integer> colorsCode;
    public int[] getColors() { return this.Colors; }
    public ArrayList<Integer> getColorsCode() { return this.colorsCode; }
    /**
     * Each entry of Colors indexes into intArray. For example, Colors [2, 0] with palette [10, 20,
     * 30] gives [30, 10]. An index past the palette's end throws ArrayIndexOutOfBoundsException.
     */
    public void setColorsCode(int[] intArray) {        
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i=0; i<this.Colors.length; i++) {
            int index = this.Colors[i];
            list.add(intArray[index]);
        }

        this.colorsCode = list;
    }

    private List<Double> Series;

    private List<Double> SeriesY;
    private List<Double> SeriesX;

    private List<Double> getSeriesFromJSONArray(JSONArray jsonArrInArr) {
        List<Double> list = new ArrayList<Double>();
        // Both bounds start at 0, so an all-negative series such as [-2, -5] gives maxY 0 and minY
        // -5. minY takes the first value, then any smaller one.
        maxY = 0;
        minY = 0;
        for (int i=0; i < jsonArrInArr.length(); i++) {
            double val = jsonArrInArr.optDouble(i);

            list.add(val);

            if (val > maxY) {
                maxY = val;
            }

            if (val < minY || i == 0) {
                minY = val;
            }
        }

        return list;
    }

    private int[] getArrayIntFromJSONArray(JSONArray jsonArr) {
        int[] array = new int[jsonArr.length()];

        for (int i=0; i<jsonArr.length(); i++) {
            // optInt stores 0 for an entry that is not a number.
            int val = jsonArr.optInt(i);
            array[i] = val;
        }

        return array;
    }

    /**
     * Models are built in array order, one per element.
     */
    public static List<StockChartIndyModel> getListFromJSONObject(JSONArray json) {
        List<StockChartIndyModel> list = new ArrayList<StockChartIndyModel>();
        for(int i=0; i<json.length(); i++) {
            StockChartIndyModel obj = new StockChartIndyModel(json.optJSONObject(i));
            list.add(obj);
        }

        return list;
    }

}
