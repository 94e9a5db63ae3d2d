/*
 * Shows the page at the intent's "URL" extra in a JavaScript-enabled WebView, puts the optional
 * "TITLE" extra in the title text, and closes when back is tapped.
 */
package th.ai.norlenia.mainpage.share;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ai.market_anyware.ksec.R;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        mWebView = (WebView) this.findViewById(R.id.web_view);
        this.findViewById(R.id.backBtn).setOnClickListener(this);

        String url = this.getIntent().getStringExtra("URL");
        String title = this.getIntent().getStringExtra("TITLE");

        // Without a "TITLE" extra, the layout's own title text stays.
        if (title != null) {
            ((TextView) this.findViewById(R.id.titleText)).setText(title);
        }

        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // passing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(url);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
