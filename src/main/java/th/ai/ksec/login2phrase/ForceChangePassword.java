/*
 * Makes the user set a new password, showing the customer code passed in the intent and checking
 * both password fields. A valid submit asks for an encryption key through the base activity;
 * KSEncryptionCallback passes the returned requestID and r2 to changePassword, which encrypts the
 * fields with keys built from both and posts them. The shared field encryptionID tells
 * DialogActionCallback what a positive click means: 1 after a submit passes validation, so the
 * success dialog leads to MainActivity, and 101 on every error path, so those dialogs just close.
 */
package th.ai.ksec.login2phrase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class ForceChangePassword extends BaseActivity {
	EditText newPassword;
	EditText confirmPassword;
	TextView accountNumber;
	RelativeLayout submit;
	JSONObject datadict;
	String custCode;
	
	/**
	 * Starts at 0, so no dialog click redirects until a submit passes validation and sets it to 1.
	 */
	int encryptionID = 0;
	boolean isResetNewPWD = true;
	boolean isResetConfirmPWD = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_force_change_password);
		init();
	}
	
	@Override
	public void onBackPressed() {
		// Backing out removes the stored token and both cookie keys and clears both API cookie
		// stores, so no session data from the login is kept once this screen is left.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ksToken");
		editor.remove("ks_cookie_key");
		editor.remove("cookie_key");
		editor.commit();
		api.clearCookies();
		api.clearKSCookies();

		super.onBackPressed();
	}
	
	@Override
	protected void init(){
		api = new Api(this);
		prefs = getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		params = this.getIntent().getExtras();
		custCode = params.getString("custCode", "");
		try {
			// This is the message table used by every dialog lookup; if the preference is missing
			// or is not valid JSON, the exception is printed and datadict stays null.
			datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initLayout();
	}
	
	private void initLayout(){
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_new_password);
		accountNumber = (TextView) findViewById(R.id.account_number);
		submit = (RelativeLayout) findViewById(R.id.submit);
		
		accountNumber.setText(custCode);
		
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.submit:
			// Because of the && order, the match check and its dialog run only when
			// validatePasswordField passed, so one tap shows at most one error dialog. Both checks
			// set encryptionID to 101, so it has to be set to 1 after they return true.
			if (validatePasswordField() && validatePasswordMatch()){
				Helper.showLoadingDialog(this);
				encryptionID = 1;
				ksecRequestEncryptionUAT(new KSEncryptionCallback());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empty input is rejected first with PWD_EMPTY. Otherwise the new password must pass both the
	 * length and alphanumeric checks, and the confirmation only the length check; for example, new
	 * "abc123" with an empty confirmation gives PWD_EMPTY.
	 */
	private boolean validatePasswordField(){
		String cfPass = confirmPassword.getText().toString();
		String newPass = newPassword.getText().toString();
		String messageID = "";
		boolean valid = false;
		encryptionID = 101;
		
		if (newPass.equals("") || cfPass.equals("")){
			messageID = "PWD_EMPTY";
		} else {
			if ((ValidateHelperKS.checkPasswordLength(newPass) && ValidateHelperKS.isAlphaNumeric(newPass)) && ValidateHelperKS.checkPasswordLength(cfPass)){
				valid = true;
			} else {
				messageID = "PWD_INVALID";
			}
		}
		
		if (!valid){
			KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(messageID, "CLI-APP", datadict);
    		HelperKSDialog.switchDialog(messageResponse.getType(), this, messageResponse.getMessage(), new DialogActionCallback());
		}
		return valid;
	}
	
	/**
	 * Compares the two fields exactly, case included; a mismatch shows the PWD_MISSMATCH message.
	 */
	private boolean validatePasswordMatch(){
		String cfPass = confirmPassword.getText().toString();
		String newPass = newPassword.getText().toString();
		encryptionID = 101;
		
		if (!newPass.equals(cfPass)){
			KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("PWD_MISSMATCH", "CLI-APP", datadict);
    		HelperKSDialog.switchDialog(messageResponse.getType(), this, messageResponse.getMessage(), new DialogActionCallback());
			return false;
		} else {
			return true;
		}
	}
	
	private void changePassword(String requestID, String r2){
		// These keys encrypt each sensitive field and later decrypt the deviceID in the response,
		// so both uses depend on this one requestID and r2 pair.
		String keys = Helper.getKSEncryptionKeys(requestID, r2);
		apiParams = new HashMap<String, Object>();
		
		// IP, request time and requestID are sent in plain text; every other field is encrypted
		// with keys.
		apiParams.put("ip", AppConfig.CURRENT_IP);
		apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
		apiParams.put("custCode", AuthenHelper.encryptMessage(prefs.getString("ksCustcode", ""), keys));
		apiParams.put("deviceID", AuthenHelper.encryptMessage(prefs.getString("ksDeviceId", ""), keys));
		// The old password comes from the launching intent's extras, not from a field on this
		// screen.
		apiParams.put("oldPassword", AuthenHelper.encryptMessage(params.getString("oldPassword", ""), keys));
		apiParams.put("newPassword", AuthenHelper.encryptMessage(newPassword.getText().toString(), keys));
		apiParams.put("confirmNewPassword", AuthenHelper.encryptMessage(confirmPassword.getText().toString(), keys));
		apiParams.put("requestID", requestID);
		apiParams.put("uniqueID", AuthenHelper.encryptMessage(Helper.getUniqueID(this), keys));
		api.ksecChangePassword(apiParams, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() == 200){
					Helper.log(Log.INFO, "@@@@@@ changePassword callback @@@@@@@@@", object.toString());
					try {
						// Code 00000 is success: the returned deviceID is decrypted and stored as
						// ksDeviceId, replacing the earlier value.
						if (object.getString("responseCode").equals("00000")){
							final String did = object.getString("deviceID");
							final String newDid = AuthenHelper.decryptMessage(did, keys);
							
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("ksDeviceId", newDid);
							editor.commit();
							
							KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("00000", "RSSO-FORCECHANGEPWD", datadict);
							// A type above -1 means a dialog is configured. encryptionID is still
							// 1 here, so its positive button opens MainActivity; with no dialog,
							// the redirect happens at once. The loading dialog stays up until
							// redirectToMainActivity closes it.
							if (messageResponse.getType() > -1) {
								HelperKSDialog.switchDialog(messageResponse.getType(), ForceChangePassword.this, messageResponse.getMessage(), new DialogActionCallback());
							} else {
								redirectToMainActivity();
							}
						} else {
							Helper.closeLoadingDialog();
							// Setting 101 stops the error dialog's positive button from
							// redirecting; a code with type -1 shows nothing.
							encryptionID = 101;
							KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(object.getString("responseCode"), "RSSO-FORCECHANGEPWD", datadict);
							if (messageResponse.getType() > -1) {
								HelperKSDialog.switchDialog(messageResponse.getType(), ForceChangePassword.this, messageResponse.getMessage(), new DialogActionCallback());
							}
						}
					} catch (JSONException e) {
						onException(e);
					}
				} else {
					Helper.closeLoadingDialog();
					encryptionID = 101;
					KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
					HelperKSDialog.switchDialog(messageResponse.getType(), ForceChangePassword.this, messageResponse.getMessage(), new DialogActionCallback());
				}
			}
		});
	}
	
	/**
	 * A malformed response ends the flow: the loading dialog closes and the raw exception message
	 * appears in a type 0 dialog.
	 */
	private void onException(JSONException e){
		Helper.closeLoadingDialog();
		encryptionID = 101;
		HelperKSDialog.switchDialog(0, this, e.getMessage(), new DialogActionCallback());
		e.printStackTrace();
	}
	
	/**
	 * On 00000 it chains straight into changePassword; other codes are looked up in the KSEC-GTR1
	 * group and any status other than 200 shows REQUEST_TIMEOUT.
	 */
	class KSEncryptionCallback implements KSEncrptionCallback {
		@Override
		public void callback(JSONObject object, final String requestID,
				int httpStatus) {
			if (httpStatus == 200){
				try {
					Helper.log(Log.INFO, "@@@@@ encrption callback @@@@@", object.toString());
					if (object.getString("responseCode").equals("00000")){
						final String r2 = object.getString("r2");
						
						changePassword(requestID, r2);
					} else {
						Helper.closeLoadingDialog();
						encryptionID = 101;
						KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(object.getString("responseCode"), "KSEC-GTR1", datadict);
						HelperKSDialog.switchDialog(messageResponse.getType(), ForceChangePassword.this, messageResponse.getMessage(), new DialogActionCallback());
					}
				} catch (JSONException e){
					onException(e);
				}
			} else {
				Helper.closeLoadingDialog();
				encryptionID = 101;
				KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
				HelperKSDialog.switchDialog(messageResponse.getType(), ForceChangePassword.this, messageResponse.getMessage(), new DialogActionCallback());
			}
		}
	}
	
	/**
	 * Only the positive button acts, and only while encryptionID is 1, which holds for the success
	 * dialog alone.
	 */
	class DialogActionCallback implements DialogInterface {
		@Override
		public void positiveClickCallback() {
			if (encryptionID == 1){
				redirectToMainActivity();
			}
		} @Override
		public void negativeClickCallback() {
		}
		
		@Override
		public void btnClickCallback(int whichButton) {
		}
	}
	
	/**
	 * Finishing after starting MainActivity drops this screen from the back stack, so Back cannot
	 * return to it.
	 */
	private void redirectToMainActivity(){
		Helper.closeLoadingDialog();
		startActivity(new Intent(this, MainActivity.class));
		ForceChangePassword.this.finish();
	}
	
}
