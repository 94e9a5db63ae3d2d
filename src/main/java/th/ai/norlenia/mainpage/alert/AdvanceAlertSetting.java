/*
 * Shows the user's advanced scan alerts as a grid inside a parent alert-settings fragment and
 * keeps them in step with the server and with shared preferences. The list arrives as JSON in the
 * fragment arguments and is decoded and bound to an adapter. The grid is shown when the list has
 * items, and a "click to add" panel when it is empty. A tap toggles an alert's active state and a
 * long press offers deletion; both go through AlertListServiceModel and, on success, change the
 * local list and rewrite the stored comma-joined template IDs. Adding opens ScanMenu, whose close
 * callback asks the parent _AlertsSetting to process updated data.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.AdvanceAlertAdapter;
import th.ai.norlenia.ctrl.model.AdvanceAlertModel;
import th.ai.norlenia.ctrl.service_model.AlertListServiceModel;
import th.ai.norlenia.mainpage.ScanMenu;

public class AdvanceAlertSetting extends BaseFragment implements ScanMenu.OnCloseDialog {
    GridView advanceAlertListView;
    /**
     * Backing list for the adapter; grid positions index into it directly, so onItemClick,
     * onItemLongClick and deleteAdvanceAlert all rely on it matching what the grid shows.
     */
    ArrayList<AdvanceAlertModel> advanceAlertModelList;
    AdvanceAlertAdapter advanceAlertAdapter;
    RelativeLayout clickToAddLayout;
    AlertListServiceModel alertListServiceModel;
    PullToRefreshGridView pullToRefreshGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.mkt_screen_alert_setting_stock_tab, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because it looks views up through getView(),
        // which is non-null only once onCreateView has returned.
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement BaseActivityListener; openScanMenu uses it to push the
        // ScanMenu page, and a host that does not is rejected at once with a descriptive
        // ClassCastException.
        try {
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    protected void init() {
        alertListServiceModel = new AlertListServiceModel(getActivity());
        pullToRefreshGridView = (PullToRefreshGridView) getView().findViewById(R.id.gridView1);
        clickToAddLayout = (RelativeLayout) getView().findViewById(R.id.clickToAdd);
        clickToAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanMenu();
            }
        });

        // Order matters: the list must be decoded before the adapter is built from it, and
        // buildListViewData assigns advanceAlertListView, which switchView then shows or hides.
        initModelListParams();
        buildListViewData();
        switchView();

    }

    /**
     * Replaces the whole list and builds a fresh adapter instead of mutating the old one, so later
     * taps and deletes index the new list.
     */
    public void onUpdateDataChange(ArrayList<AdvanceAlertModel> advanceAlertModels) {
        advanceAlertModelList = advanceAlertModels;
        advanceAlertAdapter = new AdvanceAlertAdapter(getActivity(), R.layout.mkt_rows_advance_alert_setting, advanceAlertModelList, this);
        advanceAlertListView.setAdapter(advanceAlertAdapter);
        switchView();
        advanceAlertAdapter.notifyDataSetChanged();
    }

    private void initModelListParams() {
        params = getArguments();
        // The list comes as a JSON string under "advanceAlertModelList"; the TypeToken keeps the
        // generic element type so Gson builds AdvanceAlertModel objects.
        String advanceAlertModelListJson = params.getString("advanceAlertModelList");
        Type type = new TypeToken<ArrayList<AdvanceAlertModel>>() {
        }.getType();

        advanceAlertModelList = new Gson().fromJson(advanceAlertModelListJson, type);
    }

    private void buildListViewData() {

        advanceAlertListView = pullToRefreshGridView.getRefreshableView();
        advanceAlertAdapter = new AdvanceAlertAdapter(getActivity(), R.layout.mkt_rows_advance_alert_setting, advanceAlertModelList, this);

        advanceAlertListView.setAdapter(advanceAlertAdapter);

        advanceAlertListView.setOnItemClickListener(this);

    }

    private void switchView() {

        // Exactly one of the grid and the add panel is visible: a non-empty list shows the grid,
        // and an empty one shows only the add prompt.
        if (advanceAlertModelList.size() > 0) {
            advanceAlertListView.setVisibility(View.VISIBLE);
            clickToAddLayout.setVisibility(View.GONE);

        } else {
            advanceAlertListView.setVisibility(View.GONE);
            clickToAddLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        final AdvanceAlertModel model = advanceAlertModelList.get(position);
        // The state before the toggle is captured so the callback can flip it, e.g. an active
        // alert is sent with isActive true and becomes inactive locally only after the server
        // reports success.
        final boolean isActive = model.isActive();
        String templateID = model.getTemplateID() + "";

        Helper.showLoadingDialog(getActivity());
        alertListServiceModel.toggleAdvanceAlert(templateID, isActive, false, new AlertListServiceModel.OnToggleAdvanceAlert() {
            @Override
            public void onSuccess() {

                Helper.closeLoadingDialog();
                model.setIsActive(!isActive);
                advanceAlertAdapter.notifyDataSetChanged();

                // Persisting after each successful change keeps the stored ID list in step with
                // the in-memory list.
                saveAdvanceScanList();

            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {

        AdvanceAlertModel model = advanceAlertModelList.get(position);
        // Default alerts cannot be deleted; returning false leaves the long press unconsumed,
        // while true marks it handled once the dialog is opened.
        if (model.isDefault()) {
            return false;
        } else {
            showDeleteAdvanceDialog(model, position);
            return true;
        }
    }

    private void showDeleteAdvanceDialog(final AdvanceAlertModel model, final int modelPosition) {

        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want delete " + model.getTemplateName() + "?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteAdvanceAlert(model.getTemplateID() + "", modelPosition);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteAdvanceAlert(String templateID, final int modelPosition) {

        // Same service call as a toggle, but with isActive false and the third argument true
        // instead of false; the local list changes only once onSuccess runs.
        alertListServiceModel.toggleAdvanceAlert(templateID, false, true, new AlertListServiceModel.OnToggleAdvanceAlert() {
            @Override
            public void onSuccess() {
                // Removal is by the position captured when the dialog opened, so the list must not
                // have been reordered or shortened before this callback.
                advanceAlertModelList.remove(modelPosition);
                advanceAlertAdapter.notifyDataSetChanged();
                // Deleting the last alert empties the list, and switchView then swaps the grid for
                // the add prompt.
                switchView();

                saveAdvanceScanList();
            }
        });
    }

    private void saveAdvanceScanList() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("AdvanceScanList", getAdvanceScanList());
        editor.commit();

    }

    /**
     * Joins every template ID with commas and drops the trailing comma, e.g. IDs 3 and 7 give
     * "3,7," then "3,7"; an empty list yields an empty string because the trim is skipped.
     */
    private String getAdvanceScanList() {
        String advanceScan = "";
        for (int i = 0; i < advanceAlertModelList.size(); i++) {
            AdvanceAlertModel model = advanceAlertModelList.get(i);
            advanceScan += model.getTemplateID() + ",";
        }

        if (advanceScan.length() > 0) {
            advanceScan = advanceScan.substring(0, advanceScan.length() - 1);
        }

        return advanceScan;
    }

    private void openScanMenu() {
        ScanMenu dialog = new ScanMenu();
        Bundle bundle = new Bundle();
        // ScanMenu gets the current IDs plus a flag marking that it was opened from this screen,
        // and this fragment registers as its close listener.
        bundle.putString("advanceScanList", getAdvanceScanList());
        bundle.putBoolean("fromAdvanceAlert", true);
        dialog.setArguments(bundle);
        dialog.setOnCloseDialog(this);
        activityCallback.addPage(dialog);
    }

    @Override
    public void onCloseScanDialog() {
        // Relies on this fragment being nested inside _AlertsSetting; the cast fails otherwise.
        _AlertsSetting parentFragment = (_AlertsSetting) getParentFragment();
        parentFragment.processUpdateData();
    }
}
