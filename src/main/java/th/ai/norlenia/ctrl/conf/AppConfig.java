package th.ai.norlenia.ctrl.conf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ai.market_anyware.ksec.R;

/**
 * Build-wide settings of the ksec flavour. accessType indexes the URL arrays in Api (0 dev,
 * 1 beta, 2 production, 3 UAT) and accessTypes names the same slots.
 */
public class AppConfig {

    public static final String[] accessTypes = {"DEV", "BETA", "PROD", "UAT"};

    /**
     * Production: Api.BASE_URL_CTRL is then the production host.
     */
    public static final int accessType = 2;

    /**
     * KS site in use: 1 is the production site. 0, the KS test site, also turns on WebView
     * debugging in the P/L pages.
     */
    public static final int ks_accessType = 1;

    /**
     * String resource holding the version sent to the server, for example "3.210".
     */
    public static final int appVersionID = R.string.app_version;

    /**
     * String resource holding the version the store is asked for packages with.
     */
    public static final int storeVersion = R.string.app_version;

    public static final String platform = "android";

    /**
     * Address of this client as the KS server reports it (PreLoginActivity fills it in); it is
     * sent as "ip" with the KS login requests.
     */
    public static String CURRENT_IP = "";

    /**
     * Percent-change thresholds of the heat colours, highest first: above [0][0], [0][1] and [0][2]
     * are the three "up" steps, [0][2] to [0][3] is unchanged, then the three "down" steps. [0][3]
     * sits just below zero so a change of exactly 0 reads as unchanged in both the text and the
     * background colours.
     */
    public static final double[][] BG_SCALE = {{3.0, 2.0, 0.0, -0.001, -2.0, -3.0}};

    /**
     * 0 until the general alert message has been shown once in this run.
     */
    public static int alertsDialog = 0;

    /**
     * Whether the next login sends the device token for push messages.
     */
    public static boolean isSendDeviceToken = true;

    /**
     * Menu icons tinted with the text colour. None: the menu icons keep their own colours.
     */
    public static final int[] needChangeColorIc = {};

    /**
     * Global indices are offered in the market menus.
     */
    public static final boolean globalMarket = true;

    /**
     * Member portfolios are loaded in the favourites menu.
     */
    public static final boolean portfolio = true;

    /**
     * "Build " and the installed version code, or "" when the package cannot be read.
     */
    public static String app_build(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "Build " + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
