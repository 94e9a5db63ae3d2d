/*
 * Lets a signed-in customer change their password: on submit it checks the new password's format,
 * then that the new and confirm fields match, then that the current password is filled in. Each
 * failed check shows a message looked up in the "ksecResponseMessage" table held in prefs. When
 * all checks pass it shows a loading dialog and asks ksecRequestEncryptionUAT for a key session.
 * Its callback hands the request ID and key to changePassword, which encrypts the fields and sends
 * them. The shared encryptionID field decides what the dialog's positive button does afterwards.
 */
package th.ai.norlenia.mainpage.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.ksec.login2phrase.KSEncrptionCallback;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class KSChangePasswordCustomer extends BaseActivity {

    EditText currentPass;
    EditText newPass;
    EditText confirmPass;
    RelativeLayout submit;
    /**
     * Message table parsed from prefs in init and passed to every Helper.getResponseMessageModel
     * call; if the stored text is not valid JSON the exception is printed and this stays null.
     */
    JSONObject datadict;

    /**
     * Action for the next dialog's positive button: 1 closes the screen, 102 logs out, and any
     * other value (the code uses 101) only dismisses the dialog.
     */
    int encryptionID = 0;

    ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_change_password);


        init();

    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);


        // prefs must be assigned on the line above before this read.
        try {
            datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        initLayout();
    }

    private void initLayout() {

        currentPass = (EditText) findViewById(R.id.current_password);
        newPass = (EditText) findViewById(R.id.new_password);
        confirmPass = (EditText) findViewById(R.id.confirm_new_password);
        submit = (RelativeLayout) findViewById(R.id.submit);

        backBtn = (ImageButton) findViewById(R.id.backBtn);

        // The activity is the listener for both views; onClick tells them apart by view id.
        backBtn.setOnClickListener(this);
        submit.setOnClickListener(this);

    }


    /**
     * Exact, case-sensitive comparison of the new and confirm fields; a mismatch shows the
     * PWD_MISSMATCH message.
     */
    private boolean validatePasswordMatch() {

        boolean match = false;

        String newPassString = newPass.getText().toString();
        String confirmPassString = confirmPass.getText().toString();


        // 101 makes the error dialog's OK button only dismiss, leaving the user on the screen to
        // retry.
        encryptionID = 101;

        if (newPassString.equals(confirmPassString)) {
            match = true;
        } else {

            Helper.log(Log.INFO,"@@@@ a @@@@", "#####");
            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel("PWD_MISSMATCH", "CLI-APP", datadict);
            HelperKSDialog.switchDialog(responseMessageModel.getType(), KSChangePasswordCustomer.this, responseMessageModel.getMessage(), new DialogActionCallback());

        }


        return match;
    }


    /**
     * An empty new password gives PWD_EMPTY; a non-empty one that fails either the length check or
     * the alphanumeric check gives PWD_INVALID. Only the new field is checked here, and the
     * confirm field is covered by the match check.
     */
    private boolean validatePasswordField() {

        boolean valid = false;

        String newPassString = newPass.getText().toString();

        encryptionID = 101;

        String responseCode = "";

        if (newPassString.equals("")) {

            responseCode = "PWD_EMPTY";

        } else if (ValidateHelperKS.checkPasswordLength(newPassString) && ValidateHelperKS.isAlphaNumeric(newPassString)) {
            valid = true;
        } else {

            responseCode = "PWD_INVALID";

        }


        if (!valid) {
            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(responseCode, "CLI-APP", datadict);
            HelperKSDialog.switchDialog(responseMessageModel.getType(), this, responseMessageModel.getMessage(), new DialogActionCallback());
        }


        return valid;
    }


    /**
     * Only checks that the current password is present; whether it is correct is decided by the
     * server in changePassword.
     */
    private boolean validateCurrentPassword() {

        boolean valid = false;

        String currentPassString = currentPass.getText().toString();

        encryptionID = 101;

        if (ValidateHelperKS.checkFieldEmpty(currentPassString)) {
            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel("PWD_EMPTY", "CLI-APP", datadict);


            HelperKSDialog.switchDialog(responseMessageModel.getType(), this, responseMessageModel.getMessage(), new DialogActionCallback());
        } else {
            valid = true;
        }

        return valid;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.submit:

                // pass validate
                if (validatePasswordField() && validatePasswordMatch() && validateCurrentPassword()) {
                    Helper.showLoadingDialog(this);
                    // Set to 1 before the request so that, if the change succeeds and a success
                    // dialog is shown, its OK button closes the screen; error paths later replace
                    // it with 101 or 102.
                    encryptionID = 1;
                    ksecRequestEncryptionUAT(new KSEncryptionCallback());
                }


                break;
        }
    }


    class KSEncryptionCallback implements KSEncrptionCallback {

        @Override
        public void callback(JSONObject json, String requestID, int statusCode) {
            // A 200 with responseCode "00000" goes on to changePassword, which closes the loading
            // dialog. Any other answer closes it here and shows the message for its code.
            if (statusCode == 200) {
                try {
                    Helper.log(Log.INFO,"@@@@@ encrption callback @@@@@", json.optString("responseCode"));
                    if (json.getString("responseCode").equals("00000")) {
                        // The r2 value is combined with requestID into the key that changePassword
                        // uses for encryption and for decrypting the reply.
                        String randomKey = json.getString("r2");
                        changePassword(requestID, randomKey);
                    } else {
                        Helper.closeLoadingDialog();
                        encryptionID = 101;
                        KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(json.getString("responseCode"), "KSEC-GTR1", datadict);
                        HelperKSDialog.switchDialog(responseMessageModel.getType(), KSChangePasswordCustomer.this, responseMessageModel.getMessage(), new DialogActionCallback());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Helper.closeLoadingDialog();

                encryptionID = 101;

                KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
                HelperKSDialog.switchDialog(responseMessageModel.getType(), KSChangePasswordCustomer.this, responseMessageModel.getMessage(), new DialogActionCallback());
            }

        }
    }


    /**
     * Builds the request with ip, requestDateTime and requestID sent as they are, while custCode,
     * deviceID, all three password fields and uniqueID are encrypted with preKey. The same preKey
     * later decrypts the deviceID in the reply.
     */
    private void changePassword(String requestID, String randomKey) {
        String preKey = Helper.getKSEncryptionKeys(requestID, randomKey);

        apiParams = new HashMap<String, Object>();
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        apiParams.put("custCode", AuthenHelper.encryptMessage(prefs.getString("ksCustcode", ""), preKey));
        apiParams.put("deviceID", AuthenHelper.encryptMessage(prefs.getString("ksDeviceId", ""), preKey));
        apiParams.put("oldPassword", AuthenHelper.encryptMessage(currentPass.getText().toString(), preKey));
        apiParams.put("newPassword", AuthenHelper.encryptMessage(newPass.getText().toString(), preKey));
        apiParams.put("confirmNewPassword", AuthenHelper.encryptMessage(confirmPass.getText().toString(), preKey));
        apiParams.put("requestID", requestID);
        apiParams.put("uniqueID", AuthenHelper.encryptMessage(Helper.getUniqueID(this), preKey));


        api.ksecChangePassword(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Closed first, whatever the status, because the loading dialog has been open
                // since submit.
                Helper.closeLoadingDialog();

                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@@@ changePassword callback @@@@@@@@@", json.toString());
                    try {
                        if (json.getString("responseCode").equals("00000")) {

                            // The server returns an encrypted device ID, which replaces the stored
                            // ksDeviceId.
                            String deviceID = AuthenHelper.decryptMessage(json.getString("deviceID"), preKey);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("ksDeviceId", deviceID);

                            editor.commit();

                            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel("00000", "RSSO-CHANGEPWD", datadict);

                            // A type above -1 shows the success dialog; encryptionID is still 1
                            // from submit, so OK closes the screen. Otherwise the screen closes at
                            // once.
                            if (responseMessageModel.getType() > -1) {
                                HelperKSDialog.switchDialog(responseMessageModel.getType(), KSChangePasswordCustomer.this, responseMessageModel.getMessage(), new DialogActionCallback());
                            } else {
                                finish();
                            }


                        } else {
                            Helper.log(Log.INFO,"@@@@@@@@@@@", json.getString("responseCode"));
                            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(json.getString("responseCode"), "RSSO-CHANGEPWD", datadict);

                            // An error whose type is -1 or lower shows nothing. Type 3 sets 102 so
                            // that OK logs the user out, and any other type sets 101 so that OK
                            // only dismisses.
                            if (responseMessageModel.getType() > -1) {

                                if (responseMessageModel.getType() == 3) {
                                    encryptionID = 102;
                                } else {
                                    encryptionID = 101;
                                }
                                HelperKSDialog.switchDialog(responseMessageModel.getType(), KSChangePasswordCustomer.this, responseMessageModel.getMessage(), new DialogActionCallback());
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });


    }


    /**
     * Every dialog on this screen uses this callback; only the positive button acts, and it reads
     * encryptionID when clicked.
     */
    class DialogActionCallback implements DialogInterface {

        @Override
        public void positiveClickCallback() {

            switch (encryptionID) {
                case 1:
                    finish();
                    break;

                case 102:
                    logoutKS();
                    break;

                default:
                    break;

            }

        }

        @Override
        public void btnClickCallback(int i) {

        }

        @Override
        public void negativeClickCallback() {

        }
    }
}
