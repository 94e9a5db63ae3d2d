/*
 * Decides which screen opens first at app start. onCreate checks the network, then init creates
 * the Api and prefs and runs the app-update check; processAfterUpdateApp goes on to
 * checkBackupSite, which stores LoginURL and calls process. process resumes a saved session when a
 * cookie_key is stored; otherwise it reloads the response-message table and routes by the
 * first-run flag and LoginURL. A resumed session passes the login-status check, the cookie login
 * and member-id registration before MainActivity opens, and a failure at any of these steps falls
 * back to getResponseMessage.
 */
package th.ai.ksec.login2phrase;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.LoginHelper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.dialog.AgreementDialog;

public class PreLoginActivity extends BaseActivity implements AgreementDialog.AgreementDialogListener {

    /**
     * Set by checkBackupSite; "0" makes switchView open MainLoginActivity, and any other value,
     * the empty default included, opens the backup flow.
     */
    String loginURL = "";
    /**
     * Counts failed response-message requests in the current run; set back to 0 when the retry
     * dialog opens.
     */
    int retryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_prelogin);

        // Without a network the connection dialog shows instead of init, and its Retry button
        // checks the network again.
        if (!isNetworkConnected()) {
            retryDialog();
        }else{
            init();
        }
    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),MODE_PRIVATE);

        checkAutoUpdateApp(true);
    }

    /**
     * Opens MainActivateBackup with showMessage set to true and closes this screen.
     */
    private void redirectBackupFlow() {
        Intent intent = new Intent(this, MainActivateBackup.class);
        intent.putExtra("showMessage", true);
        startActivity(intent);
        finish();
    }


    /**
     * On 200 it stores LoginURL both here and in KSConfig.CURRENT_SITE, then calls process. A
     * non-200 status opens the retry dialog in mode 0, which reruns the update check and so this
     * request; a JSONException is only printed and nothing further runs.
     */
    private void checkBackupSite() {
        api.checkBackUpSiteKS(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d("BaseActivity", "callback() called with url = [" + url + "], object = [" + object + "], status = [" + status.getCode() + "]");

                if (status.getCode() == 200) {

                    try {
                        loginURL = object.getString("LoginURL");
                        KSConfig.CURRENT_SITE = loginURL;

                        process();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    retryDialog(0);
                }
            }
        });
    }

    /**
     * Requests the device token, then picks a path: a stored, non-empty cookie_key resumes the
     * session, and anything else starts fresh.
     */
    @Override
    protected void process() {

        Helper.getDeviceToken(this);

        if (prefs.contains("cookie_key") && !prefs.getString("cookie_key", "").equals("")) {
            resumeKSWithCookie();
        } else {
            getResponseMessage();
        }

    }

    /**
     * Clears both cookie stores first so a fresh start carries no old session. On 200 it saves IP
     * into AppConfig.CURRENT_IP, caches the whole response under ksecResponseMessage and removes
     * both stored cookie keys, so the next launch won't try to resume. A failed request retries at
     * once: failures 1 to 5 each send a new request, and the sixth resets retryCount and shows the
     * retry dialog in mode 1, for six attempts per run.
     */
    private void getResponseMessage() {
        Api.clearCookies();
        Api.clearKSCookies();

        api.ksecResponseCodeMessage(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {

                        Helper.log(Log.INFO, "@@@@@ Response message @@@@@@@", object.toString());
                        AppConfig.CURRENT_IP = object.getString("IP");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("ksecResponseMessage", object.toString());
                        editor.remove("cookie_key");
                        editor.remove("ks_cookie_key");
                        editor.commit();

                        switchView();

                    } catch (JSONException e) {
                        Helper.closeLoadingDialog();
                        e.printStackTrace();
                    }
                } else {
                    retryCount++;
                    if (retryCount < 6) {
                        getResponseMessage();
                    } else {
                        retryCount = 0;
                        retryDialog(1);
                    }
                }
            }
        });
    }

    /**
     * isFirstTime defaults to true, so a device with no stored flag gets ScreenDisclaimer. Once
     * the flag is false, LoginURL chooses between MainLoginActivity for "0" and the backup flow.
     */
    private void switchView() {
        Helper.closeLoadingDialog();
        if (!prefs.getBoolean("isFirstTime",true)) {
            if (loginURL.equals("0")) {
                redirectToMainLogin();
            } else {
                redirectBackupFlow();
            }
        }else{
            openScreenDisclaimer();
        }
    }

    private void openScreenDisclaimer() {
        startActivity(new Intent(this,ScreenDisclaimer.class));
        finish();
    }

    private void openAgreementDialog() {
        AgreementDialog dialog = new AgreementDialog();
        dialog.setAgreementDialogListener(this);
        dialog.show(getSupportFragmentManager(), "agreementDialog");

    }



    private void redirectToMainActivate() {
        startActivity(new Intent(this, MainActivate.class));
        finish();
    }

    private void redirectToMainLogin() {
        startActivity(new Intent(this, MainLoginActivity.class));
        finish();
    }

    private void redirectToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * postCallback yields an error code for the response. A non-zero code or a non-200 status
     * falls back to getResponseMessage, which drops the saved session; code 0 builds the login
     * model and checks the questionnaire flag before the member id is registered.
     */
    private void resumeWithCookie() {

        api.loginWithCookies(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (status.getCode() == 200) {

                    Helper.log(Log.INFO, "@@@@ resumeWithCookie @@@@", object.toString());

                    try {
                        int errorCode = postCallback(object);
                        if (errorCode != 0) {
                            getResponseMessage();

                        } else {

                            LoginDataModel loginDataModel = LoginHelper.initLoginDataModel(object , PreLoginActivity.this);
                            LoginHelper.checkQuestionare(object);
                            registerMemberId(loginDataModel);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    getResponseMessage();
                }

            }
        });
    }

    /**
     * Only "00000" continues: it loads the inbox badge and last-stock data, sets up MixPanelUtil
     * with the model, sends the app-open event and opens MainActivity. Any other code or status
     * starts fresh through getResponseMessage.
     */
    private void registerMemberId(final LoginDataModel loginDataModel) {
        apiParams = prepareRegisterMemberIdParams(loginDataModel);
        api.ksecRegisterMemberId(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200){
                    try {
                        String responseCode = object.getString("responseCode");
                        if(responseCode.equals("00000")){
                            LoginHelper.getInboxbadge(PreLoginActivity.this);
                            LoginHelper.checkLastStockAdd(PreLoginActivity.this);
                            MixPanelUtil.getInstance().init(PreLoginActivity.this,loginDataModel);
                            MixPanelUtil.getInstance().sendAppOpen(PreLoginActivity.this,loginDataModel.getUsername());
                            redirectToMainActivity();
                        }else{
                            getResponseMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    getResponseMessage();
                }

            }
        });
    }

    /**
     * A rightGroup above 0 gives custType "C" with only the member id. Zero or below gives "N"
     * plus the username as avaEmail; rightGroup 2, for example, yields {avaMemberId, custType=C}.
     */
    private HashMap<String, Object> prepareRegisterMemberIdParams(LoginDataModel loginDataModel) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("avaMemberId",loginDataModel.getId());
        if(loginDataModel.getRightGroup() > 0){
            params.put("custType","C");
        }else{
            params.put("custType","N");
            params.put("avaEmail",loginDataModel.getUsername());
        }

        return  params;
    }

    /**
     * Shows the loader, then checks the login status. A 200 keeps the returned cookies, any other
     * status clears the KS cookies, and in either case resumeWithCookie runs next.
     */
    private void resumeKSWithCookie() {

        Helper.showLoadingDialog(this);

        api.ksecCheckLoginStatus(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {

                    Helper.log(Log.INFO, "@@@@ resumeKS @@@@", object.toString());
                    api.keepCookiesKS(status.getCookies(), status.getHeaders());

                } else {
                    Api.clearKSCookies();
                }
                resumeWithCookie();
            }
        });
    }

    /**
     * Mode 0 comes from checkBackupSite and restarts from the update check; any other mode, such
     * as 1 from getResponseMessage, repeats only the response-message request. The dialog can't be
     * dismissed without a button, and Cancel closes the activity.
     */
    protected void retryDialog(final int mode) {
        new AlertDialog.Builder(this)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage("Request Timeout"+"\n"+ "Please Try Again")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.retry),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                if (mode != 0) {
                                    getResponseMessage();
                                } else {
                                    checkAutoUpdateApp(true);
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                finish();
            }
        })
                .show();
    }


    /**
     * Reruns process for any request and result code, so returning from a started activity goes
     * through the routing again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        process();
    }

    /**
     * Continues from the update check into the backup-site lookup.
     */
    @Override
    protected void processAfterUpdateApp() {
        checkBackupSite();
    }

    /**
     * Connection dialog: Retry checks the network again and either reopens this dialog or runs
     * init, and Cancel closes the activity.
     */
    @Override
    protected void retryDialog() {
        new AlertDialog.Builder(this)
            .setTitle("Connection error")
            .setMessage(getString(R.string.unable_to_connect_internet))
            .setCancelable(false)
            .setPositiveButton("Retry",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialogInterface, int i) {
                            if(!isNetworkConnected()){
                                retryDialog();
                            }else{
                                init();
                            }
                        }
                    })
            .setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    PreLoginActivity.this.finish();
                }
            })
            .create()
            .show();
    }

    /**
     * Agreeing opens MainLoginActivity; both answers close this screen.
     */
    @Override
    public void onFinishAgreementDialog(boolean isAgreed) {
        if(isAgreed){
            startActivity(new Intent(this, MainLoginActivity.class));
        }

        finish();
    }
}
