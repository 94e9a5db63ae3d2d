/*
 * Builds the broker's bottom tab bar on top of PrimalMainActivity, passes the logged-in member id,
 * base URL and selected session cookies to the MKAChart singleton, and shows an intro dialog once
 * per app version code. It also handles chat call-to-action events: OnCallToActon picks a handler
 * by action type, and most handlers read "stockId" from the params map and start a detail activity
 * with request code 100. The research-attachment path works in three steps: it fetches a token,
 * downloads a PDF with AQuery, then hands the file to an external viewer. Logout calls the API
 * and, on HTTP 200, clears stored cookies and reloads the app; prefs, api and apiParams come from
 * the parent activity.
 */
package th.ai.norlenia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;

import fund.ava.fingerprint.AVAFingerprintManager;

import java.io.File;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.brokerInterface.MoreMenuInterface;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.data.BioProvider;
import th.ai.norlenia.data.biomatric.BiometricLocal;
import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.appIntro.AppIntro;
import th.ai.norlenia.mainpage.favorite.KSResearchPaper;
import th.ai.norlenia.mainpage.favorite.StockChart;
import th.ai.norlenia.mainpage.favorite.StockFund;
import th.ai.norlenia.mainpage.favorite.StockFundReport;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.favorite.StockNews;
import th.ai.norlenia.mainpage.markets.MostList;
import th.ai.norlenia.mainpage.news.NewsDetail;
import th.ai.norlenia.mainpage.portfolio.FolioFragment;

public class MainActivity extends PrimalMainActivity implements OnCallToActonListener {

    private AVAFingerprintManager fingerprintManager;
    /**
     * Guards initFingerprintChecker so the enable-fingerprint prompt is considered at most once
     * per activity instance.
     */
    private boolean isAlreadyShowFingerPrint = false;
    /**
     * Handed to AQuery as the download progress indicator in openPdfSheet; initProgressDialog sets
     * it up as a horizontal 0–100 bar that cannot be cancelled.
     */
    private ProgressDialog progress;

    /**
     * Creates a fresh dialog on each call and only configures it; showing and updating it are left
     * to whoever receives it.
     */
    private void initProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setMessage("Downloading, Please wait....");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);

    }

    @Override
    protected void initBotBar(Bundle savedInstanceState) {
        // The OTP-complete message only appears when the launching extras explicitly carry
        // isShowCompleteOTP as true; a missing key counts as false.
        if (params != null && params.getBoolean("isShowCompleteOTP", false)) {
            showErrorDialog(getResources().getString(R.string.complete_otp));
        }
        // The broker menu layout fills the whole bar, and the tabs the base class manages are
        // expected to come from this layout.
        mainMenuBar.addView(inflater.inflate(R.layout.ksec_menu_main, null, false), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The default and active tab text colours are the same resource, so a tab shows it is
        // selected only through the background set in beforeSetActiveTabAndIsContinure.
        def_text_color = R.color.ksec_tabtext_default;
        act_text_color = R.color.ksec_tabtext_default;

        Gson gson = new Gson();
        // Expects a saved "loginData" JSON entry; the chart module gets the numeric member id as a
        // decimal string, e.g. id 42 becomes "42".
        LoginDataModel loginDataModel = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        MKAChartConfigSingletonModel.getInstance().setMemberId(Integer.toString(loginDataModel.getId()));
        MKAChartConfigSingletonModel.getInstance().setBaseUrl(Api.BASE_URL_CTRL);
        // Runs after the member id and base URL are set, so the chart singleton holds all three
        // pieces before any tab can open a chart.
        updateCookieToMKAChart();

        openAppIntro();
    }

    /**
     * The flag is set before the hardware check, so a device without fingerprint hardware is not
     * probed again on later calls. The dialog shows only when the hardware is supported and the
     * current user has not enabled fingerprint login yet.
     */
    private void initFingerprintChecker(LoginDataModel loginDataModel) {
        if (isAlreadyShowFingerPrint)
            return;
        else
            isAlreadyShowFingerPrint = true;
        BiometricLocal provideBiometric = BioProvider.provideBiometric(this);
        fingerprintManager = new AVAFingerprintManager(this);
        boolean isOnDeviceSupportFingerPrint = fingerprintManager.isHardwareSupport(this);
        if (!isOnDeviceSupportFingerPrint)
            return;
        if (!provideBiometric.isFingerprintEnabledAtCurrentUser()) {
            showFingerprintDialog();
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must pick confirm or
     * cancel. Confirming opens the biometric setup screen; cancelling only closes the dialog.
     */
    private void showFingerprintDialog() {
        new AlertDialog.Builder(this)
                .setTitle(com.shockwave.pdfium.R.string.app_name)
                .setMessage("Do you want to enable login with Touch ID?")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MoreMenuInterface.getInstance().openSetupBio(MainActivity.this);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Reads cookie names from a comma-separated "cookie_key" entry in the config preferences file
     * and keeps each name that contains ASP.NET, MKALogin or SERVERID. Each kept cookie gets its
     * value from "cookie_val_<name>". For example "ASP.NET_SessionId,other" yields one cookie. An
     * empty entry splits into one empty name that matches none of these, so the chart receives an
     * empty list.
     */
    private void updateCookieToMKAChart() {
        List<HttpCookie> cookies = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        String cookiesKeys = sharedPreferences.getString("cookie_key", "");
        String[] keys = cookiesKeys.split(",");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].contains("ASP.NET") || keys[i].contains("MKALogin") || keys[i].contains("SERVERID")) {
                String value = sharedPreferences.getString("cookie_val_" + keys[i], "");
                HttpCookie cookie = new HttpCookie(keys[i], value);
                cookies.add(cookie);
            }
        }
        MKAChartConfigSingletonModel.getInstance().setHttpCookie(cookies);
    }

    /**
     * Compares the installed versionCode with "LastAppVersion" (default 0). The new code is stored
     * with a synchronous commit before the intro is shown, so the intro appears once after each
     * install or upgrade and not again on later launches.
     */
    private void openAppIntro() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int appVersion = pInfo.versionCode;
        int APP_VERSION_PREF_KEY = prefs.getInt("LastAppVersion", 0);
        if (APP_VERSION_PREF_KEY == appVersion) return;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LastAppVersion", appVersion);
        editor.commit();

        openDialogFragment(new AppIntro());
    }

    /**
     * Shows the dialog with an empty fragment tag, so it cannot be found later by tag.
     */
    private void openDialogFragment(final DialogFragment dialogFragment) {
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * Active backgrounds are indexed by tab position in BrokeConfig.tabBgActive, so that array
     * must have an entry for every tab. A portfolio tab is given this activity as its context
     * before it becomes active. Returning true lets the base class continue switching tabs.
     */
    @Override
    protected boolean beforeSetActiveTabAndIsContinure(int position) {
        Drawable d = getResources().getDrawable(BrokeConfig.tabBgActive[position]);

        btnTabs.get(position).setBackground(d);
        if (fragmentTabs[position] instanceof FolioFragment) {
            ((FolioFragment) fragmentTabs[position]).setContext(MainActivity.this);
        }

        return true;
    }

    /**
     * Resets a deselected tab to its per-position default colour from BrokeConfig.tabBgDefault,
     * after the base class has done its own reset.
     */
    @Override
    protected void setNonSelectTab(int i) {
        super.setNonSelectTab(i);
        btnTabs.get(i).setBackgroundColor(
                getResources().getColor(BrokeConfig.tabBgDefault[i])
        );
    }

    /**
     * Replaces apiParams with an empty map so that no parameters from an earlier request go with
     * the logout call.
     */
    @Override
    public void logoutKS() {
        apiParams = new HashMap<String, Object>();
        Helper.showLoadingDialog(this);
        api.logout(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Helper.closeLoadingDialog();
                // On any status other than 200, the loading dialog closes and the session is left
                // as it was.
                if (status.getCode() == 200) {
                    KSConfig.IS_SIGNOUT = true;

                    SharedPreferences.Editor editor = MainActivity.prefs.edit();
                    // Moves the "password_demo" value into "password" and empties "password_demo".
                    // The cookie keys are removed from prefs and from the API's cookie stores
                    // before the reload, so the reloaded app starts without the old session.
                    editor.putString("password", MainActivity.prefs.getString("password_demo", ""));
                    editor.putString("password_demo", "");
                    editor.remove("cookie_key");
                    editor.remove("ks_cookie_key");
                    editor.commit();
                    api.clearCookies();
                    api.clearKSCookies();
                    MainActivity.this.reloadApp();
                }
            }
        });
    }

    /**
     * Clears the bundle after the superclass has filled it, so nothing (including fragment state)
     * is restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }


    @Override
    public void OnCallToActon(ActionType actionType, Map<String, String> actionParams) {
        // BACK pops the fragment back stack instead of opening a screen. Any action type not
        // listed here is treated as an error payload and goes to openKSAlertDialog.
        switch (actionType) {
            case CHART:
                openChart(actionParams);
                break;
            case NEWS:
                openNewsDetail(actionParams);
                break;
            case FUNDAMENTAL:
                openFundamental(actionParams);
                break;
            case STOCKDETAIL:
                openStockDetail(actionParams);
                break;
            case KSRESEARCH:
                openKSResearch(actionParams);
                break;
            case CALENDAR:
                openCalendar(actionParams);
                break;
            case TOPGAINER:
                openTopGainer(actionParams);
                break;
            case TOPLOSER:
                openTopLoser(actionParams);
                break;
            case ALERT_SETTING:
                openAlertSetting(actionParams);
                break;
            case BACK:
                getSupportFragmentManager().popBackStack();
                break;
            default:
                openKSAlertDialog(actionParams);
                break;
        }
    }

    /**
     * Expects a "jsonError" entry holding a JSON object and passes it to the shared postCallback
     * handler. JSON that cannot be parsed is only logged, and no dialog is shown.
     */
    private void openKSAlertDialog(Map<String, String> actionParams) {
        String jsonError = actionParams.get("jsonError");
        try {
            postCallback(new JSONObject(jsonError));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list mode is committed synchronously before MostList is added, so the preference is
     * already stored when the page is created.
     */
    private void openTopGainer(Map<String, String> actionParams) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", MarketsMenu.MARKETS_TOP_GAINER);
        editor.commit();
        addPage(new MostList());
    }

    /**
     * Same as openTopGainer, except the stored markets mode is top loser.
     */
    private void openTopLoser(Map<String, String> actionParams) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("marketsActive", MarketsMenu.MARKETS_TOP_LOSER);
        editor.commit();
        addPage(new MostList());
    }

    /**
     * Reuses the StockFundReport screen with the calendar title and the cash-flow path. The stock
     * must exist in StockModel's lookup, because its name and full name are read directly.
     */
    private void openCalendar(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));
        Intent intent = new Intent(this, StockFundReport.class);
        StockModel stockModel = StockModel.getStockModelByStockId(this, stockId);
        intent.putExtra("stockId", stockId);
        intent.putExtra("stockName", stockModel.getName());
        intent.putExtra("stockFullName", stockModel.getFullName());
        intent.putExtra("name", getResources().getString(R.string.calendarbtstock));
        intent.putExtra("url", getString(R.string.path_cashflow));
        startActivityForResult(intent, 100);
    }

    /**
     * stockId is parsed before the attachment check, so a missing or non-numeric stockId throws
     * NumberFormatException even on the attachment path. With an attachment, the loading dialog
     * opened here stays up until getKSPDFToken or openPdfSheet closes it.
     */
    private void openKSResearch(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));
        String attach = actionParams.get("attach");
        if (attach != null) {
            Helper.showLoadingDialog(this);
            getKSPDFToken(attach);
            return;
        }

        StockModel stockModel = StockModel.getStockModelByStockId(this, stockId);
        Intent i = new Intent(this, KSResearchPaper.class);
        i.putExtra("stockName", stockModel.getName());
        i.putExtra("stockFullName", stockModel.getFullName());
        i.putExtra("SecurityType", stockModel.getSecurityType());
        i.putExtra("title", getString(R.string.ks_research_paper));
        i.putExtra("stockId", stockId);
        i.putExtra("from_ksec_research_paper", true);
        startActivityForResult(i, 100);
    }

    /**
     * The token is appended to the attachment URL, and the whole string is URL-encoded as UTF-8 so
     * it can travel as the single "url" query value of RenderPDF.aspx. For example, "a?t=" plus
     * token "x" becomes "a%3Ft%3Dx".
     */
    private void getKSPDFToken(final String attach) {
        api.ksecGetTokenPDF(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Tracks whether the download was handed off. On success the download callback
                // closes the loading dialog; on any failure (non-200 status, a non-zero
                // postCallback result, or an exception) it is closed here.
                boolean opened = false;
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(json) == 0) {
                            String token = json.getString("token");
                            String url2 = attach + token;
                            url2 = URLEncoder.encode(url2, "UTF-8");

                            url2 = Api.BASE_URL_CTRL + "/Extension/Broker/KS/RenderPDF.aspx?url=" + url2;
                            openPdfSheet(url2);
                            opened = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!opened) {
                    Helper.closeLoadingDialog();
                }
            }
        });

    }

    /**
     * Every download goes to the same file under the app's external files directory, so each new
     * attachment overwrites the previous one. A null file in the callback counts as a failed
     * download and shows file-not-found; otherwise the file is opened in an external PDF viewer
     * with request code 200.
     */
    private void openPdfSheet(String url) {
        AQuery aq = new AQuery(this);
        String fileName = "/norlenia/news.pdf";
        final File file = new File(getExternalFilesDir(null), fileName);
        aq.progress(progress).download(
                url,
                file,
                new AjaxCallback<File>() {
                    @Override
                    public void callback(String url, File object, AjaxStatus status) {
                        Helper.closeLoadingDialog();
                        if (object != null) {
                            Uri path = Uri.fromFile(object);
                            Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                            pdfOpenIntent.setDataAndType(path, "application/pdf");
                            pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(pdfOpenIntent,200);
                        }else{
                            showErrorDialog(getString(R.string.file_not_found));
                        }
                    }
                });
    }

    /**
     * Opens the chart with rotation disabled and without the return-to-stock-info path.
     */
    private void openChart(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));
        Intent i = new Intent(this, StockChart.class);
        i.putExtra("stockId", stockId);
        i.putExtra("backToStockInfo", false);
        i.putExtra("able2rotate", false);
        startActivityForResult(i, 100);
    }

    /**
     * When there is no "newsId", this falls back to the stock's news list, which then needs a
     * numeric "stockId".
     */
    public void openNewsDetail(Map<String, String> actionParams) {

        String newsId = actionParams.get("newsId");
        if (newsId == null) {
            openNewsAbout(actionParams);
            return;
        }

        Intent i = new Intent(this, NewsDetail.class);
        i.putExtra("id", newsId);
        startActivityForResult(i, 100);
    }

    private void openNewsAbout(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));
        StockModel stockModel = StockModel.getStockModelByStockId(this, stockId);

        Intent i = new Intent(this, StockNews.class);
        i.putExtra("stockId", stockId);
        i.putExtra("SecurityType", stockModel.getSecurityType());
        i.putExtra("stockName", stockModel.getName());
        i.putExtra("stockFullName", stockModel.getFullName());
        startActivityForResult(i, 100);
    }

    /**
     * Like openNewsAbout, but it opens the fundamentals screen, passing the stock's security type
     * and names.
     */
    private void openFundamental(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));
        StockModel stockModel = StockModel.getStockModelByStockId(this, stockId);
        Intent i = new Intent(this, StockFund.class);
        i.putExtra("stockId", stockId);
        i.putExtra("SecurityType", stockModel.getSecurityType());
        i.putExtra("stockName", stockModel.getName());
        i.putExtra("stockFullName", stockModel.getFullName());
        startActivityForResult(i, 100);
    }

    /**
     * Passes only the id and leaves StockInfo to look up everything else itself.
     */
    private void openStockDetail(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));

        Intent i = new Intent(this, StockInfo.class);
        i.putExtra("stockId", stockId);

        startActivityForResult(i, 100);
    }

    /**
     * Adds "id" to the shared apiParams map, so any keys already in that map go with the request
     * too. The alert screen opens only if checkSession accepts the response and the "item" object
     * parses.
     */
    public void openAlertSetting(Map<String, String> actionParams) {
        int stockId = Integer.parseInt(actionParams.get("stockId"));
        final StockModel stockModel = StockModel.getStockModelByStockId(this, stockId);

        apiParams.put("id", stockId);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<org.json.JSONObject>() {
            @Override
            public void callback(String url, org.json.JSONObject object, AjaxStatus status) {
                if (checkSession(status, object)) {
                    JSONObject stockPriceJson;
                    try {
                        stockPriceJson = object.getJSONObject("item");
                        // Removes thousands separators and turns each dash into 0 before parsing.
                        // For example "1,234.50" becomes 1234.50, and a bare "-" (no price)
                        // becomes 0.0.
                        double currentPrice = Double.parseDouble(stockPriceJson.getString("Last").replace(",", "").replace("-", "0"));
                        Intent i = new Intent(MainActivity.this, MainAlert.class);
                        // The stock is sent to the alert screen as Gson JSON, not as separate
                        // extras.
                        i.putExtra("stock", new Gson().toJson(stockModel, StockModel.class));
                        i.putExtra("currentPrice", currentPrice);
                        startActivityForResult(i, 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
