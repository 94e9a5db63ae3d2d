/*
 * Collects a contact message (name, email, phone and text) and posts it to the server. init loads
 * the stored login data, finds the views, colors the back icon and pre-fills the sender fields for
 * some members. brokeConfig then fixes the header and the subject to the suggestion text and hides
 * the subject row. Pressing send runs validate, which stops at the first bad field, and only then
 * builds the request; a success code shows a confirmation whose OK button closes the screen with
 * result 200. process is empty, so nothing is loaded when the screen opens.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class ContactForm extends BaseActivity {

    public static final String TAG = "ContactForm";

    protected EditText from;
    protected EditText email;
    protected EditText phone;
    protected EditText detail;
    protected Button subject;
    protected Button btnSend;

    protected ImageButton menuBack;
    /**
     * Parsed from the "loginData" preference in init; its id is sent as uid, and its name,
     * username and mobile number may pre-fill the form.
     */
    private LoginDataModel loginData;
    protected LinearLayout subjectLayout;
    protected View subjectUnderline;
    protected TextView whatHappendHeader;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.mkt_screen_more_contactform);
        init();
    }

    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

        String loginDataJSON = prefs.getString("loginData", "");
        Gson gson = new Gson();
        // Gson maps the stored JSON onto LoginDataModel; both initFieldValue and the send request
        // read the result.
        loginData = gson.fromJson(loginDataJSON, LoginDataModel.class);
        from = (EditText) findViewById(R.id.from);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        detail = (EditText) findViewById(R.id.detail);
        subject = (Button) findViewById(R.id.subject);
        btnSend = (Button) findViewById(R.id.btnSend);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        subjectLayout = (LinearLayout) findViewById(R.id.subject_layout);
        subjectUnderline = findViewById(R.id.subject_underline);

        subject.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        menuBack.setOnClickListener(this);

        // Order matters: initFieldValue needs loginData from above, and brokeConfig runs last, so
        // its subject text replaces anything set earlier.
        initIconColor();
        initFieldValue();
        brokeConfig();
    }

    private void brokeConfig() {
        // whatHappendHeader is only looked up here, so this must run after setContentView and
        // before the setText below.
        initKSElement();

        whatHappendHeader.setText(getString(R.string.mysuggestion_is));
        // Fixes the subject to the suggestion string; this text is what is sent as reportType.
        subject.setText(getString(R.string.sugges));
        subjectLayout.setVisibility(View.GONE);
        subjectUnderline.setVisibility(View.GONE);
    }

    private void initKSElement() {
        whatHappendHeader = (TextView) findViewById(R.id.what_happen_header);
        subjectLayout = (LinearLayout) findViewById(R.id.subject_layout);
        subjectUnderline = findViewById(R.id.subject_underline);
    }

    private void initFieldValue() {
        if (loginData.getDisplay().equals("MEMBER")) {

            // Fields are pre-filled only for a MEMBER display whose "ksIsCusLogin" flag is stored
            // as false; if the flag was never stored it defaults to true and the fields stay
            // empty.
            if (!prefs.getBoolean("ksIsCusLogin", true)) {
                from.setText(loginData.getName());
                email.setText(loginData.getUsername());
                phone.setText(loginData.getMobileNumber());
            }

        }
    }

    private void initIconColor() {
        Drawable d;
        d = getResources().getDrawable(R.drawable.ic_action_back);
        Helper.getColorDrawable(d, getResources().getColor(R.color.topbar_icon01));
    }

    @Override
    protected void process() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.subject: {
                // Each tap moves the subject one step round a cycle: report problem, then
                // suggestion, then other, then back to report problem. Text that matches none of
                // the three is left as it is.
                String subjectText = subject.getText().toString();

                if (subjectText.equals(getString(R.string.report_problem))) {
                    subject.setText(getString(R.string.sugges));
                } else if (subjectText.equals(getString(R.string.sugges))) {
                    subject.setText(getString(R.string.etc));
                } else if (subjectText.equals(getString(R.string.etc))) {
                    subject.setText(getString(R.string.report_problem));
                }
                break;
            }

            case R.id.btnSend: {
                if (validate()) {
                    // Send message
                    apiParams = new HashMap<String, Object>();
                    // Every field is sent as typed, without trimming; version is fixed at "2", and
                    // reportType takes the button's current text.
                    apiParams.put("uid", loginData.getId());
                    apiParams.put("name", from.getText().toString());
                    apiParams.put("email", email.getText().toString());
                    apiParams.put("phone", phone.getText().toString());
                    apiParams.put("version", "2");
                    apiParams.put("reportType", subject.getText());
                    apiParams.put("message", detail.getText().toString());

                    // Show loading
                    Helper.showLoadingDialog(this);

                    // The loading dialog opened just before this call is closed first thing in the
                    // callback, whatever the status.
                    api.sendContact(apiParams, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(
                                String url,
                                JSONObject json,
                                AjaxStatus status
                        ) {
                            // Close loading
                            Helper.closeLoadingDialog();

                            // A non-200 status or a non-zero callback code only closes the loading
                            // dialog, and the form stays filled for another try.
                            if (status.getCode() == 200) {
                                try {
                                    int callbackCode = postCallback(json);
                                    if (callbackCode == 0) {

                                        new AlertDialog.Builder(ContactForm.this)
                                                .setTitle(Helper.getDialogTitleText(ContactForm.this))
                                                .setMessage("Your message has been sent")
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Result 200 is the same code the back button
                                                        // returns.
                                                        setResult(200);
                                                        finish();
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
                break;
            }

            case R.id.menuBack: {
                setResult(200);
                finish();
                break;
            }
        }
    }

    /**
     * Checks the fields in the order name, email, phone, detail, and shows one dialog for the
     * first failure only. The builder is shared, and each branch just sets its own message before
     * showing it.
     */
    private boolean validate() {
        boolean isValid = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        if (from.getText().toString().equals("")) {
            builder
                    .setMessage(getString(R.string.from_is_required))
                    .create().show();
            isValid = false;
        } else {
            // The email must be non-empty and must also pass Helper.isValidEmail.
            if (email.getText().toString().equals("")
                    || !Helper.isValidEmail(email.getText().toString())) {
                builder
                        .setMessage(getString(R.string.email_incorrect))
                        .create().show();
                isValid = false;
            } else if (phone.getText().toString().equals("")
                    || phone.getText().toString().length() < 10) {
                // Reached when the phone is empty or shorter than 10 characters: "0812345678"
                // passes, while "081234567" (9 characters) fails. Digits are not checked here.
                builder
                        .setMessage(getString(R.string.phone_incorrect))
                        .create().show();
                isValid = false;
            } else {
                if (detail.getText().toString().equals("")) {
                    builder
                            .setMessage(getString(R.string.text_message_cannot_be_empty))
                            .create().show();
                    isValid = false;
                }
            }
        }

        return isValid;
    }
}
