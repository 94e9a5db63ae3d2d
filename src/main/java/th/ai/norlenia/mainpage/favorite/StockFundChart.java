/*
 * Shows a stock's fundamental chart in a WebView, with a Year/Quarter toggle, a back button and a
 * rotate button. init binds the views and copies the title and stock names from the intent extras.
 * It then configures the WebView and seeds the WebView cookie store for the control base URL, and
 * only after that does process() load the chart, so the chart request carries those cookies. The
 * preference reportView ("Y" by default) holds the selected period: process() passes it to
 * Api.getChartUrl and to the tab styling, and onClick rewrites it before reloading. The rotate
 * button forces the opposite orientation and later hands rotation back to the sensor.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import org.apache.http.cookie.Cookie;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class StockFundChart extends BaseActivity {
    private static final String TAG = "StockFund";


    private WebView chart;
    private Button btnYear,btnQuarter;

    private ImageButton btnBack;

    private ImageButton menuRtate;

    private TextView title;
    private TextView stockName;
    private TextView stockFullName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_favorite_stockfund_chart);

        init();

    }

    @Override
    protected void init() {

        // api, params and prefs are inherited fields that process() and onClick read later, so
        // they are assigned before anything else.
        api = new Api(this);
        params = getIntent().getExtras();

        String config_key = getString(R.string.config_key);
        prefs = getSharedPreferences(config_key, MODE_PRIVATE);

        Helper.clearColorDrawable(getResources().getDrawable(R.drawable.ic_action_screen_rotate));

        btnBack = (ImageButton) findViewById(R.id.btnBack);

        menuRtate = (ImageButton) findViewById(R.id.menuRotate);

        btnYear = (Button) findViewById(R.id.btnYear);
        btnQuarter = (Button) findViewById(R.id.btnQuarter);

        chart = (WebView) findViewById(R.id.chart);

        title = (TextView) findViewById(R.id.title);
        stockName = (TextView) findViewById(R.id.stockName);
        stockFullName = (TextView) findViewById(R.id.stockFullName);
        Helper.webConfig(chart.getSettings());
        // The activity must be started with extras holding name, stockName, stockFullName, url and
        // stockId, because params is dereferenced directly here and in process().
        title.setText(params.getString("name"));
        stockName.setText(params.getString("stockName"));
        stockFullName.setText(params.getString("stockFullName"));

        chart.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        chart.setVerticalScrollBarEnabled(false);
        chart.setHorizontalScrollBarEnabled(false);
        // Registers this activity with the page's JavaScript under the name android, so script in
        // the chart page can call into it.
        chart.addJavascriptInterface(this, "android");

        /**
         * If we use SDK 19 above device we need set
         */
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote WebView debugging is turned on only for debuggable builds on API 19 or later,
            // the first level that has this static call.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Starts the view on a blank HTML document while cookies are prepared; the chart URL
        // itself is loaded later in process().
        chart.loadData("", "text/html", "UTF-8");

        /*****************************************************************/
        /*       Set Cookie from server to content of WebView          */
        /****************************************************************/
        if (!Api.Cookies.isEmpty()) {
            // Cookies held in memory by Api take priority: the store is wiped first, then each
            // cookie is rewritten as name=value; domain=... under the control base URL.
            CookieSyncManager.createInstance(this);

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            for (Cookie c : Api.Cookies) {
                String fixCookie = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain();
                cookieManager.setCookie(Api.BASE_URL_CTRL, fixCookie);

                // Asks the legacy sync manager to persist the cookie store after each write.
                CookieSyncManager.getInstance().sync();
            }
        } else {
            // Fallback when no in-memory cookies exist: names come from the comma-separated
            // cookie_key preference and each value from cookie_val_<name>. For example, cookie_key
            // "a,b" yields the cookies a=<value>; and b=<value>;, with no domain attribute.
            CookieManager cookieManager = CookieManager.getInstance();
            SharedPreferences cookies = getSharedPreferences(getString(R.string.config_key), Activity.MODE_PRIVATE);

            String keyStorage = cookies.getString("cookie_key", "");
            String[] keySplit = keyStorage.split(",");

            for (int i = 0; i < keySplit.length; i++) {
                String cookieValue = cookies.getString("cookie_val_" + keySplit[i], "");

                String fixCookie = keySplit[i] + "=" + cookieValue + ";";
                cookieManager.setCookie(Api.BASE_URL_CTRL, fixCookie);

                CookieSyncManager.getInstance().sync();
            }
        }
        // The activity itself handles every click through onClick.
        btnBack.setOnClickListener(this);

        menuRtate.setOnClickListener(this);

        btnYear.setOnClickListener(this);
        btnQuarter.setOnClickListener(this);

        // Only the presence of isShowQuarter matters, not its value; when it is present both
        // period buttons are hidden and the chart still loads with the stored reportView.
        if (params.containsKey("isShowQuarter")) {
            btnYear.setVisibility(View.GONE);
            btnQuarter.setVisibility(View.GONE);
        }

        initColor();
        // Runs last, after the views and cookies are ready, since it styles the buttons and starts
        // the chart load.
        process();
    }

    private void initColor() {
        changeImageButtonColor(menuRtate, R.color.icon_color);
    }

    /**
     * Reads reportView (default "Y") once for the button styling and again for the URL, so both
     * follow the value onClick committed just before.
     */
    @Override
    protected void process() {
        switchActiveButtonTheme();
        chart.loadUrl(api.getChartUrl(params.getString("url"), params.getInt("stockId"), prefs.getString("reportView", "Y")));
    }

    /**
     * Any reportView other than "Y" counts as quarterly here: Quarter gets the active tab
     * background and topbar01 text while Year gets the default look, and with "Y" the roles swap.
     */
    protected void switchActiveButtonTheme() {
        if (!prefs.getString("reportView", "Y").equals("Y")) {
            btnYear.setBackgroundResource(R.drawable.mkt_tab_button_default);
            btnYear.setTextColor(getResources().getColor(R.color.secondaryText));

            btnQuarter.setBackgroundResource(R.drawable.mkt_tab_button_active);
            btnQuarter.setTextColor(getResources().getColor(R.color.topbar01));
        } else {
            btnYear.setBackgroundResource(R.drawable.mkt_tab_button_active);
            btnYear.setTextColor(getResources().getColor(R.color.topbar01));

            btnQuarter.setBackgroundResource(R.drawable.mkt_tab_button_default);
            btnQuarter.setTextColor(getResources().getColor(R.color.secondaryText));
        }
    }

    /**
     * Same selection rule as switchActiveButtonTheme, but with the sub-tab drawables and
     * secondaryText for the idle button.
     */
    private void switchActiveButtonFNSTheme() {
        if (!prefs.getString("reportView", "Y").equals("Y")) {
            btnYear.setBackgroundResource(R.drawable.mkt_sub_tab_button_default);
            btnYear.setTextColor(getResources().getColor(R.color.secondaryText));

            btnQuarter.setBackgroundResource(R.drawable.mkt_sub_tab_button_active);
            btnQuarter.setTextColor(getResources().getColor(R.color.topbar01));
        } else {
            btnYear.setBackgroundResource(R.drawable.mkt_sub_tab_button_active);
            btnYear.setTextColor(getResources().getColor(R.color.topbar01));

            btnQuarter.setBackgroundResource(R.drawable.mkt_sub_tab_button_default);
            btnQuarter.setTextColor(getResources().getColor(R.color.secondaryText));
        }

    }

    /**
     * Same rule again with the sub-tab drawables, but primaryText for the idle button.
     */
    private void switchActiveButtonPhataraTheme() {
        if (!prefs.getString("reportView", "Y").equals("Y")) {
            btnYear.setBackgroundResource(R.drawable.mkt_sub_tab_button_default);
            btnYear.setTextColor(getResources().getColor(R.color.primaryText));

            btnQuarter.setBackgroundResource(R.drawable.mkt_sub_tab_button_active);
            btnQuarter.setTextColor(getResources().getColor(R.color.topbar01));
        } else {
            btnYear.setBackgroundResource(R.drawable.mkt_sub_tab_button_active);
            btnYear.setTextColor(getResources().getColor(R.color.topbar01));

            btnQuarter.setBackgroundResource(R.drawable.mkt_sub_tab_button_default);
            btnQuarter.setTextColor(getResources().getColor(R.color.primaryText));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnBack:

                finish();

                break;
            case R.id.menuRotate:
                // Requests the opposite of the current orientation; a square or undefined
                // orientation leaves the request unchanged, yet the reset to sensor control is
                // still scheduled.
                int orientation = this.getResources().getConfiguration().orientation;

                switch (orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                }
                setToDefult();
                break;
            case R.id.btnQuarter:

                // Writes and reloads only when the stored value changes, so tapping the active tab
                // does nothing; commit() is synchronous, so process() reads the new value.
                if (!prefs.getString("reportView", "Y").equals("Q")) {
                    SharedPreferences.Editor prefsChange = prefs.edit();

                    prefsChange.putString("reportView", "Q");
                    prefsChange.commit();

                    //Reload Chart JS
                    process();
                }

                break;
            case R.id.btnYear:

                // Mirror of the Quarter case for the yearly value "Y".
                if (!prefs.getString("reportView", "Y").equals("Y")) {
                    SharedPreferences.Editor prefsChange = prefs.edit();

                    prefsChange.putString("reportView", "Y");
                    prefsChange.commit();

                    //Reload Chart JS
                    process();
                }

                break;
            default:
                break;
        }
    }
    /**
     * After 3000 ms, hands orientation back to the full sensor so the device's own rotation
     * applies again; it uses the handler inherited from the base activity.
     */
    private void setToDefult(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StockFundChart.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }, 3000);
    }
}
