/*
 * Shows four market-summary checkboxes, starts them from the boolean extras of the launching
 * intent and hands their states back when the screen closes. Each toggle only sends an analytics
 * event; nothing is saved here. Both the back button and the system back key put the four states
 * on the intent and finish with result code 200.
 */
package th.ai.norlenia.mainpage.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;

public class MarketSummarySetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox marketOpen, marketCloseBetween, marketClose, marketBrief;
    private ImageButton backBtn;
    private RelativeLayout marketBriefWrapper;
    private boolean isMarketOpen = false, isMarketCloseBetween = false, isMarketClose = false, isMarketBrief = false;

    /**
     * Hides Activity.RESULT_OK inside this class; setResult below returns 200, not this value.
     */
    public static final int RESULT_OK = 4002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_alert_market_sum_setting);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

        initLayout();
        // Listeners are attached before setMarketStatus, so each box that starts checked fires
        // onCheckedChanged and sends an On event as the screen opens.
        initLayoutListener();
        setMarketStatus();
    }

    private void initLayout() {
        marketOpen = (CheckBox) findViewById(R.id.market_open_cb);
        marketCloseBetween = (CheckBox) findViewById(R.id.market_close_between_cb);
        marketClose = (CheckBox) findViewById(R.id.market_close_cb);
        marketBrief = (CheckBox) findViewById(R.id.market_brief_cb);
        backBtn = (ImageButton) findViewById(R.id.menuBack);
        marketBriefWrapper = (RelativeLayout) findViewById(R.id.morning_brief_wrapper);
    }

    private void initLayoutListener() {
        backBtn.setOnClickListener(this);
        marketOpen.setOnCheckedChangeListener(this);
        marketCloseBetween.setOnCheckedChangeListener(this);
        marketClose.setOnCheckedChangeListener(this);
        marketBrief.setOnCheckedChangeListener(this);
    }

    public void setMarketStatus() {
        // Bundle.getBoolean returns false for a missing key, so an absent extra leaves its box
        // unchecked.
        marketOpen.setChecked(params.getBoolean("isMarketOpen"));
        marketCloseBetween.setChecked(params.getBoolean("isMarketCloseBetween"));
        marketClose.setChecked(params.getBoolean("isMarketClose"));
        marketBrief.setChecked(params.getBoolean("isMarketBrief"));

    }

    /**
     * Writes the states onto the same intent that started the screen, under the same four keys
     * they were read from, and returns it.
     */
    private void setResult() {
        getIntent().putExtra("isMarketOpen", marketOpen.isChecked());
        getIntent().putExtra("isMarketCloseBetween", marketCloseBetween.isChecked());
        getIntent().putExtra("isMarketClose", marketClose.isChecked());
        getIntent().putExtra("isMarketBrief", marketBrief.isChecked());
        setResult(200, getIntent());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuBack:
                setResult();
        }
    }

    @Override
    public void onBackPressed() {
        setResult();
    }

    /**
     * Sends a flurry event for a toggled market summary option.
     */
    private void flurryKSECEventSender(String str, boolean state) {
        String value;
        if (state)
            value = "On";
        else
            value = "Off";

        // The label is the string resource text followed by ", On" or ", Off".
        flurry.eventSender("click market summary setting", str + ", " + value, 2);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.market_open_cb:
                flurryKSECEventSender(getString(R.string.market_open), b);
                break;

            case R.id.market_close_between_cb:
                flurryKSECEventSender(getString(R.string.market_close_between), b);
                break;
            case R.id.market_close_cb:
                flurryKSECEventSender(getString(R.string.market_close), b);
                break;
            case R.id.market_brief_cb:
                flurryKSECEventSender(getString(R.string.market_brief), b);
                break;
        }
    }
}
