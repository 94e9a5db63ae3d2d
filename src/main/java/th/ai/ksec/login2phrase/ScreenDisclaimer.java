/*
 * Shows the bundled terms page on first run and records the user's answer. The page calls back
 * through the JavaScript interface: agreeClick stores isFirstTime as false and opens
 * MainLoginActivity, while disagreeClick just closes the screen. When isFirstTime is already
 * false, the web view is hidden and no page loads.
 */
package th.ai.ksec.login2phrase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class ScreenDisclaimer extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_discliamer);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        params = getIntent().getExtras();
        initTerm2Use();
    }

    /**
     * Loads an empty page, then sets the clients and settings before the terms page loads. The
     * interface is registered under both "android" and "Android", so the page's script can call
     * either name.
     */
    private void initTerm2Use() {
        webView = (WebView) findViewById(R.id.webView);
        Helper.webConfig(webView.getSettings());
        webView.setBackgroundColor(0x00000000);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setPersistentDrawingCache(View.DRAWING_CACHE_QUALITY_AUTO);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.addJavascriptInterface(this, "android");

        webView.loadData("", "text/html", "UTF-8");


        WebSettings webSettings = webView.getSettings();
        webView.addJavascriptInterface(this,"android");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();

        webView.addJavascriptInterface(this, "Android");

        // isFirstTime defaults to true, which matches the check in PreLoginActivity.switchView.
        if(prefs.getBoolean("isFirstTime",true)){
            webView.loadUrl("file:///android_asset/scbs/html/ksterms.html");
        }else {
            webView.setVisibility(View.GONE);
        }



    }

    /**
     * The page's JavaScript calls this off the UI thread, so the prefs write and navigation are
     * posted to the UI thread; commit stores the flag before the next screen opens.
     */
    @JavascriptInterface
    public void agreeClick() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstTime",false);
            editor.commit();
                redirectToMainLoginActivity();
            }
        });

    }

    private void redirectToMainLoginActivity() {
        startActivity(new Intent(this, MainLoginActivity.class));
        finish();
    }

    /**
     * Also posted to the UI thread; isFirstTime stays unchanged, so the terms appear again on the
     * next launch.
     */
    @JavascriptInterface
    public void disagreeClick() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               finish();
            }
        });
    }



    /**
     * Logs each page console message as a warning, then keeps the default handling.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.w("Console Msg", consoleMessage.sourceId() + ", " + consoleMessage.message() + ", " + consoleMessage.lineNumber() + ", " + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }
    }
    /**
     * An empty client still keeps link navigation inside this web view instead of handing URLs to
     * another app.
     */
    class MyWebViewClient extends WebViewClient {
    }



}
