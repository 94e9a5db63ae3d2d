/*
 * Opens a payment page in a WebView and closes once the page reports its outcome. The URL comes
 * from the "payment_url" intent extra, and because init() runs in onResume the page is reloaded on
 * every resume. When a loaded URL contains "success", the page's HTML is written to the console
 * with a "_STATE_" prefix. CustomChromWeb then reads that message and finishes the activity,
 * setting result 200 only when the text also contains "true".
 */
package th.ai.norlenia.mainpage.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class PaymentPage extends BaseActivity
{
	WebView wv;
	String pay_url;
	Intent intent ;
	ImageButton backbtn;
	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_store_detail);
	}
	@Override
	protected void onResume() {
		// Runs before super.onResume and on every resume, so returning to this screen reloads the
		// payment URL from the start.
		init();
		super.onResume();
	}
	
	@Override
	protected void init() {
		intent = getIntent();
		pay_url = intent.getStringExtra("payment_url");
		wv = (WebView) findViewById(R.id.wv);
		backbtn = (ImageButton)findViewById(R.id.menu_1);
		backbtn.setOnClickListener(this);
		wv.setWebViewClient(new CusTomWebView());
		wv.setWebChromeClient(new CustomChromWeb());
		webConfig(wv.getSettings());
		String url = pay_url ;
		Helper.log(0, "Url", url);
		wv.loadUrl(url);
	}

	
	private void webConfig(WebSettings s)
	{
		// JavaScript must stay enabled, because the outcome check relies on injecting a
		// console.log script.
		s.setJavaScriptEnabled(true);
		s.setLoadsImagesAutomatically(true);
		s.setSupportZoom(false);
		s.setRenderPriority(WebSettings.RenderPriority.HIGH);
		s.setUseWideViewPort(true); // support fitting page
		s.setPluginState(WebSettings.PluginState.ON);
	}
	
	class CusTomWebView extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			wv.loadUrl(url);
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if(url.indexOf("success") > -1){
				Log.d("ConsoleMessage[Success]",url);
				// Sends the whole document's HTML to the console prefixed with "_STATE_", which
				// CustomChromWeb then picks up.
				view.loadUrl("javascript:console.log('_STATE_'+document.getElementsByTagName('html')[0].innerHTML);");	
			}
			super.onPageFinished(view, url);
		}
	}
	
	class CustomChromWeb extends WebChromeClient{
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
		  Log.d("ConsoleMessage", cm.message());
	      // For example, a "_STATE_" message containing both "success" and "true" returns 200,
	      // while one with "success" but no "true" finishes with no result; messages without
	      // "success" leave the page open.
	      if(cm.message().startsWith("_STATE_"))
	      {
	    	  Log.d("ConsoleMessage", "IN 1");

	    	  if(cm.message().toString().indexOf("success") > -1){  
			      if(cm.message().toString().indexOf("true") > -1){
			    	  Log.d("ConsoleMessage", "IN 2");
			    	  setResult(200);
			    	  finish();
			      }else{
			    	  finish();
			      }
	    	  }
	      }
	      // Returning true marks every console message as handled.
	      return true;
	    }
	}
	
	public String randomkeys()
	{
		int r= 0 ;
		for(int i = 0 ; i < 20 ; i++)
		{
			// The sum of 20 values, each from 0 to 9999, so the returned decimal string lies
			// between 0 and 199980.
			r += (int)(Math.random()* 10000);
		}
		return  r+"";
	} 
}
