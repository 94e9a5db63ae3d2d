/*
 * Activity that shows a conditions page in a WebView next to three check boxes that act as a
 * single choice, plus an OK button. The checked box sets currentActive, and OK routes on that
 * value: it either opens another activity, or, for "later", checks the days left on the Realtime
 * right. That path may first show a server message and then makes sure stock data is loaded before
 * MainActivity starts. The login model is read from and written back to shared preferences under
 * loginData. Stock loading runs InitStock, which shows a progress dialog on the main thread and
 * starts postUpdate, whose callbacks drive the progress bar and the hand-off to MainActivity.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AsyncProcessCallBack;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class LimitageUsage extends BaseActivity{

	private WebView webView;

	private CheckBox currentCustomerCb;
		private CheckBox openAccountCb;
		private CheckBox laterCb;

	private Button okBtn;

	/**
	 * 0 means existing customer, 1 open account and 2 later; the value starts at 0.
	 */
	private int currentActive = 0;


	private LoginDataModel login;
	private ProgressDialog dialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.ksec_limitage_usage);
      init();
  }

	@Override
	protected void init(){


		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

		// Must be parsed before any choice is processed, because removeEventPage and
		// getExpireDateFromModel both read it.
		login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

		initLayout();
		// Runs after initLayout so that the listeners attach to views that have already been
		// found.
		initLayoutEvent();
		initLimitageUsage();

	}

	private void initLimitageUsage(){
		webView = (WebView)findViewById(R.id.webView);
		webviewSetting(webView);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new eventWebViewClient(webView));
		webView.setWebChromeClient(new WebChromeClient());
		// Exposes this activity to scripts on the loaded page under the name activity.
		webView.addJavascriptInterface( this, "activity" );
		webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		webView.loadUrl(Api.BASE_URL_CTRL + "/extension/broker/ks/authenmapping/condition.aspx");




	}





	private void initLayout(){
		currentCustomerCb = (CheckBox)findViewById(R.id.ksCurrentCustomer);
		openAccountCb = (CheckBox)findViewById(R.id.openAccount);
		laterCb = (CheckBox)findViewById(R.id.later);
		okBtn = (Button)findViewById(R.id.okBtn);
	}

	private void initLayoutEvent(){
		okBtn.setOnClickListener(this);
		currentCustomerCb.setOnClickListener(this);
		openAccountCb.setOnClickListener(this);
		laterCb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()){
				case R.id.okBtn:
					process();
					break;
				default:
					setActiveCheckBox(v.getId());
			}
	}

	@Override
	protected void process(){
			if(currentActive == 1){
				// Every child activity uses request code 100, and onActivityResult closes this
				// screen when a child returns result code 200.
				startActivityForResult(new Intent(LimitageUsage.this, OpenAccount.class), 100);
			}else if(currentActive == 0){
				removeEventPage();
				startActivityForResult(new Intent(LimitageUsage.this, VerifyID.class), 100);
			}else if(currentActive == 2){
				checkExpireDate(getExpireDateFromModel());
			}
	}

	private void checkExpireDate(Double expireDay) {

		// More than 5 days, or none left, shows the server message first, and its OK button then
		// calls checkStockUpdate. A value above 0 and up to 5 skips the message and keeps the
		// event. For example, 3.0 goes straight on, while 6.0 or 0.0 clears the event and shows
		// the message.
		if(expireDay > 5){

			removeEventPage();
			getMessageLoginLater();

		}else if(expireDay <= 0){

			removeEventPage();
			getMessageLoginLater();

		}else{
			checkStockUpdate();
		}

	}

	private void removeEventPage() {
		login.setEvent(null);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("loginData", new Gson().toJson(login));
		// commit writes synchronously, so the cleared event is stored before the next screen
		// starts.
		edit.commit();
	}

	private void getMessageLoginLater() {

		api.ksecGetMessageLoginLater(new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				// With no JSON reply no dialog appears, so checkStockUpdate is never reached on
				// this path.
				if(json == null){
					return;
				}

				try {

					String message = json.getString("Message");
					showDialogLoginLater(message);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showDialogLoginLater(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LimitageUsage.this);
		builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkStockUpdate();

			}

		});

		builder.setMessage(message).create().show();
	}

	private void checkStockUpdate() {
		Boolean isFirstLoad = prefs.getBoolean("isFirstLoad", true);

		// Loads stock when this is the first load or the stored version is below 3. The version is
		// written before loading starts, but isFirstLoad is cleared only in postUpdate.onComplete,
		// so a first load that never completes runs again on the next visit.
		if(isFirstLoad || prefs.getInt("DB_VERSION", 0) < 3){
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("DB_VERSION", 3);
			edit.commit();

			new InitStock().execute();
		}else{
			// Result code 500 is set for the calling activity before control passes to
			// MainActivity.
			setResult(500);
			Intent intent = new Intent(LimitageUsage.this, MainActivity.class);
			startActivityForResult(intent, 100);
			this.finish();
		}
	}

	private  Double getExpireDateFromModel() {

		Double daysExpire = 0D;
		List<HashMap<String,Object>> parsedRights = login.getRightsList();
		// The last right named Realtime wins. With no such right the result stays 0, which
		// checkExpireDate treats as expired. The cast requires the stored value to be a Double.
		for ( int i=0; i<parsedRights.size(); i++ ) {
			HashMap<String,Object> parsedRight = parsedRights.get(i);
			if ( parsedRight.get( "Name" ).toString().equals( "Realtime" )) {

				daysExpire = (Double)parsedRight.get("daysExpire");

			}
		}

		return daysExpire;
	}

	private void setActiveCheckBox(int id){
		// All three boxes are cleared before the clicked one is checked, so at most one stays
		// checked. An unknown id leaves all three unchecked and currentActive unchanged.
		currentCustomerCb.setChecked(false);
		openAccountCb.setChecked(false);
		laterCb.setChecked(false);

		switch (id){
			case R.id.ksCurrentCustomer:
				currentActive = 0;
				currentCustomerCb.setChecked(true);
				break;
			case R.id.openAccount:
				currentActive = 1;
				openAccountCb.setChecked(true);
				break;
			case R.id.later:
				currentActive = 2;
				laterCb.setChecked(true);
				break;
		}
	}

	class eventWebViewClient extends WebViewClient {
		private WebView webview;

		public eventWebViewClient(WebView webview){
			this.webview = webview;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
			}
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 200){
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs api.initStock with itself as the progress callback. It relies on InitStock having
	 * created dialog before it starts.
	 */
	class postUpdate extends AsyncTask<String, String, String> implements AsyncProcessCallBack {

		@Override
		protected String doInBackground(String... params) {
			try {
				api.initStock(this);
			} catch (Exception e) {

				e.printStackTrace();
				dialog.dismiss();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
		}

		@Override
		public void onComplete(int code, String message) {
			if(dialog.isShowing()){
				dialog.cancel();
			}

			SharedPreferences.Editor editor = prefs.edit();
			// Because isFirstLoad is cleared only here, later visits skip loading only after a
			// load has fully completed.
			editor.putBoolean("isFirstLoad", false);
			editor.commit();

			setResult(500);
			Intent intent = new Intent(LimitageUsage.this, MainActivity.class);
			startActivityForResult(intent, 100);
			finish();
		}

		@Override
		public void onProcess(int progress) {
			dialog.setProgress(progress);

		}

		@Override
		public void onError(int code, String message) {

			showErrorDialog(message);
		}

	}

	private void showErrorDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(LimitageUsage.this);
		builder.setTitle(Helper.getDialogTitleText(this)).setPositiveButton(getString(R.string.ok), null);
		builder.setMessage(message).create().show();

	}

	private class InitStock extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {

			// Builds the dialog on the main thread through the inherited handler, and only when
			// the activity is not finishing; postUpdate then does the loading itself.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(!isFinishing()){
						dialog = new ProgressDialog(LimitageUsage.this);
						dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						dialog.setCancelable(false);
						dialog.setTitle(R.string.initial);
						dialog.setMessage("Initial stock data, Please Wait.");
						// The bar runs from 0 to 100, and onProcess sets its value directly.
						dialog.setMax(100);
						dialog.show();

						new postUpdate().execute();
					}
				}
			});

			return true;
		}
	}

}
