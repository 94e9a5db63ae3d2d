/*
 * Asks the server to resend a free-trial password to an email address. Resend validates the
 * address locally, shows a loading dialog and calls ksecForgotPassword, and
 * RequestPasswordCallback then shows one of three outcomes. The shared encryptionID field records
 * which dialog was raised last. DialogActionCallback reads it on a positive click, so each path
 * sets it before showing its dialog. Success leads back to sign-in, an unknown address offers the
 * register page, and cancel goes straight to sign-in.
 */
package th.ai.ksec.login2phrase;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class FreeTrialResend extends BaseFragment {
    EditText email;
    RelativeLayout resend, cancel;
    JSONObject datadict;
    // Tracks which dialog is showing; 2 means the resend-complete dialog
    int encryptionID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ksec_new_resend_fragment, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        try {
            // If the cached dictionary is missing or malformed, the exception is only printed.
            // datadict then keeps its earlier value (null the first time) and is still passed to
            // Helper for every message lookup.
            datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initElement();
        // Listeners are attached only after initElement has found the widgets.
        initElementClickEvent();
    }

    private void initElement() {
        email = view.findViewById(R.id.email);
        resend = view.findViewById(R.id.resend);
        cancel = view.findViewById(R.id.cancel);
    }

    private void initElementClickEvent() {
        resend.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resend:
                requestPassword();
                break;
            case R.id.cancel:
                redirectToMainLogin();
                break;
        }

    }

    private void requestPassword() {
        // Nothing is sent and no loading dialog appears unless validate passes; validate shows its
        // own error dialog.
        if (validate() == true) {
            Helper.showLoadingDialog(getActivity());
            apiParams = new HashMap<String, Object>();
            apiParams.put("email", email.getText().toString());
            api.ksecForgotPassword(apiParams, new RequestPasswordCallback());
        }
    }

    class DialogActionCallback implements DialogInterface {
        @Override
        public void positiveClickCallback() {
            // Only the resend-complete dialog navigates; after the 101 dialogs, a positive click
            // just closes the message.
            if (encryptionID == 2) {
                redirectToMainLogin();
            }
        }

        @Override
        public void btnClickCallback(int encryptionID) {

        }

        @Override
        public void negativeClickCallback() {

        }
    }

    class RequestPasswordCallback extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            Helper.closeLoadingDialog();
            // A non-200 status closes the loading dialog and shows REQUEST_TIMEOUT.
            if (status.getCode() == 200) {
                try {
                    Helper.log(Log.INFO, "@@@ requestPasswordCallback @@@", object.toString());

                    // A missing key throws JSONException, which is printed without any dialog, so
                    // the user stays here once the loading dialog closes.
                    boolean statusCode = object.getBoolean("success");
                    if (statusCode) {
                        showFoundPasswordDialog();
                    } else {
                        String messageFromAPI = object.getString("message");
                        showNotFoundPasswordDialog(messageFromAPI);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Set before the dialog so that its positive click does not redirect to sign-in.
                encryptionID = 101;
                KSResponseMessageModel modelObj = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
                HelperKSDialog.switchDialog(modelObj.getType(), getActivity(), modelObj.getMessage(), new DialogActionCallback());
            }
        }
    }

    private void redirectToMainLogin() {
        FreeTrialSignIn freeTrialSignIn = new FreeTrialSignIn();
        BaseActivity act = (BaseActivity) getActivity();
        act.addPage(freeTrialSignIn);
    }

    private boolean validate() {
        // Set before any error dialog, so its positive click stays on this screen even if an
        // earlier success had left the value at 2.
        encryptionID = 101;
        String errorMessageKey = "";
        boolean isValidated = false;

        // The email is not trimmed, so leading or trailing spaces reach isValidEmail as typed.
        if (email.getText().toString().equals("")) {
            errorMessageKey = "EMAIL_EMPTY";
        } else if (Helper.isValidEmail(email.getText().toString()) == false) {
            errorMessageKey = "EMAIL_INVALID";
        } else {
            isValidated = true;
        }

        if (!(errorMessageKey.equals(""))) {
            KSResponseMessageModel modelObj = Helper.getResponseMessageModel(errorMessageKey, "CLI-APP", datadict);
            HelperKSDialog.switchDialog(modelObj.getType(), getActivity(), modelObj.getMessage(), new DialogActionCallback());
        }

        return isValidated;
    }

    private void showFoundPasswordDialog() {
        // Must be set before switchDialog, because DialogActionCallback checks it when the
        // positive button is pressed.
        encryptionID = 2;
        KSResponseMessageModel modelObj = Helper.getResponseMessageModel("RESEND_COMPLETE", "CLI-APP", datadict);
        // Passes the fixed type 7 instead of the model's type. String.replace swaps every [Email]
        // placeholder in the cached text for the typed address.
        HelperKSDialog.switchDialog(7, getActivity(), modelObj.getMessage().replace("[Email]", email.getText().toString()), new DialogActionCallback());
    }

    private void showNotFoundPasswordDialog(String notFoundPasswordMessage) {
        // This is a plain AlertDialog whose own OK listener opens the register page, so
        // DialogActionCallback never reads the value 3.
        encryptionID = 3;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(Helper.getDialogTitleText(getActivity())).setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                redirectToRegister();
            }
        });
        alertDialog.setMessage(notFoundPasswordMessage).create().show();
    }

    private void redirectToRegister() {
        FreeTrialRegister freeTrialRegister = new FreeTrialRegister();
        BaseActivity act = (BaseActivity) getActivity();
        act.addPage(freeTrialRegister);
    }
}
