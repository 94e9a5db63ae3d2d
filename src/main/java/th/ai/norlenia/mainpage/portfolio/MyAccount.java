/*
 * Shows a signed-in customer's portfolio summary and a grid of account menus. During view setup it
 * reads login data and a server message table from shared preferences, then requests the
 * portfolio; the response fills the shared `data` list of account models. From `data` it draws the
 * pie chart, header totals and up to three per-account share rows, then subscribes the socket to
 * every held symbol. Socket pushes come back through setData and update last prices. Report menu
 * items first fetch account types in two chained requests (full list, then excludeAll), store both
 * in preferences, and only then open the report activity. The `stillLoading` flag gates
 * resubscription, and `dialogActionID` selects what a dialog's positive button does.
 */
package th.ai.norlenia.mainpage.portfolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.ksec.report.CategoryList;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.adapter.MenuAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.model.FolioAccountModel;
import th.ai.norlenia.ctrl.model.FolioStockModel;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.util.MPAndroidChartUtilForFolio;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.ctrl.view.ExpandableHeightGridView;
import th.ai.norlenia.mainpage.InboxMenu;
import th.ai.norlenia.mainpage.alert.AlertsSetting;
import th.ai.norlenia.mainpage.myBenefit.MyBenefitActivity;
import th.ai.norlenia.mainpage.profitLossReport.AccountSummary;
import th.ai.norlenia.mainpage.profitLossReport.StockSummary;
import th.ai.norlenia.mainpage.profitLossReport.TFEXPerformance;

/**
 * Implements SocketCallBack so the Socket built in init can deliver price updates to setData and
 * connection changes to setSocketState.
 */
public class MyAccount extends BaseFragment implements SocketCallBack {

    private Button portfolioButton;
    private PieChart pieChart;
    private NestedScrollView folioScroll;
    private ConstraintLayout pieChartLay;
    private TextView sumNetWorthVal, amountVal, sumUnrealizedVal;
    private ExpandableHeightGridView etcGridView;
    /**
     * True from the moment a portfolio request starts until its callback finishes, or until 10
     * seconds pass. While true, onResumeFromBotTab does not resubscribe.
     */
    private boolean stillLoading = false;
    /**
     * Backing list for the menu grid. Clicks look up an entry's id here by position, so the ids,
     * not the grid order, decide the action.
     */
    private List<MenuModel> etcGridModel = new ArrayList<>();
    private TextView folioPercent;
    private TextView folioPercent2;
    private TextView folioPercent3;
    private ConstraintLayout folioAccount1;
    private ConstraintLayout folioAccount2;
    private ConstraintLayout folioAccount3;
    private TextView folioTitle1;
    private TextView folioTitle2;
    private TextView folioTitle3;

    public static final String isShowFolioWelcomeMessage = "isShowFolioWelcomeMessage";
    /**
     * Pattern "#,##0.00" groups thousands and keeps two decimals, so 1234.5 is shown as 1,234.50.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    Context mContext;
    /**
     * Portfolio accounts from the last successful response. Chart, header, share rows, socket
     * subscriptions and price updates all read this one list.
     */
    List<FolioAccountModel> data;
    LoginDataModel loginDataModel;
    /**
     * Message table parsed from the "ksecResponseMessage" preference. The locally raised
     * KSTOKEN_NULL and PORT_RESERVED dialogs take their type and text from it.
     */
    JSONObject datadict;
    /**
     * Chooses what the dialog's positive button does: 1 is set for token and portfolio response
     * dialogs, which have no positive action; 2 is set for the reserved-portfolio dialog, which
     * opens OpenAccount.
     */
    int dialogActionID = 0;
    MPAndroidChartUtilForFolio mpaUtil;

    public static List<FavoriteModel> favoriteList = new ArrayList<>();
    /** Grid ETC **/
    final int Inbox_id                      = 1;
    final int Confirmation_id               = 2;
    final int AlertSetting_id               = 3;
    final int ProfitLossReport_id           = 4;
    final int ProfitLossSecurityReport_id   = 5;
    final int MyBenefit_id                  = 6;
    final int TFEXPerformance_id            = 7;


    /** Account type **/
    final int AccountTypeJSONArray             = 0;
    final int AccountTypeJSONArrayExcludeAll   = 1;
    final String[] accountTypeJSONArrayName = { "AccountTypeJSONArray", "AccountTypeJSONArrayExcludeAll"};
    boolean[] checkRequestList = {false, false};

    public MyAccount() {
        mContext = getActivity();
    }

    @Override
    public void onResumeFromBotTab() {
        // Skips resubscribing before the view exists or while a portfolio request is still
        // running; that request's callback subscribes itself through initChart.
        if (view != null && !stillLoading) {
            setSocketList();
        }
    }

    @Override
    public void setSocketState(boolean isConnected) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.ks_screen_my_account, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        // View lookups must come after inflation, which is why init runs from onViewCreated and
        // not from the constructor.
        super.init();
        pieChart                                                = getView().findViewById(R.id.pieChart);
        etcGridView                                             = getView().findViewById(R.id.firstExpGridView);
        pieChartLay                                             = getView().findViewById(R.id.pieChartLay);
        sumNetWorthVal                                          = getView().findViewById(R.id.sumNetWorthVal);
        amountVal                                               = getView().findViewById(R.id.amountVal);
        sumUnrealizedVal                                        = getView().findViewById(R.id.sumUnrealizedVal);
        folioScroll                                             = getView().findViewById(R.id.folioScroll);
        folioAccount1                                           = getView().findViewById(R.id.folioAccount1);
        folioAccount2                                           = getView().findViewById(R.id.folioAccount2);
        folioAccount3                                           = getView().findViewById(R.id.folioAccount3);
        folioTitle1                                             = getView().findViewById(R.id.folioTitle1);
        folioTitle2                                             = getView().findViewById(R.id.folioTitle2);
        folioTitle3                                             = getView().findViewById(R.id.folioTitle3);
        folioPercent                                            = getView().findViewById(R.id.folioPercent);
        folioPercent2                                           = getView().findViewById(R.id.folioPercent2);
        folioPercent3                                           = getView().findViewById(R.id.folioPercent3);
        portfolioButton                                         = getView().findViewById(R.id.portfolioButton);

        etcGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnEtcGridItemClick(position);
            }
        });

        pieChartLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChartClick();
            }
        });

        portfolioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChartClick();
            }
        });

        // The Api, the preferences, the chart helper and the Socket all need a live activity, so
        // they are created here rather than in the constructor.
        mContext = getActivity();
        api = new Api(mContext);
        prefs = mContext.getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        loginDataModel = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        mpaUtil = new MPAndroidChartUtilForFolio(getActivity());
        inflater = getActivity().getLayoutInflater();
        socket = new Socket(handler, this, mContext);
        // A missing or malformed stored message table throws JSONException here. The exception is
        // printed and datadict keeps its previous value.
        try {
            datadict = new JSONObject(prefs.getString("ksecResponseMessage", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // loadFolio runs before the grid is built. Its request is asynchronous, so the grid is
        // shown while the portfolio is still loading.
        loadFolio();
        initEtcGridView();
    }

    /**
     * Rebuilds the grid from scratch each time. The Inbox entry carries the stored "inbox_badge"
     * count, which defaults to 0.
     */
    private void initEtcGridView() {
        etcGridModel.clear();

        etcGridModel.add(new MenuModel(Inbox_id, getString(R.string.Inbox), BrokeConfig.moreIcon[7], prefs.getInt("inbox_badge", 0)));
        etcGridModel.add(new MenuModel(Confirmation_id, getString(R.string.confirmation), R.drawable.ksec_confirmation_icon));
        etcGridModel.add(new MenuModel(AlertSetting_id, getString(R.string.alert_setting), BrokeConfig.moreIcon[6]));
        etcGridModel.add(new MenuModel(ProfitLossReport_id, getString(R.string.profitloss_report), BrokeConfig.moreIcon[11]));
        etcGridModel.add(new MenuModel(ProfitLossSecurityReport_id, getString(R.string.profitlosssecurity_report), BrokeConfig.moreIcon[13]));
        etcGridModel.add(new MenuModel(MyBenefit_id, getString(R.string.my_benefit), BrokeConfig.moreIcon[14]));
        etcGridModel.add(new MenuModel(TFEXPerformance_id, getString(R.string.tfex_performance), BrokeConfig.moreIcon[16]));

        // Detaches the old adapter first so the grid drops its old rows before the rebuilt list is
        // attached.
        etcGridView.setAdapter(null);
        MenuAdapter etcGridAdapter = new MenuAdapter(getActivity(), R.layout.mkt_rows_menu_grid_more_menu, etcGridModel, BrokeConfig.moreIcon);
        etcGridView.setAdapter(etcGridAdapter);
    }

    /**
     * Always starts from a new empty list. If the request is blocked or fails, the chart and
     * totals show no accounts rather than stale ones.
     */
    private void loadFolio() {
        data = new ArrayList<>();
        // "ksIsCusLogin" defaults to true, so a user with no stored flag is treated as a customer
        // and the request is attempted.
        if (prefs.getBoolean("ksIsCusLogin", true)) {
            if (!isAbleToLoadPort()) return;
            apiParams = new HashMap<>();
            apiParams.put("username", prefs.getString("username", "NAN"));
            setOnLoadingFolio();
            // The username defaults to "NAN" when none is stored. The answer arrives in folioCb.
            api.loadPortfolio(apiParams, new folioCb());
        } else {
            initChart(); // if not cus show empty chart
        }
    }

    // ------- portfolio -------

    private boolean isAbleToLoadPort() {
        if (prefs.getString("ksToken", "").equals("") || prefs.getString("ksToken", "") == null) {
            dialogActionID = 1;
            KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel("KSTOKEN_NULL", "CLI-APP", datadict);
            HelperKSDialog.switchDialog(responseMessageModel.getType(), mContext, responseMessageModel.getMessage(), new DialogActionCallback());
            return false;
        } else {
            if (loginDataModel.getRightGroup() >= 11 && loginDataModel.getRightGroup() <= 19) {
                return true;
            } else {
                showUpgradeDialogKS();
                return false;
            }
        }
    }

    /**
     * Handles the portfolio response. Accounts are parsed only for HTTP 200 with responseCode
     * "00000". Any other outcome leaves `data` as loadFolio emptied it, but the chart and share
     * rows are still redrawn and `stillLoading` is cleared.
     */
    class folioCb extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject obj, AjaxStatus ajaxStatus) {
            Helper.log(Log.INFO, "@@@@@@@@ folio callback @@@@@", " " + ajaxStatus.getCode());
            Helper.log(Log.INFO, "@@@@@@@@ folio callback @@@@@", " " + obj);
            if (ajaxStatus.getCode() == 200) {
                try {
                    KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(mContext, obj.getString("responseCode"), "KSEC-GETPORT");
                    // A message type of -1 means no dialog is configured for this code. Any other
                    // type is shown, whether or not the code is a success.
                    if (responseMessageModel.getType() != -1) {
                        dialogActionID = 1;
                        HelperKSDialog.switchDialog(responseMessageModel.getType(), mContext, responseMessageModel.getMessage(), new DialogActionCallback());
                    }

                    if (obj.getString("responseCode").equals("00000")) {
                        // Accounts sit under data.customer.accounts. Every account gets the
                        // customer-level "lastUpdateDateFormatted" text, or "-" if it is absent.
                        JSONObject portProjectParams = obj.optJSONObject("data").optJSONObject("customer");
                        JSONArray accountsArr = portProjectParams.optJSONArray("accounts");
                        data.clear();
                        for (int index = 0; index < accountsArr.length(); index++) {
                            data.add(new FolioAccountModel(accountsArr.optJSONObject(index), portProjectParams.optString("lastUpdateDateFormatted", "-")));
                        }
                    }
                } catch (Exception e) {
                    // A parse error is swallowed. Accounts added before the failure stay in `data`
                    // and are still charted below.
                    e.printStackTrace();
                }
            }
            initChart();
            initChartIndicator();
            stillLoading = false;
        }
    }

    /**
     * Sets `stillLoading` and arms a 10-second fallback. If the callback never fires,
     * onResumeFromBotTab is unblocked after that time.
     */
    private void setOnLoadingFolio() {
        stillLoading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stillLoading) stillLoading = false;
            }
        }, 10000);
    }

    /**
     * Shows each account's share of total stock market value, for one to three accounts only. For
     * example, values 300 and 100 give 75.00% and 25.00%. With zero or more than three accounts
     * all rows are hidden.
     */
    private void initChartIndicator() {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        double sumValue = 0.0;
        double percentVal1 = 0.0;
        double percentVal2 = 0.0;
        double percentVal3 = 0.0;
        for (FolioAccountModel folioAccountModel : data) {
            sumValue += folioAccountModel.getStockMarketValue();
        }

        if (data.size() == 1) {
            folioAccount1.setVisibility(View.VISIBLE);
            folioAccount2.setVisibility(View.GONE);
            folioAccount3.setVisibility(View.GONE);
            percentVal1 = (data.get(0).getStockMarketValue() * 100) / sumValue;
            // When every market value is zero the division gives NaN, so the share is forced to 0
            // and shown as 0.00%.
            if (sumValue == 0) {
                percentVal1 = 0;
            }
            folioTitle1.setText(data.get(0).getTypeName());
            folioPercent.setText(decimalFormat.format(percentVal1) + "%");
        } else if (data.size() == 2) {
            folioAccount1.setVisibility(View.VISIBLE);
            folioAccount2.setVisibility(View.VISIBLE);
            folioAccount3.setVisibility(View.GONE);
            percentVal1 = (data.get(0).getStockMarketValue() * 100) / sumValue;
            percentVal2 = (data.get(1).getStockMarketValue() * 100) / sumValue;
            if (sumValue == 0) {
                percentVal1 = 0;
                percentVal2 = 0;
            }
            folioTitle1.setText(data.get(0).getTypeName());
            folioPercent.setText(decimalFormat.format(percentVal1) + "%");

            folioTitle2.setText(data.get(1).getTypeName());
            folioPercent2.setText(decimalFormat.format(percentVal2) + "%");
        } else if (data.size() == 3) {
            folioAccount1.setVisibility(View.VISIBLE);
            folioAccount2.setVisibility(View.VISIBLE);
            folioAccount3.setVisibility(View.VISIBLE);
            percentVal1 = (data.get(0).getStockMarketValue() * 100) / sumValue;
            percentVal2 = (data.get(1).getStockMarketValue() * 100) / sumValue;
            percentVal3 = (data.get(2).getStockMarketValue() * 100) / sumValue;
            if (sumValue == 0) {
                percentVal1 = 0;
                percentVal2 = 0;
                percentVal3 = 0;
            }
            folioTitle1.setText(data.get(0).getTypeName());
            folioPercent.setText(decimalFormat.format(percentVal1) + "%");

            folioTitle2.setText(data.get(1).getTypeName());
            folioPercent2.setText(decimalFormat.format(percentVal2) + "%");

            folioTitle3.setText(data.get(2).getTypeName());
            folioPercent3.setText(decimalFormat.format(percentVal3) + "%");

        } else {
            folioAccount1.setVisibility(View.GONE);
            folioAccount2.setVisibility(View.GONE);
            folioAccount3.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the pie from `data` and refreshes the header. It then drops all current
     * subscriptions and subscribes again from the new account list.
     */
    private void initChart() {
        mpaUtil.initChart(pieChart, data);
        setHeader();
        socket.closeAllSocket();
        socket.socketList.clear();
        socket.socketKeys.clear();
        // The lists were cleared just above, so this check holds and resubscription runs at once.
        if (socket.socketList.isEmpty()) {
            setSocketList();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    socket.closeAllSocket();
                    socket.socketList.clear();
                    socket.socketKeys.clear();
                    setSocketList();
                }
            }, 1500);
        }
    }

    /**
     * Sums unrealized P/L, realized P/L, stock market value and amount across all accounts. The
     * market-value sum is shown as net worth and the amount sum as amount. The unrealized
     * percentage is measured against the amount sum; for example, P/L 50 on amount 1,000 shows
     * "50.00 (+5.00%)".
     */
    private void setHeader() {
        double sumUnrealizedPL = 0;
        double sumRealizedPL = 0;
        double sumMarketValue = 0;
        double sumNetWorth = 0;
        for (int i = 0; i < data.size(); i++) {
            sumUnrealizedPL += data.get(i).getUnRealizedPL();
            sumRealizedPL += data.get(i).getRealizedPL();
            sumMarketValue += data.get(i).getStockMarketValue();
            sumNetWorth += data.get(i).getAmount();
        }

        String percentage;
        // A zero amount would make the percentage undefined, so it is shown as "0.00%" instead.
        if (sumNetWorth == 0) {
            percentage = "0.00%";
        } else {
            percentage = decimalFormat.format((sumUnrealizedPL * 100 / sumNetWorth)) + "%";
        }
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        sumNetWorthVal.setText(decimalFormat.format(sumMarketValue));
        amountVal.setText(decimalFormat.format(sumNetWorth));

        // Only a positive ratio gains a "+". A negative value already carries its minus sign from
        // the formatter.
        if (sumUnrealizedPL / sumNetWorth > 0) {
            percentage = "+" + percentage;
        } else if (sumUnrealizedPL / sumNetWorth < 0) {
            percentage = "" + percentage;
        }
        sumUnrealizedVal.setText(decimalFormat.format(sumUnrealizedPL) + " (" + percentage + ")");
        // The text color is chosen by comparing the P/L sum with 0.
        sumUnrealizedVal.setTextColor(Helper.bindColorNumber(mContext, sumUnrealizedPL, 0));
    }

    /**
     * Appends one subscription per held symbol and one "SET" subscription per account. It does not
     * clear socketList first; initChart is what clears it.
     */
    private void setSocketList() {
        for (int i = 0; i < data.size(); i++) {
            List<FolioStockModel> list = data.get(i).getStocks();
            for (int j = 0; j < list.size(); j++) {
                socket.socketList.add(socket.setSocket(list.get(j).getSymbol()));
            }
            socket.socketList.add(socket.setSocket("SET"));
        }
    }


    public void onChartClick() {
        // Does nothing until at least one account has loaded.
        if (data != null && !data.isEmpty()) {
            MixPanelUtil.getInstance().sendMyAccount(getContext(), "Portfolio");
            if (prefs.getBoolean("ksIsCusLogin", true)) {
                Intent intent = new Intent(getActivity(), FolioDetailActivity.class);
                // The whole account list goes to FolioDetailActivity as Gson JSON under
                // "FolioAccountModelList".
                intent.putExtra("FolioAccountModelList", new Gson().toJson(data));
                startActivity(intent);
            } else {
                showPortReserveDialog();
            }
        }
    }

    /**
     * Sets dialogActionID to 2, so a positive click on this dialog opens OpenAccount.
     */
    private void showPortReserveDialog() {
        dialogActionID = 2;
        KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel("PORT_RESERVED", "CLI-APP", datadict);
        HelperKSDialog.switchDialog(responseMessageModel.getType(), mContext, responseMessageModel.getMessage(), new DialogActionCallback());
    }

    public void OnEtcGridItemClick(int position) {
        // Switches on the entry's stored id, not the position, so reordering etcGridModel does not
        // change what each item opens.
        switch (etcGridModel.get(position).getId()) {
            case Inbox_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "Inbox");

                InboxMenu inboxMenu = new InboxMenu();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDisplayBackButton", true);
                inboxMenu.setArguments(bundle);
                activityCallback.addPage(inboxMenu);
                break;
            case Confirmation_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "Confirmation");

                // Confirmations are open only to customers; anyone else gets the
                // reserved-portfolio dialog.
                if (prefs.getBoolean("ksIsCusLogin", true)) {
                    activityCallback.addPage(new CategoryList());
                } else {
                    showPortReserveDialog();
                }
                break;
            case AlertSetting_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "Alert Setting");

                Map<String, String> params = new HashMap<>();
                params.put("fromView", "more");
                activityCallback.addPage(new AlertsSetting());
                break;

            case ProfitLossReport_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "My Performance");

                /* setAccountType ก่อนแล้วจะ startActivity ทีหลัง */
                requestAccountType(etcGridModel.get(position).getId());
                break;

            case ProfitLossSecurityReport_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "My Performance (By Stock)");

                /* setAccountType ก่อนแล้วจะ startActivity ทีหลัง */
                requestAccountType(etcGridModel.get(position).getId());
                break;

            case MyBenefit_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "My Benefit");

                // Like the two report items, My Benefit fetches account types before its activity
                // opens.
                requestAccountType(etcGridModel.get(position).getId());
                break;

            case TFEXPerformance_id:

                MixPanelUtil.getInstance().sendMyAccount(getContext(), "My Derivatives Performance");

                /* setAccountType ก่อนแล้วจะ startActivity ทีหลัง */
                requestTFEXAccountType(etcGridModel.get(position).getId());
                break;

            default:
                break;
        }
    }

    /**
     * Starts the two-step account-type fetch for the stock reports and My Benefit. The first
     * request has no parameters and is tagged AccountTypeJSONArray. The loading dialog stays up
     * until a response handler closes it.
     */
    private void requestAccountType(int whereFromId) {
        for (int i = 0; i < checkRequestList.length; i++) {
            checkRequestList[i] = false;
        }
        Helper.showLoadingDialog(getContext());
        apiParams.clear();
        api.LoadWinLossAccountType(apiParams, new onReceiveAccountType(AccountTypeJSONArray, whereFromId));
    }

    /**
     * Handles each step of the account-type chain. The step's accountType picks the preference key
     * for the returned "data" array. Step 0 stores the full list and sends the excludeAll request.
     * Step 1 stores the filtered list and opens the requested screen.
     */
    class onReceiveAccountType extends BaseAjaxCallback<JSONObject> {

        private int accountType;
        private int whereFromId;

        public onReceiveAccountType(int accountType, int whereFromId) {
            this.accountType = accountType;
            this.whereFromId = whereFromId;
        }

        @Override
        public void onSuccess(String url, JSONObject json, AjaxStatus status) {
            super.onSuccess(url, json, status);
            // Non-customers are stopped here, after the request has returned, with the
            // reserved-portfolio dialog. Nothing is stored.
            if (!prefs.getBoolean("ksIsCusLogin", true)) {
                showPortReserveDialog();
                Helper.closeLoadingDialog();
                return;
            }

            // A failed code stops the chain. codeIsNot00000 has already shown any configured
            // message.
            if (codeIsNot00000(json, whereFromId)) {
                Helper.closeLoadingDialog();
                return;
            }

            // Both lists are saved in preferences under "AccountTypeJSONArray" and
            // "AccountTypeJSONArrayExcludeAll" before any report screen opens.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(accountTypeJSONArrayName[accountType], json.optJSONArray("data").toString());
            editor.apply();

            if (accountType == AccountTypeJSONArray) {
                apiParams.clear();
                apiParams.put("excludeAll", true);
                api.LoadWinLossAccountType(apiParams, new onReceiveAccountType(AccountTypeJSONArrayExcludeAll, whereFromId));
            } else {
                openActivityWhereFrom(whereFromId, accountType);
            }
            Helper.closeLoadingDialog();
        }
    }

    /**
     * Opens the screen for the menu id that started the chain, each with request code 100. Only My
     * Benefit receives the accountType index, which here is always the excludeAll step.
     */
    private void openActivityWhereFrom(int whereFromId, int accountType) {
        switch (whereFromId) {
            case ProfitLossReport_id:
                startActivityForResult(new Intent(getActivity(), AccountSummary.class), 100);
                break;

            case ProfitLossSecurityReport_id:
                startActivityForResult(new Intent(getActivity(), StockSummary.class), 100);
                break;

            case MyBenefit_id:
                Intent intent = new Intent(getActivity(), MyBenefitActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("accountType", accountType);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                break;

            case TFEXPerformance_id:
                startActivityForResult(new Intent(getActivity(), TFEXPerformance.class), 100);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the response code under a message key chosen by the menu id; TFEX performance uses
     * its own key. It shows a dialog when one is configured and returns true unless the code is
     * exactly "00000". A missing code reads as "" and so counts as a failure.
     */
    private boolean codeIsNot00000(JSONObject json, int whereFromId) {
        String JSONObject = "";
        if (!(whereFromId == TFEXPerformance_id)) {
            JSONObject = "KSEC-LOADACCOUNTTYPE";
        } else {
            JSONObject = "KSEC-TFEX-LOADACCOUNTTYPE";
        }

        KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel(mContext, json.optString("responseCode"), JSONObject);
        Log.d("BaseFragment", "codeIsNot00000(" + "(key) " + JSONObject + ") called with: " + responseMessageModel.getType() + "object = [" + json.optString("responseCode") + "]" + responseMessageModel.getMessage());
        if (responseMessageModel.getType() != -1) {
            HelperKSDialog.switchDialog(responseMessageModel.getType(), mContext, responseMessageModel.getMessage(), new DialogActionCallback());
        }

        return !json.optString("responseCode").equals("00000");
    }
    /**
     * Dialog callbacks shared by every dialog in this fragment. Only the positive button does
     * anything, and only when dialogActionID is 2.
     */
    class DialogActionCallback implements DialogInterface {

        @Override
        public void positiveClickCallback() {
            if (dialogActionID == 2) {
                Intent intent = new Intent(getActivity(), OpenAccount.class);
                // Tells OpenAccount it was opened from this dialog.
                intent.putExtra("fromDialog", true);
                startActivityForResult(intent, 100);
            }
        }

        @Override
        public void negativeClickCallback() {

        }

        @Override
        public void btnClickCallback(int buttonIndex) {

        }
    }

    /**
     * Called from the socket for each price push. The message's "id" is matched against each
     * account's stocks. A push with no "id", or any other exception, closes all sockets.
     */
    @Override
    public synchronized void setData(JSONObject json) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        try {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).hasStock(json.getString("id"))) initNewStockData(i, json);
            }
        } catch (Exception e) {
            socket.closeAllSocket();
            e.printStackTrace();
        }
    }

    /**
     * Sets the last price to "pr" on every matching stock in account i. After each match it
     * recomputes the header totals from `data`.
     */
    private void initNewStockData(int i, JSONObject json) {
        List<FolioStockModel> list = data.get(i).getStocks();
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getSymbol().equals(json.optString("id"))) {
                list.get(j).setLastPrice(json.optDouble("pr"));
                data.get(i).setStocks(list);
                setHeader();
            }
        }
    }

    @Override
    public void onResume() {
        // Adds subscriptions before the base resume runs. Because setSocketList appends, entries
        // already in socketList stay in it.
        setSocketList();
        super.onResume();

    }

    private void onGridViewMeasure() {
        folioScroll.scrollTo(0, 0);
    }

    /**
     * TFEX version of requestAccountType. It uses the TFEX account-type endpoint and the same step
     * tags and preference keys.
     */
    private void requestTFEXAccountType(int whereFromId) {
        for (int i = 0; i < checkRequestList.length; i++) {
            checkRequestList[i] = false;
        }
        Helper.showLoadingDialog(getContext());
        apiParams.clear();
        api.TFEXAccountType(apiParams, new MyAccount.onReceiveTFEXAccountType(AccountTypeJSONArray, whereFromId));
    }

    /**
     * Handles the first TFEX account-type response. It checks the code under the TFEX message key
     * and stores the full list. The excludeAll request it sends is answered by
     * onReceiveAccountType, which stores the filtered list and opens TFEXPerformance.
     */
    class onReceiveTFEXAccountType extends BaseAjaxCallback<JSONObject> {

        private int accountType;
        private int whereFromId;

        public onReceiveTFEXAccountType(int accountType, int whereFromId) {
            this.accountType = accountType;
            this.whereFromId = whereFromId;
        }

        @Override
        public void onSuccess(String url, JSONObject json, AjaxStatus status) {
            super.onSuccess(url, json, status);
            if (!prefs.getBoolean("ksIsCusLogin", true)) {
                showPortReserveDialog();
                Helper.closeLoadingDialog();
                return;
            }

            if (codeIsNot00000(json, whereFromId)) {
                Helper.closeLoadingDialog();
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(accountTypeJSONArrayName[accountType], json.optJSONArray("data").toString());
            editor.apply();

            if (accountType == AccountTypeJSONArray) {
                apiParams.clear();
                apiParams.put("excludeAll", true);
                // Step 1 uses the same store-then-open logic as the stock chain, so the shared
                // handler finishes the TFEX flow.
                api.TFEXAccountType(apiParams, new MyAccount.onReceiveAccountType(AccountTypeJSONArrayExcludeAll, whereFromId));
            } else {
                openActivityWhereFrom(whereFromId, accountType);
            }
            Helper.closeLoadingDialog();
        }
    }

    @Override
    public void onPause() {
        // Closes only the sockets registered to this fragment's context, both on pause and on
        // stop. They are reopened on the next resume.
        socket.closeAllSocketByOwner(mContext);
        super.onPause();
    }

    @Override
    public void onStop() {
        socket.closeAllSocketByOwner(mContext);
        super.onStop();
    }
}
