/*
 * Shows a document whose address arrives in the "pdf_link" extra by loading it in a WebView
 * through the Google Docs embedded viewer, and closes at once when the extra is absent. init finds
 * the view, applies webConfig and then loads the viewer address. The two nested clients keep
 * navigation inside the same WebView, hand links ending in ".mp3" to an external audio app, and
 * log page errors and console output.
 */
package th.ai.norlenia.mainpage.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.market_anyware.ksec.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import th.ai.norlenia.ctrl.BaseActivity;

public class NewsPdfView extends BaseActivity{

	WebView			web;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_news_pdfviewer);
        init();
	}

	@Override
	protected void init() {
		// Without the extra there is nothing to show, so the screen finishes instead of loading an
		// empty viewer.
		if(getIntent().hasExtra("pdf_link") == true) {
			try {
				web = (WebView)findViewById(R.id.main_web);
				webConfig();
				// The link is URL-encoded because it travels as the url query parameter of the
				// viewer address; for example "a b.pdf" becomes "a+b.pdf".
				web.loadUrl("https://docs.google.com/gview?embedded=true&url="+URLEncoder.encode(getIntent().getStringExtra("pdf_link"), "UTF-8"));
				Log.i("Agent", web.getSettings().getUserAgentString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	} else {
    		finish();
    	}
	}
	
	private void webConfig() {
		// Get settings
		WebSettings webSettings = web.getSettings();
		// Add web view client & chrome web view client
		web.setWebViewClient(new MyWebViewClient());
		web.setWebChromeClient(new MyWebChromeClient());
		// Enable java script
		webSettings.setJavaScriptEnabled(true);
		// Allow file access
		webSettings.setAllowFileAccess(true);
		// Load images
		webSettings.setLoadsImagesAutomatically(true);
		// Support zoom
		webSettings.setSupportZoom(true);
		// Default zoom
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Render priority
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// No cache
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Enable plugin
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Enable local storage
		webSettings.setDomStorageEnabled(true);
	}
	
    class MyWebViewClient extends WebViewClient {
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		if (url.endsWith(".mp3")) {
    			Intent intent = new Intent(Intent.ACTION_VIEW);
    			intent.setDataAndType(Uri.parse(url), "audio/*");
    			startActivityForResult(intent, 200);
    			return true;
    		}
    		
    		view.loadUrl(url);
    		return true;
    	}
    	
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// The error code and description are logged before the default handling runs.
    		Log.w("Receive error", errorCode+"-"+description);
    		super.onReceivedError(view, errorCode, description, failingUrl);
    	}
    }
    
    class MyWebChromeClient extends WebChromeClient {
    	
    	@Override
    	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    		Log.w("Console Msg", consoleMessage.sourceId()+", "+consoleMessage.message()+", "+consoleMessage.lineNumber()+", "+consoleMessage.toString());
    		return super.onConsoleMessage(consoleMessage);
    	}
    }
}
