/*
 * Forgot-password screen that checks the typed email and sends it to the server's forgot-password
 * call. A success reply shows a dialog whose OK closes this screen. Any other reply shows a dialog
 * whose OK opens Register and closes this screen. Replies with a status other than 200, and
 * malformed bodies, leave the screen unchanged with no message.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class RequestPassword extends BaseActivity {

    private EditText email;
    private Button requestPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_forgot_password);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        initElement();
        initElementClickEvent();
    }

    private void initElement(){
        email = (EditText)findViewById(R.id.email);
        requestPassword = (Button)findViewById(R.id.request_password);
    }

    private void initElementClickEvent(){
        // Only the request button gets this click listener here.
        requestPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.request_password:
                requestPassword();
                break;
            // Closes the screen when a view with this id delivers its click to this listener.
            case R.id.menuBack:
                finish();
                break;
        }
    }

    private void requestPassword(){
        if(validate()){
            apiParams = new HashMap<>();
            apiParams.put("email", email.getText().toString());
            // Sent only after validation passes; no loading dialog is shown for this request.
            api.ksecForgotPassword(apiParams, new RequestPasswordCallback());
        }
    }

    private boolean validate(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        // An empty email and a malformed one get the same message.
        if(email.getText().toString().equals("") || !Helper.isValidEmail(email.getText().toString())){
            dialog.setMessage(getString(R.string.email_incorrect)).create().show();
            return false;
        }
        return true;
    }

    // --------------------------------------- REQUEST PASSWORD CALLBACK --------------------------------------

    class RequestPasswordCallback extends AjaxCallback<JSONObject>{

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            // Non-200 replies fall through silently, and a body missing "success" is only logged
            // through the JSONException.
            if(status.getCode() == 200){
                try {
                    if (object.getBoolean("success")){
                        showFoundPasswordDialog();
                    }else{
                        // success false is treated as an unknown email and leads to registration.
                        showNotFoundPasswordDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showFoundPasswordDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        redirectToMainLogin();
                    }
                });
        dialog.setMessage(getString(R.string.password_send_to_mail)).create().show();
    }

    private void showNotFoundPasswordDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        redirectToRegister();
                    }
                });
        dialog.setMessage(getString(R.string.password_not_found)).create().show();
    }

    private void redirectToMainLogin(){
        // Just finishes, returning to whichever screen started this one.
        finish();
    }

    private void redirectToRegister(){
        startActivityForResult(new Intent(this, Register.class), 100);
        // Finishing after the start keeps this screen off the back stack.
        finish();
    }

}
