/*
 * Runs the screen where a customer sets a new password and then carries on into token login and
 * app start-up. Submit checks the entry and asks for an encryption key; KSEncryptionCallback then
 * routes the key by encryptionID, either to the password request (step 0) or to the token login
 * (step 1). The setup response yields the tokens for KS login, which is skipped when ksToken is
 * null, and then for the MKA login. The MKA login stores session and login data, fires side
 * requests and redirects. encryptionID is shared with DialogActionCallback, so a dialog's positive
 * button resumes the flow only while the value is 0.
 */
package th.ai.ksec.login2phrase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.AuthenHelper;
import th.ai.ksec.login.Questionare;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.util.InitStock;
import th.ai.norlenia.ctrl.util.UpdateStockCallback;

public class SetupNewPassword extends BaseActivity {
	EditText password,confirmPassword;
	RelativeLayout submit;
	Button cancel;
	TextView accountNumber;
	// 0: setup new password, 1: login with token, 101: no pending request
	int encryptionID;
	/**
	 * Decrypted from a successful setup response; a null ksToken makes loginWithTokenKS go
	 * straight to the MKA login.
	 */
	String ksRefCode, ksToken = null, loginToken;
	String custCode,deviceId;
	/**
	 * Set by checkQuestionare and read by redirectToMainActivity to choose between MainActivity
	 * and Questionare.
	 */
	boolean isQuestionare=false;
	LoginDataModel loginDataModel;
	/**
	 * Message table parsed from the "ksecResponseMessage" preference; every error code and success
	 * code is turned into a dialog through it.
	 */
	JSONObject datadict;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_setup_new_password);
		init();
	}

	@Override
	protected void init() {
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		// The extras must exist, since params is read without a null check; missing keys fall back
		// to empty strings.
		params = getIntent().getExtras();
		custCode = params.getString("custCode", "");
		deviceId = params.getString("deviceId", "");
		// An empty or malformed stored message string raises JSONException, shows an error dialog
		// and leaves datadict null, but the layout is still built.
		try{
			datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
		}catch(JSONException e){
			onException(e);
		}
		initLayout();
	}

	private void initLayout() {
		accountNumber  = (TextView) findViewById(R.id.account_number);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		submit = (RelativeLayout) findViewById(R.id.submit);
		cancel = (Button) findViewById(R.id.cancel);
		accountNumber.setText(custCode);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit:
				// validate shows its own dialog for the first failing check, so only one error is
				// reported per tap.
				if(validate(password.getText().toString())){
					Helper.showLoadingDialog(this);
					// Set only after validation, because every check resets encryptionID to 101; a
					// value of 0 makes the key callback call setupNewPassword.
					encryptionID = 0;
					ksecRequestEncryptionUAT(new KSEncryptionCallback());
				}
				break;
			case R.id.cancel:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Empty strings also match the pattern, but validate runs the length check first; for example
	 * "abc12345" passes, while "abc_1234" gives PWD_INVALID.
	 */
	private boolean isAlphaNumeric(String str){
		boolean isValid = false;
		String errorCode = "";
		encryptionID = 101;
		if(str.matches("^[a-zA-Z0-9]*$")){
			isValid = true;
		}else{
			errorCode = "PWD_INVALID";
		}
		// The model is looked up even when there is no error, but a dialog is shown only for a
		// non-empty code.
		KSResponseMessageModel model = Helper.getResponseMessageModel(errorCode,"CLI-APP",datadict);
		if(!errorCode.equals("")){
			HelperKSDialog.switchDialog(model.getType(), this, model.getMessage(), new DialogActionCallback());
		}
		return isValid;
	}


	private boolean checkPasswordLength(String str){
		boolean isValid = false;
		String errorCode = "";
		encryptionID = 101;
		String con_password = confirmPassword.getText().toString();
		// Bounds are inclusive: 8 to 30 characters pass, 7 or 31 give PWD_INVALID, and 0 gives
		// PWD_EMPTY.
		if(str.length() >= 8 && str.length() <= 30){
			isValid = true;
		}else if(str.length() > 0){
			errorCode = "PWD_INVALID";
		}else{
			errorCode = "PWD_EMPTY";
		}

		KSResponseMessageModel model = Helper.getResponseMessageModel(errorCode,"CLI-APP",datadict);
		if(!errorCode.equals("")){
			Helper.log(Log.INFO, "@@@@@ c @@@@@@","###########");
			HelperKSDialog.switchDialog(model.getType(), this, model.getMessage(), new DialogActionCallback());
		}

		return isValid;
	}

	private boolean checkMatchPassword(){
		boolean isMatch = false;
		String errorCode = "";
		encryptionID = 101;
		String newPass = password.getText().toString();
		String con_password = confirmPassword.getText().toString();
		// The empty test comes first, so a blank confirmation reports PWD_EMPTY instead of a
		// mismatch.
		if(newPass.equals("") || con_password.equals("")){
			errorCode = "PWD_EMPTY";
		}else if(newPass.equals(con_password)){
			isMatch = true;
		}else{
			errorCode = "PWD_MISSMATCH";
		}

		KSResponseMessageModel model = Helper.getResponseMessageModel(errorCode,"CLI-APP",datadict);
		if(!errorCode.equals("")){
			HelperKSDialog.switchDialog(model.getType(), this, model.getMessage(), new DialogActionCallback());
		}
		return isMatch;
	}

	private boolean validate(String str) {
		return checkPasswordLength(str) && isAlphaNumeric(str)  && checkMatchPassword();

	}

	/**
	 * Derives one key from the request id and random value of the current key request and encrypts
	 * every sensitive field with it; requestID itself is sent unencrypted.
	 */
	private void setupNewPassword(final String requestId, String rand){
		final String key = Helper.getKSEncryptionKeys(requestId, rand);
		apiParams = new HashMap<String, Object>();
		apiParams.put("ip", AppConfig.CURRENT_IP);
		apiParams.put("requestDateTime" ,AuthenHelper.getCurrentDateTime());
		apiParams.put("password", AuthenHelper.encryptMessage(password.getText().toString(), key));
		apiParams.put("confirmPassword", AuthenHelper.encryptMessage(confirmPassword.getText().toString(), key));
		apiParams.put("custCode", AuthenHelper.encryptMessage(custCode, key));
		apiParams.put("deviceID", AuthenHelper.encryptMessage(deviceId, key));
		apiParams.put("uniqueID", AuthenHelper.encryptMessage(Helper.getUniqueID(this), key));
		apiParams.put("requestID", requestId);

		Helper.log(Log.INFO, "@@@@ setupNewPassword Params @@@", custCode + "," + deviceId);
		api.ksecSetupNewPassword(apiParams, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Any non-200 status is reported as REQUEST_TIMEOUT, whatever the actual cause.
				if(status.getCode() != 200){
					onRequestFailed("REQUEST_TIMEOUT");
					return;
				}
				try {
					Helper.log(Log.INFO, "@@@@@ setupNewPassword Callback @@@@@", json.toString());
					// The same key decrypts the returned tokens; a JSON null ksToken stays null,
					// so the KS login step is skipped later.
					if(json.getString("responseCode").equals("00000")){
						loginToken = AuthenHelper.decryptMessage(json.getString("loginToken"), key);
						ksToken = json.isNull("ksToken") ? null
								: AuthenHelper.decryptMessage(json.getString("ksToken"), key);
						ksRefCode = AuthenHelper.decryptMessage(json.getString("ksRefCode"), key);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("ksDeviceId", deviceId);
						editor.putString("ksCustcode", custCode);
						editor.putString("ksToken", ksToken);
						editor.commit();
						KSResponseMessageModel model = Helper.getResponseMessageModel("00000","RSSO-SETUPPWD",datadict);
						// A type above -1 means a success message is configured. encryptionID is
						// still 0, so the dialog's positive button starts step 1; otherwise step 1
						// starts at once.
						if(model.getType() > -1){
							HelperKSDialog.switchDialog(model.getType(), SetupNewPassword.this, model.getMessage(), new DialogActionCallback());
						}else{
							encryptionID = 1;
							ksecAuthenRequestEncryptionKey(new KSEncryptionCallback());
						}

					}else{
						Helper.closeLoadingDialog();
						// Setting 101 keeps the error dialog's positive button from continuing the
						// login.
						encryptionID = 101;
						KSResponseMessageModel model = Helper.getResponseMessageModel(json.getString("responseCode"),"RSSO-SETUPPWD",datadict);
						if(model.getType() > -1){
							HelperKSDialog.switchDialog(model.getType(), SetupNewPassword.this, model.getMessage(), new DialogActionCallback());
						}
					}
				} catch (JSONException e) {
					onException(e);
				}
			}
		});
	}

	/**
	 * loginToken must be a JSON string; device details are added to it and the whole object is
	 * posted as a single "Param" field.
	 */
	private void loginWithTokenMKA(){
		String loginUrl;
		try {
			JSONObject JSloginToken = new JSONObject(loginToken);

			JSloginToken.put("OS",Helper.getVersion());
			String Model = getString(R.string.app_platform)+", "+Helper.getManuFact()+","+ Helper.getModel();
			JSloginToken.put("Model", Model);
			JSloginToken.put("DeviceToken",Helper.getDeviceToken(this));
			JSloginToken.put("SoftwareVersion",getString(AppConfig.appVersionID));
			JSloginToken.put("UniqueID", Helper.getUniqueID(this));
			JSloginToken.put("AppPlatform",getString(R.string.app_platform));

			// Drops any query string, so "a/login?x=1" is posted to "a/login".
			loginUrl = JSloginToken.getString("LoginURL").split("\\?")[0];
			apiParams = new HashMap<String, Object>();
			apiParams.put("Param", JSloginToken.toString());

			AQuery aq = new AQuery(this);

			aq.ajax(loginUrl, apiParams, JSONObject.class, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if(status.getCode() != 200){
						onRequestFailed("REQUEST_TIMEOUT");
						return;
					}
					try {
						Helper.log(Log.INFO, "@@@@@@ loginWithTokenMKA @@@@@", json.toString());
						// Cookies are kept before the follow-up api calls. checkStockUpdate runs
						// last because it may redirect and finish the activity at once.
						api.keepCookies(status.getCookies(), status.getHeaders());
						changeConfigure();
						initLoginDataModel(json);
						getInboxbadge();
						checkQuestionare(json);
						checkLastStockAdd();
						checkStockUpdate();

					} catch (JSONException e) {
						onException(e);
					}

				}
			});

		} catch (JSONException e) {
			onException(e);
		}
	}

	private void changeConfigure() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ksIsCusLogin", true);
		editor.putBoolean("ksCusLogin", true);
		editor.commit();
	}

	/**
	 * Flags the questionnaire when RightGroup is 11 to 19 and the investor type is "0", "null" or
	 * empty. For example, 12 with "0" sets the flag, and 20 with "0" does not. Missing keys throw
	 * JSONException.
	 */
	private void checkQuestionare(JSONObject json) throws JSONException {
		isQuestionare = false;
		JSONObject jsDataOrigin = json.getJSONObject("data");
		int RightGroup = jsDataOrigin.getInt("RightGroup");
		String InvesterTypeID = jsDataOrigin.getString("InvesterTypeID");

		Helper.log(Log.INFO, "@@@@@ checkQuestionare @@@@", jsDataOrigin.toString());
		Helper.log(Log.INFO, "@@@@@ checkQuestionare2 @@@@", InvesterTypeID);
		if((RightGroup >= 11 && RightGroup < 20) && (InvesterTypeID == null || InvesterTypeID.equals("0") || InvesterTypeID.equals("null") || InvesterTypeID.equals(""))){
			isQuestionare = true;
		}
	}

	/**
	 * Without a ksToken only the MKA login runs. Otherwise the KS login is sent first with fields
	 * encrypted by the new key, and its 200 reply leads to the MKA login without checking its
	 * body.
	 */
	private void loginWithTokenKS(String requestId, String rand){
		if(ksToken == null){
			loginWithTokenMKA();
		}else{
			String key = Helper.getKSEncryptionKeys(requestId, rand);
			String loginUrl = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoginByToken.aspx";
			apiParams =  new HashMap<String, Object>();
			apiParams.put("refCode", AuthenHelper.encryptMessage(ksRefCode, key));
			apiParams.put("token", AuthenHelper.encryptMessage(ksToken, key));
			apiParams.put("requestId", requestId);
			apiParams.put("ip", AppConfig.CURRENT_IP);
			AQuery aq = new AQuery(this);
			AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if(status.getCode() != 200){
						onRequestFailed("REQUEST_TIMEOUT");
						return;
					}

					Helper.log(Log.INFO, "@@@@@ loginWithTokenKS @@@@@", json.toString());
					api.keepCookiesKS(status.getCookies(), status.getHeaders());
					loginWithTokenMKA();

				}
			};
			AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
			aq.ajax(loginUrl, apiParams, JSONObject.class, ajaxCallback);
		}
	}

	/**
	 * Builds the login model from the response, adds per-name VirtualRight entries and stores the
	 * whole model as Gson JSON under "loginData".
	 */
	private void initLoginDataModel(JSONObject json) throws JSONException {
		loginDataModel = new LoginDataModel(json);
		JSONObject dataOrigin = json.getJSONObject("data");
		JSONObject eventPageObject = dataOrigin.getJSONObject("EventPage");
		JSONObject virtualRightObject = dataOrigin.getJSONObject("VirtualRight");

		int loginCount = json.getInt("loginCount");
		int rightGroup = dataOrigin.getInt("RightGroup");

		// Needs loginDataModel set above. Event page data is attached only when the Realtime right
		// expires in 1 to 5 days; for example, 3 attaches it and 0 or 6 does not.
		if((getExpireDateFromModel() > 0) && (getExpireDateFromModel() <= 5)){
			loginDataModel.setEvent(setEventPageValue(eventPageObject));
		}
		String name;
		HashMap<String, VirtualRightListModel> virtualRightList = new HashMap<String, VirtualRightListModel>();
		// Each VirtualRight key becomes one entry keyed by that same name, so later keys cannot
		// collide with earlier ones.
		for(Iterator<String> iter = virtualRightObject.keys(); iter.hasNext(); ){
			name = iter.next();
			JSONObject valueDict = virtualRightObject.getJSONObject(name);
			VirtualRightListModel virtualRightListModel = new VirtualRightListModel();
			virtualRightListModel.setName(name);
			virtualRightListModel.setDayExpire(valueDict.getInt("daysExpire"));
			virtualRightListModel.setExpire(valueDict.getString("Expire"));
			virtualRightListModel.setRelateFrom(valueDict.getString("RelateFrom"));
			virtualRightList.put(name, virtualRightListModel);
		}

		loginDataModel.setLoginCount(loginCount);
		loginDataModel.setRightGroup(rightGroup);
		loginDataModel.setVirtualRightList(virtualRightList);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("loginData", new Gson().toJson(loginDataModel));
		editor.commit();
	}

	/**
	 * Copies every key and value; a key that fails to read is reported through onException while
	 * the loop goes on.
	 */
	private HashMap<String, Object> setEventPageValue(JSONObject eventPageObject) {
		HashMap<String, Object> eventPage = new HashMap<String, Object>();

		for(Iterator<String> iter = eventPageObject.keys(); iter.hasNext();){
			String key = iter.next();
			try {
				eventPage.put(key, eventPageObject.get(key));
			} catch (JSONException e) {
				onException(e);
			}
		}

		return eventPage;
	}

	/**
	 * Returns the daysExpire of the last entry named "Realtime", or 0 when there is none. The
	 * value must be an Integer or the cast throws.
	 */
	private int getExpireDateFromModel() {
		int daysExpire = 0;
		List<HashMap<String, Object>> rightsValue = loginDataModel.getRightsList();
		for(int i=0; i<rightsValue.size(); i++){
			HashMap<String, Object> subRightValue = rightsValue.get(i);
			String name = subRightValue.get("Name").toString();
			if(name.equals("Realtime")){
				daysExpire = (Integer) subRightValue.get("daysExpire");
			}
		}
		return daysExpire;
	}

	private void getInboxbadge(){
		api.getInboxBadge(new AjaxCallback<String>(){
			@Override
			public void callback(String url, String ajaxReturnData, AjaxStatus status) {
				try {
					// A null body is ignored; otherwise the "unRead" count is stored as
					// "inbox_badge".
					if(ajaxReturnData == null) return;
					JSONObject responseDict = new JSONObject(ajaxReturnData);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("inbox_badge", responseDict.getInt("unRead"));
					editor.commit();
				} catch (JSONException e) {
					onException(e);
				}
			}
		});
	}

	private void checkLastStockAdd(){
		// The "#" pattern has no grouping and allows up to 10 fraction digits, so Ref 12345.0 is
		// stored as "12345" and 1.5 as "1.5".
		final DecimalFormat df=new DecimalFormat("#");
		df.setMaximumFractionDigits(10);
		String lastStockUpdateStr = prefs.getString("lastStockUpdateStr", "");

		// Fetches only while nothing is stored, so the reference is recorded once and then kept.
		if(lastStockUpdateStr.equals("")){
			api.checkLastStockAdd(new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					if(status.getCode() != 200)return;
					try {
						JSONObject data = json.getJSONObject("Data");
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("lastStockUpdateStr", df.format(data.getDouble("Ref")));
						editor.commit();
					} catch (JSONException e) {
						onException(e);
					}
				}
			});
		}
	}

	private void checkStockUpdate() {
		boolean isFirstLoad = prefs.getBoolean("isFirstLoad", true);
		int DBVersion = prefs.getInt("DB_VERSION", 0);
		// DB_VERSION is raised to 3 before InitStock runs, while isFirstLoad is cleared only when
		// the update completes and the redirect follows. Otherwise the redirect happens at once.
		if(isFirstLoad || DBVersion < 3){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("DB_VERSION", 3);
			editor.commit();

			final UpdateStockCallback callback = new StockUpdateCallback();
			InitStock newTask = new InitStock(this, callback);
			newTask.execute();
		}else{
			redirectToMainActivity();
		}
	}

	private void redirectToMainActivity() {
		Helper.closeLoadingDialog();
		// Result code 500 is set for the caller before this activity finishes.
		setResult(500);
		if(!isQuestionare){
			startActivityForResult(new Intent(this, MainActivity.class), 100);
			finish();
		}else{
			startActivity(new Intent(this, Questionare.class));
			finish();
		}
	}

	/**
	 * Shows the exception message in a type 0 dialog; 101 stops its positive button from resuming
	 * the login.
	 */
	private void onException(Exception e) {
		Helper.closeLoadingDialog();
		encryptionID = 101;
		HelperKSDialog.switchDialog(0, this, e.getMessage(), new DialogActionCallback());
		e.printStackTrace();
	}

	/**
	 * The code is mapped through datadict with the "CLI-APP" group, the same one used by the
	 * validation errors.
	 */
	private void onRequestFailed(String errorCode) {
		Helper.closeLoadingDialog();
		encryptionID = 101;
		KSResponseMessageModel model = Helper.getResponseMessageModel(errorCode, "CLI-APP", datadict);
		HelperKSDialog.switchDialog(model.getType(), this, model.getMessage(), new DialogActionCallback());
	}

	/**
	 * Handles both key requests. On a 200 status with responseCode "00000", "r2" and the request
	 * id go to the step named by encryptionID. Any other status or code, or a value other than 0
	 * or 1, ends with an error dialog or does nothing.
	 */
	class KSEncryptionCallback implements KSEncrptionCallback{
		@Override
		public void callback(JSONObject response, String requestId, int status) {
			if(status == 200){
				try {
					Helper.log(Log.INFO, "@@@@@ encrption callback @@@@@", response.toString());
					if(response.getString("responseCode").equals("00000")){
						String rand = response.getString("r2");
						switch (encryptionID) {
							case 0:
								setupNewPassword(requestId,rand);
								break;
							case 1:
								loginWithTokenKS(requestId,rand);
								break;
							default:
								break;
						}
					}else{
						onRequestFailed("REQUEST_TIMEOUT");
					}
				} catch (JSONException e) {
					onException(e);
				}
			}else{
				onRequestFailed("REQUEST_TIMEOUT");
			}
		}
	}

	/**
	 * Only the positive button acts, and only when encryptionID is 0, which holds just for the
	 * success dialog after setup; it then requests a fresh key for the token login.
	 */
	class DialogActionCallback implements DialogInterface {

		@Override
		public void positiveClickCallback() {
			if(encryptionID == 0){
				encryptionID = 1;
				ksecAuthenRequestEncryptionKey(new KSEncryptionCallback());
			}
		}

		@Override
		public void negativeClickCallback() {}

		@Override 
		public void btnClickCallback(int btnType) {}
	}

	/**
	 * Runs when InitStock completes: it marks the first load done so later logins skip the stock
	 * update, then redirects.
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
}
