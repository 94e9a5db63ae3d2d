/*
 * Shows the page whose address comes in the "URL" argument in a pull-to-refresh web view, titled
 * with that address. Links tapped in the page load in the same view and update the title, and the
 * back button pops this fragment.
 */
package th.ai.norlenia.mainpage.inbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import th.ai.norlenia.ctrl.BaseFragment;

public class WebviewFragment extends BaseFragment{

    String url;
    PullToRefreshWebView pullWebView;
    private WebView webView;
    private TextView pageTitle;
    private ImageButton btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.webview_frag, container, false);
        init_();
        return view;
    }

    private void init_() {
        // The fragment needs arguments holding a "URL" string; the address is loaded exactly as
        // given.
        url = getArguments().getString("URL");
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        pageTitle = (TextView) view.findViewById(R.id.pageTitle);
        pullWebView = (PullToRefreshWebView) view.findViewById(R.id.main_web);
        webView = pullWebView.getRefreshableView();

        btnBack.setOnClickListener(this);

        webView.loadUrl(url);
        titleSetting(url);
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are fetched from the network rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        webView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnBack : getActivity().getSupportFragmentManager().popBackStack(); break;
        }
    }

    private void titleSetting(String url){
        String title = url.replace("http://","").replace("https://","").replace("www.","");
        pageTitle.setText(title);
    }

    /**
     * Loading the address itself and returning true keeps navigation inside this view and lets the
     * title follow each link.
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String message) {
            view.loadUrl(message);
            titleSetting(message);
            return true;
        }
    }
}
