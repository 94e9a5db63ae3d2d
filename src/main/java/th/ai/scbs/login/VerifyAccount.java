/*
 * Collects account, ID, mobile and email details and checks them against a server before account
 * creation. After local validation, the fields go to the URL stored under "VerifyURL", with the
 * saved username added when the "trial" extra is present. On HTTP 200 with a true success flag,
 * the returned account, cardid and cus_email go to CreateSCBSAccount and this screen finishes. A
 * false flag shows the server's error message in a dialog. Other statuses only close the loading
 * dialog.
 */
package th.ai.scbs.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;

public class VerifyAccount extends BaseActivity {
	private EditText tbScbAccount;
	private EditText tbPID;
	private EditText tbMobile;
	private EditText tbEmail;
	private Button btnVerify;
	private TextView btnNeedHelp;
	private ImageButton menuBack;
	private AQuery aq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_login_verify_account);
		
		init();
	}
	
	@Override
	protected void init() {
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		params = getIntent().getExtras();
		aq = new AQuery(this);
		
		tbScbAccount = (EditText) findViewById(R.id.tb_scb_account);
		tbPID = (EditText) findViewById(R.id.tb_pid);
		tbMobile = (EditText) findViewById(R.id.tb_mobile);
		tbEmail = (EditText) findViewById(R.id.tb_email);
		
		btnVerify = (Button) findViewById(R.id.btn_verify);
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		btnNeedHelp = (TextView) findViewById(R.id.lnk_need_help);
		
		btnVerify.setOnClickListener(this);
		btnNeedHelp.setOnClickListener(this);
		menuBack.setOnClickListener(this);
		
		initIconColor();
	}
	
	private void initIconColor() {
		int iconColor = getResources().getColor(R.color.topbartext02);
		Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), iconColor);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			finish();
			break;
			
		case R.id.lnk_need_help:
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		    WebView helpType = new WebView(this);
		    // Shows the help page from a string resource in a WebView with JavaScript on, inside a
		    // dialog.
		    helpType.loadUrl(getString(R.string.need_help_link));
		    helpType.getSettings().setJavaScriptEnabled(true);
		    alertDialog.setView(helpType);
		    
		    alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.dismiss();
		            return;
		        }
		    });
		    final AlertDialog dialog = alertDialog.create();
		    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		    lp.copyFrom(dialog.getWindow().getAttributes());
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		    // The full-window size is applied after show(), once the dialog's window is displayed.
		    dialog.show();
		    dialog.getWindow().setAttributes(lp);
			break;
			
		case R.id.btn_verify:
			if(validate()) {
				// This local map shadows the params field, so this.params below means the intent
				// extras, which can be null.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", tbScbAccount.getText().toString().trim());
				params.put("cardid", tbPID.getText().toString().trim());
				params.put("cus_email", tbEmail.getText().toString().trim());
				params.put("cus_mobile", tbMobile.getText().toString().trim());
				Log.e("sent data", params.toString());
				if(this.params != null) {
					if(this.params.containsKey("trial")) {
						// trial account verify, use to convert to trial account
						params.put("trial", prefs.getString("username", ""));
					}
				}
				Log.d("url", prefs.getString("VerifyURL", "")+"?"+params.toString());
				Helper.showLoadingDialog(VerifyAccount.this);
				// The request is given up after 6000 ms, and the callback then gets a status other
				// than 200.
				AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if(status.getCode() == 200) {
							try {
								Log.d("return data", json.toString());
								// The success flag is accepted under either "success" or
								// "Success".
								if((json.has("success") && json.getBoolean("success")) || (json.has("Success") && json.getBoolean("Success"))) {
									// If the "data" object or any of its three fields is missing,
									// a JSONException is thrown and the generic error dialog is
									// shown instead.
									JSONObject data = json.getJSONObject("data");
									Helper.closeLoadingDialog();
									Intent intent = new Intent(VerifyAccount.this, CreateSCBSAccount.class);
									intent.putExtra("account", data.getString("account"));
									intent.putExtra("cardid", data.getString("cardid"));
									intent.putExtra("cus_email", data.getString("cus_email"));
									startActivityForResult(intent, 200);
									finish();
								} else {
									Helper.closeLoadingDialog();
									JSONObject error = json.getJSONObject("error");
									new AlertDialog.Builder(VerifyAccount.this)
										.setMessage(error.getString("message"))
										.setTitle("Error")
										.setPositiveButton("OK", null)
										.create()
										.show();
								}
							} catch (JSONException e) {
								Log.e("JSON Exception 2", e.getMessage());
								Helper.closeLoadingDialog();
								new AlertDialog.Builder(VerifyAccount.this)
									.setMessage("Unable to verify account. Please try again.")
									.setTitle("Error")
									.setPositiveButton("OK", null)
									.create()
									.show();
							}
						} else {
							// No dialog is shown for a failed status; the user is left on the
							// form.
							Log.e("return data (error)", status.getMessage()+"("+status.getCode()+")");
							Helper.closeLoadingDialog();
						}
					}
				}.timeout(6000);
				// Sets the socket factory on AjaxCallback as a whole before the request is sent.
				AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
				aq.ajax(prefs.getString("VerifyURL", ""), params, JSONObject.class, ajaxCallback);
			}
			break;
		}
	}
	
	/**
	 * Stops at the first failing check and shows one dialog. Mobile and email may be blank one at
	 * a time but not both, and email format is checked only when email is filled in.
	 */
	private boolean validate() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		if(tbScbAccount.getText().toString().trim().equals("")) {
			alertDialog.setMessage("Scb Account is required.");
			alertDialog.setPositiveButton("OK", null);
			alertDialog.create().show();
			return false;
		}
		if(tbPID.getText().toString().trim().equals("")) {
			alertDialog.setMessage("Thai id or passport is required.");
			alertDialog.setPositiveButton("OK", null);
			alertDialog.create().show();
			return false;
		}
		if(tbMobile.getText().toString().trim().equals("") && tbEmail.getText().toString().trim().equals("")) {
			alertDialog.setMessage("Mobile number or Email is required.");
			alertDialog.setPositiveButton("OK", null);
			alertDialog.create().show();
			return false;
		}
		if(!tbEmail.getText().toString().trim().equals("") && !emailValidate(tbEmail.getText().toString().trim())) {
			alertDialog.setMessage("Invalid email format");
			alertDialog.setPositiveButton("OK", null);
			alertDialog.create().show();
			return false;
		}
		return true;
	}
	
	public boolean emailValidate(final String email) {
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}
}
