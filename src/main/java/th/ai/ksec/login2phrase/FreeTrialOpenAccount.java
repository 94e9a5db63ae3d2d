/*
 * Collects an email address for opening an account and passes it to the OpenAccountChild activity.
 * onCreateView fills the inherited view field and then runs init, which wires both buttons to this
 * fragment's onClick and puts the keyboard on the email box. Submit goes through validate, which
 * shows a message dialog and stops on a bad address. Cancel, and also a successful submit, ask the
 * host BaseActivity to add the sign-in page.
 */
package th.ai.ksec.login2phrase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class FreeTrialOpenAccount extends BaseFragment{
    EditText email;
    RelativeLayout submit, cancel;
    int encryptionID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be set before init, because initLayout and setFocusOnUser look up their
        // widgets through it.
        view = inflater.inflate(R.layout.ksec_new_open_account_fragment, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        initLayout();
        // Runs after initLayout so that the email field already exists when focus is requested.
        setFocusOnUser();
    }

    private void  setFocusOnUser() {
        email.requestFocus();
        InputMethodManager inputMethodManager;
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks this as a request the user did not make directly, so the system may
        // decline to open the keyboard.
        inputMethodManager.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
    }

    private void initLayout() {
        email = view.findViewById(R.id.email);
        submit = view.findViewById(R.id.submit);
        cancel = view.findViewById(R.id.cancel);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (validate()) redirectToOpenAccount();
                break;
            case R.id.cancel:
                redirectToMainLogin();
                break;
        }
    }

    private void redirectToMainLogin() {
        FreeTrialSignIn signIn = new FreeTrialSignIn();
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        BaseActivity act = (BaseActivity) getActivity();
        act.addPage(signIn);
    }

    private void redirectToOpenAccount() {
        Intent intent = new Intent(getActivity(), OpenAccountChild.class);
        Log.d("BaseFragment","redirectToOpenAccount() called with :"+email.getText());
        intent.putExtra("email",email.getText().toString());
        // The email is sent untrimmed, exactly as typed, together with fromProfilePage set to
        // true.
        intent.putExtra("fromProfilePage", true);

        startActivity(intent);
        // startActivity returns at once, so the sign-in page is added while the new activity is
        // still starting.
        redirectToMainLogin();
    }

    private boolean validate() {
        encryptionID = 101;
        String errorMessageKey = "";
        boolean isValidated = false;

        // The checks run in order and the first failure picks the key: an empty field gives
        // EMAIL_EMPTY, and any other text that Helper.isValidEmail rejects gives EMAIL_INVALID.
        if (email.getText().toString().equals("")) {
            errorMessageKey = "EMAIL_EMPTY";
        } else if (Helper.isValidEmail(email.getText().toString()) == false) {
            errorMessageKey = "EMAIL_INVALID";
        } else {
            isValidated = true;
        }

        if (!(errorMessageKey.equals(""))) {
            KSResponseMessageModel modelObj = Helper.getResponseMessageModel(getActivity(), errorMessageKey, "CLI-APP");
            // Every callback is empty, so the dialog only informs the user, who stays on the form.
            HelperKSDialog.switchDialog(modelObj.getType(), getActivity(), modelObj.getMessage(), new DialogInterface() {

                @Override
                public void btnClickCallback(int encryptionID) {

                }

                @Override
                public void negativeClickCallback() {

                }

                @Override
                public void positiveClickCallback() {

                }

            });
        }
        return isValidated;
    }
}
