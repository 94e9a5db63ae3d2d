/*
 * Shows a pull-to-refresh grid of news items from the "scbs" news source and opens a detail screen
 * when one is tapped. onCreateView inflates the layout and calls init, which binds the views, sets
 * the title and calls process; pulling the grid calls process again. process sends one request for
 * start 1 and limit 200 and hands the reply to buildList, which refills the shared newsListModel
 * list and installs a fresh adapter. onItemClick reads that same list by position, so its order
 * must stay the order the adapter shows.
 */
package th.ai.norlenia.mainpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.NewsListAdapter;
import th.ai.norlenia.ctrl.model.NewsListModel;
import th.ai.norlenia.mainpage.news.NewsDetail;

public class SCBSMostUpdateMenu extends BaseFragment {

    private static final String TAG = "MostUpdate";
    private TextView pageTitle;
    private ImageButton menuBack;
    private ImageButton menuSetting;
    private GridView newsListGrid;
    /**
     * Backing list for both the adapter and onItemClick; it is cleared and refilled on each usable
     * reply, never replaced by a new list object.
     */
    private List<NewsListModel> newsListModel = new ArrayList<NewsListModel>();
    private PullToRefreshGridView pullGridView;
    /**
     * Paging window sent with every request; process never changes it, so each refresh asks for
     * the same first 200 items.
     */
    private int feedStart = 1;
    private int feedLimit = 200;
    private String[] scbsTopic;


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.mkt_screen_news_newslist, container,
                false);

        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        prefs = getActivity().getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        scbsTopic = this.getResources().getStringArray(
                R.array.scbs_landingpage_topic);

        pageTitle = (TextView) view.findViewById(R.id.pageTitle);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);
        menuSetting = (ImageButton) view.findViewById(R.id.menuSetting);
        pullGridView = (PullToRefreshGridView) view.findViewById(R.id.newsListGrid);
        newsListGrid = pullGridView.getRefreshableView();
        // The fragment itself is the listener, so taps land in onItemClick below.
        newsListGrid.setOnItemClickListener(this);

        menuBack.setVisibility(View.GONE);
        menuSetting.setVisibility(View.GONE);

        pageTitle.setText(getActivity().getResources().getString(R.string.mostupdate));

        // keysec set png color
        initIconColor();

        // The first load runs before the refresh listener is attached; both paths go through
        // process.
        process();
        pullGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        process();

                    }
                });
    }

    private void initIconColor() {
        int leftBarIconColorId = R.color.topbartext02;
        Drawable dMenuBack = getResources().getDrawable(
                R.drawable.ic_action_back);
        dMenuBack = Helper.getColorDrawable(dMenuBack,
                getResources().getColor(leftBarIconColorId));
    }

    @Override
    protected void process() {
        // A new map per call, so no key from an earlier request carries over.
        apiParams = new HashMap<String, Object>();
        apiParams.put("start", feedStart);
        apiParams.put("limit", feedLimit);

        apiParams.put("newssourcetype", "scbs");
        apiParams.put("accesskey", "null");

        apiParams.put("nomap", true);

        api.getNewsBySource(apiParams, new buildList());
    }

    class buildList extends AjaxCallback<JSONObject> {
        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {

            // Any status other than 200 skips the rebuild and leaves the previous list on screen.
            if (status.getCode() == 200) {
                Helper.log(1, TAG, json.toString());
                try {
                    // Only a zero result from postCallback lets the list be rebuilt.
                    if (postCallback(json) == 0) {
                        JSONArray lists = json.getJSONArray("items");
                        // Clearing first makes a refresh replace the rows rather than append to
                        // them.
                        newsListModel.clear();
                        for (int i = 0; i < lists.length(); i++) {
                            NewsListModel rowNews = new NewsListModel();
                            rowNews.setId(lists.getJSONObject(i)
                                    .getString("Id"));
                            rowNews.setTopic(lists.getJSONObject(i).getString(
                                    "Topic"));
                            rowNews.setDate(lists.getJSONObject(i).getString(
                                    "CreatedDate"));
                            rowNews.setSourceType(lists.getJSONObject(i).getString(
                                    "NewsSourceType"));
                            // Each row reads Id, Topic, CreatedDate and NewsSourceType as strings
                            // and DetailIsNull as a boolean; a missing key throws JSONException,
                            // which ends the loop before the new adapter is set.
                            rowNews.setDetailIsNull(lists.getJSONObject(i).getBoolean("DetailIsNull"));

                            newsListModel.add(rowNews);
                        }
                        NewsListAdapter adapter = new NewsListAdapter(
                                getActivity(), R.layout.mkt_rows_news_newslist,
                                newsListModel);
                        newsListGrid.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    Helper.log(4, TAG, e.getMessage());
                }
            }
            // Runs after every reply, whatever its status, so the pull-to-refresh indicator stops
            // spinning.
            pullGridView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(getActivity(), NewsDetail.class);
        // position indexes newsListModel directly, which lines up with the grid because the
        // adapter was built from this same list.
        intent.putExtra("id", newsListModel.get(position).getId());
        startActivityForResult(intent, 100);
    }
}
