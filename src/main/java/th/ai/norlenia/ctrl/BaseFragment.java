/*
 * Base fragment that the app's screens extend, giving them lifecycle wiring, default no-op
 * listener callbacks to override, and shared session handling against the server. Server JSON
 * replies go through postCallback, which maps the success flag and login status to a code and may
 * show the session dialog or erase stored credentials; checkSession wraps that for ajax callbacks.
 * Login, logout and upgrade flows read and write the static prefs, which must already hold a
 * SharedPreferences before any of them runs. Call order matters: onAttach binds the host activity
 * as BaseActivityListener, and onCreate builds flurry and handler before onStart and the delayed
 * tasks use them.
 */
package th.ai.norlenia.ctrl;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import io.socket.SocketIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.RealVoice.OnRealVoiceStateChange;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.service_model.LoginServiceModel;
import th.ai.norlenia.mainpage.favorite.FavouriteList;

/**
 * Each listener interface is implemented with an empty or false-returning method, so a subclass
 * overrides only the callbacks it needs and can pass this as the listener for any view.
 */
public class BaseFragment extends Fragment implements
		OnClickListener, AdapterView.OnItemClickListener, OnItemLongClickListener,
		OnTouchListener, TextWatcher, OnGestureListener, SocketCallBack, OnRealVoiceStateChange {

	public static final String TAG = "BaseFragment";
	/**
	 * Being static, one slot is shared by every instance of every subclass; this class only reads
	 * it, through this.dialog in showOverQuotaDialog, and the local variable in retryDialog
	 * shadows it without setting it.
	 */
	public static AlertDialog dialog; // for check if have another dialog popup
										// between receive exception text

	protected Flurry flurry;
	/**
	 * Built with no Looper argument in onCreate, so it binds to the thread running onCreate, and
	 * the delayed process() calls and the touch-guard reset run on that thread.
	 */
	protected Handler handler;
	protected Bundle params = new Bundle();
	/**
	 * Static, so the list is shared across all fragments; whichever fragment stops first
	 * disconnects and forgets every socket in it.
	 */
	protected static List<SocketIO> socketList = new ArrayList<>();
	protected View view = null;
	protected LayoutInflater inflater;

	protected Socket socket;
	/**
	 * Overwritten by each login or logout call, so it holds only the parameters of the latest
	 * request started from this fragment.
	 */
	protected Map<String, Object> apiParams = new HashMap<>();
	protected static SharedPreferences prefs;
	protected LoginServiceModel loginServiceModel;
	protected GestureDetector gesture;
	protected Api api;
	protected BaseActivityListener activityCallback;
	/**
	 * True during the one-second window after an accepted touch; checkIsMonkey sets it and the
	 * delayed task in setDelayUntilMonkeyCanTouch clears it.
	 */
	protected boolean onMonkeyStop = false;

	/**
	 * override function onStop
	 */
	@Override
	public void onStop() {
		// flurry is set in onCreate, which always runs before onStop, so it is not null here; the
		// shared socket list is emptied on every stop, so a subclass must register its sockets
		// again when it becomes visible.
		flurry.endSession();
		closeAllSocket();
		super.onStop();
	}

	/**
	 * override function onStart
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with endSession in onStop, so each visible period of the fragment forms one
		// session.
		flurry.startSession();
	}

	/**
	 * override function onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getActivity already returns the host here because onAttach runs before onCreate; these
		// objects exist before super.onCreate so subclasses calling super first can rely on them.
		flurry = new Flurry(getActivity());
		handler = new Handler();
		loginServiceModel = new LoginServiceModel(getActivity());
		super.onCreate(savedInstanceState);
	}

	/**
	 * override function onAttach
	 * @param activity
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Casting on every attach makes a host that lacks BaseActivityListener fail at once with
		// its name in the message, rather than later when reloadApp or another callback is needed.
		initActivityCallback();
	}

	/**
	 * initial callback from activity
	 */
	protected void initActivityCallback() {
		try {
			activityCallback = (BaseActivityListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement BaseActivityListener");
		}
	}

	/**
	 * close all socket
	 */
	protected void closeAllSocket() {
		// Null and already disconnected entries are skipped, but the clear below drops them all,
		// so the next start begins with an empty list.
		for (SocketIO socket : socketList) {
			if (socket != null && socket.isConnected()) {
				socket.disconnect();
			}
		}
		socketList.clear();
	}

	/**
	 * check postcallback and return type of error.
	 *
	 * @param jsonObject
	 * @return 0 if jsonObject is true or has no success flag, 1 when a relogin
	 *         dialog is shown, 4 on wrong user or password, else 2
	 * @throws JSONException
	 */
	protected int postCallback(JSONObject jsonObject) throws JSONException {

		// Trace: {"data":1} has no flag, so 0; {"success":false,"loginStatus":"WrongUser"} erases
		// credentials and returns 4; {"Success":false,"LoginStatus":"Other"} returns 2. A missing
		// message key under a matched status makes getString throw JSONException to the caller.
		if (jsonObject.has("success") || jsonObject.has("Success")) {
			if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
				return 0;
			}
			if (jsonObject.has("Success") && jsonObject.getBoolean("Success")) {
				return 0;
			}
			// The lowercase loginStatus key wins; LoginStatus is looked at only when loginStatus
			// is absent, and each branch reads the message key of the same casing.
			if (jsonObject.has("loginStatus")) {
				if (jsonObject.getString("loginStatus").equals("LoginIsNotUpToDate")) {
					relogin();
					return 1;
				} else if (jsonObject.getString("loginStatus").equals("OverLoginQuota")) {
					showOverQuotaDialog(jsonObject.getString("message"));
					return 1;
				} else if (jsonObject.getString("loginStatus").equals("NotLogin")) {
					showOverQuotaDialog(jsonObject.getString("message"));
					return 1;
				} else if (jsonObject.getString("loginStatus").equals("WrongUser")
						|| jsonObject.getString("loginStatus").equals("WrongPassword")) {
					// commit writes synchronously, so a login started right after this finds empty
					// username and password.
					Editor editor = prefs.edit();
					editor.remove("username");
					editor.remove("password");
					editor.commit();
					return 4;
				}

			} else if (jsonObject.has("LoginStatus")) {
				if (jsonObject.getString("LoginStatus").equals("LoginIsNotUpToDate")) {
					relogin();
					return 1;
				} else if (jsonObject.getString("LoginStatus").equals("OverLoginQuota")) {
					showOverQuotaDialog(jsonObject.getString("Message"));
					return 1;
				} else if (jsonObject.getString("LoginStatus").equals("NotLogin")) {
					showOverQuotaDialog(jsonObject.getString("Message"));
					return 1;
				} else if (jsonObject.getString("LoginStatus").equals("WrongUser")
						|| jsonObject.getString("LoginStatus").equals("WrongPassword")) {
					Editor editor = prefs.edit();
					editor.remove("username");
					editor.remove("password");
					editor.commit();
					return 4;
				}
			}

			// Reached for a false flag with no status key or with a status not listed above.
			return 2;
		} else {
			return 0;
		}

	}

	/**
	 * A new session dialog appears only when neither BaseActivity.dialog nor the shared static
	 * dialog is showing, so a burst of failed replies yields one popup; its text is looked up
	 * inside showKSOverQuotaDialog.
	 */
	public void showOverQuotaDialog(String message) {
		if (BaseActivity.dialog != null && BaseActivity.dialog.isShowing()) {
		} else if (this.dialog != null && this.dialog.isShowing()) {
		} else {
			showKSOverQuotaDialog();
		}
	}

	/**
	 * Not cancelable, so the user must pick: Retry calls process() again and Cancel only closes
	 * the dialog.
	 */
	protected void retryDialog() {
		Builder errDialog = new Builder(getActivity());
		errDialog.setTitle("Connection error").setMessage("Please check your network connection").setCancelable(false)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						process();
					}
				}).setNegativeButton("Cancel", null);
		AlertDialog dialog = errDialog.create();
		dialog.show();
	}

	/**
	 * Hook that a subclass overrides to run its main request; the retry dialog and both login
	 * paths call it, the latter 2000 ms after a successful login.
	 */
	protected void process() {
	}

	public void onClick(View v) {
	}

	/**
	 * Hook with no body here; a subclass overrides it to take a JSON result.
	 */
	public void setData(JSONObject jsonObject) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {
	}

	protected void init() {
	}

	/**
	 * No silent re-login happens here; the user sees the session-timeout dialog and its positive
	 * button leads to logoutKS.
	 */
	protected void relogin() {
		showKSOverQuotaDialog();
	}

	/**
	 * The loading dialog opened by ksecLogin is closed first on every reply. Only HTTP 200 with
	 * success true and no isVerify key stores cookies and login data and reruns process after 2000
	 * ms; success true with isVerify present does nothing more, and a non-200 code or success
	 * false opens the retry dialog.
	 */
	class LoginCallback extends AjaxCallback<JSONObject> {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			Helper.closeLoadingDialog();
			if (status.getCode() == 200) {
				try {
					if (object.getBoolean("success")) {
						if (!object.has("isVerify")) {
							api.keepCookies(status.getCookies(), status.getHeaders());
							initLoginDataModel(object);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									process();
								}
							}, 2000);
						}
					} else {
						retryDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				retryDialog();
			}
		}

	}

	/**
	 * Login KSecurity
	 */
	private void ksecLogin() {
		// Api is created on first use and then reused; the loading dialog shown here is closed by
		// LoginCallback.
		apiParams = prepareLoginParam();
		Helper.showLoadingDialog(getActivity());
		if (api == null) {
			api = new Api(getActivity());
		}
		api.ksecLogin(apiParams, new LoginCallback());
	}

	/**
	 * Started from the host activity with request code 100, so the result reaches the activity's
	 * onActivityResult, unlike the upgrade dialogs, which start through the fragment.
	 */
	public void showAddFav(String id, String name) {
		Intent intent = new Intent(getActivity(), FavouriteList.class);
		intent.putExtra("stock_id", id);
		intent.putExtra("stock_name", name);
		getActivity().startActivityForResult(intent, 100);
	}

	// set upgrade dialog
	public void initUpgradeDialog() {
		showUpgradeDialogKS();
	}

	/**
	 * Initial login customer model saved in Shared preference
	 *
	 * @param resultJson
	 * @throws JSONException
	 */
	private void initLoginDataModel(JSONObject resultJson) throws JSONException {
		// Needs loginCount, data.RightGroup and data.VirtualRight, and for each right daysExpire,
		// Expire and RelateFrom; any missing key throws before prefs is touched. Example:
		// VirtualRight {"PriceAlert":{"daysExpire":30,...}} gives one map entry "PriceAlert" with
		// dayExpire 30.
		LoginDataModel loginDataModel = new LoginDataModel(resultJson);
		JSONObject dataJson = resultJson.getJSONObject("data");
		JSONObject rightList = dataJson.getJSONObject("VirtualRight");
		int loginCount = resultJson.getInt("loginCount");
		int rightGroup = dataJson.getInt("RightGroup");
		Iterator<String> iterator = rightList.keys();
		HashMap<String, VirtualRightListModel> virtualList = new HashMap<>();
		while (iterator.hasNext()) {
			String virtualRightName = iterator.next();
			JSONObject virtulObject = rightList.getJSONObject(virtualRightName);
			VirtualRightListModel rightListModel = new VirtualRightListModel();
			rightListModel.setName(virtualRightName);
			rightListModel.setDayExpire(virtulObject.getInt("daysExpire"));
			rightListModel.setExpire(virtulObject.getString("Expire"));
			rightListModel.setRelateFrom(virtulObject.getString("RelateFrom"));
			virtualList.put(virtualRightName, rightListModel);
		}
		loginDataModel.setLoginCount(loginCount);
		loginDataModel.setRightGroup(rightGroup);
		loginDataModel.setVirtualRightList(virtualList);
		// Gson serializes the whole model into loginData, replacing any earlier value;
		// showKS...DialogMessage callers take their LoginDataModel, and its right list, from such
		// stored data.
		Editor editor = prefs.edit();
		Gson gson = new Gson();
		editor.putString("loginData", gson.toJson(loginDataModel));
		editor.commit();
	}

	// prepare parameter for login
	private HashMap<String, Object> prepareLoginParam() {
		// Device details travel as one JSON string under LoginOption while credentials stay
		// top-level; a JSONException while filling the option is only printed, so any fields put
		// before it are still sent.
		HashMap<String, Object> params = new HashMap<>();
		JSONObject defaultLoginOption = new JSONObject();
		try {
			defaultLoginOption.put("uid", Helper.getDeviceID(getActivity()));
			defaultLoginOption.put("os", Helper.getVersion());
			defaultLoginOption.put("device", "Android");
			defaultLoginOption.put("deviceToken", Helper.getDeviceToken(getActivity()));
			defaultLoginOption.put("broker", "KS".toLowerCase());
			defaultLoginOption.put("appVersion", getString(AppConfig.appVersionID));
			defaultLoginOption.put("appPlatform", getString(R.string.app_platform));
			defaultLoginOption.put("model",
					getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
			defaultLoginOption.put("UniqueID", Helper.getUniqueID(getActivity()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("LoginOption", defaultLoginOption.toString());
		params.put("username", prefs.getString("username", ""));
		params.put("password", prefs.getString("password", ""));
		params.put("encrypt", 1);
		// Only the key names are logged, so the values, including the password, stay out of the
		// log.
		Log.i("Login params", params.keySet().toString());
		return params;
	}

	/**
	 * Two-step login. The first POST goes to the LoginURL stored in prefs; on a true success or
	 * Success it takes the LoginURL from the reply and posts the whole first reply as param. The
	 * second reply must give postCallback 0 and success true to store cookies and login data and
	 * rerun process; a reply with no flag passes postCallback but then getBoolean throws, which is
	 * only logged.
	 */
	private void brokeLogin() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("username", prefs.getString("username", ""));
		param.put("password", prefs.getString("password", ""));
		param.put("uid", Helper.getDeviceID(getActivity()));
		param.put("os", Helper.getVersion());
		param.put("device", "Android");
		param.put("deviceToken", Helper.getDeviceToken(getActivity()));
		param.put("broker", "KS".toLowerCase());
		param.put("appVersion", getString(AppConfig.appVersionID));
		param.put("appPlatform", getString(R.string.app_platform));
		param.put("model", getString(R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
		param.put("UniqueID", Helper.getUniqueID(getActivity()));

		Log.i("Login params", param.keySet().toString());
		Log.i("Login url", prefs.getString("LoginURL", ""));
		final AQuery aq = new AQuery(getActivity());
		AjaxCallback callback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.e("return Status", status.getCode() + " : " + status.getMessage());
				if (status.getCode() == 200) {
					try {
						Log.e("Login return data", json.toString());
						if ((json.has("success") && json.getBoolean("success"))
								|| (json.has("Success") && json.getBoolean("Success"))) {
							// Login 2nd
							String url2 = json.getString("LoginURL");
							// Every occurrence of ?Param= is removed, not only a trailing one.
							url2 = url2.replace("?Param=", "");
							Log.e("Login 2nd Url", url2.toString());
							apiParams = new HashMap<>();
							apiParams.put("param", json);
							aq.ajax(url2, apiParams, JSONObject.class, new AjaxCallback<JSONObject>() {
								@Override
								public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
									if (status.getCode() == 200) {
										try {
											if (postCallback(jsonObject) == 0) {
												Helper.log(2, TAG, "Login callback data : " + jsonObject.toString());
												if (jsonObject.getBoolean("success")) {
													api.keepCookies(status.getCookies(), status.getHeaders());
													LoginDataModel loginDataModel = new LoginDataModel(jsonObject);
													loginDataModel = new LoginDataModel(jsonObject);
													Editor editor = prefs.edit();
													Gson gson = new Gson();
													editor.putString("loginData", gson.toJson(loginDataModel));
													editor.commit();
													handler.postDelayed(new Runnable() {
														@Override
														public void run() {
															process();
														}
													}, 2000);
												}
											}
										} catch (JSONException e) {
											Helper.log(4, TAG, "Post Login : " + e.getMessage());
										}
									} else {
										retryDialog();
									}
								}
							});
						}
					} catch (JSONException ee) {
						ee.printStackTrace();
					}
				} else {
					retryDialog();
				}
			}
		};

		// setSSF is static on AjaxCallback, so the factory stays in place for later requests made
		// through AjaxCallback as well as this one.
		AjaxCallback.setSSF(SelfSignedCertsSSLSocketFactory.getSocketFactory());
		aq.ajax(prefs.getString("LoginURL", ""), param, JSONObject.class, callback);
	}

	private void phillipLogin() {

	}

	/**
	 * Removing cookie_key leaves setWebViewCookies nothing to copy; the host activity then reloads
	 * the app.
	 */
	private void reloginWithCookie() {
		Editor editor = prefs.edit();
		editor.remove("cookie_key");
		editor.commit();
		Api.clearCookies();
		activityCallback.reloadApp();

	}

	/**
	 * This function will check currently session, does still login or not. in
	 * parameter 1st is statusData from ajaxCallback in parameter 2nd is jsonData
	 * from postCallback
	 *
	 * @param status
	 * @param jsonData
	 */
	public boolean checkSession(AjaxStatus status, JSONObject jsonData) {
		// True only for HTTP 200 with postCallback returning 0; the side effects of postCallback,
		// such as dialogs or erased credentials, still occur when false is returned, and a
		// JSONException also yields false.
		boolean check = false;
		if (status.getCode() == 200) {
			try {
				if (postCallback(jsonData) == 0) {
					check = true;
				} else {
					// relogin part will handle at postCallback
					check = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			check = false;
		}

		return check;
	}

	/**
	 * cookie_key holds comma-separated names; each becomes name=cookie_val_<name>;
	 * domain=cookie_domain, with the text "null" for a missing value. Example: "a,b" sets two
	 * cookies on Api.BASE_URL_CTRL. An empty cookie_key leaves the WebView's cookies untouched.
	 */
	protected void setWebViewCookies(WebView web) {

		if (!prefs.getString("cookie_key", "").equals("")) {

			// Called on both paths; the older path needs the instance before its
			// CookieSyncManager.getInstance().sync() calls.
			CookieSyncManager.createInstance(getActivity());

			// From Lollipop on only session cookies are dropped, one flush persists the set, and
			// this WebView may take third-party cookies; older versions drop every cookie and sync
			// after each one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptCookie(true);
				CookieManager.getInstance().removeSessionCookie();
				String[] keyList = prefs.getString("cookie_key", "").split(",");
				for (int i = 0; i < keyList.length; i++) {
					String cookie1 = keyList[i] + "="
							+ prefs.getString("cookie_val_" + keyList[i], "null") + "; domain="
							+ prefs.getString("cookie_domain", "null");
					CookieManager.getInstance().setCookie(Api.BASE_URL_CTRL, cookie1);
				}
				CookieManager.getInstance().flush();
				CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
			} else {
				CookieManager.getInstance().removeAllCookie();
				String[] keyList = prefs.getString("cookie_key", "").split(",");
				for (int i = 0; i < keyList.length; i++) {
					String cookie1 = keyList[i] + "="
							+ prefs.getString("cookie_val_" + keyList[i], "null") + "; domain="
							+ prefs.getString("cookie_domain", "null");
					CookieManager.getInstance().setCookie(Api.BASE_URL_CTRL, cookie1);
					CookieSyncManager.getInstance().sync();
				}
			}

		}
	}

	/**
	 * The icon's current drawable is replaced by Helper's tinted copy, using the color resolved
	 * from the resource id.
	 */
	public void changeImageButtonColor(ImageView view, int colorResourceId) {
		view.setImageDrawable(Helper.getColorDrawable(view.getDrawable(), getResources().getColor(colorResourceId)));
	}

	/**
	 * Every gesture callback returns false, so the base class consumes no gesture event.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
		return false;
	}

	public void setSocketState(boolean isConnected) {
	}

	/**
	 * One negative button with no listener, so pressing it only closes the alert.
	 */
	public void dismissDialog(String msg) {
		Builder alert = new Builder(getActivity());
		alert.setMessage(msg).setNegativeButton("Dismiss", null);;
		alert.create().show();
	}

	/**
	 * Same as dismissDialog but the button label comes from the agree_th string resource.
	 */
	public void agreeDialog(String msg) {
		Builder alert = new Builder(getActivity());
		alert.setMessage(msg).setNegativeButton(getResources().getString(R.string.agree_th), null);;
		alert.create().show();
	}

	/**
	 * Show Over-Quota Dialog when auto login have an error
	 */
	public void showKSOverQuotaDialog() {
		// Looks up the SESSION_TIMEOUT message for CLI-APP in the ksecResponseMessage JSON saved
		// in prefs; if that text does not parse, the exception is only printed and no dialog
		// appears. The positive button logs out and the negative one does nothing.
		try {
			JSONObject json = new JSONObject(prefs.getString("ksecResponseMessage", ""));
			KSResponseMessageModel responseModel = Helper.getResponseMessageModel("SESSION_TIMEOUT", "CLI-APP", json);
			HelperKSDialog.switchDialog(0, getActivity(), responseModel.getMessage(),
					new th.ai.ksec.login2phrase.DialogInterface() {

						@Override
						public void positiveClickCallback() {
							logoutKS();
						}

						@Override
						public void negativeClickCallback() {
						}

						@Override
						public void btnClickCallback(int type) {
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On HTTP 200 the sign-out flag is set, stored cookies and both cookie stores are cleared and
	 * the host reloads the app; any other code only closes the loading dialog.
	 */
	public void logoutKS() {
		apiParams = new HashMap<String, Object>();
		Helper.showLoadingDialog(getActivity());
		try {
			api.logout(apiParams, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					Helper.closeLoadingDialog();
					if (status.getCode() == 200) {
						KSConfig.IS_SIGNOUT = true;
						Editor editor = prefs.edit();
						// The value under password_demo is moved into password and password_demo
						// is emptied; example: password_demo "x" leaves password "x" and
						// password_demo "".
						editor.putString("password", prefs.getString("password_demo", ""));
						editor.putString("password_demo", "");
						editor.remove("cookie_key");
						editor.remove("ks_cookie_key");
						editor.commit();
						Api.clearCookies();
						Api.clearKSCookies();
						activityCallback.reloadApp();
					}
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show upgrading right to customer when login customer does not use some
	 * feature
	 */
	public void showUpgradeDialogKS() {
		// ksIsCusLogin defaults to true, so with the key absent the CUST_RESERVED message is shown
		// and the positive button does nothing; only a stored false selects FEATURE_RESERVED and
		// opens OpenAccount with fromDialog true and request code 100.
		String type = "CUST_RESERVED";
		if (!prefs.getBoolean("ksIsCusLogin", true)) {
			type = "FEATURE_RESERVED";
		}
		KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(getActivity(), type,
				"CLI-APP");
		HelperKSDialog.switchDialog(responseMessageModel.getType(), getActivity(), responseMessageModel.getMessage(),
				new th.ai.ksec.login2phrase.DialogInterface() {

					@Override
					public void positiveClickCallback() {
						if (!prefs.getBoolean("ksIsCusLogin", true)) {
							Intent intent = new Intent(getActivity(), OpenAccount.class);
							intent.putExtra("fromDialog", true);
							startActivityForResult(intent, 100);
						}
					}

					@Override
					public void negativeClickCallback() {
					}

					@Override
					public void btnClickCallback(int type) {
					}

				});
	}

	/**
	 * check user login has enough right to use.
	 *
	 * @param rightList
	 *            all of right of login user
	 * @param rights
	 *            special right you want to check
	 * @return return "true" when user has all of special rights
	 */
	private boolean isUserNotRightToUsed(HashMap<String, VirtualRightListModel> rightList, String[] rights) {
		// Returns true when every listed right exists with daysExpire above zero, or when either
		// argument is null; false at the first missing or expired right. Example: A with 5 days
		// and B with 0 gives false; an empty array gives true.
		if (rightList != null && rights != null) {
			for (int i = 0; i < rights.length; i++) {
				if (!rightList.containsKey(rights[i])) {
					return false;
				} else {
					if (rightList.get(rights[i]).getDayExpire() <= 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * show dialog for upgrading stock alert right
	 *
	 * @param loginDataModel
	 */
	public void showKSStockAlertDialogMessage(LoginDataModel loginDataModel) {
		// No dialog appears when the user holds all seven rights unexpired. Otherwise a
		// non-customer login whose realtime is not isAllow gets FEATURE_RESERVED and an
		// OpenAccount button; everyone else sees PRICE_RESERVED with a positive button that does
		// nothing. getRealtime is read only when ksIsCusLogin is false.
		final boolean notFreeuser;
		String type = "PRICE_RESERVED";
		final String[] stockVirtualRight = { "PriceAlert", "VolumeAlert", "ResearchAlert", "NewsAlert",
				"CoActionAlert", "FinStatementAlert", "DocumentAlert" };
		if (isUserNotRightToUsed(loginDataModel.getVirtualRightList(), stockVirtualRight)) {
			return;
		}
		if (!prefs.getBoolean("ksIsCusLogin", true)
				&& !loginDataModel.getRealtime().equals("isAllow")) {
			notFreeuser = false;
			type = "FEATURE_RESERVED";
		} else {
			notFreeuser = true;
		}
		KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(getActivity(), type, "CLI-APP");
		HelperKSDialog.switchDialog(responseMessageModel.getType(), getActivity(), responseMessageModel.getMessage(),
				new th.ai.ksec.login2phrase.DialogInterface() {

					@Override
					public void positiveClickCallback() {
						if (!notFreeuser) {
							Intent intent = new Intent(getActivity(), OpenAccount.class);
							intent.putExtra("fromDialog", true);
							startActivityForResult(intent, 100);
						}
					}

					@Override
					public void negativeClickCallback() {
					}

					@Override
					public void btnClickCallback(int type) {
					}

				});
	}

	/**
	 * show dialog for upgrading favorite right
	 */
	public void showKSFavoriteAlertDialogMessage(LoginDataModel loginDataModel) {
		// Same decision as the stock alert dialog, over these six rights.
		final boolean notFreeuser;
		String type = "PRICE_RESERVED";
		final String[] stockVirtualRight = { "ResearchAlert", "NewsAlert", "CoActionAlert", "FinStatementAlert",
				"DocumentAlert", "BrokerStrategyAlert" };
		if (isUserNotRightToUsed(loginDataModel.getVirtualRightList(), stockVirtualRight)) {
			return;
		}
		if (!prefs.getBoolean("ksIsCusLogin", true)
				&& !loginDataModel.getRealtime().equals("isAllow")) {
			notFreeuser = false;
			type = "FEATURE_RESERVED";
		} else {
			notFreeuser = true;
		}
		KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(getActivity(), type, "CLI-APP");
		HelperKSDialog.switchDialog(responseMessageModel.getType(), getActivity(), responseMessageModel.getMessage(),
				new th.ai.ksec.login2phrase.DialogInterface() {

					@Override
					public void positiveClickCallback() {
						if (!notFreeuser) {
							Intent intent = new Intent(getActivity(), OpenAccount.class);
							intent.putExtra("fromDialog", true);
							startActivityForResult(intent, 100);
						}
					}

					@Override
					public void negativeClickCallback() {
					}

					@Override
					public void btnClickCallback(int type) {
					}

				});
	}

	/**
	 * show dialog for upgrading market right
	 *
	 * @param loginDataModel
	 */
	public void showKSMarketAlertDialogMessage(LoginDataModel loginDataModel) {
		// Same decision as the stock alert dialog, over these five rights, with MARKET_RESERVED as
		// the default message.
		final boolean notFreeuser;
		String type = "MARKET_RESERVED";
		final String[] stockVirtualRight = { "MarketSummaryAlert", "InvesTypeTradAlert", "FirstTradingDayAlert",
				"BrokerStrategyAlert", "FundFlowAccumAlert" };
		if (isUserNotRightToUsed(loginDataModel.getVirtualRightList(), stockVirtualRight)) {
			return;
		}
		if (!prefs.getBoolean("ksIsCusLogin", true)
				&& !loginDataModel.getRealtime().equals("isAllow")) {
			notFreeuser = false;
			type = "FEATURE_RESERVED";
		} else {
			notFreeuser = true;
		}

		KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(getActivity(), type, "CLI-APP");
		HelperKSDialog.switchDialog(responseMessageModel.getType(), getActivity(), responseMessageModel.getMessage(),
				new th.ai.ksec.login2phrase.DialogInterface() {

					@Override
					public void positiveClickCallback() {
						if (!notFreeuser) {
							Intent intent = new Intent(getActivity(), OpenAccount.class);
							intent.putExtra("fromDialog", true);
							startActivityForResult(intent, 100);
						}
					}

					@Override
					public void negativeClickCallback() {
					}

					@Override
					public void btnClickCallback(int type) {
					}

				});
	}

	/**
	 * show dialog for upgrading advance right
	 *
	 * @param loginDataModel
	 */
	public void showKSAdvanceAlertDialogMessage(LoginDataModel loginDataModel) {
		// Same decision again with one right and ADVANCE_RESERVED as the default message.
		final boolean notFreeuser;
		String type = "ADVANCE_RESERVED";
		final String[] stockVirtualRight = { "ScanTemplateAlertGbl" };
		if (isUserNotRightToUsed(loginDataModel.getVirtualRightList(), stockVirtualRight)) {
			return;
		}
		if (!prefs.getBoolean("ksIsCusLogin", true)
				&& !loginDataModel.getRealtime().equals("isAllow")) {
			notFreeuser = false;
			type = "FEATURE_RESERVED";
		} else {
			notFreeuser = true;
		}

		KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(getActivity(), type, "CLI-APP");
		HelperKSDialog.switchDialog(responseMessageModel.getType(), getActivity(), responseMessageModel.getMessage(),
				new th.ai.ksec.login2phrase.DialogInterface() {

					@Override
					public void positiveClickCallback() {
						if (!notFreeuser) {
							Intent intent = new Intent(getActivity(), OpenAccount.class);
							intent.putExtra("fromDialog", true);
							startActivityForResult(intent, 100);
						}
					}

					@Override
					public void negativeClickCallback() {
					}

					@Override
					public void btnClickCallback(int type) {
					}

				});
	}

	/**
	 * returns true when a touch came within a second of the previous one, so
	 * rapid repeated touches can be ignored
	 */
	protected boolean checkIsMonkey() {
		// Blocked touches do not extend the window. Example: touches at 0 ms, 400 ms and 1100 ms
		// return false, true and false.
		if (onMonkeyStop) {
			return true;
		} else {
			onMonkeyStop = true;
			setDelayUntilMonkeyCanTouch();
			return false;
		}
	}

	/**
	 * reset Flag onMonkeyStop after 1 second
	 */
	private void setDelayUntilMonkeyCanTouch() {
		// Runs through handler, so the flag resets only once that thread processes the queued task
		// after 1000 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onMonkeyStop = false;
			}
		}, 1000);
	}

	/**
	 * Ends the whole host activity, not only this fragment.
	 */
	protected void closeAttachedActivity() {
		getActivity().finish();
	}

	/**
	 * Hook with no body here, for subclasses to override.
	 */
	public void onResumeFromBotTab(){

	}

	@Override
	public void onRealVoiceTurnOn() {
		// Do nothing here.
		// Please modify in child fragment instead.
	}

	@Override
	public void onRealVoiceTurnOff() {
		// Do nothing here.
		// Please modify in child fragment instead.
	}

}
