/*
 * Verifies a one-time password for the username kept in shared preferences, then signs the user
 * in. init reads the username, password and mobile number from preferences. With no stored number
 * it first fetches the number by email, and that callback then requests an OTP. A successful
 * submit logs in with the stored password, or opens MainLoginActivity when none is stored. A
 * successful login saves the login data and starts badge and stock-reference fetches. It then
 * either opens MainActivity at once or runs InitStock, which builds the shared progress dialog and
 * starts postUpdate to load stock data before opening MainActivity.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AsyncProcessCallBack;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class OTP extends BaseActivity {
    private TextView mobileno;
    private EditText otp;
    private TextView requestOTP;
    private Button submit;
    private ImageButton menuBack;
    private TextView editMobileNo;

    /**
     * mobilenum holds the full stored number; mobilenumText is the masked form shown on screen,
     * and it stays null when no number is stored.
     */
    private String mobilenum;
    private String mobilenumText;

    private String username;
    private String password;
    private LoginDataModel loginDataModel;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_otp);

        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        // Every preference this class reads or writes goes through this file, named by the
        // config_key string.
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        params = getIntent().getExtras();
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        mobilenum = prefs.getString("ksec_mobile", "");
        if (!mobilenum.equals("")) {
            // Keeps the first seven characters and appends XXX, so a ten-character number shows as
            // its first seven characters followed by XXX. The stored value needs at least seven
            // characters, or substring throws.
            mobilenumText = mobilenum.substring(0, 7) + "XXX";
        } else {
            // The lookup is asynchronous. Its callback writes to mobileno, which initElement
            // assigns just below.
            requestMobileNum();
        }
        initElement();
        initElementClickEvent();

    }

    private void initElement() {
        otp = (EditText) findViewById(R.id.otp);
        mobileno = (TextView) findViewById(R.id.mobile_num_txt);
        requestOTP = (TextView) findViewById(R.id.request_otp);
        editMobileNo = (TextView) findViewById(R.id.edit_mobile_number);
        submit = (Button) findViewById(R.id.submit);
        menuBack = (ImageButton) findViewById(R.id.menuBack);

        // With no stored number, mobilenumText is null and the field shows nothing until
        // requestMobileNumCallback fills in the unmasked number from the server.
        mobileno.setText(mobilenumText);
    }

    private void initElementClickEvent() {
        requestOTP.setOnClickListener(this);
        editMobileNo.setOnClickListener(this);
        submit.setOnClickListener(this);
        menuBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.request_otp:
                requestOTP();
                break;
            case R.id.menuBack:
                finish();
                break;
        }
    }

    private void requestMobileNum() {
        Helper.showLoadingDialog(this);
        // apiParams gets a fresh map for each request, so keys from an earlier call do not carry
        // over.
        apiParams = new HashMap<String, Object>();
        apiParams.put("email", username);
        api.ksecLoadMobileByEmail(apiParams, new requestMobileNumCallback());
    }

    private void requestOTP() {
        Helper.showLoadingDialog(this);
        apiParams = new HashMap<String, Object>();
        apiParams.put("username", username);
        apiParams.put("isNotCheckExpired", true);
        api.ksecRequestOTP(apiParams, new requestOTPCallback());
    }

    private void submit() {
        if (validate()) {
            Helper.showLoadingDialog(this);
            apiParams = new HashMap<String, Object>();
            apiParams.put("username", username);
            // validate rejects blank or whitespace-only input, but the OTP is sent exactly as
            // typed, without trimming.
            apiParams.put("otp", otp.getText().toString());
            api.ksecSubmitOTP(apiParams, new submitCallback());
        }
    }

    /**
     * Builds the alert up front but shows it only when the trimmed OTP is empty. It then returns
     * false, so submit sends nothing.
     */
    private boolean validate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OTP.this);
        builder.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        if (otp.getText().toString().trim().equals("")) {
            builder.setMessage(getString(R.string.field_cannot_be_none))
                    .create().show();
            return false;
        }
        return true;
    }

    private void redirectToSignin() {
        Intent intent = new Intent(OTP.this, MainLoginActivity.class);
        // This screen is not finished here, so it stays beneath the sign-in screen.
        startActivityForResult(intent, 100);
    }

    private void login() {
        Helper.showLoadingDialog(this);
        apiParams = prepareLoginParam();
        api.ksecLogin(apiParams, new LoginCallback());
    }

    private HashMap<String, Object> prepareLoginParam() {

        HashMap<String, Object> param = new HashMap<String, Object>();

        param.put("username", username);
        param.put("password", password);
        param.put("uid",Helper.getDeviceID(OTP.this));
        param.put("os",Helper.getVersion());
        param.put("device","Android");
        param.put("deviceToken", Helper.getDeviceToken(OTP.this));
        // Lowercases the literal, so the broker sent is always "ks".
        param.put("broker", "KS".toLowerCase());
        param.put("appVersion", getString(AppConfig.appVersionID));
        param.put("appPlatform", getString(R.string.app_platform));
        // Produces "<platform>, <manufacturer>,<model>", with a space only after the first comma.
        param.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
        param.put("UniqueID",Helper.getUniqueID(this));

        // Only the key names are logged, so the password and device identifiers do not reach the
        // log.
        Log.i("Login params", param.keySet().toString());

        return param;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OTP.this);
        builder.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);

        builder.setMessage(message).create().show();
    }

    /**
     * Handles the login response. Only an HTTP 200 with success true continues. A 200 with success
     * false shows the server message, any other status only closes the loading dialog, and a JSON
     * error is printed and otherwise ignored.
     */
    class LoginCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                try {
                    if (json.getBoolean("success")) {
                        Helper.log(Log.INFO, "COOKIES!", "===== url : "
                                + url);
                        api.keepCookies(status.getCookies(), status.getHeaders());//keep cookies, jsessionid
                        initLoginDataModel(json);
                        // The badge and stock-reference requests are not awaited. Their callbacks
                        // only write preferences, and checkStockUpdate may finish this activity
                        // before they return.
                        getInboxbadge();
                        checkLastStockAdd();
                        checkStockUpdate();
                    } else {
                        showErrorDialog(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-serializes the parsed model with Gson under loginData. commit writes synchronously, so
     * the value is stored before the follow-up calls start.
     */
    private void initLoginDataModel(JSONObject json) throws JSONException {
        loginDataModel = new LoginDataModel(json);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginData", new Gson().toJson(loginDataModel));
        editor.commit();
    }

    private void getInboxbadge() {
        api.getInboxBadge(new AjaxCallback<String>() {

            @Override
            public void callback(String url, String obj, AjaxStatus status) {
                // A null body leaves the stored badge count as it was.
                if (obj == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(obj);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("inbox_badge", json.getInt("unRead"));
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void checkLastStockAdd() {
        api.checkLastStockAdd(new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        JSONObject obj = json.getJSONObject("Data");
                        SharedPreferences.Editor editor = prefs.edit();
                        // Only the first reference is kept: once lastStockUpdateStr holds a
                        // non-empty value, later responses never overwrite it here.
                        if (prefs.getString("lastStockUpdateStr", "").equals("")) {
                            editor.putString("lastStockUpdateStr", obj.getString("Ref"));
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void checkStockUpdate() {
        boolean isFirstLoad = prefs.getBoolean("isFirstLoad", true);
        int dataBaseVersion = prefs.getInt("DB_VERSION", 0);
        // Only an install that is past its first load and already on database version 3 or higher
        // skips initialization. Example: isFirstLoad false with DB_VERSION 2 still takes the else
        // branch and is raised to 3.
        if (!isFirstLoad && dataBaseVersion >= 3) { //default isFirstLoad is true, default database version is 0.
            // Result code 500 goes to the caller, and the isShowCompleteOTP flag is passed on to
            // MainActivity.
            setResult(500);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isShowCompleteOTP", true);
            startActivityForResult(intent, 100);
            finish();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // DB_VERSION is raised before stock loading starts, while isFirstLoad turns false only
            // in postUpdate.onComplete. A load that never completes therefore runs again on the
            // next login.
            editor.putInt("DB_VERSION", 3); //set database version
            editor.commit();
            new InitStock().execute();
        }
    }

    /**
     * Handles the OTP check. On success, a non-empty stored password lets login run straight away,
     * and an empty one sends the user to sign in. A failed check shows the server message.
     */
    class submitCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                try {
                    if (json.getBoolean("success")) {
                        if (!password.equals("")) {
                            login();
                        } else {
                            redirectToSignin();
                        }
                    } else {
                        showErrorDialog(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On success, shows the server's mobile number unmasked and chains into requestOTP, so an OTP
     * is requested only after the number lookup succeeds. requestOTP reopens the loading dialog
     * closed above.
     */
    class requestMobileNumCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                try {
                    if (!json.getBoolean("success")) {
                        showErrorDialog(json.getString("message"));
                        return;
                    }
                    mobileno.setText(json.getString("mobile"));

                    requestOTP();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class requestOTPCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                try {
                    if (!json.getBoolean("success")) {
                        showErrorDialog(json.getString("message"));
                        return;
                    }
                    // The success notice reuses the error dialog helper, so it appears with the
                    // same title and OK button.
                    showErrorDialog(getResources().getString(R.string.otp_has_been_send));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs api.initStock with itself as the progress listener. Its methods read the dialog field,
     * so it must start only after InitStock has created that dialog.
     */
    class postUpdate extends AsyncTask<String, String, String> implements AsyncProcessCallBack {

        @Override
        protected String doInBackground(String... params) {

            try {
                api.initStock(this);

            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

        /**
         * Marks the first load done, which together with DB_VERSION 3 lets checkStockUpdate skip
         * initialization next time. It then opens MainActivity with result 500 and finishes.
         */
        @Override
        public void onComplete(int code, String message) {

            if (dialog.isShowing()) {
                dialog.cancel();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstLoad", false);
            editor.commit();

            // Next to Home
            setResult(500);
            Intent intent = new Intent(OTP.this, MainActivity.class);
            intent.putExtra("isShowCompleteOTP", true);
            startActivityForResult(intent, 100);
            finish();
        }

        @Override
        public void onProcess(int proccess) {

            // The dialog maximum is 100, so a value of 50 fills half the bar.
            dialog.setProgress(proccess);
        }

        @Override
        public void onError(int code, String msg) {
            // Shows the message only. isFirstLoad stays true and no navigation happens.
            AlertDialog.Builder adb = new AlertDialog.Builder(OTP.this);
            adb.setMessage(msg).create().show();
        }

    }


    /**
     * doInBackground only posts to handler and returns true, so the dialog is created on the
     * handler's thread rather than in the background task. The dialog field is assigned before
     * postUpdate starts.
     */
    private class InitStock extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    dialog = new ProgressDialog(OTP.this);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setCancelable(false);
                    dialog.setTitle(R.string.initial);
                    dialog.setMessage("Initial stock data, Please Wait.");
                    dialog.setMax(100);
                    dialog.show();
                    new postUpdate().execute();
                }
            });

            return true;
        }

    }
}
