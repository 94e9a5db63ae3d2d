/*
 * Shows one page of stocks in a grid and opens other screens when a cell is tapped. It decodes the
 * "Data" and "AlertID" JSON arguments into ScanResultGridPageViewModel and binds them to a
 * ScanResultListAdapter. The same model list maps a clicked grid position back to its stock. A tap
 * stores the stock's chart configs on Helper.paramsCtrlForScan and opens StockInfo; a long press
 * opens FavouriteList with the stock's id and name. Both screens start with request code 100.
 */
package th.ai.norlenia.mainpage.NewScan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.ScanResultListAdapter;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.favorite.FavouriteList;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class ScanResultGridPage extends BaseFragment {

    private ScanResultGridPageViewModel scanResultGridPageViewModel;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_grid, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        super.init();
        gridView = getView().findViewById(R.id.gridView);
        // initDefaultParams must come first, because it reads the arguments and creates the view
        // model that initData fills.
        initDefaultParams();
        initData();
        initViewAndListener();
    }

    private void initViewAndListener(){
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
    }
    private void initData(){
        String stockArray = params.getString("Data");
        Type modelList = new TypeToken<List<StockModel>>() {
        }.getType();
        List<StockModel> list = new Gson().fromJson(stockArray, modelList);
        scanResultGridPageViewModel.setModelList(list);
        String alertId = params.getString("AlertID");
        Type alertIdList = new TypeToken<List<String>>() {
        }.getType();
        List<String> alertIdL = new Gson().fromJson(alertId, alertIdList);
        scanResultGridPageViewModel.setAlertIdList(alertIdL);

        // The adapter is built here, after both lists are set; the click listeners are attached
        // only after this returns.
        process();
    }

    private void initDefaultParams() {
        params = getArguments();
        scanResultGridPageViewModel = new ScanResultGridPageViewModel();
    }

    @Override
    protected void process() {
        super.process();

        final ScanResultListAdapter scanResultListAdapter = new ScanResultListAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid,
                scanResultGridPageViewModel.getModelList(), scanResultGridPageViewModel.getAlertIdList());
        gridView.setAdapter(scanResultListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Grid position i indexes the model list directly, because the adapter was given that same
        // list.
        StockModel stockModel = scanResultGridPageViewModel.getModelList().get(i);
        // The chart settings travel through the shared Helper.paramsCtrlForScan object rather than
        // the intent, so they must be set before the activity starts.
        Helper.paramsCtrlForScan.setChartParamByStockClient(stockModel.getClientConfig());
        Helper.paramsCtrlForScan.setChartParamByStockServer(stockModel.getServerConfig());

        Intent intent = new Intent(getActivity(), StockInfo.class);
        intent.putExtra("stockId", stockModel.getStockId());
        intent.putExtra("fromScanResult", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        StockModel stockModel = scanResultGridPageViewModel.getModelList().get(i);
        getCurrentStockPrice(stockModel.getStockId()+"", i);
        // Returning true consumes the long press, so it does not also fire onItemClick.
        return true;
    }

    /**
     * Despite its name, this only opens FavouriteList for the stock at the given grid position.
     */
    private void getCurrentStockPrice(String stockId, int position) {
        Intent intent = new Intent(getActivity(), FavouriteList.class);
        intent.putExtra("stock_id", stockId);
        intent.putExtra("stock_name", scanResultGridPageViewModel.getModelList().get(position).getName());
        startActivityForResult(intent, 100);
    }
}
