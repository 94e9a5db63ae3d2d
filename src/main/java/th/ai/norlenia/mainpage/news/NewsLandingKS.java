/*
 * Fragment that shows the bundled news_landing_ksec page in a WebView and passes the server base
 * URL to it as the "url" query parameter. onCreateView inflates the layout into the inherited view
 * field, then init builds the Api helper, handler, prefs and login data, configures the WebView,
 * calls setWebViewCookies and loads the page. MyWebViewClient lets the WebView load only bundled
 * asset URLs itself and sends every other link to an outside browser. MyWebChromeClient logs page
 * console output.
 */
package th.ai.norlenia.mainpage.news;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class NewsLandingKS extends BaseFragment {
    private LoginDataModel loginData;
    private WebView kslanding;
    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // init reads the inherited view field, so the inflate must come before it.
        view = inflater.inflate(R.layout.webview_fragment, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        handler = new Handler();
        prefs = getActivity().getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        loginData = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        kslanding = (WebView)view.findViewById(R.id.main_web);
        webConfig();
        // Called after webConfig and before loadUrl, so whatever it sets on this WebView is in
        // place before the first page request.
        setWebViewCookies(kslanding);
        // The base URL is appended without encoding; the query is not part of the URI path, so
        // isAssetUrl still treats this page as a bundled asset.
        kslanding.loadUrl("file:///android_asset/news_landing_ksec/index.html?url="+Api.BASE_URL_CTRL);
    }

    protected void webConfig() {
        WebSettings settings = kslanding.getSettings();
        // Registers this fragment as window.android for page scripts; scripts can call only
        // methods marked @JavascriptInterface.
        kslanding.addJavascriptInterface(this, "android");
        kslanding.setWebViewClient(new MyWebViewClient());
        kslanding.setWebChromeClient(new MyWebChromeClient());
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // Scripts in file: pages may not read content from other origins, while file access stays
        // on so the bundled assets can load.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
    }

    private boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme()) && path != null
                && path.startsWith("/android_asset/") && !path.contains("..");
    }

    /**
     * Starts any activity that accepts a browsable VIEW intent for the URL; if none exists, only a
     * warning is logged.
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
            // Returning false keeps bundled pages inside this WebView; returning true below stops
            // the WebView from loading the external link itself.
            if (isAssetUrl(url)) {
                return false;
            }
            openExternalUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only logs; the default handling still runs.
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
