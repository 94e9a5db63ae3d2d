/*
 * Inflates the portfolio screen layout and keeps the launching intent in a field; init() stores
 * the intent but reads nothing from it yet.
 */
package th.ai.norlenia.mainpage.portfolio;

import android.content.Intent;
import android.os.Bundle;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseActivity;

public class FolioActivity extends BaseActivity {

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ks_screen_portfolio_activity);
        init();
    }

    @Override
    protected void init() {
        super.init();
        intent = getIntent();

    }
}
