/*
 * Shows the stocks of one favourite group, chosen by the "favoriteNo" preference (1 to 6), in a
 * pull-to-refresh grid or one-column list, and keeps their prices live through socket pushes.
 * process() drives each load: it fetches the alert price list to collect the ids with an active
 * alert, then fetches the group's stocks, rebuilds the shared model list, reopens one socket per
 * stock and installs a fresh adapter. Socket pushes arrive in setData, which patches the model
 * with the same name and refreshes the grid or list row. Horizontal flings step through the
 * groups, view type and sort keys persist in shared preferences, and a long press opens a menu for
 * voice readout, alerts and removal.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.RealVoice;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.SocketCallBack;
import th.ai.norlenia.ctrl.StockComparator;
import th.ai.norlenia.ctrl.adapter.StockGridAdapter;
import th.ai.norlenia.ctrl.adapter.StockListAdapter;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.FavouriteMenu;
import th.ai.norlenia.mainpage.alert.FavouriteSettingList;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;

/**
 * The fragment itself is the listener for its buttons, grid item clicks and long clicks, touches,
 * the gesture detector and the socket, so all input enters through the overrides below.
 */
public class FavoriteView extends BaseFragment implements SocketCallBack {

    static final String TAG = "MarketMenu";

    /**
     * Stored under KeyPref_VIEWTYPE; toggleViewType flips with (viewType + 1) % 2, so it only ever
     * writes these two values.
     */
    public static final int VIEW_TYPE_GRID = 0;
    public static final int VIEW_TYPE_LIST = 1;

    /**
     * Grid and list keep separate sort keys, so each view type returns to its own last choice
     * after switching.
     */
    final static String KeyPref_VIEWTYPE = "kpViewType";
    final static String KeyPref_SORTTYPE_GRID = "kpSortTypeGrid";
    final static String KeyPref_SORTTYPE_LIST = "kpSortTypeList";

    private ImageButton menuBack, menuSearch, buttonRealVoice;
    private RelativeLayout topMenuBar, alertSetting;
    private PullToRefreshGridView pullGridView;
    private GridView favoriteList;
    private TextView favoriteName, favoriteWaterMark;
    private Button menuSort;
    /**
     * One indicator per favourite group; setIndicator highlights the entry at favoriteNo - 1.
     */
    private ImageView img_nav[] = new ImageView[6], menuSortImg;
    private ImageButton btnSwitchView;
    /**
     * slideLeft and slideRight play as the old list leaves on a fling; slideLeft2 and slideRight2
     * play as the new list enters after loading, picked by animateDirection.
     */
    private Animation slideLeft, slideRight, slideLeft2, slideRight2;
    private Socket socket;
    private ImageView socketStatus;
    private LoginDataModel login;
    private GestureDetector gesture;
    private RealVoice realVoice;

    //The datamodel
    private StockGridAdapter gridAdapter;
    private StockListAdapter listAdapter;
    private StockComparator stockComparator;
    /**
     * Shared by both adapters, the socket key list and the dialogs; each successful load clears
     * and refills it, and sorting reorders it in place, so a clicked position indexes the current
     * order.
     */
    private List<StockModel> stockModelList = new ArrayList<StockModel>();
    /**
     * Keys from the alert list whose PriceList has at least one entry switched on; handed to the
     * adapters on every rebuild.
     */
    private List<String> alertIdList = new ArrayList<>();
    /**
     * JSON of each loaded model, saved to preferences under "favouriteItems" plus the group
     * number.
     */
    private String[] favouriteItems;

    private TextView txtDate;
    /**
     * Not reset between loads, so lastUpdateDate changes only when a stock carries a time later
     * than any seen before.
     */
    private long lastUpdateTime = 0;
    private String lastUpdateDate = "";

    /**
     * Also gates onFling: swipes are ignored while it is nonzero, and only a successful stock load
     * sets it back to 0.
     */
    private int animateDirection = 0; //0 no animate, -1 left, 1 right
    private int viewType = 0;

    private SharedPreferences.Editor editor;

    /**
     * Grid key cycles 0, 1, 2, 5; list key cycles 0 to 4 (see the toggle methods).
     */
    int sortTypeGrid = 0;
    int sortTypeList = 0;

    /**
     * True from the start of a load until one of its two callbacks clears it.
     */
    public boolean process_flag = false;

    /**
     * Read from a boolean resource in init; when false the voice button is hidden and the
     * long-press menu uses the shorter option array.
     */
    private boolean isRealVoiceFeatureEnable = false;

    /**
     * Kept so onDestroyView can unregister the same instance added in initViewAndListener.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_favorite_favoriteview, container, false);
        // init runs after inflating because it looks up every child view from the inflated layout.
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        process();
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        // The socket reports back through setData and setSocketState on this fragment.
        socket = new Socket(handler, FavoriteView.this);

        isRealVoiceFeatureEnable = getResources().getBoolean(R.bool.feature_realvoice_active);
        realVoice = new RealVoice(getActivity());
        // The RealVoice object always exists, so later calls such as release() work either way;
        // only init and the state listener depend on the feature flag.
        if(isRealVoiceFeatureEnable) {
            realVoice.init();
            realVoice.setOnRealVoiceStateChange(this);
        }

        // Order matters: preferences and login must load first because initViewAndListener reads
        // favoriteNo and viewType, and init reads login below.
        initPrefsEditorAndLoginModel();
        initViewType();
        initSortKey();

        initViewAndListener();
        initAnimation();
        initActivityCallback();

        // The comparator is only created here for a grid start; toggleViewType creates it when the
        // user switches to grid later.
        if(viewType == VIEW_TYPE_GRID){

            stockComparator = new StockComparator();
            stockComparator.setSortKey(sortTypeGrid);
        }

        // With realtime denied, the connection LED is hidden and setSocketList opens no sockets.
        if(login.getRealtime().equals("isDenied")){
            socketStatus.setVisibility(View.GONE);
        }

        initIconColor();

        process();

        // A pull triggers a reload; if a load is already running, process just ends the refresh
        // spinner.
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });

    }

    private void initAnimation() {
        slideLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
        slideRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        slideLeft2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left2);
        slideRight2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right2);
    }

    private void initViewAndListener() {
        // Touches on the grid and the empty watermark are forwarded into this detector so onFling
        // can see swipes.
        gesture = new GestureDetector(getActivity(), this, handler);
        topMenuBar = (RelativeLayout) view.findViewById(R.id.topMenuBar);
        menuSort = (Button) view.findViewById(R.id.menuSort);
        menuBack = (ImageButton) view.findViewById(R.id.menuBack);
        menuSearch = (ImageButton) view.findViewById(R.id.menuSearch);
        buttonRealVoice = (ImageButton) view.findViewById(R.id.buttonRealVoice);
        socketStatus = (ImageView) view.findViewById(R.id.socketStatus);
        menuSortImg = (ImageView) view.findViewById(R.id.menuSortImg);
        img_nav[0] = (ImageView) view.findViewById(R.id.img_nav1);
        img_nav[1] = (ImageView) view.findViewById(R.id.img_nav2);
        img_nav[2] = (ImageView) view.findViewById(R.id.img_nav3);
        img_nav[3] = (ImageView) view.findViewById(R.id.img_nav4);
        img_nav[4] = (ImageView) view.findViewById(R.id.img_nav5);
        img_nav[5] = (ImageView) view.findViewById(R.id.img_nav6);
        btnSwitchView = (ImageButton) view.findViewById(R.id.btnSwitchView);
        favoriteName = (TextView) view.findViewById(R.id.favoriteName);
        favoriteWaterMark = (TextView) view.findViewById(R.id.favoriteWaterMark);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        alertSetting = (RelativeLayout) view.findViewById(R.id.alerts_setting);

        pullGridView = (PullToRefreshGridView) view.findViewById(R.id.favoriteList);
        // Adapters, listeners and animations go on the inner GridView; the wrapper is used only
        // for the refresh state.
        favoriteList = pullGridView.getRefreshableView();
        favoriteWaterMark.setText(getFavoriteName());
        // The watermark shows the group name when the group has no stocks and also takes touches,
        // so an empty group can still be swiped away.
        favoriteList.setEmptyView(favoriteWaterMark);

        topMenuBar.setOnClickListener(this);
        menuSort.setOnClickListener(this);
        menuSearch.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        buttonRealVoice.setOnClickListener(this);
        alertSetting.setOnClickListener(this);
        btnSwitchView.setOnClickListener(this);

        favoriteList.setOnItemClickListener(this);
        favoriteList.setOnItemLongClickListener(this);
        favoriteList.setOnTouchListener(this);

        backStackListener = getListener();
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        favoriteWaterMark.setFocusableInTouchMode(true);
        favoriteWaterMark.setOnTouchListener(this);

        // Reads viewType, which is why initViewType must run earlier in init.
        updateRealVoiceButtonSate(realVoice.isRealVoiceActive());
    }

    private void initPrefsEditorAndLoginModel() {

        prefs = getActivity().getSharedPreferences(getString( com.norlenia.kschat.R.string.config_key ),
                Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Needs a stored "loginData" JSON, since init calls login.getRealtime() right after.
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
    }

    private void initViewType(){

        // Without preferences the fields keep their defaults: grid view and sort key 0.
        if(prefs == null){ return; }

        viewType = prefs.getInt(KeyPref_VIEWTYPE, VIEW_TYPE_GRID);

    }

    private void initSortKey(){

        if(prefs == null){ return; }

        sortTypeGrid = prefs.getInt(KeyPref_SORTTYPE_GRID, 0);
        sortTypeList = prefs.getInt(KeyPref_SORTTYPE_LIST, 0);

    }

    private void initIconColor(){

                changeImageButtonColor(menuSearch, R.color.nav_icon);
                changeImageButtonColor(menuBack, R.color.nav_icon);
                changeImageButtonColor(btnSwitchView, R.color.nav_icon);
                changeImageButtonColor(menuSortImg, R.color.nav_icon);
    }

    /**
     * Maps the 1-based group number to a name, e.g. favoriteNo 3 gives index 2; if the name list
     * has 3 or fewer entries the fixed text "Favorite" is used.
     */
    private String getFavoriteName() {
        int idF = prefs.getInt( "favoriteNo", 1 ) - 1;
        if ( FavouriteMenu.favoriteNameList.size() <= idF ) {
            return "Favorite";
        }
        return FavouriteMenu.favoriteNameList.get( idF );
    }

    @Override
    protected void process() {
        setTextSortStyle();
        setBtnSwitchViewImage();
        initAlertFavoriteSetting();

        // To request only 1 API at a time
        Helper.paramsCtrlForScan.hasSpecialParam = false;
        // Guard against overlapping loads. init() and onResume() both call process(), so the
        // second call returns here while the first is in flight. The flag is cleared in
        // getStockByFavouriteCallback, whatever its status, or when the alert-list load fails.
        if ( process_flag ) {
            pullGridView.onRefreshComplete();
            return;
        }

        // The title is only rewritten when a load really starts.
        favoriteName.setText(getFavoriteName());
        favoriteWaterMark.setText(getFavoriteName());

        process_flag = true;
        // The loading dialog is closed by whichever callback ends the load.
        Helper.showLoadingDialog(getActivity());
        // Alerts load first; the stock request is chained from their success so the adapters get a
        // current alert id list.
        getAlertListId();
    }

    private void initAlertFavoriteSetting() {
        // The alert settings row appears only for group 6.
        if ( prefs.getInt( "favoriteNo", 1 ) == 6 ) {
            alertSetting.setVisibility(View.VISIBLE);
        } else {
            alertSetting.setVisibility(View.GONE);
        }
    }

    private void getStockByFavourite(){
        // The new map goes into the shared apiParams field, which getCurrentStockPrice later
        // reuses.
        apiParams = new HashMap<>();
        apiParams.put("favorite", prefs.getInt("favoriteNo", 1));
        api.getStockByFavorite(apiParams, new getStockByFavouriteCallback());
    }

    private void getAlertListId() {
        api.getAlertPriceList(new getAlertListIdCallback());
    }

    /**
     * On success it chains into getStockByFavourite and returns without clearing the flag or
     * dialog, leaving that to the stock callback; a non-200 status, a nonzero postCallback result
     * or any exception ends the load here instead.
     */
    class getAlertListIdCallback extends AjaxCallback<JSONObject>{
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            if(status.getCode() == 200){
                try{
                    if( postCallback( object ) == 0 ){
                        JSONObject data = object.getJSONObject("Data");
                        Helper.log(Log.INFO, "$$$$$$$$$$$$$$", data.toString());
                        // Cleared only on success, so a failed request keeps the previous alert
                        // ids.
                        alertIdList.clear();
                        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                            // for Favorite
                            String key = it.next();
                            // "Data" is an object keyed by id, each value holding a "PriceList"
                            // array.
                            JSONArray jsonObject = data.getJSONObject(key).getJSONArray("PriceList");
                            if(checkEnableAlert(jsonObject)) alertIdList.add(key);
                        }
                        getStockByFavourite();
                        return;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            pullGridView.onRefreshComplete();
            process_flag = false;
            Helper.closeLoadingDialog();
        }
    }

    /**
     * Ors the "IsOn" flag over every entry without stopping early, e.g. [false, true, false] gives
     * true and an empty array gives false; an entry without "IsOn" throws, which ends the load in
     * the caller.
     */
    private boolean checkEnableAlert(JSONArray jsonObject) throws JSONException {
        boolean isBreak = false;
        for(int i = 0; i < jsonObject.length(); i++){
            isBreak = jsonObject.getJSONObject(i).getBoolean("IsOn") || isBreak;
        }
        return isBreak;
    }

    class getStockByFavouriteCallback extends AjaxCallback<JSONObject>{

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            // The flag and spinner are cleared first, for every status, so a new load can start
            // even if this one fails below.
            pullGridView.onRefreshComplete();
            process_flag = false;
            Log.d(TAG, "callback() called with: url = [" + url + "], object = [" + object + "], status = [" + status + "]");
            if(status.getCode() == 200){
                try{
                    if(postCallback( object ) == 0 ){
                        stockModelList.clear();

                        // Setup socket
                        socket.closeAllSocket();
                        socket.socketList.clear();
                        socket.socketKeys.clear();

                        JSONArray items = object.getJSONArray("items");

                        favouriteItems = new String[items.length()];

                        // Traversal array to build StockModel list to be set to UI
                        Helper.log(Log.INFO, "TAG", items.toString());
                        for(int i=0; i<items.length(); i++){
                            StockModel model = new StockModel(items.getJSONObject(i));
                            stockModelList.add(model);

                            favouriteItems[i] = new Gson().toJson(model, StockModel.class);
                            // Keeps the newest time, e.g. models whose times parse to 100, 300 and
                            // 200 leave lastUpdateTime at 300 and lastUpdateDate at that model's
                            // text, provided 300 beats the previous maximum.
                            long thisModelTime = Helper.getTimeByStrDate(model.getTime());
                            if( lastUpdateTime < thisModelTime ){
                                lastUpdateTime = thisModelTime;
                                lastUpdateDate = model.getTime();
                            }
                        }

                        // Saved per group, e.g. group 3 writes "favouriteItems3".
                        Helper.saveArray(favouriteItems, "favouriteItems"+prefs.getInt("favoriteNo",1), prefs);

                        // In grid view the list is sorted before sockets open, so socket keys
                        // follow the sorted order; the list view keeps the server order.
                        if(viewType == VIEW_TYPE_GRID){
                            Collections.sort(stockModelList, stockComparator);
                            setSocketList();
                            // Only this grid adapter is given the fragment; the one built in
                            // doSortTypeGrid is not.
                            gridAdapter = new StockGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelList, alertIdList, FavoriteView.this);
                            favoriteList.setNumColumns(4);
                            favoriteList.setAdapter(gridAdapter);
                        }else{ // viewType == VIEW_TYPE_LIST
                            setSocketList();
                            // In list view the sort key is passed as the adapter's show key,
                            // selecting which value is displayed rather than reordering rows.
                            listAdapter = new StockListAdapter(getActivity(), R.layout.mkt_rows_favorite_stocklist, stockModelList, alertIdList, sortTypeList);
                            favoriteList.setNumColumns(1);
                            favoriteList.setAdapter(listAdapter);
                        }

                        // set animated slide in only on change favorite group.
                        if(animateDirection==-1){
                            // Entering animation mirrors the direction of the fling that started
                            // this load.
                            favoriteList.startAnimation(slideLeft2);
                        }else if(animateDirection==1){
                            favoriteList.startAnimation(slideRight2);
                        }

                        // set list to visible to prevent display list before animated slide in.
                        favoriteList.setVisibility(View.VISIBLE);

                        // Matches two digits, slash, two digits, slash, four digits and captures
                        // the slash plus four digits; each captured text is removed, leaving day
                        // and month, and replace drops every copy of it anywhere in the string.
                        Pattern patternDate = Pattern.compile("\\d{2}/\\d{2}(/\\d{4})");

                        Matcher matcherDate = patternDate.matcher(lastUpdateDate);

                        while(matcherDate.find()){
                            String dateYear = matcherDate.group(1);
                            lastUpdateDate = lastUpdateDate.replace(dateYear, "");
                        }
                        txtDate.setText(lastUpdateDate);
                        // Resetting here re-enables flings only once the new group is shown.
                        animateDirection = 0;
                        setIndicator(prefs.getInt( "favoriteNo", 1 )-1);
                        Collections.sort(stockModelList, stockComparator);

                        Helper.closeLoadingDialog();
                    }
                }catch(JSONException e){
                    Helper.log(Log.INFO, TAG, e.getMessage());
                    // A JSON error closes the dialog; models cleared above stay cleared.
                    Helper.closeLoadingDialog();
                }
            }else{
                // Any non-200 status offers a retry dialog.
                retryDialog();
                Helper.closeLoadingDialog();
            }
        }
    }

    /**
     * Appends one socket and one key per model in the current list order; the caller must empty
     * both lists first.
     */
    private void setSocketList() {
        for(int i = 0; i < stockModelList.size(); i++){
            if(!login.getRealtime().equals("isDenied")){
                StockModel model = stockModelList.get(i);
                socket.socketList.add(socket.setSocket(model.getName()));
                socket.socketKeys.add(model.getName());
            }
        }
    }

    /**
     * Public entry for a reload, with the same overlap guard as process.
     */
    public void reloadList(){
        process();
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonRealVoice:
                realVoice.setIsRealVoiceActive(!realVoice.isRealVoiceActive(), false);
                break;

            case R.id.menuBack:
                getFragmentManager().popBackStack();
                break;

            case R.id.menuSearch:
                // activityCallback is set up by initActivityCallback in init.
                activityCallback.addPage(new StockSearch());
                break;

            case R.id.menuSort:
                toggleSortType();
                break;

            case R.id.btnSwitchView:
                toggleViewType();
                break;

            case R.id.alerts_setting:
                startActivity(new Intent(getActivity(), FavouriteSettingList.class));
                flurry.eventSender( "click alert favorite setting" );
                break;

        }
    }

    /**
     * Cycles 0 to 1 to 2 to 5 and back to 0; any other value, such as 3 or 4, also resets to 0.
     */
    private void toggleSortTypeGrid(){
        switch (sortTypeGrid){
            case 0:
                sortTypeGrid = 1;
                break;
            case 1:
                sortTypeGrid = 2;
                break;
            case 2:
                sortTypeGrid = 5;
                break;
            default: sortTypeGrid = 0;
        }

        doSortTypeGrid();
    }

    /**
     * Cycles 0 to 4 and back to 0; any value above 3 resets to 0.
     */
    private void toggleSortTypeList(){
        switch (sortTypeList){
            case 0:
                sortTypeList = 1;
                break;
            case 1:
                sortTypeList = 2;
                break;
            case 2:
                sortTypeList = 3;
                break;
            case 3:
                sortTypeList = 4;
                break;
            default: sortTypeList = 0;
        }

        doSortTypeList();
    }

    /**
     * Does not reorder: builds a new list adapter carrying the old show key, then switches it to
     * the new key; needs listAdapter from a finished list load.
     */
    private void doSortTypeList(){
        listAdapter = new StockListAdapter(getActivity(), R.layout.mkt_rows_favorite_stocklist, stockModelList, alertIdList, listAdapter.getShowKey());
        menuSort.setText(StockComparator.getSortString(getActivity(), sortTypeList));
        listAdapter.setShowKey(sortTypeList);
        favoriteList.setAdapter(listAdapter);
    }

    /**
     * Re-sorts in place and swaps in a new adapter; socket keys are not rebuilt here because
     * setData rebuilds them from the list on every push.
     */
    private void doSortTypeGrid(){
        setTextSortStyle();
        stockComparator.setSortKey(sortTypeGrid);
        Collections.sort(stockModelList, stockComparator);
        gridAdapter = new StockGridAdapter(getActivity(), R.layout.mkt_rows_favorite_stockgrid, stockModelList, alertIdList);

        favoriteList.setAdapter(gridAdapter);
    }

    /**
     * commit writes synchronously, so the choice persists before the next load reads it.
     */
    private void toggleSortType(){

        if(viewType == VIEW_TYPE_GRID){
            toggleSortTypeGrid();
            editor.putInt(KeyPref_SORTTYPE_GRID, sortTypeGrid);
        }else{
            toggleSortTypeList();
            editor.putInt(KeyPref_SORTTYPE_LIST, sortTypeList);
        }

        editor.commit();
    }

    private void toggleViewType(){

        // Process then reloads with the matching adapter and column count.
        viewType = (viewType + 1) % 2; // toggle value of 0 and 1
        // the comparator is only created in init() when starting in grid view
        if(viewType == VIEW_TYPE_GRID && stockComparator == null){
            stockComparator = new StockComparator();
            stockComparator.setSortKey(sortTypeGrid);
        }
        editor.putInt(KeyPref_VIEWTYPE, viewType);
        editor.commit();
        process();
    }

    private void setBtnSwitchViewImage(){
        int resrouce_viewTypeImage =
                viewType == VIEW_TYPE_GRID ?
                        R.drawable.ic_view_grid : R.drawable.ic_view_list;
        btnSwitchView.setImageResource(resrouce_viewTypeImage);
    }

    private void setTextSortStyle(){

        if(viewType == VIEW_TYPE_GRID){
            menuSort.setText(StockComparator.getSortString(getActivity(), sortTypeGrid));
        }else{
            menuSort.setText(StockComparator.getSortString(getActivity(), sortTypeList));// listview
        }



    }

    /**
     * Sockets are closed because the stock detail screen takes over; the position indexes the
     * current, possibly re-sorted, stockModelList.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        socket.closeAllSocket();// Close Thread To Stop The Looping
        socket.socketList.clear();
        socket.socketKeys.clear();

        flurryKSECSending( stockModelList.get( i ).getName() );
        flurrySCBSSending( stockModelList.get( i ).getName() );
        Intent intent = new Intent(getActivity(), StockInfo.class);
        intent.putExtra("stockId", stockModelList.get(i).getStockId());
        getActivity().startActivityForResult(intent, 100);
    }

    /**
     * The two sending methods emit the same event name and parameters and differ only in the last
     * argument passed to eventSender.
     */
    private void flurryKSECSending( String symbolKSEC ) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put( "tab", "info" );
        parameter.put( "symbol", symbolKSEC );
        flurry.eventSender( "click stock detail", parameter, 2 );
    }

    private void flurrySCBSSending( String symbolSCBS ) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put( "tab", "info" );
        parameter.put( "symbol", symbolSCBS );
        flurry.eventSender( "click stock detail", parameter, 1 );
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        showLongClickDialog(i);

        return true;
    }

    /**
     * The stock name is read when the dialog is built and the id when it is confirmed; after the
     * remove request returns, with any status, the group reloads.
     */
    private void showRemoveDialog(final int index){
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Remove")
                .setMessage("Are you sure you want remove "+stockModelList.get(index).getName()+" from favorite?")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiParams = new HashMap<>();
                        apiParams.put("id", stockModelList.get(index).getId());
                        api.removeWatchFavorite(apiParams, new AjaxCallback<JSONObject>(){
                            @Override
                            public void callback(String url, JSONObject object, AjaxStatus status) {
                                process();
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }


    private void showRealtimePrivilageDialog(){

        String title = getString( R.string.ksec_feat_detail );
        KSResponseMessageModel responseMessageModel = Helper.getResponseMessageModel( getActivity(), "FEATURE_RESERVED", "CLI-APP" );
        HelperKSDialog.switchDialog(responseMessageModel.getType(), getActivity(), responseMessageModel.getMessage(), new th.ai.ksec.login2phrase.DialogInterface() {
            @Override
            public void btnClickCallback(int index) {

            }
            @Override
            public void negativeClickCallback() {
            }
            @Override
            public void positiveClickCallback() {
            }
        });


    }

    /**
     * When checkSession accepts the response, reads "Last", strips commas and parses it, then
     * opens alert settings for the model at modelIndex; a JSON error only prints the stack trace.
     */
    private void getCurrentStockPrice(String stockId, final int modelIndex){
        apiParams.put("id", stockId);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>(){

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(checkSession(status, object)){
                    try {
                        String price = object.getJSONObject("item").getString("Last");
                        Double priceDouble = Double.parseDouble(price.replace(",", ""));
                        redirectToListAlert(stockModelList.get(modelIndex));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void redirectToListAlert(StockModel model){
        // The model travels as Gson JSON in the "stockModel" extra, started from the fragment with
        // request code 403.
        Intent intent = new Intent(getActivity(), StockAlertSetting.class);

        Gson gson = new Gson();
        String json = gson.toJson(model);
        intent.putExtra("stockModel", json);
        startActivityForResult(intent, 403);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gesture.onTouchEvent(motionEvent);
    }

    /**
     * Acts only when no group change is pending and horizontal movement beats vertical: right to
     * left moves to the next group and wraps 6 to 1, left to right moves back and wraps 1 to 6.
     * Equal X positions change no group but still commit, close sockets and reload. Always returns
     * true.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if(animateDirection == 0){
            if(Math.abs(e1.getX()-e2.getX()) > Math.abs(e1.getY()-e2.getY())){
                SharedPreferences.Editor editor = prefs.edit();
                if(e1.getX()>e2.getX()){
                    // right to left
                    favoriteList.startAnimation(slideRight);
                    favoriteList.setVisibility(View.INVISIBLE);		// to hide white glare
                    animateDirection = 1;
                    if( prefs.getInt("favoriteNo", 1) < 6){ // max 6 tabs
                        editor.putInt("favoriteNo",prefs.getInt("favoriteNo",1)+1);
                    }else{
                        editor.putInt("favoriteNo", 1);
                    }

                }else if(e1.getX()<e2.getX()){
                    // left to right
                    favoriteList.startAnimation(slideLeft);
                    favoriteList.setVisibility(View.INVISIBLE);		// to hide white glare
                    animateDirection = -1;

                    if( prefs.getInt("favoriteNo", 1) > 1){
                        editor.putInt("favoriteNo",prefs.getInt("favoriteNo",1)-1);
                    }else{
                        editor.putInt("favoriteNo", 6);
                    }
                }
                // Committed before process because process reads favoriteNo straight from
                // preferences.
                editor.commit();

                // The old group's sockets and voice readout stop before the next group loads.
                socket.closeAllSocket();
                socket.socketList.clear();
                socket.socketKeys.clear();
                realVoice.release();

                process();
            }
        }

        return true;
    }

    @Override
    public void setSocketState(boolean isActive) {
        if(isActive){
            socketStatus.setImageResource(R.drawable.led_green);
        }else{
            socketStatus.setImageResource(R.drawable.led_red);
        }
    }

    @Override
    public synchronized void setData(JSONObject parsedJSONStock) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        try {

            //from content changed to stockkeys changed
            socket.socketKeys = Helper.getStockNameList(stockModelList);
            int keyIndex = socket.socketKeys.indexOf(parsedJSONStock.getString("id"));


            if(keyIndex > -1){

                // add to speaking list
                realVoice.addToSpeechList(parsedJSONStock.optString( "id" ),
                        parsedJSONStock.optDouble( "pr" ),
                        stockModelList.get( keyIndex ).getVoiceText(),
                        stockModelList.get( keyIndex ).getVoiceTextSuffix()
                );

                // Update Model
                StockModel updateModel = stockModelList.get(keyIndex);
                // Volume also gets two decimals, e.g. 1234567 becomes "1,234,567.00".
                updateModel.setLast(decimalFormat.format(parsedJSONStock.getDouble("pr")));
                updateModel.setVolume(decimalFormat.format(parsedJSONStock.getDouble("vo")));
                updateModel.setChange(String.format("%.2f", parsedJSONStock.getDouble("pr") - parsedJSONStock.getDouble("cl")));
                updateModel.setPChange(String.format("%.2f", (parsedJSONStock.getDouble("pr") - parsedJSONStock.getDouble("cl"))*100/parsedJSONStock.getDouble("cl")));
                updateModel.setTime(parsedJSONStock.getString("dt"));

                String timeTxt = updateModel.getTime();
                Pattern patternDate = Pattern.compile("\\d{2}/\\d{2}(/\\d{4})");
                Matcher matcherDate = patternDate.matcher(timeTxt);
                // Same year stripping as after a load, applied to this stock's time only.
                while(matcherDate.find()){
                    String dateYear = matcherDate.group(1);
                    timeTxt = timeTxt.replace(dateYear, "");
                }
                txtDate.setText(timeTxt);

                stockModelList.set(keyIndex,updateModel);

                // In grid view the sort may move the updated stock, so keys are rebuilt again and
                // the current adapter refilled; the list view only updates the row at keyIndex.
                if(viewType == VIEW_TYPE_GRID){
                    //update view
                    Collections.sort(stockModelList, stockComparator);
                    socket.socketKeys = Helper.getStockNameList(stockModelList); // เปลี่ยน content ตำแหน่งจะเปลี่ยน
                    ( (StockGridAdapter) favoriteList.getAdapter()).refill(stockModelList, alertIdList);
                }else {
                    //update price by keyIndex
                    listAdapter.setData(stockModelList);
                    listAdapter.updatePrice( keyIndex, updateModel );
                }
            }
        }catch(Exception e){
            // Any failure while applying a push closes all sockets, so live prices stop until the
            // next load reopens them.
            socket.closeAllSocket();
            e.printStackTrace();
        }
    }

    /**
     * idx is favoriteNo - 1, e.g. group 2 gives the second indicator nav_btn_2 and the rest
     * nav_btn_1.
     */
    private void setIndicator(int idx) {
        for(int i=0; i<img_nav.length; i++){
            Log.d("data", idx+", "+i);
            if(i == idx){
                img_nav[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nav_btn_2));
            }else{
                img_nav[i].setImageDrawable(getActivity().getResources().getDrawable(R.drawable.nav_btn_1));
            }
        }
    }

    @Override
    public void onPause() {
        // Sockets close on pause; the process call in onResume reopens them after a successful
        // load.
        socket.closeAllSocket();
        super.onPause();
    }

    @Override
    public void onStop() {
        socket.closeAllSocket();
        // Stopping also releases the voice readout, which pause alone does not.
        realVoice.release();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listener added in initViewAndListener, and only while an activity is
        // still attached.
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
        super.onDestroyView();
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        // The listener only writes a log line on each back stack change.
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Helper.log(Log.INFO, "tag", "message"+" : onBackStackChanged");
            }
        };

        return result;
    }

    /**
     * With the feature on, swaps the icon and redraws the current adapter so per-stock voice marks
     * refresh; with it off the button is hidden.
     */
    private void updateRealVoiceButtonSate(boolean isActive){
        if(isRealVoiceFeatureEnable) {
            buttonRealVoice.setImageResource(isActive ? R.drawable.ic_realvoice_active : R.drawable.ic_realvoice_inactive);

            if (viewType == VIEW_TYPE_GRID) {
                if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
            } else {
                if (listAdapter != null) listAdapter.notifyDataSetChanged();
            }
        }else{
            buttonRealVoice.setVisibility(View.GONE);
        }
    }


    /**
     * With the feature on, the full menu's first item toggles voice for the stock and reads "turn
     * off" only when the stock is active and voice is on globally.
     */
    public void showLongClickDialog(final int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] OptionMenuArr = getActivity().getResources().getStringArray(R.array.fav_long_click_opt);

        if(isRealVoiceFeatureEnable) {
            OptionMenuArr = getActivity().getResources().getStringArray(R.array.fav_long_click_opt_with_real_voice);
            if (realVoice.isRealVoiceActiveByStock(stockModelList.get(index).getName())) {
                if (realVoice.isRealVoiceActive())
                    OptionMenuArr[0] = getString(R.string.turn_off_real_voice);
            }
        }

        builder.setItems(OptionMenuArr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The short menu lacks the two voice items, so its positions are shifted by 2,
                // e.g. which 0 runs case 2.
                if(!isRealVoiceFeatureEnable) which += 2;
                switch (which){
                    case 0:
                        // An active stock is removed only while voice is on globally; otherwise it
                        // is added with its last price minus commas, e.g. "1,234.50" becomes
                        // "1234.50".
                        if(realVoice.isRealVoiceActiveByStock(stockModelList.get(index).getName())){
                            if(realVoice.isRealVoiceActive()){
                                realVoice.removeActiveStock(stockModelList.get(index).getName());
                            }else {
                                realVoice.addActiveStock(
                                        stockModelList.get( index ).getName(),
                                        stockModelList.get( index ).getLast().replace( ",", "" ),
                                        stockModelList.get( index ).getVoiceText(),
                                        stockModelList.get( index ).getVoiceTextSuffix() );
                            }
                        }else{
                            realVoice.addActiveStock(
                                    stockModelList.get( index ).getName(),
                                    stockModelList.get( index ).getLast().replace( ",", "" ),
                                    stockModelList.get( index ).getVoiceText(),
                                    stockModelList.get( index ).getVoiceTextSuffix() );
                        }
                        // Redraws whichever adapter is showing so the stock's voice mark updates.
                        if(viewType == VIEW_TYPE_GRID){

                            gridAdapter.notifyDataSetChanged();

                        }else{
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        // Clears voice readout for every stock.
                        realVoice.removeAllActiveStock();
                        break;
                    case 2:
                        // Fetches the latest price first; its callback opens the alert settings
                        // screen.
                        getCurrentStockPrice(""+stockModelList.get(index).getStockId(), index);
                        break;
                    case 3:
                        showRemoveDialog(index);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRealVoiceTurnOn() {
        super.onRealVoiceTurnOn();
        updateRealVoiceButtonSate(true);
    }

    @Override
    public void onRealVoiceTurnOff() {
        super.onRealVoiceTurnOff();
        updateRealVoiceButtonSate(false);
    }
}
