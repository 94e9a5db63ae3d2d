/*
 * Lets the user change the stored mobile number after confirming with a password. init() loads
 * loginData from preferences and fills the field with the current number. On send, the input is
 * checked in order for an empty number, an empty password and an unchanged number, and only after
 * those checks does it call api.changeMobile. When the response is handled as success, the new
 * number is written back into loginData in preferences before the screen closes with result 200,
 * which is what MyProfile reads when it reloads.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

/**
 * Reset mobile number
 */

public class ResetMobile extends BaseActivity
{
	/** Debug **/
	public static final String TAG = "ResetMobile";

	// View
	private ImageButton menuBack;
	private Button btnSend;
	/**
	 * The password field is shadowed inside onClick by a local String of the same name;
	 * this.password refers to the field.
	 */
	private EditText mobile, password;

	// Value and Data
	private LoginDataModel loginData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mkt_screen_more_resetmobile);

		init();
	}

	@Override
	protected void init()
	{

		/** API */
		this.api = new Api(this);

		/** Get preferences */
		prefs = this.getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		
		/** Get loginData from preferences */
		loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
		
		/** View */
		btnSend = (Button) findViewById(R.id.btnSend);
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		mobile = (EditText) findViewById(R.id.mobile);
		password = (EditText) findViewById(R.id.password);

		/** Listener */
		btnSend.setOnClickListener(this);
		menuBack.setOnClickListener(this);
		
		// The field is pre-filled with the saved number so the unchanged-number check below can
		// compare against it.
		mobile.setText(loginData.getMobileNumber());
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnSend:

			final String mobileNumberString = mobile.getText().toString();
			String password = this.password.getText().toString();

			// One builder is shared by every outcome; its message and positive button are replaced
			// before each dialog is shown.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Helper.getDialogTitleText(this));
			builder.setPositiveButton(getString(R.string.ok), null);

			if (mobileNumberString.equals(""))
			{
				builder.setMessage(getString(R.string.please_fill_mobile_number)).create().show();
			}
			else if (password.equals(""))
			{
				builder.setMessage(getString(R.string.please_fill_confirm_password)).create().show();
			}
			else if (mobileNumberString.equals(loginData.getMobileNumber()))
			{
				builder.setMessage(getString(R.string.mobile_has_been_change))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								setResult(200);
								finish();
							}
						}).create().show();

			}
			else
			{
				apiParams = new HashMap<>();
				apiParams.put("mobile", mobileNumberString);
				apiParams.put("password", password);
				api.changeMobile(apiParams, new AjaxCallback<JSONObject>()
				{
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status)
					{
						// Any HTTP code other than 200 goes to BaseActivity's retryDialog() and
						// leaves preferences untouched.
						if (status.getCode() == 200)
						{
							try
							{
								// postCallback decides the branch: 0 saves and confirms, 2 shows
								// the server's "message" field, and any other value shows nothing.
								switch (postCallback(json))
								{
								case 0:

									loginData.setMobileNumber(mobileNumberString);
									// save Data to shared preferences
									SharedPreferences.Editor editor = prefs.edit();
									// The whole model is serialized back under "loginData", so
									// MyProfile and the other screens read the new number the next
									// time they load it.
									editor.putString("loginData", new Gson().toJson(loginData));
									// commit() writes synchronously, so the value is stored before
									// the confirmation dialog can close the screen.
									editor.commit();

									builder.setMessage(ResetMobile.this.getString(R.string.mobile_has_been_change))
											.setPositiveButton(ResetMobile.this.getString(R.string.ok),
													new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															ResetMobile.this.setResult(200);
															ResetMobile.this.finish();
														}
													}).create().show();
									break;
									
								case 2:
									builder.setMessage(json.getString("message")).create().show();
									break;

								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}

						}
						else
						{
							retryDialog();
						}
					}
				});
			}

			break;

		case R.id.menuBack:
			// Back also returns 200, so the calling screen reloads whether or not a change was
			// made.
			this.setResult(200);
			finish();
			break;

		default:
			break;
		}
	}
}
