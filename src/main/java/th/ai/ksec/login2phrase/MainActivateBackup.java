/*
 * Runs the activation screen against the backup site: it shows a backup notice and requests a
 * temporary password instead of activating. It reuses MainActivate's init, layout, tabs and
 * validators, and overrides the site check to return to MainActivate when LoginURL is "0". Its
 * nested KSEncryptionCallback and DialogActionCallback shadow the parent's, so dialogs created
 * here lead to MainLoginActivityBackup. Dialogs from the inherited validators use the parent's
 * callback and stay inert, because those validators set encryptionID to 101.
 */
package th.ai.ksec.login2phrase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class MainActivateBackup extends MainActivate {

    TextView backupMessage;

    @Override
    protected void init() {
        // super.init runs this class's initLayout and then switchView, so backupMessage is
        // assigned before the overridden tab methods use it.
        super.init();
        if(params != null){
            // The welcome dialog shows only when the screen is launched with showMessage true, as
            // MainActivate does when switching here, and only while KSConfig.IS_SIGNOUT is false.
            if(params.getBoolean("showMessage",false)){
                if(!KSConfig.IS_SIGNOUT) {
                    KSConfig.IS_SIGNOUT = false;
                    showWelcomeBackupDialog();
                }
            }
        }
    }

    @Override
    protected void checkBackupStieCallback(JSONObject json) throws JSONException {
        // Mirrors the parent's check in the other direction; MainActivate is started without
        // extras.
        KSConfig.CURRENT_SITE = json.getString("LoginURL");
        if(KSConfig.CURRENT_SITE.equals("0")){
            Intent intent = new Intent(this,MainActivate.class);
            startActivity(intent);
            this.finish();
        }
    }

    private void showWelcomeBackupDialog() {
        KSResponseMessageModel rm = Helper.getResponseMessageModel(this, "BACKUP_WELCOME","CLI-APP");

        // All three callbacks are empty, so no button leads to further action here.
        HelperKSDialog.switchDialog(rm.getType(), this, rm.getMessage(), new DialogInterface() {
            @Override
            public void positiveClickCallback() {

            }

            @Override
            public void btnClickCallback(int position) {

            }

            @Override
            public void negativeClickCallback() {

            }
        });
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        backupMessage = (TextView) findViewById(R.id.backup_message);
        // Visible from the start; the overridden tab methods then show it with the customer tab
        // and hide it with the free trial tab.
        backupMessage.setVisibility(View.VISIBLE);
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
            // Same validation as the parent, but the key request goes through
            // ksecAuthenRequestEncryptionKey with "A", and the KSEncryptionCallback named here is
            // this class's own.
            case R.id.activate:
                if (validateAccountField()) {
                    if (validateIDCardField()) {
                        Helper.showLoadingDialog(this);
                        encryptionID = 1;
                        ksecAuthenRequestEncryptionKey("A",new KSEncryptionCallback());
                    }
                }
                break;

            case R.id.clickHere:
                // Goes to MainLoginActivityBackup instead of MainLoginActivity.
                redirectToMainLoginBackup();
                break;
        }

    }

    @Override
    protected void changeNonCustomerView() {
        super.changeNonCustomerView();
        backupMessage.setVisibility(View.GONE);
    }

    @Override
    protected void changeCustomerView() {
        super.changeCustomerView();
        backupMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void ksecActivate( final String requestID, String r2) {
        // Uses the same key derivation as the parent but requests a temporary password. The unique
        // ID is encrypted twice, as deviceID and as uniqueID, and no requestDateTime or reqType is
        // sent.
        final String keys = Helper.getKSEncryptionKeys(requestID,r2);
        apiParams = new HashMap<>();
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("cardNo",AuthenHelper.encryptMessage(idCard.getText().toString(), keys));
        apiParams.put("custCode",AuthenHelper.encryptMessage(accountNumber.getText().toString(), keys));
        apiParams.put("deviceID",AuthenHelper.encryptMessage(Helper.getUniqueID(this), keys));
        apiParams.put("uniqueID",AuthenHelper.encryptMessage(Helper.getUniqueID(this), keys));
        apiParams.put("requestID",requestID);

        api.requestTemporaryPassword(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A non-200 status closes the loading dialog and shows the request timeout message.
                if(status.getCode() == 200) {
                    try {
                        String responseCode = json.getString("responseCode");
                        if(responseCode.equals("00000")) {
                            // On "00000", the masked email from data replaces "[Email]" in the
                            // KSEC-REQPWD message, and the account number is saved under
                            // ksCustcode. encryptionID becomes 1, so a positive click goes to
                            // MainLoginActivityBackup. Without a message type the redirect happens
                            // at once.
                            String email = json.getJSONObject("data").getString("maskedEmail");

                            KSResponseMessageModel rm = Helper.getResponseMessageModel(MainActivateBackup.this,"00000","KSEC-REQPWD");
                            SharedPreferences.Editor editor;
                            editor = prefs.edit();
                            editor.putString("ksCustcode",accountNumber.getText().toString());
                            editor.commit();

                            if(rm.getType() > -1) {
                                encryptionID = 1;

                                HelperKSDialog.switchDialog(rm.getType(), MainActivateBackup.this, rm.getMessage().replace("[Email]",email), new DialogActionCallback());
                            }else{
                                redirectToMainLoginBackup();
                            }
                        }else {
                            // Other codes close the loading dialog, set 101, and show the
                            // KSEC-REQPWD message for that code when its type is above -1.
                            Helper.closeLoadingDialog();
                            encryptionID = 101;
                            KSResponseMessageModel rm = Helper.getResponseMessageModel(MainActivateBackup.this,json.getString("responseCode"),"KSEC-REQPWD");
                            if(rm.getType() > -1) {

                                HelperKSDialog.switchDialog(rm.getType(), MainActivateBackup.this, rm.getMessage(), new DialogActionCallback());
                            }
                        }
                    } catch(JSONException e) {
                        Helper.closeLoadingDialog();
                        e.printStackTrace();
                    }
                }else {
                    Helper.closeLoadingDialog();
                    encryptionID = 101;
                    KSResponseMessageModel rm = Helper.getResponseMessageModel("REQUEST_TIMEOUT","CLI-APP",datadict);
                    HelperKSDialog.switchDialog(rm.getType(), MainActivateBackup.this, rm.getMessage(), new DialogActionCallback());
                }
            }
        });
    }
    private void redirectToMainLoginBackup() {
        // Closes any loading dialog before leaving, because the "00000" path in ksecActivate
        // reaches here without closing it.
        Helper.closeLoadingDialog();
        Intent intent = new Intent(this,MainLoginActivityBackup.class);
        intent.putExtra("switchView",false);
        startActivityForResult(intent,100);
        this.finish();
    }
    class KSEncryptionCallback implements KSEncrptionCallback {
        @Override
        public void callback(JSONObject object, String requestID, int statusCode) {
            // Unlike the parent's callback, a key response other than "00000" closes the loading
            // dialog without showing a message. A non-200 status shows REQUEST_TIMEOUT with
            // encryptionID at 101.
            if (statusCode == 200){
                try{
                    Helper.log(Log.INFO,"@@@@@ encrption callback @@@@@", object.toString());
                    String responseCode = object.getString("responseCode");
                    if (responseCode.equals("00000")) {
                        String r2 = object.getString("r2");
                        // next step
                        ksecActivate(requestID, r2);
                    }else {
                        Helper.closeLoadingDialog();
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    Helper.closeLoadingDialog();
                }
            }else {
                Helper.closeLoadingDialog();
                encryptionID = 101;
                KSResponseMessageModel rm = Helper.getResponseMessageModel("REQUEST_TIMEOUT","CLI-APP",datadict);
                HelperKSDialog.switchDialog(rm.getType(), MainActivateBackup.this, rm.getMessage(), new DialogActionCallback());
            }
        }
    }

    class DialogActionCallback implements DialogInterface {

        @Override
        public void positiveClickCallback() {
            // Here a value of 1 leads to MainLoginActivityBackup rather than SetupNewPassword.
            if (encryptionID == 1) {
                redirectToMainLoginBackup();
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
