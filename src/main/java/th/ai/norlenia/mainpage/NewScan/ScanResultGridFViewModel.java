/*
 * Holds the full list of scan results and splits it into pages of ten for a pager. Setting the
 * results recomputes the page count. The start and end methods turn a page position into a
 * half-open index range, and getStockModelListFrom takes the stock of each result in that range.
 * The alert id and key lists are only stored and handed back.
 */
package th.ai.norlenia.mainpage.NewScan;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.model.ScanResultModel;
import th.ai.norlenia.ctrl.model.StockModel;

public class ScanResultGridFViewModel {

    private int maxStockInGrid = 10;
    private int maxPage = 0;
    private List<ScanResultModel> scanResultModels = new ArrayList<>();
    private List<String> alertIdList = new ArrayList<>();
    private List<String> keyList = new ArrayList<>();

    public List<String> getAlertIdList() {
        return alertIdList;
    }

    public void setAlertIdList(List<String> alertIdList) {
        this.alertIdList = alertIdList;
    }

    public int getStartStockInPagerFromPosition(int position){
        return maxStockInGrid * position;
    }

    /**
     * The end is exclusive and is clipped to the list size; with 23 results, position 2 gives 20 +
     * 10 = 30, which is clipped to 23.
     */
    public int getEndStockInPagerFromPosition(int position){
        int end = (maxStockInGrid*position) + maxStockInGrid;
        if ( end > scanResultModels.size() ){
            end = scanResultModels.size();
        }
        return end;
    }

    public int getMaxPage(){
        return maxPage;
    }

    public List<String> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public List<ScanResultModel> getScanResultModels() {
        return scanResultModels;
    }

    public void setScanResultModels(List<ScanResultModel> scanResultModels) {
        this.scanResultModels = scanResultModels;
        // This is ceiling division: 23 results give 23 / 10 = 2 full pages, plus 1 for the
        // remainder, so 3 pages. An empty list gives 0 pages.
        maxPage = scanResultModels.size() / maxStockInGrid;
        if ( scanResultModels.size() % maxStockInGrid != 0 ){
            maxPage = maxPage + 1;
        }
    }

    /**
     * The arguments follow subList rules, so they must satisfy 0 <= start <= end <= size.
     */
    public List<StockModel> getStockModelListFrom(int start, int end){
        List<ScanResultModel> subList = scanResultModels.subList(start, end);
        List<StockModel> stockModels = new ArrayList<>();
        for (int i = 0 ; i <subList.size() ; i++){
            stockModels.add(subList.get(i).getStock());
        }
        return stockModels;
    }
}
