/*
 * Shows the fundamentals screen for one stock: its name, a set of tab buttons, and a grid of
 * report menu items. init reads the launching extras and the login data saved in shared
 * preferences. It binds the views, fills in the stock names, builds the eleven report labels, and
 * then builds the grid from them. isBrokerSetup2Show filters which labels appear, and the realtime
 * flag in the login data decides whether the grid adapter gets a disable list. Tab buttons open
 * the sibling info and news screens and then finish this one. Grid clicks dispatch on each menu
 * item's original label index to open the matching report screen, sending analytics events first.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.MenuAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.model.NewsSourceType;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

public class BaseStockFund extends BaseActivity {

    public static final String TAG = "StockFund";

    protected ImageButton btnBack, menuAdd;
    protected TextView stockName, stockFullName;

    protected Button btnTabStockInfo, btnTabStockNews, btnTabStockFund;
    protected GridView fundList;

    /**
     * Parsed from the "loginData" JSON in shared preferences. buildUI reads its realtime value to
     * choose the adapter.
     */
    protected LoginDataModel login;

    protected int[] disable_list;

    /**
     * Sized to the full label list. Indexes skipped by isBrokerSetup2Show stay null.
     */
    protected NewsSourceType[] fundSourceTypeList;

    /**
     * Labels in a fixed order. Each label's index is also its menu id, its slot in
     * BrokeConfig.fundIcon, and its case in onItemClick.
     */
    ArrayList<String> textDetail;

    protected int[] disableImg_list;
    /**
     * Holds only the items that passed isBrokerSetup2Show, in index order. Grid positions index
     * into this list, not into textDetail.
     */
    protected List<MenuModel> menuDataList = new ArrayList<MenuModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_favorite_stockfund);

        init();
    }

    @Override
    protected void init() {
        // api, params and prefs are inherited fields set here. Every later read of stockId,
        // stockName, stockFullName and SecurityType goes through params, so the launching Intent
        // must carry these extras.
        api = new Api(this);
        params = getIntent().getExtras();

        // The preferences file name comes from the config_key string of the com.norlenia.kschat
        // resources. Another screen must have stored "loginData" there before this one opens.
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        disable_list = new int[]{1, 2, 6, 7, 8, 9,10,11,12};

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        menuAdd = (ImageButton) findViewById(R.id.menuAdd);

        btnTabStockInfo = (Button) findViewById(R.id.btnTabStockInfo);
        btnTabStockNews = (Button) findViewById(R.id.btnTabStockNews);
        btnTabStockFund = (Button) findViewById(R.id.btnTabStockFund);

        stockName = (TextView) findViewById(R.id.stockName);
        stockFullName = (TextView) findViewById(R.id.stockFullName);

        fundList = (GridView) findViewById(R.id.fundList);

        // Click handling for all five buttons goes to onClick below, which switches on the view
        // id.
        btnBack.setOnClickListener(this);
        menuAdd.setOnClickListener(this);
        btnTabStockInfo.setOnClickListener(this);
        btnTabStockNews.setOnClickListener(this);
        btnTabStockFund.setOnClickListener(this);

        params.getInt("stockId");

        // The order matters: process needs the TextViews bound above, and buildUI sizes its arrays
        // from the labels that initFundSource creates.
        process();

        initFundSource();
        buildUI();
    }
    /**
     * Decides per label index whether it appears in the grid. For stockId 1024 only index 11
     * passes. For any other stock, every index except 11 passes, so indexes 0 to 10 all show.
     */
    protected boolean isBrokerSetup2Show(int index) {
        if(params.getInt("stockId") == 1024){
            if(index == 11){
                return true;
            }else{
                return false;
            }
        }else{
            if(index == 11){
                return false;
            }else{
                return true;
            }
        }

    }

    @Override
    protected void process() {
        stockName.setText(params.getString("stockName"));
        stockFullName.setText(params.getString("stockFullName"));

    }

    protected void initFundSource() {

        // Creates a new list on each call, so calling it again does not duplicate entries.
        textDetail = new ArrayList<String>();
        textDetail.add(getResources().getString(R.string.document_sheet));     // 0
        textDetail.add(getResources().getString(R.string.financial_ratio));    // 1
        textDetail.add(getResources().getString(R.string.key_statistics));   // 2
        textDetail.add(getResources().getString(R.string.financial_chart));    // 3
        textDetail.add(getResources().getString(R.string.balance_sheet));
        textDetail.add(getResources().getString(R.string.income_statement));
        textDetail.add(getResources().getString(R.string.cashflow));
        textDetail.add(getResources().getString(R.string.share_holder));
        textDetail.add(getResources().getString(R.string.director_trade));
        textDetail.add(getResources().getString(R.string.rightnbene));
        textDetail.add(getResources().getString(R.string.set_summary));

    }

    protected void buildUI() {

        // Detaches the old adapter before the menu is rebuilt from scratch.
        fundList.setAdapter(null);

        menuDataList = new ArrayList<MenuModel>();
        fundSourceTypeList = new NewsSourceType[textDetail.size()];

        // Runs once per label, 0 to 10. Each shown item keeps its label index i as its id, so ids
        // can skip numbers while grid positions stay contiguous.
        for (int i = 0; i < fundSourceTypeList.length; i++) {
            if (isBrokerSetup2Show(i)) {
                fundSourceTypeList[i] = new NewsSourceType();
                fundSourceTypeList[i].setDetail(textDetail.get(i));
                fundSourceTypeList[i].setDescription(textDetail.get(i));

                // BrokeConfig.fundIcon must have an entry for every label index, because it is
                // indexed by i here and also passed whole to the adapter.
                menuDataList.add(new MenuModel(i, fundSourceTypeList[i].getDescription(), BrokeConfig.fundIcon[i]));
            }
        }

        Helper.log(Log.INFO, "tag", "initIconColor 2131231202,2131231195");

        // In this class the list is always empty, since isDisableList adds nothing before
        // converting.
        int[] disableList = isDisableList();
        MenuAdapter adapter = null;
        // Only a realtime value of exactly "isDenied" selects the constructor that takes the
        // disable list. Any other value uses the one without it. Both pass 12 through
        // MenuAdapter.dpToPx.
        if (login.getRealtime().equals("isDenied"))
            adapter = new MenuAdapter(this, R.layout.mkt_rows_menu_grid, menuDataList, BrokeConfig.fundIcon, disableList, MenuAdapter.dpToPx(12, this));
        else
            adapter = new MenuAdapter(this, R.layout.mkt_rows_menu_grid, menuDataList, BrokeConfig.fundIcon, MenuAdapter.dpToPx(12, this));

        fundList.setAdapter(adapter);
        // Item clicks go to onItemClick, which maps positions back through menuDataList.
        fundList.setOnItemClickListener(this);

    }

    /**
     * In this class every index is enabled, so onItemClick's upgrade dialog branch runs only if
     * this returns false.
     */
    protected boolean isEnable(int index) {
        return true;
    }
    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            case R.id.btnBack:
                // Returns result code 500 to the caller before closing.
                setResult(500);
                finish();
                break;
            case R.id.btnTabStockInfo:
                // Each tab click sends the same tab name through both senders, differing only in
                // their final channel argument, and also sends a "View Stock Info" style event.
                flurryKSECSending("info");
                flurrySCBSSending("info");
                MixPanelUtil.getInstance().sendViewStockInfo(this, "Info", params.getString("stockName"));
                intent = new Intent(this, StockInfo.class);
                intent.putExtra("stockId", params.getInt("stockId"));
                // Forwards the same four extras this screen was opened with, so the info screen
                // can read the same keys.
                intent.putExtra("SecurityType", params.getString("SecurityType"));
                intent.putExtra("stockName", params.getString("stockName"));
                intent.putExtra("stockFullName", params.getString("stockFullName"));
                startActivityForResult(intent, 100);
                // Turns off the transition animation, so the tab switch looks like an in-place
                // change. finish then removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.btnTabStockNews:
                flurryKSECSending("news");
                flurrySCBSSending("news");
                MixPanelUtil.getInstance().sendViewStockInfo(this, "News", params.getString("stockName"));
                intent = new Intent(this, StockNews.class);
                intent.putExtra("stockId", params.getInt("stockId"));
                intent.putExtra("SecurityType", params.getString("SecurityType"));
                intent.putExtra("stockName", params.getString("stockName"));
                intent.putExtra("stockFullName", params.getString("stockFullName"));
                startActivityForResult(intent, 100);
                overridePendingTransition(0, 0);
                finish();
                break;
            // Already on the fund tab, so this only records analytics and opens nothing.
            case R.id.btnTabStockFund:
                flurryKSECSending("fund");
                flurrySCBSSending("fund");
                MixPanelUtil.getInstance().sendViewStockInfo(this, "Fund", params.getString("stockName"));
                break;
            case R.id.menuAdd:
                // Uses the keys "stock_id" and "stock_name", unlike the tab screens. The name is
                // taken from the displayed TextView, not the extras. This screen stays open
                // underneath.
                intent = new Intent(this, FavouriteList.class);
                intent.putExtra("stock_id", params.getInt("stockId"));
                intent.putExtra("stock_name", stockName.getText());
                startActivityForResult(intent, 100);
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent;
        // Switches on the item's stored label index, not the grid position. For example, if index
        // 2 were filtered out, position 2 would hold id 3 and open Financial Chart.
        if(isEnable(menuDataList.get(position).getId())) {
            switch (menuDataList.get(position).getId()){

                case 0: // Document Sheet
                    flurryKSECFundSending("Document");
                    flurrySCBSFundSending("Document");
                    flurry.eventSender("Click_Document", params.getString("stockName"));
                    intent = new Intent(this, StockDocumentList.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    startActivityForResult(intent, 100);

                    break;
                case 1: // Financial Ratio
                    flurryKSECFundSending("Financial Ratio");
                    flurrySCBSFundSending("Financial Ratio");
                    flurry.eventSender("Click_Financial_Ratio", params.getString("stockName"));
                    // Cases 1 to 8 all open StockFundChart. Each differs only in its "name" label
                    // and its "url" string resource, plus the quarter flag in cases 7 and 8.
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.financial_ratio));
                    intent.putExtra("url", getString(R.string.path_financialratio));
                    startActivityForResult(intent, 100);

                    break;
                case 2: // Key Statistic
                    flurryKSECFundSending("Key Statistics");
                    flurrySCBSFundSending("Key Statistics");
                    flurry.eventSender("Click_Key_Statistics", params.getString("stockName"));
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.key_statistics));
                    intent.putExtra("url", getString(R.string.path_keystatistics));
                    startActivityForResult(intent, 100);

                    break;
                case 3: // Financial Chart
                    flurryKSECFundSending("Financial Chart");
                    flurrySCBSFundSending("Financial Chart");
                    flurry.eventSender("Click_Financial_Chart", params.getString("stockName"));
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.financial_chart));
                    intent.putExtra("url", getString(R.string.path_financialchart));
                    startActivityForResult(intent, 100);
                    break;
                case 4: // Balance Sheet
                    flurryKSECFundSending("Balance sheet");
                    flurrySCBSFundSending("Balance sheet");
                    flurry.eventSender("Click_Balance_Sheet", params.getString("stockName"));
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.balance_sheet));
                    intent.putExtra("url", getString(R.string.path_balancesheet));
                    startActivityForResult(intent, 100);
                    break;
                case 5: // Income Statement
                    flurryKSECFundSending("Income statement");
                    flurrySCBSFundSending("Income statement");
                    flurry.eventSender("Click_Income_Statement", params.getString("stockName"));
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.income_statement));
                    intent.putExtra("url", getString(R.string.path_incomestatement));
                    startActivityForResult(intent, 100);
                    break;
                case 6: // Cash Flow
                    flurryKSECFundSending("Cashflow");
                    flurrySCBSFundSending("Cashflow");
                    flurry.eventSender("Click_CashFlow", params.getString("stockName"));
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.cashflow));
                    intent.putExtra("url", getString(R.string.path_cashflow));
                    startActivityForResult(intent, 100);

                    break;
                case 7: // Share Holder
                    flurryKSECFundSending("Share Holder");
                    flurrySCBSFundSending("Share Holder");
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.share_holder));
                    intent.putExtra("url", getString(R.string.path_shareholder));
                    // false asks StockFundChart not to show quarter choices for this report; cases
                    // 7 and 8 are the only ones that set it.
                    intent.putExtra("isShowQuarter", false) ;
                    startActivityForResult(intent, 100);
                    break;
                case 8: // Director Trade
                    flurryKSECFundSending("Director Trade");
                    flurrySCBSFundSending("Director Trade");
                    intent = new Intent(this, StockFundChart.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", getString(R.string.director_trade));
                    intent.putExtra("url", getString(R.string.path_diretor));
                    intent.putExtra("isShowQuarter", false);
                    startActivityForResult(intent, 100);
                    break;

                case 9:
                {
                    flurryKSECFundSending("Financial Statement");
                    flurrySCBSFundSending("Financial Statement");
                    intent = new Intent(this, StockFundReport.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    // Passes the grid item's own title, which is the label text built in
                    // initFundSource.
                    intent.putExtra("name", menuDataList.get(position).getTitle());
                    intent.putExtra("url", getString(R.string.path_cashflow));
                    startActivityForResult(intent, 100);

                    break;
                }
                case 10:
                {
                    flurryKSECFundSending("Financial Statement");
                    flurrySCBSFundSending("Financial Statement");
                    intent = new Intent(this, StockSummary.class);
                    intent.putExtra("stockId", params.getInt("stockId"));
                    intent.putExtra("stockName", params.getString("stockName"));
                    intent.putExtra("stockFullName", params.getString("stockFullName"));
                    intent.putExtra("name", menuDataList.get(position).getTitle());
                    intent.putExtra("url", getString(R.string.path_cashflow));
                    startActivityForResult(intent, 100);

                }
                    break;
            }
        }
        else{
            // Runs only when isEnable rejects the item's id, instead of opening any screen.
            showUpgradeDialogKS();
        }
    }

    /**
     * Returns the ids handed to the adapter as disabled. Here nothing is added, so the result is a
     * zero-length array.
     */
    protected int[] isDisableList(){
        ArrayList<Integer> list = new ArrayList<Integer>();

        return convertIntegers(list);
    }

    /**
     * Unboxes the list in order into a new array. For example, [3, 5] becomes {3, 5}, and an empty
     * list gives a zero-length array. A null element would throw when intValue is called.
     */
    public static int[] convertIntegers(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        for (int i=0; i < ret.length; i++)
        {
            ret[i] = integers.get(i).intValue();
        }
        return ret;
    }

    /**
     * Sends the "click stock detail" event with the tab name under "tab" and the stock name under
     * "symbol", using channel argument 2.
     */
    protected void flurryKSECSending(String mode){
        Map<String, String> param = new HashMap<String, String>();
        param.put("tab", mode);
        param.put("symbol", params.getString("stockName"));

        flurry.eventSender("click stock detail", param, 2);
    }

    /**
     * Same as flurryKSECSending, but sends "click stock detail fund" with the report name under
     * "report" instead of "tab".
     */
    protected void flurryKSECFundSending(String mode){
        Map<String, String> param = new HashMap<String, String>();
        param.put("report", mode);
        param.put("symbol", params.getString("stockName"));

        flurry.eventSender("click stock detail fund", param, 2);
    }

    /**
     * Identical map and event name to flurryKSECSending; only the final channel argument changes,
     * to 1.
     */
    protected void flurrySCBSSending(String mode){
        Map<String, String> param = new HashMap<String, String>();
        param.put("tab", mode);
        param.put("symbol", params.getString("stockName"));

        flurry.eventSender("click stock detail", param, 1);
    }

    /**
     * Fund-report counterpart sent with channel argument 1. Each grid click calls both fund
     * senders, one per channel.
     */
    protected void flurrySCBSFundSending(String mode){
        Map<String, String> param = new HashMap<String, String>();
        param.put("report", mode);
        param.put("symbol", params.getString("stockName"));

        flurry.eventSender("click stock detail fund", param, 1);
    }
}
