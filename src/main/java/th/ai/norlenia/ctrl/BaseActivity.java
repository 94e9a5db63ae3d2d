/*
 * Common activity layer on CoreActivity that fills in its hooks. It refreshes rights after a
 * passcode request on resume, shows a session-timeout dialog that logs out, gates stock-alert
 * features behind rights and a paid-user check, and copies stored login cookies into a WebView. It
 * relies on the inherited prefs, api and reqPasscode fields.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norlenia.kschat.R;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;

/**
 * Base activity for all activity, control all method those need to be same.
 */
public class BaseActivity extends CoreActivity {

    @Override
    protected void onResumeBrokerAction() {
        super.onResumeBrokerAction();
        if(reqPasscode) {
            // The flag is cleared before the request starts, so a later resume does not send it
            // again.
            reqPasscode = false;
            updateVirtualRightList();
        }
    }

    protected void initUpgradeDialog(DialogInterface openAccountListener) {
        showUpgradeDialogKS(openAccountListener);
    }

    protected void initUpgradeDialog() {
        showUpgradeDialogKS();
    }

    protected void updateVirtualRightList() {
        api = new Api(this);
        // Only an HTTP 200 reply whose success field is true rebuilds the login data. Other
        // statuses are ignored, and a reply with no success field throws JSONException, which is
        // only printed.
        api.loginWithCookies(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@ updateVirtualRightList @@@@", object.toString());
                    try {
                        if (object.getBoolean("success")) {
                            LoginHelper.initLoginDataModel(object, BaseActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void buildDialogAndshowOverQuota(String position) {
        try {
            Log.d("BaseActivity", "showKSOverQuotaDialog() called with ");
            prefs = getSharedPreferences(getString(R.string.config_key), Context.MODE_PRIVATE);
            // When no message table is stored, the default empty string is not valid JSON; the
            // catch below takes it and no dialog appears.
            JSONObject jom = new JSONObject(prefs.getString("ksecResponseMessage", ""));
            KSResponseMessageModel msgModel = Helper.getResponseMessageModel("SESSION_TIMEOUT", "CLI-APP", jom);

            // Dialog type 0 with the SESSION_TIMEOUT text; only the positive button acts, and it
            // logs out.
            HelperKSDialog.switchDialog(0, this, msgModel.getMessage(), new DialogInterface() {
                @Override
                public void positiveClickCallback() {
                    logoutKS();
                }

                @Override
                public void btnClickCallback(int btnIndex) {
                }

                @Override
                public void negativeClickCallback() {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void relogin() {
        buildDialogAndshowOverQuota("");
    }

    @Override
    public void showKSStockAlertDialogMessage(LoginDataModel loginDataModel) {
        String[] rightCodes = new String[]{
                "PriceAlert", "VolumeAlert", "ResearchAlert", "NewsAlert", "CoActionAlert", "FinStatementAlert", "DocumentAlert"
        };
        // When isUserNotRightToUsed returns true for these seven right codes, no dialog is shown.
        if (isUserNotRightToUsed(loginDataModel.getVirtualRightList(), rightCodes)) {
            return;
        }
        boolean notFreeuser;
        // A missing ksIsCusLogin counts as true, so only a stored false together with a realtime
        // value other than isAllow marks a free user. notFreeuser is assigned once so the
        // anonymous listener below can read it.
        if (prefs.getBoolean("ksIsCusLogin", true) || loginDataModel.getRealtime().equals("isAllow")) {
            notFreeuser = true;
        } else {
            notFreeuser = false;
        }
        KSResponseMessageModel msgModel = Helper.getResponseMessageModel(this, notFreeuser ? "PRICE_RESERVED" : "FEATURE_RESERVED", "CLI-APP");
        HelperKSDialog.switchDialog(msgModel.getType(), this, msgModel.getMessage(), new DialogInterface() {
            @Override
            public void positiveClickCallback() {
                // Only free users are sent on, to OpenAccount with request code 100 and the
                // fromDialog extra; other users just see the message.
                if (!notFreeuser) {
                    Intent intent = new Intent(BaseActivity.this, OpenAccount.class);
                    intent.putExtra("fromDialog", true);
                    startActivityForResult(intent, 100);
                }
            }

            @Override
            public void btnClickCallback(int btnIndex) {

            }

            @Override
            public void negativeClickCallback() {

            }
        });
    }

    protected void setWebViewCookiesKS(WebView webview) {
        // Nothing is copied while Api.KSCookies is empty; createInstance must run before
        // CookieSyncManager.getInstance is used on the older path.
        if (!Api.KSCookies.isEmpty()) {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                // Cookie names come as a comma list, each value stored under ks_cookie_val_<name>,
                // with one shared domain. For example "A,B" sets two cookies of the form
                // "A=<value>; domain=<domain>". A missing value or domain becomes the text null,
                // and an empty list still yields one cookie with an empty name.
                String[] cookieKey = prefs.getString("ks_cookie_key", "").split(",");
                for (int i = 0; i < cookieKey.length; i++) {
                    String cookiesEntry = cookieKey[i] + "=" + prefs.getString("ks_cookie_val_" + cookieKey[i], "null") + "; domain=" + prefs.getString("ks_cookie_domain", "null");
                    cookieManager.setCookie(KSConfig.BASE_KS_AUTHEN_URL, cookiesEntry);
                }
                cookieManager.flush();
                cookieManager.setAcceptThirdPartyCookies(webview, true);
            } else {
                // Older platforms drop all cookies first and sync after each one instead of
                // flushing.
                cookieManager.removeAllCookie();
                String[] cookieKey = prefs.getString("ks_cookie_key", "").split(",");
                for (int i = 0; i < cookieKey.length; i++) {
                    String cookiesEntry = cookieKey[i] + "=" + prefs.getString("ks_cookie_val_" + cookieKey[i], "null") + "; domain=" + prefs.getString("ks_cookie_domain", "null");
                    cookieManager.setCookie(KSConfig.BASE_KS_AUTHEN_URL, cookiesEntry);
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }
}
