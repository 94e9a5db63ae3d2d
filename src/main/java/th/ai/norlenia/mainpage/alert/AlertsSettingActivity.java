/*
 * Hosts the AlertsSetting fragment full-screen, passing isFromActivity and the defaultPage extra
 * (0 when absent). addPage stacks further pages over it on the back stack.
 */
package th.ai.norlenia.mainpage.alert;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import th.ai.norlenia.ctrl.BaseActivity;

public class AlertsSettingActivity extends BaseActivity {
    private Fragment currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertsSetting alertsSetting = new AlertsSetting();
        params = getIntent().getExtras();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromActivity", true);
        bundle.putInt("defaultPage", params.getInt("defaultPage",0));
        alertsSetting.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, alertsSetting)
                .commit();
    }

    @Override
    public void addPage(Fragment page) {
        currentPage = page;
        // add rather than replace keeps the underlying page alive, and addToBackStack lets Back
        // pop the added page.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page)
                .addToBackStack(null)
                .commit();
    }
}
