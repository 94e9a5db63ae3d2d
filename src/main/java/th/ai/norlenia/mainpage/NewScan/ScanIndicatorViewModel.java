/*
 * Keeps the paging and caching state behind the indicator list: the ordered stocks, a cache of
 * fetched panel models with their stock ids, and the sorted list the adapter shows.
 * currentMaxPanel marks how many stocks from the start of stockModelList are in view.
 * getNonLoadedStockModels moves it forward by one page and returns the stocks in the new range
 * that still need fetching. After fetched models are added, sortingSortedIndicator appends them to
 * the sorted list in stock-list order. resetCurrentShowingIndex restarts paging without discarding
 * the cache.
 */
package th.ai.norlenia.mainpage.NewScan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.model.ChartColorPatternModel;
import th.ai.norlenia.ctrl.model.StockForScanIndicatorModel;
import th.ai.norlenia.ctrl.model.StockModel;

public class ScanIndicatorViewModel {

    /**
     * Page size: stocks per request or load-more step.
     */
    private final int maxPanelToShow;
    /**
     * Exclusive end index into stockModelList of the stocks in view so far.
     */
    private int currentMaxPanel;
    private ChartColorPatternModel chartColorPatternModel;
    private List<StockModel> stockModelList;
    private List<StockForScanIndicatorModel> stockForScanIndicatorModelList;
    private List<StockForScanIndicatorModel> sortedIndicatorModelList;
    /**
     * Stock ids of every cached model, checked by cutOutNonLoaded to avoid refetching.
     */
    private List<Integer> loadedStockIndicatorIdList;

    public ScanIndicatorViewModel() {
        this.maxPanelToShow = 15;
        this.currentMaxPanel = 0;
        this.chartColorPatternModel = null;
        this.stockModelList = new ArrayList<>();
        this.stockForScanIndicatorModelList = new ArrayList<>();
        this.sortedIndicatorModelList = new ArrayList<>();
        this.loadedStockIndicatorIdList = new ArrayList<>();
    }

    public List<StockModel> getStockModelList() {
        return stockModelList;
    }

    public void setStockModelList(List<StockModel> stockModelList) {
        this.stockModelList = stockModelList;
    }

    public List<StockForScanIndicatorModel> getStockForScanIndicatorModelList() {
        return stockForScanIndicatorModelList;
    }

    public ChartColorPatternModel getChartColorPatternModel() {
        return chartColorPatternModel;
    }

    public void setChartColorPatternModel(ChartColorPatternModel chartColorPatternModel) {
        this.chartColorPatternModel = chartColorPatternModel;
    }

    /**
     * New models reach the sorted list only after sortingSortedIndicator runs. Entries are not
     * checked against the cache, so a repeated stock is stored twice, though sorting uses only the
     * first match.
     */
    public void addStockForScanIndicatorModels(List<StockForScanIndicatorModel> newStockForScanIndicatorModelList) {
        this.stockForScanIndicatorModelList.addAll(newStockForScanIndicatorModelList);

        for (int i = 0; i < newStockForScanIndicatorModelList.size(); i++) {
            this.loadedStockIndicatorIdList.add(newStockForScanIndicatorModelList.get(i).getStockId());
        }
    }

    /**
     * Example with 40 stocks: successive calls cover 0-15, 15-30, 30-40 and then an empty 40-40
     * range.
     */
    public List<StockModel> getNonLoadedStockModels() {
        int start = currentMaxPanel;
        currentMaxPanel = start + maxPanelToShow;
        // clamps currentMaxPanel to the list size
        getCurrentMaxPanel();

        // cutOutNonLoaded copies the kept stocks into a new list, so the result does not share the
        // subList view.
        return cutOutNonLoaded(stockModelList.subList(start, currentMaxPanel));
    }

    private List<StockModel> cutOutNonLoaded(List<StockModel> showingList) {

        List<StockModel> nonLoadedIndyList = new ArrayList<>();

        for (int i = 0; i < showingList.size(); i++) {
            if (loadedStockIndicatorIdList.contains(showingList.get(i).getStockId())) {
                continue;
            }
            nonLoadedIndyList.add(showingList.get(i));
        }
        return nonLoadedIndyList;
    }

    /**
     * Acts as a getter but also clamps currentMaxPanel, e.g. 45 becomes 40 with 40 stocks, which
     * keeps the subList calls in range.
     */
    public int getCurrentMaxPanel() {
        if(stockModelList.size() < currentMaxPanel) {
            currentMaxPanel = stockModelList.size();
        }

        return currentMaxPanel;
    }

    /**
     * The cache and loaded ids are kept, so a re-sort reuses panels already fetched.
     */
    public void resetCurrentShowingIndex() {
        this.sortedIndicatorModelList.clear();
        this.currentMaxPanel = 0;
    }

    public List<StockForScanIndicatorModel> getSortedIndicatorModelList() {
        return sortedIndicatorModelList;
    }

    /**
     * Only appends. Entries already in the sorted list are not added again, and a stock with no
     * cached model adds nothing.
     */
    public void sortingSortedIndicator() {
        List<StockModel> showList = stockModelList.subList(0, getCurrentMaxPanel());
        for (int i = 0; i < showList.size(); i++) {
            for (int j = 0; j < stockForScanIndicatorModelList.size(); j++) {
                // The first cached model with a matching id is used, then the inner loop stops.
                if(stockForScanIndicatorModelList.get(j).getStockId() == showList.get(i).getStockId()) {
                    // contains compares with the model's equals.
                    if(!sortedIndicatorModelList.contains(stockForScanIndicatorModelList.get(j))) {
                        sortedIndicatorModelList.add(stockForScanIndicatorModelList.get(j));
                    }
                    break;
                }
            }
        }
    }

    public void setStockModelListFromParams(String dataList) {
        Type listType = new TypeToken<List<StockModel>>(){}.getType();
        // The parsed list replaces stockModelList without resetting the paging window.
        stockModelList = new Gson().fromJson(dataList, listType);
    }
}
