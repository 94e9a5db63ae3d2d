/*
 * Shown when an account has expired. On creation it replaces the stored credentials with the demo
 * ones, then loads the expiry page into a WebView with JavaScript enabled. The Upgrade button
 * opens VerifyAccount, and Back returns to the demo login or the main login depending on the
 * stored is_demo flag.
 */
package th.ai.scbs.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;

public class ExpirePage extends BaseActivity {

	private WebView wv;
	private Button btnUpgrade;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_expire_page);

		// prefs must be assigned before clearUsername, which reads and writes through it.
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		clearUsername();
		clearFacebookSession();
		init();
	}

	@Override
	protected void init() {

		btnUpgrade = (Button) findViewById(R.id.btnUpgrade);
		btnUpgrade.setOnClickListener(this);

		wv = (WebView) findViewById(R.id.webview);
		wv.setWebViewClient(new WebViewClient() {
			// Plain http links open in an external browser
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				if (url != null && url.startsWith("http://")) {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				} else {
					return false;
				}
			}
		});

		wv.getSettings().setJavaScriptEnabled(true);
		process();
	}

	@Override
	protected void process() {
		wv.loadUrl(getString(R.string.scbs_expire_url));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpgrade:
			startActivity(new Intent(this, VerifyAccount.class));
			break;
		}
	}

	private void clearUsername() {
		SharedPreferences.Editor edit = prefs.edit();
		// Each value falls back to an empty string when no demo credential is stored.
		edit.putString("username", prefs.getString("username_demo", ""));
		edit.putString("password", prefs.getString("password_demo", ""));
		edit.commit();
	}

	private void clearFacebookSession() {
	}

	@Override
	public void onBackPressed() {
		// The default is true, so when no flag is stored the user goes to LoginDemoActivity.
		if(prefs.getBoolean("is_demo", true)) {
			startActivity(new Intent(this, LoginDemoActivity.class));
		} else {
			startActivity(new Intent(this, MainLogin.class));
		}
		finish();
	}

}
