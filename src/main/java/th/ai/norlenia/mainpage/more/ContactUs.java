/*
 * Contact menu screen with entry points to the contact form, a question list and a web page, plus
 * the app version and an unread badge. init finds the views, writes the version and build text and
 * wires the clicks. configureCustomDetail then hides the web page and past-mail buttons and the
 * feature header. Each onResume re-reads the stored login data and asks the server for the badge
 * count, so the badge refreshes when a child screen started from here returns. Child screens are
 * started with request code 100.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;
import th.ai.norlenia.mainpage.more.contactUs.QuestionActivity;

public class ContactUs extends BaseActivity {

	public static final String TAG = "ContactUs";
    protected RelativeSquareLayout btnFacebook;
    /**
     * Package-private so the feature detail callbacks in this package can set its text.
     */
    TextView featureDetail;
	private ImageButton menuBack;
	private RelativeSquareLayout btnSentMail;
	private RelativeSquareLayout btnPastMail;
	private LoginDataModel loginData;
	private TextView badgeCount;
	/**
	 * Last count from the server; it keeps its old value if a later request fails.
	 */
	private int badge_count;
    private TextView featureHeader;
    private TextView bottomHeader;
    private TextView bottomHeader2;

    @Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.mkt_screen_more_contactus);
		init();
	}
    private TextView appVersion;
    private TextView appBuild;
	
	protected void init() {
		
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		btnFacebook = (RelativeSquareLayout) findViewById(R.id.btnFacebook);
		btnSentMail = (RelativeSquareLayout) findViewById(R.id.btnSentMail);
		btnPastMail = (RelativeSquareLayout) findViewById(R.id.btnPastMail);
		badgeCount = (TextView) findViewById(R.id.badgeCount);
        bottomHeader = (TextView) findViewById(R.id.bottom_header);
        bottomHeader2 = (TextView) findViewById(R.id.bottom_header02);
        featureHeader = (TextView) findViewById(R.id.featureUpdate);
        featureDetail = (TextView) findViewById(R.id.featureDetail);
        appVersion = (TextView) findViewById(R.id.appVersion);
        appBuild = (TextView) findViewById(R.id.appBuild);

        // Access type 2 shows only the version; any other type appends its label in brackets, e.g.
        // type 0 gives "Version <v> (<accessTypes[0]>)".
        if (AppConfig.accessType == 2) {
            appVersion.setText("Version " + ApplicationInterface.getInstance().buildDisplayAppversion(getString(R.string.app_version)));
        } else {
            appVersion.setText("Version " + ApplicationInterface.getInstance().buildDisplayAppversion(getString(R.string.app_version)) + " (" + AppConfig.accessTypes[AppConfig.accessType] + ")");
        }
        appBuild.setText(AppConfig.app_build(this));

		menuBack.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnSentMail.setOnClickListener(this);
		btnPastMail.setOnClickListener(this);
		
		initIconColor();

        configureCustomDetail();
	}

    @Override
    protected void onResume() {
        // The request is asynchronous, so the badge updates only when its callback arrives.
        getBadgeCount();
        super.onResume();
    }

    private void configureCustomDetail() {
        featureDetail.setText(getString(R.string.feature_detail_ks));
        featureHeader.setVisibility(View.GONE);
        btnFacebook.setVisibility(View.GONE);
        // btnFacebook and btnPastMail keep their click listeners but are hidden, so only the
        // send-mail and back buttons are reachable.
        btnPastMail.setVisibility(View.GONE);
        bottomHeader.setText(getString(R.string.feedback));
        bottomHeader2.setVisibility(View.GONE);
    }

    private void initIconColor() {
		Drawable d;
		d = getResources().getDrawable(R.drawable.ic_action_back);
		Helper.getColorDrawable(d, getResources().getColor(R.color.nav_icon));
		
		d = getResources().getDrawable(R.drawable.ic_button_facebook);
		Helper.getColorDrawable(d, getResources().getColor(R.color.topbartext02));
		d = getResources().getDrawable(R.drawable.ic_button_pastmail);
		Helper.getColorDrawable(d, getResources().getColor(R.color.topbartext02));
		d = getResources().getDrawable(R.drawable.ic_button_sentmail);
		Helper.getColorDrawable(d, getResources().getColor(R.color.topbartext02));
	}

	private void getBadgeCount() {
		String loginDataJSON = prefs.getString("loginData", "");
		Gson gson = new Gson();
		loginData = gson.fromJson(loginDataJSON, LoginDataModel.class);
		
		apiParams = new HashMap<String, Object>();
		// uid is the stored login id; the "count" field of the response decides the badge.
		apiParams.put("uid", loginData.getId());
		api.getBadge(apiParams, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(
					String url,
					JSONObject json,
					AjaxStatus status) {

				if (status.getCode() == 200) {
					try {
						int callbackCode = postCallback(json);

						if (callbackCode == 0) {
							badge_count = json.getInt("count");
							// Zero or a negative count hides the badge; a count of 3 shows "3".
							if (badge_count > 0) {
								badgeCount.setVisibility(View.VISIBLE);
								badgeCount.setText("" + badge_count);
							} else {
								badgeCount.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnFacebook: {
			startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/100000000000")), 100);
			break;
		}
		
		case R.id.btnPastMail: {
			startActivityForResult(new Intent(this, QuestionActivity.class), 100);
			break;
		}
		
		case R.id.btnSentMail: {
			startActivityForResult(new Intent(this, ContactForm.class), 100);
			break;
		}
		
		case R.id.menuBack: {
			setResult(200);
			finish();
			break;
		}
		}
	}
}
