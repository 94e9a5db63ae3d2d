/*
 * Runs a four-box passcode screen that either sets a new passcode or unlocks with the stored one.
 * Each box holds one character, and the text and key listeners move focus between boxes. Filling
 * the last box calls submit(), which joins the four boxes into one string. With the "isInit"
 * extra, the first entry is held and a second matching entry is saved under "passcode", after
 * which the app's launch activity is started again. Otherwise the entry is checked against the
 * stored value, and repeated failures clear the login keys and end the process.
 */
package th.ai.scbs.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.Arrays;
import java.util.List;

import th.ai.norlenia.ctrl.BaseActivity;

public class PassCode extends BaseActivity {
	/**
	 * The order of these ids sets the digit order, and indexOf on this list tells each listener
	 * which box it belongs to.
	 */
	private List<Integer> tbIds = Arrays.asList(R.id.tbPasscode01, R.id.tbPasscode02, R.id.tbPasscode03, R.id.tbPasscode04);
	
	private EditText[] tbPasscode;
	private LinearLayout initWrapper;
	private LinearLayout lockWrapper;
	private Button btnSkip;
	private Button btnSubmit;
	private TextView txt_msg;
	
	/**
	 * 0 is the first entry (or the unlock attempt) and 1 is the confirmation of a new passcode.
	 */
	private int step = 0;
	/**
	 * Wrong unlock attempts show 5, 4, 3, 2, 1 in turn, so the sixth wrong entry reaches the
	 * logout branch.
	 */
	private int retryCount = 5;
	/**
	 * Index 0 keeps the first entry while step is 1, so the confirmation can be compared against
	 * it.
	 */
	private String[] passcode = new String[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scbs_login_passcode);
		
		init();
	}
	
	@Override
	protected void init() {
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		params = getIntent().getExtras();
		
		tbPasscode = new EditText[tbIds.size()];
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		initWrapper = (LinearLayout) findViewById(R.id.initWrapper);
		lockWrapper = (LinearLayout) findViewById(R.id.lockWrapper);
		btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		for(int t = 0; t < tbIds.size(); t++) {
			tbPasscode[t] = (EditText) findViewById(tbIds.get(t));
			tbPasscode[t].addTextChangedListener(new TextWatch(tbPasscode[t]));
			tbPasscode[t].setOnKeyListener(new KeyWatch(tbPasscode[t]));
		}
		// Extras mean the set or change flow, which shows initWrapper; with no extras both
		// wrappers stay hidden and only the boxes remain.
		if(params != null) {
			this.initWrapper.setVisibility(LinearLayout.VISIBLE);
			this.lockWrapper.setVisibility(LinearLayout.GONE);
			if(params.getBoolean("isChange")) {
				this.btnSkip.setText("Clear Passcode");
			}
		} else {
			this.initWrapper.setVisibility(LinearLayout.GONE);
			this.lockWrapper.setVisibility(LinearLayout.GONE);
		}
		this.btnSkip.setOnClickListener(this);
		this.btnSubmit.setOnClickListener(this);
		
		// The posted task runs 100 ms later, after onCreate has returned, and then focuses the
		// first box and asks for the soft keyboard.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tbPasscode[0].requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(tbPasscode[0], InputMethodManager.SHOW_IMPLICIT);
			}
		}, 100);
	}
	
	/**
	 * True only when every box holds at least one non-blank character after trimming.
	 */
	private boolean validate() {
		for(int t = 0; t < tbPasscode.length; t++) {
			if(tbPasscode[t].getText().toString().trim().equals("")) {
				return false;
			}
		}
		return true;
	}
	
	private void submit() {
		if(step == 0) {
			if(validate()) {
				StringBuilder sb = new StringBuilder();
				sb.append(tbPasscode[0].getText().toString().trim());
				sb.append(tbPasscode[1].getText().toString().trim());
				sb.append(tbPasscode[2].getText().toString().trim());
				sb.append(tbPasscode[3].getText().toString().trim());
				if(params != null && params.getBoolean("isInit")) {
					passcode[0] = sb.toString();
					// Clearing the boxes fires TextWatch with a zero count, which moves focus
					// backward, so focus is set on the first box again after the loop.
					for(int t = 0; t < tbPasscode.length; t++) {
						tbPasscode[t].setText("");
					}
					step = 1;
					txt_msg.setText("Please type again.");
					tbPasscode[0].requestFocus();
				} else {
					// Compares the stored "passcode" preference with the joined entry, using a
					// fixed default when none is stored.
					if(prefs.getString("passcode", "____").equals(sb.toString())) {
						finish();
					} else {
						if(retryCount > 0) {
							for(int t = 0; t < tbPasscode.length; t++) {
								tbPasscode[t].setText("");
							}
							txt_msg.setText("Wrong passcode, Please try again ("+retryCount+")");
							tbPasscode[0].requestFocus();
							retryCount--;
						} else {
							// logout
							SharedPreferences.Editor editor = prefs.edit();
							editor.remove("username");
							editor.remove("password");
							editor.remove("SocialType");
							editor.remove("SocialID");
							editor.commit();
							System.exit(0);
						}
						step = 0;
					}
				}
			}
		} else {
			if(validate()) {
				StringBuilder sb = new StringBuilder();
				sb.append(tbPasscode[0].getText().toString().trim());
				sb.append(tbPasscode[1].getText().toString().trim());
				sb.append(tbPasscode[2].getText().toString().trim());
				sb.append(tbPasscode[3].getText().toString().trim());
				// Only a confirmation equal to the first entry is saved; on a mismatch the boxes
				// keep their text and step stays 1.
				if(passcode[0].equals(sb.toString())) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("passcode", sb.toString());
					editor.commit();
					
					// restart app
					PackageManager packageManager = this.getBaseContext().getPackageManager();
			        // The app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP, and then
			        // this screen finishes.
			        Intent restartIntent = packageManager.getLaunchIntentForPackage(this.getBaseContext().getPackageName());
			        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivityForResult(restartIntent, 100);

					finish();
					txt_msg.setText(getString(R.string.enter_your_passcode));
				} else {
					txt_msg.setText("Passcode not match.");
					// After 1.5 s the prompt goes back to the one for the current step, which is
					// still "Please type again." here.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(step == 0) {
								txt_msg.setText(getString(R.string.enter_your_passcode));
							} else {
								txt_msg.setText("Please type again.");
							}
						}
					}, 1500);
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
	}
	
	class TextWatch implements TextWatcher {
		View view;
		
		public TextWatch(View view) {
			this.view = view;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("text count", count+", "+tbIds.indexOf(this.view.getId()));
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("text count", count+", "+tbIds.indexOf(this.view.getId()));
			// A count of 1 is one typed character: boxes 0 to 2 pass focus to the next box, and
			// the last box submits.
			if(count == 1) {
				if(tbIds.indexOf(this.view.getId()) > -1 && tbIds.indexOf(this.view.getId()) < 3) {
					for(int t = 0; t < tbIds.size(); t++) {
						tbPasscode[t].clearFocus();
						tbPasscode[t].requestLayout();
					}
					tbPasscode[tbIds.indexOf(this.view.getId())+1].requestFocus();
				} else {
					submit();
				}
			} else {
				// Any other count, such as a deletion, moves focus back one box and puts the
				// cursor at the end of that box's text.
				if(tbIds.indexOf(this.view.getId()) > -1 && tbIds.indexOf(this.view.getId()) > 0) {
					for(int t = 0; t < tbIds.size(); t++) {
						tbPasscode[t].clearFocus();
						tbPasscode[t].requestLayout();
					}
					tbPasscode[tbIds.indexOf(this.view.getId())-1].requestFocus();
					tbPasscode[tbIds.indexOf(this.view.getId())-1].setSelection(tbPasscode[tbIds.indexOf(this.view.getId())-1].getText().length());
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			this.view.invalidate();
		}
	}
	
	class KeyWatch implements View.OnKeyListener {
		View view;
		
		public KeyWatch(View view) {
			this.view = view;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Backspace on an already empty box clears the previous box and focuses it. Returning
			// false lets the event carry on as usual.
			if(event.getAction() == KeyEvent.ACTION_UP) {
				if(keyCode == KeyEvent.KEYCODE_DEL && ((EditText)this.view).getText().length() == 0) {
					if(tbIds.indexOf(this.view.getId()) > -1 && tbIds.indexOf(this.view.getId()) > 0) {
						for(int t = 0; t < tbIds.size(); t++) {
							tbPasscode[t].clearFocus();
							tbPasscode[t].requestLayout();
						}
						tbPasscode[tbIds.indexOf(this.view.getId())-1].setText("");
						tbPasscode[tbIds.indexOf(this.view.getId())-1].requestFocus();
						tbPasscode[tbIds.indexOf(this.view.getId())-1].setSelection(tbPasscode[tbIds.indexOf(this.view.getId())-1].getText().length());
					}
				}
			}
			return false;
		}
	}
}
