/*
 * The backup-site login screen builds on the parent MainLoginActivity's layout and fields. It
 * shows a backup notice, hides the forgot-password link and signs in through
 * loginTemporaryPassword. Sign-in runs as a fixed chain: onClick requests an encryption key, and
 * KSEncryptionCallback passes the key and r2 to signIn. signIn posts the encrypted credentials and
 * decrypts the returned token into loginToken, and signInByToken then posts to the LoginURL inside
 * that token. The shared field encryptionId steers each step: 0 lets the key callback go on to
 * signIn, 1 lets a dialog's positive button go on to signInByToken, and 101 marks a step that
 * ended in an error dialog.
 */
package th.ai.ksec.login2phrase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login.Questionare;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class MainLoginActivityBackup extends MainLoginActivity {

    /**
     * Backup notice; initLayout and changeCustomerView make it visible and changeNonCustomerView
     * hides it.
     */
    TextView backupMessage;

    /**
     * The welcome dialog opens only when params exists and holds showMessage set to true; a
     * missing key reads as false, so no dialog appears.
     */
    @Override
    protected void init() {
        super.init();
        if (params != null) {
            if (params.getBoolean("showMessage", false))
                showWelcomeBackupDialog();
        }
    }

    /**
     * Looks up the BACKUP_WELCOME message in the CLI-APP group and shows it with the dialog type
     * stored in the message model; all three button callbacks are empty, so the dialog only
     * informs and never changes the flow.
     */
    private void showWelcomeBackupDialog() {
        KSResponseMessageModel model = Helper.getResponseMessageModel(this, "BACKUP_WELCOME", "CLI-APP");
        HelperKSDialog.switchDialog(model.getType(), this,
                model.getMessage(), new DialogInterface() {
            @Override
            public void positiveClickCallback() {

            }

            @Override
            public void negativeClickCallback() {

            }

            @Override
            public void btnClickCallback(int statusCode) {

            }
        });
    }

    /**
     * Runs the parent layout setup first, then shows the backup notice and hides forgotPwd, so
     * this screen offers no password-reset path.
     */
    @Override
    protected void initLayout() {
        super.initLayout();

        backupMessage = (TextView) findViewById(R.id.backup_message);
        backupMessage.setVisibility(View.VISIBLE);

        forgotPwd.setVisibility(View.GONE);


    }

    /**
     * Every call stores the reported LoginURL in KSConfig.CURRENT_SITE; the value "0" replaces
     * this screen with MainLoginActivity, and any other value keeps the backup login open.
     * getString throws JSONException when LoginURL is absent, and the exception goes to the
     * caller.
     */
    @Override
    protected void checkBackupSiteCallback(JSONObject object) throws JSONException {
        String loginURL = object.getString("LoginURL");
        KSConfig.CURRENT_SITE = loginURL;
        if (loginURL.equals("0")) {
            startActivity(new Intent(this, MainLoginActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // The customer and free-trial buttons switch layouts through the overrides below, which
        // also toggle the backup notice.
        switch (view.getId()) {
            case R.id.customer:
                changeCustomerView();
                break;
            case R.id.free_trial:
                changeNonCustomerView();
                break;
            case R.id.signIn:

                // Sign-in starts only when both fields validate. It shows the loader, resets
                // encryptionId to 0 so KSEncryptionCallback will continue to signIn, and requests
                // a key in mode "S" with the account and password as typed at click time.
                if (validateAccountField(accountNumber.getText().toString())
                        && validatePasswordField(password.getText().toString())) {
                    Helper.showLoadingDialog(this);
                    encryptionId = 0;
                    ksecAuthenRequestEncryptionKey("S", new KSEncryptionCallback(
                            accountNumber.getText().toString(),password.getText().toString()));

                }
                break;
        }
    }

    /**
     * Hides the backup notice after the parent switches to the non-customer layout.
     */
    @Override
    protected void changeNonCustomerView() {
        super.changeNonCustomerView();

        backupMessage.setVisibility(View.GONE);
    }

    /**
     * Shows the backup notice again after the parent switches back to the customer layout.
     */
    @Override
    protected void changeCustomerView() {
        super.changeCustomerView();

        backupMessage.setVisibility(View.VISIBLE);
    }



    /**
     * Derives the request key from encryptKey and r2, encrypts custCode, password and the device
     * ID with it, and sends encryptKey itself as requestID next to the plain IP. apiEncryptKey is
     * final because the response callback reuses it to decrypt the token.
     */
    @Override
    protected void signIn(final String encryptKey, String r2,
                          String custCode, String pwd) {

        final String apiEncryptKey = Helper.getKSEncryptionKeys(encryptKey, r2);
        apiParams = new HashMap<>();
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("custCode", AuthenHelper.encryptMessage(custCode, apiEncryptKey));
        apiParams.put("password", AuthenHelper.encryptMessage(pwd, apiEncryptKey));
        apiParams.put("deviceID", AuthenHelper.encryptMessage(Helper.getUniqueID(this),
                apiEncryptKey));
        apiParams.put("requestID", encryptKey);

        api.loginTemporaryPassword(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Any status other than 200 is shown as a request timeout.
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@@ backupSigninCallback @@@@@", object.toString());
                    try {
                        String responseCode = object.getString("responseCode");

                        // On "00000" the cookies are kept first so later requests carry the
                        // session, and the decrypted token string goes into loginToken for
                        // signInByToken to parse.
                        if (responseCode.equals("00000")) {

                            //set http header field cookie
                            api.keepCookiesKS(status.getCookies(), status.getHeaders());

                            JSONObject data = object.getJSONObject("data");
                            loginToken = AuthenHelper.decryptMessage(data.getString("token"),
                                    apiEncryptKey);

                            // Stores custCode and the literal "temporary" as ksToken rather than
                            // the decrypted token; commit writes synchronously.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("ksCustcode", custCode);
                            editor.putString("ksToken", "temporary");

                            editor.commit();

                            //show message
                            KSResponseMessageModel model = Helper.getResponseMessageModel(MainLoginActivityBackup.this, "00000", "KSEC-SIGNINBYPWD");
                            // A message type above -1 means a dialog is configured: encryptionId
                            // becomes 1 so the dialog's positive button continues to
                            // signInByToken. Otherwise the token sign-in starts at once.
                            if (model.getType() > -1) {
                                encryptionId = 1;
                                HelperKSDialog.switchDialog(model.getType(),
                                        MainLoginActivityBackup.this, model.getMessage(),
                                        new DialogActionCallback());
                            } else {
                                signInByToken();
                            }

                        } else {
                            // Any other response code ends the chain: the loader closes, and
                            // encryptionId 101 makes DialogActionCallback do nothing. A dialog
                            // appears only if a message exists for that code.
                            Helper.closeLoadingDialog();
                            encryptionId = 101;

                            KSResponseMessageModel model = Helper.getResponseMessageModel(MainLoginActivityBackup.this, responseCode, "KSEC-SIGNINBYPWD");
                            Log.d("BaseActivity", "callback() called with url = [" + url + "], object = [" + object + "], status = [" + status + "], message = " + model.getMessage());
                            if (model.getType() > -1) {
                                HelperKSDialog.switchDialog(model.getType(),
                                        MainLoginActivityBackup.this,
                                        model.getMessage(),
                                        new DialogActionCallback());
                            }

                        }

                    } catch (JSONException e) {
                        onException(e);
                    }
                } else {
                    showRequestTimeoutDialog();
                }
            }
        });

    }

    /**
     * Opens MainActivateBackup with switchView set to false and closes this screen.
     */
    private void redirectToMainActivateBackup() {
        Intent intent = new Intent(this, MainActivateBackup.class);
        intent.putExtra("switchView", false);
        startActivity(intent);
        finish();
    }


    /**
     * loginToken must hold a JSON object with a LoginURL. The split at '?' keeps only the part
     * before the first '?', so "a/b?x=1" becomes "a/b". The parameters from
     * prepareSignInByTokenParams are sent there through a new AQuery instead of the api object.
     */
    @Override
    protected void signInByToken() throws JSONException {

        JSONObject jToken = new JSONObject(loginToken);
        String loginURL = jToken.getString("LoginURL");
        String[] url = loginURL.split("\\?");
        loginURL = url[0];
        apiParams = prepareSignInByTokenParams();


        AQuery aq = new AQuery(this);
        aq.ajax(loginURL, apiParams, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.log(Log.INFO, "@@@@@@ signInByToken @@@@@@", String.valueOf(object));
                if (status.getCode() == 200) {
                    try {
                        // On 200 the cookies are kept through keepCookies rather than
                        // keepCookiesKS. Configuration and the login model are then set before the
                        // follow-up checks run in this order.
                        api.keepCookies(status.getCookies(), status.getHeaders());
                        changeConfigure();
                        initLoginDataModel(object);

                        // additional function
                        getInboxbadge();
                        checkQuestionare(object);
                        checkLastStockAdd();
                        checkStockUpdate();

                    } catch (JSONException e) {
                        onException(e);
                    }
                } else {
                    showRequestTimeoutDialog();
                }
            }
        });
    }

    /**
     * Closes the loader, sets result 500 and makes the sign-in button unclickable while this
     * screen finishes. isQuestionare decides between Questionare and MainActivity.
     */
    @Override
    protected void redirectToMainActivity() {
        Helper.closeLoadingDialog();

        setResult(500);

        signInBtn.setClickable(false);

        if (!isQuestionare) {
            startActivityForResult(new Intent(MainLoginActivityBackup.this, MainActivity.class), 100);
            finish();
        } else {
            startActivity(new Intent(MainLoginActivityBackup.this, Questionare.class));
            finish();
        }

    }

    /**
     * Holds the typed credentials until the encryption key arrives. Only encryptionId 0 continues
     * to signIn, and a response code other than "00000" closes the loading dialog.
     */
    class KSEncryptionCallback implements KSEncrptionCallback {
        /**
         * Values captured at click time, so edits made while the key request runs don't change
         * what signIn sends.
         */
        String custCode;
        String password;

        public KSEncryptionCallback(String custCode, String password) {
            this.custCode = custCode;
            this.password = password;
        }

        /**
         * For status 200 with "00000" it reads r2 and, only while encryptionId is still 0, passes
         * it with the key to signIn. Any other encryptionId falls through the switch and the chain
         * stops there.
         */
        @Override
        public void callback(JSONObject object, String encryptKey, int status) {
            if (status == 200) {
                try {
                    String responseCode = object.getString("responseCode");

                    if (responseCode.equals("00000")) {

                        String r2 = object.getString("r2");

                        switch (encryptionId) {
                            case 0:
                                signIn(encryptKey, r2, custCode, password);
                                break;
                        }
                    } else {
                        Helper.closeLoadingDialog();
                        encryptionId = 101;

                        KSResponseMessageModel model = Helper.getResponseMessageModel(MainLoginActivityBackup.this, responseCode, "KSEC-SIGNINBYPWD");
                        if (model.getType() > -1) {
                            HelperKSDialog.switchDialog(model.getType(),
                                    MainLoginActivityBackup.this, model.getMessage(),
                                    new DialogActionCallback());
                        }
                    }

                } catch (JSONException e) {
                    onException(e);
                }

            } else {
                // A non-200 status ends the chain the same way, but shows the REQUEST_TIMEOUT
                // message from the CLI-APP group, looked up through datadict.
                Helper.closeLoadingDialog();
                encryptionId = 101;

                KSResponseMessageModel model = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
                HelperKSDialog.switchDialog(model.getType(),
                        MainLoginActivityBackup.this, model.getMessage(), new DialogActionCallback());
            }
        }
    }

    /**
     * Every dialog in the sign-in chain uses this callback. Only the positive button acts, and
     * only when encryptionId is 1, by continuing to signInByToken; a JSONException there is
     * printed and nothing further runs.
     */
    class DialogActionCallback implements DialogInterface {
        @Override
        public void positiveClickCallback() {
            switch (encryptionId) {
                case 1:
                    try {
                        signInByToken();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void negativeClickCallback() {

        }

        @Override
        public void btnClickCallback(int statusCode) {

        }
    }
}
