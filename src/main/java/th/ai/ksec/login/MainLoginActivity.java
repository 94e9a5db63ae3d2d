/*
 * Runs the broker login screen, signing in in one of three ways. It can replay saved credentials
 * automatically at start, take the credentials returned by a fingerprint dialog, or take the email
 * and password typed into the form. Each path builds the same parameter map, with a device-info
 * JSON string, and sends it through api.ksecLogin to LoginCallback. On success the callback stores
 * cookies, credentials, a Gson copy of the login data and a questionnaire flag in shared
 * preferences, then checks versions. It either blocks for an update, offers an optional one, or
 * routes on the server's responseCode. Routes that proceed pass through checkStockUpdate, which
 * may first run the stock initialisation with a progress dialog. They end by opening Questionare
 * or MainActivity and finishing this screen.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AsyncProcessCallBack;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.data.BioProvider;
import th.ai.norlenia.data.biomatric.BiometricLocal;

public class MainLoginActivity extends BaseActivity {

	private EditText email, password;
	private Button forgotPassword;
	private RelativeLayout signIn;
	private TextView register;
	private ProgressDialog dialog;
	/**
	 * Parsed in init from the app version resource and compared as a number against the server's
	 * forced and current versions. For example, a resource value of "2.5" gives 2.5, and a forced
	 * version of 3.0 then triggers the blocking update dialog.
	 */
	private double deviceVersion = 0;
	private LoginDataModel loginDataModel;

	private BiometricLocal biometricLocal;
	private FingerprintAuthenDialogFragment bioAuthenDialog;
	/**
	 * Sent as the "encrypt" login parameter. Auto-login sets it to 1 because the saved password is
	 * the server-returned PWSE value. A form sign-in resets it to 0, and the fingerprint path
	 * leaves it as it is.
	 */
	private int encrypt = 0;
    /**
     * Recomputed by checkQuestionare after each successful login. It decides whether the final
     * navigation opens Questionare or MainActivity.
     */
    private boolean isQuestionare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_main_login);
		init();

	}

    @Override
	protected void init() {
		api = new Api(this);
		// prefs must be assigned here, before initLayoutElement reads the saved username and
		// before checkAutoLogin reads the saved credentials.
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		// Double.parseDouble throws NumberFormatException if the version resource is not numeric,
		// which would stop onCreate.
		deviceVersion = Double.parseDouble(getResources().getString(AppConfig.appVersionID));

        biometricLocal = BioProvider.provideBiometric(this);

		// Views must be looked up before listeners are attached and focus is requested, because
		// those steps dereference the fields.
		initLayoutElement();
		initLayoutEvent();
		setFocusOnUser();

        // Runs last so that api, prefs and every view already exist when signIn or the fingerprint
        // dialog starts.
        checkAutoLogin();
		
	}

	private void setFocusOnUser() {
		email.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);

	}

	private void initLayoutElement() {
		forgotPassword = (Button) findViewById(R.id.forgotPassword);
		signIn = (RelativeLayout) findViewById(R.id.signIn);
		email = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		register = (TextView) findViewById(R.id.register);
		// Prefills the email saved by saveUsername after the last successful login, or leaves the
		// field empty if none was saved.
		email.setText(prefs.getString("username", ""));
	}

	private void initLayoutEvent() {
		signIn.setOnClickListener(this);
		forgotPassword.setOnClickListener(this);
		register.setOnClickListener(this);

	}

	private void checkAutoLogin() {
			// Auto-login needs both saved values to be non-empty. The fingerprint dialog is
			// offered only when they are not.
			if (!prefs.getString("username", "").equals("") && !prefs.getString("password", "").equals("")) {
				encrypt = 1;
				signIn(true);			
			} else {
				checkBioLogin();
			}
	}

	private void checkBioLogin() {
		if(biometricLocal.isFingerprintEnabled()) {
			fingerprintLogin();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.signIn:

			if (validate()) {
				// Reset to 0 because typed credentials are plain text, even if an earlier
				// auto-login attempt had set the flag to 1.
				encrypt = 0;
				signIn(false);		
			}
			break;
		case R.id.forgotPassword:
			forgotPassword();
			break;
		case R.id.register:
			register();
			break;
		}
	}

	/**
	 * Only the first failing rule shows a dialog, checked in order: empty email, email rejected by
	 * Helper.isValidEmail, then a blank password. The password is trimmed only for this check, so
	 * the untrimmed text is what gets sent.
	 */
	private boolean validate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Helper.getDialogTitleText(this))
				.setPositiveButton(getString(R.string.ok), null);
		if (email.getText().toString().equals("")) {
			builder.setMessage(getString(R.string.please_input_email)).create().show();
			return false;
		} else if (!Helper.isValidEmail(email.getText().toString())) {
			builder.setMessage(getString(R.string.invalid_email)).create().show();
			return false;
		} 
		else if (password.getText().toString().trim().equals("")) {
			builder.setMessage(getString(R.string.please_input_password)).create().show();
			return false;
		} 
		return true;
	}

	private void forgotPassword() {
		Intent intent = new Intent(MainLoginActivity.this, RequestPassword.class);
		startActivityForResult(intent, 100);		
	}
	
	/**
	 * isLogout true means the saved credentials from prefs are sent instead of the form fields.
	 * The loading dialog shown here is closed at the start of LoginCallback.
	 */
	private void signIn(boolean isLogout) {
		apiParams = prepareLoginParam(isLogout);
		Helper.showLoadingDialog(MainLoginActivity.this);
		// Clears the isOverVerifyAccount preference so each login attempt starts without it.
		resetOverVerify();
		api.ksecLogin(apiParams, new LoginCallback());
	}

    private void signInFromBio(String email, String password) {
        // The map is first built from the form fields, and then its username and password are
        // overwritten with the values the fingerprint dialog returned.
        apiParams = prepareLoginParam(false);
		apiParams.put("username", email);
		apiParams.put("password", password);
        Helper.showLoadingDialog(MainLoginActivity.this);
		resetOverVerify();
        api.ksecLogin(apiParams, new LoginCallback());
    }

	private void resetOverVerify() {
		Editor editor = prefs.edit();
        editor.remove("isOverVerifyAccount");
        editor.commit();
	}

	// isLogout: take the saved credentials instead of the entered ones
    private HashMap<String, Object> prepareLoginParam(boolean isLogout) {

		HashMap<String, Object> params = new HashMap<String, Object>();

		JSONObject deviceMap = new JSONObject();
		
		// If any put throws, the remaining keys are skipped, but the partial device object is
		// still sent as LoginOption.
		try {
			deviceMap.put("uid", Helper.getDeviceID(this));
			deviceMap.put("os", Helper.getVersion());
			deviceMap.put("device", "Android");
			deviceMap.put("deviceToken", Helper.getDeviceToken(this));
			deviceMap.put("broker", "KS".toLowerCase());
			deviceMap.put("softwareVersion", getString(AppConfig.appVersionID));
			deviceMap.put("appPlatform", getString(R.string.app_platform));
			deviceMap.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
            deviceMap.put("UniqueID", Helper.getUniqueID(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("LoginOption", deviceMap.toString());

		if (isLogout) {
			params.put("username", prefs.getString("username", ""));
			params.put("password", prefs.getString("password", ""));
		} else {
			params.put("username", email.getText().toString());
			params.put("password", password.getText().toString());
		}

		params.put("encrypt", encrypt);

		// The log line uses a copy of the map with the password removed, so the map that is
		// returned keeps it.
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("password");
		Log.i("Login params", logParams.toString());

		return params;
	}

	private void showErrorDialog(String msgError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Helper.getDialogTitleText(this))
				.setPositiveButton(getString(R.string.ok), null);
		builder.setMessage(msgError).create().show();
	}

    /**
     * The flag is set only when RightGroup is between 11 and 19 inclusive and InvesterTypeID is
     * empty, "0" or the text "null". For example, 12 with "0" sets it, while 20 with "0" does not.
     * A missing key throws JSONException, which ends LoginCallback's success steps before
     * checkAutoUpdate runs.
     */
    private void checkQuestionare(JSONObject jsonData) throws JSONException {

        // Cleared first so the result of a previous login in the same activity cannot carry over.
        isQuestionare = false;

        JSONObject data = jsonData.getJSONObject("data");
        int rightsGroup = data.getInt("RightGroup");
        String invester = data.getString("InvesterTypeID");

        if (rightsGroup >= 11 && rightsGroup < 20
                && (invester == null || invester.equals("0") || invester.equals("null") || invester.equals("")))
        {
            isQuestionare = true;
        }
    }

	/**
	 * A forced version above the device version blocks with showForceUpdateDialog. Otherwise a
	 * newer current version shows the optional dialog, and otherwise routing continues at once.
	 * For example, with the device at 2.0, forced at 1.5 and current at 2.1, the optional dialog
	 * appears and carries data.Data so it can continue the routing later.
	 */
	private void checkAutoUpdate(JSONObject jsonData) throws JSONException {

		Helper.log(Log.INFO,"@@@@@@@@@@@@@@@@@",loginDataModel.getForecVersion() + " , " + deviceVersion);
		if(loginDataModel.getForecVersion() > deviceVersion){
			showForceUpdateDialog();
		} else if(loginDataModel.getCurrentVersion() > deviceVersion){
			showUpdateDialog(jsonData.getJSONObject("data").getJSONObject("Data"));
		} else {
			checkingLoginStatus(jsonData.getJSONObject("data").getJSONObject("Data"));
		}
	}

	/**
	 * Both buttons finish the activity, so the user cannot continue on this version. The store
	 * button tries the market: URI first and falls back to the web store page when no app can
	 * handle it.
	 */
	private void showForceUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage("Please upgrade " + getString(com.shockwave.pdfium.R.string.app_name) + " to the lastest version.");
		builder.setPositiveButton("Go to Play store", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivityForResult(intent, 100);
				} catch (ActivityNotFoundException e) {
					startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())),100);
				}
				finish();
			}
		}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});

		builder.create().show();
	}

	/**
	 * Going to the store finishes the activity, while Close resumes the normal login routing with
	 * the saved data object.
	 */
	private void showUpdateDialog(final JSONObject dataObj) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(getString(com.shockwave.pdfium.R.string.app_name) + " new version available.");
		builder.setPositiveButton("Go to Play store", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivityForResult(intent, 100);
				} catch (ActivityNotFoundException e) {
					startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())),100);
				}
				finish();
			}
		}).setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					checkingLoginStatus(dataObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		builder.create().show();
	}

	/**
	 * Routes both successful logins and failed ones that carry a Data object. OpenAccountAlready
	 * true skips the code check and goes to checkStockUpdate. Otherwise, for example, 1000
	 * proceeds, 3001 opens LimitageUsage, 2002 shows the inactive-email dialog and 9001 shows the
	 * message. A code not listed does nothing, so the login screen stays open. responseCode
	 * arrives as a string, and Integer.parseInt throws NumberFormatException if it is not numeric.
	 */
	private void checkingLoginStatus(JSONObject dataObj) throws JSONException {
		final int responseCode = Integer.parseInt(dataObj.getString("responseCode"));
		String msg = "";
		if(dataObj.has("Message")){
			msg = dataObj.getString("Message");
		}

		boolean isOpenAccount = false;
		if(dataObj.has("OpenAccountAlready")){
			isOpenAccount = dataObj.getBoolean("OpenAccountAlready");
		}

		if(isOpenAccount){
			checkStockUpdate();
		} else {
			switch (responseCode) {
				case 1000:
				case 3002:
				case 3003:
					checkStockUpdate();
					break;

				case 2001:
				case 3001:
				case 3004:
					redirectToCondition();
					break;

				case 2002:
					showEmailInactiveDialog(msg);
					break;

				case 9001:
				case 9002:
					showErrorDialog(msg);
					break;
			}
		}

	}

	/**
	 * The OK button sends the user to registration with the same extras as the register link.
	 */
	private void showEmailInactiveDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button

				register();

			}
		});
		builder.create().show();
	}

	private void redirectToCondition() {
		Intent intent = new Intent(MainLoginActivity.this, LimitageUsage.class);
		startActivityForResult(intent, 100);
		// Finishing the login screen means going back from LimitageUsage does not return here.
		finish();
	}

	/**
	 * Builds the model from the whole response. Both EventPage and VirtualRight are required,
	 * because getJSONObject throws if either is missing. The event map is attached only when the
	 * Realtime right has 1 to 5 days left, for example 3 but not 0 or 6. Each VirtualRight entry
	 * becomes a model keyed by its name, and the finished model is saved with Gson under
	 * "loginData".
	 */
	private void initLoginDataModel(JSONObject response) throws JSONException {
		loginDataModel = new LoginDataModel(response);
		JSONObject data = response.getJSONObject("data");
		JSONObject eventPage = data.getJSONObject("EventPage");
		JSONObject virtualRight = data.getJSONObject("VirtualRight");
		
		if(getExpireDateFromModel() > 0 && getExpireDateFromModel() <= 5){
			loginDataModel.setEvent(setEventPageValue(eventPage));
		}
		
		Iterator<String> virtualRightKey =  virtualRight.keys();
		HashMap<String,VirtualRightListModel> virtualRightList = new HashMap<String,VirtualRightListModel>();
		while(virtualRightKey.hasNext()){
			String key = virtualRightKey.next();
			JSONObject valueObj = virtualRight.getJSONObject(key);
			VirtualRightListModel model = new VirtualRightListModel();
			model.setName(key);
			model.setDayExpire(valueObj.getInt("daysExpire"));
			model.setExpire(valueObj.getString("Expire"));
			model.setRelateFrom(valueObj.getString("RelateFrom"));
			virtualRightList.put(key, model);
		}
		loginDataModel.setVirtualRightList(virtualRightList);
		
		Gson gson = new Gson();
		Editor editor = prefs.edit();
		editor.putString("loginData", gson.toJson(loginDataModel));
		editor.commit();
	}

	/**
	 * Returns daysExpire of the last rights entry named "Realtime", or 0 when there is none.
	 */
	private int getExpireDateFromModel() {
		List<HashMap<String, Object>> rightsList = loginDataModel.getRightsList();
		int expireDate = 0;
		for (int i = 0; i < rightsList.size(); i++) {
			HashMap<String, Object> rights = rightsList.get(i);
			if(rights.get("Name").toString().equals("Realtime")){
				expireDate = (Integer) rights.get("daysExpire");
			}
		}
		return expireDate;
	}

	/**
	 * Copies each top-level key and its raw value. A nested object stays a JSONObject, and a key
	 * that fails is logged and skipped.
	 */
	private HashMap<String, Object> setEventPageValue(JSONObject jsonObject) {
		
		HashMap<String,Object> event = new HashMap<String,Object>();
		Iterator<String> key = jsonObject.keys();
		while(key.hasNext()){
			String keyName = key.next();
			try {
				event.put(keyName, jsonObject.get(keyName));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return event;
	}

	/**
	 * Saves the typed email together with the server's PWSE value, not the typed password, which
	 * is what auto-login later replays with encrypt set to 1. After auto-login or fingerprint
	 * login the password field is normally empty, so nothing is rewritten. A missing PWSE key
	 * throws before the check.
	 */
	private void saveUsername(JSONObject response) throws JSONException {
		JSONObject data = response.getJSONObject("data");
		String PWSE = data.getString("PWSE");
		if ((!email.getText().toString().equals("")) && (!password.getText().toString().equals(""))) {
			Editor editor = prefs.edit();
			editor.putString("username", email.getText().toString());
			editor.putString("password", PWSE);
			editor.commit();
		}
	}

	/**
	 * Runs asynchronously, so the badge count may be stored after this screen has navigated away.
	 * A reply that is not JSON is logged and ignored.
	 */
	private void getInboxbadge() {
		api.getInboxBadge(new AjaxCallback<String>() {
			@Override
			public void callback(String url, String res, AjaxStatus status) {
				try {
					JSONObject json = new JSONObject(res);
					Editor editor = prefs.edit();
					editor.putInt("inbox_badge", json.getInt("unRead"));
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void checkLastStockAdd() {
		// The pattern "#" with up to 10 fraction digits prints Ref without grouping or an
		// exponent: 12345.5 becomes "12345.5" and 42.0 becomes "42".
		DecimalFormat df = new DecimalFormat("#");

		df.setMaximumFractionDigits(10);

		// The reference is fetched only while none is stored, and only an HTTP 200 reply is saved.
		if (prefs.getString("lastStockUpdateStr", "").equals("")) {

			api.checkLastStockAdd(new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject res, AjaxStatus status) {
					if (status.getCode() == 200) {
						try {
							res = res.getJSONObject("Data");
							Editor editor = prefs.edit();
							editor.putString("lastStockUpdateStr", df.format(res.getDouble("Ref")));
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

	}

	/**
	 * DB_VERSION is written as 3 before initialisation starts, while isFirstLoad is cleared only
	 * in postUpdate.onComplete. A later login therefore reruns the initialisation only while
	 * isFirstLoad is still true.
	 */
	private void checkStockUpdate() {
		final boolean isFristLoad = prefs.getBoolean("isFirstLoad", true);
		final int dbVersion = prefs.getInt("DB_VERSION", 0);
		if (isFristLoad || dbVersion < 3) {
			Editor editor = prefs.edit();
			editor.putInt("DB_VERSION", 3);
			editor.commit();
			new InitStock().execute();
		} else {
			// Result code 500 is set for the caller before this screen finishes.
			setResult(500);

			if (isQuestionare) {
				startActivity(new Intent(MainLoginActivity.this, Questionare.class));
			}  else {
				Intent intent = new Intent(MainLoginActivity.this, MainActivity.class);
				startActivityForResult(intent, 100);
			}

			finish();
		}
	}

	/**
	 * The background thread only posts to handler, so the progress dialog is built and shown on
	 * the main thread, and it then returns true immediately. If the activity is finishing, neither
	 * the dialog nor postUpdate is started.
	 */
	private class InitStock extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isFinishing()) {
						return;
					}
					dialog = new ProgressDialog(MainLoginActivity.this);
					dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialog.setCancelable(false);
					dialog.setTitle(R.string.initial);
					dialog.setMessage("Initial stock data, Please Wait.");
					// The maximum of 100 is the scale for the index passed to onProcess.
					dialog.setMax(100);
					dialog.show();
					new postUpdate().execute();
				}
			});

			return true;
		}

	}
	
	/**
	 * Passes itself to api.initStock as the progress callback. onProcess moves the bar, and
	 * onComplete closes the dialog, clears isFirstLoad and navigates like the non-initialising
	 * branch of checkStockUpdate. onError only shows the message.
	 */
	class postUpdate extends AsyncTask<String, String, String> implements AsyncProcessCallBack {

		@Override
		protected String doInBackground(String... str) {
			try {
				api.initStock(this);
			} catch (Exception e1) {
				e1.printStackTrace();
				dialog.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
		}

		@Override
		public void onComplete(int status, String result) {
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			Editor editor = prefs.edit();
			editor.putBoolean("isFirstLoad", false);
			editor.commit();
			setResult(500);

			if (isQuestionare) {
				Intent intent = new Intent(MainLoginActivity.this, Questionare.class);
				startActivity(intent);
			}  else {
				Intent intent = new Intent(MainLoginActivity.this, MainActivity.class);
				startActivityForResult(intent, 100);
			}

			finish();
		}

		@Override
		public void onProcess(int index) {
			dialog.setProgress(index);
		}

		@Override
		public void onError(int status, String result) {
			showErrorDialog(result);
		}

	}

	private void register() {
		Intent intent = new Intent(MainLoginActivity.this, Register.class);
		intent.putExtra("from_main_login", true);
		startActivityForResult(intent, 100);
	}

    /**
     * One random key is used both to encrypt the card number, customer code and unique ID and as
     * the requestID. The returned deviceID is decrypted with that same key and stored as
     * ksecDeviceID, but only for HTTP 200 with responseCode "00000".
     */
    private void testKsecAuthen(){

        String key = AuthenHelper.randomKey();

        String cardNo = AuthenHelper.encryptMessage("1111111111111", key);
        String custCode = AuthenHelper.encryptMessage("000000", key);

        apiParams = new HashMap<>();
        apiParams.put("ip", "127.0.0.1");
        apiParams.put("requestDateTime", AuthenHelper.getCurrentDateTime());
        apiParams.put("cardNo", cardNo);
        apiParams.put("custCode", custCode);
        apiParams.put("reqType", "A");
        apiParams.put("uniqueID", AuthenHelper.encryptMessage(Helper.getUniqueID(this), key));
        apiParams.put("requestID", key);
        api.ksecAuthen(apiParams, new AjaxCallback<JSONObject>(){

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                Helper.log(Log.INFO, "@@@@@@ return object @@@@@@", String.valueOf(object));
                if(status.getCode() == 200) {
                    try {
                        if(object.getString("responseCode").equals("00000")) {

                            String decrypted = AuthenHelper.decryptMessage(object.getString("deviceID"), key);

                            Editor editor = prefs.edit();
                            editor.putString("ksecDeviceID", decrypted);
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. A validated fingerprint signs in
     * with the credentials the dialog returns, and too many failures are only logged here.
     */
    public void fingerprintLogin() {

        bioAuthenDialog = FingerprintAuthenDialogFragment.newInstance();
        bioAuthenDialog.updateListener(new FingerprintAuthenListener() {
            @Override
            public void onValidateComplete(String email, String password) {
                fingerprintValidateComplete(email, password);
            }

            @Override
            public void onValidateFailTooMuch() {
                Log.e("TAG", "fingerprintValidateFailTooMuch");
            }
        });

        bioAuthenDialog.setCancelable(false);
        bioAuthenDialog.show(getSupportFragmentManager(), "AuthDialog");
    }

    private void fingerprintValidateComplete(String email, String password) {
        signInFromBio(email, password);
    }

	/**
	 * Closes the loading dialog first, whatever the outcome, and a non-200 status does nothing
	 * more. On success the order matters: initLoginDataModel must run before checkAutoUpdate,
	 * which reads loginDataModel. checkQuestionare must also run before it, because the navigation
	 * reached from there reads isQuestionare. A JSONException in any step stops the steps after it
	 * and is only logged.
	 */
	class LoginCallback extends AjaxCallback<JSONObject> {

		@Override
		public void callback(String url, JSONObject response, AjaxStatus status) {

            Helper.closeLoadingDialog();
			Helper.log(Log.INFO, "KS LOGIN DATA", "status " + status.getCode());
			if (status.getCode() == 200) {

				try {
					if (response.getBoolean("success")) {
						// Cookies and headers are kept before the inbox and stock requests below
						// are sent.
						api.keepCookies(status.getCookies(), status.getHeaders());
						saveUsername(response);
						initLoginDataModel(response);
                        checkQuestionare(response);
						getInboxbadge();
						checkLastStockAdd();
						checkAutoUpdate(response);
					} else {
						JSONObject data = response.getJSONObject("data");
						// A failed login with a Data object goes through the same responseCode
						// routing as a successful one. Without it, the server's message is shown.
						if(!data.isNull("Data")){
							checkingLoginStatus(data.getJSONObject("Data"));
						} else {
							showErrorDialog(response.getString("message"));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
