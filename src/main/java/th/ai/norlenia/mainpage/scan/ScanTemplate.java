/*
 * Fragment that lists the scan templates of one group in a pull-to-refresh grid and lets the user
 * open, create, rename or delete them. process asks the API for the group's templates, and
 * gen_list parses the reply into model and a new adapter; a load also runs after pull-to-refresh,
 * after returning from a started activity and after a rename or delete succeeds. Taps read model
 * by grid position: in normal mode they open the template form, in edit mode they offer a rename,
 * and long presses offer deletion. Only group id "1" shows the create and edit controls.
 */
package th.ai.norlenia.mainpage.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.ScanTemplateAdapter;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;

public class ScanTemplate extends BaseFragment {
    /**
     * Log tag used when printing the save and delete responses.
     */
    public static final String TAG = "ScanMenu";

    protected String                        group_id, group_name;
    protected TextView topbargroupName;
    protected ImageButton backbtn;
    protected PullToRefreshGridView 		pullList;
    protected GridView						templateList;
    /**
     * Replaced as a whole by gen_list on each successful load; click handlers index it by grid
     * position, which matches because the adapter is built from the same array.
     */
    protected ScanTemplateModel[]         model;
    private RelativeLayout btnAddTemplate;
    private Button menuEdit;
    Animation s_down, s_up;
    /**
     * Switched by the edit button; decides whether a tap renames or opens a template and whether
     * the create button does anything.
     */
    private boolean isEditMode = false;
    private LinearLayout edit_statusBar;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.mkt_screen_scan_main, container, false);
        init();
    	return 	view;
    }
    
    @Override
	public void onResume() {
    	Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add_head), getResources().getColor(R.color.topbartext01));
		super.onResume();
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on every return, whatever the result code, so changes saved in the form show up
		// in the grid.
		process();
	}

    protected void init(){
        api 	    = new Api(getActivity());
        prefs 	    = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

        pullList 	= (PullToRefreshGridView) view.findViewById(R.id.list);
        menuEdit = (Button)view.findViewById(R.id.menu_4);
        backbtn = (ImageButton) view.findViewById(R.id.menu_2);
        btnAddTemplate = (RelativeLayout) view.findViewById(R.id.create_template);
        topbargroupName = (TextView) view.findViewById(R.id.top_bar_tv);
        edit_statusBar = (LinearLayout) view.findViewById(R.id.edit_statusbar);

        params 		= getArguments();
        // The group id defaults to "1" when the argument is missing, which also makes the create
        // and edit controls visible below.
        group_id 	= params.getString("id", "1");
        group_name = params.getString("name", "");
        s_down = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_down);
        s_up = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_up);
        

        templateList 	= pullList.getRefreshableView();
        menuEdit.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        templateList.setOnItemClickListener(this);
        templateList.setOnItemLongClickListener(this);
        btnAddTemplate.setOnClickListener(this);
        
        topbargroupName.setText(group_name);
        // Both controls are made visible only for group id "1"; for other groups they are left as
        // the layout sets them.
        if(group_id.equals("1")){
        	btnAddTemplate.setVisibility(View.VISIBLE);
        	menuEdit.setVisibility(View.VISIBLE);
        }
        
        process();
        
        // Pulling the grid reloads; gen_list ends the refresh indicator whether or not the load
        // succeeded.
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }        	
        });
        
        initIconColor();
   }
   
   private void initIconColor(){
	   Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back),    getResources().getColor(R.color.nav_icon));
   }   
   
    protected void process(){
        // A fresh map per request, since the same apiParams field is also reused by the rename and
        // delete calls.
        apiParams = new HashMap<>();
        apiParams.put("GroupId", group_id);
        api.getScanTemplate(apiParams, new gen_list());
    }

	public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_template:
            	// Ignored in edit mode; otherwise opens the form with an empty JSON object as its
            	// data and create_new_criteria set. Request code 100 brings control back to
            	// onActivityResult, which reloads.
            	if(!isEditMode){
	            	Intent intent = new Intent(getActivity(), ScanFormActivity.class);
	            	intent.putExtra("create_new_criteria", true);
	            	intent.putExtra("data", "{}");
	                startActivityForResult(intent, 100);
            	}
            break;
            case R.id.menu_2:
            	getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.menu_4:
            	// Leaving edit mode hides the status bar with the slide-up animation and, for
            	// group "1", shows the create button again; entering hides the create button and
            	// slides the bar down.
            	if(isEditMode){
            		isEditMode = false;
            		edit_statusBar.setVisibility(View.GONE);
            		edit_statusBar.startAnimation(s_up);
            		menuEdit.setText(getString(R.string.edit));
            		if(group_id.equals("1")){
                    	btnAddTemplate.setVisibility(View.VISIBLE);
                    }
            	}else{
            		isEditMode = true;
            		btnAddTemplate.setVisibility(View.GONE);
            		edit_statusBar.setVisibility(View.VISIBLE);
            		edit_statusBar.startAnimation(s_down);
            		menuEdit.setText(getString(R.string.done));
            	}
            break;

        }
    }
	
	/**
	 * Both senders log a "click scan <group name>" event carrying the template name and differ
	 * only in the last argument passed to eventSender.
	 */
	private void flurryKSECSender(String paramNot) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("template", paramNot);
		flurry.eventSender(("click scan " + group_name), flurryParams, 2);
	}

	private void flurrySCBSSender(String paramNo) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("template", paramNo);
		flurry.eventSender(("click scan " + group_name), flurryParams, 1);
	}
	
	/**
	 * Logs a fixed event name whose template value is the group name, a hyphen and the template
	 * name.
	 */
	private void testFlurry(String s){
		Map<String , String> flurryParams = new HashMap<String, String>();
		flurryParams.put("template", group_name+"-"+s);
		flurry.eventSender("scanner : click templates", flurryParams, 2);
	}

    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Every tap sends all three analytics events before the mode decides what happens next.
        final ScanTemplateModel selected    = model[position];
        testFlurry(selected.getTemplateName());
    	flurryKSECSender(selected.getTemplateName());
		flurrySCBSSender(selected.getTemplateName());
        
        if(isEditMode){
        	// Only templates whose owner type text is "isMySelf" can be renamed; the rest get a
        	// message instead.
        	if(selected.getOwnerTypeText().equals("isMySelf")){
	            final EditText templateName = new EditText(getActivity());
	            templateName.setText(selected.getTemplateName());
	            new AlertDialog.Builder(getActivity())
	            .setTitle(getString(R.string.template_name))
	            .setView(templateName)
	            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	apiParams = new HashMap<>();
	                	// The id is written into the JSON unquoted, while JSONObject.quote escapes
	                	// the trimmed name, so a name like a"b becomes "a\"b" and the body stays
	                	// valid JSON.
	                	String param = 	"{\"TemplateID\":"+selected.getTemplateId()+", "+
										"\"TemplateName\":"+JSONObject.quote(templateName.getText().toString().trim())+"}";
	                	apiParams.put("param", param);
	                	api.saveScanTemplate(apiParams, new AjaxCallback<JSONObject>() {
	                        @Override
	                        public void callback(String url, JSONObject object, AjaxStatus status) {
	                            if (status.getCode() == 200) {
	                                try {
	                                    // Only when postCallback returns 0 is the save treated as
	                                    // done: a confirmation is shown and the grid reloads to
	                                    // show the new name.
	                                    if (postCallback(object) == 0) {
	                                        Helper.log(1, TAG, object.toString());
	                                        new AlertDialog.Builder(getActivity())
	                    	                    .setMessage(getString(R.string.save_template_completed))
	                    	                    .setPositiveButton(getString(R.string.ok), null)
	                    	                    .create().show();
	                                        process();
	                                    }
	                                } catch (JSONException e) {
	                                    e.printStackTrace();
	                                }
	                            }
	                        }
	                    });
	                }
	            })
	            .setNegativeButton(getString(R.string.cancel), null).create().show();
	        }
	        else {
	        	new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.cant_change_name_of_this_template))
                .setPositiveButton(getString(R.string.ok), null)
                .create().show();
	        }
		        	
        }else{
        	itemClicked(selected);
        }
    }

    protected void itemClicked(ScanTemplateModel selected){
        // Opens the form for an existing template, passing it serialized with Gson; being
        // protected, subclasses may replace what a tap opens.
        Intent intent = new Intent(getActivity(), ScanForm.class);
        intent.putExtra("data", new Gson().toJson(selected));
        startActivityForResult(intent, 100);
    }

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ScanTemplateModel selected    = model[position];
		// Same owner check as renaming: only "isMySelf" templates can be deleted.
		if(selected.getOwnerTypeText().equals("isMySelf")){
	        new AlertDialog.Builder(getActivity())
	                .setMessage("Delete this template")
	                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	apiParams = new HashMap<>();
	                        apiParams.put("templateId", selected.getTemplateId());
	                        api.deleteScanTemplate(apiParams, new AjaxCallback<JSONObject>() {
	                            @Override
	                            public void callback(String url, JSONObject object, AjaxStatus status) {
	                                if (status.getCode() == 200) {
	                                    try {
	                                        if (postCallback(object) == 0) {
	                                            Helper.log(1, TAG, object.toString());
	                                            new AlertDialog.Builder(getActivity())
							                    	    .setMessage("template deleted")
							                    	    .setPositiveButton("OK", null)
							                    	    .create().show();
	                                            // The reload runs 200 ms later through handler
	                                            // rather than directly inside the callback.
	                                            handler.postDelayed(new Runnable() {
	                                                @Override
	                                                public void run() {
	                                                    process();
	                                                }
	                                            }, 200L);
	                                        }
	                                    } catch (JSONException e) {
	                                        e.printStackTrace();
	                                    }
	                                }
	                            }
	                        });
	                    }
	                })
	                .setNegativeButton("Cancel", null).create().show();
		}else{
			new AlertDialog.Builder(getActivity())
                .setMessage("Can't delete this template")
                .setPositiveButton("OK", null)
                .create().show();
		}
		
		// Returning true consumes the long press, so the grid does not also deliver an item click.
		return true;
	}

    /**
     * Handles the template list reply; parsing happens only for status 200 with postCallback
     * returning 0.
     */
    public class gen_list extends AjaxCallback<JSONObject>{
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    if (postCallback(object) == 0) {

                        JSONArray   list        = object.getJSONArray("DataList");
                        // Built in a local array and assigned only once every entry parses, so a
                        // JSONException midway keeps the previous model and adapter.
                        ScanTemplateModel[] loaded = new ScanTemplateModel[list.length()];
                        for (int i=0; i<list.length(); i++){
                            loaded[i] = new ScanTemplateModel(list.getJSONObject(i));
                        }
                        model               = loaded;
                        ScanTemplateAdapter adapter = new ScanTemplateAdapter(getActivity(), R.layout.mkt_rows_scan_templatelist, model, prefs);
                        templateList.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs on every outcome, so the pull-to-refresh spinner stops even when the request or
            // parsing fails.
            pullList.onRefreshComplete();
            super.callback(url, object, status);
        }
    }

}
