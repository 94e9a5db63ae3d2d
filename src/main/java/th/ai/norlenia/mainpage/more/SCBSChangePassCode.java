/*
 * Lets the user turn a passcode on or off and set a new one by typing it twice into four
 * single-character boxes, saving it under "passcode" in shared preferences. The switch enables or
 * disables the boxes, and switching it off deletes the stored value. TextWatch moves focus forward
 * as each character is typed and calls submit after the last box is filled. KeyWatch steps back
 * when delete is pressed on an empty box. The step and passcode fields carry state between the
 * first entry and the confirming entry.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.Arrays;
import java.util.List;

import th.ai.norlenia.ctrl.BaseActivity;

public class SCBSChangePassCode extends BaseActivity implements android.widget.CompoundButton.OnCheckedChangeListener {
    /**
     * The order of these ids sets the box order; the watchers use indexOf on this list to find a
     * box's position, 0 to 3.
     */
    private List<Integer> tbIds = Arrays.asList(R.id.tbPasscode01, R.id.tbPasscode02, R.id.tbPasscode03, R.id.tbPasscode04);
    private EditText[] tbPasscode;
    private Switch swPasscodeActive;
    private ImageButton menuBack;
    private TextView txt_msg;

    /**
     * 0 while taking the first entry, 1 while taking the confirming entry.
     */
    private int step = 0;
    /**
     * Slot 0 holds the first entry so the second can be compared with it; slot 1 holds the
     * confirmed value.
     */
    private String[] passcode = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scbs_more_change_passcode);
        init();
    }

    @Override
    protected void init() {
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        tbPasscode = new EditText[tbIds.size()];

        swPasscodeActive = (Switch)findViewById(R.id.swPasscodeActive);
        swPasscodeActive.setOnCheckedChangeListener(this);
        txt_msg = (TextView)findViewById(R.id.txt_msg);

        menuBack = (ImageButton)findViewById(R.id.menuBack);
        menuBack.setOnClickListener(this);
        txt_msg.setText("Enter your new passcode(1)");
        for (int i = 0; i < tbIds.size(); i++) {
            tbPasscode[i] = (EditText)findViewById(tbIds.get(i));
            // Each watcher keeps its own box so it can look up that box's position by id.
            tbPasscode[i].addTextChangedListener(new TextWatch(tbPasscode[i]));
            tbPasscode[i].setOnKeyListener(new KeyWatch(tbPasscode[i]));
        }

        // A missing key returns the "____" default, so any stored value turns the switch on;
        // because the listener is already attached, a state change here runs onCheckedChanged.
        if (!prefs.getString("passcode", "____").equals("____")) {
            swPasscodeActive.setChecked(true);
        } else {
            swPasscodeActive.setChecked(false);
            for (int i = 0; i < tbIds.size(); i++) {
                tbPasscode[i].setEnabled(false);
            }
        }
        tbPasscode[0].requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tbPasscode[0], InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < tbIds.size(); i++)
                tbPasscode[i].setEnabled(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(tbPasscode[0], InputMethodManager.SHOW_IMPLICIT);
        } else {
            for (int i = 0; i < tbIds.size(); i++)
                tbPasscode[i].setEnabled(false);
            // Turning the switch off clears the saved passcode; commit writes it synchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("passcode");
            editor.commit();
        }
    }

    /**
     * Called by TextWatch when the fourth box receives a character; validate guards against any
     * blank box, so a partial entry does nothing.
     */
    private void submit() {
        if (step == 0) {
            if (validate()) {
                StringBuilder pass = new StringBuilder();
                pass.append(tbPasscode[0].getText().toString().trim());
                pass.append(tbPasscode[1].getText().toString().trim());
                pass.append(tbPasscode[2].getText().toString().trim());
                // The four boxes joined in order, e.g. "1","2","3","4" gives "1234".
                pass.append(tbPasscode[3].getText().toString().trim());

                for (int i = 0; i < tbPasscode.length; i++) {
                    // Each setText("") fires onTextChanged with count 0, which moves focus
                    // backward; the requestFocus on box 0 below undoes that. Clearing the last box
                    // takes the count 0 branch, so submit is not triggered again.
                    tbPasscode[i].setText("");
                }
                passcode[0] = pass.toString();
                tbPasscode[0].requestFocus();

                txt_msg.setText("Enter your new passcode(2)");
                step = 1;
            }
        } else {
            if (validate()) {
                StringBuilder pass = new StringBuilder();
                pass.append(tbPasscode[0].getText().toString().trim());
                pass.append(tbPasscode[1].getText().toString().trim());
                pass.append(tbPasscode[2].getText().toString().trim());
                pass.append(tbPasscode[3].getText().toString().trim());

                // Only an exact match with the first entry is saved.
                if (pass.toString().equals(passcode[0])) {
                    passcode[1] = pass.toString();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("passcode", pass.toString());
                    // The value is committed before the dialog appears; OK closes the screen.
                    editor.commit();

                    new AlertDialog.Builder(SCBSChangePassCode.this).setMessage("Passcode saved")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                } else {
                    txt_msg.setText("Passcode not match, please try again");
                    // Drops the first entry so a fresh pair must be typed.
                    passcode = new String[2];

                    // The 1500 ms delay keeps the mismatch message visible. During the wait step
                    // is still 1, and it returns to 0 only when the boxes are cleared.
                    new Handler().postDelayed(new Runnable(){
                        @Override
                        public  void run() {
                            for (int i = 0; i < tbPasscode.length; i++) {
                                tbPasscode[i].setText("");
                            }
                            tbPasscode[0].requestFocus();

                            txt_msg.setText("Enter your new passcode(1)");
                            step = 0;
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Returns false if any box is empty after trimming whitespace.
     */
    private boolean validate() {
        for (int i = 0; i < tbPasscode.length; i++) {
            if (tbPasscode[i].getText().toString().trim().equals(""))
                return false;
        }

        return true;
    }

    class TextWatch implements TextWatcher {
        View view;

        public TextWatch(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Redraws the box after each edit.
            view.invalidate();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("text count", "Before " + before + ", count " + count);

            // count is 1 when one character was inserted. Boxes 0 to 2 pass focus to the next box;
            // for example, typing into box 1 focuses box 2. The fourth box falls to the else
            // branch and submits.
            if (count == 1) {
                if (tbIds.indexOf(view.getId()) > -1 && tbIds.indexOf(view.getId()) < 3) {
                    // Clears focus from every box first so only the target box holds it.
                    for (int i = 0; i < tbIds.size(); i++) {
                        tbPasscode[i].clearFocus();
                        tbPasscode[i].requestLayout();
                    }
                    tbPasscode[tbIds.indexOf(view.getId()) + 1].requestFocus();
                } else {
                    submit();
                }
            } else {
                // Any other count, such as 0 for a deletion, moves focus back one box with the
                // cursor at its end; box 0 has no previous box.
                if (tbIds.indexOf(view.getId()) > -1 && tbIds.indexOf(view.getId()) > 0) {
                    for (int i = 0; i < tbIds.size(); i++) {
                        tbPasscode[i].clearFocus();
                        tbPasscode[i].requestLayout();
                    }
                    tbPasscode[tbIds.indexOf(view.getId()) - 1].requestFocus();
                    tbPasscode[tbIds.indexOf(view.getId()) - 1].setSelection(tbPasscode[tbIds.indexOf(view.getId()) - 1].getText().length());
                }
            }
        }
    }

    /**
     * Handles delete pressed in an empty box. There the text does not change, so TextWatch never
     * fires, and this listener clears and focuses the previous box instead.
     */
    class KeyWatch implements View.OnKeyListener {
        View view;

        public KeyWatch(View v) {
            view = v;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on key release, only for delete, only when this box is empty and only from box
            // 1 onward.
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DEL
                    && (((EditText)view).getText().length() == 0) && tbIds.indexOf(view.getId()) > 0) {
                for (int i = 0; i < tbIds.size(); i++) {
                    tbPasscode[i].clearFocus();
                    tbPasscode[i].requestLayout();
                }
                tbPasscode[tbIds.indexOf(view.getId()) - 1].setText("");
                tbPasscode[tbIds.indexOf(view.getId()) - 1].requestFocus();
                tbPasscode[tbIds.indexOf(view.getId()) - 1].setSelection(tbPasscode[tbIds.indexOf(view.getId()) - 1].getText().length());
            }
            // Returning false lets the box's own key handling still run.
            return false;
        }
    }
}
