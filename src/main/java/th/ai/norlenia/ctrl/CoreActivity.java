/*
 * Base activity for this app's screens. It ties the lifecycle to a `Flurry` session, socket
 * teardown and a server version check on resume. It reads the login status the server puts in its
 * JSON replies and shows the matching dialogs. It also copies stored cookies into a WebView,
 * checks the user's access rights before showing upgrade dialogs, and requests encryption keys.
 * Instances share the static `prefs`, `dialog` and `socketList`. The per-instance `reqPasscode`
 * and `fromResume` flags, set across `onPause`, `onActivityResult` and `onResume`, decide whether
 * the resume-time version check runs.
 */
package th.ai.norlenia.ctrl;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.socket.SocketIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login2phrase.KSEncrptionCallback;
import th.ai.norlenia.SwitchActivity;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.service_model.ForgotPasswordAEP;
import th.ai.norlenia.ctrl.service_model.LoginServiceModel;
import th.ai.norlenia.mainpage.more.KSMyProfile;

@SuppressWarnings({"ResultOfMethodCallIgnored", "unused"})
public class CoreActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, TextWatcher, BaseActivityListener, GestureDetector.OnGestureListener, SocketCallBack {

    // Log tag used by the `Log.d` calls in this class.
    public static final String TAG = "BaseActivity";

    // Static, so the over-quota dialog shown by any instance is visible to every other;
    // `showOverQuotaDialog` checks it to keep at most one such dialog open.
    public static AlertDialog dialog;
    // Never assigned in this class. It must be set before `postCallback`, `relogin`,
    // `prepareLoginParam`, `setWebViewCookies`, `logoutKS` or the access-right dialogs run,
    // because they call it without a null check. `onResumeBrokerAction` is the only method here
    // that tests it.
    protected static SharedPreferences prefs;

    // Created in `onCreate`; `onStart` and `onStop` dereference it, so it has to exist before the
    // first `onStart`.
    public Flurry flurry;

    protected LoginServiceModel loginServiceModel;

    protected Handler handler;
    protected Bundle params;
    protected GestureDetector gesture;
    protected BaseActivityListener activityCallback;
    protected Map<String, Object> apiParams;
    // Shared by most network calls here. `checkAutoUpdateApp` replaces it on every run.
    // `ksecRequestEncryptionUAT`, the `ksecAuthenRequestEncryptionKey` overloads and `logoutKS`
    // use it as they find it, so it must already be created.
    protected Api api;
    protected Socket socket;
    // Becomes true in `onPause` (unless `fromResume` is set) or in `onSaveInstanceState` when the
    // screen is off. `onActivityResult` clears it. `onResume` passes it to `checkAutoUpdateApp`,
    // so the check runs only after a pause that was not followed by a returning activity result.
    protected boolean reqPasscode = false;

    // When a subclass sets this, the next `onPause` does not request the resume-time check;
    // `onPause` then resets it to false.
    protected boolean fromResume = false;
    // Set when the screen is off and cleared when the update check runs; nothing in this class
    // reads it.
    protected boolean isCheckAutoUpdate = false;

    // Counts failed attempts of the flag 'P' key request, so its retry loop can stop after three
    // retries; reset on success or on giving up.
    int requestCount = 0;

    // Static and shared by every instance. `closeAllSocket` in any activity's `onStop` disconnects
    // and clears all entries, including those other screens added.
    @SuppressWarnings("EqualsAndHashcode")
    protected static List<SocketIO> socketList = new ArrayList<>();

    // Builds the handler and maps in the constructor so they exist before any lifecycle callback.
    // `Handler()` binds to the looper of the constructing thread, which for an activity is the
    // main thread.
    public CoreActivity() {
        params = new Bundle();
        handler = new Handler();
        apiParams = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before `onStart`, which calls `flurry.startSession()`.
        flurry = new Flurry(this);

        // The custom uncaught-exception handler is installed process-wide, and only when the
        // `custom_error_page_active` boolean resource is true.
        if (getResources().getBoolean(R.bool.custom_error_page_active))
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        loginServiceModel = new LoginServiceModel(this);
    }

    // Hook run once the resume-time update check decides no dialog is needed, or when the check
    // fails. Subclasses override it for their own resume work.
    protected void onResumeBrokerAction() {
        if (prefs == null) return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the version check only when `reqPasscode` is set. On first launch the field is
        // still false, so a fresh activity skips it.
        checkAutoUpdateApp(reqPasscode);
    }

    @Override
    public void onStart() {
        super.onStart();
        flurry.startSession();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A state save while the screen is off marks the activity so that the next `onResume` runs
        // the update check.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            reqPasscode = true;
            isCheckAutoUpdate = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing the flag here matters because `onActivityResult` arrives before `onResume`.
        // Example: A starts B, so A's `onPause` sets the flag; when B finishes, this clears it,
        // and A's `onResume` skips the check.
        reqPasscode = false;
        // Result codes are propagated. A child that called `relogin` returns 400, and this screen
        // then restarts the app through `reloadAppCallback`. A child that called
        // `researchCallback` returns 700, and this screen passes 700 up to its own caller.
        if (resultCode == 400)
            reloadAppCallback();
        else if (resultCode == 700)
            researchCallback();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!fromResume) {
            reqPasscode = true;
        }

        fromResume = false;
    }

    // Classifies a server reply. It returns 0 when the reply has no `success`/`Success` key or
    // either is true; 1 after starting a relogin or showing a dialog; 4 for a wrong user or
    // password, after removing the stored credentials; and 2 for any other failure. Example:
    // `{"success":false,"loginStatus":"WrongPassword"}` gives 4, and `{"data":1}` gives 0.
    // `getBoolean` and `getString` throw `JSONException` on wrongly typed values.
    public int postCallback(JSONObject response) throws JSONException {
        if (response.has("success") || response.has("Success")) {
            if (response.has("success") && response.getBoolean("success")) {
                return 0;
            }
            if (response.has("Success") && response.getBoolean("Success")) {
                return 0;
            }

            // The lower-case `loginStatus` key is checked first; the capitalized `LoginStatus` is
            // only examined when the lower-case key is absent, and both branches map statuses the
            // same way.
            if (response.has("loginStatus")) {
                if (response.getString("loginStatus").equals("LoginIsNotUpToDate")) {
                    relogin();
                    return 1;
                }
                if (response.getString("loginStatus").equals("OverLoginQuota")) {
                    showOverQuotaDialog(getResources().getString(R.string.overLoginQuitaMsDialog));
                    return 1;
                }
                if (response.getString("loginStatus").equals("NotLogin")) {
                    // For `NotLogin`, the server's own `message` text is shown instead of the
                    // fixed over-quota string; the dialog still offers relogin.
                    showOverQuotaDialog(response.getString("message"));
                    return 1;
                }
                if (response.getString("loginStatus").equals("WrongUser")
                        || response.getString("loginStatus").equals("WrongPassword")) {
                    // `commit()` writes synchronously, so the credentials are gone before the
                    // caller acts on the return value 4.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("username");
                    editor.remove("password");
                    editor.commit();
                    return 4;
                }
            } else if (response.has("LoginStatus")) {
                if (response.getString("LoginStatus").equals("LoginIsNotUpToDate")) {
                    relogin();
                    return 1;
                }
                if (response.getString("LoginStatus").equals("OverLoginQuota")) {
                    showOverQuotaDialog(getResources().getString(R.string.overLoginQuitaMsDialog));
                    return 1;
                }
                if (response.getString("LoginStatus").equals("NotLogin")) {
                    showOverQuotaDialog(response.getString("message"));
                    return 1;
                }
                if (response.getString("LoginStatus").equals("WrongUser")
                        || response.getString("LoginStatus").equals("WrongPassword")) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("username");
                    editor.remove("password");
                    editor.commit();
                    return 4;
                }
            }
            return 2;
        }
        return 0;
    }

    // Returns without showing anything while this class's or `BaseFragment`'s static dialog is on
    // screen, so an activity and a fragment cannot stack two relogin prompts.
    public void showOverQuotaDialog(String message) {
        if ((dialog != null && dialog.isShowing()) || (BaseFragment.dialog != null && BaseFragment.dialog.isShowing()))
            return;
        buildDialogAndshowOverQuota(message);
    }

    // The dialog cannot be cancelled by back or an outside touch. Relogin calls `relogin()`; the
    // cancel button only closes it. It is stored in the static `dialog` so that
    // `showOverQuotaDialog` can detect it.
    protected void buildDialogAndshowOverQuota(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Helper.getDialogTitleText(this))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.relogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relogin();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    protected void webviewSetting(WebView webView) {
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
    }

    @Override
    public void onStop() {
        // The session ends and every socket in the shared list is closed before the framework
        // stop, each time any subclass stops.
        flurry.endSession();
        closeAllSocket();
        super.onStop();
    }

    protected void closeAllSocket() {
        // Null entries and sockets that are not connected are skipped; every entry is then dropped
        // by `clear()`, whatever its state.
        for (SocketIO socketIO : socketList) {
            if (socketIO != null && socketIO.isConnected()) {
                socketIO.disconnect();
            }
        }
        socketList.clear();
    }

    // Builds but does not show the dialog, so the caller can add listeners or show it later. It
    // closes the shared loading dialog first.
    protected AlertDialog getDismissDialog(String message) {
        return getDismissDialog(getString(R.string.app_name), message, "Dismiss");
    }

    protected AlertDialog getDismissDialog(String title, String message, String button) {
        Helper.closeLoadingDialog();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(button, null).create();
        return alertDialog;
    }

    protected void dismissDialog(String message) {
        dismissDialog(getString(R.string.app_name), message, "Dismiss");
    }

    protected void dismissDialog(String title, String message) {
        dismissDialog(title, message, "Dismiss");
    }

    // Same dialog as `getDismissDialog` but shown at once. The button just closes it, and
    // `setCancelable(false)` makes that button the only way out.
    protected void dismissDialog(String title, String message, String button) {
        Helper.closeLoadingDialog();
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(button, null).create();
        alertDialog.show();
    }

    // Retry calls `process()`, which is empty here, so the button only does something in
    // subclasses that override `process`.
    protected void retryDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Connection error")
                .setMessage("Please check your network connection")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        process();
                    }
                })
                .setNegativeButton("Cancel", null).create();
        alertDialog.show();
    }

    // Drops the saved cookie key list and the in-memory cookies, then finishes with result 400. A
    // calling `CoreActivity` sees 400 in `onActivityResult` and restarts through
    // `reloadAppCallback`.
    protected void relogin() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("cookie_key");
        editor.commit();
        Api.clearCookies();
        setResult(400);
        finish();
    }

    // No-op implementation of the `BaseActivityListener` method.
    @Override
    public void reloadApp() {

    }

    // Builds the login parameters and shows the loading dialog before the request; `LoginCallback`
    // closes it. An existing `api` is reused, and a new one is made only when the field is null.
    private void ksecLogin() {
        apiParams = prepareLoginParam();
        Helper.showLoadingDialog(this);
        if (api == null) api = new Api(this);
        api.ksecLogin(apiParams, new LoginCallback());
    }

    // Handles the login reply. HTTP 200 with `success` true and no `isVerify` key keeps the
    // cookies, saves the login data, and calls `process()` after 2000 ms. With `isVerify` present,
    // nothing beyond closing the loading dialog happens. A non-200 status, `success` false or a
    // JSON error shows the retry dialog.
    public class LoginCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                try {
                    if (object.getBoolean("success")) {
                        if (!object.has("isVerify")) {
                            // Cookies are kept before `process()` runs, so any request made by an
                            // overriding `process` carries the new session.
                            api.keepCookies(status.getCookies(), status.getHeaders());
                            LoginDataModel loginDataModel = new LoginDataModel(object);
                            saveLoginDataModel(loginDataModel);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    process();
                                }
                            }, 2000);
                        }
                    } else {
                        retryDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    retryDialog();
                }
            } else {
                retryDialog();
            }
        }
    }

    // Stores the whole model as JSON under `loginData`; `commit()` makes it readable as soon as
    // this returns.
    private void saveLoginDataModel(LoginDataModel loginDataModel) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("loginData", gson.toJson(loginDataModel));
        editor.commit();
    }

    // Empty hook for subclasses. It is called by the retry dialog and two seconds after a
    // successful login.
    protected void process() {

    }

    // `LoginOption` carries device and app details as a JSON string, and credentials come from
    // `prefs`, with "" when absent. If a `put` throws, the exception is only printed and the
    // option string holds the fields added so far. Only the key names are logged, never the
    // values.
    private HashMap<String, Object> prepareLoginParam() {
        HashMap<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", Helper.getDeviceID(this));
            jsonObject.put("os", Helper.getVersion());
            jsonObject.put("device", "Android");
            jsonObject.put("deviceToken", Helper.getDeviceToken(this));
            // `"KS".toLowerCase()` sends the broker as "ks".
            jsonObject.put("broker", "KS".toLowerCase());
            jsonObject.put("appVersion", getString(AppConfig.appVersionID));
            jsonObject.put("appPlatform", getString(R.string.app_platform));
            jsonObject.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
            jsonObject.put("UniqueID", Helper.getUniqueID(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("LoginOption", jsonObject.toString());
        map.put("username", prefs.getString("username", ""));
        map.put("password", prefs.getString("password", ""));
        map.put("encrypt", 1);
        Log.i("Login params", map.keySet().toString());
        return map;
    }

    // Clears the activities tracked by `AppManager`, then starts `SwitchActivity`.
    public void reloadAppCallback() {
        AppManager.clearAllActivity(this);
        startActivity(new Intent(this, SwitchActivity.class));
    }

    // Passes result 700 up to the calling activity, whose `onActivityResult` forwards it again, so
    // a 700 climbs through each `CoreActivity` up the stack.
    public void researchCallback() {
        setResult(700);
        finish();
    }

    public void closeAppCallback() {
        AppManager.clearAllActivity(this);
    }

    // The listener, text-watcher and gesture methods from here on are empty or return false, so
    // subclasses override only the events they need; returning false reports the event as not
    // consumed.
    @Override
    public void setData(JSONObject response) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refresh(Fragment fragment) {

    }

    protected void init() {

    }

    @Override
    public void addPage(Fragment fragment) {

    }

    @Override
    public void setSocketState(boolean isConnected) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // Does nothing when `Api.Cookies` is empty. Otherwise each cookie is rebuilt from preferences:
    // `cookie_key` holds comma-separated names, each value is under `cookie_val_<name>`, and one
    // shared `cookie_domain` applies to all. Example: `cookie_key` "A,B" sets "A=<value>;
    // domain=<domain>" and then "B=..." on `Api.BASE_URL_CTRL`. Missing values fall back to the
    // literal string "null".
    protected void setWebViewCookies(WebView webView) {

        if (!Api.Cookies.isEmpty()) {
            // Before Lollipop, all cookies are removed and `CookieSyncManager` syncs after each
            // cookie. From Lollipop on, only session cookies are removed, one `flush()` persists
            // them, and third-party cookies are enabled for this WebView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();

                String cookie_key = prefs.getString("cookie_key", "");
                String[] cookieKeys = cookie_key.split(",");
                for (int i = 0; i < cookieKeys.length; i++) {
                    String key = cookieKeys[i];
                    String value = prefs.getString("cookie_val_" + key, "null");
                    String domain = prefs.getString("cookie_domain", "null");
                    String cookieString = key + "=" + value + "; domain=" + domain;
                    cookieManager.setCookie(Api.BASE_URL_CTRL, cookieString);
                    CookieSyncManager.getInstance().sync();
                }
            } else {
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();

                String cookie_key = prefs.getString("cookie_key", "");
                String[] cookieKeys = cookie_key.split(",");
                for (int i = 0; i < cookieKeys.length; i++) {
                    String key = cookieKeys[i];
                    String value = prefs.getString("cookie_val_" + key, "null");
                    String domain = prefs.getString("cookie_domain", "null");
                    String cookieString = key + "=" + value + "; domain=" + domain;
                    cookieManager.setCookie(Api.BASE_URL_CTRL, cookieString);
                }
                cookieManager.flush();

                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
        }
    }

    // True only for HTTP 200 with `postCallback` returning 0. Any side effect of `postCallback`,
    // such as a relogin, a dialog or removed credentials, still takes place when this returns
    // false.
    protected boolean checkSession(AjaxStatus status, JSONObject json) {
        int statusCode = status.getCode();
        if (statusCode == 200) {
            try {
                int success = postCallback(json);
                if (success == 0) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    // `color` is a color resource id; it is resolved with `getColor` and applied to the button's
    // current drawable through `Helper`.
    protected void changeImageButtonColor(ImageButton btn, int color) {
        btn.setImageDrawable(Helper.getColorDrawable(btn.getDrawable(), getResources().getColor(color)));
    }

    protected void changeImageButtonColor(ImageView btn, int color) {
        btn.setImageDrawable(Helper.getColorDrawable(btn.getDrawable(), getResources().getColor(color)));
    }

    // When `isCheck` is false it returns at once. Otherwise it replaces `api` and `apiParams` and
    // asks the server about the version. An inactive server shows the maintenance dialog. If the
    // version read from `AppConfig.appVersionID` is below `forceVersion`, the forced update dialog
    // appears; if it is only below `version`, the optional one appears; otherwise the flow
    // continues. Example: app 1.5 with forceVersion 1.4 and version 1.6 gets the optional dialog.
    protected void checkAutoUpdateApp(boolean isCheck) {
        Log.d(TAG, "checkAutoUpdateApp() called with: isCheck = [" + isCheck + "]");
        if (!isCheck) return;
        api = new Api(this);
        apiParams = new HashMap();
        isCheckAutoUpdate = false;

        apiParams.put("brokerName", "KS");
        apiParams.put("platform", "android-mobile");

        api.checkUpdateApp(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                try {
                    boolean isSuccess = object.getBoolean("success");
                    double appVersion = Double.parseDouble(getResources().getString(AppConfig.appVersionID));

                    if (isSuccess) {
                        boolean active = object.getBoolean("active");
                        double forceVersion = object.getDouble("forceVersion");
                        double version = object.getDouble("version");

                        if (!active) {
                            String activeMessage = object.getString("activeMessage");
                            showMaintainanceDialog(activeMessage);
                        } else {
                            if (forceVersion > appVersion) {
                                showForceUpdateAppDialog();
                            } else {
                                if (version > appVersion) {
                                    showUpdateAppDialog();
                                } else {
                                    processAfterUpdateApp();
                                }
                            }
                        }
                    } else {
                        // When `success` is false, only `SystemMaintenance` shows a dialog; any
                        // other status ends the check without calling `processAfterUpdateApp`.
                        String loginStatus = object.getString("loginStatus");
                        if (loginStatus.equals("SystemMaintenance")) {
                            String message = object.getString("message");
                            showMaintainanceDialog(message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    processAfterUpdateApp();
                }
            }
        });
    }

    // Shared continuation after the version check. It is reached when no update is needed, when
    // the check throws, or when the optional update dialog is closed.
    protected void processAfterUpdateApp() {
        onResumeBrokerAction();
    }

    protected void redirectToAppStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivityForResult(goToMarket, 100);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())),
                    100);
        }
        finish();
    }

    // The optional update dialog keeps the default cancelable setting, so dismissing it by back or
    // an outside touch calls neither button, while Close continues with `processAfterUpdateApp`.
    protected void showUpdateAppDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage(getString(R.string.app_name) + " new version available.");
        alertDialog.setPositiveButton("Go to Play store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                redirectToAppStore();
            }
        });

        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                processAfterUpdateApp();
            }
        });
        alertDialog.create().show();
    }

    // The dialog cannot be cancelled, and its one button calls `closeAppCallback`, which clears
    // the tracked activities; the user cannot continue past maintenance.
    protected void showMaintainanceDialog(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeAppCallback();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    // The forced update dialog cannot be cancelled and offers only the store or closing the app;
    // neither path reaches `processAfterUpdateApp`.
    protected void showForceUpdateAppDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage("Please upgrade " + getString(R.string.app_name) + " to the lastest version.");
        alertDialog.setPositiveButton("Go to Play store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                redirectToAppStore();
            }
        });

        alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeAppCallback();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create().show();
    }

    // `getActiveNetworkInfo()` returns null when no network is active, which this reports as not
    // connected.
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }


    // The message key depends on `ksIsCusLogin` (default true): customer logins get
    // `CUST_RESERVED`, others `FEATURE_RESERVED`. The caller's interface handles the buttons.
    protected void showUpgradeDialogKS( th.ai.ksec.login2phrase.DialogInterface alertDialogInterface) {
        KSResponseMessageModel messageModel = Helper.getResponseMessageModel(this, prefs.getBoolean("ksIsCusLogin", true) ? "CUST_RESERVED" : "FEATURE_RESERVED", "CLI-APP");
        HelperKSDialog.switchDialog(messageModel.getType(), this, messageModel.getMessage(), alertDialogInterface);
    }

    protected void showUpgradeDialogKS() {
        KSResponseMessageModel messageModel = Helper.getResponseMessageModel(this, prefs.getBoolean("ksIsCusLogin", true) ? "CUST_RESERVED" : "FEATURE_RESERVED", "CLI-APP");
        HelperKSDialog.switchDialog(messageModel.getType(), this, messageModel.getMessage(), new th.ai.ksec.login2phrase.DialogInterface() {
            @Override
            public void positiveClickCallback() {
                // Only a non-customer login is sent to `OpenAccount` (with `fromDialog` set); for
                // customers the positive button just closes the dialog.
                if (!prefs.getBoolean("ksIsCusLogin", true)) {
                    Intent intent = new Intent(CoreActivity.this, OpenAccount.class);
                    intent.putExtra("fromDialog", true);
                    startActivityForResult(intent, 100);
                }
            }

            @Override
            public void negativeClickCallback() {

            }

            @Override
            public void btnClickCallback(int position) {

            }
        });
    }

    // No dialog appears when any one of the six alert rights has a positive `getDayExpire()`;
    // unlike the stock, market and advance checks, this one is satisfied by a single right.
    // Example: only `NewsAlert` with 3 days left sets `hasRight` and skips the dialog.
    protected void showKSFavoriteAlertDialogMessage(LoginDataModel loginData) {
        String[] keySet = new String[]{"ResearchAlert", "NewsAlert", "CoActionAlert", "FinStatementAlert", "DocumentAlert", "BrokerStrategyAlert"};
        HashMap<String, VirtualRightListModel> rightUserListModelHashMap = loginData.getVirtualRightList();
        boolean hasRight = false;
        for (int i = 0; i < keySet.length; i++) {
                if (rightUserListModelHashMap.containsKey(keySet[i]) && rightUserListModelHashMap.get(keySet[i]).getDayExpire() > 0) {
                hasRight = true;
            }
        }

        if (!hasRight) {
            // A user counts as paying when logged in as a customer (default true) or when
            // `getRealtime()` equals `isAllow`. Paying users get `PRICE_RESERVED`, others
            // `FEATURE_RESERVED`, and only the others are offered `OpenAccount`.
            boolean notFreeuser = prefs.getBoolean("ksIsCusLogin", true) || loginData.getRealtime().equals("isAllow");
            KSResponseMessageModel messageModel = Helper.getResponseMessageModel(this, notFreeuser ? "PRICE_RESERVED" : "FEATURE_RESERVED", "CLI-APP");

            HelperKSDialog.switchDialog(messageModel.getType(), this, messageModel.getMessage(), new th.ai.ksec.login2phrase.DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    if (!notFreeuser) {
                        Intent intent = new Intent(CoreActivity.this, OpenAccount.class);
                        intent.putExtra("fromDialog", true);
                        startActivityForResult(intent, 100);
                    }
                }

                @Override
                public void negativeClickCallback() {

                }

                @Override
                public void btnClickCallback(int position) {

                }
            });
        }
    }

    // All seven rights must be present with a positive `getDayExpire()`. One missing or expired
    // right, for example `VolumeAlert` at 0, clears `hasChills` and shows the dialog.
    protected void showKSStockAlertDialogMessage(LoginDataModel loginData) {
        String[] keySet = new String[]{"PriceAlert", "VolumeAlert", "ResearchAlert", "NewsAlert", "CoActionAlert", "FinStatementAlert", "DocumentAlert"};
        HashMap<String, VirtualRightListModel> rightUserListModelHashMap = loginData.getVirtualRightList();
        boolean hasChills = true;
        for (int i = 0; i < keySet.length; i++) {
            if (!(rightUserListModelHashMap.containsKey(keySet[i]) && rightUserListModelHashMap.get(keySet[i]).getDayExpire() > 0)) {
                hasChills = false;
            }
        }
        if (!hasChills) {
            boolean notFreeuser = prefs.getBoolean("ksIsCusLogin", true) || loginData.getRealtime().equals("isAllow");
            KSResponseMessageModel messageModel = Helper.getResponseMessageModel(this, notFreeuser ? "PRICE_RESERVED" : "FEATURE_RESERVED", "CLI-APP");

            HelperKSDialog.switchDialog(messageModel.getType(), this, messageModel.getMessage(), new th.ai.ksec.login2phrase.DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    if (!notFreeuser) {
                        Intent intent = new Intent(CoreActivity.this, OpenAccount.class);
                        intent.putExtra("fromDialog", true);
                        startActivityForResult(intent, 100);
                    }
                }

                @Override
                public void negativeClickCallback() {

                }

                @Override
                public void btnClickCallback(int position) {

                }
            });
        }
    }

    // All five market rights are required. Each missing or expired one is logged with its days
    // left or "missing", and paying users see `MARKET_RESERVED`.
    protected void showKSMarketAlertDialogMessage(LoginDataModel loginData) {
        String[] keySet = new String[]{"MarketSummaryAlert", "InvesTypeTradAlert", "FirstTradingDayAlert", "BrokerStrategyAlert", "FundFlowAccumAlert"};
        HashMap<String, VirtualRightListModel> rightUserListModelHashMap = loginData.getVirtualRightList();
        boolean hasRight = true;
        for (int i = 0; i < keySet.length; i++) {
            if (!(rightUserListModelHashMap.containsKey(keySet[i]) && rightUserListModelHashMap.get(keySet[i]).getDayExpire() > 0)) {
                VirtualRightListModel right = rightUserListModelHashMap.get(keySet[i]);
                Log.d(TAG, "showKSMarketAlertDialogMessage() called with: " + keySet[i] + ", " + (right != null ? right.getDayExpire() : "missing"));
                hasRight = false;
            }
        }
        if (!hasRight) {
            boolean notFreeuser = prefs.getBoolean("ksIsCusLogin", true) || loginData.getRealtime().equals("isAllow");
            KSResponseMessageModel messageModel = Helper.getResponseMessageModel(this, notFreeuser ? "MARKET_RESERVED" : "FEATURE_RESERVED", "CLI-APP");

            HelperKSDialog.switchDialog(messageModel.getType(), this, messageModel.getMessage(), new th.ai.ksec.login2phrase.DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    if (!notFreeuser) {
                        Intent intent = new Intent(CoreActivity.this, OpenAccount.class);
                        intent.putExtra("fromDialog", true);
                        startActivityForResult(intent, 100);
                    }
                }

                @Override
                public void negativeClickCallback() {

                }

                @Override
                public void btnClickCallback(int position) {

                }
            });
        }
    }

    // Opens `KSMyProfile` with request code 100, so its result comes back through
    // `onActivityResult`.
    private void redirectToKSMyProfile() {
        startActivityForResult(new Intent(CoreActivity.this, KSMyProfile.class), 100);
    }

    // All three scan-template rights are required; paying users who lack one see
    // `ADVANCE_RESERVED`, and others are offered `OpenAccount`.
    protected void showKSAdvanceAlertDialogMessage(LoginDataModel loginData) {
        String[] keySet = new String[]{"ScanTemplateAlertOwn", "ScanTemplateAlertBrk", "ScanTemplateAlertGbl"};
        HashMap<String, VirtualRightListModel> rightUserListModelHashMap = loginData.getVirtualRightList();
        boolean hasRight = true;
        for (int i = 0; i < keySet.length; i++) {
            if (!(rightUserListModelHashMap.containsKey(keySet[i]) && rightUserListModelHashMap.get(keySet[i]).getDayExpire() > 0)) {
                hasRight = false;
            }
        }
        if (!hasRight) {
            boolean notFreeuser = prefs.getBoolean("ksIsCusLogin", true) || loginData.getRealtime().equals("isAllow");
            KSResponseMessageModel messageModel = Helper.getResponseMessageModel(this, notFreeuser ? "ADVANCE_RESERVED" : "FEATURE_RESERVED", "CLI-APP");

            HelperKSDialog.switchDialog(messageModel.getType(), this, messageModel.getMessage(), new th.ai.ksec.login2phrase.DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    if (!notFreeuser) {
                        Intent intent = new Intent(CoreActivity.this, OpenAccount.class);
                        intent.putExtra("fromDialog", true);
                        startActivityForResult(intent, 100);
                    }
                }

                @Override
                public void negativeClickCallback() {

                }

                @Override
                public void btnClickCallback(int position) {

                }
            });
        }
    }

    // Sends a fresh random `r1` with the time, the IP and the char flag 'O' through the existing
    // `api`, which must already be set. On 200 the callback gets the reply together with `r1`,
    // which it needs with the reply. On any other status it gets "" in place of `r1`, which
    // signals failure.
    protected void ksecRequestEncryptionUAT(KSEncrptionCallback callback) {
        String r1 = AuthenHelper.randomKey();
        apiParams = new HashMap<>();
        apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("r1", r1);
        apiParams.put("flag", 'O');

        Log.e("TAG", apiParams.keySet().toString());
        api.ksecGetEncriptionKeyUAT(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.e("TAG", "ksecRequestEncryptionUAT status.getCode() " + status.getCode());
                if (status.getCode() == 200) {
                    callback.callback(object, r1, status.getCode());
                } else {
                    callback.callback(object, "", status.getCode());
                }
            }
        });

    }

    // Calls the key endpoint through Retrofit: the request runs on the RxJava io scheduler and
    // results arrive on the main thread. A parsable body reaches the callback with the random
    // `bread` and a made-up status 200. A network error or an unparsable body gives an empty
    // `JSONObject`, "" and 400.
    protected void ksecRequestEncryptionKey(KSEncrptionCallback callback) {
        ForgotPasswordAEP aep = NetworkProvider.Companion.getInstance().provideRetrofit(KSConfig.BASE_KS_GET_KEY_URL).create(ForgotPasswordAEP.class);
        String bread = AuthenHelper.randomKey();
        aep.getAuthenKey(Helper.getModel() + ", Android " + Helper.getVersion(), AuthenHelper.getCurrentDateTime(), AppConfig.CURRENT_IP, bread, "A").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    callback.callback(object, bread, 200);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.callback(new JSONObject(), "", 400);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.callback(new JSONObject(), "", 400);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // Same request as the UAT variant with flag 'P', but failures are retried. A request that
    // fails four times in a row reports failure: the first three failures each schedule a retry
    // and raise `requestCount` to 3, and the fourth reaches the final branch with "" and resets
    // the counter.
    protected void ksecAuthenRequestEncryptionKey(KSEncrptionCallback callback) {
        String r1 = AuthenHelper.randomKey();
        apiParams = new HashMap<>();
        apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("r1", r1);
        apiParams.put("flag", 'P');

        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.e("TAG", "api/GetR2.aspx statusCode " + status.getCode());
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@@ AuthenRequest Callback @@@@@", object.toString());
                    callback.callback(object, r1, status.getCode());
                    requestCount = 0;
                } else if (requestCount < 3) {
                    // retry the same request up to three times, one second apart
                    requestCount++;
                    // The retry reuses this same callback object, so later replies come back here
                    // and keep counting. It reads `apiParams` when it runs, so it sends whatever
                    // map the field holds at that moment.
                    AjaxCallback retry = this;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            api.ksecAuthenGetEncryptionKey(apiParams, retry);
                        }
                    }, 1000);
                } else {
                    callback.callback(object, "", status.getCode());
                    requestCount = 0;
                }
            }
        };
        AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
        api.ksecAuthenGetEncryptionKey(apiParams, ajaxCallback);

    }

    // Single-attempt form with a caller-chosen string flag and no retry; on a non-200 status the
    // callback gets "" in place of `r1`.
    protected void ksecAuthenRequestEncryptionKey(String flag, KSEncrptionCallback callback) {
        String r1 = AuthenHelper.randomKey();
        apiParams = new HashMap<>();
        apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        apiParams.put("ip", AppConfig.CURRENT_IP);
        apiParams.put("r1", r1);
        apiParams.put("flag", flag);
        AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.e("TAG", "ksecAuthenRequestEncryptionKey flag ,status.getCode() " + flag + ", " + status.getCode());
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@@ AuthenRequest Callback @@@@@", status.getCode() + "");
                    Helper.log(Log.INFO, "@@@@@ AuthenRequest Callback @@@@@", object.toString());
                    callback.callback(object, r1, status.getCode());
                } else {
                    callback.callback(object, "", status.getCode());
                }
            }
        };
        AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
        api.ksecAuthenGetEncryptionKey(apiParams, ajaxCallback);
    }

    // Requires `api` to be set already. On 200 it marks the sign-out, moves `password_demo` back
    // into `password` and blanks it, removes both cookie key lists, clears both cookie stores, and
    // finishes with 400 so the caller restarts the app. On any other status it only closes the
    // loading dialog.
    protected void logoutKS() {
        Log.d(TAG, "logoutKS() called with: ");
        apiParams = new HashMap<>();
        Helper.showLoadingDialog(this);
        api.logout(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                Log.d(TAG, "callback() called with url = [" + url + "], object = [" + object + "], status = [" + status + "]");
                if (status.getCode() == 200) {
                    KSConfig.IS_SIGNOUT = true;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("password", prefs.getString("password_demo", ""));
                    editor.putString("password_demo", "");
                    editor.remove("cookie_key");
                    editor.remove("ks_cookie_key");
                    editor.commit();
                    Api.clearCookies();
                    Api.clearKSCookies();
                    setResult(400);
                    finish();
                }
            }
        });
    }

    // Returns true when every key is present with a positive `getDayExpire()`, and also when
    // either argument is null or `keySet` is empty. It returns false at the first missing or
    // expired key. Example: keys {"A","B"} with A at 5 and B at 0 returns false.
    public boolean isUserNotRightToUsed(HashMap<String, VirtualRightListModel> rightUserListModelHashMap, String[] keySet) {
        if (rightUserListModelHashMap != null && keySet != null) {
            for (int i = 0; i < keySet.length; i++) {
                if (!(rightUserListModelHashMap.containsKey(keySet[i]) && rightUserListModelHashMap.get(keySet[i]).getDayExpire() > 0)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }
}
