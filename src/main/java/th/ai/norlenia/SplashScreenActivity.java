/*
 * Runs the startup sequence: it gets credentials from the server through demoRegister when no
 * username is stored, logs in with the stored credentials, and caches the login result in shared
 * preferences. It then checks the app version, the terms agreement and the stock data before
 * opening MainActivity. Each network step is an asynchronous AQuery callback that starts the next
 * one, so control moves regist → process → login → checkUpdate → getAgreement or InitStock →
 * redirectToMainActivity. The prefs object and the edit field are shared by all these callbacks.
 * Stored keys such as username, password, loginData, DB_VERSION and isFirstLoad decide which
 * branch runs on a later launch. A second chain, _process → _login → loginSuccessCallback, runs
 * after an app update and never shows the version prompts.
 */
package th.ai.norlenia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.LoginHelper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.util.InitStock;
import th.ai.norlenia.ctrl.util.UpdateStockCallback;
import th.ai.scbs.login.LoginDemoActivity;
import th.ai.scbs.login.MainLogin;

public class SplashScreenActivity extends BaseActivity {
    private int progress = 0;
    /**
     * A single editor, created once in init and reused by demoRegister,
     * saveSharePreferencesPassword, checkUpdate, checkUpdateStockData, submitAgreement and
     * StockUpdateCallback; other callbacks open their own local editor. Puts reach storage only on
     * commit, so each user commits right after its writes.
     */
    private SharedPreferences.Editor edit;
    private LoginDataModel loginData;
    /**
     * The app version from the AppConfig.appVersionID string resource, parsed once in init.
     * checkUpdate compares it with the forced and current versions in the login data; for example,
     * a device at 1.5 against a forced 1.6 gets the mandatory upgrade dialog.
     */
    private double deviceVersion;
    private ProgressDialog dialog;
    private AQuery aq;
    static final String TAG = "SplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_main_splashscreen);
        init();
    }

    @Override
    protected void init() {
        this.api = new Api(this);
        this.aq = new AQuery(this);
        this.prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        this.edit = prefs.edit();

        // The version resource must be a plain decimal such as "1.5". Any other text makes
        // parseDouble throw, and onCreate fails.
        this.deviceVersion = Double.parseDouble(getResources().getString(AppConfig.appVersionID));

        AppConfig.alertsDialog = 0;

        // Called last, so api, aq, prefs and edit are all ready before the first network call
        // reads or writes stored credentials.
        process();
    }

    /**
     * Picks the first step of the update path from the stored username. A non-empty value other
     * than the "none" marker goes straight to _login; an empty or "none" value first fetches
     * credentials through demoRegister. isDemo is true exactly when such a usable username exists.
     */
    protected void _process() {
        boolean isDemo = !(prefs.getString("username", "").equals("") || prefs.getString("username", "").equals("none"));
        if (!isDemo) {
            demoRegister();
        } else {
            _login();
        }
    }

    @Override
    protected void process() {
        // Logs which credential keys exist. Passwords appear only as *** or NAN, never as their
        // values.
        Helper.log(4, "US", "--------S LGin S--------");
        Helper.log(4, "US", "US: " + prefs.getString("username", "NAN"));
        Helper.log(4, "US", "UD: " + prefs.getString("username_demo", "NAN"));
        Helper.log(4, "US", "PS: " + (prefs.contains("password") ? "***" : "NAN"));
        Helper.log(4, "US", "PD: " + (prefs.contains("password_demo") ? "***" : "NAN"));
        setContentView(R.layout.mkt_screen_main_splashscreen);

        // With a usable username, the login runs with the version checks enabled. Otherwise regist
        // gets credentials and calls process again, which then takes this first branch.
        if (!prefs.getString("username", "").equals("") && !prefs.getString("username", "").equals("none")) {
            login(false);
        } else if (prefs.getString("username", "").equals("") || prefs.getString("username", "").equals("none")) {
            Helper.log(1, TAG, "state regist");
            regist();
        }
    }

    /**
     * Requests the stock reference value only while lastStockUpdateStr is empty, so once a value
     * is stored, later calls make no request. A non-200 reply or a JSON error leaves the key
     * empty, and the next call tries again.
     */
    private void checkLastStockAdd() {
        // Formats Ref without a trailing ".0" or exponent: 12345.0 is stored as "12345" and 1.5 as
        // "1.5", whereas Double.toString would give "12345.0".
        final DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(10);
        // lastStockUpdate
        if (prefs.getString("lastStockUpdateStr", "").equals("")) {
            api.checkLastStockAdd(new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject data, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            JSONObject json = data.getJSONObject("Data");
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("lastStockUpdateStr", df.format(json.getDouble("Ref")));
                            edit.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * A two-step login. The credentials and device details are first posted to the LoginURL stored
     * in prefs. The whole JSON reply is then posted, as the param field, to the second URL that
     * the reply names. The second reply is handled like login's: cookies are kept, loginData and
     * password_demo are stored, and the follow-up checks run.
     */
    private void brokeLogin(String user_name, String user_password, final boolean skipCheckUpdate) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", user_name);
        params.put("password", user_password);
        params.put("uid", Helper.getDeviceID(this));
        params.put("os", Helper.getVersion());
        params.put("device", "Android");
        params.put("deviceToken", Helper.getDeviceToken(this));
        params.put("broker", "KS".toLowerCase());
        params.put("appVersion", getString(AppConfig.appVersionID));
        params.put("appPlatform", getString(R.string.app_platform));
        params.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
        params.put("UniqueID", Helper.getUniqueID(this));
        // The log gets a copy with the password masked, while params keeps the real password for
        // the request.
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.put("password", "***");
        Log.i("Login params", logParams.toString());

        Log.i("Login url", prefs.getString("LoginURL", ""));

        Helper.keepLoginDate(prefs);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, final AjaxStatus status) {
                Log.e("return Status", status.getCode() + " : " + status.getMessage());
                if (status.getCode() == 200) {
                    try {
                        Log.e("Login return data", json.toString());
                        // Either key casing, success or Success, counts as a passed first step.
                        // Any other reply must carry error.message; otherwise the JSONException
                        // branch shows a toast with the raw reply.
                        if ((json.has("success") && json.getBoolean("success") == true) || (json.has("Success") && json.getBoolean("Success") == true)) {

                            // Every "?Param=" in the returned address is removed, because the
                            // first reply travels in the param request field rather than in the
                            // address.
                            String newUrl = json.getString("LoginURL").replace("?Param=", "");
                            Log.e("Login 2nd Url", newUrl.toString());
                            apiParams = new HashMap<String, Object>();
                            apiParams.put("param", json);

                            aq.ajax(newUrl, apiParams, JSONObject.class,
                                    new AjaxCallback<JSONObject>() {
                                        public void callback(final String url, JSONObject data, AjaxStatus status) {
                                            Helper.log(2, TAG, "Login callback status.code : " + status.getCode());
                                            if (status.getCode() == 200) {
                                                try {
                                                    Helper.log(2, TAG, "Login callback data : " + data.toString());
                                                    // postCallback turns the reply into a code. Only 0
                                                    // with success=true completes the login, and 4
                                                    // restarts registration; other codes do nothing
                                                    // further here.
                                                    switch (postCallback(data)) {
                                                        case 0:
                                                            if (data.getBoolean("success")) {
                                                                // Keep Cookies
                                                                Helper.log(4, "COOKIES!", "===== url : " + url);
                                                                api.keepCookies(status.getCookies(), status.getHeaders());

                                                                loginData = new LoginDataModel(data);
                                                                JSONObject json = data.getJSONObject("data");
                                                                SharedPreferences.Editor edit = prefs.edit();
                                                                Gson gson = new Gson();

                                                                edit.putString("loginData", gson.toJson(loginData));
                                                                edit.putString("password_demo", json.optString("PWSE"));
                                                                edit.commit();

                                                                getInboxbadge();
                                                                checkLastStockAdd();
                                                                checkUpdate(skipCheckUpdate);
                                                            }
                                                            break;
                                                        case 4:
                                                            regist();
                                                            break;
                                                        default:
                                                            break;
                                                    }

                                                } catch (JSONException e) {
                                                    Helper.log(4, TAG, "Post Login : " + e.getMessage());
                                                }

                                            } else {
                                                retryDialog();
                                            }
                                        }

                                    }
                            );

                        } else {
                            JSONObject json_error = json.getJSONObject("error");
                            String fail_message = json_error.getString("message");
                            loginAlertMessage(fail_message);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(SplashScreenActivity.this, e.toString() + json.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    retryDialog();
                }

            }
        };
        AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
        aq.ajax(prefs.getString("LoginURL", ""), params, JSONObject.class, cb);

    }

    /**
     * Only the first entry of the array decides the result: its daysExpire below 1, such as "0",
     * means expired. The array needs at least one element, and that value must parse as an
     * integer, or this throws.
     */
    private boolean checkBrokeDemoExpire(JSONArray virtualRight) throws JSONException {
        String[] daysExpire = new String[virtualRight.length()];
        boolean isExpire = false;
        for (int i = 0; i < virtualRight.length(); i++) {
            JSONObject json = virtualRight.getJSONObject(i);
            daysExpire[i] = json.getString("daysExpire");
            Log.i("Data", json.getString("daysExpire"));
        }
        if (Integer.parseInt(daysExpire[0]) < 1) isExpire = true;
        return isExpire;
    }

    /**
     * Fetches credentials for the update path and then logs in with them through _login.
     */
    protected void demoRegister() {
        apiParams = Helper.getLoginParams(this, prefs);
        api.demoRegister(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        switch (postCallback(data)) {
                            case 0:
                                String username = data.getString("username");
                                String password = data.getString("password");

                                // Uses the shared edit field. Code 0 saves the returned pair
                                // without checking a success flag.
                                edit.putString("username", username);
                                edit.putString("password", password);
                                edit.commit();
                                _login();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server for credentials and stores them. A non-200 status goes to retryDialog, and
     * other postCallback codes leave the stored values unchanged.
     */
    protected void regist() {
        Map<String, Object> params = Helper.getLoginParams(this, prefs);
        api.demoRegister(params, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                Helper.log(2, TAG, "Regist callback status.code : " + status.getCode());
                if (status.getCode() == 200) {
                    try {
                        switch (postCallback(data)) {
                            case 0:
                                Helper.log(3, TAG, "Regist callback success : " + data.optBoolean("success"));
                                if (data.getBoolean("success")) {
                                    SharedPreferences.Editor edit = prefs.edit();
                                    edit.putString("username", data.getString("username"));
                                    edit.putString("password", data.getString("password"));
                                    edit.commit();

                                    // Re-enters process, which now finds a username and calls
                                    // login(false).
                                    process();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Helper.log(4, TAG, "Post Regist : " + e.getMessage());
                    }
                } else {
                    retryDialog();
                }

            }
        });
    }

    /**
     * A message that cannot be dismissed by touching outside it; its OK button only closes the
     * activity. Unlike loginAlertMessage, it leaves the stored credentials in place.
     */
    private void _loginAlertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void loginAlertMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Clears username, password and SocialType, so a later process call takes the
                // regist branch.
                SharedPreferences.Editor edit = prefs.edit();
                edit.remove("username");
                edit.remove("password");
                edit.remove("SocialType");
                edit.commit();

                Intent intent;
                // A missing is_demo key counts as true, so the demo login screen opens unless
                // false was stored explicitly.
                if (prefs.getBoolean("is_demo", true)) {
                    intent = new Intent(SplashScreenActivity.this, LoginDemoActivity.class);
                    startActivityForResult(intent, 100);
                    finish();
                } else {
                    intent = new Intent(SplashScreenActivity.this, MainLogin.class);
                    startActivityForResult(intent, 100);
                    finish();
                }
            }
        }).create().show();
    }

    /**
     * Stores the unread count under inbox_badge. A reply with success=false stores 0, and a reply
     * that is not JSON leaves the previous value.
     */
    protected void getInboxbadge() {
        api.getInboxBadge(new AjaxCallback<String>() {
            public void callback(String url, String html, AjaxStatus status) {
                // A null body, for example from a failed request, is ignored, and the previous
                // badge value is kept.
                if (html == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(html);
                    SharedPreferences.Editor edit = prefs.edit();
                    if (json.getBoolean("success")) {

                        edit.putInt("inbox_badge", json.getInt("unRead"));
                    } else {
                        edit.putInt("inbox_badge", 0);
                    }
                    edit.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The update-path login. Code 0 keeps the session cookies and hands over to
     * loginSuccessCallback, 4 goes back to demoRegister, and 2 shows the server message and closes
     * the activity on OK.
     */
    protected void _login() {
        apiParams = Helper.getLoginParams(this, prefs);
        api.login(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                if (isSuccessResponse(status.getCode())) {
                    try {
                        switch (postCallback(data)) {
                            case 0:
                                api.keepCookies(status.getCookies(), status.getHeaders());
                                loginSuccessCallback(data);
                                break;
                            case 4:
                                demoRegister();
                                break;
                            case 2:
                                String message = data.getString("message");
                                _loginAlertMessage(message);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    retryDialog();
                }
            }
        });
    }

    /**
     * The update-path counterpart of login's success branch. The model is built and stored through
     * LoginHelper, and then checkUpdateStockData runs, so no upgrade dialog appears on this path.
     */
    protected void loginSuccessCallback(JSONObject data) {
        try {
            loginData = LoginHelper.initLoginDataModel(data, this);
            saveSharePreferencesPassword(data);
            LoginHelper.getInboxbadge(this);
            LoginHelper.checkLastStockAdd(this);

            checkUpdateStockData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies data.PWSE into password_demo. optString stores an empty string when PWSE is absent,
     * while a missing data object throws to the caller.
     */
    protected void saveSharePreferencesPassword(JSONObject data) throws JSONException {
        JSONObject json = data.getJSONObject("data");
        edit.putString("password_demo", json.optString("PWSE"));
        edit.commit();
    }

    /**
     * skipCheckUpdate is false on the first run and true when the user closes the optional-update
     * dialog. In that case this login runs again and goes straight on to the agreement and stock
     * checks.
     */
    private void login(final boolean skipCheckUpdate) {
        Map<String, Object> params = Helper.getLoginParams(this, prefs);
        api.login(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(final String url, JSONObject data, final AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        Helper.log(2, TAG, "Login callback status.code : " + data.toString() + " : " + postCallback(data));
                        switch (postCallback(data)) {
                            case 0:
                                Helper.log(2, TAG, "Login callback data : " + data.toString());
                                if (data.getBoolean("success")) {
                                    // Keep Cookies
                                    Helper.log(4, "COOKIES!", "===== url : " + url);
                                    api.keepCookies(status.getCookies(), status.getHeaders());

                                    loginData = new LoginDataModel(data);
                                    JSONObject json = data.getJSONObject("data");
                                    // EventPage is required. If it is absent, getJSONObject
                                    // throws, and the catch only logs it before loginData is
                                    // saved.
                                    JSONObject eventpage = json.getJSONObject("EventPage");
                                    // Each key under VirtualRight becomes one model entry under
                                    // the same name. daysExpire must be an int, and Expire and
                                    // RelateFrom must be present, or the whole login stops in the
                                    // catch.
                                    if (json.has("VirtualRight")) {

                                        JSONObject virtualRight = json.getJSONObject("VirtualRight");

                                        Iterator<?> keys = virtualRight.keys();
                                        VirtualRightListModel item;
                                        HashMap<String, VirtualRightListModel> virtualRightList = new HashMap<String, VirtualRightListModel>();
                                        while (keys.hasNext()) {
                                            String key = (String) keys.next();
                                            JSONObject jvirtualRight = virtualRight.getJSONObject(key);
                                            item = new VirtualRightListModel();
                                            item.setName(key);
                                            item.setDayExpire(jvirtualRight.getInt("daysExpire"));
                                            item.setExpire(jvirtualRight.getString("Expire"));
                                            item.setRelateFrom(jvirtualRight.getString("RelateFrom"));
                                            virtualRightList.put(key, item);
                                        }
                                        loginData.setVirtualRightList(virtualRightList);
                                    }
                                    loginData.setEvent(setEventPageValue(eventpage));
                                    SharedPreferences.Editor edit = prefs.edit();
                                    Gson gson = new Gson();

                                    // The model is saved as Gson JSON under loginData, with its
                                    // virtual-rights map and event values, next to password_demo
                                    // taken from PWSE.
                                    edit.putString("loginData", gson.toJson(loginData));
                                    edit.putString("password_demo", json.optString("PWSE"));
                                    edit.commit();

                                    getInboxbadge();
                                    checkLastStockAdd();
                                    LoginHelper.getResponseMessage(SplashScreenActivity.this);
                                    // Runs last, after the model is built. It chooses between the
                                    // upgrade prompts, the agreement, stock initialisation and
                                    // MainActivity.
                                    checkUpdate(skipCheckUpdate);
                                }
                                break;
                            case 4:
                                regist();
                                break;
                            case 2:
                                loginAlertMessage(data.getString("message"));
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Helper.log(4, TAG, "Post Login : " + e.getMessage());
                    }
                } else {
                    retryDialog();
                }

            }
        });
    }

    /**
     * Copies each top-level key of the EventPage object into a map, keeping the raw org.json
     * value, which may be a nested JSONObject or JSONArray. A key that fails to read is logged and
     * left out.
     */
    private HashMap<String, Object> setEventPageValue(JSONObject data) {
        JSONObject jEventPage = data;
        HashMap<String, Object> value = new HashMap<String, Object>();
        Iterator<?> keys = jEventPage.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                value.put(key, jEventPage.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    protected void processAfterUpdateApp() {
        _process();
    }

    /**
     * Same order as the tail of checkUpdate. Agreement comes first, then stock initialisation when
     * it is needed, otherwise the main screen.
     */
    protected void checkUpdateStockData() {
        if (!loginData.isAgreement())
            getAgreement();
        else if (hasUpdateStockData()) {
            // DB_VERSION is set to 3 before InitStock starts, but isFirstLoad is cleared only in
            // StockUpdateCallback. An interrupted initialisation therefore still counts as needed
            // next time.
            edit.putInt("DB_VERSION", 3);
            edit.commit();
            new InitStock(SplashScreenActivity.this, new StockUpdateCallback()).execute();
        } else {
            redirectToMainActivity();
        }
    }

    /**
     * Runs when InitStock finishes. It marks the first load as done, so hasUpdateStockData becomes
     * false, and then opens the main screen.
     */
    class StockUpdateCallback implements UpdateStockCallback {
        @Override
        public void onUpdateComplete() {
            edit.putBoolean("isFirstLoad", false);
            edit.commit();
            redirectToMainActivity();
        }
    }

    /**
     * Checks run in a fixed order, and the first one that applies wins. A forced version above the
     * device version blocks the app. A current version above it offers an optional update. A
     * missing agreement fetches the terms. Stock data that still needs loading runs InitStock.
     * Otherwise MainActivity opens.
     */
    private void checkUpdate(final boolean skipCheckUpdate) {
        // Mandatory upgrade: both buttons finish this activity, so the app cannot be used on the
        // older version.
        if (!skipCheckUpdate && (loginData.getForecVersion() > deviceVersion)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("Please upgrade " + getString(R.string.app_name) + " to the lastest version.");
            builder.setPositiveButton("Go to Play store", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivityForResult(it, 100);
                    } catch (ActivityNotFoundException anfe) {
                        // When no app handles the market scheme, the same listing opens through
                        // the web Play store address instead.
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())), 100);
                    }
                    finish();
                }
            }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Check Version
        else if (!skipCheckUpdate && (loginData.getCurrentVersion() > deviceVersion)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");

            builder.setMessage(getString(R.string.app_name) + " new version available.");
            builder.setPositiveButton("Go to Play store", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivityForResult(it, 100);
                    } catch (ActivityNotFoundException anfe) {
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())), 100);
                    }
                    finish();
                }
            });
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    login(true);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (!loginData.isAgreement()) {
            getAgreement();
        } else if (hasUpdateStockData()) {
            edit.putInt("DB_VERSION", 3);
            edit.commit();
            new InitStock(SplashScreenActivity.this, new StockUpdateCallback()).execute();
        } else {
            redirectToMainActivity();
        }
    }

    /**
     * True on a first install, because the missing isFirstLoad counts as true, or whenever
     * DB_VERSION is below 3. After StockUpdateCallback has stored isFirstLoad=false and DB_VERSION
     * is 3, it returns false.
     */
    protected boolean hasUpdateStockData() {
        return prefs.getBoolean("isFirstLoad", true) || prefs.getInt("DB_VERSION", 0) < 3;
    }

    protected void getAgreement() {
        api.getAgreement(new getAgreementCallback());
    }

    /**
     * Only postCallback code 0 shows the terms, taken from the message field. A non-200 status
     * goes to retryDialog.
     */
    class getAgreementCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject data, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    switch (postCallback(data)) {
                        case 0:
                            String message = data.getString("message");
                            showAgreementDialog(message);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                retryDialog();
            }
        }
    }

    /**
     * Shows the terms as HTML in a WebView. Agree submits the agreement, and Disagree closes the
     * activity without opening the main screen.
     */
    protected void showAgreementDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        WebView webView = new WebView(this);
        // A null base URL loads the HTML as given, with relative links left unresolved.
        webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null);
        builder.setTitle("TERMS AND CONDITIONS").setView(webView);
        builder.setPositiveButton("Agree", new ClickAgreement());
        builder.setNegativeButton("Disagree", new ClickDisAgreement());
        builder.create().show();
    }

    class ClickAgreement implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            submitAgreement();
        }

    }

    class ClickDisAgreement implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    /**
     * Reports the agreement for this device id. On code 0 it starts InitStock without checking
     * hasUpdateStockData, and StockUpdateCallback then opens the main screen.
     */
    protected void submitAgreement() {
        apiParams = new HashMap<String, Object>();
        apiParams.put("uid", Helper.getDeviceID(this));
        final Context context = this;
        api.setAgreement(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        switch (postCallback(data)) {
                            case 0:
                                edit.putInt("DB_VERSION", 3);
                                edit.commit();
                                new InitStock(context, new StockUpdateCallback()).execute();
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void redirectToMainActivity() {
        // Result 500 is set before MainActivity starts, and finish then removes the splash screen
        // from the back stack.
        setResult(500);
        startActivityForResult(new Intent(this, MainActivity.class), 100);
        finish();
    }

    /**
     * Only exactly 200 counts as success; other codes, such as 201 or 204, send _login to
     * retryDialog.
     */
    protected boolean isSuccessResponse(int responseCode) {
        return responseCode == 200;
    }
}
