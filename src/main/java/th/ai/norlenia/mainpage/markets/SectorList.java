/*
 * Shows market sectors in a pull-to-refresh grid and keeps their prices live. A load starts in
 * process(), which asks for the price-alert list. Its callback collects the ids that have an
 * enabled alert and then requests the sector list. The sector callback builds one StockModel per
 * sector, sorts them, registers socket feeds and installs a fresh adapter. Pushed ticks then
 * arrive in setData, which updates one model in place and re-sorts. stockModelList and
 * Socket.socketKeys must stay in the same order, because setData finds a row's list position by
 * its key index; every re-sort rebuilds the keys.
 */
package th.ai.norlenia.mainpage.markets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.StockGridAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;
import th.ai.norlenia.mainpage.favorite.StockInfo;

/**
 * view, login, api, socket, prefs, editor, gesture, handler and the slide animations are not
 * declared here, so they are inherited from SpecialList or its ancestors.
 */
public class SectorList extends SpecialList {

	public static final String TAG = "SectorList";

	private LinearLayout navlay;
	/**
	 * Six page dots, one per market screen reachable by swiping; setIndicator(1) marks this screen
	 * as the second.
	 */
	private ImageView img_nav[] = new ImageView[6];
	private PullToRefreshGridView pullList;
	private GridView stockList;
	/**
	 * Display order of the grid; index i here must match index i of Socket.socketKeys for setData
	 * to update the right row.
	 */
	private List<StockModel> stockModelList = new ArrayList<StockModel>();
	/**
	 * Ids that have at least one enabled price alert; the adapter receives this list so it can
	 * mark those sectors.
	 */
	private List<String> alertIdList = new ArrayList<String>();
	
	StockGridAdapter adapter;
	
	private RelativeLayout btnSwitchView;
	private ImageButton menuBack;
	private Button menuSort;
	private TextView viewType;
	private TextView txtDate;
	private ImageView socketStatus;
	private ImageView switchViewImage;
	
	/**
	 * Latest row time seen so far, with lastUpdateDate holding its raw text; it is not reset on
	 * reload, so it only moves forward.
	 */
	private long lastUpdateTime = 0L;
	private String lastUpdateDate;

	final static String KeyPref_SORTTYPE = "sectorSortType";
	private StockComparator stockComparator;
	/**
	 * Sort key shared with StockComparator; the menu button cycles 0, 1, 2, 3, 5 and skips 4.
	 */
	private int sortType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.mkt_screen_markets_globallist, container, false);
		init();

		return view;
	}

	@Override
	protected void init() {
		super.init();
		
		// Without realtime access no socket feeds are registered, so the connection LED would mean
		// nothing.
		if (login.getRealtime().equals("isDenied")) {
			socketStatus.setVisibility(View.GONE);
		}
		
		// A pull reruns the whole alert-then-sector chain; the callbacks end the refresh spinner.
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				process();
			}
		});
		
		navlay.setVisibility(View.GONE);
		
		process();

		initIconColor();
	}

	@Override
	protected void initViewAndListener() {
		menuSort = (Button) view.findViewById(R.id.menuSort);
		menuBack = (ImageButton) view.findViewById(R.id.menuBack);
		socketStatus = (ImageView) view.findViewById(R.id.socketStatus);
		switchViewImage = (ImageView) view.findViewById(R.id.switchViewImage);
		
		img_nav[0] = (ImageView) view.findViewById(R.id.img_nav1);
		img_nav[1] = (ImageView) view.findViewById(R.id.img_nav2);
		img_nav[2] = (ImageView) view.findViewById(R.id.img_nav3);
		img_nav[3] = (ImageView) view.findViewById(R.id.img_nav4);
		img_nav[4] = (ImageView) view.findViewById(R.id.img_nav5);
		img_nav[5] = (ImageView) view.findViewById(R.id.img_nav6);
		
		btnSwitchView = (RelativeLayout) view.findViewById(R.id.btnSwitchView);
		navlay = (LinearLayout) view.findViewById(R.id.navlay);
		pullList = (PullToRefreshGridView) view.findViewById(R.id.stockList);
		viewType = (TextView) view.findViewById(R.id.viewType);
		txtDate = (TextView) view.findViewById(R.id.txtDate);

		// The click listener and adapters go on the inner GridView, not on the pull-to-refresh
		// wrapper.
		stockList = pullList.getRefreshableView();
		
		viewType.setText(getString(R.string.sectors));

		menuBack.setOnClickListener(this);
		menuSort.setOnClickListener(this);
		btnSwitchView.setOnClickListener(this);
		stockList.setOnItemClickListener(this);
	}

	@Override
	protected void initSortKey() {
		// Read the last sorting selection
		stockComparator = new StockComparator();
		// With no preferences the sort falls back to key 0.
		if (prefs != null) {
			sortType = prefs.getInt(KeyPref_SORTTYPE, 0);
		}
		stockComparator.setSortKey(sortType);
	}

	private void initIconColor() {
		menuBack.setImageDrawable(Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.topbar_icon01)));
		switchViewImage.setImageDrawable(Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_switch), getResources().getColor(R.color.topbar_icon01)));
	}
	
	@Override
	protected void process() {
		menuSort.setText(StockComparator.getSortString(getActivity(), sortType));
		// A fresh map each load, so getCurrentStockPrice starts from an empty parameter set.
		apiParams = new HashMap<String, Object>();
		
		// Alerts are fetched first so alertIdList is filled before the sector callback builds the
		// adapter.
		getAlertListId();
	}
	
	private void getAlertListId() {
		api.getAlertPriceList(new getAlertListIdCallback());
	}
	
	/**
	 * Returns true when any entry has IsOn true, and false for an empty array. An entry without
	 * IsOn throws, which aborts the alert callback before the sector list is requested.
	 */
	private boolean checkEnableAlert(JSONArray priceList) throws JSONException {
		boolean result = false;
		
		for (int i = 0; i < priceList.length(); i++) {
			if (priceList.getJSONObject(i).getBoolean("IsOn")) {
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Reads GROUPID of the first AppDb row whose ID matches, or 0 when none does. A new handle is
	 * opened and closed on every call, and the sector callback calls this once per row.
	 */
	private int getStockGroup(int stockId) {
		int result = 0;
		AppDb dbHandler = new AppDb(getActivity());
		dbHandler.openToRead();
        
        Cursor cursor = dbHandler.select(" (ID LIKE '" + stockId + "') " );
        if(cursor.getCount() > 0) {
        	 cursor.moveToFirst();
        	 result = cursor.getInt(cursor.getColumnIndex("GROUPID"));
        }
        cursor.close();
       	dbHandler.close();
       	
       	return result;
	}
		
	/**
	 * Appends one feed per sector name in the current sorted order, and only when realtime is not
	 * denied.
	 */
	private void setStockListToSocket() {
		if (!login.getRealtime().equals("isDenied")) {
			for (int i = 0; i < stockModelList.size(); i++) {
				StockModel stockModel = stockModelList.get(i);
				socket.socketList.add(socket.setSocket(stockModel.getName()));
			}
		}
	}
	
	/**
	 * Deletes the "/yyyy" part of each dd/mm/yyyy match, so "dd/mm/yyyy hh:mm" becomes "dd/mm
	 * hh:mm". replace removes every copy of that year text, not just the matched one. Null input
	 * throws inside the try, so the result is an empty string.
	 */
	private String removeYearText(String dateText) {
		try {
			String result = dateText;
			Pattern pattern = Pattern.compile("\\d{2}/\\d{2}(/\\d{4})");
			Matcher matcher = pattern.matcher(dateText);
			while (matcher.find()) {
				result = result.replace(matcher.group(1), "");
			}
			return result;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSwitchView:
			switchList();
			break;
		case R.id.menuBack:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.menuSort:
			toggleSortTypeList();
			break;
		}
	}

	/**
	 * Advances 0→1→2→3→5, and any other value, including 4 and 5, wraps to 0.
	 */
	private void toggleSortTypeList() {
		switch (sortType) {
		case 0:
			sortType = 1;
			break;
		case 1:
			sortType = 2;
			break;
		case 2:
			sortType = 3;
			break;
		case 3:
			sortType = 5;
			break;
		default:
			sortType = 0;
			break;
		}
		doSortType();
	}

	/**
	 * Saves the choice so initSortKey restores it, then re-sorts and rebuilds the socket keys so
	 * tick indexes follow the new order. A new adapter is installed to redraw the grid.
	 */
	private void doSortType() {
		editor.putInt(KeyPref_SORTTYPE, sortType);
		editor.commit();
		menuSort.setText(StockComparator.getSortString(getActivity(), sortType));
		stockComparator.setSortKey(sortType);
		Collections.sort(stockModelList, stockComparator);
		Socket.socketKeys = Helper.getStockNameList(stockModelList);
		adapter = new StockGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelList, alertIdList);
		stockList.setAdapter(adapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gesture.onTouchEvent(event);
	}
	
	/**
	 * Writes id into the shared apiParams. On a valid session it strips thousands commas from Last
	 * ("1,234.50" becomes 1234.5) and opens MainAlert for the row at clickItem with that price.
	 */
	private void getCurrentStockPrice(String id, final int clickItem) {
		apiParams.put("id", id);
		
		api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (checkSession(status, json)) {
					try {
						JSONObject stockData = json.getJSONObject("item");
						String last = stockData.getString("Last");
						double currentPrice = Double.parseDouble(last.replace(",", ""));
						
						Intent nextDetail = new Intent(getActivity(), MainAlert.class);
						// clickItem is resolved against stockModelList when the response arrives,
						// so a re-sort in between changes which model is sent.
						nextDetail.putExtra("stock", new Gson().toJson(stockModelList.get(clickItem), StockModel.class));
						nextDetail.putExtra("currentPrice", currentPrice);
						startActivityForResult(nextDetail, 100);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		// The four dialog entries are in the same order as the switch cases below.
		String stockName = stockModelList.get(position).getName();
		new AlertDialog.Builder(getActivity())
				.setTitle(stockName)
				.setItems(new String[] { getString(R.string.view) + stockName, getString(R.string.view_stock_in) + stockName, getString(R.string.alert_setting), getString(R.string.add_to_favorite) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0: // Detail
									Intent nextDetail = new Intent(getActivity(), StockInfo.class);
									// getId and getStockId both hold the feed's Id, so this passes
									// the same number that showAddFav gets below.
									nextDetail.putExtra("stockId", stockModelList.get(position).getId());
									getActivity().startActivityForResult(nextDetail, 100);
									break;
								case 1: // View Stocks in this sector
									Intent intent = new Intent(getActivity(), StockBySector.class);
									intent.putExtra("name", stockModelList.get(position).getName());
									intent.putExtra("sectorNumber", stockModelList.get(position).getSectorNumber());
									getActivity().startActivityForResult(intent, 100);
									break;
								case 2: // Alert
									redirectToListAlert(stockModelList.get(position));
									break;
								case 3: // Add To Favorite.
									showAddFav("" + stockModelList.get(position).getStockId(), stockModelList.get(position).getName());
									break;
								}
							}
						}).create().show();
	}
	
	private void redirectToListAlert(StockModel stock) {
		Intent nextDetail = new Intent(getActivity(), StockAlertSetting.class);
		nextDetail.putExtra("stockModel", new Gson().toJson(stock));
		// Request code 403 keeps this result apart from the 100 used by the other screens opened
		// here.
		nextDetail.putExtra("fromStockInfo", true);
		startActivityForResult(nextDetail, 403);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Acts only when no slide is still pending (animateDirection 0) and the swipe is more
		// horizontal than vertical. The return value is true in every case.
		if (MarketsMenu.animateDirection == 0 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
			final SharedPreferences.Editor editor = prefs.edit();
			// Left swipe moves marketsActive up, wrapping 5 to 0; right swipe moves it down,
			// wrapping 0 to 5.
			if (e1.getX() > e2.getX()) {
				// Swiping Left
				stockList.startAnimation(slideRight);
				stockList.setVisibility(View.INVISIBLE);
				MarketsMenu.animateDirection = 1;
				if (prefs.getInt("marketsActive", 0) < 5)
					editor.putInt("marketsActive", prefs.getInt("marketsActive", 0) + 1);
				else
					editor.putInt("marketsActive", 0);
			} else {
				// Swiping Right
				stockList.startAnimation(slideLeft);
				stockList.setVisibility(View.INVISIBLE);
				MarketsMenu.animateDirection = -1;
				if (prefs.getInt("marketsActive", 0) > 0)
					editor.putInt("marketsActive", prefs.getInt("marketsActive", 0) - 1);
				else
					editor.putInt("marketsActive", 5);
			}
			editor.commit();
			// Starting from 1, this screen: a left swipe gives 2 and MostList, and a right swipe
			// gives 0 and GlobalList. The value 1 leaves this screen in place.
			switch (prefs.getInt("marketsActive", 1)) {
			case 0:
				// The 250 ms delay lets the slide-out animation play before the fragment is
				// replaced.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getActivity().getSupportFragmentManager().popBackStack();
						// The next screen is pushed into the frame of the current tab, after this
						// one is popped.
						getActivity().getSupportFragmentManager().beginTransaction().add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab), new GlobalList()).addToBackStack(null).commit();
					}
				}, 250);
				break;
			case 1:
				// Do Nothing
				break;
			case 2: case 3: case 4: case 5:
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						getActivity().getSupportFragmentManager().popBackStack();
						getActivity().getSupportFragmentManager().beginTransaction().add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab), new MostList()).addToBackStack(null).commit();
					}
				}, 250);
				break;
			}
		}
		return true;
	}

	@Override
	public void setSocketState(boolean state) {
		if (state) {
			socketStatus.setImageResource(R.drawable.led_green);
		} else {
			socketStatus.setImageResource(R.drawable.led_red);
		}
	}

	@Override
	public synchronized void setData(JSONObject jsonData) {
		  DecimalFormat df_Price = new DecimalFormat("#,##0.00");
		  // Volume uses the same two-decimal grouping as price.
		  DecimalFormat df_Volume = new DecimalFormat("#,##0.00");

		  try {
			  int position = socket.socketKeys.indexOf(jsonData.getString("id"));
			  if(position > -1){
				  Helper.log(3, "SectorList Start",position + jsonData.getString("id"));
				  StockModel stockModel = stockModelList.get(position);
				  stockModel.setLast(df_Price.format(jsonData.getDouble("pr")));
				  stockModel.setVolume(df_Volume.format(jsonData.getDouble("vo")));
				  stockModel.setChange(String.format("%.2f", (jsonData.getDouble("pr") - jsonData.getDouble("cl"))));
				  stockModel.setPChange(String.format("%.2f", ((jsonData.getDouble("pr") - jsonData.getDouble("cl")) * 100) / jsonData.getDouble("cl")));
				  stockModel.setTime(jsonData.getString("dt"));
				  stockModelList.set(position, stockModel);
				  
				  // The updated row can move, so the keys are rebuilt in the new order before the
				  // next tick is matched.
				  Collections.sort(stockModelList, stockComparator);
				  Socket.socketKeys = Helper.getStockNameList(stockModelList);
				  ((StockGridAdapter) stockList.getAdapter()).refill(stockModelList, alertIdList);
				  
				  // The header shows the time of the latest tick, not the overall latest row time.
				  txtDate.setText(removeYearText(jsonData.getString("dt")));
				  Helper.log(3, "SectorList Finish",position + jsonData.getString("id"));
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		// Feeds are closed whenever the fragment leaves the foreground; only a new sector load
		// registers them again.
		socket.closeAllSocket();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		socket.closeAllSocket();
		super.onStop();
	}
	
	/**
	 * Runs only on HTTP 200 and a postCallback result of 0. The list is cleared before rows are
	 * added, so a reload replaces the previous rows.
	 */
	class getSectorListCallback extends AjaxCallback<JSONObject> {
		
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			if(status.getCode() == 200){
				try {
					if(postCallback(json) == 0){
						stockModelList.clear();
						JSONArray jSector = json.getJSONArray("items");
						for (int i = 0; i < jSector.length(); i++) {
							StockModel stockModel = new StockModel();
							// The feed Id fills both id and stockId.
							stockModel.setId(jSector.getJSONObject(i).getInt("Id"));
							stockModel.setStockId(jSector.getJSONObject(i).getInt("Id"));
							stockModel.setName(jSector.getJSONObject(i).getString("Name"));
							stockModel.setSectorNumber(jSector.getJSONObject(i).getInt("SectorNumber"));
							stockModel.setLast(jSector.getJSONObject(i).getString("Last"));
							stockModel.setLastClosePrice(jSector.getJSONObject(i).getString("LastClosePrice"));
							stockModel.setChange(jSector.getJSONObject(i).getString("Change"));
							stockModel.setPChange(jSector.getJSONObject(i).getString("PChange"));
							stockModel.setBenefitFlag(jSector.getJSONObject(i).getString("BenefitFlag"));
							stockModel.setVolume(jSector.getJSONObject(i).getString("Volume"));
							stockModel.setValue(jSector.getJSONObject(i).getString("Value"));
							stockModel.setTime(jSector.getJSONObject(i).getString("Time"));
							stockModel.setwLastSalePrice(jSector.getJSONObject(i).getString("WLastSalePrice"));
							stockModel.setmLastSalePrice(jSector.getJSONObject(i).getString("MLastSalePrice"));
							stockModel.setyLastSalePrice(jSector.getJSONObject(i).getString("YLastSalePrice"));
							stockModel.setAllFlag(jSector.getJSONObject(i).getString("AllFlag"));
							// One database lookup per sector row.
							stockModel.setStockGroupId(getStockGroup(jSector.getJSONObject(i).getInt("Id")));
							
							long tempUpdateTime = Helper.getTimeByStrDate(stockModel.getTime());
							// Keeps the most recent row time across all rows for the header date.
							if (tempUpdateTime > lastUpdateTime && lastUpdateTime < tempUpdateTime) {lastUpdateTime = tempUpdateTime; lastUpdateDate = stockModel.getTime();}
							
							stockModelList.add(stockModel);
						}
						
						// The sort comes first so that socket registration, the key list and the
						// adapter all follow the display order.
						Collections.sort(stockModelList, stockComparator);
						setStockListToSocket();
						Socket.socketKeys = Helper.getStockNameList(stockModelList);
						adapter = new StockGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelList, alertIdList);
						stockList.setAdapter(adapter);
						txtDate.setText(removeYearText(lastUpdateDate));
						
						// The new screen slides in from the side the fling came from; the
						// direction is then cleared so flings work again.
						if (MarketsMenu.animateDirection == -1)
							stockList.startAnimation(slideLeft2);
						else if (MarketsMenu.animateDirection == 1)
							stockList.startAnimation(slideRight2);
						stockList.setVisibility(View.VISIBLE);

						pullList.onRefreshComplete();
						MarketsMenu.animateDirection = 0;
						setIndicator(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSONException, so a broken response still ends the pull
				// spinner.
				pullList.onRefreshComplete();
			}
		}
	}
	
	class getAlertListIdCallback extends AjaxCallback<JSONObject> {
	
		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {
			// When the alert request is not 200 the sectors still load, and alertIdList keeps the
			// ids from the previous load.
			if(status.getCode() == 200) {
				try {
					if (postCallback(json) == 0) {
						JSONObject data = json.getJSONObject("Data");
						alertIdList.clear();
						// Each key of Data is a stock id whose PriceList decides whether the
						// sector counts as alerted.
						for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
							String id = iter.next();
							JSONArray priceList = data.getJSONObject(id).getJSONArray("PriceList");
							if (checkEnableAlert(priceList)) {
								alertIdList.add(id);
							}
						}
						
						api.getSectorList(new getSectorListCallback());
					} else {
						pullList.onRefreshComplete();
					}
				} catch (Exception e) {
					e.printStackTrace();
					pullList.onRefreshComplete();
				}
			} else {
				api.getSectorList(new getSectorListCallback());
			}
		}
		
	}
	
	/**
	 * Highlights the dot at pos and dims the others; a pos outside 0 to 5 leaves every dot dim.
	 */
	private void setIndicator(int pos){
		for (int i = 0; i < img_nav.length; i++) {
			if(i == pos){
				img_nav[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nav_btn_2));
			}else{
				img_nav[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nav_btn_1));
			}
		}
	}
}
