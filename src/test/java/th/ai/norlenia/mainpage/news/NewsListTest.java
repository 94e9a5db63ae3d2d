/*
 * Covers the news list screen, its followed-sources setting and the news detail. Each screen is
 * opened either from the Feed tab's grid or from an intent the test builds. The main field holds
 * the logged-in activity that start and openNewsTile use as the context for new screens. startNext
 * drains the shadow's record of started intents until it reaches the wanted screen. topics waits
 * for the grid adapter before reading each row's NewsListModel topic. Rights given through
 * AppHost.grant decide whether tapping an item opens it or shows the plan panel.
 */
package th.ai.norlenia.mainpage.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.model.NewsListModel;
import th.ai.norlenia.mainpage.NewsMenuKS;

/** News lists, followed sources and news items. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    /**
     * Set by each test, directly or through openNewsTile, before start is called; it is null until
     * then.
     */
    private MainActivity main;

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshFeedTab() {
        AppHost.freshProcess();
    }

    /** Starts the screen of the given type that the app asked for, as the system would (other requests are passed over). */
    private <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next;
        do {
            // Each call removes the oldest recorded intent, so the intents passed over here are
            // gone for later checks.
            next = Shadows.shadowOf(from).getNextStartedActivity();
            assertNotNull("nothing started", next);
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass makes any intent, even an empty one, explicit for the given screen.
        return Robolectric.buildActivity(type, intent.setClass(main, type)).setup().get();
    }

    /** The topics the news grid of the activity shows once the server has answered. */
    private List<String> topics(Activity list) {
        // The grid sits inside a pull-to-refresh wrapper; getRefreshableView gives the GridView
        // that holds the adapter.
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.newsListGrid)).getRefreshableView();
        assertTrue("news rows shown", AppHost.runUntil(() -> grid.getAdapter() != null, 30000));
        List<String> out = new ArrayList<>();
        ListAdapter a = grid.getAdapter();
        // The cast expects every item to be a NewsListModel.
        for (int i = 0; i < a.getCount(); i++) out.add(((NewsListModel) a.getItem(i)).getTopic());
        return out;
    }

    /** Feed tab, "News" sub-tab, the grid's tile of the given position: the news list it opens (the user holding the given rights). */
    private NewsList openNewsTile(int position, String... rights) {
        main = AppHost.startLoggedIn();
        if (rights.length > 0) AppHost.grant(main, rights);
        main.findViewById(R.id.btnTabNews).performClick();
        GridView[] grid = new GridView[1];
        assertTrue(AppHost.runUntil(() -> {
            // The fragment in frameMain2 may be missing, belong to an earlier activity or have no
            // view yet; each case gives null, so the wait goes on.
            NewsMenuKS feed = (NewsMenuKS) main.getSupportFragmentManager().findFragmentById(R.id.frameMain2);
            grid[0] = feed == null || feed.getActivity() != main || feed.getView() == null ? null : feed.getView().findViewById(R.id.newsList);
            return grid[0] != null && grid[0].getAdapter() != null;
        }, 30000));
        ((View) grid[0].getParent()).getRootView().findViewById(R.id.btnTabStockNews).performClick();
        // A null view is enough for the grid's click here, and the position doubles as the id.
        grid[0].performItemClick(null, position, position);
        return startNext(main, NewsList.class);
    }

    @Test
    public void researchTopicListsItsSourceItems() {
        main = AppHost.startLoggedIn();
        NewsList list = start(NewsList.class, new Intent().putExtra("from_ksec_land", true).putExtra("type", "kip")
                .putExtra("accesskey", "research").putExtra("title", "Broker Research"));
        List<String> topics = topics(list);
        // The research source gives two items, and the first topic ends in (research).
        assertEquals(2, topics.size());
        assertTrue(topics.get(0).endsWith("(research)"));
        assertEquals("Broker Research", ((TextView) list.findViewById(R.id.pageTitle)).getText().toString());
    }

    @Test
    public void newsTileListsThatSourceTypeOnly() {
        NewsList list = openNewsTile(1);
        List<String> topics = topics(list);
        assertEquals("NEWS", ((TextView) list.findViewById(R.id.pageTitle)).getText().toString());
        assertEquals(6, topics.size());
        assertTrue(topics.contains("MOSS wins logistics contract"));
        assertFalse(topics.contains("GLINT: notice of dividend payment"));
    }

    @Test
    public void allTileLeavesResearchOut() {
        List<String> topics = topics(openNewsTile(0));
        assertEquals(8, topics.size());
        for (String t : topics) assertFalse(t, t.contains("(research)") || t.startsWith("Daily picks"));
    }

    @Test
    public void newsItemTapWithoutTheRightEndsAtTheReservedPanel() {
        NewsList list = openNewsTile(1);
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.newsListGrid)).getRefreshableView();
        topics(list);
        // Each call removes one intent, so the empty loop drains what was started while loading
        // before the tap.
        while (Shadows.shadowOf(list).getNextStartedActivity() != null) {
            // only what the tap starts counts
        }
        grid.performItemClick(null, 0, 0);
        AlertDialog panel = (AlertDialog) AppHost.shownDialog();
        // Without the right, the tap shows the plan message in a dialog and starts no screen.
        assertEquals("This feature is not part of your current plan.", Shadows.shadowOf(panel).getMessage().toString());
        org.junit.Assert.assertNull(Shadows.shadowOf(list).getNextStartedActivity());
    }

    /** With BrokerResearch a news item of the list opens its text. */
    @Test
    public void newsItemTapWithTheRightOpensTheItem() {
        NewsList list = openNewsTile(1, "BrokerResearch");
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.newsListGrid)).getRefreshableView();
        String topic = topics(list).get(0);
        grid.performItemClick(null, 0, 0);
        NewsDetail detail = startNext(list, NewsDetail.class);
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.newsContent));
        // The detail loads its HTML with a base URL; the wait ends once that call has been made.
        assertTrue(AppHost.runUntil(() -> web.getLastLoadDataWithBaseURL() != null, 30000));
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h3>" + topic + "</h3>"));
    }

    @Test
    public void unfollowedSourceLeavesTheNewsList() {
        NewsList list = openNewsTile(1);
        topics(list);
        list.findViewById(R.id.menuSetting).performClick();
        NewsSource sources = startNext(list, NewsSource.class);
        ListView rows = sources.findViewById(R.id.feedsource);
        assertTrue(AppHost.runUntil(() -> rows.getAdapter() != null, 30000));
        assertEquals("Business Daily", rows.getAdapter().getItem(1));
        assertTrue(rows.isItemChecked(1));
        // Unticking row 1 and saving leaves three of the six items, and the MOSS item is no longer
        // among them.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        sources.findViewById(R.id.menuSave).performClick();
        assertTrue(AppHost.runUntil(sources::isFinishing, 30000));

        // A new list built with ctrl 0 and type NEWS shows the saved choice.
        List<String> topics = topics(start(NewsList.class, new Intent().putExtra("ctrl", 0).putExtra("type", "NEWS")));
        assertEquals(3, topics.size());
        assertFalse(topics.contains("MOSS wins logistics contract"));
    }

    @Test
    public void checkAllWhenAllAreFollowedUnfollowsEveryNewsSource() {
        main = AppHost.startLoggedIn();
        NewsSource sources = start(NewsSource.class, new Intent().putExtra("newssourcetype", "NEWS"));
        ListView rows = sources.findViewById(R.id.feedsource);
        assertTrue(AppHost.runUntil(() -> rows.getAdapter() != null, 30000));
        // With every source followed, check-all clears them all instead of ticking them, as the
        // next assertion checks.
        sources.findViewById(R.id.menuCheckAll).performClick();
        assertFalse(rows.isItemChecked(0) || rows.isItemChecked(1));
        sources.findViewById(R.id.menuSave).performClick();
        assertTrue(AppHost.runUntil(sources::isFinishing, 30000));

        assertTrue(topics(start(NewsList.class, new Intent().putExtra("ctrl", 0).putExtra("type", "NEWS"))).isEmpty());
    }

    @Test
    public void newsItemShowsItsTextWithStockLinks() {
        main = AppHost.startLoggedIn();
        NewsDetail detail = start(NewsDetail.class, new Intent().putExtra("id", "102"));
        ShadowWebView web = Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.newsContent));
        assertTrue(AppHost.runUntil(() -> web.getLastLoadDataWithBaseURL() != null, 30000));
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Banks mixed ahead of rate decision"));
        // Stock names are linked through javascript:activity.openGraph with an index; the test
        // then calls openGraph itself, as the link would.
        assertTrue(html, html.contains("javascript:activity.openGraph(0)'>BRAVO"));

        detail.openGraph("0");
        AlertDialog menu = (AlertDialog) AppHost.shownDialog();
        // Item 0 of the menu starts the stock info screen with a positive stockId extra.
        menu.getListView().performItemClick(null, 0, 0);
        Intent info = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(th.ai.norlenia.mainpage.favorite.StockInfo.class.getName(), info.getComponent().getClassName());
        assertTrue(info.getIntExtra("stockId", 0) > 0);
    }

    @Test
    public void researchItemOpensItsPdfInTheViewer() throws Exception {
        main = AppHost.startLoggedIn();
        NewsDetail detail = start(NewsDetail.class, new Intent().putExtra("id", "106"));
        Intent[] viewer = new Intent[1];
        assertTrue(AppHost.runUntil(() -> {
            Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
            // Only ACTION_VIEW intents are kept, and any others started in the meantime are
            // dropped.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) viewer[0] = next;
            return viewer[0] != null;
        }, 30000));
        assertEquals("application/pdf", viewer[0].getType());
        // The PDF is written to news.pdf under norlenia in the app's external files dir;
        // ISO-8859-1 maps each byte to one char for the %PDF check.
        File pdf = new File(detail.getExternalFilesDir(null), "/norlenia/news.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
