/*
 * Shows the signed-in user's profile: account number or username, last login, account tier, an
 * investor-type row, a package expiry date and a read-more popup. Every resume re-reads the stored
 * login data, binds the views and listeners, and fetches the profile message from the server. When
 * that request succeeds, the callback fills the views in a fixed order and hides the loading
 * overlay. The rights group in the login data decides whether the investor-type row and the
 * open-account button appear. The server's Message text is kept in userData so the read-more popup
 * can show it later.
 */
package th.ai.norlenia.mainpage.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.mainpage.share.WebViewActivity;

public class KSMyProfile extends BaseActivity {
    /**
     * Each of these is bound in initLayout from the ksec_more_myprofile layout; the clickable ones
     * are wired in initLayoutListener.
     */
    private TextView btn_reset, btn_change_invester_type, open_account, readmore;
    private TextView txt_last, txt_acc_type, txt_acc_desc, invester_desc, txt_expire_date, txt_colum, txt_email;
    private LinearLayout expire_wraper, invester_wrapper, loading_wrapper;
    private LoginDataModel loginData;
    /**
     * Rights entries from the stored login data; each map is read for its "Expire" key when the
     * profile response arrives.
     */
    private List<HashMap<String, Object>> packageDataList;
    /**
     * The profile response's Message string, stored by initRightList and shown as HTML by
     * showEventPopup.
     */
    private String userData;
    ImageButton menuBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_more_myprofile);
    }

    @Override
    protected void onResume() {
        // init runs on every resume, not only in onCreate, so the profile is re-read and fetched
        // again after returning from a child screen such as the investor-type selector or
        // open-account flow.
        init();
        super.onResume();
    }

    @Override
    protected void init() {
        this.api = new Api(this);
        // Mode 0 is MODE_PRIVATE; the preferences file name comes from the chat module's
        // config_key string, so this screen reads the same store that LoginForm writes.
        this.prefs = getSharedPreferences(
                this.getString(com.norlenia.kschat.R.string.config_key), 0);
        this.params = getIntent().getExtras();
        Gson gson = new Gson();
        // Needs a "loginData" JSON entry written at login; the rights list and last-login text
        // below are taken from it.
        loginData = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        packageDataList = loginData.getRightsList();
        Helper.log(Log.INFO,"packageData",packageDataList.toString());
        initLayout();
        initLayoutListener();
        initIconColor();
        Helper.log(Log.INFO,"@@@ cusLogin @@@",""+prefs.getBoolean("ksCusLogin",true));
        // When ksIsCusLogin is true (also the default when the key is absent), the account field
        // shows ksCustcode under the account-number label; otherwise it shows the login username
        // under the username label.
        String acc = (prefs.getBoolean("ksIsCusLogin", true)) ? prefs.getString("ksCustcode", "") : loginData.getUsername();
        String colum = getString((prefs.getBoolean("ksIsCusLogin", true)) ? R.string.account_number : R.string.username);
        txt_email.setText(acc);
        txt_colum.setText(colum);
        txt_last.setText(loginData.getLastLogin());
        getMyProfile();
    }

    private void initLayout() {
        expire_wraper = (LinearLayout) findViewById(R.id.expire_wrapper);
        invester_wrapper = (LinearLayout) findViewById(R.id.investerWrapper);
        loading_wrapper = (LinearLayout) findViewById(R.id.loading_wrapper);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_last = (TextView) findViewById(R.id.txt_last_login);
        txt_acc_type = (TextView) findViewById(R.id.accountType);
        txt_acc_desc = (TextView) findViewById(R.id.accountDesc);
        txt_expire_date = (TextView) findViewById(R.id.txt_expire_date);
        txt_colum = (TextView) findViewById(R.id.txt_colum);
        btn_reset = (TextView) findViewById(R.id.btn_reset);
        btn_change_invester_type = (TextView) findViewById(R.id.btn_change_invester_type);
        open_account = (TextView) findViewById(R.id.open_account);
        invester_desc = (TextView) findViewById(R.id.investerDesc);
        readmore = (TextView) findViewById(R.id.readmore);
        menuBack = (ImageButton) findViewById(R.id.menuBack);
    }

    /**
     * Hides the open-account button for any non-zero rights group, then writes the package expiry
     * date.
     */
    private void initLayoutProproties(JSONObject jsonObject) throws JSONException {
        Helper.log(Log.INFO, "@@@@@@ initLayout Proproties @@@@@@@@", jsonObject.toString() + "," + loginData.getRightGroup());
        JSONObject dataObj = jsonObject.getJSONObject("Data");
        String title = dataObj.getString("Title");
        if (checkHideOpenAccountAndVerify(loginData.getRightGroup())) {
            open_account.setVisibility(View.GONE);
        }

        // Every package entry overwrites the same text view, so the last entry in the list decides
        // the date shown; with an empty list the view keeps its layout text.
        for (int i= 0; i<packageDataList.size(); i++) {
            HashMap<String, Object> packageData = packageDataList.get(i);
            // Removes ".0" from the printed value, for example a stored value whose text is "30.0"
            // is shown as "30".
            if (txt_expire_date != null)
                txt_expire_date.setText(String.valueOf(packageData.get("Expire")).replace(".0", ""));
        }
    }

    /**
     * Returns true for every group except 0, so only group 0 keeps the open-account button
     * visible.
     */
    private boolean checkHideOpenAccountAndVerify(int group) {
        return group != 0;
    }

    private void initLayoutListener() {
        btn_reset.setOnClickListener(this);
        btn_change_invester_type.setOnClickListener(this);
        open_account.setOnClickListener(this);
        readmore.setOnClickListener(this);
        menuBack.setOnClickListener(this);
    }

    private void initIconColor() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_action_back);
        Helper.getColorDrawable(drawable, getResources().getColor(R.color.topbartext02));
    }

    /**
     * Shows the loading dialog and closes it on any response. Only HTTP 200 with postCallback
     * returning 0 fills the views. A JSONException is printed and leaves the loading overlay
     * visible.
     */
    private void getMyProfile() {
        Helper.showLoadingDialog(this);
        api.ksecGetMessageMyProfile(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Helper.log(Log.INFO, "@@@@@ aaaaaa @@@@@", "" + status.getCode());
                Helper.closeLoadingDialog();
                if (status.getCode() == 200) {
                    try {
                        Helper.log(Log.INFO, "####################", json.toString());
                        if (postCallback(json) == 0) {
                            // All three fill steps read the response's "Data" object.
                            // loading_wrapper is hidden only after the last one finishes without
                            // throwing.
                            initInvesterType(json);
                            initRightList(json);
                            initLayoutProproties(json);
                            loading_wrapper.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initInvesterType(JSONObject json) throws JSONException {
        // The investor-type row can only show for rights groups 10 to 19. For example, group 12
        // passes and group 20 does not. Outside that range the row and its change button are
        // always hidden.
        if (loginData.getRightGroup() >= 10 && loginData.getRightGroup() < 20) {
            JSONObject dataObj = json.getJSONObject("Data");
            JSONObject investerObj = dataObj.getJSONObject("InvesterType");
            String description;
            if (investerObj != null) {
                // A missing "Description" key counts as an empty description, which hides the row
                // and button just as an empty value does.
                description = (investerObj.has("Description")) ? investerObj.getString("Description") : "";
                invester_desc.setText(description);
                if (!description.equals("")) {
                    invester_wrapper.setVisibility(View.VISIBLE);
                    btn_change_invester_type.setVisibility(View.VISIBLE);
                } else {
                    invester_wrapper.setVisibility(View.GONE);
                    btn_change_invester_type.setVisibility(View.GONE);
                }
            }
        } else {
            invester_wrapper.setVisibility(View.GONE);
            btn_change_invester_type.setVisibility(View.GONE);
        }
    }

    private void initRightList(JSONObject jsonObject) throws JSONException {
        // Right User
        JSONObject dataObj = jsonObject.getJSONObject("Data");
        String title = dataObj.getString("Title");
        userData = dataObj.getString("Message");
        Helper.log(Log.INFO, "@@@@@@@@@@@@", userData);
        // Only lowercase "tier" is changed, for example "tier 2" becomes "Tier 2".
        txt_acc_type.setText(title.replace("tier", "Tier"));
        txt_acc_desc.setText(getString(R.string.ks_customer_description));
        // The expiry row appears only when the title is exactly "Free Trial"; any other title
        // hides it.
        if (title.equals("Free Trial")) {
            expire_wraper.setVisibility(View.VISIBLE);
        } else {
            expire_wraper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                finish();
                break;
            case R.id.btn_reset:
                redirectToKsForgotPassword();
                break;
            case R.id.btn_change_invester_type:
                // This request and the open-account request below both use code 200.
                // onActivityResult does not check the request code, so both are handled alike.
                startActivityForResult(new Intent(KSMyProfile.this, KSInvesterTypeSelecter.class), 200);
                break;
            case R.id.open_account:
                Intent verify = new Intent(KSMyProfile.this, OpenAccount.class);
                // The flag lets the open-account screen tell that it was launched from this
                // profile page.
                verify.putExtra("fromProfilePage", true);
                startActivityForResult(verify, 200);
                break;
            case R.id.readmore:
                showEventPopup();
                break;
        }
    }

    private void redirectToKsForgotPassword() {
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = ApplicationInterface.getInstance().getKsForgotPasswordURL();
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", "Forgot Password");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 500 from any child screen closes this profile screen too; any other result
        // runs process, and onResume will also re-fetch the profile.
        if (resultCode == 500) {
            finish();
        } else {
            process();
        }
    }

    /**
     * Builds a full-screen dialog whose only content is a WebView showing the stored profile
     * message, with a close button.
     */
    public void showEventPopup() {

        // Remote WebView debugging is switched on only on API 19 and later, and only for builds
        // marked debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(KSMyProfile.this);

        final WebView webView = new WebView(KSMyProfile.this);
        WebSettings webSettings = webView.getSettings();
        webviewSetting(webView);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // Exposes this activity to scripts in the page under the name "activity".
        webView.addJavascriptInterface(this, "activity");
        setWebViewCookies(webView);
        // A null base URL loads the wrapped Message text as inline HTML, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, "<html><body><p>" + userData + "</p></body></html>", "text/html", "UTF-8", null);
        webView.setBackgroundColor(Color.parseColor("#424242"));
        builder.setView(webView);
        builder.setPositiveButton(getString(R.string.close), null);
        AlertDialog dialog = builder.create();
        // The window size is set before show so the dialog opens filling the screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends each page console message to the warning log with its source, text and line,
            // then keeps the default handling.
            Log.w("Console Msg",consoleMessage.sourceId() + ", " + consoleMessage.message() + ", " + consoleMessage.lineNumber() + ", " + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    class MyWebViewClient extends WebViewClient {
    }
}
