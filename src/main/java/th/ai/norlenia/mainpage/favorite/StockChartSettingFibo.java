/*
 * Lets the user choose which Fibonacci rates from the fibo_rate resource array are enabled, with
 * one switch row per rate, and saves the chosen rate strings as an array under "fibo" through
 * ChartParams. Every onResume calls init, which rebuilds all rows and lists from scratch and then
 * calls process to check the switches whose rates are stored. Each switch's id is its index in the
 * rate array, which is how onCheckedChanged maps a toggle back to its rate.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.ChartParams;
import th.ai.norlenia.ctrl.Helper;

public class StockChartSettingFibo extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    ActionBar actionbar;
    ChartParams cParams;
    String[] fiboVal;
    SharedPreferences.Editor edit;
    TextView[] txtFibo = new TextView[10];
    Switch[] swFibo = new Switch[10];
    private LinearLayout fiboList;
    private boolean isInit = false, reqPasscode = false;
    /**
     * fiboTextValList mirrors fiboVal in order, so indexOf on it yields the switch index for a
     * stored rate.
     */
    private List<String> fiboValList = new ArrayList<String>(), fiboTextValList = new ArrayList<String>();
    private final List<TextView> fiboTextViews = new ArrayList<TextView>();
    private final List<Switch> fiboSwitchs = new ArrayList<Switch>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_watch_chartsettings_fibo);
    }

    @Override
    protected void onPause() {
        reqPasscode = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // init runs before super.onResume on every resume, so the rows reflect the stored array
        // after returning from elsewhere.
        init();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        reqPasscode = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void init() {
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        cParams = new ChartParams(this, prefs);
        fiboVal = getResources().getStringArray(R.array.fibo_rate);
        fiboList = (LinearLayout) findViewById(R.id.fiboList);
        fiboList.removeAllViews();
        fiboTextViews.clear();
        fiboSwitchs.clear();
        fiboTextValList.clear();
        LinearLayout v = null;
        TextView fiboTextView = null;
        Switch fiboSwitch = null;
        for (int i = 0; i < fiboVal.length; i++) {
            v = (LinearLayout) getLayoutInflater().inflate(R.layout.row_fibo_setting, null, false);
            fiboTextView = (TextView) v.findViewById(R.id.txtFibo);
            fiboSwitch = (Switch) v.findViewById(R.id.swFibo);
            // The index becomes the switch id, and onCheckedChanged uses it to index fiboVal, so
            // ids and array order must match.
            fiboSwitch.setId(i);
            fiboTextView.setText(fiboVal[i] + "%");
            fiboSwitch.setOnCheckedChangeListener(this);
            fiboTextValList.add(fiboVal[i]);
            fiboTextViews.add(fiboTextView);
            fiboSwitchs.add(fiboSwitch);
            fiboList.addView(v);
        }
        process();
    }

    @Override
    protected void process() {

        // Stored values not in the rate array are skipped. Switches are only ever set checked
        // here, which relies on init having just created them unchecked.
        fiboValList = Arrays.asList(cParams.loadArray("fibo", new String[]{}));
        Log.d("fiboValList", fiboValList.toString());

        // setChecked fires onCheckedChanged immediately, and isInit makes that listener ignore
        // these restore calls.
        isInit = true;
        int indexOfFibo = 0;
        for (int i = 0; i < fiboValList.size(); i++) {
            indexOfFibo = fiboTextValList.indexOf(fiboValList.get(i));
            if (indexOfFibo > -1) {
                Helper.log(Log.VERBOSE, "FIBO", indexOfFibo + ", " + fiboValList.get(i));
                fiboSwitchs.get(indexOfFibo).setChecked(true);
            }
        }
        isInit = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int Fibo = buttonView.getId();
        String fiboStringVal = fiboVal[Fibo];
        if (!isInit) {
            if (isChecked) {
                // The stored array is reloaded and copied into a new ArrayList, because a list
                // from Arrays.asList is fixed-size and rejects add and remove. Storage is written
                // only when the list changed. Example: stored [A]; switching B on saves [A, B],
                // and then switching A off saves [B].
                fiboValList = new ArrayList<String>(Arrays.asList(cParams.loadArray("fibo", new String[]{})));
                if (fiboValList.indexOf(fiboStringVal) < 0) {
                    fiboValList.add(fiboStringVal);
                    cParams.saveArray(fiboValList.toArray(new String[fiboValList.size()]), "fibo");
                }
                Log.i("Load ", Arrays.toString(cParams.loadArray("fibo", new String[]{})));
            } else {
                fiboValList = new ArrayList<String>(Arrays.asList(cParams.loadArray("fibo", new String[]{})));
                if (fiboValList.indexOf(fiboStringVal) > -1) {
                    fiboValList.remove(fiboValList.indexOf(fiboStringVal));
                    cParams.saveArray(fiboValList.toArray(new String[fiboValList.size()]), "fibo");
                }
            }
        }
    }


}
