/*
 * Searches the inbox by keyword as the user types and shows the matches in a grid that loads more
 * rows on scroll. Each text change pushes a shared deadline two seconds ahead and starts a
 * pauseSearch thread if none is running. That thread waits until the deadline passes, then posts
 * process() to the handler, which loads the results and replaces the adapter. Scrolling to the
 * last row calls addItem(), which requests the rows after the last loaded message's send time and
 * appends them, guarded by is_loading_more. Tapping a row marks it read, refreshes the search
 * after 500 ms, and opens either the message detail or a grouped list.
 */
package th.ai.norlenia.mainpage.inbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.InboxListAdapter;
import th.ai.norlenia.ctrl.model.InboxListModel;
import th.ai.norlenia.ctrl.util.BadgeUtil;

/**
 * Inbox message search page.
 */
public class InboxSearch extends BaseFragment implements AbsListView.OnScrollListener, TextWatcher {

    /**
     * Request code passed with every launch of InboxDetail from this page.
     */
    private static final int REQ_DETAIL = 1;

    private ImageView menuBack;
    private InboxListAdapter adapter;
    private EditText search;
    private Button cancel;
    private RelativeLayout no_msg;
    private ArrayList<InboxListModel> model;
    /**
     * Set when onScroll starts a next-page request, and cleared by a new search or by a non-empty
     * page arriving, so reaching the end repeatedly does not stack requests.
     */
    private boolean is_loading_more = false;
    /**
     * Debounce thread; it is replaced by a fresh one only when the previous one has finished.
     */
    private Thread mythread;
    private GridView inbox_list;
    /**
     * Messages from appended pages that carry a non-empty LeadGraphicURL; while it holds any, a
     * tap on row 0 is treated as a tap on the lead pager.
     */
    private JSONArray inbox_lead;
    /**
     * Debounce deadline in epoch milliseconds; being static, it is shared by every instance of
     * this page, and it starts two seconds after the class loads.
     */
    private static long SEARCH_DELAY = System.currentTimeMillis() + 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_inbox_search, container, false);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Helper.closeLoadingDialog();
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        menuBack = (ImageView) view.findViewById(R.id.menuBack);
        search = (EditText) view.findViewById(R.id.keyword);
        cancel = (Button) view.findViewById(R.id.cancel);
        inbox_list = (GridView) view.findViewById(R.id.inboxList);
        // Created but not started here; onTextChanged starts a new thread when this one is not
        // alive.
        mythread = new Thread(new pauseSearch());

        // The host activity must implement BaseActivityListener, which is later used to push the
        // grouped-list page; otherwise creation fails with a ClassCastException naming the
        // activity.
        try {
            activityCallback = (BaseActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BaseActivityListener");
        }

        inbox_lead = new JSONArray();

        menuBack.setOnClickListener(this);
        cancel.setOnClickListener(this);
        inbox_list.setOnScrollListener(this);
        search.addTextChangedListener(this);
        inbox_list.setOnItemClickListener(this);
    }

    /**
     * Requires model to hold at least one item, because the last item's send time is the paging
     * cursor; onScroll only calls this when the grid is non-empty. New rows are appended in place
     * and the adapter notified, rather than replaced as in process().
     */
    private void addItem() {
        apiParams = new HashMap<String, Object>();
        apiParams.put("lastDateTime", model.get(model.size() - 1).getSendDateTime());
        apiParams.put("keyword", search.getText().toString());
        api.getInboxLIst(apiParams, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        JSONObject res = new JSONObject(object);

                        if (postCallback(res) == 0) {
                            JSONArray body = res.getJSONArray("body");

                            // An empty page leaves is_loading_more set, so further scrolling sends
                            // no more requests until a new search clears it.
                            if (body.length() > 0) {
                                for (int i = 0; i < body.length(); i++) {
                                    model.add(new InboxListModel(body.getJSONObject(i)));
                                }
                                adapter.notifyDataSetChanged();
                                is_loading_more = false;
                            }

                            for (int i = 0; i < body.length(); i++) {
                                JSONObject obj = body.getJSONObject(i);
                                // Only entries whose LeadGraphicURL is neither empty nor the text
                                // "null" are kept; an entry without that key throws JSONException,
                                // which stops the loop.
                                if (obj.getString("LeadGraphicURL") != null && !obj.getString("LeadGraphicURL").equals("null") && obj.getString("LeadGraphicURL").length() != 0) {
                                    inbox_lead.put(obj);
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
    protected void process() {
        // Skipped when the fragment has no activity, since a delayed post can run after it is
        // detached.
        if (getActivity() != null) {
            Helper.log(4, "s", search.getText().toString());
            apiParams = new HashMap<String, Object>();
            apiParams.put("lastDateTime", "0");
            apiParams.put("keyword", search.getText().toString());
            // New results replace the list in the callback, and the scroll guard is reset for the
            // new keyword.
            is_loading_more = false;
            Helper.showLoadingDialog(getActivity());
            api.searchInbox(apiParams, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String object, AjaxStatus status) {
                    Helper.closeLoadingDialog();
                    Log.d("BaseFragment", "callback() called with: " + "url = [" + url + "], object = [" + object + "], status = [" + status.getCode() + "]");
                    if (status.getCode() == 200) {
                        try {
                            JSONObject res = new JSONObject(object);

                            if (postCallback(res) == 0) {
                                JSONArray body = res.getJSONArray("body");
                                // A fresh list bound to a fresh adapter, so addItem and
                                // onItemClick then work on the new results.
                                model = new ArrayList<>();

                                // With an empty result, the new empty adapter clears the previous
                                // results from the grid.
                                if (body.length() > 0) {
                                    for (int i = 0; i < body.length(); i++) {
                                        model.add(new InboxListModel(body.getJSONObject(i)));
                                    }
                                }
                                adapter = new InboxListAdapter(getActivity(), R.layout.mkt_rows_inbox_main, model);
                                inbox_list.setAdapter(adapter);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last row is on screen, e.g. first visible 10 plus 5 visible equals 15
        // total; the zero check keeps an empty grid from requesting a next page.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
            if (!is_loading_more) {
                is_loading_more = true;
                addItem();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke moves the deadline to two seconds from now, and a running thread keeps
        // waiting for it, so only the last pause triggers a search. Example: typing at 0 ms and
        // 1500 ms gives a deadline of 3500 ms, and the thread that woke at 2000 ms waits another
        // 1500 ms.
        SEARCH_DELAY = (System.currentTimeMillis() + 2000);
        if (!mythread.isAlive()) {
            mythread = new Thread(new pauseSearch());
            mythread.start();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Helper.showLoadingDialog(getActivity());
        // The read state is captured before it is set, so the badge is decremented only the first
        // time an unread message is opened.
        final boolean wasRead = model.get(position).isIsRead();
        model.get(position).setIsRead(true);

        // Re-runs the search half a second later so the list is rebuilt from the server after the
        // tap.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                process();
            }
        }, 500);

        // Row 0 holds the lead pager when lead items exist; the flipper's shown page indexes that
        // row's nested models, e.g. page 2 opens getModel()[2].
        if(position == 0 && (inbox_lead != null && inbox_lead.length() > 0)){
            ViewFlipper f = (ViewFlipper)parent.findViewById(R.id.pager);
            final int page = f.getDisplayedChild();
            InboxListModel tmpModel = model.get(position).getModel()[page];
            Intent go_inbox_detail = new Intent(getActivity(), InboxDetail.class);
            go_inbox_detail.putExtra("inbox_model", new Gson().toJson(tmpModel));
            startActivityForResult(go_inbox_detail, REQ_DETAIL);
        }else{
            InboxListModel tmpModel = model.get(position);
            // A message with no grouping wording (null, empty or the text "null") opens directly;
            // any other wording opens the list of its grouped messages.
            if(tmpModel.getGroupingWording() == null  || tmpModel.getGroupingWording().length() <= 0 || tmpModel.getGroupingWording().equals("null")){
                if(!wasRead){
                    // Lowers the stored unread count and refreshes the badge display with it, e.g.
                    // 3 becomes 2.
                    int badge = prefs.getInt("inbox_badge",0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("inbox_badge",--badge);
                    editor.commit();
                    BadgeUtil.getInstance().updateBadgeDisplay(getContext(),badge);
                }
                Intent go_inbox_detail = new Intent(getActivity(), InboxDetail.class);
                go_inbox_detail.putExtra("inbox_model", new Gson().toJson(tmpModel));
                startActivityForResult(go_inbox_detail, REQ_DETAIL);
            }else {
                InboxGroupingList mPage = new InboxGroupingList();
                Bundle bundle = new Bundle();
                bundle.putString("inbox_model",new Gson().toJson(tmpModel));
                mPage.setArguments(bundle);
                activityCallback.addPage(mPage);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Clearing the text fires onTextChanged, which schedules a fresh search for the
                // empty keyword.
                search.setText("");
                break;
            case R.id.menuBack:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Debounce worker: waits until SEARCH_DELAY has passed, rechecking after each wait because
     * typing may have moved it, then hands the search to the main thread.
     */
    class pauseSearch implements Runnable {

        @Override
        public void run() {
            // Wait until typing has paused before searching
            while (System.currentTimeMillis() < SEARCH_DELAY) {
                synchronized (this) {
                    try {
                        long wait = SEARCH_DELAY - System.currentTimeMillis();
                        if (wait > 0) {
                            // Timed wait on this runnable's own monitor; nothing notifies it, so
                            // each wait ends on its timeout, and an interrupt is swallowed and the
                            // loop simply checks again.
                            wait(wait);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // process() touches views, so it is posted to the handler instead of running on this
            // worker thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    process();
                }
            });
        }
    }
}
