package th.ai.norlenia.ctrl.conf;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;

import java.util.Arrays;
import java.util.List;

import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.MoreMenu;
import th.ai.norlenia.mainpage.NewsMenuKS;
import th.ai.norlenia.mainpage.ScanMenuKS;
import th.ai.norlenia.mainpage.favorite.OpenSettrade;
import th.ai.norlenia.mainpage.portfolio.MyAccount;

/**
 * Broker (KS) layout of the app: the main screen's six bottom tabs, the menu icons and a few
 * broker settings. The tab arrays run in parallel, index for index:
 * 0 markets, 1 trade, 2 feed, 3 scanner, 4 portfolio, 5 more.
 */
public class BrokeConfig {

    /**
     * Root fragment of each tab. OpenSettrade puts a fresh instance back into slot 1 each time it
     * has handed over to the trading app.
     */
    public static final Fragment[] fragmentList = new Fragment[]{
            new MarketsMenu(),
            new OpenSettrade(),
            new NewsMenuKS(),
            new ScanMenuKS(),
            new MyAccount(),
            new MoreMenu()
    };

    public static final List<Integer> frameTabIDs = Arrays.asList(
            R.id.frameMain0, R.id.frameMain1, R.id.frameMain2,
            R.id.frameMain3, R.id.frameMain4, R.id.frameMain5);

    public static final List<Integer> btnTabIDs = Arrays.asList(
            R.id.btnTabMarkets, R.id.btnTabBuySell, R.id.btnTabNews,
            R.id.btnTabScan, R.id.btnTabSCBS, R.id.btnTabMore);

    public static final int[] tabNames = {
            R.string.brokeconfig_tab_markets, R.string.brokeconfig_tab_trade,
            R.string.brokeconfig_tab_feed, R.string.brokeconfig_tab_scanner,
            R.string.brokeconfig_tab_portfolio, R.string.brokeconfig_tab_more};

    public static final int[] tabIconDefault = {
            R.drawable.brokeconfig_tab_markets_default, R.drawable.brokeconfig_tab_trade_default,
            R.drawable.brokeconfig_tab_feed_default, R.drawable.brokeconfig_tab_scanner_default,
            R.drawable.brokeconfig_tab_portfolio_default, R.drawable.brokeconfig_tab_more_default};

    public static final int[] tabIconActive = {
            R.drawable.brokeconfig_tab_markets_active, R.drawable.brokeconfig_tab_trade_active,
            R.drawable.brokeconfig_tab_feed_active, R.drawable.brokeconfig_tab_scanner_active,
            R.drawable.brokeconfig_tab_portfolio_active, R.drawable.brokeconfig_tab_more_active};

    /**
     * Background drawable of the selected tab.
     */
    public static final int[] tabBgActive = {
            R.drawable.mkt_tab_button_active, R.drawable.mkt_tab_button_active,
            R.drawable.mkt_tab_button_active, R.drawable.mkt_tab_button_active,
            R.drawable.mkt_tab_button_active, R.drawable.mkt_tab_button_active};

    /**
     * Background colour of the tabs that are not selected.
     */
    public static final int[] tabBgDefault = {
            R.color.brokeconfig_tab_bg_default, R.color.brokeconfig_tab_bg_default,
            R.color.brokeconfig_tab_bg_default, R.color.brokeconfig_tab_bg_default,
            R.color.brokeconfig_tab_bg_default, R.color.brokeconfig_tab_bg_default};

    /**
     * Favourites grid: 0-5 the six favourite lists, 6-11 global markets, sectors, most active by
     * value, most active by volume, top gainers and top losers.
     */
    public static final int[] favoriteIcon = {
            R.drawable.brokeconfig_fav_1, R.drawable.brokeconfig_fav_2, R.drawable.brokeconfig_fav_3,
            R.drawable.brokeconfig_fav_4, R.drawable.brokeconfig_fav_5, R.drawable.brokeconfig_fav_6,
            R.drawable.mkt_markets_global, R.drawable.mkt_markets_sector, R.drawable.mkt_markets_value,
            R.drawable.mkt_markets_volume, R.drawable.mkt_markets_gainer, R.drawable.mkt_markets_loser};

    /**
     * More and My Account grids: 0 contact us, 1 feedback, 2 terms of use, 4 my profile, 5 manual,
     * 6 alert setting, 7 inbox, 8 how to scan, 10 logout, 11 P/L report, 12 open account, 13 P/L
     * by security, 14 my benefit, 15 privacy policy, 16 TFEX performance. Slots 3 and 9 have no
     * menu entry.
     */
    public static final int[] moreIcon = {
            R.drawable.mkt_more_contact_light,
            R.drawable.brokeconfig_more_feedback,
            R.drawable.brokeconfig_more_terms,
            R.drawable.brokeconfig_more_other,
            R.drawable.brokeconfig_more_profile,
            R.drawable.brokeconfig_more_manual,
            R.drawable.mkt_icon_inbox_alert,
            R.drawable.mkt_icon_inbox_message,
            R.drawable.ic_scan_image,
            R.drawable.brokeconfig_more_other,
            R.drawable.brokeconfig_more_logout,
            R.drawable.brokeconfig_more_profitloss,
            R.drawable.brokeconfig_more_open_account,
            R.drawable.brokeconfig_more_profitloss_security,
            R.drawable.brokeconfig_more_benefit,
            R.drawable.brokeconfig_more_privacy,
            R.drawable.brokeconfig_more_tfex};

    /**
     * Fundamentals menu of a stock, in StockFund's order (research paper, snapshot, documents,
     * ratio, key statistics, chart, balance sheet, income, cash flow, shareholders, director
     * trades, calendar, SET summary). Each entry is its own drawable, because a locked entry is
     * found by its icon id.
     */
    public static final int[] fundIcon = {
            R.drawable.brokeconfig_fund_research, R.drawable.brokeconfig_fund_snapshot,
            R.drawable.brokeconfig_fund_document, R.drawable.brokeconfig_fund_ratio,
            R.drawable.brokeconfig_fund_statistics, R.drawable.brokeconfig_fund_chart,
            R.drawable.brokeconfig_fund_balance, R.drawable.brokeconfig_fund_income,
            R.drawable.brokeconfig_fund_cashflow, R.drawable.brokeconfig_fund_holder,
            R.drawable.brokeconfig_fund_director, R.drawable.brokeconfig_fund_calendar,
            R.drawable.brokeconfig_fund_summary};

    /**
     * News source icons for the news grid (its cells load their own images by URL).
     */
    public static final int[] newsIcon = {
            R.drawable.mkt_icon_newssource_kip, R.drawable.mkt_icon_newssource_infoquest,
            R.drawable.mkt_icon_newssource_facebook, R.drawable.mkt_icon_newssource_settrade,
            R.drawable.mkt_icon_newssource_webboard, R.drawable.mkt_icon_newssource_rss,
            R.drawable.mkt_icon_newssource_scbs};

    /**
     * One intro page per image, shown once per installed version.
     */
    public static final int[] AppIntroImageList = {
            R.drawable.brokeconfig_intro_1, R.drawable.brokeconfig_intro_2, R.drawable.brokeconfig_intro_3};

    /**
     * Stock detail pages: [0] SET index and futures, [1] other securities, [2] global indices.
     */
    public static final int[] DETAIL_PAGE_COUNT = {2, 7, 2};

    /**
     * Page background and text colour of the HTML news and research pages.
     */
    public static final String htmlBuilderBg = "#FFFFFF";
    public static final String htmlBuilderTextBg = "#212121";

    /**
     * Base64 PDF of one trade confirmation or statement (POST apiKey, fileId, accountNo).
     */
    public static final String KS_REPORT_PDF_URL = KSConfig.BASE_KS_AUTHEN_URL + "/api/LoadReportFile.aspx";

    /**
     * Analytics is an outside service: no sessions or events are sent.
     */
    public static final boolean ENABLE_FLURRY = false;
}
