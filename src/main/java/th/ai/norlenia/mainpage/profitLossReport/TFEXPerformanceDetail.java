/*
 * Detail screen for the TFEX performance report, built on the account summary detail screen.
 * Before base initialization it switches the shared setting service into TFEX mode. It also swaps
 * in the TFEX view model, the TFEX detail request and the TFEX settings screen, and supplies its
 * own API key.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.Intent;
import android.view.MenuItem;

public class TFEXPerformanceDetail extends AccountSummaryDetail {

    @Override
    protected void init() {
        // The flag is set before super.init() so that base initialization already runs in TFEX
        // mode.
        settingService.setTFEXSetting(true);
        super.init();
    }

    @Override
    protected void process() {
        super.process();
    }

    @Override
    protected void sendingWinLossDetail() {
        api.SendTFEXDetailByStock(apiParams, new onReceiveAfterSendWinLossDetail());
    }

    @Override
    protected void initViewModel() {
        this.viewModel = new TFEXPerformanceDetailViewModel();
    }

    @Override
    protected void openSettingPage(MenuItem item) {
        Intent intent = new Intent(this, TFEXSetting.class);
        intent.putExtra("isFromDetail", true);
        // The extra marks the settings screen as opened from this detail page, and its result
        // comes back under request code 200.
        startActivityForResult(intent, 200);
    }

    @Override
    protected String getApiKey() {
        return "KSEC-TFEX-PERFORMANCE";
    }
}
