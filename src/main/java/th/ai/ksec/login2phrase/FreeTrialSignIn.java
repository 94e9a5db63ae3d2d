/*
 * Fragment screen for trial-account email sign-in that checks the form, sends the login request
 * and passes the response through a chain of asynchronous steps before moving to the main screen.
 * A successful login stores the returned credentials and a LoginDataModel in shared preferences
 * and registers the member id. It then checks the app version, the realtime right's remaining days
 * and the local stock data, and each step calls the next from its callback. Error dialogs are
 * built from the message table dataDict, and the shared field encryptionID tells
 * DialogActionCallback which follow-up a positive click starts. The one preferences object is read
 * and written by most steps, so keys such as username, password, isFirstLoad and DB_VERSION carry
 * state from one launch to the next.
 */
package th.ai.ksec.login2phrase;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login.Questionare;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.util.InitStock;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.ctrl.util.UpdateStockCallback;

public class FreeTrialSignIn extends BaseFragment {
    private RelativeLayout signIn,openAccount;
    private EditText email, password;
    private TextView register, resendPassword;
    /**
     * App version parsed from resources in init and compared in checkAutoUpdate with the server's
     * force and current versions.
     */
    private double deviceVersion = 0;
    private LoginDataModel loginDataModel;
    /**
     * encrypt is sent with the login request: 0 for typed credentials, 1 when checkAutoLogin
     * replays stored ones. encryptionID is read by DialogActionCallback at click time to pick the
     * positive action (1 stock check, 2 open-account screen, 9 resend page); other values such as
     * 101 start nothing. invalidLoginCount counts failed attempts for this fragment instance only.
     */
    private int encrypt = 0, encryptionID = 0, invalidLoginCount = 0;
    /**
     * Set by checkQuestionare; makes redirectToMainActivity open the questionnaire instead of the
     * main screen.
     */
    private boolean isQuestionare = false;
    /**
     * Message table passed to Helper.getResponseMessageModel to turn a message code and command
     * name into dialog text and type.
     */
    private JSONObject dataDict;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ksec_new_signin_fragment, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());

        // Every read and write of saved state in this class goes through this one preferences
        // object.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        deviceVersion = Double.parseDouble(getResources().getString(AppConfig.appVersionID));

        try{
            // If the stored message table does not parse, onException shows the error and dataDict
            // stays null for later lookups.
            dataDict = new JSONObject(prefs.getString("ksecResponseMessage",""));

        } catch (JSONException e) {
            onException(e);
        }
        
        // Views must be bound before listeners are attached and before the email field takes
        // focus.
        initLayoutElement();
        initLayoutEvent();
        setFocusOnUser();
    }

    private void setFocusOnUser() {
        email.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
    }

    private void initLayoutElement() {
        resendPassword = (TextView) view.findViewById(R.id.resend_password);
        signIn = (RelativeLayout) view.findViewById(R.id.signIn);
        openAccount = (RelativeLayout) view.findViewById(R.id.open_account);
        email = (EditText) view.findViewById(R.id.email);
        password = (EditText) view.findViewById(R.id.password);

        register = (TextView) view.findViewById(R.id.register);

        new LoginBaseListener(view, getContext()).initPrivacyPolicywrapper();

        // Prefills the username last written by saveUsername.
        email.setText(prefs.getString("username", ""));
    }

    private void initLayoutEvent() {
        signIn.setOnClickListener(this);
        register.setOnClickListener(this);
        resendPassword.setOnClickListener(this);
        openAccount.setOnClickListener(this);
    }

    /**
     * Replays stored credentials only when both username and password are non-empty, with encrypt
     * set to 1.
     */
    private void checkAutoLogin() {
        if (    !prefs.getString("username", "").equals("") &&
                !prefs.getString("password", "").equals("")) {

            encrypt = 1;
            signIn(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signIn:
                if(validate()){
                    // Typed credentials are always sent with encrypt 0.
                    encrypt = 0;
                    signIn(false);
                }
                break;
            case R.id.register:
                redirectToRegister();
                break;

            case R.id.resend_password:
                forgotPassword();
                break;
            case R.id.open_account:
                redirectToOpenAccount();
                break;
        }
    }

    private boolean validate() {
        String msgCode = "";
        // 101 has no case in DialogActionCallback, so dismissing a validation dialog starts
        // nothing.
        encryptionID = 101;

        // Checks run in order and only the first failure is reported, e.g. an empty email gives
        // EMAIL_EMPTY even when the password is empty too; the password is trimmed only for this
        // check.
        if(email.getText().toString().equals("")){
            msgCode = "EMAIL_EMPTY";

        } else if(!Helper.isValidEmail(email.getText().toString())){
            msgCode = "EMAIL_INVALID";

        } else if(password.getText().toString().trim().equals("")){
            msgCode = "PWD_EMPTY";

        }

        if(!msgCode.equals("")){
            // 'CLI-APP' is command full name
            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(
                    msgCode , "CLI-APP", dataDict);

            HelperKSDialog.switchDialog(responseMessageModel.getType(),
                    getActivity(),
                    responseMessageModel.getMessage(),
                    new DialogActionCallback());

            return false;

        } else {
            return true;

        }

    }

    private void forgotPassword(){
        FreeTrialResend fragment = new FreeTrialResend();
        ((BaseActivity)getActivity()).addPage(fragment);
    }

    private void redirectToRegister() {
        FreeTrialRegister fragment = new FreeTrialRegister();
        ((BaseActivity) getActivity())
                .addPage(fragment);
    }
    
    private void redirectToOpenAccount() {
        // Sends an analytics event before handing the open-account page to a browser.
        MixPanelUtil.getInstance().sendOpenAccountWithNoSession(getContext());
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.broker.example/open-account"));
        startActivity(browserIntent);
    }

    private void signIn(boolean isAutoLogin) {
        // Parameters are built before the loading dialog appears; the dialog stays up until a
        // later step or an error closes it.
        apiParams = prepareLoginParam(isAutoLogin);

        Helper.showLoadingDialog(getActivity());

        // Clears the over-verify flag so a value left by an earlier attempt does not carry into
        // this one; commit writes synchronously, so the key is gone before the request starts.
        resetOverVerify();
        api.ksecLogin(apiParams, new LoginCallback());
    }

    private void resetOverVerify() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.remove("isOverVerifyAccount");

        editor.commit();
    }

    private HashMap<String, Object> prepareLoginParam(boolean isAutoLogin) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        // Device and app details go into one JSON object that is sent as a string under
        // LoginOption.
        JSONObject loginOption = new JSONObject();
        try {
            loginOption.put("uid", Helper.getDeviceID(getActivity()));
            loginOption.put("os", Helper.getVersion());
            loginOption.put("device", "Android");
            loginOption.put("deviceToken", Helper.getDeviceToken(getActivity()));
            loginOption.put("broker", "KS".toLowerCase());
            loginOption.put("softwareVersion", getString(AppConfig.appVersionID));
            loginOption.put("appPlatform", getString(R.string.app_platform));
            loginOption.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());

            loginOption.put("UniqueID", Helper.getUniqueID(getActivity()));
        } catch (JSONException e) {
            onException(e);
        }

        params.put("LoginOption", loginOption.toString());

        // Auto-login replays the preference values; otherwise the current text of the two fields
        // is used.
        if (isAutoLogin) {
            params.put("username", prefs.getString("username", ""));
            params.put("password", prefs.getString("password", ""));
        } else {
            params.put("username", email.getText().toString());
            params.put("password", password.getText().toString());
        }

        params.put("encrypt", encrypt);

        // the password is left out of the log
        HashMap<String, Object> logParams = new HashMap<String, Object>(params);
        logParams.remove("password");
        Log.i("Login params", logParams.toString());

        return params;
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Single OK button with no listener, so the dialog only dismisses.
        builder.setTitle(Helper.getDialogTitleText(getActivity())).setPositiveButton(getString(R.string.ks_ok_th), null);
        builder.setCancelable(false);
        builder.setMessage(message).create().show();
    }

    private void changeConfigure() {
        // Marks the session as a non-customer login for any code that reads these two flags.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ksIsCusLogin", false);
        editor.putBoolean("ksNonCusLogin",true);
        editor.commit();
    }

    private void checkQuestionare(JSONObject response) throws JSONException {
        // The flag is reset first so an earlier result does not linger. A questionnaire is needed
        // only when RightGroup is 11 to 19 and the investor type id is empty, "0" or the text
        // "null"; e.g. group 12 with "0" sets it, group 20 never does.
        isQuestionare = false;
        JSONObject data = response.getJSONObject("data");
        int rightGroup = data.getInt("RightGroup");
        String invesTypeId = data.getString("InvesterTypeID");

        if (rightGroup >= 11 && rightGroup < 20) {
            if (invesTypeId == null || invesTypeId.equals("0") || invesTypeId.equals("null") || invesTypeId.equals("")) {
                isQuestionare = true;
            }
        }
    }

    private void checkAutoUpdate() throws JSONException {
        // The force version is checked first, so when both versions exceed the device version only
        // the force dialog shows. Example with device 2.0: force 2.1 gives the force dialog; force
        // 1.9 and current 2.1 give the optional dialog; both at or below 2.0 continue the login
        // chain.
        Helper.log(4, "@@@@@ ForceVersion, DeviceVersion @@@@@@@", loginDataModel.getForecVersion() + " , " + deviceVersion);
        if (loginDataModel.getForecVersion() > deviceVersion) {
            showForceUpdateDialog();

        } else if (loginDataModel.getCurrentVersion() > deviceVersion) {
            showUpdateDialog();

        } else {
            checkingLoginStatus();
        }
    }

    private void showForceUpdateDialog() {
        // Both update dialogs close the loading dialog because the login chain waits here until a
        // button is pressed.
        Helper.closeLoadingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage("Please upgrade " + getString(com.shockwave.pdfium.R.string.app_name) + " to the lastest version.");

        builder.setPositiveButton("Go to Play store", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                // Tries the Play Store app URI first and falls back to the web page when no
                // activity handles it.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivityForResult(intent, 100);

                } catch (ActivityNotFoundException ane) {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())), 100);

                }

                // The activity finishes whichever store link opened, so the user must start the
                // app again after updating.
                getActivity().finish();
            }
        }).setNegativeButton("Close", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // Declining a forced update also closes the activity, and the dialog cannot be
                // cancelled, so the login never continues.
                getActivity().finish();
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    private void showUpdateDialog() {
        Helper.closeLoadingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(getString(com.shockwave.pdfium.R.string.app_name) + " new version available.");

        builder.setPositiveButton("Go to Play store", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException ane) {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())), 100);

                }

                getActivity().finish();
            }
        }).setNegativeButton("Close", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                try {
                    // Declining an optional update resumes the login chain where the version check
                    // left off.
                    checkingLoginStatus();
                } catch (JSONException e) {
                    onException(e);
                }
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    private void registerMemberId(String memberId, String email) {
        apiParams = prepareRegisterMemberIdParams(memberId, email);
        // Runs after a successful login; only a responseCode of 00000 lets the chain continue.
        api.ksecRegisterMemberId(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {

                        if (object.getString("responseCode").equals("00000")) {
                            // Badge and last-stock requests are fired without waiting for them;
                            // checkAutoUpdate carries the chain on.
                            getInboxbadge();
                            checkLastStockAdd();

                            checkAutoUpdate();
                        } else {
                            Helper.closeLoadingDialog();

                            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(object.getString("responseCode") , "RSSO-SIGNIN", dataDict);

                            // A mapped type of -1 suppresses the dialog; otherwise the message is
                            // shown as type 0.
                            if (responseMessageModel.getType() > -1) {
                                HelperKSDialog.switchDialog(0,
                                        getContext(),
                                        responseMessageModel.getMessage(),
                                        new DialogActionCallback());
                            }
                        }

                    } catch (JSONException e) {
                        onException(e);
                    }
                } else {
                    // Any non-200 status is reported as a timeout.
                    showRequestTimeoutDialog();
                }
            }
        });
    }

    private HashMap<String, Object> prepareRegisterMemberIdParams(String memberId, String email) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("avaMemberId", memberId);
        // Customer type is fixed to N on this sign-in path.
        params.put("custType", "N");
        params.put("avaEmail", email);

        return params;
    }

    private void checkingLoginStatus() throws JSONException {

        // A non-zero RightGroup skips the expiry checks. For group 0 the realtime right's days
        // decide: first login with 6 or more days shows FULL_FEATURE, and its positive click runs
        // checkStockUpdate through encryptionID 1; 1 to 5 days continues; 0 or less asks the
        // server for the expiry message; anything else, e.g. loginCount 2 with 10 days, continues.
        if (loginDataModel.getRightGroup() != 0) {
            checkStockUpdate();
        } else {
            if (loginDataModel.getLoginCount() == 1 && getExpireDateFromModel() >= 6) {
                encryptionID = 1;

                // Full feature message
                KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(
                        "FULL_FEATURE",
                        "CLI-APP",
                        dataDict);

                HelperKSDialog.switchDialog(responseMessageModel.getType(),
                        getActivity(),
                        responseMessageModel.getMessage(),
                        new DialogActionCallback());

            } else if (getExpireDateFromModel() >= 1 && getExpireDateFromModel() <= 5) {
                checkStockUpdate();

            }  else if (getExpireDateFromModel() <= 0) {
                getExpireDateMessage();

            } else {
                checkStockUpdate();
            }
        }
    }

    private void getExpireDateMessage() {
        // Only a 200 status carrying code 10000 or 00000 is acted on.
        api.ksecCheckExpireMessageNonCustomer(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Helper.log(4, "@@@@ getExpireMessageCallback @@@", object.toString());
                    try {
                        String responseCode = object.getString("responseCode");
                        // expire
                        if (responseCode.equals("10000")) {
                            // Expired: encryptionID 2 makes the positive click open the
                            // account-opening screen and finish this activity.
                            encryptionID = 2;

                            // 'MKA-CHKEXPIREMSG' is command full name
                            // '10000' is message code
                            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(
                                    "10000" ,
                                    "MKA-CHKEXPIREMSG",
                                    dataDict);

                            HelperKSDialog.switchDialog(responseMessageModel.getType(),
                                    getActivity(),
                                    responseMessageModel.getMessage(),
                                    new DialogActionCallback());

                        } else if (responseCode.equals("00000")) {
                            encryptionID = 1;

                            // 'MKA-CHKEXPIREMSG' is command full name
                            // '00000' is message code
                            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(
                                    "00000" ,
                                    "MKA-CHKEXPIREMSG",
                                    dataDict);

                            // The 00000 message is shown when the table maps it to a type other
                            // than -1, and its positive click continues through encryptionID 1; a
                            // -1 type goes straight to the stock check.
                            if (responseMessageModel.getType() != -1) {
                                HelperKSDialog.switchDialog(responseMessageModel.getType(),
                                        getActivity(),
                                        responseMessageModel.getMessage(),
                                        new DialogActionCallback());
                            } else {
                                checkStockUpdate();
                            }
                        }
                    } catch (JSONException e) {
                        onException(e);
                    }
                }
            }
        });
    }

    private void initLoginDataModel(JSONObject response) throws JSONException {
        // The model is created first because getExpireDateFromModel reads it below.
        loginDataModel = new LoginDataModel(response);

        JSONObject data = response.getJSONObject("data");
        JSONObject eventPage = data.getJSONObject("EventPage");
        JSONObject virtualRight = data.getJSONObject("VirtualRight");
        // loginCount comes from the top level of the response and RightGroup from data; any
        // missing key throws JSONException, which ends the login chain in LoginCallback.
        int loginCount = response.getInt("loginCount");
        int rightGroup = data.getInt("RightGroup");

        // Event page values are copied only while the realtime right has 1 to 5 days left.
        if (getExpireDateFromModel() > 0 && getExpireDateFromModel() <= 5)
            loginDataModel.setEvent(setEventPageValue(eventPage));

        // Each VirtualRight entry becomes a model keyed by its JSON name, holding daysExpire,
        // Expire and RelateFrom.
        Iterator<String> rightListKey = virtualRight.keys();
        HashMap<String, VirtualRightListModel> virtualRightList = new HashMap<String, VirtualRightListModel>();
        while (rightListKey.hasNext()) {
            String key = rightListKey.next();
            JSONObject rightListObj = virtualRight.getJSONObject(key);
            VirtualRightListModel rightLstModel = new VirtualRightListModel();

            rightLstModel.setName(key);
            rightLstModel.setDayExpire(rightListObj.getInt("daysExpire"));
            rightLstModel.setExpire(rightListObj.getString("Expire"));
            rightLstModel.setRelateFrom(rightListObj.getString("RelateFrom"));
            virtualRightList.put(key, rightLstModel);
        }

        loginDataModel.setVirtualRightList(virtualRightList);
        loginDataModel.setLoginCount(loginCount);
        loginDataModel.setRightGroup(rightGroup);

        // The finished model is serialized with Gson and stored under loginData.
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString("loginData", gson.toJson(loginDataModel));
        editor.commit();
    }

    private int getExpireDateFromModel() {
        // Returns daysExpire of the entry named Realtime; if several match the last one wins, and
        // with none the result is 0, which checkingLoginStatus treats as expired.
        int expire = 0;
        List<HashMap<String, Object>> list = loginDataModel.getRightsList();
        for (int i = 0; i < list.size(); i++) {
            HashMap hMap = list.get(i);
            if (hMap.get("Name").toString().equals("Realtime")) {
                expire = (Integer) hMap.get("daysExpire");
            }
        }
        return expire;
    }

    private HashMap<String, Object> setEventPageValue(JSONObject eventPage) {
        HashMap<String, Object> value = new HashMap<String, Object>();
        Iterator<String> stringIterator = eventPage.keys();
        while (stringIterator.hasNext()) {
            String key = stringIterator.next();
            try {
                Object element = eventPage.get(key);
                value.put(key, element);
            } catch (JSONException e) {
                onException(e);
            }
        }
        return value;
    }

    private void saveUsername(JSONObject response) throws JSONException {
        JSONObject data = response.getJSONObject("data");
        // The stored password is the server's PWSE value, not the typed text; checkAutoLogin later
        // sends it with encrypt 1.
        String pwse = data.getString("PWSE");

        // Nothing is saved unless both fields hold text, so a run with an empty password box
        // leaves the earlier values in place.
        if (!email.getText().toString().equals("")
                && !password.getText().toString().equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("username", email.getText().toString());
            editor.putString("password", pwse);

            editor.commit();
        }
    }

    private void getInboxbadge() {
        api.getInboxBadge(new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // A null body is ignored and the old badge count is kept.
                if (object == null) {
                    return;
                }
                try {
                    JSONObject res = new JSONObject(object);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("inbox_badge", res.getInt("unRead"));
                    editor.commit();
                } catch (JSONException e) {
                    onException(e);
                }
            }
        });
    }

    private void checkLastStockAdd() {
        // Pattern # with up to 10 fraction digits prints Ref with no grouping or exponent, e.g.
        // 1234567.5 as 1234567.5 and 1.0E10 as 10000000000.
        final DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(10);
        // Fetched only once: after a value is stored, this request is skipped.
        if (prefs.getString("lastStockUpdateStr", "").equals("")) {
            api.checkLastStockAdd(new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            JSONObject data = object.getJSONObject("Data");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("lastStockUpdateStr", df.format(data.getDouble("Ref")));
                            editor.commit();
                        } catch (JSONException e) {
                            onException(e);
                        }
                    }
                }
            });
        }
    }

    private void checkStockUpdate() {
        // Skips the stock download only when an earlier download finished (isFirstLoad false) and
        // DB_VERSION is at least 3. Example: a fresh install has isFirstLoad true and downloads; a
        // later login with DB_VERSION 3 goes straight to the main screen.
        if (!prefs.getBoolean("isFirstLoad", true) && prefs.getInt("DB_VERSION", 0) >= 3) {
            redirectToMainActivity();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // DB_VERSION is written before the download starts, while isFirstLoad only changes in
            // StockUpdateCallback, so an unfinished download runs again on the next login.
            editor.putInt("DB_VERSION", 3);
            editor.commit();

            InitStock initStock = new InitStock(getActivity(), new StockUpdateCallback());
            initStock.execute(new String[0]);
        }
    }

    private void redirectToMainActivity() {
        Helper.closeLoadingDialog();
        // Result code 500 is set before either branch, so the calling activity receives it when
        // this one finishes.
        getActivity().setResult(500);
        // Disabling the button keeps a second tap from starting another login.
        signIn.setClickable(false);
        if (!isQuestionare) {
            MixPanelUtil.getInstance().init(getContext(), loginDataModel);

            MixPanelUtil.getInstance().sendLogin(getContext(), loginDataModel.getUsername());
           
            startActivityForResult(new Intent(getActivity(), MainActivity.class), 100);
            
            getActivity().finish();

        } else {
            // The questionnaire opens on top without finishing this activity.
            startActivity(new Intent(getActivity(), Questionare.class));
        }
    }

    private void onException(JSONException e) {
        // Shows the exception text as a type 0 dialog; encryptionID is left as it was, so the
        // positive click runs whatever action was set last.
        Helper.closeLoadingDialog();
        HelperKSDialog.switchDialog(0,
                getActivity(),e.getMessage(),
                new DialogActionCallback());
        e.printStackTrace();
    }

    protected void showRequestTimeoutDialog(){
        Helper.closeLoadingDialog();
        // Timeouts use 101 so the dialog's positive click starts nothing.
        encryptionID = 101;
        KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(
                "REQUEST_TIMEOUT" ,
                "CLI-APP",
                dataDict);

        HelperKSDialog.switchDialog(responseMessageModel.getType(),
                getContext(),
                responseMessageModel.getMessage(),
                new DialogActionCallback());
    }

    /**
     * Shared by every dialog here; the action is read from encryptionID when the button is
     * clicked, not when the dialog was created.
     */
    class DialogActionCallback implements DialogInterface {

        @Override
        public void positiveClickCallback() {
            switch (encryptionID){
                case 1:
                    checkStockUpdate();
                    break;
                case 2: // 'MKA-CHKEXPIREMSG' is command full name , '10000' is message code
                    Intent i = new Intent(getActivity(),OpenAccount.class);
                    startActivityForResult(i,100);
                    getActivity().finish();
                    break;

                case 9:
                    forgotPassword();
                    break;
            }
        }

        @Override
        public void negativeClickCallback() {
            switch (encryptionID){
                // Case 6 and every other value do nothing on a negative click.
                case 6:
                    break;
            }
        }

        @Override
        public void btnClickCallback(int actionValue) {

        }
    }

    /**
     * Starts the post-login chain. The order matters: cookies are kept before any further request,
     * and registerMemberId reads the model that initLoginDataModel builds.
     */
    class LoginCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.log(4, "@@@@@@ssss", String.valueOf(status.getCode()));
            if (status.getCode() == 200) {
                try {
                    if (object.getBoolean("success")) {
                        api.keepCookies(status.getCookies(), status.getHeaders());

                        changeConfigure();
                        saveUsername(object);
                        initLoginDataModel(object);
                        checkQuestionare(object);
                        registerMemberId("" + loginDataModel.getId(), loginDataModel.getUsername());

                    } else {
                        Helper.closeLoadingDialog();

                        // Failures 1 to 4 each show the server message and raise the count. From
                        // the fifth failure on (count already 4) the lockout message shows as type
                        // 9, and a positive click opens the resend page. The count resets only
                        // with a new fragment.
                        if (invalidLoginCount >= 4) {
                            encryptionID = 9;

                            // 'CLI-APP' is command full name
                            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(
                                    "SIGNIN_FAIL_OVER3TIME" ,
                                    "CLI-APP",
                                    dataDict);

                            HelperKSDialog.switchDialog(9,
                                    getActivity(),
                                    responseMessageModel.getMessage(),
                                    new DialogActionCallback());
                        } else {
                            invalidLoginCount++;
                            showErrorDialog(object.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    onException(e);
                }
            } else {
                showRequestTimeoutDialog();
            }
        }
    }

    class StockUpdateCallback implements UpdateStockCallback {

        @Override
        public void onUpdateComplete() {
            // Recording the finished download lets checkStockUpdate skip it on the next login.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstLoad", false);
            editor.commit();
            redirectToMainActivity();
        }
    }

}
