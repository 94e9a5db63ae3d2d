/*
 * Signs the user in with an email and password, and stores the session data for the rest of the
 * app. The form is pre-filled with the last account used. Send checks the email format and a
 * non-blank password, then posts the login request. On success it keeps the response cookies,
 * saves the login data and credentials to shared preferences, and finishes with result 600. The
 * forgot-password and sign-up screens are opened with request code 100; a 500 result from either
 * also ends this screen with 600.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class LoginForm extends BaseActivity {
    public static final String TAG = "LoginForm";
    private LinearLayout wrapper;
    private EditText username, password;
    private ImageView btnForgot;
    private Button btnSend;
    private ImageButton menuBack;
    private TextView menuSignup;
    private TextView usernameTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_loginform);
        init();
    }

    @Override
    protected void init() {
        this.api = new Api(this);
        this.prefs = this.getSharedPreferences(this.getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        wrapper = (LinearLayout) findViewById(com.norlenia.kschat.R.id.wrapper);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        btnForgot = (ImageView) findViewById(R.id.btnForgot);
        btnSend = (Button) findViewById(R.id.btnSend);
        menuSignup = (TextView) findViewById(R.id.menuSignup);
        usernameTxt = (TextView) findViewById(R.id.usernameTxt);
        // Pre-fills the last account that signed in successfully, or an empty field the first
        // time.
        username.setText(prefs.getString("last_account", ""));
        usernameTxt.setText(getString(R.string.username));
        wrapper.setOnTouchListener(this);
        menuBack.setOnClickListener(this);
        btnForgot.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        menuSignup.setOnClickListener(this);
        process();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                // Result 200 tells the caller the user left without signing in.
                setResult(200);
                finish();
                break;
            case R.id.btnForgot:
                Intent it = new Intent(this, ForgotPassword.class);
                startActivityForResult(it, 100);
                break;
            case R.id.btnSend:

                // The username must be a valid email. On failure an alert is shown and break
                // leaves the switch, so no request is sent.
                if (!Helper.isValidEmail(username.getText().toString())) {
                    AlertDialog alert1;
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
                            .setTitle(Helper.getDialogTitleText(this))
                            .setMessage(getString(R.string.invalid_email_format))
                            .setPositiveButton(getString(R.string.ok), null);
                    alert1 = builder1.create();
                    alert1.show();
                    break;
                }

                // A password of only spaces counts as empty, but the untrimmed text is what gets
                // sent.
                if (password.getText().toString().trim().equals("")) {
                    AlertDialog alert2;
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this)
                            .setTitle(Helper.getDialogTitleText(this))
                            .setMessage(getString(R.string.password_must_not_empty))
                            .setPositiveButton(getString(R.string.ok), null);
                    alert2 = builder2.create();
                    alert2.show();
                    break;
                }

                // Login parameters are built from the typed credentials, the preferences and the
                // device token held by ApplicationInterface.
                apiParams = Helper.getLoginParams(this, prefs, username.getText().toString(), password.getText().toString(), ApplicationInterface.getInstance().getDeviceToken());
                Helper.showLoadingDialog(this);
                api.login(apiParams, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        Helper.closeLoadingDialog();
                        if (status.getCode() == 200) {
                            try {
                                if (postCallback(json) == 0) {
                                    //Success
                                    Helper.log(Log.VERBOSE, TAG, "Login callback data : " + json.toString());
                                    // Cookies and headers from the login response are handed to
                                    // the Api so later requests can use this session.
                                    api.keepCookies(status.getCookies(), status.getHeaders());

                                    // Serialized login data is stored under "loginData", which the
                                    // profile and language screens read back.
                                    LoginDataModel loginData = LoginDataModel.initWithJSONData(json);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    Helper.lazyLog(new Gson().toJson(loginData));
                                    editor.putString("loginData", new Gson().toJson(loginData));

                                    // When a different account signs in, the earlier non-empty
                                    // username and password are first copied to the _demo keys.
                                    // The locals declared here shadow the EditText fields only
                                    // inside this block.
                                    if (!prefs.getString("username", "").equals(username.getText().toString())) {
                                        String username = prefs.getString("username", "");
                                        String password = prefs.getString("password", "");
                                        if (username.length() > 0)
                                            editor.putString("username_demo", username);
                                        if (password.length() > 0)
                                            editor.putString("password_demo", password);
                                    }

                                    // Outside the block, username and password refer to the
                                    // EditText fields again, so the typed values are what gets
                                    // stored.
                                    editor.putString("username", username.getText().toString());
                                    editor.putString("password", password.getText().toString());
                                    editor.putString("last_account", username.getText().toString());
                                    editor.commit();

                                    // Result 600 tells the caller a login succeeded.
                                    setResult(600);
                                    finish();
                                } else {
                                    // A non-zero postCallback result shows the server's "message"
                                    // text; a missing key throws and is only printed.
                                    AlertDialog alert;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginForm.this)
                                            .setTitle(Helper.getDialogTitleText(LoginForm.this))
                                            .setMessage(json.getString("message"))
                                            .setPositiveButton(getString(R.string.ok), null);
                                    alert = builder.create();
                                    alert.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // On any non-200 status, process runs (empty in this class) and the
                            // status message is shown in an alert.
                            process();
                            AlertDialog alert;
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginForm.this)
                                    .setTitle(Helper.getDialogTitleText(LoginForm.this))
                                    .setMessage(status.getMessage())
                                    .setPositiveButton(getString(R.string.ok), null);
                            alert = builder.create();
                            alert.show();
                        }
                    }
                });
                break;
            case R.id.menuSignup:
                Intent signup = new Intent(this, SignUp.class);
                startActivityForResult(signup, 100);
                break;
        }
    }

    @Override
    protected void process() {
    }

    /**
     * Copies every top-level key and value of the JSON object into a new map; a key whose value
     * cannot be read is printed and left out.
     */
    private HashMap<String, Object> setEventPageValue(JSONObject obj) {
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                returnMap.put(key, obj.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnMap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 500 result from the forgot-password or sign-up screen is handled here. It is
        // passed on as 600, the same code as a successful login here.
        if (requestCode == 100 && resultCode == 500) {
            setResult(600);
            finish();
        }
    }
}
