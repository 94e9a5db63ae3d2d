/*
 * Records an open-account event through MixPanelUtil, opens the account-opening page in an
 * external app, and closes itself from onCreate. init sets up a WebView for a countdown event page
 * from the app server and exposes this activity to its JavaScript. Only links with the same host
 * and scheme as the server stay inside the WebView. The OK button reads the Realtime right's days
 * to expiry from the stored loginData and may drop the event from it. It then closes, opens
 * MainActivity, or runs the same InitStock and postUpdate stock-loading sequence as OTP, which
 * share the dialog field.
 */
package th.ai.ksec.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AsyncProcessCallBack;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

public class OpenAccount extends BaseActivity {

    protected WebView webView;
    protected Button okBtn;
    protected ImageButton menuBack;
    protected ProgressDialog dialog;
    protected LoginDataModel login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_open_account);
        redirectToOpenAccount();

    }

    private void redirectToOpenAccount() {
        MixPanelUtil.getInstance().sendOpenAccount(OpenAccount.this);
        // Finishing right after starting the external view keeps this activity off the back stack.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.securities-broker.example/open-account")));
        finish();
    }

    @Override
    protected void init() {
        api = new Api(this);
        params = getIntent().getExtras();
        // Expects loginData saved by an earlier login. With nothing stored, Gson receives an empty
        // string and yields null.
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        webView = (WebView) findViewById(R.id.webView);
        okBtn = (Button) findViewById(R.id.okBtn);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
        okBtn.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        initWebViewSetting();
        setWebViewCookies(webView);
        String url = Api.BASE_URL_CTRL + "/BrokerLogin/EventPage/KS/CountDown/default.aspx?AutoSend=true";
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuBack:
                finish();
                break;
            case R.id.okBtn:
                checkExpireDate(getExpireDateFromModel());
                break;
        }
    }

    /**
     * Scans every right and keeps the daysExpire of the last entry named Realtime, returning 0.0
     * when there is none. The cast holds because Gson reads untyped JSON numbers as Double.
     * Example: a Realtime right with daysExpire 3 gives 3.0.
     */
    protected Double getExpireDateFromModel() {
        Double expDay = 0.0;

        List<HashMap<String, Object>> rightsList = login.getRightsList();
        for (int i = 0; i < rightsList.size(); i++) {
            HashMap<String, Object> rights = rightsList.get(i);
            if (rights.get("Name").toString().equals("Realtime")) {
                expDay = (Double) rights.get("daysExpire");
            }
        }
        return expDay;
    }

    /**
     * The annotation also makes this method callable from page JavaScript through the "activity"
     * object registered below.
     */
    @JavascriptInterface
    public void initWebViewSetting() {
        webviewSetting(webView);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Make sure links to the app's server open inside the app; other
        // links open in an external browser
        webView.setWebViewClient(new eventWebViewClient(webView));
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes this activity to JavaScript as "activity".
        webView.addJavascriptInterface(this, "activity");
        webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    class eventWebViewClient extends WebViewClient {

        private WebView webview;

        public eventWebViewClient(WebView webview) {
            this.webview = webview;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            if (isAppServerUrl(url)) {
                webview.loadUrl(url);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Always true, so the WebView never loads the URL by itself: app-server links are
            // reloaded explicitly and others go to an external app.
            return true;
        }

        /**
         * Compares host and scheme case-insensitively and ignores port and path. A missing host or
         * scheme counts as not the app server.
         */
        private boolean isAppServerUrl(String url) {
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(Api.BASE_URL_CTRL);
            String host = target.getHost();
            String scheme = target.getScheme();
            return host != null && host.equalsIgnoreCase(base.getHost())
                    && scheme != null && scheme.equalsIgnoreCase(base.getScheme());
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }
    }

    /**
     * Every branch ends in checkStockUpdate. The event is removed unless expDay is above 0 and at
     * most 5. Example: 3 keeps the event, while 0 or 6 removes it.
     */
    protected void checkExpireDate(Double expDay) {
        if (expDay > 5) {
            removeEventPage();
            checkStockUpdate();
        } else if (expDay <= 0) {
            removeEventPage();
            checkStockUpdate();
        } else {
            checkStockUpdate();
        }
    }

    /**
     * Clears the event on the in-memory model and rewrites loginData, so later reads of the stored
     * login data no longer carry it.
     */
    private void removeEventPage() {
        login.setEvent(null);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("loginData", new Gson().toJson(login));
        editor.commit();
    }

    private void checkStockUpdate() {
        // When opened from the profile page or from a dialog, the activity only closes and skips
        // navigation and stock loading.
        if (params != null && params.getBoolean("fromProfilePage", false)) { //fromProfilePage
            finish();
        } else if (params != null && params.getBoolean("fromDialog", false)) { //fromDialog
            finish();
        } else {
            boolean isFirstLoad = prefs.getBoolean("isFirstLoad", true);
            int dataBaseVersion = prefs.getInt("DB_VERSION", 0);
            if (!isFirstLoad && dataBaseVersion >= 3) { //default isFirstLoad is true, default database version is 0.
                // Unlike OTP, this path returns 200 and passes no extra to MainActivity.
                // postUpdate still returns 500 after loading stock.
                setResult(200);
                Intent intent = new Intent(this, MainActivity.class);

                startActivityForResult(intent, 100);
                finish();
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                // As in OTP, DB_VERSION is raised now while isFirstLoad turns false only on
                // completion, so an unfinished load repeats.
                editor.putInt("DB_VERSION", 3); //set database version
                editor.commit();
                new InitStock().execute();
            }
        }
    }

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
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

        @Override
        public void onComplete(int code, String message) {

            if (dialog.isShowing()) {
                dialog.cancel();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstLoad", false);
            editor.commit();

            // Next to Home
            setResult(500);
            Intent intent = new Intent(OpenAccount.this, MainActivity.class);
            startActivityForResult(intent, 100);
            finish();
        }

        @Override
        public void onProcess(int proccess) {

            dialog.setProgress(proccess);
        }

        @Override
        public void onError(int code, String msg) {

            // Errors get the titled dialog, and isFirstLoad is left unchanged.
            showErrorDialog(msg);
        }
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OpenAccount.this);
        builder.setTitle(Helper.getDialogTitleText(this)).setPositiveButton(getString(R.string.ok), null);

        builder.setMessage(message).create().show();
    }

    private class InitStock extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the dialog and the stock load when the activity is already finishing.
                    if (!isFinishing()) {
                        dialog = new ProgressDialog(OpenAccount.this);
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
}
