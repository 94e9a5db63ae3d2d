/*
 * Shows one stock's bid/offer chart in a WebView and carries the app's stored session cookies into
 * it. onCreate sets the layout and then calls init, which reads the intent extras, copies the
 * cookies, configures the WebView, builds the chart URL through Api, loads it and sets the title.
 * The back button closes the screen with result code 500.
 */
package th.ai.norlenia.mainpage.favorite;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.Date;

import org.apache.http.cookie.Cookie;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class BidOfferHistory extends BaseActivity {

	private Bundle params;
	private WebView webview;
	private ImageButton btnBack;
	private TextView title;
	private String stockName,url;
	private Helper helper;
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_favorite_bidofferhistory);
		init();
	}

	@Override
	protected void init() {
		api = new Api(this);
		helper = new Helper();
		title = (TextView) findViewById(R.id.title);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		params = this.getIntent().getExtras();

		// When the cookie list is empty this block is skipped, so the WebView's existing cookies
		// are kept instead of being cleared.
		if(!Api.Cookies.isEmpty()){
			// On below line we are initialize our web view manager.
			CookieSyncManager.createInstance(this);
			// on below line we are creating a new variable cookie manager .
			CookieManager cookieManager = CookieManager.getInstance();
			// on below line we are removing all cookie.
			cookieManager.removeAllCookie();
			for (Cookie cookie : Api.Cookies) {
				// A cookie named a with value 1 and domain host becomes "a=1; domain=host", set
				// against Api.BASE_URL_CTRL.
				String val = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				// on below line we are setting host name and cookie to our cookie manager.
				cookieManager.setCookie(Api.BASE_URL_CTRL, val);
				// on below line we are syncing the cookies for our web view.
				CookieSyncManager.getInstance().sync();
			}
		}

		progress = (ProgressBar)findViewById(R.id.progress);

		webview = (WebView) findViewById(R.id.chart);
		final WebSettings settings = webview.getSettings();
		webview.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
		webview.setHorizontalScrollBarEnabled(false);
		// A scale of 0 leaves the initial zoom to the WebView's default.
		webview.setInitialScale(0);
		webview.setVerticalScrollBarEnabled(false);
		// Page scripts can call this activity's exposed methods through the name "activity", which
		// works because JavaScript is enabled below.
		webview.addJavascriptInterface(this, "activity");
		webview.setBackgroundColor(0x00000000);
		
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The current time in milliseconds is passed as a string, so each load gives a different
		// argument. A missing "stockId" extra reads as 0.
		url = api.getBidOfferChart(params.getString("url"), params.getInt("stockId"),""+new Date().getTime());

		Helper.log(Log.INFO, "Fund URL", url);
		webview.loadUrl(url);
		
		try {
			// A missing "stockName" falls back to "", so the title becomes " Bid/Offer".
			stockName = params.getString("stockName", "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
			stockName = "";
		}
		title.setText(stockName + " Bid/Offer");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnBack) {
			// The caller receives result code 500 when this screen closes.
			this.setResult(500);
			this.finish();
		}
	}
}
