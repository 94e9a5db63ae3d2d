/*
 * Runs a chat screen in which the user picks a keyword from a drop-down menu or types a stock
 * symbol, and each reply is appended as a StockStateDao to a list shown in a RecyclerView.
 * onCreateView logs in through CallServer, and only after login succeeds are the how-to keywords
 * for the menu fetched, along with a greeting once per member. Menu choices arrive as
 * MenuKeywordDao events on the default EventBus. The send button, a suggestion pick and the
 * keyboard's send action all call sendToServer, which either builds a how-to entry locally or
 * calls updateChat to make a local graph entry or a server request. The shared fields
 * storeChatKeyword and chatDateTime describe the request in flight until its reply is appended.
 * The list survives recreation through StockStateDaosManager, is saved per member in shared
 * preferences on every stop and reloaded on start when empty, and errors and final back presses go
 * to the host through OnCallToActonListener.
 */
package com.norlenia.kschat.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norlenia.kschat.R;
import com.norlenia.kschat.adapter.AutoMenuAdapter;
import com.norlenia.kschat.adapter.AutoSuggestAdapter;
import com.norlenia.kschat.adapter.StockDetailRecyclerViewAdapter;
import com.norlenia.kschat.dao.auto_suggestion.StockName;
import com.norlenia.kschat.dao.chat.StockStateDao;
import com.norlenia.kschat.dao.chat.api.Data;
import com.norlenia.kschat.dao.chat.api.StockData;
import com.norlenia.kschat.dao.chat.api.howto.HowtoData;
import com.norlenia.kschat.dao.chat.api.howto.KeyValue;
import com.norlenia.kschat.dao.chat.api.howto.Value;
import com.norlenia.kschat.dao.chat.store.StoreChatDateTime;
import com.norlenia.kschat.dao.chat.store.StoreChatKeyword;
import com.norlenia.kschat.dao.chat.store.StoreHowto;
import com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao;
import com.norlenia.kschat.lib.kprogresshud.KProgressHUD;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DateTimeUtil;
import com.norlenia.kschat.lib.oatricelibrary.utils.alone.DisplayUtil;
import com.norlenia.kschat.manager.LinearLayoutManagerWithSmoothScroller;
import com.norlenia.kschat.manager.StockStateDaosManager;
import com.norlenia.kschat.manager.database.AppDb;
import com.norlenia.kschat.manager.database.DbUtil;
import com.norlenia.kschat.manager.network.CallServer;
import com.norlenia.kschat.manager.network.callback.OnNetworkDefaultCallbackListener;
import com.norlenia.kschat.utils.OnCallToActonListener;
import com.norlenia.kschat.utils.SharePreferenceUtil;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;
import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;

import timber.log.Timber;

/**
 * Must be attached to a context that implements OnCallToActonListener, and for back handling it
 * must sit inside a parent fragment whose child fragment manager holds the back stack.
 */
public class KsChatFragment extends Fragment {

    /**
     * Host callback, set in onAttach and cleared in onDetach; every send*Signal method checks it
     * for null, so signals raised while detached are dropped.
     */
    private OnCallToActonListener mListener;
    /**
     * Registered in onCreate and unregistered in onDestroy, so menu events reach
     * onClickMenuKeyword between those two calls.
     */
    private EventBus bus = EventBus.getDefault();
    /**
     * Opened read-only in onCreate and closed in onDestroy; used for suggestion filtering and
     * stock full-name lookups.
     */
    private AppDb database;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StockDetailRecyclerViewAdapter recyclerViewAdapter;
    private AutoSuggestAdapter autoSuggestionAdapter;
    private AutoMenuAdapter autoMenuAdapter;
    private StockStateDaosManager stockStateDaosManager;
    /**
     * Chat entries in display order. It is created in setRecycleView, so it exists only after
     * onCreateView, and after each append the adapter and stockStateDaosManager are both handed
     * this same list.
     */
    private List<StockStateDao> stockStateDaos;

    /**
     * Request and reply times of the request in flight: updateChat sets the request time and the
     * reply path adds the reply time, reading this field when the reply arrives.
     */
    private StoreChatDateTime chatDateTime;
    /**
     * Keyword, symbol and full name of the request in flight; connectServer and reSymbolValue
     * rewrite its fields before the call is made, and this same object is stored in the appended
     * entry.
     */
    private StoreChatKeyword storeChatKeyword;
    /**
     * Most recent progress spinner; each showProgressDialog replaces it, and dismissal acts on
     * whichever spinner it holds at that moment.
     */
    private KProgressHUD hud;
    private TextView tvKeyword;
    private TextView tvSend;
    private AutoCompleteTextView avSearch;
    private AutoCompleteTextView avMenu;
    private ImageView ivMenu;
    private ImageView ivClear;
    private List<StockName> stockNames;
    /**
     * Stock list from the fragment arguments; isSymbolInDb matches typed symbols against each
     * element's "Name" value.
     */
    private JSONArray stockList;
    /**
     * Menu keyword with one trailing space, such as "NEWS "; passed to the database filter, so
     * suggestions depend on the chosen keyword.
     */
    private String keywordWithoutSymbol = "";
    /**
     * When false, the next tap on the search field reselects the placeholder and toggles the
     * keyboard; when true it only shows the cursor. A menu choice or a send clears it; the clear
     * button and the end of each keyword request set it.
     */
    private boolean isShowCursor;
    private String memberId;
    /**
     * Parallel to howtoElements: index i of one belongs with index i of the other, since
     * setKeywordToMenu appends to both together.
     */
    private List<String> howtoKeyword;
    /**
     * Whether the next send builds a how-to entry; set by a menu choice past position 10 or by the
     * text watcher when the field exactly matches a how-to keyword.
     */
    private boolean isHowto;
    /**
     * Index into both how-to lists; left unchanged when the text watcher finds no match.
     */
    private int howtoPosition;
    /**
     * Tracks the menu drop-down for the toggle in showKeywordDialog; it becomes true only when the
     * delayed show actually runs.
     */
    private boolean isPopupShowing;
    private List<List<Value>> howtoElements;

    public KsChatFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the array as a JSON string under "STOCK_LIST"; onCreate parses it back into stockList
     * on each creation.
     */
    public static KsChatFragment newInstance(JSONArray stockList) {
        KsChatFragment fragment = new KsChatFragment();
        Bundle args = new Bundle();
        args.putString("STOCK_LIST", stockList.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with a RuntimeException when the host context does not implement
     * OnCallToActonListener.
     */
    @Override
    public void onAttach(Context context) {
        Timber.d("onAttach");
        super.onAttach(context);
        if (context instanceof OnCallToActonListener) {
            mListener = (OnCallToActonListener) context;
        } else {
            Log.i("onAttach", "onAttach: " + context.toString());
            throw new RuntimeException(context.toString() + " must implement OnCallToActonListener");
        }
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");
        super.onDetach();
        mListener = null;
    }

    /**
     * The manager is created before any restore so onRestoreInstanceState has a target; the stock
     * list is reparsed from the arguments on every creation rather than taken from saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate1");
        initRestorableInstance();
        initDb();
        bus.register(this);
        if (savedInstanceState != null) {
            Timber.d("onCreate2");
            onRestoreInstanceState(savedInstanceState);
        }
        if (getArguments() != null) {
            getStockList(getArguments().getString("STOCK_LIST"));
        }
    }

    /**
     * Reloads this member's saved history only while the list is empty, so a restored or already
     * filled list is never doubled. memberId is read in onCreateView, which runs before this. With
     * five restored entries the list scrolls to index 4.
     */
    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart");
        if (stockStateDaos.size() == 0) {
            List<StockStateDao> stockStateDaoList = SharePreferenceUtil.getInstance().restoreChatHistory(getContext(), memberId);
            if (stockStateDaoList != null) {
                stockStateDaos.addAll(stockStateDaoList);
                recyclerViewAdapter.notifyDataSetChanged();
                if (stockStateDaos.size() > 0) {
                    recyclerView.smoothScrollToPosition(stockStateDaos.size() - 1);
                }
            }
        }
    }

    /**
     * initInstance must run first because every later step uses the views it binds. loginApi opens
     * the spinner that a login, how-to or greeting callback later closes, and setRecycleView
     * creates the list that onStart reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_ks_chat, container, false);
        initInstance(view);
        loginApi();
        initDialog();
        initAutoCompleteTextView();
        initListener();
        setRecycleView(savedInstanceState);
        return view;
    }

    /**
     * Back handling is wired here because it needs getView(), which exists only after
     * onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        initDetectBackButton();
    }

    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView");
        super.onDestroyView();
    }

    /**
     * Releases what onCreate acquired, the database and the bus registration, plus any spinner
     * still showing.
     */
    @Override
    public void onDestroy() {
        database.close();
        if (hud != null) {
            hud.dismiss();
        }
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Writes the whole list under memberId on every stop, so onStart can rebuild it on a later
     * creation.
     */
    @Override
    public void onStop() {
        Timber.d("onStop");
        SharePreferenceUtil.getInstance().saveChatHistory(getContext(), memberId, stockStateDaos);
        super.onStop();
    }

    private void initRestorableInstance() {
        stockStateDaosManager = new StockStateDaosManager();
    }

    /**
     * Delegates to the manager, which holds the list given to it after each append; onCreate
     * restores it and setRecycleView adopts it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        stockStateDaosManager.onSaveInstanceState(outState);
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        Timber.d("onRestoreInstanceState");
        stockStateDaosManager.onRestoreInstanceState(savedInstanceState);
    }

    //region ===> on event bus <===
    @Subscribe
    public void onClickMenuKeyword(MenuKeywordDao menuKeywordDao) {
        // Acts on a menu keyword by its menu position: 0 to 6 show the keyword and select the
        // symbol placeholder with the keyboard up, 7 and above clear the field, 8 and 9 send at
        // once, and 11 onward are how-to items. The drop-down is closed first so isPopupShowing
        // stays in step.
        isPopupShowing = false;
        avMenu.dismissDropDown();
        String keyword = menuKeywordDao.getKeyword();
        String keywordWithoutSymbol = menuKeywordDao.getKeywordWithoutSymbol();
        int position = menuKeywordDao.getPosition();

        Timber.i("onClickMenuKeyword keyword: " + keyword);
        Timber.i("onClickMenuKeyword keywordWithoutSymbol: " + keywordWithoutSymbol);
        Timber.i("onClickMenuKeyword position: " + position);

        // The trailing space separates keyword and symbol later: "NEWS" becomes "NEWS ", which
        // tvKeyword shows and the suggestion filter receives.
        this.keywordWithoutSymbol = keywordWithoutSymbol + " ";

        doSymbolNormalCase();
        tvKeyword.setText(this.keywordWithoutSymbol);
        if (position <= 6) {
            highlightSymbol(true);
        } else {
            avSearch.setText("");
        }

        // The field was just cleared, so sendToServer sees an empty symbol and only makes a
        // request when the shown keyword contains SET or TOPGAINER / TOPLOSER.
        if (position == 8 || position == 9) {
            sendToServer();
        }

        // menu entries after the fixed keywords are the how-to items
        if (position > 10) {
            isHowto = true;
            // Menu positions are offset by 11: position 11 is how-to index 0, position 13 is index
            // 2.
            position -= 11;
            howtoPosition = position;
            sendHowtoData();
            // The entry is appended before the field is reset, and the reset's setText passes
            // through the text watcher, which recomputes isHowto from the placeholder text.
            clearTextToSymbol(false);
        } else {
            isHowto = false;
        }
        // Makes the next tap on the search field reselect the placeholder instead of only showing
        // the cursor.
        isShowCursor = false;
    }
    //endregion

    private void onClickClearButton() {
        // Sets isShowCursor, so the next tap keeps the cursor rather than reselecting the
        // placeholder.
        clearKeywordSymbol(true, true);
    }

    /**
     * Switches to capital-letter input, then either reselects the placeholder and toggles the
     * keyboard or only shows the cursor, depending on isShowCursor.
     */
    private void clickAvSearch() {
        doSymbolUpperCase();
        if (!isShowCursor) {
            highlightSymbol(false);
            showSoftKeyboard();
        } else {
            avSearch.setCursorVisible(true);
        }
    }

    /**
     * Case-insensitive linear search returning the first matching index or -1, so typed "abc"
     * matches a stored "ABC".
     */
    private int positionOfHowtoKeyword(String keyword) {
        for (int i = 0; i < howtoKeyword.size(); i++) {
            if (keyword.equalsIgnoreCase(howtoKeyword.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opened in onCreate, before any view exists, so the database is ready once the field is first
     * typed into.
     */
    private void initDb() {
        database = new AppDb(getContext());
        database.openToRead();
    }

    /**
     * Binds the views and reads memberId, which names the preferences file for the greeting flag
     * and keys the saved chat history. Both drop-downs are pushed down by 8 dp converted to
     * pixels.
     */
    private void initInstance(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        avSearch = view.findViewById(R.id.avSearch);
        avMenu = view.findViewById(R.id.avMenu);
        tvKeyword = view.findViewById(R.id.tvKeyword);
        ivMenu = view.findViewById(R.id.ivMenu);
        ivClear = view.findViewById(R.id.ivClear);
        tvSend = view.findViewById(R.id.tvSend);

        avSearch.setHintTextColor(ContextCompat.getColor(getContext(), R.color.hintSymbol));
        avSearch.setHighlightColor(ContextCompat.getColor(getContext(), R.color.highlightColor));
        avSearch.setDropDownVerticalOffset(DisplayUtil.getInstance().dpToPixel(getContext(), 8));
        avMenu.setDropDownVerticalOffset(DisplayUtil.getInstance().dpToPixel(getContext(), 8));
        memberId = MKAChartConfigSingletonModel.getInstance().getMemberId();
        tvKeyword.setClickable(false);
    }

    //region ===> AUTHORIZAE <===
    private void loginApi() {
        // The spinner opened here stays up through the how-to and greeting calls that follow a
        // successful login.
        showProgressDialog();
        Timber.i("loginApi");
        CallServer callServer = CallServer.getInstance();
        Call<StockData> call = callServer.initDefaultApi().login();
        callServer.callServer(call, onLoginCallbackListener);
    }
    //endregion

    //region ===> DIALOG <===
    private void initDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_recyclerview_menu);
        dialog.setCancelable(true);
    }
    //endregion

    //region ===> AUTOCOMPLETE <===
    private void initAutoCompleteTextView() {
        initAutoSuggestionSymbol();
        initMenu();
    }

    /**
     * The suggestion adapter starts with stockNames, and showAutoSuggestionStockList later hands
     * it each filtered list. The placeholder written by clearTextToSymbol is then replaced by an
     * empty field with a visible cursor.
     */
    private void initAutoSuggestionSymbol() {
        stockNames = new ArrayList<>();
        autoSuggestionAdapter = new AutoSuggestAdapter(getActivity(), R.layout.view_stock_name);
        autoSuggestionAdapter.setStockNames(stockNames);
        avSearch.setAdapter(autoSuggestionAdapter);
        clearTextToSymbol(false);
        avSearch.setText("");
        avSearch.setCursorVisible(true);
    }

    private void initMenu() {
        // Both how-to lists start empty and are filled only when the how-to keywords arrive after
        // login.
        howtoKeyword = new ArrayList<>();
        howtoElements = new ArrayList<>();
        autoMenuAdapter = new AutoMenuAdapter(getActivity(), R.layout.view_keyword_menu_item);
        autoMenuAdapter.setKeyword(howtoKeyword);
        avMenu.setAdapter(autoMenuAdapter);
        avMenu.setThreshold(0);
        avMenu.setText("a");
    }

    /**
     * Toggles the menu. The keyboard is hidden first and the drop-down is shown 100 ms later on
     * the main thread; isPopupShowing turns true only then, so a second tap within that delay
     * posts another show.
     */
    private void showKeywordDialog() {
        hideSoftKeyboard();
        if (isPopupShowing) {
            avMenu.dismissDropDown();
            isPopupShowing = false;
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    avMenu.showDropDown();
                    isPopupShowing = true;
                }
            }, 100);
        }
    }

    /**
     * Appends each key and its value list to the parallel lists in the same order, then refreshes
     * the adapter. When data is null a negative error code is forwarded to the host, and a
     * non-negative one changes nothing.
     */
    private void setKeywordToMenu(HowtoData howtoData) {
        Timber.i("setKeywordToMenu: " + howtoData.getData());
        if (howtoData.getData() != null) {
            for (KeyValue keyValue : howtoData.getData()) {
                howtoKeyword.add(keyValue.getKey());
                howtoElements.add(keyValue.getValue());
            }
            autoMenuAdapter.setKeyword(howtoKeyword);
            autoMenuAdapter.notifyDataSetChanged();
            avMenu.setText("aa");
            Timber.i("getCount: " + autoMenuAdapter.getCount());
        } else if (howtoData.getErrCode() < 0) {
            sendErrorSignal(howtoData);
        }
    }
    //endregion

    private void initListener() {
        ivMenu.setOnClickListener(onClickListener);
        avSearch.setOnClickListener(onClickListener);
        avSearch.setOnEditorActionListener(onEditorActionListener);
        avSearch.addTextChangedListener(watcher);
        avSearch.setOnItemClickListener(onItemAutoSuggestionClick);
        ivClear.setOnClickListener(onClickListener);
        tvSend.setOnClickListener(onClickListener);
    }

    /**
     * The root view is made focusable and given focus so it receives key events. Only the release
     * of the back key is consumed; the key press and all other keys return false and pass on.
     */
    private void initDetectBackButton() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Timber.i("onKey KEYCODE_BACK");
                    onPressBack();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Back first closes an open menu drop-down. Otherwise it pops one entry when the parent
     * fragment's child back stack holds more than one, and with one or none it tells the host; a
     * parent fragment is required here.
     */
    private void onPressBack() {
        if (avMenu.isPopupShowing()) {
            Timber.i("isPopupShowing");
            avMenu.dismissDropDown();
        } else {
            FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
            int backStackCount = fragmentManager.getBackStackEntryCount();
            Timber.i("onPressBack backStackCount: " + backStackCount);
            if (backStackCount > 1) {
                fragmentManager.popBackStack();
            } else {
                sendBackSignal();
            }
        }
    }

    private void setRecycleView(Bundle savedInstanceState) {
        Timber.d("setRecycleView");
        stockStateDaos = new ArrayList<>();
        // With saved state the manager's restored list replaces the fresh one, so the adapter and
        // manager share a single list object.
        if (savedInstanceState != null) {
            stockStateDaos = stockStateDaosManager.getStockStateDaos();
        }
        BaseItemAnimator animator = new FadeInDownAnimator(new AccelerateDecelerateInterpolator());
        animator.setAddDuration(300L);
        recyclerViewAdapter = new StockDetailRecyclerViewAdapter(stockStateDaos);
        layoutManager = new LinearLayoutManagerWithSmoothScroller(getContext());
        // Stacks from the end so the newest entries sit at the bottom, as in a chat.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setItemAnimator(animator);

        // Runs on every layout pass and gives the adapter the list's current height whenever it is
        // non-zero.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView.getHeight() > 0) {
                    int parentHeight = recyclerView.getHeight();
                    recyclerViewAdapter.setParentHeight(parentHeight);
                }
            }
        });
    }

    /**
     * Stamps the request time and records the keyword, tempKeyword, symbol and full name before
     * choosing a path. A keyword containing GRAPH or a symbol such as "GRAPH PTT" builds a local
     * graph entry 100 ms later with no server call; anything else goes to the server.
     */
    public void updateChat(String keyword, String tempKeyword, String symbol, String stockFullname) {
        String date = DateTimeUtil.getInstance().getSendDataDateTime();
        chatDateTime = new StoreChatDateTime();
        chatDateTime.setRequestDateTime(date);
        storeChatKeyword = new StoreChatKeyword();
        storeChatKeyword.setKeyword(keyword);
        storeChatKeyword.setTempKeyword(tempKeyword);
        storeChatKeyword.setSymbol(symbol);
        storeChatKeyword.setStockFullname(stockFullname);

        if (keyword.contains("GRAPH") || symbol.contains("GRAPH ")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadGraph();
                }
            }, 100);
        } else {
            loadDataFromKeyword();
        }
    }

    /**
     * Appends locally built data, such as a how-to entry, without a request; the symbol fields are
     * blanked, and request and reply times are stamped almost together.
     */
    public void updateChat(StockData stockData, String keyword) {
        String date = DateTimeUtil.getInstance().getSendDataDateTime();
        chatDateTime = new StoreChatDateTime();
        chatDateTime.setRequestDateTime(date);
        storeChatKeyword = new StoreChatKeyword();
        storeChatKeyword.setKeyword(keyword);
        storeChatKeyword.setSymbol("");
        storeChatKeyword.setStockFullname("");
        storeChatKeyword.setKeywordInSymbol("");
        setDataToView(stockData);
    }

    /**
     * Builds the graph entry locally with error code 10, success and an empty Data. reSymbolValue
     * with saving splits "GRAPH PTT" into keywordInSymbol "GRAPH" and symbol "PTT" on the stored
     * record, and the list scrolls only once it holds at least two entries.
     */
    private void loadGraph() {
        String date = DateTimeUtil.getInstance().getSendDataDateTime();
        chatDateTime.setReplyDateTime(date);

        reSymbolValue(storeChatKeyword.getSymbol(), true);
        StockData stockData = new StockData();
        stockData.setErrCode(10);
        stockData.setSuccess(true);
        stockData.setData(new Data());

        StockStateDao stockStateDao = new StockStateDao();
        stockStateDao.setStockData(stockData);
        stockStateDao.setStoreChatDateTime(chatDateTime);
        stockStateDao.setStoreChatKeyword(storeChatKeyword);
        stockStateDaos.add(stockStateDao);
        stockStateDaosManager.setStockStateDaos(stockStateDaos);
        recyclerViewAdapter.setStockStateDaos(stockStateDaos);

        if (stockStateDaos.size() > 1) {
            recyclerView.smoothScrollToPosition(stockStateDaos.size() - 1);
        }
    }

    /**
     * connectServer chooses the request from storeChatKeyword, and onNetworkCallbackListener
     * appends the reply and closes this spinner.
     */
    private void loadDataFromKeyword() {
        showProgressDialog();
        CallServer callServer = CallServer.getInstance();
        Call<StockData> call = connectServer(callServer);
        callServer.callServer(call, onNetworkCallbackListener);
    }

    /**
     * Opens no spinner of its own; its callback closes the one opened by loginApi.
     */
    private void loadHowtoKeyword() {
        CallServer callServer = CallServer.getInstance();
        Call<HowtoData> call = callServer.initDefaultApi().getHowtoKeyword();
        callServer.callServer(call, onHowtoCallbackListener);
    }

    private void loadGreetingMessage() {
        // Requests the greeting only when this member's flag is unset. The flag is written as soon
        // as the request is issued, so the greeting is requested at most once per member whatever
        // the reply, and a fresh chatDateTime gives its reply its own timestamp object.
        if (!isGreetingWasShow()) {
            chatDateTime = new StoreChatDateTime();
            CallServer callServer = CallServer.getInstance();
            Call<StockData> call = callServer.initDefaultApi().getGreeting();
            callServer.callServer(call, onGreetingCallbackListener);
            saveGreetingWasShow();
        }
    }

    /**
     * Reads the flag from the preferences file named by memberId. A NullPointerException, as when
     * getContext() returns null after detach, counts as already shown, so no greeting is
     * requested.
     */
    private boolean isGreetingWasShow() {
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(memberId, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                return sharedPreferences.getBoolean("isGreetingWasShow", false);
            }
            return false;
        } catch (NullPointerException e) {
            return true;
        }
    }

    private void saveGreetingWasShow() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(memberId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isGreetingWasShow", true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    /**
     * Each call creates and shows a new cancellable spinner and replaces the reference in hud.
     */
    private void showProgressDialog() {
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(true)
                .show();
    }

    private void dissmissProgressDialog() {
        if (hud != null) {
            hud.dismiss();
        }
    }

    //region ===> Connect Server <===
    private Call connectServer(CallServer callServer) {
        // Chooses the endpoint from the stored keyword and symbol; the first matching test wins,
        // so the order matters. A non-null tempKeyword asks for news; NEWS, CALENDAR and
        // KSRESEARCH each reset the stored keyword to that word plus a space; SET joins keyword
        // and symbol; anything else asks for stock detail by symbol.
        String keyword = storeChatKeyword.getKeyword();
        String tempKeyword = storeChatKeyword.getTempKeyword();
        String symbol = storeChatKeyword.getSymbol();

        Timber.i(String.format("keyword1: %1$s, symbol1: %2$s ", keyword, symbol));
        Timber.i(String.format("keyword2: %1$s, symbol2: %2$s ", keyword.length(), symbol.length()));

        Call<StockData> call = null;
        if (keyword.contains("TOPGAINER / TOPLOSER") || symbol.contains("TOPGAINER") || symbol.contains("TOPLOSER")) {
            storeChatKeyword.setKeywordInSymbol("");
            call = callServer.initDefaultApi().getTopGL();
        } else if (tempKeyword != null) {
            symbol = reSymbolValue(symbol, true);
            call = callServer.initDefaultApi().getNews(symbol);
        } else if (keyword.contains("NEWS") || symbol.contains("NEWS ")) {
            symbol = reSymbolValue(symbol, true);
            storeChatKeyword.setKeyword("NEWS ");
            call = callServer.initDefaultApi().getNews(symbol);
        } else if (keyword.contains("CALENDAR") || symbol.contains("CALENDAR ")) {
            symbol = reSymbolValue(symbol, true);
            storeChatKeyword.setKeyword("CALENDAR ");
            call = callServer.initDefaultApi().getCalendar(symbol);
        } else if (keyword.contains("KSRESEARCH") || symbol.contains("KSRESEARCH ")) {
            symbol = reSymbolValue(symbol, true);
            storeChatKeyword.setKeyword("KSRESEARCH ");
            call = callServer.initDefaultApi().getResearch(symbol);
        } else if (keyword.contains("SET") || (symbol.contains("SET") && symbol.length() > 1)) {
            storeChatKeyword.setKeyword(keyword.replace(" ", ""));
            storeChatKeyword.setKeywordInSymbol("");
            String param = (keyword + symbol).replace(" ", "");
            Timber.i(String.format("param: %1$s, lng: %2$d ", param, param.length()));
            call = callServer.initDefaultApi().getStockDetail(param);
        } else {
            // Plain lookup, e.g. no keyword and symbol "PTT" asks for the detail of "PTT" with
            // keywordInSymbol blanked.
            storeChatKeyword.setKeywordInSymbol("");
            call = callServer.initDefaultApi().getStockDetail(symbol);
        }
        return call;
    }

    /**
     * Splits a "KEYWORD SYMBOL" value on spaces and keeps only the first two tokens. "NEWS PTT"
     * returns "PTT" and, with isSave, stores "NEWS" as keywordInSymbol and "PTT" as symbol. A
     * leading space, as in " PTT", gives an empty keywordInSymbol. Trailing spaces are dropped
     * and repeated spaces count as one, so "PTT " returns "PTT". A value without a space is
     * returned unchanged.
     */
    private String reSymbolValue(String symbol, boolean isSave) {
        symbol = symbol.replaceAll(" +$", "");
        if (symbol.contains(" ")) {
            String keyword = symbol.split(" +")[0];
            symbol= symbol.split(" +")[1];
            if (isSave) {
                storeChatKeyword.setKeywordInSymbol(keyword);
                storeChatKeyword.setSymbol(symbol);
            }
        } else {
            // Without a space the symbol is kept and only a missing keywordInSymbol is filled with
            // an empty string; an existing value is left as it is.
            if (isSave && storeChatKeyword != null && storeChatKeyword.getKeywordInSymbol() == null) {
                storeChatKeyword.setKeywordInSymbol("");
            }
        }
        return symbol;
    }
    //endregion

    //region ===> Set Data to View <===
    private void setDataToView(StockData stockData) {
        // A negative error code goes to the host as an error signal and nothing is appended. Any
        // other reply is stamped with the reply time and appended with the current keyword record;
        // with two entries already, the list scrolls to index 2.
        if (stockData.isErrCode() < 0) {
            sendErrorSignal(stockData);
        } else {
            String date = DateTimeUtil.getInstance().getSendDataDateTime();
            chatDateTime.setReplyDateTime(date);
            StockStateDao stockStateDao = new StockStateDao();
            stockStateDao.setStockData(stockData);
            stockStateDao.setStoreChatDateTime(chatDateTime);
            stockStateDao.setStoreChatKeyword(storeChatKeyword);
            stockStateDaos.add(stockStateDao);
            stockStateDaosManager.setStockStateDaos(stockStateDaos);
            recyclerViewAdapter.setStockStateDaos(stockStateDaos);
            if (stockStateDaos.size() > 1) {
                recyclerView.smoothScrollToPosition(stockStateDaos.size() - 1);
            }
        }
    }

    private void setDataToView(String errorMessage) {
        // Appends an entry whose data carries only the message, used for the offline text, and
        // stamps and stores it exactly like a server reply.
        StockData stockData = new StockData();
        stockData.setMessage(errorMessage);
        String date = DateTimeUtil.getInstance().getSendDataDateTime();
        chatDateTime.setReplyDateTime(date);
        StockStateDao stockStateDao = new StockStateDao();
        stockStateDao.setStockData(stockData);
        stockStateDao.setStoreChatDateTime(chatDateTime);
        stockStateDao.setStoreChatKeyword(storeChatKeyword);
        stockStateDaos.add(stockStateDao);
        stockStateDaosManager.setStockStateDaos(stockStateDaos);
        recyclerViewAdapter.setStockStateDaos(stockStateDaos);
        if (stockStateDaos.size() > 1) {
            recyclerView.smoothScrollToPosition(stockStateDaos.size() - 1);
        }
    }
    //endregion

    //region ===> UTILITIES <===
    //region ===> Input Method Manager <===
    private void hideSoftKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void showSoftKeyboard() {
        // toggleSoftInput switches the keyboard's state, so it hides a keyboard that is already
        // showing.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    //endregion

    private void sendHowtoData() {
        // howtoPosition must be a valid index into both parallel lists. The values are copied into
        // a new list, and error code 10 with success lets setDataToView append the entry instead
        // of reporting an error.
        String keyword = howtoKeyword.get(howtoPosition);
        List<Value> values = new ArrayList<>();
        values.addAll(howtoElements.get(howtoPosition));
        StoreHowto storeHowto = new StoreHowto();
        storeHowto.setHowtoKeyword(keyword);
        storeHowto.setHowtoValues(values);
        StockData stockData = new StockData();
        stockData.setErrCode(10);
        stockData.setSuccess(true);
        Data data = new Data();
        data.setStoreHowto(storeHowto);
        stockData.setData(data);
        updateChat(stockData, keyword);
    }

    private void showAutoSuggestionStockList(CharSequence charSequence) {
        Timber.i("showAutoSuggestionStockList: " + charSequence);
        // Empty text leaves the previous suggestions in place; otherwise the database is filtered
        // by the chosen keyword and the typed text, and both stockNames and the adapter get the
        // result.
        if (charSequence.length() > 0) {
            List<StockName> filterStockNames = DbUtil.getInstance().filterSymbolForKeywordCondition(database, keywordWithoutSymbol, charSequence.toString());
            stockNames.clear();
            stockNames.addAll(filterStockNames);
            autoSuggestionAdapter.setStockNames(filterStockNames);
        }
    }
    //endregion

    //region ===> ONCLICK <===
    private void doSymbolUpperCase() {
        // Asks the keyboard for capitals; sendToServer uppercases the text either way.
        avSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);    //upper
    }

    private void doSymbolNormalCase() {
        avSearch.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void sendToServer() {
        hideSoftKeyboard();

        // A how-to send ignores the fields and appends the stored how-to entry locally.
        if (!isHowto) {

            // Both texts are uppercased, so every keyword and symbol test below compares capitals.
            String keyword = tvKeyword.getText().toString().toUpperCase();
            String symbol = avSearch.getText().toString().toUpperCase();
            Timber.i("sendToServer1: " + symbol);
            // Proceeds only when the field holds neither the placeholder text nor only spaces.
            if (!symbol.contains(getString(R.string.symbol).toUpperCase()) && symbol.trim().length() != 0) {
                // " PTT" gives "PTT". "NEWS PTT", where NEWS is in R.array.keywords, stays "NEWS
                // PTT". "PTT X" keeps only "PTT". Any token past the second is dropped, and
                // repeated spaces count as one.
                String[] split = symbol.split(" +");
                if (split.length >= 2 && split[0].equals("")) {
                    symbol = split[1];
                } else if (split.length >= 2 && hasKeywordList(split[0])) {
                    symbol = split[0] + " " + split[1];
                } else if (split.length >= 2) {
                    symbol = split[0];
                }

                // A full name is looked up only for calendar requests: either CALENDAR is the
                // shown keyword and the symbol is bare, or the symbol was typed as "CALENDAR PTT"
                // and "PTT" is looked up.
                String stockFullname = null;
                if (keyword.contains("CALENDAR")) {
                    stockFullname = DbUtil.getInstance().getStockFullname(database, symbol);
                }

                if (symbol.contains("CALENDAR")) {
                    String symbolNoCalendar = symbol.replace("CALENDAR ","");
                    stockFullname = DbUtil.getInstance().getStockFullname(database, symbolNoCalendar);
                }

                String tempKeyword = null;
                // An unknown single word with no keyword is sent as news: "XYZ" missing from
                // stockList gets tempKeyword "NEWS ".
                if (!isSymbolInDb(symbol) && !symbol.contains(" ") && keyword.trim().equals("")) {         //symbol not in db
                    tempKeyword = "NEWS ";
                }

                Timber.i(String.format("keyword: %1$s, symbol: %2$s, stockFullname: %3$s", keyword, symbol, stockFullname));
                Timber.i("sendToServer2: " + symbol);
                updateChat(keyword, tempKeyword, symbol, stockFullname);
            } else if (keyword.contains("SET") || keyword.contains("TOPGAINER / TOPLOSER")) {
                updateChat(keyword, null, symbol, null);
            }
        } else {
            sendHowtoData();
        }
        // Every send ends by clearing keyword and field, hiding the cursor and clearing
        // isShowCursor.
        clearKeywordSymbol(false, false);
    }

    private boolean hasKeywordList(String keyword) {
        // Case-insensitive match against the keywords string array resource.
        String[] keywordList = getContext().getResources().getStringArray(R.array.keywords);
        for (int i = 0; i < keywordList.length; i++) {
            if (keyword.equalsIgnoreCase(keywordList[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isSymbolInDb(String symbol) {
        // Scans stockList rather than the database, comparing each element's "Name" exactly and
        // case-sensitively; an element that fails to read is logged and skipped, and an empty
        // symbol is never found.
        if (symbol.length() > 0) {
            for (int i = 0; i < stockList.length(); i++) {
                try {
                    if (stockList.getJSONObject(i).get("Name").toString().equals(symbol)) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void highlightSymbol(boolean show) {
        // Writes the placeholder and selects all of it with the cursor hidden, so the first typed
        // character replaces it. Input type goes to normal before the write and back to capitals
        // after; with show the field takes focus and the keyboard toggles, otherwise the keyboard
        // is hidden.
        doSymbolNormalCase();
        String symbol = getString(R.string.symbol);
        avSearch.setText(symbol);
        avSearch.setSelection(0, symbol.length());
        avSearch.setCursorVisible(false);
        if (show) {
            avSearch.setFocusableInTouchMode(true);
            avSearch.requestFocus();
            showSoftKeyboard();
        } else {
            hideSoftKeyboard();
        }
        doSymbolUpperCase();
    }

    private void clearKeywordSymbol(boolean showCursor, boolean isShowCursor) {
        // showCursor applies to the field now, while isShowCursor is kept for the next tap; these
        // setText calls also pass through the text watcher.
        tvKeyword.setText("");
        avSearch.setText("");
        avSearch.setCursorVisible(showCursor);
        this.isShowCursor = isShowCursor;
    }

    private void clearTextToSymbol(boolean showKeyboard) {
        tvKeyword.setText("");
        highlightSymbol(showKeyboard);
    }
    //endregion

    //region ===> list data <===
    private AdapterView.OnItemClickListener onItemAutoSuggestionClick = new AdapterView.OnItemClickListener() {
        // Picking a suggestion sends at once: the field already holds the chosen text, and the
        // watcher skipped filtering while that text was inserted.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            sendToServer();
        }
    };

    private void getStockList(String stockList) {
        // On a parse failure the error is logged and stockList keeps its previous value, which is
        // null on first creation.
        try {
            this.stockList = new JSONArray(stockList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region ===> Platform callback (SEND OUT CallToAction) <===
    private void sendBackSignal() {
        if (mListener != null) {
            mListener.OnCallToActon(OnCallToActonListener.ActionType.BACK, null);
        }
    }

    private void sendErrorSignal(StockData stockData) {
        // Serializes the whole response with Gson and passes it under "jsonError" with the ERROR
        // action.
        if (mListener != null) {
            String jsonError = new Gson().toJson(stockData);
            Map<String, String> params = new HashMap<>();
            params.put("jsonError", jsonError);
            Timber.i("sendErrorSignal jsonError: " + jsonError);
            Timber.i("sendErrorSignal params: " + params);
            mListener.OnCallToActon(OnCallToActonListener.ActionType.ERROR, params);
        }
    }

    private void sendErrorSignal(HowtoData howtoData) {
        // Same as the StockData form, for a how-to response.
        if (mListener != null) {
            String jsonError = new Gson().toJson(howtoData);
            Map<String, String> params = new HashMap<>();
            params.put("jsonError", jsonError);
            Timber.i("sendErrorSignal jsonError: " + jsonError);
            Timber.i("sendErrorSignal params: " + params);
            mListener.OnCallToActon(OnCallToActonListener.ActionType.ERROR, params);
        }
    }
//endregion

    //region ===> listener <===
    private OnNetworkDefaultCallbackListener onLoginCallbackListener = new OnNetworkDefaultCallbackListener<StockData>() {
        @Override
        public void onSuccess(StockData authData) {
            // How-to keywords and the greeting are loaded only after login succeeds. The spinner
            // opened by loginApi is dismissed when the how-to or greeting call finishes, or when
            // the login fails.
            loadHowtoKeyword();
            loadGreetingMessage();
        }

        @Override
        public void onPageNotFound(String errorString) {
            // A missing page is handled exactly like a failure.
            onFailure(errorString);
        }

        @Override
        public void onFailure(String error) {
            // Without a login neither call follows: the spinner closes here and the offline
            // message shows.
            dissmissProgressDialog();
            if (isAdded()) setDataToView(getString(R.string.error_offline_text));
        }

        @Override
        public void onFinishConnection() {
        }
    };

    private OnNetworkDefaultCallbackListener onHowtoCallbackListener = new OnNetworkDefaultCallbackListener<HowtoData>() {
        // A how-to reply fills the menu; failures and missing pages are only logged, leaving the
        // menu empty, and onFinishConnection closes the spinner from loginApi.
        @Override
        public void onSuccess(HowtoData data) {
            Timber.i("onSuccess daoList: " + data);
            if (data != null) {
                setKeywordToMenu(data);
            }
        }

        @Override
        public void onPageNotFound(String errorString) {
            Timber.w("onPageNotFound");
        }

        @Override
        public void onFailure(final String error) {
            Timber.e("onFailure: " + error);
        }

        @Override
        public void onFinishConnection() {
            Timber.v("onFinishConnection");
            dissmissProgressDialog();
        }
    };

    private OnNetworkDefaultCallbackListener onNetworkCallbackListener = new OnNetworkDefaultCallbackListener<StockData>() {
        @Override
        public void onSuccess(final StockData stockData) {
            // Replies to keyword requests are appended; a failure appends the offline message only
            // while the fragment is still added, since getString needs it, and a missing page is
            // only logged.
            Timber.i("onSuccess daoList: " + stockData);
            if (stockData != null) {
                setDataToView(stockData);
            }
        }

        @Override
        public void onPageNotFound(String errorString) {
            Timber.w("onPageNotFound");
        }

        @Override
        public void onFailure(final String error) {
            Timber.e("onFailure: " + error);
            if (isAdded()) setDataToView(getString(R.string.error_offline_text));
        }

        @Override
        public void onFinishConnection() {
            Timber.v("onFinishConnection isShowCursor: " + isShowCursor);
            // Lets the next tap on the search field show the cursor instead of reselecting the
            // placeholder.
            isShowCursor = true;
            dissmissProgressDialog();
        }
    };

    private OnNetworkDefaultCallbackListener onGreetingCallbackListener = new OnNetworkDefaultCallbackListener<StockData>() {
        @Override
        public void onSuccess(final StockData stockData) {
            // Greeting replies are appended like keyword replies, without touching isShowCursor.
            Timber.i("onSuccess daoList: " + stockData);
            if (stockData != null) {
                setDataToView(stockData);
            }
        }

        @Override
        public void onPageNotFound(String errorString) {
            Timber.w("onPageNotFound");
        }

        @Override
        public void onFailure(final String error) {
            Timber.e("onFailure: " + error);
            if (isAdded()) setDataToView(getString(R.string.error_offline_text));
        }

        @Override
        public void onFinishConnection() {
            Timber.v("onFinishConnection");
            dissmissProgressDialog();
        }
    };
    //endregion

    //region ===> findView by ID <===
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivMenu) {
                showKeywordDialog();
            } else if (id == R.id.ivClear) {
                onClickClearButton();
            } else if (id == R.id.tvSend) {
                sendToServer();
            } else if (id == R.id.avSearch) {
                Timber.i("isShowCursor: " + isShowCursor);
                clickAvSearch();
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, including setText calls made by this class. The whole text
            // must equal a how-to keyword ignoring case, so any longer or shorter text turns
            // isHowto off.
            int position = positionOfHowtoKeyword(String.valueOf(s));
            if (position != -1) {
                isHowto = true;
                howtoPosition = position;
            } else {
                isHowto = false;
            }
            Timber.i("onTextChanged isHowto:" + isHowto);
            Timber.i("onTextChanged howtoPosition:" + howtoPosition);
            // Text inserted by choosing a suggestion does not start a new filter.
            if (!avSearch.isPerformingCompletion()) {
                showAutoSuggestionStockList(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's send action sends and is consumed; other actions return false
            // and keep their default handling.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                Timber.w("onEditorAction");
                sendToServer();
                handled = true;
            }
            return handled;
        }
    };
    //endregion
}
