/*
 * Holds the scan screen's state: template and scan code from the intent, results from the stock
 * service, and the current sort choice. The key list, scan rows and stock list start null and stay
 * null until their service callbacks set them, and isValidData uses this to tell whether the
 * screen can be built. The stock lists handed to the indicator fragment come from the scan rows,
 * not from stockList, so they follow the rows' current order.
 */
package th.ai.norlenia.mainpage.NewScan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.model.ScanResultModel;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;
import th.ai.norlenia.ctrl.model.StockModel;

public class ScanResultActivityViewModel {

    private JSONObject chartIndyParam;
    private String scanCode;
    private List<StockModel> stockList;
    private ScanTemplateModel scanTemplate;
    private List<String> keyList;
    private List<ScanResultModel> scanDataList;
    /**
     * Defaults before any sort is chosen; they preset the sort dialog.
     */
    private String sortBy = "";
    private boolean sortASC = true;

    public ScanResultActivityViewModel() {
        stockList = null;
        keyList = null;
        scanDataList = null;
    }

    public JSONObject getChartIndyParam() {
        return chartIndyParam;
    }

    public void setChartIndyParam(JSONObject chartIndyParam) {
        this.chartIndyParam = chartIndyParam;
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public List<StockModel> getStockList() {
        return stockList;
    }

    public void setStockList(List<StockModel> stockList) {
        this.stockList = stockList;
    }

    public ScanTemplateModel getScanTemplate() {
        return scanTemplate;
    }

    public void setScanTemplate(ScanTemplateModel scanTemplate) {
        this.scanTemplate = scanTemplate;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public List<ScanResultModel> getScanDataList() {
        return scanDataList;
    }

    public void setScanDataList(List<ScanResultModel> scanDataList) {
        this.scanDataList = scanDataList;
    }

    public boolean isSortASC() {
        return sortASC;
    }

    public void setSortASC(boolean sortASC) {
        this.sortASC = sortASC;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Returns stocks for rows from index inclusive to toIndex exclusive; bounds follow
     * List.subList, so index must not exceed toIndex or toIndex the row count. scanDataList must
     * be set.
     */
    public List<StockModel> getStockModelListFrom(int index, int toIndex) {

        List<ScanResultModel> showingList = scanDataList.subList(index, toIndex);

        List<StockModel> stockModelList = new ArrayList<>();
        for (int i = 0; i < showingList.size(); i++) {
            stockModelList.add(showingList.get(i).getStock());
        }

        return stockModelList;
    }

    /**
     * Maps each scan row to its stock in the same order, so after a sort that moves a row to the
     * front its stock leads the list; scanDataList must be set.
     */
    public List<StockModel> getStockModelList() {

        List<StockModel> stockModelList = new ArrayList<>();
        for (int i = 0; i < scanDataList.size(); i++) {
            ScanResultModel scanResult = scanDataList.get(i);
            stockModelList.add(scanResult.getStock());
        }

        return stockModelList;
    }

    /**
     * chartIndyParam and scanTemplate are not part of this check.
     */
    public boolean isValidData() {
        if (getStockList() == null) {
            return false;
        }
        if (getKeyList() == null) {
            return false;
        }
        if (getScanDataList() == null) {
            return false;
        }

        return true;
    }
}
