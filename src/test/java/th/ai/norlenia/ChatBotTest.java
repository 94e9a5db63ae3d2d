package th.ai.norlenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.norlenia.kschat.dao.chat.api.StockData;
import com.norlenia.kschat.dao.chat.api.howto.HowtoData;
import com.norlenia.kschat.manager.network.CallServer;
import com.norlenia.kschat.manager.network.api.DefaultApi;
import com.norlenia.kschat.utils.OnCallToActonListener.ActionType;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.mainpage.ResearchLandingTest;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.favorite.KSResearchPaper;
import th.ai.norlenia.mainpage.favorite.StockChart;
import th.ai.norlenia.mainpage.favorite.StockFund;
import th.ai.norlenia.mainpage.favorite.StockFundReport;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.favorite.StockNews;
import th.ai.norlenia.mainpage.markets.MostList;
import th.ai.norlenia.mainpage.news.NewsDetail;

/**
 * The chat bot (J86: its server calls, made with the login cookies that the feed tab hands to it;
 * the screen itself stays behind the research right, see ResearchLandingTest) and its
 * "read more" actions into the app (J87).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBotTest {

    private static final String ALPHA = "1";

    private MainActivity main;

    /** What the chat hands to the main screen for a tap on a reply about ALPHA. */
    private static Map<String, String> about(String... more) {
        Map<String, String> p = new HashMap<>();
        p.put("stockName", "ALPHA");
        p.put("stockId", ALPHA);
        for (int i = 0; i + 1 < more.length; i += 2) p.put(more[i], more[i + 1]);
        return p;
    }

    /** The screen the main activity asks for next (permission requests passed over). */
    private Intent nextScreen() {
        Intent[] next = new Intent[1];
        assertTrue("a screen was started", AppHost.runUntil(() -> {
            Intent i = Shadows.shadowOf(main).getNextStartedActivity();
            if (i != null && (i.getComponent() != null || Intent.ACTION_VIEW.equals(i.getAction()))) next[0] = i;
            return next[0] != null;
        }, 30000));
        return next[0];
    }

    private String nextScreenClass(ActionType type, Map<String, String> params) {
        main.OnCallToActon(type, params);
        return nextScreen().getComponent().getClassName();
    }

    private boolean showsMostList() {
        return main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MostList);
    }

    private DefaultApi chatApi() {
        main = AppHost.startLoggedIn();
        CallServer.getInstance().setCookie(new Api(main).getLoginCookieJSON());
        return CallServer.getInstance().initDefaultApi();
    }

    @Test
    public void askingAboutAStockGivesItsPriceCard() throws Exception {
        StockData reply = chatApi().getStockDetail("ALPHA").execute().body();
        assertTrue(reply.isSuccess());
        assertEquals("ALPHA", reply.getData().getSymbol());
        assertTrue(reply.getData().getLast() > 0);

        StockData research = CallServer.getInstance().initDefaultApi().getResearch("ALPHA").execute().body();
        assertEquals("ALPHA: margins to recover (research)", research.getData().getResearch().get(0).getResearchTopic());
        HowtoData howto = CallServer.getInstance().initDefaultApi().getHowtoKeyword().execute().body();
        assertFalse(howto.getData().get(0).getValue().isEmpty());
    }

    @Test
    public void askingAboutAnUnknownStockGivesAMessageAndNoCard() throws Exception {
        StockData reply = chatApi().getStockDetail("NOSUCH").execute().body();
        assertFalse(reply.isSuccess());
        assertTrue(reply.isErrCode() >= 0);
        assertTrue(reply.getMessage().contains("NOSUCH"));
        assertEquals(null, reply.getData());
    }

    @Test
    public void readMoreOpensTheScreenOfEachAction() {
        main = AppHost.startLoggedIn();
        assertEquals(StockInfo.class.getName(), nextScreenClass(ActionType.STOCKDETAIL, about()));
        assertEquals(StockChart.class.getName(), nextScreenClass(ActionType.CHART, about()));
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
        Intent alert = nextScreen();
        assertEquals(MainAlert.class.getName(), alert.getComponent().getClassName());
        assertTrue(alert.getDoubleExtra("currentPrice", 0) > 0);
        assertTrue(alert.getStringExtra("stock").contains("ALPHA"));
    }

    @Test
    public void researchWithAPaperOpensThePdfViewer() {
        main = AppHost.startLoggedIn();
        main.OnCallToActon(ActionType.KSRESEARCH, about("attach", Api.BASE_URL_CTRL + "/research/106.pdf?token="));
        Intent viewer = nextScreen();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void topLosersOpenTheMostListOnTheLosersTab() {
        main = AppHost.startLoggedIn();
        main.OnCallToActon(ActionType.TOPLOSER, new HashMap<>());
        AppHost.runUntil(() -> false, 200);
        assertEquals(5, main.getSharedPreferences(main.getString(com.norlenia.kschat.R.string.config_key), 0).getInt("marketsActive", 0));
        assertTrue(showsMostList());
        main.OnCallToActon(ActionType.BACK, null);
        AppHost.runUntil(() -> false, 200);
        assertFalse(showsMostList());
    }

    @Test
    public void chatErrorReplyOfALostSessionShowsTheSessionPanel() {
        main = AppHost.startLoggedIn();
        Map<String, String> error = new HashMap<>();
        error.put("jsonError", "{\"ErrCode\":-1,\"Success\":false,\"message\":\"\",\"LoginStatus\":\"NotLogin\"}");
        main.OnCallToActon(ActionType.ERROR, error);
        AlertDialog panel = (AlertDialog) AppHost.shownDialog();
        assertEquals("Your session has ended. Please sign in again.", Shadows.shadowOf(panel).getMessage().toString());
    }
}
