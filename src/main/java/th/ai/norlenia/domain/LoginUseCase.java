/*
 * Runs a chained, callback-driven login. It checks the stored customer code and the given
 * password, then gets a first encryption key: a random r1 is made locally and the server returns
 * r2. Credentials encrypted with that key are sent to sign in, and the decrypted device id,
 * reference code and token are saved to preferences. A second key is then fetched, an optional
 * token login is made against the KS authentication endpoint, and device details are posted to the
 * LoginURL carried inside the login token. The final response becomes a LoginDataModel that is
 * saved as JSON under loginData. A failure at any step calls onLoginError and stops the chain, and
 * only the last step calls onLoginSuccess.
 */
package th.ai.norlenia.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login2phrase.KSEncrptionCallback;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.CoreActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class LoginUseCase {

    /**
     * Shared by the steps for the login and key requests and for keeping session cookies between
     * them.
     */
    final Api api;
    final AQuery aq;
    /**
     * Used both as a Context, for preferences, strings and device identifiers, and as the activity
     * that AQuery requests run against.
     */
    final CoreActivity context;

    public LoginUseCase(Api api, AQuery aq, CoreActivity context) {
        this.api = api;
        this.aq = aq;
        this.context = context;
    }

    public interface LoginListener {
        void onLoginError();
        void onLoginSuccess(LoginDataModel loginDataModel);
    }

    /**
     * Only the password is passed in. The account comes from preferences, and the listener gets
     * exactly one outcome on every path shown here.
     */
    public void execute(String password, LoginListener loginListener) {
        // ksecResponseMessage must already hold a JSON object. The empty default makes new
        // JSONObject("") throw, so a missing value ends in onLoginError.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);

        JSONObject datadict;
        try {
            datadict = new JSONObject(sharedPreferences.getString("ksecResponseMessage", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            loginListener.onLoginError();
            return;
        }

        // The customer code is whatever was stored last under ksCustcode, and signIn writes the
        // same value back on success.
        String username = sharedPreferences.getString("ksCustcode", "");

        if (!validateAccountField(username, datadict) ||
                !validatePasswordField(password, datadict)) {
            loginListener.onLoginError();
            return;
        }

        // These final copies are required because the anonymous callback below can only capture
        // final locals.
        final SharedPreferences prefs = sharedPreferences;
        final String finalusername = username;
        final String finalpassword = password;
        final JSONObject finalDatadict = datadict;
        final LoginListener finalLoginListener = loginListener;
        // First key exchange. The callback gets this request's r1 back as requestBread, which
        // signIn needs in order to derive the key.
        ksecRequestEncryptionUAT(new KSEncrptionCallback() {
            @Override
            public void callback(JSONObject json, String requestBread, int code) {
                // On a non-200 status the key request passes an empty requestBread, so only code
                // 200 goes on.
                if (code == 200) {
                    try {
                        Helper.log(Log.INFO, "@@@@@ encrption callback @@@@@", json.toString());
                        String responseCode = json.getString("responseCode");
                        if (responseCode.equals("00000")) {
                            String r2 = json.getString("r2");
                            signIn(requestBread, r2, finalusername, finalpassword, finalDatadict, prefs, finalLoginListener);
                        } else {
                            finalLoginListener.onLoginError();
                            return;
                        }
                    } catch (JSONException e) {
                        finalLoginListener.onLoginError();
                        return;
                    }
                } else {
                    finalLoginListener.onLoginError();
                    return;
                }
            }
        });
    }

    protected void signIn(String requestBread,
                          String r2,
                          String username,
                          String password,
                          JSONObject datadict,
                          SharedPreferences prefs,
                          LoginListener loginListener) {

        // One key, derived from this exchange's r1 and the server's r2, encrypts the request
        // fields and also decrypts the response fields. A key from any other exchange would fail
        // to decrypt them.
        String encKey = Helper.getKSEncryptionKeys(requestBread, r2);
        HashMap<String, Object> params = new HashMap<>();
        params.put("ip", AppConfig.CURRENT_IP);
        params.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        params.put("custCode", AuthenHelper.encryptMessage(username, encKey));
        params.put("password", AuthenHelper.encryptMessage(password, encKey));
        // deviceID and uniqueID both encrypt the same getUniqueID value.
        params.put("deviceID", AuthenHelper.encryptMessage(Helper.getUniqueID(context), encKey));
        // r1 goes in clear text so the server can pair this request with the key exchange that
        // made r2.
        params.put("requestID", requestBread);
        params.put("uniqueID", AuthenHelper.encryptMessage(Helper.getUniqueID(context), encKey));

        final String encryptKey = encKey;
        final JSONObject finalDatadict = datadict;
        final LoginListener finalLoginListener = loginListener;

        api.ksecNewLogin(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    Log.e("TAG", "status.getCode() " + status.getCode());
                    if (status.getCode() == 200) {
                        Log.e("TAG", "object.getString(\"responseCode\") " + json.getString("responseCode"));
                        if (json.getString("responseCode").equals("00000")) {
                            String ksToken = null;
                            // ksToken is optional and stays null when the response carries JSON
                            // null. That null later selects the branch in signInToKS.
                            if (!json.isNull("ksToken")) {
                                ksToken = AuthenHelper.decryptMessage(json.getString("ksToken"), encryptKey);
                            }

                            String ksRefCode = AuthenHelper.decryptMessage(json.getString("ksRefCode"), encryptKey);
                            String token = AuthenHelper.decryptMessage(json.getString("loginToken"), encryptKey);
                            String deviceId = AuthenHelper.decryptMessage(json.getString("deviceID"), encryptKey);

                            // Written with commit() so the values are on disk before the next
                            // step. putString with a null ksToken removes that key instead of
                            // storing a value.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("ksDeviceId", deviceId);
                            editor.putString("ksCustcode", username);
                            editor.putString("ksRefCode", ksRefCode);
                            editor.putString("ksToken", ksToken);
                            editor.commit();

                            // Even after a successful sign-in, a RSSO-SIGNIN message for code
                            // 00000 with type above -1 ends the login with an error. The
                            // preferences written above are kept.
                            if (Helper.getResponseMessageModel("00000", "RSSO-SIGNIN", finalDatadict).getType() > -1) {
                                finalLoginListener.onLoginError();
                                return;
                            }

                            final String finalKsRefCode = ksRefCode;
                            final String finalKsToken = ksToken;
                            // Second key exchange, sent with flag 'P' rather than the 'O' used in
                            // the first. Its r1 and r2 give the key for signInToKS.
                            ksecAuthenRequestEncryptionKey(new KSEncrptionCallback() {
                                @Override
                                public void callback(JSONObject json, String requestBread, int code) {
                                    if (code == 200) {
                                        try {
                                            Helper.log(Log.INFO, "@@@@@ encrption callback @@@@@", json.toString());
                                            String responseCode = json.getString("responseCode");
                                            if (responseCode.equals("00000")) {
                                                String r2 = json.getString("r2");
                                                // token is the decrypted loginToken. It is the JSON
                                                // string that signInByToken parses for its LoginURL.
                                                signInToKS(requestBread, r2, finalKsToken, finalKsRefCode, token, finalLoginListener);
                                            } else {
                                                finalLoginListener.onLoginError();
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            finalLoginListener.onLoginError();
                                            return;
                                        }
                                    } else {
                                        finalLoginListener.onLoginError();
                                        return;
                                    }
                                }
                            });
                        } else {
                            finalLoginListener.onLoginError();
                            return;
                        }
                    } else {
                        finalLoginListener.onLoginError();
                        return;
                    }
                } catch (JSONException e) {
                    finalLoginListener.onLoginError();
                    return;
                }
            }
        });
    }

    /**
     * When ksToken is null the KS login request is skipped, and the flow goes straight to
     * signInByToken with the same token.
     */
    private void signInToKS(String requestBread, String r2, String ksToken, String ksRefCode, final String token, final LoginListener loginListener) {
        if (ksToken != null){
            String encKey = Helper.getKSEncryptionKeys(requestBread, r2);
            String url = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoginByToken.aspx";
            HashMap<String, Object> params = new HashMap<>();
            params.put("refCode", AuthenHelper.encryptMessage(ksRefCode, encKey));
            params.put("token", AuthenHelper.encryptMessage(ksToken, encKey));
            params.put("requestId", requestBread);
            params.put("ip", AppConfig.CURRENT_IP);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            Helper.log(Log.INFO, "@@@@@@@@ signInToKs @@@@@@@", json.toString());
                            // The KS cookies are kept before signInByToken starts the next
                            // request.
                            api.keepCookiesKS(status.getCookies(), status.getHeaders());
                            signInByToken(token, loginListener);
                        } catch (JSONException e) {
                            loginListener.onLoginError();
                            return;
                        }
                    } else {
                        loginListener.onLoginError();
                        return;
                    }
                }
            };
            // setSSF is a static call on AjaxCallback, so the socket factory set here is not tied
            // only to this request.
            AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
            aq.ajax(url, params, JSONObject.class, cb);

        }else {
            try {
                signInByToken(token, loginListener);
            } catch (JSONException e) {
                loginListener.onLoginError();
            }
        }


    }

    /**
     * The token is itself a JSON object. Device fields are added to a copy of it, and the whole
     * object is sent as one string under "Param". On a JSONException the map comes back without
     * Param.
     */
    protected  HashMap<String, Object>  prepareSignInByTokenParams(String token){
        HashMap<String, Object> params = new HashMap<>();
        try {
            JSONObject par = new JSONObject(token);
            par.put("OS", Helper.getVersion());
            // For example, an app_platform of A, a manufacturer of B and a model of C give "A,
            // B,C", because the separators differ.
            par.put("Model", context.getString(com.ai.market_anyware.ksec.R.string.app_platform)
                    + ", " + Helper.getManuFact() + "," + Helper.getModel());
            par.put("DeviceToken", Helper.getDeviceToken(context));
            par.put("SoftwareVersion", context.getString(AppConfig.appVersionID));
            par.put("UniqueID", Helper.getUniqueID(context));
            par.put("AppPlatform", context.getString(com.ai.market_anyware.ksec.R.string.app_platform));
            params.put("Param", par.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Throws JSONException when the token is not JSON or has no LoginURL, and every caller turns
     * that into onLoginError.
     */
    protected void signInByToken(String token, final LoginListener loginListener) throws JSONException {
        JSONObject paramJson = new JSONObject(token);
        // The query string is dropped, so "a/b?x=1" becomes "a/b", and the parameters are sent as
        // the request body instead.
        final String url = paramJson.getString("LoginURL").split("\\?")[0];
        HashMap<String, Object> params = prepareSignInByTokenParams(token);
        final AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        // The main session cookies are stored before the response is parsed into
                        // the login model.
                        api.keepCookies(status.getCookies(), status.getHeaders());
                        initLoginDataModel(json, loginListener);
                    } catch (JSONException e) {
                        loginListener.onLoginError();
                        return;
                    }
                } else {
                    loginListener.onLoginError();
                    return;
                }
            }
        };
        aq.ajax(url, params, JSONObject.class, callback);
    }

    protected void ksecRequestEncryptionUAT(final KSEncrptionCallback callback) {
        // r1 is a fresh random key for each call. It is handed back to the caller only on status
        // 200 so that it can be combined with the server's r2.
        final String requestBread = AuthenHelper.randomKey();

        HashMap<String, Object>  params  = new HashMap<>();
        params.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        params.put("ip", AppConfig.CURRENT_IP);
        params.put("r1", requestBread);
        // The flag is the only parameter that differs from the second key request in
        // ksecAuthenRequestEncryptionKey.
        params.put("flag", 'O');

        api.ksecGetEncriptionKeyUAT(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    callback.callback(json, requestBread, status.getCode());
                } else {
                    callback.callback(json, "", status.getCode());
                }
            }
        });
    }

    protected void ksecAuthenRequestEncryptionKey(final KSEncrptionCallback callback) {
        final String requestBread = AuthenHelper.randomKey();

        HashMap<String, Object>  params  = new HashMap<>();
        params.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        params.put("ip", AppConfig.CURRENT_IP);
        params.put("r1", requestBread);
        params.put("flag", 'P');

        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@@ AuthenRequest Callback @@@@@", json.toString());
                    callback.callback(json, requestBread, status.getCode());
                } else {
                    callback.callback(json, "", status.getCode());
                }

            }
        };

        AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
        api.ksecAuthenGetEncryptionKey(params, cb);
    }

    /**
     * Valid only when the value is non-empty and passes the account length check.
     */
    protected boolean validateAccountField(String username, JSONObject datadict) {
        if (ValidateHelperKS.checkFieldEmpty(username)
                || !ValidateHelperKS.checkAccountFieldLength(username)) {
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here, with no length rule.
     */
    protected boolean validatePasswordField(String password, JSONObject datadict) {
        if (ValidateHelperKS.checkFieldEmpty(password)) {
            return false;
        }
        return true;
    }

    /**
     * Copies each top-level key into a map and keeps the JSON value types, so a nested object
     * stays a JSONObject. A key whose lookup throws is left out.
     */
    private HashMap<String, Object> setEventPageValue(JSONObject json){
        HashMap<String, Object> hashMap = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                hashMap.put(key, json.get(key));
            } catch (JSONException e) {
            }

        }
        return hashMap;
    }

    /**
     * The list is scanned to the end, so the last entry named Realtime wins, and the result is 0
     * when there is none. Its daysExpire value must be an Integer for the cast to work.
     */
    private int getExpireDateFromModel(LoginDataModel loginDataModel){
        int expireDate = 0;
        List<HashMap<String, Object>> rightList = loginDataModel.getRightsList();
        for (int i = 0; i < rightList.size(); i++){
            HashMap<String, Object> model = rightList.get(i);
            if (model.get("Name").toString().equals("Realtime")){
                expireDate = (Integer) model.get("daysExpire");
            }
        }
        return expireDate;
    }

    /**
     * data, EventPage, VirtualRight, loginCount and RightGroup must all be present, or a
     * JSONException reaches the caller and becomes onLoginError. EventPage is required even when
     * no event is set.
     */
    protected void initLoginDataModel(JSONObject json, LoginListener loginListener) throws JSONException {
        LoginDataModel loginDataModel = new LoginDataModel(json);

        JSONObject data = json.getJSONObject("data");
        JSONObject eventPage = data.getJSONObject("EventPage");
        JSONObject virtualRight = data.getJSONObject("VirtualRight");
        int loginCount = json.getInt("loginCount");
        int rightGroup = data.getInt("RightGroup");

        // The event page is attached only when Realtime expires in 1 to 5 days. For example, 3
        // sets it, while 0 or 6 leave it unset.
        boolean isLargeThanZero = getExpireDateFromModel(loginDataModel) > 0;
        boolean isAtMostFive = getExpireDateFromModel(loginDataModel) <= 5;
        if (isLargeThanZero && isAtMostFive){
            HashMap<String, Object> event = setEventPageValue(eventPage);
            loginDataModel.setEvent(event);
        }

        // Each VirtualRight key becomes one model named after that key. An entry without
        // daysExpire, Expire or RelateFrom throws and ends the login.
        Iterator<String> keysIterator = virtualRight.keys();
        HashMap<String, VirtualRightListModel> virtualRightListModelHashMap = new HashMap<>();

        while (keysIterator.hasNext()) {
            String keyStr = keysIterator.next();
            JSONObject jsonObject = virtualRight.getJSONObject(keyStr);
            VirtualRightListModel virtualRightListModel = new VirtualRightListModel();
            virtualRightListModel.setName(keyStr);
            virtualRightListModel.setDayExpire(jsonObject.getInt("daysExpire"));
            virtualRightListModel.setExpire(jsonObject.getString("Expire"));
            virtualRightListModel.setRelateFrom(jsonObject.getString("RelateFrom"));
            virtualRightListModelHashMap.put(keyStr, virtualRightListModel);
        }
        loginDataModel.setVirtualRightList(virtualRightListModelHashMap);
        loginDataModel.setLoginCount(loginCount);
        loginDataModel.setRightGroup(rightGroup);

        // The model is saved as JSON under loginData with commit(), and only after that is success
        // reported.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json2 = gson.toJson(loginDataModel);
        editor.putString("loginData", json2);
        editor.commit();

        loginListener.onLoginSuccess(loginDataModel);
    }
}
