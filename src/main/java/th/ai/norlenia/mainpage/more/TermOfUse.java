/*
 * Shows the terms of use from a bundled HTML asset in a WebView and lets the page's own buttons
 * call back into this activity through a JavaScript bridge registered as "android". init wires the
 * views, configures the WebView and then loads the asset. When a page finishes loading, the page's
 * hideBtn function is run unless the launching extras contain "showButton". Agreeing stores
 * is_first as false in the config preferences and opens MainLogin, while disagreeing or pressing
 * back closes the screen.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.scbs.login.MainLogin;

/**
 * <h1>TermOfUse</h1>
 * this will represent Term of Use
 */
public class TermOfUse extends BaseActivity {

    public static final String TAG = "TermOfUse";

    private ImageButton menuBack;
    private TextView title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_termofuse);
        init();
    }

    @Override
    protected void init() {
        // api, prefs and params are fields inherited from BaseActivity. params holds the launching
        // intent's extras, so that intent must carry extras, because they are read here and again
        // in onPageFinished.
        api = new Api(this);
        prefs = getSharedPreferences(
                getString(R.string.config_key),
                MODE_PRIVATE
        );
        params =  getIntent().getExtras();
        menuBack = findViewById(R.id.menuBack);
        webView = findViewById(R.id.webView);
        title = findViewById(R.id.title);

        title.setText(params.getString("title"));

        menuBack.setOnClickListener(this);
        initWebConfig();
        initIconColor();

        // Loaded after initWebConfig, so the client and the bridge are already in place when this
        // page's scripts run.
        webView.loadUrl("file:///android_asset/scbs/html/ksterms.html");

    }

    private void initWebConfig() {
        Helper.webConfig(webView.getSettings());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new CusWebViewClient());
        // Exposes the public methods marked with JavascriptInterface to page script as
        // window.android, for example android.SCBSagreeClick().
        webView.addJavascriptInterface(this, "android");
        webView.loadData("", "text/html", "UTF-8");
    }

    class CusWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            // Only the presence of the key matters; its value is never read.
            if(!params.containsKey("showButton")) {
                webView.loadUrl("javascript:hideBtn();");
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private void initIconColor() {
         Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.nav_icon));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menuBack) {
            // Result code 200 goes back to a caller that started this screen for a result.
            setResult(200);
            finish();
        }
    }

    @JavascriptInterface
    public void SCBSagreeClick() {
            // Bridge methods are called on a WebView background thread, so the preference and
            // activity work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("is_first", false);
                    // commit writes synchronously, so the flag is stored before this screen
                    // finishes.
                    ed.commit();

                    Intent intent = new Intent(TermOfUse.this, MainLogin.class);
                    startActivityForResult(intent, 100);
                    finish();

                }
            });
    }

    @JavascriptInterface
    public void disagreeClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
