/*
 * Lets the user choose which security types count as filters for a most-active list, and saves the
 * choice to preferences. The flow runs from onCreate through initView and init, which reads the
 * stored comma-separated "MostActiveSetting" value (default "S"), then process, which asks
 * MostActiveServiceModel for the type list. onGetMostActiveSetting marks the stored symbols as
 * selected and shows the list in the grid. Each tap flips one item's selected flag, but the last
 * selected item can't be turned off. Save writes the selected symbols back as one comma-joined
 * string and finishes with result code 200.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.MostActiveFilterAdapter;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.SecurityTypeListModel;
import th.ai.norlenia.ctrl.service_model.MostActiveServiceModel;
import th.ai.norlenia.ctrl.util.DialogManager;

public class MostActiveFilter extends BaseActivity {

    private ImageButton menuBack;
    private Button      saveButton;
    private PullToRefreshGridView pullToRefresh;

    protected GridView settingList;

    protected MostActiveServiceModel serviceModel;
    protected MostActiveFilterAdapter mostActiveFilterAdapter;

    /**
     * Holds the list from the last successful load. The same instance is handed to the adapter, so
     * the click handler and the save button change and read the adapter's data directly. It stays
     * null until the first load succeeds.
     */
    protected List<SecurityTypeListModel> securityTypeListModelList;

    /**
     * Read once in init, so every load, including a pull-to-refresh, marks selections from the
     * value stored when the screen opened, not from unsaved taps.
     */
    private String mostActiveSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_favorite_most_active_filter);

        initView();
        init();
    }

    private void initView() {
        menuBack    = (ImageButton) findViewById(R.id.menuBack);
        saveButton  = (Button)findViewById(R.id.saveBtn);
        pullToRefresh = (PullToRefreshGridView) findViewById(R.id.setting_list);
        menuBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a load succeeds there is nothing to save, and
                // transformMostActiveSettingToSaveFormat would throw on the null list.
                if (securityTypeListModelList == null) return;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("MostActiveSetting", transformMostActiveSettingToSaveFormat(securityTypeListModelList));
                editor.commit();

                // Only the save path sets this result code; the back button finishes without
                // setting any result.
                setResult(200);
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // prefs must be set here before the save button can use it in prefs.edit().
        prefs           = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        serviceModel    = new MostActiveServiceModel(this);
        settingList     = pullToRefresh.getRefreshableView();
        mostActiveSetting = prefs.getString("MostActiveSetting", "S");

        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });
        // Item taps are handled by this activity's onItemClick.
        settingList.setOnItemClickListener(this);
        process();
    }

    @Override
    protected void process() {

        Helper.showLoadingDialog(this);
        // Both callbacks close the loading dialog and end the pull-to-refresh animation, so the
        // spinner stops whether the call succeeds or fails.
        serviceModel.getMostActiveSettingList("KS", new MostActiveServiceModel.OnGetMostActiveSettingList() {

            @Override
            public void onSuccess(List<SecurityTypeListModel> securityTypeListModelList) {
                Helper.closeLoadingDialog();
                pullToRefresh.onRefreshComplete();
                onGetMostActiveSetting(securityTypeListModelList);
            }

            @Override
            public void onFailure(int statusCode, MetaDataModel metaData) {
                Helper.closeLoadingDialog();
                pullToRefresh.onRefreshComplete();
                DialogManager.showErrorDialog(MostActiveFilter.this, metaData.getMessage());
            }
        });

    }

    private void onGetMostActiveSetting(List<SecurityTypeListModel> securityTypeListModelList) {
        this.securityTypeListModelList = securityTypeListModelList;

        // Flags must be applied before the adapter is built so the first draw shows the saved
        // selection. A new adapter is created on every load.
        updateDefaultSettingFlag(mostActiveSetting, securityTypeListModelList);
        mostActiveFilterAdapter   = new MostActiveFilterAdapter(this, R.layout.mkt_row_favorite_most_active_filter, this.securityTypeListModelList);
        settingList.setAdapter(mostActiveFilterAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        SecurityTypeListModel tempModel = securityTypeListModelList.get(index);

        boolean isSelected = tempModel.isSelected();
       // Selecting is always allowed; deselecting is refused when at most one item is selected.
       // Example: with A and B selected, tapping A counts 2 and deselects it, then tapping B
       // counts 1 and returns.
       if ((isMinimumFilterList(securityTypeListModelList))&&isSelected) return;

        tempModel.setIsSelected(!isSelected);
        mostActiveFilterAdapter.updateDataChanged(securityTypeListModelList);
    }

    /**
     * For each saved symbol, it checks every model and sets the flag on each one whose symbol
     * matches. Unknown symbols are ignored, and repeated symbols just set the same flag again. The
     * method only sets flags to true and never clears them. Example: "A,C" against models A, B, C
     * selects A and C.
     */
    private void updateDefaultSettingFlag(String defaultSettings, List<SecurityTypeListModel> securityTypeListModelList) {
        String[] defaultSettingListArray = defaultSettings.split(",");

        for (int i = 0; i<defaultSettingListArray.length; i++) {
            String compareSymbol = defaultSettingListArray[i];
            for (int j = 0; j<securityTypeListModelList.size(); j++) {
                SecurityTypeListModel compareModel = securityTypeListModelList.get(j);
                if (compareModel.getSymbol().equals(compareSymbol)) {
                    compareModel.setIsSelected(true);
                }
            }
        }
    }

    /**
     * Joins the symbols of the selected items in list order with a comma after each, then drops
     * the last character. Example: A and C selected gives "A,C," and then "A,C". With nothing
     * selected it returns the empty string.
     */
    private String transformMostActiveSettingToSaveFormat(List<SecurityTypeListModel> securityTypeListModelList) {
        String settingString = "";

        for (int i = 0; i<securityTypeListModelList.size(); i++) {
            SecurityTypeListModel tempModel = securityTypeListModelList.get(i);

            if (tempModel.isSelected()) {
                settingString += tempModel.getSymbol()+",";
            }
        }

        if (!settingString.equals("")) {
            return settingString.substring(0, settingString.length()-1);
        }
        else {
            return settingString;
        }
    }

    /**
     * Returns true when zero or one items are selected.
     */
    private boolean isMinimumFilterList(List<SecurityTypeListModel> securityTypeListModelList) {
        boolean minimized = false;
        int selectedFilterItem = 0;

        for (int i = 0; i<securityTypeListModelList.size(); i++) {
            if (securityTypeListModelList.get(i).isSelected()) {
                selectedFilterItem++;
            }
        }

        if (selectedFilterItem<=1) {
            minimized = true;
        }

        return minimized;
    }

}
