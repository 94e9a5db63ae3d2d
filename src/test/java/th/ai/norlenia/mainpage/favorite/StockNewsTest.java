/*
 * A Robolectric test that opens stock 1's detail, moves to its news tab, checks the news grid
 * count before and after choosing a source, and opens one item's detail. rows reads the adapter
 * count of the screen's newsListGrid, so AppHost.runUntil can poll it until the expected count
 * appears.
 */
package th.ai.norlenia.mainpage.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import com.ai.market_anyware.ksec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.mainpage.news.NewsDetail;

/** The news of one stock, filtered by source. */
@RunWith(RobolectricTestRunner.class)
public class StockNewsTest {

    private static int rows(StockNews news) {
        GridView grid = news.newsListGrid;
        // A grid without an adapter counts as zero, so polling before the news loads returns false
        // rather than throwing.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    @Test
    public void stockNewsListsTheStockAndFiltersBySource() {
        StockInfo info = StockInfoTest.open(1);
        info.findViewById(R.id.btnTabStockNews).performClick();
        Activity next = AppHost.startNext(info);
        assertTrue(next instanceof StockNews);
        StockNews news = (StockNews) next;
        // Stock 1 has three news items when all sources are included.
        assertTrue(AppHost.runUntil(() -> rows(news) == 3, 20000));

        news.findViewById(R.id.btnSelectSource).performClick();
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof AlertDialog, 20000));
        AlertDialog sources = (AlertDialog) AppHost.shownDialog();
        // The first source entry is "All", so position 1 is the first real source, NEWS.
        assertEquals("All", sources.getListView().getAdapter().getItem(0));
        sources.getListView().performItemClick(null, 1, 1); // NEWS
        // Filtering by NEWS leaves a single item, whose source label the next line checks.
        assertTrue(AppHost.runUntil(() -> rows(news) == 1, 20000));
        assertEquals("NEWS", StockInfoTest.text(news, R.id.newsSource));

        news.newsListGrid.performItemClick(null, 0, 0);
        Intent detail = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), detail.getComponent().getClassName());
        // The detail is opened with the news id as a string extra, here "101".
        assertEquals("101", detail.getStringExtra("id"));
    }
}
