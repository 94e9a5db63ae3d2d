/*
 * Profile screen that reads the login record saved as JSON under "loginData" and shows the
 * username, last login time, account type and package expiry. It also routes taps to child screens
 * such as language, SSO, password reset, upgrade and passcode. init and brokOption both run on
 * every resume, so views are rebound and the stored data is read again each time the screen
 * returns to the front. brokOption then hides the rows this app does not show.
 */
package th.ai.norlenia.mainpage.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.scbs.login.VerifyAccount;

public class SCBSMyProfile extends BaseActivity {

    LinearLayout sso_wrapper, pkg_list;
    LinearLayout expire_wrapper;
    LinearLayout account_type_wrapper;
    LinearLayout lang_wrapper;
    TextView txt_acc_type, txt_last, txt_sso, txt_email, txt_lang, txt_pkg;
    TextView txt_expire_date;
    TextView btn_reset, btn_upgrade, btn_passcode;
    ImageButton menuBack, gonext;
    private LoginDataModel loginData;
    private List<HashMap<String, Object>> packageDataList;
    private boolean isShowLanguageSetting = true;
    String[] languageArr, right_days, right_exp, right_name;
    SharedPreferences.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scbs_more_myprofile);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the views are filled from prefs each time the screen
        // becomes active.
        init();
        brokOption();
        super.onResume();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // Gson maps the stored JSON onto LoginDataModel.
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        languageArr = getResources().getStringArray(R.array.language_scbs_arr);

        pkg_list = (LinearLayout)findViewById(R.id.pkg_list);
        expire_wrapper = (LinearLayout)findViewById(R.id.expire_wrapper);
        lang_wrapper = (LinearLayout)findViewById(R.id.lang_wrapper);
        sso_wrapper = (LinearLayout)findViewById(R.id.sso_wrapper);
        account_type_wrapper = (LinearLayout)findViewById(R.id.account_type_wrapper);
        txt_email = (TextView)findViewById(R.id.txt_email);
        txt_last = (TextView)findViewById(R.id.txt_last_login);
        txt_lang = (TextView)findViewById(R.id.txt_lang);
        txt_acc_type = (TextView)findViewById(R.id.txt_acc_type);
        txt_expire_date = (TextView)findViewById(R.id.txt_expire_date);
        txt_sso = (TextView)findViewById(R.id.txt_sso);
        btn_upgrade = (TextView) findViewById(R.id.btn_upgrade);
        btn_reset = (TextView) findViewById(R.id.btn_reset);
        btn_passcode = (TextView) findViewById(R.id.btn_passcode);

        menuBack = (ImageButton)findViewById(R.id.menuBack);
        gonext = (ImageButton) findViewById(R.id.gonext);

        if (btn_reset != null) {
            btn_reset.setOnClickListener(this);
        }
        gonext.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        lang_wrapper.setOnClickListener(this);

        if (txt_email != null)
            txt_email.setText(loginData.getUsername());

        if (txt_last != null)
            txt_last.setText(loginData.getLastLogin());

        initIconColor();
        if (txt_acc_type != null)
            txt_acc_type.setText(prefs.getBoolean("is_demo", true) ? "Free trial" : "Investor");

        packageDataList = loginData.getRightsList();
        Helper.log(Log.INFO, "packageData", packageDataList.toString());
        // Each pass overwrites the expiry text, so the last entry in the rights list is what
        // shows; an empty list leaves the text as the layout set it.
        for (int i = 0; i < packageDataList.size(); i++) {
            HashMap<String, Object> packageData = packageDataList.get(i);
            if (txt_expire_date != null)
                txt_expire_date.setText(String.valueOf(packageData.get("Expire")).replaceAll("\\.0$", ""));
        }

    }

    /**
     * Each view's last setVisibility call decides whether it shows, so lang_wrapper ends up hidden
     * even when isShowLanguageSetting is true.
     */
    protected void brokOption() {
        if (isShowLanguageSetting) {
            lang_wrapper.setVisibility(View.VISIBLE);
        }
        if (txt_pkg != null)
            txt_pkg.setVisibility(View.GONE);
        if (pkg_list != null)
            pkg_list.setVisibility(View.GONE);
        btn_upgrade.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        btn_passcode.setOnClickListener(this);

        //hide something from Scbs app.
        btn_passcode.setVisibility(View.GONE);
        btn_upgrade.setVisibility(View.GONE);
        lang_wrapper.setVisibility(View.GONE);
        account_type_wrapper.setVisibility(View.GONE);
        txt_lang.setVisibility(View.GONE);
    }


    /**
     * Asks the API for the SSO status and shows its "Data" string. The row becomes tappable only
     * when the HTTP code is 200 and postCallback returns 0.
     */
    private void initSSO() {

        api.getSSODefUser(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The loading dialog is closed first, whatever status comes back.
                Helper.closeLoadingDialog();
                // statusCode 200 ok
                if (status.getCode()==200) {
                    try {
                        if (postCallback(object)==0) {
                            Helper.log(Log.INFO, "obj", object.toString());
                            String sso_status = object.getString("Data");
                            txt_sso.setText(sso_status);
                            sso_wrapper.setOnClickListener(SCBSMyProfile.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initIconColor() {
        // Passes the back icon drawable and the topbartext02 color to Helper.getColorDrawable.
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.topbartext02));
    }

    @Override
    public void onClick(View view) {
        // Every child screen is started with request code 200.
        switch (view.getId()) {
            case R.id.menuBack:
                finish();
                break;

            case R.id.sso_wrapper:
                startActivityForResult(new Intent(this, SSOSetting.class),200);
                break;

            // The language row and the gonext arrow both open LangSetting.
            case R.id.lang_wrapper:
            case R.id.gonext:
                startActivityForResult(new Intent(this, LangSetting.class), 200);
                break;

            case R.id.btn_reset:
                startActivityForResult(new Intent(this, ResetPassword.class), 200);
                break;

            case R.id.btn_upgrade:
                startActivityForResult(new Intent(this, VerifyAccount.class), 200);
                break;

            case R.id.btn_passcode:
                Intent p = new Intent(this, SCBSChangePassCode.class);
                // Adds an "isChange" extra set to true to the passcode screen's intent.
                p.putExtra("isChange",true);
                startActivityForResult(p, 200);
                break;
        }
    }
}
