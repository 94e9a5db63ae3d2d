/*
 * Requests a password reset by posting the trimmed email and card id to the RequestPassword URL
 * stored in preferences. onResume calls init, which binds the views and click listeners. onClick
 * checks the input with validate before sending. The callback shows a toast: it closes the screen
 * on success and keeps it open on a server error.
 */
package th.ai.scbs.login;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;

public class ForgotPassword extends BaseActivity {

	AQuery aq;
	EditText tbEmail, tbCardId;
	Button btnSubmit;
	ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_login_forgot_password);

	}

	@Override
	protected void onResume() {
		// init runs on every resume, so views are looked up and listeners reattached each time the
		// screen comes to the front, before super.onResume.
		this.init();
		super.onResume();
	}

	@Override
	protected void init() {
		api = new Api(this);
		aq = new AQuery(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

		tbEmail = (EditText) findViewById(R.id.tb_email);
		tbCardId = (EditText) findViewById(R.id.tb_cardid);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		back = (ImageButton) findViewById(R.id.menuBack);

		back.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		initIconColor();

	}

	private void initIconColor() {
		// Helper.getColorDrawable receives the back icon and a colour, and its return value is not
		// kept here.
		Drawable back_icon_01 = getResources().getDrawable(R.drawable.ic_action_back);

		// change ic color
		Helper.getColorDrawable(back_icon_01, getResources().getColor(R.color.topbartext02));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (this.validate()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", this.tbEmail.getText().toString().trim());
				params.put("cardid", this.tbCardId.getText().toString().trim());
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// A non-200 status skips the whole body, so nothing is shown to the user.
						try {
							if (status.getCode() == 200) {

								// The success flag is accepted in either capitalisation. On
								// success the user gets a toast and the screen finishes.
								if ((json.has("success") && json.getBoolean("success"))
										|| (json.has("Success") && json.getBoolean("Success"))) {
									Toast.makeText(ForgotPassword.this, "Password has been send to your email",
											Toast.LENGTH_SHORT).show();
									ForgotPassword.this.finish();
								} else if (json.has("error")) {
									JSONObject data = json.getJSONObject("error");
									Toast.makeText(ForgotPassword.this, data.getString("message"), Toast.LENGTH_SHORT)
											.show();
								}
							}
						} catch (JSONException e) {

							e.printStackTrace();
							Toast.makeText(ForgotPassword.this, "Unable to request password, please try again",
									Toast.LENGTH_SHORT).show();
						}

					}

				};

				// setSSF is static, so this factory also applies to other AQuery requests made
				// afterwards.
				AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
				// If RequestPassword was never stored, an empty URL is passed to AQuery.
				aq.ajax(this.prefs.getString("RequestPassword", ""), params, JSONObject.class, cb);
			}
			break;

		case R.id.menuBack:
			this.finish();
			break;
		}
	}

	// Validate email and card id
	private boolean validate() {
		// The checks run in order and stop at the first failure: empty email, then empty card id,
		// then email format.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (this.tbEmail.getText().toString().trim().equals("")) {
			builder.setMessage("email is required.").setPositiveButton("OK", null).create().show();
			return false;
		} else if (this.tbCardId.getText().toString().trim().equals("")) {
			builder.setMessage("card id is required.").setPositiveButton("OK", null).create().show();
			return false;
		} else if (!emailValidate(this.tbEmail.getText().toString().trim())) {
			builder.setMessage("Invalid email format");
			builder.setPositiveButton("OK", null);
			builder.create().show();
			return false;
		}
		return true;
	}

	public boolean emailValidate(final String hex) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(hex);
		return matcher.matches();
	}

}
