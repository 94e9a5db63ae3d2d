/*
 * Lets the user pick stocks by name from the local stock table. Each keystroke reruns the query,
 * excluding stocks already picked and listing exact matches ahead of partial ones. Tapping a
 * result adds its name to selectedList and a chip in selected_wrapper; tapping a chip removes
 * both. The back button returns the picked names as a comma-separated string with result code 201,
 * plus the unchanged "i" and "j" extras. selectedList is the state shared by process, addToList,
 * the chip listeners and the back handler.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.adapter.CriteriaStockSearchAdapter;
import th.ai.norlenia.ctrl.model.CriteriaStockSearchModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class FormStockSearch extends BaseActivity {
	private AppDb db;
	private ListView list;
	private EditText search;
	private Button backbtn;
	private Handler handler;
	private String name, keyword;
	private int index, subIndex;
	private ArrayList<String> selectedList = new ArrayList<String>();
	private LoginDataModel loginData;
	private CriteriaStockSearchModel[] stockObj,stockListObj;
	private CriteriaStockSearchAdapter adapter;
	private JSONArray stockList;
	private LinearLayout selected_wrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_scan_stocksearch);
		init();
	}

	@Override
	protected void init() {
		api = new Api(this);
		handler = new Handler();
		index = getIntent().getIntExtra("i", 0);
		subIndex = getIntent().getIntExtra("j", 0);
		name = getIntent().getStringExtra("name");
		db = new AppDb(this);
		// Spaces are stripped before splitting, so "PTT, AOT" becomes ["PTT", "AOT"]; an empty
		// extra leaves selectedList empty.
		if (getIntent().getStringExtra("selectedStock").length()>0)
			selectedList = new ArrayList<String>(Arrays.asList(getIntent().getStringExtra("selectedStock").replace(" ", "").split(",")));
		// loginData is read through prefs as it stands when init starts, before prefs is
		// reassigned on the next line.
		loginData = new Gson().fromJson(prefs.getString("loginData",""), LoginDataModel.class);
		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
		/*
		 ** ListMapping
		 */
		list   = (ListView) findViewById(R.id.list);
		search = (EditText) findViewById(R.id.searchet);
		/*
		 **  Top Bar
		 */
		backbtn = (Button) findViewById(R.id.menuBack);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("i", index);
				i.putExtra("j", subIndex);
				// ArrayList.toString gives "[PTT, AOT]"; dropping the brackets yields "PTT, AOT",
				// the form that init accepts once spaces are removed.
				i.putExtra("selectedStock", selectedList.toString().replace("[", "").replace("]", ""));
				setResult(201, i);
				finish();
			}
		});
		search.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		    }
	   		public void onTextChanged(CharSequence s, int start, int before, int count) {
	   			// Every text change reruns the whole query and rebuilds the chips.
	   			process(s+"");
	   		}
		});
		selected_wrapper = (LinearLayout) findViewById(R.id.selected_wrapper);
		process("");
	}
	private void process(String kwd) {
		keyword = kwd;
		// When realtime access is "isDenied", an extra clause keeps only rows with ID below
		// 100000000.
		String TradingAccount = loginData.getRealtime().equals("isDenied") ? " AND ID<100000000":"";

		ArrayList<String> existID =new ArrayList<String>();
		// Chips are rebuilt from selectedList on every call, so the strip mirrors the list; a name
		// with no matching row still gets a chip but adds no exclusion.
		selected_wrapper.removeAllViews();
		for (String l : selectedList) {
			if(!l.equals("")){
				String stockId = getStockId(l.trim());
				if (!stockId.equals(""))
					existID.add(stockId);
				AddViewToList(l.trim());
			}
		}
		Log.d("existID", String.valueOf(existID.toString()));
		stockList = getStock(kwd, existID, TradingAccount);
		stockObj = new CriteriaStockSearchModel[stockList.length()];
		stockListObj = new CriteriaStockSearchModel[stockList.length()];
		// A row that fails to parse leaves a null slot in stockObj.
		for(int i=0;i<stockList.length();i++) {
			try {
				JSONObject stockitem = stockList.getJSONObject(i);
				stockObj[i] = new CriteriaStockSearchModel(stockitem.getString("Id"), 
														   stockitem.getString("Name"), 
														   stockitem.getString("Fullname"));
			} catch (JSONException e) {
				
			}
		}
		adapter  = new CriteriaStockSearchAdapter(this, R.layout.mkt_row_criteria_stocksearch,stockObj);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
	/**
	 * Adds a chip for the tapped row and appends its name to selectedList only if absent. The
	 * tapped row is removed from stockObj, so it cannot be picked again until the next query.
	 */
	private void addToList(int clickPos) {
		List<CriteriaStockSearchModel> removedStock = new LinkedList<CriteriaStockSearchModel>();
		AddViewToList(stockObj[clickPos].name);
		Log.d("XXXXXXXXXXX", clickPos+", "+stockObj[clickPos].name+", "+selectedList.size());
		for (int i = 0; i < stockObj.length; i++) {
			if(i != clickPos){
				removedStock.add(stockObj[i]);
			}else {
				if(selectedList.indexOf(stockObj[i].name)==-1){
					Log.d("selectedList", selectedList.toString());
					selectedList.add(stockObj[clickPos].name+"");
				}
			}
		}
		stockObj = removedStock.toArray(new CriteriaStockSearchModel[0]);
	}
	private void AddViewToList(String stockname) {
		View wrap = getLayoutInflater().inflate(R.layout.mkt_row_criteria_stocksearch, null, false);
		wrap.setClickable(true);
		TextView txt_name = (TextView)wrap.findViewById(R.id.txt_name);
		txt_name.setText(stockname);
		wrap.setContentDescription(stockname);

		selected_wrapper.addView(wrap);
		wrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("selectedList", selectedList.toString()+", "+selectedList.indexOf(v.getContentDescription()));
				// The chip's content description holds the stock name, so the chip removes the
				// matching entry from selectedList and then itself.
				selectedList.remove(selectedList.indexOf(v.getContentDescription()));
				selected_wrapper.removeView(v);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		addToList(pos);
		// Rebuilding the adapter on the shortened stockObj drops the tapped row from the list.
		adapter  = new CriteriaStockSearchAdapter(this, R.layout.mkt_row_criteria_stocksearch,stockObj);
		list.setAdapter(adapter);
	}
	/**
	 * Returns a copy of input without the element at indexToDelete; an index outside the array
	 * returns every element.
	 */
	private CriteriaStockSearchModel[] removeElements(CriteriaStockSearchModel[] input,
			int indexToDelete) {
		List<CriteriaStockSearchModel> result = new LinkedList<CriteriaStockSearchModel>();

		for(int i = 0; i< input.length; i++)
		{
			if(i != indexToDelete)
				result.add(input[i]);
		}

		return result.toArray(new CriteriaStockSearchModel[0]);
	}
	/**
	 * Runs two queries so that exact matches come first and are not repeated. For example, with
	 * kwd "PT" the first query finds a row named "PT", and the second query finds "PTT" and
	 * "PTTEP" but excludes "PT". With an empty keyword, the second query's "%%" matches every row
	 * whose name and full name are non-empty.
	 */
	public JSONArray getStock(String kwd, ArrayList<String> optin, String TradingAccount){
		Cursor dbc;
		String list = "";
		if(optin!=null&&optin.size()>0){
			// For optin ["12","34"] this builds " AND ID NOT IN(12,34)": the trailing comma is
			// replaced by ")".
			list = " AND ID NOT IN(";
			for(int i=0;i<optin.size();i++){
				list += optin.get(i)+",";
			}
			list = list.substring(0,list.length()-1)+")";
		}
		// escape quotes so the keyword stays inside the SQL string literal
		kwd = kwd.replace("'", "''");
		db.openToRead();

		dbc = db.select(" (NAME LIKE '"+kwd+"' OR FULLNAME LIKE '"+kwd+"') "+list+TradingAccount);
		Log.i("SQL"," (NAME LIKE '"+kwd+"' OR FULLNAME LIKE '"+kwd+"') "+list+TradingAccount);
		JSONArray data = new JSONArray();

		for(dbc.moveToFirst();!dbc.isAfterLast(); dbc.moveToNext()){
			JSONObject tmp = new JSONObject();
			try {
				tmp.put("Id", dbc.getString(dbc.getColumnIndex("ID")));
				tmp.put("Name", dbc.getString(dbc.getColumnIndex("NAME")));
				tmp.put("Fullname", dbc.getString(dbc.getColumnIndex("FULLNAME")));
				data.put(tmp);
			} catch (JSONException e) {
			}
		}

		dbc.close();
		// The NOT LIKE clause removes rows already returned by the exact query, while list and
		// TradingAccount apply the same exclusions as before.
		dbc = db.select(" (NAME LIKE '%"+kwd+"%' OR FULLNAME LIKE '%"+kwd+"%') " +
						" AND (NAME NOT LIKE "+"'"+kwd+"' AND FULLNAME NOT LIKE "+"'"+kwd+"')"+list+TradingAccount);
		dbc.moveToFirst();
		for(dbc.moveToFirst();!dbc.isAfterLast(); dbc.moveToNext()){
			JSONObject tmp = new JSONObject();
			try {
				tmp.put("Id", dbc.getString(dbc.getColumnIndex("ID")));
				tmp.put("Name", dbc.getString(dbc.getColumnIndex("NAME")));
				tmp.put("Fullname", dbc.getString(dbc.getColumnIndex("FULLNAME")));
				data.put(tmp);
			} catch (JSONException e) {
			}
		}
		db.close();
		dbc.close();
		return data;
	}
	/**
	 * Returns the ID of the first row whose NAME equals kwd exactly, or "" if none; process uses
	 * "" to skip adding an exclusion.
	 */
	public String getStockId(String kwd){
		String value = "";
		db.openToRead();
		Cursor dbc = db.select(" NAME='"+kwd.replace("'", "''")+"'");
		Log.d("count", String.valueOf(dbc.getCount()));
		if (dbc.getCount()>0) {
			dbc.moveToFirst();
			value = dbc.getString(dbc.getColumnIndex("ID"));
		}
		db.close();
		dbc.close();
		return value;
	}
}
