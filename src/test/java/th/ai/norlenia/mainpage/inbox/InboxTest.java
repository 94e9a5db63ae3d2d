/*
 * Drives the inbox through the app's own screens under Robolectric, starting from a logged-in
 * MainActivity and waiting on grids that fill from server responses. openInbox, rows, titles and
 * reloadUntil reach the inbox fragment and read its rows, and openMessage, showDetail and press
 * carry a tapped row into the InboxDetail activity and its buttons. Robolectric records started
 * activities instead of launching them, so each test takes the intent from the shadow and builds
 * the next activity itself. The push tests feed FireBaseService a RemoteMessage, then follow the
 * notification's intent or a hand-made one through redirectActivity.
 */
package th.ai.norlenia.mainpage.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static th.ai.norlenia.AppHost.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.model.InboxListModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.mainpage.InboxMenu;

/** The inbox: list and tabs, read and delete, search, groups, a message and its buttons, push, advisor. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** Opens the inbox the way the user does: portfolio tab, then "Inbox" in its grid. */
    static InboxMenu openInbox(MainActivity main) {
        // The portfolio tab fills its grid asynchronously, so the grid is polled for until it
        // exists and has an adapter with items.
        main.findViewById(R.id.btnTabSCBS).performClick();
        // A one-element array lets the polling lambda hand the found grid back, since a lambda can
        // only capture effectively final locals.
        GridView[] grid = {null};
        AppHost.runUntil(() -> {
            grid[0] = main.findViewById(R.id.firstExpGridView);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getCount() > 0;
        }, 20000);
        for (int i = 0; i < grid[0].getCount(); i++) {
            // Inbox is recognised by menu id 1 rather than by position, so the order of the grid's
            // cells does not matter.
            if (((MenuModel) grid[0].getItemAtPosition(i)).getId() == 1) {
                // The row view is built through the adapter because the grid may not have laid out
                // any child views under the test runner.
                grid[0].performItemClick(grid[0].getAdapter().getView(i, null, grid[0]), i, i);
                return page(main, InboxMenu.class);
            }
        }
        // Reached only when no cell has id 1, which fails the test rather than returning null.
        throw new AssertionError("no Inbox entry");
    }

    /** The grid of a page, once its rows have come and the next page that the list asks for at once has too. */
    static GridView rows(Fragment page, int id) {
        View v = page.getView().findViewById(id);
        // A pull-to-refresh page wraps the real GridView, so it is unwrapped to read the adapter;
        // a plain GridView is used as it is.
        GridView grid = v instanceof PullToRefreshGridView ? ((PullToRefreshGridView) v).getRefreshableView() : (GridView) v;
        // Rows alone are not enough: the list asks for its next page at once, and the progress
        // dialog still showing means that request has not come back yet.
        assertTrue("no rows", AppHost.runUntil(() -> grid.getAdapter() != null && grid.getCount() > 0
                && !(AppHost.shownDialog() instanceof android.app.ProgressDialog), 20000));
        return grid;
    }

    /**
     * The titles of the rows, each once: a load-more that the list asked for before a tab switch may
     * land on the new tab's rows (the app's paging does not tell them apart).
     */
    static List<String> titles(GridView grid) {
        // A LinkedHashSet drops repeats but keeps first-seen order, so rows A, B, A give [A, B].
        java.util.Set<String> t = new java.util.LinkedHashSet<>();
        for (int i = 0; i < grid.getCount(); i++) t.add(((InboxListModel) grid.getItemAtPosition(i)).getTitle());
        return new ArrayList<>(t);
    }

    /** Reloads the inbox tab from the server until its rows pass the check. */
    static boolean reloadUntil(InboxMenu inbox, java.util.function.Predicate<GridView> check) {
        return AppHost.runUntil(() -> {
            // Each round taps the inbox tab again, which asks the server for the rows afresh.
            inbox.getView().findViewById(R.id.inboxTab).performClick();
            // A condition that is never true makes runUntil a 500 pause that still lets the app's
            // queued work run.
            AppHost.runUntil(() -> false, 500);
            // rows waits for this round's load before the check. The outer loop returns false if
            // the check has not passed within the 20000 limit.
            return check.test(rows(inbox, R.id.inboxList));
        }, 20000);
    }

    /**
     * Clicks row i with a view built by the adapter, for the same reason as in openInbox.
     */
    static void tap(GridView grid, int i) {
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    @Test
    public void inboxShowsNotificationsThenTheInboxTab() {
        // The inbox opens on its notifications tab, whose only row is the group for the price
        // alert.
        MainActivity main = AppHost.startLoggedIn();
        InboxMenu inbox = openInbox(main);
        assertEquals(List.of("ALPHA price alert"), titles(rows(inbox, R.id.inboxList)));
        inbox.getView().findViewById(R.id.inboxTab).performClick();
        // Rows of the notifications tab can linger just after the switch, so this waits until a
        // row only the inbox tab has shows up.
        AppHost.runUntil(() -> titles(rows(inbox, R.id.inboxList)).contains("Holiday notice"), 20000);
        // The exact list and order that the inbox tab must show.
        assertEquals(List.of("Holiday notice", "Open an account", "New app version", "Your advisor"),
                titles(rows(inbox, R.id.inboxList)));
    }

    /** Opens the inbox tab and taps the message with the given title; returns the detail screen it opens. */
    static InboxDetail openMessage(MainActivity main, String title) {
        InboxMenu inbox = openInbox(main);
        inbox.getView().findViewById(R.id.inboxTab).performClick();
        // Stays -1 until a row with the title is seen; the loop does not stop at a match, so the
        // last matching row wins.
        int[] at = {-1};
        assertTrue(AppHost.runUntil(() -> {
            GridView g = rows(inbox, R.id.inboxList);
            for (int i = 0; i < g.getCount(); i++) if (title.equals(((InboxListModel) g.getItemAtPosition(i)).getTitle())) at[0] = i;
            return at[0] >= 0;
        }, 20000));
        // The grid is fetched again so the tap lands on the grid as it is once the wait is over.
        tap(rows(inbox, R.id.inboxList), at[0]);
        // The tap only records the InboxDetail intent, which showDetail then turns into a running
        // activity.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        return showDetail(next);
    }

    static InboxDetail showDetail(Intent intent) {
        // Fails early with a clear message if the tap started anything other than the detail
        // screen.
        assertEquals(InboxDetail.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, as a launch would.
        InboxDetail detail = Robolectric.buildActivity(InboxDetail.class, intent).setup().get();
        LinearLayout actions = detail.findViewById(R.id.callToAction);
        // The button row is filled only after the message has loaded, so its first child is the
        // sign that the whole screen is ready.
        assertTrue(AppHost.runUntil(() -> actions.getChildCount() > 0, 20000));
        return detail;
    }

    /** Taps the detail's button with the given label; returns the activity it starts, if any. */
    static Intent press(InboxDetail detail, String label) {
        LinearLayout actions = detail.findViewById(R.id.callToAction);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View b = actions.getChildAt(i);
            // Buttons are matched by the text of their action_txt label; the first one whose label
            // matches is clicked.
            if (label.equals(((TextView) b.findViewById(R.id.action_txt)).getText().toString())) {
                b.performClick();
                // The 300 pause lets the click's handlers run before the started intent is read.
                AppHost.runUntil(() -> false, 300);
                // Null when the button started no activity, as with buttons that only talk to the
                // server.
                return Shadows.shadowOf(detail).getNextStartedActivity();
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void groupRowListsTheGroupsMessages() {
        MainActivity main = AppHost.startLoggedIn();
        InboxMenu inbox = openInbox(main);
        // Row 0 of the notifications tab is the group row; tapping it shows the group's own list
        // inside MainActivity.
        tap(rows(inbox, R.id.inboxList), 0);
        InboxGroupingList group = page(main, InboxGroupingList.class);
        assertEquals(List.of("ALPHA price alert", "BRAVO price alert"), titles(rows(group, R.id.groupingList)));
    }

    @Test
    public void longPressMarksReadAndDeletesOnTheServer() {
        MainActivity main = AppHost.startLoggedIn();
        InboxMenu inbox = openInbox(main);
        inbox.getView().findViewById(R.id.inboxTab).performClick();
        AppHost.runUntil(() -> titles(rows(inbox, R.id.inboxList)).contains("Holiday notice"), 20000);
        GridView grid = rows(inbox, R.id.inboxList);
        // The first row must start unread, or the later check could pass without the long-press
        // having done anything.
        assertFalse(((InboxListModel) grid.getItemAtPosition(0)).isIsRead());
        // The listener is called directly because Robolectric has no long-press gesture. Per the
        // assertions below, choice 0 of the dialog marks the row read.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Shadows.shadowOf((android.app.AlertDialog) AppHost.shownDialog()).clickOnItem(0);
        // Choice 1 on the second row deletes it; that row is "Open an account", which the final
        // list no longer has.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        Shadows.shadowOf((android.app.AlertDialog) AppHost.shownDialog()).clickOnItem(1);
        // Both changes are checked after a reload from the server, so the read flag and the
        // deletion were sent there and are not only local.
        assertTrue(reloadUntil(inbox, g -> ((InboxListModel) g.getItemAtPosition(0)).isIsRead()));
        assertEquals(List.of("Holiday notice", "New app version", "Your advisor"), titles(rows(inbox, R.id.inboxList)));
    }

    @Test
    public void searchFindsMessagesByWord() {
        MainActivity main = AppHost.startLoggedIn();
        // The search button of the inbox shows InboxSearch as the main activity's page.
        openInbox(main).getView().findViewById(R.id.filterSearch).performClick();
        InboxSearch search = page(main, InboxSearch.class);
        ((TextView) search.getView().findViewById(R.id.keyword)).setText("holiday");
        // Setting the keyword is enough to start the search; no submit button is pressed.
        assertEquals(List.of("Holiday notice"), titles(rows(search, R.id.inboxList)));
    }

    @Test
    public void messageShowsItsTextAndOpensItsWebsite() {
        InboxDetail detail = openMessage(AppHost.startLoggedIn(), "Holiday notice");
        assertEquals("Holiday notice", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // The body is read back from the HTML handed to the WebView. The phone number must be
        // wrapped in a call to the android bridge, which is what makes it tappable.
        String html = Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("android.onTelNumberClick('02-123-4567')"));
        // The Website button opens the message's link with ACTION_VIEW.
        Intent web = press(detail, "Website");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.broker.example", web.getDataString());
        // Calls the bridge method directly, as the page's script would; it must start a tel:
        // intent for the same number.
        detail.onTelNumberClick("02-123-4567");
        assertEquals("tel:02-123-4567", Shadows.shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void messageButtonsKeepFavouriteAndDeleteOnTheServer() {
        MainActivity main = AppHost.startLoggedIn();
        InboxDetail detail = openMessage(main, "Holiday notice");
        // The favourite button acts on the server at once.
        detail.findViewById(R.id.fav).performClick();
        // The inbox fragment is still MainActivity's page under the hand-built detail activity, so
        // it can be reloaded to check the server.
        InboxMenu inbox = page(main, InboxMenu.class);
        assertTrue(reloadUntil(inbox, g -> ((InboxListModel) g.getItemAtPosition(0)).isIsFavorite()));
        press(detail, "Delete");
        // Delete finishes the detail screen once the server has answered.
        assertTrue(AppHost.runUntil(detail::isFinishing, 10000));
        // Result code 200 is what the detail screen hands back to its caller after a delete.
        assertEquals(200, Shadows.shadowOf(detail).getResultCode());
        assertTrue(reloadUntil(inbox, g -> !titles(g).contains("Holiday notice")));
    }

    @Test
    public void alertMessageOpensItsStock() {
        MainActivity main = AppHost.startLoggedIn();
        // Row 0 of the notifications tab is the alert group, and its first message is the ALPHA
        // alert.
        tap(rows(openInbox(main), R.id.inboxList), 0);
        tap(rows(page(main, InboxGroupingList.class), R.id.groupingList), 0);
        // The message is started from MainActivity, so the intent is read from main's shadow.
        InboxDetail alert = showDetail(Shadows.shadowOf(main).getNextStartedActivity());
        Intent stock = press(alert, "View ALPHA");
        assertEquals(th.ai.norlenia.mainpage.favorite.StockInfo.class.getName(), stock.getComponent().getClassName());
        // The button carries the stock's id as the stockId extra, here 1; the default of 0 would
        // show that it is missing.
        assertEquals(1, stock.getIntExtra("stockId", 0));
    }

    @Test
    public void interestButtonPostsToTheMessagesAddress() {
        MainActivity main = AppHost.startLoggedIn();
        press(openMessage(main, "Open an account"), "I am interested");
        // The only visible effect of the post is a new "Thank you" message in the inbox, so the
        // test reloads until it appears.
        assertTrue(reloadUntil(page(main, InboxMenu.class), g -> titles(g).contains("Thank you")));
    }

    @Test
    public void pushMessageOpensThatMessage() throws Exception {
        MainActivity main = AppHost.startLoggedIn();
        android.app.Application app = main.getApplication();
        // create() brings the service up without starting it, which is enough to call
        // onMessageReceived directly.
        th.ai.norlenia.ctrl.FireBaseService fcm = Robolectric.buildService(th.ai.norlenia.ctrl.FireBaseService.class).create().get();
        // The extra field is a JSON string naming the data source and the message id that the
        // notification should open.
        fcm.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "Holiday notice").addData("body", "The market is closed.")
                .addData("extra", "{\"DataSourceIndex\":0,\"RefMessageId\":11}").build());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The first notification posted is the one this message produced.
        android.app.Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Holiday notice", Shadows.shadowOf(n).getContentTitle().toString());
        // The saved intent is the one inside the notification's PendingIntent, which is what a tap
        // would send.
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        Activity redirect = Robolectric.buildActivity(redirectActivity.class, open).setup().get();
        // followTo follows the activities started from redirect until an InboxDetail is running or
        // the 20000 limit passes.
        InboxDetail detail = AppHost.followTo(redirect, InboxDetail.class, 20000);
        assertNotNull(detail);
        assertEquals("Holiday notice", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pushForAMessageNoLongerThereClosesQuietly() {
        MainActivity main = AppHost.startLoggedIn();
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) ; // earlier requests
        // id 999 is a message the server does not have.
        Intent open = new Intent(main, redirectActivity.class).putExtra("ds", 0).putExtra("id", 999);
        Activity redirect = Robolectric.buildActivity(redirectActivity.class, open).setup().get();
        // Without a message to show, redirect finishes itself within the limit.
        assertTrue(AppHost.runUntil(redirect::isFinishing, 20000));
        // Nothing was started, so the user sees no screen and no error.
        assertEquals(null, Shadows.shadowOf(redirect).getNextStartedActivity());
    }

    @Test
    public void pushWithoutAMessageOpensTheApp() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The message has a body but no title and no extra, so it points at no inbox message.
        Robolectric.buildService(th.ai.norlenia.ctrl.FireBaseService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("app@fcm.googleapis.com")
                        .addData("body", "Markets open in ten minutes.").build());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        // Without a title the notification uses the app_name string.
        assertEquals(app.getString(com.shockwave.pdfium.R.string.app_name), Shadows.shadowOf(n).getContentTitle().toString());
        // Without a message to open, the tap starts the app from its splash screen.
        assertEquals(th.ai.norlenia.SplashScreenActivity.class.getName(),
                Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void advisorMessageOpensTheAdvisorChat() {
        InboxDetail detail = openMessage(AppHost.startLoggedIn(), "Your advisor");
        // The Advisor button adds an AdvisorPage fragment to the detail activity instead of
        // starting a new activity.
        press(detail, "Advisor");
        AdvisorPage[] shown = {null};
        assertTrue(AppHost.runUntil(() -> {
            // The fragment counts only once its view exists, because the test reads widgets from
            // that view.
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f instanceof AdvisorPage && f.getView() != null) shown[0] = (AdvisorPage) f;
            return shown[0] != null;
        }, 20000));
        android.webkit.WebView web = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) shown[0].getView().findViewById(R.id.main_web)).getRefreshableView();
        org.robolectric.shadows.ShadowWebView sw = Shadows.shadowOf(web);
        assertEquals("file:///android_asset/chat/index.html", sw.getLastLoadedUrl());
        // Robolectric does not call WebViewClient callbacks itself, so onPageFinished is called by
        // hand to let the chat send its greeting.
        sw.getWebViewClient().onPageFinished(web, sw.getLastLoadedUrl()); // the page has loaded
        // The chat pushes each message into the page through loadUrl, so the last loaded URL holds
        // the newest text.
        assertTrue(AppHost.runUntil(() -> sw.getLastLoadedUrl().contains("I am your advisor"), 20000));

        ((TextView) shown[0].getView().findViewById(R.id.textFromC)).setText("ALPHA price");
        // A symbol the server knows gets its price back.
        shown[0].getView().findViewById(R.id.sendBtn).performClick();
        assertTrue(AppHost.runUntil(() -> sw.getLastLoadedUrl().contains("ALPHA is at"), 20000));
        ((TextView) shown[0].getView().findViewById(R.id.textFromC)).setText("What about ZZZZ");
        // An unknown symbol gets a fixed reply instead of a price.
        shown[0].getView().findViewById(R.id.sendBtn).performClick();
        assertTrue(AppHost.runUntil(() -> sw.getLastLoadedUrl().contains("I do not know that stock"), 20000));
    }
}
