package th.ai.norlenia.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.ai.market_anyware.ksec.R;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.mainpage.news.NewsList;

/** The research landing page of the feed tab (J78, J79's start, J84, J85 and J86's start). */
@RunWith(RobolectricTestRunner.class)
public class ResearchLandingTest {

    private MainActivity main;
    private NewsMenuKS feed;
    private WebView landing;

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshFeedTab() {
        AppHost.freshProcess();
    }

    /** Logs in, taps the feed tab and waits for the research landing page, the default sub-tab. */
    private void openResearch() {
        main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabNews).performClick();
        assertTrue("landing page loaded", AppHost.runUntil(() -> {
            feed = (NewsMenuKS) main.getSupportFragmentManager().findFragmentById(R.id.frameMain2);
            landing = feed == null || feed.getActivity() != main || feed.getView() == null ? null : feed.getView().findViewById(R.id.ksec_landing_page);
            return landing != null && Shadows.shadowOf(landing).getLastLoadedUrl() != null;
        }, 30000));
    }

    /** Calls a bridge loader as the page does and returns the JSON that the app hands to the page's function. */
    private JSONObject pageData(Runnable loader, String function) throws Exception {
        loader.run();
        ShadowWebView web = Shadows.shadowOf(landing);
        assertTrue(AppHost.runUntil(() -> web.getLastLoadedUrl().startsWith("javascript:" + function + "("), 30000));
        String url = web.getLastLoadedUrl();
        return new JSONObject(url.substring(function.length() + 12, url.length() - 1));
    }

    @Test
    public void researchTabShowsHotStocksAlertsTopicsAndVideos() throws Exception {
        openResearch();
        assertTrue(Shadows.shadowOf(landing).getLastLoadedUrl().startsWith("file:///android_asset/news_landing_ksec/index.html?url="));

        JSONObject picks = pageData(feed::KSLoadDailyPicks2, "receivedLoadDailyPicks2");
        JSONObject pick = picks.getJSONArray("Data").getJSONObject(0);
        assertEquals("IRIS", pick.getString("Symbol"));
        assertTrue(pick.getInt("StockId") > 0);

        JSONObject alerts = pageData(feed::KSLoadFeedNews, "receivedLoadFeedNews");
        assertTrue(alerts.getJSONArray("Data").getJSONObject(0).getString("Title").contains("(research)"));

        JSONObject page = pageData(feed::KSLoadLandingPage, "receivedLoadLandingPage");
        assertEquals("research", page.getJSONObject("Data").getJSONArray("Topics").getJSONObject(0).getString("Key"));
        assertEquals(3, page.getJSONObject("Data").getJSONArray("Videos").length());
    }

    /** The stand-in grants no BrokerResearch right: each research action stops at the reserved panel. */
    @Test
    public void researchActionsWithoutTheRightEndAtTheReservedPanel() throws Exception {
        openResearch();
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // only what the gated actions start counts
        }
        Runnable[] actions = {() -> feed.KS_OpenStockDetail("9", "IRIS"), () -> feed.KS_OpenNewsDetail("106"),
                () -> feed.KS_playVideo("x", "morning"), feed::KS_OpenKSSnapshot, feed::KS_OpenAskKS};
        for (Runnable action : actions) {
            action.run();
            AlertDialog panel = (AlertDialog) AppHost.shownDialog();
            assertEquals("This feature is not part of your current plan.", Shadows.shadowOf(panel).getMessage().toString());
            panel.dismiss();
        }
        AppHost.runUntil(() -> false, 300);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void researchTopicOpensItsNewsList() throws Exception {
        openResearch();
        feed.KS_feedLandingPageClick("{\"key\":\"research\",\"title\":\"Broker Research\"}");
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NewsList.class.getName(), next.getComponent().getClassName());
        assertEquals("research", next.getStringExtra("accesskey"));
        assertTrue(next.getBooleanExtra("from_ksec_land", false));
    }
}
