/*
 * Shows the scan templates of one group. It reads the group id and name from the fragment
 * arguments and requests the group's templates through Api.getScanTemplate. A successful response
 * builds row views and adds them to list2, and pull-to-refresh reissues the same request. Clicks
 * are routed by template id: the two marker entries go to ScanTemplate's handling, real templates
 * go to itemClicked, and the back button pops the fragment back stack.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.adapter.KSCustomScanTemplateAdapter2;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;

public class KSCustomScanTemplate extends ScanTemplate {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ks_custom_screen_scan_template, container, false);
		init();
		return view;
	}
	
	private LinearLayout list2;
	
	@Override
	protected void init() {
		api = new Api(getActivity());
		prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		params = getArguments();
		// A missing "id" argument falls back to group "1".
		group_id = params.getString("id", "1");
		group_name = params.getString("name", "");
		/*
		 **  Animation
		 */
		s_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		s_up =  AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		pullList = (PullToRefreshGridView) view.findViewById(R.id.list);
		backbtn = (ImageButton) view.findViewById(R.id.menu_2);
		topbargroupName = (TextView) view.findViewById(R.id.top_bar_tv);
		list2 = (LinearLayout) view.findViewById(R.id.list2);

		templateList = pullList.getRefreshableView();
		backbtn.setOnClickListener(this);
		templateList.setOnItemClickListener(this);
		templateList.setOnItemLongClickListener(this);
		topbargroupName.setText(group_name);
		// The first load starts directly; the refresh listener attached below only covers later
		// pulls.
		process();
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				process();
			}
		});
	}

	@Override
	protected void process() {
		apiParams = new HashMap<String, Object>();
		apiParams.put("GroupId", group_id);
		api.getScanTemplate(apiParams, new CustomKSScanTemplateList());
	}
	
	
	/*
	 ** AjaxCallBack : Getting Template List
	 */
	public class CustomKSScanTemplateList extends  AjaxCallback<JSONObject> {
		@Override 
		public void callback(String url, JSONObject response, AjaxStatus status) { 
			// A non-200 status skips the rebuild but still reaches onRefreshComplete, so the pull
			// indicator stops either way; rows are rebuilt only when postCallback returns 0.
			if(status.getCode()==200){
				try {
					if(postCallback(response)==0) {
						JSONArray list = response.getJSONArray("DataList");
						// placeholder entries with fixed ids at both ends of the list
						model = new ScanTemplateModel[list.length()+2];
						model[0] = new ScanTemplateModel(99998);
						for(int i=0;i<list.length();i++) {
							model[i+1] = new ScanTemplateModel(list.getJSONObject(i));
						}
						model[list.length()+1] = new ScanTemplateModel(99999);

						KSCustomScanTemplateAdapter2 adapter  = new KSCustomScanTemplateAdapter2(getActivity(), R.layout.ks_rows_custom_scan_templatelist, model,KSCustomScanTemplate.this);
						// The adapter builds every row view at once, and the old rows are cleared
						// first, so a refresh replaces the rows instead of appending.
						ArrayList<View> row =  adapter.getView();
						list2.removeAllViews();
						for (int i = 0; i < row.size(); i++) {
							list2.addView(row.get(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			pullList.onRefreshComplete();
			super.callback(url, response, status); 
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId()!=R.id.menu_2) {
			// Each row is expected to carry its ScanTemplateModel as a tag; the marker ids 99998
			// and 99999 from the callback both pass the test below.
			ScanTemplateModel model = (ScanTemplateModel) v.getTag();
			// placeholder entries are handled by the base class
			if(model.getTemplateId()>99997){
				super.onClick(v);
			}else{
				itemClicked(model);
			}
		}else {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	

}
