/*
 * Tests the research landing page of the feed tab. openResearch taps the tab and waits until the
 * NewsMenuKS fragment in frameMain2 has loaded its WebView. The tests then call the fragment's
 * bridge methods directly, as the page's script would. pageData reads each answer back from the
 * last URL the WebView loaded, which is a javascript: call that carries the JSON. Screens that
 * actions open are read from the intents they start. Rights are granted through AppHost.grant
 * before the tab opens; without them, every action ends at the plan panel. The fields main, feed
 * and landing are set by openResearch and shared by the helpers and the tests.
 */
package th.ai.norlenia.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import th.ai.ksec.login2phrase.CustomerSignIn;
import th.ai.ksec.report.PDFView;
import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ks_snapshot.presentation.KSSnapshotActivity;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.news.NewsDetail;
import th.ai.norlenia.mainpage.news.NewsList;

/** The research landing page of the feed tab. */
@RunWith(RobolectricTestRunner.class)
public class ResearchLandingTest {

    /**
     * Set in openResearch; snapshotOfAResearchCustomerOpensABrief relies on this being the
     * signed-in customer's activity.
     */
    private MainActivity main;
    private NewsMenuKS feed;
    private WebView landing;

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshFeedTab() {
        AppHost.freshProcess();
    }

    /** The signed-in user taps the feed tab; waits for the research landing page, the default sub-tab. */
    private void openResearch(MainActivity signedIn) {
        main = signedIn;
        main.findViewById(R.id.btnTabNews).performClick();
        assertTrue("landing page loaded", AppHost.runUntil(() -> {
            feed = (NewsMenuKS) main.getSupportFragmentManager().findFragmentById(R.id.frameMain2);
            // Each poll looks up the fragment again. A missing fragment, a fragment attached to
            // another activity, or one without a view yet gives null, so the loop tries again.
            landing = feed == null || feed.getActivity() != main || feed.getView() == null ? null : feed.getView().findViewById(R.id.ksec_landing_page);
            // A loaded URL shows the page has started, which the bridge calls made later need.
            return landing != null && Shadows.shadowOf(landing).getLastLoadedUrl() != null;
        }, 30000));
    }

    /** Calls a bridge loader as the page does and returns the JSON that the app hands to the page's function. */
    private JSONObject pageData(Runnable loader, String function) throws Exception {
        loader.run();
        ShadowWebView web = Shadows.shadowOf(landing);
        // The loader answers asynchronously by loading "javascript:function(json)", so the test
        // waits for a URL with that prefix.
        assertTrue(AppHost.runUntil(() -> web.getLastLoadedUrl().startsWith("javascript:" + function + "("), 30000));
        String url = web.getLastLoadedUrl();
        // Skips "javascript:" (11 characters), the function name and "(", which is name length +
        // 12, and drops the closing ")". For function abc and the URL javascript:abc({}), that is
        // substring(15, 17), which gives {}.
        return new JSONObject(url.substring(function.length() + 12, url.length() - 1));
    }

    @Test
    public void researchTabShowsHotStocksAlertsTopicsAndVideos() throws Exception {
        openResearch(AppHost.startLoggedIn());
        // The first load is the bundled asset index, with the data address passed in its url
        // query.
        assertTrue(Shadows.shadowOf(landing).getLastLoadedUrl().startsWith("file:///android_asset/news_landing_ksec/index.html?url="));

        JSONObject picks = pageData(feed::KSLoadDailyPicks2, "receivedLoadDailyPicks2");
        JSONObject pick = picks.getJSONArray("Data").getJSONObject(0);
        assertEquals("IRIS", pick.getString("Symbol"));
        // A positive StockId is required because the test with the right opens the stock page by
        // this id.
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
        openResearch(AppHost.startLoggedIn());
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue of
        // starts made while the tab opened.
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // only what the gated actions start counts
        }
        Runnable[] actions = {() -> feed.KS_OpenStockDetail("9", "IRIS"), () -> feed.KS_OpenNewsDetail("106"),
                () -> feed.KS_playVideo("x", "morning"), feed::KS_OpenKSSnapshot, feed::KS_OpenAskKS};
        for (Runnable action : actions) {
            action.run();
            // The cast assumes each action shows the panel synchronously, before the call returns.
            AlertDialog panel = (AlertDialog) AppHost.shownDialog();
            assertEquals("This feature is not part of your current plan.", Shadows.shadowOf(panel).getMessage().toString());
            // Dismissing the panel here means the next action's panel is the dialog that gets
            // read.
            panel.dismiss();
        }
        // Runs the app a little longer so that any start which is posted late would still be
        // caught below.
        AppHost.runUntil(() -> false, 300);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        // No fragment may have been pushed either, so the actions changed nothing but the dialog.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** With BrokerResearch a hot stock opens its stock page and a trading alert its research paper. */
    @Test
    public void researchActionsWithTheRightOpenTheirScreens() throws Exception {
        main = AppHost.startLoggedIn();
        AppHost.grant(main, "BrokerResearch");
        openResearch(main);
        JSONObject pick = pageData(feed::KSLoadDailyPicks2, "receivedLoadDailyPicks2").getJSONArray("Data").getJSONObject(0);
        // The id goes through the bridge as a string; the started intent must carry it as the int
        // extra stockId.
        feed.KS_OpenStockDetail(pick.getString("StockId"), pick.getString("Symbol"));
        Intent info = AppHost.nextScreen(main);
        assertEquals(StockInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(pick.getInt("StockId"), info.getIntExtra("stockId", 0));

        String alert = pageData(feed::KSLoadFeedNews, "receivedLoadFeedNews").getJSONArray("Data").getJSONObject(0).getString("NewsId");
        feed.KS_OpenNewsDetail(alert);
        Intent detail = AppHost.nextScreen(main);
        assertEquals(alert, detail.getStringExtra("id"));
        // NewsDetail, built from the detail intent, downloads the paper and then starts a viewer
        // intent of type application/pdf.
        Intent paper = AppHost.nextScreen(Robolectric.buildActivity(NewsDetail.class, detail).setup().get());
        assertEquals("application/pdf", paper.getType());
        File pdf = new File(main.getExternalFilesDir(null), "/norlenia/news.pdf");
        // ISO-8859-1 maps each byte to exactly one character, so the "%PDF" header check is exact
        // at the byte level.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    /** With BrokerResearch a video of the landing page opens its address. */
    @Test
    public void videoWithTheRightOpensItsAddress() throws Exception {
        main = AppHost.startLoggedIn();
        AppHost.grant(main, "BrokerResearch");
        openResearch(main);
        // Takes the second of the three videos; its address is checked below.
        JSONObject video = pageData(feed::KSLoadLandingPage, "receivedLoadLandingPage").getJSONObject("Data").getJSONArray("Videos").getJSONObject(1);
        feed.KS_playVideo(video.getString("Id"), video.getString("Period"));
        Intent player = AppHost.nextScreen(main);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://broker-videos.example/playlist-afternoon", player.getDataString());
    }

    /** A customer of right group 12 with BrokerResearch opens the snapshot, and a portfolio brief its paper. */
    @Test
    public void snapshotOfAResearchCustomerOpensABrief() throws Exception {
        MainActivity customer = CustomerSignIn.as("100002", "Passw0rd");
        AppHost.grant(customer, "BrokerResearch");
        openResearch(customer);
        feed.KS_OpenKSSnapshot();
        // openResearch has set main to the customer's activity, so the snapshot is taken from that
        // activity's starts.
        android.app.Activity snapshot = AppHost.startNext(main);
        assertTrue(snapshot instanceof KSSnapshotActivity);
        RecyclerView briefs = snapshot.findViewById(R.id.itemLayout);
        // the portfolio tab: the customer's holdings, FJORD and JADE
        assertTrue(AppHost.runUntil(() -> briefs.getChildCount() == 2, 30000));
        briefs.getChildAt(0).performClick();
        Intent brief = AppHost.nextScreen(snapshot);
        assertEquals(PDFView.class.getName(), brief.getComponent().getClassName());
        // The brief's file name is the holding's symbol plus ".pdf", and the file is saved under
        // KS/Snapshot in the external files directory.
        assertEquals("FJORD.pdf", brief.getStringExtra("fileName"));
        File pdf = new File(snapshot.getExternalFilesDir(null), "KS/Snapshot/" + brief.getStringExtra("fileName"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void researchTopicOpensItsNewsList() throws Exception {
        openResearch(AppHost.startLoggedIn());
        // The page passes its click as a JSON string; the key becomes the extra accesskey of the
        // NewsList intent, and from_ksec_land marks that it came from the landing page.
        feed.KS_feedLandingPageClick("{\"key\":\"research\",\"title\":\"Broker Research\"}");
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NewsList.class.getName(), next.getComponent().getClassName());
        assertEquals("research", next.getStringExtra("accesskey"));
        assertTrue(next.getBooleanExtra("from_ksec_land", false));
    }
}
