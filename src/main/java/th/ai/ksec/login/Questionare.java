/*
 * Loads a questionnaire from the server and shows one pager page per question. It records the
 * answer id picked for each question, then posts all answers. The server's investor type is saved
 * into the stored login data before MainActivity opens. Three lists share state: model_list holds
 * the questions, pageList caches fragments and point holds answers, and the last two are sized to
 * model_list once the fetch succeeds. Pages are built only after that callback, and the confirm
 * button appears once every slot in point is filled.
 */
package th.ai.ksec.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.SelectiveViewPager;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.QuestionareModel;

public class Questionare extends BaseActivity {

    private SelectiveViewPager detailWrapper;
    /**
     * Replaced on each successful fetch; getCount and the sizes of pageList and point all follow
     * its length.
     */
    private ArrayList<QuestionareModel> model_list = new ArrayList<>();
    /**
     * Fragment cache by question index; null marks a page not yet built, which getItem checks
     * before creating one.
     */
    private List<Fragment> pageList = new ArrayList<>();
    /**
     * One answer id per question in question order, where an empty string means still unanswered.
     */
    public ArrayList<String> point = new ArrayList<>();
    private Button confirmBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksec_questionare);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        socket = new Socket(handler, this);
        // Null when the activity was started without extras.
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        detailWrapper = (SelectiveViewPager) findViewById(R.id.detailWrapper);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(this);
        // The fetch starts at once, and the pager stays without an adapter until the response
        // arrives.
        getQuestionare();

    }

    private void initPointList(){
        Helper.log(Log.INFO, "@@@@@@@@ initPointList @@@@@@@@@@@@", model_list.size()+"");
        // Empty strings are the unanswered marker that checkEmptyPoint looks for.
        for (int i = 0 ; i < model_list.size(); i++) point.add("");
    }

    private void initPageList(){
        // Null placeholders let getItem call pageList.get(position) for any valid position without
        // going out of range.
        for (int i = 0 ; i < model_list.size(); i++) pageList.add(null);
    }

    // -------------------------------------- GET QUESTIONARE --------------------------------------

    private void getQuestionare() {
        Helper.showLoadingDialog(this);
        api.ksecGetQuestionare(new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray object, AjaxStatus status) {
                Helper.log(Log.INFO, "@@@@@@@@@@@ get questionare @@@@@@@@@@@", String.valueOf(object));
                Helper.closeLoadingDialog();
                // Any other status only closes the loading dialog, so the pager stays empty. A
                // JSONException part-way leaves model_list partly filled with no adapter set.
                if(status.getCode() == 200){
                    try {
                        model_list = new ArrayList<>();
                        for(int i = 0; i < object.length(); i++){
                            QuestionareModel m = new QuestionareModel();
                            JSONObject obj = object.getJSONObject(i);
                            m.setQuestion(obj.getString("question"));
                            // Answers are kept as the raw JSON array; the page fragment receives
                            // them through the Gson-serialized model.
                            m.setAnswer(obj.getJSONArray("answers"));
                            model_list.add(m);
                        }
                        // Both lists must be sized before the adapter is attached, because getItem
                        // and questionarePagingClick index into them.
                        initPageList(); initPointList();
                        detailWrapper.setAdapter(new pagerAdapter(getSupportFragmentManager()));
                        detailWrapper.setOnPageChangeListener(new pagerAdapter(getSupportFragmentManager()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void setQuestionare(){
        apiParams = new HashMap<>();
        // The answers travel as one JSON array string; for example, three questions answered 2, 5
        // and 1 send ["2","5","1"].
        apiParams.put("questionaire", getPointResult().toString());
        Helper.showLoadingDialog(this);
        api.ksecSetQuestionare(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if(status.getCode() == 200) {
                    try {
                        // Only a zero result from postCallback goes on to update the stored login
                        // data.
                        if (postCallback(object) == 0) {
                            Log.d("BaseActivity", "callback() called with url = [" + url + "], object = [" + object + "], status = [" + status + "]");
                            int investerTypeId = object.getJSONObject("data").getInt("InvesterTypeID");
                            // Expects a saved "loginData" entry written earlier; only the investor
                            // type field is changed before it is stored again.
                            LoginDataModel loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
                            loginData.setInvesterTypeID(investerTypeId);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("loginData", new Gson().toJson(loginData));
                            // commit writes synchronously, so the new value is stored before this
                            // activity finishes.
                            editor.commit();
                            redirectToMainActivity();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void redirectToMainActivity(){
        startActivityForResult(new Intent(this, MainActivity.class), 100);
        // Finishing removes the questionnaire from the back stack.
        finish();
    }

    /**
     * Public entry that records the answer for a page index and moves the pager on.
     */
    public void questionarePagingClick(int index, String pointId){
        // Moves forward except on the last page; with four questions, index 3 stays put.
        if(index < model_list.size() - 1) detailWrapper.setCurrentItem(index + 1);
        // Overwrites any earlier answer for the same index, so changing an answer is allowed.
        point.set(index, pointId);
        // The button is only ever made visible here and is not hidden again.
        if(checkEmptyPoint())confirmBtn.setVisibility(View.VISIBLE);
    }

    private boolean checkEmptyPoint(){
        boolean valid = true;
        // Returns true only when no entry is empty, which also makes it true for an empty list.
        for (int i = 0 ; i < point.size(); i++)if(point.get(i).equals(""))valid = false;
        return valid;
    }

    private JSONArray getPointResult(){
        JSONArray arr = new JSONArray();
        for (int i = 0 ; i < point.size(); i++) arr.put(point.get(i));
        return arr;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.confirmBtn)setQuestionare();
    }

    /**
     * Serves one PageQuestionare per question; its page-change callbacks do nothing.
     */
    private class pagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public pagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return model_list.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Returns a cached fragment when one exists, so a page is built only once per index.
            if(pageList.get(position) != null) fragment = pageList.get(position);
            else {
                PageQuestionare PageQ = new PageQuestionare();
                Bundle args = new Bundle();
                // The page gets its question as JSON plus its own index, which it needs to report
                // the answer back to the right slot.
                args.putString("questionModel", new Gson().toJson(model_list.get(position)));
                args.putInt("index", position);
                PageQ.setArguments(args);
                pageList.add(position, PageQ);
                fragment = PageQ;
            }
            return fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position) { }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

}
