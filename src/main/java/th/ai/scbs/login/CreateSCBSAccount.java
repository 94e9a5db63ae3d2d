/*
 * Collects the email, password, password confirmation and OTP needed for a signup, and sends them
 * with the account and card id that the launching screen passed in. init reads the intent extras
 * and prefills the email. onClick runs validate first, then posts the form asynchronously to the
 * SignUpURL stored in preferences. The callback either saves the new credentials and opens
 * PassCode, or clears the stored credentials and shows the server's error, going back to MainLogin
 * when the error code is 504. The shared preferences file links this screen to the others: it is
 * read for the trial username and the URL, and written with the result.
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
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;

public class CreateSCBSAccount extends BaseActivity {

	private AQuery aq;

	// User Variable
	private EditText tbEmail, tbPass, tbPassConf, tbOTP;
	private Button btnCreate;

	private String account, cardId, cus_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_login_create_scbs);
		init();
	}

	@Override
	protected void init() {
		aq = new AQuery(this);
		// Preferences must be opened here because onClick later reads "username" (sent as trial)
		// and "SignUpURL" from them.
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		params = getIntent().getExtras();

		tbEmail = (EditText) findViewById(R.id.tb_email);
		tbPass = (EditText) findViewById(R.id.tb_password);
		tbPassConf = (EditText) findViewById(R.id.tb_password_confirm);
		tbOTP = (EditText) findViewById(R.id.tb_otp);

		btnCreate = (Button) findViewById(R.id.btn_create);

		// getExtras returns null when the intent carries no extras, so the launching screen must
		// supply "account" and "cardid" or init throws here.
		account = params.getString("account");
		cardId = params.getString("cardid");

		// The email field is only prefilled; the user can edit it, and the edited, trimmed text is
		// what gets sent and stored.
		cus_email = params.getString("cus_email");
		tbEmail.setText(cus_email);

		btnCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create:
			if (this.validate()) {
				// This local map shadows the inherited params field. Every field is trimmed,
				// matching the trimmed checks in validate.
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", this.account);
				params.put("cardid", this.cardId);
				params.put("username", this.tbEmail.getText().toString().trim());
				params.put("password", tbPass.getText().toString().trim());
				params.put("password_confirm", this.tbPassConf.getText().toString().trim());
				params.put("otp", this.tbOTP.getText().toString().trim());
				params.put("os", Helper.getVersion());
				params.put("model", Helper.getModel());
				params.put("broker", "KS".toLowerCase());
				params.put("appPlatform", getString(R.string.app_platform));
				params.put("deviceToken", "");
				// trial carries whatever username is stored at this moment, or an empty string if
				// there is none.
				params.put("trial", this.prefs.getString("username", ""));
				// The loading dialog stays up until the callback closes it after whichever branch
				// runs.
				Helper.showLoadingDialog(CreateSCBSAccount.this);
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// Only an HTTP 200 body is parsed. Any other code shows the transport
						// status message instead.
						if (status.getCode() == 200) {
							try {
								Log.d("return data [create account]", json.toString());
								// The success flag is accepted in either capitalisation. A missing
								// key counts as failure and falls through to the error branch.
								if ((json.has("success") && json.getBoolean("success"))
										|| (json.has("Success") && json.getBoolean("Success"))) {
									// On success the new credentials replace the stored ones and
									// the demo flag is cleared before PassCode opens, so later
									// screens see the real account.
									SharedPreferences.Editor editor = prefs.edit();
									editor.putString("username", tbEmail.getText().toString().trim());
									editor.putString("password", tbPass.getText().toString().trim());
									editor.putBoolean("is_demo", false);
									editor.commit();

									Intent i = new Intent(CreateSCBSAccount.this, PassCode.class);
									i.putExtra("isInit", true);
									startActivityForResult(i, 200);
									// Result 206 goes to whichever activity started this one, and
									// this screen closes right after launching PassCode.
									setResult(206);
									finish();
								} else {
									// The failure body must hold an "error" object with "code" and
									// "message". If either is missing, the JSONException handler
									// shows the generic dialog.
									JSONObject data = json.getJSONObject("error");
									AlertDialog.Builder builder = new AlertDialog.Builder(CreateSCBSAccount.this);
									// Stored credentials are removed on every server-reported
									// failure, not only on code 504.
									SharedPreferences.Editor edit = prefs.edit();
									edit.remove("username");
									edit.remove("password");
									edit.putBoolean("is_demo", false);
									edit.commit();
									// The code is compared as a string. "504" sends the user back
									// to MainLogin; any other code keeps them on the form with a
									// dialog.
									if (data.getString("code").equals("504")) {
										Toast.makeText(CreateSCBSAccount.this, data.getString("message"),
												Toast.LENGTH_SHORT).show();
										Intent intent = new Intent(CreateSCBSAccount.this, MainLogin.class);
										startActivityForResult(intent, 100);
										setResult(206);
										finish();
									} else {
										builder.setMessage(data.getString("message")).setTitle("Error")
												.setPositiveButton("OK", null).create().show();
									}
								}
							} catch (JSONException e) {

								e.printStackTrace();
								new AlertDialog.Builder(CreateSCBSAccount.this).setMessage("Unable to create account.")
										.setTitle("Error").setPositiveButton("OK", null).create().show();
							}
						} else {
							new AlertDialog.Builder(CreateSCBSAccount.this).setMessage(status.getMessage())
									.setTitle("Error").setPositiveButton("OK", null).create().show();
						}
						// This runs after every branch, including the exception handler, so the
						// loading dialog always closes.
						Helper.closeLoadingDialog();
					}

				};

				// setSSF is static on AjaxCallback, so the socket factory set here also applies to
				// later AQuery requests.
				AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
				aq.ajax(prefs.getString("SignUpURL", ""), params, JSONObject.class, cb);
			}
			break;
		}
	}

	/**
	 * The checks run in a fixed order and report only the first failure. For example, a malformed
	 * email with mismatched passwords shows "Password are not match", because the match check
	 * comes before the format check.
	 */
	private boolean validate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (this.tbEmail.getText().toString().trim().equals("")) {
			builder.setMessage("Email is required.").setPositiveButton("OK", null).create().show();
			return false;
		} else if (this.tbPass.getText().toString().trim().equals("")) {
			builder.setMessage("Password is required.").setPositiveButton("OK", null).create().show();
			return false;
		} else if (this.tbPassConf.getText().toString().trim().equals("")) {
			builder.setMessage("Confirm password is required.").setPositiveButton("OK", null).create().show();
			return false;
		} else if (this.tbOTP.getText().toString().trim().equals("")) {
			builder.setMessage("OTP is required.").setPositiveButton("OK", null).create().show();
			return false;
		} else if (!this.tbPass.getText().toString().trim().equals(this.tbPassConf.getText().toString().trim())) {
			builder.setMessage("Password are not match").setPositiveButton("OK", null).create().show();
			return false;
		} else if (!Helper.emailValidate(this.tbEmail.getText().toString().trim())) {
			builder.setMessage("Invalid email format");
			builder.setPositiveButton("OK", null);
			builder.create().show();
			return false;
		}
		return true;
	}

}
