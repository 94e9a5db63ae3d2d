/*
 * Shows global market quotes in a grid that can be swiped to move between market lists; the data
 * loads from a server and updates live over socket streams. Each load first fetches the user's
 * price alerts to find ids with an active alert, then fetches the global list. It builds and sorts
 * the rows, opens one socket per row and rebuilds the grid adapter. Live pushes reach setData,
 * which finds the row by its index in Socket.socketKeys, so that list must follow the order of
 * stockModelList after every sort. Sockets are closed on pause and stop and reopened on resume.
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
import io.socket.SocketIO;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.StockGridAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.MarketsMenu;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;
import th.ai.norlenia.mainpage.favorite.StockInfo;

public class GlobalList extends SpecialList {

	/**
	 * Preference key for the chosen sort type; initSortKey reads it and doSortType writes it.
	 */
	static final String KeyPref_SORTTYPE = "globalSortType";
	private Button menuSort;
	private ImageButton menuBack;
	private ImageView socketStatus;
	private LinearLayout navlay;
	/**
	 * Six page dots; setIndicator lights index 0 for this list.
	 */
	private ImageView[] img_nav = new ImageView[6];
	private PullToRefreshGridView pullList;
	private GridView stockList;
	private TextView viewType;
	private TextView txtDate;
	private RelativeLayout btnSwitchView;
	private ImageView switchViewImage;
	private StockComparator stockComparator;
	private int sortType = 0;
	/**
	 * Rows in display order: grid positions, click handlers and Socket.socketKeys all index into
	 * this list directly.
	 */
	private List<StockModel> stockModelList = new ArrayList<StockModel>();
	private StockGridAdapter adapter;
	/**
	 * Keys of alert sets whose PriceList has at least one entry with IsOn true; the grid adapter
	 * receives these to mark rows.
	 */
	private List<String> alertIdList = new ArrayList<String>();
	public static final String TAG = "GlobalList";
	/**
	 * Newest parsed Time seen so far. It is not reset between loads, so lastUpdateDate changes
	 * only when a later time arrives.
	 */
	private long lastUpdateTime = 0;
	private String lastUpdateDate;

	@Override
	protected void initAnimaion() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mkt_screen_markets_globallist,
				container, false);
		return view;
	}

	@Override
	public void onResume() {
		// Runs on every resume, so the list is reloaded and its sockets reopened after onPause
		// closed them.
		init();
		super.onResume();
	}

	/**
	 * Hides the socket LED when realtime access is "isDenied" and hides the dot bar. It also makes
	 * pull-to-refresh call the same process() used for the first load, then starts that load.
	 */
	protected void init() {
		super.init();
		if (login.getRealtime().equals("isDenied")) {
			socketStatus.setVisibility(View.GONE);
		}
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
		navlay = (LinearLayout) view.findViewById(R.id.navlay);
		img_nav[0] = (ImageView) view.findViewById(R.id.img_nav1);
		img_nav[1] = (ImageView) view.findViewById(R.id.img_nav2);
		img_nav[2] = (ImageView) view.findViewById(R.id.img_nav3);
		img_nav[3] = (ImageView) view.findViewById(R.id.img_nav4);
		img_nav[4] = (ImageView) view.findViewById(R.id.img_nav5);
		img_nav[5] = (ImageView) view.findViewById(R.id.img_nav6);
		switchViewImage = (ImageView) view.findViewById(R.id.switchViewImage);
		btnSwitchView = (RelativeLayout) view.findViewById(R.id.btnSwitchView);
		pullList = (PullToRefreshGridView) view.findViewById(R.id.stockList);
		viewType = (TextView) view.findViewById(R.id.viewType);
		txtDate = (TextView) view.findViewById(R.id.txtDate);
		// Listeners and adapters go on the inner GridView, not on the pull-to-refresh wrapper.
		stockList = pullList.getRefreshableView();
		viewType.setText(getString(R.string.global_markets));
		menuBack.setOnClickListener(this);
		menuSort.setOnClickListener(this);
		btnSwitchView.setOnClickListener(this);
		stockList.setOnItemClickListener(this);
		stockList.setOnItemLongClickListener(this);
	}

	/**
	 * Falls back to sort type 0 when prefs is null or holds no stored value.
	 */
	protected void initSortKey() {
		stockComparator = new StockComparator();
		if (prefs != null) {
			sortType = prefs.getInt(KeyPref_SORTTYPE, 0);
		}
		stockComparator.setSortKey(sortType);
	}

	private void initIconColor() {
		switchViewImage
				.setImageDrawable(Helper.getColorDrawable(getResources()
						.getDrawable(R.drawable.ic_action_switch),
						getResources().getColor(R.color.topbar_icon01)));
		menuBack.setImageDrawable(Helper.getColorDrawable(getResources()
				.getDrawable(R.drawable.ic_action_back), getResources()
				.getColor(R.color.topbar_icon01)));
	}

	/**
	 * Updates the sort label, then starts the chain of alerts, then global list; the refresh
	 * spinner is stopped inside those callbacks.
	 */
	protected void process() {
		menuSort.setText(StockComparator.getSortString(getActivity(), sortType));
		getAlertListId();
	}

	private void getAlertListId() {
		api.getAlertPriceList(new getAlertListIdCallback());
	}

	/**
	 * On a 200 response, a zero postCallback result is treated as success. A nonzero result or any
	 * exception stops the spinner without loading the list.
	 */
	class getAlertListIdCallback extends AjaxCallback<JSONObject> {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			if (status.getCode() == 200) {
				try {
					if (postCallback(object) == 0) {
						JSONObject data = object.getJSONObject("Data");
						alertIdList.clear();
						// Each key of Data names one alert set, and its PriceList decides whether
						// the set counts as enabled.
						for (Iterator iterator = data.keys(); iterator
								.hasNext();) {
							String set = (String) iterator.next();
							JSONArray price = data.getJSONObject(set)
									.getJSONArray("PriceList");
							if (checkEnableAlert(price)) {
								alertIdList.add(set);
							}
						}
						// The global list is requested after the alert ids are known, so the adapter
						// is built with the current alert flags. A non-200 status keeps the old ids.
						api.getGlobalList(new getGlobalListCallback());
					} else {
						pullList.onRefreshComplete();
					}

				} catch (Exception e) {
					e.printStackTrace();
					pullList.onRefreshComplete();
				}
			} else {
				api.getGlobalList(new getGlobalListCallback());
			}
		}
	}

	/**
	 * Returns true if any entry has IsOn true; an empty array gives false. For
	 * [{IsOn:false},{IsOn:true}], the second entry sets the flag. A missing IsOn throws, and the
	 * caller's catch then stops the refresh.
	 */
	private boolean checkEnableAlert(JSONArray jsonArray) throws JSONException {
		boolean flag = false;
		JSONObject indexPrice;
		for (int i = 0; i < jsonArray.length(); i++) {
			indexPrice = jsonArray.getJSONObject(i);
			if (indexPrice.getBoolean("IsOn")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Only a 200 status is handled here. On success, all rows and sockets are rebuilt from the
	 * items array.
	 */
	class getGlobalListCallback extends AjaxCallback<JSONObject> {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			if (status.getCode() == 200) {
				try {
					if (postCallback(object) == 0) {
						stockModelList.clear();
						// Old sockets are closed and the static lists cleared first, so the new
						// socket slots line up one-to-one with the new rows.
						closeAllSocket();
						Socket.socketList.clear();
						Socket.socketKeys.clear();
						JSONArray item = object.getJSONArray("items");
						for (int i = 0; i < item.length(); i++) {
							StockModel stockModel = initStockModel(item
									.getJSONObject(i));
							stockModelList.add(stockModel);
							long milli = Helper.getTimeByStrDate(stockModel
									.getTime());
							if (lastUpdateTime < milli) {
								lastUpdateTime = milli;
								lastUpdateDate = stockModel.getTime();
							}
						}
						// Sorting happens before sockets are assigned, so socketKeys is built in
						// display order.
						Collections.sort(stockModelList, stockComparator);
						setStockListToSocket();
						adapter = new StockGridAdapter(getActivity(),
								R.layout.mkt_rows_favorite_stockgrid,
								stockModelList, alertIdList);
						stockList.setAdapter(adapter);
						// If no item set a date, lastUpdateDate is null; removeYearText then
						// throws internally and returns "".
						txtDate.setText(removeYearText(lastUpdateDate));
						if (MarketsMenu.animateDirection == -1) {
							// slide left when enter market
							stockList.startAnimation(slideLeft2);
						} else if (MarketsMenu.animateDirection == 1) {
							// slide right when enter market
							stockList.startAnimation(slideRight2);
						}
						stockList.setVisibility(View.VISIBLE);
						// Resetting to 0 plays the entry slide only once and lets onFling accept
						// swipes again.
						MarketsMenu.animateDirection = 0;
						setIndicator(0);
					}
					// Runs for any postCallback result, so the spinner stops even when the server
					// reports an error code.
					pullList.onRefreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure, such as one item missing a key, discards this load and
					// shows a retry dialog.
					retryDialog();

				}
			}
		}

	}

	/**
	 * Every listed key is required; one missing key throws and aborts the whole list load. The
	 * group is looked up with the row's Id rather than its StockId.
	 */
	private StockModel initStockModel(JSONObject item) throws JSONException {
		StockModel obj = new StockModel();
		Helper.log(4, "@@@@@@@@@@@", item.toString());
		obj.setId(item.getInt("Id"));
		obj.setStockId(item.getInt("StockId"));
		obj.setName(item.getString("Name"));
		obj.setLast(item.getString("Last"));
		obj.setLastClosePrice(item.getString("LastClosePrice"));
		obj.setChange(item.getString("Change"));
		obj.setPChange(item.getString("PChange"));
		obj.setBenefitFlag(item.getString("BenefitFlag"));
		obj.setVolume(item.getString("Volume"));
		obj.setValue(item.getString("Value"));
		obj.setTime(item.getString("Time"));
		obj.setSeqDate(item.getString("SeqDate"));
		obj.setSettradeTime(item.getString("SettradeTime"));
		obj.setwLastSalePrice(item.getString("WLastSalePrice"));
		obj.setmLastSalePrice(item.getString("MLastSalePrice"));
		obj.setyLastSalePrice(item.getString("YLastSalePrice"));
		obj.setAllFlag(item.getString("AllFlag"));
		obj.setMarketStatus(item.getString("MarketStatus"));
		obj.setStockGroupId(getStockGroup(item.getInt("Id")));
		return obj;
	}

	/**
	 * Opens the local database once per call, which means once per row on each load. It returns
	 * GROUPID from the first matching record, or 0 when nothing matches.
	 */
	private int getStockGroup(int stockId) {
		int groupId = 0;
		AppDb db = new AppDb(getActivity());
		db.openToRead();
		Cursor cursor = db.select(" (ID LIKE '" + stockId
				+ "') ");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			groupId = cursor.getInt(cursor
					.getColumnIndex("GROUPID"));
		}
		cursor.close();
		db.close();
		return groupId;
	}

	/**
	 * socketList and socketKeys are appended together, so index i in each refers to row i of
	 * stockModelList.
	 */
	private void setStockListToSocket() {
		for (int i = 0; i < stockModelList.size(); i++) {
			StockModel stockModel = stockModelList.get(i);
			SocketIO s = socket.setSocket(stockModel.getName());
			Socket.socketList.add(s);
			Socket.socketKeys.add(stockModel.getName());
		}

	}

	// strips the year part from dd/MM/yyyy dates
	private String removeYearText(String value) {
		try {
			String datePattern = "\\d{2}/\\d{2}(/\\d{4})";
			Pattern p = Pattern.compile(datePattern);
			Matcher m = p.matcher(value);
			while (m.find()) {
				value = value.replace(m.group(1), "");
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBack:
			getActivity().onBackPressed();
			break;
		case R.id.menuSort:
			toggleSortTypeList();
			break;
		case R.id.btnSwitchView:
			switchList();
			break;
		}
	}

	/**
	 * Cycles sort types 0→1→2→3→5→0; any other value restarts at 0.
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
		case 5:
			sortType = 0;
			break;
		default:
			sortType = 0;
			break;
		}
		doSortType();
	}

	/**
	 * Saves the new key, re-sorts the rows and rebuilds socketKeys from the sorted names, so
	 * setData finds rows at their new positions. A fresh adapter then redraws the grid.
	 */
	private void doSortType() {
		editor.putInt(KeyPref_SORTTYPE, sortType);
		editor.commit();
		menuSort.setText(StockComparator.getSortString(getActivity(), sortType));
		stockComparator.setSortKey(sortType);
		Collections.sort(stockModelList, stockComparator);
		Socket.socketKeys = Helper.getStockNameList(stockModelList);
		adapter = new StockGridAdapter(getActivity(),
				R.layout.mkt_rows_favorite_stockgrid, stockModelList,
				alertIdList);
		stockList.setAdapter(adapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes touches to the gesture detector, which calls onFling.
		return gesture.onTouchEvent(event);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Returning true consumes the long press, so onItemClick does not also fire.
		showLongClickDialog(position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// StockInfo receives the row's StockId, not its Id.
		Intent intent = new Intent(getActivity(), StockInfo.class);
		intent.putExtra("stockId", stockModelList.get(position).getStockId());
		getActivity().startActivityForResult(intent, 100);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Acts only when no slide is pending and the swipe is more horizontal than vertical. A
		// right-to-left swipe adds one to the shared "marketsActive" value, wrapping 5 to 0. A
		// left-to-right swipe subtracts one, wrapping 0 to 5. From 0, for example, these give 1
		// and 5.
		if (MarketsMenu.animateDirection == 0
				&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())) {
			SharedPreferences.Editor editor = prefs.edit();
			if (e1.getX() > e2.getX()) {
				// to hide the marketlist
				stockList.startAnimation(slideRight);
				stockList.setVisibility(View.INVISIBLE);
				MarketsMenu.animateDirection = 1;
				if (prefs.getInt("marketsActive", 0) < 5) {
					editor.putInt("marketsActive",
							prefs.getInt("marketsActive", 0) + 1);
				} else {
					editor.putInt("marketsActive", 0);
				}
			} else {
				stockList.startAnimation(slideLeft);
				stockList.setVisibility(View.INVISIBLE);
				MarketsMenu.animateDirection = -1;
				if (prefs.getInt("marketsActive", 0) > 0) {
					editor.putInt("marketsActive",
							prefs.getInt("marketsActive", 0) - 1);
				} else {
					editor.putInt("marketsActive", 5);
				}
			}
			editor.commit();

			// Value 1 opens SectorList and 2 to 5 open MostList. Value 0 replaces nothing, but
			// this list is already hidden and animateDirection is left nonzero.
			switch (prefs.getInt("marketsActive", 0)) {
			case 0:
				break;
			case 1:
				// The 250 ms delay lets the slide-out play before this fragment is popped and the
				// next list is added to the current tab's frame.
				handler.postDelayed(new Runnable() {
					public void run() {
						getActivity().getSupportFragmentManager()
								.popBackStack();
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
										new SectorList()).addToBackStack(null)
								.commit();
					}
				}, 250);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				handler.postDelayed(new Runnable() {
					public void run() {
						getActivity().getSupportFragmentManager()
								.popBackStack();
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.add(BrokeConfig.frameTabIDs.get(MainActivity.currentTab),
										new MostList()).addToBackStack(null)
								.commit();
					}
				}, 250);
				break;
			}
		}
		return true;
	}

	@Override
	public void setSocketState(boolean isConnect) {
		if (isConnect) {
			socketStatus.setImageResource(R.drawable.led_green);
		} else {
			socketStatus.setImageResource(R.drawable.led_red);
		}
	}

	@Override
	public synchronized void setData(JSONObject data) {
		DecimalFormat df = new DecimalFormat("#,##0.00");
		try {
			int stockPosition = Socket.socketKeys.indexOf(data.getString("id"));
			if (stockPosition > -1) {
				Helper.log(3, "GlobalList Start", stockPosition
						+ data.getString("id"));
				StockModel setStock = stockModelList.get(stockPosition);
				setStock.setLast(df.format(data.getDouble("pr")));
				setStock.setVolume(df.format(data.getDouble("vo")));
				setStock.setChange(String.format("%.2f",
						(data.getDouble("pr") - data.getDouble("cl"))));
				setStock.setPChange(String.format(
						"%.2f",
						(data.getDouble("pr") - data.getDouble("cl")) * 100
								/ data.getDouble("cl")));
				setStock.setTime(data.getString("dt"));
				stockModelList.set(stockPosition, setStock);
				// A price change can move the row when sorting, so socketKeys is rebuilt from the
				// new order.
				Collections.sort(stockModelList, stockComparator);
				Socket.socketKeys = Helper.getStockNameList(stockModelList);
				StockGridAdapter adapter = (StockGridAdapter) stockList
						.getAdapter();
				// The existing adapter is refilled rather than replaced, which keeps the grid in
				// place during live updates.
				adapter.refill(stockModelList, alertIdList);
				txtDate.setText(removeYearText(data.getString("dt")));
				Helper.log(3, "GlobalList Finish", stockPosition
						+ data.getString("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Sockets stop on pause; onResume calls init, which reloads and opens them again.
		socket.closeAllSocket();
		super.onPause();
	}

	@Override
	public void onStop() {
		socket.closeAllSocket();
		super.onStop();
	}

	/**
	 * Writes id into the shared apiParams, fetches the latest price and parses it after removing
	 * commas. It then opens MainAlert with the row at index serialized as JSON and that price.
	 */
	private void getCurrentStockPrice(String id, final int index) {

		apiParams.put("id", id);

		api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (checkSession(status, object)) {
					JSONObject data;
					try {
						data = object.getJSONObject("item");
						double last = Double.parseDouble(data.getString("Last")
								.replace(",", ""));
						Intent intent = new Intent(getActivity(),
								MainAlert.class);
						intent.putExtra("stock", new Gson().toJson(
								stockModelList.get(index), StockModel.class));
						intent.putExtra("currentPrice", last);
						getActivity().startActivityForResult(intent, 100);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Does nothing once the fragment is detached. Option 0 opens alert settings for the row;
	 * option 1 offers to add it to favorites by StockId and name.
	 */
	public void showLongClickDialog(final int position) {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setItems(getActivity().getResources().getStringArray(
					R.array.non_fav_long_click_opt),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								redirectToListAlert(stockModelList
										.get(position));
								break;
							case 1:
								showAddFav(stockModelList.get(position)
										.getStockId() + "",
										stockModelList.get(position).getName());
								break;
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Started from the fragment with request code 403, so the result returns to this fragment
	 * rather than only to the activity.
	 */
	private void redirectToListAlert(StockModel stock) {
		Intent p = new Intent(getActivity(), StockAlertSetting.class);
		p.putExtra("stockModel", new Gson().toJson(stock));
		p.putExtra("fromStockInfo", true);
		this.startActivityForResult(p, 403);
	}

	/**
	 * Lights the dot at index and dims the other five.
	 */
	private void setIndicator(int index) {
		for (int i = 0; i < img_nav.length; i++) {
			if (i == index) {
				img_nav[i].setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.nav_btn_2));
			} else {
				img_nav[i].setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.nav_btn_1));
			}
		}
	}
}
