/*
 * Screen for editing profit-loss report settings: a start month and an end month chosen on a
 * slide-up panel with a year picker and a month picker, and one account type chosen from a list of
 * rows with switches. init loads the stored settings and the account-type list from shared
 * preferences, then builds the pickers, the date labels and the rows in that order. The From and
 * To buttons set which date is being edited before narrowing the year and month ranges, which
 * keeps the start at or before the end. The panel's Done button stores the date at once; the
 * menu's done item stores the account type and returns RESULT_OK.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingModel;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingService;

public class Setting extends BaseActivity {

    /**
     * Index into dataList of the account type whose switch is on; it starts at 0, the first row.
     */
    int accountTypePosition = 0;
    ProfitLossSettingService settingService = new ProfitLossSettingService();

    private ProfitLossSettingModel settingModel;

    private TextView dateFromDisplay;
    private TextView dateToDisplay;
    private LinearLayout dateFromButton;
    private LinearLayout dateToButton;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private SlidingUpPanelLayout slidingLayout;  // for date picker
    private Button cancel,done;
    private TextView titleTextview;
    /**
     * The year range, the month range and the date saveSetting writes all depend on this flag, so
     * the date buttons set it before they rebuild the pickers.
     */
    private boolean isEditingFromDate = true; // -- from / to
    private Toolbar toolbar;   // -- on actionbar
    private LinearLayout listView,datePeriodList;

    public static final String[] monthChoiceArray = new String[]{  // default config
            "January", "February", "March", "April", "May",
            "June", "July", "August", "September",
            "October", "November", "December" };
    /**
     * Years offered, newest first; init replaces these values through initYearChoiceArray, and an
     * index into the array counts years back from the current year.
     */
    public String[] yearChoiceArray = new String[]{
      "2016", "2015", "2014"
    };

    /**
     * Moment the screen was set up; a year index is the number of years between this and a stored
     * date.
     */
    Date currDate;
    JSONArray dataList;
    /**
     * One switch per account-type row, in row order, so a row's index in dataList is also its
     * switch's index.
     */
    private List<Switch> enableSwitchList = new ArrayList<>();
    //------------------------------------------------------------- setting
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilloss_report_setting);
        init();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profitloss_report_setting_menu, menu);
        return true;
    }
    //----------------------------------------------------------------- for date picker slide up
    // slide up picker when date from/to button click
    public void onShowPickerClick() {
        // Toggles the panel, so a second tap on a date button while the panel is open closes it.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    /**
     * Order matters: the flag is set before the year range is rebuilt, and the range is rebuilt
     * before the stored date is selected, because the selection is an offset within that range.
     */
    public void onDateToButtonClick(){
        onShowPickerClick();
        isEditingFromDate = false;
        initMaxMinYearValue(yearPicker);
        initSelectPickerValue(settingModel.getEndDate());
    }
    public void onDateFromButtonClick(){
        onShowPickerClick();
        isEditingFromDate = true;
        initMaxMinYearValue(yearPicker);
        initSelectPickerValue(settingModel.getStartDate());
    }

    public void onCancelClick(){
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Stores the picked month in the model and in prefs, then refreshes both date labels from the
     * model.
     */
    public void onDoneClick(){
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        saveSetting();
        initDatePeriod();
    }
    @Override
    protected void init() {
        super.init();
        // prefs must be loaded before initExtra reads the model, and the year array and the model
        // must exist before initPicker sizes and selects the pickers; the loading dialog shown
        // here is closed at the start of initListView.
        api = new Api(this);
        currDate = Calendar.getInstance().getTime();
        prefs = getSharedPreferences(getString(R.string.config_key), Context.MODE_PRIVATE);
        Helper.showLoadingDialog(this);
        initView();
        initYearChoiceArray();
        initExtra();
        initActionBar();
        initPicker();
        initDatePeriod();
        initListView();

    }
    //----------------------------------------------------------- view
    private void initView(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (LinearLayout)findViewById(R.id.listView);
        datePeriodList = (LinearLayout)findViewById(R.id.datePeriodList);
        dateToButton = (LinearLayout)findViewById(R.id.dateToButton);
        dateFromButton = (LinearLayout)findViewById(R.id.dateFromButton);
        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        monthPicker =(NumberPicker) findViewById(R.id.monthPicker);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        titleTextview = (TextView)findViewById(R.id.titleTextview);
        dateFromDisplay = (TextView) findViewById(R.id.dateFromDisplay);
        dateToDisplay = (TextView)findViewById(R.id.dateToDisplay);
        cancel = (Button)findViewById(R.id.cancel);
        done = (Button)findViewById(R.id.done);

        // -------------------------------------------------------------------------/ events
        dateToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateToButtonClick();
            }
        });
        dateFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDateFromButtonClick();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
            onCancelClick();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onDoneClick();
            }
        });

    }
    /**
     * Builds the year list from the current year backwards, one entry for each year after 2013:
     * with the current year 11 past 2013 there are 11 entries, index 0 being the current year and
     * index 10 the year ten back.
     */
    private void initYearChoiceArray(){
        Calendar startYear = Calendar.getInstance();
        int yearbehind = startYear.get(Calendar.YEAR) - 2013;
        yearChoiceArray = new String[yearbehind];
        for (int k=0;k<yearbehind;k++) {
            yearChoiceArray[k] = Integer.toString(startYear.get(Calendar.YEAR) - k);
        }

    }
    //----------------------------------------------------------- extra
    // setting service and model ( for getting local data )
    private void initExtra(){
        // The login data is stored as JSON and parsed with Gson; the service then reads the
        // setting model from the same prefs.
        settingService.setLoginDataModel(new Gson().fromJson(prefs.getString("loginData", "NaN"), LoginDataModel.class));
        settingModel = settingService.getSettingModelFromPrefs(prefs);
        setAccountTypeJSONArrayDataFromPrefs(prefs);
    }
    //----------------------------------------------------------- picker
    // init slide up date picker when click to date form/to
    private void initPicker() {

        // No wrapping, so scrolling stops at the newest and oldest allowed year instead of jumping
        // from one to the other.
        yearPicker.setWrapSelectorWheel(false);
        initMaxMinYearValue(yearPicker);
        yearPicker.setDisplayedValues(yearChoiceArray);
        // Only user scrolling reaches this listener; a value set in code does not fire it, which
        // is why initSelectPickerValue calls upDateMonthPickerDisplay itself.
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                upDateMonthPickerDisplay(newVal);
            }
        });
        // A one-item range is set before the month names, so setDisplayedValues gets an array at
        // least as long as the range; initSelectPickerValue narrows the range afterwards.
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(0);
        monthPicker.setDisplayedValues(monthChoiceArray);
        initSelectPickerValue(settingModel.getEndDate());
    }

    // set max min value of picker which based on array of choice
    private void initMaxMinYearValue(NumberPicker numberPicker){
        int minValue = 0; // select max ( current )
        int maxValue = 0; // current year
        // Date.getYear counts from 1900, so the difference of two such values is how many years
        // back a date is, which is its index in yearChoiceArray. Editing the start allows indexes
        // from the end date's year to the oldest; editing the end allows the current year down to
        // the start date's year. Example: an end date two years back with six entries allows
        // indexes 2 to 5 for the start.
        if (isEditingFromDate) {
            Date currentDate = settingModel.getEndDate();
            minValue = currDate.getYear() - currentDate.getYear();
            maxValue = yearChoiceArray.length - 1;  // -1 cause array 0 base
        } else {
            Date currentDate = settingModel.getStartDate();
            minValue = 0;   // now
            maxValue = currDate.getYear() - currentDate.getYear();
        }
        initDisplayYearArray(minValue, maxValue);
    }
    // replace string in choice array
    private void initDisplayYearArray(int min, int max){
        // The picker shows only the slice from min to max and keeps min in its tag, so picker
        // value plus tag is again a yearChoiceArray index. Value and maximum drop to 0 before the
        // new labels go in, because NumberPicker rejects a displayed array shorter than its
        // current range; the maximum is then raised to the slice's last index.
        String[] tempArray = new String[(max - min) + 1];
        for (int i = min; i <= max; i++) {
            tempArray[i - min] = yearChoiceArray[i];
        }
        yearPicker.setTag(min);  // start position of array
        yearPicker.setValue(0);
        yearPicker.setMaxValue(0);
        yearPicker.setDisplayedValues(tempArray);
        yearPicker.setMaxValue(tempArray.length - 1);
    }
    // limit the month choices to the allowed range of the selected year
    private void upDateMonthPickerDisplay(int selectYear){
        int min, max;

        // selectYear is the picker's position, not a year. Start date in the end date's year:
        // January to the end month. End date in the start date's year: the start month up to the
        // current month at position 0, else up to December. Any other year: January to the current
        // month at position 0, else December. Example: editing the end, start in March, current
        // month June, position 0 gives min 2, max 5.
        int currMonth = Calendar.getInstance().get(Calendar.MONTH);
        Date startDate = settingModel.getStartDate();
        Date endDate = settingModel.getEndDate();

        Calendar selectDate = Calendar.getInstance();
        // The selected year is read back from the label at the picker's position.
        selectDate.set(Calendar.YEAR, Integer.valueOf(yearPicker.getDisplayedValues()[yearPicker.getValue()]));

        // Labels are cleared first so the range change in initDisplayMonthArray does not clash
        // with the previous label array.
        monthPicker.setValue(0);
        monthPicker.setDisplayedValues(null);
        monthPicker.setWrapSelectorWheel(false);


        if (isEditingFromDate && selectDate.getTime().getYear() == endDate.getYear()) {
            min = 0;
            max = endDate.getMonth();
        } else if (!isEditingFromDate && selectDate.getTime().getYear() == startDate.getYear()) {
            min = startDate.getMonth();
            if (selectYear == 0 && monthChoiceArray.length - 1 > currMonth) {
                max = currMonth;
            } else {
                max = monthChoiceArray.length - 1;
            }
        } else {
            min = 0;
            if (selectYear == 0) {
                max = currMonth;
            } else {
                max = 11;
            }
        }

        initDisplayMonthArray(min, max);

    }
    // replace string in choice array
    private void initDisplayMonthArray(int min, int max){
        // Same slicing as the year picker: the tag holds min, so picker value plus tag is the
        // 0-based calendar month.
        String[] tempArray = new String[(max - min) + 1];
        for (int i = min; i <= max; i++) {
            tempArray[i - min] = monthChoiceArray[i];
        }
        monthPicker.setTag(min);  // start position of array
        monthPicker.setValue(0);
        monthPicker.setMaxValue(0);
        monthPicker.setDisplayedValues(tempArray);
        monthPicker.setMaxValue(tempArray.length - 1);
    }
    // select value in modelSetting
    private void initSelectPickerValue(Date settingDate){
        // Years back of the given date minus the year picker's tag gives its position in the
        // current slice. The month list is rebuilt for that year before the month is set, because
        // the month position is computed from the tag that the rebuild stores.
        int defaultYear = currDate.getYear() - settingDate.getYear();

        yearPicker.setValue(defaultYear - (int)yearPicker.getTag());
        upDateMonthPickerDisplay(defaultYear - (int)yearPicker.getTag());
        try {
            monthPicker.setValue(settingDate.getMonth() - (int)monthPicker.getTag());
        } catch (Exception e) {
            monthPicker.setValue((int)monthPicker.getTag());
        }
    }
    /**
     * Reads the account-type list from prefs: with the isFromDetail extra the screen is locked to
     * landscape and the list under AccountTypeJSONArrayExcludeAll is used, otherwise the screen is
     * portrait with the list under AccountTypeJSONArray. Unparseable JSON leaves an empty list.
     */
    public void setAccountTypeJSONArrayDataFromPrefs(SharedPreferences prefs){
        dataList = new JSONArray();
        String jsonString;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("isFromDetail",false)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            jsonString = prefs.getString("AccountTypeJSONArrayExcludeAll", "[]");
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            jsonString = prefs.getString("AccountTypeJSONArray", "[]");
        }
        try {
            dataList = new JSONArray(jsonString);
        } catch (JSONException e) {
            dataList = new JSONArray();
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows and switches from dataList. The last used type id is looked up first and
     * the current id second, so the current id wins when both are found; if neither matches, the
     * previous position stays.
     */
    private void initListView(){
        Helper.closeLoadingDialog();
        listView.removeAllViews();
        enableSwitchList.clear();
        createList();
        updateAccountTypePositionFromId(settingModel.getLastAccountTypeId());
        updateAccountTypePositionFromId(settingModel.getAccountTypeId());
        setCheckedAt(accountTypePosition);
    }
    private void createList(){
        for (int i=0; i < dataList.length(); i++) {
            JSONObject jsonObj = dataList.optJSONObject(i);
            listView.addView(createRadioButton(jsonObj.optString("name")));
        }
    }
    /**
     * Sets the position to the last row whose id equals typeId, where a row without an id counts
     * as 0; if no row matches, the position is left unchanged.
     */
    private void updateAccountTypePositionFromId(int typeId){
        JSONObject accountType;
        for (int i=0; i < dataList.length(); i++) {
            accountType = dataList.optJSONObject(i);
            if (accountType.optInt("id", 0) == typeId) {
                accountTypePosition = i;
            }
        }
    }
    private void initDatePeriod(){
        dateFromDisplay.setText(settingModel.datePeriodFromDisplay());
        dateToDisplay.setText(settingModel.datePeriodToDisplay());
    }
    // create row
    private View createRadioButton( String name){
        View accountTypeRow;
        accountTypeRow = getLayoutInflater().inflate(R.layout.profilloss_report_setting_accounttyperow, null);
        TextView accountTypeName = (TextView)accountTypeRow.findViewById(R.id.title);    // -- name
        Switch isEnableSwitch = (Switch)accountTypeRow.findViewById(R.id.isEnableSwitch);    // -- switch
        // The tag is the switch count before this row's switch is added, which is the row's index
        // in dataList; onClick reads it back.
        accountTypeRow.setTag(enableSwitchList.size());
        // add event
        accountTypeRow.setOnClickListener(this);
        // set content
        accountTypeName.setText(name);

        enableSwitchList.add(isEnableSwitch);

        return accountTypeRow;
    }
    //---------------------------------------------------------------------- action bar event
    private void initActionBar(){
        //--------------------------------------------------------/ custom action bar
        setSupportActionBar(toolbar);
        titleTextview.setText("Setting");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_action_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public void onClick(View v) {
        // Tapping a row selects that account type; nothing is stored until the menu's done item.
        accountTypePosition = (int)v.getTag();
        setCheckedAt(accountTypePosition);
    }

    private void setCheckedAt(int position){
        // Every switch is turned off and only the one at position turned on, so at most one is
        // checked; a position past the list leaves none checked.
        for (int n=0;n<enableSwitchList.size();n++) {
            enableSwitchList.get(n).setChecked(false);
            if (position == n) {
                enableSwitchList.get(n).setChecked(true);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.done:
                onDone(item);
                break;
            // The back arrow closes without storing the account type and without setting
            // RESULT_OK; dates already confirmed in the panel stay stored.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    //---------------------------------------------------------------- done nav event
    private void onDone(MenuItem item){
        saveAccoutTypeSetting();
        setResultAndFinish();
    }
    private void setResultAndFinish(){
        // Returns the intent the screen was started with as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }
    //---------------------------------------------------------------- save
    // save date period setting
    private void saveSetting(){
        int itemDisplayYear = yearPicker.getValue();
        int itemDisplayMonth = monthPicker.getValue();
        // Picker positions plus the tags stored when the slices were built give the
        // yearChoiceArray index and the 0-based month.
        int year = itemDisplayYear + (int)yearPicker.getTag();
        int month = itemDisplayMonth + (int)monthPicker.getTag();

        Calendar tempDate = Calendar.getInstance();
        tempDate.set(Calendar.YEAR, Integer.valueOf(yearChoiceArray[year]));
        tempDate.set(Calendar.MONTH, month);
        // Start dates fall on day 1. For the end, day 0 of the next month is resolved by the
        // lenient Calendar to the last day of the chosen month: month 1 becomes month 2, day 0,
        // the last day of February. Fields are only resolved in getTime, so today's day of month
        // never spills into another month; the time of day is taken from now.
        if (isEditingFromDate) {
            tempDate.set(Calendar.MONTH, month);
            tempDate.set(Calendar.DAY_OF_MONTH, 1);
            settingModel.setStartDate(tempDate.getTime());
        } else {
            tempDate.set(Calendar.MONTH, month+1);
            tempDate.set(Calendar.DAY_OF_MONTH, 0);
            settingModel.setEndDate(tempDate.getTime());
        }
        settingService.putSettingDataToPrefs(prefs, settingModel);
    }
    private void saveAccoutTypeSetting(){
        // Copies the selected row's id and name into the model and stores it; if there is no row
        // at accountTypePosition, as with an empty list, nothing is stored.
        JSONObject accountType = dataList.optJSONObject(accountTypePosition);
        if (accountType == null) {
            return;
        }
        int typeId = accountType.optInt("id");
        String name = accountType.optString("name");

        settingModel.setAccountTypeId(typeId);
        settingModel.setAccountTypeName(name);

        settingService.putSettingDataToPrefs(prefs, settingModel);
    }
}
