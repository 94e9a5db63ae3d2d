/*
 * Fragment for the "more" screen: a grid of menu entries plus a search button and a store button,
 * each leading to another page, activity, dialog or download. Each resume runs init, which binds
 * the widgets, reads login data and settings from shared preferences and then calls process.
 * process asks the server for a badge count, and only in that reply builds the menu list and the
 * grid adapter. A tap is mapped from grid position to the entry's id in menuModel, and onItemClick
 * dispatches on that id. Logout goes through a dialog, a server call and local clearing of tokens
 * and cookies before the host reloads the app; child activities that return result 400 make the
 * screen rebuild.
 */
package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.ksec.login2phrase.LoginBaseListener;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.adapter.MenuAdapter;
import th.ai.norlenia.ctrl.brokerInterface.MoreMenuInterface;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.service_model.GetJittaUrlServiceModel;
import th.ai.norlenia.ctrl.service_model.LoginServiceModel;
import th.ai.norlenia.mainpage.alert.AlertsSetting;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.more.ContactUs;
import th.ai.norlenia.mainpage.more.KSMyProfile;
import th.ai.norlenia.mainpage.more.LoginForm;
import th.ai.norlenia.mainpage.more.MyProfile;
import th.ai.norlenia.mainpage.more.SCBSAboutUs;
import th.ai.norlenia.mainpage.more.SCBSMyProfile;
import th.ai.norlenia.mainpage.more.Store;
import th.ai.norlenia.mainpage.more.TermOfUse;
import th.ai.norlenia.mainpage.news.NewsLanding;

public class MoreMenu extends BaseFragment {
    /**
     * Replaced by a new adapter on every badge reply in process.
     */
    protected MenuAdapter menuAdapter;
    private GridView moreMenuList;
    private ImageButton menuSearch;
    private Button btnStore;
    private View view;
    private JSONObject ksResponseMsgObject ;
    private boolean isMappingFacebook;
    /**
     * Re-read from preferences on each process call; showJittaValidateDialog reads its right group
     * and virtual rights from this copy.
     */
    private LoginDataModel loginData;
    private LoginServiceModel loginServiceModel;
    /**
     * Today's date as day-month-year text, set in init and compared with the stored manual
     * download date, so the manual is fetched at most once per day while the file exists.
     */
    protected String current_date = "";
    /**
     * Stays at its last value until a badge reply succeeds; handed to the contact page as the
     * "badgeCount" extra.
     */
    protected int badge_count = 0;
    /**
     * Read in init and used by initMenuModel for the right-group choice; separate from loginData,
     * which process reads.
     */
    private LoginDataModel loginDataModel;
    /**
     * Shared by the adapter and onItemClick: a grid position indexes this list, and the entry's
     * id, not the position, selects the action.
     */
    protected List<MenuModel> menuModel = new ArrayList<MenuModel>();
    protected ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Kept in a field because init later finds the widgets through it; init runs from
        // onResume, which comes after onCreateView.
        view = inflater.inflate(R.layout.mkt_screen_more_main, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // activityCallback is used to add pages and reload the app; a host that does not
            // implement the interface fails here at attach time rather than later on a click.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        try {
            prefs = getActivity().getSharedPreferences(
                    getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        } catch (java.lang.IllegalStateException e) {
            // If the fragment has no context, reading the string resource throws
            // IllegalStateException and init stops here, leaving the widgets and the menu
            // untouched.
            return;
        }
        btnStore = (Button) view.findViewById(R.id.btnStore);
        moreMenuList = (GridView) view.findViewById(R.id.moreMenuList);
        menuSearch = (ImageButton) view.findViewById(R.id.menuSearch);


        // This fragment handles both grid item clicks and button clicks, through onItemClick and
        // onClick.
        moreMenuList.setOnItemClickListener(this);

        btnStore.setOnClickListener(this);
        menuSearch.setOnClickListener(this);

        loginDataModel = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        loginServiceModel = new LoginServiceModel(getActivity());

        // The stored response-message JSON is optional; a malformed value only logs the stack
        // trace and leaves the field unchanged.
        if (prefs != null && prefs.contains("ksecResponseMessage")) {
            try {
                ksResponseMsgObject = new JSONObject(prefs.getString("ksecResponseMessage", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        menuSearch.setVisibility(View.VISIBLE);

        Calendar c = Calendar.getInstance();
        // The month abbreviation follows the default locale; the text only has to equal what this
        // same code stored earlier.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        current_date = df.format(c.getTime());

        // Does nothing in this class; an overriding class can set icon colours here before the
        // menu is built.
        initIconColor();

        process();
    }

    @Override
    protected void process() {
        // Read again on each call, so a login change made in a child activity is seen when process
        // reruns from onActivityResult.
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        apiParams = new HashMap<String, Object>();
        apiParams.put("uid", loginData.getId());
        api.getBadge(apiParams, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jobj, AjaxStatus status) {
                // The page has been left before the reply: there is no menu to build.
                if (!isAdded()) return;
                // A non-200 status, a JSONException or a postCallback result other than 0 leaves
                // badge_count as it was; the menu is still built below, so the grid appears even
                // when the badge call fails.
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(jobj) == 0) {
                            badge_count = jobj.getInt("count");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                initMenuModel();

                // The old adapter is detached before a new one over the refreshed menuModel is
                // attached.
                moreMenuList.setAdapter(null);
                menuAdapter = new MenuAdapter(getActivity(), R.layout.mkt_rows_menu_grid_more_menu, menuModel, BrokeConfig.moreIcon);
                moreMenuList.setAdapter(menuAdapter);
            }
        });

    }

    protected void initIconColor() {
    }

    protected void initMenuModel () {
        // Cleared first because process runs on every resume and on some activity results; without
        // it entries would repeat.
        menuModel.clear();

        // These ids are the keys onItemClick switches on; icons come from fixed indexes into
        // BrokeConfig.moreIcon, which must hold at least 16 entries for index 15.
        menuModel.add(new MenuModel(7, getString(R.string.contact_us), BrokeConfig.moreIcon[0]));
        menuModel.add(new MenuModel(2, getString(R.string.contact_us_title), BrokeConfig.moreIcon[1]));
        menuModel.add(new MenuModel(12, getString(R.string.term_of_use), BrokeConfig.moreIcon[2]));
        menuModel.add(new MenuModel(14, getString(R.string.my_profile), BrokeConfig.moreIcon[4]));
        menuModel.add(new MenuModel(23, getString(R.string.manual), BrokeConfig.moreIcon[5]));
        menuModel.add(new MenuModel(18, getString(R.string.how_to_scan), BrokeConfig.moreIcon[8]));
        menuModel.add(new MenuModel(21, getString(R.string.privacy_policy), BrokeConfig.moreIcon[15]));

        menuModel.add(new MenuModel(6, getString(R.string.logout), BrokeConfig.moreIcon[10]));
        // Example: right group 5 or 20 adds the open-account entry (id 20); right group 15 falls
        // in 10 to 19 and adds the id 101 entry instead.
        if (loginDataModel.getRightGroup() < 10 || loginDataModel.getRightGroup() >= 20)  //not RS or DepositCustomer
            menuModel.add(new MenuModel(20, getString(R.string.open_account), BrokeConfig.moreIcon[12]));
        else {
            // Id 101 matches no case in onItemClick, so a tap on this slot starts nothing.
            menuModel.add(new MenuModel(101, "", R.drawable.mkt_fav6));
        }

    }

    public int dpToPx(int dp) {
        // Scales by the screen's horizontal physical dpi over 160; with xdpi 320 the factor is
        // 2.0, so dpToPx(10) returns 20.
        float density = getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        int px = Math.round(dp * density);
        return px;
    }

    @Override
    public void onResume() {
        // init runs before super.onResume, so widgets, preferences and the badge request are
        // refreshed on every return to this screen.
        init();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuSearch:
                activityCallback.addPage(new StockSearch());
                break;

            case R.id.btnStore:
                Intent ipenAccount = new Intent(getActivity(), Store.class);
                // Request code 102 makes a result of 400 reload the app and rerun process in
                // onActivityResult.
                startActivityForResult(ipenAccount, 102);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ids that this class's initMenuModel never adds, such as 1, 3 and 4, are reached only if
        // an overriding initMenuModel adds them.
        switch (menuModel.get(position).getId()) {
            case 1:
                flurryKSECEventSender("License agreement");
                flurrySCBSEventSender("License agreement");

                flurry.eventSender("Click_Term_Of_Use");

                Intent iTermOfUse = new Intent(getActivity(), TermOfUse.class);
                iTermOfUse.putExtra("title", getString(R.string.term_of_use));
                iTermOfUse.putExtra("mode", "termOfUse");
                startActivityForResult(iTermOfUse, 100);
                break;

            case 2:
                flurryKSECEventSender("Feedback / Suggestion");
                flurrySCBSEventSender("Feedback / Suggestion");
                flurry.eventSender("Click_Contact_Us");

                Intent iContactUs = new Intent(getActivity(), ContactUs.class);
                iContactUs.putExtra("badgeCount", badge_count);
                startActivityForResult(iContactUs, 100);
                break;

            case 3:
                flurryKSECEventSender("Manual");
                flurrySCBSEventSender("Manual");

                    flurry.eventSender("Click_Manual");

                    // The current time in milliseconds is appended as a query, so each request URL
                    // differs and no cached reply is reused.
                    String manual_url = "https://support.norlenia.com/manual/ks_super_stock/android.pdf?" + Calendar.getInstance().getTimeInMillis();

                    // The manual lives in the app-specific external files directory under
                    // KS/manual.pdf; the cached and the download branch use the same path.
                    File directory = getContext().getExternalFilesDir(null);
                    File file = new File(directory, "/KS/manual.pdf");

                    // reuse the copy already downloaded today
                    if(prefs.getString("download_manual_date", "").equals(current_date) && file.exists()) {
                        // The local copy is handed to a PDF viewer through a file URI with the
                        // "application/pdf" type.
                        String path = "file:///" + getContext().getExternalFilesDir(null) + "/KS/manual.pdf";
                        Uri uri = Uri.parse(path);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");

                        startActivityForResult(intent, 200);
                    } else {
                        AQuery aq = new AQuery(getActivity());
                        // A fresh dialog is made for each download and handed to AQuery below,
                        // which uses it to show progress.
                        initProgressDialog();
                        AjaxCallback<File> cb = new AjaxCallback<File>(){
                            @Override
                            public void callback(String url, File object, AjaxStatus status) {
                                // A null file means the download failed or hit the timeout.
                                if(object != null) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // The date is stored only after a successful download, so a
                                    // failed attempt is retried on the next tap.
                                    editor.putString("download_manual_date", current_date);
                                    editor.commit();

                                    String path = "file:///" + getContext().getExternalFilesDir(null) + "/KS/manual.pdf";
                                    Uri uri = Uri.parse(path);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/pdf");

                                    try {
                                        // Starting the viewer throws when no app can open a PDF;
                                        // the catch then shows a message instead.
                                        startActivityForResult(intent, 200);
                                    } catch (Exception e) {
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                        alertDialogBuilder.setMessage("PDF Viewer application not found");
                                        alertDialogBuilder.setPositiveButton("OK", null).create().show();
                                    }

                                } else {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                    alertDialogBuilder.setMessage("Internet connection too slow, please try again.");
                                    alertDialogBuilder.setPositiveButton("OK", null).create().show();
                                }
                            }
                        };
                        // The download gives up after 3000 ms, ending in the null-file branch
                        // above.
                        cb.timeout(3000);

                        aq.progress(mProgressDialog).download(manual_url, file, cb);
                    }

                break;

            case 4:
                flurry.eventSender("Click_Login");

                // Request code 102, like the store button, so a login that returns 400 reloads the
                // app.
                startActivityForResult(new Intent(getActivity(), LoginForm.class), 102);
                break;

            case 5:
                    startActivityForResult(new Intent(getActivity(), MyProfile.class), 100);
                break;

            case 6: {
                flurryKSECEventSender("Log out");
                flurrySCBSEventSender("Log out");

                flurry.eventSender("Click_Logout");

                showLogoutDialog();
                break;
            }

            case 7:
                flurryKSECEventSender("Contact us");
                flurrySCBSEventSender("Contact us");

                startActivityForResult(new Intent(getActivity(),SCBSAboutUs.class), 100);
                break;

            case 8:
                Intent iTermOfUseScbsMode = new Intent(getActivity(), TermOfUse.class);
                iTermOfUseScbsMode.putExtra("title", getString(R.string.term_of_use));
                iTermOfUseScbsMode.putExtra("mode", "scbsTermOfUse");
                startActivityForResult(iTermOfUseScbsMode, 100);
                break;

            case 9:
                flurry.eventSender("Click_Term_Of_Use");

                Intent iTermOfUseKS = new Intent(getActivity(), TermOfUse.class);
                iTermOfUseKS.putExtra("title", getString(R.string.license_agree));
                iTermOfUseKS.putExtra("mode", "termOfUse");
                startActivityForResult(iTermOfUseKS, 100);
                break;

            case 10:
                flurrySCBSEventSender("My profile");

                startActivityForResult(new Intent(getActivity(), SCBSMyProfile.class), 100);
                break;

            case 11: {
                flurryKSECEventSender("Alert Setting");
                flurrySCBSEventSender("Alert Setting");

                Map<String, String> map = new HashMap<String, String>();
                map.put("fromView", "more");
                // The same event is sent twice, once with each of the two numbers the KSEC and
                // SCBS senders use.
                flurry.eventSender("click alert setting", map, 2);
                flurry.eventSender("click alert setting", map, 1);

                activityCallback.addPage(new AlertsSetting());
                break;
            }

            case 12:
                flurryKSECEventSender("Term of use");
                flurrySCBSEventSender("Term of use");

                Intent iTermOfUseScbs = new Intent(getActivity(), TermOfUse.class);
                iTermOfUseScbs.putExtra("title", getString(R.string.term_of_use));
                iTermOfUseScbs.putExtra("mode", "ksTermOfUse");
                startActivityForResult(iTermOfUseScbs, 100);
                break;

            case 13:
                activityCallback.addPage(new NewsMenu());
                break;

            case 14:
                flurryKSECEventSender("My profile");

                startActivityForResult(new Intent(getActivity(), KSMyProfile.class), 100);
                break;

            case 15:
                InboxMenu inboxMenu = new InboxMenu();
                Bundle args = new Bundle();
                args.putBoolean("isDisplayBackButton", true);
                inboxMenu.setArguments(args);
                activityCallback.addPage(inboxMenu);
                break;

            case 17:
                flurrySCBSEventSender("SCBS Research");

                Intent intentScbsResearch = new Intent(getActivity(), NewsLanding.class);
                // Started through the activity rather than this fragment, so its result goes to
                // the activity, not to this fragment's onActivityResult.
                getActivity().startActivityForResult(intentScbsResearch, 100);
                break;

            case 18:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.kasikornsecurities.com/th/onlinetrading/kssuperstock"));
                startActivity(intent);
                break;

            case 19:
                showJittaValidateDialog();
            case 20:
                Intent iOpenAccount = new Intent(getActivity(), OpenAccount.class);
                // Marked "fromProfilePage" here, while redirectToOpenAccount marks its start
                // "fromDialog".
                iOpenAccount.putExtra("fromProfilePage", true);
                startActivityForResult(iOpenAccount, 100);
                break;

            case 21:
                new LoginBaseListener(this.view, getContext()).openPrivacyActivity();
                break;

            case 23:
                // Both this case and case 24 delegate to the MoreMenuInterface singleton, passing
                // the activity and this fragment.
                MoreMenuInterface.getInstance().openManual(getActivity(), this);
                break;

            case 24:
                MoreMenuInterface.getInstance().openSetupBio(getActivity(), this);
                break;
        }
    }

    private void redirectToJitta() {
        GetJittaUrlServiceModel getJittaUrlServiceModel = new GetJittaUrlServiceModel();
        // Any open loading dialog is closed before a new one is shown for the URL request.
        Helper.closeLoadingDialog();
        Helper.showLoadingDialog(getActivity());
        getJittaUrlServiceModel.getJittaUrlScheme(getActivity(), new GetJittaUrlServiceModel.GetJittaCallback() {
            @Override
            public void callback(boolean success, String url) {
                Helper.closeLoadingDialog();
                try {
                    // The success flag is not read; the outcome depends only on whether starting
                    // the view intent throws.
                    Intent openJitta = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    openJitta.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openJitta);
                } catch (Exception e){
                    // Any exception, such as no app able to handle the scheme, falls back to
                    // opening a fixed store listing page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jitta")));
                }
            }
        });
    }

    private void redirectToOpenAccount() {
        Intent iOpenAccount = new Intent(getActivity(), OpenAccount.class);
        iOpenAccount.putExtra("fromDialog", true);
        startActivityForResult(iOpenAccount, 100);
    }

    private void showJittaValidateDialog() {
        // Any right group above 0 counts here, unlike initMenuModel, which treats 10 to 19 as its
        // own range.
        boolean hasRSRight = loginData.getRightGroup() > 0;
        boolean hasRealtimeFreetrial = loginData.getVirtualRightList().containsKey("Realtime")
                && ((VirtualRightListModel) loginData.getVirtualRightList().get("Realtime")).getDayExpire() > 0;

        String code;
        int actionCode = 0;
        // actionCode ends at 1 for a customer, 2 for a running free trial and 0 otherwise; the
        // code string picks the response message shown.
        if (hasRSRight) {
            actionCode++;
            code = "JITTA_CUSTOMER";
        } else if (hasRealtimeFreetrial) {
            actionCode++;
            actionCode++;
            code = "JITTA_FREE_TRIAL";
        } else {
            code = "PORT_RESERVED";
        }

        KSResponseMessageModel ksResponseMessageModel = Helper.getResponseMessageModel(getActivity(), code, "CLI-APP");

        // An effectively final copy, since the anonymous DialogInterface below captures it.
        int finalActionCode = actionCode;
        HelperKSDialog.switchDialog(ksResponseMessageModel.getType(), getActivity(), ksResponseMessageModel.getMessage(), new DialogInterface() {
            @Override
            public void positiveClickCallback() {
                // Any non-zero action code, 1 or 2, goes to the URL redirect; 0 goes to account
                // opening.
                if (finalActionCode > 0) {
                    redirectToJitta();
                } else {
                    redirectToOpenAccount();
                }
            }

            @Override
            public void btnClickCallback(int actionId) {
            }

            @Override
            public void negativeClickCallback() {

            }
        });
    }

    /**
     * This sender and the next differ only in the last number passed to eventSender.
     */
    private void flurryKSECEventSender(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        flurry.eventSender("click more", map, 2);
    }

    private void flurrySCBSEventSender(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        flurry.eventSender("click more", map, 1);
    }

    private void flurryKSECLogoutEventSender(boolean isRecieveNoti) {
        Map<String, String> map = new HashMap<String, String>();
        // Concatenating with "" turns the flag into the text "true" or "false".
        map.put("receivePush", "" + isRecieveNoti);
        flurry.eventSender("logout",map, 2);
    }

    private void flurrySCBSLogoutEventSender(boolean isRecieveNoti) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("receivePush", "" + isRecieveNoti);
        flurry.eventSender("logout",map, 1);
    }

    protected void showLogoutDialog () {
        // Receive and not-receive both log out, differing only in the flag; Cancel has no listener
        // and just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.logout))
                        .setMessage(getString(R.string.logout_do_you_want_receive_msg))
                        .setPositiveButton(getString(R.string.recieve), new onRecieveNoti(true))
                        .setNeutralButton(getString(R.string.not_receive_noti) , new onRecieveNoti(false))
                        .setNegativeButton("Cancel", null);

            alertDialogBuilder.create().show();
    }
    /**
     * Carries the user's notification choice from the dialog button to Logout.
     */
    class onRecieveNoti implements android.content.DialogInterface.OnClickListener {
        boolean isRecieveNoti = false;
        public onRecieveNoti (boolean isRecieveNoti) {
            this.isRecieveNoti = isRecieveNoti;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            flurryKSECLogoutEventSender(isRecieveNoti);
            Logout(isRecieveNoti);
        }
    }

    private void Logout(final boolean recieveNotification) {
        apiParams = new HashMap<String, Object>();
        Helper.showLoadingDialog(getActivity());
        // Cleared before the request is sent, whether or not the logout later succeeds.
        AppConfig.isSendDeviceToken = false;

        // The device token is sent only when the user chose not to receive notifications.
        if (!recieveNotification) {
            apiParams.put("deviceToken", Helper.getDeviceToken(getActivity()));
        }

        api.logout(apiParams, new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject jobj, AjaxStatus status) {
                // The loading dialog is closed before the status check, so it also closes on
                // failure; a failed call leaves the user signed in with no message.
                Helper.closeLoadingDialog();
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(jobj) == 0) {
                            // Local tokens are cleared, then cookies, and only then is the app
                            // reloaded.
                            doLogout();
                            api.clearCookies();
                            activityCallback.reloadApp();
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    protected void doLogout () {
        SharedPreferences.Editor editor = prefs.edit();
        // Global sign-out flag, set alongside removal of the stored tokens and cookie keys.
        KSConfig.IS_SIGNOUT = true;
        editor.remove("ksToken");
        editor.remove("ksRefCode");
        editor.remove("ks_cookie_key");
        api.clearKSCookies();
        editor.remove("cookie_key");
        // commit writes synchronously, so the removals are stored before Logout goes on to reload
        // the app.
        editor.commit();
    }

    private void clearOverVerifyKS(final boolean isRecieveNoti) {
        // Runs Logout with the same notification choice, but only after this call returns 200 and
        // postCallback gives 0.
        api.ksecClearOverVerifyID(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        if(postCallback(object) == 0) {
                            Logout(isRecieveNoti);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        });
    }

    protected void initProgressDialog () {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Downloading, Please wait....");
        mProgressDialog.setIndeterminate(false);
        // Horizontal style with a maximum of 100 shows the download as a percentage bar.
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancellable, so the user can dismiss the dialog while the download runs.
        mProgressDialog.setCancelable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the result code child activities use to ask for a rebuild: 100 reruns process,
        // 102 also reloads the app first.
        if (requestCode == 100 && resultCode == 400) {
            process();
        } else if (requestCode == 102 && resultCode == 400) {
            activityCallback.reloadApp();
            process();
        }
    }


    /**
     * Titled error dialog with a single OK button that only closes it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.error));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
        alertDialogBuilder.create().show();
    }
}
