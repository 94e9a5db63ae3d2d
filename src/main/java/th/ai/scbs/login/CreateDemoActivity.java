/*
 * Shows the CreateDemo fragment as the whole screen content. It adds the fragment only on first
 * creation, so a restored activity keeps the fragment the system brings back.
 */
package th.ai.scbs.login;

import android.os.Bundle;

import th.ai.norlenia.ctrl.BaseActivity;

/**
 * Sign-up for a demo account: shows the CreateDemo form.
 */
public class CreateDemoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CreateDemo())
                    .commit();
        }
    }
}
