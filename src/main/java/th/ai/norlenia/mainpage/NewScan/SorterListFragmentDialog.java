/*
 * Lets the user pick a sort column and direction for scan results in a title-less dialog. From its
 * arguments it reads the current sort key, the ascending flag and a JSON key list. process moves
 * SecuritySymbol and LastSalePrice to the front, drops SecurityNumber and PriorClosePrice, and
 * adds one clickable row per remaining key, with an arrow on the current sort key. Clicking a row
 * flips or moves the sort, then redraws every arrow from the tracked row views. Done hands the
 * chosen key and direction to SortResultCallback and dismisses the dialog.
 */
package th.ai.norlenia.mainpage.NewScan;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import th.ai.norlenia.ctrl.Helper;

public class SorterListFragmentDialog extends DialogFragment implements View.OnClickListener {

    protected View view;
    protected Bundle params = new Bundle();
    private Button menuDone;
    private LinearLayout sortList;
    private LayoutInflater inflater;

    private SortResultCallback sortResultCallback;
    /**
     * These two lists run in parallel: index i in each holds the label and the arrow of the same
     * row, in the order the rows were added.
     */
    private List<TextView> keyNameList = new ArrayList<>();
    private List<ImageView> keyOrderList = new ArrayList<>();
    /**
     * This is the current sort state; onClick changes it and Done reports it.
     */
    private String sortBy;
    private boolean sortASC;

    private List<String> keyList;
    /**
     * Keys in this list never get a row.
     */
    private static final List<String> skipField = Arrays.asList("SecurityNumber", "PriorClosePrice");

    /**
     * Must be set before Done is pressed, because the Done handler calls it with no null check.
     */
    public void setSortResultCallback(SortResultCallback sortResultCallback) {
        this.sortResultCallback = sortResultCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // request a window without the title
        setStyle(STYLE_NO_TITLE, R.style.AppThemeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_scan_resultsort, container, false);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    protected void init() {
        sortList = getView().findViewById(R.id.sortList);
        menuDone = getView().findViewById(R.id.menuDone);
        menuDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortResultCallback.onSortTypeReceived(sortBy, sortASC);
                SorterListFragmentDialog.this.getDialog().dismiss();
            }
        });

        // initDefaultParams must run before initData, which reads the arguments it stores, and
        // process needs the key list that initData decodes.
        initDialogSetting();
        initDefaultParams();
        initData();
        process();
    }

    private void initDialogSetting() {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initDefaultParams() {
        params = getArguments();
    }

    private void initData(){
        sortBy = params.getString("sortBy");
        // getBoolean returns false when "sortASC" is absent, so a missing flag means descending.
        sortASC = params.getBoolean("sortASC");

        String keyListString = params.getString("KeyList");
        Type keyListType = new TypeToken<List<String>>() {
        }.getType();
        keyList = new Gson().fromJson(keyListString, keyListType);
    }

    protected void process() {
        // sortKeyList puts SecuritySymbol and LastSalePrice first even when the incoming list
        // lacks them.
        sortKeyList();
        RelativeLayout rowLayout;
        // Clearing both lists and the container lets process run again without duplicate rows.
        keyNameList.clear();
        keyOrderList.clear();
        sortList.removeAllViews();
        for (String key : keyList) {
            if (skipField.indexOf(key) == -1) {
                rowLayout = (RelativeLayout) inflater.inflate(R.layout.mkt_rows_scan_scansort, null);

                final TextView keyName = rowLayout.findViewById(R.id.keyName);
                final ImageView keyOrder = rowLayout.findViewById(R.id.keyOrder);

                // Two keys get short display names. onClick maps these labels back to the keys, so
                // both places must use the same pairs.
                if ( key.equals("SecuritySymbol")){
                    keyName.setText("Symbol");
                }
                else if ( key.equals("LastSalePrice")){
                    keyName.setText("Price");
                }
                else{
                    keyName.setText(key);
                }

                keyNameList.add(keyName);
                keyOrderList.add(keyOrder);

                if ( key.equals(sortBy) ){
                    if (sortASC) {
                        keyOrder.setImageResource(R.drawable.ic_sort_asc);
                    } else {
                        keyOrder.setImageResource(R.drawable.ic_sort_desc);
                    }
                }
                else{
                    // Resource id 0 clears the arrow on rows that are not the sort key.
                    keyOrder.setImageResource(0);
                }

                rowLayout.setOnClickListener(this);

                sortList.addView(rowLayout);
            }

        }
        sortList.invalidate();
    }

    /**
     * Example: keys [Volume, SecuritySymbol, Change] become [SecuritySymbol, LastSalePrice,
     * Volume, Change]. Repeats of other keys are kept.
     */
    private void sortKeyList(){
        List<String> sortedKeyList = new ArrayList<>();
        sortedKeyList.add("SecuritySymbol");
        sortedKeyList.add("LastSalePrice");
        String key;
        for (int i=0 ; i<keyList.size() ; i++){
            key = keyList.get(i);
            if ( key.equals("LastSalePrice") || key.equals("SecuritySymbol") ){
                continue;
            }
            sortedKeyList.add(key);
        }
        keyList = sortedKeyList;
    }

    @Override
    public void onClick(View v) {
        TextView keyName = v.findViewById(R.id.keyName);
        ImageView keyOrder = v.findViewById(R.id.keyOrder);
        // The row's label text is the only link back to its key, so the key is recovered from the
        // displayed text.
        String sortKey = keyName.getText().toString().trim();
        if ( sortKey.equals("Symbol")){
            sortKey = "SecuritySymbol";
        }
        else if ( sortKey.equals("Price")){
            sortKey = "LastSalePrice";
        }

        // Clicking the current key flips the direction; clicking another key selects it in
        // ascending order.
        if ( sortKey.equals(sortBy) ){
            Helper.log(4, "2", sortBy+" : "+sortKey);
            if (sortASC) {
                keyOrder.setImageResource(R.drawable.ic_sort_desc);
            } else {
                keyOrder.setImageResource(R.drawable.ic_sort_asc);
            }
            sortASC = !sortASC;
        }
        else{
            sortBy = sortKey;
            sortASC = true;
        }

        // Redraws every row's arrow from the new state, which also clears the arrow of the
        // previously chosen key.
        for ( int i= 0 ; i< keyNameList.size() ; i++){
            String keyNameStr = keyNameList.get(i).getText().toString().trim();
            if ( keyNameStr.equals("Symbol")){
                keyNameStr = "SecuritySymbol";
            }
            else if ( keyNameStr.equals("Price")){
                keyNameStr = "LastSalePrice";
            }

            if ( sortBy.equals(keyNameStr) ){
                if ( sortASC ) {
                    keyOrderList.get(i).setImageResource(R.drawable.ic_sort_asc);
                }
                else{
                    keyOrderList.get(i).setImageResource(R.drawable.ic_sort_desc);
                }
            }
            else{
                keyOrderList.get(i).setImageResource(0);
            }
        }
    }

    /**
     * Receives the final key and direction when Done is pressed; a sortASC of true means
     * ascending.
     */
    public interface SortResultCallback{
        void onSortTypeReceived(String sortBy, boolean sortASC);
    }
}
