/*
 * Lets the user change their login username. init loads preferences and the stored login data and
 * pre-fills the old-username field from it, so "loginData" must already be stored. On send,
 * onClick requires all three fields to be filled. If the old and new names are equal, it shows the
 * changed message and closes without any request. Otherwise it posts the change through
 * Api.changeUsername, and on success it updates both the "username" preference and the serialized
 * loginData.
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

public class ResetUserName extends BaseActivity {
	public static final String TAG = "ResetUsername";
	private EditText usernameOld, usernameNew, password;
	private ImageButton menuBack;
	private Button btnSend;
	private LoginDataModel loginData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_more_resetusername);
		init();

	}

	@Override
	protected void init() {
		api = new Api(this);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),
				Context.MODE_PRIVATE);
		loginData = new Gson().fromJson(prefs.getString("loginData", ""),
				LoginDataModel.class);

		btnSend = (Button) findViewById(R.id.btnSend);
		menuBack = (ImageButton) findViewById(R.id.menuBack);
		usernameOld = (EditText) findViewById(R.id.usernameOld);
		usernameNew = (EditText) findViewById(R.id.usernameNew);
		password = (EditText) findViewById(R.id.password);
		btnSend.setOnClickListener(this);
		menuBack.setOnClickListener(this);

		// Pre-filled, but the user can edit it. The request sends whatever the field holds at send
		// time.
		usernameOld.setText(loginData.getUsername());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			setResult(200);
			finish();
			break;

		case R.id.btnSend:
			final String oldUsername = usernameOld.getText().toString();
			final String newUsername = usernameNew.getText().toString();
			final String pwd = password.getText().toString();
			// One builder serves the validation messages and the server reply. Its OK button does
			// nothing until a success branch replaces it.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Helper.getDialogTitleText(this));
			builder.setPositiveButton(getString(R.string.ok), null);
			if (oldUsername.equals("")) {
				builder.setMessage(getString(R.string.please_fill_old_username))
						.create().show();
			} else if (newUsername.equals("")) {
				builder.setMessage(getString(R.string.please_fill_new_username))
						.create().show();
			} else if (pwd.equals("")) {
				builder.setMessage(getString(R.string.please_fill_confirm_password))
						.create().show();
			} else if (oldUsername.equals(newUsername)) {
				builder.setMessage(
						getString(R.string.username_has_been_change))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setResult(200);
										finish();
									}
								}).create().show();
			} else {
				apiParams = new HashMap<>();
				apiParams.put("oldusername", oldUsername);
				apiParams.put("newusername", newUsername);
				apiParams.put("password", pwd);

				api.changeUsername(apiParams,
						new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								// Only HTTP 200 replies are parsed, and other statuses go to
								// retryDialog. postCallback returning 0 means success and 2 means
								// failure. Other values show nothing.
								if (status.getCode() == 200) {
									try {

										int ret = postCallback(object);
										switch (ret) {
										case 0:
											// success
											loginData.setUsername(newUsername);
											SharedPreferences.Editor prefse = prefs
													.edit();
											prefse.putString("username",
													newUsername);
											prefse.putString(
													"loginData",
													new Gson().toJson(loginData));
											prefse.commit();
											builder.setMessage(
													getString(R.string.username_has_been_change))
													.setPositiveButton(
															getString(R.string.ok),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	setResult(200);
																	finish();
																}
															}).create().show();
											break;

										// Failure text comes from a top-level "message" field of
										// the reply. A missing field throws JSONException, which
										// is only logged.
										case 2:
											builder.setMessage(
													object.getString("message"))
													.create().show();
											break;
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									retryDialog();
								}

							}
						});
			}

			break;

		default:
			break;
		}

	}

}
