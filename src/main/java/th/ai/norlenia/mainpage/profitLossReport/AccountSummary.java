/*
 * Shows an account profit/loss summary page in a WebView and lets the page's JavaScript call back
 * into the activity. init reads login data, account types and the saved settings from shared
 * preferences, then sets up the views, toolbar and web view. Each onResume runs process, which
 * reloads the settings from preferences, updates the title and date text, shows a loading dialog
 * and loads the URL the view model builds. The detail, stock and setting screens share state with
 * this one through the same preferences: settings are written before those screens start and read
 * back when this one resumes.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingModel;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingService;

public class AccountSummary extends BaseActivity {

	/**
	 * One request code serves both the detail and the setting screens; onActivityResult acts on it
	 * only when the result is RESULT_OK, and the stock screen's code 100 has no case there.
	 */
	public static final int settingRequestCode = 200;
	private int orientation;
	protected AccountSummaryViewModel viewModel;
	protected ProfitLossSettingModel settingModel;
	ProfitLossSettingService settingService = new ProfitLossSettingService();
	private Toolbar toolbar;
	private TextView datePeriod;
	private TextView titleTextview;
	private WebView scrollWebView;
	private Button detailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilloss_report_account_summary);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profitloss_report_account_summary_menu, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because process runs on every resume, coming back from any screen started here re-reads
		// the settings from preferences and reloads the page.
		process();
	}

	private void setDatePeriod() {
		datePeriod.setText(viewModel.getSettingModel().datePeriodStringDisplay());
	}

	public void openDetailPage(){
		// The detail screen takes its settings from preferences, not from the intent, so they are
		// saved here before it starts.
		settingService.putSettingDataToPrefs(prefs, viewModel.getSettingModel());
		Intent intent = new Intent(this, AccountSummaryDetail.class);
		startActivityForResult(intent, settingRequestCode);
	}

	/**
	 * Methods marked JavascriptInterface are called by page scripts off the UI thread, so the work
	 * is posted with runOnUiThread.
	 */
	@JavascriptInterface
	public void reloadClick(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				process();
			}
		});
	}

	@JavascriptInterface
	public void openWinlossSummaryByStock(final String SecurityName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The model is read fresh from preferences, given the tapped security's share
				// code, and written back, so StockSummary can read that code from preferences.
				settingModel = settingService.getSettingModelFromPrefs(prefs);
				settingModel.setShareCode(SecurityName);
				settingService.putSettingDataToPrefs(prefs,settingModel);
				Intent intent = new Intent(AccountSummary.this, StockSummary.class);
				startActivityForResult(intent, 100);
			}
		});
	}

	@JavascriptInterface
	public void openErrorDialog(final String key, final String responseCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doErrorDialog(key, responseCode);
			}
		});
	}

	private void doErrorDialog(final String key, final String responseCode) {
		KSResponseMessageModel model = Helper.getResponseMessageModel(this.getBaseContext(), responseCode, key);
		// A type of -1 means no dialog is shown for this response code and key.
		if (model.getType() != -1) {
			HelperKSDialog.switchDialog(model.getType(), this, model.getMessage(), new DialogActionCallback());
		}
	}

	class DialogActionCallback implements DialogInterface {
		@Override
		public void positiveClickCallback() {
			// Pressing the positive button reruns process, which reloads the page.
			process();
		}

		@Override
		public void negativeClickCallback() {

		}

		@Override
		public void btnClickCallback(int btn_which) {

		}
	}

	protected void init()
	{
		// The order matters: the view model has to exist before preference data is put into it,
		// and prefs has to be set before the setting service reads from it.
		super.init();
		initViewModel();
		api = new Api(this);
		orientation = this.getResources().getConfiguration().orientation;
		prefs = this.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),Context.MODE_PRIVATE);
		viewModel.setAccountTypeJSONArrayDataFromPrefs(prefs);
		// The JSON stored under "loginData" is turned into a LoginDataModel by Gson and handed to
		// the setting service.
		settingService.setLoginDataModel(new Gson().fromJson(prefs.getString("loginData","NaN"), LoginDataModel.class));
		settingModel = settingService.getSettingModelFromPrefs(prefs);
		viewModel.setSettingModel(settingModel);

		// initView has to run before initScrollWebView, because it is initView that finds
		// scrollWebView.
		initView();
		initActionBar();
		initScrollWebView();
	}

	private void initView() {
		toolbar = findViewById(com.norlenia.kschat.R.id.toolbar);
		datePeriod = findViewById(R.id.datePeriod);
		titleTextview = findViewById(R.id.titleTextview);
		scrollWebView = findViewById(R.id.scrollWebView);
		detailButton = findViewById(R.id.detailButton);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetailPage();
			}
		});
	}

	protected void initViewModel()
	{
		viewModel = new AccountSummaryViewModel();
	}

	protected void process()
	{
		super.process();
		viewModel.setSettingModel(settingService.getSettingModelFromPrefs(prefs));
		titleTextview.setText(viewModel.getPageTitle());
		// SSLTolerentWebViewClient.onPageFinished closes this dialog once the load ends.
		Helper.showLoadingDialog(this);
		setDatePeriod();
		refreshURL();
	}

	protected void refreshURL(){
		String urlString = viewModel.urlLossSummaryFormSettingResult();
		scrollWebView.loadUrl(urlString);
	}

	private class SSLTolerentWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			super.onReceivedSslError(view, handler, error);
		}

		/**
		 * After a load error, any exception thrown by stopLoading or clearView is ignored, so the
		 * bundled fallback page still gets loaded.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			try {
				view.stopLoading();
			} catch (Exception e) {
			}

			try {
				view.clearView();
			} catch (Exception e) {
			}
			if (view.canGoBack()) {
				view.goBack();
			}
			view.loadUrl("file:///android_asset/scbs/html/cant-connect-to-server.html");

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Helper.closeLoadingDialog();
		}
	}

	private void initScrollWebView() {
		scrollWebView.getSettings().setJavaScriptEnabled(true);
		scrollWebView.setWebViewClient(new SSLTolerentWebViewClient());
		Helper.webConfig(scrollWebView.getSettings());
		setWebViewCookiesKS(scrollWebView);

		// Content debugging is turned on only from KITKAT up and only when AppConfig.ks_accessType
		// is 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			if (AppConfig.ks_accessType == 0) {

				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		// Page scripts reach this activity's JavascriptInterface methods through the name
		// "Android".
		scrollWebView.addJavascriptInterface(this, "Android");
	}

	private void initActionBar() {
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
		actionBar.setDisplayShowTitleEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.setting:
			openSettingPage(item);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void openSettingPage(MenuItem item){
		Intent intent = new Intent(this, Setting.class);
		startActivityForResult(intent, settingRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK) {
		    return;
		}

		switch (requestCode) {
            case settingRequestCode:
            	// Only the view model is updated here; the page itself reloads in process, which
            	// onResume runs after this result comes in.
            	viewModel.setSettingModel(settingService.getSettingModelFromPrefs(prefs));
                break;
		}
	}
}
