/*
 * Shows a profit/loss detail page in a WebView and lets the user email that report. init sets up
 * the setting service, views, toolbar and web view; each onResume runs process, which re-reads
 * account types and settings from shared preferences, picks the page title, and loads the URL the
 * view model builds. Page scripts call in through the "Android" interface to store or prompt for a
 * default email, show error dialogs or reload. A confirmed email sends a request through Api, and
 * the response is shown with a dialog looked up by the response code and the key from getApiKey.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingService;
import th.ai.norlenia.ctrl.view.ScrollWebView;

public class AccountSummaryDetail extends BaseActivity {

	AccountSummaryDetailViewModel viewModel;
	ProfitLossSettingService settingService = new ProfitLossSettingService();
	private Toolbar toolbar;
	private TextView titleTextview;
	private ScrollWebView scrollWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profilloss_report_detail);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profitloss_report_detail_menu, menu);
		return true;
	}

    /**
     * prefs is set before the setting service reads login data from it, and initView comes before
     * initScrollWebView, which uses the web view that initView finds.
     */
    @Override
    protected void init(){
        super.init();
        initViewModel();
        api = new Api(this);
        prefs = this.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),Context.MODE_PRIVATE);
        settingService.setLoginDataModel(new Gson().fromJson(prefs.getString("loginData","NaN"), LoginDataModel.class));
        initView();
        initActionBar();
        initScrollWebView();
    }

	protected void initViewModel() {
		viewModel = new AccountSummaryDetailViewModel();
	}

    @Override
    protected void onResume(){
        super.onResume();
        process();
    }

	/**
	 * The URL comes from the settings held in the view model, so process sets those settings
	 * first.
	 */
	private void refreshURL() {
		String urlString = viewModel.urlWinLossDetailFormSettingResult();
		scrollWebView.loadUrl(urlString);
	}

	private void initScrollWebView() {
		scrollWebView.getSettings().setJavaScriptEnabled(true);
		scrollWebView.setWebViewClient(new SSLTolerentWebViewClient());
		Helper.webConfig(scrollWebView.getSettings());
		setWebViewCookiesKS(scrollWebView);
		// Content debugging is turned on only from KITKAT up and only when the app is built with
		// FLAG_DEBUGGABLE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Page scripts call this activity's JavascriptInterface methods through the name
		// "Android", on a non-UI thread, which is why each of them posts its work with
		// runOnUiThread.
		scrollWebView.addJavascriptInterface(this, "Android");
	}

	@JavascriptInterface
	public void openEmailDialog(final String email) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The email from the page becomes the default before the dialog opens, since
				// openSendMailDialog shows nothing when there is no default; a null menu item is
				// passed because that method does not use it.
				viewModel.setDefultEmail(email);
				openSendMailDialog(null);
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

	@JavascriptInterface
	public void reloadClick(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				process();
			}
		});
	}

	private void doErrorDialog(final String key, final String responseCode) {
		KSResponseMessageModel model = Helper.getResponseMessageModel(this.getBaseContext(), responseCode, key);
		if (model.getType() != -1) {
			HelperKSDialog.switchDialog(model.getType(), this, model.getMessage(), new DialogActionCallback());
		}
	}

	@JavascriptInterface
	public void initDefaultEmail(final String email) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewModel.setDefultEmail(email);
			}
		});
	}

	class DialogActionCallback implements th.ai.ksec.login2phrase.DialogInterface {
		@Override
		public void positiveClickCallback() {
			process();
		}

		@Override
		public void negativeClickCallback() {

		}

		@Override
		public void btnClickCallback(int btn_which) {

		}
	}

	protected void process() {
		super.process();
		viewModel.setAccountTypeJSONArrayDataFromPrefs(prefs);
		viewModel.setSettingModel(settingService.getSettingModelFromPrefs(prefs));
		// When the account type id is 0 the title is taken from the account type list: the entry
		// at index 0 if the last account type id is also 0, otherwise the entry for the last id.
		// For example, 0 and 0 calls setPageTitleFromJSONArrayData(0); a nonzero account type id
		// leaves the title as the view model already has it.
		if(viewModel.getSettingModel().getAccountTypeId() == 0){
			if(viewModel.getSettingModel().getLastAccountTypeId() == 0){
				viewModel.setPageTitleFromJSONArrayData(0);
			}else{
				viewModel.setPageTitleFromJSONArrayDataFromLast();
			}
		}
		refreshURL();
		titleTextview.setText(viewModel.getPageTitle());
	}

	private void initView() {
		toolbar = findViewById(com.norlenia.kschat.R.id.toolbar);
		titleTextview = findViewById(R.id.titleTextview);
		scrollWebView = findViewById(R.id.scrollWebView);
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
		case R.id.letter:
			openSendMailDialog(item);
			break;
		case R.id.setting:
			openSettingPage(item);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

    private void openSendMailDialog(MenuItem item) {
	    // With no default email (null or empty), the dialog never opens, until the page calls
	    // initDefaultEmail or openEmailDialog.
	    if(viewModel.getDefultEmail() == null || viewModel.getDefultEmail().isEmpty()) return;
        // The text box starts with the default email and can be edited; its text is read only when
        // the positive button is pressed.
        final EditText edittext = new EditText(this);
        edittext.setText(viewModel.getDefultEmail());
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(com.shockwave.pdfium.R.string.app_name))
                .setMessage(getResources().getString(R.string.sendding_to_email))
                .setPositiveButton(R.string.agree_th, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                        sendingDateToEmail(edittext.getText().toString(), dialog);
                    }
                })
                .setNegativeButton(R.string.disagree_th, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int whichButton) {
                    }
                })
                .setView(edittext)
                .show();
    }

	/***
	 * Sending Date To Email
	 */
	private void sendingDateToEmail(String text, android.content.DialogInterface dialog) {
		// An empty address stops here, before any parameters are built or any request is sent.
		if (text.isEmpty()) {
			dismissDialog("Empty Email");
			return;
		}
		// The request parameters go into apiParams, which sendingWinLossDetail reads, so they have
		// to be set before that call.
		apiParams = viewModel.getApiParamToSendingToEmail(text);
		// The loading dialog is closed in onReceiveAfterSendWinLossDetail.onSuccess.
		Helper.showLoadingDialog(this);
		sendingWinLossDetail();
		dialog.dismiss();
	}

	protected void sendingWinLossDetail() {
		api.SendWinLossDetail(apiParams, new onReceiveAfterSendWinLossDetail());
	}

    /********************************* [Callback] ****************************************/
    class onReceiveAfterSendWinLossDetail extends BaseAjaxCallback<JSONObject> {
        @Override
        public void onSuccess(String url, JSONObject object, AjaxStatus status) {
            super.onSuccess(url, object, status);
            Helper.closeLoadingDialog();
            // optString gives an empty string when "responseCode" is missing, and that code is
            // looked up with the key from getApiKey.
            KSResponseMessageModel model = Helper.getResponseMessageModel(AccountSummaryDetail.this, object.optString("responseCode"), getApiKey());
            if (model.getType() != -1) {
                HelperKSDialog.switchDialog(model.getType(), AccountSummaryDetail.this, model.getMessage(), new DialogActionCallback());
            }
        }
    }

	/***
	 * setting on click
	 */
	protected void openSettingPage(MenuItem item) {
		Intent intent = new Intent(this, Setting.class);
		// The extra tells Setting that it was opened from the detail screen.
		intent.putExtra("isFromDetail", true);
		// This activity has no onActivityResult, so the new settings take effect through process
		// when onResume runs.
		startActivityForResult(intent, 200);
	}

	/**
	 * Key used to look up the response message after the email request.
	 */
	protected String getApiKey() {
		return "KSEC-SENDEMAIL";
	}

    private class SSLTolerentWebViewClient extends WebViewClient {

		@Override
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
			// On a load error the page is stopped and cleared, the view goes back if it can, and
			// then the bundled error page is loaded; exceptions from stopLoading and clearView are
			// ignored so that this step still runs.
			view.loadUrl("file:///android_asset/scbs/html/cant-connect-to-server.html");

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
