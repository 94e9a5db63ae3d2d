/*
 * Runs the sign-up screen. Taps on the three controls go to onClick; the send button first runs
 * validate, which checks the fields in a fixed order and shows one error dialog. When validate
 * passes, the trimmed inputs go to Api.register, and its callback either shows the server's
 * message or stores the new credentials in shared preferences. On success the screen finishes with
 * result 500, which its caller can act on.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class SignUp extends BaseActivity {

    private ImageButton menuBack;
    private Button btnSend;
    private TextView btnTerm;

    /**
     * Four inputs that are read both by validate and by the request built in onClick.
     */
    private EditText realname, username, password, mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_signup);

        init();
    }

    @Override
    protected void init() {
        // Api and prefs are inherited fields that must be set before any click can reach onClick;
        // prefs is the shared config file named by config_key, which other screens also read for
        // the stored username and password.
        api = new Api(this);
        prefs = getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        btnSend = (Button)findViewById(R.id.btnSend);
        realname = (EditText)findViewById(R.id.realname);
        username = (EditText)findViewById(R.id.username);
        password = (EditText)findViewById(R.id.password);
        mobileNo = (EditText)findViewById(R.id.mobileNo);
        btnTerm = (TextView)findViewById(R.id.btnTerm);


        // The activity is the single listener for all three views, so onClick tells them apart by
        // view id.
        menuBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnTerm.setOnClickListener(this);

        process();
    }

    @Override
    protected void process() {
        super.process();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.menuBack:
                // Result 200 tells the caller the user backed out without registering.
                setResult(200);
                finish();
                break;
            case R.id.btnTerm:
                // TermOfUse is told what to show through the title and mode extras; request code
                // 100 is used, but this class has no result handling for it.
                Intent intent = new Intent(this, TermOfUse.class);
                intent.putExtra("title", "Term Of Use");
                intent.putExtra("mode", "termOfUse");
                startActivityForResult(intent, 100);
                break;
            case R.id.btnSend:
                // On failure, validate has already shown its own dialog, so nothing else happens
                // here.
                if (validate()) {
                    Helper.showLoadingDialog(this);
                    // apiParams is an inherited field, and the callback below reads the username
                    // and password back from it; starting another request that replaces it before
                    // this response arrives would store the wrong credentials.
                    apiParams = new HashMap<>();
                    apiParams.put("firstname", realname.getText().toString().trim());
                    apiParams.put("username", username.getText().toString().trim());
                    apiParams.put("password", password.getText().toString().trim());
                    apiParams.put("mobile", mobileNo.getText().toString().trim());

                    api.register(apiParams, new AjaxCallback<JSONObject>(){
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status){
                            // The loading dialog is closed first, so it goes away on every
                            // response path.
                            Helper.closeLoadingDialog();
                            if (status.getCode() == 200) {
                                try {
                                    // Any non-zero result from postCallback is treated as a
                                    // rejection, and the server's "message" text is shown; if that
                                    // key is absent, the JSONException is only printed and no
                                    // dialog appears.
                                    if (postCallback(json) != 0) {
                                        new AlertDialog.Builder(SignUp.this)
                                                .setTitle(Helper.getDialogTitleText(SignUp.this))
                                                .setMessage(json.getString("message"))
                                                .setPositiveButton(getString(R.string.ok), null)
                                                .create().show();
                                    } else {

                                        // The previous credentials are moved to the *_demo keys
                                        // before being overwritten; for example, a stored username
                                        // "a" becomes username_demo "a", and username becomes the
                                        // newly registered value. commit writes synchronously, so
                                        // the values are saved before the dialog shows.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("username_demo", prefs.getString("username", "") );
                                        editor.putString("password_demo", prefs.getString("password", ""));
                                        // Concatenating with "" turns the map's Object values into
                                        // Strings.
                                        editor.putString("username", ""+apiParams.get("username"));
                                        editor.putString("password", ""+apiParams.get("password"));
                                        editor.commit();

                                        new AlertDialog.Builder(SignUp.this)
                                                .setTitle(Helper.getDialogTitleText(SignUp.this))
                                                .setMessage(getString(R.string.registration_successful))
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Result 500 is only set after the user taps OK;
                                                        // Store, which opens this screen with request 100,
                                                        // answers 500 by finishing itself with 600.
                                                        setResult(500);
                                                        finish();
                                                    }
                                                })
                                                .create().show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A non-HTTP-200 response shows the status message reported by
                                // AjaxStatus.
                                new AlertDialog.Builder(SignUp.this)
                                        .setTitle(Helper.getDialogTitleText(SignUp.this))
                                        .setMessage(status.getMessage())
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create().show();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one dialog is shown. An
     * empty username and a malformed one share the email_incorrect message. The mobile number must
     * be at least 10 characters long, so "081234567" (9 characters) gets phone_incorrect. realname
     * is not checked here.
     */
    private boolean validate() {

        // One builder is shared by every branch; only the message differs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        if (!(username.getText().toString().equals(""))) {
            if(Helper.isValidEmail(username.getText().toString())) {
                if (!(password.getText().toString().equals(""))) {
                    if (!(mobileNo.getText().toString().equals("")) && mobileNo.getText().toString().length()>= 10) {
                        return true;
                    } else {
                        builder.setMessage(getString(R.string.phone_incorrect))
                                .create().show();
                        return false;
                    }
                } else {
                    builder.setMessage(getString(R.string.password_is_required))
                            .create().show();
                    return false;
                }
            } else {
                builder.setMessage(getString(R.string.email_incorrect))
                        .create().show();
                return false;
            }
        } else {
            builder.setMessage(getString(R.string.email_incorrect))
                    .create().show();
            return false;
        }
    }
}
