/*
 * Lets a user who cannot sign in check an email address with the server. Tapping verify first
 * checks the email format locally, then shows a loading dialog and sends the address through the
 * Api object. verifyCallback closes the loading dialog and acts on the reply. If the account is
 * verified, the password-sent message is shown. If it is not verified, the OTP screen opens. If
 * the member is not found, the user is asked whether to register.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SignInProblem extends BaseActivity {

	// UI
	private ImageButton menuBack;
	private EditText email;
	private Button verifyEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_problem_signin);

		init();
	}

	@Override
	protected void init() {
		// init class
		api = new Api(this);

		// init var
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		// Holds the launching intent's extras, which is null when the screen was started without
		// any.
		params = getIntent().getExtras();

		// build init layout
		initElement();
		initElementClickEvent();
	}

	// Internal function
	private void initElement() {
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		email = (EditText) findViewById(R.id.email);
		verifyEmail = (Button) findViewById(R.id.verify_email);
	}

	private void initElementClickEvent() {
		menuBack.setOnClickListener(this);
		verifyEmail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			finish();
			break;
		case R.id.verify_email:
			verifyEmail();
			break;
		default:
			break;
		}
	}

	private boolean validate() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(Helper.getDialogTitleText(this))
				.setPositiveButton(getString(R.string.ok), null);

		// An empty field and a badly formed address show the same message, and returning false
		// stops verifyEmail before any request is sent.
		if (email.getText().toString().equals("")
				|| !Helper.isValidEmail(email.getText().toString())) {
			dialog.setMessage(getString(R.string.email_incorrect)).create()
					.show();
			return false;
		}

		return true;
	}

	private void verifyEmail() {
		if (validate()) {
			Helper.showLoadingDialog(this);
			// A new map on each tap keeps keys from an earlier request from being sent again.
			apiParams = new HashMap<String, Object>();
			apiParams.put("email", email.getText().toString());

			// The reply arrives later in verifyCallback, which is also where the loading dialog
			// opened above gets closed.
			api.ksecVerifyEmail(apiParams, new verifyCallback());
		}
	}

	private void showRegisterDialog() {
		new AlertDialog.Builder(this)
				.setTitle(Helper.getDialogTitleText(SignInProblem.this))
				.setMessage("Member not found. Do you want to register?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						redirectToRegister();
					}
				}).setNegativeButton("No", null).create().show();
	}

	private void showDialogMessage(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(Helper.getDialogTitleText(this))
				.setPositiveButton(getString(R.string.ok), null);
		dialog.setMessage(msg).create().show();
	}

	private void redirectToRegister() {
		// This screen finishes right after starting Register, so it is not left on the back stack
		// behind it.
		startActivityForResult(new Intent(this, Register.class), 100);
		finish();
	}

	private void redirectToOTP() {
		startActivityForResult(new Intent(this, OTP.class), 100);
		finish();
	}

	// callback
	class verifyCallback extends AjaxCallback<JSONObject> {
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			// The loading dialog is closed before the status is checked, so it also goes away on a
			// failed request.
			Helper.closeLoadingDialog();

			// Any non-200 status ends here with nothing shown. A reply missing "success" or
			// "isVerify" is only logged.
			if (status.getCode() == 200) {
				try {
					if (json.getBoolean("success")) {
						if (json.getBoolean("isVerify")) {
							showDialogMessage(getString(R.string.password_send_to_mail));

						} else {
							redirectToOTP();
						}

					} else {
						// ask to register
						showRegisterDialog();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
