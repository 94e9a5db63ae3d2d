/*
 * Shows a contact page from a bundled HTML asset in a WebView. JavaScript is enabled and the
 * activity is exposed to the page as "android", so the page can call tel and mailto to open the
 * dialer or an email chooser. init sets the about-us title, hides the call button, then
 * switchBrokePage replaces the title with contact-us and loads the page.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class SCBSAboutUs extends BaseActivity {

	WebView ww;
	ImageButton back, call;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_more_contactus);
		init();
	}

	@Override
	protected void init() {
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
				Context.MODE_PRIVATE);
		ww = (WebView) findViewById(R.id.ww);
		ww.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface, tel and mailto here, can be called by the page
		// on current Android versions.
		ww.addJavascriptInterface(this, "android");
		back = (ImageButton) findViewById(R.id.menuBack);
		call = (ImageButton) findViewById(R.id.call);
		title = (TextView) findViewById(androidx.media.R.id.title);
		call.setOnClickListener(this);
		back.setOnClickListener(this);
		
		// switchBrokePage overwrites this title right afterwards.
		title.setText(getString(R.string.about_us));
		// With the button hidden, the R.id.call branch of onClick only runs if the button is shown
		// again.
		call.setVisibility(View.GONE);
		initIconColor();
		switchBrokePage();
	}

	private void switchBrokePage() {
		title.setText(getString(R.string.contact_us));
		ww.loadUrl("file:///android_asset/ks/html/kscontact.html");
	}

	private void initIconColor() {
		Helper.getColorDrawable(
				getResources().getDrawable(R.drawable.ic_action_back),
				getResources().getColor(R.color.topbartext02));

		Helper.getColorDrawable(
				getResources().getDrawable(R.drawable.mkt_more_contact_light),
				getResources().getColor(R.color.topbartext02));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			finish();
			break;
		case R.id.call:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:"
					+ getString(R.string.scbs_call_center)));
			startActivityForResult(callIntent, 200);
			break;

		}

	}

	@JavascriptInterface
	public void tel(String mobileNo) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + mobileNo));
			startActivity(callIntent);
		} catch (Exception anfe) {
			anfe.printStackTrace();
			// the page calls in on the WebView's bridge thread; the dialog is built on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(SCBSAboutUs.this)
							.setMessage(R.string.this_device_cant_make_a_phone_call)
							.setPositiveButton(R.string.ok, null).create().show();
				}
			});
		}
	}

	@JavascriptInterface
	public void mailto(String email) {
		try {
			Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", email, null));
			startActivity(Intent.createChooser(Email, "Send email"));
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
