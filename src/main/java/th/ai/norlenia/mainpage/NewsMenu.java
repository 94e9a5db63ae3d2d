/*
 * Fragment with three tabs: a research page drawn in a WebView from a bundled HTML asset, a grid
 * of news sources fetched from the server, and an embedded favourites fragment. init() reads the
 * saved login data, binds the views, configures the WebView and then requests the source list;
 * once that list arrives the grid is built and the research tab is clicked in code, so research
 * becomes the first visible tab. The page's JavaScript calls back into this fragment through the
 * methods it exposes, which either load JSON and push it back into the page, or check the user's
 * rights before opening a screen or an upgrade dialog. Stock PDFs take a token request, a server
 * render URL, a download to app storage and then an external viewer.
 */
package th.ai.norlenia.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.MenuAdapter;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;
import th.ai.norlenia.ctrl.model.NewsSourceType;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.ks_snapshot.presentation.KSSnapshotActivity;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.more.KSMyProfile;
import th.ai.norlenia.mainpage.news.NewsDetail;
import th.ai.norlenia.mainpage.news.NewsLanding;
import th.ai.norlenia.mainpage.news.NewsList;

/**
 * Also serves as the click listener for the tab buttons and the grid, and its annotated public
 * methods are the JavaScript bridge for the research page.
 */
public class NewsMenu extends BaseFragment {
    private GridView newsList;
    private ImageButton menuSearch;
    private ImageButton btnBack;
    private FragmentActivity fragmentAct;
    /**
     * Element 0 is a locally built "All" entry, and server items follow from index 1, so this
     * array is one longer than the server's list.
     */
    private NewsSourceType[] newsSourceTypeList;
    /**
     * Built in step with newsSourceTypeList, one entry per index, with ids starting at 1.
     * onItemClick looks entries up by grid position and branches on the id.
     */
    private List<MenuModel> menuDataList = new ArrayList<>();
    private LoginDataModel loginData;
    private LinearLayout ksecHeader;
    private TextView headerText;
    /**
     * Holds the favourites fragment created on the latest favourites-tab click, and the edit
     * button forwards its clicks to it.
     */
    private Fragment fragment;

    static final String TAG = "NewsMenu";
    private Button favorite;
    private Button research;
    private Button stockNews;
    private FrameLayout favoritePage;
    private Button menuEdit;
    private boolean isActiveResearch = false;
    /**
     * Tracks only the edit button's label (Edit or Done) and is not read back from the favourites
     * fragment.
     */
    private boolean isEditFavourite = false;

    /* KSEC Feature*/
    private WebView ksecLanding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup _parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, _parent, savedInstanceState);
        // The inflated root is stored in the shared view field because initElement looks up every
        // child view through it.
        this.view = inflater.inflate(R.layout.mkt_screen_news_main, _parent, false);

        this.init();

        return this.view;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);

        // Both casts run on the same activity, and either failure is rethrown with a message
        // naming the required interface.
        try {
            this.fragmentAct = (FragmentActivity) _activity;
            this.activityCallback = (BaseActivityListener) _activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(_activity.toString() + " must implement BaseActivityListener");
        }
    }

    @Override
    protected void init() {
        this.api = new Api(this.getActivity());
        this.handler = new Handler();
        this.prefs = this.getActivity().getSharedPreferences(this.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // The stored login JSON is parsed once here, and the bridge's rights checks read it later.
        this.loginData = gson.fromJson(this.prefs.getString("loginData", ""), LoginDataModel.class);

        this.initElement();
        this.initElementListener();
        webConfig();
        this.switchHeader();

        this.process();
    }

    protected void initElement() {
        this.newsList = this.view.findViewById(R.id.newsList);
        this.menuSearch = this.view.findViewById(R.id.menuSearch);
        this.btnBack = this.view.findViewById(R.id.btnBack);
        this.ksecHeader = this.view.findViewById(R.id.ksec_header);
        this.headerText = this.view.findViewById(R.id.header_txt);
        this.research = this.view.findViewById(R.id.btnTabResearch);
        this.stockNews = this.view.findViewById(R.id.btnTabStockNews);
        this.favorite = this.view.findViewById(R.id.btnTabFavorite);

        this.ksecLanding = this.view.findViewById(R.id.ksec_landing_page);

        this.favoritePage = this.view.findViewById(R.id.favorite_page);
        this.menuEdit = this.view.findViewById(R.id.menuEdit);

        // The back button stays hidden on this screen, although its click listener is still wired
        // below.
        this.btnBack.setVisibility(View.GONE);
    }

    protected void initElementListener() {
        this.btnBack.setOnClickListener(this);
        this.menuSearch.setOnClickListener(this);

        this.research.setOnClickListener(this);
        this.favorite.setOnClickListener(this);
        this.stockNews.setOnClickListener(this);
        this.newsList.setOnItemClickListener(this);

        this.menuEdit.setOnClickListener(this);
    }

    /**
     * Shows the tab bar header in place of the plain title text.
     */
    private void switchHeader() {
        this.ksecHeader.setVisibility(View.VISIBLE);
        this.headerText.setVisibility(View.GONE);
    }

    @Override
    protected void process() {
        api.getNewsSourceTypeList(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, "callback() called with url = [" + url + "], object = [" + object + "], status = [" + status + "]");

                if (status.getCode() == 200) {
                    try {
                        if (postCallback(object) == 0 && object.getBoolean("success")) {
                            getNewsSourceTypeCallback(object);
                            buildUI();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void getNewsSourceTypeCallback(JSONObject _result)throws JSONException{
        // A missing "items" array or any missing field below throws JSONException, which process()
        // catches, so buildUI is never reached.
        JSONArray array = _result.getJSONArray("items");
        // Example: three server items give an array of four, with "All" at index 0 and the server
        // items at indexes 1 to 3.
        this.newsSourceTypeList = new NewsSourceType[array.length() + 1];
        this.newsSourceTypeList[0] = new NewsSourceType();
        this.newsSourceTypeList[0].setType("");
        this.newsSourceTypeList[0].setDetail("All");
        this.newsSourceTypeList[0].setDescription("All");
        this.newsSourceTypeList[0].setImgPath("news-all@2x.png");

        for(int i = 0;i < array.length();i++) {
            this.newsSourceTypeList[i + 1] = new NewsSourceType();
            this.newsSourceTypeList[i + 1].setType(array.getJSONObject(i).getString("Type"));
            this.newsSourceTypeList[i + 1].setDetail(array.getJSONObject(i).getString("Detail"));
            this.newsSourceTypeList[i + 1].setDescription(array.getJSONObject(i).getString("Description"));
            this.newsSourceTypeList[i + 1].setImgPath(array.getJSONObject(i).getString("IconName"));

            Log.d(TAG, "getNewsSourceTypeCallback() called with: result = [" + array.getJSONObject(i).getString("Type") + "]");

        }
    }

    private void buildUI() {
        // The adapter is cleared before the model list is replaced, so the grid never reads a list
        // that is being rebuilt.
        this.newsList.setAdapter(null);
        this.menuDataList = new ArrayList<>();
        for(int i = 0; i < this.newsSourceTypeList.length; i++) {
            // The id is the index plus one, so a four-entry array gives ids 1 to 4 and "All"
            // always gets id 1.
            this.menuDataList.add(new MenuModel(i + 1, this.newsSourceTypeList[i].getDescription(), this.newsSourceTypeList[i].getImgPath()));
        }
        MenuAdapter adapter = new MenuAdapter(
                this.getActivity(),
                R.layout.mkt_rows_menu_grid_news_menu,
                this.menuDataList,
                BrokeConfig.newsIcon);

        this.newsList.setAdapter(adapter);
        this.newsList.setOnItemClickListener(this);
        // Runs only after the source list has loaded, which is what brings up the default tab.
        performItemClickEachBroker();
    }

    private void performItemClickEachBroker() {
        // performClick goes through onClick, so the research tab's analytics, styling, view switch
        // and page load all run as if the user had tapped it.
        research.performClick();
    }

    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            case R.id.btnTabStockNews:
                flurry.eventSender("click feed news", 2);
                MixPanelUtil.getInstance().sendInfo(getContext(), "News");
                ksecHeaderStyleToggle(1);
                switchMainView(1);
                break;
            case R.id.btnTabFavorite:
                flurry.eventSender("click feed favorite", 2);
                MixPanelUtil.getInstance().sendInfo(getContext(), "Market");
                ksecHeaderStyleToggle(2);
                switchMainView(2);
                // A new favourites fragment is made on every tap and swapped into the container
                // without a back-stack entry, so Back does not undo a tab switch.
                fragment = new FavouriteMenu();
                Bundle bundle = new Bundle();
                // Tells the embedded fragment not to draw its own header, because this screen
                // already shows one.
                bundle.putBoolean("isShowHeader", false);
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.favorite_page, fragment).commit();
                break;
            case R.id.btnTabResearch:
                flurry.eventSender("click feed research", 2);
                MixPanelUtil.getInstance().sendInfo(getContext(), "Research");
                ksecHeaderStyleToggle(0);
                switchMainView(0);
                setWebViewCookies(ksecLanding);
                loadAndOpenKSResearchLandingWebview(ksecLanding);
                break;
            case R.id.menuEdit :
                ((FavouriteMenu) this.fragment).performEditClick();
                // The label flips after the call is forwarded: Edit becomes Done and Done becomes
                // Edit.
                if (isEditFavourite) {
                    menuEdit.setText(getString(R.string.edit));
                    isEditFavourite = false;
                } else {
                    isEditFavourite = true;
                    menuEdit.setText(getString(R.string.done));
                }
                break;
            case R.id.menuSearch:
                activityCallback.addPage(new StockSearch());
                break;
            case R.id.btnBack:
                this.getFragmentManager().popBackStack();
                break;
        }
    }

    private void loadAndOpenKSResearchLandingWebview(WebView webView) {
        try {
            // The server base URL travels as a query parameter, so it is percent-encoded first:
            // ':' becomes %3A and '/' becomes %2F, which keeps its own separators out of this URL.
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run.
            ksecLanding.loadUrl("file:///android_asset/news_landing_ksec/index.html?url=" + URLEncoder.encode(Api.BASE_URL_CTRL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setBtnColor(Button button, boolean status) {
        // true applies the active tab drawable and colour, and false applies the default ones.
        if (status) {
            button.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_active));
            button.setTextColor(getResources().getColor(R.color.topbar01));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.mkt_tab_button_default));
            button.setTextColor(getResources().getColor(R.color.topbartext01));
        }
    }

    private void ksecHeaderStyleToggle(int index) {
        // Exactly one of the three tab buttons is styled active. Any other index leaves all three
        // as they were.
        switch (index) {
            case 0:
                setBtnColor(research, true);
                setBtnColor(stockNews, false);
                setBtnColor(favorite, false);
                break;
            case 1:
                setBtnColor(research, false);
                setBtnColor(stockNews, true);
                setBtnColor(favorite, false);
                break;
            case 2:
                setBtnColor(research, false);
                setBtnColor(stockNews, false);
                setBtnColor(favorite, true);
                break;
            default:
                break;
        }
    }

    private void flurryKSECSender(boolean isResearch, String data) {
        // Research events carry their label under "content", and news events carry it under
        // "type".
        Map<String, String> flurryParam = new HashMap<>();
        if (isResearch){
            flurryParam.put("content", data);
            flurry.eventSender("click feed research", flurryParam, 2);
        } else {
            flurryParam.put("type", data);
            flurry.eventSender("click feed news", flurryParam, 2);
        }
    }

    private void switchMainView(int index) {
        // Shows one of the three content areas and hides the other two. The edit button is shown
        // only with favourites, and any other index changes nothing.
        switch (index) {
            case 0:
                ksecLanding.setVisibility(View.VISIBLE);
                newsList.setVisibility(View.GONE);
                favoritePage.setVisibility(View.GONE);
                menuEdit.setVisibility(View.GONE);
                break;
            case 1:
                ksecLanding.setVisibility(View.GONE);
                newsList.setVisibility(View.VISIBLE);
                favoritePage.setVisibility(View.GONE);
                menuEdit.setVisibility(View.GONE);
                break;
            case 2:
                ksecLanding.setVisibility(View.GONE);
                newsList.setVisibility(View.GONE);
                favoritePage.setVisibility(View.VISIBLE);
                menuEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {

        // The title match is checked before the id, so an entry with that title opens its landing
        // screen whatever its position.
        if (this.menuDataList.get(_position).getTitle().equals("SCBS Research")) {
            Intent intent = new Intent(this.getActivity(), NewsLanding.class);
            this.getActivity().startActivityForResult(intent, 100);
            return;
        }

        // Each id n opens the list for newsSourceTypeList[n - 1]; for example, id 3 reads index 2.
        // Ids above 6 do nothing.
        switch (this.menuDataList.get(_position).getId()) {
            case 1: {
                flurryKSECSender(false, "all");
                flurry.eventSender("Click_All_News");
                Intent intent = new Intent(this.getActivity(), NewsList.class);
                intent.putExtra("ctrl", 0);
                intent.putExtra("type", this.newsSourceTypeList[0].getType());
                // Started through the host activity, so the result for request code 100 goes to
                // the activity's onActivityResult and not this fragment's.
                this.getActivity().startActivityForResult(intent, 100);
            }
            break;
            case 2: {
                flurryKSECSender(false, "info quest");
                flurry.eventSender("Click_Facebook_News");
                Intent intent = new Intent(this.getActivity(), NewsList.class);
                intent.putExtra("ctrl", 0);
                intent.putExtra("type", this.newsSourceTypeList[1].getType());
                this.getActivity().startActivityForResult(intent, 100);
            }
            break;
            case 3: {
                flurryKSECSender(false, "facebook");
                flurry.eventSender("Click_Rss_News");
                Intent intent = new Intent(this.getActivity(), NewsList.class);
                intent.putExtra("ctrl", 0);
                intent.putExtra("type", this.newsSourceTypeList[2].getType());
                this.getActivity().startActivityForResult(intent, 100);
            }
            break;
            case 4: {
                flurryKSECSender(false, "set");
                flurry.eventSender("Click_Settrade");
                Intent intent = new Intent(this.getActivity(), NewsList.class);
                intent.putExtra("ctrl", 0);
                intent.putExtra("type", this.newsSourceTypeList[3].getType());
                this.getActivity().startActivityForResult(intent, 100);
            }
            break;
            case 5: {
                flurry.eventSender("Click_Webboard");
                Intent intent = new Intent(this.getActivity(), NewsList.class);
                intent.putExtra("ctrl", 0);
                intent.putExtra("type", this.newsSourceTypeList[4].getType());
                this.getActivity().startActivityForResult(intent, 100);
            }
            break;
            case 6: {
                Intent intent = new Intent(this.getActivity(), NewsList.class);
                intent.putExtra("ctrl", 0);
                intent.putExtra("type", this.newsSourceTypeList[5].getType());
                this.getActivity().startActivityForResult(intent, 100);
            }
            break;
        }
    }

    /* Web-Config */
    class MyWebViewClient extends WebViewClient {
        /**
         * Returning false keeps the navigation inside the WebView. Any other URL is handed to an
         * outside app, and returning true stops the WebView from loading it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isLandingUrl(url)) {
                return false;
            }
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // If no installed app handles the URL, it is only logged and the page stays where
                // it is.
                Log.w(TAG, "No activity for " + url);
            }
            return true;
        }

        /**
         * A file URL passes only inside /android_asset/ and only without "..". Any other URL must
         * match the base URL's scheme and host, case-insensitively, and its port exactly. A URL
         * with no port written gets -1, so the same host with ":443" written out does not match a
         * base that leaves the port off.
         */
        private boolean isLandingUrl(String url) {
            if (url == null) {
                return false;
            }
            Uri target = Uri.parse(url);
            String path = target.getPath();
            if ("file".equalsIgnoreCase(target.getScheme())) {
                return path != null && path.startsWith("/android_asset/") && !path.contains("..");
            }
            Uri base = Uri.parse(Api.BASE_URL_CTRL);
            return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getPort() == target.getPort();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w("Receive error", errorCode + "-" + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.w("Console Msg", consoleMessage.sourceId() + ", " + consoleMessage.message() + ", " + consoleMessage.lineNumber() + ", " + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    protected void webConfig() {
        WebSettings webSettings = ksecLanding.getSettings();

        // Exposes this fragment to page scripts as the object "android", so each
        // @JavascriptInterface method below can be called from the page. The WebView calls them on
        // a background thread, not the main thread.
        ksecLanding.addJavascriptInterface(this, "android");
        ksecLanding.setWebViewClient(new MyWebViewClient());
        ksecLanding.setWebChromeClient(new MyWebChromeClient());

        // JavaScript must be on both for the page to run and for the bridge to be reachable.
        webSettings.setJavaScriptEnabled(true);
        // File access lets the page load from the bundled asset path, while universal access keeps
        // file-origin scripts from reading other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setSupportZoom(true);

        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Skips the HTTP cache, so every load fetches fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
    }

    @JavascriptInterface
    public void KS_feedLandingPageClick(String _title) throws JSONException {
        JSONObject object = new JSONObject(_title);
        Log.d("Key", object.getString("key"));
        flurryKSECSender(true, object.getString("title"));
        MixPanelUtil.getInstance().sendResearchClick(getContext(), object.getString("title"));
        Intent intent = new Intent(this.getActivity(), NewsList.class);
        intent.putExtra("from_ksec_land", true);
        intent.putExtra("type", "kip");
        intent.putExtra("accesskey", object.getString("key"));
        intent.putExtra("title", object.getString("title"));
        // Started from the fragment, so request code 100 returns to this fragment.
        this.startActivityForResult(intent, 100);
    }

    /**
     * Eligible only if the login rights have a "BrokerResearch" entry whose days-to-expiry is
     * above zero. An entry showing 0 days, or no entry, gives false.
     */
    protected boolean checkResearchRightList() {
        boolean isEligible = false;
        HashMap<String, VirtualRightListModel> rightList = loginData.getVirtualRightList();

        if (rightList.containsKey("BrokerResearch")) {
            VirtualRightListModel BrokerResearch = rightList.get("BrokerResearch");
            if (BrokerResearch.getDayExpire() > 0) {
                isEligible = true;
            }
        }

        return isEligible;
    }

    /**
     * True only for the nine listed right-group values, and every other group falls to false.
     */
    protected boolean checkSnapshotPermission() {
        boolean flag = false;
        loginData.getVirtualRightList();
        int rg = loginData.getRightGroup();

        switch (rg) {
            case 12:
            case 13:
            case 14:
            case 22:
            case 23:
            case 24:
            case 32:
            case 33:
            case 34:
                flag = true;
                break;

            default:
                flag = false;
        }

        return flag;
    }

    @JavascriptInterface
    public void KS_OpenKSSnapshot() {
        // Both the research right and the snapshot permission must pass, and failing either one
        // shows the same upgrade dialog.
        if (checkResearchRightList()) {
            if (checkSnapshotPermission()) {
                MixPanelUtil.getInstance().sendResearchClick(getContext(), "Snapshot");
                Intent intent = new Intent(this.getActivity(), KSSnapshotActivity.class);
                // Started with no request code, so the snapshot screen returns no result here.
                this.getActivity().startActivity(intent);
            } else {
                showUpgradeDialogKS();
            }
        } else {
            showUpgradeDialogKS();
        }
    }

    @JavascriptInterface
    public void KSLoadDailyPicks2() {
        api.ksecLoadDailyPicks2(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    ksecLanding.loadUrl("javascript:receivedLoadDailyPicks2(" + object + ")");
                }
            }
        });
    }

    @JavascriptInterface
    public void KSLoadFeedNews() {
        api.KSLoadFeedNews(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    ksecLanding.loadUrl("javascript:receivedLoadFeedNews(" + object + ")");
                }
            }
        });
    }

    @JavascriptInterface
    public void KSLoadLandingPage() {
        api.ksecLandingPage(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    ksecLanding.loadUrl("javascript:receivedLoadLandingPage(" + object + ")");
                }
            }
        });
    }

    @JavascriptInterface
    public void KS_playVideo(String id, String period) {
        if (checkResearchRightList()) {
            flurryKSECSender(true, "video " + period);
            String urlStr;
            if (period.equals("morning")) {
                MixPanelUtil.getInstance().sendResearchClick(getContext(), "Video Morning");
                urlStr = "https://broker-videos.example/playlist-morning";
            } else if (period.equals("afternoon")) {
                MixPanelUtil.getInstance().sendResearchClick(getContext(), "Video Afternoon");
                urlStr = "https://broker-videos.example/playlist-afternoon";
            } else {
                MixPanelUtil.getInstance().sendResearchClick(getContext(), "Video Evening");
                urlStr = "https://broker-videos.example/playlist-evening";
            }
            Log.e("TAG", "URL :" + urlStr);
            if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
                urlStr = "http://" + urlStr;
            // The playlist opens in an outside app through ACTION_VIEW, not in this WebView.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
            getActivity().startActivity(myIntent);
        } else {
            showUpgradeDialogKS();
        }
    }

    @JavascriptInterface
    public void KS_OpenStockDetail(String stockId, String symbol) {
        if (checkResearchRightList()) {
            // stockId must be decimal integer text, or parseInt throws. Values below 0 do nothing,
            // even for users with the research right.
            if (Integer.parseInt(stockId) > -1) {
                flurry.eventSender("click today hot stock", 2);
                MixPanelUtil.getInstance().sendResearchClick(getContext(), "Today's Hot Stock");
                Intent intent = new Intent(this.getActivity(), StockInfo.class);
                intent.putExtra("stockId", Integer.parseInt(stockId));
                this.startActivityForResult(intent, 100);
            }
        } else {
            showUpgradeDialogKS();
        }
    }

    @JavascriptInterface
    public void KS_OpenStockDetail(String symbol) {
        if (checkResearchRightList()) {
            flurry.eventSender("click today hot stock", 2);
            MixPanelUtil.getInstance().sendResearchClick(getContext(), "Today's Hot Stock");
            getKSPDFToken(symbol);
        } else {
            showUpgradeDialogKS();
        }
    }

    @JavascriptInterface
    public void KS_OpenNewsDetail(String newsId) {
        Log.e("TAG", "KS_OpenNewsDetail");
        if (checkResearchRightList()) {
            flurry.eventSender("click today alert", 2);
            Intent intent = new Intent(this.getActivity(), NewsDetail.class);
            intent.putExtra("id", newsId);
            this.startActivityForResult(intent, 100);
        } else {
            showUpgradeDialogKS();
        }
    }

    /**
     * Started from the fragment, so request code 100 returns here.
     */
    private void redirectToKSMyProfile() {
        Intent intent = new Intent(this.getActivity(), KSMyProfile.class);
        startActivityForResult(intent, 100);
    }

    private void initPdfSheet(String _pdf) {
        AQuery aq = new AQuery(this.getActivity());
        // The download always goes to the same file in the app's external files directory, so each
        // PDF replaces the one before it.
        File pdfFile = new File(getContext().getExternalFilesDir(null), "/norlenia/news.pdf");
        // The progress dialog is given to the download call so it shows during the download. A
        // null file in the callback means the download failed, and an error dialog is shown
        // instead.
        aq.progress(initProgressDialog()).download(_pdf, pdfFile, new AjaxCallback<File>() {
            @Override
            public void callback(String _url, File _object, AjaxStatus _status) {
                if (_object == null) {
                    showErrorDialog(getString(R.string.file_not_found));
                    return;
                }

                Intent target = new Intent();
                target.setAction(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(getActivity(), "com.ai.market_anyware.ksec.fileProvider", _object);
                    target.setDataAndType(uri, "application/pdf");
                } else {
                    target.setDataAndType(Uri.fromFile(_object), "application/pdf");
                }

                // Request code 200 keeps the PDF viewer's result apart from the 100 used for the
                // screens above.
                startActivityForResult(target, 200);
            }
        });
    }

    private void showErrorDialog(String _message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(Helper.getDialogTitleText(this.getActivity()))
                .setPositiveButton(getString(R.string.ok), null);

        builder.setMessage(_message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void getKSPDFToken(String _pdf) {
        // Needs HTTP 200 and a postCallback result of 0. The token is added to the given base, and
        // the whole URL is percent-encoded so its ':', '/', '?' and '&' stay inside the render
        // page's single url parameter. Any failure on the way, such as a missing token, shows the
        // file-not-found dialog, while a non-200 response does nothing.
        api.ksecGetTokenPDF(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        if (postCallback(object) == 0) {
                            String token = object.getString("token");
                            String pdfUrl = _pdf + token;

                            String nurl = URLEncoder.encode(pdfUrl, "UTF-8");
                            String lastUrl = Api.BASE_URL_CTRL + "/Extension/Broker/KS/RenderPDF.aspx?url=" + nurl;

                            initPdfSheet(lastUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(getString(R.string.file_not_found));
                    }
                }
            }
        });
    }

    private ProgressDialog initProgressDialog() {
        // A determinate horizontal bar from 0 to 100. It cannot be cancelled, so the user cannot
        // dismiss it while the download runs.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Downloading, Please wait....");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

}
