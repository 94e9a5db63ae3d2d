/*
 * Lets a customer request a password reset, and hosts the free-trial sign-in or registration
 * fragment behind a second tab. For customers, submit validates the account number and ID card and
 * asks for an encryption key through the base activity. KSEncryptionCallback then passes the
 * returned requestID and r2 to forgotPassword, which posts the encrypted request. With the
 * autoForgot extra, the fields are filled from stored preferences and the same request starts
 * during creation. The shared field encryptionID tells DialogActionCallback whether a dialog is
 * the success one (1) or an error (101).
 */
package th.ai.ksec.login2phrase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class ForgotPassword extends BaseActivity {
	EditText accountNumber;
	EditText idCard;
	RelativeLayout submit;
	RelativeLayout cancel;
	Button customer;
	Button freeTrialbtn;
	RelativeLayout customerWrapper;
	FrameLayout freeTrialWrapper;
	JSONObject datadict;
	FragmentManager fragmentManager;

	/**
	 * Starts at 1, but each validation sets 101 before any dialog can show, and a submit resets it
	 * to 1 only after both checks pass.
	 */
	int encryptionID = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_new_forgot_password);
		init();
	}
	
	@Override
	protected void init(){
		api = new Api(this);
		prefs = getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		params = this.getIntent().getExtras();
		try {
			datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		initLayout();
		initFragment();
		// Runs last in init because it needs the views from initLayout and the message table
		// parsed above.
		checkAutoForgot();
	}
	
	private void checkAutoForgot(){
		// Only when the caller passed autoForgot true: the fields are filled from ksForgotID and
		// ksForgotCustcode, and a valid pair is sent without a tap; if either check fails, its
		// error dialog shows instead.
		if (params != null && params.getBoolean("autoForgot", false)){
			idCard.setText(prefs.getString("ksForgotID", ""));
			accountNumber.setText(prefs.getString("ksForgotCustcode", ""));
			if (validateAccountField() && validateIDCardField()){
				Helper.showLoadingDialog(this);
				encryptionID = 1;
				ksecRequestEncryptionKey(new KSEncryptionCallback());
			}
		}
	}
	
	private void initLayout(){
		customerWrapper = (RelativeLayout) findViewById(R.id.customer_wrapper);
		freeTrialWrapper = (FrameLayout) findViewById(R.id.free_trial_wrapper);
		accountNumber = (EditText) findViewById(R.id.account_number);
		idCard = (EditText) findViewById(R.id.idcard);
		submit = (RelativeLayout) findViewById(R.id.submit);
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		customer = (Button) findViewById(R.id.customer);
		freeTrialbtn = (Button) findViewById(R.id.free_trial);
		
		customer.setOnClickListener(this);
		freeTrialbtn.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.cancel:
			// Cancel closes the screen without sending anything.
			this.finish();
			break;
		case R.id.customer:
			changeCustomerView();
			break;
		case R.id.free_trial:
			changeNonCustomerView();
			break;
		case R.id.submit:
			// Because of the && order, the ID card check runs only after the account check passes,
			// so one tap shows at most one error dialog.
			if (validateAccountField() && validateIDCardField()){
				Helper.showLoadingDialog(this);
				encryptionID = 1;
				ksecRequestEncryptionKey(new KSEncryptionCallback());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the customer tab and shows the reset form while hiding the free-trial container;
	 * changeNonCustomerView does the reverse.
	 */
	protected void changeCustomerView(){
		freeTrialbtn.setTextColor(getResources().getColor(R.color.topbartext01));
		freeTrialbtn.setBackground(getResources().getDrawable(R.drawable.ks_tab_button_default));
		customer.setTextColor(getResources().getColor(android.R.color.white));
		customer.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
		customerWrapper.setVisibility(View.VISIBLE);
		freeTrialWrapper.setVisibility(View.GONE);
	}
	
	protected void changeNonCustomerView(){
		freeTrialbtn.setTextColor(getResources().getColor(android.R.color.white));
		freeTrialbtn.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
		customer.setTextColor(getResources().getColor(R.color.topbartext01));
		customer.setBackground(getResources().getDrawable(R.drawable.ks_tab_button_default));
		freeTrialWrapper.setVisibility(View.VISIBLE);
		customerWrapper.setVisibility(View.GONE);
	}
	
	protected void initFragment(){
		fragmentManager = getSupportFragmentManager();
		Fragment siginIn = new Fragment();
		// A stored ksNonCusLogin flag set to true picks the sign-in fragment; otherwise the
		// registration fragment is shown.
		if (prefs.getBoolean("ksNonCusLogin", false)) {
			siginIn = new FreeTrialSignIn();
		} else {
			siginIn = new FreeTrialRegister();
		}
		
		// Without the back stack, Back does not step through replaced fragments but is handled by
		// the activity.
		fragmentManager.beginTransaction()
		.disallowAddToBackStack()
		.replace(R.id.free_trial_wrapper, siginIn)
		.commit();
	}
	
	@Override
	public void addPage(Fragment frag){
		fragmentManager.beginTransaction()
		.disallowAddToBackStack()
		.replace(R.id.free_trial_wrapper, frag)
		.commit();
	}
	
	private boolean check3gConnection(){
		ConnectivityManager connect = (ConnectivityManager) 
		getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		encryptionID = 101;
		
		if (!connected){
			KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("3G_REQUIRE", "CLI-APP", datadict);
    		HelperKSDialog.switchDialog(messageResponse.getType(), this, messageResponse.getMessage(), new DialogActionCallback());
		}
		return connected;
	}
	
	/**
	 * An empty field gives CUSTCODE_EMPTY, and a length rejected by checkAccountFieldLength gives
	 * CUSTCODE_INVALID. A dialog shows only when a message ID was set, so an empty ID means the
	 * field is valid.
	 */
	private boolean validateAccountField(){
		String messageID = "";
		boolean valid = false;
		encryptionID = 101;
		String custCode = accountNumber.getText().toString();
		
		if (ValidateHelperKS.checkFieldEmpty(custCode)){
			messageID = "CUSTCODE_EMPTY"; // Field Empty
		} else if (!ValidateHelperKS.checkAccountFieldLength(custCode)){
			messageID = "CUSTCODE_INVALID"; // Invalid length
		} else {
			valid = true;
			messageID = "";
		}
		
		if (!messageID.equals("")){
			KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(messageID, "CLI-APP", datadict);
    		HelperKSDialog.switchDialog(messageResponse.getType(), this, messageResponse.getMessage(), new DialogActionCallback());
		}
		
		return valid;
	}
	
	/**
	 * Only checks that the ID card field is not empty; its format is not checked here.
	 */
	private boolean validateIDCardField(){
		String messageID = "";
		boolean valid = false;
		encryptionID = 101;
		
		if (ValidateHelperKS.checkFieldEmpty(idCard.getText().toString())){
			messageID = "CARDNO_EMPTY"; // Field Empty
		} else {
			valid = true;
			messageID = "";
		}
		
		if (!messageID.equals("")){
			KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(messageID, "CLI-APP", datadict);
    		HelperKSDialog.switchDialog(messageResponse.getType(), this, messageResponse.getMessage(), new DialogActionCallback());
		}
		
		return valid;
	}
	
	private void forgotPassword(String requestID, String r2){
		// One key set from this requestID and r2 encrypts the card number, account number and
		// unique ID, and later decrypts the returned deviceID.
		String keys = Helper.getKSEncryptionKeys(requestID, r2);
		apiParams = new HashMap<String, Object>();
		apiParams.put("ip", AppConfig.CURRENT_IP);
		apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
		apiParams.put("cardNo", AuthenHelper.encryptMessage(idCard.getText().toString(), keys));
		apiParams.put("custCode", AuthenHelper.encryptMessage(accountNumber.getText().toString(), keys));
		// The fixed reqType F goes in plain text, as do ip, request time and requestID.
		apiParams.put("reqType", "F");
		apiParams.put("uniqueID", AuthenHelper.encryptMessage(Helper.getUniqueID(this), keys));
		apiParams.put("requestID", requestID);
		
		api.ksecActivateAndForgotPassword(apiParams, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Helper.log(Log.INFO, "@@@@@@@@@@@@@@@", status.getCode() + "");
				// The loading dialog closes on every response before any branch, so the result
				// dialogs below appear without it.
				Helper.closeLoadingDialog();
				if (status.getCode() == 200){
					Helper.log(Log.INFO, "@@@@@@@@@@@@@@@", object.toString());
					try {
						if (object.getString("responseCode").equals("00000")){
							Helper.log(Log.INFO, "@@@@@ forgot response @@@@", object.toString());
							final String did = object.getString("deviceID");
							final String newDid = AuthenHelper.decryptMessage(did, keys);
							
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("ksDeviceId", newDid);
							editor.commit();
							
							KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("00000", "RSSO-FORGOTPWD", datadict);
							// The success text may hold an [Email] placeholder, which is replaced
							// by the server's responseMsg; for example, "Sent to [Email]" with
							// responseMsg "x" becomes "Sent to x".
							messageResponse.setMessage(messageResponse.getMessage().replace("[Email]", object.getString("responseMsg")));
							// With a configured dialog, encryptionID is still 1, so its positive
							// button finishes the screen; with type -1, the screen finishes at
							// once.
							if (messageResponse.getType() > -1) 
								HelperKSDialog.switchDialog(messageResponse.getType(), ForgotPassword.this, messageResponse.getMessage(), new DialogActionCallback());
							else
								ForgotPassword.this.finish();
								
						} else {
							// Error codes are looked up in the RSSO-FORGOTPWD group, and 101 keeps
							// the dialog's positive button from closing the screen.
							encryptionID = 101;
							KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(object.getString("responseCode"), "RSSO-FORGOTPWD", datadict);
							if (messageResponse.getType() > -1)
							HelperKSDialog.switchDialog(messageResponse.getType(), ForgotPassword.this, messageResponse.getMessage(), new DialogActionCallback());
						}
					} catch (JSONException e){
						// A malformed response is only logged; the loading dialog was already
						// closed above.
						e.printStackTrace();
					}
				} else {
					// Any HTTP status other than 200 is reported with the REQUEST_TIMEOUT message.
					encryptionID = 101;
					KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
					HelperKSDialog.switchDialog(messageResponse.getType(), ForgotPassword.this, messageResponse.getMessage(), new DialogActionCallback());
				}
			}
		});
	}
	
	/**
	 * A 00000 response passes requestID and r2 on to forgotPassword, whose callback closes the
	 * loading dialog; other codes close it here and show the RSSO-GTR1 message.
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
						
						forgotPassword(requestID, r2);
					} else {
						encryptionID = 101;
						Helper.closeLoadingDialog();
						KSResponseMessageModel messageResponse = Helper.getResponseMessageModel(object.getString("responseCode"), "RSSO-GTR1", datadict);
						if (messageResponse.getType() > -1) 
						HelperKSDialog.switchDialog(messageResponse.getType(), ForgotPassword.this, messageResponse.getMessage(), new DialogActionCallback());
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			} else {
				Helper.closeLoadingDialog();
				encryptionID = 101;
				KSResponseMessageModel messageResponse = Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
				HelperKSDialog.switchDialog(messageResponse.getType(), ForgotPassword.this, messageResponse.getMessage(), new DialogActionCallback());
			}
		}
	}
	
	class DialogActionCallback implements DialogInterface {
		@Override
		public void positiveClickCallback() {
			// Acts only on the success dialog. A reset started with autoForgot returns to
			// MainLoginActivity with switchView set to false; in either case the screen then
			// finishes.
			if (encryptionID == 1){
				if (params != null && params.getBoolean("autoForgot", false)){
					Intent intent = new Intent(ForgotPassword.this, MainLoginActivity.class);
					intent.putExtra("switchView", false);
					startActivity(intent);
				}
				ForgotPassword.this.finish();
			}
		} @Override
		public void negativeClickCallback() {
		}
		
		@Override
		public void btnClickCallback(int whichButton) {
		}
	}
	
}
