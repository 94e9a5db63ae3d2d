/*
 * Shows one inbox message on screen. The message summary arrives as an "inbox_model" JSON extra,
 * and its title, description, send time, type icon and favourite state go into the header. process
 * then fetches the HTML body and a list of actions from the server. It loads the padded HTML into
 * the WebView and builds a row of equal-width buttons from the actions, plus a Delete button when
 * the message allows it. onClick sends each tap to a website, an in-app screen, another app or a
 * server post. A row's content description ("99" or the action's index) is its only link back to
 * call_to_action_model. The WebView is given this activity as the "android" JavaScript bridge, so
 * the injected phone links and BUY/SELL buttons can call back into it.
 */
package th.ai.norlenia.mainpage.inbox;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.TimeAgo;
import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.model.InboxCallToActionModel;
import th.ai.norlenia.ctrl.model.InboxListModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.view.ScrollWebView;
import th.ai.norlenia.mainpage.InboxMenu;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;
import th.ai.norlenia.mainpage.favorite.StockDocumentList;
import th.ai.norlenia.mainpage.favorite.StockFundChart;
import th.ai.norlenia.mainpage.favorite.StockFundReport;
import th.ai.norlenia.mainpage.favorite.StockInfo;
import th.ai.norlenia.mainpage.news.NewsDetail;
import th.ai.norlenia.mainpage.scan.ScanResult;

public class InboxDetail extends BaseActivity {
    private TimeAgo timeago;

    private RelativeLayout header,loading;

    /**
     * The header is hidden and shown from this view's scroll callback, and this is the view that
     * carries the "android" bridge.
     */
    private ScrollWebView wv;
    private ImageButton menuBack,fav;
    private ImageView noti_img;
    private TextView title,sub_title,date,titleText;

    /**
     * Parsed once in init from the intent extra; the favourite toggle in onClick flips its flag in
     * place, so the flag always matches the icon shown.
     */
    private InboxListModel model;
    /**
     * Each action's icon file name from the server is appended to this base to form the button
     * image URL.
     */
    private String prefix_img = Api.BASE_URL_CTRL + "/Inbox/images/icon/";

    private LinearLayout call_to_action;

    /**
     * Holds the actions in server order; the entry at position i belongs to the row whose content
     * description is "i". It is recreated on every process call.
     */
    private ArrayList<InboxCallToActionModel> call_to_action_model;
    private ImageButton reply;
    private AppDb db;

    /**
     * Created fresh by initProgressDialog before each PDF download and handed to AQuery to show
     * download progress.
     */
    private ProgressDialog progress;

    public static StockModel stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.mkt_screen_inbox_detail);
        init();


    }

    @Override
    protected void onResume() {
        // Actions in onClick show a loading dialog and may then start another screen; closing it
        // here keeps it from still showing when the user comes back.
        Helper.closeLoadingDialog();
        super.onResume();
    }

    @Override
    protected void init() {
        api = new Api(this);
        // init expects the extras to hold an "inbox_model" JSON string; every later step reads the
        // model parsed from it.
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);



        timeago = new TimeAgo();

        db = new AppDb(this);

        titleText = (TextView) findViewById(R.id.titleText);

        title = (TextView) findViewById(R.id.title);
        sub_title = (TextView) findViewById(R.id.sub_title);
        date = (TextView) findViewById(R.id.date);

        fav = (ImageButton) findViewById(R.id.fav);
        reply = (ImageButton) findViewById(R.id.reply);
        menuBack = (ImageButton) findViewById(R.id.menuBack);

        noti_img = (ImageView) findViewById(R.id.noti_img);
        header = (RelativeLayout) findViewById(R.id.header);
        call_to_action = (LinearLayout) findViewById(R.id.callToAction);
        loading = (RelativeLayout) findViewById(R.id.loading);
        wv = (ScrollWebView) findViewById(R.id.wv);

        model = new Gson().fromJson(params.getString("inbox_model"),InboxListModel.class);

        // This heading is replaced by the message description further down, so only the later
        // value stays visible.
        titleText.setText( InboxMenu.getInboxTitleText(2) );

        initIconColor();
        webviewSetting(wv);


        wv.setWebViewClient(new newsWebViewClient());
        // Exposes this activity's @JavascriptInterface methods to page scripts as the global
        // "android". The dial links from isPhoneNumberValid and the BUY/SELL links call through
        // it.
        wv.addJavascriptInterface(this,"android");
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        wv.setWebChromeClient(new WebChromeClient());


        wv.setOnScrollChangedCallback(new ScrollWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int x, int y, int oldx, int oldy) {
                // Hide the header while scrolling down, show it again when scrolling up near the top
                int diff = y - oldy;
                // Example: scrolling from y 40 to 60 gives diff 20, and y is above 10, so the
                // header hides; scrolling from 45 back to 30 moves up by 15 with y below 50, so it
                // shows. Moves of 2 pixels or less change nothing.
                if (diff > 2 && y > 10) {
                    if(header.isShown())
                        header.setVisibility(View.INVISIBLE);
                } else if (oldy - y > 2 && y < 50) {
                    if(!header.isShown())
                        header.setVisibility(View.VISIBLE);
                }
            }
        });


        try {
            // The send time must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default
            // time zone. If parsing fails, the stack trace is printed and the date view keeps its
            // layout text.
            Date formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(model.getSendDateTime() );

            date.setText(timeago.timeAgo(formatted));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        menuBack.setOnClickListener(this);
        fav.setOnClickListener(this);

        title.setText(model.getTitle());
        sub_title.setText(model.getMessageDesc());

        titleText.setText(model.getMessageDesc());

        // An icon is chosen only for unpinned messages; pinned ones keep the layout's icon. Types
        // 1, 5 and 9 share the message icon, and any unlisted type, such as 4, gets the alert
        // icon.
        if(!model.isIsPinToTop()){
            switch (model.getMessageTypeId()){
                case 0: //annoucement
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_annoucement));
                    break;
                case 1:
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_message));
                    break;
                case 2: //Voice Alert
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_voicealert));
                    break;
                case 3: // promotion
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_promotion));
                    break;
                case 5:
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_message));
                    break;
                case 9:
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_message));
                    break;
                default:
                    noti_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_alert));
            }
        }

        // Only a favourite sets the fav2 drawable here; otherwise the layout's default stays until
        // the toggle in onClick sets fav or fav2.
        if(model.isIsFavorite()){
            fav.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_fav2));
        }


        // process works asynchronously, so init returns before the body and buttons appear.
        process();

        flurryKSECSender();

    }

    private void initIconColor(){
        changeImageButtonColor(menuBack, R.color.nav_icon);
    }
    @Override
    protected void process() {
        // Each request builds a new apiParams map. The field is shared with onClick and the helper
        // methods, which also replace it.
        apiParams = new HashMap<String, Object>();

        apiParams.put("id", model.getPrivateMessageId());

        call_to_action_model = new ArrayList<InboxCallToActionModel>();

        api.getInboxDetail(apiParams, new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // With no response text, the screen stays without a body or action buttons, and no
                // message is shown.
                if (object == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(object);

                    // A postCallback result of 0 means success; any other value shows the server's
                    // "message" through showOverQuotaDialog.
                    if(postCallback(response) == 0){
                        JSONObject body = response.getJSONObject("body");

                        String html = body.getString("HTMLContent");

                        // Matches the opening body tag with its attributes. Quoted attribute
                        // values may contain ">" without ending the match, so <body onload="a>b">
                        // is matched whole.
                        Pattern ptn = Pattern.compile("<body(\"[^\"]*\"|'[^']*'|[^'\">])*>");

                        Matcher mtch = ptn.matcher(html);

                        // org.json returns the text "null" for a JSON null, so a message without
                        // HTML content stops here. Nothing is loaded and no button is built.
                        if(html.equals("null")){
                            return;
                        }

                        boolean isMatch = false;
                        if (mtch.find()) {

                            isMatch = true;
                            // The padding goes right after the body tag. String.replace swaps
                            // every identical copy of that tag text, not only the first.
                            html = html.replace(mtch.toMatchResult().group(0), mtch.toMatchResult().group(0) + calTitleHeight());
                        }


                        // With no body tag, the padding is put in front of the whole HTML.
                        if (!isMatch)
                            html = calTitleHeight() + html;

                        // Runs on the whole HTML string, markup included, and links only the text
                        // of the first match.
                        html = isPhoneNumberValid(html);
                        Helper.log(Log.INFO, "losdf", html.toString());

                        // The symbol is the title's first word; a title "ABC hit 35" gives "ABC".
                        // The BUY/SELL block is added only for type 4 messages whose symbol the
                        // local stock table marks as type S or V.
                        String symbol = model.getTitle().split(" ")[0];
                        if (model.getMessageTypeId() == 4 && isStockType(symbol)){
                            html = html + generatePriceAlertBuySellHTML(symbol);
                        }

                        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

                        // If "Actions" is missing, getJSONArray throws, and the catch below leaves
                        // the loaded HTML with no buttons.
                        JSONArray actions = body.getJSONArray("Actions");

                        //check inbox ว่าสามารถ ลบได้ ไหม
                        if(model.isIsAllowDelete()){
                            // The weight sum counts one slot per action plus the Delete row. Each
                            // row has weight 1, so 2 actions and a Delete give three equal-width
                            // buttons.
                            call_to_action.setWeightSum(actions.length()+1);

                            LayoutInflater layoutInflater = getLayoutInflater();
                            View row = layoutInflater.inflate(R.layout.mkt_row_inbox_call2action, null);
                            ImageView action_img = (ImageView) row.findViewById(R.id.action_img);
                            TextView  action_txt = (TextView) row.findViewById(R.id.action_txt);

                            // "99" marks the Delete row; onClick checks for it before reading a
                            // description as an action index.
                            row.setContentDescription("99");

                            LinearLayout.LayoutParams supButtonLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, 1.0f);

                            row.setLayoutParams(supButtonLayout);
                            action_img.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_delete));
                            action_txt.setText("Delete");

                            row.setOnClickListener(InboxDetail.this);

                            call_to_action.addView(row);
                            call_to_action.invalidate();
                        }
                        else {
                            // Without a Delete row, each action gets an equal share of the width.
                            call_to_action.setWeightSum(actions.length());
                        }


                        for (int i = 0; i < actions.length(); i++) {
                            InboxCallToActionModel tmp = new InboxCallToActionModel(actions.getJSONObject(i));

                            Helper.log(Log.INFO, "tag", actions.getJSONObject(i).toString());

                            call_to_action_model.add(tmp);

                            LayoutInflater layoutInflater = getLayoutInflater();
                            View row = layoutInflater.inflate(R.layout.mkt_row_inbox_call2action, null);
                            ImageView action_img = (ImageView) row.findViewById(R.id.action_img);
                            TextView  action_txt = (TextView) row.findViewById(R.id.action_txt);

                            // The index as text is the only link from a tapped row back to its
                            // entry in call_to_action_model.
                            row.setContentDescription( "" + i);

                            LinearLayout.LayoutParams supButtonLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT, 1.0f);

                            row.setLayoutParams(supButtonLayout);
                            // The icon loads asynchronously from prefix_img plus the server's file
                            // name.
                            UrlImageViewHelper.setUrlDrawable(action_img, prefix_img + tmp.getImgButton());
                            action_txt.setText(tmp.getLabel());

                            row.setOnClickListener(InboxDetail.this);

                            call_to_action.addView(row);
                            call_to_action.invalidate();
                        }
                    }
                    else {
                        // If "message" is missing, this throws a JSONException, which the catch
                        // below prints.
                        showOverQuotaDialog(response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the symbol in the local stock table by NAME or FULLNAME. Single quotes are doubled
     * so a quote in the symbol does not end the SQL string literal. If several rows match, the
     * last row's SECURITYTYPE wins; with no rows it stays empty and the result is false. It opens
     * its own AppDb, and the database and cursor are closed before it returns.
     */
    private boolean isStockType(String symbol){
        AppDb db = new AppDb(this);
        db.openToRead();

        String safeSymbol = symbol.replace("'", "''");
        Cursor stockList = db.select(" (NAME = '" + safeSymbol + "' OR FULLNAME = '" + safeSymbol + "')  ");
        stockList.moveToFirst();

        String securityType = "";

        while (!stockList.isAfterLast()) {
            securityType = stockList.getString(stockList.getColumnIndex("SECURITYTYPE"));
            stockList.moveToNext();
        }
        db.close();
        stockList.close();
        return securityType.equals("S") || securityType.equals("V");
    }

    /**
     * Returns a scoped-style HTML block showing the symbol with BUY and SELL links. Their onclick
     * handlers call redirectPriceAlertTradingApp through the "android" bridge with true for buy
     * and false for sell. The symbol is placed in both the markup and the JavaScript string
     * literal.
     */
    private String generatePriceAlertBuySellHTML(String symbol) {
        isStockType(symbol);
        String buy = "onclick=\"android.redirectPriceAlertTradingApp('" + symbol + "',true);\"";
        String sell = "onclick=\"android.redirectPriceAlertTradingApp('" + symbol + "',false);\"";
        String html = "<div>\n" +
                "    <style scoped>\n" +
                "        .price-alert-jump {\n" +
                "          margin-top: 20px;\n" +
                "          margin-bottom: 20px;\n" +
                "        }\n" +
                "        .price-alert-jump span,\n" +
                "        .price-alert-jump a {\n" +
                "          display: inline-block;\n" +
                "        }\n" +
                "        .price-alert-jump span {\n" +
                "          margin-right: 10px;\n" +
                "        }\n" +
                "        .price-alert-jump a {\n" +
                "          color: inherit;\n" +
                "          text-decoration: inherit;\n" +
                "          cursor: inherit;\n" +
                "          -moz-border-radius: 2px;\n" +
                "          -webkit-border-radius: 2px;\n" +
                "          border-radius: 2px;\n" +
                "          padding: 15px 25px;\n" +
                "          margin-right: 5px;\n" +
                "        }\n" +
                "        .price-alert-jump a:active, .price-alert-jump a:focus {\n" +
                "          outline: none;\n" +
                "        }\n" +
                "        .price-alert-jump a.buy {\n" +
                "          background-color: #105DA3;\n" +
                "        }\n" +
                "        .price-alert-jump a.sell {\n" +
                "          background-color: #880E51;\n" +
                "        }\n" +
                "    </style>\n" +
                "    <div class=\"price-alert-jump\">\n" +
                "        <span>"  + symbol + "</span>\n" +
                "        <a " + buy + " class=\"buy\">BUY</a>\n" +
                "        <a " + sell + " class=\"sell\">SELL</a>\n" +
                "    </div>\n" +
                "</div>";
        return html;
    }

    /**
     * Called from page scripts, so it runs on a WebView thread rather than the UI thread. When the
     * trading package has a launch intent, order-entry extras are added: the stored customer code
     * as both username and account, plus the symbol and side "B" or "S". These extras are skipped
     * only if "ksIsCusLogin" is stored as false; a missing key counts as true. Without a launch
     * intent, the store page for that package opens. 999 is the request code.
     */
    @JavascriptInterface
    public void redirectPriceAlertTradingApp(String symbol, boolean isBuySide) {
        PackageManager pm = getPackageManager();
        String packageCode = KSConfig.BASE_KS_CYBERTRADE_PACKAGE;
        String custcode = prefs.getString("ksCustcode","");
        String side = isBuySide ? "B" : "S";
        Intent intent = pm.getLaunchIntentForPackage(packageCode);
        if (intent != null) {
            if(prefs.getBoolean("ksIsCusLogin",true)){
                Bundle bundle = new Bundle();
                bundle.putString("BrokerID", "011");
                bundle.putString("Username", custcode);
                bundle.putString("Market", "E");
                bundle.putString("UrlCallBack", getApplicationContext().getPackageName());
                bundle.putString("Action", "PlaceOrder");
                bundle.putString("AccountNo", custcode);
                bundle.putString("Symbol", symbol);
                bundle.putString("Side", side);
                intent.putExtras(bundle);
            }
            intent.setPackage(getPackageName());
            startActivityForResult(intent,999);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageCode)));
        }
    }

    @Override
    public void onClick(View view) {

        // Back and favourite are matched by view id. Every other view that reaches this listener
        // is an action row, told apart by its content description.
        switch (view.getId()) {
            case R.id.menuBack:
                this.finish();
                break;
            case R.id.fav:
                apiParams = new HashMap<String, Object>();
                apiParams.put("id",model.getPrivateMessageId());

                // The request asks for the opposite of the current state: 0 clears a favourite, 1
                // sets it.
                if(model.isIsFavorite()){
                    apiParams.put("value",0);
                }
                else {
                    apiParams.put("value",1);
                }

                api.updateFavoriteInboxItem(apiParams, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        Helper.closeLoadingDialog();
                        if (status.getCode() == 200) {
                            try {
                                if(postCallback(object) == 0){
                                    // The local flag and icon change only after the server reports
                                    // success, and result 200 is set for whoever started this
                                    // activity.
                                    setResult(200);
                                    model.setIsFavorite(!model.isIsFavorite());

                                    if (model.isIsFavorite()){
                                        fav.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_fav2));
                                    }
                                    else {
                                        fav.setImageDrawable(getResources().getDrawable(R.drawable.mkt_icon_inbox_fav));
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            default:
                // The Delete row; the activity finishes with result 200 only when the server
                // reports success.
                if(view.getContentDescription().equals("99")){
                    apiParams = new HashMap<String, Object>();

                    apiParams.put("id",model.getPrivateMessageId());

                    api.deleteInboxItem(apiParams, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject object, AjaxStatus status) {
                            Helper.closeLoadingDialog();
                            if(status.getCode()== 200){
                                try{
                                    if(postCallback(object) == 0){
                                        setResult(200);
                                        finish();
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
                else {
                    // The loading dialog opened here is closed by the stock-info branch, by the
                    // callbacks of the network branches, by the catch block, or by onResume when
                    // the user returns from a launched screen.
                    Helper.showLoadingDialog(InboxDetail.this);
                    // The content description holds the row's index into call_to_action_model, set
                    // when the row was built.
                    InboxCallToActionModel tmp = call_to_action_model.get(Integer.parseInt(view.getContentDescription().toString()));
                    Helper.log(Log.INFO, "inboxDetail", "getTargetURL : " + tmp.getTargetURL() + " getMessageActionTypeId " + tmp.getMessageActionTypeId());
                    try {
                        switch (tmp.getMessageActionTypeId()) {
                            case 0: //Website
                                boolean isHttp = true;
                                if(tmp.getTargetURL().length() > 4)
                                    isHttp = tmp.getTargetURL().substring(0, 4).toLowerCase().equals("http");
                                if (!isHttp) {
                                    tmp.setTargetURL("https://" + tmp.getTargetURL());
                                }
                                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(tmp.getTargetURL())),200);
                                break;
                            case 1: // In-app action
                                // Targets take the form path?name=value&... For
                                // "app/stockinfo?id=12&x=1", url is "app/stockinfo", query is
                                // "id=12&x=1" and idStr is "12". A target without "?" or "="
                                // throws an index error, which the catch below reports in a
                                // dialog.
                                String[] urlFullSplit = tmp.getTargetURL().split("\\?");
                                String url = urlFullSplit[0];
                                String query = tmp.getTargetURL().split("\\?",2)[1];
                                String[] parameter = query.split("&");
                                String idStr = parameter[0].split("=")[1];
                                String parameterName = parameter[0].split("=")[0];
                                int id = 0;
                                Intent intent;
                                // The keyword found in the path picks the screen; see
                                // actionTypeIdFromUrl for how a number is chosen.
                                switch (actionTypeIdFromUrl(url)) {
                                    case 0://stockinfo
                                        Helper.closeLoadingDialog();
                                        intent = new Intent(this,StockInfo.class);
                                        id = Integer.parseInt(idStr);
                                        intent.putExtra("stockId",id);
                                        startActivityForResult(intent,100);
                                        break;
                                    case 1://stop alert
                                        stopalert(idStr);
                                        break;
                                    case 2://alertsetting
                                        getCurrentStockPrice(idStr);
                                        break;
                                    case 3://news
                                        intent = new Intent(this, NewsDetail.class);
                                        intent.putExtra("id",idStr);
                                        startActivityForResult(intent,100);
                                        break;
                                    case 4://flag
                                        // The stock's name and full name come from
                                        // Helper.getStockById, so the id must parse as an integer.
                                        StockModel stockModel = Helper.getStockById(this,Integer.parseInt(idStr));
                                        intent = new Intent(this, StockFundReport.class);
                                        id = Integer.parseInt(idStr);
                                        intent.putExtra("stockId",id);
                                        intent.putExtra("stockName",stockModel.getName());
                                        intent.putExtra("stockFullName",stockModel.getFullName());
                                        intent.putExtra("name", getResources().getString(R.string.calendarbtstock));
                                        intent.putExtra("url", getString(R.string.path_cashflow));
                                        startActivityForResult(intent,100);
                                        break;
                                    case 5://document
                                        openStockDocumentList(idStr);
                                        break;
                                    case 6://open advisor
                                        Helper.log(Log.INFO,"SOS","openAdvisorPage");
                                        // The advisor page is added as a fragment over the whole
                                        // content view and pushed on the back stack, so Back
                                        // removes it.
                                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AdvisorPage())
                                                .addToBackStack(null).commit();
                                        break;
                                    case 7://open scan template
                                        // Splits again with a limit of 2 so a template id
                                        // containing "=" keeps its tail; "tid=a=b" gives "a=b".
                                        idStr = parameter[0].split("=",2)[1];
                                        intent = new Intent(this, ScanResult.class);
                                        intent.putExtra("hasScanCode",false);
                                        intent.putExtra("templateID",idStr);
                                        startActivityForResult(intent,100);
                                        break;
                                    case 11://open KS PDF
                                        getKSPDFToken(query.split("=",2)[1]);
                                        break;
                                    case 12://open virtualport
                                        // The raw name=value pairs are passed on, and
                                        // openVirtualPortApp reads them by position.
                                        openVirtualPortApp(parameter);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2: // Post to custom URL
                                postCustomeURL(tmp);
                                break;
                        }
                    }
                    catch (Exception e){
                        // Any failure while dispatching, such as a malformed target or a
                        // non-numeric id, shows the target URL in a dialog.
                        e.printStackTrace();

                        Helper.closeLoadingDialog();
                        new AlertDialog.Builder(InboxDetail.this)
                                .setTitle(Helper.getDialogTitleText(InboxDetail.this))
                                .setMessage("Something Went Wrong \nURL = \"" + tmp.getTargetURL() + "\"")
                                .setNegativeButton(getString(R.string.cancel),  null)
                                .create()
                                .show();
                    }
                }
                break;
        }
    }

    /**
     * The lowercased value of the first pair picks the route. "leaderboard" reads the broker from
     * the second pair, and "portfolio" reads the broker from the second pair and the id from the
     * third; for example "route=Portfolio&broker=1&id=7". Both pass the login cookie JSON and the
     * stored username. Any other route does nothing.
     */
    private void openVirtualPortApp(String[] params){
        Bundle b = new Bundle();
        String route = params[0].split("=")[1].toLowerCase();
        if(route.equals("leaderboard")){
            b.putString("action","LeaderBoard");
            b.putString("broker",params[1].split("=")[1]);
            b.putString("cookies",api.getLoginCookieJSON());
            b.putString("username",prefs.getString("username", ""));
            startNewActivity(this,"com.norlenia.apps.uw.vport",b);
        }else if(route.equals("portfolio")){
            b.putString("action","Portfolio");
            b.putString("broker",params[1].split("=")[1]);
            b.putString("id",params[2].split("=")[1]);
            b.putString("cookies",api.getLoginCookieJSON());
            b.putString("username",prefs.getString("username", ""));
            startNewActivity(this,"com.norlenia.apps.uw.vport",b);
        }
    }
    /**
     * When the package has no launch intent, its store page opens with FLAG_ACTIVITY_NEW_TASK,
     * which starting from a plain Context requires. Otherwise the target's task is cleared so it
     * starts fresh with the given extras.
     */
    private static void startNewActivity(Context context, String packageName, Bundle b) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // App not installed: open its store page
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    /**
     * Asks the server for a PDF token. On success the token is appended to pdfPath, the whole URL
     * is URL-encoded, and the result is passed as the url parameter of the support server's
     * RenderPDF page, which initPdfSheet then downloads.
     */
    private void getKSPDFToken(final String pdfPath){
        api.ksecGetTokenPDF(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if(status.getCode() == 200){
                    try {
                        if(postCallback(object) == 0){
                            String token = object.getString("token");

                            url = pdfPath + token;

                            Helper.log(Log.INFO,"URL", pdfPath);
                            url = URLEncoder.encode(url, "UTF-8");

                            url = Api.BASE_URL_SUPPORT + "/Service/RenderPDF.aspx?url=" + url;

                            initPdfSheet(url);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A horizontal bar from 0 to 100 that the user cannot cancel, so the screen waits for the
     * download callback.
     */
    private void initProgressDialog(){
        progress = new ProgressDialog(this);
        progress.setMessage("Downloading, Please wait....");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
    }

    /**
     * Downloads to the fixed file norlenia/news.pdf under the app's external files folder, so each
     * download replaces the last one. The file opens with a PDF viewer through a file URI; a null
     * file shows a file-not-found dialog.
     */
    private void initPdfSheet(String url){
        AQuery aq = new AQuery(this);

        File pdfFile = new File(getExternalFilesDir(null)+"/norlenia/news.pdf");
        initProgressDialog();

        Helper.log(Log.INFO,"pdf","pdf: " + url.split("\\?")[0]);

        aq.progress(progress).download(url, pdfFile, new AjaxCallback<File>(){
                    @Override
                    public void callback(String url, File file, AjaxStatus status) {
                        if (file != null) {
                            Uri path = Uri.fromFile(file);
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.setDataAndType(path, "application/pdf");
                            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(pdfIntent,200);
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(InboxDetail.this);
                            alert.setTitle(Helper.getDialogTitleText(InboxDetail.this))
                                    .setPositiveButton(getString(R.string.ok),null);
                            alert.setMessage(R.string.file_not_found).create().show();
                        }
                    }
                });
    }

    private int actionTypeIdFromUrl(String url) {
        String[] array = new String[] {"stockinfo","stopalert","alertsetting","news","flag","doc","openadvisor","scanResult",
                "openbalancesheet","openincomestatement","opencashflow","openksresearch","virtualport-alert"};
        int idx = 9;
        for (int index = 0;index < 13; ++index) {
            String path = url.toLowerCase().toString();
            if(path.indexOf(array[index].toLowerCase()) > 0) {
                idx = index;
            }
        }
        return idx;
    }
    /**
     * Uses the shared db field, opened and closed per call. LIKE without wildcards matches the id
     * text. When a row is found, the id, name and full name are filled in; otherwise a blank
     * StockModel is returned.
     */
    private StockModel getStockModelFromId(String stp) {
        StockModel stockModel = new StockModel();
        db.openToRead();

        Cursor c = db.select(" (ID LIKE '" + stp.replace("'", "''") + "') ");

        if (c.getCount() > 0){
            c.moveToFirst();
            String name = c.getString(c.getColumnIndex("NAME"));
            String fullname = c.getString(c.getColumnIndex("FULLNAME"));
            stockModel.setId(Integer.parseInt(stp));
            stockModel.setStockId(Integer.parseInt(stp));
            stockModel.setName(name);
            stockModel.setFullName(fullname);

        }
        c.close();
        db.close();
        return stockModel;
    }
    /**
     * Puts the id into the current apiParams map. When checkSession accepts the reply, item.Last
     * becomes the stock's price and the alert settings screen opens.
     */
    private void getCurrentStockPrice(final String id) {

        apiParams.put("id", id);

        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if(checkSession(status,object)){
                    try {
                        JSONObject lastItem = object.getJSONObject("item");
                        String price = lastItem.getString("Last");
                        StockModel stockModel = getStockModelFromId(id);
                        stockModel.setLast(price);
                        redirectToListAlert(stockModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The model travels as Gson JSON under "stockModel"; 403 is the request code.
     */
    private void redirectToListAlert(StockModel model) {
        Intent intent = new Intent(this,StockAlertSetting.class);
        intent.putExtra("stockModel",new Gson().toJson(model));
        startActivityForResult(intent,403);
    }

    /**
     * On success the server reply is only logged; the screen's only change is the loading dialog
     * closing.
     */
    private void stopalert(String id){
        apiParams = new HashMap<String, Object>();
        apiParams.put("id",id);

        api.setStopAlert(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if(status.getCode() == 200){
                    try{
                        if(postCallback(object) == 0){
                            Helper.log(1, "BaseActivity stopalert", object.toString());
                        }
                    }
                    catch (JSONException e){
                        Helper.log(Log.INFO, "BaseActivity[JSONException]", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fetches the stock detail to get the Id, Name and FullName the document list screen needs.
     */
    private void openStockDocumentList(String id){
        apiParams = new HashMap<String, Object>();
        apiParams.put("id",id);

        api.getStockDetail(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == 200){
                    Helper.closeLoadingDialog();
                    try{
                        if(postCallback(object) == 0){
                            Helper.log(1, "BaseActivity return data", object.toString());

                            JSONObject item = object.getJSONObject("item");

                            Intent intent = new Intent(InboxDetail.this,StockDocumentList.class);
                            intent.putExtra("stockId",item.getInt("Id"));
                            intent.putExtra("stockName",item.getString("Name"));
                            intent.putExtra("stockFullName",item.getString("FullName"));
                            startActivityForResult(intent,100);
                        }
                    }
                    catch (JSONException e){
                        Helper.log(Log.INFO, "BaseActivity[JSONException]", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Posts the action's ActionValue to the action's own target URL. Any HTTP 200 shows the toast,
     * whatever the body holds.
     */
    public void postCustomeURL(InboxCallToActionModel tmp) {
        apiParams = new HashMap<>();
        apiParams.put("ActionValue",tmp.getActionValue());

        api.postCustomURL(tmp.getTargetURL(),apiParams, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Helper.closeLoadingDialog();
                if(status.getCode() == 200){
                    Toast.makeText(InboxDetail.this, "wait server controller", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    class newsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if(url.startsWith("mka")) {

                String[] urlFullSplit = url.split("\\?");
                String parameter = urlFullSplit[1];
                String idStr = parameter.split("&")[0].split("=")[1].replace(" ", "");
                String parameterName = parameter.split("&")[0].split("=")[0];

                StockModel stockModel = Helper.getStockById(InboxDetail.this,Integer.parseInt(idStr));

                Intent intent;

                switch (actionTypeIdFromUrl(url)) {
                    case 0: //stock info
                        intent = new Intent(InboxDetail.this,StockInfo.class);
                        intent.putExtra("stockId", Integer.parseInt(idStr));
                        startActivityForResult(intent, 100);
                        wv.stopLoading();
                        break;
                    case 8: // balanceSheet
                        intent = new Intent(InboxDetail.this,StockFundChart.class);
                        intent.putExtra("stockId",Integer.parseInt(idStr));
                        intent.putExtra("stockName",stockModel.getName());
                        intent.putExtra("stockFullName",stockModel.getFullName());
                        intent.putExtra("name",getString(R.string.balance_sheet));
                        intent.putExtra("url",getString(R.string.path_balancesheet));
                        startActivityForResult(intent,100);
                        wv.stopLoading();
                        break;
                    case 9://IncomeStatement
                        intent = new Intent(InboxDetail.this,StockFundChart.class);
                        intent.putExtra("stockId",Integer.parseInt(idStr));
                        intent.putExtra("stockName",stockModel.getName());
                        intent.putExtra("stockFullName",stockModel.getFullName());
                        intent.putExtra("name",getString(R.string.income_statement));
                        intent.putExtra("url",getString(R.string.path_incomestatement));
                        startActivityForResult(intent,100);
                        wv.stopLoading();
                        break;
                    case 10://Cash Flow
                        intent = new Intent(InboxDetail.this,StockFundChart.class);
                        intent.putExtra("stockId",Integer.parseInt(idStr));
                        intent.putExtra("stockName",stockModel.getName());
                        intent.putExtra("stockFullName",stockModel.getFullName());
                        intent.putExtra("name",getString(R.string.cashflow));
                        intent.putExtra("url",getString(R.string.path_cashflow));
                        startActivityForResult(intent,100);
                        wv.stopLoading();
                        break;
                }

                return true;
            }

            if(!url.startsWith("http://") && !url.startsWith("https://")){
                url = "http://" + url;
            }

            // The "android" bridge is only meant for the inbox content loaded via loadData
            wv.removeJavascriptInterface("android");
            // The bridge is added only in init, so once removed it stays off for every later page
            // in this WebView.
            wv.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    /**
     * Reached through the javascript: links built by isPhoneNumberValid. ACTION_DIAL only fills in
     * the dialer and places no call.
     */
    @JavascriptInterface
    public void onTelNumberClick(String telNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + telNumber));
        startActivity(intent);
    }

    /**
     * The pattern allows optional parentheses, two- and three-digit prefixes, then three and four
     * digits with optional dash or space separators. Every copy of the first match's text is
     * replaced; "call 123-4567 now" becomes "call <a ...>123-4567</a> now".
     */
    public static String isPhoneNumberValid(String phoneNumber) {
        // Wraps the first phone number found in the text in a dial link
        Pattern pattern = Pattern.compile("\\(?(\\d{2})?(\\d{3})?\\)?[- ]?(\\d{3})[- ]?(\\d{4})");
        Matcher matcher = pattern.matcher(phoneNumber);

        if (matcher.find()) {
            String telStr = matcher.toMatchResult().group(0);
            return phoneNumber.replace(telStr, "<a href=\"javascript:android.onTelNumberClick('" + telStr + "')\">" + telStr  + "</a>");

        } else {
            return phoneNumber;
        }

    }

    /**
     * Measures the title, then returns five line breaks plus one for each title line after the
     * first. A 3-line title gives 7 breaks; a line count of 0 or 1 gives 5.
     */
    private String calTitleHeight(){

        title.measure(0,0);

        Helper.log(Log.INFO, "@@@@@@ title width height @@@@@@@", "" + title.getLineCount());

        String html = "<br/><br/><br/><br/><br/>";
        for(int i = 1 ; i < title.getLineCount() ; i++){
            html += "<br/>";
        }
        return html;
    }
    /**
     * Sends a "click notification label" analytics event through the flurry field, with the
     * message description as its "type" value.
     */
    private void flurryKSECSender(){
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", model.getMessageDesc());
        flurry.eventSender("click notification label" ,articleParams, 2);
    }

}
