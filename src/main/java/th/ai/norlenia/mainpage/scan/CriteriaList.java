/*
 * Lets the user pick up to ten scan criteria from categories loaded from the server, and returns
 * the picks to the calling screen. init reads earlier picks (JSON strings in the "data" extra)
 * into returnListData, wires up the views and calls process. process fetches the category JSON,
 * adds one button per category, flattens the chosen category into CriteriaModel rows with
 * getCategoryData and draws them with generateListViewUI. Typing in the search box starts a delay
 * thread that later filters every category and posts the results to the main thread. Tapping a
 * criterion adds its raw JSON to returnListData, and leaving sends that list back with result code
 * 200.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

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
import th.ai.norlenia.ctrl.adapter.CriteriaUIAdapter;
import th.ai.norlenia.ctrl.model.CriteriaModel;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;

public class CriteriaList extends BaseActivity{
	public static final String TAG = "CriteriaList";

	private Button done;
	private TextView backbtn;
	private ImageButton searchbtn;
	private EditText searchet;
	private HorizontalScrollView header_scroll;
	private ScrollView criteria_scroll,search_scroll;
	private LinearLayout categoryList,criteriaLinear,searchLinear;

	/**
	 * Holds the server's "CategoryList". Access index strings of the form
	 * "category-group-criterion" are positions in this array.
	 */
	private JSONArray rawCategoryList;
	private List<String> categoryTitleList = new ArrayList<String>();
	private List<Button> categoryButtonList = new ArrayList<Button>();
	/**
	 * Selected criteria as JSON strings. It is seeded from the incoming extra, grows on taps and
	 * is sent back on exit.
	 */
	private ArrayList<String> returnListData = new ArrayList<String>();
	/**
	 * The current category flattened in order: each group header is followed by its criteria. A
	 * row's position here is the number stored in its content description.
	 */
	private List<CriteriaModel> criteriaDataList = new ArrayList<CriteriaModel>();
	private List<CriteriaModel> searchDataList =  new ArrayList<CriteriaModel>();
	/**
	 * Both search lists are assigned only on the main thread by findCritiria, so they stay null
	 * until the first search finishes.
	 */
	private ArrayList<CriteriaModel> searchCriteriaList ;
	private ArrayList<CriteriaModel> searchCriteriaGrid ;

	private String currentSearch,currentCriteriaHeader="Basic";
	private int currentCategory = 0;

	private CriteriaUIAdapter uiadapter;
	private Drawable isCheck;
	private Handler handler;
	private Thread searchThread;
	/**
	 * Deadline in milliseconds for the search thread. Each accepted keystroke moves it 1500 ms
	 * past the current time.
	 */
	long searchdelay = System.currentTimeMillis()+2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_scan_criterialist);
		init();
	}
	@Override
	protected void init() {
		api = new Api(this);
		params = this.getIntent().getExtras();
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		isCheck = Helper.getColorDrawable(this.getResources().getDrawable(R.drawable.ic_action_checked), this.getResources().getColor(R.color.cri_category_list_icon_act));
		handler = new Handler();

		// The "data" extra is parsed as a JSON array of strings. If the JSON is malformed, any
		// strings added before the failure are kept.
		try{
			JSONArray tmp = new JSONArray();
			if(params!=null){
				if(params.containsKey("data")){
					tmp = new JSONArray(params.getString("data"));
				}
			}
			for (int i=0;i<tmp.length();i++) {
				returnListData.add(tmp.getString(i));
			}
		}catch(JSONException e){e.printStackTrace();}

		criteria_scroll = (ScrollView) findViewById(R.id.criteriaScroll);
		search_scroll = (ScrollView) findViewById(R.id.searchScroll);
		header_scroll = (HorizontalScrollView) findViewById(R.id.categoryWrapper);
		categoryList = (LinearLayout) findViewById(R.id.categoryList);
		criteriaLinear = (LinearLayout) findViewById(R.id.criteriaLinear);
		searchLinear  = (LinearLayout) findViewById(R.id.searchLinear);
		searchbtn = (ImageButton) findViewById(R.id.menuSearch);
		backbtn = (TextView) findViewById(R.id.menuBack);
		searchet = (EditText) findViewById(R.id.search_et);
		done = (Button) findViewById(R.id.doneSearch);
		uiadapter = new CriteriaUIAdapter(this,prefs);

		searchet.addTextChangedListener(new getSearchResult());

		searchbtn.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		done.setOnClickListener(this);
		process();
	}
	@Override
	protected void process() {
		api.getScanUIJSON(new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A non-200 HTTP code offers a retry. A 200 whose postCallback result is not 0
				// leaves the screen empty.
				if(status.getCode()==200){
					try{
						int resultCode = postCallback(json);
						if(resultCode==0){
							// Buttons are added in array order, so index i in categoryTitleList is
							// also category i in rawCategoryList, which getCategoryData relies on.
							rawCategoryList = json.getJSONArray("CategoryList");
							categoryTitleList.clear();
							categoryButtonList.clear();
							for(int i=0;i<rawCategoryList.length();i++){
								categoryTitleList.add(rawCategoryList.getJSONObject(i).getString("sTitle"));
								Button temp = (Button) getLayoutInflater().inflate(R.layout.mkt_object_button_criteriacate, null, false);
								temp.setText(categoryTitleList.get(i));
								temp.setOnClickListener(CriteriaList.this);
								categoryButtonList.add(temp);
								categoryList.addView(temp);
							}
							// The first tab is highlighted to match currentCategory, which starts
							// at 0.
							categoryButtonList.get(0).setBackgroundResource(R.drawable.mkt_criterial_bar_bg);
							categoryButtonList.get(0).setTextColor(CriteriaList.this.getResources().getColor(R.color.cri_category_list_text_act));
							getCategoryData(currentCategory);
							generateListViewUI();
						}
					}catch(JSONException e){Helper.log(Log.INFO, TAG, e.getMessage());}
				}else{
					retryDialog();
				}
			}
		});
	}
	/**
	 * Packs grid results into rows of three, then appends list results below them. Each view's
	 * content description "i,search,grid" or "i,search,linear" lets onClick find the model again.
	 * For example, seven grid results give rows of 3, 3 and 1.
	 */
	private void generateSearchResultUI(){
		searchLinear.removeAllViews();
		LinearLayout temp = new LinearLayout(this);
		temp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		temp.setWeightSum(3);
		for(int i=0;i<searchCriteriaGrid.size();i++){
			// A new row starts only once the current one holds three views, so every full row is
			// added here before the next view goes in.
			if(temp.getChildCount()==3){
				searchLinear.addView(temp);
				temp = new LinearLayout(this);
				temp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				temp.setWeightSum(3);
			}
			RelativeSquareLayout rsl = uiadapter.generateGrid(searchCriteriaGrid.get(i));
			rsl.setContentDescription(i+",search,grid");
			rsl.setOnClickListener(this);
			temp.addView(rsl);
		}
		// Adds the last, partly filled row, such as the single leftover view from seven results.
		if(temp.getChildCount()>0){
			searchLinear.addView(temp);
		}

		for(int i=0;i<searchCriteriaList.size();i++){
			RelativeLayout rsl = uiadapter.generateLinear(searchCriteriaList.get(i));
			rsl.setContentDescription(i+",search,linear");
			rsl.setOnClickListener(this);
			searchLinear.addView(rsl);
		}
	}
	/**
	 * Walks criteriaDataList in order. A group item adds a header and sets displayStyle for the
	 * criteria after it. Style 0 draws full-width rows, and any other style packs views into rows
	 * of three.
	 */
	private void generateListViewUI(){
		criteriaLinear.removeAllViews();
		Helper.log(Log.INFO, "lol", returnListData.toString());
		int gridIndex = 0;
		int displayStyle = 0;
		LinearLayout temp = null;
		for(int i=0;i<criteriaDataList.size();i++){
			if(criteriaDataList.get(i).isGroup()){
				// Adds the previous group's unfinished grid row before a new header starts. Full
				// rows were already added at the third view. For example, a group with four grid
				// items adds one full row, and the fourth item's row (gridIndex 4) is added here.
				if(gridIndex%3!=0 && temp.getChildCount()>0){
					criteriaLinear.addView(temp);
				}
				temp = new LinearLayout(this);
				temp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				temp.setWeightSum(3);
				gridIndex = 0;
				displayStyle = criteriaDataList.get(i).getDisplayStyle();
				LinearLayout ll = uiadapter.generateHeader(criteriaDataList.get(i));
				criteriaLinear.addView(ll);
			}else{
				if(displayStyle==0){
					RelativeLayout rsl = uiadapter.generateLinear(criteriaDataList.get(i));
					rsl.setContentDescription(i+",criteria,linear");
					rsl.setOnClickListener(this);
					Helper.log(Log.INFO, "CDL", criteriaDataList.get(i)+"");
					// Every stored selection is parsed again for each list row. A row whose Name
					// matches a selection gets the check icon on its addImage child.
					for(int c=0;c<returnListData.size();c++){
						try {
							JSONObject userData = new JSONObject(returnListData.get(c));
							if(userData.getString("Name").equals(criteriaDataList.get(i).getName())){
								for(int j=0;j<rsl.getChildCount();j++){
									if(rsl.getChildAt(j).getId() == R.id.addImage ){
										((ImageView) rsl.getChildAt(j)).setImageDrawable(isCheck);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					criteriaLinear.addView(rsl);
				}else{
					RelativeSquareLayout rsl = uiadapter.generateGrid(criteriaDataList.get(i));
					rsl.setContentDescription(i+",criteria,grid");
					rsl.setOnClickListener(this);
					temp.addView(rsl);
					gridIndex++;
					// Once a row holds three views it is added and a fresh row begins.
					if(gridIndex%3==0){
						criteriaLinear.addView(temp);
						temp = new LinearLayout(this);
						temp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						temp.setWeightSum(3);
					}
				}
			}
		}
		// Adds the last group's leftover grid row after the loop ends.
		if(gridIndex%3!=0 && temp.getChildCount()>0){
			criteriaLinear.addView(temp);
		}
	}

	/**
	 * Runs on the search thread. Each criterion whose lowercased Title contains the lowercased
	 * text is matched. It is sorted into list or grid by the DisplayStyle of the group header
	 * before it: 0 goes to list, 1 to grid, and other styles are dropped. For example, "rat"
	 * matches a title "P/E Ratio".
	 */
	private void findCritiria(String searchText){

		searchText = searchText.toLowerCase();
		final ArrayList<CriteriaModel> foundList = new ArrayList<CriteriaModel>();
		final ArrayList<CriteriaModel> foundGrid = new ArrayList<CriteriaModel>();
		// The flattened list of all categories is rebuilt on every search, so results always come
		// from the current rawCategoryList.
		getAllCategoryData();
		int templayout = 0;
		for(int i=0;i<searchDataList.size();i++){
			CriteriaModel cri = searchDataList.get(i);
			if(searchDataList.get(i).isGroup()){
				templayout = cri.getDisplayStyle();
				continue;
			}
			if(cri.getTitle().toLowerCase().indexOf(searchText)>-1 && templayout==0){
				foundList.add(cri);
			}else if(cri.getTitle().toLowerCase().indexOf(searchText)>-1 && templayout==1){
				foundGrid.add(cri);
			}
		}
		// View changes are posted through handler to the main thread, where the views and both
		// result lists are updated together.
		handler.post(new Runnable() {
			@Override
			public void run() {
				searchCriteriaList = foundList;
				searchCriteriaGrid = foundGrid;
				generateSearchResultUI();
			}
		});
	}
	/**
	 * Text with fewer than two non-space characters is ignored. Otherwise the deadline is pushed
	 * back, and a thread is started only if none is running. A running thread picks up the new
	 * deadline in its loop.
	 */
	private class getSearchResult implements TextWatcher{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			currentSearch = s.toString();
			if(currentSearch.trim().length()<2){
				return;
			}
			searchdelay = System.currentTimeMillis()+1500;
			if(searchThread == null){
				searchThread = new Thread(new searchDelayRanable());
				searchThread.start();
			}else{
				if(!searchThread.isAlive()){
					searchThread = new Thread(new searchDelayRanable());
					searchThread.start();
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void afterTextChanged(Editable s) {}
		// Waits until typing has paused past searchdelay, then runs the search
		private class searchDelayRanable implements Runnable{
			@Override
			public void run() {
				// The loop reads searchdelay again after each wait, so keystrokes during a wait
				// extend it. Nothing calls notify on this runnable, so each wait ends by timeout.
				while(System.currentTimeMillis()<searchdelay){
					synchronized (this) {
						long remaining = searchdelay-System.currentTimeMillis();
						try{if(remaining>0){wait(remaining);}}catch(Exception e){}
					}
				}
				// currentSearch is read after the pause, so the search uses the latest text, not
				// the text that started the thread.
				String text = currentSearch;
				if(text.trim().length()>=2){
					findCritiria(text);
				}
			}
		}
	}
	/**
	 * Stores the tapped tab title so later detail events can be prefixed with it.
	 */
	private void flurryKSECSendCriteriaHeader(String group){
		currentCriteriaHeader = group;
		Map<String, String> params = new HashMap<String, String>();
		params.put("group", currentCriteriaHeader);
		flurry.eventSender("click criterai tab", params, 2);
	}
	private void flurryKSECSendCriteriaDetail(String criteria){
		Map<String, String> params = new HashMap<String, String>();
		// Sends a value of the form "header - criterion", e.g. "Basic - P/E" when no tab has been
		// tapped yet.
		params.put("criteria", currentCriteriaHeader+" - "+criteria);
		flurry.eventSender("click add criteria", params, 2);
	}
	private void flurrySCBSSendCriteriaDetail(String criteria){
		Map<String, String> params = new HashMap<String, String>();
		params.put("criteria", criteria);
		flurry.eventSender("click add criteria", params, 1);
	}
	private void flurrySCBSSendCriteriaHeader(String group){
		Map<String, String> params = new HashMap<String, String>();
		params.put("group", group);
		flurry.eventSender("click criterai tab", params, 1);
	}
	@Override
	public void onClick(View v) {
		// Buttons are the search toggle, the done button or category tabs. Relative layouts are
		// criterion rows. Anything else is checked for the back text.
		if(v instanceof Button || v instanceof ImageButton){
			if(v.getId()==R.id.menuSearch){
				v.setVisibility(View.GONE);
				header_scroll.setVisibility(View.INVISIBLE);
				criteria_scroll.setVisibility(View.GONE);
				done.setVisibility(View.VISIBLE);
				search_scroll.setVisibility(View.VISIBLE);
				searchet.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager)getSystemService(
						  Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchet, 0);
				searchet.requestFocus();
			}else if(v.getId()==R.id.doneSearch){
				v.setVisibility(View.GONE);
				header_scroll.setVisibility(View.VISIBLE);
				criteria_scroll.setVisibility(View.VISIBLE);
				searchbtn.setVisibility(View.VISIBLE);
				search_scroll.setVisibility(View.GONE);
				searchet.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchet.getWindowToken(), 0);
			}else{
				flurryKSECSendCriteriaHeader(((Button)v).getText().toString());
				flurrySCBSSendCriteriaHeader(((Button)v).getText().toString());
				// The tab is found by its title, so duplicate titles resolve to the first match. A
				// title not in the list gives -1.
				currentCategory = categoryTitleList.indexOf(((Button)v).getText());
				for(Button b : categoryButtonList){
					// The left and right padding are kept, while the top and bottom padding are
					// set to 0 after the background change.
					int defHzPad = b.getPaddingLeft();
					int defVtPad = b.getPaddingRight();
					if(b.getText().equals(((Button)v).getText())){
						b.setBackgroundResource(R.drawable.mkt_criterial_bar_bg);
						b.setTextColor(getResources().getColor(R.color.cri_category_list_text_act));
					}else{
						b.setBackgroundResource(android.R.color.transparent);
						b.setTextColor(getResources().getColor(R.color.cri_category_list_text));
					}
					b.setPadding(defHzPad, 0, defVtPad, 0);
				}
				getCategoryData(currentCategory);
				generateListViewUI();
			}
		}else if(v instanceof RelativeLayout || v instanceof RelativeSquareLayout){
			// The content description is "index,source,layout", e.g. "5,criteria,grid" means
			// criteriaDataList item 5. The model's access index, such as "0-2-1", gives category,
			// group and criterion. Group entries have only two parts and are rejected by the
			// length check.
			String [] gridIndex = v.getContentDescription().toString().split(",");int index = Integer.parseInt(gridIndex[0]);
			String [] access;
			if(gridIndex[1].equals("search")){
				if(gridIndex[2].equals("grid")){
					access = searchCriteriaGrid.get(index).getAccessIndex().split("-");
				}else{
					access = searchCriteriaList.get(index).getAccessIndex().split("-");
				}
			}
			else{
				access = criteriaDataList.get(index).getAccessIndex().split("-");
			}
			if(access.length!=3){return;}
			try{
				// A new pick is accepted only while fewer than ten are stored. Otherwise a warning
				// dialog is shown.
				if(returnListData.size()<10){
					JSONObject objData;
					// Walks the raw JSON using the three access indexes, so the stored string is
					// the server's full criterion object.
					objData = rawCategoryList.getJSONObject(Integer.parseInt(access[0]))
							.getJSONArray("ScanGroupList").getJSONObject(Integer.parseInt(access[1]))
							.getJSONArray("CriteriaList").getJSONObject(Integer.parseInt(access[2]));
					// The label starts as Name. It is replaced by the scantv1 text, or by the
					// first child of a nested layout if that child is criteriaName. Children that
					// cannot be cast throw inside the per-child try and are skipped.
					String text = objData.getString("Name");
					for(int j=0;j<((RelativeLayout)v).getChildCount();j++){
						try {
							if(((RelativeLayout)v).getChildAt(j).getId() == R.id.addImage ){
								((ImageView) ((RelativeLayout)v).getChildAt(j)).setImageDrawable(isCheck);
							}else if(((RelativeLayout)v).getChildAt(j).getId() ==  R.id.scantv1){
								text = ((TextView) ((RelativeLayout)v).getChildAt(j)).getText().toString();
							}else if(((LinearLayout) ((RelativeLayout)v).getChildAt(j)).getChildAt(0).getId() == R.id.criteriaName){
								text = ((TextView)((LinearLayout)((RelativeLayout)v).getChildAt(j)).getChildAt(0)).getText().toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					flurryKSECSendCriteriaDetail(text);
					flurrySCBSSendCriteriaDetail(text);
					// The toast appears before the duplicate check, so it shows even when nothing
					// new is stored.
					Toast.makeText(this, text+" is Added", Toast.LENGTH_SHORT).show();
					if(!isDuplicate(objData)){
						returnListData.add(objData.toString());
					}
				}else{
					dismissDialog("Warning", "Limit 10 Only Items");
				}
			}catch(JSONException e){
				Helper.log(Log.INFO, TAG, e.getMessage());
			}
		}else{
			if(v.getId()==R.id.menuBack){
				Intent result = new Intent();
				if(returnListData.size()>0){
					result.putStringArrayListExtra("data", returnListData);
				}
				// The result is sent with code 200, not RESULT_OK. The "data" extra is added only
				// when at least one pick exists.
				setResult(200,result);
				finish();
			}
		}
	}
	@Override
	public void onBackPressed() {
		Intent result = new Intent();
		if(returnListData.size()>0){
			result.putStringArrayListExtra("data", returnListData);
		}
		setResult(200,result);
		finish();
	}
	/**
	 * Flattens every category into searchDataList the same way getCategoryData does, giving
	 * three-part access indexes. A JSON error stops only the category being read.
	 */
	private void getAllCategoryData(){
		searchDataList.clear();
		for(int j=0;j<categoryTitleList.size();j++){
			try {
				JSONArray catg = rawCategoryList.getJSONObject(j).getJSONArray("ScanGroupList");
				for(int i=0;i<catg.length();i++){
					CriteriaModel tmp = new CriteriaModel();
					tmp.setGroup(true);
					tmp.setName(catg.getJSONObject(i).getString("Name"));
					tmp.setTitle(catg.getJSONObject(i).getString("Title"));
					tmp.setDisplayStyle(catg.getJSONObject(i).getInt("DisplayStyle"));
					tmp.setAccessIndex(""+j+"-"+i);
					searchDataList.add(tmp);
					JSONArray cArray = catg.getJSONObject(i).getJSONArray("CriteriaList");
					for(int k=0;k<cArray.length();k++){
						CriteriaModel tmp2 = new CriteriaModel();
						tmp2.setGroup(false);
						tmp2.setName(cArray.getJSONObject(k).getString("Name"));
						tmp2.setTitle(cArray.getJSONObject(k).getString("Title"));
						tmp2.setImg(cArray.getJSONObject(k).getString("img"));
						tmp2.setMinright(cArray.getJSONObject(k).getString("MinRight"));
						tmp2.setAccessIndex(""+j+"-"+i+"-"+k);
						searchDataList.add(tmp2);
					}
				}
			} catch (JSONException e) {e.printStackTrace();}
		}
	}
	/**
	 * Group entries get a two-part access index and criteria a three-part one. Any exception ends
	 * the loop and leaves criteriaDataList partly filled.
	 */
	private void getCategoryData(int catPos){
		criteriaDataList.clear();
		try{
			JSONArray catg = rawCategoryList.getJSONObject(catPos).getJSONArray("ScanGroupList");
			for(int i=0;i<catg.length();i++){
				CriteriaModel tmp = new CriteriaModel();
				tmp.setGroup(true);
				tmp.setName(catg.getJSONObject(i).getString("Name"));
				tmp.setTitle(catg.getJSONObject(i).getString("Title"));
				tmp.setDisplayStyle(catg.getJSONObject(i).getInt("DisplayStyle"));
				tmp.setAccessIndex(""+catPos+"-"+i);
				criteriaDataList.add(tmp);
				JSONArray cArray = catg.getJSONObject(i).getJSONArray("CriteriaList");
				for(int j=0;j<cArray.length();j++){
					CriteriaModel tmp2 = new CriteriaModel();
					tmp2.setGroup(false);
					tmp2.setName(cArray.getJSONObject(j).getString("Name"));
					tmp2.setTitle(cArray.getJSONObject(j).getString("Title"));
					tmp2.setImg(cArray.getJSONObject(j).getString("img"));
					tmp2.setMinright(cArray.getJSONObject(j).getString("MinRight"));
					tmp2.setAccessIndex(""+catPos+"-"+i+"-"+j);
					criteriaDataList.add(tmp2);
				}
			}
		}catch(Exception e){
			Helper.log(Log.INFO, TAG, e.getMessage());
		}
	}
	/**
	 * A candidate with CriLoc "DuplicateField" is never a duplicate. Otherwise it is a duplicate
	 * only if a stored entry marked "UniqueField" has the same Title. For example, a stored
	 * {"CriLoc":"UniqueField","Title":"Price"} blocks another "Price". A JSON error returns false,
	 * so the candidate is added.
	 */
	private boolean isDuplicate(JSONObject dup){
		try {
			if(dup.getString("CriLoc").equals("DuplicateField")){
				return false;
			}
			for(int i=0;i<returnListData.size();i++){
				JSONObject usr;
				usr = new JSONObject(returnListData.get(i));
				if(usr.getString("CriLoc").equals("UniqueField")){
					if(usr.getString("Title").equals(dup.getString("Title"))){
						return true;
					}
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return false;
	}
}
