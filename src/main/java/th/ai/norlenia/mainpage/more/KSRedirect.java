/*
 * Opens SwitchActivity and closes itself in onCreate, so this redirect screen never stays in the
 * back stack.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Intent;
import android.os.Bundle;

import th.ai.norlenia.SwitchActivity;
import th.ai.norlenia.ctrl.BaseActivity;

public class KSRedirect extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SwitchActivity.class));
        finish();
    }
}
