/*
 * Drives the chat bot in Robolectric on a logged-in MainActivity. One test opens the chat from the
 * feed tab and sends queries through the real search box. The other tests call OnCallToActon on
 * the main screen directly, with an action type and a parameter map, and check the activity,
 * fragment, preference or dialog that results. The helpers build those maps, read the next started
 * intent, wait for a reply row and read its texts. Each test sets main first, because
 * nextScreenClass and showsMostList read it.
 */
package th.ai.norlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.norlenia.kschat.fragment.KsChatFragment;
import com.norlenia.kschat.utils.OnCallToActonListener.ActionType;
import com.norlenia.kschat.view.ChatItemView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.mainpage.NewsMenuKS;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.favorite.KSResearchPaper;
import th.ai.norlenia.mainpage.favorite.StockChart;
import th.ai.norlenia.mainpage.favorite.StockFund;
import th.ai.norlenia.mainpage.favorite.StockFundReport;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.favorite.StockNews;
import th.ai.norlenia.mainpage.markets.MostList;
import th.ai.norlenia.mainpage.news.NewsDetail;
import th.ai.norlenia.mainpage.scan.ScannerTest;

/**
 * The chat bot (its screen, opened from the feed tab with the research right; without it the
 * feed tab stops at the reserved panel, see ResearchLandingTest) and its "read more" actions into
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBotTest {

    /**
     * Stock id that about puts under stockId, beside the fixed display name "ALPHA"; the alert
     * test later checks that the name reaches the intent.
     */
    private static final String ALPHA = "1";

    /**
     * Assigned from AppHost.startLoggedIn at the start of every test; the helpers that read it
     * would throw a NullPointerException before that.
     */
    private MainActivity main;

    /** What the chat hands to the main screen for a tap on a reply about ALPHA. */
    private static Map<String, String> about(String... more) {
        Map<String, String> p = new HashMap<>();
        p.put("stockName", "ALPHA");
        p.put("stockId", ALPHA);
        // Extra arguments are read as key, value pairs. The bound i + 1 < length drops a trailing
        // key with no value, so about("newsId") adds nothing. A pair that reuses stockName or
        // stockId overwrites the default.
        for (int i = 0; i + 1 < more.length; i += 2) p.put(more[i], more[i + 1]);
        return p;
    }

    /**
     * Fires the action, then reads the class of the explicit intent the main screen asked to
     * start; an intent with no component, such as the PDF viewer's, would make getComponent() null
     * and this would throw.
     */
    private String nextScreenClass(ActionType type, Map<String, String> params) {
        main.OnCallToActon(type, params);
        return AppHost.nextScreen(main).getComponent().getClassName();
    }

    private boolean showsMostList() {
        // True while any fragment in the main screen's manager is a MostList, so it can be checked
        // both before and after BACK.
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MostList);
    }

    /** Types the text into the chat's search box and sends it; returns the reply row that it adds. */
    private ChatItemView ask(KsChatFragment chat, String text) {
        RecyclerView rows = chat.getView().findViewById(com.norlenia.kschat.R.id.recyclerView);
        // The count is taken before sending so that the reply is expected at that index: with only
        // the greeting the count is 1, and the reply is row 1.
        int before = rows.getAdapter().getItemCount();
        ((TextView) chat.getView().findViewById(com.norlenia.kschat.R.id.avSearch)).setText(text);
        chat.getView().findViewById(com.norlenia.kschat.R.id.tvSend).performClick();
        // A view holder at that position exists only once the row is added and laid out; the wait
        // gives up after 30 seconds and fails the test.
        assertTrue("reply shown", AppHost.runUntil(() -> rows.findViewHolderForAdapterPosition(before) != null, 30000));
        return (ChatItemView) rows.findViewHolderForAdapterPosition(before).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void askKsFromTheFeedTabAnswersAStockWithItsPriceAndAnUnknownOneWithTheServersMessage() {
        main = AppHost.startLoggedIn();
        AppHost.grant(main, "BrokerResearch");
        main.findViewById(R.id.btnTabNews).performClick();
        AppHost.page(main, NewsMenuKS.class).KS_OpenAskKS();
        KsChatFragment chat = AppHost.page(main, KsChatFragment.class);
        RecyclerView rows = chat.getView().findViewById(com.norlenia.kschat.R.id.recyclerView);
        // Waiting for exactly one row, the greeting, fixes the starting count that each ask call
        // builds on.
        assertTrue("greeting shown", AppHost.runUntil(() -> rows.getAdapter().getItemCount() == 1, 30000));

        ChatItemView haven = ask(chat, "HAVEN");
        assertEquals(View.VISIBLE, haven.findViewById(com.norlenia.kschat.R.id.layoutStockDetail).getVisibility());
        // The price text may hold colons, commas and spaces; for example "1,234.50" becomes
        // "1234.50", which parseDouble reads, and any value above zero passes.
        assertTrue(Double.parseDouble(text(haven, com.norlenia.kschat.R.id.last).replaceAll("[:, ]", "")) > 0);

        ChatItemView unknown = ask(chat, "QQQQ");
        // The error text is the server's reply for an unknown symbol, and that reply hides the
        // stock detail block.
        assertEquals("I do not know QQQQ.", text(unknown, com.norlenia.kschat.R.id.tvErrorText));
        assertEquals(View.GONE, unknown.findViewById(com.norlenia.kschat.R.id.layoutStockDetail).getVisibility());

        // Two spaces after the keyword count as one: the reply is the news of HAVEN.
        ChatItemView news = ask(chat, "NEWS  HAVEN");
        // The check only needs "HAVEN" somewhere among the texts that ScannerTest.texts collects
        // from the row.
        assertTrue(ScannerTest.texts(news).contains("HAVEN"));
    }

    @Test
    public void readMoreOpensTheScreenOfEachAction() {
        main = AppHost.startLoggedIn();
        assertEquals(StockInfo.class.getName(), nextScreenClass(ActionType.STOCKDETAIL, about()));
        assertEquals(StockChart.class.getName(), nextScreenClass(ActionType.CHART, about()));
        // NEWS chooses its screen by newsId: with one it opens NewsDetail, and without it (next
        // line) StockNews.
        assertEquals(NewsDetail.class.getName(), nextScreenClass(ActionType.NEWS, about("newsId", "101")));
        assertEquals(StockNews.class.getName(), nextScreenClass(ActionType.NEWS, about()));
        assertEquals(StockFund.class.getName(), nextScreenClass(ActionType.FUNDAMENTAL, about()));
        assertEquals(KSResearchPaper.class.getName(), nextScreenClass(ActionType.KSRESEARCH, about()));
        assertEquals(StockFundReport.class.getName(), nextScreenClass(ActionType.CALENDAR, about()));
    }

    @Test
    public void alertSettingOpensWithThePriceOfTheMoment() {
        main = AppHost.startLoggedIn();
        main.OnCallToActon(ActionType.ALERT_SETTING, about());
        Intent alert = AppHost.nextScreen(main);
        assertEquals(MainAlert.class.getName(), alert.getComponent().getClassName());
        // getDoubleExtra falls back to 0, so a missing extra fails the positive check just as a
        // zero price would.
        assertTrue(alert.getDoubleExtra("currentPrice", 0) > 0);
        assertTrue(alert.getStringExtra("stock").contains("ALPHA"));
    }

    @Test
    public void researchWithAPaperOpensThePdfViewer() {
        main = AppHost.startLoggedIn();
        // With an attach URL under the controller base, KSRESEARCH starts an ACTION_VIEW intent of
        // PDF type instead of the KSResearchPaper screen that the call without attach reaches.
        main.OnCallToActon(ActionType.KSRESEARCH, about("attach", Api.BASE_URL_CTRL + "/research/106.pdf?token="));
        Intent viewer = AppHost.nextScreen(main);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void topLosersOpenTheMostListOnTheLosersTab() {
        main = AppHost.startLoggedIn();
        main.OnCallToActon(ActionType.TOPLOSER, new HashMap<>());
        // A condition that never holds makes runUntil simply run the main looper for 200 ms, so
        // the fragment transaction and the preference write are done before the checks.
        AppHost.runUntil(() -> false, 200);
        // marketsActive is read from the chat library's preferences; 5 is the value expected for
        // the losers tab, and the default 0 would mean it was never written.
        assertEquals(5, main.getSharedPreferences(main.getString(com.norlenia.kschat.R.string.config_key), 0).getInt("marketsActive", 0));
        assertTrue(showsMostList());
        // BACK is passed null params here, so the handler must not read the map for this action.
        main.OnCallToActon(ActionType.BACK, null);
        AppHost.runUntil(() -> false, 200);
        assertFalse(showsMostList());
    }

    @Test
    public void chatErrorReplyOfALostSessionShowsTheSessionPanel() {
        main = AppHost.startLoggedIn();
        Map<String, String> error = new HashMap<>();
        // The payload's message is empty, so the asserted panel text comes from the app, chosen
        // from LoginStatus NotLogin.
        error.put("jsonError", "{\"ErrCode\":-1,\"Success\":false,\"message\":\"\",\"LoginStatus\":\"NotLogin\"}");
        main.OnCallToActon(ActionType.ERROR, error);
        AlertDialog panel = (AlertDialog) AppHost.shownDialog();
        assertEquals("Your session has ended. Please sign in again.", Shadows.shadowOf(panel).getMessage().toString());
    }
}
