/*
 * Crash screen with a relaunch button that starts SwitchActivity and closes this page.
 */
package th.ai.norlenia.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.SwitchActivity;
import th.ai.norlenia.ctrl.BaseActivity;

public class ExceptionOccurPage extends BaseActivity {
    private Button btnRelaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_crashed);
        btnRelaunch = (Button) findViewById(R.id.btnRelaunch);
        btnRelaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SwitchActivity.class);
                // CLEAR_TOP reuses a SwitchActivity already in the task by removing the activities
                // above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
