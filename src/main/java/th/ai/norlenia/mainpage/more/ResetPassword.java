/*
 * Lets a signed-in user change their password. onCreate loads the layout, and initKS loads the
 * Api, the shared preferences, the stored login data and a JSON table of response messages, then
 * routes the send and back controls to onClick. On send, onClick runs three checks: the new
 * password's format, then that it matches the confirmation, then that the old password is filled.
 * The first check that fails shows a dialog built from the message table. Only when all three pass
 * does changePasswordDefault post the change, store the new password and close the screen with
 * result 200 once the user confirms.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class ResetPassword extends BaseActivity {
	public static final String TAG = "ResetPassword";
	private EditText passwordOld, passwordNew, passwordConfirm;
	private ImageButton menuBack;
	private Button btnSend;
	private AQuery aq;
	private LoginDataModel loginData;
	private RelativeLayout submitBtn;
	/**
	 * Message table passed to Helper.getResponseMessageModel by every validator. It starts as an
	 * empty object and stays empty when the stored text cannot be parsed.
	 */
	JSONObject datadict = new JSONObject();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_change_password_noncust);
		initKS();
	}

	private void initKS() {
		
		
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
				Context.MODE_PRIVATE);
		// Gson yields null when nothing is stored under "loginData".
		loginData = new Gson().fromJson(prefs.getString("loginData", ""),
				LoginDataModel.class);
		aq = new AQuery(this);
		
		// Missing or malformed stored text makes the JSONObject constructor throw JSONException.
		// The exception is only logged, and datadict keeps its empty initial object.
		try {
			datadict = new JSONObject( prefs.getString("ksecResponseMessage", "") );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// In this layout the send control is a RelativeLayout. onClick still matches it by
		// R.id.btnSend.
		submitBtn = (RelativeLayout) findViewById(R.id.btnSend);
		menuBack = (ImageButton) findViewById(R.id.backBtn);
		passwordOld = (EditText) findViewById(R.id.passwordOld);
		passwordNew = (EditText) findViewById(R.id.passwordNew);
		passwordConfirm = (EditText) findViewById(R.id.passwordConfirm);
		// Both controls go to onClick, which dispatches on the view id.
		submitBtn.setOnClickListener(this);
		menuBack.setOnClickListener(this);
		
	}
	
	
	/**
	 * Alternative setup for a layout whose send control is a Button and whose back control has the
	 * id menuBack. onCreate in this class calls initKS, not this method.
	 */
	@Override
	protected void init() {
		
		
		
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
				Context.MODE_PRIVATE);
		loginData = new Gson().fromJson(prefs.getString("loginData", ""),
				LoginDataModel.class);
		aq = new AQuery(this);
		btnSend = (Button) findViewById(R.id.btnSend);
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		passwordOld = (EditText) findViewById(R.id.passwordOld);
		passwordNew = (EditText) findViewById(R.id.passwordNew);
		passwordConfirm = (EditText) findViewById(R.id.passwordConfirm);
		btnSend.setOnClickListener(this);
		menuBack.setOnClickListener(this);

	}
	
	/**
	 * One shared LengthFilter array caps all three fields at size characters. It replaces any
	 * filters already set on them.
	 */
	private void setInputFilter(int size) {

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(size);

		passwordOld.setFilters(FilterArray);
		passwordNew.setFilters(FilterArray);
		passwordConfirm.setFilters(FilterArray);

	}
	
	


	/**
	 * Checks only the new password. An empty value maps to PWD_EMPTY and a failed
	 * ValidateHelperKS.checkPasswordLength maps to PWD_INVALID. The code is looked up under
	 * "CLI-APP" in datadict, and the dialog's type comes from the response. Returns true only when
	 * neither case applies.
	 */
	private boolean validatePasswordField(){
			
			boolean isValid = false;
			
			String sNewPass = passwordNew.getText().toString();
			
			String errMsg  = "";

			// Testing for empty first means an empty field gets its own message rather than
			// PWD_INVALID.
			if (sNewPass.equals(""))
			{	
				errMsg = "PWD_EMPTY";
			}
			else if(ValidateHelperKS.checkPasswordLength( sNewPass ) == false){
				errMsg = "PWD_INVALID";
			}
			else { isValid = true; }
			
			
			if(!isValid){
				
				KSResponseMessageModel response = Helper.getResponseMessageModel(errMsg, "CLI-APP", datadict);

				Helper.log(Log.INFO, "@@@@@@@@ a @@@@@@@@@@", response.getMessage() );
				
				HelperKSDialog.switchDialog(response.getType(), ResetPassword.this,
						response.getMessage(), new DialogActionCallback());
				
					
			}
		
		
		return isValid ;
	}
	
	/**
	 * The old password only has to be non-empty here. Whether it is correct is known only from the
	 * server reply, where case 2 reports it as wrong.
	 */
	private boolean validateCurrentPassword(){
		
		boolean isValid = false;
		
		if( ValidateHelperKS.checkFieldEmpty(passwordOld.getText().toString()) ){
			
			KSResponseMessageModel response = Helper.getResponseMessageModel("PWD_EMPTY", "CLI-APP", datadict);

			Helper.log(Log.INFO, "@@@@@@@@ b @@@@@@@@@@", response.getMessage() );
			
			HelperKSDialog.switchDialog(response.getType(), ResetPassword.this,
					response.getMessage(), new DialogActionCallback());

			
		}else{
			
			isValid = true;
		}
		

		
		
		
		return isValid;
	}
	
	/**
	 * Exact, case-sensitive comparison. For example, "Abc123" against "abc123" fails and shows
	 * PWD_MISSMATCH.
	 */
	private boolean validatePasswordMatch(){
		
		boolean isValid = passwordNew.getText().toString().equals( passwordConfirm.getText().toString() );
		
		if(!isValid){
			
			KSResponseMessageModel response = Helper.getResponseMessageModel("PWD_MISSMATCH", "CLI-APP", datadict);

			Helper.log(Log.INFO, "@@@@@@@@ c @@@@@@@@@@", response.getMessage() );
			
			HelperKSDialog.switchDialog(response.getType(), ResetPassword.this,
					response.getMessage(), new DialogActionCallback());

		}
		
		
		
		
		return isValid;
	}
	
	@Override
	public void onClick(View v) {
		// There are two back ids, menuBack and backBtn, because init and initKS bind different
		// ones. Both return result 200.
		switch (v.getId()) {
		case R.id.menuBack:
			setResult(200);
			finish();
			break;

		case R.id.btnSend:
			
			// Runs in the order new-password rules, match, old password. The first failure shows
			// its dialog and stops the chain, so at most one dialog appears per tap.
			if( validatePasswordField() ){
				
				if( validatePasswordMatch() ){
				
					if(validateCurrentPassword()){
						
					    // The builder gets its title, a plain OK button and non-cancelable mode
					    // here. changePasswordDefault adds the message and shows it from its
					    // callback.
					    AlertDialog.Builder builder = new AlertDialog.Builder(this);
					       
					       builder.setTitle(Helper.getDialogTitleText(this));
					       
					       builder.setPositiveButton(getString(R.string.ok), null);
					       
					       builder.setCancelable(false);
					       
					       changePasswordDefault( passwordOld.getText().toString(),
					    		   				  passwordNew.getText().toString(),
					    		   				  builder);
						
					}
					
					
				}

			}
			
			break;

		case R.id.backBtn:
			
			setResult(200);
			finish();
			break;
			
		default:
			break;
		}

	}

	/**
	 * Uses fixed string resources instead of datadict. It reports the first empty field in the
	 * order old, new, confirm, then a mismatch, and otherwise submits. There is no length rule on
	 * this path.
	 */
	private void validate() {
		String passwdOld, passwdNew, passwdConfirm;
		passwdOld = passwordOld.getText().toString();
		passwdNew = passwordNew.getText().toString();
		passwdConfirm = passwordConfirm.getText().toString();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Helper.getDialogTitleText(this));
		builder.setPositiveButton(getString(R.string.ok), null);
		builder.setCancelable(false);
		
      if (passwdOld.equals("")){
			builder.setMessage(getString(R.string.please_fill_old_password))
					.create().show();
		} else if (passwdNew.equals("")) {
			builder.setMessage(getString(R.string.please_fill_new_password))
					.create().show();
		} else if (passwdConfirm.equals("")) {
			builder.setMessage(getString(R.string.please_fill_confirm_password))
					.create().show();
		} else if (!passwdNew.equals(passwdConfirm)){
			builder.setMessage(getString(R.string.password_not_match)).create()
					.show();
		} else {
			changePasswordDefault(passwdOld, passwdNew, builder);
		}

	}

	/**
	 * Takes the username from the "username" preference rather than from loginData. Only HTTP 200
	 * replies are parsed, and any other status goes to retryDialog. postCallback returning 0 means
	 * success and 2 means the old password was wrong. Other values show no dialog.
	 */
	private void changePasswordDefault(final String oldPassword, final String passwdNew,
			final AlertDialog.Builder builder) {
		apiParams = new HashMap<>();
		apiParams.put("username", prefs.getString("username", ""));
		apiParams.put("oldpassword", oldPassword);
		apiParams.put("newpassword", passwdNew);
		api.changePassword(apiParams, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() == 200) {
					try {
						
						int ret = postCallback(object);
						
						switch (ret) {
						case 0:// pass

							// update password to sp
							SharedPreferences.Editor prefse = prefs.edit();
							prefse.putString("password", passwdNew);
							// commit writes the new password synchronously, so it is stored before
							// the dialog appears and before the activity can finish.
							prefse.commit();

							builder.setCancelable(false);
							// This listener replaces the null OK listener set earlier, so
							// dismissing the dialog also finishes the screen with result 200.
							builder.setMessage(
									getString(R.string.password_has_been_change_th))
									.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													setResult(200);
													finish();
												}
											}).create().show();

							break;

						case 2:

							builder.setMessage(
									getString(R.string.your_password_incorrect_th))
									.create().show();
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					retryDialog();
				}
			}
		});
	}
	
	/**
	 * Alternative flow that posts the username from loginData, along with the old, new and
	 * confirmation passwords. It sends them through AQuery to the URL stored under the
	 * "ChangePassword" preference. On result 2 it shows the server's own error message.
	 */
	private void changePasswordSCBS(final String oldPassword, final String passwordNew,
			final String confirmPassword, final AlertDialog.Builder builder) {
		apiParams = new HashMap<>();
		apiParams.put("username", loginData.getUsername());
		apiParams.put("password", oldPassword);
		apiParams.put("password_new", passwordNew);
		apiParams.put("password_new_confirm", confirmPassword);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() == 200) {
					try {
						int ret = postCallback(object);

						switch (ret) {
						case 0:
							// success
							// update
							// password
							SharedPreferences.Editor prefse = prefs.edit();
							prefse.putString("password", passwordNew);
							prefse.commit();

							builder.setCancelable(false);
							builder.setMessage(
									getString(R.string.password_has_been_change))
									.setPositiveButton(getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													setResult(200);
													finish();
												}
											}).create().show();
							break;

						case 2:
							// Reads the nested "error" object. If it or its "message" is missing,
							// a JSONException is thrown and only logged, and no dialog is shown.
							JSONObject errObj = object
									.getJSONObject("error");
							builder.setMessage(errObj.getString("message"))
									.create().show();
							break;

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					retryDialog();
				}
			}
		};

		// 30000 ms gives the request 30 seconds.
		cb.timeout(30000);
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		// The target URL is read from preferences on each call.
		aq.ajax(prefs.getString("ChangePassword", ""), apiParams,
				JSONObject.class, cb);
	}
	
	
	
	class DialogActionCallback implements th.ai.ksec.login2phrase.DialogInterface {

		@Override
		public void positiveClickCallback() {
			
		}

		@Override
		public void negativeClickCallback() {
			
		}

		@Override
		public void btnClickCallback(int btnPos) {
			
		}
		
	}
	

}
