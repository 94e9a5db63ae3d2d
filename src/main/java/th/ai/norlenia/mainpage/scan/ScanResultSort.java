/*
 * Activity that lets the user pick one sort key and direction for scan results, then hands both
 * back to the caller. process reads the keys, the current key and the direction from the intent
 * extras, reorders the keys through sortKeyList and inflates one row per key, keeping each row's
 * label and icon in two parallel lists. onClick turns a tapped row's label back into a key,
 * updates sortBy and sortASC, and repaints every icon. The Done button, also reached by Back,
 * returns both values as the result.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class ScanResultSort extends BaseActivity {

    private LinearLayout sortList;
    /**
     * Filled in step with keyOrderList, so index i in both lists belongs to the same row; the
     * repaint loop in onClick relies on this pairing.
     */
    private List<TextView>      keyNameList     = new ArrayList<TextView>();
    private List<ImageView>     keyOrderList    = new ArrayList<ImageView>();
    private String              sortBy;
    private boolean             sortASC;
    private Button              menuDone;
    private List<String>        keyList;
    /**
     * Keys left out of the row list, so they can never be chosen for sorting.
     */
    private static final List<String> skipField = Arrays.asList("SecurityNumber", "PriorClosePrice");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_scan_resultsort);
        init();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the Done path, so leaving the screen always returns the current
        // selection instead of cancelling.
        menuDone.performClick();
    }

    protected void init() {
        api     = new Api(this);
        params  = getIntent().getExtras();
        prefs   = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        sortList    = (LinearLayout) findViewById(R.id.sortList);
        menuDone    = (Button)       findViewById(R.id.menuDone);
        menuDone.setOnClickListener(this);
        initIconColor();
        process();
    }

    protected void initIconColor(){
    }

    protected void process() {
        sortBy              = params.getString("sortBy");
        sortASC             = params.getBoolean("sortASC");
        keyList = Arrays.asList(params.getStringArray("keys"));
        sortKeyList();

        // Rows and both lists are emptied before rebuilding, so running process again yields no
        // duplicate rows and the indexes stay paired.
        keyNameList.clear();
        keyOrderList.clear();
        sortList.removeAllViews();


        for (String name : keyList) {
            if (skipField.indexOf(name) != -1){
                continue;
            }
            RelativeLayout rel = (RelativeLayout)getLayoutInflater().inflate(R.layout.mkt_rows_scan_scansort, null);
            TextView        keyName     = (TextView)  rel.findViewById(R.id.keyName);
            ImageView       keyOrder    = (ImageView) rel.findViewById(R.id.keyOrder);

            // SecuritySymbol and LastSalePrice are shown as Symbol and Price; onClick maps these
            // labels back to keys.
            if (name.equals("SecuritySymbol"))
                keyName.setText("Symbol");
            else if (name.equals("LastSalePrice"))
                keyName.setText("Price");
            else
                keyName.setText(name);

            keyNameList.add(keyName);
            keyOrderList.add(keyOrder);

            if (name.equals(sortBy)){
                if (sortASC){
                    keyOrder.setImageResource(R.drawable.ic_sort_asc);
                }
                else{
                    keyOrder.setImageResource(R.drawable.ic_sort_desc);
                }
            }
            else{
                // Resource 0 clears the icon, so only the row matching sortBy shows an arrow.
                keyOrder.setImageResource(0);
            }

            rel.setOnClickListener(this);
            sortList.addView(rel);
        }
        sortList.invalidate();
    }

    // Symbol and price come first, the other keys keep their order
    private void sortKeyList(){
        // The two fixed keys are added even when the extras lack them, and any copies of them in
        // the input are dropped. Example: Volume, SecuritySymbol, Change, LastSalePrice becomes
        // SecuritySymbol, LastSalePrice, Volume, Change.
        List<String> newList = new ArrayList<String>();
        newList.add("SecuritySymbol");
        newList.add("LastSalePrice");

        String tmp;
        for (int i=0; i<keyList.size(); i++){
            tmp = keyList.get(i);
            if (!tmp.equals("LastSalePrice") && !tmp.equals("SecuritySymbol")){
                newList.add(tmp);
            }
        }

        keyList = newList;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.menuDone){
            Intent intent = new Intent();
            intent.putExtra("sortBy",  sortBy);
            intent.putExtra("sortASC", sortASC);
            // Result code 200 carries the chosen key and direction; the caller reads them from the
            // sortBy and sortASC extras.
            setResult(200, intent);

            finish();
        }
        else{
            TextView textKey = (TextView)v.findViewById(R.id.keyName);
            ImageView imgSort = (ImageView)v.findViewById(R.id.keyOrder);

            // The label is trimmed and mapped back to the key it was shown for, so it can be
            // compared with sortBy.
            String key = textKey.getText().toString().trim();

            if (key.equals("Symbol"))
                key = "SecuritySymbol";
            else if (key.equals("Price"))
                key = "LastSalePrice";

            // Tapping the current key flips the direction; tapping another key selects it
            // ascending. Example: with sortBy Volume, tapping Price gives LastSalePrice ascending,
            // and a second tap gives descending.
            if (key.equals(sortBy)){
                Helper.log(4, "2", sortBy+" : "+key);
                if (sortASC){
                    imgSort.setImageResource(R.drawable.ic_sort_desc);
                }
                else{
                    imgSort.setImageResource(R.drawable.ic_sort_asc);
                }
                sortASC = !sortASC;
            }
            else{
                sortBy  = key;
                sortASC = true;
            }

            String tmp;
            // Repaints every row from the new state, so the previously selected row loses its
            // arrow.
            for (int i=0; i<keyNameList.size(); i++){
                tmp = keyNameList.get(i).getText().toString().trim();

                if (tmp.equals("Symbol"))
                    tmp = "SecuritySymbol";
                else if (tmp.equals("Price"))
                    tmp = "LastSalePrice";

                if (sortBy.equals(tmp)){
                    if (sortASC)
                        keyOrderList.get(i).setImageResource(R.drawable.ic_sort_asc);
                    else
                        keyOrderList.get(i).setImageResource(R.drawable.ic_sort_desc);
                }
                else{
                    keyOrderList.get(i).setImageResource(0);
                }

            }


        }
    }

}
