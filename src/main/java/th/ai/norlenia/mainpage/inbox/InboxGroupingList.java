package th.ai.norlenia.mainpage.inbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.InboxListAdapter;
import th.ai.norlenia.ctrl.model.InboxListModel;
import th.ai.norlenia.ctrl.util.BadgeUtil;

/**
 * Inbox Grouping messages listing page.
 * Show only messages that has same keyword.
 *
 * @see InboxDetail
 */
public class InboxGroupingList extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Request code for opening InboxDetail; onActivityResult reloads the list only when the result
     * carries this code.
     */
    private static final int REQ_DETAIL = 1;

    private ArrayList<InboxListModel> model;
    private ImageButton menuBack;
    private GridView grouping_list;
    private InboxListAdapter adapter;
    private String grouping_word;
    private RelativeLayout loading;
    /**
     * Guards onScroll so only one older-page request is in flight. It is cleared only when a
     * non-empty page arrives, so after an empty or failed page no further page is requested.
     */
    private boolean is_loading_more = false;
    private TextView titleText;
    private PullToRefreshGridView pulltoRefresh;

    static final String TAG = "InboxGrouping";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_inbox_grouping, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        params = getArguments();
        Gson gson = new Gson();
        // The "inbox_model" argument must hold a Gson-serialized InboxListModel; only its grouping
        // wording is kept and sent as the search keyword.
        InboxListModel tmpModel = gson.fromJson(params.getString("inbox_model"), InboxListModel.class);
        grouping_word = tmpModel.getGroupingWording();

        titleText = (TextView) view.findViewById(R.id.titleText);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);
        pulltoRefresh = ((PullToRefreshGridView) view.findViewById(R.id.groupingList));
        grouping_list = pulltoRefresh.getRefreshableView();
        loading = (RelativeLayout) view.findViewById(R.id.loading);

        menuBack.setOnClickListener(this);
        pulltoRefresh.setOnScrollListener(this);
        grouping_list.setOnItemClickListener(this);

        // The first load runs directly; the refresh listener is attached afterwards, so it fires
        // only on a user pull.
        process();

        pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });

        initIconColor();

    }

    private void initIconColor() {
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.topbartext02));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InboxListModel item = model.get(position);
        // Only an unread item lowers the stored badge, by one. A stored 0 becomes -1. The item is
        // marked read locally, and the list reloads 500 ms later to show the new state.
        if(!item.isIsRead()){
            int badge = prefs.getInt("inbox_badge",0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("inbox_badge",--badge);
            editor.commit();
            BadgeUtil.getInstance().updateBadgeDisplay(getContext(),badge);
            model.get(position).setIsRead(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    process();
                }
            },500);
        }
        Intent go_inbox_detail = new Intent(getActivity(), InboxDetail.class);
        go_inbox_detail.putExtra("inbox_model", new Gson().toJson(item));
        startActivityForResult(go_inbox_detail, REQ_DETAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_DETAIL) {
            // A result code of 200 from the detail screen means the listing should be reloaded.
            if (resultCode == 200) {
                // Refresh inbox listing
                process();
            }
        }
    }

    @Override
    protected void process() {
        // Every call restarts from the newest messages (lastDateTime 0) and replaces model with a
        // new list, so refresh drops any pages loaded by scrolling.
        apiParams = new HashMap<String, Object>();
        apiParams.put("keyword", grouping_word);
        apiParams.put("lastDateTime", 0);
        model = new ArrayList<>();
        api.getGropingList(apiParams, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // Stops the pull-to-refresh spinner whatever the response status.
                pulltoRefresh.onRefreshComplete();
                if (status.getCode() == 200) {
                    try {
                        JSONObject res = new JSONObject(object);

                        // A non-zero postCallback result shows the server message in the
                        // over-quota dialog, and the list is left as it was.
                        if (postCallback(res) != 0) {
                            showOverQuotaDialog(res.getString("message"));
                        } else {
                            JSONArray body = res.getJSONArray("body");

                            for (int i = 0;i<body.length();i++){
                                JSONObject tmp = body.getJSONObject(i);
                                model.add(new InboxListModel(tmp));
                                // Each row overwrites the title, so it ends as the MessageDesc of
                                // the last row. An empty body leaves the title unchanged.
                                titleText.setText(tmp.optString("MessageDesc"));
                            }

                            adapter = new InboxListAdapter(getActivity(), R.layout.mkt_rows_inbox_main, model);
                            grouping_list.setAdapter(adapter);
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
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The last row is visible when the first visible index plus the visible count equals the
        // total. The non-zero check keeps an empty grid from triggering a load.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            if (!is_loading_more) {
                is_loading_more = true;
                addItem();
                // The dialog is closed in the addItem callback, whatever the status.
                Helper.showLoadingDialog(getActivity());
            }
        }
    }

    private void addItem() {
        apiParams = new HashMap<String, Object>();
        apiParams.put("keyword", grouping_word);
        // The cursor is the SendDateTime of the last loaded item, so each page continues after
        // what is already shown.
        apiParams.put("lastDateTime", model.get(model.size() - 1).getSendDateTime());
        api.getInboxLIst(apiParams, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if (status.getCode() == 200) {
                    try {
                        JSONObject res = new JSONObject(object);

                        if (postCallback(res) != 0) {
                            showOverQuotaDialog(res.getString("message"));
                        } else {
                            JSONArray body = res.getJSONArray("body");

                            if (body.length() > 0) {
                                for (int i = 0; i < body.length(); i++) {
                                    model.add(new InboxListModel(body.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                                // Cleared only here, after rows were appended, which allows the
                                // next scroll to request another page.
                                is_loading_more = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
