/*
 * A WebView that hands its setup to WebViewUtil together with its own chrome client, and marks
 * itself ready once page load progress reaches 100. Whenever it pauses it saves its state into a
 * process-wide enum holder. Readiness can also be set from outside through setWebViewReady.
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norlenia.mkachart.util.WebViewUtil;

public class BaseWebView extends WebView {

    /**
     * The Handler posts to the looper of the thread that constructs the view.
     */
    protected final Handler handler = new Handler();

    private boolean isWebViewReady = false;

    private WebViewUtil webViewUtil;
    public BaseWebView(Context context) {
        super(context);
        initChart();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChart();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initChart();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initChart();
    }

    /**
     * Called from every constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    protected void initChart(){
        webViewUtil = new WebViewUtil();
        webViewUtil.configChart(this,new CusWebClient());
    }

    private class CusWebClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a full 100 sets the flag; the client never resets it, only setWebViewReady can.
            if(newProgress == 100){
                isWebViewReady = true;
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }


    /**
     * There is one bundle for the whole process: each save replaces it with a fresh bundle, so
     * getBundle returns the state of the last paused view, or null before any pause.
     */
    protected enum WebViewStateHolder {

        INSTANCE;

        private Bundle bundle;

        public void saveWebViewState(WebView webView) {
            bundle = new Bundle();
            webView.saveState(bundle);
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    @Override
    public void onPause() {
        // State is saved before the WebView itself is paused.
        WebViewStateHolder.INSTANCE.saveWebViewState(this);
        super.onPause();
    }

    public boolean isWebViewReady() {
        return isWebViewReady;
    }

    public void setWebViewReady(boolean _isWebViewReady) {
        this.isWebViewReady = _isWebViewReady;
    }

}
