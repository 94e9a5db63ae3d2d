/*
 * Runs the start-up sequence that, after the base class's app-update check, logs the user in,
 * refreshes local stock data when needed and opens the main screen. Non-demo users go through two
 * network steps. scbsLogin posts the stored credentials and device details to a stored URL, and
 * its callback forwards the returned JSON to a second URL that MkaLoginCallback handles. Demo
 * users go straight to that second callback through Api.login. A successful second step stores
 * cookies and login data, then either runs InitStock or redirects. Rejected logins show a dialog
 * that clears saved credentials and returns to a login screen.
 */
package th.ai.norlenia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.LoginHelper;
import th.ai.norlenia.ctrl.SelfSignedCertsSSLSocketFactory;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.InitStock;
import th.ai.norlenia.ctrl.util.UpdateStockCallback;
import th.ai.scbs.login.LoginDemoActivity;
import th.ai.scbs.login.MainLogin;

public class SCBSplashScreen extends BaseActivity
{
	static final String TAG = "SCBSplashScreenActivity";

	private ProgressDialog dialog;

	private double deviceVersion;
	private AQuery aq;
	private LoginDataModel loginData;
	private SharedPreferences.Editor edit;
	private int progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scbs_splash_screen);

		init();
	}

	@Override
	protected void init()
	{
		// Api, AQuery, the preferences and their editor are created here, before the update check,
		// because every later login step and callback reads them.
		api = new Api(this);

		aq = new AQuery(this);

		prefs = this.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		edit = prefs.edit();

		// The app version string must parse as a double, such as "2.5"; a non-numeric value throws
		// NumberFormatException here.
		deviceVersion = Double.parseDouble(getResources().getString(AppConfig.appVersionID));

		AppConfig.alertsDialog = 0;
		checkAutoUpdateApp(true);
	}

	@Override
	protected void processAfterUpdateApp()
	{
		process();
	}

	@Override
	protected void process()
	{
		// Non-demo users take the two-step login, while demo users call the second step directly.
		if (!isDemoUser())
			scbsLogin();
		else
			login();

	}

	protected boolean isDemoUser()
	{
		// A missing is_demo key counts as demo, so a fresh install takes the Api.login path.
		return prefs.getBoolean("is_demo", true);
	}

	protected void scbsLogin()
	{
		String loginUrl = prefs.getString("LoginURL", "");

		apiParams = prepareLoginData();

		Helper.keepLoginDate(prefs);
		ScbsLoginCallback callback = new ScbsLoginCallback();
		// The socket factory is set on AjaxCallback before the request, so it is in place for this
		// call and for later AQuery requests such as mkaLogin.
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(loginUrl, apiParams, JSONObject.class, callback);
	}

	private void loginAlertMessage(String message)
	{
		final SCBSplashScreen context = this;
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Saved credentials are removed first, so the next start-up does not resend the
				// rejected username and password.
				removeLoginDataFromPrefs();

				if (isDemoUser())
				{
					Intent intent = new Intent(context, LoginDemoActivity.class);
					startActivityForResult(intent, 100);
					// finish closes the splash screen, so pressing Back from the login screen does
					// not return to it.
					finish();
				}
				else
				{
					Intent intent = new Intent(context, MainLogin.class);
					startActivityForResult(intent, 100);
					finish();
				}
			}
		}).create();
		dialog.show();
	}

	protected void removeLoginDataFromPrefs()
	{
		edit.remove("username");
		edit.remove("password");
		edit.remove("SocialType");
		edit.commit();
	}

	protected void mkaLogin(String url, JSONObject parm)
	{
		// The whole first-step response is sent as a single param value, replacing the credential
		// map held in apiParams.
		apiParams = new HashMap<String, Object>();
		apiParams.put("param", parm);

		aq.ajax(url, apiParams, JSONObject.class, new MkaLoginCallback());
	}

	protected void checkUpdateStockData()
	{
		if (hasUpdateStockData())
		{
			// DB_VERSION is written as 3 before the stock load starts, while isFirstLoad is
			// cleared only in StockUpdateCallback once the load completes.
			edit.putInt("DB_VERSION", 3);
			edit.commit();
			InitStock initStock = new InitStock(this, new StockUpdateCallback());
			initStock.execute();
		}
		else
		{
			redirectToMainActivity();
		}
	}

	protected boolean hasUpdateStockData()
	{
		// Example: isFirstLoad false with DB_VERSION 2 still returns true; the load is skipped
		// only when isFirstLoad is false and DB_VERSION is 3 or more.
		return prefs.getBoolean("isFirstLoad", true) || prefs.getInt("DB_VERSION", 0) < 3;
	}

	protected HashMap<String, Object> prepareLoginData()
	{
		HashMap<String, Object> loginData = new HashMap<String, Object>();

		loginData.put("username", getUsernameFromPrefs());
		loginData.put("password", getPasswordFromPrefs());
		loginData.put("uid", Helper.getDeviceID(this));
		loginData.put("os", Helper.getVersion());
		loginData.put("device", "Android");
		loginData.put("deviceToken", Helper.getDeviceToken(this));
		// Yields "ks".
		loginData.put("broker", "KS".toLowerCase());
		loginData.put("appVersion", getString(AppConfig.appVersionID));
		loginData.put("appPlatform", getString(R.string.app_platform));
		loginData.put("model", (getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel()));

		loginData.put("UniqueID", Helper.getUniqueID(this));

		return loginData;
	}

	protected String getUsernameFromPrefs()
	{
		return prefs.getString("username", "");
	}

	protected String getPasswordFromPrefs()
	{
		return prefs.getString("password", "");
	}

	protected void redirectToMainActivity()
	{
		setResult(500);
		Intent i = new Intent(this, MainActivity.class);
		startActivityForResult(i, 100);
		finish();
	}

	protected void login()
	{
		apiParams = Helper.getLoginParams(this, prefs);
		api.login(apiParams, new MkaLoginCallback());
	}

	protected boolean isSuccessResponse(int status)
	{
		// Only HTTP 200 counts, so any other status code leads the callers to the retry dialog.
		return status == 200;
	}

	class MkaLoginCallback extends AjaxCallback<JSONObject>
	{
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status)
		{
			if (!isSuccessResponse(status.getCode()))
			{
				retryDialog();
				return;
			}

			try
			{
				SCBSplashScreen context = SCBSplashScreen.this;
				// postCallback yields the result code: 0 continues the session, 2 and 4 show the
				// server message, and any other value leaves the screen as it is.
				int responseCode = postCallback(json);
				switch (responseCode)
				{
				case 0:
					// Cookies and headers from this response are stored first, ahead of the
					// follow-up calls below.
					api.keepCookies(status.getCookies(), status.getHeaders());
					loginData = LoginHelper.initLoginDataModel(json, context);
					LoginHelper.getInboxbadge(context);
					LoginHelper.checkLastStockAdd(context);
					checkUpdateStockData();
					break;
				case 2:
				case 4:
					loginAlertMessage(json.getString("message"));
					break;
				}
			}
			catch (JSONException ex)
			{
				ex.printStackTrace();
				retryDialog();
			}
		}
	}

	class StockUpdateCallback implements UpdateStockCallback
	{

		@Override
		public void onUpdateComplete()
		{
			edit.putBoolean("isFirstLoad", false);
			edit.commit();
			redirectToMainActivity();
		}
	}

	class ScbsLoginCallback extends AjaxCallback<JSONObject>
	{
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status)
		{
			try
			{
				if (!isSuccessResponse(status.getCode()))
				{
					retryDialog();
					return;
				}

				int resultCode = postCallback(json);
				switch (resultCode)
				{
				case 0:
					// Example: a LoginURL of "a/b?Param=" becomes "a/b", and mkaLogin then
					// supplies param as a request field.
					String loginUrl = json.getString("LoginURL");
					loginUrl = loginUrl.replace("?Param=", "");
					mkaLogin(loginUrl, json);
					break;
				default:
					// Any non-zero code expects an error object that holds a message; if either is
					// missing, the JSONException path offers a retry instead.
					JSONObject error = json.getJSONObject("error");
					loginAlertMessage(error.getString("message"));
					break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				retryDialog();
			}
		}

	}

}
