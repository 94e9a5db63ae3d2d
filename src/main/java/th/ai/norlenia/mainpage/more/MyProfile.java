/*
 * Shows the signed-in user's profile and package list, built from a LoginDataModel that is read
 * back from shared preferences as JSON under "loginData". init() loads that model, binds the views
 * and listeners, sets the Facebook button state and then calls process() to fill the text fields
 * and one inflated row per package. Each edit link opens its own screen with request code 100, and
 * tapping a package row opens Store with code 101. Whenever any of these screens returns, init()
 * runs again, so the values shown always come from the latest saved preferences.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.service_model.LoginServiceModel;

public class MyProfile extends BaseActivity {

	// View
	private ImageButton menuBack;
	private TextView username,mobile,lastOnline,btnEditPassword,btnEditUserName,btnEditMobile;
	private EditText password;
	private LinearLayout packageList;
	private Button btnFaceBook;
	
	// Service
	private LoginServiceModel loginServiceModel;
	
	// value and data
	private LoginDataModel loginData;
	/**
	 * Package rights taken from loginData; each map is read for the "Name" and "daysExpire" keys.
	 */
	private List<HashMap<String, Object>> packageDataList;
	/**
	 * True when loginData carries a usable Facebook id; it is set again on every init() and after
	 * a successful token mapping.
	 */
	private boolean isMappingFacebook;

	/** Debug */
	public static final String TAG = "MyProfile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mkt_screen_more_myprofile);

		init();
	}

	@Override
	protected void init() {

		/** API */
		this.api = new Api(this);

		/** Get preferences */
		prefs = this.getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		
		/** Get login data model from preferences */
		loginData = new Gson().fromJson(prefs.getString("loginData", ""),
				LoginDataModel.class);
		
		/** Initial service */
		loginServiceModel = new LoginServiceModel(this);

		/** View */
		packageList = (LinearLayout) findViewById(R.id.packageList);
		username = (TextView) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.txtpassword);
		mobile = (TextView) findViewById(R.id.mobile);
		lastOnline = (TextView) findViewById(R.id.lastOnline);
		btnEditPassword = (TextView) findViewById(R.id.btnEditPassword);
		btnEditUserName = (TextView) findViewById(R.id.btnEditUserName);
		btnEditMobile = (TextView) findViewById(R.id.btnEditMobile);

		menuBack = (ImageButton) findViewById(R.id.menuBack);
		menuBack.setOnClickListener(this);

		/** Listener */
		btnEditPassword.setOnClickListener(this);
		btnEditUserName.setOnClickListener(this);
		btnEditMobile.setOnClickListener(this);

		// The Facebook button is set up before process() because both depend on the loginData that
		// was just loaded above.
		initialFacebookButton();
		
		process();
	}
	
	/**
	 * Initial facebook button and add action when click button
	 */
	private void initialFacebookButton() {
		
		String facebookIdString = loginData.getFacebookId();
		
		/** Button Facebook */
		btnFaceBook = (Button) findViewById(R.id.btnFacebook);
		// An id counts as linked only when it is non-null, non-empty and not the literal text
		// "Null", so a stored "Null" still shows the log-in label.
		if ( facebookIdString != null && !facebookIdString.equals("Null") && !facebookIdString.isEmpty() ) {
			isMappingFacebook = true;
			btnFaceBook.setText("Log out Facebook");
			
		} else {
			isMappingFacebook = false;
			btnFaceBook.setText("Log in with Facebook");
			
		}
		btnFaceBook.setOnClickListener(this);
		
	}

	@Override
	protected void process() {

		/** User Data */
		username.setText(loginData.getUsername());
		mobile.setText(loginData.getMobileNumber());
		lastOnline.setText(loginData.getLastLogin());

		/** Packages Data */
		packageDataList = loginData.getRightsList();
		// The list is cleared first because init(), and with it process(), runs again after every
		// returning activity; without this the rows would be added twice.
		packageList.removeAllViews();
		LayoutInflater inflater = this.getLayoutInflater();
		for (int i = 0; i < packageDataList.size(); i++) {
			final View view = inflater.inflate(
					R.layout.mkt_rows_more_mypackage, packageList, false);

			TextView packageName = (TextView) view
					.findViewById(R.id.packageName);
			TextView dayLeft = (TextView) view.findViewById(R.id.dayLeft);

			HashMap<String, Object> data = packageDataList.get(i);
			
			/** Set package name & day left value to view */
			try {
				// If "daysExpire" is missing or cannot be parsed, the exception is caught and the
				// row keeps its layout defaults, but it is still highlighted and added.
				double daysExpire = Double.parseDouble(data.get("daysExpire").toString());
				if(daysExpire > 0) {
					packageName.setText(data.get("Name") + " expire in");
					// The value is turned into whole-day text, for example 3.0 becomes "3" and the
					// label reads "3 days".
					String mDaysExpire = String.valueOf(data.get("daysExpire")).replace(".0", "");
					dayLeft.setText(mDaysExpire + " days");
				} else {
					// A value of zero or below marks the package expired in red, and the dayLeft
					// label is never set.
					packageName.setText(data.get("Name") + " expired");
					packageName.setTextColor(getResources().getColor(R.color.red));
				}
			} catch (Exception e) {
			}

			/** Highlight scan, ATS and buffet packages */
			if (String.valueOf(data.get("Name")).toLowerCase(Locale.getDefault()).indexOf("scan") > -1) {
				// Matching is a case-insensitive substring test in the order scan, ats, buffet,
				// and all three use the same background; for example "Realtime Scan" lowercases to
				// text containing "scan".
				view.setBackgroundResource(R.drawable.btn_custom02);
			} else if (String.valueOf(data.get("Name")).toLowerCase(
					Locale.getDefault()).indexOf("ats") > -1) {
				view.setBackgroundResource(R.drawable.btn_custom02);
			} else if (String.valueOf(data.get("Name")).toLowerCase(
					Locale.getDefault()).indexOf("buffet") > -1) {
				view.setBackgroundResource(R.drawable.btn_custom02);
			}

			// Rows have no fixed id, so their clicks reach the default branch of onClick and open
			// Store.
			view.setOnClickListener(this);
			packageList.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		// The three edit screens share request code 100, and Store uses 101; onActivityResult
		// reloads the screen in every case, whatever the code.
		switch (v.getId()) {
		/** Edit name */
		case R.id.btnEditUserName:
			Intent resetUserNameIntent = new Intent(this, ResetUserName.class);
			startActivityForResult(resetUserNameIntent, 100);
			break;
		/** Edit password */
		case R.id.btnEditPassword:
			Intent resetPasswordIntent = new Intent(this, ResetPassword.class);
			startActivityForResult(resetPasswordIntent, 100);
			break;
		case R.id.btnEditMobile:
			Intent resetMobileIntent = new Intent(this, ResetMobile.class);
			startActivityForResult(resetMobileIntent, 100);
			break;
		/** back */
		case R.id.menuBack:
			this.setResult(200);
			finish();
			break;
		/** Package list **/
		default:
			// The Facebook button shares this listener, so it is excluded here to keep it from
			// opening Store.
			if(v.getId() != R.id.btnFacebook){
				flurry.eventSender("Upgrade_To_Realtime", "MyProfile");
				Intent realtimePakage = new Intent(MyProfile.this,
						Store.class);
				startActivityForResult(realtimePakage, 101);
			}
			
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches re-run init(), which re-reads loginData from preferences, so changes saved
		// by screens such as ResetMobile appear on return.
		if(requestCode == 101 && resultCode == 200){
			init();
		} else {
			init();
		}
	}
	
	/**
	 * Connect to facebook and mapping Token to login
	 */
	private void mappingFacebook(final String pFacebookToken) {
		
		/** Show loading */
		Helper.showLoadingDialog(MyProfile.this);
		
		// The loading dialog is closed in both callbacks, and on success the flag and the button
		// label switch to the linked state.
		loginServiceModel.mappingFacebookToken(pFacebookToken, new LoginServiceModel.OnMappingFacebookToken() {
			
			@Override
			public void onSuccess() {
				/** Close loading */
				Helper.closeLoadingDialog();
				
				isMappingFacebook = true;
				btnFaceBook.setText("Log out Facebook");
			}
			
			@Override
			public void onFailure(int errorCode, MetaDataModel metaDataModel) {
				/** Close loading */
				Helper.closeLoadingDialog();
				
				// A failure dialog is shown only for errorCode 200, using the server's message;
				// any other code just closes the loading dialog.
				if (errorCode == 200) {
					String message = metaDataModel.getMessage();
					showErrorDialog(message);
				}

			}
		});
		
	}
	
	/**
	 * Show Error Dialog with message from parameter
	 */
	private void showErrorDialog(String pMessage) {
		// A plain error alert with a single OK button that dismisses it without any further
		// action.
		AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
		builder.setTitle(getString(R.string.error));
		builder.setMessage(pMessage);
		builder.setPositiveButton(getString(R.string.ok), null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
