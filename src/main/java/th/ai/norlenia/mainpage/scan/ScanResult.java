/*
 * Shows the rows of a stock scan as a paged, sortable grid. The flow starts in init, which either
 * uses a scan code passed in the intent extras or first fetches one from a template. It then loads
 * the user's price alerts, runs the scan, and turns the column-shaped response into one model per
 * row. Those rows are sorted and shown twenty per page, and horizontal flings move between pages.
 * The sort choice, page counters and scan code are static fields, so they are shared by every
 * instance and persist after the screen closes; a new screen opens with the last sort.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.ScanSortUtil;
import th.ai.norlenia.ctrl.adapter.ScanResultListAdapter;
import th.ai.norlenia.ctrl.model.ScanResultModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.favorite.FavouriteList;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class ScanResult extends BaseActivity {
	private ImageButton menuBack;
	private Button menuSort;
	private TextView title, txtPage;
	private GridView resultList;
	private PullToRefreshGridView pullGrid;
	private JSONObject data;
	/**
	 * Every scan row in server order; each entry is the same object that the matching scanDataList
	 * entry holds.
	 */
	private List<StockModel> stockList = new ArrayList<StockModel>();
	/**
	 * Only the rows of the page now shown. Click handlers index this list with the grid position,
	 * which counts from the top of the current page.
	 */
	private List<StockModel> stockPageList = new ArrayList<StockModel>();
	/**
	 * Rows in sorted order; setToDisplay slices pages from this list, not from stockList.
	 */
	private List<ScanResultModel> scanDataList = new ArrayList<ScanResultModel>();
	/**
	 * Keys read by position when building each StockModel: 0 id, 1 symbol, 2 last price, 3 prior
	 * close.
	 */
	private static final List<String> fixedField = Arrays.asList("SecurityNumber", "SecuritySymbol", "LastSalePrice", "PriorClosePrice");
	/**
	 * PAGE is one-based and PAGES is recalculated by each setToDisplay call.
	 */
	private static int PAGE;
	private static int PAGES;
	private static final int PER_PAGE = 20;
	private static String sortBy = "";
	private static boolean sortASC = true;
	private static String scancode;
	/**
	 * Every key of the Data object, in iterator order; the first key sets the row count, and the
	 * sort screen offers these keys as sort fields.
	 */
	private List<String> keyList = new ArrayList<String>();
	
	 /**
	  * Stock ids that have at least one price alert switched on; passed to the grid adapter.
	  */
	 private List<String> alertIdList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_scan_scanresult);
		init();
	}
	
	protected void init() {
		api = new Api(this);
		
		params = this.getIntent().getExtras();
		prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);
		gesture = new GestureDetector(this,this,handler);
		
		title = (TextView)findViewById(R.id.title);
		txtPage = (TextView)findViewById(R.id.txtPage);
		menuSort = (Button)findViewById(R.id.menuSort);
		menuBack = (ImageButton)findViewById(R.id.menuBack);
		resultList = (GridView)findViewById(R.id.pullGrid);

		menuSort.setOnClickListener(this);
		menuBack.setOnClickListener(this);
		resultList.setOnTouchListener(this);
		resultList.setOnItemClickListener(this);
		resultList.setOnItemLongClickListener(this);
		
		// A missing hasScanCode flag counts as true, so the scan code extra is read directly; only
		// an explicit false fetches the code from a template first.
		if(params.getBoolean("hasScanCode", true)) { 
			scancode = params.getString("scancode");
			process();
		} else {
			getScanTemplate();
		} 
		
		initIconColor();
		

		
	}
	
	/**
	 * Shows the loading dialog and fetches alerts before the scan, so alertIdList is filled before
	 * any adapter is built. The dialog is closed by whichever callback ends the chain.
	 */
	protected void process() {
		Helper.showLoadingDialog(this);
		getAlertListId();
	}
	
	private void getScanGo() {
		// The title is changed only when a template name was passed, so the layout title stays
		// otherwise.
		if(params.containsKey("templateName")){
			title.setText(params.getString("templateName"));
		}
		
		
		apiParams = new HashMap<String, Object>();
		apiParams.put("param", scancode);
		if(params.containsKey("templateId")){
			apiParams.put("templateId", params.getInt("templateId"));
		}

		// RequestDatalist set to 1 is sent on every scan request.
		apiParams.put("RequestDatalist", 1);
		Helper.log(2, "Scan Code", scancode);
		api.scanGo(apiParams, new getScanGoCallback());
	}
	
	
	private void getAlertListId() {
		api.getAlertPriceList(new getAlertListIdCallback());
	}
	
	  /**
	   * Returns true if any element of the array has IsOn set to true. An empty array gives false,
	   * and an element without IsOn makes getBoolean throw.
	   */
	  private boolean checkEnableAlert(JSONArray array) throws JSONException {
		  boolean result = false;
		  
		  for( int i = 0 ; i < array.length() ; i++ ) {
			  JSONObject jsonObject = array.getJSONObject(i);
			  
			  if( jsonObject.getBoolean("IsOn") == true ) {
				  result = true;
			  }
		  }
		  return result;
	  }
		  
	  	  
	 class getAlertListIdCallback extends AjaxCallback<JSONObject>{
		  @Override
		  public void callback(String url, JSONObject jsobj, AjaxStatus status) {
			  try {
				  // A non-200 status does not stop the flow: the scan still runs, with alertIdList
				  // left as it was.
				  if(status.getCode()==200){
					  // A non-zero postCallback result ends the chain here with the over-quota
					  // dialog, and no scan runs.
					  if(postCallback(jsobj)==0) {
						  JSONObject alertData = jsobj.getJSONObject("Data");
						  // Cleared before refilling so that repeated loads do not collect
						  // duplicate ids.
						  alertIdList.clear();
						  
						  // Data maps each stock id to an object whose PriceList holds the alert
						  // entries for that stock.
						  Iterator<String> iterator = alertData.keys();
						  while( iterator.hasNext() ) {
							  String key = iterator.next();
							  JSONObject jsonObject = alertData.getJSONObject(key);
							  JSONArray priceList = jsonObject.getJSONArray("PriceList");
							  boolean isAlert = checkEnableAlert(priceList);
							  if( isAlert == true ) {
								  alertIdList.add(key);
							  }
						  }
						  
						  getScanGo();
					  } else {
						  Helper.closeLoadingDialog();
						  showOverQuotaDialog(jsobj.getString("Message"));

					  }
				  } else {
					  getScanGo();
				  }
			  } catch (Exception e) {
				  Helper.closeLoadingDialog();
				  e.printStackTrace();
			  }
		  }
	  }
	 

	 class getScanGoCallback extends AjaxCallback<JSONObject>{
		  @SuppressWarnings("unused")
		@Override
		public void callback(String url, JSONObject jsobj, AjaxStatus status) {
			// Closed first so the dialog goes away even on a non-200 status or a parse error.
			Helper.closeLoadingDialog();
			Helper.log(4, "loll0", String.valueOf(jsobj));

			if(status.getCode()==200){
				try {
					Helper.log(4, "loll2", postCallback(jsobj) + "");
					if(postCallback(jsobj)==0){
						// All three lists are cleared together because they are rebuilt from the
						// same response and must stay in the same row order.
						keyList.clear();
						stockList.clear();
						scanDataList.clear();
						data = jsobj.getJSONObject("Data");
						
						Helper.log(4, "scpp", jsobj.getJSONArray("ChartParamByStockClient") + " > " + jsobj.getJSONObject("ChartParamList").length());
						
						// The chart params are registered on the shared holder only when the
						// object's text is longer than five characters; otherwise the
						// special-param flag is cleared.
						if(jsobj.getJSONObject("ChartParamList").toString().length() > 5) {
	
							Helper.log(4, "scpp", " >>> " + jsobj.getJSONObject("ChartParamList"));

							Helper.log(4, "scpp", " DDD " + jsobj.getString("ChartPeriod"));
		
							Helper.paramsCtrlForScan.addSpecialParam(jsobj.getJSONObject("ChartParamList"), jsobj.getString("ChartPeriod"));
							Helper.paramsCtrlForScan.hasSpecialParam = true;
						
						} else {
							Helper.paramsCtrlForScan.hasSpecialParam = false;
						}
						

						Helper.log(4, "HPHSP", "+ " + Helper.paramsCtrlForScan.hasSpecialParam);
						
						JSONArray serverParam = null;
						JSONArray clientParam = null;
						
						// Either non-empty per-stock array sets the flag back to true, even after
						// the branch above cleared it.
						if(jsobj.getJSONArray("ChartParamByStockServer").length() > 0) {
							Helper.paramsCtrlForScan.hasSpecialParam = true;
							Helper.log(4, "ChartParamByStockServer", jsobj.getJSONArray("ChartParamByStockServer").toString() );
							serverParam = jsobj.getJSONArray("ChartParamByStockServer");
						}
						
						if(jsobj.getJSONArray("ChartParamByStockClient").length() > 0) {
							Helper.paramsCtrlForScan.hasSpecialParam = true;
							Helper.log(4, "ChartParamByStockClient", jsobj.getJSONArray("ChartParamByStockClient").toString() );
							clientParam = jsobj.getJSONArray("ChartParamByStockClient");
						}
						
						
						Iterator<String> iterator = data.keys();
						while( iterator.hasNext() ) {
							String key = iterator.next();
							keyList.add(key);
						}
						// Data is stored by column: each key maps to an array and index i picks
						// row i. The row count comes from the SecurityNumber array, and the other
						// columns must be at least as long.
						for(int i=0; i<data.getJSONArray(fixedField.get(0)).length(); i++){
							StockModel stock = new StockModel();
							stock.setStockId(data.getJSONArray(fixedField.get(0)).getInt(i));
							stock.setName(data.getJSONArray(fixedField.get(1)).getString(i));
							stock.setLast(data.getJSONArray(fixedField.get(2)).getString(i));
							stock.setLastClosePrice(data.getJSONArray(fixedField.get(3)).getString(i));
							
							// Per-stock chart configs are matched to rows by index, so the server
							// and client arrays must have the same order as the Data columns.
							if(serverParam != null ){
								stock.setServerConfig( serverParam.getJSONObject(i).toString());
							}
							if(clientParam != null ) {
								stock.setClientConfig( clientParam.getJSONObject(i).toString());
							}
							
							stockList.add(stock);
							ScanResultModel scanResult = new ScanResultModel(keyList, data, i);
							scanResult.setStock(stock);
							scanDataList.add(scanResult);
						}
						ScanSortUtil sort = new ScanSortUtil();
						sort.setKeyList(keyList);
						sort.setScanResultList(scanDataList);
						sort.setSortBy(sortBy);
						sort.setSortASC(sortASC);
						// The sort result replaces the list, and rendering always restarts at page
						// 1.
						scanDataList = sort.sort();
						setToDisplay(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	  }
	
	@SuppressWarnings("deprecation")
	private void setToDisplay(int page){
		try {
			// The row count is the length of the first key's column, which assumes every column
			// has the same length.
			int count = data.getJSONArray(keyList.get(0)).length();
			
			PAGES = count/PER_PAGE;
			if(count%PER_PAGE > 0){
				PAGES += 1;
			}
			// Steps back one page when the requested page starts past the data. With 40 rows, page
			// 3 starts at 40 >= 40 and falls back to page 2. Only one step back is taken.
			if((page-1)*PER_PAGE >= count && page > 1){
				page -= 1;
			}
			// Moving to a lower page plays slide_left2, and any other move plays slide_right2. On
			// first display the static PAGE may still hold a value from an earlier screen.
			boolean change = (PAGE>page) ? true : false; 
			PAGE = page;
			int start = (PAGE-1)*PER_PAGE;
			int end = PAGE*PER_PAGE;
			end = end>count?count:end;
			stockPageList.clear();
			for(int i=start;i<end;i++){
				StockModel stock = scanDataList.get(i).getStock();
				stockPageList.add(stock);
			}
			// Animation
			if(change==true){
				resultList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left2));
			}else{
				resultList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right2));
			}
			txtPage.setText("Page "+PAGE+" Of "+PAGES+" Total "+count);
			// A new adapter is built on each page change, using the current page slice and the
			// alert ids.
			ScanResultListAdapter adapter = new ScanResultListAdapter(this, R.layout.mkt_rows_favorite_stockgrid, stockPageList, alertIdList);
			resultList.setAdapter(adapter);
			setProgressBarIndeterminateVisibility(false);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return gesture.onTouchEvent(event);
	}
	
	/**
	 * A swipe to the left (start x greater than end x) goes to the next page, and a swipe to the
	 * right goes to the previous page, within 1..PAGES. The 200 ms delay lets the slide-out
	 * animation start before the content is replaced. Returns false, so the fling is not reported
	 * as consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(e1.getX() > e2.getX()){
			if(PAGE < PAGES){
				resultList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
				handler.postDelayed(new Runnable() {
	                public void run() {
	                	setToDisplay(PAGE+1);
	                }
	            }, 200); 
			}
		} else if(e1.getX() < e2.getX()){
			if(PAGE > 1){
				resultList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
				handler.postDelayed(new Runnable() {
	                public void run() {
	                	setToDisplay(PAGE-1);
	                }
	            }, 200); 
			}
		}  
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.menuSort:
				Intent intent = new Intent(this, ScanResultSort.class);
				intent.putExtra("sortBy", sortBy);
				intent.putExtra("sortASC", sortASC);
				intent.putExtra("keys", keyList.toArray(new String[keyList.size()]));
				// Request code 100 is shared by all three child screens; onActivityResult tells
				// them apart only by resultCode 200.
				startActivityForResult(intent,100);
				break;
			case R.id.menuBack:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen stock's chart configs go onto the shared Helper holder before StockInfo
		// opens.
		Helper.paramsCtrlForScan.setChartParamByStockClient(stockPageList.get(position).getClientConfig());
		Helper.paramsCtrlForScan.setChartParamByStockServer(stockPageList.get(position).getServerConfig());
		
		
		
		Helper.log(4, "@@@@@@ on item click @@@@@@@@@", stockPageList.get(position).getServerConfig()  + ", " + stockPageList.get(position).getClientConfig());
		
		Intent intent2 = new Intent(this, StockInfo.class);
		intent2.putExtra("stockId", stockPageList.get(position).getStockId());
		intent2.putExtra("fromScanResult", true);
		startActivityForResult(intent2, 100);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press opens FavouriteList for the stock instead of its details, and returns true
		// so the normal click does not also fire.
		String stock_id = stockPageList.get(position).getStockId() + "";
		getCurrentStockPrice(stock_id, position);
		return true;
	}
	
	private void getCurrentStockPrice(String stock_id, int index) {
		Intent intent = new Intent(ScanResult.this, FavouriteList.class);
		intent.putExtra("stock_id", stock_id);
		intent.putExtra("stock_name", stockPageList.get(index).getName());
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 200 re-sorts. The sort screen's choice becomes the new static sort,
		// with descending order used when sortASC is missing, and the current page is shown again.
		if (requestCode == 100 && resultCode == 200) {
			sortBy = data.getStringExtra("sortBy");
			sortASC = data.getBooleanExtra("sortASC", false);
			ScanSortUtil sort = new ScanSortUtil();
			sort.setKeyList(keyList);
			sort.setScanResultList(scanDataList);
			sort.setSortBy(sortBy);
			sort.setSortASC(sortASC);
			scanDataList = sort.sort();
			setToDisplay(PAGE);
		} 
	}
	
	private void getScanTemplate() {
		apiParams = new HashMap<String, Object>();
		// An empty template id is sent when the extra is missing.
		apiParams.put("templateid", params.getString("templateID", ""));
		api.getScanTemplate(apiParams, new ScanTemplateCallBack());
		Helper.showLoadingDialog(this);
	}
	
	class ScanTemplateCallBack extends AjaxCallback<JSONObject> {
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			Helper.closeLoadingDialog();
			if(status.getCode() == 200) {
				try {
					// A successful template lookup supplies the scan code and then runs the same
					// alert-then-scan chain as a direct scan code.
					if(postCallback(json) == 0) {
						scancode = json.getString("ScanCode");
						Helper.log(4, "@@@@@ scancode @@@@@@@", scancode);
						process();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initIconColor() {
		
	}

}
