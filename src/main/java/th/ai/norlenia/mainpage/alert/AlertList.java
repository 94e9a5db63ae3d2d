/*
 * Shows and edits one stock's alert settings. init reads the login data and the stock from the
 * intent, finds the views, hides rows that do not apply to this stock, and asks the server for the
 * saved alerts. The reply builds alertListModel, sets the switches, greys out rows the user has no
 * right to, and only then attaches the listeners. Switch changes and sub-screen results edit
 * alertListModel. savedAlertListModel keeps the last loaded or saved state, and that state goes
 * back to the caller. Price, volume and corporate rows open their own screens, whose results come
 * back through onActivityResult, and the delete row stops every alert for the stock.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.AlertPriceListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

/**
 * onClick is an override and the views register this as their click listener, so BaseActivity must
 * supply the View.OnClickListener contract. This class adds the switch listener itself.
 */
public class AlertList extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Switches, one per alert kind. Each row's RelativeLayout below wraps one switch; only the
	 * price, volume and corporate rows also have an open button.
	 */
	Switch price_alert_sw, vol_alert_sw, news_alert_sw, coperate_alert_sw, doc_alert_sw, financial_alert_sw, research_alert_sw;
	ImageButton open_price_alert, open_coperate_alert, open_vol_alert, backBtn;
	RelativeLayout noti_price_setting,noti_volume_setting,noti_coperate_setting,noti_doc_setting,noti_news_setting,noti_financial_setting,noti_research_setting,deleteBtn;
	View saveBtn;
	TextView header, delete_message;
	/**
	 * Parsed from the "stockModel" intent extra. It may be swapped for a fuller copy from
	 * Helper.getStockById when the extra lacks a security type.
	 */
	StockModel stockModel;
	AlertListModel alertListModel;
	String stockName, securityType;
	/**
	 * Taken from the stock group id before any lookup. hideLayoutByStock and initAlertListModel
	 * compare it against 1 and 100.
	 */
	int stockType;
	/**
	 * PRICELIST_REQUEST, COPERATE_REQUEST and VOLUME_REQUEST are request codes for the
	 * sub-screens. DELETE_ALERT_CALLBACK is instead sent back as this screen's own result code.
	 */
	public static int PRICELIST_REQUEST = 1001;
	public static int COPERATE_REQUEST = 1002;
	public static int VOLUME_REQUEST = 1003;
	public static int DELETE_ALERT_CALLBACK = 4003;
	/**
	 * Rebuilt by findPriceFlag and findVolumeFlag from the server arrays, and null until such an
	 * array has been read. The volume list stores each volume in the model's price field.
	 */
	ArrayList<AlertPriceListModel> priceModelList, volumeModelList;
	LoginDataModel loginDataModel;
	/**
	 * Starts as an empty model, so leaving before the load finishes still returns something. It is
	 * replaced by a new model built from alertListModel after each load and each successful save.
	 */
	AlertListModel savedAlertListModel = new AlertListModel(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.mkt_screen_alert_list);
	    init();
	}

	/**
	 * The intent must carry a "stockModel" JSON extra, and the "loginData" preference must hold
	 * JSON with a virtual right map, since later steps read both without checks.
	 */
	protected void init() {
		api = new Api(this);
		socket = new Socket(handler, AlertList.this);
		params = getIntent().getExtras();
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key),MODE_PRIVATE);
		String loginDataJson = prefs.getString("loginData", "");
		loginDataModel = new Gson().fromJson(loginDataJson, LoginDataModel.class);
		
		stockModel = new Gson().fromJson(params.getString("stockModel",""), StockModel.class);
		stockType = stockModel.getStockGroupId();
		securityType = stockModel.getSecurityType();
		
		// Without a security type the row rules cannot be applied, so the stock is looked up again
		// by id. stockType keeps the group id from the extra.
		if(securityType == null){
			stockModel = Helper.getStockById(AlertList.this, stockModel.getStockId(), stockModel);
			securityType = stockModel.getSecurityType();
		}
		
		String deleteText = 	"Delete " + stockModel.getName() + " Alert";
		
		
		// The views must be found before hideLayoutByStock can hide rows. Listeners are not
		// attached here but in the load callback, so the switches can be set from server data
		// without firing onCheckedChanged.
		initLayout();
		hideLayoutByStock();
		header.setText(stockModel.getName());
		delete_message.setText(deleteText);
		
		// The network call runs asynchronously, so the dialog below can appear while the list is
		// still loading.
		getAlertPriceList();
		showKSStockAlertDialogMessage(loginDataModel);
		
	}
	
	private void initLayout(){
		price_alert_sw = (Switch) findViewById(R.id.price_alert_switch);
		vol_alert_sw = (Switch) findViewById(R.id.volume_alert_switch);
		news_alert_sw = (Switch) findViewById(R.id.news_alert_switch);
		coperate_alert_sw = (Switch) findViewById(R.id.coperate_alert_switch);
		doc_alert_sw = (Switch) findViewById(R.id.doc_alert_switch);
		financial_alert_sw = (Switch) findViewById(R.id.financial_alert_switch);
		research_alert_sw = (Switch) findViewById(R.id.research_alert_switch);
		
		open_price_alert = (ImageButton) findViewById(R.id.open_price_alert);
		open_vol_alert = (ImageButton) findViewById(R.id.open_volume_alert);
		open_coperate_alert = (ImageButton) findViewById(R.id.open_coperate_alert);

		backBtn = (ImageButton) findViewById(R.id.menuBack);
		saveBtn = findViewById(R.id.save);
		deleteBtn = (RelativeLayout) findViewById(R.id.delete_btn);
		
		noti_price_setting = (RelativeLayout) findViewById(R.id.noti_price_setting);
		noti_volume_setting = (RelativeLayout) findViewById(R.id.noti_volume_setting);
		noti_coperate_setting = (RelativeLayout) findViewById(R.id.noti_coperate_setting);
		noti_research_setting = (RelativeLayout) findViewById(R.id.noti_research_setting);
		noti_news_setting = (RelativeLayout) findViewById(R.id.noti_news_setting);
		noti_financial_setting = (RelativeLayout) findViewById(R.id.noti_financial_setting);
		noti_doc_setting = (RelativeLayout) findViewById(R.id.noti_doc_setting);
		
		header = (TextView) findViewById(R.id.stockName);
		delete_message = (TextView) findViewById(R.id.delete_message);
	}
	
	/**
	 * Only the price, volume and corporate rows (and their open buttons) are clickable. The news,
	 * document, financial and research rows act through their switches alone.
	 */
	private void initLayoutListener(){
		open_price_alert.setOnClickListener(this);
		open_coperate_alert.setOnClickListener(this);
		open_vol_alert.setOnClickListener(this);
		price_alert_sw.setOnCheckedChangeListener(this);
		vol_alert_sw.setOnCheckedChangeListener(this);
		news_alert_sw.setOnCheckedChangeListener(this);
		coperate_alert_sw.setOnCheckedChangeListener(this);
		doc_alert_sw.setOnCheckedChangeListener(this);
		financial_alert_sw.setOnCheckedChangeListener(this);
		research_alert_sw.setOnCheckedChangeListener(this);
		
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		
		noti_price_setting.setOnClickListener(this);
		noti_volume_setting.setOnClickListener(this);
		noti_coperate_setting.setOnClickListener(this);
		
	}
	
	/**
	 * Used with enableOnCheckchangeListener around any setChecked done by code. Without it, each
	 * change would mark the screen dirty, edit alertListModel and send an analytics event.
	 */
	private void disableOnCheckChangeListener(){
		price_alert_sw.setOnCheckedChangeListener(null);
		vol_alert_sw.setOnCheckedChangeListener(null);
		news_alert_sw.setOnCheckedChangeListener(null);
		coperate_alert_sw.setOnCheckedChangeListener(null);
		doc_alert_sw.setOnCheckedChangeListener(null);
		financial_alert_sw.setOnCheckedChangeListener(null);
		research_alert_sw.setOnCheckedChangeListener(null);
	}
	
	private void enableOnCheckchangeListener(){
		price_alert_sw.setOnCheckedChangeListener(this);
		vol_alert_sw.setOnCheckedChangeListener(this);
		news_alert_sw.setOnCheckedChangeListener(this);
		coperate_alert_sw.setOnCheckedChangeListener(this);
		doc_alert_sw.setOnCheckedChangeListener(this);
		financial_alert_sw.setOnCheckedChangeListener(this);
		research_alert_sw.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Copies the model's seven flags onto the switches. It is only called while listeners are
	 * detached.
	 */
	private void setLayoutValue(){
		price_alert_sw.setChecked(alertListModel.isPrice());
		vol_alert_sw.setChecked(alertListModel.isVolume());
		news_alert_sw.setChecked(alertListModel.isNews());
		coperate_alert_sw.setChecked(alertListModel.isCorporate());
		doc_alert_sw.setChecked(alertListModel.isDocument());
		financial_alert_sw.setChecked(alertListModel.isFinancial());
		research_alert_sw.setChecked(alertListModel.isResearch());
	}
	

	/**
	 * The rules add up, and a row hidden by one rule stays hidden. For example, stockType 2 with
	 * securityType "W" hides research, corporate, financial and document, and leaves price, volume
	 * and news. stockType 100 also hides news and volume.
	 */
	private void hideLayoutByStock(){
		Helper.log(4, "@@@@@@ stock groupid and security type @@@@@@", securityType + " : " + stockType);
		
		if(stockType > 1){
			if(stockType >= 100){
				noti_news_setting.setVisibility(View.GONE);
				noti_volume_setting.setVisibility(View.GONE);
			}
			noti_research_setting.setVisibility(View.GONE);
			noti_coperate_setting.setVisibility(View.GONE);
			noti_financial_setting.setVisibility(View.GONE);
			noti_doc_setting.setVisibility(View.GONE);
		}
		
		if(Helper.isSET(stockModel.getStockId())){
			noti_research_setting.setVisibility(View.GONE);
			noti_coperate_setting.setVisibility(View.GONE);
			noti_financial_setting.setVisibility(View.GONE);
			noti_doc_setting.setVisibility(View.GONE);
		}
			
		
		// The null test comes first so toUpperCase is never called on null. A missing type or
		// "GBS" in any case leaves only the price row.
		if(securityType == null || securityType.toUpperCase().equals("GBS")){
			noti_volume_setting.setVisibility(View.GONE);
			noti_research_setting.setVisibility(View.GONE);
			noti_news_setting.setVisibility(View.GONE);
			noti_coperate_setting.setVisibility(View.GONE);
			noti_financial_setting.setVisibility(View.GONE);
			noti_doc_setting.setVisibility(View.GONE);
		}
		
		if(securityType != null && (securityType.toLowerCase().equals("v") || securityType.toLowerCase().equals("w"))){
			noti_research_setting.setVisibility(View.GONE);
			noti_coperate_setting.setVisibility(View.GONE);
			noti_financial_setting.setVisibility(View.GONE);
			noti_doc_setting.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * A right counts as usable only if its key is present and getDayExpire is above zero.
	 * Otherwise the row is dimmed to 0.6 alpha and its switch is disabled and unchecked. Listeners
	 * are detached meanwhile, so only the switch changes and alertListModel keeps its loaded
	 * value.
	 */
	private void disableAlertByVirtualRight(){
		
		disableOnCheckChangeListener();
		
		HashMap<String, VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();
		if(virtualRightList.containsKey("PriceAlert")){
			
			// Price, volume and corporate also disable the row and its open button, because those
			// rows take clicks. The other four only dim the row, since they have no click
			// listener.
			if(virtualRightList.get("PriceAlert").getDayExpire() <= 0){
				noti_price_setting.setAlpha((float) 0.6);
				noti_price_setting.setEnabled(false);
				price_alert_sw.setEnabled(false);
				price_alert_sw.setChecked(false);
				open_price_alert.setEnabled(false);
			}
		}else{
			noti_price_setting.setAlpha((float) 0.6);
			noti_price_setting.setEnabled(false);
			price_alert_sw.setEnabled(false);
			price_alert_sw.setChecked(false);
			open_price_alert.setEnabled(false);
		}
		
		if(virtualRightList.containsKey("VolumeAlert")){
			
			if(virtualRightList.get("VolumeAlert").getDayExpire() <= 0){
				noti_volume_setting.setAlpha((float) 0.6);
				noti_volume_setting.setEnabled(false);
				vol_alert_sw.setEnabled(false);
				vol_alert_sw.setChecked(false);
				open_vol_alert.setEnabled(false);
			}
		}else{
			noti_volume_setting.setAlpha((float) 0.6);
			noti_volume_setting.setEnabled(false);
			vol_alert_sw.setEnabled(false);
			vol_alert_sw.setChecked(false);
			open_vol_alert.setEnabled(false);
		}
		
		if(virtualRightList.containsKey("ResearchAlert")){
			
			if(virtualRightList.get("ResearchAlert").getDayExpire() <= 0){
				noti_research_setting.setAlpha((float) 0.6);
				research_alert_sw.setEnabled(false);
				research_alert_sw.setChecked(false);
			}
		}else{
			noti_research_setting.setAlpha((float) 0.6);
			research_alert_sw.setEnabled(false);
			research_alert_sw.setChecked(false);
		}
		
		if(virtualRightList.containsKey("NewsAlert")){
			
			if(virtualRightList.get("NewsAlert").getDayExpire() <= 0){
				noti_news_setting.setAlpha((float) 0.6);
				news_alert_sw.setEnabled(false);
				news_alert_sw.setChecked(false);
			}
		}else{
			noti_news_setting.setAlpha((float) 0.6);
			news_alert_sw.setEnabled(false);
			news_alert_sw.setChecked(false);
		}
		
		if(virtualRightList.containsKey("CoActionAlert")){
			
			if(virtualRightList.get("CoActionAlert").getDayExpire() <= 0){
				noti_coperate_setting.setAlpha((float) 0.6);
				noti_coperate_setting.setEnabled(false);
				coperate_alert_sw.setEnabled(false);
				coperate_alert_sw.setChecked(false);
				open_coperate_alert.setEnabled(false);
			}
		}else{
			noti_coperate_setting.setAlpha((float) 0.6);
			noti_coperate_setting.setEnabled(false);
			coperate_alert_sw.setEnabled(false);
			coperate_alert_sw.setChecked(false);
			open_coperate_alert.setEnabled(false);
		}
		
		if(virtualRightList.containsKey("FinStatementAlert")){
			
			if(virtualRightList.get("FinStatementAlert").getDayExpire() <= 0){
				noti_financial_setting.setAlpha((float) 0.6);
				financial_alert_sw.setEnabled(false);
				financial_alert_sw.setChecked(false);
			}
		}else{
			noti_financial_setting.setAlpha((float) 0.6);
			financial_alert_sw.setEnabled(false);
			financial_alert_sw.setChecked(false);
		}
		
		if(virtualRightList.containsKey("DocumentAlert")){
			
			if(virtualRightList.get("DocumentAlert").getDayExpire() <= 0){
				noti_doc_setting.setAlpha((float) 0.6);
				doc_alert_sw.setEnabled(false);
				doc_alert_sw.setChecked(false);
			}
		}else{
			noti_doc_setting.setAlpha((float) 0.6);
			doc_alert_sw.setEnabled(false);
			doc_alert_sw.setChecked(false);
		}
		
		enableOnCheckchangeListener();
	}
	
	/**
	 * On a 200 status with postCallback returning 0, the stock's entry is read from
	 * Data.StockAlert. The loading dialog is closed after the callback whatever the status or
	 * parse outcome.
	 */
	private void getAlertPriceList(){
		
		prepareGetAlertListParams();
		Helper.showLoadingDialog(AlertList.this);
		api.getAlertPriceList(apiParams, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() == 200) {
					try {
						if(postCallback(object)==0){
							Helper.log(4, "@ Object @", "object : " + object.toString());
							
							// A stock with no saved entry gets an empty object, which sends
							// initAlertListModel down its defaults branch.
							JSONObject alertObject = new JSONObject();
							JSONObject temp = object.getJSONObject("Data").getJSONObject("StockAlert");
							// StockAlert is keyed by the stock id as a string, hence the + "".
							if(temp.has(stockModel.getStockId() + "")){
								alertObject = object.getJSONObject("Data").getJSONObject("StockAlert").getJSONObject(stockModel.getStockId() + "");
							}
							
							initAlertListModel(alertObject);
							
							// Order matters here. Switches take the loaded flags first, then
							// rights may uncheck and disable some, and listeners come last so none
							// of this counts as a user edit.
							setLayoutValue();
							
							disableAlertByVirtualRight();
							initLayoutListener();
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Helper.closeLoadingDialog();
			}
		});
		
	}
	
	/**
	 * Handles three cases. With FlagsAlert present, every flag is read from the server. With only
	 * price or volume arrays, the remaining flags stay false. With nothing saved, flags default
	 * from which rows are visible, which relies on hideLayoutByStock having run. Each FlagsAlert
	 * key must exist, since getBoolean throws and the caller then skips all layout and listener
	 * setup.
	 */
	private void initAlertListModel(JSONObject alertObject) throws JSONException{
		boolean priceFlag, volFlag, newsFlag, corporateFlag, reseachFlag, financeFlag, docFlag, is1Day, is3Day, is7Day, is15Day, is1Month;
		
		alertListModel = new AlertListModel();
		
		priceFlag = false;
		volFlag = false;
		
		newsFlag = financeFlag = corporateFlag = reseachFlag = docFlag = is1Day = is3Day = is7Day = is15Day = is1Month = false;
		
		if(alertObject.has("PriceAlert")){
			priceFlag = findPriceFlag(alertObject.getJSONArray("PriceAlert"));
		}
		
		if(alertObject.has("VolumeAlert")){
			volFlag = findVolumeFlag(alertObject.getJSONArray("VolumeAlert"));
		}
		
		Helper.log(4, "########## alert object ###########", alertObject.toString());
		
		if(alertObject.has("FlagsAlert")){
			
			newsFlag = alertObject.getJSONObject("FlagsAlert").getBoolean("News");
			docFlag = alertObject.getJSONObject("FlagsAlert").getBoolean("Document");
			financeFlag = alertObject.getJSONObject("FlagsAlert").getBoolean("FinancialStat");
			is1Day = alertObject.getJSONObject("FlagsAlert").getBoolean("CoAction1Day");
			is3Day = alertObject.getJSONObject("FlagsAlert").getBoolean("CoAction3Day");
			is7Day = alertObject.getJSONObject("FlagsAlert").getBoolean("CoAction7Day");
			is15Day = alertObject.getJSONObject("FlagsAlert").getBoolean("CoAction15Day");
			is1Month = alertObject.getJSONObject("FlagsAlert").getBoolean("CoAction1Month");
			
			// The corporate switch is on when any of the five periods is on.
			corporateFlag = findCoActionFlag(is1Day, is3Day, is7Day, is15Day, is1Month);
			
			reseachFlag = alertObject.getJSONObject("FlagsAlert").getBoolean("Research");
			
		}else if(alertObject.has("PriceAlert") || alertObject.has("VolumeAlert")){
			
		}else{
			// no saved settings: default each flag to whether its row is shown
			if(stockType != 100){
				// For stockType 100 every defaulted flag stays false. Otherwise news, research and
				// all five corporate periods follow their row's visibility.
				newsFlag = noti_news_setting.getVisibility() == View.VISIBLE ? true : false;
				reseachFlag = noti_research_setting.getVisibility() == View.VISIBLE ? true : false;
				is1Day = noti_coperate_setting.getVisibility() == View.VISIBLE ? true : false;
				is3Day = is7Day = is15Day = is1Month = is1Day; 
				
				if(securityType != null && !securityType.toLowerCase().equals("v") && securityType.toLowerCase().equals("w")){
					reseachFlag = true;
				}
				
			}
			
			// Only when nothing is saved: the save button is shown so these defaults can be
			// stored, if the inherited isUserNotRightToUsed check passes for these seven rights.
			String[] rightList = {"PriceAlert", "VolumeAlert", "ResearchAlert", "NewsAlert", "CoActionAlert", "FinStatementAlert", "DocumentAlert"};
			
			if(isUserNotRightToUsed(loginDataModel.getVirtualRightList(), rightList)){
				showSaveBtn();
			}
		}
		
		alertListModel.setName(stockModel.getName());
		alertListModel.setStockId(stockModel.getStockId());
		alertListModel.setPrice(priceFlag);
		alertListModel.setNews(newsFlag);
		alertListModel.setDocument(docFlag);
		alertListModel.setFlag(false);
		alertListModel.setIsFinancial(financeFlag);
		alertListModel.setIsCoperate(corporateFlag);
		alertListModel.setIsCoperate1Day(is1Day);
		alertListModel.setIsCoperate3Day(is3Day);
		alertListModel.setIsCoperate7Day(is7Day);
		alertListModel.setIsCoperate15Day(is15Day);
		alertListModel.setIsCoperate1Month(is1Month);
		alertListModel.setIsReseach(reseachFlag);
		alertListModel.setIsVol(volFlag);
		
		// alertListModel is what the switches edit. This separate copy stays put until a save
		// succeeds.
		savedAlertListModel = new AlertListModel(alertListModel);
	}
	
	/**
	 * Volume and IsOn are required on each entry, and IsDelete defaults to false. For example,
	 * [{Volume:1000, IsOn:false}, {Volume:2000, IsOn:true}] gives two list entries and returns
	 * true. An empty array gives an empty list and false.
	 */
	private boolean findVolumeFlag(JSONArray jsonArray) throws JSONException{
		boolean flag;
		flag = false;
		AlertPriceListModel model;
		JSONObject volumeObject;
		volumeModelList = new ArrayList<AlertPriceListModel>();
		
		for(int i=0; i<jsonArray.length(); i++){
			volumeObject = jsonArray.getJSONObject(i);
			model = new AlertPriceListModel();
			model.setPrice(volumeObject.getDouble("Volume"));
			model.setOn(volumeObject.getBoolean("IsOn"));
			model.setDelete(volumeObject.optBoolean("IsDelete", false));
			volumeModelList.add(model);
			if(volumeObject.getBoolean("IsOn")){
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Same as findVolumeFlag but reads Price. It is also reused when the price screen returns its
	 * updated list.
	 */
	private boolean findPriceFlag(JSONArray jsonArray) throws JSONException{
		boolean flag;
		flag = false;
		AlertPriceListModel model;
		JSONObject priceObject;
		priceModelList = new ArrayList<AlertPriceListModel>();
		
		for(int i=0; i<jsonArray.length(); i++){
			priceObject = jsonArray.getJSONObject(i);
			model = new AlertPriceListModel();
			model.setPrice(priceObject.getDouble("Price"));
			model.setOn(priceObject.getBoolean("IsOn"));
			model.setDelete(priceObject.optBoolean("IsDelete", false));
			priceModelList.add(model);
			if(priceObject.getBoolean("IsOn")){
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Sends ShowSetting as the JSON text {"AllAlert":1} together with the StockID.
	 */
	private void prepareGetAlertListParams(){
		apiParams = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("AllAlert", 1);
			apiParams.put("ShowSetting", json.toString());
			apiParams.put("StockID", stockModel.getStockId());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each row and its open button lead to the same action. The back button finishes without a
	 * prompt, but showSaveBtn hides it whenever there are unsaved edits.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.open_price_alert:
			getCurrentStockPrice();
			break;
		case R.id.open_volume_alert:
			getCurrentStockVolume();
			break;
		case R.id.open_coperate_alert:
			redirectToCoperateSetting();
			break;
		case R.id.save:
			showSaveDialog();
			break;
		case R.id.menuBack:
			setResult();
			break;
		case R.id.delete_btn:
			showDeleteDialog();
			break;
		case R.id.noti_price_setting:
			getCurrentStockPrice();
			break;
		case R.id.noti_volume_setting:
			getCurrentStockVolume();
			break;
		case R.id.noti_coperate_setting:
			redirectToCoperateSetting();
			break;
		}
	}
	
	/**
	 * Hands over the current five period flags. A result of 200 with CoAction keys is read back in
	 * onActivityResult.
	 */
	private void redirectToCoperateSetting(){
		Intent intent;
		intent = new Intent(AlertList.this, CoperateSetting.class);
		intent.putExtra("coperate1Month", alertListModel.isCorporate1Month());
		intent.putExtra("coperate1Day", alertListModel.isCorporate1Day());
		intent.putExtra("coperate3Day", alertListModel.isCorporate3Day());
		intent.putExtra("coperate7Day", alertListModel.isCorporate7Day());
		intent.putExtra("coperate15Day", alertListModel.isCorporate15Day());
		startActivityForResult(intent, COPERATE_REQUEST);
	}
	
	/**
	 * apiParams is not rebuilt here, so the map carries whatever the last request left in it, plus
	 * id.
	 */
	private void getCurrentStockPrice(){
		apiParams.put("id", stockModel.getStockId());
		Helper.showLoadingDialog(AlertList.this);
		
		api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				Helper.closeLoadingDialog();
				// The dialog is closed before the session check, so it also closes when the check
				// fails.
				if(checkSession(status, object)){
					double currentPrice = 0;
					try {
						// Commas are removed and "-" becomes "0". For example, "1,234.50" parses
						// to 1234.5 and "-" parses to 0.0.
						currentPrice = Double.parseDouble(object.getJSONObject("item").getString("Last").replace(",", "").replace("-", "0"));
						Intent intent;
						intent = new Intent(AlertList.this, MainAlert.class);
						intent.putExtra("stock", new Gson().toJson(stockModel, StockModel.class));
						intent.putExtra("currentPrice", currentPrice);
						intent.putExtra("isOn", alertListModel.isPrice());
						startActivityForResult(intent, PRICELIST_REQUEST);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
	}
	
	/**
	 * Builds fresh parameters and calls the same quote endpoint as the price path. It then reads
	 * the prior close volume as a long to seed the volume screen.
	 */
	private void getCurrentStockVolume(){
		apiParams = new HashMap<String, Object>();
		apiParams.put("StopSetting", "{PriceAlert:1}");
		apiParams.put("id", stockModel.getStockId());
		apiParams.put("IsDelete", true);
		Helper.showLoadingDialog(AlertList.this);
		api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				Helper.closeLoadingDialog();
				if(checkSession(status, object)){
					long currentVolume = 0;
					
					try {
						currentVolume = object.getJSONObject("item").getLong("PriorCloseVolume");
						
						Helper.log(4, "@@@@@@ current volume @@@@@@@", currentVolume + "");

						Intent intent;

						intent = new Intent(AlertList.this, VolumeAlert.class);
						intent.putExtra("stock", new Gson().toJson(stockModel, StockModel.class));
						intent.putExtra("currentVolume", currentVolume);
						intent.putExtra("isOn", alertListModel.isVolume());
						startActivityForResult(intent, VOLUME_REQUEST);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
			}
		});
	}

	/**
	 * The save and back buttons swap, so only one shows at a time. onBackPressed checks which one
	 * is showing.
	 */
	private void hideSaveBtn(){
		
		saveBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
	}
	
	private void showSaveBtn(){
		
		saveBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Only fires for user taps, because code-driven changes detach the listeners. Any toggle marks
	 * the screen dirty, updates the working model and sends one analytics event.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isCheck) {
		
		showSaveBtn();
		
		switch(button.getId()){
		case R.id.price_alert_switch:
			alertListModel.setPrice(isCheck);
			Helper.log(4, "@@@@@@@@@@", alertListModel.isPrice() + " : " + savedAlertListModel.isPrice());
			togglePriceListModel(isCheck);
			flurryKSECSender(getString(R.string.price_alert), isCheck);
			break;
		case R.id.volume_alert_switch:
			alertListModel.setIsVol(isCheck);
			toggleVolumeListModel(isCheck);
			flurryKSECSender(getString(R.string.volume_alert), isCheck);
			break;
		case R.id.news_alert_switch:
			alertListModel.setNews(isCheck);
			flurryKSECSender(getString(R.string.news_alert), isCheck);
			break;
		case R.id.coperate_alert_switch:
			// One switch covers all five corporate periods, so all of them are set to the same
			// value.
			toggleCoperateList(isCheck);
			flurryKSECSender(getString(R.string.coperate_alert), isCheck);
			break;
		case R.id.doc_alert_switch:
			alertListModel.setDocument(isCheck);
			flurryKSECSender(getString(R.string.doc_alert), isCheck);
			break;
		case R.id.financial_alert_switch:
			alertListModel.setIsFinancial(isCheck);
			flurryKSECSender(getString(R.string.financial_alert), isCheck);
			break;
		case R.id.research_alert_switch:
			alertListModel.setIsReseach(isCheck);
			flurryKSECSender(getString(R.string.research_alert), isCheck);
			break;
		}
		
	}
	
	private void toggleCoperateList(boolean flag){
		alertListModel.setIsCoperate(flag);
		alertListModel.setIsCoperate1Day(flag);
		alertListModel.setIsCoperate3Day(flag);
		alertListModel.setIsCoperate7Day(flag);
		alertListModel.setIsCoperate15Day(flag);
		alertListModel.setIsCoperate1Month(flag);
	}
	
	/**
	 * Switching price on with no existing alerts opens the price screen to create one. Otherwise
	 * every entry's IsOn follows the switch, and an empty list is left as is.
	 */
	private void togglePriceListModel(boolean flag) {
		if((priceModelList == null || priceModelList.size() == 0) && flag){
			priceModelList = new ArrayList<AlertPriceListModel>();
			getCurrentStockPrice();
		}else{
			for(int i=0; i<priceModelList.size();i++){
				priceModelList.get(i).setOn(flag);
			}
		}
		
	}
	
	/**
	 * Unlike the price case, a null list opens the volume screen whichever way the switch moved.
	 * An empty list opens it only when switching on.
	 */
	private void toggleVolumeListModel(boolean flag) {
		if(volumeModelList == null || (volumeModelList.size() == 0 && flag)){
			volumeModelList = new ArrayList<AlertPriceListModel>();
			getCurrentStockVolume();
		}else{
			for(int i=0; i<volumeModelList.size();i++){
				volumeModelList.get(i).setOn(flag);
			}
		}
		
	}
	
	/**
	 * Price and volume arrays are sent only for rights with days left. FlagsAlert is always sent,
	 * with each group inside it gated the same way. On success the working model becomes the saved
	 * copy. Any other result offers the upgrade dialog.
	 */
	private void setAlert(){
													  
		JSONArray priceJson = prepareSavePriceParams();
		JSONArray volumeJson = prepareSaveVolumeParams();
		JSONObject flagJson = prepareSaveFlagParams();
		
		HashMap<String, VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();
		
		apiParams = new HashMap<String, Object>();
		if(virtualRightList.containsKey("PriceAlert")){
			if(virtualRightList.get("PriceAlert").getDayExpire() > 0){
				apiParams.put("PriceAlert", priceJson.toString());
			}
		}
		
		if(virtualRightList.containsKey("VolumeAlert")){
			
			if(virtualRightList.get("VolumeAlert").getDayExpire() > 0){
				apiParams.put("VolumeAlert", volumeJson.toString());
			}
		}
		
		apiParams.put("FlagsAlert", flagJson.toString());
		
		Helper.showLoadingDialog(this);
		api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (status.getCode() == 200) {
					Helper.log(4, "######## set alert ########", object.toString());
					try {
						if(postCallback(object)==0){
							savedAlertListModel = new AlertListModel(alertListModel);
							hideSaveBtn();
						}else{
							
							DialogInterface upgradeListener = new DialogInterface() {

								@Override
								public void positiveClickCallback() {
									// The default of true means a missing preference never opens
									// the account screen.
									if(!prefs.getBoolean("ksIsCusLogin", true)){
										Intent openAccount = new Intent(AlertList.this, OpenAccount.class);
										openAccount.putExtra("fromDialog", true);
										// Request code 100 matches no branch in onActivityResult,
										// so its return only re-attaches the switch listeners.
										startActivityForResult(openAccount, 100);
									}
								}

								@Override
								public void btnClickCallback(int number) {
								}

								@Override
								public void negativeClickCallback() {
									
									// Declining leaves the edits in alertListModel but stops
									// treating them as unsaved.
									hideSaveBtn();
								}
								
							};
							showUpgradeDialogKS(upgradeListener);
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Helper.closeLoadingDialog();
			}
		});
	}

	/**
	 * The null positive listener means Ok just dismisses the dialog.
	 */
	private void showMessageDialog(String msg){
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(Helper.getDialogTitleText(this))
		.setMessage(msg)
		.setPositiveButton("Ok", null)
		.show();
	}
	
	/**
	 * Builds one object per price entry, with the stock id repeated in each. A null list gives an
	 * empty array, so the request still carries a PriceAlert key when the right allows it.
	 */
	private JSONArray prepareSavePriceParams(){
		AlertPriceListModel model;
		JSONArray array = new JSONArray();
		JSONObject json;
		try {
			if(priceModelList != null){
				for(int i=0;i<priceModelList.size(); i++){
					model = priceModelList.get(i);
					json = new JSONObject();
					json.put("StockID", stockModel.getStockId());
					json.put("Price", model.getPrice());
					json.put("IsOn", model.isOn());
					json.put("IsDelete", model.isDelete());
					array.put(json);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	private JSONArray prepareSaveVolumeParams(){
		AlertPriceListModel model;
		JSONArray array = new JSONArray();
		JSONObject json;
		try {
			if(volumeModelList != null){
				for(int i=0;i<volumeModelList.size(); i++){
					model = volumeModelList.get(i);
					json = new JSONObject();
					json.put("StockID", stockModel.getStockId());
					// The volume was stored in the model's price field by findVolumeFlag, so it is
					// read back from there.
					json.put("Volume", model.getPrice());
					json.put("IsOn", model.isOn());
					json.put("IsDelete", model.isDelete());
					array.put(json);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * StockID is always included. News, Document, FinancialStat, Research and the five CoAction
	 * keys are added only for rights whose days have not run out.
	 */
	private JSONObject prepareSaveFlagParams(){
		JSONObject json;
		json = new JSONObject();
		HashMap<String, VirtualRightListModel> virtualRightList = loginDataModel.getVirtualRightList();
		try {
			json.put("StockID", stockModel.getStockId());
			
			if(virtualRightList.containsKey("NewsAlert")){
				
				if(virtualRightList.get("NewsAlert").getDayExpire() > 0){
					json.put("News", alertListModel.isNews());
				}
			}
			
			if(virtualRightList.containsKey("DocumentAlert")){
				
				if(virtualRightList.get("DocumentAlert").getDayExpire() > 0){
					json.put("Document", alertListModel.isDocument());
				}
			}
			
			if(virtualRightList.containsKey("FinStatementAlert")){
				
				if(virtualRightList.get("FinStatementAlert").getDayExpire() > 0){
					json.put("FinancialStat", alertListModel.isFinancial());
				}
			}
			
			if(virtualRightList.containsKey("ResearchAlert")){
				
				if(virtualRightList.get("ResearchAlert").getDayExpire() > 0){
					json.put("Research", alertListModel.isResearch());
				}
			}
			
			if(virtualRightList.containsKey("CoActionAlert")){
				
				if(virtualRightList.get("CoActionAlert").getDayExpire() > 0){
					json.put("CoAction1Day", alertListModel.isCorporate1Day());
					json.put("CoAction3Day", alertListModel.isCorporate3Day());
					json.put("CoAction7Day", alertListModel.isCorporate7Day());
					json.put("CoAction15Day", alertListModel.isCorporate15Day());
					json.put("CoAction1Month", alertListModel.isCorporate1Month());
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	
	/**
	 * With unsaved edits the user is asked first, and either answer keeps the screen open. A
	 * second back press then leaves through setResult.
	 */
	@Override
	public void onBackPressed() {
		
		if(saveBtn.isShown()){
			showSaveDialog();
		}else{
			setResult();
		}
		
	}
	
	/**
	 * Returns the last saved state, not unsaved switch edits, as JSON under "alertListModel" with
	 * result code 200, reusing the launching intent.
	 */
	private void setResult(){
		getIntent().putExtra("alertListModel", new Gson().toJson(savedAlertListModel));
		AlertList.this.setResult(200, getIntent());
		AlertList.this.finish();
	}
	
	/**
	 * The 4003 result code tells the caller that this stock's alerts were deleted.
	 */
	private void setDeleteResult(){
		AlertList.this.setResult(DELETE_ALERT_CALLBACK, getIntent());
		AlertList.this.finish();
	}
	
	/**
	 * Yes saves through setAlert. No only hides the save button, leaving the switches as edited.
	 */
	private void showSaveDialog(){
		
		
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(Helper.getDialogTitleText(this))
		.setMessage(R.string.ks_do_you_want_to_save_change)
		.setPositiveButton(R.string.ks_yes_en, new android.content.DialogInterface.OnClickListener() {
		    public void onClick(android.content.DialogInterface dialog, int which) {
				setAlert();
		    }
		 })
		 .setNegativeButton(R.string.ks_no_en, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(android.content.DialogInterface dialog, int which) {
				hideSaveBtn();
				
			}
		})
		.show();
		
		
	}
	
	/**
	 * Listeners are detached first so the setChecked calls below are not taken as user edits, and
	 * every branch re-attaches them. A corporate result other than 200 falls through to the final
	 * else.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		disableOnCheckChangeListener();
		
		if(requestCode == COPERATE_REQUEST && resultCode == 200){
			
			// These changes are not saved yet, so the save button is shown.
			alertListModel.setIsCoperate1Day(data.getExtras().getBoolean("CoAction1Day"));
			alertListModel.setIsCoperate3Day(data.getExtras().getBoolean("CoAction3Day"));
			alertListModel.setIsCoperate7Day(data.getExtras().getBoolean("CoAction7Day"));
			alertListModel.setIsCoperate15Day(data.getExtras().getBoolean("CoAction15Day"));
			alertListModel.setIsCoperate1Month(data.getExtras().getBoolean("CoAction1Month"));
			coperate_alert_sw.setChecked(alertListModel.isCorporate());
			
			showSaveBtn();
			enableOnCheckchangeListener();
		}else if(requestCode == PRICELIST_REQUEST){
			// Only this result code carries a list. The price flag is set on both models, so this
			// change does not mark the screen dirty.
			if(resultCode == MainAlert.TURNOFF_NOTI){
				String result = data.getExtras().getString("priceAlertObj");
				JSONObject object;
				JSONArray jsonArray;
				Helper.log(4, "@@@@@@@@ resultString @@@@@@@@@", result);
				try {
					object = new JSONObject(result);
					jsonArray = object.getJSONArray("result");
					boolean flag = findPriceFlag(jsonArray);
					price_alert_sw.setChecked(flag);
					alertListModel.setPrice(flag);
					savedAlertListModel.setPrice(flag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			enableOnCheckchangeListener();
		
		}else if(requestCode == VOLUME_REQUEST){
			

			if(resultCode == VolumeAlert.TURNOFF_NOTI){
				String result = data.getExtras().getString("volAlertObj");
				JSONObject object;
				JSONArray jsonArray;
				
				try {
					object = new JSONObject(result);
					// A missing "result" array counts as no volume alerts, which turns the switch
					// off and leaves an empty list.
					if(object.has("result")){
						jsonArray = object.getJSONArray("result");
					}else{
						jsonArray = new JSONArray();
					}
					vol_alert_sw.setChecked(findVolumeFlag(jsonArray));
					// findVolumeFlag runs twice on the same array. Each run rebuilds
					// volumeModelList and returns the same flag.
					alertListModel.setIsVol(findVolumeFlag(jsonArray));
					savedAlertListModel.setIsVol(alertListModel.isVolume());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				
			}
			enableOnCheckchangeListener();
		}else{
			enableOnCheckchangeListener();
		}
		
	}
	
	private void showDeleteDialog(){
		// The id is captured as a string for the confirm button's listener.
		final String stockId = "" + stockModel.getStockId();
		
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Delete")
		.setMessage("Are you sure you want delete?")
		.setPositiveButton("Delete", new android.content.DialogInterface.OnClickListener() {
		    public void onClick(android.content.DialogInterface dialog, int which) {
		    	stopAlert(stockId);
		    }
		 })
		 .setNegativeButton("Cancel", null)
		.show();
	}
	
	/**
	 * No loading dialog is shown here. The screen finishes with the delete result only if the
	 * session check passes, and otherwise stays open.
	 */
	private void stopAlert(String stockId){
		
		initStopAlert(stockId);
		
		api.stopAlertSetting(apiParams, new AjaxCallback<JSONObject>(){

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				
				if(checkSession(status, object)){
					setDeleteResult();
				}
			
			}
			
		});
	}
	
	/**
	 * Asks the server to stop all alerts for the stock, with StopSetting {"AllAlert":1} and
	 * IsDelete 1.
	 */
	private void initStopAlert(String stockId){
		apiParams = new HashMap<String, Object>();
		JSONObject json = new JSONObject();
		try {
			json.put("AllAlert", 1);
			apiParams.put("StopSetting", json.toString());
			apiParams.put("StockID", stockId);
			apiParams.put("IsDelete", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports the toggle as "<alert label>, On" or "<alert label>, Off" with the stock name as
	 * symbol. For example, switching price on sends the price_alert string followed by ", On".
	 */
	private void flurryKSECSender(String key, boolean isCheck){
		String action = isCheck ? "On" : "Off";
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", key +", "+ action);
		param.put("symbol", stockModel.getName());
		flurry.eventSender("click stock alert", param, 2);
	}
	
	/**
	 * Returns true if any single period is on. For example, only is7Day true gives true, and all
	 * five false gives false.
	 */
	private boolean findCoActionFlag(boolean is1Day, boolean is3Day, boolean is7Day, boolean is15Day, boolean is1Month){
		boolean flag = false;
		
		if(is1Day || is3Day || is7Day || is15Day || is1Month){
			flag = true;
		}
		
		return flag;
	}
}
