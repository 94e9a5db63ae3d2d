/*
 * Shows a stock's forecast table, or an upgrade panel when the stored login data lacks realtime
 * access. onResume binds the views, reads the saved login data and the stock JSON from the
 * arguments, and sets the first header label. process() then asks Api for forecast data. On an
 * HTTP 200 response that postCallback accepts, the callback takes row 0 of "items" as labels and
 * rows 1–3 as three value columns, and adds one formatted, coloured row per label. When the
 * fragment becomes menu-visible, a background thread waits until a static deadline five seconds
 * ahead and then sends two analytics events while the visible flag holds.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;

public class PageForecast extends BaseFragment {
	
	/**
	 * Argument key under which the stock is passed as a JSON string that Gson turns into a
	 * StockModel.
	 */
	public static final String ARG_STOCK = "stock";
	public static final String ARG_ID = "0";
	private TextView dataNotExistTv,head,head14A,head15F,head16F;
	private LinearLayout detailWrapper,headerWrapper,upgradeWrapper;
	/**
	 * Grouped, two-decimal format, e.g. 1234.5 becomes "1,234.50".
	 */
	private DecimalFormat df = new DecimalFormat("#,##0.00");
	private boolean isFlurryActive = false;
	/**
	 * Static, so every instance of this class shares one deadline; setMenuVisibility pushes it
	 * five seconds past the current time and sendFlurryResult waits on it.
	 */
	private static long DELAY = System.currentTimeMillis()+5*1000;
	private Thread thread;
	private Button ksBtnUpgrade;
	private LoginDataModel loginData;
	private String header_subfix;
	private TextView ksNotCoverTv;
	private StockModel stock;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mkt_screen_favorite_pageforecast, container,
				false); 
		return view;
	}
	
	/**
	 * Needs the views, api and loginData that onResume sets up, because process() uses all of
	 * them.
	 */
	public void setAndDisplay(StockModel stock) {
		this.stock = stock;
		process();
	}

	@Override
	public void onResume() {
		super.onResume();
		// initView must run first because init ends in setupBrokerHeader, which writes to the head
		// view bound here.
		initView();
		init();
	}
	
	private void initView() {
		dataNotExistTv = (TextView) getView().findViewById(R.id.data_not_exist);
		ksNotCoverTv = (TextView) getView().findViewById(R.id.ks_not_cover);
		head = (TextView) getView().findViewById(R.id.head_0);
		head14A = (TextView) getView().findViewById(R.id.head_a);
		head15F = (TextView) getView().findViewById(R.id.head_f1);
		head16F = (TextView) getView().findViewById(R.id.head_f2);
		detailWrapper = (LinearLayout) getView().findViewById(R.id.report_detail);
		headerWrapper = (LinearLayout) getView().findViewById(R.id.report_head);
		upgradeWrapper = (LinearLayout) getView().findViewById(R.id.textDetail);
		ksBtnUpgrade = (Button) getView().findViewById(R.id.ksBtnUpgrade);
		ksBtnUpgrade.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),OpenAccount.class );
				intent.putExtra("fromDialog", true);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	@Override
	public void init() {
		prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		String param = params.getString(ARG_STOCK);
		String loginData = prefs.getString("loginData", "");
		params = getArguments();
		api = new Api(getActivity());
		stock = new Gson().fromJson(param, StockModel.class);
		this.loginData = new Gson().fromJson(loginData,LoginDataModel.class);
		setupBrokerHeader();
	}
	
	private void setupBrokerHeader() {
		// Suffix for the two forecast column headers; the first value column always gets "A".
		header_subfix = "E";
		String ksestimate = getActivity().getResources().getString(R.string.ksestimate);
		head.setText(ksestimate);
	}
	
	@Override
	protected void process() {
		if(isAllowToWatch()){
			int id = stock.getStockId();
			api.getStockForecastData(id, new getStockForecastDataCallback());	
		}else{
			showUpgradeDialog();
		}
	}
	
	class getStockForecastDataCallback extends AjaxCallback<JSONObject>{
		
		@Override
        public void callback(String url, JSONObject dataObj, AjaxStatus status) {
			// Any code other than 200 is ignored and the screen stays as it was.
			if(isSuccessResponse(status.getCode())){
				try {
					// Rendering happens only when postCallback returns 0.
					if(postCallback(dataObj) == 0){
						JSONArray dataArr = dataObj.getJSONArray("items");
						// At least four rows are needed: row 0 supplies labels and rows 1–3 supply
						// the values. Fewer rows show the not-covered text and hide the three
						// column headers.
						if(isEnoughItemToShow(dataArr.length())){
							JSONArray dataArr12a = dataArr.getJSONArray(1);
							JSONArray dataArr13f = dataArr.getJSONArray(2);
							JSONArray dataArr14f = dataArr.getJSONArray(3);
							JSONArray headerArr = dataArr.getJSONArray(0);
							showHideHeaderField(true);
							setHeaderFieldValue(dataArr);
							createDetailField(headerArr, dataArr12a, dataArr13f, dataArr14f);
						}else{
							showHideDataNotExsitWrapper(true);
							showHideHeaderField(false);
						}
					}
					
				} catch (JSONException e){
					// A JSON error stops rendering at that point, so any rows already added stay
					// on screen.
					e.printStackTrace();
				}
					
			}
        }
	}
	
	private void showUpgradeDialog() {
		headerWrapper.setVisibility(View.GONE);
		upgradeWrapper.setVisibility(View.VISIBLE);	
		ksBtnUpgrade.setVisibility(View.VISIBLE);
	}
	
	private boolean isAllowToWatch() {
		// Only the realtime field is checked, and it must equal "isAllow" exactly.
		return loginData.getRealtime().equals("isAllow");
	}
	
	private void showHideDataNotExsitWrapper (boolean bol){
		int visibility = bol ? View.VISIBLE : View.INVISIBLE;
		ksNotCoverTv.setVisibility(visibility);
	}
	
	private void showHideHeaderField(boolean bol) {
		int visibility = bol ? View.VISIBLE : View.INVISIBLE;
		head14A.setVisibility(visibility);
		head15F.setVisibility(visibility);
		head16F.setVisibility(visibility);
	}
	
	/**
	 * Each column header is element 1 of its row with the first two characters dropped, plus a
	 * suffix: "2014" gives "14A" for row 1 and "15E" for "2015" in row 2 or 3.
	 */
	private void setHeaderFieldValue(JSONArray arrValue) throws JSONException {
						
		JSONArray arr12A = arrValue.getJSONArray(1);
		JSONArray arr13F = arrValue.getJSONArray(2);
		JSONArray arr14F = arrValue.getJSONArray(3);
		
		String head12A = arr12A.getString(1).substring(2)+"A";
		String head13F = arr13F.getString(1).substring(2)+header_subfix;
		String head14F = arr14F.getString(1).substring(2)+header_subfix;
		
		head14A.setText(head12A);
		head15F.setText(head13F);
		head16F.setText(head14F);
		
	}
	
	private void createDetailField(JSONArray header,JSONArray value12a,JSONArray value13f,JSONArray value14f) throws JSONException {
		// Clears rows from an earlier response so that repeated calls don't stack duplicates.
		detailWrapper.removeAllViews();
		// Starts at index 2 because index 1 of each value row holds the year used for the headers.
		// Every value row must be at least as long as the label row, or getString throws.
		for(int i=2;i<header.length();i++){
			String head = header.getString(i);
			String val_12a = value12a.getString(i);
			String val_13f = value13f.getString(i);
			String val_14f = value14f.getString(i);
			View rowDetail = createRowDetail(getRowDetailFormatByValue(val_12a), getRowDetailFormatByValue(val_13f), getRowDetailFormatByValue(val_14f), head);
			detailWrapper.addView(rowDetail);
		}
	}
	
	private boolean isEnoughItemToShow(int numOfItem) {
		return numOfItem >= 4;
	}

	private View createRowDetail(String val_12a, String val_13f,String val_14f, String head) {
		View view = getLayoutInflater(getArguments()).inflate(
				R.layout.mkt_rows_forecast, null);
		
		TextView val_12aTv = (TextView) view.findViewById(R.id.val_12a);
		TextView val_13fTv = (TextView) view.findViewById(R.id.val_13f);
		TextView val_14fTv = (TextView) view.findViewById(R.id.val_14f);
		TextView val_field = (TextView) view.findViewById(R.id.val_field);
		
		val_12aTv.setText(val_12a);
		val_12aTv.setTextColor(getRowDetailColorByValue(val_12a));
		
		val_13fTv.setText(val_13f);
		val_13fTv.setTextColor(getRowDetailColorByValue(val_13f));
		
		val_14fTv.setText(val_14f);
		val_14fTv.setTextColor(getRowDetailColorByValue(val_14f));
	
		val_field.setText(head);
		
		
		
		return view;
	}

	/**
	 * getString turns a JSON null into the text "null", which is shown as "-". "n.m." passes
	 * through unchanged. Anything else must parse as a number once commas are removed, e.g.
	 * "1,234.5" becomes "1,234.50".
	 */
	private String getRowDetailFormatByValue(String val) {
		if(val.equals("null")){
			return "-";
		}else if(val.equals("n.m.")){
			return "n.m.";
		}else{
			double parsedVal = Double.parseDouble(val.replace(",", ""));
			return df.format(parsedVal);	
		}
	}
	
	private int getRowDetailColorByValue(String val){
		int localColor = getResources().getColor(android.R.color.white);
		// The lone "-" placeholder stays white; any other text containing a minus, such as
		// "-12.30", turns dark red.
		if(!val.equals("-") && val.indexOf("-") > -1){
			localColor = getResources().getColor(
					android.R.color.holo_red_dark);
		}
		return localColor;
	}
	
	protected boolean isSuccessResponse(int code) {
		return code == 200;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 400 from the opened activity closes the hosting activity, which is cast
		// to StockInfo.
		if(resultCode == 400)
			((StockInfo)getActivity()).finish();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	class sendFlurryResult implements Runnable{

		@Override
		public void run() {
			// After each wait both senders run, and they send only while isFlurryActive is true.
			// An interrupt from a newer thread ends this loop. The wait lasts at least 1 ms, so a
			// deadline already reached never becomes wait(0), which would block indefinitely.
			while (System.currentTimeMillis() < DELAY) {
				synchronized (this) {
					try {
						wait(Math.max(1, DELAY - System.currentTimeMillis()));
						flurryKSECSender();
						flurrySCBSSender();
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			
		}
		
	}
	
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Becoming visible starts a fresh five-second countdown and interrupts the previous
		// thread.
		if (visible) {
			isFlurryActive = true;
			DELAY = System.currentTimeMillis() + 5 * 1000;
			if (thread != null) {
				thread.interrupt();
			}
			thread = new Thread(new sendFlurryResult());
			thread.start();
		}else{
			// Clearing the flag makes a pending thread's senders do nothing.
			isFlurryActive = false;
		}
		
		
	}
	
	private void flurryKSECSender() {
		if(isFlurryActive){
			Map<String, String> map = new HashMap<String, String>();
			map.put("view", "forecast");
			flurry.eventSender("click stock detail scroll to", map,2);	
		}
	}
	
	private void flurrySCBSSender() {
		if(isFlurryActive){
			Map<String, String> map = new HashMap<String, String>();
			map.put("view", "forecast");
			flurry.eventSender("click stock detail scroll to", map,1);	
		}
	}
}
