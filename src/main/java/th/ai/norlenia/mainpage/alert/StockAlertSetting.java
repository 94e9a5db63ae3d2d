/*
 * Lets the user view, edit, save and delete the alert settings for one stock. The flow runs
 * initParams, then setupLayout, then an asynchronous load whose OnLoadStockAlertSetting callback
 * fills the switches and only then attaches listeners. Switch toggles edit stockAlertModel in
 * place and reveal the save button. Price, volume and corporate details are edited in sub-screens
 * whose replies arrive in onActivityResult. A save keeps a clone in savedStockAlertModel, and that
 * clone is what setResult reports back to the caller when the screen closes.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;

import com.ai.market_anyware.ksec.R;
import com.ai.market_anyware.ksec.databinding.MktScreenAlertListBinding;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.AjaxResponse;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.JSONResponseValidator;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockAlertModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.service_model.AlertServiceModel;
import th.ai.norlenia.ctrl.service_model.StockServiceModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.ctrl.view_model.alert.StockAlertViewModel;

public class StockAlertSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Generated binding for mkt_screen_alert_list; set in onCreate before init runs, and every
     * view access below goes through it.
     */
    private MktScreenAlertListBinding binding;

    private StockModel stockModel;
    private LoginDataModel loginDataModel;
    private AlertServiceModel alertServiceModel;
    private StockServiceModel stockServiceModel;
    private StockAlertViewModel stockAlertViewModel;
    /**
     * Working copy returned by the load; switches and sub-screen replies change it directly, and
     * setAlert sends it as is.
     */
    private StockAlertModel stockAlertModel;
    /**
     * Snapshot of the last loaded or saved state; stays null until the load succeeds, and
     * setResult treats null as nothing to report.
     */
    private StockAlertModel savedStockAlertModel;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Listeners come off these three switches so that setChecked in updateSwitchButtonValue
        // does not re-enter onCheckedChanged, which for price and volume would launch the
        // sub-screen again.
        disableListener();
        // Request codes: 1001 is the price screen, 1002 the corporate screen and 1003 the volume
        // screen; the corporate branch only accepts result code 200.
        if (requestCode == 1002 && resultCode == 200) {
            stockAlertModel.setIsCorporate1Day(data.getExtras().getBoolean("CoAction1Day"));
            stockAlertModel.setIsCorporate3Day(data.getExtras().getBoolean("CoAction3Day"));
            stockAlertModel.setIsCorporate7Day(data.getExtras().getBoolean("CoAction7Day"));
            stockAlertModel.setIsCorporate15Day(data.getExtras().getBoolean("CoAction15Day"));
            stockAlertModel.setIsCorporate1Month(data.getExtras().getBoolean("CoAction1Month"));
        } else if (requestCode == 1001 && resultCode == MainAlert.TURNOFF_NOTI) {
            String priceObj = data.getExtras().getString("priceAlertObj");
            try {
                // With no "result" key, getJSONArray throws, the catch swallows it and the price
                // list stays unchanged.
                JSONArray array = new JSONObject(priceObj).getJSONArray("result");
                stockAlertModel.setAlertPriceModelList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1003 && resultCode == VolumeAlert.TURNOFF_NOTI) {
            String obj = data.getExtras().getString("volAlertObj");
            try {
                JSONObject json = new JSONObject(obj);
                JSONArray array = new JSONArray();
                // Unlike the price branch, a reply without "result" keeps the empty array, so the
                // volume list is cleared.
                if (json.has("result")) {
                    array = json.getJSONArray("result");
                }
                stockAlertModel.setAlertVolumeModelList(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The view model is rebuilt so the switch states read from the updated stockAlertModel.
        stockAlertViewModel = new StockAlertViewModel(stockAlertModel, loginDataModel);

        updateSwitchButtonValue();
        // Runs for every request and result pair, including ones that match no branch above, so
        // returning from any sub-screen marks the screen as changed.
        showSaveBtn();
        enableListener();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle counts as an unsaved change, even one that flips a switch back to its loaded
        // value.
        showSaveBtn();

        switch (buttonView.getId()) {
            case R.id.volume_alert_switch:
                stockAlertModel.setIsVolume(isChecked);
                if (isChecked) {
                    // Turning volume on opens the volume sub-screen; turning it off instead pushes
                    // false into each volume alert item.
                    openVolumeAlertSetting();
                } else {
                    stockAlertModel.updateAlertVolumeItemModelSetting(isChecked);
                }
                break;
            case R.id.news_alert_switch:
                stockAlertModel.setIsNews(isChecked);
                break;
            case R.id.coperate_alert_switch:
                stockAlertModel.setIsCorporate(isChecked);
                break;
            case R.id.doc_alert_switch:
                stockAlertModel.setIsDocument(isChecked);
                break;
            case R.id.price_alert_switch:
                stockAlertModel.setIsPrice(isChecked);
                if (isChecked) {
                    openPriceAlertSetting();
                } else {
                    stockAlertModel.updateAlertPriceListModelSetting(isChecked);
                }
                break;
            case R.id.research_alert_switch:
                stockAlertModel.setIsResearch(isChecked);
                break;
            case R.id.financial_alert_switch:
                stockAlertModel.setIsFinancial(isChecked);
                break;
        }
    }

    /**
     * A visible save button is the only marker of unsaved edits, so back asks to save first.
     */
    @Override
    public void onBackPressed() {
        if (binding.save.isShown()) {
            showSaveDialog();
        } else {
            // Unsaved edits are not reported here, because setResult reads only
            // savedStockAlertModel.
            setResult();
        }
    }

    /**
     * Listeners for these views are attached in initListener, which only runs after a successful
     * load.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                showSaveDialog();
                break;
            case R.id.menuBack:
                setResult();
                break;
            case R.id.open_price_alert:
                openPriceAlertSetting();
                break;
            case R.id.open_volume_alert:
                openVolumeAlertSetting();
                break;
            case R.id.open_coperate_alert:
                openCoperateSetting();
                break;
            case R.id.delete_btn:
                showDeleteDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.mkt_screen_alert_list);
        init();
    }

    /**
     * initParams must run first, because setupLayout reads stockModel and stockAlertViewModel; the
     * load then finishes in the background.
     */
    @Override
    protected void init() {
        super.init();
        initParams();
        setupLayout();
        loadStockAlertSetting();
    }

    // Private Method
    private void showSaveDialog() {
        new AlertDialog.Builder(StockAlertSetting.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(R.string.ks_do_you_want_to_save_change)
                .setPositiveButton(R.string.ks_yes_en, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save button is hidden only if the save succeeds; on failure it stays
                        // visible and an error dialog appears.
                        setAlert();
                    }
                })
                .setNegativeButton(R.string.ks_no_en, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining hides the save button but does not roll stockAlertModel back,
                        // so the edits stay on screen and are only sent if a later save goes
                        // ahead.
                        hideSaveBtn();
                    }
                })
                .show();
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(StockAlertSetting.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete")
                .setMessage("Are you sure you want delete?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete happens only after confirmation; Cancel just dismisses the
                        // dialog.
                        stopAlert();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void openVolumeAlertSetting() {
        Helper.showLoadingDialog(this);
        // The current volume is fetched before VolumeAlert opens; if the fetch fails, an error is
        // shown and no screen opens.
        stockServiceModel.loadCurrentStockVolume(stockModel, new AjaxResponse<Long>() {
            @Override
            public void onSuccess(Long result) {
                Helper.closeLoadingDialog();
                Intent intent = new Intent(StockAlertSetting.this, VolumeAlert.class);
                intent.putExtra("stock", new Gson().toJson(stockModel, StockModel.class));
                intent.putExtra("currentVolume", result);
                intent.putExtra("isOn", stockAlertModel.isVolume());
                // The reply arrives in onActivityResult under code 1003 with
                // VolumeAlert.TURNOFF_NOTI.
                startActivityForResult(intent, 1003);
            }

            @Override
            public void onFailure(JSONResponseValidator validator) {
                Helper.closeLoadingDialog();
                showMessageDialog(validator.getErrorMessage());
            }
        });
    }

    private void openCoperateSetting() {
        // The five flags go out under "coperate..." keys, but the reply is read back under
        // "CoAction..." keys with result code 200.
        Intent intent = new Intent(this, CoperateSetting.class);
        intent.putExtra("coperate1Month", stockAlertModel.isCorporate1Month());
        intent.putExtra("coperate1Day", stockAlertModel.isCorporate1Day());
        intent.putExtra("coperate3Day", stockAlertModel.isCorporate3Day());
        intent.putExtra("coperate7Day", stockAlertModel.isCorporate7Day());
        intent.putExtra("coperate15Day", stockAlertModel.isCorporate15Day());
        startActivityForResult(intent, 1002);
    }

    private void openPriceAlertSetting() {
        Helper.showLoadingDialog(this);
        // The current price is fetched first; MainAlert replies under code 1001 with
        // MainAlert.TURNOFF_NOTI.
        stockServiceModel.loadCurrentStockPrice(stockModel, new AjaxResponse<Double>() {
            @Override
            public void onSuccess(Double result) {
                Helper.closeLoadingDialog();
                Intent intent = new Intent(StockAlertSetting.this, MainAlert.class);
                intent.putExtra("stock", new Gson().toJson(stockModel, StockModel.class));
                intent.putExtra("currentPrice", result);
                intent.putExtra("isOn", stockAlertModel.isPrice());
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onFailure(JSONResponseValidator validator) {
                Helper.closeLoadingDialog();
                showMessageDialog(validator.getErrorMessage());
            }
        });
    }

    private void showMessageDialog(String message) {
        new AlertDialog.Builder(StockAlertSetting.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), null)
                .show();
    }

    /**
     * Save and back share one slot: only one of the two is ever visible after either helper runs.
     */
    private void showSaveBtn() {
        binding.save.setVisibility(View.VISIBLE);
        binding.menuBack.setVisibility(View.GONE);
    }

    private void hideSaveBtn() {
        binding.save.setVisibility(View.GONE);
        binding.menuBack.setVisibility(View.VISIBLE);
    }

    private void setResult() {
        // If the load failed or its clone threw, no snapshot exists, so the screen closes without
        // setting a result.
        if (savedStockAlertModel == null) {
            finish();
            return;
        }
        // Builds a summary from the saved snapshot; for example, a snapshot with price on and
        // volume off yields price true and isVol false here, whatever the switches currently show.
        AlertListModel alertListModel = new AlertListModel();
        alertListModel.setName(stockModel.getName());
        alertListModel.setPrice(savedStockAlertModel.isPrice());
        alertListModel.setIsVol(savedStockAlertModel.isVolume());
        alertListModel.setDocument(savedStockAlertModel.isDocument());
        alertListModel.setNews(savedStockAlertModel.isNews());
        alertListModel.setIsFinancial(savedStockAlertModel.isFinancial());
        alertListModel.setIsReseach(savedStockAlertModel.isResearch());
        alertListModel.setIsCoperate1Day(savedStockAlertModel.isCorporate1Day());
        alertListModel.setIsCoperate3Day(savedStockAlertModel.isCorporate3Day());
        alertListModel.setIsCoperate7Day(savedStockAlertModel.isCorporate7Day());
        alertListModel.setIsCoperate15Day(savedStockAlertModel.isCorporate15Day());
        alertListModel.setIsCoperate1Month(savedStockAlertModel.isCorporate1Month());

        // The summary rides back on the launch intent as JSON with result code 200, the same code
        // the corporate branch expects from its own sub-screen.
        getIntent().putExtra("alertListModel", new Gson().toJson(alertListModel));
        setResult(200, getIntent());
        finish();
    }

    private void stopAlert() {
        Helper.showLoadingDialog(this);
        alertServiceModel.stopStockAlertSetting(stockModel, new AjaxResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Helper.closeLoadingDialog();
                // On success the launch intent goes back with AlertList.DELETE_ALERT_CALLBACK in
                // place of the 200 summary result.
                setResult(AlertList.DELETE_ALERT_CALLBACK, getIntent());
                finish();
            }

            @Override
            public void onFailure(JSONResponseValidator validator) {
                Helper.closeLoadingDialog();
                showMessageDialog(validator.getErrorMessage());
            }
        });
    }

    private void setAlert() {
        Helper.showLoadingDialog(this);
        // The whole working model is sent together with the login data parsed in initParams.
        alertServiceModel.saveStockAlertSetting(stockAlertModel, loginDataModel, new AjaxResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Helper.closeLoadingDialog();
                hideSaveBtn();
                MixPanelUtil.getInstance().sendAlertSetting(StockAlertSetting.this, stockModel.getName());
                try {
                    // A fresh clone becomes the snapshot, so later edits to stockAlertModel do not
                    // leak into what setResult reports; if clone throws, the previous snapshot
                    // stays.
                    savedStockAlertModel = (StockAlertModel) stockAlertModel.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONResponseValidator validator) {
                Helper.closeLoadingDialog();
                showMessageDialog(validator.getErrorMessage());
            }
        });
    }

    private void loadStockAlertSetting() {
        Helper.showLoadingDialog(this);
        // The loading dialog opened here is closed by both branches of OnLoadStockAlertSetting.
        alertServiceModel.loadStockAlertSetting(stockModel, new OnLoadStockAlertSetting());
    }

    /**
     * This runs before the load, using the view model built from stockModel and loginDataModel in
     * initParams, so visibility does not depend on the loaded alert settings.
     */
    private void setupLayout() {
        binding.notiNewsSetting.setVisibility(stockAlertViewModel.isShowNewsAlert() ? View.VISIBLE : View.GONE);
        binding.notiVolumeSetting.setVisibility(stockAlertViewModel.isShowVolumeAlert() ? View.VISIBLE : View.GONE);
        binding.notiResearchSetting.setVisibility(stockAlertViewModel.isShowResearchAlert() ? View.VISIBLE : View.GONE);
        binding.notiCoperateSetting.setVisibility(stockAlertViewModel.isShowCorporateAlert() ? View.VISIBLE : View.GONE);
        binding.notiFinancialSetting.setVisibility(stockAlertViewModel.isShowFinancialStatementAlert() ? View.VISIBLE : View.GONE);
        binding.notiDocSetting.setVisibility(stockAlertViewModel.isShowDocumentAlert() ? View.VISIBLE : View.GONE);
        // These wrappers are shown when the matching isDisable check returns true, and hidden
        // otherwise.
        binding.priceAlertWrapper.setVisibility(stockAlertViewModel.isDisablePriceAlert() ? View.VISIBLE : View.GONE);
        binding.volumeAlertWrapper.setVisibility(stockAlertViewModel.isDisableVolumeAlert() ? View.VISIBLE : View.GONE);
        binding.newsSettingWrapper.setVisibility(stockAlertViewModel.isDisableNewsAlert() ? View.VISIBLE : View.GONE);
        binding.researchSettingWrapper.setVisibility(stockAlertViewModel.isDisableResearchAlert() ? View.VISIBLE : View.GONE);
        binding.coperateSettingWrapper.setVisibility(stockAlertViewModel.isDisableCorporateAlert() ? View.VISIBLE : View.GONE);
        binding.financialSettingWrapper.setVisibility(stockAlertViewModel.isDisableFinancialStatementAlert() ? View.VISIBLE : View.GONE);
        binding.docSettingWrapper.setVisibility(stockAlertViewModel.isDisableDocumentAlert() ? View.VISIBLE : View.GONE);
        binding.stockName.setText(stockModel.getName());
    }

    /**
     * Reads only the view model, so the caller must first rebuild stockAlertViewModel from the
     * current stockAlertModel.
     */
    private void updateSwitchButtonValue() {
        binding.priceAlertSwitch.setChecked(stockAlertViewModel.isCheckPriceAlert());
        binding.volumeAlertSwitch.setChecked(stockAlertViewModel.isCheckVolumeAlert());
        binding.newsAlertSwitch.setChecked(stockAlertViewModel.isCheckNewsAlert());
        binding.financialAlertSwitch.setChecked(stockAlertViewModel.isCheckFinancialStatementAlert());
        binding.researchAlertSwitch.setChecked(stockAlertViewModel.isCheckResearchAlert());
        binding.coperateAlertSwitch.setChecked(stockAlertViewModel.isCheckCorporateAlert());
        binding.docAlertSwitch.setChecked(stockAlertViewModel.isCheckDocumentAlert());
    }

    private void initParams() {
        // params and prefs are fields inherited from BaseActivity; the stock arrives as JSON under
        // the "stockModel" extra.
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        String stockModelStr = params.getString("stockModel", "");
        String loginDataStr = prefs.getString("loginData", "");

        stockModel = new Gson().fromJson(stockModelStr, StockModel.class);

        // A stock without a security type is looked up again by id through Helper.getStockById.
        if (stockModel.getSecurityType() == null) {
            stockModel = Helper.getStockById(this, stockModel.getStockId(), stockModel);
        }

        String name = "Delete " + stockModel.getName() + " Alert";
        binding.deleteMessage.setText(name);

        // Login data comes from shared preferences under "loginData", not from the intent.
        loginDataModel = new Gson().fromJson(loginDataStr, LoginDataModel.class);

        stockAlertViewModel = new StockAlertViewModel(stockModel, loginDataModel);
        alertServiceModel = new AlertServiceModel(this);
        stockServiceModel = new StockServiceModel(this);
    }

    /**
     * Being an inner class, this callback writes the activity's fields directly.
     */
    class OnLoadStockAlertSetting implements AjaxResponse<StockAlertModel> {

        @Override
        public void onSuccess(StockAlertModel result) {
            stockAlertModel = result;
            // savedStockAlertModel holds a clone of the loaded object, so edits to stockAlertModel
            // do not change it until a successful save replaces it with a new clone.
            try {
                savedStockAlertModel = (StockAlertModel) result.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            stockAlertViewModel = new StockAlertViewModel(result, loginDataModel);
            // The switches are filled before initListener attaches listeners, so these initial
            // setChecked calls do not reveal the save button or open sub-screens.
            updateSwitchButtonValue();
            initListener();
            // For a first-time setting the save button appears at once, even without edits.
            if (stockAlertModel.isFirstTimeSetting()) {
                showSaveBtn();
            }
            Helper.closeLoadingDialog();
        }

        @Override
        public void onFailure(JSONResponseValidator validator) {
            Helper.closeLoadingDialog();
            showMessageDialog(validator.getErrorMessage());
        }
    }

    /**
     * Called only from the load callback; the switches and the six clickable views all share this
     * activity as their listener.
     */
    private void initListener() {
        binding.priceAlertSwitch.setOnCheckedChangeListener(this);
        binding.volumeAlertSwitch.setOnCheckedChangeListener(this);
        binding.newsAlertSwitch.setOnCheckedChangeListener(this);
        binding.coperateAlertSwitch.setOnCheckedChangeListener(this);
        binding.docAlertSwitch.setOnCheckedChangeListener(this);
        binding.researchAlertSwitch.setOnCheckedChangeListener(this);
        binding.financialAlertSwitch.setOnCheckedChangeListener(this);

        binding.save.setOnClickListener(this);
        binding.menuBack.setOnClickListener(this);
        binding.openPriceAlert.setOnClickListener(this);
        binding.openVolumeAlert.setOnClickListener(this);
        binding.openCoperateAlert.setOnClickListener(this);
        binding.deleteBtn.setOnClickListener(this);
    }

    /**
     * Only the three switches with sub-screens are detached, and enableListener re-attaches
     * exactly the same three.
     */
    private void disableListener() {
        binding.priceAlertSwitch.setOnCheckedChangeListener(null);
        binding.volumeAlertSwitch.setOnCheckedChangeListener(null);
        binding.coperateAlertSwitch.setOnCheckedChangeListener(null);
    }

    private void enableListener() {
        binding.priceAlertSwitch.setOnCheckedChangeListener(this);
        binding.volumeAlertSwitch.setOnCheckedChangeListener(this);
        binding.coperateAlertSwitch.setOnCheckedChangeListener(this);
    }
}
