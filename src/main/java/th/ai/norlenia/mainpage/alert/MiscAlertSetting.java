/*
 * Shows the miscellaneous alert toggles inside a parent _AlertsSetting fragment and keeps a
 * MiscAlertModel in step with them. The model arrives as JSON in the fragment arguments. The
 * switches are set from it with their listeners muted, and later user toggles write back into the
 * model and ask the parent to show its save button. The detailed market summary flags are edited
 * in a separate activity started through the parent, and updateMarketSumValue takes them back in.
 * saveMiscAlert sends the model with the stored virtual rights, and an alert whose right is
 * missing has its wrapper view made visible.
 */
package th.ai.norlenia.mainpage.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.HashMap;

import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.MiscAlertModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.service_model.AlertListServiceModel;
import th.ai.norlenia.ctrl.service_model.LoginServiceModel;
import th.ai.norlenia.ctrl.util.DialogManager;

public class MiscAlertSetting extends BaseFragment {
	private View marketSummaryWrapper, fundFlowWrapper, tradingStrategyWrapper, ipoWrapper, foreignFlowWrapper;
	private Switch marketSummarySwitch, fundFlowSwitch, tradingStrategySwitch, ipoSwitch;
	private MiscAlertModel miscAlertModel;
	private LoginServiceModel loginServiceModel;
	private AlertListServiceModel alertListServiceModel;
	/**
	 * The parent fragment, cast in init; every listener and both save callbacks report back to it.
	 */
	_AlertsSetting alertList;
	private ImageButton openMarketSummary;
    /**
     * Filled in disableAlertByVirtualRight during init and read again by saveMiscAlert for the
     * virtual right list.
     */
    LoginDataModel loginDataModel;
    /**
     * True while code pushes model values into the switches, so the listeners return early and
     * neither change the model nor show the save button.
     */
    boolean isInitialState = false;
    private Switch foreignFlowSwitch;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.mkt_screen_alert_setting_misc_tab, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView must run first, because init binds values into the switches it finds, and the
		// listeners it attaches rely on the guard that binding sets.
		initView();
		init();
	}

	private void initView() {
		marketSummaryWrapper = getView().findViewById(R.id.market_summary_wrapper);
		fundFlowWrapper = getView().findViewById(R.id.fund_flow_wrapper);
		tradingStrategyWrapper = getView().findViewById(R.id.trading_strategy_wrapper);
		ipoWrapper = getView().findViewById(R.id.ipo_wrapper);
		// The foreign flow row uses the fund_acc views, matching the FundflowAcc field its switch
		// edits.
		foreignFlowWrapper = getView().findViewById(R.id.fund_acc_wrapper);
		openMarketSummary = (ImageButton) getView().findViewById(R.id.open_market_summary);
		marketSummarySwitch = (Switch) getView().findViewById(R.id.market_summary_switch);
		fundFlowSwitch = (Switch) getView().findViewById(R.id.fund_flow_switch);
		tradingStrategySwitch = (Switch) getView().findViewById(R.id.trading_strategy_switch);
		ipoSwitch = (Switch) getView().findViewById(R.id.ipo_switch);
        foreignFlowSwitch = (Switch) getView().findViewById(R.id.fund_acc_switch);

		// These listeners are attached before init creates miscAlertModel, but while binding they
		// return at the guard, so they only reach the model after it exists.
		marketSummarySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isInitialState) return;
				// Writes through setMaketSum; the four detailed flags chosen in the separate
				// screen come back through updateMarketSumValue instead.
				miscAlertModel.setMaketSum(isChecked);
				alertList.showSaveButton();
			}
		});

		fundFlowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isInitialState) return;
				miscAlertModel.setFundFlowSummary(isChecked);
				alertList.showSaveButton();
			}
		});

		tradingStrategySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isInitialState) return;
				miscAlertModel.setStrategy(isChecked);
				alertList.showSaveButton();
			}
		});

		ipoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
                        if(isInitialState) return;
						miscAlertModel.setIpo(isChecked);
						alertList.showSaveButton();
					}
				});

        // Foreign flow
        foreignFlowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isInitialState) return;
                miscAlertModel.setFundflowAcc(isChecked);
                alertList.showSaveButton();
            }
        });

		openMarketSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current four detailed flags go to the settings screen as extras. The
				// activity is started from the parent fragment with request code 402, so its
				// result is delivered to the parent's onActivityResult rather than this
				// fragment's.
				Intent intent = new Intent(getActivity(), MarketSummarySetting.class);
				intent.putExtra("isMarketOpen", miscAlertModel.isMarketSumMorining());
				intent.putExtra("isMarketCloseBetween", miscAlertModel.isMarketSumAfterMorning());
				intent.putExtra("isMarketClose", miscAlertModel.isMarketSumClose());
				intent.putExtra("isMarketBrief", miscAlertModel.isMarketBreif());
				getParentFragment().startActivityForResult(intent, 402);
			}
		});
	}

	@Override
	protected void init() {
		params = getArguments();
		String miscAlert = params.getString("miscAlertModel");
		// Gson rebuilds the model from the JSON string stored under the key miscAlertModel; every
		// later step assumes this produced a model.
		miscAlertModel = new Gson().fromJson(miscAlert, MiscAlertModel.class);
		loginServiceModel = new LoginServiceModel(getActivity());
		alertListServiceModel = new AlertListServiceModel(getActivity());
		// This fragment must be hosted inside an _AlertsSetting, or the cast throws
		// ClassCastException.
		alertList = (_AlertsSetting) getParentFragment();
		bindSwitchValue();
		disableAlertByVirtualRight();
	}

	private void bindSwitchValue() {
        // Suppress listener callbacks while applying model values
        isInitialState = true;
		marketSummarySwitch.setChecked(miscAlertModel.getMarketSum());
		fundFlowSwitch.setChecked(miscAlertModel.isFundFlowSummary());
		tradingStrategySwitch.setChecked(miscAlertModel.isStrategy());
		ipoSwitch.setChecked(miscAlertModel.isIpo());
        foreignFlowSwitch.setChecked(miscAlertModel.isFundflowAcc());
        // Reset so that later user toggles reach the model again.
        isInitialState = false;
	}

	/**
	 * Called with the four market summary choices. The switch is synced with its listener
	 * suppressed, so setMaketSum does not overwrite the choices; the save button shows if one changed.
	 */
	public void updateMarketSumValue(boolean morning, boolean between, boolean close, boolean brief) {
		// For example, if the screen returns the same four values the model already holds, changed
		// is false and the save button is left as it was, though the values and the switch are
		// still reapplied.
		boolean changed = morning != miscAlertModel.isMarketSumMorining()
				|| between != miscAlertModel.isMarketSumAfterMorning()
				|| close != miscAlertModel.isMarketSumClose()
				|| brief != miscAlertModel.isMarketBreif();
		miscAlertModel.setMarketSumMorining(morning);
		miscAlertModel.setMarketSumAfterMorning(between);
		miscAlertModel.setMarketSumClose(close);
		miscAlertModel.setMarketBreif(brief);
		isInitialState = true;
		marketSummarySwitch.setChecked(miscAlertModel.getMarketSum());
		isInitialState = false;
		if (changed) {
			alertList.showSaveButton();
		}
	}

	/**
	 * Replaces the model and rebinds all five switches under the guard, so the new values show
	 * without marking anything as unsaved.
	 */
	public void onUpdateDataChange(MiscAlertModel miscAlertModel) {
		this.miscAlertModel = miscAlertModel;
		bindSwitchValue();
	}

	/**
	 * Relies on loginDataModel having been set by init; the loading dialog opened here is closed
	 * on both success and failure.
	 */
	public void saveMiscAlert() {
		Helper.showLoadingDialog(getActivity());
		HashMap<String, VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();
		alertListServiceModel.setMiscAlert(miscAlertModel, virtualRightList, new AlertListServiceModel.OnSetAlert() {
			@Override
			public void onSuccess() {
				Helper.closeLoadingDialog();
				// After a successful save the parent switches back to its back button.
				alertList.showBackButton();
			}

			@Override
			public void onFailure(MetaDataModel metaDataModel) {
				Helper.closeLoadingDialog();
				// The failure message from metaDataModel is shown, and the model keeps the unsaved
				// edits, so saving can be tried again.
				DialogManager.showErrorDialog(getActivity(), metaDataModel.getMessage());
			}
		});
	}

	private boolean isContainsPermission(String symPermission, HashMap<String, VirtualRightListModel> virtualRightList) {
		// containsKey is checked first so that get does not return null here; an entry whose
		// getDayExpire() is 0 or less counts as no permission, e.g. 0 gives false.
		return virtualRightList.containsKey(symPermission) && virtualRightList.get(symPermission).getDayExpire() > 0;
	}

	private void disableAlertByVirtualRight() {
        // Login Data
        loginDataModel = loginServiceModel.getLoginDataModelFromPreferences();
        HashMap<String, VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();

		// Each permission key maps to one wrapper: MarketSummaryAlert to market summary,
		// InvesTypeTradAlert to fund flow, FirstTradingDayAlert to IPO, BrokerStrategyAlert to
		// trading strategy and FundFlowAccumAlert to the foreign flow row. This method only ever
		// makes wrappers visible and never hides them.
		if(!alertListServiceModel.isContainsPermission("MarketSummaryAlert", virtualRightList)) {
            marketSummaryWrapper.setVisibility(View.VISIBLE);
        }
        if(!alertListServiceModel.isContainsPermission("InvesTypeTradAlert", virtualRightList)) {
            fundFlowWrapper.setVisibility(View.VISIBLE);
        }
        if(!alertListServiceModel.isContainsPermission("FirstTradingDayAlert", virtualRightList)) {
            ipoWrapper.setVisibility(View.VISIBLE);
        }
        if(!alertListServiceModel.isContainsPermission("BrokerStrategyAlert", virtualRightList)){
            tradingStrategyWrapper.setVisibility(View.VISIBLE);
        }
        if(!alertListServiceModel.isContainsPermission("FundFlowAccumAlert", virtualRightList)){
            foreignFlowWrapper.setVisibility(View.VISIBLE);
        }
	}
}
