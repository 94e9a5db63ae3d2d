package th.ai.norlenia.ctrl.conf;

/**
 * The broker's (KS) own servers and the state of the KS session.
 */
public class KSConfig {

    /**
     * KS authentication and account services (login by token, portfolio, reports, P/L pages).
     */
    public static final String BASE_KS_AUTHEN_URL = "https://ks-authen.trading-api.example";

    /**
     * KS online-trading site (sign-in, activation, password pages).
     */
    public static final String BASE_KS_URL = "https://ks.trading-api.example";

    /**
     * Host that hands out the encryption key used before a KS sign-in.
     */
    public static final String BASE_KS_GET_KEY_URL = "https://ks-key.trading-api.example";

    /**
     * Package of the broker's trading app that the Trade tab and order buttons hand over to.
     */
    public static final String BASE_KS_CYBERTRADE_PACKAGE = "com.example.ks.cybertrade";

    /**
     * "LoginURL" of the last site check: "0" is the normal site, any other value the backup site.
     */
    public static String CURRENT_SITE = "0";

    /**
     * Set when the user has signed out in this run.
     */
    public static boolean IS_SIGNOUT = false;
}
