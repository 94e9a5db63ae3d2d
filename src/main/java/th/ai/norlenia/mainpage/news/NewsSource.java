/*
 * Lets the user choose which news sources of one type they follow. process sends the type and
 * access key from the launching intent to the server. gen_list then fills feedSourceObj and a
 * multiple-choice list from the reply. Item taps and the check-all button flip each model's
 * IsMember string and keep the selected counter in step. Saving posts the comma-joined ids of the
 * members and, on success, returns result code 600 and closes. feedSourceObj is the state every
 * handler reads, and the toolbar handlers return early while it is null.
 */
package th.ai.norlenia.mainpage.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.NewsSourceModel;

public class NewsSource extends BaseActivity {

	/**
	 * Holds one model per list row in the same order, so a row position indexes this array
	 * directly; it stays null until a load succeeds.
	 */
	NewsSourceModel[] feedSourceObj;
	ListView list;
	Intent intent;
	String source_type;
	String accesskey;

	private ImageButton menuCheckAll, menuSave, menuBack;

	final int list_start = 1;
	final int limit = 20;
	/**
	 * Counts the sources whose IsMember is "true"; toggleCheck compares it with the array length
	 * to choose between checking all and clearing all.
	 */
	int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mkt_screen_news_newssource);
		init();

		// The click listener is set after init, but init's request is asynchronous, so rows exist
		// only once gen_list has run.
		list.setOnItemClickListener(new SourceSelected());
	}

	@Override
	protected void init() {
		api = new Api(this);
		intent = getIntent();
		list = (ListView) findViewById(R.id.feedsource);// get id for list view

		prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);

		menuCheckAll = (ImageButton) findViewById(R.id.menuCheckAll);
		menuSave = (ImageButton) findViewById(R.id.menuSave);
		menuBack = (ImageButton) findViewById(R.id.menuBack);

		menuSave.setOnClickListener(this);
		menuCheckAll.setOnClickListener(this);
		menuBack.setOnClickListener(this);

		// initial ID icon color
		initIconColor();

		process();
	}

	/* Icon Color */
	private void initIconColor() {

		Drawable drawable;

		/* menu : Check All */
		drawable = getResources().getDrawable(R.drawable.mkt_action_check);
		drawable = Helper.getColorDrawable(drawable, getResources().getColor(R.color.nav_icon));

		/* menu : Save */
		drawable = getResources().getDrawable(R.drawable.mkt_action_save);
		drawable = Helper.getColorDrawable(drawable, getResources().getColor(R.color.nav_icon));

		/* menu : Back */
		drawable = getResources().getDrawable(R.drawable.ic_action_back);
		drawable = Helper.getColorDrawable(drawable, getResources().getColor(R.color.nav_icon));
	}

	@Override
	protected void process() {
		source_type = intent.getStringExtra("newssourcetype");// get newssourcetype
		accesskey = intent.getStringExtra("accesskey");

		// Any case of "all" is sent as an empty type, so "ALL" and "All" both ask for every source
		// type.
		String _source_type = source_type.toLowerCase();
		if (_source_type.equals("all")) {
			_source_type = "";
		}

		apiParams = new HashMap<String, Object>();
		apiParams.put("newssourcetype", _source_type);
		// The access key from the intent is sent as the parent parameter.
		apiParams.put("parent", accesskey);
		api.getNewsSourceByType(apiParams, new gen_list());
	}

	// check all button
	private void toggleCheck() {

		if (feedSourceObj == null) {
			return;
		}

		// With 5 sources and 3 checked, selected is 3, so all 5 become members and selected
		// becomes 5. A second press clears all of them and resets selected to 0.
		if (selected < feedSourceObj.length) {
			for (int i = 0; i < feedSourceObj.length; i++) {
				feedSourceObj[i].setIsMember("true");
				list.setItemChecked(i, Boolean.parseBoolean(feedSourceObj[i].getIsMember()));
			}
			selected = feedSourceObj.length;
		} else {
			for (int i = 0; i < feedSourceObj.length; i++) {
				feedSourceObj[i].setIsMember("false");
				list.setItemChecked(i, Boolean.parseBoolean(feedSourceObj[i].getIsMember()));
			}
			selected = 0;
		}

	}

	private void saveSource() {// save button

		if (feedSourceObj == null) {
			return;
		}

		String newsSourceIds = "";

		for (int i = 0; i < feedSourceObj.length; i++) {
			if (feedSourceObj[i].getIsMember().equals("true")) {
				// Each member's id is followed by a comma, and the last comma is trimmed below:
				// ids 4 and 9 give "4,9," and then "4,9". With no members an empty string is sent.
				newsSourceIds += feedSourceObj[i].getSourceId() + ",";
			}
		}

		if (!newsSourceIds.equals("")) {
			newsSourceIds = newsSourceIds.substring(0, newsSourceIds.length() - 1);
		}

		apiParams = new HashMap<String, Object>();
		apiParams.put("newsSourceIds", newsSourceIds);
		// The type is sent as received in the intent, not in the lowered or emptied form used when
		// loading.
		apiParams.put("newssourcetype", source_type);

		api.saveNewsSourceByType(apiParams, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					// Only a "success" of "true" closes the screen; any other reply, or a JSON
					// error, leaves it open without a message.
					if (object.getString("success").equals("true")) {
						setResult(600);

						finish();// save and finish activity

					}
				} catch (JSONException e) {
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.menuCheckAll: {// source button perform checking or uncheck all
			toggleCheck();
			break;
		}
		case R.id.menuSave: {// save button perform saving selected list
			saveSource();
			break;
		}
		case R.id.menuBack: {// back button closes this screen
			finish();
			break;
		}
		default: {
			break;
		}
		}
	}

	class SourceSelected implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Get the currently selected list item view
			CheckedTextView feedSourceRow = (CheckedTextView) view;

			// Only an exact "false" counts as not a member, so a tap unchecks a row holding any
			// other value.
			if (feedSourceObj[position].getIsMember().equals("false")) {
				feedSourceRow.setChecked(true);
				selected++;
				feedSourceObj[position].setIsMember("true");
			} else {
				feedSourceRow.setChecked(false);
				selected--;
				feedSourceObj[position].setIsMember("false");
			}

			// Row views are redrawn so their check marks match the models.
			list.invalidateViews();

		}
	}

	class gen_list extends AjaxCallback<JSONObject> {

		@Override
		public void callback(String url, JSONObject json, AjaxStatus status) {

			String[] sourceItems = null;
			try {

				// If success is not "true", sourceItems stays null and the method returns without
				// touching the list or the previous models.
				if (json.getString("success").equals("true")) {
					JSONArray obj = json.getJSONArray("items");

					feedSourceObj = new NewsSourceModel[obj.length()];
					sourceItems = new String[obj.length()];
					selected = 0;

					for (int i = 0; i < obj.length(); i++) {

						// Each array element is read as text and then parsed again into an object.
						String news = obj.getString(i);

						JSONObject items = new JSONObject(news);

						sourceItems[i] = items.getString("NewsSourceName");
						feedSourceObj[i] = new NewsSourceModel();
						feedSourceObj[i].setSourceId(items.getString("NewsSourceID"));
						feedSourceObj[i].setSourceName(items.getString("NewsSourceName"));
						feedSourceObj[i].setAccessKey(items.getString("AccessKey"));
						feedSourceObj[i].setIsMember(items.getString("IsMember"));

						// selected is recounted from zero on each load, so toggleCheck starts from
						// the server's state.
						if (items.getString("IsMember").equals("true")) {
							selected++;
						}
					}
				}
			} catch (JSONException e) {
				Helper.log(3, "BaseActivity", e.toString());
				// A parse error anywhere discards the whole list rather than showing part of it.
				feedSourceObj = null;
				sourceItems = null;
			}
			if (sourceItems == null) {
				return;
			}
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(NewsSource.this, R.layout.row_feed_feedsource,
					sourceItems);

			// Set check mode multiple to list
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

			list.setAdapter(listAdapter);
			// Check marks are set after the adapter, so each row starts checked when its IsMember
			// parses as true, ignoring case.
			for (int i = 0; i < feedSourceObj.length; i++) {
				list.setItemChecked(i, Boolean.parseBoolean(feedSourceObj[i].getIsMember()));
			}
		}
	}
}
