/*
 * Shows the news list for one stock, taken from the intent extras, and lets the user filter by
 * news source, add the stock to a favourite list, or switch to the info and fund tabs. Each load
 * goes through processWithSourceType, which fills the shared apiParams map and passes
 * OnGetNewsListCallback, and that callback rebuilds newsListModel and the grid adapter. The static
 * source lists are filled on the first source tap and then reused by showSourceDialog. The
 * newsSource label feeds pull-to-refresh, so a refresh repeats the last chosen filter.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.NewsListAdapter;
import th.ai.norlenia.ctrl.model.NewsListModel;
import th.ai.norlenia.ctrl.model.NewsSourceType;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.mainpage.FavouriteMenu;
import th.ai.norlenia.mainpage.news.NewsDetail;

public class StockNews extends BaseActivity {
	public static final String TAG = "StockNews";

	protected ImageButton btnBack;
	protected ImageButton menuAdd;
	protected TextView stockName;
	protected TextView stockFullName;
	protected TextView newsSource;
	protected Button btnTabStockInfo;
	protected Button btnTabStockFund;
    protected Button btnTabStockNews;
	protected LinearLayout btnSelectSource;
	protected GridView newsListGrid;
	/**
	 * Holds the rows behind the grid adapter, so a grid position indexes this list directly.
	 */
	protected List<NewsListModel> newsListModel = new ArrayList<NewsListModel>();
	/**
	 * Static, so a source list fetched once is kept for later instances of this screen; it runs
	 * parallel to newsSourceName, and index 0 is the synthetic "All" entry.
	 */
	protected static List<NewsSourceType> newsSourceList = new ArrayList<NewsSourceType>();
	protected static List<String> newsSourceName = new ArrayList<String>();
	protected PullToRefreshGridView pullGridView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_favorite_stocknews);
		init();
	}

	protected void init() {
		api = new Api(this);
		params = getIntent().getExtras();
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		menuAdd = (ImageButton) findViewById(R.id.menuAdd);
		btnSelectSource = (LinearLayout) findViewById(R.id.btnSelectSource);
		btnTabStockInfo = (Button) findViewById(R.id.btnTabStockInfo);
        btnTabStockNews = (Button) findViewById(R.id.btnTabStockNews);
		btnTabStockFund = (Button) findViewById(R.id.btnTabStockFund);
		stockName = (TextView) findViewById(R.id.stockName);
		stockFullName = (TextView) findViewById(R.id.stockFullName);
		newsSource = (TextView) findViewById(R.id.newsSource);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.newsListGrid);
		newsListGrid = pullGridView.getRefreshableView();

		btnBack.setOnClickListener(this);
		menuAdd.setOnClickListener(this);
		btnSelectSource.setOnClickListener(this);
		btnTabStockInfo.setOnClickListener(this);
        btnTabStockNews.setOnClickListener(this);
        btnTabStockFund.setOnClickListener(this);
		newsListGrid.setOnItemClickListener(this);
		Helper.log(Log.INFO, "tag", params.getString("SecurityType"));
		// The fund tab is hidden for stocks that pass isSET or isGlobal, and for any SecurityType
		// other than "S".
		if (Helper.isSET(params.getInt("stockId")) || Helper.isGlobal(params.getInt("stockId")) || !params.getString("SecurityType").equals("S")){
			btnTabStockFund.setVisibility(View.GONE);
		}
		// This check runs after the hiding rule, so it overrides that rule and shows the fund tab
		// for this one stockId.
		if(params.getInt("stockId") == 1024){
			btnTabStockFund.setVisibility(View.VISIBLE);
		}

		// The first load asks for every source. The refresh listener is attached after it, so only
		// user pulls call processPullToRefresh.
		process();
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView> () {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> arg0) {
				processPullToRefresh();
			}

		});
	}
	
	protected void processPullToRefresh() {
		String text = newsSource.getText().toString();
		// The label reads "All" when no filter is chosen, and that maps back to the empty source
		// type used by process.
		processWithSourceType(text.equals("All") ? "" : text);
	}
	
	protected void process() {
		processWithSourceType("");
	}
	
	protected void processWithSourceType(String sourceType) {
		stockName.setText(params.getString("stockName"));
        flurry.eventSender("News",params.getString("stockName"));
		stockFullName.setText(params.getString("stockFullName"));
		Helper.log(Log.VERBOSE, TAG, "" + params.getInt("stockId"));
		// apiParams is a reused field, so each call overwrites the previous values. The request
		// always asks for rows 0 to 98, at most 99 items.
		apiParams.put("stockid", params.getInt("stockId"));
		apiParams.put("newsSourceType", sourceType);
		apiParams.put("start", "0");
		apiParams.put("limit", "99");
		api.getNewsByStock(apiParams, new OnGetNewsListCallback());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// The result code is set before finish so that the caller receives it.
			setResult(500);
			finish();
			overridePendingTransition(0, 0);
			break;

		case R.id.btnTabStockInfo:
			flurryKSECSender("info");
			flurrySCBSSender("info");
            MixPanelUtil.getInstance().sendViewStockInfo(this, "Info",params.getString("stockName"));
			Intent treasureIntent = new Intent(this, StockInfo.class);
			treasureIntent.putExtra("stockId", params.getInt("stockId"));
			treasureIntent.putExtra("stockName", params.getString("stockName"));
			treasureIntent.putExtra("SecurityType", params.getString("SecurityType"));
			treasureIntent.putExtra("stockFullName", params.getString("stockFullName"));
			startActivityForResult(treasureIntent, 100);
			overridePendingTransition(0, 0);
			// The new tab starts with the same four extras and this screen closes, so tab switches
			// replace the screen instead of stacking up.
			finish();
			break;

        case R.id.btnTabStockNews:
            // Already on the news tab, so only the analytics events are sent.
            flurryKSECSender("news");
            flurrySCBSSender("news");
            MixPanelUtil.getInstance().sendViewStockInfo(this, "News",params.getString("stockName"));
            break;

		case R.id.btnTabStockFund:
            flurryKSECSender("fund");
            flurrySCBSSender("fund");
            MixPanelUtil.getInstance().sendViewStockInfo(this, "Fund",params.getString("stockName"));
			Intent mapIntent = new Intent(this, StockFund.class);
			mapIntent.putExtra("stockId", params.getInt("stockId"));
			mapIntent.putExtra("stockName", params.getString("stockName"));
			mapIntent.putExtra("SecurityType", params.getString("SecurityType"));
			mapIntent.putExtra("stockFullName", params.getString("stockFullName"));
			startActivityForResult(mapIntent, 100);
			overridePendingTransition(0, 0);
			finish();
			break;

		case R.id.menuAdd:
			FavouriteMenu.showFavoriteList(StockNews.this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// This local map shadows the activity's params, which is why the stock id is
					// read through StockNews.this.params.
					Map<String, Object> params = new HashMap<String, Object>();
					// Dialog items are zero-based, so the first favourite list is sent as 1.
					params.put("favorite", (id + 1));
					params.put("stockid", StockNews.this.params.getInt("stockId"));

					api.addWatchFavorite(params, new AjaxCallback<JSONObject>() {
						public void callback(String url, JSONObject json, AjaxStatus status) {
							try {
								// A non-200 status ends silently with no dialog.
								if (status.getCode() != HttpURLConnection.HTTP_OK) {
									return;
								}
								int callBack = postCallback(json);
								// A refused add (success false) carries the server's reason in
								// "message", such as a stock already in the list.
								if (callBack == 2) {
									new AlertDialog.Builder(StockNews.this).setMessage(json.getString("message")).setPositiveButton("OK", null).create().show();
								}
								if (callBack != 0) {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// Reached only when postCallback returned 0. The confirmation sound
							// plays on a separate thread, and the player releases itself once
							// playback completes.
							new AlertDialog.Builder(StockNews.this).setMessage(getString(R.string.stock_added)).setPositiveButton("OK", null).create().show();
							new Thread() {
								public void run() {
									MediaPlayer player = MediaPlayer.create(StockNews.this, R.raw.sound);
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											mp.release();
										}
									});
									player.start();
								}
							}.start();
						}
					});
				}
			});
			break;

		case R.id.btnSelectSource:
			// The source list is fetched only while it is empty. A JSON failure clears it, so the
			// next tap fetches it again.
			if (newsSourceList.size() == 0) {
				api.getNewsSourceTypeList(new AjaxCallback<JSONObject>() {
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if (status.getCode() == HttpURLConnection.HTTP_OK) {
							try {
								if (postCallback(json) == 0) {
									JSONArray jsonArray = json.getJSONArray("items");
									NewsSourceType nst;
									nst = new NewsSourceType();
									// Both lists are cleared and rebuilt together so that a dialog
									// index maps to the same entry in each. Server item i ends up
									// at index i + 1, behind "All".
									newsSourceList.clear();
									newsSourceName.clear();
									nst.setType("All");
									nst.setDetail("All");
									nst.setDescription("All");
									newsSourceName.add("All");
									newsSourceList.add(nst);

									for (int i = 0; i < jsonArray.length(); i++) {
										nst = new NewsSourceType();
										nst.setType(jsonArray.getJSONObject(i).getString("Type"));
										nst.setDetail(jsonArray.getJSONObject(i).getString("Detail"));
										nst.setDescription(jsonArray.getJSONObject(i).getString("Description"));
										newsSourceName.add(jsonArray.getJSONObject(i).getString("Type"));
										newsSourceList.add(nst);
									}
									showSourceDialog();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								newsSourceList.clear();
								newsSourceName.clear();
							}
						}
					}
				});
			} else {
				Helper.log(Log.DEBUG, TAG, "skip");
				showSourceDialog();
			}
			break;
		}
	}

    private void flurryKSECSender(String tab){
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("tab",tab);
        articleParams.put("symbol",params.getString("stockName"));
        // Sends the tab and symbol event with the integer argument 2. flurrySCBSSender sends the
        // same data with 1.
        flurry.eventSender("click stock detail",articleParams, 2);
    }

    private void flurrySCBSSender(String tab) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("tab",tab);
        articleParams.put("symbol",params.getString("stockName"));
        flurry.eventSender("click stock detail",articleParams,1);
    }

	public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
		Intent mapIntent = new Intent(this, NewsDetail.class);
		// Works because the adapter is built straight from newsListModel, so grid positions match
		// list indexes.
		mapIntent.putExtra("id", newsListModel.get(pos).getId());
		startActivityForResult(mapIntent, 100);
	}

	/**
	 * Parses a news-list response into newsListModel and installs a new adapter; it is shared by
	 * the first load, source filtering and pull-to-refresh.
	 */
	class OnGetNewsListCallback extends AjaxCallback<JSONObject> {
		public OnGetNewsListCallback() {

		}

		public void callback(String url, JSONObject json, AjaxStatus status) {
			if (status.getCode() == HttpURLConnection.HTTP_OK) {
				try {
					if (postCallback(json) == 0) {
						JSONArray jsonArray = json.getJSONArray("items");
						NewsListModel nlm;
						// The list is emptied before parsing, so each response replaces the rows
						// instead of adding to them.
						newsListModel.clear();
						// An empty result calls the failure hook, but the loop and adapter steps
						// still run, so the grid ends up empty.
						if(jsonArray.length() == 0){
							onFailureLoadData();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							nlm = new NewsListModel();
							nlm.setId(jsonArray.getJSONObject(i).getString("Id"));
							nlm.setTopic(jsonArray.getJSONObject(i).getString("Topic"));
							nlm.setDate(jsonArray.getJSONObject(i).getString("CreatedDate"));
							nlm.setSourceType(jsonArray.getJSONObject(i).getString("NewsSourceType"));
							nlm.setDetailIsNull(jsonArray.getJSONObject(i).getBoolean("DetailIsNull"));
							newsListModel.add(nlm);
						}
						NewsListAdapter activeAdapter = new NewsListAdapter(StockNews.this, R.layout.mkt_rows_news_newslist, newsListModel);
						newsListGrid.setAdapter(activeAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailureLoadData();
				}
			}
			// Runs on every status and parse outcome, so the pull-to-refresh indicator always
			// stops.
			pullGridView.onRefreshComplete();
		}

	}

	private void showSourceDialog() {
		new AlertDialog.Builder(this).setItems(newsSourceName.toArray(new String[] {}), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes newsSourceList, because both lists were built in step, so 0
				// selects "All".
				final String source = newsSourceList.get(which).getType();
                StockNews.this.newsSource.setText(source);
                // As in processPullToRefresh, "All" is sent as the empty source type, and the
                // label shows the selected Type for later refreshes.
                processWithSourceType(source.equals("All") ? "" : source);
            }
		}).create().show();
	}

	/**
	 * Does nothing here. It is protected, so a subclass can override it to react to empty or
	 * unparsable news results.
	 */
	protected void onFailureLoadData() {
		return;
	}

}
