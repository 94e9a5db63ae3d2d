package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
import th.ai.norlenia.mainpage.inbox.AdvisorPage;
import th.ai.norlenia.mainpage.inbox.InboxDetail;
import th.ai.norlenia.mainpage.inbox.InboxGroupingList;
import th.ai.norlenia.mainpage.inbox.InboxSearch;

public class InboxMenu extends BaseFragment {
    private static final int REQ_DETAIL = 1;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Deadline in epoch milliseconds before automatic flipping resumes. It is static, so every
     * instance shares it, and it is first set when the class loads. Each swipe pushes it to 5000
     * ms past that moment.
     */
    private static long SWIPE_DELAY = System.currentTimeMillis() + 5000;
    /**
     * The static fields below carry the row picked by the last long-press into the dialog handler
     * and into the update and delete requests. Only the latest long-press is kept.
     */
    private static String forChangeValue = null;
    private static String showDeleteMessage = null;
    private static boolean isGroup = false;
    private static boolean isReadMessage = false;
    static final String TAG = "InboxMenu";
    private JSONArray inbox_lead, inbox_message;
    private PullToRefreshGridView pulltoRefresh;
    private LinearLayout temp_bar;
    private ArrayList<InboxListModel> model;
    private ArrayList<String> grouping_keyword;
    private InboxListAdapter adapter;
    private GridView inbox_list;
    private Animation sup, sdown;
    private Handler handler;
    private ViewFlipper temp_flipper;
    private GestureDetector detector;
    private Animation.AnimationListener mAnimationListener;
    private ViewTreeObserver.OnGlobalLayoutListener leadLayoutListener;
    private Thread mythread;
    private RelativeLayout loading, no_msg;
    protected LinearLayout titleTab;
    private Button filter_all, notificationTab, inboxTab;
    private boolean is_loading_more = false;
    protected ImageButton filter_search, filter_real_voice, filter_promotion, filter_message, filter_alert,
            filter_annouce, menuBack;
    protected LinearLayout filter_bar;
    protected TextView  titleText;
    protected boolean is_show_filter_bar = true;
    private int current_view = 0;
    /**
     * filter_type 0 to 4 are the single filter buttons. 10 means all and sends no filterId, 100 is
     * the notification tab and 101 is the inbox tab. index_lead_graphic is the row position of the
     * lead carousel.
     */
    protected int index_lead_graphic = 1, filter_type = 100;
    private boolean blockFirstTimeRapidHide = false;
    private int inboxTabDef = R.color.inbox_tab_def;
    private int inboxTabAct = R.color.inbox_tab_act;
    class scroll_change implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Load-more fires once the last row is visible. is_loading_more blocks repeat calls
            // while onScroll keeps firing. totalItemCount != 0 keeps it off an empty list, where
            // reading the last model would throw.
            if(((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount!=0 && !is_loading_more) {
                is_loading_more = true;
                addItem();
                Helper.showLoadingDialog(getActivity());
            }

            // Scrolling down hides the filter bar. Scrolling up, or being at the first row, shows
            // it again, but only while is_show_filter_bar is set, and switchView clears that flag.
            if(firstVisibleItem > current_view){
                if(filter_bar.isShown()){
                    hideFilterBar();
                }
            }
            else if(current_view > firstVisibleItem || current_view == 0){
                if(!filter_bar.isShown() && is_show_filter_bar){
                    showFilterBar();
                }
            }
            current_view = firstVisibleItem;
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_inbox_main, container, false);
        init();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time, so the addPage calls later in this fragment can rely on
        // activityCallback.
        try {
            activityCallback = (BaseActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment returns to the front.
        process();
    }

    private void hideFilterBar(){
        // INVISIBLE keeps the bar's space, so the grid does not shift while the bar slides away.
        sup = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_up);
        filter_bar.setAnimation(sup);
        filter_bar.setVisibility(View.INVISIBLE);
    }

    private void showFilterBar(){
        sdown = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_down);
        filter_bar.setVisibility(View.VISIBLE);
        filter_bar.setAnimation(sdown);
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        params = getArguments();
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        handler = new Handler();
        // Created but not started. onFling starts a fresh thread whenever this one is not alive.
        mythread = new Thread(new pauseSwipe());
        detector = new GestureDetector(new SwipeGestureDetector());
        pulltoRefresh = (PullToRefreshGridView) view.findViewById(R.id.inboxList);
        filter_bar = (LinearLayout) view.findViewById(R.id.filterBar);
        no_msg = (RelativeLayout) view.findViewById(R.id.no_msg);
        inbox_list = pulltoRefresh.getRefreshableView();
        titleText = (TextView)view.findViewById(R.id.titleText);
        titleTab = (LinearLayout)view.findViewById(R.id.titleTab);
        menuBack = (ImageButton)view.findViewById(R.id.menuBack);
        filter_search = (ImageButton) view.findViewById(R.id.filterSearch);
        filter_alert = (ImageButton) view.findViewById(R.id.filterAlert);
        filter_message = (ImageButton) view.findViewById(R.id.filterMessage);
        filter_promotion = (ImageButton) view.findViewById(R.id.filterPromotion);
        filter_real_voice = (ImageButton) view.findViewById(R.id.filterRealvoice);
        filter_annouce = (ImageButton) view.findViewById(R.id.filterAnnoucement);
        filter_all = (Button) view.findViewById(R.id.filterAll);
        notificationTab = (Button)view.findViewById(R.id.notificationTab);
        inboxTab = (Button)view.findViewById(R.id.inboxTab);
        loading = (RelativeLayout) view.findViewById(R.id.loading);

        changeImageButtonColor(filter_search,R.color.nav_icon);

        // Order matters: switchView sets filter_type to 100 and hides the filter bar before
        // process() sends the first request.
        initLayoutElement();
        // Type 2 hides the message, real-voice and promotion filters.
        initFilterBar(2);
        initLayoutListener();
        switchView();
        updateTitleText();
        filter_search.setOnClickListener(this);
        filter_alert.setOnClickListener(this);
        filter_message.setOnClickListener(this);
        filter_promotion.setOnClickListener(this);
        filter_real_voice.setOnClickListener(this);
        filter_annouce.setOnClickListener(this);
        filter_all.setOnClickListener(this);
        notificationTab.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        inboxTab.setOnClickListener(this);
        inbox_list.setOnItemClickListener(this);
        inbox_list.setOnItemLongClickListener(this);

        // The back button shows only when the caller passes isDisplayBackButton as true.
        if (params != null && params.containsKey("isDisplayBackButton")) {
            Log.d("TEST", "isDisplayBackButton: " + params.getBoolean("isDisplayBackButton"));
            if (params.getBoolean("isDisplayBackButton")) {
                menuBack.setVisibility(View.VISIBLE);
            }
        }

        process();

        pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });

        pulltoRefresh.setOnScrollListener(new scroll_change());
        inbox_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(detector.onTouchEvent(event)) {
                    // A recognised fling is passed to the grid as ACTION_CANCEL, so the grid drops
                    // the press, click or scroll that the same gesture started. Returning true
                    // consumes the event.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

                    v.onTouchEvent(cancelEvent);
                    return true;
                }

                return false;
            }});
    }

    protected void updateTitleText() {
        titleText.setText(getInboxTitleText(2));
    }

    /**
     * In the tab layout, the title tabs replace the title text and the filter bar stays hidden for
     * good. Filter 100 selects the notification tab, and the carousel is expected at row 0.
     */
    protected void switchView() {
        titleText.setVisibility(View.GONE);
        titleTab.setVisibility(View.VISIBLE);

        filter_bar.setVisibility(View.GONE);
        is_show_filter_bar = false;
        filter_type = 100;
        index_lead_graphic = 0;
    }

    private void initLayoutElement(){
        pulltoRefresh = (PullToRefreshGridView) view.findViewById(R.id.inboxList);
        filter_bar = (LinearLayout) view.findViewById(R.id.filterBar);
        no_msg = (RelativeLayout) view.findViewById(R.id.no_msg);
        inbox_list = pulltoRefresh.getRefreshableView();
        filter_search = (ImageButton) view.findViewById(R.id.filterSearch);
        filter_alert = (ImageButton) view.findViewById(R.id.filterAlert);
        filter_message = (ImageButton) view.findViewById(R.id.filterMessage);
        filter_promotion = (ImageButton) view.findViewById(R.id.filterPromotion);
        filter_real_voice = (ImageButton) view.findViewById(R.id.filterRealvoice);
        filter_annouce = (ImageButton) view.findViewById(R.id.filterAnnoucement);
        filter_all = (Button) view.findViewById(R.id.filterAll);
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        titleText = (TextView)view.findViewById(R.id.titleText);

        titleText.setText(InboxMenu.getInboxTitleText(2));
    }

    private void initLayoutListener(){
        filter_search.setOnClickListener(this);
        filter_alert.setOnClickListener(this);
        filter_message.setOnClickListener(this);
        filter_promotion.setOnClickListener(this);
        filter_real_voice.setOnClickListener(this);
        filter_annouce.setOnClickListener(this);
        filter_all.setOnClickListener(this);
        inbox_list.setOnItemClickListener(this);
        inbox_list.setOnItemLongClickListener(this);
    }

    /**
     * Asks for the page after the oldest row shown. Filter 10 means all, so no filterId is sent.
     */
    protected void addItem(){
        apiParams = new HashMap<String, Object>();
        apiParams.put("lastDateTime", getSendDatetimeFromModelList());

        if(filter_type!=10){
            apiParams.put("filterId", filter_type);
        }
        api.getInboxListNew(apiParams,new add_item());
    }

    /**
     * The paging key is the send time of the last row, so this requires a non-empty model. When
     * the last row is the carousel, whose own time is null, the last lead item's time is used
     * instead.
     */
    protected String getSendDatetimeFromModelList() {
        String dateTime;
        InboxListModel lastModelItem = model.get(model.size()-1);
        dateTime = lastModelItem.getSendDateTime();

        if ((dateTime == null) || (dateTime == "null")){
            InboxListModel[] allModels = lastModelItem.getModel();
            dateTime = allModels[allModels.length-1].getSendDateTime();
        }

        return dateTime;
    }

    /**
     * Returns the All label and every filter icon to the default look before the current filter is
     * marked.
     */
    private void clearSelectedColorOnFilterBar(){
        Drawable annouce = getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_annoucement);
        Drawable message = getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_message);
        Drawable voice_alert = getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_voicealert);
        Drawable promotion = getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_promotion);
        Drawable alert = getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_alert);

        annouce = Helper.getColorDrawable(annouce,getResources().getColor(inboxTabDef));
        message = Helper.getColorDrawable(message,getResources().getColor(inboxTabDef));
        voice_alert = Helper.getColorDrawable(voice_alert,getResources().getColor(inboxTabDef));
        promotion = Helper.getColorDrawable(promotion,getResources().getColor(inboxTabDef));
        alert = Helper.getColorDrawable(alert,getResources().getColor(inboxTabDef));

        filter_all.setTextColor(getResources().getColor(inboxTabDef));
        filter_annouce.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_annoucement));
        filter_message.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_message));
        filter_real_voice.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_voicealert));
        filter_promotion.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_promotion));
        filter_alert.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_alert));
    }

    private void setSelectedColorOnFilterBar(){
        switch (filter_type) {
            case 0:
                Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_annoucement),
                        getResources().getColor(inboxTabAct));
                break;
            case 1:
                Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_message),
                        getResources().getColor(inboxTabAct));
                break;
            case 2:
                Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_voicealert),
                        getResources().getColor(inboxTabAct));
                break;
            case 3:
                Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_promotion),
                        getResources().getColor(inboxTabAct));
                break;
            case 4:
                Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_alert),
                        getResources().getColor(inboxTabAct));
                break;
            default:
                filter_all.setTextColor(getResources().getColor(inboxTabAct));
                break;
        }
        filter_annouce.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_annoucement));
        filter_message.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_message));
        filter_real_voice.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_voicealert));
        filter_promotion.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_promotion));
        filter_alert.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_onselect_alert));
    }

    @Override
    protected void process() {
        apiParams = new HashMap<>();
        // A lastDateTime of "0" requests the first page.
        apiParams.put("lastDateTime", "0");
        if (filter_type != 10) {
            apiParams.put("filterId", filter_type);
        }
        clearSelectedColorOnFilterBar();
        setSelectedColorOnFilterBar();
        // Reset so paging can start again after a load-more that added no rows.
        is_loading_more = false;

        loadInboxList();
    }

    protected void loadInboxList() {
        api.getInboxListNew(apiParams,new gen_list());
    }

    /**
     * Appends the next page. Items whose GroupingWording is already one of the first page's group
     * keywords are skipped, so that group does not get a second row. grouping_keyword is filled
     * only by gen_list.
     */
    class add_item extends AjaxCallback<String> {

        @Override
        public void callback(String url, String object, AjaxStatus status) {

            if (status.getCode() == 200) {
                try {
                    JSONObject json = new JSONObject(object);
                    int code = postCallback(json);
                    if (code != 0) {
                        showOverQuotaDialog(json.getString("message"));
                    } else {
                        JSONArray temp = json.getJSONArray("body");
                        Helper.log(Log.INFO, "load more", temp.toString());
                        if (temp.length() > 0) {
                            for (int i = 0; i < temp.length(); i++) {
                                String groupingKeywordTemp = temp.getJSONObject(i).getString("GroupingWording");
                                if (!grouping_keyword.contains(groupingKeywordTemp)) {
                                    model.add(new InboxListModel(temp.getJSONObject(i)));
                                    // This is cleared only when a row is actually added. If every
                                    // item was skipped, no further load-more fires until process()
                                    // runs.
                                    is_loading_more = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    Helper.closeLoadingDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Helper.closeLoadingDialog();
        }
    }

    class gen_list extends AjaxCallback<String> {

        @Override
        public void callback(String url, String object, AjaxStatus status) {

            model = new ArrayList<InboxListModel>();
            adapter = new InboxListAdapter(getActivity(), R.layout.mkt_rows_inbox_main, model);
            inbox_list.setAdapter(adapter);
            Log.d(TAG, "callback() called with: " + "url = [" + url + "], object = [" + object + "], status = [" + status.getCode() + "]");

            // Stops the pull indicator whatever the status.
            pulltoRefresh.onRefreshComplete();
            if(status.getCode() == 200){
                try{
                    no_msg.setVisibility(View.GONE);
                    Helper.log(Log.INFO, "inbox",object);
                    JSONObject json = new JSONObject(object);

                    int code = postCallback(json);
                    // A non-zero code from postCallback shows the server message, and no rows are
                    // built.
                    if (code != 0) {
                        showOverQuotaDialog(json.getString("message"));
                    } else {
                        JSONArray temp = json.getJSONArray("body");
                        int unreadNumber = 0;
                        // unRead is optional and counts as 0 when absent.
                        if (json.has("unRead")) {
                            unreadNumber = json.getInt("unRead");
                        }
                        inbox_message = new JSONArray();
                        inbox_lead = new JSONArray();
                        grouping_keyword = new ArrayList<String>();
                        // An empty body shows an empty grid and the no-message view. The return
                        // comes before updateInboxBadge, so the stored badge keeps its earlier
                        // value.
                        if (temp.length() == 0) {
                            adapter = new InboxListAdapter(getActivity(), R.layout.mkt_rows_inbox_main, model);
                            inbox_list.setAdapter(adapter);
                            setNoMsgShow();
                            return;
                        }
                        updateInboxBadge(unreadNumber);
                        for (int i = 0; i < temp.length(); i++) {
                            JSONObject resp = temp.getJSONObject(i);
                            String LeadGraphicURL = resp.getString("LeadGraphicURL");
                            // A non-empty LeadGraphicURL marks a carousel item. The literal text
                            // "null" counts as absent.
                            if ((LeadGraphicURL != null) && !LeadGraphicURL.equals("null") && LeadGraphicURL.length() != 0) {
                                inbox_lead.put(resp);
                            } else {
                                inbox_message.put(resp);
                            }
                        }
                        // When any lead item exists, the rows are one carousel row holding every
                        // lead item, then an empty placeholder row, then one row per message. For
                        // 3 lead items and 5 messages the grid has 7 rows: the carousel at 0, the
                        // placeholder at 1 and the messages at 2 to 6. The carousel position must
                        // equal index_lead_graphic, which switchView sets to 0.
                        if (inbox_lead.length() > 0) {
                            InboxListModel[] models = new InboxListModel[inbox_lead.length()];
                            for (int i = 0; i < inbox_lead.length(); i++) {
                                models[i] = new InboxListModel(inbox_lead.getJSONObject(i));
                            }
                            model.add(new InboxListModel(models));
                            model.add(new InboxListModel());
                            for (int i = 0; i < inbox_message.length(); i++) {
                                InboxListModel aInboxModel = new InboxListModel(inbox_message.getJSONObject(i));
                                model.add(aInboxModel);

                                String groupingWording = inbox_message.getJSONObject(i).getString("GroupingWording");
                                // Keywords are kept once each, skipping empty and "null" values.
                                // add_item uses this list to drop rows of groups already shown.
                                if (groupingWording.length() > 0 && !grouping_keyword.contains(groupingWording)
                                        && !groupingWording.equals("null")) {
                                    grouping_keyword.add(groupingWording);
                                }
                            }
                        } else {
                            for (int i = 0; i < inbox_message.length(); i++) {
                                model.add(new InboxListModel(inbox_message.getJSONObject(i)));

                                String groupingWording = inbox_message.getJSONObject(i).getString("GroupingWording");

                                if (groupingWording.length() > 0 && !grouping_keyword.contains(groupingWording)
                                        && !groupingWording.equals("null")) {
                                    grouping_keyword.add(groupingWording);
                                }
                            }
                        }
                        adapter = new InboxListAdapter(getActivity(), R.layout.mkt_rows_inbox_main, model);
                        inbox_list.setAdapter(adapter);
                        // Called after setAdapter so the layout listener can find the carousel
                        // row.
                        initPageContr();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    setNoMsgShow();
                }
            }
            Helper.closeLoadingDialog();
            super.callback(url, object, status);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {


        // On the carousel row, the click applies to the lead item the flipper is currently
        // showing.
        if(position == index_lead_graphic && inbox_lead != null && inbox_lead.length()>0){
            //ในที่นี้การโยน flurry จะโยนที่นี่
            ViewFlipper temp_flipper = (ViewFlipper)itemView.findViewById(R.id.pager);
            int displayedChild = temp_flipper.getDisplayedChild();
            InboxListModel temp = model.get(position).getModel()[displayedChild];
            flurryKSECSender(temp.getMessageTypeId(),temp.getTitle());
            if(temp.getMediaURL()!=null){
                String[] link  = temp.getMediaURL().split("\\?");
                if(link[0].equals("mka://openadvisor")){
                    String[] param = link[1].split("=");
                    if(param[1].equals("SCBS")){
                        activityCallback.addPage(new AdvisorPage());
                    }
                }else{
                    Intent intent = new Intent(getActivity(), InboxDetail.class);
                    intent.putExtra("inbox_model", new Gson().toJson((temp)));
                    startActivityForResult(intent, REQ_DETAIL);
                }
            }else{
                Intent intent = new Intent(getActivity(), InboxDetail.class);
                intent.putExtra("inbox_model", new Gson().toJson((temp)));
                startActivityForResult(intent, REQ_DETAIL);
            }
        }else{
            InboxListModel temp = model.get(position);
            // Rows without a grouping keyword open the detail page. Grouped rows open the grouping
            // list as a new page.
            if (temp.getGroupingWording() == null || temp.getGroupingWording().length() <= 0 || temp.getGroupingWording().equals("null")) {
                if (!temp.isIsRead()) {
                    // An unread row lowers the stored badge by one before opening. The detail
                    // page's result decides whether the list is reloaded.
                    int count = prefs.getInt("inbox_badge", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Unread => Read
                    editor.putInt("inbox_badge", count - 1);
                    editor.commit();
                    BadgeUtil.getInstance().updateBadgeDisplay(getContext(), count - 1);
                }
                flurryKSECSender(temp.getMessageTypeId(),temp.getTitle());
                Intent intent = new Intent(getActivity(), InboxDetail.class);
                intent.putExtra("inbox_model", new Gson().toJson((temp)));
                startActivityForResult(intent, REQ_DETAIL);
            }else{
                // open group
                InboxGroupingList groupingList = new InboxGroupingList();
                Bundle b = new Bundle();
                b.putString("inbox_model", new Gson().toJson((temp)));
                groupingList.setArguments(b);
                activityCallback.addPage(groupingList);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // The carousel row has no long-press menu. True is returned in both cases, so no click
        // follows the long-press.
        if (!(position == index_lead_graphic && inbox_lead != null && inbox_lead.length() >0)) {
            InboxListModel temp = model.get(position);
            if (temp.getGroupingWording() == null || temp.getGroupingWording().length() <= 0 || temp.getGroupingWording().equals("null")) {
                isGroup = false;
                // Kept as text. The dialog parses it back with Integer.parseInt for single
                // messages.
                forChangeValue = "" + temp.getPrivateMessageId();
                isReadMessage = temp.isIsRead();
                showDeleteMessage = temp.getTitle();
            } else {
                isGroup = true;
                forChangeValue = temp.getGroupingWording();
                isReadMessage = temp.isIsRead();
                showDeleteMessage = temp.getGroupingWording();
            }
            showItemLongClickDialog(position);
            return true;
        }

        return true;
    }

    private void showItemLongClickDialog(final int position) {

        // A read row gets the option array for marking unread, and the other way round. Item 0
        // toggles read state and item 1 deletes.
        int dialogBoxId = R.array.inbox_long_click_read_opt;
        if (isReadMessage) {
            dialogBoxId = R.array.inbox_long_click_unread_opt;
        }
        AlertDialog.Builder adb= new AlertDialog.Builder(getActivity());

        adb.setItems(getActivity().getResources().getStringArray(dialogBoxId),new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item){
                switch (item) {
                    case 0:
                        if (isGroup) {
                            updatePrivateMessageToRead(0, forChangeValue, !isReadMessage, position);
                        } else {
                            updatePrivateMessageToRead(Integer.parseInt(forChangeValue), "", !isReadMessage, position);
                        }
                        break;
                    case 1:
                        deleteMessage();
                        break;
                }
            }});

        AlertDialog alertDialog = adb.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_DETAIL) {
            // 200 here is a result code set by the detail page, not RESULT_OK.
            if (resultCode == 200) {
                process();
            }
        }
    }

    /**
     * Overwrites the stored badge with the server's unread count.
     */
    protected void updateInboxBadge(int numberOfUnread) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("inbox_badge", numberOfUnread);
        ed.commit();
        BadgeUtil.getInstance().updateBadgeDisplay(getContext(), numberOfUnread);
    }

    private void setNoMsgShow(){
        // getChildCount counts laid-out child views, not adapter items.
        if (inbox_list.getChildCount()<1){
            no_msg.setVisibility(View.VISIBLE);
        }
    }

    private void initPageContr() {
        mAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After each flip, all nav dots are reset and the one matching the displayed child
                // is highlighted. Errors, such as temp_bar not yet being found, are caught.
                ImageView temp;
                try{
                    for(int j=0;j<temp_bar.getChildCount();j++){
                        temp = (ImageView) temp_bar.getChildAt(j);
                        temp.setImageResource(R.drawable.nav_btn_1);
                    }
                    temp = (ImageView)temp_bar.getChildAt(temp_flipper.getDisplayedChild());
                    temp.setImageResource(R.drawable.nav_btn_2);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Runs on every layout pass of the grid. getChildAt takes a visible index, so this finds
        // the carousel only while it is on screen at that index. Otherwise the lookup fails and
        // the exception is caught.
        if (leadLayoutListener != null) {
            inbox_list.getViewTreeObserver().removeOnGlobalLayoutListener(leadLayoutListener);
        }
        leadLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()

            {
                if(inbox_lead!=null && inbox_lead.length()>0){
                    View temp_lead;
                    try{
                        temp_lead = inbox_list.getChildAt(index_lead_graphic);
                        temp_bar = (LinearLayout) temp_lead.findViewById(R.id.nav_bar);
                        temp_flipper = (ViewFlipper) temp_lead.findViewById(R.id.pager);
                        // Hooks the dot update to the flipper's in-animation and highlights the
                        // current dot.
                        temp_flipper.getInAnimation().setAnimationListener(mAnimationListener);
                        ((ImageView)temp_bar.getChildAt(temp_flipper.getDisplayedChild())).setImageResource(R.drawable.nav_btn_2);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        inbox_list.getViewTreeObserver().addOnGlobalLayoutListener(leadLayoutListener);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.menuBack:
                getActivity().onBackPressed();
                break;

            case R.id.titleText:
                activityCallback.addPage(new AdvisorPage());
                break;

            case R.id.filterSearch:
                activityCallback.addPage(new InboxSearch());
                break;

            case R.id.filterAnnoucement:
                filter_type = 0;
                process();
                break;

            case R.id.filterMessage:
                filter_type = 1;
                process();
                break;

            case R.id.filterRealvoice:
                filter_type = 2;
                process();
                break;

            case R.id.filterPromotion:
                filter_type = 3;
                process();
                break;

            case R.id.filterAlert:
                filter_type = 4;
                process();
                break;

            case R.id.filterAll:
                filter_type = 10;
                process();
                break;

            case R.id.notificationTab:
                activeNotificationTab();
                // The tab buttons are restyled first, then the filter is switched and the list
                // reloaded.
                filter_type = 100;
                process();
                break;

            case R.id.inboxTab:
                activeInboxTab();
                filter_type = 101;
                process();
                break;

            default:
                break;
        }
    }

    private void activeNotificationTab() {
        notificationTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_active));
        notificationTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_active));
        inboxTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        inboxTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));
    }

    private void activeInboxTab() {
        notificationTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_default));
        notificationTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_defult));
        inboxTab.setBackground(getActivity().getResources().getDrawable(R.drawable.mkt_tab_button_active));
        inboxTab.setTextColor(getActivity().getResources().getColor(R.color.topbartabtext_active));
    }

    /**
     * Only 1 gives "Alerts". This class always passes 2.
     */
    public static String getInboxTitleText(int loggedType) {
        if (loggedType == 1) {
            return "Alerts";
        }
        return "Inbox";
    }

    // Hides the filter buttons that the given inbox type does not use
    private void initFilterBar(int type) {

        switch (type) {
            case 2:
                filter_message.setVisibility(View.GONE);
                filter_real_voice.setVisibility(View.GONE);
                filter_promotion.setVisibility(View.GONE);
                break;
            case 1:
                filter_real_voice.setVisibility(View.GONE);
                filter_promotion.setVisibility(View.GONE);
                break;
            case 3:
                filter_message.setVisibility(View.GONE);
                filter_real_voice.setVisibility(View.GONE);
                filter_promotion.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void flurryKSECSender(int msgTypeId, String msgTitle){
        //ในฟังก์ชั่นนี้จะเป็นการหยอด tag ที่จะไป query ใน flurry/KSEC
        if(msgTypeId == 0) {
            // Only message type 0 is reported, with its title under "read".
            Map<String, String> eventContent = new HashMap<>();
            eventContent.put("read", msgTitle);
            flurry.eventSender("click inbox",eventContent,2);
        }
    }

    /**
     * Sends id for a single message or keyword for a group, chosen by the static isGroup from the
     * last long-press.
     */
    private void updatePrivateMessageToRead(int id, String keyword, final boolean isRead, final int index) {

        apiParams = new HashMap<String, Object>();
        if (!isGroup) {
            apiParams.put("id", id);
        } else {
            apiParams.put("keyword", keyword);
        }
        apiParams.put("isRead", isRead);

        api.updatePrivateMessageToRead(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Runs whatever the response status, and the row is updated locally without
                // reloading. batchNo is 0 for read and 1 for unread.
                InboxListModel tempModel = model.get(index);
                tempModel.setIsRead(isRead);
                tempModel.setBatchNo(isRead?0:1);
                model.set(index, tempModel);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The id is sent as the text kept at long-press. Any response reloads the first page.
     */
    private void deleteMessage() {

        apiParams = new HashMap<>();
        if (isGroup) {
            apiParams.put("keyword", forChangeValue);
        } else {
            apiParams.put("id", forChangeValue);
        }

        api.deleteInboxItem(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                process();
            }
        });
    }

    // Waits until SWIPE_DELAY has passed, then resumes auto flipping of the lead graphic
    class pauseSwipe implements Runnable{
        @Override
        public void run() {
            // Re-checks SWIPE_DELAY after each wait, so a swipe during the wait extends the pause.
            // Nothing notifies this monitor, so each wait ends by timeout.
            while (System.currentTimeMillis() < SWIPE_DELAY) {
                synchronized (this) {
                    try {
                        this.wait(SWIPE_DELAY - System.currentTimeMillis());
                    } catch (Exception e) {
                    }
                }
            }
            // View work goes through handler, which init() created on the main thread.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if(inbox_lead!=null && inbox_lead.length()>0){
                                View temp_lead = inbox_list.getChildAt(index_lead_graphic);
                                ViewFlipper temp_flipper = temp_lead == null ? null : (ViewFlipper) temp_lead.findViewById(R.id.pager);
                                // The carousel has been scrolled off screen or the page has
                                // gone: nothing to flip.
                                if (temp_flipper == null) return;
                                // Moves one step, then resumes automatic flipping.
                                temp_flipper.showNext();

                                temp_flipper.startFlipping();
                            }
                        }
                    });
        }

    }

    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // pointToPosition gives an adapter position, while getChildAt below takes an index
            // among the visible children. The two agree only while the grid is scrolled to the
            // top.
            int position = inbox_list.pointToPosition((int) e1.getX(), (int) e1.getY());

            // A fling that starts on the carousel row flips it when horizontal travel exceeds 120
            // px and speed exceeds 200 px/s. For example, x 400 to x 250 is 150 px, so the next
            // item is shown.
            if (position == index_lead_graphic) {
                if (inbox_lead != null && inbox_lead.length() > 0) {
                    View temp_lead = inbox_list.getChildAt(index_lead_graphic);
                    temp_flipper = (ViewFlipper) temp_lead.findViewById(R.id.pager);
                    // Swipe left (next)
                    try {
                        // right to left swipe
                        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            temp_flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
                            temp_flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
                            temp_bar = (LinearLayout) temp_lead.findViewById(R.id.nav_bar);
                            temp_flipper.getInAnimation().setAnimationListener(mAnimationListener);
                            temp_flipper.showNext();
                            temp_flipper.stopFlipping();
                            // Stops automatic flipping and pushes the resume deadline 5 s ahead.
                            SWIPE_DELAY = System.currentTimeMillis() + 5000;
                            // mythread is created unstarted in init(), so the first swipe starts
                            // it here. While a wait is running only SWIPE_DELAY moves, and the
                            // running thread picks up the later deadline.
                            if (!mythread.isAlive()) {
                                mythread = new Thread(new pauseSwipe());
                                mythread.start();
                            }
                            return true;
                        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            temp_flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
                            temp_flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
                            temp_bar = (LinearLayout) temp_lead.findViewById(R.id.nav_bar);
                            temp_flipper.getInAnimation().setAnimationListener(mAnimationListener);
                            temp_flipper.showPrevious();
                            temp_flipper.stopFlipping();
                            // Left animations are restored so later automatic flips slide the
                            // usual way.
                            temp_flipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_in));
                            temp_flipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_out));
                            SWIPE_DELAY = System.currentTimeMillis() + 5000;
                            if (!mythread.isAlive()) {
                                mythread = new Thread(new pauseSwipe());
                                mythread.start();
                            }
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    }

}
