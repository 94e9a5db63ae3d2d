/*
 * Signs the user in when the activity is started with a "txtParam" extra, then sends them to the
 * main screen, the expiry page, account verification or a login screen. The value "auto" logs in
 * again with the stored username and password_demo through api.login, and the response is handled
 * by LoginCallback. Any other value goes to api.settradeBrokerLoginWithString as settradeParam,
 * and the response is handled by LoginSettredCallback. On success both callbacks parse the reply
 * with initLoginDataModel, which writes the login data and credentials to prefs. Failures go to
 * errorAction or showErrorDialog. prefs is assigned in init and read by every later step, so init
 * must run first.
 */
package th.ai.scbs.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.LoginHelper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class VerifySSO extends BaseActivity {

    protected Api api;
    private LoginDataModel loginDataModel;
    private String txtParam;
    /**
     * Replaced in init by the map of whichever login path is taken; the cast to HashMap there
     * holds because both prepare methods return a HashMap.
     */
    protected Map<String, Object> apiParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scbs_splash_screen);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        // The launching intent must carry a "txtParam" string; without extras or without that key,
        // this line or the next throws a NullPointerException.
        txtParam = getIntent().getExtras().getString("txtParam");
        if (txtParam.equals("auto")) {
            // With no stored password_demo there is nothing to log in with automatically, so the
            // user goes straight to a login screen through getToGoPath.
            if (prefs.getString("password_demo", "").equals("")) {
                getToGoPath();
            } else {
                LoginCallback loginCallback = new LoginCallback();
                loginCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
                // The encrypt flag is sent as 1 here; prepareLoginParam builds its map from prefs
                // and device data and does not read txtParam.
                apiParams = prepareLoginParam(txtParam, 1);
                api.login((HashMap<String, Object>) apiParams, loginCallback);
            }
        } else {
            LoginSettredCallback loginCallback = new LoginSettredCallback();
            loginCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
            apiParams = prepareSettradeLoginParam(txtParam);
            api.settradeBrokerLoginWithString((HashMap<String, Object>) apiParams, loginCallback);
        }
    }

    /**
     * Builds a flat map of device fields plus the stored username and password_demo; "broker" is
     * put twice and the second put replaces the first with the same "ks" value.
     */
    private HashMap<String, Object> prepareLoginParam(String txtParam, int encrypt) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", Helper.getDeviceID(this));
        params.put("os", Helper.getVersion());
        params.put("device", "Android");
        params.put("deviceToken", Helper.getDeviceToken(this));
        params.put("broker", "KS".toLowerCase());
        params.put("appVersion", getString(AppConfig.appVersionID));
        params.put("appPlatform", getString(R.string.app_platform));
        params.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
        params.put("UniqueID", Helper.getUniqueID(this));
        params.put("username", prefs.getString("username", ""));
        params.put("password", prefs.getString("password_demo", ""));
        params.put("broker", "KS".toLowerCase());
        params.put("encrypt", encrypt);
        // only the keys are logged so the password stays out of the log
        Log.i("Login params", params.keySet().toString());
        return params;

    }

    /**
     * Unlike prepareLoginParam, the device fields are nested as a JSON string under "LoginOption",
     * and no stored credentials are sent, only the raw txtParam as "settradeParam".
     */
    private HashMap<String, Object> prepareSettradeLoginParam(String txtParam) {
        HashMap<String, Object> params = new HashMap<>();

        JSONObject LoginOption = new JSONObject();
        try {
            LoginOption.put("uid", Helper.getDeviceID(this));
            LoginOption.put("os", Helper.getVersion());
            LoginOption.put("device", "Android");
            LoginOption.put("deviceToken", Helper.getDeviceToken(this));
            LoginOption.put("broker", "KS".toLowerCase());
            LoginOption.put("appVersion", getString(AppConfig.appVersionID));
            LoginOption.put("appPlatform", getString(R.string.app_platform));
            LoginOption.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
            LoginOption.put("UniqueID", Helper.getUniqueID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("LoginOption", LoginOption.toString());
        params.put("broker", "KS".toLowerCase());
        params.put("settradeParam", txtParam);
        Log.i("Login params", params.keySet().toString());
        return params;
    }

    /**
     * Needs data.EventPage, data.VirtualRight and, for each VirtualRight entry, daysExpire, Expire
     * and RelateFrom; a missing one throws JSONException up to the calling callback, which shows
     * its message. Returns false when the expiry count from LoginHelper is below 1, before
     * anything is saved: 0 gives false, 3 also sets the event page, and 10 saves without an event.
     */
    private boolean initLoginDataModel(JSONObject returnData) throws JSONException {
        loginDataModel = new LoginDataModel(returnData);
        JSONObject data = returnData.getJSONObject("data");

        JSONObject eventPage = data.getJSONObject("EventPage");
        JSONObject virtualRight = data.getJSONObject("VirtualRight");

        Iterator<String> virtualRightKeyIter = virtualRight.keys();
        HashMap<String, VirtualRightListModel> virtualRightListModelMap = new HashMap<>();
        while (virtualRightKeyIter.hasNext()) {
            // Each VirtualRight key is used both as the map key and as the model's name.
            String sys = virtualRightKeyIter.next();
            JSONObject eachSysData = virtualRight.getJSONObject(sys);

            VirtualRightListModel model = new VirtualRightListModel();
            model.setName(sys);
            model.setDayExpire(eachSysData.getInt("daysExpire"));
            model.setExpire(eachSysData.getString("Expire"));
            model.setRelateFrom(eachSysData.getString("RelateFrom"));
            virtualRightListModelMap.put(sys, model);

        }

        loginDataModel.setVirtualRightList(virtualRightListModelMap);
        Log.d("BaseActivity", "initLoginDataModel() called with: returnData = ["
                + LoginHelper.getExpireDateFromModel(loginDataModel) + "]");
        // The expiry count is computed three times from the same model, so each call sees the same
        // virtual-right list.
        if (LoginHelper.getExpireDateFromModel(loginDataModel) < 1) {
            return false;
        }
        if (LoginHelper.getExpireDateFromModel(loginDataModel) <= 5) {
            loginDataModel.setEvent(LoginHelper.setEventPageValue(eventPage));
        }

        //store login data to pref
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(loginDataModel);
        editor.putString("loginData", json);
        editor.putString("username", data.getString("Username"));
        // The server's PWSE value is stored as password_demo, the key the "auto" path checks and
        // sends on the next launch.
        editor.putString("password_demo", data.getString("PWSE"));
        editor.commit();
        return true;
    }

    class LoginCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {

            // Any non-200 status shows the code, and dismissing the dialog closes this activity
            // without trying another login.
            if (status.getCode() == 200) {

                try {
                    boolean success = json.getBoolean("success");

                    if (success) {
                        api.keepCookies(status.getCookies(), status.getHeaders());
                        // A false return means the account has expired, so the expiry alert is
                        // shown instead of opening MainActivity.
                        if (!initLoginDataModel(json))
                            openExpireAlert();
                        else {
                            // The three flags clear the existing task so MainActivity starts as
                            // its new root and the user cannot go back to this screen.
                            finish();
                            Intent intent = new Intent(VerifySSO.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    } else {
                        // A failure reply carrying a "Data" object gets code-based handling in
                        // errorAction; otherwise only the server's "message" is shown.
                        if (json.has("Data")) errorAction(json.getJSONObject("Data"));
                        else
                            showErrorDialog(json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parsing errors, including those thrown inside initLoginDataModel, end in a
                    // dialog whose OK leads back to a login screen.
                    showErrorDialog(e.getMessage());
                }
            } else {
                new AlertDialog.Builder(VerifySSO.this)
                        .setTitle("Error :")
                        .setMessage("status.getCode() = " + status.getCode())
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .show();
            }

        }
    }

    class LoginSettredCallback extends AjaxCallback<String> {
        @Override
        public void callback(String url, String json, AjaxStatus status) {

            Helper.log(Log.INFO, "code", status.getCode() + "");
            Helper.log(Log.INFO, "api", json);
            if (status.getCode() == 200) {
                try {
                    // This callback receives the body as a String, so it is parsed here; malformed
                    // text lands in the JSONException handler below.
                    JSONObject jsonResponse = new JSONObject(json);
                    boolean success = jsonResponse.getBoolean("success");

                    if (success) {
                        api.keepCookies(status.getCookies(), status.getHeaders());
                        initLoginDataModel(jsonResponse);
                        // successAction looks for a further "Data" object inside what it is given;
                        // if the passed object has none, the status code stays "0" and the user
                        // goes to MainActivity.
                        if (jsonResponse.has("Data"))
                            successAction(jsonResponse.getJSONObject("Data"));
                        else successAction(jsonResponse.getJSONObject("data"));

                    } else {
                        if (jsonResponse.has("Data"))
                            errorAction(jsonResponse.getJSONObject("Data"));
                        else
                            showErrorDialog(jsonResponse.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorDialog(e.getMessage());
                }
            } else {
                new AlertDialog.Builder(VerifySSO.this)
                        .setTitle("Error")
                        .setMessage("Code : " + status.getCode() + "\n Message :" + status.getMessage())
                        .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .show();
            }

        }
    }

    private void openExpireAlert() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.expire_message))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Result 500 is set before ExpirePage opens and this activity finishes.
                        setResult(500);
                        Intent intent = new Intent(VerifySSO.this, ExpirePage.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * The status code defaults to "0" and is read from Data.data.ssostatus of the given object;
     * any exception while reading is ignored and leaves the defaults. "" or "0" opens MainActivity
     * directly, while "607" and "608" show the message and open MainActivity with
     * goPage=SSOSetting on OK. For any other code no screen is started.
     */
    private void successAction(JSONObject jsonResponse) {
        String code = "0";
        String message = "";
        JSONObject data1 = new JSONObject();
        Helper.log(Log.INFO, "SCB data", jsonResponse.toString());
        try {
            if (jsonResponse.has("Data")) {
                data1 = jsonResponse.getJSONObject("Data");
                if (data1.has("data")) {
                    JSONObject data2 = data1.getJSONObject("data");
                    if (data2.has("ssostatus")) {
                        code = data2.getString("ssostatus");
                    }
                }
            }
            if (data1.has("message")) {
                message = data1.getString("message");
            } else {
                message = "";
            }
        } catch (Exception e) {
        }
        SharedPreferences.Editor editor = prefs.edit();
        // is_demo is set false before routing, so a later getToGoPath sends this user to MainLogin
        // rather than LoginDemoActivity.
        editor.putBoolean("is_demo", false);
        editor.commit();
        Helper.log(Log.INFO, "SCB data", "code : " + code);
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (code.equals("") || code.equals("0")) {
            finish();
            startActivityForResult(intent, 100);
        } else if (code.equals("607")) {
            Log.e("sss", "607");
            showErrorDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    intent.putExtra("goPage", "SSOSetting");
                    startActivity(intent);
                }
            });
        } else if (code.equals("608")) {
            showErrorDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    intent.putExtra("goPage", "SSOSetting");
                    startActivity(intent);
                }
            });
        }

        // Reached in every branch, so the result is 500 whichever code was read.
        setResult(500);
    }

    /**
     * Expects an "error" object with a "code"; without "error" the exception is ignored, code
     * stays "0", and the else branch shows optString("message"), an empty string if no message
     * exists.
     */
    private void errorAction(JSONObject jsonResponse) {
        String message = "";
        String code = "0";
        try {
            JSONObject error = jsonResponse.getJSONObject("error");
            if (error.has("code")) {
                code = error.getString("code");
            }
            if (jsonResponse.has("message")) {
                message = jsonResponse.getString("message");
            }
        } catch (Exception e) {
        }
        // Codes 604 and 605 use the plain dialog, whose OK runs getToGoPath; 606 instead opens
        // VerifyAccount.
        if (code.equals("604") || code.equals("605")) {
            showErrorDialog(message);
        } else if (code.equals("606")) {
            showErrorDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(VerifySSO.this, VerifyAccount.class);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            showErrorDialog(jsonResponse.optString("message"));
        }
    }

    /**
     * OK always runs getToGoPath, so every dialog built here ends by leaving this activity for a
     * login screen.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        getToGoPath();
                    }
                });
        ad.setMessage(message).create().show();

    }

    private void getToGoPath() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("username");
        editor.remove("password");
        editor.commit();
        // is_demo defaults to true when it was never written, so only a user who reached
        // successAction is sent to MainLogin.
        if (prefs.getBoolean("is_demo", true)) {
            startActivity(new Intent(this, LoginDemoActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainLogin.class));
            finish();
        }

    }

    /**
     * The caller's listener is the only OK action; unlike the one-argument version, getToGoPath
     * does not run unless the listener calls it.
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener clearPass) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), clearPass);
        ad.setMessage(message).create().show();
    }

}
