/*
 * Fetches a list of news items from the server and shows them in a pull-to-refresh grid, opening a
 * detail screen or a PDF viewer when an item is tapped. init reads the launch arguments, picks a
 * topic array by language, wires the views and, unless storage permission is already granted,
 * handles the permission step before the first load. process then chooses one of several Api calls
 * by the argument flags. Each call reports to buildList, which refills the shared newsListModel
 * list that onItemClick indexes by position. Before opening, a tap needs an unexpired
 * BrokerResearch right; an item with an attachment fetches a token first and then opens PDFViewer.
 */
package th.ai.norlenia.mainpage.news;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.NewsListAdapter;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.NewsListModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;
import th.ai.norlenia.mainpage.more.PDFViewer;

public class NewsListFragment extends BaseFragment {
    private static final String TAG = "NewsList";
    /**
     * Matched in onRequestPermissionsResult to know that the storage request finished.
     */
    private static final int PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 10000;
    LoginDataModel loginData;
    private TextView pageTitle;
    private ImageButton menuBack;
    private View menuSetting;
    private PullToRefreshGridView pullGridView;
    private GridView newsListGrid;
    /**
     * Neither feedStart nor feedLimit is reassigned in this class, so each request asks for start
     * 0 and limit 200.
     */
    private int feedStart = 0;
    /**
     * buildList refills this list and the grid adapter is built on it, so grid positions in
     * onItemClick are indices into it.
     */
    private List<NewsListModel> newsListModel = new ArrayList<NewsListModel>();
    /**
     * process indexes this array with the "index" argument, so that argument must be within its
     * bounds.
     */
    private String[] scbsTopic;
    private int feedLimit = 200;
    ViewDataBinding binding;
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.mkt_screen_news_newslist, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        api = new Api(getActivity());
        // process reads every mode flag from this bundle, so the fragment needs arguments before
        // it is shown.
        params = getArguments();
        prefs = getActivity().getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        loginData = gson.fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        // languageID 2 selects the English topic list
        if(prefs.getInt("languageID", 0) == 2){
            scbsTopic = getResources().getStringArray(R.array.scbs_landingpage_topic_eng);
        }else{
            scbsTopic = getResources().getStringArray(R.array.scbs_landingpage_topic);
        }
        pageTitle = (TextView) binding.getRoot().findViewById(R.id.pageTitle);
        menuBack = (ImageButton) binding.getRoot().findViewById(R.id.menuBack);
        menuSetting = binding.getRoot().findViewById(R.id.menuSetting);
        pullGridView = (PullToRefreshGridView) binding.getRoot().findViewById(R.id.newsListGrid);
        newsListGrid = pullGridView.getRefreshableView();
        newsListGrid.setOnItemClickListener(this);
        menuBack.setOnClickListener(this);
        menuSetting.setOnClickListener(this);

        initIconColor();

        // Trace: if permission is granted, the list loads now. If it is not granted and neither
        // permission has a rationale flag, Android 13 and later load without asking, while older
        // versions request permission and wait for onRequestPermissionsResult. If either flag is
        // set, nothing loads until the user pulls to refresh.
        if (!isPermissionGranted()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    process();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                }
            }
        } else {
            process();
        }

        // Each pull reruns process with the same arguments and fetches the whole list again.
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                process();
            }
        });
    }

    private void initIconColor() {
        Drawable unwrappedDrawable;
        unwrappedDrawable = getResources().getDrawable(R.drawable.mkt_action_newssource_setting);
        Helper.getColorDrawable(unwrappedDrawable, getResources().getColor(R.color.nav_icon));
        unwrappedDrawable = getResources().getDrawable(R.drawable.ic_action_back);
        Helper.getColorDrawable(unwrappedDrawable, getResources().getColor(R.color.nav_icon));
    }

    @Override
    protected void process() {
        // Only buildList closes this dialog, after the request returns.
        Helper.showLoadingDialog(getContext());
        // With no type, the settings button is hidden; the branches below may also hide it.
        if(params.getString("type", "").equals("")){
            menuSetting.setVisibility(View.GONE);
        }
        apiParams = new HashMap<>();
        apiParams.put("start", feedStart);
        apiParams.put("limit", feedLimit);
        // The first matching flag picks the mode: from_land, then from_ksec_land,
        // from_ksec_research_paper, from_fns_research_highlight, and otherwise the default.
        // Example from NewsLanding with key "scbs": ctrl 0 and nomap true call getNewsBySource
        // with type "ks", a null accesskey and nomap true, and the settings button is hidden.
        if(params.getBoolean("from_land", false)){
            pageTitle.setText(scbsTopic[params.getInt("index")]);
            if(params.getInt("ctrl") == 0){
                apiParams.put("newssourcetype", params.get("type"));
                apiParams.put("accesskey", params.getString("accesskey"));
                apiParams.put("nomap", params.getBoolean("nomap"));
                if(params.getBoolean("nomap")){
                    menuSetting.setVisibility(View.GONE);
                }
                api.getNewsBySource(apiParams, new buildList());
            }else{
                apiParams.put("accesskey", params.getString("accesskey"));
                menuSetting.setVisibility(View.GONE);
                api.getNewsByAcessKey(apiParams, new buildList());
            }
        }else if(params.getBoolean("from_ksec_land")){
            pageTitle.setText(params.getString("title", ""));
            menuSetting.setVisibility(View.GONE);
            apiParams.put("newssourcetype", params.get("type"));
            apiParams.put("accesskey", params.getString("accesskey"));
            api.getNewsByAcessKey(apiParams, new buildList());
        }else if(params.getBoolean("from_ksec_research_paper", false)){
            pageTitle.setText(params.getString("title", ""));
            // Sends a fixed source ID list together with the stockId argument, which defaults to 0
            // when it is absent.
            apiParams.put("newsSourseIds", "6,7");
            apiParams.put("stockId", params.getInt("stockId", 0));
            api.getNewsBySourceIdOrStockId(apiParams, new buildList());
        }else if(params.getBoolean("from_fns_research_highlight", false)) {
            pageTitle.setText(params.getString("title", ""));
            apiParams.put("newsSourseIds", params.getString("newSourceIds"));
            api.getNewsBySourceIdOrStockId(apiParams, new buildList());
        }else{
            // The title falls back to "All" when no type is given; KIP sources are excluded in
            // this mode.
            pageTitle.setText(params.getString("type", "").equals("") ? "All" : params.getString("type"));
            apiParams.put("excludenewssourcetype", "KIP");
            apiParams.put("newssourcetype", params.get("type"));
            api.getNewsBySource(apiParams, new buildList());
        }
    }

    private String getTopic(JSONObject item) throws JSONException {
        return item.getString("Topic");
    }

    /**
     * True only when the login data holds a "BrokerResearch" entry whose day-expire count is above
     * zero; for example, an entry with 0 days gives false and shows the upgrade dialog.
     */
    private boolean checkResearchRightList(){
        HashMap<String, VirtualRightListModel> virtualRight = loginData.getVirtualRightList();
        if(virtualRight.containsKey("BrokerResearch")){
            return virtualRight.get("BrokerResearch").getDayExpire() > 0;
        }else{
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This check runs for every item, news or research, before anything opens.
        if(!checkResearchRightList()){
            showUpgradeDialogKS();
            return;
        }
        // DetailIsNull true with no attachment (null, the string "null" that org.json gives for a
        // JSON null, or empty) still opens NewsDetail. With an attachment, it fetches a PDF token
        // and logs research events. DetailIsNull false logs news events and opens NewsDetail.
        if(newsListModel.get(position).isDetailIsNull()){
            if(newsListModel.get(position).getAttach() == null || newsListModel.get(position).getAttach().equals("null") || newsListModel.get(position).getAttach().equals("")){
                Intent intent = new Intent(getActivity(), NewsDetail.class);
                intent.putExtra("id", newsListModel.get(position).getId());
                startActivityForResult(intent, 100);
            }else{
                getKSPDFToken(newsListModel.get(position).getAttach());
                flurryKSECSender(true, params.getString("title", ""), newsListModel.get(position).getTopic(), newsListModel.get(position).getDate());
                flurrySCBSSender(true, params.getString("title", ""), newsListModel.get(position).getTopic(), newsListModel.get(position).getDate());
            }
        }else{
            flurryKSECSender(false, params.getString("title", ""), newsListModel.get(position).getTopic(), newsListModel.get(position).getDate());
            flurrySCBSSender(false, params.getString("title", ""), newsListModel.get(position).getTopic(), newsListModel.get(position).getDate());
            Intent intent = new Intent(getActivity(), NewsDetail.class);
            intent.putExtra("id", newsListModel.get(position).getId());
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Items are parsed only for HTTP 200 when postCallback returns 0. Each item must have all six
     * fields, or the JSONException is logged and the list shown before stays unchanged.
     */
    class buildList extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject json, AjaxStatus status) {
            Helper.closeLoadingDialog();
            if (status.getCode() == 200) {
                try {
                    if(postCallback(json)==0) {
                        JSONArray datas = json.getJSONArray("items");
                        NewsListModel news;
                        List<NewsListModel> items = new ArrayList<NewsListModel>();
                        Helper.log(Log.INFO,"tag","message : "+datas.length());
                        for (int i = 0; i < datas.length(); i++) {
                            news = new NewsListModel();
                            news.setId(datas.getJSONObject(i).getString("Id"));
                            news.setTopic(getTopic(datas.getJSONObject(i)));
                            news.setDate(datas.getJSONObject(i).getString("CreatedDate"));
                            news.setSourceType(datas.getJSONObject(i).getString("NewsSourceType"));
                            news.setDetailIsNull(datas.getJSONObject(i).getBoolean("DetailIsNull"));
                            news.setAttach(datas.getJSONObject(i).getString("Attach"));
                            items.add(news);
                        }
                        // The list is cleared only after the whole array parsed, so a failed parse
                        // never leaves it half-filled.
                        newsListModel.clear();
                        newsListModel.addAll(items);
                        // A new adapter is set on each successful load, so the grid starts at the
                        // top again.
                        NewsListAdapter adap = new NewsListAdapter(getContext(), R.layout.mkt_rows_news_newslist, newsListModel);
                        newsListGrid.setAdapter(adap);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Helper.log(Log.INFO, "NewsList", status.getCode() + "");
            }
            // Runs on every path, so the pull indicator always stops.
            pullGridView.onRefreshComplete();
        }
    }

    private void initProgressDialog() {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Downloading, Please wait....");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
    }

    /**
     * The token is appended straight to the attachment path, and the pair is URL-encoded as one
     * query value; attachment "a.pdf" with token "T" gives url=a.pdfT. On a non-200 status or a
     * nonzero postCallback, nothing opens and no message is shown.
     */
    private void getKSPDFToken(String _pdf){
        api.ksecGetTokenPDF(new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                if(status.getCode() == 200){
                    try{
                        if(postCallback(object) == 0){
                            String token = object.getString("token");
                            String _encode = URLEncoder.encode(_pdf + token, "UTF-8");
                            String pdfFile = Api.BASE_URL_CTRL + "/Extension/Broker/KS/RenderPDF.aspx?url=" + _encode;
                            initPdfSheet(pdfFile);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initPdfSheet(String pdfFile){
        AQuery aq = new AQuery(getActivity());
        final File file = new File(getContext().getExternalFilesDir(null),"/norlenia/news.pdf");
        initProgressDialog();
        Helper.log(Log.INFO, "pdf", "pdf: " + pdfFile);
        // PDFViewer receives an empty string as its second argument and the render URL as its
        // third.
        PDFViewer.startActivity(getContext(), "", pdfFile);
    }

    private void showErrorDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The positive button has no listener, so it only dismisses the dialog.
        builder.setTitle(Helper.getDialogTitleText(getContext())).setPositiveButton(getString(R.string.ok), null);
        builder.setMessage(message).create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuBack:
                // The host activity finishes with result code 200, which reaches the activity that
                // started it with startActivityForResult.
                getActivity().setResult(200);
                getActivity().finish();
                break;
            case R.id.menuSetting:
                Intent intent = new Intent(getContext(), NewsSource.class);
                // Either extra may be null when the launch arguments lack it.
                intent.putExtra("newssourcetype", params.getString("type"));
                intent.putExtra("accesskey", params.getString("accesskey"));
                startActivityForResult(intent, 100);
                break;
        }
    }

    /**
     * Both senders send the same event name and a "content-read" value of the form "title > topic
     * > date"; they differ only in the last argument to eventSender, 2 here and 1 below.
     */
    private void flurryKSECSender( boolean isResearch, String title, String topic, String date){
        String eventName = isResearch ? "click feed research" : "click feed news";

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("content-read", title +" > " + topic + " > "+date);
        flurry.eventSender(eventName, articleParams, 2);
    }

    private void flurrySCBSSender( boolean isResearch, String title, String topic, String date){
        String eventName = isResearch ? "click feed research" : "click feed news";

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("content-read", title +" > " + topic + " > "+date);
        flurry.eventSender(eventName, articleParams, 1);
    }

    private boolean isPermissionGranted() {
        boolean isPermissionCheck;
        // Before Android M, permissions are granted at install, so the check returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            isPermissionCheck = writePermission == PackageManager.PERMISSION_GRANTED
                    && readPermission == PackageManager.PERMISSION_GRANTED;
        } else {
            isPermissionCheck = true;
        }

        return isPermissionCheck;
    }

    /**
     * Only the first result is checked, which is the write permission from the request order. A
     * denial, or an empty result when the request is cancelled, finishes the host activity unless
     * it is gone or already finishing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    process();
                } else {
                    if(getActivity() != null && !getActivity().isFinishing()){
                        getActivity().finish();
                    }
                }
                return;
            }
        }
    }
}
