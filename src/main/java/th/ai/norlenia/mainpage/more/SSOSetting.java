/*
 * Lets the user turn single sign-on on or off and choose which linked username is used. On
 * creation it reads stored login data, wires the views and sends two requests at once. One fetches
 * the current default user and sets the switch and list visibility; the other fetches the
 * usernames, fills a single-choice list and checks the default row. Turning the switch on shows an
 * agreement dialog whose disagree button closes the screen. Done sends either a map request with
 * the checked name or an unmap request, and a successful reply shows the server message in a
 * dialog that closes the screen on OK.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class SSOSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    /****  VIEW  **************************************************************************************************/
    private ImageView menuBack;
    private TextView menuDone;
    private ListView sso_List;
    private Switch ssoEnableSw;

    /****  CLASS  *************************************************************************************************/
    private LoginDataModel loginData;

    /****  COMPONENT  *********************************************************************************************/
    private String username = "";
    /**
     * Stays null until a non-empty username list arrives; onResume uses that to tell whether
     * loading is still pending.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Usernames in the order the server returned them; the list's checked position indexes into
     * this list when saving.
     */
    private ArrayList<String> model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_ssosetting);

        Helper.showLoadingDialog(this);

        initLang();
        init();
    }

    /**
     * Restores the login model saved as JSON under the loginData key, falling back to an empty
     * string when the key is absent.
     */
    private void initLang() {
        Gson gson = new Gson();
        String json = prefs.getString("loginData", "");
        loginData = gson.fromJson(json , LoginDataModel.class);

    }

    /**
     * Chooses map or unmap from the switch as the user left it, not from what the server last
     * reported. With the switch on but no row checked, it closes the loading dialog and returns
     * without a request or a message.
     */
    private void saveSSOSetting() {
        Helper.showLoadingDialog(this);
        int checkedPos = sso_List.getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when no row is checked, hence the guard before indexing
        // model.
        Helper.log(Log.INFO, "user", checkedPos >= 0 ? model.get(checkedPos) : "");
        if (ssoEnableSw.isChecked()) {
            if (checkedPos < 0) {
                Helper.closeLoadingDialog();
                return;
            }
            /*mapping*/
            JSONObject jsonObject = new JSONObject();
            apiParams = new HashMap<>();
            apiParams.put("settrade_username", model.get(checkedPos));

            api.mapSettradeUsername(apiParams, new AjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status){
                    Helper.closeLoadingDialog();
                    // On a non-200 status the loading dialog is already closed, nothing is shown
                    // and the screen stays open.
                    if (status.getCode() == 200) {
                        try {
                            // The return of postCallback is not checked on this path, so the
                            // Message dialog appears for any 200 reply carrying a Message; the
                            // unmap path below requires 0.
                            postCallback(object);

                            Helper.log(Log.INFO, "userRet", object.toString());
                            dismissDialog(object.getString("Message"));

                        } catch (JSONException e) {

                            Log.e("Response Exception", e.getMessage());
                        }
                    }
                }
            });
        } else {
            /*un-mapping*/
            api.unMapSettradeUsername(new AjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status){
                    Helper.closeLoadingDialog();
                    if (status.getCode() == 200) {
                        try {
                            int result = postCallback(object);

                            // Only a 0 result shows the Message dialog; any other result leaves
                            // the screen open with no message.
                            if (result == 0) {
                                Helper.log(Log.INFO, "reset", object.toString());
                                dismissDialog(object.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Only while the names are still loading: a later return to the screen loads nothing
        // that would close it.
        if (adapter == null) Helper.showLoadingDialog(this);

    }

    @Override
    protected void init(){
        // Api and prefs are set up here, before process, because both requests and the agreement
        // dialog depend on them.
        api = new Api(this);
        Helper.showLoadingDialog(this);

        prefs = getSharedPreferences(getResources().getString(R.string.config_key), (Context.MODE_PRIVATE));

        menuBack = findViewById(R.id.menuBack);
        menuDone = findViewById(R.id.menuDone);
        sso_List = findViewById(R.id.sso_List);
        ssoEnableSw = findViewById(R.id.ssoEnableSw);

        model = new ArrayList<>();

        // The activity itself receives the button clicks and list taps, handled in onClick and
        // onItemClick below.
        menuDone.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        sso_List.setOnItemClickListener(this);
        ssoEnableSw.setOnCheckedChangeListener(this);

        process();
    }

    @Override
    protected void process() {
        // The two requests are not chained: ssoUserProcess is called right after this one is sent,
        // so either reply may arrive first.
        api.getSSODefUser(new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                if (status.getCode() == 200) {
                    try {
                        int result = postCallback(object);
                        if (result == 0) {

                            Helper.log(Log.INFO, "obj", object.toString());
                            String data = object.getString("Data");

                            // Data is read as a string, so a JSON null comes back as the text
                            // null; both it and an empty string mean no default user, which hides
                            // the list.
                            if (data.equals("null") || data.equals("")) {
                                ssoEnableSw.setChecked(false);
                                sso_List.setVisibility(View.GONE);

                            } else {
                                // The listener is detached while checking the switch so the
                                // server's state does not pop the agreement dialog, and
                                // re-attached so later user taps do.
                                ssoEnableSw.setOnCheckedChangeListener(null);
                                ssoEnableSw.setChecked(true);
                                ssoEnableSw.setOnCheckedChangeListener(SSOSetting.this);
                                sso_List.setVisibility(View.VISIBLE);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ssoUserProcess();
    }


    protected void ssoUserProcess() {
        // Only this reply closes the loading dialog, on a 0 result or a parse error; any other
        // status or result leaves it showing.
        api.getSSOUser(new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                if (status.getCode() == 200) {
                    try {
                        int result = postCallback(object);
                        if (result == 0) {
                            Helper.log(Log.INFO, "obj usr", object.toString());

                            JSONArray data = object.getJSONArray("Data");
                            // pos starts at 0 and each row flagged is_default overwrites it, so
                            // the last flagged row wins; flags false, true, true check row 2, and
                            // no flag at all checks row 0.
                            int pos = 0;
                            // With an empty array no adapter is created, adapter stays null and
                            // the list shows nothing.
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    model.add(data.getJSONObject(i).getString("username"));

                                    if(data.getJSONObject(i).getBoolean("is_default")) {
                                        pos = i;
                                    }
                                }

                                adapter = new ArrayAdapter<String>(SSOSetting.this, R.layout.row_feed_feedsource, model);

                                // Single choice mode makes the list keep one checked row, which
                                // saveSSOSetting reads back.
                                sso_List.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                sso_List.setAdapter(adapter);

                                sso_List.setItemChecked(pos, true);
                            }

                            Helper.closeLoadingDialog();
                        }

                    } catch (JSONException e) {
                        Helper.closeLoadingDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long arg) {
        // Only logs; the checked row is kept by the list's single choice mode, not here.
        Helper.log(Log.INFO, "arg1", sso_List.getCheckedItemPosition() + " " + model.toString() + " " + i);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.menuBack) {
            // Back leaves without saving anything.
            finish();
        } else if (id == R.id.menuDone) {
            saveSSOSetting();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Turning on shows the agreement and reveals the list together; the dialog does not block,
        // so the list is already visible behind it.
        if (b) {
            agreementDialog();

            sso_List.setVisibility(View.VISIBLE);

        } else {
            sso_List.setVisibility(View.GONE);

        }
    }

    @Override
    public void dismissDialog(String msg) {
        // OK finishes the activity; because the dialog is cancelable, back or an outside tap
        // dismisses it and leaves the screen open.
        new AlertDialog.Builder(SSOSetting.this)
                .setMessage(msg)
                .setTitle("Stock Advisor")
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                .show();
    }

    public void agreementDialog() {
        // Only languageID 1 gives Thai text; any other value, including a missing key read as 999,
        // gives English.
        String msg;
        String ok;
        String cancel;

        // 999 is eng
        if(prefs.getInt("languageID", 999)  != 1) {
            msg = getResources().getString(R.string.scb_sso_agreement_en);
            ok = getResources().getString(R.string.agree_en);
            cancel = getResources().getString(R.string.disagree_en);
        } else { // 1 is thai
            msg = getResources().getString(R.string.scb_sso_agreement_th);
            ok = getResources().getString(R.string.agree_th);
            cancel = getResources().getString(R.string.disagree_th);
        }

        new AlertDialog.Builder(SSOSetting.this)
                .setMessage(msg)
                .setTitle("Agreement")
                .setCancelable(true)
                .setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            // Agree only closes the dialog, leaving the switch on and the list
                            // shown.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                .setNeutralButton(cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Disagree closes the whole screen without sending any request, so
                                // no mapping is saved.
                                finish();
                            }
                        })
                .show();
    }
}
