/*
 * Loads the scan templates of one group into a pull-to-refresh grid and lets the user switch an
 * alert on or off for each template. init reads the group from the fragment arguments, wires the
 * views and calls process, which requests the templates; the gen_list callback turns the
 * "DataList" reply into model_list and a new adapter. Tapping a visible row calls setAlert, which
 * first compares the template's MinRight with the package taken from the saved login data. It then
 * either shows the upgrade dialog or posts the change, and on success swaps the row's added/add
 * views and rewrites the static ScanMenu.templateList array shared with ScanMenu.
 */
package th.ai.norlenia.mainpage.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.SelectScanTemplateAdapter;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;
import th.ai.norlenia.mainpage.ScanMenu;

public class SelectScanTemplate extends BaseFragment {

	private ImageButton backbtn;
	private PullToRefreshGridView pullList;
	private GridView templateList;
	/**
	 * Rebuilt by gen_list on each successful load and indexed by grid position in onItemClick; it
	 * is null until the first load, when no adapter is set yet either.
	 */
	private ArrayList<ScanTemplateModel> model_list;
	/**
	 * Taken from the arguments: group_id is sent as "GroupId" and group_name is shown in the top
	 * bar.
	 */
	private String group_id, group_name;
	private TextView topbargroupName;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
    	view = inflater.inflate(R.layout.mkt_screen_scan_main, container, false);
    	init();
    	
        return view;
    }
	@Override
	public void onResume() {
		// Hands the add icon and the top bar text color to Helper.getColorDrawable before the base
		// resume; the returned value is not stored.
		Drawable dr = getResources().getDrawable(R.drawable.ic_action_add_head);
		Helper.getColorDrawable(dr, getResources().getColor(
				R.color.topbartext01));
		super.onResume();
	}
	@Override
	protected void init() {
		api = new Api(getActivity());
		prefs = getActivity().getSharedPreferences(
				getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		// A missing "id" falls back to "1" and a missing "name" to an empty title.
		params = getArguments();
		group_id = params.getString("id", "1");
		group_name = params.getString("name", "");
		// initLayout must run first, because the listeners and the gen_list callback use the views
		// it looks up.
		initLayout();
		initLayoutListener();
		initIconColor();
		process();
	}

	private void initLayout() {
		pullList = (PullToRefreshGridView) view.findViewById(R.id.list);
		// Listeners and the adapter go on the inner GridView, while pullList is only told when a
		// refresh completes.
		templateList = pullList.getRefreshableView();
		backbtn = (ImageButton) view.findViewById(R.id.menu_2);
		topbargroupName  = (TextView)view.findViewById(R.id.top_bar_tv);
		
		topbargroupName.setText(group_name);
		
	}

	private void initLayoutListener() {
		
		// The fragment itself handles both events, through onClick and onItemClick.
		backbtn.setOnClickListener(this);
		templateList.setOnItemClickListener(this);
	}

	private void initIconColor() {
		Drawable dr = getResources().getDrawable(R.drawable.ic_action_back);
		Helper.getColorDrawable(dr, getResources().getColor(
				R.color.nav_icon));
	}
	@Override
	protected void process() {
		// A fresh map for each request, because setAlert also reuses the shared apiParams field.
		apiParams = new HashMap<>(); 
		apiParams.put("GroupId", group_id);

		api.getScanTemplate(apiParams, new gen_list());

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is turned into a child index among the rows now on screen, because
		// only those have views to update. For example, first visible 8 and tapped 10 give child
		// 2, and a result outside 0..childCount-1 ends the tap.
		int wantedPosition = position; // Whatever position you're looking for
		int firstPosition = templateList.getFirstVisiblePosition();
		int wantedChild = wantedPosition - firstPosition;
		if (wantedChild < 0 || wantedChild >= templateList.getChildCount()) {
			return;
		}
		ScanTemplateModel template = model_list.get(position);
		
		
		 // The parameter is pointed at the row found above, so that added and add belong to the
		 // tapped template.
		 view = templateList.getChildAt(wantedChild);
		 TextView added = (TextView) view.findViewById(R.id.added);
		 ImageView add = (ImageView) view.findViewById(androidx.appcompat.R.id.add);


		 // setAlert closes this dialog, either at once when the package does not allow the
		 // template or when the server answers.
		 Helper.showLoadingDialog(getActivity());
		 try {
			 // A visible "added" label means the alert is on, so the tap turns it off. The event
			 // is sent right after the request starts, before the server answers.
			 if (added.isShown()) {
				setAlert(template, false, added ,add);
				 flurryKSECSender(template.getTemplateName(), false);
			}else {
				setAlert(template, true,added ,add);
				 flurryKSECSender(template.getTemplateName(), true);
			}

		} catch (JSONException e) {e.printStackTrace();}

	}

	/**
	 * Builds a new array without any entry equal to templateId, e.g. ["3","7","3"] minus "3" gives
	 * ["7"]. The static field gets the new array, so code still holding the old one keeps its old
	 * contents.
	 */
	private  void removeTemplateIdFromList(String templateId){
		ArrayList<String> list = new ArrayList<String>();
		String item = templateId;

		for(int i = 0 ; i < ScanMenu.templateList.length ;i++)
		{
			if(!ScanMenu.templateList[i].equals(item))
				list.add(ScanMenu.templateList[i]);
		}
		String[] array = new String[list.size()];
		for(int k = 0; k < list.size(); k++)
			array[k] = list.get(k);

		ScanMenu.templateList = array;
	}

	/**
	 * Appends without checking for a duplicate: ["3"] plus "3" gives ["3","3"], and one later
	 * remove clears both.
	 */
	private void addTemplateIdToList(String templateId){
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0 ; i < ScanMenu.templateList.length ;i++)
		{
			list.add(ScanMenu.templateList[i]);
		}
		list.add(templateId);
		String[] array = new String[list.size()];
		for(int k = 0; k < list.size(); k++)
			array[k] = list.get(k);
		ScanMenu.templateList = array;

	}

	/**
	 * The request body is one JSON string under "ScanTemplateAlert", and IsDelete is always the
	 * opposite of IsActive. Turning off template 12 sends TemplateID 12, IsActive false and
	 * IsDelete true.
	 */
	private void setAlert(final ScanTemplateModel templateModel, final boolean isActive, final TextView added, final ImageView add) throws JSONException {
		JSONObject alertData = new JSONObject();
		alertData.put("TemplateID", templateModel.getTemplateId());
		alertData.put("IsActive", isActive);
		if(!isActive){
			alertData.put("IsDelete", true);
		}else{
			alertData.put("IsDelete", false);
		}

		apiParams = new HashMap<String, Object>();
		apiParams.put("ScanTemplateAlert",alertData.toString());

		// The package check comes after the body is built; a refusal sends nothing and leaves the
		// row as it was.
		if(!isAllowUse(templateModel)) {
			Helper.closeLoadingDialog();
			showUpgradeDialogKS();
		}
		else {
			api.setAlertPrice(apiParams, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					// On a non-200 status the row and the shared list stay unchanged, and only the
					// loading dialog is closed below.
					if (status.getCode() == 200) {
						Helper.log(2, "RESPONSE", object.toString());
						try {
							if (object.getBoolean("Success")) {
								if (isActive) {
									added.setVisibility(View.VISIBLE);
									add.setVisibility(View.GONE);
									addTemplateIdToList(templateModel.getTemplateId() + "");
								} else {
									added.setVisibility(View.GONE);
									add.setVisibility(View.VISIBLE);
									removeTemplateIdFromList(templateModel.getTemplateId() + "");
								}
								// Redraws the grid after the row's visibility change and the list
								// update.
								templateList.invalidate();
							} else {
								// When the server reports no success, its "Message" (empty if
								// absent) is shown with an OK button, and the row keeps its state.
								AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
								builder1.setTitle(Helper.getDialogTitleText(getActivity()));
								builder1.setMessage(object.optString("Message", ""));
								String positiveText = getString(R.string.ks_ok_th);
								builder1.setPositiveButton(positiveText, null);
								AlertDialog alert11 = builder1.create();
								alert11.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Helper.closeLoadingDialog();
				}
			});
		}
	}
	/**
	 * "ScanSilver" needs a silver or gold package, "ScanGold" needs gold, and any other MinRight
	 * is open to all. A silver user asking for a ScanGold template gets false.
	 */
	private boolean isAllowUse(ScanTemplateModel templateModel){
		if(templateModel.getMinRight().equals("ScanSilver")){
			if(getPackage().equals("normal")) {
				return false;
			}else {
				return true;
			}
		}else if(templateModel.getMinRight().equals("ScanGold")){
			if(getPackage().equals("gold")) {
				return true;
			}else {
				return false;
			}
		}else {
			return true;
		}
	}

	private String getPackage(){
		// Parses the saved "loginData" on each call. Gold is checked first, so a login allowed
		// both gold and silver counts as "gold".
		LoginDataModel login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
		if(login.getScanGold().equals("isAllow")){
			return "gold";
		}
		else if(login.getScanSilver().equals("isAllow")){
			return "silver";
		}
		else {
			return "normal";
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back removes this fragment by popping the back stack.
		case R.id.menu_2:
			getFragmentManager().popBackStack();
			break;
		}
		
	}
	/**
	 * Only a 200 status and a postCallback result of 0 lead to parsing. onRefreshComplete runs on
	 * every reply, so the pull indicator always stops, and the base callback runs last.
	 */
	public class gen_list extends AjaxCallback<JSONObject> {

		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {

			if (status.getCode() == 200) {
				try {
					
					int result = postCallback(object);
					if(result == 0)
					{
						JSONArray dataArray = object.getJSONArray("DataList");
						// A new list and adapter replace the old ones, so positions in onItemClick
						// always match the latest reply.
						model_list = new ArrayList<ScanTemplateModel>();
						for (int i = 0; i < dataArray.length(); i++) {
							ScanTemplateModel stm = new ScanTemplateModel(
									dataArray.getJSONObject(i));
							model_list.add(stm);
						}
						SelectScanTemplateAdapter adapter = new SelectScanTemplateAdapter(
								getActivity(), R.layout.mkt_rows_scan_templatelist,
								model_list, prefs);
						templateList.setAdapter(adapter);
					}	
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			pullList.onRefreshComplete();
			
			super.callback(url, object, status);
		}
	}

	/**
	 * Action is "Added" or "Remove", and "type" joins name and action, e.g. template T1 removed
	 * gives "T1, Remove"; both go with the event "click advance alert".
	 */
	private void flurryKSECSender(String template, boolean isAdded) {
		String action;
		if (isAdded) {
			action = "Added";
		} else {
			action = "Remove";
		}
		Map <String, String> params = new HashMap<>();
		params.put("type",template+", "+action);
		params.put("aciton",action);
		flurry.eventSender("click advance alert", params , 2);
	}


	
	
}
