/*
 * Password reset for demo accounts. The user types an email or a mobile number, onClick classifies
 * it, sends it through api.forgotPasswordDemo, and shows a dialog whose OK button closes the
 * screen on success. A loading dialog is shown as soon as the button is pressed. Every path that
 * ends early closes it, and onStop closes it too.
 */
package th.ai.scbs.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class ForgotPasswordDemo extends BaseActivity {
	EditText tb_keyword;
	Button btn_forgot;
	ImageButton menuBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_login_forgot_password_demo);
	}

	@Override
	protected void onResume() {
		// init runs before super.onResume on each resume, rebinding views and listeners every time
		// the screen returns.
		this.init();
		super.onResume();
	}

	@Override
	protected void init() {
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		tb_keyword = (EditText) findViewById(R.id.tb_keyword);
		btn_forgot = (Button) findViewById(R.id.btn_forgot);
		menuBack = (ImageButton) findViewById(R.id.menuBack);

		btn_forgot.setOnClickListener(this);
		menuBack.setOnClickListener(this);
		initIconColor();
	}

	private void initIconColor() {
		Drawable back_icon_01 = getResources().getDrawable(R.drawable.ic_action_back);
		Helper.getColorDrawable(back_icon_01, getResources().getColor(R.color.topbartext01));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgot:
			// The loading dialog opens before any validation, so each rejecting branch below must
			// close it itself.
			Helper.showLoadingDialog(ForgotPasswordDemo.this);
			String keyword = tb_keyword.getText().toString().trim();
			boolean value = keyword.trim().equals("");
			if (value == false) {
				String ftype = "";
				boolean check = keyword.indexOf("@") > -1;
				if (check == true && keyword.indexOf(".") > -1) {
					ftype = "email";
				}
				else if(isNumeric(keyword) == true){
					ftype = "mobile";
				}
				else {
					Toast.makeText(ForgotPasswordDemo.this, "Invalid keyword, Please type email or mobile number", Toast.LENGTH_SHORT).show();
					Helper.closeLoadingDialog();
					ftype = "";
				}
				// Check Validate email or mobile number
				if (!ftype.equals("")) {
					// The keyword is always sent under the "email" key. fftype only changes the
					// wording of the success dialog.
					apiParams = new HashMap<String, Object>();
					apiParams.put("broker", "KS");
					apiParams.put("email", keyword);
					// ftype is reassigned above, so the anonymous callback can only capture this
					// final copy.
					final String fftype = ftype;

					api.forgotPasswordDemo(apiParams, new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, final JSONObject json, AjaxStatus status) {
							// A non-200 status closes the loading dialog without any message.
							if (status.getCode() != 200) {
								Helper.closeLoadingDialog();
								return;
							}
							try {
								// getBoolean throws when "success" is missing, which sends the
								// flow to the catch block.
								if (json.getBoolean("success")) {
									new AlertDialog.Builder(ForgotPasswordDemo.this)
											.setMessage("Password has been sent to your " + (fftype.equals("email") ? "email address" : "mobile number"))
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The screen closes only after the user taps OK, not
													// when the dialog appears.
													finish();
												}
											}).create().show();
									Helper.closeLoadingDialog();
								} else {
									Log.e("ForgotPassword", json.toString());
									new AlertDialog.Builder(ForgotPasswordDemo.this).setMessage("Your information is not found").setPositiveButton("OK", null)
											.create().show();
									Helper.closeLoadingDialog();
								}

							} catch (JSONException e) {
								Log.e("ForgotPassword", json.toString());
								Helper.closeLoadingDialog();
								Toast.makeText(ForgotPasswordDemo.this, "Unable to process request, Please try again", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			} else {
				Toast.makeText(ForgotPasswordDemo.this, "Please input Keyword", Toast.LENGTH_SHORT).show();
				tb_keyword.requestFocus();
				Helper.closeLoadingDialog();
			}
			break;

		case R.id.menuBack:
			finish();
			break;
		}
	}

	/**
	 * Accepts an optional leading minus and an optional decimal part, so "-5" and "12.5" pass,
	 * while "+66812345678" and "081-234" fail.
	 */
	private boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional '-' and decimal.
	}

	@Override
	public void onStop() {
		Helper.closeLoadingDialog();
		super.onStop();
	}
}
