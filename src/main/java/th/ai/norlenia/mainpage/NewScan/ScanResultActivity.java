/*
 * Shows the results of one scan: a toolbar title from the scan template, an indicator list in the
 * main frame and a grid of scan values in a sliding panel. On start and after the template is
 * edited, requestData clears earlier results and asks StockServiceModel for the key list, scan
 * rows, stock list and chart indicator parameters. Each of the first three callbacks calls
 * process, which builds both fragments once all three are non-null. A sort picked in
 * SorterListFragmentDialog comes back through onSortTypeReceived, which reorders the rows with
 * ScanSortUtil, rebuilds the grid and hands the new stock order to the indicator fragment. A menu
 * toggle and the sliding panel keep each other in step.
 */
package th.ai.norlenia.mainpage.NewScan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.ScanSortUtil;
import th.ai.norlenia.ctrl.model.ScanResultModel;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.service_model.StockServiceModel;
import th.ai.norlenia.mainpage.scan.ScanFormActivity;

public class ScanResultActivity extends BaseActivity  implements SorterListFragmentDialog.SortResultCallback {

    private Toolbar toolbar;
    private SlidingUpPanelLayout slidingLayout;
    private TextView editTemplate;
    private LinearLayout sort;
    private MenuItem toggleButton;
    private StockServiceModel stockServiceModel;

    private ScanResultActivityViewModel viewModel;
    /**
     * Recreated by process; the grid fragment is recreated on each sort as well.
     */
    ScanIndicatorFragment scanIndicatorFragment;
    ScanResultGridFragment scanResultGridFragment;

    /**
     * Created once per activity and reused for every sort; initScanSort gives it fresh data
     * whenever process builds the fragments.
     */
    private ScanSortUtil scanSortUtil;

    public ScanResultActivity() {
        super();
        scanSortUtil = new ScanSortUtil();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_scan_scanresult_activity);
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A non-OK result, such as backing out of the edit screen, keeps the current results.
        if(!(resultCode == RESULT_OK)) {
            return;
        }

        // The returned extras replace params, so the new data and scancode drive the template, the
        // next request and later edits.
        params = intent.getExtras();
        initScanTemplate();
        requestData();
    }

    @Override
    public void onSortTypeReceived(String sortBy, boolean sortASC) {

        // The choice is stored even when results are incomplete, so the dialog reopens with it.
        viewModel.setSortBy(sortBy);
        viewModel.setSortASC(sortASC);

        scanSortUtil.setSortBy(sortBy);
        scanSortUtil.setSortASC(sortASC);

        if (!viewModel.isValidData()) {
            return;
        }

        // scanSortUtil was handed the scan data list in initScanSort, so process() must have run
        // before a sort; until then only the choice is kept.
        viewModel.setScanDataList(scanSortUtil.sort());

        updateFragmentBySortList();
    }

    private void updateFragmentBySortList() {

        initScanResultGridFragment();
        // getStockModelList maps the reordered scan rows to stocks, so the indicator list follows
        // the grid's new order without recreating the fragment.
        scanIndicatorFragment.updateSortList(viewModel.getStockModelList());
    }

    @Override
    protected void init() {
        super.init();

        // initParams must run before initScanTemplate, initActionBar and requestData, which read
        // params and viewModel; initView's listeners only read them when clicked.
        initView();
        initParams();
        initScanTemplate();
        initActionBar();
        initListener();
        requestData();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(com.norlenia.kschat.R.id.toolbar);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        editTemplate = (TextView) findViewById(R.id.editTemplate);
        sort = (LinearLayout) findViewById(R.id.sort);

        editTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanResultActivity.this, ScanFormActivity.class);
                // The edit screen gets the current template JSON, and its result comes back to
                // onActivityResult.
                intent.putExtra("data", params.getString("data"));
                startActivityForResult(intent, 100);
            }
        });

        sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SorterListFragmentDialog sorterListFragmentDialog = new SorterListFragmentDialog();
                Bundle bundle = new Bundle();

                // The dialog starts from the current sort choice and the scan's column keys, sent
                // as JSON.
                bundle.putString("sortBy", viewModel.getSortBy());
                bundle.putBoolean("sortASC", viewModel.isSortASC());
                bundle.putString("KeyList", new Gson().toJson(viewModel.getKeyList()));

                sorterListFragmentDialog.setArguments(bundle);
                sorterListFragmentDialog.setSortResultCallback(ScanResultActivity.this);
                sorterListFragmentDialog.show(getSupportFragmentManager(), "Price Set Dialog");
            }
        });
    }

    private void initScanTemplate() {
        // The template arrives as JSON in the data extra; its id feeds requestData and its name
        // the toolbar title.
        viewModel.setScanTemplate(new Gson().fromJson(params.getString("data"), ScanTemplateModel.class));
        viewModel.setScanCode(params.getString("scancode"));
    }

    private void initListener() {

        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            // The item's checked state and icon mirror the panel: collapsed means unchecked with
            // the grid icon, expanded means checked with the list icon.
            @Override
            public void onPanelCollapsed(View panel) {
                toggleButton.setChecked(false);
                toggleButton.setIcon(getResources().getDrawable(R.drawable.ic_view_grid));
            }

            @Override
            public void onPanelExpanded(View panel) {
                toggleButton.setChecked(true);
                toggleButton.setIcon(getResources().getDrawable(R.drawable.ic_view_list));
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelHidden(View panel) {
            }
        });

    }

    private void requestData(){
        // Clearing these two makes isValidData false, so the fragments are rebuilt only once fresh
        // rows and stocks arrive; keyList is not cleared, so an earlier one still counts.
        viewModel.setScanDataList(null);
        viewModel.setStockList(null);
        stockServiceModel.getStockAndChartIndyParamFromScan(
                viewModel.getScanTemplate().getTemplateId(),
                viewModel.getScanCode(),
                new OnReceiveStock(),
                new OnReceiveChartIndyParam());
    }

    private void initScanSort() {
        // ScanSortUtil gets the same keys and rows the fragments are built from, so a later sort
        // works on this data.
        scanSortUtil.setKeyList(viewModel.getKeyList());
        scanSortUtil.setScanResultList(viewModel.getScanDataList());
    }

    class OnReceiveChartIndyParam extends StockServiceModel.OnReceivedChartIndy {
        @Override
        public void onSuccess(JSONObject chartIndyParam) {
            super.onSuccess(chartIndyParam);
            // process does not check this value, but initScanIndicatorFragment calls toString on
            // it, so it must be set before the other three results complete.
            viewModel.setChartIndyParam(chartIndyParam);
        }

        @Override
        public void onFailure(int statusCode, JSONObject errorResponse) {
            super.onFailure(statusCode, errorResponse);
        }
    }

    /**
     * Each result is stored and then process checks whether all three are present, so the
     * fragments are built on the last of them.
     */
    class OnReceiveStock extends StockServiceModel.OnGetStock {

        @Override
        public void onReceivedKeyList(List<String> keyList) {
            super.onReceivedKeyList(keyList);
            viewModel.setKeyList(keyList);
            process();
        }

        @Override
        public void onReceivedScanDataList(List<ScanResultModel> dataList) {
            super.onReceivedScanDataList(dataList);
            viewModel.setScanDataList(dataList);
            process();
        }

        @Override
        public void onReceivedStockModel(List<StockModel> stockList) {
            super.onReceivedStockModel(stockList);
            viewModel.setStockList(stockList);
            process();
        }

        @Override
        public void onFailure(int statusCode, JSONObject errorResponse) {
            super.onFailure(statusCode, errorResponse);
        }
    }

    private void initParams() {
        Intent intent = getIntent();
        params = intent.getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

        viewModel = new ScanResultActivityViewModel();
        stockServiceModel = new StockServiceModel(this);
    }


    private void initActionBar() {
        setSupportActionBar(toolbar);
        // Needs the template set by initScanTemplate.
        getSupportActionBar().setTitle(viewModel.getScanTemplate().getTemplateName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.indy_chart_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleButton = menu.findItem(R.id.scan_result_toggle_button);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The call still falls through to the super handler after finish.
                finish();
                break;

            case R.id.scan_result_toggle_button:
                onToggleView(item);
                break;


        }
        return super.onOptionsItemSelected(item);
    }

    private void onToggleView(MenuItem item) {

        // Checked means expanded, so a tap collapses the panel; the panel listener then updates
        // the item's checked state and icon.
        if (item.isChecked())
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

    }

    private void initScanIndicatorFragment() {
        Bundle bundle = new Bundle();

        // The indicator fragment receives stocks in scan-row order as a JSON array and the
        // indicator parameters as a JSON string.
        bundle.putString("StockDataList", new Gson().toJson(viewModel.getStockModelList()));
        bundle.putString("ChartIndyParam", viewModel.getChartIndyParam().toString());

        scanIndicatorFragment = new ScanIndicatorFragment();
        scanIndicatorFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contentFrameLayout, scanIndicatorFragment);
        // commitAllowingStateLoss lets the replace proceed even after the activity state was
        // saved, which can happen when a service callback lands late; the change may then be lost
        // on restore.
        ft.commitAllowingStateLoss();
    }

    private void initScanResultGridFragment() {
        Bundle bundle = new Bundle();

        bundle.putString("ScanDataList", new Gson().toJson(viewModel.getScanDataList()));
        bundle.putString("KeyList", new Gson().toJson(viewModel.getKeyList()));

        scanResultGridFragment = new ScanResultGridFragment();
        scanResultGridFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces any earlier grid in the sliding panel's frame.
        ft.replace(R.id.dragFrameLayout, scanResultGridFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void process() {
        super.process();

        // Returns until key list, scan rows and stock list are all non-null; once they are, each
        // later callback rebuilds both fragments.
        if (!viewModel.isValidData()) {
            return;
        }

        // Runs first so sorting works on the same rows the fragments show.
        initScanSort();

        initScanIndicatorFragment();
        initScanResultGridFragment();
    }

}
