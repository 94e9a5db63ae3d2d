/*
 * Shows the user's stock alerts in a pull-to-refresh grid, with an empty-state "click to add"
 * layout when there are none. The alert and stock lists come from JSON in the fragment arguments
 * and are kept in parallel, so index i in one matches index i in the other. The parent fragment,
 * cast to _AlertsSetting, handles opening stock search and reloading data, and it pushes fresh
 * lists back through onUpdateDataChange. Row taps open the AlertList screen, long presses offer
 * deletion, and the row's on/off buttons call turnOnAlert or turnOffAlert, which map back to a
 * grid position.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.adapter.AlertListAdapter;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.service_model.AlertListServiceModel;

public class AlertSettingStockList extends BaseFragment {
    GridView stockAlertListView;
    /**
     * Kept index-aligned with stockModelList; onItemClick, turnOnAlert and deleteStockAlert all
     * rely on the same position meaning the same stock in both lists.
     */
    ArrayList<AlertListModel> alertListModelList;
    ArrayList<StockModel> stockModelList;
    AlertListAdapter alertListAdapter;
    private RelativeLayout clickToAddLayout;
    private PullToRefreshGridView pullToRefreshGridView;

    /**
     * Only inflates the layout; widgets are looked up later in init, once getView() can return
     * this view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.mkt_screen_alert_setting_stock_tab, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it calls getView(), which only
        // returns the inflated view after onCreateView has returned.
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // The host activity must implement BaseActivityListener; any other host fails fast at
            // attach time with a descriptive exception.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    protected void init() {
        pullToRefreshGridView = (PullToRefreshGridView)  getView().findViewById(R.id.gridView1);
        clickToAddLayout = (RelativeLayout) getView().findViewById(R.id.clickToAdd);
        clickToAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((_AlertsSetting) getParentFragment()).openStockSearch();
            }
        });
        // Order matters: the lists must exist before bindListViewData hands alertListModelList to
        // the adapter, and switchView needs stockAlertListView, which bindListViewData assigns.
        initModelListParams();
        bindListViewData();
        switchView();
    }

    /**
     * Entry point for the parent after a reload; onRefreshComplete stops the pull-to-refresh
     * spinner started by the gesture in bindListViewData.
     */
    public void onUpdateDataChange(ArrayList<AlertListModel> updatedAlertListModelList, ArrayList<StockModel> updatedStockModelList) {
        updateModelList(updatedAlertListModelList, updatedStockModelList);
        switchView();
        pullToRefreshGridView.onRefreshComplete();
        alertListAdapter.updateItem(alertListModelList);
    }

    private void updateModelList(ArrayList<AlertListModel> updatedAlertListModelList, ArrayList<StockModel> updatedStockModelList) {
        // Clearing and refilling in place keeps the same list object the adapter was built with.
        alertListModelList.clear();
        stockModelList.clear();
        alertListModelList.addAll(updatedAlertListModelList);
        stockModelList.addAll(updatedStockModelList);
    }

    private void initModelListParams() {
        params = getArguments();
        String stockJsonParams = params.getString("stockModelList");
        String alertListJsonParams = params.getString("alertListModelList");
        Type typeStock = new TypeToken<ArrayList<StockModel>>(){}.getType();
        Type typeAlert = new TypeToken<ArrayList<AlertListModel>>(){}.getType();
        // Gson turns the JSON array strings into typed lists; the TypeTokens carry the element
        // types.
        stockModelList = new Gson().fromJson(stockJsonParams, typeStock);
        alertListModelList = new Gson().fromJson(alertListJsonParams, typeAlert);
    }

    private void bindListViewData() {
        alertListAdapter = new AlertListAdapter(getActivity(), R.layout.mkt_rows_alert_setting, alertListModelList, this);
        stockAlertListView =  pullToRefreshGridView.getRefreshableView();
        stockAlertListView.setAdapter(alertListAdapter);
        stockAlertListView.setOnItemClickListener(this);
        stockAlertListView.setOnItemLongClickListener(this);
        // A pull-down asks the parent to reload; the new data comes back through
        // onUpdateDataChange, which also ends the refresh.
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                ((_AlertsSetting) getParentFragment()).processUpdateData();
            }
        });
    }

    private void switchView() {
        // With zero alerts the grid is hidden and the clickToAdd layout appears; tapping that
        // layout opens stock search through the parent.
        if(alertListModelList.size() > 0) {
            stockAlertListView.setVisibility(View.VISIBLE);
            clickToAddLayout.setVisibility(View.GONE);
        } else {
            stockAlertListView.setVisibility(View.GONE);
            clickToAddLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final AlertListModel alertListModel = alertListModelList.get(position);
        final StockModel stockModel = stockModelList.get(position);
        redirectToAlertList(stockModel, alertListModel);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final AlertListModel alertListModel = alertListModelList.get(position);
        showDeleteStockAlertDialog(alertListModel);
        return true;
    }
    private void showDeleteStockAlertDialog(final AlertListModel alertListModel) {
        String message = "Are you sure you want delete "+ alertListModel.getName() +"?";
        final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteStockAlert(alertListModel);
            }
        });
        // A null listener on Cancel simply dismisses the dialog without deleting anything.
        builder.setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteStockAlert(final AlertListModel alertListModel) {
        AlertListServiceModel alertListServiceModel = new AlertListServiceModel(getActivity());
        // The stock id is turned into a String by concatenation; the list only changes when the
        // service reports success.
        alertListServiceModel.deleteStockAlertSetting(alertListModel.getStockId()+"", new AlertListServiceModel.OnStopStockAlert() {
            @Override
            public void onSuccess() {
                // The row is found again by indexOf instead of by its original position, so the
                // right row is removed even if the list changed while the dialog was open; an
                // index of -1 skips the removal but still refreshes the view.
                int index = alertListModelList.indexOf(alertListModel);
                if (index >= 0) {
                    alertListModelList.remove(index);
                    // The same index is removed from stockModelList to keep the two lists aligned.
                    stockModelList.remove(index);
                }
                alertListAdapter.updateItem(alertListModelList);
                switchView();
            }
        });
    }

    private void stopStockAlert(final AlertListModel alertListModel, final int position) {
        AlertListServiceModel alertListServiceModel = new AlertListServiceModel(getActivity());
        alertListServiceModel.stopStockAlertSetting(alertListModel.getStockId()+"", new AlertListServiceModel.OnStopStockAlert() {
            @Override
            public void onSuccess() {
                // Removing the model and putting it back at the same position refreshes that row
                // in place; for example, position 2 of 5 stays at 2 after its alerts are turned
                // off.
                alertListModelList.remove(alertListModel);
                alertListModel.setTurnOffAlerts();
                alertListModelList.add(position, alertListModel);
                alertListAdapter.notifyDataSetChanged();
            }
        });
    }

    public void turnOnAlert(View view){
        // The row index is read from the tapped view's content description, so that view must
        // carry its position as text, such as "3" for the fourth row.
        int position = Integer.parseInt(view.getContentDescription().toString());
        final AlertListModel alertListModel = alertListModelList.get(position);
        final StockModel stockModel = stockModelList.get(position);
        redirectToAlertList(stockModel, alertListModel);
    }

    public void turnOffAlert(View view) {
        int position = Integer.parseInt(view.getContentDescription().toString());
        final AlertListModel alertListModel = alertListModelList.get(position);
        stopStockAlert(alertListModel, position);
    }

    /**
     * Both models are passed as JSON extras, and the result is delivered to the parent fragment's
     * onActivityResult with request code 403.
     */
    private void redirectToAlertList(StockModel stockModel, AlertListModel alertListModel) {
        Intent intent = new Intent(getActivity(), AlertList.class);
        intent.putExtra("stockModel", new Gson().toJson(stockModel));
        intent.putExtra("alertModel", new Gson().toJson(alertListModel));
        getParentFragment().startActivityForResult(intent, 403);
    }
}
