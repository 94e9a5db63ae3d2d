/*
 * Lets the user turn alert categories (price, volume, news, corporate action, document, financial
 * statement, research) on or off for one stock passed in as JSON. onCreate binds every view and
 * wires each switch to write straight into alertListModel. init then reads the intent extras and
 * preferences, fills the header, hides categories that do not apply to the stock's type and
 * requests the stored setting from AlertListServiceModel. When that request reports success, the
 * model is stored and views are made visible over categories the user's virtual rights do not
 * cover. The model's flags are then adjusted for the stock and the switches are set from it. The
 * save button replaces the back button only when the service reports a change flag.
 */
package th.ai.norlenia.mainpage.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.AlertPriceListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.service_model.AlertListServiceModel;
import th.ai.norlenia.ctrl.view_model.AlertListViewModel;

public class AlertSettingStock extends BaseActivity {

    public static int COPERATE_REQUEST = 1002;
    public static int DELETE_ALERT_CALLBACK = 4003;
    public static int PRICELIST_REQUEST = 1001;
    public static int VOLUME_REQUEST = 1003;
    /**
     * Working model edited by the switch listeners; it is assigned only in the load callback, so
     * it is null until loadStockAlertSetting reports success.
     */
    private AlertListModel alertListModel;
    private AlertListServiceModel alertListServiceModel;
    private Switch coperateAlertSwitch;
    private RelativeLayout coperateSettingLayout;
    private View coperateSettingWrapper;
    private RelativeLayout deleteButton;
    private TextView deleteMessage;
    private Switch docAlertSwitch;
    private RelativeLayout docSettingLayout;
    private View documentSettingWrapper;
    private Switch financialAlertSwitch;
    private RelativeLayout financialSettingLayout;
    private View financialSettingWrapper;
    private TextView header;
    private LoginDataModel loginDataModel;
    private ImageButton menuBack;
    private Switch newsAlertSwitch;
    private RelativeLayout newsSettingLayout;
    private View newsSettingWrapper;
    private ImageButton openCoppeateAlert;
    private ImageButton openPriceAlertButton;
    private ImageButton openVolumeAlertButton;
    private Switch priceAlertSwitch;
    private View priceAlertWrapper;
    private ArrayList<AlertPriceListModel> priceModelList;
    private RelativeLayout priceSettingLayout;
    private Switch researchAlertSwitch;
    private RelativeLayout researchSettingLayout;
    private View researchSettingWrapper;
    private Button saveButton;
    /**
     * Set to the same object as alertListModel by initAlertListModel.
     */
    private AlertListModel savedAlertListModel;
    private StockModel stockModel;
    private AlertListViewModel viewModel;
    private Switch volumeAlertSwitch;
    private View volumeAlertWrapper;
    private ArrayList<AlertPriceListModel> volumeModelList;
    private RelativeLayout volumeSettingLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_alert_list);
        // initView must run first, because init's steps write to the header, delete message and
        // setting layouts that initView looks up.
        initView();
        init();
    }

    private void initView() {

        priceAlertSwitch = (Switch) findViewById(R.id.price_alert_switch);
        volumeAlertSwitch = (Switch) findViewById(R.id.volume_alert_switch);
        newsAlertSwitch = (Switch) findViewById(R.id.news_alert_switch);
        coperateAlertSwitch = (Switch) findViewById(R.id.coperate_alert_switch);
        docAlertSwitch = (Switch) findViewById(R.id.doc_alert_switch);
        financialAlertSwitch = (Switch) findViewById(R.id.financial_alert_switch);
        researchAlertSwitch = (Switch) findViewById(R.id.research_alert_switch);
        openPriceAlertButton = (ImageButton) findViewById(R.id.open_price_alert);
        openVolumeAlertButton = (ImageButton) findViewById(R.id.open_volume_alert);
        openCoppeateAlert = (ImageButton) findViewById(R.id.open_coperate_alert);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        saveButton = (Button) findViewById(R.id.save);
        deleteButton = (RelativeLayout) findViewById(R.id.delete_btn);

        priceSettingLayout = (RelativeLayout) findViewById(R.id.noti_price_setting);
        volumeSettingLayout = (RelativeLayout) findViewById(R.id.noti_volume_setting);
        coperateSettingLayout = (RelativeLayout) findViewById(R.id.noti_coperate_setting);
        researchSettingLayout = (RelativeLayout) findViewById(R.id.noti_research_setting);
        newsSettingLayout = (RelativeLayout) findViewById(R.id.noti_news_setting);
        financialSettingLayout = (RelativeLayout) findViewById(R.id.noti_financial_setting);
        docSettingLayout = (RelativeLayout) findViewById(R.id.noti_doc_setting);

        priceAlertWrapper = findViewById(R.id.price_alert_wrapper);
        volumeAlertWrapper = findViewById(R.id.volume_alert_wrapper);
        researchSettingWrapper = findViewById(R.id.research_setting_wrapper);
        newsSettingWrapper = findViewById(R.id.news_setting_wrapper);
        coperateSettingWrapper = findViewById(R.id.coperate_setting_wrapper);
        financialSettingWrapper = findViewById(R.id.financial_setting_wrapper);
        documentSettingWrapper = findViewById(R.id.doc_setting_wrapper);

        header = (TextView) findViewById(R.id.stockName);
        deleteMessage = (TextView) findViewById(R.id.delete_message);


        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each listener copies its switch state into the model; they also fire when
        // updateLayoutBySetting calls setChecked and the state actually changes.
        priceAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                alertListModel.setPrice(b);
            }
        });

        volumeAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                alertListModel.setIsVol(b);
            }
        });

        newsAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                alertListModel.setNews(b);
            }
        });

        coperateAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // One switch drives the general corporate flag and all five period flags together,
                // so checking it sets all six to true and unchecking clears all six.
                alertListModel.setIsCoperate(b);
                alertListModel.setIsCoperate1Day(b);
                alertListModel.setIsCoperate3Day(b);
                alertListModel.setIsCoperate7Day(b);
                alertListModel.setIsCoperate15Day(b);
                alertListModel.setIsCoperate1Month(b);
            }
        });

        docAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                alertListModel.setDocument(b);
            }
        });

        financialAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                alertListModel.setIsFinancial(b);
            }
        });

        researchAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                alertListModel.setIsReseach(b);
            }
        });

    }

    /**
     * initParams has to come before the layout step because hideSettingLayoutByStockType reads the
     * security type that initParams may fill in; the load reports back later through a callback.
     */
    protected void init() {
        initParams();
        initDefaultLayoutParam();
        loadStockAlertSetting();
    }

    private void initParams() {
        api = new Api(this);
        params = getIntent().getExtras();
        // Preferences come from a file named by a string resource of another R class; the login
        // data, including the virtual rights, is read from them.
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

        // An absent "stockModel" extra defaults to an empty string before Gson decodes it.
        String stockModelJson = params.getString("stockModel", "");
        loginDataModel = LoginDataModel.getLoginDataModelWithPrefs(prefs);
        stockModel = new Gson().fromJson(stockModelJson, StockModel.class);
        viewModel = new AlertListViewModel();
        alertListServiceModel = new AlertListServiceModel(this);

        // When the passed stock has no security type it is looked up by stock ID, since the
        // visibility rules in hideSettingLayoutByStockType depend on it.
        if (stockModel.getSecurityType() == null) {
            String securityType = stockModel.getSecurityTypeByStockId(this, stockModel.getStockId());
            stockModel.setSecurityType(securityType);
        }
    }

    private void initAlertListModel(AlertListModel model) {
        // Both fields receive the same reference, so changes made through the switches are visible
        // through either one.
        alertListModel = model;
        savedAlertListModel = model;
    }

    private void initDefaultLayoutParam() {
        // For example, a stock named "ABC" gives the header "ABC" and the delete message "Delete
        // ABC Alert".
        String deleteTitle = "Delete " + stockModel.getName() + " Alert";
        header.setText(stockModel.getName());
        deleteMessage.setText(deleteTitle);
        hideSettingLayoutByStockType();
    }

    private void hideSettingLayoutByStockType() {
        String securityType = stockModel.getSecurityType();
        int stockID = stockModel.getStockId();
        // Global stocks lose volume and news here. The second check hides research, corporate,
        // financial and document for global, SET, warrant and derivative warrant stocks, so a
        // global stock keeps only price. The price layout is never hidden by this method.
        if (viewModel.isGlobalStock(securityType)) {
            volumeSettingLayout.setVisibility(View.GONE);
            newsSettingLayout.setVisibility(View.GONE);
        }
        if (viewModel.isGlobalStock(securityType) || viewModel.isSETStock(stockID) || viewModel.isWarrant(securityType) || viewModel.isDelivativeWarrant(securityType)) {
            researchSettingLayout.setVisibility(View.GONE);
            coperateSettingLayout.setVisibility(View.GONE);
            financialSettingLayout.setVisibility(View.GONE);
            docSettingLayout.setVisibility(View.GONE);
        }
    }

    private boolean isContainsPermission(String permissionKey, HashMap<String, VirtualRightListModel> virtualRightList) {
        // A right counts only if the key is present and its day expiry is above zero; for example,
        // a "NewsAlert" entry whose getDayExpire() is 0 returns false.
        if (virtualRightList.containsKey(permissionKey) && virtualRightList.get(permissionKey).getDayExpire() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Each wrapper is made visible when the matching right is missing; nothing here hides a
     * wrapper, so those with rights keep whatever visibility the layout gives them.
     */
    private void disableLayoutByVirtualRight() {
        HashMap<String, VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();
        if (!isContainsPermission("", virtualRightList)) {
            priceAlertWrapper.setVisibility(View.VISIBLE);
        }
        if (!isContainsPermission("VolumeAlert", virtualRightList)) {
            volumeAlertWrapper.setVisibility(View.VISIBLE);
        }
        if (!isContainsPermission("ResearchAlert", virtualRightList)) {
            researchSettingWrapper.setVisibility(View.VISIBLE);
        }
        if (!isContainsPermission("NewsAlert", virtualRightList)) {
            newsSettingWrapper.setVisibility(View.VISIBLE);
        }
        if (!isContainsPermission("CoActionAlert", virtualRightList)) {
            coperateSettingWrapper.setVisibility(View.VISIBLE);
        }
        if (!isContainsPermission("FinStatementAlert", virtualRightList)) {
            financialSettingWrapper.setVisibility(View.VISIBLE);
        }
        if (!isContainsPermission("DocumentAlert", virtualRightList)) {
            documentSettingWrapper.setVisibility(View.VISIBLE);
        }
    }

    private void loadStockAlertSetting() {
        int stockId = stockModel.getStockId();
        String stockGId = stockModel.getName();
        // The stock name is passed as the second identifier alongside the numeric stock ID.
        alertListServiceModel.getAlertPriceByStock(stockId, stockGId, new AlertListServiceModel.OnGetStockAlert() {
            @Override
            public void onSuccess(AlertListModel alertListModel, boolean hasChangeFlag) {
                // Order matters: the model must be stored before the other steps read it, and
                // disabledFlagByStock must adjust the flags before updateLayoutBySetting copies
                // them into the switches.
                initAlertListModel(alertListModel);
                disableLayoutByVirtualRight();
                updateStockAlertSettingByVirtualRight();
                updateLayoutBySetting();
                // The back button stays visible unless the service reports a change flag, in which
                // case showSaveBtn swaps it for the save button.
                if (hasChangeFlag) {
                    showSaveBtn();
                }

            }
        });
    }

    private void updateStockAlertSettingByVirtualRight() {
        String securityType = stockModel.getSecurityType();
        int stockId = stockModel.getStockId();
        // Delegates to the model, passing the same security type and stock ID that were used for
        // hiding layouts.
        alertListModel.disabledFlagByStock(securityType, stockId);
    }

    /**
     * setChecked fires a switch's listener only when its state changes, and the listener writes
     * the same value back. For the corporate switch, that also sets all five period flags to the
     * isCorporate value.
     */
    private void updateLayoutBySetting() {
        priceAlertSwitch.setChecked(alertListModel.isPrice());
        volumeAlertSwitch.setChecked(alertListModel.isVolume());
        newsAlertSwitch.setChecked(alertListModel.isNews());
        coperateAlertSwitch.setChecked(alertListModel.isCorporate());
        docAlertSwitch.setChecked(alertListModel.isDocument());
        financialAlertSwitch.setChecked(alertListModel.isFinancial());
        researchAlertSwitch.setChecked(alertListModel.isResearch());
    }

    /**
     * Reverses showSaveBtn, so exactly one of the save and back buttons is visible after either
     * call.
     */
    private void hideSaveBtn() {
        saveButton.setVisibility(View.GONE);
        menuBack.setVisibility(View.VISIBLE);
    }

    private void showSaveBtn() {
        saveButton.setVisibility(View.VISIBLE);
        menuBack.setVisibility(View.GONE);
    }
}
