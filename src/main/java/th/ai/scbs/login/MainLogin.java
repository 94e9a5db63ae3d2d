/*
 * Entry screen for real-account login. Each resume fetches broker settings, stores the returned
 * endpoint URLs in the shared config preferences, and then routes the user. Saved credentials go
 * to VerifySSO for automatic login; otherwise the is_demo flag goes to LoginDemoActivity and the
 * is_first flag goes to TermOfUse. Only when none of these apply is the login form inflated. Its
 * buttons save the credentials and start SplashScreenActivity, or open account creation, demo
 * login or password recovery. The stored username also has to pass an email pattern check.
 */
package th.ai.scbs.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norlenia.kschat.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.SplashScreenActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.mainpage.more.TermOfUse;

public class MainLogin extends BaseActivity{
    public static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private EditText tb_username, tb_password;
    private Button btnLogin, btnDemoLogin;
    private LinearLayout btnCreateAcc, btnForgot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
       // init runs on every resume, not only in onCreate, so preConfig and its routing run again
       // after returning from any screen started here.
       init();
        super.onResume();
    }
    @Override
    protected void init(){
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        params = getIntent().getExtras();
        preConfig();
        initIconColor();
    }

    private void initIconColor() {
        //change icon background
        Helper.getColorDrawable(getResources().getDrawable(com.ai.market_anyware.ksec.R.drawable.scbs_login_freetrial_w), getResources().getColor(android.R.color.white));
        Helper.getColorDrawable(getResources().getDrawable(com.ai.market_anyware.ksec.R.drawable.scbs_login_createnew_w), getResources().getColor(android.R.color.white));
        Helper.getColorDrawable(getResources().getDrawable(com.ai.market_anyware.ksec.R.drawable.scbs_login_forgotpass_w), getResources().getColor(android.R.color.white));
    }

    /**
     * Called only from preConfig's callback, so the form widgets stay null until the broker
     * settings have loaded. onClick and validate depend on this.
     */
    private void initLayout(){
        setContentView(com.ai.market_anyware.ksec.R.layout.scbs_main_login);
        tb_username = (EditText) findViewById(com.ai.market_anyware.ksec.R.id.tb_username);
        tb_password = (EditText) findViewById(com.ai.market_anyware.ksec.R.id.tb_passwd);
        btnLogin = (Button) findViewById(com.ai.market_anyware.ksec.R.id.btn_login);
        btnCreateAcc = (LinearLayout) findViewById(com.ai.market_anyware.ksec.R.id.btn_create_acc);
        btnForgot = (LinearLayout) findViewById(com.ai.market_anyware.ksec.R.id.btn_forgot_pass);
        btnDemoLogin = (Button) findViewById(com.ai.market_anyware.ksec.R.id.btn_demo_login);

        // The last username is pre-filled only when socialType is 0, which is also the value when
        // the key is absent.
        if(prefs.getInt("socialType", 0) == 0)
            tb_username.setText(prefs.getString("last_login", ""));

        btnLogin.setOnClickListener(this);
        btnCreateAcc.setOnClickListener(this);
        btnDemoLogin.setOnClickListener(this);
        btnForgot.setOnClickListener(this);
        Helper.keepLoginDate(prefs);
    }
    private void preConfig(){
        //call preconfig
        api.getBrokeApi("SCBS", new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                // Any non-200 status skips storing and routing completely and hands off to
                // retryDialog.
                if(status.getCode() !=200) {
                    Log.e("Connection fail("+status.getCode()+")", status.getMessage());
                    retryDialog();
                }else{
                    try{
                        Log.d("Return data", object.toString());
                        SharedPreferences.Editor editor = prefs.edit();
                        // getString throws JSONException if any of these six keys is missing. The
                        // catch below then skips commit, so none of the six values are saved and
                        // no screen or routing follows.
                        editor.putString("VerifyURL", object.getString("VerifyURL"));
                        editor.putString("SignUpURL", object.getString("SignUpURL"));
                        editor.putString("RequestPassword", object.getString("RequestPassword"));
                        editor.putString("LoginURL", object.getString("LoginURL"));
                        editor.putString("PrivateLogin", object.getString("PrivateLogin"));
                        editor.putString("ChangePassword", object.getString("ChangePassword"));
                        editor.commit();
                        // Routing order: saved credentials first, then is_demo, then is_first, and
                        // only then the form. Credentials saved by a demo login therefore also
                        // take this auto-login branch.
                        if (!prefs.getString("username", "").equals("") && !prefs.getString("password", "").equals("")) {
                            //Check Alert
                            boolean byAlertSaved = prefs.getBoolean("byAlert", false);
                            // The byAlert state is reset both in Helper's static field and in
                            // preferences before auto-login, so neither one stays set afterwards.
                            if(Helper.byAlert || byAlertSaved) {
                                Helper.byAlert = false;
                                SharedPreferences.Editor e = prefs.edit();
                                e.putBoolean("byAlert", false);
                                e.commit();
                            }

                            Helper.log(Log.INFO, "pref", prefs.getString("username", ""));
                            Bundle params = new Bundle();
                            Intent i = new Intent(MainLogin.this, VerifySSO.class);
                            // The "auto" value in txtParam is the only data passed to VerifySSO.
                            // The credentials themselves stay in preferences.
                            params.putString("txtParam", "auto");
                            Log.e("setAuto", "isAuto");
                            i.putExtras(params);
                            startActivityForResult(i, 100);
                            finish();
                            initLayout();
                        }else if(prefs.getBoolean("is_demo", false)) {
                            setContentView(com.ai.market_anyware.ksec.R.layout.scbs_main_login);
                            Intent i = new Intent(MainLogin.this, LoginDemoActivity.class);
                            startActivityForResult(i, 100);
                            finish();
                        }else if(prefs.getBoolean("is_first", true)){
                            setContentView(com.ai.market_anyware.ksec.R.layout.scbs_main_login);
                            Intent i = new Intent(MainLogin.this, TermOfUse.class);
                            i.putExtra("showButton",true);
                            i.putExtra("mode", "scbsTermOfUse");
                            i.putExtra("title", getString(com.ai.market_anyware.ksec.R.string.term_of_use));
                            startActivityForResult(i, 100);
                            finish();
                        }else{
                            initLayout();
                        }

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case com.ai.market_anyware.ksec.R.id.btn_login:
                if(validate()){
                    //change pref mode
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saving the credentials with is_demo false makes the next preConfig run take
                    // the auto-login branch with real, not demo, credentials.
                    editor.putBoolean("is_demo",false);
                    editor.putString("last_login", tb_username.getText().toString().trim());
                    editor.putString("username", tb_username.getText().toString().trim());
                    editor.putString("password", tb_password.getText().toString().trim());
                    editor.commit();
                    Intent i = new Intent(MainLogin.this, SplashScreenActivity.class);
                    i.putExtra("username", tb_username.getText().toString().trim());
                    i.putExtra("password", tb_password.getText().toString().trim());
                    // Request code 102 pairs with the result check in onActivityResult. The
                    // credentials are also passed as extras to the splash screen.
                    startActivityForResult(i, 102);
                    finish();
                }
                break;
            case com.ai.market_anyware.ksec.R.id.btn_create_acc:
                startActivityForResult(new Intent(this, HasSCBSAccout.class), 100);
                break;
            case com.ai.market_anyware.ksec.R.id.btn_demo_login:
                //change pref mode
                SharedPreferences.Editor editor = prefs.edit();
                // Written synchronously so LoginDemoActivity and any later preConfig run see the
                // demo flag.
                editor.putBoolean("is_demo",true);
                editor.commit();
                startActivityForResult(new Intent(this, LoginDemoActivity.class), 100);
                finish();
                break;
            case com.ai.market_anyware.ksec.R.id.btn_forgot_pass:
                Intent i = new Intent(this, ForgotPassword.class);
                startActivityForResult(i,100);
                break;
        }
    }

    /**
     * Checks run in order: empty username, then empty password, then email format. Only the first
     * failure is reported. For example, "john" with a password gets "Invalid email format".
     */
    private boolean validate(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if(tb_username.getText().toString().trim().equals("")) {
            alert.setMessage("Please input username");
            alert.setPositiveButton("OK", null);
            alert.create().show();
            return false;
        }else if(tb_password.getText().toString().trim().equals("")) {
            alert.setMessage("Please input password");
            alert.setPositiveButton("OK", null);
            alert.create().show();
            return false;
        }else if(!emailValidate(tb_username.getText().toString().trim())){
            alert.setMessage("Invalid email format");
            alert.setPositiveButton("OK", null);
            alert.create().show();
            return false;
        }else{
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Here the 102/4 case is checked before result code 500, the reverse of
        // LoginDemoActivity's order.
        if(requestCode == 102 && resultCode == 4){
            Toast.makeText(this, getString(com.ai.market_anyware.ksec.R.string.wrong_user), 0).show();
        }else if(resultCode == 500){
            finish();
        }
    }

    public boolean emailValidate(String email) {
        // The pattern is compiled again on every call, and matches requires the whole trimmed
        // string to fit, not just a part of it.
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        return pattern.matcher(email).matches();
    }
}
