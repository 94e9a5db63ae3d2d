/*
 * Signs the user in with a 13-character ID card number. validate removes dashes into cardId, and
 * prepareVerifyParam sends cardId with a JSON string of device details through api.ksecLogin. On
 * HTTP 200 with success, VerifyCallback saves the whole response as a LoginDataModel in prefs. It
 * then routes on the server's responseCode to dialogs, the register screen or checkStockUpdate.
 * checkStockUpdate either leaves, opens MainActivity, or first loads stock data through InitStock
 * and postUpdate behind a horizontal progress dialog. The dialog field and prefs keys such as
 * isFirstLoad and DB_VERSION are shared along that path.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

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

public class VerifyID extends BaseActivity {
	private ImageButton menuBack;
	private EditText idCard;
	private Button submit;
	private LoginDataModel loginDataModel;

	/**
	 * Written only by validate and read by prepareVerifyParam, so validate must run before each
	 * request.
	 */
	private String cardId;

	/**
	 * Created by InitStock on the posted runnable, then advanced, cancelled or dismissed by
	 * postUpdate.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ksec_id_verify);

		init();
	}

	@Override
	protected void init() {
		api = new Api(this);
		params = getIntent().getExtras();
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

		initLayout();
		initLayoutEvent();
	}

	// Internal function
	private void initLayout() {
		idCard = (EditText) findViewById(R.id.idcard);
		submit = (Button) findViewById(R.id.verify_member);
		menuBack = (ImageButton) findViewById(R.id.menuBack);
	}

	private void initLayoutEvent() {
		submit.setOnClickListener(this);
		menuBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			finish();
			break;
		case R.id.verify_member:
			if (validate()) {
				verifyId();
			}
			break;
		default:
			break;
		}
	}

	private boolean validate() {
		// For example, "1-2345-67890-12-3" becomes "1234567890123", 13 characters, and passes.
		// Only the length is checked, not whether the characters are digits.
		cardId = idCard.getText().toString().replace("-", "");

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(Helper.getDialogTitleText(this)).setPositiveButton( getString(R.string.ok), null );

		if (cardId.length() != 13) {
			dialog.setMessage(getString(R.string.please_fill_13_id)).create().show();
			return false;
		}

		return true;
	}

	private void verifyId() {
		// call api
		apiParams = prepareVerifyParam();
		Helper.showLoadingDialog(this);
		api.ksecLogin(apiParams, new VerifyCallback());
	}

	private HashMap<String, Object> prepareVerifyParam() {
		HashMap<String, Object> params = new HashMap<String, Object>();

		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("uid", Helper.getDeviceID(this));
			jsObj.put("os", Helper.getVersion());
			jsObj.put("device", "Android");
			jsObj.put("deviceToken", Helper.getDeviceToken(this));
			jsObj.put("broker", "KS".toLowerCase());
			jsObj.put("appVersion", getString(AppConfig.appVersionID));
			jsObj.put("appPlatform", getString(R.string.app_platform));
			// Joins the platform string, manufacturer and model with commas.
			jsObj.put("model", getString((R.string.app_platform)) + ", " + Helper.getManuFact() + "," + Helper.getModel());
			jsObj.put("UniqueID", Helper.getUniqueID(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The device details go as one JSON string value, not as a nested object.
		params.put("LoginOption", jsObj.toString());
		params.put("CardNo", cardId);

		// Only the key names are logged, not the card number or device values.
		Log.i("Login params", params.keySet().toString());

		return params;
	}

	private void initLoginDataModel(JSONObject json) throws JSONException {
		loginDataModel = new LoginDataModel(json);

		// A reply without data.EventPage throws here, which skips both saving and status routing.
		JSONObject eventpage = json.getJSONObject("data").getJSONObject("EventPage");

		// The event map is attached only when a Realtime right has more than zero days left.
		if (getExpireDateFromModel() > 0) {
			// flag for Event page
			loginDataModel.setEvent( setEventPageValue(eventpage) );
		}

		SharedPreferences.Editor editor = prefs.edit();
		// The whole model is stored as Gson JSON under "loginData". commit writes it before
		// returning.
		editor.putString("loginData", new Gson().toJson(loginDataModel));
		editor.commit();
	}

	private HashMap<String, Object> setEventPageValue(JSONObject json) {
		HashMap<String, Object> eventpage = new HashMap<String, Object>();
		// Copies each top-level key as it is, so nested objects stay JSONObject values.
		Iterator<?> keys = json.keys();

		while (keys.hasNext()) {
			String key = (String) keys.next();

			try {
				eventpage.put(key, json.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return eventpage;
	}

	private int getExpireDateFromModel() {
		int daysExpire = 0;
		List<HashMap<String, Object>> rightsList = loginDataModel.getRightsList();

		// If several entries are named Realtime, the last one wins. With none, the result is 0.
		for (int i = 0; i < rightsList.size(); i++) {
			HashMap<String, Object> map = rightsList.get(i);
			if (map.get("Name").toString().equals("Realtime")) {
				daysExpire = (Integer) map.get("daysExpire");
			}
		}

		return daysExpire;
	}

	private void checkVerifyStatus(JSONObject json, JSONObject full) throws JSONException {
		// The code arrives as a string and is parsed here. Message falls back to empty when
		// absent.
		int code = Integer.parseInt(json.getString("responseCode"));
		String msg = "";
		if (json.has("Message")) {
			msg = json.getString("Message");
		}

		// 1000 goes to a confirm dialog and then the stock check. 2001, 9001 and 9002 show an
		// error. 2002 leads to Register. 3001 and 3004 go to a dialog and then the over-verify
		// check. 3002 and 3003 go straight to the stock check. Any other code does nothing.
		switch (code) {
		case 1000:
			// verify success
			showVerifySuccessDialog(msg);
			break;

		case 2001:
			// verify fail
			showErrorDialog(msg);
			break;

		case 2002:
			// email not activated
			// redirect to register
			showEmailInactivateDialog(msg);
			break;

		case 3001:
			// over verify account
			// redirect to main
			showDialogAndCheckOverVerify(msg, json);
			break;

		case 3002:
			// redirect to main
			checkStockUpdate();
			break;

		case 3003:
			// redirect to main
			checkStockUpdate();
			break;

		case 3004:
			showDialogAndCheckOverVerify(msg, json);
			break;

		case 9001:
			showErrorDialog(msg);
			break;

		case 9002:
			showErrorDialog(msg);
			break;
		default:
			break;

		}
	}

	private void showVerifySuccessDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton( getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					checkStockUpdate();
				}
			});
		dialog.setMessage(msg).create().show();
	}

	private void showEmailInactivateDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				register();
			}
		});
		dialog.setMessage(msg).create().show();
	}

	private void showDialogAndCheckOverVerify(String msg, final JSONObject json) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton( getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					isOverVerify(json);
				}
			});
		dialog.setMessage(msg).create().show();
	}

	private void isOverVerify(JSONObject json) {
		try {
			SharedPreferences.Editor editor;
			// When isOverVerify is false, closing the dialog leaves the user on this screen. A
			// missing key is only logged.
			if (json.getBoolean("isOverVerify")) {
				editor = prefs.edit();
				editor.putBoolean("isOverVerifyAccount", true);
				editor.commit();

				// Opened from the profile page, the screen just closes back to it. Otherwise it
				// reports 200 and opens MainActivity.
				if (params != null && params.getBoolean("fromProfilePage", false)) {
					finish();
				} else {
					setResult(200);
					startActivityForResult(new Intent(this, MainActivity.class), 100);
					finish();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void checkStockUpdate() {
		SharedPreferences.Editor editor;

		if (params != null && params.getBoolean("fromProfilePage", false)) {
			finish();

		} else  if (!prefs.getBoolean("isFirstLoad", true) && prefs.getInt("DB_VERSION", 0) >= 3) {
			setResult(200);
			startActivityForResult(new Intent(this, MainActivity.class), 100);
			finish();

		} else {
			editor = prefs.edit();
			editor.putInt("DB_VERSION", 3);
			editor.commit();

			new InitStock().execute();
		}
	}

	private void register() {
		Intent reg =  new Intent(this, Register.class);
		reg.putExtra("from_main_login", true);

		// Unlike the other exits, this screen is not finished, so it stays below Register.
		startActivityForResult(reg, 100);
	}

	private void showErrorDialog(String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(Helper.getDialogTitleText(this)).setPositiveButton(getString(R.string.ok), null);
		dialog.setMessage(msg).create().show();
	}

	private class InitStock extends AsyncTask<String, Integer, Boolean> {
		protected Boolean doInBackground(final String... args) {
			// The dialog is built and shown inside the posted runnable before postUpdate starts,
			// so it exists when progress arrives. isFinishing skips both steps for a closing
			// activity.
			handler.post(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						dialog = new ProgressDialog(VerifyID.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						dialog.setCancelable(false);
						dialog.setTitle(R.string.initial);
						dialog.setMessage("Initial stock data, Please Wait.");
						dialog.setMax(100);
						dialog.show();

						new postUpdate().execute();
					}
				}
			});
			return true;
		}
	}

	class postUpdate extends AsyncTask<String, String, String> implements AsyncProcessCallBack {

		@Override
		protected String doInBackground(String... aurl) {
			try {
				// Passes this object as the callback. onProcess moves the bar on the 0–100 scale,
				// and onComplete or onError ends the load.
				api.initStock(this);
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
		}

		@Override
		public void onComplete(int status, String Msg) {
			// status and Msg are not used. Clearing isFirstLoad makes later logins skip the load
			// when DB_VERSION is at least 3.
			if (dialog.isShowing()) {
				dialog.cancel();
			}

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isFirstLoad", false);
			editor.commit();

			setResult(200);
			Intent mainPage = new Intent(VerifyID.this, MainActivity.class);
			startActivityForResult(mainPage, 100);
			finish();
		}

		@Override
		public void onProcess(int status) {
			dialog.setProgress(status);
		}

		@Override
		public void onError(int status, String error) {
			// Only the error text is shown. isFirstLoad is left unchanged and MainActivity is not
			// opened.
			showErrorDialog(error);
		}
	}

	// callback

	class VerifyCallback extends AjaxCallback<JSONObject> {
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			Helper.closeLoadingDialog();
			Helper.log( 4, "#################", String.valueOf(json));

			// Only a 200 reply with success true goes on. The model is saved before the
			// responseCode is read, so it is stored even for codes such as 2001.
			if (status.getCode() == 200) {
				try {
					if (json.getBoolean("success")) {
						initLoginDataModel(json);

						// handle api response
						JSONObject jsonData = json.getJSONObject("data")
								.getJSONObject("Data");
						checkVerifyStatus(jsonData, json);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
