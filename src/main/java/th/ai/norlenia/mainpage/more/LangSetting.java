/*
 * Lets the user pick the app language from the list the server returns and saves the choice on the
 * way back. Only language IDs 1 and 2 are kept, labelled from a string array resource. The IDs go
 * into langId in step with the labels in model, so a checked list position indexes both. The
 * current language is pre-checked. Leaving by back press or the back button sends the checked ID
 * to the server, updates the stored login data, and finishes.
 */
package th.ai.norlenia.mainpage.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class LangSetting extends BaseActivity {
    private LoginDataModel loginData;
    private ListView langList;

    /**
     * Runs parallel to model: index i holds the language ID whose label sits at model index i and
     * at list position i.
     */
    private ArrayList<Integer> langId;
    private ImageView menuBack;

    private ArrayAdapter<String> adapter;

    /**
     * Only IDs present here are offered. initLang replaces both labels with entries 1 and 2 of the
     * language string array.
     */
    Map<Integer, String> map = new HashMap<Integer, String>() {{
        put(1, "English");
        put(2, "ภาษาไทย");
    }};

    private ArrayList<String> model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_more_langsetting);
        Helper.showLoadingDialog(this);
        initLang();
        init();
    }

    private void initLang() {
        Gson gson = new Gson();
        loginData = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        String[] lan = getResources().getStringArray(R.array.language_scbs_arr);
        map.put(1, lan[1]);
        map.put(2, lan[2]);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; saveLanguageSetting finishes either immediately or after
        // the server answers.
        saveLanguageSetting();
    }

    private void saveLanguageSetting() {
        // With nothing checked, for example when the language list never loaded, the screen closes
        // without a request.
        if (langList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
            finish();
            return;
        }
        Helper.showLoadingDialog(LangSetting.this);
        // The checked position maps to a server ID through langId; for example position 1 with
        // langId [2, 1] sends ID 1.
        api.setLanguage(langId.get(langList.getCheckedItemPosition()), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Helper.closeLoadingDialog();
                try {
                    if (postCallback(json) == 0) {
                        // Result 400 and the updated stored language are written only when
                        // postCallback returns 0. The screen finishes whatever the outcome,
                        // including a JSONException.
                        setResult(400);
                        SharedPreferences.Editor editor = prefs.edit();
                        loginData.setLanguageID(langId.get(langList.getCheckedItemPosition()));
                        editor.putString("loginData", new Gson().toJson(loginData));
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the loading dialog opened in onCreate when the screen comes to the foreground.
        Helper.closeLoadingDialog();
    }

    @Override
    protected void init() {
        api = new Api(this);
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        menuBack = (ImageView) findViewById(R.id.menuBack);
        langList = (ListView) findViewById(R.id.langList);
        model = new ArrayList<String>();
        langId = new ArrayList<>();
        menuBack.setOnClickListener(this);
        langList.setOnItemClickListener(this);
        // model and langId must exist before process runs, because its callback appends to them.
        process();
    }

    @Override
    protected void process() {
        api.getLang(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(json) == 0) {
                            JSONArray arr = json.getJSONArray("items");
                            Log.d("BaseActivity", "callback() called with: " + "url = [" + arr);
                            if (arr.length() > 0) {
                                for (int i = 0; i < arr.length(); i++) {
                                    int langeID = arr.getJSONObject(i).getInt("LanguageID");
                                    // IDs without a label are skipped. For example, server items
                                    // 2, 3, 1 give model [label 2, label 1] and langId [2, 1],
                                    // dropping ID 3.
                                    if (map.containsKey(langeID)) {
                                        model.add(map.get(langeID));
                                        langId.add(langeID);
                                    }
                                }
                                adapter = new ArrayAdapter<>(LangSetting.this, R.layout.row_feed_feedsource, model);
                                langList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                                langList.setAdapter(adapter);
                                // Checks the row whose ID equals the stored language; if none
                                // matches, nothing is checked and back just closes the screen.
                                for (int i = 0; i < model.size(); i++) {
                                    if (loginData.getLanguageID() == langId.get(i)) {
                                        langList.setItemChecked(i, true);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                saveLanguageSetting();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
