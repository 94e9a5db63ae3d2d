/*
 * Shows a web page inside the app. On creation it inflates the webview layout, reads a URL string
 * from the launching intent's "KEY_BLOG_ID" extra and loads it in a WebView with JavaScript turned
 * on.
 */
package com.norlenia.kschat.lib.oatricelibrary.customtab.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.norlenia.kschat.R;

public class WebviewActivity extends AppCompatActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mWebView = findViewById(R.id.web_view);
        String blogUrl = getIntent().getStringExtra("KEY_BLOG_ID");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(blogUrl);
    }
}
