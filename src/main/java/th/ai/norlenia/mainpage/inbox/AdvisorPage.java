/*
 * Runs an advisor chat screen: a WebView shows a bundled HTML page, and messages fetched from the
 * server are pushed into it as JavaScript calls on its $CHATPROXY object. onCreateView calls
 * onReload, which calls init to wire up the views, the local stock database and the WebView. The
 * page's first onPageFinished then calls initDisplay, whose response fills listData, and
 * addTextLooping renders those rows. The Min/Max id and datetime cursors are shared by
 * initDisplay, sendText and loadMoreDataFromAlert, and each request sends the cursors left by the
 * one before it. The page calls back through the methods marked @JavascriptInterface, and typed
 * text drives a stock-symbol suggestion bar read from AppDb.
 */
package th.ai.norlenia.mainpage.inbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivityListener;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.Socket;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.favorite.StockChart;
import th.ai.norlenia.mainpage.favorite.StockDocumentDetail;
import th.ai.norlenia.mainpage.favorite.StockFund;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.favorite.StockSearch;
import th.ai.norlenia.mainpage.news.NewsDetail;
import th.ai.norlenia.mainpage.news.SCBSMorningVoice;

public class AdvisorPage extends BaseFragment {


    /**
     * Parsed from the "loginData" JSON in shared preferences by both init and checkChange; its
     * language id decides whether the page must be rebuilt.
     */
    private LoginDataModel loginData;
    private WebView web;
    private PullToRefreshWebView webChat;
    /**
     * Rows consumed by the next addTextLooping pass. Each response handler replaces it with a new
     * empty array before filling it, so an empty server list renders nothing instead of repeating
     * old rows.
     */
    private JSONArray listData;
    private AppDb db;
    private LinearLayout stockSuggest, selectDetail;
    /**
     * Maps a record's CreateBy value to the prefix of the $CHATPROXY function that draws it.
     * addTextLooping sends any sender not in the map to the "SCBSChat" prefix.
     */
    Map<String, String> senderMapPath = new HashMap<String, String>();
    /**
     * One-shot flag: only the first onPageFinished after a reload fetches messages, so later page
     * events do not trigger another load.
     */
    private Boolean isDrawDiaplay = true;
    private EditText sendText;
    private TextView sendBtn;
    /**
     * Set by pull-to-refresh so that the next goToBottom skips its scroll once and leaves the
     * older messages just loaded in view.
     */
    private boolean isPull2Ref = false;
    /**
     * Page size sent as "max" with each load, send and load-more request.
     */
    private int max = 6;
    /**
     * Paging cursors. The Min/Max pair records the range the server has reported so far, while the
     * "Down" copies hold the newest position used by sendText and loadMoreDataFromAlert. init
     * resets the ids to "0" and the datetimes to "".
     */
    public String MaxAdvisorMessageId, MaxInboxMessageDateTime = "", MaxAdvisorMessageIdDown = "", MaxInboxMessageDateTimeDown = "", MinInboxMessageDateTime, MinAdvisorMessageId;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Start and end offsets, in the trimmed input, of the word under the cursor. onTextChanged
     * computes them and onClick uses them to swap that word for the chosen suggestion.
     */
    private int startEdit;
    private int endEdit;
    /**
     * When true, the next advisor-side image or text reply updates the pending placeholder bubble
     * instead of adding a new one. It is set by sendText for chart requests or by the page through
     * stillHasBubbling, and cleared once consumed.
     */
    private boolean isTextSended;
    String guid;
    /**
     * Template strings from the "template" action, listed by showFavoriteList; null until the
     * first successful fetch.
     */
    private ArrayList<String> temp_arr;
    private ImageButton templateFormBtn;
    private ImageButton reloadBtn, menuSearch, noti, soundnoti;
    private StockModel stock;
    /**
     * Local copies of the server's notification settings; onClick flips them before sending the
     * new value.
     */
    private boolean Notification = true, NotificationSound = true;
    /**
     * StringDate of the last rendered message; a date separator is drawn when the next row's date
     * differs. init does not reset it, so it carries across reloads.
     */
    private String lastStackDate = "";
    /**
     * Language id captured in init and compared by checkChange.
     */
    private int LangId = 0;
    InputMethodManager imm;
    final String[] status_ = {"off", "on"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be assigned before onReload, because init looks up every child through it.
        view = inflater.inflate(R.layout.scbs_inbox_advisor, container, false);
        onReload();
        return view;
    }

    @Override
    public void onResumeFromBotTab() {
        // Skips the check when the fragment was never inflated, since init would have no views to
        // bind.
        if (view != null) {
            checkChange();
        }
    }

    /**
     * Rebuilds the screen only when the language stored in preferences differs from the one
     * captured at the last init. A detached fragment makes getString throw IllegalStateException,
     * which is ignored here.
     */
    private void checkChange() {
        try {
            prefs = getActivity().getSharedPreferences(
                    getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            loginData = gson.fromJson(prefs.getString("loginData", ""),
                    LoginDataModel.class);

            if (LangId != loginData.getLanguageID()) {
                onReload();
            }
        } catch (IllegalStateException e) {

        }
    }

    private void onReload() {
        // The loading dialog opened here is closed later by addTextLooping or by one of the error
        // paths in the response handlers.
        Helper.showLoadingDialog(getActivity());
        init();
        // Set after init has started the page load; onPageFinished runs later on the UI thread and
        // sees true, which makes it fetch the first page.
        isDrawDiaplay = true;
    }

    @Override
    public void onResume() {
        // Templates are fetched again on each resume, so edits made on the server show up without
        // a reload.
        initTemplate();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        db.close();
        super.onDestroy();
    }

    /**
     * "user" rows are drawn with the customerChat functions; other known senders use the
     * advisor-side functions.
     */
    private void initSenderMapPath() {
        senderMapPath.put("user", "customerChat");
        senderMapPath.put("SCBS", "SCBSChat");
    }

    /**
     * Sets up, in order, the API client, the database, the reset cursors, the views and the
     * WebView, then loads the page. The load finishes asynchronously, and onPageFinished starts
     * the message fetch.
     */
    @Override
    protected void init() {
        api = new Api(getActivity());
        socket = new Socket(handler, this);
        params = getActivity().getIntent().getExtras();

        // Closes the previous connection on a reload so that only one AppDb stays open.
        if (db != null) {
            db.close();
        }
        db = new AppDb(getActivity());
        db.openToRead();
        FirstItemId = 0;
        isTextSended = false;
        MinAdvisorMessageId = "0";
        MaxAdvisorMessageId = "0";
        MaxAdvisorMessageIdDown = "";
        MinInboxMessageDateTime = "";
        MaxInboxMessageDateTime = "";
        MaxInboxMessageDateTimeDown = "";
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        prefs = getActivity().getSharedPreferences(
                getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        loginData = gson.fromJson(prefs.getString("loginData", ""),
                LoginDataModel.class);
        LangId = loginData.getLanguageID();

        // Rethrows with a message naming the required interface, because addPage is later called
        // through activityCallback.
        try {
            activityCallback = (BaseActivityListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BaseActivityListener");
        }

        stockSuggest = (LinearLayout) view.findViewById(R.id.stockSuggest);
        selectDetail = (LinearLayout) view.findViewById(R.id.selectDetail);
        webChat = (PullToRefreshWebView) view.findViewById(R.id.main_web);
        web = webChat.getRefreshableView();
        templateFormBtn = (ImageButton) view.findViewById(R.id.templateFormBtn);
        reloadBtn = (ImageButton) view.findViewById(R.id.reloadBtn);
        menuSearch = (ImageButton) view.findViewById(R.id.menuSearch);
        noti = (ImageButton) view.findViewById(R.id.noti);
        soundnoti = (ImageButton) view.findViewById(R.id.soundnoti);
        sendText = (EditText) view.findViewById(R.id.textFromC);
        sendBtn = (TextView) view.findViewById(R.id.sendBtn);

        // Only these two buttons are tinted here; the notification icons are set by
        // initNotiDisplay.
        changeImageButtonColor(reloadBtn, R.color.textHighlight);
        changeImageButtonColor(menuSearch, R.color.textHighlight);

        stockSuggest.setVisibility(View.GONE);
        selectDetail.setVisibility(View.GONE);
        sendBtn.setOnClickListener(this);
        reloadBtn.setOnClickListener(this);
        templateFormBtn.setOnClickListener(this);
        noti.setOnClickListener(this);
        soundnoti.setOnClickListener(this);
        menuSearch.setOnClickListener(this);


        // Must run before loadUrl so that the client, the chrome client and the "Android" bridge
        // are in place when the page's scripts start.
        webConfig();

        MyFocusChangeListener mfcl = new MyFocusChangeListener();
        sendText.setOnFocusChangeListener(mfcl);

        initIconColor();
        initSenderMapPath();
        initNoti();
        detailBarItemAdaptor();
        // Removing before adding keeps one watcher on the field, even though init runs again on
        // every reload.
        sendText.removeTextChangedListener(this);
        sendText.addTextChangedListener(this);
        sendText.setOnKeyListener(new onkeyListener());

        web.loadUrl("file:///android_asset/chat/index.html");
        Log.i("Agent", web.getSettings().getUserAgentString());


        // Pull-to-refresh requests the next page using the current cursors. isPull2Ref is set
        // right away, before the asynchronous response arrives and its delayed goToBottom runs.
        webChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                initDisplay(FirstItemId, max);
                isPull2Ref = true;

            }

        });
    }

    private void webConfig() {
        WebSettings webSettings = web.getSettings();
        web.setWebViewClient(new MyWebViewClient());
        web.setWebChromeClient(new MyWebChromeClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        web.requestFocus();
        web.addJavascriptInterface(this, "Android");

    }

    /**
     * Fetches the "getnoti" settings and redraws both icons from the Notification and
     * NotificationSound booleans in Data. A JSON error or a non-200 status shows a toast, ends the
     * refresh and closes the loading dialog.
     */
    private void initNoti() {
        apiParams = new HashMap<>();
        apiParams.put("action", "getnoti");

        api.getAdvisorText(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                if (status.getCode() == 200) {

                    try {
                        if (checkMessageError(data))
                            return;
                        JSONObject item = data.getJSONObject("Data");
                        Notification = item.getBoolean("Notification");
                        NotificationSound = item.getBoolean("NotificationSound");
                        initNotiDisplay();
                    } catch (JSONException e) {
                        webChat.onRefreshComplete();
                        Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + e.toString(), Toast.LENGTH_SHORT).show();
                        Helper.closeLoadingDialog();
                        e.printStackTrace();

                    }

                } else {
                    webChat.onRefreshComplete();
                    Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + status.getCode(), Toast.LENGTH_SHORT).show();
                    Helper.log(4, "initDis", "StatusCode : " + status.getCode());
                    Helper.closeLoadingDialog();
                }
            }
        });
    }

    /**
     * Chooses the enabled or disabled drawable for each of the two buttons from the current flags.
     */
    private void initNotiDisplay() {
        if (Notification) {
            noti.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_enable));
        } else {
            noti.setImageDrawable(getResources().getDrawable(R.drawable.ic_notification_disable));
        }
        if (NotificationSound) {
            soundnoti.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_enable));
        } else {
            soundnoti.setImageDrawable(getResources().getDrawable(R.drawable.ic_sound_disable));
        }
    }

    /**
     * Sends the sound flag as 1 or 0; for example, true goes out as value 1 under action "sound".
     */
    private void sendNotiSound() {
        apiParams = new HashMap<>();
        apiParams.put("action", "sound");
        apiParams.put("value", NotificationSound ? 1 : 0);
        sendNoti(apiParams);
    }

    /**
     * Sends the overall notification flag as 1 or 0 under action "notify".
     */
    private void sendNotiAll() {
        apiParams = new HashMap<>();

        apiParams.put("action", "notify");
        apiParams.put("value", Notification ? 1 : 0);
        sendNoti(apiParams);
    }


    /**
     * Fire-and-forget update of a notification setting. On a non-200 status only a toast appears,
     * and the local flag and icon keep the value already toggled by onClick.
     */
    private void sendNoti(final Map requestParams) {

        api.getAdvisorText(requestParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                Integer.parseInt(requestParams.get("value").toString());
                if (status.getCode() != 200) {
                    webChat.onRefreshComplete();
                    Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + status.getCode(), Toast.LENGTH_SHORT).show();
                    Helper.closeLoadingDialog();
                }
            }
        });
    }


    /**
     * Accepts ASCII letters and digits only; "PTT" passes, "K-BANK" fails, and the empty string
     * also matches because of the * quantifier.
     */
    public boolean isAlphaNumeric(String s) {
        String pattern = "^[a-zA-Z0-9]*$";
        if (s.matches(pattern)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the suggestion bar while there is any non-blank text, and finds the space-delimited
     * word around the edit position. For example, with "buy PT" and start 5, the backward scan
     * finds the space at 3, giving startEdit 4; no later space gives endEdit 6, and the word is
     * "PT".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.toString().trim().length() == 0) {
            stockSuggest.setVisibility(View.GONE);
        } else {
            stockSuggest.setVisibility(View.VISIBLE);
            String sep = s.toString().trim();
            try {
                startEdit = 0;
                // The loop stops at i > 0, so a word at the very start of the text keeps startEdit
                // 0.
                for (int i = start; i > 0; i--) {
                    if (sep.substring(i, i + 1).equals(" ")) {
                        startEdit = i + 1;
                        break;
                    }
                }

                endEdit = sep.length();
                for (int i = start; i < sep.length(); i++) {
                    if (sep.substring(i, i + 1).equals(" ")) {
                        endEdit = i;
                        break;
                    }
                }
                sep = sep.substring(startEdit, endEdit);
            } catch (Exception e) {
            }
            // Only a plain alphanumeric word is used as the database prefix filter.
            if (isAlphaNumeric(sep) && sep.length() > 0 && !sep.equals("")) {
                suggestBarItemAdaptor(sep);
            }
        }
    }


    private void initIconColor() {
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back),
                getResources().getColor(R.color.topbartext02));
    }

    /**
     * Called by the page on the JavaScript bridge thread, so the loadUrl is posted to the
     * WebView's own thread.
     */
    @JavascriptInterface
    public void addedChat(final String uid) {
        web.post(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:$CHATPROXY.updateReadStatus('" + escapeJsString(uid) + "');");
            }
        });
    }

    private static String escapeJsString(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                out.append(c);
            } else {
                out.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    /**
     * Passes a plain integer or decimal, optionally negative, into the script as is; anything else
     * becomes the literal null. For example, "12.5" stays 12.5, while "1e3" and "" give null.
     */
    private static String jsNumber(String value) {
        return value.matches("-?\\d+(\\.\\d+)?") ? value : "null";
    }

    /**
     * Called by the page to mark that a placeholder bubble is waiting, so the next advisor image
     * or text reply updates that bubble.
     */
    @JavascriptInterface
    public void stillHasBubbling() {
        isTextSended = true;
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends the page's console output to logcat with its source and line.
            Log.w("Console Msg", consoleMessage.sourceId() + ", " + consoleMessage.message() + ", " + consoleMessage.lineNumber() + ", " + consoleMessage.toString());
            return super.onConsoleMessage(consoleMessage);

        }

    }

    class MyWebViewClient extends WebViewClient {

        /**
         * Returning true keeps the chat WebView on its page; every link opens in a new
         * WebviewFragment instead.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            openNewUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Clears the flag before loading, so later page-finished events, such as those from
            // in-page navigation, do not fetch again.
            if (isDrawDiaplay) {

                isDrawDiaplay = false;
                // First load after a reload: six records, using the cursors that init just reset.
                initDisplay(0, 6);
            }
            Helper.log(4, "PageFin", "PageFin");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Helper.log(4, "errorCode", "" + errorCode);
            Helper.log(4, "description", "" + description);
            Helper.log(4, "failingUrl", "" + failingUrl);
        }
    }


    /**
     * Resolves a symbol to its local stock id by exact name match, doubling single quotes for the
     * SQL literal, then opens StockInfo. If several rows match, the last one wins. If none match,
     * the intent carries whatever id a new StockModel holds. The loading dialog is closed 500 ms
     * later.
     */
    @JavascriptInterface
    public void openStockInfo(String name) {
        Helper.showLoadingDialog(getActivity());
        Cursor result = db
                .select(" (NAME LIKE '" + name.replace("'", "''") + "') ");
        StockModel stock = new StockModel();

        result.moveToFirst();
        while (!result.isAfterLast()) {
            stock.setId(result.getInt(result
                    .getColumnIndex("ID")));
            stock.setStockId(result.getInt(result
                    .getColumnIndex("ID")));
            stock.setName(result.getString(result
                    .getColumnIndex("NAME")));
            stock.setFullName(result.getString(result
                    .getColumnIndex("FULLNAME")));
            result.moveToNext();
        }
        result.close();

        Intent intent = new Intent(getActivity(), StockInfo.class);
        intent.putExtra("stockId", stock.getId());
        startActivityForResult(intent, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Helper.closeLoadingDialog();
            }
        }, 500);

    }

    @JavascriptInterface
    public void openStockDetail(String stockId, boolean isChart) {
        Helper.showLoadingDialog(getActivity());
        if (isChart) {
            Intent intent = new Intent(getActivity(), StockChart.class);
            intent.putExtra("stockId", stockId);
            intent.putExtra("able2rotate", false);
            intent.putExtra("backToStockInfo", false);
            startActivityForResult(intent, 100);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Helper.closeLoadingDialog();
                }
            }, 500);

        } else {
            getStockDetail(stockId);
        }

    }

    /**
     * Looks up the MIME type from the URL's extension; for example, ".../report.pdf" gives "pdf"
     * and then "application/pdf".
     */
    public static String getMimeType(String url) {
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase());
        return type;
    }

    @JavascriptInterface
    public void openNewsDetail(String newsId) {
        Intent intent = new Intent(getActivity(), NewsDetail.class);
        intent.putExtra("id", newsId);
        startActivityForResult(intent, 100);
    }

    /**
     * Caches a document under the app's external files directory as KS/<second-to-last
     * segment>/<last segment>. For example, ".../docs/123/a.pdf" is stored as KS/123/a.pdf. An
     * existing file is opened directly; otherwise it is downloaded first. A URL with no '/' makes
     * the folder index -1, which throws ArrayIndexOutOfBoundsException.
     */
    @JavascriptInterface
    public void openDocument(final String url) {
        // split is called twice, and both results give the same array; the second-to-last element
        // names the folder.
        final String folder_name = (url.split("/"))[(url.split("/")).length - 2];
        final String file_name = (url.split("/"))[(url.split("/")).length - 1];

        File root = getContext().getExternalFilesDir(null);
        final File file = new File(root, "/KS/" + folder_name + "/" + file_name);
        final String file_mimeType = getMimeType(file.getAbsolutePath());
        final File folder = new File(root, "/KS/" + folder_name);
        AQuery aq = new AQuery(getActivity());
        // The parent folder must exist before AQuery writes the download target.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        if (!file.exists()) {
            AjaxCallback<File> cb = new AjaxCallback<File>() {
                @Override
                public void callback(String downloadUrl, File pdfFile, AjaxStatus status) {
                    // A failed download gives a null file, and nothing is opened.
                    if (pdfFile != null) {
                        Uri fileURI = Uri.parse("file:///" + getContext().getExternalFilesDir(null) + "/KS/" + folder_name + "/"
                                + file_name);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileURI, file_mimeType);

                        // startActivityForResult throws when no app can view this type, and the
                        // document is then shown inside the app through openDocumentDetails.
                        try {
                            startActivityForResult(intent, 200);
                        } catch (Exception e) {
                            openDocumentDetails(url, file_name);
                        }
                    }
                }
            };
            aq.download(url, file, cb);
        } else {

            // Same open step as after a download, used when the cached file is already present.
            Uri fileURI = Uri.parse("file:///" + getContext().getExternalFilesDir(null) + "/KS/" + folder_name + "/"
                    + file_name);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileURI, file_mimeType);

            try {
                startActivityForResult(intent, 200);
            } catch (Exception e) {
                openDocumentDetails(url, file_name);
            }
        }
    }

    /**
     * Percent-encodes only ':' and '/' in the URL; for example, "a:/b" becomes "a%3A%2Fb". The
     * stock names come from the host activity's intent extras read in init.
     */
    public void openDocumentDetails(String url, String docName22) {
        url = url.replace(":", "%3A").replace("/", "%2F");
        Intent intent = new Intent(getActivity(), StockDocumentDetail.class);
        intent.putExtra("url", url);
        intent.putExtra("stockName", params.getString("stockName"));
        intent.putExtra("stockFullName", params.getString("stockFullName"));
        intent.putExtra("docName", docName22);
        startActivityForResult(intent, 100);

    }

    /**
     * Fills the period bar with fixed labels; choosing one appends it to the input in onClick.
     */
    private void detailBarItemAdaptor() {
        selectDetail.removeAllViews();
        String time[] = {"Day", "Month", "Week", "1Min", "15Min", "1Hour",
                "2Hour"};
        for (String i : time) {
            addItemOnDetailBar(i);
        }

    }

    /**
     * Prefix-matches symbol names in AppDb and keeps rows whose SECURITYTYPE is "S" or whose
     * GROUPID is 4. No match hides the bar; any match hides the period bar so only one bar shows
     * at a time.
     */
    private void suggestBarItemAdaptor(String filter) {
        stockSuggest.removeAllViews();
        Cursor result = db
                .select(" (NAME LIKE '" + filter + "%') ");
        ArrayList<String> texts = new ArrayList<String>();

        result.moveToFirst();
        while (!result.isAfterLast()) {
            String securityType = result.getString(result
                    .getColumnIndex("SECURITYTYPE"));

            if (securityType.equals("S") || result.getInt(result.getColumnIndex("GROUPID")) == 4) {
                texts.add(result.getString(result
                        .getColumnIndex("NAME")));

            }
            result.moveToNext();
        }
        result.close();

        if (texts.size() < 1) {
            stockSuggest.setVisibility(View.GONE);
        } else {
            selectDetail.setVisibility(View.GONE);

        }
        for (int i = 0; i < texts.size(); i++) {
            addItemOnSuggestBar(texts.get(i));
        }
    }

    /**
     * The label is also stored as the content description, because the default branch of onClick
     * reads the chosen text from there.
     */
    private void addItemOnDetailBar(String name) {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View item = mInflater.inflate(R.layout.mkt_row_inbox_advdetail, null);
        TextView txv_Name = (TextView) item.findViewById(R.id.action_txt);
        item.setContentDescription(name);

        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        txv_Name.setText(name);

        item.setOnClickListener(this);
        selectDetail.addView(item);
        selectDetail.invalidate();
    }

    /**
     * Like addItemOnDetailBar; the content description carries the symbol that onClick inserts
     * into the input.
     */
    private void addItemOnSuggestBar(String name) {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View item = mInflater.inflate(R.layout.mkt_row_inbox_suggestitem, null);
        TextView txv_Name = (TextView) item.findViewById(R.id.suggest_txt);
        item.setContentDescription(name);

        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        txv_Name.setText(name);

        item.setOnClickListener(this);
        stockSuggest.addView(item);
        stockSuggest.invalidate();
    }

    /**
     * Fetches the "template" list. temp_arr is replaced only on a successful response, so a
     * failure keeps the previous list, or null if none was ever loaded.
     */
    private void initTemplate() {

        apiParams = new HashMap<>();
        apiParams.put("action", "template");
        api.getAdvisorText(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        if (checkMessageError(data))
                            return;
                        JSONArray templates = data.getJSONArray("Data");
                        ArrayList templateStr = new ArrayList<>();
                        for(int i=0;i<templates.length();i++){
                            templateStr.add(templates.getString(i));
                        }
                        temp_arr = new ArrayList<String>();
                        temp_arr = templateStr;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Id of the record at index 0 of the most recently rendered list.
     */
    private int FirstItemId;

    /**
     * Requests a page of messages with all four cursors. Each cursor is overwritten only when the
     * response carries a non-empty value. The "Down" copies are filled only while they are still
     * empty, so after a reload they take the first newest values seen.
     */
    private void initDisplay(int id, int max) {
        apiParams = new HashMap<>();
        apiParams.put("max", "" + max);
        apiParams.put("MinAdvisorMessageId", MinAdvisorMessageId);
        apiParams.put("MaxAdvisorMessageId", MaxAdvisorMessageId);
        apiParams.put("MinInboxMessageDateTime", MinInboxMessageDateTime);
        apiParams.put("MaxInboxMessageDateTime", MaxInboxMessageDateTime);


        apiParams.put("action", "loads");
        api.getAdvisorText(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        if (checkMessageError(data))
                            return;
                        Helper.log(4, "initDis",data.toString());
                        JSONObject resultData = data.getJSONObject("Data");
                        listData = new JSONArray();
                        if(resultData.has("Language")){
                            // The page's language is set before any rows are drawn.
                            web.loadUrl("javascript:$CHATPROXY.setLanguage('"+escapeJsString(resultData.getString("Language"))+"');");
                        }
                        // This key is read without a has() check, so a response without it throws
                        // JSONException and goes to the error toast.
                        if (!resultData.getString("MinAdvisorMessageId").equals("")) {
                            MinAdvisorMessageId = resultData.getString("MinAdvisorMessageId");
                        }
                        if (resultData.has("MaxAdvisorMessageId")) {
                            if (!resultData.getString("MaxAdvisorMessageId").equals("")) {
                                MaxAdvisorMessageId = resultData.getString("MaxAdvisorMessageId");
                            }
                        }
                        if (resultData.has("MinInboxMessageDateTime")) {
                            if (!resultData.getString("MinInboxMessageDateTime").equals("")) {
                                MinInboxMessageDateTime = resultData.getString("MinInboxMessageDateTime");
                            }
                        }
                        if (resultData.has("MaxInboxMessageDateTime")) {
                            if (!resultData.getString("MaxInboxMessageDateTime").equals("")) {
                                MaxInboxMessageDateTime = resultData.getString("MaxInboxMessageDateTime");
                            }
                        }

                        // Seeds the newest-position cursors once; after that, only sendText and
                        // loadMoreDataFromAlert move them.
                        if (MaxInboxMessageDateTimeDown.equals("")) {
                            MaxInboxMessageDateTimeDown = MaxInboxMessageDateTime;
                        }

                        if (MaxAdvisorMessageIdDown.equals("")) {
                            MaxAdvisorMessageIdDown = MaxAdvisorMessageId;
                        }

                        Helper.log(4, "initDisplay", "MinAdvisorMessageId: " + MinAdvisorMessageId + "\n ," +
                                "MaxAdvisorMessageId: " + MaxAdvisorMessageId + "\n ," +
                                "MaxAdvisorMessageIdDown: " + MaxAdvisorMessageIdDown + "\n ," +
                                "MinInboxMessageDateTime: " + MinInboxMessageDateTime + "\n ," +
                                "MaxInboxMessageDateTime: " + MaxInboxMessageDateTime + "\n ," +
                                "MaxInboxMessageDateTimeDown: " + MaxInboxMessageDateTimeDown);
                        if (resultData.getJSONArray("listData").length() > 0) {
                            listData = resultData.getJSONArray("listData");
                        }

                        // Example: after init the ids are "0" and ""; if the server reports
                        // neither a max id nor a max datetime, the flag is false and the rows
                        // render first to last.
                        boolean isLoadsMore = !(MaxAdvisorMessageId.equals("0")) || !(MaxInboxMessageDateTime.equals(""));


                        addTextLooping(isLoadsMore);


                    } catch (JSONException e) {
                        webChat.onRefreshComplete();
                        Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + e.toString(), Toast.LENGTH_SHORT).show();
                        Helper.closeLoadingDialog();
                        e.printStackTrace();

                    }

                } else {
                    webChat.onRefreshComplete();
                    Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + status.getCode(), Toast.LENGTH_SHORT).show();
                    Helper.log(4, "initDis", "StatusCode : " + status.getCode());
                    Helper.closeLoadingDialog();
                }
            }
        });
    }

    /**
     * Turns each listData row into one $CHATPROXY call, picked by msgType, with a prefix from
     * senderMapPath. When isLoadsMore is true it walks from the last index down to 0, otherwise
     * from 0 up; for three rows that is 2, 1, 0 versus 0, 1, 2. After the loop it closes the
     * loading dialog, ends the pull refresh and scrolls to the bottom 500 ms later.
     */
    private void addTextLooping(final boolean isLoadsMore) {
        int index;
        try {
            if (isLoadsMore) {
                index = listData.length() - 1;
            } else {
                index = 0;
            }

            while (index >= 0 && index < listData.length()) {
                JSONObject linkdata = listData.getJSONObject(index);

                // The record at index 0 is checked in both directions, so FirstItemId always
                // reflects that position, not the last row drawn.
                if (index == 0 && !(linkdata.isNull("Id"))) {
                    FirstItemId = linkdata.getInt("Id");
                }

                String SenderPath;
                if (senderMapPath.containsKey(linkdata.getString("CreateBy"))) {
                    SenderPath = senderMapPath.get(linkdata.getString("CreateBy"));
                } else {
                    SenderPath = "SCBSChat";
                }
                // The very first row only records its date; a separator is drawn only when a later
                // row's date differs.
                if (lastStackDate.equals("")) {
                    lastStackDate = linkdata.getString("StringDate");
                }
                if (!lastStackDate.equals(linkdata.getString("StringDate"))) {
                    lastStackDate = linkdata.getString("StringDate");
                    web.loadUrl("javascript:$CHATPROXY.dateSeparator('" + escapeJsString(linkdata.getString("StringDate")) + "');");
                }


                String msgDetail = "";
                // org.json returns the text "null" for a JSON null, so that string counts as
                // having no topic.
                if ((linkdata.getString("TopicNews") != null) && !(linkdata.getString("TopicNews").equals("")) && !(linkdata.getString("TopicNews").equals("null"))) {
                    msgDetail = "<strong> " + linkdata.getString("TopicNews") + " </strong> ";
                    if (!linkdata.getString("messageDetail").equals("")) {
                        msgDetail += " <br> ";
                    }
                }
                // Fundamental records show only their topic; their messageDetail is left out of
                // the bubble text.
                if (!linkdata.getString("messageDetail").equals("") && !checkMsgType(linkdata, "fundamental")) {

                    msgDetail += linkdata.getString("messageDetail");
                }
                // Rows whose assembled text is empty or one character long are skipped, and
                // nothing is drawn for them.
                if (msgDetail.length() > 1) {
                    msgDetail = " " + msgDetail;
                    JSONObject msgJSON;
                    // Keywords sent by the server are used as given; otherwise the text is scanned
                    // for symbols found in AppDb.
                    if (linkdata.has("keywords")) {
                        msgJSON = jsonMsg(msgDetail, linkdata.getJSONArray("keywords"));
                    } else {
                        msgJSON = jsonMsg(msgDetail, getStockFromDB((msgDetail)));
                    }

                    //image
                    if (checkMsgType(linkdata, "image")) {
                        if (isTextSended) {
                            isTextSended = false;
                            // The image URL is BASE_URL_CTRL plus messageDetail with backslashes
                            // turned into slashes; for example, "img\a.png" becomes "img/a.png".
                            web.loadUrl("javascript:$CHATPROXY.updateMessageImage('" + escapeJsString(Api.BASE_URL_CTRL + linkdata.getString("messageDetail").replace("\\", "/")) +

                                    "'," + isLoadsMore + "," +
                                    jsNumber(linkdata.getString("SecurityNumber")) + ",'" +
                                    escapeJsString(linkdata.getString("CreateDate")) + "');");
                        } else {
                            web.loadUrl("javascript:$CHATPROXY." + SenderPath + "Image('" + escapeJsString(Api.BASE_URL_CTRL + linkdata.getString("messageDetail").replace("\\", "/")) +

                                    "'," + isLoadsMore + "," +
                                    jsNumber(linkdata.getString("SecurityNumber")) + ",'" +
                                    escapeJsString(linkdata.getString("CreateDate")) + "');");
                        }

                    } else if (checkMsgType(linkdata, "news")) {
                        //news
                        String newsMsg = "'" + escapeJsString(msgJSON.toString()) + "',";
                        newsMsg += "" + isLoadsMore;
                        newsMsg += ",'" + escapeJsString(linkdata.getString("TopicNews")) + "'";
                        // A missing or non-numeric Id is sent as 0, so the page always receives a
                        // number.
                        newsMsg += "," + linkdata.optInt("Id", 0);
                        newsMsg += ",'" + escapeJsString(linkdata.getString("CreateDate")) + "'";
                        web.loadUrl("javascript:$CHATPROXY." + SenderPath + "News(" + newsMsg + ");");

                    } else if (checkMsgType(linkdata, "fundamental")) {
                        //fundamental
                        String newsMsg = "'" + escapeJsString(msgJSON.toString()) + "',";
                        newsMsg += "" + isLoadsMore;
                        newsMsg += ",'" + escapeJsString(linkdata.getString("TopicNews")) + "'";
                        // When there is no attachment, the string 'false' is passed in its place,
                        // keeping the argument count fixed.
                        if (linkdata.getBoolean("IsAttachFile")) {
                            newsMsg += ",'" + escapeJsString(linkdata.getString("AttachFile")) + "'";
                        } else {
                            newsMsg += ",'false'";
                        }
                        newsMsg += ",'" + escapeJsString(linkdata.getString("CreateDate")) + "'";
                        web.loadUrl("javascript:$CHATPROXY." + SenderPath + "Fund(" + newsMsg + ");");

                    } else if (checkMsgType(linkdata, "stockdetail")) {
                        //stockdetail
                        String newsMsg = "'" + escapeJsString(msgJSON.toString()) + "',";
                        newsMsg += "" + isLoadsMore;
                        // Without a SecurityNumber the string 'false' takes its place, as in the
                        // fundamental branch.
                        if (linkdata.has("SecurityNumber")) {
                            newsMsg += ",'" + escapeJsString(linkdata.getString("SecurityNumber")) + "'";
                        } else {
                            newsMsg += ",'" + false + "'";
                        }
                        newsMsg += ",'" + escapeJsString(linkdata.getString("CreateDate")) + "'";
                        web.loadUrl("javascript:$CHATPROXY." + SenderPath + "StockDetail(" + newsMsg + ");");

                    } else if (checkMsgType(linkdata, "voice")) {
                        //voice
                        web.loadUrl("javascript:$CHATPROXY." + SenderPath + "Voice('" + escapeJsString(linkdata.getString("TopicNews")) +
                                "'," + isLoadsMore + ",'" + escapeJsString(linkdata.getString("CreateDate")) + "');");

                    } else if (checkMsgType(linkdata, "alert")) {
                        //alert
                        web.loadUrl("javascript:$CHATPROXY." + SenderPath + "Alert('" + escapeJsString(linkdata.getString("TopicNews")) +
                                "'," + isLoadsMore + ",'" + escapeJsString(linkdata.getString("CreateDate")) + "');");

                    } else if (checkMsgType(linkdata, "alert-setting")) {
                        //alertsetting
                        String alertMsg = "'" + escapeJsString(msgJSON.toString()) + "',";
                        alertMsg += "" + isLoadsMore;
                        if (linkdata.has("SecurityNumber")) {
                            alertMsg += ",'" + escapeJsString(linkdata.getString("SecurityNumber")) + "'";
                        } else {
                            alertMsg += ",'" + false + "'";
                        }
                        alertMsg += ",'" + escapeJsString(linkdata.getString("SecuritySymbol")) + "'";
                        alertMsg += ",'" + escapeJsString(linkdata.getString("CreateDate")) + "'";

                        web.loadUrl("javascript:$CHATPROXY." + SenderPath + "AlertSetting(" + alertMsg + ");");

                    } else if (checkMsgType(linkdata, "text")) {
                        //text
                        Helper.log(4, "HTTP", linkdata.getString("messageDetail"));
                        // Rows from any sender other than the default one are drawn as new bubbles
                        // with null as the last argument, not a date.
                        if (!SenderPath.equals("SCBSChat")) {
                            web.loadUrl("javascript:$CHATPROXY." + SenderPath + "('" +
                                    escapeJsString(msgJSON.toString()) +
                                    "'," + isLoadsMore + ",'" +
                                    escapeJsString(linkdata.getString("SecurityNumber"))
                                    + "',null);");
                        } else {
                            // The advisor's text reply fills the pending placeholder once, then
                            // the flag clears, so later replies get their own bubbles.
                            if (isTextSended) {
                                isTextSended = false;
                                web.loadUrl("javascript:$CHATPROXY.updateMessageText('" + escapeJsString(linkdata.getString("messageDetail")) + "',"
                                        + isLoadsMore + "," +
                                        "'" + escapeJsString(linkdata.getString("CreateDate")) + "');");
                            } else {
                                web.loadUrl("javascript:$CHATPROXY." + SenderPath + "('" +
                                        escapeJsString(msgJSON.toString()) +
                                        "'," + isLoadsMore + ",'" +
                                        escapeJsString(linkdata.getString("SecurityNumber")) + "','" +
                                        escapeJsString(linkdata.getString("CreateDate"))
                                        + "');");
                            }
                        }

                    } else {
                        //inbox
                        Helper.log(4, "msgType", "Message_INBOX:" + linkdata.getString("SecurityNumber"));
                        String m = "javascript:$CHATPROXY." + SenderPath + "Inbox('" +
                                escapeJsString(msgJSON.toString()) +
                                "'," + isLoadsMore + ",'" +
                                escapeJsString(linkdata.getString("SecurityNumber"))
                                +
                                "','" + escapeJsString(linkdata.getString("CreateDate"))
                                + "');";
                        web.loadUrl(m);
                    }

                }
                if (isLoadsMore) {
                    index--;
                } else {
                    index++;
                }
            }
            web.invalidate();

            Helper.closeLoadingDialog();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToBottom();
                }
            }, 500);

            webChat.onRefreshComplete();


        } catch (JSONException e) {
            e.printStackTrace();
            // a message without one of its fields ends the list here; the page is not left loading
            Helper.closeLoadingDialog();
            webChat.onRefreshComplete();
        }

    }

    /**
     * Collects the distinct stock names mentioned in a message. Tokens start and end with a letter
     * or a digit from 1 to 9, and may contain &, -, # and digits in between, so each token is at
     * least two characters. For example, "buy PTT and K-BANK" yields buy, PTT, and, K-BANK, and
     * each token is matched exactly against NAME.
     */
    private JSONArray getStockFromDB(String messageDetail) {
        String patt = "([A-Za-z1-9]+[&\\-#0-9]*[A-Za-z1-9]+)";
        Matcher m = Pattern.compile(patt).matcher(messageDetail);
        JSONArray words = new JSONArray();
        while (m.find()) {

            String word = m.group();
            Cursor result = db
                    .select(" (NAME LIKE '" + word + "') ");


            result.moveToFirst();
            while (!result.isAfterLast()) {
                String securityType = result.getString(result
                        .getColumnIndex("SECURITYTYPE"));
                // Same security filter as the suggestion bar: type "S" or group 4.
                if (securityType.equals("S") || result.getInt(result.getColumnIndex("GROUPID")) == 4) {
                    String add = result.getString(result
                            .getColumnIndex("NAME"));
                    // Checks for duplicates by searching for the quoted name in the array's JSON
                    // text, so a name is added only once.
                    if (!words.toString().contains(JSONObject.quote(add)))
                        words.put(add);
                }
                result.moveToNext();
            }
            result.close();
        }
        return words;
    }

    /**
     * Compares msgType case-insensitively and exactly; a missing msgType logs and returns false.
     */
    private boolean checkMsgType(JSONObject linkdata, String s) {
        try {
            return linkdata.getString("msgType").toLowerCase().equals(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the typed text under action "ask" with the newest-position cursors. The bubble is
     * drawn at once with a fresh uid, and the read mark for that uid is applied when the response
     * arrives, whatever its status. Empty input is ignored.
     */
    private void sendText(String message) {
        if (message.length() > 0) {
            try {
                apiParams = new HashMap<>();
                JSONObject msgJSON = jsonMsg(message, new JSONArray("[]"));
                final String uid = uuidran();
                web.loadUrl("javascript:$CHATPROXY.customerChat('" + msgJSON +
                        "',false,'null'" + ",'" + uid + "');");
                // A message that mentions a chart or graph, in the localized chart_th word or in
                // English, shows a waiting bubble; the advisor's reply then fills it through
                // isTextSended.
                if (message.indexOf(getResources().getString(R.string.chart_th)) > -1 || message.toLowerCase().indexOf("chart") > -1 || message.toLowerCase().indexOf("graph") > -1) {
                    web.loadUrl("javascript:$CHATPROXY.SCBSChatMsg();");
                    isTextSended = true;
                }
                apiParams.put("uid", uid);
                apiParams.put("msg", message);
                apiParams.put("msgType", "text");
                apiParams.put("action", "ask");
                apiParams.put("max", "" + max);
                apiParams.put("MaxAdvisorMessageId", "" + MaxAdvisorMessageIdDown);
                apiParams.put("MaxInboxMessageDateTime", MaxInboxMessageDateTimeDown);


                api.getAdvisorText(apiParams, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject data, AjaxStatus status) {
                        web.loadUrl("javascript:$CHATPROXY.updateReadStatus('" + uid + "');");
                        Helper.log(4, "SENDt", "" + status.getCode());
                        if (status.getCode() == 200) {
                            Helper.log(4, "SENDt", data.toString());
                            try {
                                if (checkMessageError(data))
                                    return;

                                JSONObject resultData = data.getJSONObject("Data");
                                JSONArray sendTextData = resultData.getJSONArray("listData");
                                listData = new JSONArray();
                                for (int i = 0; i < sendTextData.length(); i++) {
                                    JSONObject linkdata = sendTextData.getJSONObject(i);
                                    // Rows whose msgType ends with "inbox" are dropped from the
                                    // reply before it is drawn.
                                    if (!linkdata.getString("msgType").toLowerCase().endsWith("inbox")) {
                                        listData.put(linkdata);
                                    }
                                }

                                if (resultData.has("MaxAdvisorMessageId")) {
                                    if (!resultData.getString("MaxAdvisorMessageId").equals("")) {
                                        MaxAdvisorMessageId = resultData.getString("MaxAdvisorMessageId");
                                    }
                                }
                                if (resultData.has("MaxInboxMessageDateTime")) {
                                    if (!resultData.getString("MaxInboxMessageDateTime").equals("")) {
                                        MaxInboxMessageDateTime = resultData.getString("MaxInboxMessageDateTime");
                                    }
                                }

                                // After a send, both newest-position cursors move to the values
                                // just reported, so the next send or load-more starts after this
                                // reply.
                                MaxAdvisorMessageIdDown = MaxAdvisorMessageId;
                                MaxInboxMessageDateTimeDown = MaxInboxMessageDateTime;

                                Helper.log(4, "sendText", "MinAdvisorMessageId: " + MinAdvisorMessageId + "\n ," +
                                        "MaxAdvisorMessageId: " + MaxAdvisorMessageId + "\n ," +
                                        "MaxAdvisorMessageIdDown: " + MaxAdvisorMessageIdDown + "\n ," +
                                        "MinInboxMessageDateTime: " + MinInboxMessageDateTime + "\n ," +
                                        "MaxInboxMessageDateTime: " + MaxInboxMessageDateTime + "\n ," +
                                        "MaxInboxMessageDateTimeDown: " + MaxInboxMessageDateTimeDown);

                                Helper.log(4, "tag", listData.toString());
                                // The reply rows render in the order received, appended below the
                                // user's message.
                                addTextLooping(false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (
                    JSONException e
                    )

            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the voice screen when the page asks for it.
     */
    @JavascriptInterface
    public void openVoice() {
        startActivityForResult(new Intent(getActivity(), SCBSMorningVoice.class), 100);
    }

    /**
     * Returns true when Success is false: it closes the dialog and ends the refresh, and if
     * LoginStatus is not "success", ignoring case, it shows a dialog with the server's Message.
     * Callers return at once on true. Missing keys throw JSONException to the caller.
     */
    private boolean checkMessageError(JSONObject data) throws JSONException {
        if (!data.getBoolean("Success")) {
            Helper.closeLoadingDialog();
            if (!data.getString("LoginStatus").toLowerCase().equals("success"))
                showOverQuotaDialog(data.getString("Message"));
            webChat.onRefreshComplete();
            return true;
        }
        return false;
    }

    private StockModel getStockModelFromId(final String stockId) {
        StockModel stockModel = new StockModel();
        // Opened for read again before the query, matching the read mode set in init.
        db.openToRead();
        Cursor result = db.select(" (ID LIKE '" + stockId.replace("'", "''") + "') ");
        // Only the first matching row is used. stockId must parse as an int when a row exists,
        // otherwise NumberFormatException is thrown; with no row, a blank model is returned.
        if (result.getCount() > 0) {
            result.moveToFirst();
            String name, fullName;
            name = result.getString(result.getColumnIndex("NAME"));
            fullName = result.getString(result.getColumnIndex("FULLNAME"));
            stockModel.setId(Integer.parseInt(stockId));
            stockModel.setStockId(Integer.parseInt(stockId));
            stockModel.setName(name);
            stockModel.setFullName(fullName);
        }
        result.close();

        return stockModel;
    }

    @JavascriptInterface
    public void openAlertSetting(final String stockId, String alertMsg) {
        apiParams.put("id", stockId);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                // checkSession decides whether the response can be used; otherwise nothing is
                // opened.
                if (checkSession(status, data)) {
                    try {
                        double price = Double.parseDouble(data.getJSONObject("item").getString("Last").replace(",", "").replace("-", "0"));
                        Intent myintent = new Intent(getActivity(), MainAlert.class);
                        myintent.putExtra("stock", new Gson().toJson(getStockModelFromId(stockId), StockModel.class));
                        myintent.putExtra("currentPrice", price);
                        startActivityForResult(myintent, 100);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getStockDetail(String id) {
        apiParams.put("id", id);
        Helper.log(4, "tag", "id " + id);
        api.getStockDetail(apiParams, new getStockDetailCallback());
    }

    /**
     * Acts only on a 200 status and a postCallback result of 0; any other outcome skips building
     * the model.
     */
    class getStockDetailCallback extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject data, AjaxStatus status) {
            if (status.getCode() == 200) {
                try {
                    if (postCallback(data) == 0) {
                        Helper.log(1, "BaseFragment return data", data.toString());
                        initStockModel(data);
                    }
                } catch (JSONException e) {
                    Helper.log(4, "BaseFragment[JSONException]", e.getMessage());
                }
            }
        }
    }

    /**
     * Copies the detail fields into a new StockModel and opens StockFund with its id, security
     * type and names. getString or getInt on a missing key throws, and the callback then only logs
     * it. The loading dialog is closed 500 ms after the screen starts.
     */
    private void initStockModel(JSONObject data) throws JSONException {
        DecimalFormat decimalFormat = new DecimalFormat("###0.00");

        final JSONObject item = data.getJSONObject("item");
        Helper.log(4, "item", item.toString());
        flurry.eventSender("Info_View", item.getString("Name"));
        stock = new StockModel();
        stock.setStockId(item.getInt("Id"));
        stock.setName(item.getString("Name"));
        stock.setFullName(item.getString("FullName"));
        stock.setTime(item.getString("LastTime"));
        stock.setLast(item.getString("Last"));
        stock.setChange(item.getString("Change"));
        stock.setPChange(item.getString("PChange"));
        stock.setLastClosePrice(item.getString("LastClosePrice"));
        stock.setVolume(item.getString("Volume"));
        stock.setOpen(item.getString("Open"));
        stock.setValue(item.getString("Value"));
        stock.setHigh(item.getString("High"));
        stock.setPe(item.getString("PE"));
        stock.setLow(item.getString("Low"));
        stock.setPbv(item.getString("PBV"));
        stock.setYield(item.getString("Yield"));
        stock.setEps(item.getString("Eps_Baht"));
        // MarketCap is only checked and logged; it is not stored in the model.
        if (!item.isNull("MarketCap") && !item.getString("MarketCap").equals("null")) {
            Helper.log(4, "tag", "message");
        }
        stock.setDe(item.getString("DE"));
        stock.setRoe(item.getString("Roe"));
        stock.setRoa(item.getString("Roa"));
        stock.setwLastSalePrice(item.getString("WLastSalePrice"));
        stock.setmLastSalePrice(item.getString("MLastSalePrice"));
        stock.setyLastSalePrice(item.getString("YLastSalePrice"));
        stock.setWeekChange(item.getString("WeekChange"));
        stock.setMonthChange(item.getString("MonthChange"));
        stock.setYearChange(item.getString("YearChange"));
        stock.setSecurityType(item.getString("SecurityType"));

        Intent intent = new Intent(getActivity(), StockFund.class);
        Log.d("BaseFragment", "initStockModel() called with: object = [" + data + "]");
        Log.d("BaseFragment", "initStockModel() called with: stockId = [" + stock.getStockId() + "]");
        intent.putExtra("stockId", stock.getStockId());
        intent.putExtra("SecurityType", stock.getSecurityType());
        intent.putExtra("stockName", stock.getName());
        intent.putExtra("stockFullName", stock.getFullName());
        startActivityForResult(intent, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Helper.closeLoadingDialog();
            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sends the text, then clears the field and scrolls to the latest message.
            case R.id.sendBtn:
                sendText(sendText.getText().toString());

                sendText.setText("");

                goToBottom();
                break;
            case R.id.templateFormBtn:
                showFavoriteList(getActivity());
                break;
            case R.id.reloadBtn:
                onReload();

                break;
            case R.id.menuSearch:
                activityCallback.addPage(new StockSearch());
                break;
            // Flips the local flag first, so the request and the redrawn icon both use the new
            // value.
            case R.id.noti:
                Notification = !Notification;
                sendNotiAll();
                initNotiDisplay();
                break;
            case R.id.soundnoti:
                NotificationSound = !NotificationSound;
                sendNotiSound();
                initNotiDisplay();
                break;
            // Any other view here is a chip from one of the two bars, and its text is in the
            // content description.
            default:
                // With the period bar open, the chosen period is appended after a space, and the
                // first [..] placeholder is selected. For example, "price [x]" selects offsets 6
                // to 9. Since indexOf("]") + 1 is never negative, only open decides the test.
                if (selectDetail.getVisibility() == View.VISIBLE) {

                    Helper.log(4, "attt", sendText.getText().toString() + " " + v.getContentDescription());
                    sendText.setText(sendText.getText().toString() + " " + v.getContentDescription());
                    String sendTxt = sendText.getText().toString();
                    int open = sendTxt.indexOf("[");
                    int close = sendTxt.indexOf("]") + 1;
                    if (open >= 0 && close >= 0) {
                        sendText.setSelected(true);
                        sendText.setSelectAllOnFocus(true);
                        sendText.setSelection(open, close);
                    }
                    selectDetail.setVisibility(View.GONE);
                } else {
                    try {
                        Helper.log(4, "fft", sendText.getText().toString() + " " + v.getContentDescription());
                        String tmp1 = "";
                        String tmp2 = "";

                        String sendTxt = sendText.getText().toString();
                        // Replaces the word found by onTextChanged. For example, "buy PT" with
                        // startEdit 4 and endEdit 6, on choosing "PTT", becomes "buy PTT". The
                        // cursor then goes to the first space at or after the old end, or to the
                        // end of the text.
                        tmp1 = sendTxt.substring(0, startEdit);
                        tmp2 = sendTxt.substring((endEdit), sendTxt.length());
                        tmp2 = tmp1 + v.getContentDescription() + tmp2;
                        int pos = endEdit;
                        sendText.setText(tmp2);
                        sendText.setSelection(tmp2.length());
                        for (int i = pos; i < tmp2.length(); i++) {
                            if (tmp2.substring(i, i + 1).equals(" ")) {
                                sendText.setSelection(i);
                                break;
                            }
                        }
                        stockSuggest.setVisibility(View.GONE);
                    } catch (Exception e) {
                        sendText.setText(v.getContentDescription());
                    }
                }
                break;


        }
    }

    /**
     * Shows the templates in a picker dialog. When none are loaded yet, a fetch is started; if the
     * list is still null, the method returns without a dialog, and the user can tap again.
     */
    public void showFavoriteList(Context context) {
        if (temp_arr == null || temp_arr.size() < 1) {
            initTemplate();
        }
        // Templates are still loading
        if (temp_arr == null) {
            return;
        }
        final CharSequence[] items = temp_arr.toArray(new CharSequence[temp_arr.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Template")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String sendText = items[which].toString();
                        selectDetail.setVisibility(View.GONE);
                        // The second template in the list opens the period bar so that a period
                        // can be appended.
                        if (which == 1) {
                            selectDetail.setVisibility(View.VISIBLE);
                        }
                        AdvisorPage.this.sendText.setText(sendText);
                        AdvisorPage.this.sendText.requestFocus();
                        int open = sendText.indexOf("[");
                        int close = sendText.indexOf("]") + 1;
                        if (open >= 0 && close >= 0) {
                            AdvisorPage.this.sendText.setSelected(true);
                            AdvisorPage.this.sendText.setSelection(open, close);
                        }

                        // The keyboard is requested 50 ms later, after the dialog has closed and
                        // the field has focus.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imm.showSoftInput(AdvisorPage.this.sendText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }, 50);
                    }
                });
        builder.create().show();
    }

    /**
     * Loads records after the newest-position cursors with action "loadsmore", moves only the
     * "Down" cursors, and appends the rows in received order. Unlike initDisplay, a JSON error
     * here is only logged.
     */
    public void loadMoreDataFromAlert() {
        apiParams = new HashMap<>();
        apiParams.put("max", "" + max);
        apiParams.put("id", "" + 0);
        apiParams.put("MaxAdvisorMessageId", MaxAdvisorMessageIdDown);
        apiParams.put("MaxInboxMessageDateTime", MaxInboxMessageDateTimeDown);
        apiParams.put("action", "loadsmore");

        api.getAdvisorText(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {

                if (status.getCode() == 200) {
                    try {
                        if (checkMessageError(data))
                            return;
                        JSONObject resultData = data.getJSONObject("Data");
                        Helper.log(4, "initDis", data.toString());
                        listData = new JSONArray();
                        if (resultData.has("MaxAdvisorMessageId")) {
                            if (!resultData.getString("MaxAdvisorMessageId").equals("")) {
                                MaxAdvisorMessageIdDown = resultData.getString("MaxAdvisorMessageId");
                            }
                        }

                        if (resultData.has("MaxInboxMessageDateTime")) {
                            if (!resultData.getString("MaxInboxMessageDateTime").equals("")) {
                                MaxInboxMessageDateTimeDown = resultData.getString("MaxInboxMessageDateTime");
                            }
                        }

                        Helper.log(4, "LoadMore", "MinAdvisorMessageId: " + MinAdvisorMessageId + "\n ," +
                                "MaxAdvisorMessageId: " + MaxAdvisorMessageId + "\n ," +
                                "MaxAdvisorMessageIdDown: " + MaxAdvisorMessageIdDown + "\n ," +
                                "MinInboxMessageDateTime: " + MinInboxMessageDateTime + "\n ," +
                                "MaxInboxMessageDateTime: " + MaxInboxMessageDateTime + "\n ," +
                                "MaxInboxMessageDateTimeDown: " + MaxInboxMessageDateTimeDown
                        );
                        if (resultData.getJSONArray("listData").length() > 0) {
                            listData = resultData.getJSONArray("listData");
                        }

                        addTextLooping(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    webChat.onRefreshComplete();
                    Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + status.getCode(), Toast.LENGTH_SHORT).show();
                    Helper.log(4, "initDis", "StatusCode : " + status.getCode());
                }
            }
        });
    }

    /**
     * Requests "loads" and updates MaxAdvisorMessageId and MaxInboxMessageDateTime from the
     * response; the returned rows are not drawn.
     */
    private void forceLoad() {
        apiParams = new HashMap<>();
        apiParams.put("max", "" + max);
        apiParams.put("MaxAdvisorMessageId", MaxAdvisorMessageId);
        apiParams.put("MaxInboxMessageDateTime", MaxInboxMessageDateTimeDown);
        apiParams.put("action", "loads");
        api.getAdvisorText(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        if (checkMessageError(data))
                            return;
                        JSONObject resultData = data.getJSONObject("Data");
                        Helper.log(4, "initDis", data.toString());
                        listData = new JSONArray();
                        if (resultData.has("MaxAdvisorMessageId")) {
                            if (!resultData.getString("MaxAdvisorMessageId").equals("")) {
                                MaxAdvisorMessageId = resultData.getString("MaxAdvisorMessageId");
                            }
                        }
                        if (resultData.has("MaxInboxMessageDateTime")) {
                            if (!resultData.getString("MaxInboxMessageDateTime").equals("")) {
                                MaxInboxMessageDateTime = resultData.getString("MaxInboxMessageDateTime");
                            }
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();

                    }
                } else {
                    webChat.onRefreshComplete();
                    Toast.makeText(getActivity(), "Experiencing Some Technical Difficulties  \n " + status.getCode(), Toast.LENGTH_SHORT).show();
                    Helper.log(4, "initDis", "StatusCode : " + status.getCode());

                }
            }
        });
    }

    class onkeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // The action is not checked, so both the key-down and key-up Enter events reach here.
            // The second call sees the field already cleared, and sendText ignores the empty
            // message.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                String message = sendText.getText().toString();
                sendText(message);
                sendText.setText("");
                goToBottom();
                return true;

            }
            return false;
        }

    }

    /**
     * Wraps the text with its keyword list. Quotes, apostrophes, CR, LF, backslash and tab are
     * replaced with short & tokens that the page handles; for example, "it's" becomes "it&27s".
     */
    private JSONObject jsonMsg(String message, JSONArray keyword) {
        JSONObject jsonMsg = new JSONObject();
        try {
            jsonMsg.put("messageDetail", message
                    .replace("\"", "&22")
                    .replace("'", "&27")
                    .replace("\r", "&0D")
                    .replace("\n", "&0A")
                    .replace("\\", "&5")
                    .replace("\t", "&t")

            );
            jsonMsg.put("keywords", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Helper.log(4, "jsonMsg", jsonMsg.toString());
        return jsonMsg;
    }


    /**
     * Scrolls to the content height minus the visible height divided by the page scale, converted
     * to pixels. For example, content height 2000, view height 800 and scale 2.0 give 1600 dp,
     * which is 3200 px at 320 dpi. The pull-refresh skip lasts one call, because the flag is
     * cleared either way.
     */
    private void goToBottom() {

        if (!isPull2Ref) {
            web.scrollTo(0, convertDpToPixel((web.getContentHeight() - (web.getMeasuredHeight() / web.getScale())), getActivity()));
        }
        isPull2Ref = false;
    }

    /**
     * Scales by densityDpi / 160 and rounds; for example, 10 dp at 480 dpi gives 30 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = Math.round(dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Random id that links an optimistic bubble to its later read-status update.
     */
    public String uuidran() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Opens the URL in a new WebviewFragment pushed through the host activity.
     */
    private void openNewUrl(String url) {
        WebviewFragment f = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        f.setArguments(args);
        activityCallback.addPage(f);
    }

    /**
     * Losing focus hides both bars and the keyboard. Gaining focus scrolls to the bottom and
     * selects the first [..] placeholder, so a template's blank can be typed over.
     */
    private class MyFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, final boolean hasfocus) {
            if (view.getId() == R.id.textFromC && !hasfocus) {
                stockSuggest.setVisibility(View.GONE);
                selectDetail.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            if (hasfocus) {
                goToBottom();
                String sendTxt = sendText.getText().toString();
                int open = sendTxt.indexOf("[");
                int close = sendTxt.indexOf("]") + 1;
                if (open >= 0 && close >= 0) {
                    sendText.setSelected(true);
                    sendText.setSelectAllOnFocus(true);
                    sendText.setSelection(open, close);
                }
            }
        }

    }
}
