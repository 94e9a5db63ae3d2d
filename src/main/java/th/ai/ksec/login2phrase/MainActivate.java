/*
 * Drives an activation screen with two tabs: a customer activation form and a free trial fragment.
 * On every resume it asks the server which login site to use, and it can hand off to
 * MainActivateBackup. Tapping activate validates the account and ID card fields, requests an
 * encryption key, then sends the encrypted fields through ksecActivate. The response leads to a
 * message dialog or to SetupNewPassword. The shared field encryptionID decides whether a dialog's
 * positive click moves on, so each path sets it before showing a dialog. Message texts are looked
 * up in datadict, which init parses from preferences.
 */
package th.ai.ksec.login2phrase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

public class MainActivate extends BaseActivity {
    Button customer;
    Button freeTrialbtn;
    RelativeLayout active;
    EditText idCard;
    EditText accountNumber;
    /**
     * Response message table passed to Helper.getResponseMessageModel; it stays null if the saved
     * preference fails to parse.
     */
    JSONObject datadict;

    RelativeLayout customerWrapper;
    /**
     * Both deviceId and custCode are set only on a successful activation response, then passed as
     * extras by redirectToSetupNewPassword.
     */
    String deviceId;
    String custCode;
    // 1: a positive dialog click continues the flow; 101: the dialog only informs
    int encryptionID=1;

    TextView clickHere;
    TextView temporaryText;
    FragmentManager fragmentManager;
    android.widget.FrameLayout freeTrialWrapper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_main_activate);
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, not only on creation, so returning to this screen checks the site
        // again.
        checkBackupSite();
    }

    private void checkBackupSite(){
        api.checkBackUpSiteKS(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null body is ignored and the screen stays as it is.
                Helper.closeLoadingDialog();
                try {
                    if (json != null) {
                        checkBackupStieCallback(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Stores the server's LoginURL in KSConfig. When it equals "1", this screen is replaced by
     * MainActivateBackup with showMessage set, and finish keeps this screen off the back stack.
     * MainActivateBackup overrides this method to switch back on "0".
     */
    protected void checkBackupStieCallback(JSONObject json) throws JSONException {
        KSConfig.CURRENT_SITE = json.getString("LoginURL");
        if(KSConfig.CURRENT_SITE.equals("1")){
            Intent intent = new Intent(this,MainActivateBackup.class);
            intent.putExtra("showMessage",true);
            startActivity(intent);
            this.finish();
        }
    }
    @Override
    protected void init() {
        // Order matters: api, prefs and params must exist before initLayout and switchView read
        // them. Subclasses also rely on initLayout running before switchView.
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        params = getIntent().getExtras();
        try {
            // Parse failures are only printed, so later message lookups receive a null datadict.
            datadict = new JSONObject(prefs.getString("ksecResponseMessage",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initLayout();
        initFragment();
        switchView();
    }

    protected void initLayout() {
        customer = (Button)findViewById(R.id.customer);
        freeTrialbtn = (Button)findViewById(R.id.free_trial);
        active = (RelativeLayout) findViewById(R.id.activate);
        customerWrapper = (RelativeLayout) findViewById(R.id.customer_wrapper);
        idCard = (EditText) findViewById(R.id.idcard);
        accountNumber = (EditText) findViewById(R.id.account_number);
        clickHere = (TextView) findViewById(R.id.clickHere);
        temporaryText = (TextView) findViewById(R.id.temporaryModeText);
        freeTrialWrapper = (FrameLayout) findViewById(R.id.free_trial_wrapper);

        // The listener looks up the privacy view in this activity's content root, which
        // setContentView in onCreate has already filled.
        LoginBaseListener listener = new LoginBaseListener( this);
        listener.initPrivacyPolicywrapper();

        // The activity itself handles these clicks, and onClick dispatches by view id.
        customer.setOnClickListener(this);
        freeTrialbtn.setOnClickListener(this);
        active.setOnClickListener(this);
        clickHere.setOnClickListener(this);

    }

    protected void initFragment() {
        fragmentManager = getSupportFragmentManager();
        FreeTrialSignIn fe = new FreeTrialSignIn();
        // Replacing without the back stack means the back button never returns to an empty
        // wrapper.
        fragmentManager.beginTransaction().disallowAddToBackStack().replace(R.id.free_trial_wrapper, fe).commit();
    }
    protected void switchView() {
        // With no extras, or no "switchView" extra, the tab is chosen from ksIsCusLogin, which
        // defaults to the customer tab. Passing switchView false leaves the layout's initial
        // visibility untouched.
        boolean flag = true;
        if(params != null){
            flag = params.getBoolean("switchView",true);
        }
        boolean isCusLogin = prefs.getBoolean("ksIsCusLogin",true);
        if(flag){
            if(isCusLogin){
                changeCustomerView();
            }
            else{
                changeNonCustomerView();
            }
        }
    }
    /**
     * This method and changeNonCustomerView each style one tab as active and the other as default,
     * and show exactly one of the two wrappers.
     */
    protected void changeCustomerView() {
        freeTrialbtn.setTextColor(getResources().getColor(R.color.topbartext01));
        freeTrialbtn.setBackground(getResources().getDrawable(R.drawable.ks_tab_button_default));
        customer.setTextColor(getResources().getColor(android.R.color.white));
        customer.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
        customerWrapper.setVisibility(View.VISIBLE);
        freeTrialWrapper.setVisibility(View.GONE);
    }
    protected void changeNonCustomerView() {
        freeTrialbtn.setTextColor(getResources().getColor(android.R.color.white));
        freeTrialbtn.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
        customer.setTextColor(getResources().getColor(R.color.topbartext01));
        customer.setBackground(getResources().getDrawable(R.drawable.ks_tab_button_default));
        freeTrialWrapper.setVisibility(View.VISIBLE);
        customerWrapper.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customer:
                changeCustomerView();
                break;
            case R.id.free_trial:
                changeNonCustomerView();
                break;
            case R.id.activate:
                // The account is validated before the ID card, so at most one error dialog shows
                // per tap. encryptionID is set to 1 only after both checks pass, because each
                // validator resets it to 101.
                if (validateAccountField()) {
                    if (validateIDCardField()) {
                        Helper.showLoadingDialog(this);
                        encryptionID = 1;
                        // The key result arrives in KSEncryptionCallback, which continues to
                        // ksecActivate while the loading dialog stays open.
                        ksecRequestEncryptionKey(new KSEncryptionCallback());
                    }
                }
                break;

            case R.id.clickHere:
                redirectToMainLogin();
                break;
        }
    }

    protected boolean validateAccountField(){
        String errorMessage = "";
        // Setting 101 before any dialog can show keeps DialogActionCallback from redirecting after
        // an error.
        encryptionID = 101;
        String code = accountNumber.getText().toString();
        boolean valid = true;
        // An empty field reports CUSTCODE_EMPTY and skips the length check. For example, "" gives
        // CUSTCODE_EMPTY and returns false.
        if (ValidateHelperKS.checkFieldEmpty(code)) {
            errorMessage = "CUSTCODE_EMPTY";
            valid = false;
        }
        else if(!ValidateHelperKS.checkAccountFieldLength(code)) {
            errorMessage = "CUSTCODE_INVALID";
            valid = false;
        }

        if(!errorMessage.equals("")){
            KSResponseMessageModel rm = Helper.getResponseMessageModel(errorMessage,"CLI-APP",datadict);
            HelperKSDialog.switchDialog(rm.getType(),this,rm.getMessage(),new DialogActionCallback());
        }

        return valid;
    }
    protected boolean validateIDCardField(){
        String errorMessage = "";
        encryptionID = 101;
        String card = idCard.getText().toString();
        boolean valid = true;
        // Only emptiness is checked for the card number.
        if (ValidateHelperKS.checkFieldEmpty(card)) {
            errorMessage = "CARDNO_EMPTY";
            valid = false;
        }

        if(!errorMessage.equals("")) {
            KSResponseMessageModel rm = Helper.getResponseMessageModel(errorMessage, "CLI-APP", datadict);
            HelperKSDialog.switchDialog(rm.getType(), this, rm.getMessage(), new DialogActionCallback());
        }
        return valid;
    }

    private void redirectToMainLogin() {
        Intent intent = new Intent(this,MainLoginActivity.class);
        // Sends switchView as false, the same extra this class reads in switchView.
        intent.putExtra("switchView",false);
        startActivity(intent);
        this.finish();
    }

    protected boolean check3gConnection(){
        ConnectivityManager cm =
          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports whether the network info for type 0 is connected or connecting. When it is not,
        // the 3G_REQUIRE message shows with encryptionID at 101, so the dialog only informs.
        NetworkInfo netInfo = cm.getNetworkInfo(0);
        boolean connected = netInfo != null && netInfo.isConnectedOrConnecting();
        encryptionID = 101;
        if( !connected ){
            KSResponseMessageModel rm = Helper.getResponseMessageModel("3G_REQUIRE","CLI-APP",datadict);
            HelperKSDialog.switchDialog(rm.getType(), this, rm.getMessage(), new DialogActionCallback());
        }

        return connected;

    }

    protected void ksecActivate( final String requestID, String r2) {
        // The keys are derived from the requestID and the r2 returned by the key step. The card
        // number, customer code and unique ID are encrypted with them, while requestID is sent as
        // it is.
        final String keys = Helper.getKSEncryptionKeys(requestID,r2);
        apiParams = new HashMap<>();
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        apiParams.put("cardNo",AuthenHelper.encryptMessage(idCard.getText().toString(), keys));
        apiParams.put("custCode",AuthenHelper.encryptMessage(accountNumber.getText().toString(), keys));
        apiParams.put("reqType","A");
        apiParams.put("uniqueID",AuthenHelper.encryptMessage(Helper.getUniqueID(this), keys));
        apiParams.put("requestID",requestID);

        api.ksecAuthen(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Helper.closeLoadingDialog();
                Helper.log(Log.INFO, "@@@@@@ return object @@@@@@", String.valueOf(json));

                // Non-200 responses only close the loading dialog; no message is shown.
                if(status.getCode() == 200) {
                    try {
                        String responseCode = json.getString("responseCode");
                        if(responseCode.equals("00000")) {
                            // On "00000", the decrypted device ID and the account number are kept
                            // for redirectToSetupNewPassword. If the message entry has a type
                            // above -1, a dialog shows, and its positive click redirects because
                            // encryptionID is still 1 from onClick. Otherwise the redirect happens
                            // at once.
                            MixPanelUtil.getInstance().sendActivation(MainActivate.this,accountNumber.getText().toString(),idCard.getText().toString());

                            String deviceID = json.getString("deviceID");
                            deviceId = AuthenHelper.decryptMessage(deviceID, keys);
                            custCode = accountNumber.getText().toString();

                            KSResponseMessageModel rm = Helper.getResponseMessageModel(responseCode,"RSSO-ACTIVATE",datadict);
                            if(rm.getType() > -1) {
                                HelperKSDialog.switchDialog(rm.getType(), MainActivate.this, rm.getMessage(), new DialogActionCallback());
                            } else {
                                redirectToSetupNewPassword();
                            }
                        }
                        else {
                            // Any other code sets 101 so the dialog only informs. For type 5, the
                            // account number and ID card are saved under ksForgotCustcode and
                            // ksForgotID before the dialog shows.
                            encryptionID = 101;
                            KSResponseMessageModel rm = Helper.getResponseMessageModel(responseCode,"RSSO-ACTIVATE",datadict);
                            if(rm.getType() > -1) {
                                if(rm.getType()==5){
                                    SharedPreferences.Editor editor;
                                    editor = prefs.edit();
                                    editor.putString("ksForgotCustcode",accountNumber.getText().toString());
                                    editor.putString("ksForgotID",idCard.getText().toString());
                                    editor.commit();
                                }
                                HelperKSDialog.switchDialog(rm.getType(), MainActivate.this, rm.getMessage(), new DialogActionCallback());
                            }
                        }
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void redirectToSetupNewPassword() {
        Intent intent = new Intent(this,SetupNewPassword.class);
        intent.putExtra("custCode",custCode);
        intent.putExtra("deviceId",deviceId);
        startActivity(intent);
        this.finish();

    }

    @Override
    public void addPage(Fragment f){
        Helper.log(Log.INFO,"@@@@ addpage @@@@","ADD PAGE");
        // Swaps the fragment in the same free trial container that initFragment fills, again
        // without a back stack entry.
        fragmentManager.beginTransaction().disallowAddToBackStack().replace(R.id.free_trial_wrapper, f).commit();

    }

    public void showWelcomeMessage(){
        // Compares the stored version, as a float, against the app_version string. For example, a
        // stored default of 0 with app_version "2.5" shows WELCOME, and a positive click stores
        // 2.5 so the dialog stays hidden until app_version rises. A non-numeric app_version would
        // throw NumberFormatException.
        double appVersion = Double.parseDouble(getString(R.string.app_version));
        float sharedAppVersion = prefs.getFloat("current_app_version",0);

        if(sharedAppVersion < (float) appVersion) {
            KSResponseMessageModel rm = Helper.getResponseMessageModel(this, "WELCOME","CLI-APP");

            HelperKSDialog.switchDialog(rm.getType(), this, rm.getMessage(), new DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putFloat("current_app_version",(float) appVersion);
                    editor.commit();
                }

                @Override
                public void btnClickCallback(int position) {

                }

                @Override
                public void negativeClickCallback() {

                }
            });
        }
    }

    /**
     * Handles the key response. "00000" with r2 moves on to ksecActivate and keeps the loading
     * dialog open. Other codes close the dialog and show an RSSO-GTR1 message. A non-200 status
     * shows REQUEST_TIMEOUT. JSON errors only close the dialog.
     */
    class KSEncryptionCallback implements KSEncrptionCallback {
        @Override
        public void callback(JSONObject object, String requestID, int statusCode) {
            if (statusCode == 200){
                try{
                    String responseCode = object.getString("responseCode");
                    if (responseCode.equals("00000")) {
                        String r2 = object.getString("r2");
                        // next step
                        ksecActivate(requestID, r2);
                    } else {
                        encryptionID = 101;
                        Helper.closeLoadingDialog();
                        KSResponseMessageModel rm = Helper.getResponseMessageModel(object.getString("responseCode"),"RSSO-GTR1",datadict);
                        if(rm.getType() > -1) {
                            HelperKSDialog.switchDialog(rm.getType(), MainActivate.this, rm.getMessage(), new DialogActionCallback());
                        }
                    }


                }catch (JSONException ex){
                    ex.printStackTrace();
                    Helper.closeLoadingDialog();
                }
            }else{
                Helper.closeLoadingDialog();
                encryptionID = 101;
                KSResponseMessageModel rm = Helper.getResponseMessageModel("REQUEST_TIMEOUT","CLI-APP",datadict);
                HelperKSDialog.switchDialog(rm.getType(), MainActivate.this, rm.getMessage(), new DialogActionCallback());
            }

        }
    }

    class DialogActionCallback implements DialogInterface{

        @Override
        public void positiveClickCallback() {
            // Only a value of 1 proceeds; in this class the flow continues to SetupNewPassword.
            if(encryptionID == 1){
                redirectToSetupNewPassword();

            }
        }

        @Override
        public void btnClickCallback(int position) {

        }

        @Override
        public void negativeClickCallback() {

        }
    }
}
