/*
 * Shows a stock's price performance as absolute change, change relative to its sector and change
 * relative to SET, each over 1M, 3M and 1Y. Otherwise it shows an upgrade panel. onCreateView
 * calls init, which loads the saved login data and the stock, binds the views and labels the rows
 * with the stock name. init then fetches data if any of three permission fields equals "isAllow",
 * or shows the upgrade panel if none does. The response fills nine cells from "item" and colours
 * each one by its sign. A background thread sends two analytics events once five seconds have
 * passed since the fragment last became menu-visible.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login.OpenAccount;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.more.LoginForm;
import th.ai.norlenia.mainpage.more.Store;

public class PagePricePerformance extends BaseFragment {

	private static final String TAG = "PagePricePerformance";
	public static final String ARG_STOCK = "stock";

	private TextView valAbsolute1m;
	private TextView valAbsolute3m;
	private TextView valAbsolute1y;

	private TextView valSector1m;
	private TextView valSector3m;
	private TextView valSector1y;

	private TextView valSet1m;
	private TextView valSet3m;
	private TextView valSet1y;

	private TextView keySet;
	private TextView keySector;
	private TextView keyAbsolute;
	private LinearLayout mainLayout;
	private LinearLayout sectorWrapper;
	private LinearLayout textDetail;
	private TextView textDetailHeader;
	private TextView textDetailDetail;
	private Button btnUpgrade;
	private Button btnUpgradeKS;
	private LoginDataModel loginData;
	private StockModel stock;
	private Thread thread;
	/**
	 * Static, so every instance of this class shares it; setMenuVisibility moves it five seconds
	 * past the current time.
	 */
	private static long DELAY = System.currentTimeMillis() + 5 * 1000;
	private boolean isFlurryActive = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(
				R.layout.mkt_screen_favorite_stockinfo_sec_priceperformance,
				container, false);
		// init looks up views through the view field, so it must come after the inflate above.
		init();
		return view;
	}

	/**
	 * Needs loginData from init. Without permission it only stores the stock and shows no upgrade
	 * panel.
	 */
	public void setAndDisplay(StockModel stock) {
		this.stock = stock;
		if (loginData.getRealtime().equals("isAllow")
				|| loginData.getScanGold().equals("isAllow")
				|| loginData.getScanSilver().equals("isAllow")) {
			process();
		}
	}

	@Override
	protected void init() {
		api = new Api(getActivity());
		params = getArguments();
		prefs = getActivity().getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), 0);
		loginData = new Gson().fromJson(prefs.getString("loginData", ""),
				LoginDataModel.class);
		stock = new Gson().fromJson(params.getString(ARG_STOCK),
				StockModel.class);
		keyAbsolute = (TextView) view.findViewById(R.id.keyAbsolute);
		keySector = (TextView) view.findViewById(R.id.keySector);
		keySet = (TextView) view.findViewById(R.id.keySet);
		valSet1m = (TextView) view.findViewById(R.id.valSet1m);
		valSet3m = (TextView) view.findViewById(R.id.valSet3m);
		valSet1y = (TextView) view.findViewById(R.id.valSet1y);
		valSector1m = (TextView) view.findViewById(R.id.valSector1m);
		valSector3m = (TextView) view.findViewById(R.id.valSector3m);
		valSector1y = (TextView) view.findViewById(R.id.valSector1y);
		valAbsolute1m = (TextView) view.findViewById(R.id.valAbsolute1m);
		valAbsolute3m = (TextView) view.findViewById(R.id.valAbsolute3m);
		valAbsolute1y = (TextView) view.findViewById(R.id.valAbsolute1y);
		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
		textDetail = (LinearLayout) view.findViewById(R.id.textDetail);
		sectorWrapper = (LinearLayout) view.findViewById(R.id.sectorWrapper);
		textDetailHeader = (TextView) view.findViewById(R.id.textDetailHeader);
		textDetailDetail = (TextView) view.findViewById(R.id.textDetailDetail);
		btnUpgrade = (Button) view.findViewById(R.id.btnUpgrade);
		btnUpgradeKS = (Button) view.findViewById(R.id.ksBtnUpgrade);
		btnUpgrade.setOnClickListener(this);
		btnUpgradeKS.setOnClickListener(this);

		// Temporary labels built from the stored stock; a successful response replaces them with
		// the server's names.
		keyAbsolute.setText(stock.getName());
		keySector.setText(stock.getName() + " vs ");
		keySet.setText(stock.getName() + " vs SET");

		// The sector row is hidden when no sector name is known at init. A response that supplies
		// a sector name makes it visible again.
		if (BaseStockInfo.SECTOR_NAME == null
				|| BaseStockInfo.SECTOR_NAME.equals("")) {
			sectorWrapper.setVisibility(View.GONE);
		}

		// Fetching needs any one of the realtime, gold or silver permissions; with one of them the
		// upgrade button and the text panel are hidden.
		if (loginData.getRealtime().equals("isAllow")
				|| loginData.getScanGold().equals("isAllow")
				|| loginData.getScanSilver().equals("isAllow")) {
			btnUpgrade.setVisibility(View.GONE);
			textDetail.setVisibility(View.GONE);
			process();
		} else {
			showUpgradeDialog();
		}

	}

	/**
	 * Hides the whole performance table and shows the text panel with the OpenAccount button.
	 */
	private void showUpgradeDialog() {
		textDetail.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.GONE);
		showUpgradeDialogKS();
	}

	@Override
	public void showUpgradeDialogKS() {
		btnUpgradeKS.setVisibility(View.VISIBLE);
		btnUpgrade.setVisibility(View.GONE);

		textDetailHeader.setTextColor(getResources().getColor(
				android.R.color.white));
		textDetailHeader.setTextColor(getResources().getColor(
				android.R.color.white));
		textDetailDetail.setTextColor(getResources().getColor(
				android.R.color.white));
		textDetailDetail.setText(getResources().getString(
				R.string.ksec_feat_detail));
	}

	@Override
	protected void process() {
		// No request is made without a stock or with an id of zero or less.
		if (stock != null && stock.getStockId() > 0) {
			// apiParams is a shared map, so "id" is overwritten on each call.
			apiParams.put("id", stock.getStockId());
			api.getPricePerformance(apiParams,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject jsonObject,
								AjaxStatus status) {
							try {
								if (postCallback(jsonObject) == 0) {
									Helper.log(1, TAG,
											jsonObject.toString());
									JSONObject item = jsonObject
											.getJSONObject("item");
									Helper.log(4, "tag",
											item.toString());
									keyAbsolute.setText(item.getString("Name"));
									keySector.setText(item.getString("Name")
											+ " vs "
											+ item.getString("SectorName"));
									// The sector name is stored in the static
									// StockInfo.SECTOR_NAME; an empty name leaves the sector row's
									// visibility unchanged.
									StockInfo.SECTOR_NAME = item
											.getString("SectorName");
									if (!StockInfo.SECTOR_NAME.equals("")) {
										sectorWrapper.setVisibility(View.VISIBLE);
									}
									keySet.setText(item.getString("Name")
											+ " vs SET");
									valSet1m.setText(item
											.getString("RelativeToSet1M"));
									valSector1m
											.setText(item
													.getString("RelativeToSector1M"));
									valAbsolute1m.setText(item
											.getString("Absolute1M"));
									valSet3m.setText(item
											.getString("RelativeToSet3M"));
									valSector3m
											.setText(item
													.getString("RelativeToSector3M"));
									valAbsolute3m.setText(item
											.getString("Absolute3M"));
									valSet1y.setText(item
											.getString("RelativeToSet1Y"));
									valSector1y
											.setText(item
													.getString("RelativeToSector1Y"));
									valAbsolute1y.setText(item
											.getString("Absolute1Y"));

									// Colouring must come after all the setText calls because
									// setColor reads the text now on screen.
									setColor(valAbsolute1m);
									setColor(valAbsolute3m);
									setColor(valAbsolute1y);
									setColor(valSector1m);
									setColor(valSector3m);
									setColor(valSector1y);
									setColor(valSet1m);
									setColor(valSet3m);
									setColor(valSet1y);
								}
							} catch (JSONException e) {
								Helper.log(4, TAG, e.getMessage());
							}
						}
					});
		}
	}

	/**
	 * Removes "%", trims and parses the text. A negative value gets bg_heat_lt3, while zero or
	 * more gets bg_heat_gt3, e.g. "-2.5%" gives -2.5 and bg_heat_lt3. Text that doesn't parse
	 * keeps its current colour because the exception is caught.
	 */
	private void setColor(TextView tv) {
		try {
			double value = Double.parseDouble(tv.getText().toString()
					.replace("%", "").trim());
			if (value < 0) {
				tv.setTextColor(getResources()
						.getColor(R.color.bg_heat_lt3));
			} else {
				tv.setTextColor(getResources()
						.getColor(R.color.bg_heat_gt3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 400 from the opened activity closes the hosting activity, which is cast
		// to StockInfo.
		if (resultCode == 400)
			((StockInfo) getActivity()).finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnUpgrade:
			flurry.eventSender("Upgrade_To_Realtime", "PagePricePerformance");
			// A "GENERAL" display type goes to LoginForm and any other goes to Store; both use
			// request code 100.
			if (loginData.getDisplay().equals("GENERAL")) {
				startActivityForResult(new Intent(getActivity(),
						LoginForm.class), 100);
			} else {
				startActivityForResult(new Intent(getActivity(), Store.class),
						100);
			}
			break;
		case R.id.ksBtnUpgrade:
			redirectToProfile();
			break;
		}
	}
	
	private void redirectToProfile() {
		Intent intent = new Intent(getActivity(),OpenAccount.class );
		intent.putExtra("fromDialog", true);
		startActivityForResult(intent, 100);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Becoming visible starts a fresh five-second countdown and interrupts any earlier thread
		// so that it ends without sending.
		if (visible) {
			isFlurryActive = true;
			DELAY = System.currentTimeMillis() + 5 * 1000;
			if (thread != null) {
				thread.interrupt();
			}
			thread = new Thread(new sendFlurryResult());
			thread.start();
		} else {
			// Clearing the flag makes a pending thread's senders do nothing.
			isFlurryActive = false;
		}
	}

	private void flurryKSECSender() {
		if (isFlurryActive) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("view", "price performance");
			flurry.eventSender("click stock detail scroll to", map,2 );
		}
	}

	private void flurrySCBSSender() {
		if (isFlurryActive) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("view", "price performance");
			flurry.eventSender("click stock detail scroll to", map,1 );
		}
	}

	class sendFlurryResult implements Runnable {

		@Override
		public void run() {
			// The loop checks the deadline again after each wait, because a wait can return early.
			// Both events are sent once after the loop, unless an interrupt returned first.
			while (System.currentTimeMillis() < DELAY) {
				synchronized (this) {
					try {
						long remaining = DELAY - System.currentTimeMillis();
						// When the deadline has already passed the wait is skipped, since wait(0)
						// would block with no timeout; the loop condition then ends the loop.
						if (remaining > 0) {
							wait(remaining);
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			flurryKSECSender();
			flurrySCBSSender();
		}

	}

}
