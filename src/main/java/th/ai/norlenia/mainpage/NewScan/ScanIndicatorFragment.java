/*
 * Shows a paged list of indicator panels for the stocks passed in as a JSON argument, fetching
 * panel data for up to 15 stocks at a time. On start it asks the chart color service for a color
 * pattern and the panel service for the first page. Each callback stores its result in the
 * ScanIndicatorViewModel and calls checkAllReturnDataAndBindList, so the adapter is built only
 * once both results are present, whichever arrives last. The adapter calls back OnLoadMore to
 * extend the list, and ScanResultActivity calls updateSortList after a re-sort to restart paging
 * in the new order.
 */
package th.ai.norlenia.mainpage.NewScan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.adapter.ScanIndicatorRecyclerAdaptor;
import th.ai.norlenia.ctrl.model.ChartColorPatternModel;
import th.ai.norlenia.ctrl.model.StockForScanIndicatorModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.services.ChartColorPatternService;
import th.ai.norlenia.ctrl.services.ScanIndicatorPanelService;

public class ScanIndicatorFragment extends BaseFragment implements ScanIndicatorRecyclerAdaptor.OnLoadMoreListener {

    private ScanIndicatorViewModel viewModel;
    private ScanIndicatorPanelService scanIndicatorPanelService;
    private ChartColorPatternService chartColorPatternService;
    private List<StockModel> modelList;
    private RecyclerView templateRecyclerView;
    private ScanIndicatorRecyclerAdaptor scanIndicatorRecyclerAdaptor;
    /**
     * Read from the ChartIndyParam argument in requestData and passed unchanged to every panel
     * request.
     */
    private String chartIndyParam;

    public ScanIndicatorFragment() {
        // Created with the fragment rather than with its view, so cached panels and the paging
        // window outlive a view rebuild; init then finds results present and skips the requests.
        viewModel = new ScanIndicatorViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.screen_scan_indicator_fragment, container, false);
        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init calls getView(), which returns the view only after onCreateView has returned, so it
        // runs here and not in onCreateView.
        init();
    }

    /**
     * Replaces the stock order with sortedList and restarts paging from the first 15. The reset
     * clears the sorted panels but not the cache, so only never-fetched stocks in the new first
     * page are requested; e.g. if 12 of the new first 15 were fetched before, 3 are requested and
     * OnReceivePanelModel then rebuilds all 15 in the new order.
     */
    public void updateSortList(List<StockModel> sortedList) {
        viewModel.setStockModelList(sortedList);
        viewModel.resetCurrentShowingIndex();

        List<StockModel> showingList = viewModel.getNonLoadedStockModels();

        // With no stocks to fetch, no request is made. Cached panels are reordered and
        // a new adapter is bound right away.
        if (showingList.size() > 0) {
            scanIndicatorPanelService.requestPanelModel(chartIndyParam, showingList, new OnReceivePanelModel());
        } else {
            viewModel.sortingSortedIndicator();
            checkAllReturnDataAndBindList();
        }
    }

    @Override
    protected void init() {

        templateRecyclerView = (RecyclerView) getView().findViewById(R.id.templateRecyclerView);

        // Order matters: initDefaultParams sets params and the services that initViewModel and
        // requestData read.
        initDefaultParams();
        initViewModel();
        requestData();
    }

    private void initDefaultParams() {

        params = getArguments();
        scanIndicatorPanelService = new ScanIndicatorPanelService(getActivity());
        chartColorPatternService = new ChartColorPatternService(getActivity());
    }

    private void initViewModel() {
        String data = params.getString("StockDataList");
        viewModel.setStockModelListFromParams(data);
    }

    private void requestData() {
        // Runs before any request so a rebuilt view whose view model already holds both results
        // binds at once; on first creation it returns early.
        checkAllReturnDataAndBindList();
        chartIndyParam = params.getString("ChartIndyParam");

        // Each request is skipped when its result is already cached in the view model.
        if (viewModel.getChartColorPatternModel() == null) {
            chartColorPatternService.requestChartColorPatternModel(chartIndyParam, new OnReceiveChartColorModel());
        }

        if (viewModel.getStockForScanIndicatorModelList().isEmpty()){
            // getNonLoadedStockModels moves the paging window forward as a side effect, here from
            // 0 to 15, so it is only called when a request is about to be made.
            scanIndicatorPanelService.requestPanelModel(chartIndyParam, viewModel.getNonLoadedStockModels(), new OnReceivePanelModel());
        }
    }

    /**
     * Binds only when the color pattern and at least one panel model are present. A panel response
     * with no models leaves the list unbound.
     */
    private void checkAllReturnDataAndBindList() {
        if(viewModel.getChartColorPatternModel() == null) {
            return;
        }

        if(viewModel.getStockForScanIndicatorModelList().isEmpty()) {
            return;
        }

        bindStockIndicatorList();
    }

    private void bindStockIndicatorList() {

        // A fresh layout manager and adapter are set on each bind, replacing any earlier adapter,
        // and this fragment is registered for load-more callbacks.
        templateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        scanIndicatorRecyclerAdaptor = new ScanIndicatorRecyclerAdaptor(getActivity(), viewModel.getSortedIndicatorModelList(), viewModel.getChartColorPatternModel());

        scanIndicatorRecyclerAdaptor.setOnLoadMoreListener(this);

        templateRecyclerView.setAdapter(scanIndicatorRecyclerAdaptor);

    }

    /**
     * Handles a later page: it keeps the current adapter and notifies only the appended rows.
     * oldSize is read before appending; since sortingSortedIndicator only appends, the new rows
     * start at oldSize, e.g. 15 rows before and 28 after gives 13 inserted at position 15.
     */
    class OnReceiveMorePanelModel extends ScanIndicatorPanelService.OnReceivePanelModel {
        @Override
        public void onSuccess(List<StockForScanIndicatorModel> newStockForScanIndicatorModelList) {
            super.onSuccess(newStockForScanIndicatorModelList);
            int oldSize = viewModel.getSortedIndicatorModelList().size();
            viewModel.addStockForScanIndicatorModels(newStockForScanIndicatorModelList);
            viewModel.sortingSortedIndicator();
            scanIndicatorRecyclerAdaptor.notifyItemRangeInserted(oldSize, viewModel.getSortedIndicatorModelList().size() - oldSize);
        }
    }

    /**
     * No unfetched stocks in the next page means the panels are already cached. Only
     * the sorted list is extended.
     */
    @Override
    public void OnLoadMore() {
        // Moves the window forward by up to 15 stocks and returns only those whose panels were
        // never fetched.
        List<StockModel> showingList = viewModel.getNonLoadedStockModels();

        if (showingList.size() > 0) {
            scanIndicatorPanelService.requestPanelModel(chartIndyParam, showingList, new OnReceiveMorePanelModel());
        } else {
            // The update runs in a later message on handler, after OnLoadMore has returned,
            // instead of notifying the adapter from inside this call.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int oldSize = viewModel.getSortedIndicatorModelList().size();
                    viewModel.sortingSortedIndicator();
                    scanIndicatorRecyclerAdaptor.notifyItemRangeInserted(oldSize, viewModel.getSortedIndicatorModelList().size() - oldSize);
                }
            });
        }
    }

    /**
     * Used for the first page and after a re-sort: merges the response into the cache, rebuilds
     * the sorted list and binds a new adapter if the color pattern is present too.
     */
    class OnReceivePanelModel extends ScanIndicatorPanelService.OnReceivePanelModel {
        @Override
        public void onSuccess(List<StockForScanIndicatorModel> newStockForScanIndicatorModelList) {
            super.onSuccess(newStockForScanIndicatorModelList);
            viewModel.addStockForScanIndicatorModels(newStockForScanIndicatorModelList);
            viewModel.sortingSortedIndicator();
            checkAllReturnDataAndBindList();
        }
    }

    /**
     * Stores the pattern and binds if the first panel models are already present.
     */
    class OnReceiveChartColorModel extends ChartColorPatternService.OnReceiveChartColorPatternModel {
        @Override
        public void onSuccess(ChartColorPatternModel chartColorPatternModel) {
            super.onSuccess(chartColorPatternModel);
            viewModel.setChartColorPatternModel(chartColorPatternModel);
            checkAllReturnDataAndBindList();
        }
    }
}
