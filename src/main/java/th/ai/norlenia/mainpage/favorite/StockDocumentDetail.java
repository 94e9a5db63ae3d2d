/*
 * Shows one document inside a WebView through the Google Docs viewer, with the list view from the
 * shared layout hidden. The document URL arrives in the intent extras together with the stock
 * names and the document title. init wires the views and header texts, then process loads the
 * viewer; any click handled by onClick closes the activity.
 */
package th.ai.norlenia.mainpage.favorite;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class StockDocumentDetail extends BaseActivity {

    private ListView list;
    private TextView stockFullName, stockName, title;
    private ImageView backbtn;
    private WebView wv;

    String doc_path;
    Api api;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_stock_document_list);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        list = (ListView) findViewById(R.id.listView1);
        backbtn = (ImageButton) findViewById(R.id.btnBack);

        stockFullName = (TextView) findViewById(R.id.stockFullName);
        stockName = (TextView) findViewById(R.id.stockName);
        title = (TextView) findViewById(androidx.media.R.id.title);
        wv = (WebView) findViewById(R.id.webView1);
        params = getIntent().getExtras();
        list.setVisibility(View.GONE);
        wv.setVisibility(View.VISIBLE);

        Helper.webConfig(wv.getSettings());
        wv.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setWebViewClient(new WebViewClient() {

            // Links followed inside the page load in the same WebView; returning true marks the
            // URL as handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv.loadUrl(url);
                return true;
            }
        });
        backbtn.setOnClickListener(this);
        stockName.setText(params.getString("stockName"));
        stockFullName.setText(params.getString("stockFullName"));
        title.setText(params.getString("docName"));
        doc_path = params.getString("url");
        process();
    }

    @Override
    protected void process() {
        // Uri.encode escapes the document URL, so characters such as "?" and "&" stay inside the
        // url parameter instead of splitting the viewer's query.
        wv.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(this.doc_path));
    }

    @Override
    public void onClick(View v) {
        // Every click, from the back button or any other view using this listener, falls to
        // default and finishes the activity.
        switch (v.getId()) {

            default:
                finish();
                break;

        }
    }


}
