/*
 * Asks the server to send a password reminder for an email address or mobile number typed by the
 * user. The send handler decides which kind the input is and posts it behind a blocking progress
 * dialog. It then reacts to the callback code: 0 shows a success dialog that closes the screen
 * with result 200, and 2 reports that no account matched. A non-200 status shows the status
 * message. process is empty, so nothing happens until a button is pressed.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class ForgotPassword extends BaseActivity {

    public static final String TAG = "ForgotPassword";

    protected EditText username;
    protected Button btnSend;

    /**
     * Kept in a field so the asynchronous callback can dismiss the same dialog this screen opened.
     */
    protected ProgressDialog dialog;
    protected ImageButton menuBack;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.mkt_screen_more_forgotpassword);
        init();
    }

    protected void init() {

        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        username = (EditText) findViewById(R.id.username);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        btnSend = (Button) findViewById(R.id.btnSend);

        menuBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        process();
    }

    protected void process() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Back Menu
            case R.id.menuBack: {
                setResult(200);
                finish();
            }
            break;


            // Send Button
            case R.id.btnSend: {
                // Stays empty when the input is empty, which is what stops the request below.
                String type = "";

                if (username.getText().toString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder
                            .setTitle(Helper.getDialogTitleText(this))
                            .setMessage(getString(R.string.Please_fill_email_or_mobile_number))
                            .setPositiveButton(getString(R.string.ok), null)
                            .create().show();
                } else {
                    if (Helper.isValidEmail(username.getText().toString())) {
                        type = "email";
                    } else {
                        type = "mobile";
                    }
                }

                if (!type.equals("")) {

                    apiParams = new HashMap<String, Object>();
                    apiParams.put("type", type);
                    apiParams.put("keyword", username.getText().toString());
                    // The same input goes in both keyword and email, and the broker is fixed at
                    // "KS".
                    apiParams.put("broker", "KS");
                    apiParams.put("email", username.getText().toString());

                    // Indeterminate and not cancelable, so the user cannot act until the callback
                    // dismisses it.
                    dialog = ProgressDialog.show(ForgotPassword.this, "Loading", "Please wait...", true, false);

                    api.forgotPassword(apiParams, new AjaxCallback<JSONObject>() {

                        @Override
                        public void callback(
                                String url,
                                JSONObject json,
                                AjaxStatus status) {

                            // Dismissed before anything else, so every outcome, errors included,
                            // frees the screen.
                            dialog.dismiss();

                            if (status.getCode() == 200) {
                                try {
                                    int callbackCode = postCallback(json);

                                    if (callbackCode == 0) {
                                        // This dialog is not cancelable, so back does not close
                                        // it; OK is the only way out, and it closes the screen.
                                        new AlertDialog.Builder(ForgotPassword.this)
                                                .setTitle(Helper.getDialogTitleText(ForgotPassword.this))
                                                .setMessage(getString(R.string.password_has_sent_to_your_email_or_mobile))
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        setResult(200);
                                                        finish();
                                                    }
                                                })
                                                .setCancelable(false)
                                                .create().show();
                                    } else if (callbackCode == 2) {
                                        // Code 2 means no matching account, and the screen stays
                                        // open for another try; other non-zero codes show nothing.
                                        new AlertDialog.Builder(ForgotPassword.this)
                                                .setTitle(Helper.getDialogTitleText(ForgotPassword.this))
                                                .setMessage(getString(R.string.your_information_is_not_found))
                                                .setPositiveButton(getString(R.string.ok), null)
                                                .create().show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // A non-200 status shows the message that the request layer put in
                                // the AjaxStatus.
                                new AlertDialog.Builder(ForgotPassword.this)
                                        .setTitle(Helper.getDialogTitleText(ForgotPassword.this))
                                        .setMessage(status.getMessage())
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create().show();
                            }
                        }
                    });

                    // Only reached when a request was sent; with empty input, control runs to the
                    // end of the switch anyway, so both paths leave onClick.
                    break;
                }
            }
        }
    }
}
