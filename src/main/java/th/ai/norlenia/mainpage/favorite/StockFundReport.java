/*
 * Lists research reports for one stock. init reads the extras and the stored login data, binds the
 * views, and installs a scroll listener that keeps each row's header visible while that row slides
 * off the top. It then calls process(), which fills the stock labels and requests the report list
 * through Api.getReport. A 200 response with a non-empty items array becomes ReportListModel rows
 * shown through a new ReportListAdapter, while an empty array reveals the not-found panel. Back
 * returns result code 500 to the caller.
 */
package th.ai.norlenia.mainpage.favorite;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.ReportListAdapter;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.ReportListModel;

public class StockFundReport extends BaseActivity {

    ReportListModel singleModel;
    ArrayList<ReportListModel> models;
    ReportListAdapter adapter;

    ListView lv;
    ImageButton btnBack;
    RelativeLayout flagNotFound;

    private TextView titleText;
    private TextView stockName;
    private TextView stockFullName;
    private LoginDataModel login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_stock_report);

        init();
    }

    @Override
    protected void init() {

        api = new Api(this);
        params = getIntent().getExtras();


        String config_key = getString(R.string.config_key);
        prefs = getSharedPreferences(config_key, MODE_PRIVATE);

        Gson gson = new Gson();
        String json = prefs.getString("loginData", "");
        // Restores the logged-in user as a LoginDataModel from the JSON string stored under
        // loginData.
        login = gson.fromJson(json, LoginDataModel.class);

        titleText = (TextView) findViewById(R.id.titleText);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        stockName = (TextView) findViewById(R.id.stockName);
        stockFullName = (TextView) findViewById(R.id.stockFullName);
        flagNotFound = (RelativeLayout) findViewById(R.id.flagNotFound);

        Helper.log(Log.INFO, "name", params.getString("name"));
        titleText.setText(params.getString("name"));
        lv = (ListView) findViewById(R.id.inboxList);

        btnBack.setOnClickListener(this);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Remembers the latest scroll state so onScroll can skip callbacks that arrive while
            // the list is idle, such as those fired by layout passes.
            int mScrollState=  SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mScrollState == SCROLL_STATE_IDLE) {
                    return;
                }

                int val = 0;

                // Walks the on-screen rows. Only the first row can get a header offset, and every
                // other row is reset to margin 0, because a recycled row may still carry an offset
                // from when it was first.
                for (int i = 0; i < visibleItemCount; i++) {

                    View currentView = view.getChildAt(i);

                    if (currentView == null) {
                        // No more views on screen
                        break;
                    }

                    TextView text = (TextView) currentView.findViewById(R.id.title);
                    RelativeLayout lay = (RelativeLayout) currentView.findViewById(R.id.title_row_lay);

                    if (i == 0) {
                        final int childtop = currentView.getTop();
                        final int childheight = currentView.getHeight();

                        // clip section heading against the top of the list
                        if (childtop < 0) {

                            // Example with row height 100 and header height 40: top -30 leaves 70
                            // visible, which exceeds 40, so the margin is 30 and the header stays
                            // at the list top. Top -80 leaves 20, so the margin is 100-40=60 and
                            // the header rests on the row's bottom edge and scrolls away with it.
                            int diff = childtop + childheight;

                            if (lay.getHeight() < diff) {
                                val = -childtop;
                            } else {
                                val = childheight - lay.getHeight();
                            }
                        } else {
                            val = 0;
                        }
                    } else {
                        val = 0;
                    }

                    // Expects the header's layout params to be margin params; requestLayout on the
                    // row makes the new margin take effect.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lay.getLayoutParams();
                    mlp.topMargin = val;
                    currentView.requestLayout();

                }

            }
        });

        process();
    }

    @Override
    protected void process() {
        stockName.setText(params.getString("stockName"));
        stockFullName.setText(params.getString("stockFullName"));
        this.getData();
    }

    ////////////////get Report list/////////////////////////
    private void getData(){
        // Only HTTP 200 is handled. Other codes leave both the list and the not-found panel
        // unchanged, and a malformed body is only logged.
        api.getReport(params.getInt("stockId"), new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                Helper.log(Log.INFO, "TG", status.getCode() + "");
                if (status.getCode() == HttpURLConnection.HTTP_OK) {

                    try {
                        JSONObject objItem = new JSONObject(object);
                            JSONArray item = objItem.getJSONArray("items");
                        if (item.length() > 0) {
                            drawListView(item);
                            // drawListView has just installed a fresh adapter, so this notify call
                            // acts on the newly set one.
                            adapter.notifyDataSetChanged();

                        } else {
                            setPageToNoData();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void drawListView(JSONArray item){
        // Rebuilds the whole model list on each response; an element that fails to parse is
        // skipped and the rest are still shown, and singleModel ends up holding the last parsed
        // row.
        models = new ArrayList();
        for(int i = 0; i < item.length(); i++){
            try {
                JSONObject obj = (JSONObject) item.get(i);
                singleModel = new ReportListModel(obj);
                models.add(singleModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        adapter = new ReportListAdapter(this, R.layout.mkt_rows_report_list, models);
        lv.setAdapter(adapter);
    }

    private void setPageToNoData(){
        flagNotFound.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                // Result code 500 is what the calling screen receives when the user backs out.
                setResult(500);
                finish();
                break;
            default:
                break;
        }
    }
    ///////////end getReportLIst
}
