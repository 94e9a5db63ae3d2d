/*
 * Hosts the app's bottom-tab main screen, where each tab button shows one frame and loads that
 * tab's fragment into it. init reads the saved login JSON and shared preferences, sets up crash
 * reporting, the API helper and the tab lists, then opens tab 2 at once when launched from an
 * alert, otherwise tab 0 after a short delay. Tab changes go through setActiveTab, which
 * subclasses gate and restyle through protected hooks. Static fields (current tab, fragment slots,
 * badge view) let other screens and static helpers reach the running tab state. The buy/sell
 * button instead fetches a schema from the server and launches another app, or falls back to a
 * store page.
 */
package th.ai.norlenia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppManager;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.ChartParamsCtrler;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.BadgeUtil;
import th.ai.norlenia.ctrl.util.Contextor;
import th.ai.norlenia.ctrl.util.CrashlyticsUtil;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.mainpage.alert.AlertsSetting;
import th.ai.norlenia.mainpage.inbox.redirectActivity;
import th.ai.norlenia.mainpage.more.SSOSetting;
import th.ai.norlenia.mainpage.more.Store;

public class PrimalMainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Last tab opened other than tab 1, written only by setPreviousTabValue.
     */
    public static int PREVIOUSTAB;
    /**
     * Slots for tab fragments, filled by setActiveTab from getFragment; static, so they outlive
     * any single activity instance.
     */
    public static final Fragment[] fragmentTabs = new Fragment[6];
    /**
     * Static index of the shown tab; process() and addPage read it, so it must already point at a
     * valid tab and frame.
     */
    public static int currentTab;
    private static Handler handler;
    /**
     * Static so the static updateBadge can reach it; onDestroy clears it only while it still
     * belongs to this activity's menu bar.
     */
    protected static TextView badgeCount;
    private FragmentManager fragmentManager;
    private Fragment currentPage;
    private CrashlyticsUtil crashlyticsUtil;
    private LoginDataModel login;
    private boolean isShowDataDelay = true;
    protected RelativeLayout mainMenuBar;
    /**
     * Parallel lists indexed by tab number, filled in init in the order of BrokeConfig's id lists;
     * a button entry is null when its id is not in the layout.
     */
    protected final List<RelativeLayout> btnTabs = new ArrayList<>();
    private final List<FrameLayout> frameTabs = new ArrayList<>();
    /**
     * Colour resource ids used to restyle tab labels; this class never assigns them, so they stay
     * 0 unless a subclass sets them before a tab is drawn.
     */
    protected int def_text_color, act_text_color;
    protected LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The layout must be set before init, because init looks up the menu bar and tab views.
        setContentView(R.layout.mkt_screen_main);
        init();
    }

    @Override
    protected void init() {

        Contextor.getInstance().init(getApplicationContext());
        this.inflater = getLayoutInflater();
        this.mainMenuBar = findViewById(R.id.mainMenuBar);

        // Null when the activity was started without extras; passed on to initBotBar and
        // initSchemaParam.
        this.params = getIntent().getExtras();
        handler = new Handler();
        // Reuses preferences already set on the activity, otherwise opens the private store named
        // by the config key string.
        if (prefs == null)
            prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        // login may come out null, so later uses check it before reading the event data.
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        crashlyticsUtil = new CrashlyticsUtil(this, login);
        crashlyticsUtil.setUserData();
        crashlyticsUtil.setCustomData();
        api = new Api(this);

        FragmentManager.enableDebugLogging(true);
        // One scan chart controller is shared process-wide and only built the first time.
        if (Helper.paramsCtrlForScan == null)
            Helper.paramsCtrlForScan = new ChartParamsCtrler(this, prefs);
        // Hook, empty here, called before the badge view and tab buttons are collected.
        initBotBar(params);

        badgeCount = mainMenuBar.findViewById(R.id.badgeCount);

        // The loop is bounded by the frame id list, so btnTabIDs must hold at least as many ids or
        // get(i) throws.
        for (int i = 0; i < BrokeConfig.frameTabIDs.size(); i++) {

            this.btnTabs.add(findViewById(BrokeConfig.btnTabIDs.get(i)));
            this.frameTabs.add(findViewById(BrokeConfig.frameTabIDs.get(i)));

            // Missing buttons are skipped; found ones route taps to onClick.
            if (this.btnTabs.get(i) != null) this.btnTabs.get(i).setOnClickListener(this);
        }

        boolean ksByAlert = false;
        if (prefs != null) {
            // Restores the stored inbox badge count, 0 if never saved.
            int inboxBadge = prefs.getInt("inbox_badge", 0);
            BadgeUtil.getInstance().updateBadgeDisplay(this, inboxBadge);
            ksByAlert = prefs.getBoolean("byAlert", false);
        }

        // The popup only appears when the login carries an event map whose IsShow value reads as
        // "true" (case-insensitive).
        if (login != null && login.getEvent() != null && Boolean.parseBoolean(login.getEvent().get("IsShow").toString())) {

            showEventPopup();
        }

        // Alert launches are one-shot: both the static flag and the stored flag are cleared before
        // tab 2 opens, so the next normal start goes to tab 0.
        if (Helper.byAlert || ksByAlert) {
            Helper.byAlert = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("byAlert", false);
            editor.commit();
            setActiveTab(2);
        } else {
            // The first tab opens 700 ms later rather than immediately.
            handler.postDelayed(new Runnable() {
                public void run() {
                    setActiveTab(0);
                }
            }, 700);
        }
        showDataDelayDialog();
        openInboxMessage();
        grantedPermission();
        initSchemaParam(params);
        initChart();
    }

    /**
     * Re-reads the login JSON and, when present, hands the member id as a decimal string plus the
     * API base URL to the chart singleton.
     */
    private void initChart() {
        LoginDataModel loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        if (loginData == null) {
            return;
        }
        MKAChartConfigSingletonModel.getInstance().setMemberId(Integer.toString(loginData.getId()));
        MKAChartConfigSingletonModel.getInstance().setBaseUrl(Api.BASE_URL_CTRL);
    }

    /**
     * Asks for the read badge permission first; the write permission is only requested once read
     * is already granted, both with request code 0.
     */
    private void grantedPermission() {
        if (ContextCompat.checkSelfPermission(this, "com.sec.android.provider.badge.permission.READ") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"com.sec.android.provider.badge.permission.READ"}, 0);
        } else if (ContextCompat.checkSelfPermission(this, "com.sec.android.provider.badge.permission.WRITE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"com.sec.android.provider.badge.permission.WRITE"}, 0);
        }
    }

    /**
     * Runs once per stored notification redirect: the flag is cleared before redirectActivity
     * starts, passing the stored ds and id (0 if absent).
     */
    private void openInboxMessage() {

        if (prefs.getBoolean("ksNotiRedirect", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("ksNotiRedirect", false);
            editor.commit();
            Intent intent = new Intent(this, redirectActivity.class);
            intent.putExtra("ds", prefs.getInt("inboxDS", 0));
            intent.putExtra("id", prefs.getInt("inboxID", 0));
            startActivity(intent);
        }
    }

    /**
     * Relogin is only offered; Cancel just dismisses.
     */
    private void showLoginDataBrokenDialog() {
        new AlertDialog.Builder(this)
                .setTitle(Helper.getDialogTitleText(this))
                .setMessage("Your data've broken.Please Try Relogin")
                .setPositiveButton(getString(R.string.relogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        relogin();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * Re-clicks the current tab's button so the full onClick path, analytics included, runs again.
     */
    @Override
    protected void process() {
        Helper.log(1, TAG, "Current Tab : " + currentTab);
        this.btnTabs.get(currentTab).performClick();
    }

    protected void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        builder.setMessage(message).create().show();
    }

    // *** customize flurry
    private void flurrySCBSSender(String eventName) {
        flurry.eventSender("click " + eventName + " tab", 1);
    }

    private void flurryKSECSender(String eventName) {
        flurry.eventSender("click " + eventName + " tab", 2);
    }

    /**
     * Tab index is the button id's position in BrokeConfig.btnTabIDs, so that list's order defines
     * tab numbers; the buy/sell button changes no tab.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnTabSCBS:

                flurryKSECSender("portfolio");
                flurrySCBSSender("advisor");
                this.setActiveTab(BrokeConfig.btnTabIDs.indexOf(v.getId()));
                break;
            case R.id.btnTabMarkets:

                flurryKSECSender("markets");
                flurrySCBSSender("favourite");

                setActiveTab(BrokeConfig.btnTabIDs.indexOf(v.getId()));
                break;
            case R.id.btnTabFavorite:


                this.setActiveTab(BrokeConfig.btnTabIDs.indexOf(v.getId()));
                break;
            case R.id.btnTabNews:
                flurryKSECSender("feed");
                flurrySCBSSender("news");
                this.setActiveTab(BrokeConfig.btnTabIDs.indexOf(v.getId()));
                break;
            case R.id.btnTabScan:
                flurryKSECSender("scanner");
                flurrySCBSSender("scan");
                this.setActiveTab(BrokeConfig.btnTabIDs.indexOf(v.getId()));
                break;
            case R.id.btnTabMore:
                flurrySCBSSender("more");
                this.setActiveTab(BrokeConfig.btnTabIDs.indexOf(v.getId()));
                break;
            case R.id.btnTabBuySell:

                this.initSettradeSchema();
                break;

            default:
                break;
        }
    }

    /**
     * Returns the first launcher activity whose package equals this app's (ignoring case), or null
     * when the context is null or none matches.
     */
    public static String getLauncherClassName(Context context) {
        if (context == null) return null;
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {

            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return resolveInfo.activityInfo.name;

        }
        return null;
    }

    public void goToTab() {
        this.setActiveTab(currentTab);
    }

    private void showDataDelayDialog() {

    }

    /**
     * Hides every frame but the selected one; only indices below 5 restyle a button, so with six
     * frames and tab 2 selected, frames 0, 1, 3, 4, 5 hide, buttons 0, 1, 3, 4 reset and
     * setSelectTab(2) runs.
     */
    private void invalidateNonSelectTab(int selectTab) {

        for (int i = 0; i < BrokeConfig.frameTabIDs.size(); i++) {

            if (i != selectTab) {
                this.frameTabs.get(i).setVisibility(View.GONE);

                if (i < 5)
                    this.setNonSelectTab(i);

            } else {
                if (i < 5)
                    this.setSelectTab(i);
            }
        }
    }

    /**
     * Expects each tab button's child 0 to be an ImageView and child 1 a TextView; shows the
     * default icon and label colour.
     */
    protected void setNonSelectTab(int index) {

        ImageView img = (ImageView) this.btnTabs.get(index).getChildAt(0);
        TextView txt = (TextView) this.btnTabs.get(index).getChildAt(1);

        txt.setTextColor(getResources().getColor(def_text_color));
        img.setImageDrawable(getResources().getDrawable(BrokeConfig.tabIconDefault[index]));
    }

    /**
     * Hook, empty here, for styling the selected button.
     */
    protected void setSelectTab(int i) {

    }

    // The base class blocks every tab change; subclasses decide when a tab may be activated.
    protected boolean beforeSetActiveTabAndIsContinure(int index) {
        return false;
    }

    protected void initBotBar(Bundle bundle) {

    }

    /**
     * Hook, empty here, run near the end of init with the launch extras.
     */
    protected void initSchemaParam(Bundle bundle) {

    }

    // *** active tab ***//
    protected void setActiveTab(int index) {
        // Nothing, not even analytics, happens unless the subclass gate allows the index.
        if (!beforeSetActiveTabAndIsContinure(index)) return;

        MixPanelUtil.getInstance().sendClickMenu(this, getString(BrokeConfig.tabNames[index]));

        this.invalidateNonSelectTab(index);

        this.frameTabs.get(index).setVisibility(View.VISIBLE);

        // Same child layout as in setNonSelectTab, switched to the active icon and colour.
        ImageView img = (ImageView) this.btnTabs.get(index).getChildAt(0);

        TextView txt = (TextView) this.btnTabs.get(index).getChildAt(1);

        txt.setTextColor(getResources().getColor(act_text_color));

        img.setImageDrawable(getResources().getDrawable(BrokeConfig.tabIconActive[index]));

        try {


            // getFragment hands back a shared instance, so revisiting a tab reuses the same
            // fragment object.
            fragmentTabs[index] = getFragment(index);

            this.fragmentManager = getSupportFragmentManager();


            // Tapping the tab already shown with pages stacked on it pops one page.
            if (currentTab == index && this.fragmentManager.getBackStackEntryCount() > 0) {
                this.onBackPressed();
            }

            setPreviousTabValue(index);

            Bundle bundle = new Bundle();


            // Fragments receive their container id and tab number as arguments.
            bundle.putInt("frameId", BrokeConfig.frameTabIDs.get(index));
	        bundle.putInt("frameNo", index);
            // setArguments on a fragment whose state is saved, or a commit after state saving,
            // throws IllegalStateException, which the catch below handles.
            fragmentTabs[index].setArguments(bundle);

            // Tab switches replace the frame's content and are kept off the back stack, so back
            // only undoes pages added by addPage.
            this.fragmentManager
                    .beginTransaction()
                    .disallowAddToBackStack()
                    .replace(BrokeConfig.frameTabIDs.get(index),
                            fragmentTabs[index])
                    .commit();

            // Updated only after the commit succeeded; the catch path sets it separately.
            currentTab = index;


        } catch (IllegalStateException e) {
            // Fallback: resumes the fragment directly and pops a stacked page when the same tab
            // was reselected.
            try {
                e.printStackTrace();
                fragmentTabs[index].onResume();

                if (index == currentTab && this.fragmentManager.getBackStackEntryCount() > 0)
                    this.fragmentManager.popBackStack();
                currentTab = index;

            } catch (IllegalStateException e1) {

                e1.printStackTrace();
            }
        }

        ((BaseFragment) fragmentTabs[index]).onResumeFromBotTab();

    }

    /**
     * Tab 1 is never recorded: opening 0, then 1, then 3 leaves PREVIOUSTAB at 0 after tab 1 and 3
     * afterwards.
     */
    private void setPreviousTabValue(int index) {
        if (index != 1)
            PREVIOUSTAB = index;
    }

    /**
     * Fetches launch data for a trading app; the response's Data.data is a JSON string holding
     * storeUri, package and a params array of name/value pairs that become string extras.
     */
    private void initSettradeSchema() {

        Helper.showLoadingDialog(this);
        this.api.getSettradeSchema(new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, final JSONObject result, AjaxStatus status) {

                Helper.closeLoadingDialog();
                // Fallback store page, replaced by the server's storeUri once parsing gets that
                // far.
                String storeUri = "http://play.google.com/store/apps/details?id=com.settrade.streaming";

                // Non-200 responses only close the loading dialog.
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    try {

                        JSONObject callback = result.getJSONObject("Data");

                        Helper.closeLoadingDialog();

                        if (result.getBoolean("Success")) {

                            JSONObject obData = new JSONObject(callback.getString("data"));
                            storeUri =  obData.getString("storeUri");
                            JSONArray params = new JSONArray(obData.getString("params"));
                            PackageManager pm = getPackageManager();
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed, so putExtras below throws and the catch opens storeUri
                            // instead.
                            Intent intent = pm.getLaunchIntentForPackage(obData.getString("package"));
                            Bundle extras = new Bundle();


                            for (int i = 0; i < params.length(); i++) {
                                String key = params.getJSONObject(i).getString("name");
                                String value = params.getJSONObject(i).getString("value");
                                extras.putString(key, value);
                            }

                            Helper.log(Log.INFO, "extras", " :-----------------------------------: ");
                            Helper.log(Log.INFO, "extras", "getLaunchIntentForPackage : " + obData.getString("package"));
                            for (String key : extras.keySet()) {
                                Helper.log(Log.INFO, "extras", "key : " + key + ", " + extras.get(key));
                            }

                            intent.putExtras(extras);
                            intent.setPackage(getApplicationContext().getPackageName());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Started with request code 10; onActivityResult only passes results
                            // to the superclass.
                            startActivityForResult(intent, 10);

                        } else {
                            JSONObject error = callback.getJSONObject("error");
                            asdCallback asd = null;

                            // Error code 701 sends the user back to tab 2 after OK; any other code
                            // opens tab 4 and the SSO settings screen with request code 200.
                            if (error.getInt("code") != 701) {

                                 asd = new asdCallback() {
                                     @Override
                                     public void callback() {
                                         setActiveTab(4);
                                         Intent goSSOSetting = new Intent(PrimalMainActivity.this, SSOSetting.class);
                                         startActivityForResult(goSSOSetting, 200);
                                     }
                                 };

                            }else {
                                 asd = new asdCallback() {
                                     @Override
                                     public void callback() {
                                         setActiveTab(2);
                                     }
                                 };

                            }

                            ssoErrorDialog(Helper.getDialogTitleText(PrimalMainActivity.this),error.getString("message"), asd);


                        }

                    } catch (Exception e) {
                        // Any parse or launch failure lands on tab 2 and opens the store page with
                        // request code 100.
                        setActiveTab(2);
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)), 100);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Does nothing while no activity has registered the badge view.
     */
    public static void updateBadge(String text, int visibility) {

        if (badgeCount == null) return;

        badgeCount.setText(text);
        badgeCount.setVisibility(visibility);
    }

    /**
     * Action run when the user confirms an SSO error dialog.
     */
    interface asdCallback {
        void callback();
    }

    /**
     * Not cancelable, so OK is the only way out and always runs cb; cb must be non-null.
     */
    protected void ssoErrorDialog(String title, String msg, final asdCallback cb) {

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cb.callback();
                    }
                }).create().show();
    }

    /**
     * Subclasses may override to build tab fragments another way.
     */
    protected Fragment getFragment(int index) {

        return BrokeConfig.fragmentList[index];

    }

    /**
     * Pages stack on top of the current tab's frame and join the back stack, so back returns to
     * the previous page.
     */
    @Override
    public void addPage(Fragment f) {

        this.currentPage = f;
        this.getSupportFragmentManager().beginTransaction()
                .add(BrokeConfig.frameTabIDs.get(currentTab), currentPage)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Clears every tracked activity, starts SwitchActivity, then finishes this one.
     */
    @Override
    public void reloadApp() {

        AppManager.clearAllActivity(this);

        startActivityForResult(new Intent(this, SwitchActivity.class), 100);
        finish();
    }

    /**
     * Only AlertsSetting fragments are re-processed; others are just logged.
     */
    @Override
    public void refresh(Fragment fm) {

        Helper.log(Log.INFO, "@@@@ process refresh @@@@", fm.toString());

        if (fm instanceof AlertsSetting) {
            ((AlertsSetting) fm).process();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showForceView() {

    }


    /**
     * "Receive" logs out without a device token; "not receive" sends the token with the request.
     */
    private void showLogoutDialog() {

        new AlertDialog.Builder(this).setTitle(getString(R.string.logout))
                .setMessage(getString(R.string.logout_do_you_want_receive_msg))
                .setPositiveButton(getString(R.string.recieve), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        Logout(true);
                    }
                })
                .setNeutralButton(getString(R.string.not_receive_noti), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logout(false);
                    }
                })
                .setNegativeButton("Cancel", null).create().show();
    }

    private void Logout(final boolean isReceive) {

        this.apiParams = new HashMap<>();
        Helper.showLoadingDialog(this);

        // The device token is sent only when the user chose not to receive notifications.
        if (!isReceive) this.apiParams.put("deviceToken", Helper.getDeviceToken(this));

        this.api.logout(this.apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {

                Helper.closeLoadingDialog();

                if (status.getCode() == HttpURLConnection.HTTP_OK) {

                    try {

                        // When postCallback returns 0, the saved password is overwritten by the
                        // stored password_demo value and two back presses follow.
                        if (postCallback(result) == 0) {

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("password", prefs.getString("password_demo", ""));
                            editor.commit();

                            backPress();
                            backPress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Calls the superclass directly, skipping any subclass override of onBackPressed.
     */
    private void backPress() {
        super.onBackPressed();
    }

    public void showEventPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        WebView view = new WebView(this);
        final HashMap<String , Object> eventData = login.getEvent();

        webviewSetting(view);
        view.getSettings().setLoadWithOverviewMode(true);
        view.setWebViewClient(new eventWebViewClient(view));
        view.setWebChromeClient(new WebChromeClient());

        // Exposes this activity to page scripts as "activity"; the client below re-adds or removes
        // it on each navigation.
        view.addJavascriptInterface(this, "activity");
        setWebViewCookies(view);

        // A ShowURL containing ".png" is wrapped in a full-width img tag; anything else loads as a
        // page, both relative to the API base URL.
        if (eventData.get("ShowURL").toString().indexOf(".png") > -1) {
            view.loadData("<img src=\"" + Api.BASE_URL_CTRL + eventData.get("ShowURL").toString() + "\" style=\"width:100%;\" />", "text/html", "UTF-8");

        } else {

            view.loadUrl(Api.BASE_URL_CTRL + eventData.get("ShowURL").toString());
        }
        builder.setView(view);

        // The hide button appears only when IsShowCloseOneDay is true and does nothing beyond
        // dismissing.
        if ((boolean) eventData.get("IsShowCloseOneDay")) {

            builder.setNegativeButton(getString(R.string.hide), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Closing reports the event's CancelURL to the server and ignores the response.
                api.closeEvent(Api.BASE_URL_CTRL + eventData.get("CancelURL").toString(), new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {

                    }
                });
            }
        });

        AlertDialog dialog = builder.create();
        // Sizes the window to fill the screen before it is shown.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Keeps every navigation inside the popup's WebView and decides per link whether page scripts
     * may reach the activity.
     */
    class eventWebViewClient extends WebViewClient {

        private WebView webview;

        public eventWebViewClient (WebView view) {
            this.webview = view;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String newUrl = url;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                newUrl = "http://" + url;

            if (isEventUrl(newUrl))
                webview.addJavascriptInterface(PrimalMainActivity.this, "activity");
            else
                webview.removeJavascriptInterface("activity");

            webview.loadUrl(newUrl);
            return true;
        }

        /**
         * Host and scheme must match the base URL ignoring case and ports exactly; Uri.getPort
         * gives -1 when absent, so an explicit default port like :443 does not match a URL without
         * one.
         */
        private boolean isEventUrl(String url) {
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(Api.BASE_URL_CTRL);
            return base.getHost() != null
                    && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getScheme() != null
                    && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getPort() == target.getPort();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Opens the store screen with request code 102.
     */
    private void redirectToStore() {
        startActivityForResult(new Intent(this, Store.class), 102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A research callback returns the user to tab 0.
     */
    @Override
    public void researchCallback() {
        setActiveTab(0);
    }

    @Override
    public void reloadAppCallback() {
        reloadApp();
    }

    /**
     * Goes through onClick, so analytics and gating apply as for a real tap.
     */
    public void performClickTabs(int index) {
        btnTabs.get(index).performClick();
    }

    @Override
    protected void onDestroy() {
        // Pending analytics events are flushed before the activity goes away.
        MixPanelUtil.getInstance().flushEvent(this);
        // A newer instance may already own the static badge view; only this activity's own view is
        // cleared.
        if (mainMenuBar != null && badgeCount == mainMenuBar.findViewById(R.id.badgeCount))
            badgeCount = null;
        super.onDestroy();
    }
}
