/*
 * A market summary page in a WebView, with two pickers. init configures the WebView, then
 * process() fetches "items" and "sectors" arrays; on success it fills the picker labels and loads
 * the summary page. Each finished page load calls selectSectors() inside the page. Picking an item
 * reloads the page with that item's value as its type, while picking a sector calls selectSectors
 * with the sector's value in the page already loaded. Both pickers use the chosen label's index to
 * read the value from the JSON array that process() stored.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;

public class StockSummary extends BaseActivity {
    private TextView title;
    private ImageView backbtn;
    private TextView stockFullName;
    private TextView stockName;
    private WebView wv;
    Api api;
    String doc_path;
    /**
     * Raw arrays kept so a picker's chosen index can read the matching "value"; the label arrays
     * below are built from these in the same order.
     */
    private JSONArray JSAitems;
    private JSONArray JSAsectors;
    private TextView selectedItem;
    private TextView selectedSector;
    private String[] itemList;
    private String[] sectorList;
    /**
     * Created once in init, so every page load in this activity's lifetime sends the same "no"
     * timestamp.
     */
    private Calendar c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_stock_summary);
        init();
    }

    @Override
    protected void init() {
        api = new Api(this);
        selectedItem = (TextView) findViewById(R.id.selectedItem);
        selectedSector = (TextView) findViewById(R.id.selectedSector);
        backbtn = (ImageButton) findViewById(R.id.btnBack);
        stockFullName = (TextView) findViewById(R.id.stockFullName);
        stockName = (TextView) findViewById(R.id.stockName);
        title = (TextView) findViewById(androidx.media.R.id.title);
        wv = (WebView) findViewById(R.id.webView1);

        params = getIntent().getExtras();

        Helper.webConfig(wv.getSettings());
        wv.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.getSettings().setPluginState(WebSettings.PluginState.ON);
        wv.setBackgroundColor(ContextCompat.getColor(this, R.color.background01));
        // Exposes this activity to page scripts under the name "android".
        wv.addJavascriptInterface(this, "android");
        // Remote debugging of web contents is turned on only on KitKat or later and only in
        // debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        wv.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView rather than being handed to another app.
                wv.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page finish, including reloads from the item picker, so the
                // page's sector selection is reset to selectSectors() with no argument.
                wv.loadUrl("javascript:selectSectors()");
            }
        });

        c = Calendar.getInstance();
        backbtn.setOnClickListener(this);
        selectedSector.setOnClickListener(this);
        selectedItem.setOnClickListener(this);
        process();
    }

    @Override
    protected void process() {
        api.getSummary(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                if (status.getCode() == 200) {

                    try {

                        // The arrays and the page load are set only for HTTP 200 with postCallback
                        // 0; JSON errors are only logged.
                        if (postCallback(o) == 0) {
                            JSAitems = o.getJSONArray("items");
                            JSAsectors = o.getJSONArray("sectors");

                            initItemSelect(JSAitems);
                            initSectorSelect(JSAsectors);
                            wv.loadUrl("https://info.summary.example/set-summary-app/index.html?no=" + c.getTimeInMillis());
                        }
                    } catch (JSONException e) {
                        Helper.log(Log.INFO, "BaseActivity", e.getMessage());
                    }
                }
            }
        });
    }

    private void initItemSelect(JSONArray JAsectors) {
        try {
            // Copies each element's "text" label in order; for example, [{"text":"A","value":"x"}]
            // yields ["A"]. If an element fails to parse, it and the elements after it stay null.
            itemList = new String[JAsectors.length()];
            for (int i = 0; i < JAsectors.length(); i++) {
                JSONObject jo = JAsectors.getJSONObject(i);
                itemList[i] = jo.getString("text");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initSectorSelect(JSONArray JAsectors) {
        try {
            // Same copy as initItemSelect, applied to the sectors array.
            sectorList = new String[JAsectors.length()];
            for (int i = 0; i < JAsectors.length(); i++) {
                JSONObject jo = JAsectors.getJSONObject(i);
                sectorList[i] = jo.getString("text");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showItemsList(Context context) {
        final CharSequence[] items = itemList;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Template")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final CharSequence text = items[which];
                        selectedItem.setText(text);
                        try {
                            // The label index equals the index in JSAitems, so the chosen item's
                            // "value" becomes the page's type parameter.
                            JSONObject jo = JSAitems.getJSONObject(which);
                            wv.loadUrl("https://info.summary.example/set-summary-app?agent=app&no=" + c.getTimeInMillis() + "&type=" + jo.getString("value"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showSectorsList(Context context) {
        final CharSequence[] items = sectorList;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Template")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final CharSequence text = items[which];
                        selectedSector.setText(text);

                        try {
                            JSONObject jo = JSAsectors.getJSONObject(which);
                            // The sector value is placed inside a single-quoted JavaScript string
                            // and passed to selectSectors in the loaded page.
                            wv.loadUrl("javascript:selectSectors('" + jo.getString("value") + "')");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.selectedItem:
                showItemsList(this);
                break;
            case R.id.selectedSector:
                showSectorsList(this);
                break;
            default:
                // Any other clicked view, which here means the back button, closes the activity.
                finish();
                break;
        }
    }
}
