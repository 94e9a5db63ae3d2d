/*
 * Shows a multiple-choice list built from a JSON array of [value, label] pairs passed in the
 * launching intent. It pre-checks the labels named in the comma-separated "selected" extra. When
 * the back button is pressed it returns the checked labels joined by commas with result code 201,
 * echoing the "i" and "j" extras unchanged. init must read the extras before it calls process,
 * since process parses data and selected.
 */
package th.ai.norlenia.mainpage.scan;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import th.ai.norlenia.ctrl.BaseActivity;

public class FormMultiSelect extends BaseActivity{
	private Button backbtn;
	private ListView list;
	private ArrayList<String> comboValue, comboDisp;
	private int index, subIndex;
	private String data, selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_scan_search_multi_select);
		init();
	}
	
	@Override
	protected void init() {
		// "i" and "j" are not used here, only carried through and handed back in the result so the
		// caller can match the answer to its field.
		index = getIntent().getIntExtra("i", 0);
		subIndex = getIntent().getIntExtra("j", 0);
		data = getIntent().getStringExtra("data");
		selected = getIntent().getStringExtra("selected");
		/*
		 ** ListMapping
		 */
		list   = (ListView) findViewById(R.id.list);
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
	  			int len = list.getCount();

	  	        SparseBooleanArray checked = list.getCheckedItemPositions();
	  	        StringBuilder sb = new StringBuilder();
	  	        // SparseBooleanArray.get returns false for rows never checked; with rows A, B, C
	  	        // and A and C checked, sb becomes "A,C,".
	  	        for (int j = 0; j < len; j++)
	  	            if (checked.get(j)) {
	  	                sb.append(comboDisp.get(j)+",");
			        }
	  			// Drops the trailing comma, so "A,C," becomes "A,C"; when nothing is checked the
	  			// result is "".
	  			i.putExtra("data", sb.length() >0 ? sb.toString().substring(0,sb.length()-1):"");
	  			setResult(201, i);
	  			finish();
			}
		});
		// Multiple-choice mode lets process pre-check several rows and makes
		// getCheckedItemPositions track them for the back handler.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		process();
	}

	@Override
	protected void process() {
		JSONArray stockList;
		try {
			// Each element must itself be an array holding at least two strings; any JSON error
			// ends setup silently, leaving the list without an adapter.
			stockList = new JSONArray(data);
			comboValue = new ArrayList<String>();
			comboDisp = new ArrayList<String>();
			for(int i=0;i<stockList.length();i++) {
				JSONArray list = stockList.getJSONArray(i);
				comboValue.add(list.getString(0));
				comboDisp.add(list.getString(1));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.mkt_simple_list,comboDisp.toArray(new String[comboDisp.size()]));
			list.setAdapter(adapter);
			// Matching is by label text, not by value; labels missing from comboDisp are skipped,
			// and a repeated label checks only its first row.
			List<String> selectedDisp = Arrays.asList(selected.split(","));
			for(int i=0;i<selectedDisp.size();i++) {
				int id = comboDisp.indexOf(selectedDisp.get(i));
				if(id > -1) {
					list.setItemChecked(comboDisp.indexOf(selectedDisp.get(i)), true);
				}
			}
		} catch (JSONException e) {
		}
	}
	
	
}
