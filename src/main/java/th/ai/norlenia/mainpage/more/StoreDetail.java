package th.ai.norlenia.mainpage.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;

/**
 * <h1>StoreDetail</h1>
 * this class represent store detail screen showing an image
 */
public class StoreDetail extends BaseActivity {

    private WebView wv;
    private TextView topbar_text;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_store_detail);
    }

    @Override
    protected void onResume() {
        // init() runs on every resume, so the views are looked up again and the image page is
        // reloaded each time the screen comes back to the front.
        init();
        super.onResume();
    }

    /**
     * this will trigger to initial and load the data
     */
    @Override
    protected void init(){
        wv = findViewById(R.id.wv);
        topbar_text = findViewById(R.id.topbar_text);
        back = findViewById(R.id.menu_1);
        topbar_text.setText(getIntent().getStringExtra("title"));

        back.setOnClickListener(this);

        String img_url = getIntent().getStringExtra("url");
        WebSettings webSettings = wv.getSettings();
        // enable JS
        webConfig(webSettings);
        // String.valueOf turns a missing "url" extra into the text "null" instead of throwing.
        // htmlEncode escapes quotes, so the value cannot close the src attribute. The image fills
        // the full width with no body margin.
        wv.loadData(
                "<body style='padding:0;margin:0;'><img src='"+TextUtils.htmlEncode(String.valueOf(img_url))+"' style='width:100%'/></body>",
                "TEXT/HTML",
                "UTF-8"
        );
    }

    private void webConfig(WebSettings w){
        w.setJavaScriptEnabled(true);
        w.setAllowFileAccess(true);
        w.setLoadsImagesAutomatically(true);
        w.setSupportZoom(false); //disable zoom
        w.setRenderPriority(WebSettings.RenderPriority.HIGH);
        w.setLoadWithOverviewMode(true);
        w.setUseWideViewPort(true);
        w.setPluginState(WebSettings.PluginState.ON);
    }

    /**
     * this will trigger when user click on button
     * @param view this is the view that user click on
     */
    @Override
    public void onClick(View view){
        // Any click closes the screen; only the back button is registered here.
        finish();
    }

}
