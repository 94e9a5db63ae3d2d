/*
 * Shows a bundled HTML landing page in a WebView and turns taps on that page into launches of
 * NewsList. On each resume, init reloads the saved login data, wires the back button, configures
 * the WebView and picks the page by the stored language ID, seeding that ID from the login data
 * the first time. The page calls feedLandingPageClick through the JavaScript bridge named
 * "android", which builds the extras that NewsList reads. MyWebViewClient keeps bundled asset
 * pages inside the WebView, hands .mp3 links to an audio app and sends other links to an outside
 * browser.
 */
package th.ai.norlenia.mainpage.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class NewsLanding extends BaseActivity {
    private WebView web;
    private LoginDataModel loginData;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scbs_news_landing);
    }

    @Override
    protected void onResume() {
        // init runs here rather than in onCreate, so the page, listeners and WebView clients are
        // set up again each time the activity returns to the foreground, for example after
        // NewsList finishes.
        init();
        super.onResume();
    }

    @Override
    protected void init() {
        prefs = getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Parsed fresh on each call from the JSON string stored under "loginData"; the language
        // seeding below reads from it.
        loginData = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        web = (WebView)findViewById(R.id.main_web);
        back = (ImageButton)findViewById(R.id.menuBack);
        back.setOnClickListener(this);

        webConfig();
        initIconColor();

        // 999 is only the getInt default, so it marks a language ID that was never saved; only
        // then is the login value stored, and a saved value is never overwritten here. commit
        // writes synchronously, so the read just below already sees it.
        if (prefs.getInt("languageID", 999) == 999) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("languageID", loginData.getLanguageID());
            editor.commit();
        }

        // Language ID 2 loads index2.html; any other value, including one just copied from the
        // login data, loads index.html.
        if (prefs.getInt("languageID", 999) == 2) {
            web.loadUrl("file:///android_asset/news_landing/index2.html");
        } else {
            web.loadUrl("file:///android_asset/news_landing/index.html");
        }

        String  agent = web.getSettings().getUserAgentString();
        Log.i("Agent",agent);
    }

    private void initIconColor() {
        Drawable unwrappedDrawable;
        unwrappedDrawable = getResources().getDrawable(R.drawable.ic_action_back);
        Helper.getColorDrawable(unwrappedDrawable, getResources().getColor(R.color.topbartext02));
    }

    private void webConfig() {
        WebSettings settings = web.getSettings();
        // Exposes this activity to page scripts as window.android; scripts can call only methods
        // marked @JavascriptInterface, here feedLandingPageClick.
        web.addJavascriptInterface(this, "android");
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new MyWebChromeClient());
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The bundled page is reloaded without cache on each resume.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Runs on a WebView background thread, not the UI thread. The page must pass JSON with a
     * string "key" and an int "index", or a JSONException is thrown back to the bridge. Trace:
     * {"key":"Industry","index":3} gives ctrl 0, nomap false, accesskey "Industry";
     * {"key":"scbs","index":0} gives ctrl 0, nomap true and no accesskey; any other key gives ctrl
     * 1 with that key as accesskey.
     */
    @JavascriptInterface
    public void feedLandingPageClick(String keyJSON) throws JSONException {
        JSONObject jsonObject = new JSONObject(keyJSON);
        Log.d("Key", jsonObject.getString("key"));

        Intent intent = new Intent(NewsLanding.this, NewsList.class);
        intent.putExtra("from_land", true);
        intent.putExtra("type", "KS".toLowerCase());
        // NewsListFragment uses this index to choose the page title from its topic array, so it
        // must be within that array.
        intent.putExtra("index", jsonObject.getInt("index"));

        // Only the comparison is lowercased; the accesskey extra keeps the key's original case.
        if(jsonObject.getString("key").toLowerCase().equals("industry") || jsonObject.getString("key").toLowerCase().equals("industryeng")){
            intent.putExtra("ctrl", 0);
            intent.putExtra("nomap", false);
            intent.putExtra("accesskey", jsonObject.getString("key"));
        }else if(jsonObject.getString("key").toLowerCase().equals("scbs")){
            intent.putExtra("ctrl", 0);
            intent.putExtra("nomap", true);
        }else{
            intent.putExtra("ctrl", 1);
            intent.putExtra("accesskey", jsonObject.getString("key"));
        }

        startActivityForResult(intent, 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                finish();
                break;
        }
    }

    private boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme()) && path != null
                && path.startsWith("/android_asset/") && !path.contains("..");
    }

    /**
     * CATEGORY_BROWSABLE limits the match to activities that accept browsable links; if none
     * exists, the tap only logs a warning.
     */
    private void openExternalUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("Open url", url);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checked first, so an .mp3 link under /android_asset/ also goes to an audio app; the
            // match is case-sensitive and applies to the whole URL, so "a.mp3?x=1" is not caught
            // here.
            if(url.endsWith(".mp3")){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "audio/*");
                try {
                    startActivityForResult(intent, 200);
                } catch (RuntimeException e) {
                    // Covers a missing audio app and a file address that cannot be handed to another app.
                    Log.w("Open url", url);
                }
                // Returning true stops the WebView from loading the link, even when no app could
                // be started.
                return true;
            }
            if (isAssetUrl(url)) {
                // Returning false lets the WebView load the bundled page itself.
                return false;
            }
            openExternalUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs; the default error handling still runs after it.
            Log.w("Receive error", errorCode + "-" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    class MyWebChromeClient extends WebChromeClient {


        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.w("Console Msg", consoleMessage.sourceId() + ", " + consoleMessage.message() + ", " + consoleMessage.lineNumber() + ", " + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
