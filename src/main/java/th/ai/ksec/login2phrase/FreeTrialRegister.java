/*
 * Registers a free-trial user in two steps: a form for first name, last name, email and mobile,
 * then a confirmation panel that echoes those values. Register checks the form locally and then
 * asks the server to check the mobile number; only a successful answer hides the form and fills
 * the confirmation panel. Confirm sends all four fields plus a password that init generates once
 * per fragment instance. On success, the dialog's OK button stores email and mobile in preferences
 * and moves to the sign-in page. Cancel goes back from confirmation to the form, and the
 * click-here link goes straight to sign-in.
 */
package th.ai.ksec.login2phrase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class FreeTrialRegister extends BaseFragment {
    EditText firstName, lastName, email, mobileNo;
    TextView confirmName, confirmLastName, confirmEmail, confirmMobile, clickHere;
    RelativeLayout register, registerWrapper, confirmWrapper, confirm, cancel;
    JSONObject dataDict;
    String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ksec_new_register_fragment, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        params = getArguments();
        socket = new Socket(handler, this);
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // Generated once per fragment instance, so repeated confirm attempts on the same screen
        // send the same password.
        password = randomWithRange();

        try {
            // If the stored text is missing or is not a JSON object, the exception is only printed
            // and dataDict keeps its earlier value (null the first time), which validate still
            // passes to Helper.
            dataDict = new JSONObject(prefs.getString("ksecResponseMessage", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        initLayout();
    }

    private void initLayout() {
        firstName = view.findViewById(R.id.name);
        lastName = view.findViewById(R.id.lastname);
        email = view.findViewById(R.id.email);
        mobileNo = view.findViewById(R.id.mobile);
        register = view.findViewById(R.id.registerBtn);
        clickHere = view.findViewById(R.id.clickHere);
        registerWrapper = view.findViewById(R.id.registrationLayout);
        confirmWrapper = view.findViewById(R.id.confirmLayout);
        confirmName = view.findViewById(R.id.confirm_name);
        confirmLastName = view.findViewById(R.id.confirm_lastname);
        confirmEmail = view.findViewById(R.id.confirm_email);
        confirmMobile = view.findViewById(R.id.confirm_mobile);
        confirm = view.findViewById(R.id.confirm);
        cancel = view.findViewById(R.id.cancel);

        new LoginBaseListener(view, getContext()).initPrivacyPolicywrapper();

        register.setOnClickListener(this);
        clickHere.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.registerBtn:
                // The server check on the mobile number runs only after every local check passes.
                if (validate() == true) validateMobile();
                break;
            case R.id.clickHere:
                loginRedirect();
                break;
            case R.id.confirm:
                // Reached only from the confirmation panel, which appears only after the server
                // has accepted the mobile number.
                register();
                break;
            case R.id.cancel:
                showRegisterLayout();
                break;
        }
    }

    private void validateMobile() {
        Helper.showLoadingDialog(getActivity());
        apiParams = new HashMap<String, Object>();
        apiParams.put("mobile", mobileNo.getText().toString());
        // The loading dialog opened above is closed again at the start of validateMobileCallback.
        api.ksecValidateMobile(apiParams, new validateMobileCallback());
    }

    private void setConfirmLayoutValue() {
        // Copies the form values into the confirmation labels untrimmed, so the user sees exactly
        // what register will send.
        String mobile = mobileNo.getText().toString();

        confirmName.setText(firstName.getText().toString());
        confirmLastName.setText(lastName.getText().toString());
        confirmEmail.setText(email.getText().toString());
        confirmMobile.setText(mobile);
    }

    // Eight random digits used as the initial account password
    private String randomWithRange() {
        // The bound 100000000 yields 0 to 99999999. %08d pads with leading zeros, so 42 becomes
        // "00000042" and the result is always eight characters. Locale.US keeps the digits ASCII
        // whatever the device locale.
        int random = new SecureRandom().nextInt(100000000);
        return String.format(Locale.US, "%08d", random);
    }

    private void register() {
        Helper.showLoadingDialog(getActivity());
        apiParams = new HashMap<String, Object>();
        // The values are read from the form fields again. Those fields are hidden while the
        // confirmation panel shows, so they still match what it displays.
        apiParams.put("email", email.getText().toString());
        apiParams.put("name", firstName.getText().toString());
        apiParams.put("lastname", lastName.getText().toString());
        apiParams.put("mobile", mobileNo.getText().toString());
        apiParams.put("password", password);
        api.ksecRegsiter(apiParams, new RegisterCallBack());
    }

    class validateMobileCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.closeLoadingDialog();

            // Only a 200 response is acted on; for any other status the callback just closes the
            // loading dialog and leaves the form as it was.
            if (status.getCode() == 200) {
                Helper.log(Log.INFO, "@@@@@@ validateMobileCallback @@@@@@", object.toString());

                try {
                    // A missing success or message key throws JSONException, which is printed and
                    // leaves the screen unchanged.
                    boolean statusCode = object.getBoolean("success");
                    if (statusCode) {
                        registerWrapper.setVisibility(View.GONE);
                        confirmWrapper.setVisibility(View.VISIBLE);
                        setConfirmLayoutValue();
                    } else {
                        // A rejected mobile number shows the server's own message rather than a
                        // text from the cached dictionary.
                        String messageFromAPI = object.getString("message");
                        showErrorDialog(messageFromAPI);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }

    class RegisterCallBack extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                Helper.log(Log.INFO, "@@@@@@@ registerCallback @@@@@@", object.toString());
                try {
                    boolean statusCode = object.getBoolean("success");
                    if (statusCode) {
                        // The server's message is shown in both branches, but only the success
                        // dialog's OK button moves on to sign-in.
                        showSuccessRegisterDialog(object.getString("message"));
                    } else {
                        showErrorDialog(object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showRegisterLayout() {
        registerWrapper.setVisibility(View.VISIBLE);
        confirmWrapper.setVisibility(View.GONE);
    }

    private void showSuccessRegisterDialog(String successMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(Helper.getDialogTitleText(getActivity()))
                .setPositiveButton(getString(R.string.ks_ok_th), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Saves before redirecting, so the email and mobile are stored before the
                        // sign-in page is added.
                        saveUsername();
                        loginRedirect();
                    }
                });

        alertDialog.setMessage(successMessage).create().show();
    }

    private void loginRedirect() {
        FreeTrialSignIn freeTrialSignIn = new FreeTrialSignIn();
        BaseActivity act = (BaseActivity) getActivity();
        act.addPage(freeTrialSignIn);
    }

    private void saveUsername() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("username", email.getText().toString());
        editor.putString("ksec_mobile", mobileNo.getText().toString());
        // commit writes synchronously, so the values are persisted by the time saveUsername
        // returns and loginRedirect runs.
        editor.commit();
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // A null listener means OK only dismisses the dialog, and the user stays on the current
        // panel.
        alertDialog.setTitle(Helper.getDialogTitleText(getActivity())).setPositiveButton(getString(R.string.ks_ok_th), null);
        alertDialog.setMessage(errorMessage).create().show();
    }


    /**
     * Every callback is empty, so validation dialogs shown with it only inform the user and keep
     * the form in place.
     */
    class DialogActionCallback implements DialogInterface {
        @Override
        public void positiveClickCallback() {

        }

        @Override
        public void btnClickCallback(int encryptionID) {

        }

        @Override
        public void negativeClickCallback() {

        }
    }

    private boolean validate() {
        String errorMessageKey = "";
        boolean isValidated = false;

        // The first failing check sets the key. Names and mobile are trimmed before the empty test
        // but email is not, and the mobile format is left to the server check.
        if (firstName.getText().toString().trim().equals("")) {
            errorMessageKey = "FIRSTNAME_EMPTY";
        } else if (lastName.getText().toString().trim().equals("")) {
            errorMessageKey = "LASTNAME_EMPTY";
        } else if (email.getText().toString().equals("")) {
            errorMessageKey = "EMAIL_EMPTY";
        } else if (!Helper.isValidEmail(email.getText().toString())) {
            errorMessageKey = "EMAIL_INVALID";
        } else if (mobileNo.getText().toString().trim().equals("")) {
            errorMessageKey = "MOBILE_EMPTY";
        } else {
            isValidated = true;
        }

        if (!(errorMessageKey.equals(""))){
            // Looks the key up in the cached dataDict with CLI-APP; the returned model supplies
            // both the dialog type and its text.
            KSResponseMessageModel modelObj = Helper.getResponseMessageModel(errorMessageKey,"CLI-APP",dataDict);
            HelperKSDialog.switchDialog(modelObj.getType(),getActivity() , modelObj.getMessage(),new DialogActionCallback());
        }

        return isValidated;
    }
}
