/*
 * Shows one news item, fetched by the "id" extra, as HTML in a WebView, and can download an
 * attached PDF and hand it to an external viewer. After the storage-permission check, process
 * calls the news API, and its callback runs sortStockList, setNewsTopic, the attachment step and
 * the source step in order. Those steps share jobj, contentHTML, stockList, attachMedia and pdf.
 * URLs in the text become anchors, and stock codes become javascript links. Those links call
 * openGraph through the "activity" bridge with an index into stockList, so that list must be
 * filled and sorted before any HTML is built.
 */
package th.ai.norlenia.mainpage.news;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HtmlBuilder;
import th.ai.norlenia.mainpage.favorite.FavouriteList;
import th.ai.norlenia.mainpage.favorite.StockInfo;

/**
 * Screen state lives in fields filled by the API callbacks, so most methods only work after
 * process has received a response.
 */
public class NewsDetail extends BaseActivity {
    /**
     * Built up in steps: setNewsTopic writes the heading and date, the attachment step appends the
     * body, and checkNewsBySource may append more before the page is loaded.
     */
    private String contentHTML;
    private ProgressDialog progress;
    private static final String TAG = "NewsList";
    /**
     * Empty until an Attach value is seen. For KIP PDFs, getKSPDFToken appends a token and wraps
     * the whole value in a render URL before the download.
     */
    private String pdf = "";
    /**
     * jobj starts as the response "item" but is swapped for a new object holding only html and
     * StockList on the non-facebook paths. attachMedia is the first media object of Attach, read
     * later by getMoreOption.
     */
    private JSONObject jobj, attachMedia;

    private TextView pageTitle, newsTitle, newsDate;
    private ImageButton menuBack;
    private ImageView pdfIcon;
    private ProgressBar progressBar;
    private WebView newsContent;
    /**
     * The position of each code in this list is the number written into its javascript link, and
     * openGraph reads it back by that position.
     */
    private List<String> stockList = new ArrayList<>();
    private JSONArray stockNameList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_news_newsdetail);
        init();
    }

    /**
     * Registers this activity as the WebView's "activity" JavaScript object, then checks storage
     * permission. When the rationale should be shown, it asks again. Otherwise it skips the
     * request on TIRAMISU and later and loads at once, and asks on older versions. The answer
     * arrives in onRequestPermissionsResult under code 10000.
     */
    @Override
    protected void init() {
        api = new Api(this);
        params = this.getIntent().getExtras();
        prefs = getSharedPreferences(this.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        pageTitle = findViewById(R.id.pageTitle);
        newsTitle = findViewById(R.id.newsTitle);
        newsDate = findViewById(R.id.newsDate);
        newsContent = findViewById(R.id.newsContent);

        pdfIcon = findViewById(R.id.pdfIcon);

        progressBar = findViewById(R.id.progress);
        menuBack = findViewById(R.id.menuBack);
        webviewSetting(newsContent);
        newsContent.setWebViewClient(new newsWebViewClient());
        // Exposes the @JavascriptInterface method openGraph to page scripts; pullStockLinks
        // generates the matching javascript:activity.openGraph(n) hrefs.
        newsContent.addJavascriptInterface(NewsDetail.this, "activity");
        menuBack.setOnClickListener(this);

        pdfIcon.setOnClickListener(this);

        if (!isPermissionGranted()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(NewsDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10000);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    process();
                } else {
                    ActivityCompat.requestPermissions(NewsDetail.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10000);
                }

            }
        } else {
            process();
        }

    }

    /**
     * Builds a fresh non-cancelable dialog with a 0–100 horizontal bar on every download; AQuery's
     * progress() drives and dismisses it.
     */
    private void initProgressDialog() {
        progress = new ProgressDialog(NewsDetail.this);
        progress.setMessage("Downloading, Please wait....");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
    }

    /**
     * Needs an "id" extra. Responses other than HTTP 200, or with a non-zero postCallback result,
     * are ignored and leave the progress bar spinning.
     */
    @Override
    protected void process() {

        apiParams.put("id", params.getString("id"));

        api.getNewsDetail(apiParams, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Helper.log(1, TAG, object.toString());
                    try {
                        if (postCallback(object) == 0) {
                            jobj = (JSONObject) object.get("item");
                            // Has to run first, because every later pullLinks call ends in
                            // pullStockLinks, which reads stockList.
                            sortStockList();
                            setNewsTopic(jobj);
                            checkNewsWithAttachment();
                            checkNewsBySource();


                            // A Detail holding the literal text "null" means the item has no text
                            // body, so the PDF download starts straight away.
                            if (jobj.has("Detail")) {
                                if (jobj.getString("Detail").equals("null")) {
                                    initPdfSheet();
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

    /**
     * Collects the codes and the longest code length, then sorts with MyComparator. With
     * ["PT","PTT","PTTEP"], max is 5, distances are 3, 2 and 0, and the order becomes PTTEP, PTT,
     * PT.
     */
    private void sortStockList() throws JSONException {
        JSONArray stockCode = jobj.getJSONArray("StockList");
        int max = 0;
        for (int i = 0; i < stockCode.length(); i++) {

            int ln = stockCode.getString(i).length();
            stockList.add(stockCode.getString(i));
            if (ln > max) {
                max = ln;
            }


        }

        Collections.sort(stockList, new MyComparator(max));

    }

    /**
     * When Topic is empty, the heading shows the type of the first Attach media in parentheses,
     * e.g. "(photo)". That needs Attach to parse with a non-empty media array, or the
     * JSONException ends the whole callback.
     */
    private void setNewsTopic(JSONObject jobj) throws JSONException {
        if (("" + jobj.getString("Topic")).equals("")) {
            contentHTML = "<h3>(" + new JSONObject(jobj.getString("Attach")).getJSONArray("media").getJSONObject(0).getString("type") + ")</h3>";
        } else {
            contentHTML = "<h3>" + jobj.getString("Topic") + "</h3>";
        }
        contentHTML += "<small>" + jobj.getString("CreatedDate") + "</small><br/><br/><br/>";
    }

    /**
     * Both branches append the converted body to contentHTML and store the result under "html" in
     * jobj, where checkNewsBySource reads it.
     */
    private void checkNewsWithAttachment() throws JSONException {
        if (jobj.getBoolean("IsAttach")) {
            newsWithAttachment();
        } else {
            newsWithoutAttachment();
        }
    }

    /**
     * Three separate try blocks, so an Attach that isn't JSON still lets the ".pdf" check and the
     * KIP token request run. For KIP PDFs the token request is asynchronous and opens the PDF
     * itself when it returns.
     */
    private void newsWithAttachment() throws JSONException {
        //attach media
        try {

            JSONObject attachMediaObj = new JSONObject(jobj.getString("Attach"));
            JSONArray attachMediaArray = attachMediaObj.getJSONArray("media");
            if (attachMediaArray.length() > 0) {
                if (attachMediaArray.get(0) instanceof JSONObject) {
                    attachMedia = attachMediaArray.getJSONObject(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (jobj.has("Attach") && jobj.getString("Attach").indexOf(".pdf") > -1) {
                pdf = jobj.getString("Attach");
                pdfIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (jobj.getString("Type").equals("PDF")) {
                if (jobj.getString("NewsSourceType").equals("KIP")) {
                    pdf = jobj.getString("Attach");
                    pdfIcon.setVisibility(View.VISIBLE);
                    getKSPDFToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Here single and double quotes are removed from Detail. The path without an attachment
        // instead encodes double quotes as &quot;.
        contentHTML += pullLinks(jobj.getString("Detail").replace("'", "").replace("\"", ""));
        jobj.put("html", contentHTML);
    }

    /**
     * Uses Detail when it has non-blank text and falls back to Topic otherwise. Newlines become
     * <br/>, and double quotes become &quot;, which the final replace after HtmlBuilder turns back
     * into quotes.
     */
    private void newsWithoutAttachment() throws JSONException {
        Helper.log(Log.INFO, "isAt", "> " + jobj.getString("Detail").trim().length());
        if (jobj.getString("Detail").trim().length() > 0) {
            String ss = jobj.getString("Detail").replace("\n", "<br/>").replace("\"", "&quot;");
            contentHTML += pullLinks(ss);
            jobj.put("html", contentHTML);
        } else {
            String ss = jobj.getString("Topic").replace("\n", "<br/>").replace("\"", "&quot;");
            contentHTML += pullLinks(ss);
            jobj.put("html", contentHTML);
        }
    }

    /**
     * Picks the renderer by NewsSourceType, ignoring case. facebook gets the attachment media
     * appended and a page-name lookup; settrade appends Detail as received; rss appends a "Read
     * more" link to Attach; any other source uses the stored html.
     */
    private void checkNewsBySource() throws JSONException {

        if (jobj.getString("NewsSourceType").toLowerCase(Locale.getDefault()).equals("facebook")) {
            //News Source Type : Facebook
            stockNameList = jobj.getJSONArray("StockList");

            jobj.remove("Topic");
            jobj.remove("Detail");
            jobj.remove("Attach");

            Helper.log(Log.INFO, "sss", "contentHTML : " + attachMedia);
            // getMoreOption may put has_video and url_video into jobj, so it has to run before
            // HtmlBuilder reads jobj. A "link" href it returns becomes an anchor through
            // pullLinks.
            contentHTML = " " + jobj.getString("html") + pullLinks(getMoreOption(attachMedia)) + " ";

            Helper.log(Log.INFO, "sss", "contentHTML : " + contentHTML);
            jobj.put("html", contentHTML);

            // On a non-200 reply page_name is set to an empty string, so HtmlBuilder always finds
            // the key.
            api.getFbPageDetail(jobj.getString("AccessKey"), new AjaxCallback<JSONObject>() {


                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    try {
                        Helper.log(Log.INFO, "sss", "status : " + status.getCode());

                        if (status.getCode() == 200) {
                            Helper.log(Log.INFO, "sss", "object : " + object.toString());

                            jobj.put("page_name", object.getString("name"));

                        } else {
                            jobj.put("page_name", "");
                        }


                        HtmlBuilder htmlBuilder = new HtmlBuilder(jobj);
                        // Quotes escaped as &quot; while the content was built are restored only
                        // now, after the page template has been produced.
                        newsContent.loadDataWithBaseURL(null, htmlBuilder.getFbHtml().replace("&quot;", "\""), "text/html", "utf-8", null);
                    } catch (JSONException e) {

                    }
                    super.callback(url, object, status);
                }
            });

        } else {
            //News Source Type : other than Facebook
            if (jobj.getString("NewsSourceType").toLowerCase().equals("settrade")) {
                String detail = jobj.getString("Detail");

                contentHTML += detail;
                // getString on an array value returns its JSON text, e.g. ["PTT","SCB"]; that text
                // is what HtmlBuilder receives as StockList.
                String stockCode = jobj.getString("StockList");
                stockNameList = jobj.getJSONArray("StockList");

                // From here on jobj holds only html and StockList; onPageFinished only tests it
                // for null.
                jobj = new JSONObject();
                jobj.put("html", contentHTML);
                jobj.put("StockList", stockCode);

                HtmlBuilder htmlBuilder = new HtmlBuilder(jobj);
                newsContent.loadDataWithBaseURL(null, htmlBuilder.getHtml().replace("&quot;", "\""), "text/html", "utf-8", null);

            } else if (jobj.getString("NewsSourceType").toLowerCase().equals("rss")) {
                String moreOption = "" +
                        "<br/>" +
                        " <a href='" + jobj.getString("Attach") + "'>Read more...</a>";
                contentHTML += moreOption;
                String stockCode = jobj.getString("StockList");
                stockNameList = jobj.getJSONArray("StockList");

                jobj = new JSONObject();
                jobj.put("html", contentHTML);
                jobj.put("StockList", stockCode);

                HtmlBuilder htmlBuilder = new HtmlBuilder(jobj);
                newsContent.loadDataWithBaseURL(null, htmlBuilder.getHtml().replace("&quot;", "\""), "text/html", "utf-8", null);

            } else {

                // Double quotes are escaped here so the replace after getHtml turns them back into
                // quotes.
                String html = jobj.getString("html").replace("\"", "&quot;");

                String stockCode = jobj.getString("StockList");
                stockNameList = jobj.getJSONArray("StockList");

                jobj = new JSONObject();
                jobj.put("html", html);
                jobj.put("StockList", stockCode);

                HtmlBuilder htmlBuilder = new HtmlBuilder(jobj);
                newsContent.loadDataWithBaseURL(null, htmlBuilder.getHtml().replace("&quot;", "\""), "text/html", "utf-8", null);
            }

        }
    }


    /**
     * Appends the returned token to pdf, URL-encodes the whole value and passes it as the url
     * parameter of RenderPDF.aspx on Api.BASE_URL_CTRL, then starts the download. Failures are
     * only printed.
     */
    private void getKSPDFToken() {
        api.ksecGetTokenPDF(new AjaxCallback<JSONObject>() {


            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                if (status.getCode() == 200) {

                    try {
                        if (postCallback(object) == 0) {
                            String token = object.getString("token");
                            pdf += token;
                            // Encode Url
                            String encode = URLEncoder.encode(pdf, "UTF-8");
                            pdf = Api.BASE_URL_CTRL + "/Extension/Broker/KS/RenderPDF.aspx?url=" + encode;
                            initPdfSheet();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Back closes the screen. The PDF icon downloads again, into the same target file.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.menuBack) {
            finish();
        } else if (id == R.id.pdfIcon) {
            initPdfSheet();
        }
    }

    /**
     * Downloads pdf into news.pdf under the app's external files directory, replacing the previous
     * file. A null file shows a not-found dialog. Otherwise a viewer is launched and this screen
     * finishes, or, when no viewer exists, a toast is shown and the screen stays.
     */
    private void initPdfSheet() {
        AQuery aq = new AQuery(NewsDetail.this);


        File file = new File(getExternalFilesDir(null), "/norlenia/news.pdf");

        initProgressDialog();

        aq.progress(progress).download(pdf, file, new AjaxCallback<File>() {

            @Override
            public void callback(String url, File file, AjaxStatus status) {
                if (file == null) {
                    showErrorDialog(NewsDetail.this.getString(R.string.file_not_found));
                } else {
                    Intent target = new Intent();
                    target.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkURI = FileProvider.getUriForFile(NewsDetail.this, "com.ai.market_anyware.ksec.fileProvider", file);
                        target.setDataAndType(apkURI, "application/pdf");
                    } else {
                        target.setDataAndType(Uri.fromFile(file), "application/pdf");
                    }

                    try {
                        startActivityForResult(target, 200);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(NewsDetail.this, "No application found to open PDF", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }


    /**
     * Plain one-button dialog titled with Helper.getDialogTitleText.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder dlg;
        dlg = new AlertDialog.Builder(this);
        dlg.setTitle(Helper.getDialogTitleText(this))
                .setPositiveButton(getString(R.string.ok), null);
        dlg.setMessage(msg).create().show();
    }


    /**
     * photo takes the src of the last "images" entry, or the media's own src, with "_s." turned
     * into "_n.", and returns an img tag. video returns nothing but flags jobj. link returns the
     * bare href. A null media object, any other type or a JSON error returns what was built so
     * far, usually "".
     */
    private String getMoreOption(JSONObject attachMedia) {
        String moreOption = "";
        try {
            if (attachMedia != null) {
                if (attachMedia.getString("type").toLowerCase(Locale.getDefault()).equals("photo")) {
                    JSONObject moreOptionImg = attachMedia.getJSONObject("photo");

                    if (moreOptionImg.has("images")) {
                        moreOption = "<br/><br/><img width=\"100%\" src=\"" + moreOptionImg.getJSONArray("images").getJSONObject(moreOptionImg.getJSONArray("images").length() - 1).getString("src").replace("_s.", "_n.") + "\" />";
                    }
                    else {
                        if (attachMedia.has("src")) {
                            moreOption = "<br/><br/><img width=\"100%\" src=\"" + attachMedia.getString("src").replace("_s.", "_n.") + "\" />";
                        }
                    }
                } else if (attachMedia.getString("type").toLowerCase(Locale.getDefault()).equals("video")) {

                    JSONObject video = attachMedia.getJSONObject("video");
                    jobj.put("has_video", "1");
                    jobj.put("url_video", video.getString("source_url"));
                } else if (attachMedia.getString("type").toLowerCase(Locale.getDefault()).equals("link")) {
                    moreOption = attachMedia.getString("href");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moreOption;
    }


    private String pullLinks(String text) {
        Pattern pattern = Pattern.compile("\\b(https?|ftp|file)://[-a-zA-Z0-9\\p{L}\\p{M}+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9\\p{L}\\p{M}+&@#/%=~_|]");
        Matcher matcher = pattern.matcher(text);
        // check for links (url)
        while (matcher.find()) {
            try {
                String urlStr = matcher.group();
                Helper.log(Log.INFO, "scd", "urlStr : " + urlStr);
                if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                    urlStr = urlStr.substring(1, urlStr.length() - 1);
                }

                String checkTag = "";
                // A URL that appears again is skipped, because its first occurrence now sits after
                // ' href="', which the 12-character window finds.
                if (text.indexOf(urlStr) > 12) {
                    checkTag = text.substring(text.indexOf(urlStr) - 12, text.indexOf(urlStr));
                }

                if (checkTag.contains("src") || checkTag.contains("href")) {

                } else {
                    text = text.replace(urlStr, "<br/><a target=\"_blank\" href=\"" + urlStr + "\">" + urlStr + "</a>");
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    String urlStr = matcher.group();
                    if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                        urlStr = urlStr.substring(1, urlStr.length() - 1);
                    }
                    // Fallback after running out of memory: a regex replace that only touches the
                    // URL where a listed delimiter comes before and after it.
                    text = text.replaceAll("([>\\*: ,\\(\\r\\n])(" + urlStr + ")([\\*: ,\\)\\r\\n])", "<br/><a target=\"_blank\" href=\"" + urlStr + "\">" + urlStr + "</a>");
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    Toast.makeText(this, "out of memory", Toast.LENGTH_SHORT).show();
                }
            }
        }

        return pullStockLinks(text);
    }


    /**
     * Each code is replaced only where a delimiter from the class comes before and after it; $1
     * and $3 keep those delimiters. With " PTT," at index 0, the result is "  <a
     * href='javascript:activity.openGraph(0)'>PTT </a>, ".
     */
    private String pullStockLinks(String text) {
        for (int x = 0; x < stockList.size(); x++) {
            try {
                text = text.replaceAll("([>\\*: .,\\(\\r\\n\\t])(" + stockList.get(x) + ")([\\*: .,\\)\\r\\n\\t])", " $1<a href='javascript:activity.openGraph(" + x + ")'>" + stockList.get(x) + " </a>$3 ");
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    text = text.replaceAll("([>\\*: .,\\(\\r\\n\\t])(" + stockList.get(x) + ")([\\*: .,\\)\\r\\n\\t])", "$1<a href='javascript:activity.openGraph(" + x + ")'>" + stockList.get(x) + " </a>$3 ");
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    Toast.makeText(this, "out of memory.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        return text;
    }


    /**
     * The id is a stockList index as text. It looks up the stock by NAME in the local database and
     * offers View Detail (StockInfo with stockId) or Add To Favorite (FavouriteList with stock_id
     * and stock_name). Cancel has no case and only closes the dialog. A bad index or a failed
     * lookup is logged and no dialog appears.
     */
    @JavascriptInterface
    public void openGraph(String id) {
        try {
            AppDb db = new AppDb(this);
            db.openToRead();


            // quotes are doubled so the stock name stays inside the SQL literal
            Cursor stockCur = db.select("NAME LIKE '" + stockList.get(Integer.parseInt(id)).replace("'", "''") + "'");
            final String[] items = {"View Detail", "Add To Favorite", "Cancel"};

            // A null cursor leaves these defaults, so the dialog still opens, with id 0 and an
            // empty name.
            int stockId = 0;
            String stockName = "";
            if (stockCur != null) {
                stockCur.moveToFirst();
                stockId = stockCur.getInt(stockCur.getColumnIndex("ID"));
                stockName = stockCur.getString(stockCur.getColumnIndex("NAME"));
                stockCur.close();
            }
            db.close();


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final int finalStockId = stockId;
            final String finalStockName = stockName;
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    switch (item) {
                        case 0:
                            Intent intent = new Intent(NewsDetail.this, StockInfo.class);
                            intent.putExtra("stockId", finalStockId);
                            startActivityForResult(intent, 200);
                            break;
                        case 1:
                            Intent fav = new Intent(NewsDetail.this, FavouriteList.class);
                            fav.putExtra("stock_id", finalStockId);
                            fav.putExtra("stock_name", finalStockName);
                            startActivityForResult(fav, 100);

                            break;
                    }

                }
            });


            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            Helper.log(Log.INFO, TAG, e.toString());
        }
    }

    /**
     * Before M, permissions are granted at install time, so this returns true. From M on, both
     * read and write must be granted.
     */
    private boolean isPermissionGranted() {
        boolean status = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
                status = false;
            }
        }

        return status;
    }

    /**
     * Only request 10000 is handled, and only the first result (write) decides. A denial closes
     * the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10000:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    process();
                } else {
                    finish();
                }
                break;
        }

    }

    class newsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else {
                if (Uri.parse(url).getScheme() == null) {
                    url = "http://" + url;
                }

                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivityForResult(in, 200);
                return true;
            }
        }


        /**
         * The progress bar is hidden only once jobj exists, that is, after a page built from a
         * response has loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (jobj != null) {
                progressBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }


    }

    /**
     * Orders by distance from nlen. Since sortStockList passes the longest length, this sorts by
     * descending length. With nlen 5, compare("PTT","PTTEP") gives 2 - 0 = 2, so PTTEP sorts
     * first, and the stable sort keeps the original order for equal lengths.
     */
    public class MyComparator implements Comparator<String> {

        private int nlen = 0;

        public MyComparator(int ln) {
            this.nlen = ln;
        }


        @Override
        public int compare(String s, String t1) {
            return (Math.abs(s.length() - nlen) - (Math.abs(t1.length() - nlen)));
        }

    }


}
