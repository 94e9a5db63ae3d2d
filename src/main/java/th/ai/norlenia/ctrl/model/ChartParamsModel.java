/*
 * Holds the parameters for a chart request: stock symbol, period, broker, a cap on records, and a
 * map of chart entries whose values are untyped, so readers must cast them. Each field is set and
 * read only through its plain accessor, with no checks.
 */
package th.ai.norlenia.ctrl.model;

import java.util.Map;

public class ChartParamsModel{
    private String Stock;
    private Map<String,Object> ChartList ;
    private String Period;
    private String Broker;
    private int maxRecord;


    public Map<String ,Object> getChartList() {
        return ChartList;
    }

    public void setChartList(Map<String ,Object> chartList) {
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
        return maxRecord;
    }

    public void setMaxRecord(int maxRecord) {
        this.maxRecord = maxRecord;
    }
}
