/*
 * Wraps the account and login server calls and keeps the resulting session state on the device.
 * Each request method builds a parameter map, attaches an AjaxCallback and hands both to Api. The
 * callback judges the response with a JSON validator or a MetaDataModel and then calls the
 * caller's listener. Login paths store the returned LoginDataModel as Gson JSON under "loginData"
 * in the private preferences file named by config_key, and most of them also pass cookies to Api
 * and clear stored passwords. The same preferences file holds the username, inbox badge count,
 * stock update reference and skip flags.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.AjaxResponse;
import th.ai.norlenia.ctrl.model.BaseJSONResponseValidator;
import th.ai.norlenia.ctrl.model.ForgotPasswordModel;
import th.ai.norlenia.ctrl.model.JSONResponseValidator;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MKAJSONResponseValidator;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.RegisterModel;

public class LoginServiceModel {

    /**
     * Context resolves string resources and preferences; prefs is opened once here, though several
     * methods reopen the same file by the same name.
     */
    Context context;
    SharedPreferences prefs;
    Api api;

    public LoginServiceModel(Context context) {
        this.context = context;
        // config_key names the one preferences file that every read and write in this class uses.
        this.prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        this.api = new Api(context);
    }

    /**
     * Hook that login(String, String, AjaxResponse), loginWithSettrade and loginWithCookie use to
     * judge responses; forgotFNSYRUSPassword and registerFNSFreeTrial build
     * MKAJSONResponseValidator directly, so overriding this does not change them.
     */
    protected JSONResponseValidator createMKAResponseValidator(int statusCode, JSONObject json) {
        return new MKAJSONResponseValidator(statusCode, json);
    }

    protected JSONResponseValidator createBaseResponseValidator(int statusCode, JSONObject json) {
        return new BaseJSONResponseValidator(statusCode, json);
    }


    /**
     * Returns "" when no username has been stored; only the username-taking
     * keepSharePreferenceLoginData overload writes this key.
     */
    public String getCurrentUsername() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        return prefs.getString("username", "");
    }

    /**
     * Sends the caller's opaque parameter together with the LoginOption JSON as a string. On
     * success it stores loginData but not "username", so getCurrentUsername keeps its earlier
     * value, and stored passwords are left in place.
     */
    public void loginWithSettrade(String settradeParam, final AjaxResponse<LoginDataModel> response) {

        HashMap<String, Object> params = buildLoginSettradeParams(settradeParam);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                JSONResponseValidator validator = createMKAResponseValidator(status.getCode(), data);
                if (validator.isSuccess()) {
                    LoginDataModel loginData = LoginDataModel.initWithJSONData(data);
                    // Cookies and headers go to Api before the caller is notified, so they are
                    // already kept when onSuccess runs.
                    api.keepCookies(status.getCookies(), status.getHeaders());
                    keepSharePreferenceLoginData(loginData);
                    response.onSuccess(loginData);
                } else {
                    response.onFailure(validator);
                }
            }

        };

        api.settradeBrokerLogin(params, cb);
    }

    /**
     * Sends no parameters of its own; the request is built inside Api.loginWithCookies. The
     * username stored on success comes from the response, and cookies are not re-kept here.
     */
    public void loginWithCookie(final AjaxResponse<LoginDataModel> response) {

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                JSONResponseValidator validator = createMKAResponseValidator(status.getCode(), data);
                if (validator.isSuccess()) {
                    LoginDataModel loginData = LoginDataModel.initWithJSONData(data);
                    keepSharePreferenceLoginData(loginData.getUsername(), loginData);
                    response.onSuccess(loginData);
                } else {
                    response.onFailure(validator);
                }
            }
        };

        api.loginWithCookies(cb);
    }

    /**
     * Both methods default to no-ops, so a caller overrides only the outcome it cares about.
     */
    public abstract static class OnMappingFacebookToken {

        public void onSuccess() {
        }

        public void onFailure(int statusCode, MetaDataModel metaData) {
        }

    }

    /**
     * Sends no parameters; success is judged by MetaDataModel from the HTTP status code and body.
     */
    public void unMappingFacebookToken(final OnMappingFacebookToken onMappingFacebookToken){
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                // On failure the raw status code travels with the MetaDataModel so the listener
                // can tell transport errors from server-reported ones.
                MetaDataModel metaData = new MetaDataModel(status.getCode(),data);
                if(metaData.isSucccess()){
                    onMappingFacebookToken.onSuccess();
                }else{
                    onMappingFacebookToken.onFailure(status.getCode(),metaData);
                }

            }
        };

        api.unMappingFacebookToken(cb);

    }

    /**
     * The token is sent under the key "FacebookToken"; the outcome is judged and reported the same
     * way as in unMappingFacebookToken.
     */
    public void mappingFacebookToken(String accToken, final OnMappingFacebookToken onMappingFacebookToken) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("FacebookToken", accToken);
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                MetaDataModel metaData = new MetaDataModel(status.getCode(),data);
                if(metaData.isSucccess()){
                    onMappingFacebookToken.onSuccess();
                }else{
                    onMappingFacebookToken.onFailure(status.getCode(),metaData);
                }

            }

        };

        api.mappingFacebookToken(params,cb);

    }

    /**
     * Only the username is taken from the model. Success reports just true; the response body is
     * not passed on.
     */
    public void forgotFNSYRUSPassword(ForgotPasswordModel forgotPasswordModel, final AjaxResponse<Boolean> ajaxResponse) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", forgotPasswordModel.getUsername());

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode(), data);
                if (validator.isSuccess()) {
                    ajaxResponse.onSuccess(true);
                } else {
                    ajaxResponse.onFailure(validator);
                }
            }
        };

        api.forgotFNSYRUSPassword(params, cb);
    }

    /**
     * The model's email is sent under the "username" key.
     */
    public void registerFNSFreeTrial(RegisterModel registerModel, final AjaxResponse<Boolean> ajaxResponse) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", registerModel.getEmail());
        params.put("firstname", registerModel.getFirstName());
        params.put("lastname", registerModel.getLastName());
        params.put("mobile", registerModel.getMobileNo());

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                MKAJSONResponseValidator validator = new MKAJSONResponseValidator(status.getCode(), data);
                if (validator.isSuccess()) {
                    ajaxResponse.onSuccess(true);
                } else {
                    ajaxResponse.onFailure(validator);
                }
            }
        };

        api.registerFNSFreeTrial(params, cb);

    }

    abstract public static class OnRegister extends AbstractCallback {

        public void onSuccess() {
        }

        public void onFailure(MetaDataModel metaData) {
        }

    }

    /**
     * facebookToken must not be null because isEmpty is called on it; passing "" leaves the key
     * out. For example, isDemo false with an empty token sends exactly the five name, mobile and
     * credential keys. The demo "uid" comes from Helper.getDeviceID, not from this class's
     * getDeviceID.
     */
    public void register(String firstname, String lastname, String mobile, String username, String password, String facebookToken, boolean isDemo, final OnRegister onRegister) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("firstname", firstname);
        params.put("lastname", lastname);
        params.put("mobile", mobile);
        params.put("username", username);
        params.put("password", password);

        if (isDemo) {
            params.put("uid", Helper.getDeviceID(context));
        }
        if (!facebookToken.isEmpty()) {
            params.put("facebookToken", facebookToken);
        }

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                MetaDataModel metaData = new MetaDataModel(status.getCode(), data);
                if (metaData.isSucccess()) {
                    onRegister.onSuccess();
                } else {
                    onRegister.onFailure(metaData);
                }

            }
        };

        api.registerNorleNiaV2(params, cb);

    }

    /**
     * On success it stores the username argument as typed rather than the one in the response, and
     * then removes the stored passwords.
     */
    public void login(String username, String password, final AjaxResponse<LoginDataModel> ajaxResponse) {

        HashMap<String, Object> params = buildLoginParams(username, password);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                JSONResponseValidator validator = createMKAResponseValidator(status.getCode(), data);
                if (validator.isSuccess()) {
                    LoginDataModel loginData = LoginDataModel.initWithJSONData(data);
                    api.keepCookies(status.getCookies(), status.getHeaders());
                    keepSharePreferenceLoginData(username, loginData);
                    // Removes both "password" and "password_demo" only after the server has
                    // accepted the login.
                    removeSharePreferencePassword();
                    ajaxResponse.onSuccess(loginData);
                } else {
                    ajaxResponse.onFailure(validator);
                }
            }
        };

        api.login(params, cb);
    }

    /**
     * Sends the same request as the AjaxResponse overload, but judges the result with
     * MetaDataModel and reports failure as a MetaDataModel instead of a validator.
     */
    public void login(String username, String password, final OnLogin onLogin) {

        HashMap<String, Object> params = buildLoginParams(username, password);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                MetaDataModel metaData = new MetaDataModel(status.getCode(), data);
                if (metaData.isSucccess()) {
                    LoginDataModel loginData = LoginDataModel.initWithJSONData(data);
                    api.keepCookies(status.getCookies(), status.getHeaders());
                    keepSharePreferenceLoginData(username, loginData);
                    removeSharePreferencePassword();
                    onLogin.onSuccess(loginData);
                } else {
                    onLogin.onFailure(metaData);
                }
            }
        };

        api.login(params, cb);

    }

    abstract public static class OnLogin extends AbstractCallback {

        public void onSuccess(LoginDataModel loginData) {
        }

        public void onFailure(MetaDataModel metaData) {
        }
    }

    /**
     * The parameters are a single "param" entry holding a JSONObject. The username stored on
     * success is read from the response.
     */
    public void loginWithFacebook(String facebookToken, final OnFacebookLogin onFacebookLogin) {

        HashMap<String, Object> params = getLoginFacebookParams(facebookToken);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                MetaDataModel metaData = new MetaDataModel(status.getCode(), data);
                if (metaData.isSucccess()) {
                    LoginDataModel loginData = LoginDataModel.initWithJSONData(data);
                    api.keepCookies(status.getCookies(), status.getHeaders());
                    keepSharePreferenceLoginData(loginData.getUsername(), loginData);
                    removeSharePreferencePassword();
                    onFacebookLogin.onSuccess(loginData);
                } else {
                    // The failure callback receives the login status pulled from the body plus the
                    // metadata message, rather than the MetaDataModel itself.
                    String loginStatus = metaData.getLoginStatus(data);
                    String errorMessage = metaData.getMessage();
                    onFacebookLogin.onFailure(status.getCode(),loginStatus,errorMessage);
                }

            }

        };

        api.loginWithFacebook(params, cb);

    }

    abstract public static class OnFacebookLogin extends AbstractCallback {

        public void onSuccess(LoginDataModel loginData) {
        }

        public void onFailure(int statusCode, String loginStatus, String errMsg) {
        }

    }

    /**
     * The result goes only into the "inbox_badge" preference; no listener is called. A null body,
     * a non-success response, a missing "unRead" field or malformed JSON each write 0.
     */
    public void getInboxBadge() {
        AjaxCallback<String> cb = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String data, AjaxStatus status) {
                // Because the callback is typed String, the raw body arrives here and is parsed by
                // hand; null means there is no body to read.
                if (data == null) {
                    keepSharePreferenceInboxBadge(0);
                    return;
                }
                try {
                    JSONObject jData = new JSONObject(data);
                    MetaDataModel metaData = new MetaDataModel(status.getCode(), jData);
                    if (metaData.isSucccess()) {
                        int unread = jData.getInt("unRead");
                        keepSharePreferenceInboxBadge(unread);
                    } else {
                        keepSharePreferenceInboxBadge(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    keepSharePreferenceInboxBadge(0);
                }

            }
        };
        api.getInboxBadge(cb);
    }

    public abstract static class OnGetFacebookUserData {

        public void onSuccess(String userId, String email) {
        }

        public void onFailure(int statusCode, JSONObject data) {
        }
    }

    /**
     * Fetches only while no reference is stored. Once a value is saved, later calls return without
     * a request. If parsing fails nothing is saved, so the next call tries again.
     */
    public void getStockUpdateDate() {

        String lastUpdateStr = prefs.getString("lastStockUpdateStr", "");
        if (!lastUpdateStr.isEmpty()) return;

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                MetaDataModel metaData = new MetaDataModel(status.getCode(), data);
                if (metaData.isSucccess()) {
                    try {
                        JSONObject jData = data.getJSONObject("Data");
                        // Pattern "#" has no grouping and no exponent, and with up to 10 fraction
                        // digits 1.5E9 becomes "1500000000" while 12.25 stays "12.25".
                        DecimalFormat mFormat = new DecimalFormat("#");
                        mFormat.setMaximumFractionDigits(10);
                        String refStr = mFormat.format(jData.getDouble("Ref"));
                        keepSharePreferenceStockUpdateDate(refStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        api.checkLastStockAdd(cb);

    }

    public abstract static class OnGetAgreement extends AbstractCallback {

        public void onSuccess(String agreementMessage) {
        }

        public void onFailure(MetaDataModel metaData) {
        }
    }

    /**
     * The message is read from the top-level "message" key. If that key is missing, onFailure is
     * called with a MetaDataModel that reported success.
     */
    public void getAgreementDialog(final OnGetAgreement onGetAgreement) {

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                MetaDataModel metaData = new MetaDataModel(status.getCode(), data);
                if (metaData.isSucccess()) {
                    try {
                        String agreementMessage = data.getString("message");
                        onGetAgreement.onSuccess(agreementMessage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onGetAgreement.onFailure(metaData);
                    }
                } else {
                    onGetAgreement.onFailure(metaData);
                }
            }
        };

        api.getAgreement(cb);

    }

    public abstract static class OnSubmitAgreement extends AbstractCallback {

        public void onSuccess() {
        }

        public void onFailure(MetaDataModel metaData) {
        }
    }

    /**
     * Sends only "uid", taken from Helper.getDeviceID.
     */
    public void submitAgreement(final OnSubmitAgreement onSubmitAgreement) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", Helper.getDeviceID(context));
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                MetaDataModel metaData = new MetaDataModel(status.getCode(), data);
                if (metaData.isSucccess()) {
                    onSubmitAgreement.onSuccess();
                } else {
                    onSubmitAgreement.onFailure(metaData);
                }
            }
        };
        this.api.setAgreement(params, cb);
    }

    public String getDeviceID() {
        // Device identifier: ANDROID_ID combined with the app's first install time
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Produces "<ANDROID_ID>-<install time in milliseconds>". The value changes when the app
        // is reinstalled, because firstInstallTime is reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + pInfo.firstInstallTime;
    }

    public String getDeviceModel() {
        // Joins the app_platform resource, the manufacturer and the model; note ", " after the
        // platform but a bare "," before the model.
        return context.getString(com.ai.market_anyware.ksec.R.string.app_platform) + ", " + getManuFact() + "," + getModel();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getManuFact() {
        return Build.MANUFACTURER;
    }

    public String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Raw ANDROID_ID, sent as "UniqueID" beside the composite "uid" from getDeviceID.
     */
    public String getUniqueID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The key is "skipFlag" plus the id, so 3 gives "skipFlag3". It only ever sets true; nothing
     * here clears it.
     */
    public void updateSkipFlagByUser(int skipFlagID) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("skipFlag" + skipFlagID, true);
        editor.commit();
    }

    /**
     * When nothing is stored, Gson parses "" and returns null, so callers must handle a null
     * result.
     */
    public LoginDataModel getLoginDataModelFromPreferences() {
        String jsonLogin = prefs.getString("loginData", "");
        Gson gson = new Gson();
        LoginDataModel loginData = gson.fromJson(jsonLogin, LoginDataModel.class);
        return loginData;
    }

    /**
     * Writes the same "loginData" key the login callbacks use, and leaves "username" untouched.
     */
    public void setLoginDataModelToPreferences(LoginDataModel loginData) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonLogin = gson.toJson(loginData);
        editor.putString("loginData", jsonLogin);
        editor.commit();
    }

    /**
     * commit writes synchronously, so the removal is on disk before the success callback runs.
     */
    private void removeSharePreferencePassword() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("password");
        editor.remove("password_demo");
        editor.commit();
    }

    /**
     * Used when the username is known; it updates "loginData" and "username" together in one
     * commit.
     */
    private void keepSharePreferenceLoginData(String username, LoginDataModel loginData) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonLoginData = gson.toJson(loginData);
        editor.putString("loginData", jsonLoginData);
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Replaces only "loginData", so any previously stored username remains.
     */
    private void keepSharePreferenceLoginData(LoginDataModel loginData) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonLoginData = gson.toJson(loginData);
        editor.putString("loginData", jsonLoginData);
        editor.commit();
    }

    private void keepSharePreferenceInboxBadge(int unread) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("inbox_badge", unread);
        editor.commit();
    }

    private void keepSharePreferenceStockUpdateDate(String lastUpdateStr) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastStockUpdateStr", lastUpdateStr);
        editor.commit();
    }

    /**
     * Full flat parameter set for username/password login. The "uid" here is this class's
     * composite getDeviceID, which differs from the Helper.getDeviceID used by register and
     * submitAgreement.
     */
    private HashMap<String, Object> buildLoginParams(String username, String password) {
        HashMap<String, Object> params = new HashMap<>();
        String configName = context.getString(R.string.config_key);
        SharedPreferences prefs = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        String deviceToken = ApplicationInterface.getInstance().getDeviceToken();
        params.put("username", username);
        params.put("password", password);
        params.put("uid", getDeviceID());
        params.put("os", getVersion());
        params.put("device", "Android");
        params.put("deviceToken", deviceToken);
        params.put("broker", "KS");
        params.put("appVersion", context.getString(AppConfig.appVersionID));
        params.put("appPlatform", context.getString(com.ai.market_anyware.ksec.R.string.app_platform));
        // A stored socialType of 0, or no value at all, is sent as "". Any other value is sent as
        // the Integer, so 2 goes out as 2, not "2".
        params.put("socialType", prefs.getInt("socialType", 0) == 0 ? "" : prefs.getInt("socialType", 0));
        params.put("socialID", prefs.getString("socialID", ""));
        params.put("model", getDeviceModel());
        params.put("UniqueID", getUniqueID());
        return params;
    }

    /**
     * LoginOption is nested as a JSONObject inside "param", whereas buildLoginSettradeParams sends
     * it as a string.
     */
    private HashMap<String, Object> getLoginFacebookParams(String facebookToken) {

        HashMap<String, Object> params = new HashMap<>();

        JSONObject p = new JSONObject();
        try {
            p.put("FacebookToken", facebookToken);
            p.put("Broker", "KS");
            p.put("LoginOption", buildLoginOptionParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("param", p);
        return params;

    }

    private HashMap<String, Object> buildLoginSettradeParams(String settradeParam) {

        HashMap<String, Object> params = new HashMap<>();
        // toString turns the option object into a JSON string so it travels as a flat form value.
        params.put("LoginOption", buildLoginOptionParams().toString());
        params.put("broker", "KS".toUpperCase());
        params.put("SettradeParam", settradeParam);
        return params;
    }

    /**
     * Unlike buildLoginParams, appPlatform here is the fixed "Android" and not the app_platform
     * resource. "appVersion" and "SoftwareVersion" both carry the same version string.
     */
    private JSONObject buildLoginOptionParams() {
        JSONObject loginOptionParams = new JSONObject();
        try {
            loginOptionParams.put("os", getVersion());
            loginOptionParams.put("model", getDeviceModel());
            loginOptionParams.put("appVersion", context.getString(AppConfig.appVersionID));
            loginOptionParams.put("SoftwareVersion", context.getString(AppConfig.appVersionID));
            loginOptionParams.put("appPlatform", "Android");
            loginOptionParams.put("deviceToken", ApplicationInterface.getInstance().getDeviceToken());
            loginOptionParams.put("broker", "KS");
            loginOptionParams.put("appBroker", "KS".toUpperCase());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginOptionParams;
    }

}
