/*
 * Settings screen for a stock chart. Each Switch turns a chart indicator on or off and writes a
 * boolean into the shared preferences file, and switching an indicator on opens a dialog whose
 * values are stored through ChartParams or as preference ints. onResume calls init, which binds
 * every view and listener and then calls process to restore switch states, checkmarks and value
 * labels from preferences; isInit stays raised during that restore so nothing is written back. The
 * parallel lists keys and swIds map a switch id to its preference key by index. indSet and skipId
 * let set1Control evict the oldest of a limited group of indicators once two are on, without
 * re-entering the listener. On exit, the settings string from ChartParams is compared with the one
 * passed in, and that comparison picks the result code.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.ChartParams;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

/**
 * The activity is its own listener: onClick handles the chart-type, finger, Fibonacci, back and
 * tab buttons, and onCheckedChanged handles every indicator switch.
 */
public class StockChartSetting extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	Button normal_setting_btn,scan_setting_btn,layout_wrapper, btnCandleStick, btnFibo,
	lineBtn, HistroBtn,HistDiffBtn,btnLine,btnOhlc,btnOneFinger, btnTwoFinger;
	
	/**
	 * Intent extras, read in init; currSettings, fromScanResult, byScanSetting, id and stockName
	 * are all taken from here.
	 */
	Bundle params;
	ImageButton btnBack;
	AlertDialog.Builder builder;
	/**
	 * Single preferences file named by config_key; it holds the indicator flags, the chart-type
	 * and finger flags and the integer periods, and edit is reassigned for every write.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	/**
	 * Built on the same preferences; it loads and saves the array-valued parameters (emaVal,
	 * smaVal, macdVal, bbVal, sstoVal, fstoVal, paraVal) and produces the settings string compared
	 * on exit.
	 */
	ChartParams cParams;
	/**
	 * The dialogs share these pickers. ema1 to ema3 serve both the EMA and SMA dialogs and are
	 * reassigned each time either dialog is built, so an OK listener reads the pickers that were
	 * inflated last.
	 */
	NumberPicker ema1, ema2, ema3, sma1, sma2, sma3, rsi1
				, macd1 , macd2, macd3, atr1 ;
	View emaNpView, smaNpView, rsiNpView, macdNpView, atrNpView;
	
	LayoutInflater inflater;
	Switch swEma, swSma, swRsi, swMacd, swVolume, swValue, swNvdr, swPe, swPbv, swObv , swBb , swAdx ,swSsto
			, swFsto , swParabolic, swWilliam,swAtr,swlgs, swEVEBITDA, swRELATIVESTRENGTH; 
	
	TextView valEma, valSma, valRsi, valMacd, valBb, valAdx, valSsto, valFsto,valParabolic, valWilliam;
	private TextView txtNvdr,txtPe,txtPbv,txtObv,txtBb,txtAdx,txtSsto,txtFsto,txtParabolic,txtWilliam, txtEvEbitda;
	
	View underline_normal,underline_scan;
	
	/**
	 * Positions in keys and swIds, for example keys.get(MACD) is "macd" and swIds.get(MACD) is the
	 * MACD switch id. Positions 5 to 18 form the block that process resets for users who fail
	 * isRealtime.
	 */
	private int EMA = 0;
	private int SMA = 1;
	private int RSI = 2;
	private int MACD = 3;
	private int VOL = 4;
	private int NVDR = 5;
	private int PE = 6;
	private int PBV = 7;
	private int OBV = 8;
	private int BB = 9;
	private int ADX = 10;
	private int SSTO = 11;
	private int FSTO = 12;
	private int PARABOLIC = 13;
	private int WILLIAM = 14;
	private int EVEBITDA = 15;
	private int RELATIVESTRENGTH = 16;
	private int FFINSTITUTION = 17;
	private int FFINDIVIDUAL = 18;
	private int FFFOREIGN = 19;
	private int FFPROPRIETARY = 20;
	private int ATR = 21;
	private int LOGSCALE = 22;
	private int VALUE = 23;
	
	/**
	 * Preference keys in the same order as swIds. set1Control and set2Control turn a switch id
	 * into a key through swIds.indexOf, so reordering one list without the other would clear the
	 * wrong preference.
	 */
	private final List<String> keys = Arrays.asList("ema", "sma","rsi","macd","vol","nvdr","pe","pbv","obv","bb","adx","ssto","fsto","parabolic","william","EVEBITDA","RELATIVESTRENGTH","ffInstitution","ffIndividual","ffForeign","ffProprietary","atr","logscale","val");
	private final List<Integer> swIds = Arrays.asList(R.id.sw_ema,R.id.sw_sma,R.id.sw_rsi,R.id.sw_macd,R.id.sw_volume,R.id.sw_nvdr,R.id.sw_pe,R.id.sw_pbv,R.id.sw_obv, R.id.sw_bb , R.id.sw_adx , R.id.sw_ssto , R.id.sw_fsto , R.id.sw_parabolic , R.id.sw_william ,R.id.sw_EvEbitda,R.id.sw_RelativeStrengthToSet
			, R.id.swFundflowInstitution, R.id.swFundflowIndividual, R.id.swFundflowForeign, R.id.swFundflowProprietary
			,R.id.sw_atr,R.id.sw_lgs
			,R.id.sw_value);

	/**
	 * Fallback parameter sets, used when nothing is stored and when a dialog field is left blank.
	 * An empty string marks an unused EMA or SMA slot, which getDispVal skips, so the EMA label
	 * starts as "14,20".
	 */
	private final String[] defValEMA= {"14", "20", ""};
	private final String[] defValSMA= {"14", "20", ""};
	private final String[] defValMACD = {"12", "26", "9"};
	private final String[] defValATR = {"14"};
	private final String[] defValBB= {"20", "2"};
	private final String[] defValSSTO= {"9", "3", "3"};
	private final String[] defValFSTO= {"9", "1", "3"};
	private final String[] defValPara = {"0.02", "0.2"};


	/**
	 * fundflowBlock is made visible only when the id extra is 1024.
	 */
	LinearLayout fundflowBlock,sw_setting_bar;
	
	private TextView txtFundflowInstitution, txtFundflowIndividual, txtFundflowForeign;
	
	Switch swFundflowInstitution, swFundflowIndividual
	, swFundflowForeign, swFundflowProprietary;
	TextView valAtr;
	EditText input1, input2, input3;
	View vLine;
	View vHisto;
	View vHistDiff;
	
	private TextView txtRelativeStrengthToSet;
	/**
	 * Set true in onPause and cleared when a child activity returns a result.
	 */
	private boolean reqPasscode = false;
	private boolean fromScanResult = false;
	/**
	 * oldbyScanSetting is the mode passed in the intent, and byScanSetting is the value put into
	 * the result intent. saveChartSettingState returns 600 whenever the two differ.
	 */
	private boolean byScanSetting = false;
	private boolean oldbyScanSetting;
	/**
	 * True while process restores switches, so the onCheckedChanged callbacks fired by setChecked
	 * write nothing and open no dialog.
	 */
	private boolean isInit = true;
	/**
	 * Id of a switch that code is unchecking, so that onCheckedChanged returns at once for it; 0
	 * means no switch is being skipped.
	 */
	private int skipId = 0;
	private int realtimeIndex = -1;
	/**
	 * Check icon, tinted in onCreate, placed at the right end of the selected chart-type or finger
	 * button.
	 */
	private Drawable checkDrawable;
	private LoginDataModel loginData;
	/**
	 * Caller's settings string, used as the baseline when deciding on exit whether anything
	 * changed.
	 */
	private String currSettings = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.screen_watch_chartsettings);

		// Views are bound in init, which runs from onResume after this method. initIconColor
		// therefore has checkDrawable ready before process first uses it.
		initIconColor();
	}
	  
	/**
	 * Runs on every resume, not only once. It re-reads the login data and extras, rebinds every
	 * view and listener, and then calls process to repaint state from preferences.
	 */
	@Override
	protected void init(){
		prefs =getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		// Login data is stored as a JSON string under "loginData". isRealtime and
		// setDisableTextColor read its realtime and scan fields.
		loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
		params = getIntent().getExtras();
		cParams = new ChartParams(this, prefs);
		// currSettings is the baseline for change detection. fromScanResult and the incoming
		// byScanSetting decide in process whether the tab bar shows and which tab starts selected.
		currSettings = params.getString("currSettings");
		fromScanResult =  params.getBoolean("fromScanResult");
		oldbyScanSetting =  params.getBoolean("byScanSetting");
		fundflowBlock = (LinearLayout)findViewById(R.id.fundflowBlock);
		layout_wrapper = (Button)findViewById(R.id.layout_wrapper);
		txtNvdr = (TextView)findViewById(R.id.txt_nvdr);
		txtPe = (TextView)findViewById(R.id.txt_pe);
		txtPbv = (TextView)findViewById(R.id.txt_pbv);
		txtObv = (TextView)findViewById(R.id.txt_obv);
		txtBb = (TextView)findViewById(R.id.txt_bb);
		txtAdx = (TextView)findViewById(R.id.txt_adx);
		txtSsto = (TextView)findViewById(R.id.txt_ssto);
		txtFsto = (TextView)findViewById(R.id.txt_fsto);
		txtParabolic = (TextView)findViewById(R.id.txt_parabolic);
		txtWilliam = (TextView)findViewById(R.id.txt_william);
		
		
		txtFundflowInstitution = (TextView)findViewById(R.id.txtFundflowInstitution);
		txtFundflowIndividual = (TextView)findViewById(R.id.txtFundflowIndividual);
		txtFundflowForeign = (TextView)findViewById(R.id.txtFundflowForeign);
		
		sw_setting_bar = (LinearLayout)findViewById(R.id.sw_setting_bar);
		normal_setting_btn = (Button)findViewById(R.id.normal_setting_btn);
		scan_setting_btn = (Button)findViewById(R.id.scan_setting_btn);
		underline_normal = findViewById(R.id.underline_normal);
		underline_scan = findViewById(R.id.underline_scan);
		
		swEma = (Switch)findViewById(R.id.sw_ema); 
		swSma = (Switch)findViewById(R.id.sw_sma); 
		swRsi = (Switch)findViewById(R.id.sw_rsi); 
		swAtr = (Switch)findViewById(R.id.sw_atr); 
		swMacd = (Switch)findViewById(R.id.sw_macd); 
		swVolume = (Switch)findViewById(R.id.sw_volume); 
		swValue = (Switch)findViewById(R.id.sw_value); 
		swNvdr = (Switch)findViewById(R.id.sw_nvdr);
		swPe = (Switch)findViewById(R.id.sw_pe); 
		swPbv = (Switch)findViewById(R.id.sw_pbv); 
		swObv = (Switch)findViewById(R.id.sw_obv); 
		swBb = (Switch)findViewById(R.id.sw_bb); 
		swAdx = (Switch)findViewById(R.id.sw_adx); 
		swSsto = (Switch)findViewById(R.id.sw_ssto); 
		swFsto = (Switch)findViewById(R.id.sw_fsto); 
		swParabolic = (Switch)findViewById(R.id.sw_parabolic); 
		swWilliam = (Switch)findViewById(R.id.sw_william); 
		swEVEBITDA =  (Switch)findViewById(R.id.sw_EvEbitda); 
		swRELATIVESTRENGTH =  (Switch)findViewById(R.id.sw_RelativeStrengthToSet);
		
		swFundflowInstitution = (Switch)findViewById(R.id.swFundflowInstitution);
		swFundflowIndividual = (Switch)findViewById(R.id.swFundflowIndividual);
		swFundflowForeign = (Switch)findViewById(R.id.swFundflowForeign);
		swFundflowProprietary = (Switch)findViewById(R.id.swFundflowProprietary);
		swlgs = (Switch)findViewById(R.id.sw_lgs);
		
		
		btnFibo = (Button)findViewById(R.id.btnFibo);
		btnCandleStick = (Button)findViewById(R.id.btnCandleStick);
		btnLine = (Button)findViewById(R.id.btnLine);
		btnOhlc = (Button)findViewById(R.id.btnOhlc);
		btnOneFinger = (Button)findViewById(R.id.btnDrawOneFinger);
		btnTwoFinger = (Button)findViewById(R.id.btnDrawTwoFinger);
		
		
	
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
				
		valEma = (TextView)findViewById(R.id.val_ema);
		valSma = (TextView)findViewById(R.id.val_sma);
		valRsi = (TextView)findViewById(R.id.val_rsi); 
		valAtr = (TextView)findViewById(R.id.val_atr);
		valMacd = (TextView)findViewById(R.id.val_macd);
		valBb = (TextView)findViewById(R.id.val_bb);
		valAdx = (TextView)findViewById(R.id.val_adx);
		valSsto = (TextView)findViewById(R.id.val_ssto);
		valFsto = (TextView)findViewById(R.id.val_fsto);
		valParabolic = (TextView)findViewById(R.id.val_parabolic);
		valWilliam = (TextView)findViewById(R.id.val_william);
		
		
		// Listeners are attached before process runs. This is why process must raise isInit before
		// its setChecked calls: otherwise each restored switch would rewrite its flag and pop up
		// its dialog.
		normal_setting_btn.setOnClickListener(this) ;
		scan_setting_btn.setOnClickListener(this) ;
		swEma.setOnCheckedChangeListener(this);
		swSma.setOnCheckedChangeListener(this);
		swRsi.setOnCheckedChangeListener(this);
		swAtr.setOnCheckedChangeListener(this);
		swMacd.setOnCheckedChangeListener(this);
		swVolume.setOnCheckedChangeListener(this);
		swValue.setOnCheckedChangeListener(this);
		swlgs.setOnCheckedChangeListener(this);
		swNvdr.setOnCheckedChangeListener(this);
		swPe.setOnCheckedChangeListener(this);
		swPbv.setOnCheckedChangeListener(this);
		swObv.setOnCheckedChangeListener(this);
		swBb.setOnCheckedChangeListener(this);
		swAdx.setOnCheckedChangeListener(this);
		swSsto.setOnCheckedChangeListener(this);
		swFsto.setOnCheckedChangeListener(this);
		swParabolic.setOnCheckedChangeListener(this);
		swWilliam.setOnCheckedChangeListener(this);
		swEVEBITDA.setOnCheckedChangeListener(this);
		swRELATIVESTRENGTH.setOnCheckedChangeListener(this);
		
		swFundflowInstitution.setOnCheckedChangeListener(this);
		swFundflowIndividual.setOnCheckedChangeListener(this);
		swFundflowForeign.setOnCheckedChangeListener(this);
		swFundflowProprietary.setOnCheckedChangeListener(this);
		
		swlgs.setOnCheckedChangeListener(this);
		
		btnFibo.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCandleStick.setOnClickListener(this);
		
		btnOneFinger.setOnClickListener(this);
		btnTwoFinger.setOnClickListener(this);
		btnOhlc.setOnClickListener(this);
		btnLine.setOnClickListener(this);
		process();
	}
	
 
	/**
	 * System back follows the same save path as btnBack, without the MixPanel call, so the caller
	 * gets 200 or 600 before the activity closes.
	 */
	@Override
	public void onBackPressed() { 
		saveChartSettingState();
			super.onBackPressed();
	}
	
	/**
	 * Sets the result and never finishes the activity itself. Result 200 means both the settings
	 * string and the scan-mode flag match what came in. Otherwise the new settings string and the
	 * stock name are sent as a Day_Timeframe_Setting event and 600 is returned. Both results carry
	 * byScanSetting as an extra.
	 */
	private void saveChartSettingState(){
		Helper.log(Log.INFO,"bysc","oldbyScanSetting : "+oldbyScanSetting+" : "+byScanSetting);
		Intent intent = new Intent();
		intent.putExtra("byScanSetting", byScanSetting);
		if(currSettings.equals(cParams.getChartParams())&&oldbyScanSetting==byScanSetting){
			setResult(200, intent);
		}else{
			Map<String, String> data = new HashMap<String, String>();
			data.put("Setting_Value", cParams.getChartParams());
			data.put("Stock_Name", params.getString("stockName"));
			
			flurry.eventSender("Day_Timeframe_Setting",  data); 
			setResult(600,intent);
		}
	}


	/**
	 * The action-bar home item uses its own codes: 102 when the settings string is unchanged and
	 * 101 otherwise, with no scan-mode comparison and no event. Any other item is consumed by
	 * returning true without any action.
	 */
	@Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
           case android.R.id.home:
   			if(currSettings.equals(cParams.getChartParams()))
				setResult(102);
   			else
				setResult(101);
			finish();
			return true;
		}
        return true;
    }

	@Override
	protected void onPause() {
		// Marks that the screen left the foreground; onActivityResult clears the flag again.
		reqPasscode = true;
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Because init runs here, every return to this screen, including from the Fibonacci
		// screen, reloads state from preferences before the base class resumes.
		init();
		super.onResume();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity has returned, so the passcode flag is cleared. Result code 400 triggers
		// the inherited reloadAppCallback.
		reqPasscode = false;
		if (resultCode == 400){
			reloadAppCallback();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
		
	/**
	 * Greys the labels of the gated indicators and the Fibonacci button whenever the realtime
	 * field is anything but "isAllow". isRealtime uses a different test that also accepts the scan
	 * fields, so the colour and the switch behaviour are decided separately.
	 */
	private void setDisableTextColor(){
		if(!loginData.getRealtime().equals("isAllow")){
			txtNvdr.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtPe.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtPbv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtObv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtBb.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtAdx.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtSsto.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtParabolic.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtWilliam.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtFundflowInstitution.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtFundflowIndividual.setTextColor(getResources().getColor(android.R.color.darker_gray));
			txtFundflowForeign.setTextColor(getResources().getColor(android.R.color.darker_gray));
			btnFibo.setTextColor(getResources().getColor(android.R.color.darker_gray));

		}
	}
	
	/**
	 * Rebuilds the screen from stored state. isInit stays true until the labels are filled, so
	 * none of the setChecked calls below writes a preference or opens a dialog.
	 */
	@Override
	protected void process() {	
		setDisableTextColor();
		isInit = true;
		Helper.log(Log.INFO,"HPHSP",fromScanResult+" + "+Helper.paramsCtrlForScan.hasSpecialParam);
		// Tabs appear only when the screen comes from a scan result whose parameters carry special
		// values; the tab matching the incoming mode is selected, and choosing the scan tab shows
		// layout_wrapper. In every other case the bar is hidden, usedSpeciaParam is cleared and
		// layout_wrapper is hidden.
		if(fromScanResult&&Helper.paramsCtrlForScan.hasSpecialParam){
			if(!oldbyScanSetting){
				switchSetting(R.id.normal_setting_btn);
			}else{
				switchSetting(R.id.scan_setting_btn);
			}
		}else{
			Helper.paramsCtrlForScan.usedSpeciaParam =false;
			sw_setting_bar.setVisibility(View.GONE);
			setAllSwitchEnable(true);
		}
		if (params != null){
			int id = params.getInt("id");
			// Only id 1024 reveals the fund-flow block; any other id leaves its visibility as the
			// layout set it.
			if (id == 1024) {
				fundflowBlock.setVisibility(View.VISIBLE);
			}
		}
			
		// indSet is rebuilt on each pass in the order of the checks below. EMA, SMA, BB, Parabolic
		// and log scale are never added because their switches do not go through set1Control.
		// Switches are only set on here, never off.
		indSet.clear();
		if (prefs.getBoolean(keys.get(EMA),false)) swEma.setChecked(true);
		if (prefs.getBoolean(keys.get(SMA), false)) swSma.setChecked(true);
		if (prefs.getBoolean(keys.get(RSI), false)) {swRsi.setChecked(true);indSet.add(swRsi.getId());}
		if (prefs.getBoolean(keys.get(MACD), false)) {swMacd.setChecked(true);indSet.add(swMacd.getId());}
		if (prefs.getBoolean(keys.get(VOL), false)) {swVolume.setChecked(true);indSet.add(swVolume.getId());}
		if (prefs.getBoolean(keys.get(VALUE), false)) {swValue.setChecked(true);indSet.add(swValue.getId());}
		if (prefs.getBoolean(keys.get(ATR), false)) {swAtr.setChecked(true);indSet.add(swAtr.getId());}
		// Gated indicators are restored only for users who pass isRealtime. For other users the
		// loop writes false to positions 5 through 18 (nvdr to ffIndividual), so those flags are
		// also off in storage.
		if (isRealtime()) {
			if (prefs.getBoolean(keys.get(NVDR), false)) {swNvdr.setChecked(true);indSet.add(swNvdr.getId());}
			if (prefs.getBoolean(keys.get(PE), false)) {swPe.setChecked(true);indSet.add(swPe.getId());}
			if (prefs.getBoolean(keys.get(PBV), false)) {swPbv.setChecked(true);indSet.add(swPbv.getId());}
			if (prefs.getBoolean(keys.get(OBV), false)) {swObv.setChecked(true);indSet.add(swObv.getId());}
			if (prefs.getBoolean(keys.get(BB), false)) swBb.setChecked(true);
			if (prefs.getBoolean(keys.get(ADX), false)) {swAdx.setChecked(true);indSet.add(swAdx.getId());}
			if (prefs.getBoolean(keys.get(SSTO), false)) {swSsto.setChecked(true);indSet.add(swSsto.getId());}
			if (prefs.getBoolean(keys.get(FSTO), false)) {swFsto.setChecked(true);indSet.add(swFsto.getId());}
			if (prefs.getBoolean(keys.get(PARABOLIC), false)) swParabolic.setChecked(true);
			if (prefs.getBoolean(keys.get(WILLIAM), false)) {swWilliam.setChecked(true);indSet.add(swWilliam.getId());}
			if (prefs.getBoolean(keys.get(EVEBITDA), false)) {swEVEBITDA.setChecked(true);indSet.add(swEVEBITDA.getId());}
			if (prefs.getBoolean(keys.get(RELATIVESTRENGTH), false)) {swRELATIVESTRENGTH.setChecked(true);indSet.add(swRELATIVESTRENGTH.getId());}
			if (prefs.getBoolean(keys.get(FFINSTITUTION), false)) {swFundflowInstitution.setChecked(true);indSet.add(swFundflowInstitution.getId());}
			if (prefs.getBoolean(keys.get(FFINDIVIDUAL), false)) {swFundflowIndividual.setChecked(true);indSet.add(swFundflowIndividual.getId());}
			if (prefs.getBoolean(keys.get(FFFOREIGN), false)) {swFundflowForeign.setChecked(true);indSet.add(swFundflowForeign.getId());}
			if (prefs.getBoolean(keys.get(FFPROPRIETARY), false)) {swFundflowProprietary.setChecked(true);indSet.add(swFundflowProprietary.getId());}
			if (prefs.getBoolean(keys.get(LOGSCALE), false)) swlgs.setChecked(true);
		}else{
			for (int i=5;i<=18;i++){
				setPrefByKey(keys.get(i), false);
			}
		}
		// The line flag wins over ohlc, and candlestick is the fallback when neither flag is set,
		// so fresh preferences show candlestick checked.
		if(prefs.getBoolean("line", false)){
			btnLine.setCompoundDrawablesWithIntrinsicBounds (null, null,checkDrawable, null);
			btnCandleStick.setCompoundDrawablesWithIntrinsicBounds (null, null,null, null);
			btnOhlc.setCompoundDrawablesWithIntrinsicBounds  (null, null,null, null);			
		}else if(prefs.getBoolean("ohlc", false)){
			btnLine.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
			btnCandleStick.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
			btnOhlc.setCompoundDrawablesWithIntrinsicBounds(null, null,checkDrawable, null);			
		}else{
			btnLine.setCompoundDrawablesWithIntrinsicBounds (null, null,null, null);
			btnCandleStick.setCompoundDrawablesWithIntrinsicBounds (null, null,checkDrawable, null);
			btnOhlc.setCompoundDrawablesWithIntrinsicBounds  (null, null,null, null);
		}
		// oneFinger defaults to true. Only the two-finger case changes icons here; in the default
		// case the button icons are left as they are.
		if(!prefs.getBoolean("oneFinger", true)){
			btnTwoFinger.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
			btnOneFinger.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);		
		}
		
		// Array parameters go through getDispVal. EMA and SMA drop zero or blank slots, so the
		// default {"14","20",""} shows "14,20", while MACD, BB and the stochastics keep every
		// non-blank entry. RSI, ATR and ADX are single ints that default to 14.
		valEma.setText(getDispVal(cParams.loadArray("emaVal", defValEMA), true));
		valSma.setText(getDispVal(cParams.loadArray("smaVal", defValSMA), true));
		valRsi.setText("" + prefs.getInt("rsiVal", 14));
		valAtr.setText("" + prefs.getInt("atrVal", 14));
		valMacd.setText(getDispVal(cParams.loadArray("macdVal", defValMACD), false));
		valBb.setText(getDispVal(cParams.loadArray("bbVal", defValBB), false));
		valAdx.setText("" + prefs.getInt("adxVal", 14));
		valSsto.setText(getDispVal(cParams.loadArray("sstoVal", defValSSTO), false));
		valFsto.setText(getDispVal(cParams.loadArray("fstoVal", defValFSTO), false));
		valParabolic.setText(getDispVal(cParams.loadArray("paraVal", defValPara), false));
		// Restore is finished, so user toggles from now on write preferences; inspectPref logs the
		// resulting flags.
		isInit = false;
		inspectPref();
	}
	
	/**
	 * Builds checkDrawable, the check icon tinted with inbox_list_ic, which is reused as every
	 * chart-type and finger checkmark.
	 */
	private void initIconColor() {

		Drawable back = getResources().getDrawable(R.drawable.ic_action_back);
		Helper.getColorDrawable(back, getResources().getColor(
				R.color.nav_icon));
		checkDrawable = Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_checked), getResources().getColor(
				R.color.inbox_list_ic));
	}
	
	/**
	 * True when at least one of the realtime, scanGold or scanSilver fields is anything other than
	 * "isDenied". For example, realtime "isDenied" with scanGold "isAllow" gives true. It gates
	 * the premium switches and the Fibonacci button.
	 */
	private boolean isRealtime(){
		return !loginData.getRealtime().equals("isDenied")||
				!loginData.getScanGold().equals("isDenied")||
				!loginData.getScanSilver().equals("isDenied");
		
	}
	
	
	/**
	 * Each case writes the switch's flag and, when the switch turns on, opens that indicator's
	 * parameter dialog; cases that call set1Control apply the two-slot limit first. Gated switches
	 * are forced back off for users who fail isRealtime, and the upgrade dialog is shown.
	 * inspectPref then logs every flag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// skipId marks a switch that is being unchecked programmatically
		if(button.getId()==skipId) return;
		if (!isInit){
			switch(button.getId()){
				case R.id.sw_ema : 					
					Helper.log(Log.INFO,"4", "EMA : " + "");
					setPrefByKey(keys.get(EMA), isChecked);
					if (isChecked) 
						pickEma().show();
					break;
				case R.id.sw_sma : 
					setPrefByKey(keys.get(SMA), isChecked);
					if (isChecked)  pickSma().show();
					break;
				case R.id.sw_rsi : 
					// set1Control runs first because it may switch off an older indicator and
					// clear that indicator's flag before this switch's own flag is written.
					set1Control(button,isChecked);
					setPrefByKey(keys.get(RSI), isChecked);
					if (isChecked) 	pickRSI().show();
					break;
				case R.id.sw_atr :
					set1Control(button,isChecked);
					setPrefByKey(keys.get(ATR), isChecked);
					if (isChecked) 	pickATR().show();
					break;
				case R.id.sw_macd : 
					set1Control(button,isChecked);
					setPrefByKey(keys.get(MACD), isChecked);
					if (isChecked)  pickMACD().show();
					break;
				case R.id.sw_volume : 
					set1Control(button,isChecked);
					setPrefByKey(keys.get(VOL), isChecked);					
					break;
				case R.id.sw_value : 
					set1Control(button,isChecked);
					setPrefByKey(keys.get(VALUE), isChecked);					
					break;
				case R.id.sw_nvdr : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(NVDR), isChecked);	
					}else{
						// setChecked(false) fires this listener again synchronously with isChecked
						// false. The nested pass takes this same branch, so no NVDR flag is
						// written for these users.
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.sw_pe : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(PE), isChecked);	
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.sw_pbv : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(PBV), isChecked);	
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.sw_obv : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(OBV), isChecked);	
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					
					break;
				// BB and Parabolic skip set1Control, so they neither count toward the two-slot
				// limit nor enter indSet.
				case R.id.sw_bb : 
					if(isRealtime()){
						setPrefByKey(keys.get(BB), isChecked);	
						if (isChecked) pickBB().show(); 
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.sw_adx : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(ADX), isChecked);	
						if (isChecked) pickADX().show();
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;	
				case R.id.sw_ssto : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(SSTO), isChecked);	
						if (isChecked) pickSSTO().show();
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;	
				case R.id.sw_fsto : 
					set1Control(button,isChecked);
					setPrefByKey(keys.get(FSTO), isChecked);	
					if (isChecked) pickFSTO().show();
					break;	
				case R.id.sw_parabolic : 
					if(isRealtime()){
						setPrefByKey(keys.get(PARABOLIC), isChecked);	
						if (isChecked) pickParabolic().show();
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;	
				case R.id.sw_william : 
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(WILLIAM), isChecked);	
						if (isChecked) pickWilliam().show();
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;	
				case R.id.sw_EvEbitda:
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(EVEBITDA), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.sw_RelativeStrengthToSet:
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(RELATIVESTRENGTH), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				// Turning log scale on calls set2Control, which switches off the switches at swIds
				// positions 15 to 18 and clears their flags. Turning it off affects nothing else.
				case R.id.sw_lgs: 
					if(isRealtime()){
						set2Control(button,isChecked);
						setPrefByKey(keys.get(LOGSCALE), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.swFundflowInstitution:
					if(isRealtime()){
	
					set1Control(button,isChecked);
						setPrefByKey(keys.get(FFINSTITUTION), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.swFundflowIndividual:
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(FFINDIVIDUAL), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.swFundflowForeign:
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(FFFOREIGN), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;
				case R.id.swFundflowProprietary:
					if(isRealtime()){
						set1Control(button,isChecked);
						setPrefByKey(keys.get(FFPROPRIETARY), isChecked);
					}else{
						button.setChecked(false);
						initUpgradeDialog();
					}
					break;

				default:
					break;				
			}
			
			// Logged after every handled toggle so the stored flags can be checked in logcat.
			inspectPref();
		}
	}

	/**
	 * Debug aid only: logs skipId and every flag in keys order and writes nothing.
	 */
	private void inspectPref(){	
		for (int i = 0; i < keys.size(); i++)
			Log.d("inspectPref", (""+skipId)+", ["+keys.get(i)+"] : "+prefs.getBoolean(keys.get(i), false));
	}
	
	/**
	 * Moves the underline to the tapped tab. Only the normal tab sets enable to true; the scan id
	 * leaves it false, which makes layout_wrapper visible.
	 */
	private void switchSetting(int id){
		boolean enable = false;
		switch(id){
			case R.id.normal_setting_btn:
				underline_normal.setVisibility(View.VISIBLE);
				underline_scan.setVisibility(View.INVISIBLE);
				enable = true;
				break;
			case R.id.scan_setting_btn:
				underline_normal.setVisibility(View.INVISIBLE);
				underline_scan.setVisibility(View.VISIBLE);
				break;

		}
		setAllSwitchEnable(enable);
	}
	
	/**
	 * No switch is toggled individually here; enabling only hides layout_wrapper, and disabling
	 * only shows it.
	 */
	private void setAllSwitchEnable(boolean enable){
		if(enable)
			layout_wrapper.setVisibility(View.GONE);
		else
			layout_wrapper.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Opens the Fibonacci settings with request code 200 for users who pass isRealtime.
			// When that screen closes, onResume reloads this screen's state.
			case R.id.btnFibo:
				if(isRealtime()){
					Intent intent = new Intent(this, StockChartSettingFibo.class); 
					startActivityForResult(intent, 200); 
				}else{
						initUpgradeDialog();
				}
				break;
			case R.id.btnBack:
				// The analytics call runs first, and then the result is set before finish. The
				// stock name defaults to "" when the extra is missing.
				MixPanelUtil.getInstance().sendIndicator(StockChartSetting.this, params.getString("stockName", ""));
				saveChartSettingState();
				finish();
				break;
			case R.id.normal_setting_btn:
			case R.id.scan_setting_btn:
				switchSetting(v.getId());
				break;
			// The three chart-type flags are written so that exactly one is true, and the check
			// icons are updated to match. process reads them back, checking line first and then
			// ohlc.
			case R.id.btnCandleStick :
				setPrefByKey("line", false);
				setPrefByKey("candlestick", true);
				setPrefByKey("ohlc", false);
				btnLine.setCompoundDrawablesWithIntrinsicBounds (null, null,null, null);
				btnCandleStick.setCompoundDrawablesWithIntrinsicBounds (null, null,checkDrawable, null);
				btnOhlc.setCompoundDrawablesWithIntrinsicBounds  (null, null,null, null);
				break;
			case R.id.btnLine :
				setPrefByKey("line", true);
				setPrefByKey("candlestick", false);
				setPrefByKey("ohlc", false);
				btnLine.setCompoundDrawablesWithIntrinsicBounds (null, null,checkDrawable, null);
				btnCandleStick.setCompoundDrawablesWithIntrinsicBounds (null, null,null, null);
				btnOhlc.setCompoundDrawablesWithIntrinsicBounds  (null, null,null, null);
				break;
			case R.id.btnOhlc :
				setPrefByKey("line", false);
				setPrefByKey("candlestick", false);
				setPrefByKey("ohlc", true);
				btnLine.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
				btnCandleStick.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
				btnOhlc.setCompoundDrawablesWithIntrinsicBounds(null, null,checkDrawable, null);	
				break;
			// The two finger flags are always written as opposites, and only the chosen button
			// keeps the check icon.
			case R.id.btnDrawOneFinger:
				setDrawFingerByKey("oneFinger", true);
				setDrawFingerByKey("twoFinger", false);
				btnTwoFinger.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				btnOneFinger.setCompoundDrawablesWithIntrinsicBounds(null,null,checkDrawable,null);
				break;
			case R.id.btnDrawTwoFinger:
				setDrawFingerByKey("oneFinger", false);
				setDrawFingerByKey("twoFinger", true);
				btnOneFinger.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
				btnTwoFinger.setCompoundDrawablesWithIntrinsicBounds(null,null,checkDrawable,null);
				break;
			default:
				break;
		}
	} 
		
	/**
	 * commit writes synchronously, so the flag is in storage before the caller continues.
	 */
	private void setPrefByKey(String key, boolean isActive) {
		Log.i("setPrefByKey", "Key : " + key + ", Active : " + isActive);
		edit = prefs.edit();
		edit.putBoolean(key, isActive);
		edit.commit();
	}
	
	/**
	 * Same write as setPrefByKey without the log line, used only for the finger flags.
	 */
	private void setDrawFingerByKey(String key, boolean isActive) {
		edit = prefs.edit();
		edit.putBoolean(key, isActive);
		edit.commit();
	}
		
	/**
	 * Switch ids of the indicators under the two-slot limit, oldest first. set1Control evicts
	 * index 0, and process rebuilds the list from stored flags.
	 */
	List<Integer> indSet = new ArrayList<Integer>();
	
	// keeps at most two of these indicators active; enabling a third turns off the oldest
	private void set1Control(CompoundButton button,boolean isChecked){
		Log.d("Arrays pre", indSet.toString() );
		// Checking a switch that is already in the list changes nothing. Unchecking removes the
		// switch from wherever it sits.
		if (isChecked) {
		    if (indSet.indexOf(button.getId()) < 0) {
		        Log.d("Size", "" + (indSet.size()));
		        if ((indSet.size()) < 2) {
		            indSet.add(button.getId());    
		        }else{
		        	// Example: indSet is [rsi, macd] and volume turns on. skipId takes the rsi id,
		        	// so the setChecked(false) below returns early in onCheckedChanged. The "rsi"
		        	// flag is cleared through swIds.indexOf, rsi is removed and volume appended,
		        	// giving [macd, volume]. skipId must be set before setChecked because the
		        	// listener runs inside that call.
		        	skipId = indSet.get(0);
		        	Switch sw = (Switch) findViewById(indSet.get(0));
		        	sw.setChecked(false);
		        	setPrefByKey(keys.get(swIds.indexOf(indSet.get(0))), false);
		            indSet.remove(0);
		            indSet.add(button.getId()); 
		            // Reset so later callbacks from the evicted switch are handled normally.
		            skipId = 0;
		        }
		        
		    }
		} else {
		    int jj=indSet.indexOf(button.getId());
		    if (jj > -1) {
		        indSet.remove(jj);        
		    }
		}
		Log.d("Setting List" , indSet.toString());
	}
	
	/**
	 * Used only by the log-scale switch; indSet is not changed here.
	 */
	private void set2Control(CompoundButton button,boolean isChecked){
		if (isChecked) {
			// Positions 15 to 18 of swIds are sw_EvEbitda, sw_RelativeStrengthToSet,
			// swFundflowInstitution and swFundflowIndividual. Each one except the tapped switch is
			// forced off under skipId and has its flag written false. swIds.indexOf(swIds.get(i))
			// equals i because the ids are distinct.
			for (int i=15;i<=18;i++){
				if(swIds.get(i)==button.getId())continue;
				skipId = swIds.get(i);
				Switch sw = (Switch) findViewById(swIds.get(i));
	        	sw.setChecked(false);
	        	setPrefByKey(keys.get(swIds.indexOf(swIds.get(i))), false);
	        	skipId = 0;
			}
		}
		Log.d("Setting List" , indSet.toString());
	}
		
	/**
	 * Builds the EMA dialog without showing it; the caller calls show. Three pickers run from 0 to
	 * 200 without wrapping and are seeded from emaVal.
	 */
	private AlertDialog pickEma() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		emaNpView = inflater.inflate(R.layout.number_picker_ema, null);
		ema1 = (NumberPicker)emaNpView.findViewById(R.id.np);
		ema1.setMaxValue(200);
		ema1.setMinValue(0); 
		ema1.setWrapSelectorWheel(false);
		
		ema2 = (NumberPicker)emaNpView.findViewById(R.id.np2);
		ema2.setMaxValue(200);
		ema2.setMinValue(0);
		ema2.setWrapSelectorWheel(false);
		
		ema3 = (NumberPicker)emaNpView.findViewById(R.id.np3);
		ema3.setMaxValue(200);
		ema3.setMinValue(0);
		ema3.setWrapSelectorWheel(false);
		
		String[] val;
		
		val = cParams.loadArray("emaVal", defValEMA);
		
		// A blank stored slot, such as the third default entry, is shown as 0 on the picker.
		ema1.setValue(val[0].equals("") ? 0 : Integer.parseInt(val[0]));
		ema2.setValue(val[1].equals("") ? 0 : Integer.parseInt(val[1]));
		ema3.setValue(val[2].equals("") ? 0 : Integer.parseInt(val[2]));
		
		builder = new AlertDialog.Builder(this);
		builder.setTitle("EMA vol")   
		.setView(emaNpView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener () {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clearFocus makes each picker take any number still being typed into its text
				// field before getValue is read.
				ema1.clearFocus();
				ema2.clearFocus();
				ema3.clearFocus();
			    // All three values are saved, zeros included, and only the label drops zeros. For
			    // example, 14, 0, 50 saves {"14","0","50"} and shows "14,50"; three zeros show an
			    // empty label.
			    String[] val = {ema1.getValue()+"",ema2.getValue()+"",ema3.getValue()+""};
				String strval = "";
				if (Integer.parseInt(val[0]) > 0) strval += val[0] + ",";
				if (Integer.parseInt(val[1]) > 0) strval += val[1] + ",";
				if (Integer.parseInt(val[2]) > 0) strval += val[2] + ",";
				cParams.saveArray(val, "emaVal");
				valEma.setText(strval.length() > 0 ? strval.subSequence(0, strval.length()-1) : "");
			}	
		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener () {
			 		// Cancel only dismisses the dialog. Unlike the ATR, BB and other text dialogs,
			 		// it leaves the EMA switch on.
			 		@Override
			 		public void onClick(DialogInterface dialog, int which) {
			         
			 		}       
				});
		return builder.create();
	} 
	
	/**
	 * Same dialog as pickEma, on the same layout and the same ema1 to ema3 fields, but it reads
	 * and writes smaVal and the SMA label.
	 */
	private AlertDialog pickSma() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		smaNpView = inflater.inflate(R.layout.number_picker_ema, null);
		ema1 = (NumberPicker)smaNpView.findViewById(R.id.np);
		ema1.setMaxValue(200);
		ema1.setMinValue(0);
		ema1.setWrapSelectorWheel(false);
		
		ema2 = (NumberPicker)smaNpView.findViewById(R.id.np2);
		ema2.setMaxValue(200);
		ema2.setMinValue(0);
		ema2.setWrapSelectorWheel(false);
		
		ema3 = (NumberPicker)smaNpView.findViewById(R.id.np3);
		ema3.setMaxValue(200);
		ema3.setMinValue(0);
		ema3.setWrapSelectorWheel(false);
		
		String[] val;
		
		val = cParams.loadArray("smaVal", defValSMA);
		
		ema1.setValue(val[0].equals("") ? 0 : Integer.parseInt(val[0]));
		ema2.setValue(val[1].equals("") ? 0 : Integer.parseInt(val[1]));
		ema3.setValue(val[2].equals("") ? 0 : Integer.parseInt(val[2]));
		
		builder = new AlertDialog.Builder(this);
		builder.setTitle("SMA vol")   
		.setView(smaNpView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener () {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ema1.clearFocus();
				ema2.clearFocus();
				ema3.clearFocus();
			    String[] val = {ema1.getValue()+"",ema2.getValue()+"",ema3.getValue()+""};
				String strval = "";
				if (Integer.parseInt(val[0]) > 0) strval += val[0] + ",";
				if (Integer.parseInt(val[1]) > 0) strval += val[1] + ",";
				if (Integer.parseInt(val[2]) > 0) strval += val[2] + ",";
				cParams.saveArray(val, "smaVal");
				valSma.setText(strval.length() > 0 ? strval.subSequence(0, strval.length()-1) : "");
			}	
		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener () {
			 		@Override
			 		public void onClick(DialogInterface dialog, int which) {
			         
			 		}       
				});

		return builder.create();
	} 
	
	
	/**
	 * Single picker from 0 to 200, seeded from rsiVal (default 14). OK stores the value as an int;
	 * cancel leaves the switch on.
	 */
	private AlertDialog pickRSI() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rsiNpView = inflater.inflate(R.layout.number_picker_rsi, null);
		rsi1 = (NumberPicker)rsiNpView.findViewById(R.id.np);
		rsi1.setMaxValue(200);
		rsi1.setMinValue(0);
		rsi1.setWrapSelectorWheel(false);
		
		rsi1.setValue(prefs.getInt("rsiVal", 14));
		builder = new AlertDialog.Builder(this);
		builder.setTitle("RSI vol")   
		.setView(rsiNpView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener () {

			@Override
			public void onClick(DialogInterface dialog, int which) {	
				rsi1.clearFocus();
				edit = prefs.edit();
				edit.putInt("rsiVal",rsi1.getValue());
				edit.commit();
				valRsi.setText(rsi1.getValue()+"");
			}	
		})
		.setNegativeButton("cancel", new DialogInterface.OnClickListener () {
			 		@Override
			 		public void onClick(DialogInterface dialog, int which) {     
			 		}       
				});
		return builder.create();
		}
	
	/**
	 * Text entry instead of a picker. OK stores atrVal and falls back to 14 both for a blank field
	 * and for text that does not parse, so "abc" saves 14.
	 */
	private AlertDialog pickATR() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_atr, null);
        input1 = (EditText) dialogView.findViewById(R.id.periods);
        int period = prefs.getInt("atrVal", 14);
        input1.setText(period+"");
        builder.setView(dialogView) 
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   String sPeriod = (input1.getText().toString().trim().equals("")) ? "14" : input1.getText().toString().trim();
                	   int period = 14;
                	   try{
                		   period = Integer.parseInt(sPeriod);
                	   }catch(Exception e){
                		   
                	   }
                	   edit = prefs.edit();
                	   edit.putInt("atrVal", period);
                	   edit.commit();
                	   valAtr.setText(period+"");
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Toggles the switch back off, which runs onCheckedChanged with false: the
                       // atr flag is cleared and the switch leaves indSet.
                       swAtr.performClick();
                   }
               });      
        return builder.create();
    }
	
	/**
	 * Three pickers hold the MACD periods, and three buttons pick the draw style stored in
	 * macdType: 10 for the line button, 20 for the hist button and 11 for the third button.
	 */
	private AlertDialog pickMACD() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		macdNpView = inflater.inflate(R.layout.number_picker_macd, null);
		macd1 = (NumberPicker)macdNpView.findViewById(R.id.np);
		macd1.setMaxValue(200);
		macd1.setMinValue(0);
		macd1.setWrapSelectorWheel(false);
		
		macd2 = (NumberPicker)macdNpView.findViewById(R.id.np2);
		macd2.setMaxValue(200);
		macd2.setMinValue(0);
		macd2.setWrapSelectorWheel(false);
		
		macd3 = (NumberPicker)macdNpView.findViewById(R.id.np3);
		macd3.setMaxValue(200);
		macd3.setMinValue(0);
		macd3.setWrapSelectorWheel(false);
		
		lineBtn = (Button)macdNpView.findViewById(R.id.line_btn);
        HistroBtn = (Button)macdNpView.findViewById(R.id.hist_btn);
		HistDiffBtn = (Button)macdNpView.findViewById(R.id.histdiff_btn);
		vLine = macdNpView.findViewById(R.id.underline_line);
		vHisto = macdNpView.findViewById(R.id.underline_hist);
		vHistDiff = macdNpView.findViewById(R.id.underline_histdiff);
		

		// macdType defaults to 10, so with nothing stored the line button is highlighted. Any
		// stored value other than 10 or 20 highlights the third button.
		if (prefs.getInt("macdType", 10) == 10) {
			lineBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_light)); 
			HistroBtn.setTextColor(getResources().getColor(android.R.color.darker_gray)); 
			HistDiffBtn.setTextColor(getResources().getColor(android.R.color.darker_gray)); 
			vLine.setVisibility(View.VISIBLE);
			vHisto.setVisibility(View.INVISIBLE);
			vHistDiff.setVisibility(View.INVISIBLE);
		} else if (prefs.getInt("macdType", 10) == 20){
			lineBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
			HistroBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_light)); 
			HistDiffBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
			vLine.setVisibility(View.INVISIBLE);
			vHisto.setVisibility(View.VISIBLE);
			vHistDiff.setVisibility(View.INVISIBLE);
		} else{
			lineBtn.setTextColor(getResources().getColor(android.R.color.darker_gray)); 
			HistroBtn.setTextColor(getResources().getColor(android.R.color.darker_gray)); 
			HistDiffBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
			vLine.setVisibility(View.INVISIBLE);
			vHisto.setVisibility(View.INVISIBLE);
			vHistDiff.setVisibility(View.VISIBLE);
		}
		String[] val;
		
		// Unlike the EMA dialog, there is no blank check here; each stored slot is passed directly
		// to parseInt.
		val = cParams.loadArray("macdVal", new String[]{"12", "26", "9"});
		
		macd1.setValue(Integer.parseInt(val[0]));
		macd2.setValue(Integer.parseInt(val[1]));
		macd3.setValue(Integer.parseInt(val[2]));
		lineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {	
				lineBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_light)); 
				HistroBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
				HistDiffBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
				// Style buttons commit macdType immediately, so the choice is kept even if the
				// dialog is then cancelled.
				edit = prefs.edit();
				edit.putInt("macdType",10);
				edit.commit();
				vLine.setVisibility(View.VISIBLE);
				vHisto.setVisibility(View.INVISIBLE);
				vHistDiff.setVisibility(View.INVISIBLE);
			}
		});
        HistroBtn.setOnClickListener(new View.OnClickListener() {	    
			@Override
			public void onClick(View arg0) {
	        lineBtn.setTextColor(getResources().getColor(android.R.color.darker_gray)); 
	        HistroBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
	        HistDiffBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
	        edit = prefs.edit();
	        edit.putInt("macdType",20);
	        edit.commit();
	        vLine.setVisibility(View.INVISIBLE);
			vHisto.setVisibility(View.VISIBLE);
			vHistDiff.setVisibility(View.INVISIBLE);
			}
		});
        
        HistDiffBtn.setOnClickListener(new View.OnClickListener() {	        	    
			@Override
			public void onClick(View arg0) {
				lineBtn.setTextColor(getResources().getColor(android.R.color.darker_gray)); 
				HistroBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
			    HistDiffBtn.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
			    edit = prefs.edit();
			    edit.putInt("macdType",11);
			    edit.commit();
			    vLine.setVisibility(View.INVISIBLE);
				vHisto.setVisibility(View.INVISIBLE);
				vHistDiff.setVisibility(View.VISIBLE);
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setView(macdNpView)
		.setPositiveButton("OK", new DialogInterface.OnClickListener () {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				macd1.clearFocus();
				macd2.clearFocus();
				macd3.clearFocus();
			    // Saves all three values; the label drops zero entries in the same way as the EMA
			    // dialog. dialog.cancel dismisses the dialog.
			    String[] val = {macd1.getValue()+"",macd2.getValue()+"",macd3.getValue()+""};
				String strval = "";
				if (Integer.parseInt(val[0]) > 0) strval += val[0] + ",";
				if (Integer.parseInt(val[1]) > 0) strval += val[1] + ",";
				if (Integer.parseInt(val[2]) > 0) strval += val[2] + ",";
				cParams.saveArray(val, "macdVal");
				valMacd.setText(strval.length() > 0 ? strval.substring(0, strval.length()-1) : "");
				dialog.cancel();
			}	
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setNeutralButton("Default", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restores the periods 12, 26 and 9, showing "12,26,9"; macdType is left
				// unchanged.
				cParams.saveArray(defValMACD, "macdVal");
				valMacd.setText(getDispVal(defValMACD, false));
				dialog.cancel();
			}
		});
		return builder.create();
	} 
	
	/**
	 * Two text fields, periods and std_deviation, are seeded from bbVal. OK keeps the typed
	 * strings unparsed and replaces a blank field with its default, so blank and "2.5" save
	 * {"20","2.5"} and show "20,2.5".
	 */
	private AlertDialog pickBB() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_bb, null);
		input1 = (EditText) dialogView.findViewById(R.id.periods);
		input2 = (EditText) dialogView.findViewById(R.id.std_deviation);
		String[] val = cParams.loadArray("bbVal", defValBB);
		
		input1.setText(val[0]);
		input2.setText(val[1]);
        builder.setView(dialogView)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	  String[] val = {(input1.getText().toString().trim().equals("")) ? defValBB[0] : input1.getText().toString().trim()
                			    , (input2.getText().toString().trim().equals("")) ? defValBB[1] : input2.getText().toString().trim()};
                	  cParams.saveArray(val, "bbVal");
                	  valBb.setText(getDispVal(val, false));
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Toggles BB back off; since BB is outside the two-slot limit, only its
                       // flag changes.
                       swBb.performClick();
                   }
               });      
        return builder.create();
    }
	
	/**
	 * Blank input saves 14. Other text goes straight to Integer.parseInt, and the label shows the
	 * trimmed text as typed.
	 */
	private AlertDialog pickADX() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_adx, null);
		input1 = (EditText) dialogView.findViewById(R.id.periods);
		int period = prefs.getInt("adxVal", 14);
		input1.setText(period+"");
        builder.setView(dialogView)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	  String sPeriod = (input1.getText().toString().trim().equals("")) ? "14" : input1.getText().toString().trim();
                      SharedPreferences.Editor edit = prefs.edit();
					  edit.putInt("adxVal", Integer.parseInt(sPeriod));
					  edit.commit();
					  valAdx.setText(sPeriod);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Cancel turns ADX back off, which clears its flag and removes it from
                       // indSet.
                       swAdx.performClick();
                   }
               });      
        return builder.create();
	}

	/**
	 * Three fields (kp_periods, kp_slowing, dp_periods) are seeded from sstoVal. Blank fields fall
	 * back to defValSSTO entry by entry, so "9", blank, "5" saves {"9","3","5"}.
	 */
	private AlertDialog pickSSTO() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_ssto, null);
		input1 = (EditText) dialogView.findViewById(R.id.kp_periods);
		input2 = (EditText) dialogView.findViewById(R.id.kp_slowing);
		input3 = (EditText) dialogView.findViewById(R.id.dp_periods);
		String[] val = cParams.loadArray("sstoVal", defValSSTO);
		
		input1.setText(val[0]);
		input2.setText(val[1]);
		input3.setText(val[2]);
        builder.setView(dialogView)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   String[] val = {(input1.getText().toString().trim().equals("")) ? defValSSTO[0] : input1.getText().toString().trim()
           			    	, (input2.getText().toString().trim().equals("")) ? defValSSTO[1] : input2.getText().toString().trim()
           			    	, (input3.getText().toString().trim().equals("")) ? defValSSTO[2] : input3.getText().toString().trim()};
                	   cParams.saveArray(val, "sstoVal");
                	   valSsto.setText(getDispVal(val, false));
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       swSsto.performClick();
                   }
               });      
        return builder.create();
    }

	
	/**
	 * Reuses dialog_ssto and differs from pickSSTO only in the fstoVal key, the defaults
	 * {"9","1","3"}, the label and the switch that Cancel turns off.
	 */
	private AlertDialog pickFSTO() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_ssto, null);
		input1 = (EditText) dialogView.findViewById(R.id.kp_periods);
		input2 = (EditText) dialogView.findViewById(R.id.kp_slowing);
		input3 = (EditText) dialogView.findViewById(R.id.dp_periods);
		
		String[] val = cParams.loadArray("fstoVal", defValFSTO);
		
		input1.setText(val[0]);
		input2.setText(val[1]);
		input3.setText(val[2]);
        builder.setView(dialogView)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   String[] val = {(input1.getText().toString().trim().equals("")) ? defValFSTO[0] : input1.getText().toString().trim()
          			    	, (input2.getText().toString().trim().equals("")) ? defValFSTO[1] : input2.getText().toString().trim()
          			    	, (input3.getText().toString().trim().equals("")) ? defValFSTO[2] : input3.getText().toString().trim()};
               	   cParams.saveArray(val, "fstoVal");
               	   valFsto.setText(getDispVal(val, false));
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       swFsto.performClick();
                   }
               });      
        return builder.create();
    }
	
	/**
	 * The minAF and maxAF fields are kept as text (defaults "0.02" and "0.2"). The label is built
	 * by getDispVal with zero checking off, so no number is parsed.
	 */
	private AlertDialog pickParabolic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_parabolic, null);
		input1 = (EditText) dialogView.findViewById(R.id.minAF);
		input2 = (EditText) dialogView.findViewById(R.id.maxAF);
		String[] val = cParams.loadArray("paraVal", defValPara);
		input1.setText(val[0]);
		input2.setText(val[1]);
        builder.setView(dialogView)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   String[] val = {(input1.getText().toString().trim().equals("")) ? defValPara[0] : input1.getText().toString().trim()
           			    , (input2.getText().toString().trim().equals("")) ? defValPara[1] : input2.getText().toString().trim()};
                	   cParams.saveArray(val, "paraVal");
                	   valParabolic.setText(getDispVal(val, false));
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       swParabolic.performClick();
                   }
               });      
        return builder.create();
	}
	/**
	 * OK stores wlVal as an int, or 14 when the field is blank, and shows the trimmed text. Cancel
	 * turns the William switch back off.
	 */
	private AlertDialog pickWilliam() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_william, null);
		input1 = (EditText) dialogView.findViewById(R.id.periods);
		int period = prefs.getInt("wlVal", 14);
		input1.setText(period+"");
        builder.setView(dialogView)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	 String sPeriod = (input1.getText().toString().trim().equals("")) ? "14" : input1.getText().toString().trim();
                	 SharedPreferences.Editor edit = prefs.edit();
					  edit.putInt("wlVal", Integer.parseInt(sPeriod));
					  edit.commit();
					  valWilliam.setText(sPeriod);
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       swWilliam.performClick();
                   }
               });      
        return builder.create();
    }

	//utils
	private String getDispVal(String[] val, boolean isCheckZeroNumber) {
		// Joins the non-blank entries with commas. With isCheckZeroNumber false, every non-blank
		// entry is kept, so {"9","3","3"} gives "9,3,3". With it true, an entry is kept only when
		// positive, tested as a double if it contains a dot and as an int otherwise, so
		// {"14","0",""} gives "14".
		StringBuilder strVal = new StringBuilder();
		for (int i = 0; i<val.length; i++) {
			if (!val[i].trim().equals("")) {
				if (isCheckZeroNumber) {
					if ((val[i].indexOf(".") > -1 && Double.parseDouble(val[i]) > 0) || Integer.parseInt(val[i]) > 0) strVal.append(val[i] + ",");
				} else {
					strVal.append(val[i] + ",");
				}
			}
		}
		// No entries left gives an empty label; otherwise the trailing comma is cut off.
		if (strVal.length() == 0)
			return "";
		else
			return strVal.toString().substring(0, strVal.length()-1);
	}
	

}
