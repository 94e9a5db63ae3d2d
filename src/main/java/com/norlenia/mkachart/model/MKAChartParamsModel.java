/*
 * Request parameters for a chart fetch: stock, broker, period, maximum record count and a map of
 * requested series. cloneWithNewStock copies an existing parameter set and swaps only the stock.
 * initOHLCChartList and the clone fallback fill the series map with a single OHLC flag.
 */
package com.norlenia.mkachart.model;

import java.util.HashMap;
import java.util.Map;

public class MKAChartParamsModel implements Cloneable {

    public enum periodEnum {MIN1, HOUR1, HOUR2, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY}

    private String Stock;
    private String Broker = "NorleNia";
    private String Period;
    /**
     * Null until initOHLCChartList or setChartList is called.
     */
    private Map<String, Object> ChartList;
    private int MaxRecord;

    public Map<String, Object> getChartList() {
        return ChartList;
    }

    public void setChartList(Map<String, Object> chartList) {
        ChartList = chartList;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getStock() {
        return Stock;
    }

    public void setStock(String stock) {
        Stock = stock;
    }

    public String getBroker() {
        return Broker;
    }

    public void setBroker(String broker) {
        Broker = broker;
    }

    public int getMaxRecord() {
        return MaxRecord;
    }

    public void setMaxRecord(int maxRecord) {
        MaxRecord = maxRecord;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares the same ChartList map, and a
        // change to that map through either object affects both.
        return super.clone();
    }

    public MKAChartParamsModel cloneWithNewStock(String newStock) {
        MKAChartParamsModel mkaChartParamsModel;

        try {
            // Same shallow copy as clone, so period, broker, record limit and map carry over and
            // only the stock differs.
            mkaChartParamsModel = (MKAChartParamsModel) super.clone();
            mkaChartParamsModel.setStock(newStock);
        } catch (CloneNotSupportedException e) {
            // The fallback starts from defaults instead: broker keeps its field default, period is
            // "day", the limit is 100 records and the map holds only OHLC.
            mkaChartParamsModel = new MKAChartParamsModel();
            mkaChartParamsModel.setStock(newStock);
            mkaChartParamsModel.setPeriod("day");
            mkaChartParamsModel.setMaxRecord(100);
            mkaChartParamsModel.setChartList(buildOHLCChartList());
        }

        return mkaChartParamsModel;
    }

    public void initOHLCChartList() {
        setChartList(buildOHLCChartList());
    }

    private Map<String, Object> buildOHLCChartList() {
        Map<String, Object> ds = new HashMap<>();
        ds.put("OHLC", true);
        return ds;
    }
}
