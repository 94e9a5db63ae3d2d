/*
 * Runs the same share-code-first summary flow as the per-stock screen, set up for TFEX: init turns
 * on the setting service's TFEX mode before the shared setup, the view model is a
 * TFEXPerformanceViewModel, and the settings menu opens TFEXSetting. process loads the stock list
 * when no share code is stored and shows a picker dialog. The pick is saved to prefs and given to
 * the view model, and process runs again. The JavaScript bridge methods post their work to the UI
 * thread.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import com.ai.market_anyware.ksec.R;

import java.util.List;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.service_model.SuperPortfolioByStockService;
import th.ai.norlenia.mainpage.favorite.StockChart;

public class TFEXPerformance extends AccountSummary implements
        SuperPortfolioByStockService.PortfolioByStockServiceCallback
        , PerformanceSecuritySelected.SecuritySelectCallback
        , DialogInterface {

    @JavascriptInterface
    public void openSearchStockForWinlossSummary() {
        // Called from page script off the UI thread, so the stock list request is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStockList();
            }
        });
    }


    @JavascriptInterface
    public void openChartFullScreen(final int stockId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openChart(stockId);
            }
        });
    }

    /**
     * Opens the chart for the given stock id with request code 100, with return to stock info and
     * rotation turned off.
     */
    private void openChart(int id){
        Intent stockChartIntent = new Intent(this, StockChart.class);
        stockChartIntent.putExtra("stockId", id);
        stockChartIntent.putExtra("backToStockInfo", false); // should return to stock info or not

        stockChartIntent.putExtra("able2rotate", false); // should able to rotate or not
        startActivityForResult(stockChartIntent, 100);
    }


    //------------------------------------------------------------------- override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilloss_report_summary_by_stock);
        init();
    }

    @Override
    protected void init() {
        // Set before super.init, so any use of the service during the shared setup already runs in
        // TFEX mode.
        settingService.setTFEXSetting(true);
        super.init();
    }

    // if yet selected stock should open stock selected before
    @Override
    protected void process() {
        // Without a share code the stock list is loaded instead; onSelected calls this again after
        // a pick, and then the summary loads.
        if (((TFEXPerformanceViewModel)viewModel).isValidateShareCode()) {
            super.process();
        } else {
            loadStockList();
        }
    }

    @Override
    protected void initViewModel() {
        viewModel = new TFEXPerformanceViewModel();
    }

    @Override
    public void openDetailPage(){
        // Stores the view model's settings before starting the TFEX detail screen with request
        // code 200.
        settingService.putSettingDataToPrefs(prefs, viewModel.getSettingModel());
        Intent detailIntent = new Intent(this, TFEXPerformanceDetail.class);
        startActivityForResult(detailIntent, 200);
    }

    private void loadStockList(){
        SuperPortfolioByStockService superPortfolioService = new SuperPortfolioByStockService(this, this, this);
        String startDate = settingModel.getStockListStartDateString();
        String endDate = settingModel.getEndDateString();
        superPortfolioService.loadStockList(startDate, endDate, settingModel.getAccountTypeId());
    }
    @Override
    public void receiveStockList( List<String> stocks ) {
        // With no stocks to choose from, the summary loads without a share code instead of showing
        // an empty dialog.
        if (stocks == null || stocks.size() < 1) {
            super.process();
            return;
        }

        PerformanceSecuritySelected mPerformanceSecuritySelected = PerformanceSecuritySelected.newInstance(stocks);
        mPerformanceSecuritySelected.setSelectCallback(this);
        mPerformanceSecuritySelected.show(getSupportFragmentManager(), "Hi");
    }

    @Override
    public void onSelected(String id) {
        // Reloads the stored settings before adding the code, so prefs and the view model end up
        // holding the same updated model.
        settingModel = settingService.getSettingModelFromPrefs(prefs);
        settingModel.setShareCode(id);
        settingService.putSettingDataToPrefs( prefs, settingModel );
        viewModel.setSettingModel( settingModel );
        process();
    }

    @Override
    public void onBackPress() {
        // The screen finishes only when no share code is set; with one set, this callback does
        // nothing.
        if (((TFEXPerformanceViewModel)viewModel).isValidateShareCode()) {
            // Ok
        } else {
            finish();
        }
    }

    @Override
    protected void openSettingPage(MenuItem item) {
        // Opens the TFEX settings screen instead of the shared one, with request code 200, the
        // same code the detail screen uses.
        Intent settingPage = new Intent(this, TFEXSetting.class);
        startActivityForResult(settingPage, 200);
    }


    @Override
    public void btnClickCallback(int index) {

    }

    @Override
    public void negativeClickCallback() {

    }

    @Override
    public void positiveClickCallback() {

    }
}
