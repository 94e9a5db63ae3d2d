/*
 * Drives the scanner features end to end under Robolectric, against a server whose data files the
 * tests also read directly. openGroup opens the scan tab and waits for its group grid. newScan
 * builds a scan form, answers its criteria picker with a criterion that criterion loads from
 * scan.json, and fills the first field. Tests then press form buttons, poll with AppHost.runUntil,
 * and check counts, results, saved templates and dialogs using the view-walking helpers. rsiNow
 * and where compute from the server's chart data which stocks an RSI scan should return, and
 * results collects what a results screen lists, so the two can be compared as sorted sets.
 */
package th.ai.norlenia.mainpage.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static th.ai.norlenia.AppHost.shown;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.ai.market_anyware.ksec.R;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.mainpage.MoreMenu;
import th.ai.norlenia.mainpage.ScanMenuKS;
import th.ai.norlenia.mainpage.alert.AlertsSettingActivity;

/** The scanner: groups, templates, the scan form, saving, results and scan alerts. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshTabs() {
        AppHost.freshProcess();
    }

    /** Whether an alert dialog showing the text is up. */
    public static boolean shownMessage(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // Only AlertDialogs that are still showing count, and the match is by substring;
            // String.valueOf turns a null message into "null" instead of throwing.
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage()).contains(text)) return true;
        }
        return false;
    }

    /** Whether the activity asked to start one of the given type. */
    static boolean started(Activity from, Class<?> type) {
        // Each call pops started intents off the shadow's queue, so any intent examined here is
        // consumed and a later call sees only newer starts. The loop stops at the first match or
        // when the queue is empty.
        for (Intent i; (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }

    /** Every text shown under a view. */
    public static String texts(View v) {
        // A TextView contributes its text plus a newline and is not searched further; a group
        // concatenates its children's texts in order, so a contains check can match any single
        // label.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Returns the first EditText in a depth-first walk, or null if there is none; tests use it to
     * reach the single input of a dialog or criterion row.
     */
    static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    public static void tapItem(AdapterView<?> grid, int position) {
        // The row is built fresh from the adapter without a recycled view, and the item id passed
        // is the position. This works even if the grid has not laid out its children yet.
        View row = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(row, position, position);
    }

    /** The scanner tab, its groups loaded; taps the group at the given position. */
    static MainActivity openGroup(int position) {
        MainActivity main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabScan).performClick();
        // A one-element array lets the polling lambda pass the grid it found back out, since a
        // lambda may only capture effectively final locals.
        GridView[] grid = {null};
        AppHost.runUntil(() -> {
            ScanMenuKS menu = shown(main, ScanMenuKS.class);
            // The menu fragment and its view appear asynchronously, so each poll rechecks both
            // before looking up the grid.
            grid[0] = menu == null || menu.getView() == null ? null : (GridView) menu.getView().findViewById(R.id.menu_list);
            return grid[0] != null && grid[0].getAdapter() != null;
        }, 20000);
        // A negative position leaves the grid untapped, for tests that only need the tab to be
        // ready.
        if (position >= 0) tapItem(grid[0], position);
        return main;
    }

    /** The criterion of the server's scan form, as the criteria picker hands it back. */
    static String criterion(String name) throws Exception {
        // The path is relative, so it resolves against the working directory the tests run in.
        JSONObject ui = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/scan.json")), "UTF-8")).getJSONObject("ui");
        JSONArray cats = ui.getJSONArray("CategoryList");
        for (int i = 0; i < cats.length(); i++) {
            JSONArray groups = cats.getJSONObject(i).getJSONArray("ScanGroupList");
            for (int j = 0; j < groups.length(); j++) {
                JSONArray cris = groups.getJSONObject(j).getJSONArray("CriteriaList");
                // Walks categories, then groups, then criteria, and returns the first criterion
                // whose Name equals the argument, serialised back to JSON text as the picker's
                // result carries it; if nothing matches, the test fails with the name.
                for (int k = 0; k < cris.length(); k++) if (cris.getJSONObject(k).getString("Name").equals(name)) return cris.getJSONObject(k).toString();
            }
        }
        throw new AssertionError(name);
    }

    /** "Start your scanner": a new form, the picker answering with one criterion, its first field set. */
    static ScanFormActivity newScan(MainActivity main, String criterion, String min) throws Exception {
        Intent i = new Intent(main, ScanFormActivity.class);
        i.putExtra("create_new_criteria", true);
        i.putExtra("data", "{}");
        // setup() takes the form through create, start and resume; with create_new_criteria set,
        // the form is expected to start the criteria picker at once, which the next lines check.
        ScanFormActivity form = Robolectric.buildActivity(ScanFormActivity.class, i).setup().get();
        Intent picker = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(CriteriaList.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(criterion(criterion));
        // The picker's answer is delivered through the shadow, with result code 200 and a
        // one-element list of criteria under "data".
        Shadows.shadowOf(form).receiveResult(picker, 200, new Intent().putStringArrayListExtra("data", chosen));
        LinearLayout list = form.findViewById(R.id.formList);
        // Waits for the single criterion row that this answer adds, then types min into its first
        // input.
        AppHost.runUntil(() -> list.getChildCount() == 1, 5000);
        firstEdit(list).setText(min);
        return form;
    }

    @Test
    public void scanTabListsGroupsAndOpensTemplatesOfOne() {
        MainActivity main = openGroup(1);
        // model is filled once the templates arrive, so waiting for it to be non-null ensures the
        // adapter has data.
        AppHost.runUntil(() -> shown(main, ScanTemplate.class) != null && shown(main, ScanTemplate.class).model != null, 20000);
        ScanTemplate list = shown(main, ScanTemplate.class);
        assertEquals("Popular scans", ((TextView) list.getView().findViewById(R.id.top_bar_tv)).getText().toString());
        // Group 1 is expected to hold three templates, and the first row's text must include the
        // template's name.
        assertEquals(3, list.templateList.getAdapter().getCount());
        assertTrue(texts(list.templateList.getAdapter().getView(0, null, list.templateList)).contains("Top gainers today"));
    }

    @Test
    public void brokerPicksShowTheirTemplatesBetweenFixedRows() {
        MainActivity main = openGroup(3);
        AppHost.runUntil(() -> shown(main, KSCustomScanTemplate.class) != null
                && ((ViewGroup) shown(main, KSCustomScanTemplate.class).getView().findViewById(R.id.list2)).getChildCount() > 0, 20000);
        ViewGroup rows = shown(main, KSCustomScanTemplate.class).getView().findViewById(R.id.list2);
        // Only the middle row carries the server's template; the rows before and after it are
        // fixed, so the template sits at index 1 of 3.
        assertEquals(3, rows.getChildCount());
        assertTrue(texts(rows.getChildAt(1)).contains("Broker momentum picks"));
    }

    @Test
    public void templateOpensInTheFormWithItsCriteriaAndTurnsIntoAnAlert() {
        MainActivity main = openGroup(1);
        AppHost.runUntil(() -> shown(main, ScanTemplate.class) != null && shown(main, ScanTemplate.class).model != null, 20000);
        ScanTemplate list = shown(main, ScanTemplate.class);
        tapItem(list.templateList, 0);
        ScanForm form = AppHost.followTo(main, ScanForm.class, 5000);
        LinearLayout criteria = form.findViewById(R.id.formList);
        AppHost.runUntil(() -> criteria.getChildCount() == 1, 20000);
        assertTrue(texts(criteria).contains("Change %"));
        // The template's saved value, 1, must be loaded into the criterion's first field.
        assertEquals("1", firstEdit(criteria).getText().toString());

        form.findViewById(R.id.btnAddAdvanceAlert).performClick();
        // ic_added becoming visible marks the alert as created. Only then is the started activity
        // checked: it must be the alerts settings screen, opened on page 2.
        assertTrue(AppHost.runUntil(() -> form.findViewById(R.id.ic_added).getVisibility() == View.VISIBLE, 20000));
        Intent next = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(AlertsSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("defaultPage", 0));
    }

    @Test
    public void newScanCountsMatchesAndShowsThemAsResults() throws Exception {
        // -1 opens the tab without choosing a group; the new form is then built separately by
        // newScan.
        MainActivity main = openGroup(-1);
        ScanFormActivity form = newScan(main, "PChange", "-100");
        form.findViewById(R.id.btnShowScanResult).performClick();
        TextView count = form.findViewById(R.id.resultCount);
        String before = count.getText().toString();
        // The count label's current text is kept so the wait ends only when the server's count
        // replaces it.
        assertTrue(AppHost.runUntil(() -> !count.getText().toString().equals(before), 20000));
        assertTrue(Integer.parseInt(count.getText().toString()) > 0);

        form.findViewById(R.id.btnResult).performClick();
        Activity result = AppHost.followTo(form, ScanResult.class, 5000);
        TextView page = result.findViewById(R.id.txtPage);
        assertTrue(AppHost.runUntil(() -> page.getText().toString().startsWith("Page 1"), 20000));
        // The results screen's total must equal the form's count, so both are asked the same
        // question of the server.
        assertTrue(page.getText().toString().endsWith("Total " + count.getText()));

        // sorted on the price column, lowest first
        result.findViewById(R.id.menuSort).performClick();
        // The sort screen's answer is fed back directly: sort by LastSalePrice, ascending. The
        // loop then checks that each adjacent pair of rows is non-decreasing in last price, parsed
        // as a double.
        Shadows.shadowOf(result).receiveResult(Shadows.shadowOf(result).getNextStartedActivity(), 200,
                new Intent().putExtra("sortBy", "LastSalePrice").putExtra("sortASC", true));
        AdapterView<?> rows = result.findViewById(R.id.pullGrid);
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            assertTrue(Double.parseDouble(((th.ai.norlenia.ctrl.model.StockModel) rows.getAdapter().getItem(i - 1)).getLast())
                    <= Double.parseDouble(((th.ai.norlenia.ctrl.model.StockModel) rows.getAdapter().getItem(i)).getLast()));
        }
    }

    /** A stock criterion takes its stocks from the local stock search; the count then covers them alone. */
    @Test
    public void stocksPickedFromSearchLimitTheScan() throws Exception {
        MainActivity main = openGroup(-1);
        ScanFormActivity form = newScan(main, "Stocks", "");
        EditText stocks = firstEdit(form.findViewById(R.id.formList));
        stocks.performClick();
        FormStockSearch search = AppHost.followTo(form, FormStockSearch.class, 5000);
        ((EditText) search.findViewById(R.id.searchet)).setText("ALPHA");
        android.widget.ListView found = search.findViewById(R.id.list);
        AppHost.runUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 5000);
        // The row count before the tap is kept to check that the tapped stock moved out of the
        // search list.
        int listed = found.getAdapter().getCount();
        tapItem(found, 0);
        assertEquals(listed - 1, found.getAdapter().getCount());   // only the picked stock leaves the list
        assertNotNull(found.getAdapter().getItem(0));
        search.findViewById(R.id.menuBack).performClick();
        Intent asked = new Intent(form, FormStockSearch.class);
        // The search screen's result is delivered to the form by hand, with code 201, as the
        // answer to a request for FormStockSearch; the field must then show the picked symbol.
        Shadows.shadowOf(form).receiveResult(asked, 201, Shadows.shadowOf(search).getResultIntent());
        assertEquals("ALPHA", stocks.getText().toString());

        form.findViewById(R.id.btnShowScanResult).performClick();
        TextView count = form.findViewById(R.id.resultCount);
        // With one stock picked, the count must become exactly 1.
        assertTrue(AppHost.runUntil(() -> count.getText().toString().equals("1"), 20000));
    }

    @Test
    public void criterionAbovePlanShowsUpgradeInsteadOfResults() throws Exception {
        MainActivity main = openGroup(-1);
        ScanFormActivity form = newScan(main, "RSI14", "10");
        // The dialog shown before the press is remembered so that a newly shown dialog can be told
        // apart from an old one.
        android.app.Dialog before = AppHost.shownDialog();
        form.findViewById(R.id.btnResult).performClick();
        assertNotNull(AppHost.shownDialog());
        assertNotSame(before, AppHost.shownDialog());
        // started drains the form's queue of started intents, and none of them may be a
        // ScanResult.
        assertFalse(started(form, ScanResult.class));
    }

    /** The server's 14-day RSI of each ordinary stock now, as its charts give it. */
    static java.util.Map<String, Double> rsiNow() throws Exception {
        java.util.List<String> symbols = new ArrayList<>();
        // Lines starting with # are skipped. The others need more than four fields and "S" in the
        // fifth, and the second field is taken as the symbol.
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/stocks.csv"))) {
            String[] f = line.split(",");
            if (!line.startsWith("#") && f.length > 4 && f[4].equals("S")) symbols.add(f[1]);
        }
        // A single request asks for the indicator charts of all symbols at once, joined with
        // commas.
        JSONArray items = th.ai.norlenia.MainShellTest.server("/stock/indicatorchart?symbols=" + String.join(",", symbols), null).getJSONArray("items");
        java.util.Map<String, Double> rsi = new java.util.TreeMap<>();
        for (int i = 0; i < items.length(); i++) {
            // The second chart of each item is read, and the last value of its series is taken as
            // the current RSI; the TreeMap keeps stocks sorted by name.
            JSONArray series = items.getJSONObject(i).getJSONArray("chartList").getJSONObject(1).getJSONArray("series");
            rsi.put(items.getJSONObject(i).getString("stock"), series.getDouble(series.length() - 1));
        }
        return rsi;
    }

    static java.util.Set<String> where(java.util.Map<String, Double> rsi, java.util.function.DoublePredicate test) {
        // A TreeSet keeps the names sorted, so an equals check against the set that results
        // returns compares content regardless of order.
        java.util.Set<String> names = new java.util.TreeSet<>();
        rsi.forEach((name, v) -> {
            if (test.test(v)) names.add(name);
        });
        return names;
    }

    /** The stocks a results screen lists, once its page is in. */
    static java.util.Set<String> results(Activity result) {
        TextView page = result.findViewById(R.id.txtPage);
        assertTrue(AppHost.runUntil(() -> page.getText().toString().startsWith("Page 1"), 20000));
        AdapterView<?> rows = result.findViewById(R.id.pullGrid);
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) names.add(((th.ai.norlenia.ctrl.model.StockModel) rows.getAdapter().getItem(i)).getName());
        // The page label's total must equal the number of distinct names collected, so every match
        // must fit on the first page without duplicates.
        assertTrue(page.getText().toString().endsWith("Total " + names.size()));
        return names;
    }

    /** Past the app's gate (ScanSilver on the stored login), an RSI scan counts, runs and saves; a Silver template runs. */
    @Test
    public void silverPlanScansOnRsiCountsRunsSavesAndRunsTheSilverTemplate() throws Exception {
        MainActivity main = openGroup(-1);
        // Granting ScanSilver is what lets the RSI criterion run here, unlike in
        // criterionAbovePlanShowsUpgradeInsteadOfResults.
        AppHost.grant(main, "ScanSilver");
        // a bound in the widest gap between the stocks' RSI values, so the scan meets some stocks but not all
        java.util.Map<String, Double> rsi = rsiNow();
        java.util.List<Double> sorted = new ArrayList<>(rsi.values());
        java.util.Collections.sort(sorted);
        double min = 0, gap = 0;
        for (int i = 1; i < sorted.size(); i++) {
            if (sorted.get(i) - sorted.get(i - 1) > gap) {
                gap = sorted.get(i) - sorted.get(i - 1);
                // The midpoint is rounded to two decimals. For neighbours 30.1 and 45.7: (75.8 ×
                // 50) = 3790, rounded, then / 100 = 37.9. gap starts at 0 and only a strictly
                // larger gap replaces it, so on a tie the lower gap is kept; with fewer than two
                // values, min stays 0.
                min = Math.round((sorted.get(i) + sorted.get(i - 1)) * 50) / 100.0;
            }
        }
        double bound = min;
        java.util.Set<String> meeting = where(rsi, v -> v >= bound);
        // The bound must split the stocks, which proves the scan filters rather than returning all
        // stocks or none.
        assertTrue(meeting.size() > 0 && meeting.size() < sorted.size());

        ScanFormActivity form = newScan(main, "RSI14", String.valueOf(min));
        form.findViewById(R.id.btnShowScanResult).performClick();
        TextView count = form.findViewById(R.id.resultCount);
        // The form's count must equal the number of stocks whose RSI is at least the bound.
        assertTrue(AppHost.runUntil(() -> count.getText().toString().equals(String.valueOf(meeting.size())), 20000));
        form.findViewById(R.id.btnResult).performClick();
        assertEquals(meeting, results(AppHost.followTo(form, ScanResult.class, 5000)));

        form.findViewById(R.id.btnSave).performClick();
        // The save dialog's first input takes the name; pressing positive saves, and the "Saved."
        // message shows the server accepted it.
        firstEdit(AppHost.shownDialog().getWindow().getDecorView()).setText("Strong RSI");
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> shownMessage("Saved."), 20000));
        // Group 0 lists the user's own scans, and the scan just saved must be the first of them.
        tapItem(shown(main, ScanMenuKS.class).getView().findViewById(R.id.menu_list), 0);
        AppHost.runUntil(() -> shown(main, ScanTemplate.class) != null && shown(main, ScanTemplate.class).model != null, 20000);
        assertEquals("Strong RSI", shown(main, ScanTemplate.class).model[0].getTemplateName());

        // Back returns to the group grid so that group 1 can be opened next.
        main.onBackPressed();
        tapItem(shown(main, ScanMenuKS.class).getView().findViewById(R.id.menu_list), 1);
        AppHost.runUntil(() -> shown(main, ScanTemplate.class) != null && shown(main, ScanTemplate.class).model != null, 20000);
        ScanTemplate popular = shown(main, ScanTemplate.class);
        // The third template of group 1 is the Silver one; running it as saved must give exactly
        // the stocks whose RSI is at most 40.
        assertEquals("Oversold (RSI under 40)", popular.model[2].getTemplateName());
        tapItem(popular.templateList, 2);
        ScanForm silver = AppHost.followTo(main, ScanForm.class, 5000);
        LinearLayout criteria = silver.findViewById(R.id.formList);
        AppHost.runUntil(() -> criteria.getChildCount() == 1, 20000);
        // rsiNow is read again here so that the expected set reflects the data at the time of the
        // run.
        java.util.Set<String> oversold = where(rsiNow(), v -> v <= 40);
        silver.findViewById(R.id.btnResult).performClick();
        assertEquals(oversold, results(AppHost.followTo(silver, ScanResult.class, 5000)));
    }

    /** Save as names the new scan; it then lists under "My scans", where its owner deletes it. */
    @Test
    public void savedScanIsListedAsOwnAndCanBeDeleted() throws Exception {
        MainActivity main = openGroup(-1);
        ScanFormActivity form = newScan(main, "PChange", "2");
        form.findViewById(R.id.btnSave).performClick();
        AlertDialog name = (AlertDialog) AppHost.shownDialog();
        firstEdit(name.getWindow().getDecorView()).setText("My gainers");
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> shownMessage("Saved."), 20000));

        GridView menu = shown(main, ScanMenuKS.class).getView().findViewById(R.id.menu_list);
        tapItem(menu, 0);
        AppHost.runUntil(() -> shown(main, ScanTemplate.class) != null && shown(main, ScanTemplate.class).model != null, 20000);
        ScanTemplate mine = shown(main, ScanTemplate.class);
        assertEquals(1, mine.model.length);
        assertEquals("My gainers", mine.model[0].getTemplateName());
        // After menu_4 is pressed, tapping the row opens a dialog whose input renames the
        // template; the new name must then replace the model's.
        mine.getView().findViewById(R.id.menu_4).performClick();
        tapItem(mine.templateList, 0);
        firstEdit(AppHost.shownDialog().getWindow().getDecorView()).setText("Gainers 2%");
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> "Gainers 2%".equals(mine.model[0].getTemplateName()), 20000));
        // The long-click handler is called directly for the first position; confirming its dialog
        // deletes the template.
        mine.onItemLongClick(mine.templateList, null, 0, 0);
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> shownMessage("template deleted"), 20000));
        // The main looper is advanced by 300 ms before waiting for the list to empty, so work
        // posted with a delay after the message gets to run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(AppHost.runUntil(() -> mine.model.length == 0, 20000));
    }

    @Test
    public void brokerTemplateCannotBeDeleted() {
        MainActivity main = openGroup(1);
        AppHost.runUntil(() -> shown(main, ScanTemplate.class) != null && shown(main, ScanTemplate.class).model != null, 20000);
        ScanTemplate list = shown(main, ScanTemplate.class);
        // A long click on a template from group 1 must be refused with a message instead of a
        // confirmation dialog.
        list.onItemLongClick(list.templateList, null, 0, 0);
        assertTrue(shownMessage("Can't delete this template"));
    }

    @Test
    public void emptyNameIsRefusedOnSave() throws Exception {
        MainActivity main = openGroup(-1);
        ScanFormActivity form = newScan(main, "PChange", "2");
        form.findViewById(R.id.btnSave).performClick();
        // Pressing positive without typing any name must be refused with a message.
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> shownMessage("Name connot be empty"), 5000));
    }

    @Test
    public void howToScanOpensTheGuidePage() {
        MainActivity main = AppHost.startLoggedIn();
        main.findViewById(R.id.btnTabMore).performClick();
        // Uses the same one-element array polling as openGroup, here on the More tab's grid.
        GridView[] grid = {null};
        AppHost.runUntil(() -> {
            MoreMenu more = shown(main, MoreMenu.class);
            grid[0] = more == null || more.getView() == null ? null : (GridView) more.getView().findViewById(R.id.moreMenuList);
            return grid[0] != null && grid[0].getAdapter() != null;
        }, 20000);
        // Item 5 of the More grid must start a VIEW intent whose URL contains "kssuperstock".
        tapItem(grid[0], 5);
        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().contains("kssuperstock"));
    }
}
