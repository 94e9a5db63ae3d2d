/*
 * Shows scan results through a local HTML page in a WebView instead of a native grid. initChart
 * sets up the WebView and loads the asset page. When the page finishes loading, getScanGo requests
 * the scan, and the raw JSON response is passed to the page's JavaScript loadData function. When a
 * stock is chosen, the page calls back through the "android" bridge into redirectToStockInfo,
 * which records chart params and opens StockInfo.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class ScanResultPhillips extends BaseActivity {
    WebView parser;
	ImageButton menuBack;
	Button menuSort;
	TextView title, txtPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phillip_screen_scan_scanresult);
		init();
	}
	
	protected void init() {
		api = new Api(this);
		
		params = this.getIntent().getExtras();
		prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);
		
		title = (TextView)findViewById(R.id.title);
		txtPage = (TextView)findViewById(R.id.txtPage);
		menuSort = (Button)findViewById(R.id.menuSort);
		menuBack = (ImageButton)findViewById(R.id.menuBack);
		
		parser = (WebView)findViewById(R.id.webParser);

		menuBack.setOnClickListener(this);
		
		initChart();

	}
	
	private void getScanGo() {
		// The templateName and scancode extras are read here with no presence check.
		title.setText(params.getString("templateName"));
		apiParams = new HashMap<String, Object>();
		apiParams.put("param", params.getString("scancode"));
		apiParams.put("RequestDatalist", 1);
		Helper.log(2, "Scan Code", params.getString("scancode"));
		api.scanGo(apiParams, new getScanGoCallback());
	}

	 class getScanGoCallback extends AjaxCallback<JSONObject>{
		@Override
		public void callback(String url, JSONObject jsobj, AjaxStatus status) {
			Helper.log(4,"loll0", String.valueOf(jsobj));
			// Non-200 responses are ignored, so the page keeps whatever it showed before.
			if(status.getCode()==200){
				// Pass the response as a properly escaped JS string literal
				String param = "javascript:loadData("+JSONObject.quote(jsobj.toString())+");";
				parser.loadUrl(param);
			}
	  	}
	 }
	
	private void initChart() {
		Helper.webConfig(parser.getSettings());
		setWebViewCookies(parser);
		parser.setWebChromeClient(new CusWebClient());
		parser.setWebViewClient(new CusWebViewClient());
		parser.setBackgroundColor(Color.TRANSPARENT);
		parser.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		parser.setPersistentDrawingCache(WebView.PERSISTENT_NO_CACHE);
		parser.setVerticalScrollBarEnabled(false);
		parser.setHorizontalScrollBarEnabled(false);
		// Exposes this activity's @JavascriptInterface methods to the page's script under the name
		// "android".
		parser.addJavascriptInterface(this,"android");
		parser.loadData("", "text/html", "UTF-8");
		parser.loadUrl("file:///android_asset/phillip_scanresult/scan.html");
	}
	
	class CusWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			Helper.log(4, "@@@@@@@@@ Page finish @@@@@@@@@@@@", "@#@#@#@#");
			getScanGo();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.i("ReceivedError", description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class CusWebClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			return super.onConsoleMessage(cm);
		}
	}
	
	@JavascriptInterface
	public void redirectToStockInfo(String msg){
		Helper.log(4, "@@@@@@@ redirect stock info @@@@@@@@@", msg);
		try {
			JSONObject jsobj = new JSONObject(msg);
			JSONObject charParamjsobj = jsobj.getJSONObject("FinalChartParam");
			Helper.paramsCtrlForScan.addSpecialParam(charParamjsobj.getJSONObject("chartParam"), charParamjsobj.getString("dataChartPeriod"));
			Helper.paramsCtrlForScan.hasSpecialParam = true;
			Intent intent = new Intent(this, StockInfo.class);
			intent.putExtra("stockId", Integer.parseInt(jsobj.getString("StockId")));
			intent.putExtra("fromScanResult", true);
			startActivityForResult(intent, 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.menuBack:
				finish();
				break;
		}
	}

}
