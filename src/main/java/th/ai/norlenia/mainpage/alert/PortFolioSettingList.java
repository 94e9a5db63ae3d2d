/*
 * Shows and edits the portfolio alert settings through six switches: news, corporate action,
 * document, financial statement, research and strategy. On start it reads the login data from
 * preferences and fetches the current flags from the server. It builds an AlertListModel from
 * them, sets the switches, and greys out and disables those whose virtual right is missing or
 * expired. Only then does it attach change listeners. Each change updates the model and swaps the
 * back button for a save button; saving sends the model, limited to rights still active, and a
 * successful reply hides the save button again. Corporate action periods can also be edited on a
 * second screen whose result is merged back into the model.
 */
package th.ai.norlenia.mainpage.alert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

/**
 * Handles switch changes itself, and passes itself as the click listener for the back, save and
 * corporate-detail buttons.
 */
public class PortFolioSettingList extends BaseActivity implements Switch.OnCheckedChangeListener{

    /**
     * Each switch mirrors one flag group in alertModel; the corporate switch covers all five
     * corporate action periods at once.
     */
    private Switch new_alert_sw, coperate_alert_sw, doc_alert_sw, financial_alert_sw, research_alert_sw, ks_strategy_sw;
    /**
     * Row containers dimmed to 0.6 alpha when the matching right is unavailable.
     */
    private RelativeLayout research_alert, news_alert, coperate_alert, financial_alert, document_alert, ks_alert;
    private Button save;
    /**
     * Stays null until the first load callback succeeds, so code reached before then must check
     * it, as redirectToCoperateSetting does.
     */
    private AlertListModel alertModel;
    /**
     * Its virtual right list decides which switches are enabled and which keys go into the save
     * request.
     */
    private LoginDataModel login;

    private ImageButton backBtn, openCoperate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_portfolio_alert_list);
        init();
    }

    @Override
    protected void init() {
        // api, socket, params and prefs are inherited fields; prefs must be set before the login
        // data below can be read from it.
        api = new Api(this);
        socket = new Socket(handler, this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
                MODE_PRIVATE);

        // Parsed before the load request starts, because its callback calls
        // disableAlertByVirtualRight, which reads login.
        login = new Gson().fromJson(prefs.getString("loginData", "")
                , LoginDataModel.class);
        initLayout();

        getAlertPriceList();

        showKSFavoriteAlertDialogMessage(login);
    }

    /**
     * Only click listeners are attached here; switch listeners wait until the server values are in
     * place.
     */
    private void initLayout(){
        new_alert_sw = (Switch) findViewById(R.id.news_alert_switch);
        coperate_alert_sw = (Switch) findViewById(R.id.coperate_alert_switch);
        doc_alert_sw = (Switch) findViewById(R.id.doc_alert_switch);
        financial_alert_sw = (Switch) findViewById(R.id.financial_alert_switch);
        research_alert_sw = (Switch) findViewById(R.id.research_alert_switch);
        ks_strategy_sw = (Switch) findViewById(R.id.ks_strategy_alert_switch);

        backBtn = (ImageButton) findViewById(R.id.menuBack);
        save = (Button) findViewById(R.id.save);
        openCoperate = (ImageButton) findViewById(R.id.open_coperate_alert);

        research_alert = (RelativeLayout) findViewById(R.id.noti_research_setting);
        news_alert = (RelativeLayout) findViewById(R.id.noti_news_setting);
        coperate_alert = (RelativeLayout) findViewById(R.id.noti_coperate_setting);
        financial_alert = (RelativeLayout) findViewById(R.id.noti_financial_setting);
        document_alert = (RelativeLayout) findViewById(R.id.noti_doc_setting);
        ks_alert = (RelativeLayout) findViewById(R.id.noti_ks_strategy_setting);

        backBtn.setOnClickListener(this);
        save.setOnClickListener(this);
        openCoperate.setOnClickListener(this);
    }

    /**
     * Programmatic setChecked here runs before any listener is attached, so it fires neither
     * showSaveBtn nor analytics events.
     */
    private void setLayoutValue(){
        new_alert_sw.setChecked(alertModel.isNews());
        coperate_alert_sw.setChecked(alertModel.isCorporate());
        doc_alert_sw.setChecked(alertModel.isDocument());
        financial_alert_sw.setChecked(alertModel.isFinancial());
        research_alert_sw.setChecked(alertModel.isResearch());
        ks_strategy_sw.setChecked(alertModel.isStrategy());
    }

    /**
     * Called last in the load callback so that later user toggles are the only changes that reach
     * onCheckedChanged.
     */
    private void initLayoutListener(){
        new_alert_sw.setOnCheckedChangeListener(this);
        coperate_alert_sw.setOnCheckedChangeListener(this);
        doc_alert_sw.setOnCheckedChangeListener(this);
        financial_alert_sw.setOnCheckedChangeListener(this);
        research_alert_sw.setOnCheckedChangeListener(this);
        ks_strategy_sw.setOnCheckedChangeListener(this);
    }

    /**
     * The setting id 1 requested here matches the "1" key that initAlertListModel looks for in the
     * reply.
     */
    private void prepareGetAlertListParams(){
        // apiParams is a shared inherited field, so each request rebuilds it right before its
        // call.
        apiParams = new HashMap<>();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("PortfolioFlagsAlert", 1);
            apiParams.put("ShowSetting", jObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each flag group is sent only when its right exists and has more than zero days left,
     * matching what disableAlertByVirtualRight leaves enabled. For example, NewsAlert with
     * getDayExpire() of 0 leaves "News" out of the payload entirely.
     */
    private void prepareSetAlertListParams(){
        apiParams = new HashMap<>();
        HashMap<String, VirtualRightListModel> rightList = login.getVirtualRightList();
        JSONObject jObj = new JSONObject();
        try {
            // Falls back to favorite id 1 when none is stored.
            jObj.put("FavoriteID", prefs.getInt("favoriteID", 1));
            if(rightList.containsKey("ResearchAlert") && rightList.get("ResearchAlert").getDayExpire() > 0)
                jObj.put("Research", alertModel.isResearch());
            if(rightList.containsKey("NewsAlert") && rightList.get("NewsAlert").getDayExpire() > 0)
                jObj.put("News", alertModel.isNews());
            // The single corporate right controls all five period keys together.
            if(rightList.containsKey("CoActionAlert") && rightList.get("CoActionAlert").getDayExpire() > 0){
                jObj.put("CoAction1Day", alertModel.isCorporate1Day());
                jObj.put("CoAction3Day", alertModel.isCorporate3Day());
                jObj.put("CoAction7Day", alertModel.isCorporate7Day());
                jObj.put("CoAction15Day", alertModel.isCorporate15Day());
                jObj.put("CoAction1Month", alertModel.isCorporate1Month());
            }
            if(rightList.containsKey("FinStatementAlert") && rightList.get("FinStatementAlert").getDayExpire() > 0)
                jObj.put("FinancialStat", alertModel.isFinancial());
            if(rightList.containsKey("DocumentAlert") && rightList.get("DocumentAlert").getDayExpire() > 0)
                jObj.put("Document", alertModel.isDocument());
            if(rightList.containsKey("BrokerStrategyAlert") && rightList.get("BrokerStrategyAlert").getDayExpire() > 0)
                jObj.put("Strategy", alertModel.isStrategy());
            apiParams.put("PortfolioFlagAlert", jObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flow on success: build the model, set switches, apply right limits, then attach listeners.
     * The UI steps run only when the status is 200 and postCallback returns 0.
     */
    private void getAlertPriceList(){
        prepareGetAlertListParams();
        Helper.showLoadingDialog(this);
        api.getAlertPriceList(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200){
                    try {
                        if(postCallback(object) == 0){
                            // A missing "Data" object throws JSONException, which skips every step
                            // below in this branch.
                            JSONObject Data = object.getJSONObject("Data");
                            initAlertListModel(Data);
                            setLayoutValue();
                            disableAlertByVirtualRight();
                            initLayoutListener();
                        }
                        Helper.closeLoadingDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Helper.closeLoadingDialog();
            }
        });
    }

    /**
     * On success only the buttons change; alertModel already holds the saved values.
     */
    private void setAlertList(){
        prepareSetAlertListParams();
        Helper.showLoadingDialog(this);
        api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200){
                    try {
                        if(postCallback(object) == 0){
                            // Brings the back button back so the user can leave once the change is
                            // stored.
                            hideSaveBtn();
                        }
                        Helper.closeLoadingDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Helper.closeLoadingDialog();
            }
        });
    }

    /**
     * Fills a fresh model from the server reply, or from fixed defaults when the reply holds no
     * settings.
     */
    private void initAlertListModel(JSONObject Data) throws JSONException{
        alertModel = new AlertListModel();
        // Defaults used when the reply lacks PortfolioFlagsAlert or its "1" entry: news, research,
        // strategy and all five corporate periods on; document and financial off.
        boolean news= true, doc = false, financial = false, research = true, strategy = true, cAction1M = true, cAction1D = true, cAction3D = true, cAction7D = true, cAction15D = true;

        Log.d("BaseActivity", "initAlertListModel() called with " + "object = [" + Data + "]");

        // Once the entry exists, every key is read with getBoolean, which throws JSONException if
        // any one is absent; the load callback then skips setting the switches and attaching the
        // listeners.
        if (Data.has("PortfolioFlagsAlert") && Data.getJSONObject("PortfolioFlagsAlert").has("1")) {
            JSONObject alertData = Data.getJSONObject("PortfolioFlagsAlert").getJSONObject("1");
            news = alertData.getBoolean("News");
            cAction1D = alertData.getBoolean("CoAction1Day");
            cAction3D = alertData.getBoolean("CoAction3Day");
            cAction7D = alertData.getBoolean("CoAction7Day");
            cAction15D = alertData.getBoolean("CoAction15Day");
            cAction1M = alertData.getBoolean("CoAction1Month");
            doc = alertData.getBoolean("Document");
            financial = alertData.getBoolean("FinancialStat");
            research = alertData.getBoolean("Research");
            strategy = alertData.getBoolean("Strategy");
        }

        alertModel.setNews(news);
        alertModel.setDocument(doc);
        alertModel.setIsFinancial(financial);
        alertModel.setIsReseach(research);
        alertModel.setIsStrategy(strategy);
        alertModel.setIsCoperate1Day(cAction1D);
        alertModel.setIsCoperate3Day(cAction3D);
        alertModel.setIsCoperate7Day(cAction7D);
        alertModel.setIsCoperate15Day(cAction15D);
        alertModel.setIsCoperate1Month(cAction1M);
    }

    /**
     * Reached only for user changes and for setChecked calls made after the listeners are
     * attached. Every such change shows the save button, even when it returns a switch to its
     * loaded value.
     */
    @Override
    public void onCheckedChanged(CompoundButton b, boolean on) {
        showSaveBtn();
        switch (b.getId()){

            case R.id.news_alert_switch:
                alertModel.setNews(on);
                flurryKSECEventSender("News Alert",on);
                break;

            // The corporate switch sets all five periods to the same value, discarding any mix
            // chosen on the detail screen.
            case R.id.coperate_alert_switch:
                alertModel.setIsCoperate1Day(on);
                alertModel.setIsCoperate3Day(on);
                alertModel.setIsCoperate7Day(on);
                alertModel.setIsCoperate15Day(on);
                alertModel.setIsCoperate1Month(on);
                alertModel.setIsCoperate1Month(on);
                flurryKSECEventSender("Coperate Action Alert",on);
                break;

            case R.id.doc_alert_switch:
                alertModel.setDocument(on);
                flurryKSECEventSender("Document Alert",on);
                break;

            case R.id.financial_alert_switch:
                alertModel.setIsFinancial(on);
                flurryKSECEventSender("Financial Statement Alert",on);
                break;

            case R.id.research_alert_switch:
                alertModel.setIsReseach(on);
                flurryKSECEventSender("Research Alert",on);
                break;

            case R.id.ks_strategy_alert_switch:
                alertModel.setIsStrategy(on);
                flurryKSECEventSender("KS Strategy Alert",on);
                break;


        }
    }

    /**
     * A right that is absent, or present with getDayExpire() of zero or less, dims its row,
     * disables its switch and unchecks it. The uncheck changes only the switch, not alertModel;
     * the save request skips that key anyway. For CoActionAlert the button that opens the period
     * screen is disabled too.
     */
    private void disableAlertByVirtualRight(){
        HashMap<String, VirtualRightListModel> rightList = login.getVirtualRightList();

        if(rightList.containsKey("ResearchAlert")){
            if(rightList.get("ResearchAlert").getDayExpire() <= 0){
                research_alert.setAlpha(.6f);
                research_alert_sw.setEnabled(false);
                research_alert_sw.setChecked(false);
            }
        }else{
            research_alert.setAlpha(.6f);
            research_alert_sw.setEnabled(false);
            research_alert_sw.setChecked(false);
        }

        if(rightList.containsKey("NewsAlert")){
            if(rightList.get("NewsAlert").getDayExpire() <= 0){
                news_alert.setAlpha(.6f);
                new_alert_sw.setEnabled(false);
                new_alert_sw.setChecked(false);
            }
        }else{
            news_alert.setAlpha(.6f);
            new_alert_sw.setEnabled(false);
            new_alert_sw.setChecked(false);
        }

        if(rightList.containsKey("CoActionAlert")){
            if(rightList.get("CoActionAlert").getDayExpire() <= 0){
                coperate_alert.setAlpha(.6f);
                coperate_alert_sw.setEnabled(false);
                openCoperate.setEnabled(false);
                coperate_alert_sw.setChecked(false);
            }
        }else{
            coperate_alert.setAlpha(.6f);
            coperate_alert_sw.setEnabled(false);
            openCoperate.setEnabled(false);
            coperate_alert_sw.setChecked(false);
        }

        if(rightList.containsKey("FinStatementAlert")){
            if(rightList.get("FinStatementAlert").getDayExpire() <= 0){
                financial_alert.setAlpha(.6f);
                financial_alert_sw.setEnabled(false);
                financial_alert_sw.setChecked(false);
            }
        }else{
            financial_alert.setAlpha(.6f);
            financial_alert_sw.setEnabled(false);
            financial_alert_sw.setChecked(false);
        }

        if(rightList.containsKey("DocumentAlert")){
            if(rightList.get("DocumentAlert").getDayExpire() <= 0){
                document_alert.setAlpha(.6f);
                doc_alert_sw.setEnabled(false);
                doc_alert_sw.setChecked(false);
            }
        }else{
            document_alert.setAlpha(.6f);
            doc_alert_sw.setEnabled(false);
            doc_alert_sw.setChecked(false);
        }

        if(rightList.containsKey("BrokerStrategyAlert")){
            if(rightList.get("BrokerStrategyAlert").getDayExpire() <= 0){
                ks_alert.setAlpha(.6f);
                ks_strategy_sw.setEnabled(false);
                ks_strategy_sw.setChecked(false);
            }
        }else{
            ks_alert.setAlpha(.6f);
            ks_strategy_sw.setEnabled(false);
            ks_strategy_sw.setChecked(false);
        }
    }

    /**
     * Back closes the screen without sending anything, so unsaved switch changes are lost.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.save:
                setAlertList();
                break;

            case R.id.menuBack:
               finish();
                break;

            case R.id.open_coperate_alert:
                redirectToCoperateSetting();
                break;
        }
    }

    /**
     * Save and back share a spot: exactly one of them is visible after either helper runs.
     */
    private void hideSaveBtn(){
        save.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
    }

    private void showSaveBtn(){
        save.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.GONE);
    }

    /**
     * Does nothing until the load has produced a model; otherwise it passes the five current
     * period flags to the detail screen.
     */
    private void redirectToCoperateSetting(){
        if(alertModel == null) return;
        Intent coperateIntent = new Intent(this, CoperateSetting.class);
        coperateIntent.putExtra("coperate1Month", alertModel.isCorporate1Month());
        coperateIntent.putExtra("coperate1Day", alertModel.isCorporate1Day());
        coperateIntent.putExtra("coperate3Day", alertModel.isCorporate3Day());
        coperateIntent.putExtra("coperate7Day", alertModel.isCorporate7Day());
        coperateIntent.putExtra("coperate15Day", alertModel.isCorporate15Day());
        startActivityForResult(coperateIntent, AlertList.COPERATE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 from the detail screen is applied; any other code leaves the
        // model unchanged.
        if(requestCode == AlertList.COPERATE_REQUEST && resultCode == 200){
            alertModel.setIsCoperate1Day(data.getExtras().getBoolean("CoAction1Day"));
            alertModel.setIsCoperate3Day(data.getExtras().getBoolean("CoAction3Day"));
            alertModel.setIsCoperate7Day(data.getExtras().getBoolean("CoAction7Day"));
            alertModel.setIsCoperate15Day(data.getExtras().getBoolean("CoAction15Day"));
            alertModel.setIsCoperate1Month(data.getExtras().getBoolean("CoAction1Month"));
            // Detached so the setChecked below does not run onCheckedChanged, which would
            // overwrite all five periods just read with the one switch value.
            coperate_alert_sw.setOnCheckedChangeListener(null);
            coperate_alert_sw.setChecked(alertModel.isCorporate());
            coperate_alert_sw.setOnCheckedChangeListener(this);
            // Called directly because the listener is detached while the switch is updated.
            // Without it, a new period choice would not show the save button.
            showSaveBtn();
        }
    }

    /**
     * Sends an analytics event whose "type" joins the alert name and state, e.g. "News Alert" with
     * on true gives "News Alert On".
     */
    private void flurryKSECEventSender(String alert, boolean on){
        String value = on ? "On" : "Off";
        Map<String, String> flurryParams = new HashMap<>();
        flurryParams.put("type", alert + " " + value);
        flurry.eventSender("click alert portfolio setting detail", flurryParams, 2);
    }
}
