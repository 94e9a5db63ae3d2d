/*
 * Drives the customer sign-in screen. On each resume it checks whether the backup login site is
 * active and hands off to the backup screen if so; when fingerprint login is enabled it prompts
 * for a fingerprint that supplies stored credentials, and otherwise it waits for typed ones. A
 * login is a chain of asynchronous callbacks: an encryption key request, then an encrypted
 * credential sign-in, then a second key request and KS token login, then a token sign-in at an
 * address taken from the server's login token, then member registration and stock data setup,
 * ending in a redirect. The shared field encryptionId tells the key callback which step to run
 * next. Decrypted tokens, the login data model and flags are kept in fields and SharedPreferences
 * between steps. The error branches of the sign-in calls close the loading dialog and show a
 * message looked up in the cached response-message table.
 */
package th.ai.ksec.login2phrase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login.FingerprintAuthenDialogFragment;
import th.ai.ksec.login.FingerprintAuthenListener;
import th.ai.ksec.login.Questionare;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.ValidateHelperKS;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.util.BadgeUtil;
import th.ai.norlenia.ctrl.util.InitStock;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.ctrl.util.UpdateStockCallback;
import th.ai.norlenia.data.BioProvider;
import th.ai.norlenia.data.biomatric.BiometricLocal;
import th.ai.norlenia.mainpage.share.WebViewActivity;

public class MainLoginActivity extends BaseActivity {
	
	/**
	 * Step selector read by KSEncryptionCallback: 0 runs the credential sign-in and 1 runs the KS
	 * token login. 101 is set by validation and the error handlers; it matches neither case, so a
	 * late key response does nothing.
	 */
	int encryptionId = 0;
	/**
	 * Set by checkQuestionare from the token sign-in response; when true, redirectToMainActivity
	 * opens the questionnaire instead of the main screen.
	 */
	boolean isQuestionare = false;
	RelativeLayout customerWrapper;
	FrameLayout freeTrialWrapper;
	EditText accountNumber;
	EditText password;
	RelativeLayout signInBtn;
	RelativeLayout forgotPwd;
	TextView txtAppVersion;
	FragmentManager fragmentManager;
	JSONObject datadict;
	/**
	 * loginToken holds the decrypted JSON text whose LoginURL drives signInByToken.
	 * forceChangePwdToken is the decrypted flag, where "F" sends the user to the password change
	 * screen.
	 */
	String loginToken, forceChangePwdToken;
	LoginDataModel loginDataModel;
	Button freeTrialTab, customerTab;
	public static int RESULT_CLOSE = 9;
	
	private BiometricLocal biometricLocal;
	private FingerprintAuthenDialogFragment bioAuthenDialog;

	/**
	 * Both are decrypted in signIn. A null ksToken makes signInToKS skip the LoginByToken call and
	 * go straight to the token sign-in.
	 */
	String ksToken, ksRefCode;
	/**
	 * Credentials of the last successful sign-in, handed to the password change screen as the old
	 * password and customer code.
	 */
	String loginCustCode, loginPassword;
	/**
	 * Number of retries made for the current LoginByToken request; reset to 0 after any HTTP 200
	 * response or after giving up.
	 */
	int requestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_new_main_login);
		// Must be set before onResume, which queries it for the fingerprint prompt.
		biometricLocal = BioProvider.provideBiometric(this);
		Log.d("############", ApplicationInterface.getInstance().getDeviceToken());
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning to this screen re-checks the site and can replace it
		// with the backup login screen; the fingerprint prompt below does not wait for this
		// response.
		checkBackupSite();

		// Prompt fingerprint login when it is enabled for the current user
		if(biometricLocal.isFingerprintEnabledAtCurrentUser()) {
			fingerprintLogin();
		}

	}
	
	private void checkBackupSite(){
		// Show loading
		Helper.showLoadingDialog(this);
		
		// Only an HTTP 200 reaches checkBackupSiteCallback; any other status shows the timeout
		// message. A JSONException there is only printed, leaving this screen in place.
		api.checkBackUpSiteKS(new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Hide loading
				Helper.closeLoadingDialog();
				
				if (status.getCode() == HttpURLConnection.HTTP_OK) {
					try {
						checkBackupSiteCallback(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showRequestTimeoutDialog();
				}
			}
		});
	}

	/**
	 * Shows a fingerprint dialog that cannot be cancelled. On success, its user name and password
	 * go through the same loginWithUserPass path as typed credentials. Too many failed attempts
	 * are only logged.
	 */
	public void fingerprintLogin(){
		FragmentManager fm = getSupportFragmentManager();
		bioAuthenDialog = FingerprintAuthenDialogFragment.newInstance();
		bioAuthenDialog.updateListener(new FingerprintAuthenListener() {
			@Override
			public void onValidateComplete(String userName, String password) {
				fingerprintValidateComplete(userName, password);
			}

			@Override
			public void onValidateFailTooMuch() {
				Log.e("TAG", "fingerprintValidateFailTooMuch");
			}
		});
		bioAuthenDialog.setCancelable(false);
		bioAuthenDialog.show(fm, "AuthDialog");
	}

	/**
	 * Routing the fingerprint result through loginWithUserPass means it still passes the same
	 * field validation and error dialogs as typed input.
	 */
	private void fingerprintValidateComplete(String username, String password){
		loginWithUserPass(username,password);
	}
		
	/**
	 * Stores the server's LoginURL value in the shared KSConfig.CURRENT_SITE. When that value is
	 * "1", the backup login screen is started with showMessage set and this screen is finished. A
	 * missing LoginURL key throws, and the caller only prints the exception.
	 */
	protected void checkBackupSiteCallback(JSONObject object) throws JSONException {
		KSConfig.CURRENT_SITE = object.getString("LoginURL");
		if (KSConfig.CURRENT_SITE.equals("1")) {
			Intent intent = new Intent(this, MainLoginActivityBackup.class);
			intent.putExtra("showMessage", true);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Dialog callback with empty handlers, used for dialogs that only inform the user and need no
	 * follow-up action.
	 */
	class DialogActionCallback2 implements DialogInterface {
		public void positiveClickCallback(){}
		public void negativeClickCallback(){}
		public void btnClickCallback(int index) {}
	}
	
	
	@Override
	protected void init() {
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		params = getIntent().getExtras();
		
		try {
			// Cached table of server messages used by every message lookup in this screen. If it
			// fails to parse, datadict stays null and the error is shown through onException.
			datadict = new JSONObject(prefs.getString("ksecResponseMessage",""));
		} catch (JSONException e) {
			onException(e);
		}

		initLayout();
		initFragment();

		switchView();
	}
	
	protected void initLayout(){
		customerWrapper = (RelativeLayout)findViewById(R.id.customer_wrapper);
		freeTrialWrapper = (FrameLayout)findViewById(R.id.free_trial_wrapper);
		
		accountNumber = (EditText)findViewById(R.id.account_number);
		password = (EditText)findViewById(R.id.password);
		signInBtn = (RelativeLayout)findViewById(R.id.signIn);
		forgotPwd = (RelativeLayout)findViewById(R.id.forgotPassword);
		txtAppVersion = (TextView)findViewById(R.id.txtAppVersion);
		freeTrialTab = (Button)findViewById(R.id.free_trial);
		customerTab = (Button)findViewById(R.id.customer);
		new LoginBaseListener(this).initPrivacyPolicywrapper();
		
		// All four views route to this activity's onClick, which dispatches on view id.
		signInBtn.setOnClickListener(this);
		forgotPwd.setOnClickListener(this);
		customerTab.setOnClickListener(this);
		freeTrialTab.setOnClickListener(this);
		// Prefills the customer code that signIn saved after the last successful sign-in.
		accountNumber.setText(prefs.getString("ksCustcode", ""));
		txtAppVersion.setText(ApplicationInterface.getInstance().buildDisplayAppversion(getString(R.string.app_version)));

	}
	
	private void initFragment(){
		fragmentManager = getSupportFragmentManager();
		FreeTrialSignIn fragment = new FreeTrialSignIn();
		// Loads the free-trial sign-in form into its container without a back-stack entry; addPage
		// swaps fragments there the same way.
		fragmentManager.beginTransaction().disallowAddToBackStack().replace(R.id.free_trial_wrapper, fragment).commit();
	}
	
	/**
	 * Activates the customer tab by showing the customer form and hiding the free-trial container;
	 * changeNonCustomerView below does the mirror image.
	 */
	protected void changeCustomerView(){
		freeTrialTab.setTextColor(getResources().getColor(R.color.topbartext01));
		freeTrialTab.setBackground(getResources().getDrawable(R.drawable.ks_tab_button_default));
		customerTab.setTextColor(getResources().getColor(android.R.color.white));
		customerTab.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
		customerWrapper.setVisibility(View.VISIBLE);
		freeTrialWrapper.setVisibility(View.GONE);
	}

	protected void changeNonCustomerView(){
		freeTrialTab.setTextColor(getResources().getColor(android.R.color.white));
		freeTrialTab.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
		customerTab.setTextColor(getResources().getColor(R.color.topbartext01));
		customerTab.setBackground(getResources().getDrawable(R.drawable.ks_tab_button_default));
		freeTrialWrapper.setVisibility(View.VISIBLE);
		customerWrapper.setVisibility(View.GONE);
	}

	/**
	 * With no extras, or when switchView is absent or true, the tab follows ksIsCusLogin. That
	 * flag defaults to true and is written true by changeConfigure after a token sign-in. An
	 * explicit switchView of false leaves the tabs as the layout defines them. Example: switchView
	 * true with ksIsCusLogin false selects the free-trial tab.
	 */
	private void switchView(){
		boolean switchView;
		boolean isCusLogin;
		
		// Set switch tab by parameter
		switchView = params == null ? true : params.getBoolean("switchView", true);
		
		// Load current login
		isCusLogin = prefs.getBoolean("ksIsCusLogin", true);
		
		if (switchView) {
			if (isCusLogin) {
				changeCustomerView();
			} else {
				changeNonCustomerView();
			}	
		}
	}


	/**
	 * Entry point for both typed and fingerprint logins. Account validation runs first and
	 * short-circuits, so at most one error dialog appears. Only when both fields pass is the
	 * loading dialog shown and encryptionId reset to 0, since validation has just set it to 101.
	 * The first encryption key is then requested, and its callback calls signIn.
	 */
	private void loginWithUserPass(String username, String password){
		
		Log.e("TAG", "loginWithUserPass USER : " + username);
		
		if (validateAccountField(username) && validatePasswordField(password)) {
			Helper.showLoadingDialog(this);
			encryptionId = 0;
			ksecRequestEncryptionUAT(new KSEncryptionCallback(username, password));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.signIn:
			loginWithUserPass(accountNumber.getText().toString(), password.getText().toString());
			break;
		case R.id.free_trial:
			changeNonCustomerView();
			break;
		case R.id.customer:
			changeCustomerView();
			break;
		case R.id.forgotPassword:
			redirectToForgotPassword();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Emptiness is checked before length, so an empty code reports CUSTCODE_EMPTY rather than
	 * CUSTCODE_INVALID. The error text comes from the CLI-APP group of datadict. Setting
	 * encryptionId to 101 stops any pending key response from starting a sign-in step.
	 */
	protected boolean validateAccountField(String account){
		
		String errorCode = "";
		int index = 0;
		encryptionId = 101;
		
		if(ValidateHelperKS.checkFieldEmpty(account)){
			index = 0; errorCode = "CUSTCODE_EMPTY"; 
		} 
		else if(!ValidateHelperKS.checkAccountFieldLength(account)){
			index = 0; errorCode = "CUSTCODE_INVALID"; 
		} 
		else{ 
			index = 1;
		}
		
		if(!errorCode.equals("")){
			KSResponseMessageModel mesObj = Helper.getResponseMessageModel(errorCode, "CLI-APP", datadict);
			HelperKSDialog.switchDialog(mesObj.getType(), this, mesObj.getMessage(), new DialogActionCallback2());
		}
		
        return ((index == 0) ? false : true);
	}
	
	/**
	 * Same pattern as validateAccountField, but with only an emptiness check (PWD_EMPTY); any
	 * non-empty password passes here.
	 */
	protected boolean validatePasswordField(String password){
		
		String errorCode = "";
		int index = 0;
		encryptionId = 101;
		
		if(ValidateHelperKS.checkFieldEmpty(password)){
			index = 0; errorCode = "PWD_EMPTY"; 
		}
		else{ 
			index = 1; 
		}
		
		if(!errorCode.equals("")){
			KSResponseMessageModel mesObj = Helper.getResponseMessageModel(errorCode, "CLI-APP", datadict);
			HelperKSDialog.switchDialog(mesObj.getType(), this, mesObj.getMessage(), new DialogActionCallback2());
		}
		
        return ((index == 0) ? false : true);
	}
	
	/**
	 * Used when the RSSO-SIGNIN success code has a configured message. The user's positive click
	 * continues the login by setting encryptionId to 1 and requesting a new key for the KS token
	 * step. The credentials are reread from the text fields, but that step uses only the request
	 * id and r2, so fingerprint logins are unaffected.
	 */
	class DialogActionCallback implements DialogInterface {
		
		public void positiveClickCallback(){
			encryptionId = 1;
			KSEncryptionCallback encryptionCallback = new KSEncryptionCallback(accountNumber.getText().toString(), password.getText().toString());
			ksecAuthenRequestEncryptionKey(encryptionCallback);
		}
		public void negativeClickCallback(){}
		public void btnClickCallback(int index) {}
	}
	
	/**
	 * Opens the forgot-password page, whose address comes from ApplicationInterface, in the in-app
	 * web view.
	 */
	private void redirectToForgotPassword(){
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("URL", ApplicationInterface.getInstance().getKsForgotPasswordURL());
		intent.putExtra("TITLE", "Forgot Password");
		startActivity(intent);
	}

	/**
	 * Final step of a login. forceChangePwdToken must already have been set by signIn, since it is
	 * compared here without a null check.
	 */
	protected void redirectToMainActivity() {

		// Hide loading
		Helper.closeLoadingDialog();
		
		// Hide Click sign-in
		signInBtn.setClickable(false);
		
		// A value of "F" sends the user to change their password, passing the old password and
		// customer code, and finishes this screen; any other value continues the login.
		if (forceChangePwdToken.equals("F")) {
			Intent intent = new Intent(this, ForceChangePassword.class);
			intent.putExtra("oldPassword", loginPassword);
			intent.putExtra("custCode", loginCustCode);
			startActivity(intent);
			finish();
		} else {
			// Result code 500 is set either way. In the questionnaire branch this activity is not
			// finished and stays under Questionare, with its sign-in button disabled.
			setResult(500);
			if (!isQuestionare) {
				// Analytics receives the login model and user name before the main screen starts
				// with request code 100.
				MixPanelUtil.getInstance().init(this,loginDataModel);
				MixPanelUtil.getInstance().sendLogin(this,loginDataModel.getUsername());
				Intent intent = new Intent(this, MainActivity.class);
				startActivityForResult(intent, 100);
				finish();
			} else {
				Intent intent = new Intent(this, Questionare.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * First server step. The key is derived from the request id and the r2 value from the key
	 * response. Customer code, password, device id and unique id are encrypted with it, while ip,
	 * request time and request id go in plain. On success, the decrypted values are kept and
	 * saved, and the flow moves to the KS token step, either directly or after the user
	 * acknowledges a configured message.
	 */
	protected void signIn(String requestId, String r2, final String username, final String custPwd) {
		
		final String encryptKey = Helper.getKSEncryptionKeys(requestId, r2);
		final String custCode = username;
		final String password = custPwd;
		
		apiParams = new HashMap<String, Object>();	
		apiParams.put("ip",AppConfig.CURRENT_IP);
		apiParams.put("requestDateTime",AuthenHelper.getCurrentDateTime());
		apiParams.put("custCode", AuthenHelper.encryptMessage(custCode, encryptKey));
		apiParams.put("password", AuthenHelper.encryptMessage(password, encryptKey));
		apiParams.put("deviceID", AuthenHelper.encryptMessage(Helper.getUniqueID(this), encryptKey));
		apiParams.put("requestID",requestId);
		apiParams.put("uniqueID",AuthenHelper.encryptMessage(Helper.getUniqueID(this), encryptKey));
		
		api.ksecNewLogin(apiParams, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status){
				try {
					KSResponseMessageModel mesObj;
					Log.e("TAG", "ksecNewLogin status.getCode() " + status.getCode());
					if(status.getCode() == HttpURLConnection.HTTP_OK){		
					Log.e("TAG", "ksecNewLogin json.getString(\"responseCode\") " + json.getString("responseCode"));
						if (json.getString("responseCode").equals("00000")) {
							String deviceID;
							// A JSON null ksToken becomes a Java null, which later makes
							// signInToKS skip the LoginByToken call.
							ksToken = json.isNull("ksToken") ? null : AuthenHelper.decryptMessage(json.getString("ksToken"), encryptKey);
							loginCustCode = custCode;
							loginPassword = password;
							ksRefCode = AuthenHelper.decryptMessage(json.getString("ksRefCode"), encryptKey);
							loginToken = AuthenHelper.decryptMessage(json.getString("loginToken"), encryptKey);
							// A missing ForceChangePwdFlag is passed to decryptMessage as an empty
							// string rather than skipped.
							forceChangePwdToken = AuthenHelper.decryptMessage(json.has("ForceChangePwdFlag") ? json.getString("ForceChangePwdFlag") : "", encryptKey);
							
							deviceID = AuthenHelper.decryptMessage(json.getString("deviceID"), encryptKey);
							// ksCustcode saved here is what initLayout prefills on the next
							// launch.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("ksDeviceId", deviceID); 
							editor.putString("ksCustcode", custCode);
							editor.putString("ksRefCode", ksRefCode);
							editor.putString("ksToken", ksToken);
							editor.commit();
							
							
							// A success code can still carry a configured message. A type above -1
							// shows it and defers the next step to the dialog's positive click,
							// while a type of -1 goes straight on.
							mesObj = Helper.getResponseMessageModel("00000", "RSSO-SIGNIN", datadict);
							if(mesObj.getType() > -1){
								HelperKSDialog.switchDialog(mesObj.getType(), MainLoginActivity.this, mesObj.getMessage(), new DialogActionCallback());
								Log.e("TAG", "ksecNewLogin mesObj.getType() > -1");
							} else {
								encryptionId = 1;
								KSEncryptionCallback encryptionCallback = new KSEncryptionCallback(custCode, password);
								ksecAuthenRequestEncryptionKey(encryptionCallback);
								Log.e("TAG", "ksecNewLogin mesObj.getType() < 0");
							}
						} else {
							// On failure, the loading dialog is closed and encryptionId is set to
							// 101 so late key responses are ignored. The server code's message is
							// shown only when its type is above -1.
							Helper.closeLoadingDialog();
							encryptionId = 101;
							mesObj = Helper.getResponseMessageModel(json.getString("responseCode"), "RSSO-SIGNIN", datadict);
							if(mesObj.getType() > -1){
								HelperKSDialog.switchDialog(mesObj.getType(), MainLoginActivity.this, mesObj.getMessage(), new DialogActionCallback2());
							}
						}
						
					} else {
						// Request time out
						showRequestTimeoutDialog();
					}
				} catch (JSONException e) {
					Log.e("TAG", "ksecNewLogin JSONException");
					onException(e);
				}
			}
		});
		
	}
	
	
	
	/**
	 * Builds the parameters for registering the logged-in member; custType is always "C".
	 */
	private HashMap<String, Object> prepareRegisterMemberIdParams(String custCode){
		HashMap<String, Object> memberIdParam = new HashMap<String, Object>();
		
		memberIdParam.put("avaMemberId", custCode);
		memberIdParam.put("custType", "C");
		return memberIdParam;
	}
	
	/**
	 * Runs after the token sign-in, with the login model id. Success starts two independent steps:
	 * the one-time stock reference fetch, and the stock database check that ends in the redirect.
	 * The redirect therefore does not wait for the reference fetch.
	 */
	private void registerMemberId(String custCode){
		apiParams = prepareRegisterMemberIdParams(custCode);
		Log.e("TAG", "------apiParams :" + apiParams.toString());
		api.ksecRegisterMemberId(apiParams, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status){
				KSResponseMessageModel mesObj;
				if(status.getCode() == HttpURLConnection.HTTP_OK){
					try {
						Log.e("TAG", "-------responseCode :" + json.getString("responseCode"));
						if (json.getString("responseCode").equals("00000")) {
							checkLastStockAdd();
							checkStockUpdate();
							
						} else {
							Helper.closeLoadingDialog();
							encryptionId = 101;
							mesObj = Helper.getResponseMessageModel(json.getString("responseCode"), "RSSO-SIGNIN", datadict);
							if(mesObj.getType() > -1) {
								HelperKSDialog.switchDialog(0, MainLoginActivity.this, mesObj.getMessage(), new DialogActionCallback2());
							}
							
						}
					} catch (JSONException e) {
						onException(e);
					}
				} else {
					showRequestTimeoutDialog();
				}
			}
		});
	}

	/**
	 * Builds the token sign-in body by taking the decrypted loginToken JSON, adding device and app
	 * details, and sending the whole object back as the Param string. If loginToken is not valid
	 * JSON, the exception is only printed and an empty map is returned.
	 */
	protected HashMap<String, Object> prepareSignInByTokenParams() {

		HashMap<String, Object> param = new HashMap<String, Object>();

		JSONObject jsonLoginToken = null;
		try {
			jsonLoginToken = new JSONObject(loginToken);
			jsonLoginToken.put("OS", Helper.getVersion());
			// Separators differ: platform "P", manufacturer "M" and model "N" give "P, M,N".
			jsonLoginToken.put("Model", getString(R.string.app_platform)+ ", " +Helper.getManuFact() + ","
					+ Helper.getModel());
			
			jsonLoginToken.put("DeviceToken", Helper.getDeviceToken(this));
			jsonLoginToken.put("SoftwareVersion",getString(AppConfig.appVersionID));
			jsonLoginToken.put("UniqueID", Helper.getUniqueID(this));
			jsonLoginToken.put("AppPlatform", getString(R.string.app_platform));

			
			param.put("Param", jsonLoginToken.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return param;
	}

	/**
	 * Third server step. It posts to loginToken's LoginURL with the query removed; for example,
	 * "x/Login?a=1" posts to "x/Login". A 200 response keeps the cookies, refreshes the inbox
	 * badge, marks the customer tab as last used, builds the login model, decides on the
	 * questionnaire and registers the member. The model must be built before registerMemberId
	 * reads its id. A loginToken that fails to parse throws to the caller.
	 */
	protected void signInByToken() throws JSONException {

		JSONObject jsonLoginToken = new JSONObject(loginToken);
		String LoginURL = jsonLoginToken.getString("LoginURL");
		String currenContrySystemId = LoginURL.split("\\?")[0];

		apiParams = prepareSignInByTokenParams();
		
		AQuery aq = new AQuery(this);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if(status.getCode() == HttpURLConnection.HTTP_OK) {
					try {
						api.keepCookies(status.getCookies(),status.getHeaders());
						getInboxbadge();
						changeConfigure();
						initLoginDataModel(json);
						checkQuestionare(json);
						registerMemberId(""+loginDataModel.getId());
					} catch (JSONException e) {
						onException(e);
					}
				} else {
					// Request time out
					showRequestTimeoutDialog();
				}
			}
		};

		aq.ajax(currenContrySystemId, apiParams,JSONObject.class, cb);

	}
	
	/**
	 * Both flags are set true after a customer token sign-in; switchView reads ksIsCusLogin to
	 * reopen on the customer tab.
	 */
	protected void changeConfigure(){	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ksIsCusLogin", true);
		editor.putBoolean("ksCusLogin", true);
		editor.commit();
	}
	
	/**
	 * Reset to false first so a previous login's result does not carry over. The questionnaire is
	 * required only for RightGroup 11 to 19 with no investor type, where "0", "null" or an empty
	 * value count as none. Example: RightGroup 12 with InvesterTypeID "0" sets it, while
	 * RightGroup 20 never does.
	 */
	protected void checkQuestionare(JSONObject json) throws JSONException{
		
		isQuestionare = false;		
		JSONObject jsonData = json.getJSONObject("data");
		int rightGroup = jsonData.getInt("RightGroup");
		String riskType = jsonData.getString("InvesterTypeID");
		
		if(rightGroup >= 11 && rightGroup < 20){
			
			if(riskType == null || riskType.equals("0") || riskType.equals("null") || riskType.equals("")){
				isQuestionare = true;
			}
		}
	}
	
	/**
	 * Second server step, run from the key callback when encryptionId is 1. Without a ksToken it
	 * goes straight to signInByToken. Otherwise it posts the encrypted reference code and token to
	 * LoginByToken.aspx on the KS authentication base URL, and on success keeps the KS cookies
	 * before calling signInByToken.
	 */
	private void signInToKS(final String requestId, final String r2) {
		if(ksToken == null){
			Log.e("TAG", "signInToKS ksToken == null");
			try {
				signInByToken();
			} catch (JSONException e) {
				Log.e("TAG", "signInToKS onException");
				onException(e);
			}
		} else {
			final String encryptKey = Helper.getKSEncryptionKeys(requestId, r2);
			final String ksecLoginURL = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoginByToken.aspx";
			
			apiParams = new HashMap<String, Object>();	
			apiParams.put("refCode", AuthenHelper.encryptMessage(ksRefCode, encryptKey));
			apiParams.put("token", AuthenHelper.encryptMessage(ksToken, encryptKey));	
			apiParams.put("requestId",requestId);
			apiParams.put("ip",AppConfig.CURRENT_IP);
	        
	        final AQuery aq = new AQuery(this);
	        
	        final AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
	        	public void callback(String url, JSONObject json, AjaxStatus status) {
	        		Log.e("TAG", "signInToKS status.getCode() " + status.getCode());
	        		if(status.getCode() == HttpURLConnection.HTTP_OK) {
	        			try {
	        				Log.e("TAG", "ksecNewLogin json.getString(\"responseCode\") " + json.getString("responseCode"));
	        				if (json.getString("responseCode").equals("00000")) {
	        					Helper.log(4, "@@@@@@@@ signInToKs @@@@@@@", json.toString());
		        				api.keepCookiesKS(status.getCookies(),status.getHeaders());
		        				signInByToken();
	        				} else {
	        					Helper.closeLoadingDialog();
	        					encryptionId = 101;
	        					KSResponseMessageModel mesObj = Helper.getResponseMessageModel(json.getString("responseCode"), "RSSO-SIGNIN", datadict);
	        					if(mesObj.getType() > -1) {
	        						HelperKSDialog.switchDialog(0, MainLoginActivity.this, mesObj.getMessage(), new DialogActionCallback2());
	        					}
	        				}
						} catch (JSONException e) {
							onException(e);
						}
	        			// Reset after any 200 response, including error codes, so a later login
	        			// starts with a full set of retries.
	        			requestCount = 0;
	        		} else{
	        			// Retry up to three times before reporting a timeout
	        			if(requestCount < 3){
							requestCount++;
							// The same callback object is reused for each delayed resend, so the
							// count carries on. Example: failed responses one to three raise
							// requestCount to 1, 2 and 3, 3000 ms apart, and a fourth failure
							// shows the timeout dialog.
							final AjaxCallback<JSONObject> self = this;
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									aq.ajax(ksecLoginURL, apiParams, JSONObject.class, self);
								}
							}, 3000);
						} else{
							showRequestTimeoutDialog();
							requestCount = 0;
						}
	        		}
	        	  }
	        };
	        // The socket factory is set on AjaxCallback as a whole, not only on this request.
	        AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
	        aq.ajax(ksecLoginURL, apiParams, JSONObject.class, cb); 
		}

	}
	
	/**
	 * Builds the login model and stores it as Gson JSON under loginData. The constructor runs
	 * first because getExpireDateFromModel reads the rights list from it. EventPage content is
	 * copied only when the Realtime right has 1 to 5 days left: 3 days copies it, while 0 or 6
	 * does not. Each VirtualRight entry becomes a model keyed by its name. A missing data,
	 * EventPage, VirtualRight, loginCount or RightGroup value throws.
	 */
	protected void initLoginDataModel(JSONObject json) throws JSONException{
		
		loginDataModel = new LoginDataModel(json);
		JSONObject data = json.getJSONObject("data");
		JSONObject evtPage = data.getJSONObject("EventPage");
		JSONObject virtualRightList = data.getJSONObject("VirtualRight");
		int loginCount = json.getInt("loginCount");
		int rightGroup = data.getInt("RightGroup");
		
		if(getExpireDateFromModel() > 0 && getExpireDateFromModel() <= 5){
			loginDataModel.setEvent(setEventPageValue(evtPage));
		}
		
		Iterator<?> keys = virtualRightList.keys();
		HashMap<String, VirtualRightListModel> virtualRightListArr = new HashMap<String, VirtualRightListModel>();
		while( keys.hasNext() ){
		    String key = (String) keys.next();
		    JSONObject obj = virtualRightList.getJSONObject(key);
		    VirtualRightListModel virtualRightListModel = new VirtualRightListModel();
		    virtualRightListModel.setName(key);
		    virtualRightListModel.setDayExpire(obj.getInt("daysExpire"));
		    virtualRightListModel.setExpire(obj.getString("Expire"));
		    virtualRightListModel.setRelateFrom(obj.getString("RelateFrom"));
		    virtualRightListArr.put(key, virtualRightListModel);
		}

		loginDataModel.setVirtualRightList(virtualRightListArr);
		loginDataModel.setLoginCount(loginCount);
		loginDataModel.setRightGroup(rightGroup);
		
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		String loginData = gson.toJson(loginDataModel);
		editor.putString("loginData", loginData); 
		editor.commit();
	}
	
	/**
	 * Returns the daysExpire of the rights-list entry named Realtime, taking the last one if there
	 * are several, or 0 when there is none.
	 */
	private int getExpireDateFromModel(){
		List<HashMap<String, Object>> rightList = loginDataModel.getRightsList();
		int daysExpire = 0;
		
		
		for(int i=0; i<rightList.size(); i++){
			HashMap<String, Object> virtualRight = rightList.get(i); 
			if(virtualRight.get("Name").toString().equals("Realtime")){
				daysExpire = (Integer) virtualRight.get("daysExpire");	
			}
		}
		return daysExpire;
	}
	
	/**
	 * Copies each key and value of the event page into a map; a failed read is reported through
	 * onException and the loop goes on with the remaining keys.
	 */
	private HashMap<String, Object> setEventPageValue(JSONObject obj){
		
		HashMap<String, Object> eventPageArr = new HashMap<String, Object>();
		Iterator<?> keys = obj.keys();
	    
	    while( keys.hasNext() ){
	        String key = (String) keys.next();
	        
			try {
				eventPageArr.put(key, obj.get(key));
			} catch (JSONException e) {
				onException(e);
			}
	    }
		return eventPageArr;
	}

	/**
	 * Saves the unread count as inbox_badge and updates the badge display; a non-200 status shows
	 * the timeout dialog.
	 */
	protected void getInboxbadge(){
		api.getInboxBadge(new AjaxCallback<String>() {
			public void callback(String url, String json, AjaxStatus status){
				JSONObject obj;
				if(status.getCode() == HttpURLConnection.HTTP_OK){
					try {
						obj = new JSONObject(json);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("inbox_badge", obj.getInt("unRead"));
						editor.commit();
						
						BadgeUtil.getInstance().updateBadgeDisplay(MainLoginActivity.this, obj.getInt("unRead"));
					} catch (JSONException e) {
						onException(e);
					}
				} else {
					showRequestTimeoutDialog();
				}
			}
		});
	}
	
	/**
	 * Fetches the stock reference only while no value is cached under lastStockUpdateStr. The
	 * value is stored without grouping and with up to ten decimals: 12345.0 becomes "12345" and
	 * 1.5 becomes "1.5".
	 */
	protected void checkLastStockAdd(){
		final DecimalFormat df = new DecimalFormat("#");
		df.setMaximumFractionDigits(10);
		
		String lastStockAdd = prefs.getString("lastStockUpdateStr", "");
		if (lastStockAdd.equals("")) {
			api.checkLastStockAdd(new AjaxCallback<JSONObject>() {
				public void callback(String url, JSONObject json, AjaxStatus status){
					if (status.getCode() == HttpURLConnection.HTTP_OK) {
						try {
							JSONObject data = json.getJSONObject("Data");
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("lastStockUpdateStr", df.format(data.getDouble("Ref")));
							editor.commit();
						} catch (JSONException e) {
							onException(e);
						}
					} else {
						showRequestTimeoutDialog();
					}
				}
			});
		}
	}
	
	/**
	 * Runs when InitStock finishes. It marks the first load as done so later logins skip the
	 * rebuild, then continues to redirectToMainActivity.
	 */
	class StockUpdateCallback implements UpdateStockCallback{

		@Override
		public void onUpdateComplete() {
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isFirstLoad", false);
			editor.commit();
			redirectToMainActivity();
		}
		
	}
	
	/**
	 * Rebuilds the stock data on the first load or when the stored DB_VERSION is below 3; for
	 * example, isFirstLoad false with DB_VERSION 2 still rebuilds. DB_VERSION is written before
	 * the task runs, while isFirstLoad is cleared only on completion, so an unfinished rebuild
	 * repeats on the next login. Otherwise the redirect happens at once.
	 */
	protected void checkStockUpdate(){
		if(prefs.getBoolean("isFirstLoad", true) || prefs.getInt("DB_VERSION", 0) < 3){
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("DB_VERSION", 3);
			editor.commit();
			
			InitStock init = new InitStock(this, new StockUpdateCallback());
			init.execute(new String[0]);
		} else {
			redirectToMainActivity();
		}
	}

	private boolean checkAccoutNumberLength(String account){
		boolean isValid;
		
		isValid = account.length() == 6 ? true : false;
		return isValid;
	}
	
	/**
	 * Swaps the fragment shown in the free-trial container, without a back-stack entry, the same
	 * way initFragment does.
	 */
	@Override
	public void addPage(Fragment frags){
		fragmentManager.beginTransaction().disallowAddToBackStack().replace(R.id.free_trial_wrapper, frags).commit();
	}

	/**
	 * Shared JSON error handler. It closes the loading dialog, sets encryptionId to 101 so pending
	 * key responses are ignored, and shows the exception text in a type 0 dialog.
	 */
	protected void onException(JSONException e){
		Helper.closeLoadingDialog();
		encryptionId = 101;
		HelperKSDialog.switchDialog(0, this, e.getMessage(), new DialogActionCallback2());
		e.printStackTrace();
	}
	
	/**
	 * Same reset as onException, but showing the REQUEST_TIMEOUT message from the CLI-APP table.
	 */
	protected void showRequestTimeoutDialog(){
		Helper.closeLoadingDialog();
		encryptionId = 101;
		KSResponseMessageModel mesObj =  Helper.getResponseMessageModel("REQUEST_TIMEOUT", "CLI-APP", datadict);
		HelperKSDialog.switchDialog(mesObj.getType(), MainLoginActivity.this, mesObj.getMessage(), new DialogActionCallback2());
	}
	
	/**
	 * Callback for both encryption key requests; it carries the credentials needed by the sign-in
	 * step. Only HTTP 200 with responseCode 00000 moves on, choosing the step by encryptionId. A
	 * 200 with another code leaves the flow where it is, and a non-200 status shows the timeout
	 * dialog.
	 */
	class KSEncryptionCallback implements KSEncrptionCallback{
		
		String username;
		String password;
		
		public KSEncryptionCallback(String username, String password){
			this.username = username;
			this.password = password;	
		}
		
		public void callback(JSONObject json,String requestId, int statusCode){
			
			try {
				if(statusCode == HttpURLConnection.HTTP_OK) {
					Log.e("TAG", "KSEncryptionCallback");
					Helper.log(4, "@@@@@ encrption callback @@@@@", json.toString());
					if(json.getString("responseCode").equals("00000")){
						String r2 = json.getString("r2");	
						
						switch (encryptionId) {
						case 0:
							Log.e("TAG", "KSEncryptionCallback /K-Online/ksSuperStock/S22SignIn.jsp");
							signIn(requestId,r2,username,password);
							break;
							
						case 1:
							Log.e("TAG", "KSEncryptionCallback /api/LoginByToken.aspx");
							signInToKS(requestId, r2);
							break;
						default:
							break;
						}
					}
				} else{
					showRequestTimeoutDialog();
				}
			} catch (JSONException e) {
				onException(e);
			}
		}
	}
	
}
