/*
 * Shows one web page, whose URL is passed in through the fragment arguments, in a WebView with
 * JavaScript enabled. The page loads as soon as the view is created.
 */
package com.norlenia.kschat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.norlenia.kschat.R;

import timber.log.Timber;

public class WebviewFragment extends Fragment {
    private String webUrl;
    private WebView webView;

    public WebviewFragment() {
    }

    public static WebviewFragment newInstance(String param1) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("webUrl", param1);
        Timber.d("newInstance webUrl: " + param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fragment arguments are restored on recreation, so webUrl survives without separate
            // saved-state handling.
            webUrl = getArguments().getString("webUrl");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //before this, the onAttach(context) is called
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reloads each time the view is recreated, for example after returning from the
        // back stack.
        webView.loadUrl(webUrl);
        Timber.d("onCreateView webUrl: " + webUrl);
        return view;
    }
}
