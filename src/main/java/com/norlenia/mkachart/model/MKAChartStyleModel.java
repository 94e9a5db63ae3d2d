package com.norlenia.mkachart.model;

/**
 * Three optional style fragments that buildStyleJSON joins into a snippet of object properties.
 */
public class MKAChartStyleModel  {
    private String yAxis = "";
    private String xAxis = "";
    private String areaColor = "";

    public String getyAxis() {
        return yAxis;
    }

    public void setyAxis(String yAxis) {
        this.yAxis = yAxis;
    }

    public String getxAxis() {
        return xAxis;
    }

    public void setxAxis(String xAxis) {
        this.xAxis = xAxis;
    }

    public String getAreaColor() {
        return areaColor;
    }

    public void setAreaColor(String areaColor) {
        this.areaColor = areaColor;
    }

    public String buildStyleJSON () {
        String styleJSON = "";

        // Each non-empty part is written with a leading comma and no quoting, for appending after
        // existing properties. For example, yAxis "{min:0}" and areaColor "red" give
        // ",yAxis:{min:0},areaColor:red", and all-empty parts give "".
        if (yAxis != null && !yAxis.isEmpty()) styleJSON += ",yAxis:" + yAxis;
        if (xAxis != null && !xAxis.isEmpty()) styleJSON += ",xAxis:" + xAxis;
        if (areaColor != null && !areaColor.isEmpty()) styleJSON += ",areaColor:" + areaColor;

        return styleJSON;
    }
}
