/*
 * Lets the user choose corporate-action alert lead times (1 month, 15, 7, 3 and 1 day) for one
 * stock and returns the choices to the caller. The checkboxes start from boolean extras in the
 * launching intent. The back button, the save button and the system Back key all end in setResult,
 * which writes the states as CoAction* extras, returns result code 200 and finishes. Each checkbox
 * toggle also sends an analytics event through flurry.
 */
package th.ai.norlenia.mainpage.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.model.StockModel;

public class CoperateSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * One checkbox per lead time; the input extras use "coperate..." keys while the output extras
     * use "CoAction..." keys.
     */
    CheckBox mon1, day15, day7, day3, day1;
    Button saveBtn;
    ImageButton backBtn;
    StockModel stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_alert_coperate_setting);
        init();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; setResult finishes the activity itself, so Back also
        // returns the current selections.
        setResult();
    }

    @Override
    protected void init() {
        api = new Api(this);
        params = getIntent().getExtras();
        prefs = this.getSharedPreferences(this.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        // The stock arrives as JSON in the "stockModel" extra and is parsed into a StockModel.
        stock = new Gson().fromJson(params.getString("stockModel", ""), StockModel.class);
        initLayout();
    }

    private void initLayout() {
        mon1 = (CheckBox) findViewById(R.id.cb_1month);
        day15 = (CheckBox) findViewById(R.id.cb_15day);
        day7 = (CheckBox) findViewById(R.id.cb_7day);
        day3 = (CheckBox) findViewById(R.id.cb_3day);
        day1 = (CheckBox) findViewById(R.id.cb_1day);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        backBtn = (ImageButton) findViewById(R.id.menuBack);
        // Initial states are set before the change listeners are registered below, so restoring
        // them does not send analytics events.
        mon1.setChecked(params.getBoolean("coperate1Month",false));
        day15.setChecked(params.getBoolean("coperate15Day",false));
        day7.setChecked(params.getBoolean("coperate7Day",false));
        day3.setChecked(params.getBoolean("coperate3Day",false));
        day1.setChecked(params.getBoolean("coperate1Day",false));
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        mon1.setOnCheckedChangeListener(this);
        day15.setOnCheckedChangeListener(this);
        day7.setOnCheckedChangeListener(this);
        day3.setOnCheckedChangeListener(this);
        day1.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.menuBack || i == R.id.saveBtn) {
            setResult();

        }
    }

    private void setResult() {
        // The extras are written onto this activity's own launching intent, which is then handed
        // back as the result data.
        getIntent().putExtra("CoAction1Day", day1.isChecked());
        getIntent().putExtra("CoAction3Day", day3.isChecked());
        getIntent().putExtra("CoAction7Day", day7.isChecked());
        getIntent().putExtra("CoAction15Day", day15.isChecked());
        getIntent().putExtra("CoAction1Month", mon1.isChecked());
        setResult(200, getIntent());
        finish();
    }

    private void flurryKSECSender(String eventName, boolean isOn) {
        String isOnString = isOn ? "On" : "Off";
        Map<String, String> items = new HashMap<String, String>();
        // The event's single "type" value pairs the label with its state, for example "7 Days,
        // On".
        items.put("type", eventName + ", " + isOnString);
        flurry.eventSender("click coperate action alert setting", items, 2);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the five lead-time checkbox ids send an event; any other id falls through and does
        // nothing.
        switch (buttonView.getId()) {
            case R.id.cb_1day:
                flurryKSECSender("1 Day", isChecked);
                break;
            case R.id.cb_1month:
                flurryKSECSender("1 Month", isChecked);
                break;
            case R.id.cb_3day:
                flurryKSECSender("3 Days", isChecked);
                break;
            case R.id.cb_7day:
                flurryKSECSender("7 Days", isChecked);
                break;
            case R.id.cb_15day:
                flurryKSECSender("15 Days", isChecked);
                break;
        }
    }

}
