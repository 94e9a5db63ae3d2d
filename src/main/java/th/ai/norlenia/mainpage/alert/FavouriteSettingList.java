/*
 * Lets the user choose which alert categories (news, corporate actions, documents, financial
 * statements, research, strategy) apply to the stored favourite ID, loading the current flags from
 * the server and saving changes back. On start it reads the login data from shared preferences and
 * requests the flags. A successful reply fills alertModel, sets the switches, dims and locks
 * categories whose virtual right is missing or expired, and only then attaches the switch
 * listeners. Each toggle updates alertModel and swaps the back button for a save button; saving
 * posts only the categories the user still has a right to. Corporate-action periods are edited in
 * a separate screen whose result is merged back into alertModel.
 */
package th.ai.norlenia.mainpage.alert;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class FavouriteSettingList extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private Switch new_alert_sw;
	private Switch coperate_alert_sw;
	private Switch doc_alert_sw;
	private Switch financial_alert_sw;
	private Switch research_alert_sw;
	private Switch ks_strategy_sw;
	private ImageButton backBtn;
	private ImageButton openCoperate;
	private Button save;
	/**
	 * Decoded from the "loginData" JSON in shared preferences; its virtual right list decides
	 * which categories are enabled and which are sent on save.
	 */
	private LoginDataModel login;
	/**
	 * Null until the first fetch succeeds; the switch listeners that read it are attached only
	 * after it is built.
	 */
	private AlertListModel alertModel;
	private RelativeLayout research_alert;
	private RelativeLayout news_alert;
	private RelativeLayout coperate_alert;
	private RelativeLayout financial_alert;
	private RelativeLayout document_alert;
	private RelativeLayout ks_alert;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_favorite_setting_list);
		init();
	}

	@Override
	protected void init() {
		// api, socket, params, prefs and apiParams are fields inherited from BaseActivity; prefs
		// must be set before login is decoded and before any request reads favoriteID.
		api = new Api(this);
		socket = new Socket(handler, this);
		params = getIntent().getExtras();
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
		login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

		initLayout();
		// The request is asynchronous, so the switches are filled later in its callback, not
		// before the dialog below is shown.
		getAlertPriceList();
		showKSFavoriteAlertDialogMessage(login);
	}

	private void initLayout() {
		new_alert_sw = (Switch) findViewById(R.id.news_alert_switch);
		coperate_alert_sw = (Switch) findViewById(R.id.coperate_alert_switch);
		doc_alert_sw = (Switch) findViewById(R.id.doc_alert_switch);
		financial_alert_sw = (Switch) findViewById(R.id.financial_alert_switch);
		research_alert_sw = (Switch) findViewById(R.id.research_alert_switch);
		ks_strategy_sw = (Switch) findViewById(R.id.ks_strategy_alert_switch);
		backBtn = (ImageButton) findViewById(R.id.menuBack);
		save = (Button) findViewById(R.id.save);
		openCoperate = (ImageButton) findViewById(R.id.open_coperate_alert);
		research_alert = (RelativeLayout) findViewById(R.id.noti_research_setting);
		news_alert = (RelativeLayout) findViewById(R.id.noti_news_setting);
		coperate_alert = (RelativeLayout) findViewById(R.id.noti_coperate_setting);
		financial_alert = (RelativeLayout) findViewById(R.id.noti_financial_setting);
		document_alert = (RelativeLayout) findViewById(R.id.noti_doc_setting);
		ks_alert = (RelativeLayout) findViewById(R.id.noti_ks_strategy_setting);

		backBtn.setOnClickListener(this);
		save.setOnClickListener(this);
		openCoperate.setOnClickListener(this);
	}

	/**
	 * Runs after setLayoutValue, so a category with no right, or with DayExpire of zero or less,
	 * is forced off and locked even when the server has it on. Example: NewsAlert present with
	 * DayExpire 0 dims the news row to 0.6 alpha and unchecks its switch, while DayExpire 5 leaves
	 * it as loaded. Listeners are not yet attached, so this unchecking does not change alertModel;
	 * prepareSetAlertListParams leaves these categories out instead.
	 */
	private void disableAlertByVirtualRight() {
		HashMap<String, VirtualRightListModel> map = login.getVirtualRightList();
		if (map.containsKey("ResearchAlert")){
			if(map.get("ResearchAlert").getDayExpire() <= 0){
				research_alert.setAlpha(0.6f);
				research_alert_sw.setEnabled(false);
				research_alert_sw.setChecked(false);
			}
		}
		else {
			research_alert.setAlpha(0.6f);
			research_alert_sw.setEnabled(false);
			research_alert_sw.setChecked(false);
		}

		if (map.containsKey("NewsAlert")){
			if(map.get("NewsAlert").getDayExpire() <= 0){
				news_alert.setAlpha(0.6f);
				new_alert_sw.setEnabled(false);
				new_alert_sw.setChecked(false);
			}
		}
		else {
			news_alert.setAlpha(0.6f);
			new_alert_sw.setEnabled(false);
			new_alert_sw.setChecked(false);
		}

		if (map.containsKey("CoActionAlert")){
			if(map.get("CoActionAlert").getDayExpire() <= 0){
				coperate_alert.setAlpha(0.6f);
				coperate_alert_sw.setEnabled(false);
				// The corporate row also disables the button that opens the per-period screen.
				openCoperate.setEnabled(false);
				coperate_alert_sw.setChecked(false);
			}
		}
		else {
			coperate_alert.setAlpha(0.6f);
			coperate_alert_sw.setEnabled(false);
			openCoperate.setEnabled(false);
			coperate_alert_sw.setChecked(false);
		}
		if (map.containsKey("FinStatementAlert")){
			if(map.get("FinStatementAlert").getDayExpire() <= 0){
				financial_alert.setAlpha(0.6f);
				financial_alert_sw.setEnabled(false);
				financial_alert_sw.setChecked(false);
			}
		}
		else {
			financial_alert.setAlpha(0.6f);
			financial_alert_sw.setEnabled(false);
			financial_alert_sw.setChecked(false);
		}
		if (map.containsKey("DocumentAlert")){
			if(map.get("DocumentAlert").getDayExpire() <= 0){
				document_alert.setAlpha(0.6f);
				doc_alert_sw.setEnabled(false);
				doc_alert_sw.setChecked(false);
			}
		}
		else {
			document_alert.setAlpha(0.6f);
			doc_alert_sw.setEnabled(false);
			doc_alert_sw.setChecked(false);
		}
		if (map.containsKey("BrokerStrategyAlert")){
			if(map.get("BrokerStrategyAlert").getDayExpire() <= 0){
				ks_alert.setAlpha(0.6f);
				ks_strategy_sw.setEnabled(false);
				ks_strategy_sw.setChecked(false);
			}
		}
		else {
			ks_alert.setAlpha(0.6f);
			ks_strategy_sw.setEnabled(false);
			ks_strategy_sw.setChecked(false);
		}
	}
	/**
	 * Called before initLayoutListener, so these programmatic changes do not reach
	 * onCheckedChanged, which would show the save button and send analytics events.
	 */
	private void setLayoutValue() {
		new_alert_sw.setChecked(alertModel.isNews());
		coperate_alert_sw.setChecked(alertModel.isCorporate());
		doc_alert_sw.setChecked(alertModel.isDocument());
		financial_alert_sw.setChecked(alertModel.isFinancial());
		research_alert_sw.setChecked(alertModel.isResearch());
		ks_strategy_sw.setChecked(alertModel.isStrategy());
	}

	private void initLayoutListener() {
		new_alert_sw.setOnCheckedChangeListener(this);
		coperate_alert_sw.setOnCheckedChangeListener(this);
		doc_alert_sw.setOnCheckedChangeListener(this);
		financial_alert_sw.setOnCheckedChangeListener(this);
		research_alert_sw.setOnCheckedChangeListener(this);
		ks_strategy_sw.setOnCheckedChangeListener(this);
	}

	/**
	 * Builds the read request: ShowSetting carries {"FavoritesFlagsAlert":1} as a JSON string, and
	 * FavoriteID is the stored favourite, defaulting to 1 when none is saved. It replaces the
	 * shared apiParams, so it must run right before the call that uses it.
	 */
	private void prepareGetAlertListParams() {
		apiParams = new HashMap<>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("FavoritesFlagsAlert", 1);
			apiParams.put("ShowSetting", obj.toString());
			apiParams.put("FavoriteID", prefs.getInt("favoriteID", 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the save request as one JSON string under FavoritesFlagAlert. FavoriteID is always
	 * included; each category is added only when its right exists with DayExpire above zero, so
	 * locked categories are left out rather than sent as false. Corporate action is sent as five
	 * period flags, not one value.
	 */
	private void prepareSetAlertListParams() {
		apiParams = new HashMap<>();
		HashMap<String, VirtualRightListModel> map = login.getVirtualRightList();
		JSONObject obj = new JSONObject();
		try {
			obj.put("FavoriteID", prefs.getInt("favoriteID", 1));
			if (map.containsKey("ResearchAlert")){
				if(map.get("ResearchAlert").getDayExpire() > 0){
					obj.put("Research", alertModel.isResearch());
				}
			}

			if (map.containsKey("NewsAlert")){
				if(map.get("NewsAlert").getDayExpire() > 0){
					obj.put("News", alertModel.isNews());
				}
			}

			if (map.containsKey("CoActionAlert")){
				if(map.get("CoActionAlert").getDayExpire() > 0){
					obj.put("CoAction1Day", alertModel.isCorporate1Day());
					obj.put("CoAction3Day", alertModel.isCorporate3Day());
					obj.put("CoAction7Day", alertModel.isCorporate7Day());
					obj.put("CoAction15Day", alertModel.isCorporate15Day());
					obj.put("CoAction1Month", alertModel.isCorporate1Month());

				}
			}
			if (map.containsKey("FinStatementAlert")){
				if(map.get("FinStatementAlert").getDayExpire() > 0){
					obj.put("FinancialStat", alertModel.isFinancial());
				}
			}
			if (map.containsKey("DocumentAlert")){
				if(map.get("DocumentAlert").getDayExpire() > 0){
					obj.put("Document", alertModel.isDocument());
				}
			}
			if (map.containsKey("BrokerStrategyAlert")){
				if(map.get("BrokerStrategyAlert").getDayExpire() > 0){
					obj.put("Strategy", alertModel.isStrategy());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		apiParams.put("FavoritesFlagAlert", obj.toString());
	}

	/**
	 * Reads the flags for the stored favourite. Only an HTTP 200 reply whose postCallback result
	 * is 0 fills the model and screen; any other status, error code or JSON failure leaves the
	 * switches unset and without listeners, while the loading dialog is closed on every path.
	 */
	private void getAlertPriceList() {
		prepareGetAlertListParams();
		Helper.showLoadingDialog(this);
		api.getAlertPriceList(apiParams, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (status.getCode() == 200) {
					try {
						int error_code = postCallback(json);
						if (error_code == 0) {
							JSONObject data = json.getJSONObject("Data");
							initAlertListModel(data);
							setLayoutValue();
							disableAlertByVirtualRight();
							initLayoutListener();
						}
						Helper.closeLoadingDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Helper.closeLoadingDialog();
			}
		});
	}

	/**
	 * Posts the edited flags. A nonzero error code closes the loading dialog and shows the upgrade
	 * dialog; success keeps the dialog up for one more second, then closes it.
	 */
	private void setAlertList() {
		prepareSetAlertListParams();
		Helper.showLoadingDialog(this);
		api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.d("BaseActivity", "callback() called with: url = [" + url + "], object = [" +
						json + "], status = [" + status.getCode() + "]");
				if (status.getCode() == 200) {
					try {
						int error_code = postCallback(json);
						if (error_code != 0) {
							Helper.closeLoadingDialog();
							showUpgradeDialogKS();

						} else {
							// The delay only affects when the dialog closes; hideSaveBtn below
							// runs at once.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Helper.closeLoadingDialog();
								}
							}, 1000);
							hideSaveBtn();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Helper.closeLoadingDialog();
					}
				} else {
					Helper.closeLoadingDialog();
				}
			}
		});
	}

	/**
	 * Turns the Data object into alertModel. The entry under key "-1" says whether alerts were
	 * ever set; if not, defaults apply: news, all corporate periods, research and strategy on,
	 * document and financial off. If they were set, the entry keyed by the stored favourite ID
	 * (for example "1" when none is saved) gives every flag, and a missing entry turns all flags
	 * off. A missing "-1" entry or missing field throws JSONException, which the caller catches.
	 */
	private void initAlertListModel(JSONObject data) throws JSONException {
		alertModel = new AlertListModel();
		boolean isNews = true;
		boolean isCoperate1Day = true;
		boolean isCoperate3Day = true;
		boolean isCoperate7Day = true;
		boolean isCoperate15Day = true;
		boolean isCoperate1Month = true;
		boolean isDocument = false;
		boolean isFinancial = false;
		boolean isReseach = true;
		boolean isStrategy = true;

		boolean everSetAlert = data.getJSONObject("FavoritesFlagsAlert").getJSONObject("-1").getBoolean("IsEverSetThisAlert");
		if (everSetAlert) {
			if (data.has("FavoritesFlagsAlert") && data.getJSONObject("FavoritesFlagsAlert").has("" + prefs.getInt("favoriteID", 1))) {
				JSONObject dataModel = data.getJSONObject("FavoritesFlagsAlert").getJSONObject("" + prefs.getInt("favoriteID", 1));
				isNews = dataModel.getBoolean("News");
				isCoperate1Day = dataModel.getBoolean("CoAction1Day");
				isCoperate3Day = dataModel.getBoolean("CoAction3Day");
				isCoperate7Day = dataModel.getBoolean("CoAction7Day");
				isCoperate15Day = dataModel.getBoolean("CoAction15Day");
				isCoperate1Month = dataModel.getBoolean("CoAction1Month");
				isDocument = dataModel.getBoolean("Document");
				isFinancial = dataModel.getBoolean("FinancialStat");
				isReseach = dataModel.getBoolean("Research");
				isStrategy = dataModel.getBoolean("Strategy");

			} else {
				isNews = false;
				isCoperate1Day = false;
				isCoperate3Day = false;
				isCoperate7Day = false;
				isCoperate15Day = false;
				isCoperate1Month = false;
				isDocument = false;
				isFinancial = false;
				isReseach = false;
				isStrategy = false;
			}
		}

		alertModel.setNews(isNews);
		alertModel.setDocument(isDocument);
		alertModel.setIsFinancial(isFinancial);
		alertModel.setIsReseach(isReseach);
		alertModel.setIsStrategy(isStrategy);
		alertModel.setIsCoperate1Day(isCoperate1Day);
		alertModel.setIsCoperate3Day(isCoperate3Day);
		alertModel.setIsCoperate7Day(isCoperate7Day);
		alertModel.setIsCoperate15Day(isCoperate15Day);
		alertModel.setIsCoperate1Month(isCoperate1Month);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		showSaveBtn();
		switch (compoundButton.getId()) {
		case R.id.coperate_alert_switch:
			// The single corporate switch sets all five periods to the same value, overwriting any
			// per-period choice made in the corporate screen.
			alertModel.setIsCoperate1Day(b);
			alertModel.setIsCoperate3Day(b);
			alertModel.setIsCoperate7Day(b);
			alertModel.setIsCoperate15Day(b);
			alertModel.setIsCoperate1Month(b);
			alertModel.setIsCoperate1Month(b);
			flurryKSECEventSender("Corporate Action Alert", b);
				break;
			case R.id.doc_alert_switch:
				alertModel.setDocument(b);
				flurryKSECEventSender("Document Alert", b);
				break;
			case R.id.financial_alert_switch:
				alertModel.setIsFinancial(b);
				flurryKSECEventSender("Financial Statement Alert", b);
				break;
			case R.id.ks_strategy_alert_switch:
				alertModel.setIsStrategy(b);
				flurryKSECEventSender("KS Strategy Alert", b);
				break;
			case R.id.news_alert_switch:
				alertModel.setNews(b);
				flurryKSECEventSender("News Alert",b);
				break;
			case R.id.research_alert_switch:
				alertModel.setIsReseach(b);
				flurryKSECEventSender("Research Alert",b);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save:
			setAlertList();
			break;
		case R.id.menuBack:
			finish();
			break;
			case R.id.open_coperate_alert:
				redirectToCoperateSetting();
				break;
		}
	}

	/**
	 * Save and back swap visibility, so while a change is pending the back button stays hidden
	 * until saving succeeds.
	 */
	private void hideSaveBtn() {
		save.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
	}

	private void showSaveBtn() {
		save.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.GONE);
	}

	private void redirectToCoperateSetting() {
		// Guards against opening the corporate screen before the first fetch has built alertModel.
		if (alertModel == null) {
			return;
		}
		// The five periods go as extras so the corporate screen starts from the current, possibly
		// unsaved, choices.
		Intent intent = new Intent(this, CoperateSetting.class);
		intent.putExtra("coperate1Month", alertModel.isCorporate1Month());
		intent.putExtra("coperate1Day", alertModel.isCorporate1Day());
		intent.putExtra("coperate3Day", alertModel.isCorporate3Day());
		intent.putExtra("coperate7Day", alertModel.isCorporate7Day());
		intent.putExtra("coperate15Day", alertModel.isCorporate15Day());

		startActivityForResult(intent, AlertList.COPERATE_REQUEST);
	}

	private void showMessageDialog(String msg) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(Helper.getDialogTitleText(this)).setMessage(msg).setPositiveButton("Ok", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The corporate screen's result is accepted only with code 200, not Activity.RESULT_OK.
		if (requestCode == AlertList.COPERATE_REQUEST && resultCode == 200) {
			alertModel.setIsCoperate1Day(data.getExtras().getBoolean("CoAction1Day"));
			alertModel.setIsCoperate3Day(data.getExtras().getBoolean("CoAction3Day"));
			alertModel.setIsCoperate7Day(data.getExtras().getBoolean("CoAction7Day"));
			alertModel.setIsCoperate15Day(data.getExtras().getBoolean("CoAction15Day"));
			alertModel.setIsCoperate1Month(data.getExtras().getBoolean("CoAction1Month"));
			// The listener is detached while the switch is synced, or onCheckedChanged would copy
			// its single value over the five periods just read.
			coperate_alert_sw.setOnCheckedChangeListener(null);
			coperate_alert_sw.setChecked(alertModel.isCorporate());
			coperate_alert_sw.setOnCheckedChangeListener(this);
			// Called directly because the detached listener did not show the save button.
			showSaveBtn();
		}
	}

	/**
	 * Sends a flurry event for a toggled alert switch.
	 */
		private void flurryKSECEventSender(String str, boolean state) {
			String value;
			if (state)
				value = "On";
			else
				value = "Off";

			Map<String, String> parameters = new HashMap<>();
			// For example, turning research on gives type "Research Alert On".
			parameters.put("type", str + " " + value);
			flurry.eventSender("click alert favorite setting detail", parameters, 2);
	}
}
