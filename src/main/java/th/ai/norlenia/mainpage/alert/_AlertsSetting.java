/*
 * Hosts a screen of alert settings split into pager pages: stock alerts, market alerts, and, when
 * the feature flag allows it, advance alerts. One service call loads all four data sets. The pages
 * are built lazily from JSON arguments, and later reloads push fresh data into pages that already
 * exist. The header tabs, the pager and the add button are kept in step. Returning from the stock
 * search or scan menu pages triggers a reload, and an intro dialog can be shown and closed
 * automatically after about two seconds by a worker thread.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.AdvanceAlertModel;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.MiscAlertModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.service_model.AlertListServiceModel;
import th.ai.norlenia.ctrl.util.DialogManager;
import th.ai.norlenia.ctrl.view_model.AlertsSettingViewModel;
import th.ai.norlenia.mainpage.ScanMenu;
import th.ai.norlenia.mainpage.favorite.StockSearch;

/**
 * Implements both close callbacks so that leaving the stock search or scan menu page reloads the
 * alert data shown here.
 */
public class _AlertsSetting extends BaseFragment implements StockSearch.OnCloseDialog, ScanMenu.OnCloseDialog {
    private ImageButton backBtn, addBtn;
    private Button saveBtn;
    private Button stockTab, marketTab, advanceTab;
    private ViewPager viewPager;
    /**
     * The three page fragments stay null until the pager adapter first asks for their position.
     * Other methods cast them to their concrete types and call into them.
     */
    private Fragment stockAlertSetting;
    private Fragment miscAlertSetting;
    private Fragment advanceAlertSetting;

    private ArrayList<StockModel> stockModelList;
    private ArrayList<AlertListModel> alertListModelList;
    /**
     * Read from resources in init. It hides the advance tab and sets the pager count to 2 instead
     * of 3.
     */
    private boolean isEnableAdvanceAlert;
    private MiscAlertModel miscAlertModel;
    private ArrayList<AdvanceAlertModel> advanceAlertModelList;
    /**
     * Page index taken from the "defaultPage" argument, or 0 without arguments. It is applied only
     * after the first successful load.
     */
    private int defaultActivePage;
    private AlertListServiceModel alertListServiceModel;
    private AlertDialog alertDialog;
    /**
     * Absolute deadline in milliseconds since the epoch, not a duration. The dismiss thread waits
     * until it passes.
     */
    private long closeDialogDelay;
    private Thread closeDialogThread;
    private AlertsSettingViewModel viewModel;

    // pages: 0 stock, 1 misc (market), 2 advance
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.mkt_screen_alert_setting_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because init uses advanceTab and viewPager, which are only
        // assigned there.
        initView();
        init();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is checked at attach time, so a host without the listener fails at once.
            // activityCallback.addPage is later used to open the search and scan pages.
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BaseActivityListener");
        }
    }

    private void initView() {
        backBtn = getView().findViewById(R.id.menuBack);
        addBtn = getView().findViewById(R.id.menuAdd);
        saveBtn = getView().findViewById(R.id.save);
        stockTab = getView().findViewById(R.id.stockTab);
        marketTab = getView().findViewById(R.id.marketTab);
        advanceTab = getView().findViewById(R.id.advanceTab);
        viewPager = getView().findViewById(R.id.viewPager);
        stockTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is set at once, before the animated scroll finishes.
                // onPageSelected sets it again for the same index.
                setActiveHeaderTab(0);
                viewPager.setCurrentItem(0, true);
            }
        });

        marketTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveHeaderTab(1);
                viewPager.setCurrentItem(1, true);
            }
        });

        advanceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActiveHeaderTab(2);
                viewPager.setCurrentItem(2, true);
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pages 0 and 2 have an add action. On page 1 the button is hidden by
                // setActiveMenuAddButton, so a click there does nothing.
                int page = viewPager.getCurrentItem();
                if(page == 0){
                    openStockSearch();
                }else if(page == 2){
                    openScanMenu();
                }

            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MiscAlertSetting)miscAlertSetting).saveMiscAlert();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops this fragment's manager back stack rather than finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    protected void init() {
        // The preferences file name comes from a string resource of another R class, not this
        // module's R.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        params = getArguments();
        socket = new Socket(handler, this);
        isEnableAdvanceAlert = getResources().getBoolean(R.bool.feature_advance_alert_active);
        if (!isEnableAdvanceAlert) {
            advanceTab.setVisibility(View.GONE);
        }
        // For example, arguments holding defaultPage 2 open the advance page once data arrives.
        defaultActivePage = (params != null) ? params.getInt("defaultPage", 0) : 0;

        alertListServiceModel = new AlertListServiceModel(getActivity());
        // A limit of 3 keeps every page alive on either side of the current one.
        // FragmentStatePagerAdapter therefore does not destroy and recreate the cached page
        // fragments.
        viewPager.setOnPageChangeListener(new PagerFliper());
        viewPager.setOffscreenPageLimit(3);
        setIconColor();
        // The intro dialog is shown before the data request starts, so it can appear together with
        // the loading dialog.
        showIntroDialog();
        process();
    }

    @Override
    protected void process() {
        // On the first load the adapter is created only after success, so every page is built from
        // loaded data. On failure no adapter is set and the pager stays empty behind the error
        // dialog.
        Helper.showLoadingDialog(getActivity());
        alertListServiceModel.getAllAlertList(new AlertListServiceModel.OnGetAllAlertList() {
            @Override
            public void onSuccess(ArrayList<AlertListModel> mAlertListModelList, ArrayList<StockModel> mStockModelList, MiscAlertModel mMiscAlertModel, ArrayList<AdvanceAlertModel> mAdvanceAlertModelList) {
                Helper.closeLoadingDialog();
                alertListModelList = mAlertListModelList;
                stockModelList = mStockModelList;
                miscAlertModel = mMiscAlertModel;
                advanceAlertModelList = mAdvanceAlertModelList;
                viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
                // The current item is read back rather than using defaultActivePage directly. With
                // the advance feature off there are 2 pages, so a requested page 2 is clamped by
                // the ViewPager to page 1.
                viewPager.setCurrentItem(defaultActivePage, false);
                // Called directly because setting item 0 on a new adapter does not change the
                // page, so onPageSelected would not update the header or the add button.
                setActiveHeaderTab(viewPager.getCurrentItem());
                setActiveMenuAddButton(viewPager.getCurrentItem());
            }

            @Override
            public void onFailure(MetaDataModel mMetaDataModel) {
                Helper.closeLoadingDialog();
                DialogManager.showErrorDialog(getActivity(), mMetaDataModel.getMessage());
            }
        });
    }

    /**
     * Runs the same request as process but keeps the existing adapter and pages. It refreshes them
     * in place through updatePagingFragmentData.
     */
    public void processUpdateData() {
        Helper.showLoadingDialog(getActivity());
        alertListServiceModel.getAllAlertList(new AlertListServiceModel.OnGetAllAlertList() {
            @Override
            public void onSuccess(ArrayList<AlertListModel> mAlertListModelList, ArrayList<StockModel> mStockModelList, MiscAlertModel mMiscAlertModel, ArrayList<AdvanceAlertModel> mAdvanceAlertModelList) {
                Helper.closeLoadingDialog();
                alertListModelList = mAlertListModelList;
                stockModelList = mStockModelList;
                miscAlertModel = mMiscAlertModel;
                advanceAlertModelList = mAdvanceAlertModelList;
                updatePagingFragmentData();
            }

            @Override
            public void onFailure(MetaDataModel mMetaDataModel) {
                Helper.closeLoadingDialog();
                DialogManager.showErrorDialog(getActivity(), mMetaDataModel.getMessage());
            }
        });
    }

    private void updatePagingFragmentData() {
        // A page the user has not reached yet is still null and is skipped. When it is created
        // later, its arguments come from the fields just updated.
        if (stockAlertSetting != null) {
            ((AlertSettingStockList) stockAlertSetting).onUpdateDataChange(alertListModelList, stockModelList);
        }
        if (miscAlertSetting != null) {
            ((MiscAlertSetting) miscAlertSetting).onUpdateDataChange(miscAlertModel);
        }
        if (advanceAlertSetting != null) {
            ((AdvanceAlertSetting) advanceAlertSetting).onUpdateDataChange(advanceAlertModelList);
        }
    }

    /**
     * The list order must match the page indices 0, 1, 2, because setActiveHeaderTab compares list
     * positions with page numbers.
     */
    private ArrayList<Button> getHeaderButtonTabList() {
        ArrayList<Button> headerButtonList = new ArrayList<Button>();
        headerButtonList.add(stockTab);
        headerButtonList.add(marketTab);
        headerButtonList.add(advanceTab);
        return headerButtonList;
    }

    public void openScanMenu() {
        ScanMenu fragment = new ScanMenu();
        Bundle bundle = new Bundle();
        // Passes the comma-joined template IDs of the current advance alerts, built by
        // getAdvanceScanList.
        bundle.putString("advanceScanList", getAdvanceScanList());
        bundle.putBoolean("fromAdvanceAlert", true);
        fragment.setArguments(bundle);
        fragment.setOnCloseDialog(this);
        activityCallback.addPage(fragment);
    }

    /**
     * Joins template IDs with commas and drops the trailing comma. IDs 5 and 9 give "5,9," and
     * then "5,9"; an empty list stays "".
     */
    private String getAdvanceScanList() {
        String templateIDList = "";
        for (int i = 0; i < advanceAlertModelList.size(); i++) {
            templateIDList += advanceAlertModelList.get(i).getTemplateID() + ",";
        }
        if (templateIDList.length() > 0) {
            templateIDList = templateIDList.substring(0, templateIDList.length() - 1);
        }
        return templateIDList;
    }

    public void openStockSearch() {
        StockSearch fragment = new StockSearch();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromAlert", true);
        fragment.setArguments(bundle);
        fragment.setOnCloseDialog(this);
        activityCallback.addPage(fragment);
    }

    /**
     * Exactly one button gets the active style when activeIndex is 0 to 2. Any other index leaves
     * all three in the default style.
     */
    private void setActiveHeaderTab(int activeIndex) {
        ArrayList<Button> headerButtonList = getHeaderButtonTabList();
        for (int i = 0; i < headerButtonList.size(); i++) {
            Button button = headerButtonList.get(i);
            if (i == activeIndex) {
                setActiveButton(button);
            } else {
                setNotActiveButton(button);
            }
        }
    }

    private void setActiveMenuAddButton(int page) {
        // The market page has no add action, so the button is hidden only there.
        if (page == 1) {
            addBtn.setVisibility(View.GONE);
        } else {
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setActiveButton(Button button) {
        Drawable background = getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_active);
        int textColor = getActivity().getResources().getColor(R.color.topbartabtext_active);
        button.setBackground(background);
        button.setTextColor(textColor);
    }

    private void setNotActiveButton(Button button) {
        Drawable background = getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default);
        int textColor = getActivity().getResources().getColor(R.color.topbartabtext_defult);
        button.setBackground(background);
        button.setTextColor(textColor);
    }

    private void showIntroDialog() {
        // Any nonzero value of the shared AppConfig flag shows the dialog. buildAlertDelayDialog
        // then sets it to 1, which keeps it nonzero.
        boolean showDelayDialog = (AppConfig.alertsDialog != 0);
        if (showDelayDialog) {
            // The countdown starts before the dialog is built. Its dismissal is posted only after
            // the two-second wait.
            startCloseAlertDialogDelayThread();
            buildAlertDelayDialog();
        }
    }

    private void setIconColor() {
        // Both navigation icons are passed to Helper.getColorDrawable with the nav_icon color. The
        // returned value is not stored here.
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add_head),
                getResources().getColor(R.color.nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.nav_icon));
    }

    private void buildAlertDelayDialog() {
        // The flag is set before the dialog is built, so it is updated even if building or showing
        // fails.
        AppConfig.alertsDialog = 1;
        String message = getString(R.string.alert_message);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(Helper.getDialogTitleText(getActivity()))
                .setMessage(message)
                .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The close button dismisses the same dialog that the timer thread would
                        // otherwise close.
                        alertDialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void startCloseAlertDialogDelayThread() {
        // The deadline is now plus 2 × 1000 = 2000 ms.
        closeDialogDelay = System.currentTimeMillis() + (2 * 1000);
        closeDialogThread = new Thread(new CloseDialogThread());
        closeDialogThread.start();
    }

    class CloseDialogThread implements Runnable {
        @Override
        public void run() {
            // Each pass waits for the remaining time and then posts a dismissal. When a wait ends
            // at the deadline, the loop condition fails and the thread exits after a single
            // dismissal.
            while (System.currentTimeMillis() < closeDialogDelay) {
                synchronized (this) {
                    try {
                        // Math.max keeps the timeout at least 1 ms, because Object.wait(0) would
                        // wait with no timeout at all.
                        wait(Math.max(1, closeDialogDelay - System.currentTimeMillis()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dismissAlertDelayDialog();
            }
        }
    }

    private void dismissAlertDelayDialog() {
        // The dismissal is posted through the inherited handler instead of touching the dialog
        // from the worker thread.
        handler.post(new Runnable() {
            public void run() {
                alertDialog.dismiss();
            }
        });
    }

    private Fragment createMiscAlertSettingFragment(){
        Fragment fragment = new MiscAlertSetting();
        fragment.setArguments(getMiscAlertSettingParams(miscAlertModel));
        return fragment;
    }

    private Bundle getMiscAlertSettingParams(MiscAlertModel miscAlertModel){
        // The whole model is serialized with Gson and passed under the "miscAlertModel" argument
        // key, so the page receives a copy in string form.
        String miscAlertModelString = new Gson().toJson(miscAlertModel);
        Bundle bundle = new Bundle();
        bundle.putString("miscAlertModel", miscAlertModelString);
        return bundle;
    }

    private Fragment createStockSettingFragment() {
        Fragment fragment = new AlertSettingStockList();
        fragment.setArguments(getStockSettingParams(stockModelList, alertListModelList));
        return fragment;
    }

    private Bundle getStockSettingParams(ArrayList<StockModel> stockModelList, ArrayList<AlertListModel> alertListModelList) {
        // The TypeTokens give Gson the full generic list types, so each list is serialized as a
        // list of its declared element model.
        Type stockTypeList = new TypeToken<ArrayList<StockModel>>() {
        }.getType();
        Type alertListTypeList = new TypeToken<ArrayList<AlertListModel>>() {
        }.getType();
        String stockModelListString = new Gson().toJson(stockModelList, stockTypeList);
        String alertListModelListString = new Gson().toJson(alertListModelList, alertListTypeList);
        Bundle bundle = new Bundle();
        bundle.putString("stockModelList", stockModelListString);
        bundle.putString("alertListModelList", alertListModelListString);
        return bundle;
    }

    private Fragment createAdvanceAlertSetting() {
        Fragment fragment = new AdvanceAlertSetting();
        fragment.setArguments(getAdvanceAlertSettingParams(advanceAlertModelList));
        return fragment;
    }

    private Bundle getAdvanceAlertSettingParams(ArrayList<AdvanceAlertModel> advanceAlertModelList) {
        Type advanceAlertModelTypeList = new TypeToken<ArrayList<AdvanceAlertModel>>() {
        }.getType();
        String advanceAlertModelListString = new Gson().toJson(advanceAlertModelList, advanceAlertModelTypeList);
        Bundle bundle = new Bundle();
        bundle.putString("advanceAlertModelList", advanceAlertModelListString);
        return bundle;
    }

    /**
     * getItem creates each page fragment once, stores it in the matching outer field and returns
     * the stored instance on later calls.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 to 2 return null. getCount keeps the pager within 0 to 1 or 0
            // to 2.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (stockAlertSetting == null) {
                        stockAlertSetting = createStockSettingFragment();
                    }
                    fragment = stockAlertSetting;
                    break;

                case 1:
                    if (miscAlertSetting == null) {
                        miscAlertSetting = createMiscAlertSettingFragment();
                    }
                    fragment = miscAlertSetting;
                    break;

                case 2:
                    if (advanceAlertSetting == null) {
                        advanceAlertSetting = createAdvanceAlertSetting();
                    }
                    fragment = advanceAlertSetting;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // With the advance feature off the pager has two pages. This matches the advance tab
            // being hidden in init.
            return isEnableAdvanceAlert ? 3 : 2;
        }
    }

    class PagerFliper implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the add button and the header tabs in step when the user swipes between pages.
            setActiveMenuAddButton(position);
            setActiveHeaderTab(position);
        }
    }

    @Override
    public void onCloseSearchDialog() {
        // Reloads after the stock search page closes, so any stock added there appears in the
        // stock page.
        processUpdateData();
    }

    @Override
    public void onCloseScanDialog() {
        // Reloads after the scan menu closes, so advance alerts changed there are refreshed.
        processUpdateData();
    }

    /**
     * Swaps the back button for the save button. After either this method or showBackButton,
     * exactly one of the two is visible.
     */
    public void showSaveButton(){
        backBtn.setVisibility(View.GONE);
        saveBtn.setVisibility(View.VISIBLE);
    }

    public void showBackButton(){
        backBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request 402 with result 200, four boolean extras are read and passed in order to the
        // market page. The "isMarketBrief" extra defaults to true and the others to false.
        if (requestCode == 402 && resultCode == 200) {
            boolean isBursa = intent.getBooleanExtra("isMarketOpen", false);
            boolean isAiex = intent.getBooleanExtra("isMarketCloseBetween", false);
            boolean isTfex = intent.getBooleanExtra("isMarketClose", false);
            boolean isSumMode = intent.getBooleanExtra("isMarketBrief", true);
            ((MiscAlertSetting)miscAlertSetting).updateMarketSumValue(isBursa, isAiex, isTfex, isSumMode);
        }else if(requestCode == 403 && resultCode == 200){
            // For request 403 with result 200, the alert data is reloaded.
            processUpdateData();
        }
        // The superclass is called after local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
