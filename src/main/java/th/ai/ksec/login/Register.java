/*
 * Registration screen. On first run a terms page is shown in a WebView, and its JavaScript calls
 * agreeClick or disagreeClick to accept or close. The register button runs the local field checks,
 * then asks the server to validate the mobile number. Only a success reply swaps the form for a
 * confirmation panel filled with the entered values. Confirm posts the data with a random
 * six-digit password made once at start. The success dialog stores email and mobile in preferences
 * and leaves for the login screen.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class Register extends BaseActivity {

    private EditText name, lastname, email, mobileno;
    private TextView confirm_name, confirm_lastname, confirm_email, confirm_mobileno, already_register;
    private RelativeLayout register, regist_form, confirm_form;
    private Button confirm, cancel;
    private WebView webView;
    /**
     * Made once in init and reused for every register attempt while this activity lives.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_register);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        this.params = getIntent().getExtras();
        // Generated before the form is built, so it is ready whenever confirm is pressed.
        password = randomWithRange();
        initElement();
        initElementClickEvent();
        // Runs after initElement, and looks up the same WebView again.
        initTerm2Use();
    }

    // -------------------------------------- INITIALIZE ELEMENT ---------------------------------------

    private void initTerm2Use(){
        webView = findViewById(R.id.webView);
        Helper.webConfig(webView.getSettings());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The activity is exposed to page scripts under both "android" and "Android"; JavaScript
        // names are case sensitive, so either spelling reaches agreeClick and disagreeClick.
        webView.addJavascriptInterface(this, "android");
        // Starts from an empty document before the settings below are applied and the terms file
        // is loaded.
        webView.loadData("", "text/html", "UTF-8");

        WebSettings webSettings = webView.getSettings();
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
        webView.addJavascriptInterface(this, "Android");
        // isFirstTime defaults to true, so the terms page shows on every visit until agreeClick
        // stores false.
        if(prefs.getBoolean("isFirstTime", true))webView.loadUrl("file:///android_asset/scbs/html/ksterms.html");
        else webView.setVisibility(View.GONE);
    }

    private void initElement(){
        name = (EditText)findViewById(R.id.name);
        lastname = (EditText)findViewById(R.id.lastname);
        email = (EditText)findViewById(R.id.email);
        mobileno = (EditText)findViewById(R.id.mobile);
        confirm_name = (TextView)findViewById(R.id.confirm_name);
        confirm_lastname = (TextView)findViewById(R.id.confirm_lastname);
        confirm_email = (TextView)findViewById(R.id.confirm_email);
        confirm_mobileno = (TextView)findViewById(R.id.confirm_mobile);
        register = (RelativeLayout)findViewById(R.id.register);
        already_register = (TextView)findViewById(R.id.already_have_accout);
        confirm = (Button)findViewById(R.id.confirm);
        cancel = (Button)findViewById(R.id.cancel);
        regist_form = (RelativeLayout)findViewById(R.id.register_form);
        confirm_form = (RelativeLayout)findViewById(R.id.confirmation_form);
        // Same WebView that initTerm2Use fetches later.
        webView = (WebView)findViewById(R.id.webView);
    }
    private void initElementClickEvent(){
        register.setOnClickListener(this);
        already_register.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    // -------------------------------------- INITIALIZE ELEMENT CLICK ---------------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register:
                showConfirmLayout();
                break;
            case R.id.already_have_accout:
                loginRedirect();
                break;
            case R.id.confirm:
                register();
                break;
            case R.id.cancel:
                showRegisterLayout();
                break;
        }
    }

    // --------------------------------------- LOGIN REDIRECT -------------------------------------------

    private void loginRedirect(){
        // Coming from the main login screen, finishing returns to it. Otherwise the login activity
        // is started first, and this screen finishes either way.
        if (params != null && params.getBoolean("from_main_login",false)){
            finish();
        }else{
            startActivityForResult(new Intent(this, MainLoginActivity.class), 100);
            finish();
        }
    }

    private void showConfirmLayout(){
        // The server check of the mobile number runs only after every local check passes, and its
        // callback decides whether the confirmation panel is shown.
        if(validate()) validateMobile();
    }

    private void setConfirmLayoutValue(){
        String mobile =  mobileno.getText().toString() ;
        confirm_name.setText(name.getText().toString());
        confirm_lastname.setText(lastname.getText().toString()); ;
        confirm_email.setText(email.getText().toString());
        confirm_mobileno.setText(mobile);
    }

    private void showRegisterLayout(){
        regist_form.setVisibility(View.VISIBLE);
        confirm_form.setVisibility(View.GONE);
    }

    // ---------------------------------------- VALIDATE REGISTER DATA ----------------------------------

    private boolean validate(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);

        // Checks run in order and stop at the first failure, each showing one dialog. The combined
        // empty case comes first so both names get a single message.
        if(name.getText().toString().trim().equals("") && lastname.getText().toString().trim().equals("")){
            dialog.setMessage(getString(R.string.please_input_first_name_and_last_name)).create().show();
            return false;
        }else if(name.getText().toString().trim().equals("")){
            dialog.setMessage(getString(R.string.please_input_your_firstname)).create().show();
            return false;
        }else if(lastname.getText().toString().trim().equals("")){
            dialog.setMessage(getString(R.string.please_input_your_lastname)).create().show();
            return false;
        }else if(email.getText().toString().equals("") && mobileno.getText().toString().trim().equals("")){
            dialog.setMessage(getString(R.string.please_input_email_and_mobile_no)).create().show();
            return false;
        }else if(email.getText().toString().equals("")){
            dialog.setMessage(getString(R.string.please_input_email)).create().show();
            return false;
        }else if(!Helper.isValidEmail(email.getText().toString())){
            dialog.setMessage(getString(R.string.invalid_email)).create().show();
            return false;
        }else if(mobileno.getText().toString().trim().equals("")){
            dialog.setMessage(getString(R.string.please_input_phone_no)).create().show();
            return false;
        }
        // Reached only when both names, a well-formed email and a mobile number are present.
        return true;
    }

    // ------------------------------------------ REGISTER -------------------------------------------

    class RegisterCallBack extends AjaxCallback<JSONObject>{

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if(status.getCode() == 200){
                try {
                    if (object.getBoolean("success")) showSuccessRegisterDialog(getResources().getString(R.string.complete_otp));
                    else showErrorDialog(object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void register(){
        Helper.showLoadingDialog(this);
        apiParams = new HashMap<>();
        apiParams.put("email", email.getText().toString());
        apiParams.put("name", name.getText().toString());
        apiParams.put("lastname", lastname.getText().toString());
        apiParams.put("mobile", mobileno.getText().toString());
        // The generated six-digit password, not anything typed by the user.
        apiParams.put("password", password);
        api.ksecRegsiter(apiParams, new RegisterCallBack());
    }

    /**
     * On success it hides the form, shows the confirmation panel and copies the field values into
     * it; a failure shows the server's message.
     */
    class validateMobileCallback extends AjaxCallback<JSONObject>{

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if(status.getCode() == 200){
                try {
                    if (object.getBoolean("success")) {
                        regist_form.setVisibility(View.GONE);
                        confirm_form.setVisibility(View.VISIBLE);
                        setConfirmLayoutValue();
                    }
                    else showErrorDialog(object.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void validateMobile(){
        Helper.showLoadingDialog(this);
        apiParams = new HashMap<>();
        apiParams.put("mobile", mobileno.getText().toString());
        api.ksecValidateMobile(apiParams, new validateMobileCallback());
    }

    // ------------------------------------------ REGISTER DIALOG -----------------------------------------

    private void showSuccessRegisterDialog(String msg){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        // Credentials are stored before leaving, while the form fields still hold
                        // the registered values.
                        saveUsername();
                        loginRedirect();
                    }
                });
        dialog.setMessage(msg).create().show();
    }

    private void saveUsername(){
        SharedPreferences.Editor editor = prefs.edit();
        // The email is stored under the "username" key, and the mobile number under "ksec_mobile".
        editor.putString("username", email.getText().toString());
        editor.putString("ksec_mobile", mobileno.getText().toString());
        editor.commit();
    }

    private void showErrorDialog(String errorMsg){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        dialog.setMessage(errorMsg).create().show();
    }

    // Six random digits used as the initial password
    private String randomWithRange(){
        // nextInt(1000000) gives 0 to 999999 and %06d pads with leading zeros, so 4821 becomes
        // "004821".
        return String.format("%06d", new SecureRandom().nextInt(1000000));
    }

    // ================================= WEBVIEW CLIENTS =====================================

    class MyWebViewClient extends WebViewClient {
    }

    /**
     * Logs each page console message with its source and line number, then keeps the default
     * handling.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.w("Console Msg", cm.sourceId() + ", " + cm.message() + ", " + cm.lineNumber() + ", " + cm.toString());
            return super.onConsoleMessage(cm);
        }
    }

    // --------------------------------------- AGREE -------------------------------------------------

    @JavascriptInterface
    public void agreeClick(){
        // JavascriptInterface methods are called on a WebView background thread, so view and
        // preference work is posted to the UI thread.
        Register.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                SharedPreferences.Editor prefs_editor = prefs.edit();
                // Storing false hides the terms page on later visits; see initTerm2Use.
                prefs_editor.putBoolean("isFirstTime",false);
                prefs_editor.commit();
            }
        });

    }

    @JavascriptInterface
    public void disagreeClick(){
        Register.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Declining the terms closes the registration screen.
                finish();
            }
        });
    }
}
