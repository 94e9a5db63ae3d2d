/*
 * Prepares a WebView to host a bundled chart page. It applies settings that enable JavaScript,
 * file access and DOM storage, makes the view transparent and software-rendered without scroll
 * bars, and exposes this object to page scripts as android. It then loads the page from the app's
 * assets. Content debugging is switched on only for debuggable apps on KitKat or later. webConfig
 * is static and can be applied to any WebSettings on its own.
 */
package com.norlenia.mkachart.util;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

    public void configChart(WebView mChartWebView, WebChromeClient client) {
        WebSettings webSettings = mChartWebView.getSettings();
        webConfig(webSettings);
        mChartWebView.setWebChromeClient(client);
        // Alpha zero makes the WebView background transparent, so whatever lies behind shows
        // through the page.
        mChartWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        mChartWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mChartWebView.setPersistentDrawingCache(0); // View.PERSISTENT_NO_CACHE, which SDK 35 no longer declares
        mChartWebView.setVerticalScrollBarEnabled(false);
        mChartWebView.setHorizontalScrollBarEnabled(false);
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.KITKAT && (mChartWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The interface is added before the page loads, so the page's scripts find the android
        // object when they run.
        mChartWebView.addJavascriptInterface(this, "android");
        mChartWebView.loadData("", "text/html", "UTF-8");

        mChartWebView.loadUrl("file:///android_asset/chart-v2/index.html");
    }

    public static void webConfig(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
    }
}
