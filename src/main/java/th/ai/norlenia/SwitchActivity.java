/*
 * Acts as a screen with no layout: AppManager.clearAllActivity runs first, then PreLoginActivity
 * opens and this activity finishes immediately.
 */
package th.ai.norlenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import th.ai.ksec.login2phrase.PreLoginActivity;
import th.ai.norlenia.ctrl.AppManager;

public class SwitchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.clearAllActivity(this);
        startActivityForResult(new Intent(SwitchActivity.this, PreLoginActivity.class), 100);

        finish();
    }
}
