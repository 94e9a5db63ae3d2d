/*
 * A stock search screen that looks up stocks in the local database as the user types, then sends
 * the chosen stock to one of three destinations based on the arguments it was opened with. Each
 * resume runs init, which rebinds views and listeners and asks the server for the latest
 * stock-list reference. When the stored reference is older, it offers an update; accepting runs
 * InitStock, which puts up a progress dialog and starts postUpdate, and postUpdate reports
 * download progress into that shared dialog. Typing runs process(String), which refills the shared
 * stockList (exact matches first, then partial ones) and binds a new adapter. The "isStockChart"
 * argument turns on landscape, a favourites preload and returning the picked id; "fromAlert" opens
 * alert screens instead of stock info.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.AsyncProcessCallBack;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.adapter.StockSearchAdapter;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;
import th.ai.norlenia.mainpage.alert.MainAlert;
import th.ai.norlenia.mainpage.alert.StockAlertSetting;

public class StockSearch extends BaseFragment{
    public static final String TAG = "StockSearch";
    private EditText keyword;
    private ImageButton btnBack;
    private ImageButton btnUpdate;
    private GridView stockDataList;
    private StockModel stock;
    /**
     * Backs every adapter this screen binds; onItemClick indexes it by grid position, so it must
     * hold exactly what the current adapter shows.
     */
    private List<StockModel> stockList = new ArrayList<StockModel>();
    private View view;
    private AppDb db;
    private OnCloseDialog onCloseDialog;
    /**
     * Progress dialog shared by onResume, InitStock and the postUpdate callbacks; it stays null
     * until an update first starts.
     */
    private ProgressDialog dialog = null;
    /**
     * Server reference value formatted by process(), or the stored one when not newer; saved as
     * lastStockUpdateStr when the user confirms an update.
     */
    private String lastUpdateDate = "";
    /**
     * Acquired in onStart and released in onStop; each onStart creates a new lock object.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Read from a resource flag in init; decides which alert screen a "fromAlert" selection opens.
     */
    private boolean isAdvanceAlertEnable;

    @Override
    public void onResume() {
        // init runs on every resume, so Api, AppDb, listeners and the server version check are all
        // recreated each time.
        super.onResume();
        init();

        // If an update dialog was still showing, it is replaced by a new one built on the current
        // activity, and a new postUpdate download is started.
        if(dialog !=  null && dialog.isShowing()){
            dialog.dismiss();
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);
            dialog.setTitle("Updating");
            dialog.setMessage("Initial stock data, Please Wait.");
            dialog.setMax(100);
            dialog.show();
            new postUpdate().execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "updateWakeLock");
        wakeLock.acquire();
    }

    @Override
    public void onStop() {
        super.onStop();
        wakeLock.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // While this screen is shown, the volume keys adjust the music stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Kept in a field because init looks up every child view through it, so init must not run
        // before this method.
        view = inflater.inflate(R.layout.mkt_screen_favorite_stocksearch, container, false);
        return view;
    }

    @Override
    protected void init(){
        api = new Api(getActivity());
        params = getArguments();
        // This preferences file holds favoriteNo, favouriteItemsN, lastStockUpdateStr and
        // DB_VERSION, all read or written in this class.
        prefs = getActivity().getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        isAdvanceAlertEnable = getResources().getBoolean(R.bool.feature_advance_alert_active);

        db = new AppDb(getActivity());

        keyword = (EditText) view.findViewById(R.id.keyword);
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnUpdate = (ImageButton) view.findViewById(R.id.btnUpdate);
        stockDataList = (GridView) view.findViewById(R.id.stockDataList);

        // The fragment itself is the text watcher and the click listener; text edits arrive in
        // onTextChanged and clicks in onClick and onItemClick.
        keyword.addTextChangedListener(this);
        btnBack.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        stockDataList.setOnItemClickListener(this);
        keyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {

                    Helper.log(Log.INFO,"tag",""+keyCode);
                    // Enter runs the search on the current text and consumes the event; other keys
                    // return false and pass through.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {//66

                        process(keyword.getText().toString());

                        return true;
                    }
                }
                return false;
            }
        });

        keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard whenever the search field loses focus.
                if(!hasFocus){
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }
        });
        // Favourites are shown first; a search on existing text below replaces them in the grid.
        initFavouriteList();
        initIconColor();

        // Starts the asynchronous server check; the local search that follows does not wait for
        // it.
        process();
        if(keyword.getText().toString() != ""){
            process(keyword.getText().toString());
        }

    }


    private void initFavouriteList(){
        // Clears both the list and the grid first, so outside chart mode the grid ends up empty.
        stockList.clear();
        stockDataList.setAdapter(null);
        if(params != null && params.containsKey("isStockChart")){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The favourites page number defaults to 1; for example, favoriteNo 2 loads the saved
            // array "favouriteItems2".
            int favoritePageNo = prefs.getInt("favoriteNo", 1);
            String[] strJSO = Helper.loadArray("favouriteItems"+favoritePageNo, prefs);
            Helper.log(Log.INFO, "load favourite", ""+strJSO.length);
            for(int i=0; i<strJSO.length; i++){
                StockModel stockModel = new Gson().fromJson(strJSO[i], StockModel.class);
                // The id is copied from stockId because onItemClick reads getId when it returns
                // the chosen stock.
                stockModel.setId(stockModel.getStockId());
                stockList.add(stockModel);
            }

            StockSearchAdapter adapter = new StockSearchAdapter(getActivity(), R.layout.mkt_rows_favorite_stocksearchlist, stockList, true);
            stockDataList.setAdapter(adapter);
        }
    }

    private void initIconColor(){
        // Passes five drawables with their tint colours to Helper.getColorDrawable; the returned
        // values are not kept.
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_search_gray), getResources().getColor(android.R.color.white));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_btnrefresh), getResources().getColor(R.color.nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_back), getResources().getColor(R.color.nav_icon));
        Helper.getColorDrawable(getResources().getDrawable(R.drawable.mkt_ic_action_update), getResources().getColor(R.color.nav_icon));

        Helper.getColorDrawable(getResources().getDrawable(R.drawable.ic_action_add), getResources().getColor(R.color.inbox_list_ic));
    }

    @Override
    protected void process() {
        // Pattern "#" with Locale.US and up to ten fraction digits prints the reference with no
        // grouping, exponent or locale separator; for example, 1.5E9 becomes "1500000000" and
        // 12.25 becomes "12.25".
        final DecimalFormat df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US));
        df.setMaximumFractionDigits(10);
        api.checkLastStockAdd(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject o, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        // Only a response with HTTP 200 whose postCallback result is 0 is
                        // compared; any other response leaves lastUpdateDate unchanged.
                        if(postCallback(o) == 0) {
                            String dbVersionStr = prefs.getString("lastStockUpdateStr", "");
                            JSONObject data = o.getJSONObject("Data");
                            // An empty stored value counts as 0, so on first use any positive
                            // server Ref triggers the update prompt.
                            double version = (dbVersionStr.equals("") ? 0 : Double.parseDouble(dbVersionStr));
                            if(version < data.getDouble("Ref")){
                                lastUpdateDate = String.valueOf(df.format(data.getDouble("Ref")));
                                showConfirmUpdateStockListDialog();
                            }else{
                                // When the server is not newer, the stored string is kept, so a
                                // manual update from btnUpdate writes the same value back.
                                lastUpdateDate = dbVersionStr;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void showConfirmUpdateStockListDialog(){
        new AlertDialog.Builder(getActivity())
                .setMessage("Update Stock list")
                .setPositiveButton("Update", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        // InitStock only schedules the download, so the preferences below are
                        // written before it finishes; a failed download sets lastStockUpdateStr
                        // back to "0" in postUpdate.
                        new InitStock().execute("");

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("lastStockUpdateStr", lastUpdateDate);
                        editor.putInt("DB_VERSION", 3);
                        editor.commit();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    private void process(String keyword){
        // Apostrophes become spaces because the keyword is placed inside single-quoted SQL
        // literals below.
        keyword = keyword.replace("'" ," ");
        // An empty keyword leaves the current list and grid as they are.
        if(keyword == null || keyword.equals("")){

        }else{
            StringBuilder sb = new StringBuilder();
            db.openToRead();
            // exact matches first
            Cursor cursor = db.select(" (NAME LIKE '"+keyword+"' OR FULLNAME LIKE '"+keyword+"') ");
            stockList.clear();

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stock = new StockModel();
                stock.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                stock.setStockId(cursor.getInt(cursor.getColumnIndex("ID")));
                stock.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                stock.setFullName(cursor.getString(cursor.getColumnIndex("FULLNAME")));
                stock.setStockGroupId(cursor.getInt(cursor.getColumnIndex("GROUPID")));
                stock.setSecurityType(cursor.getString(cursor.getColumnIndex("SECURITYTYPE")));
                stockList.add(stock);
                // Collects matched ids such as "12,40,"; the trailing comma is trimmed below to
                // build " AND ID NOT IN (12,40)".
                sb.append(stock.getId() + ",");
                cursor.moveToNext();
            }
            String withoutId = "";
            // With no exact match, no exclusion clause is added and the partial query runs
            // unfiltered.
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                withoutId = " AND ID NOT IN (" + sb.toString() + ")";
            }
            cursor.close();
            // then partial matches, excluding the exact ones already listed
            cursor = db.select(" (NAME LIKE '%" + keyword + "%' OR FULLNAME LIKE '%" + keyword + "%') " + withoutId);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stock = new StockModel();
                stock.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                stock.setStockId(cursor.getInt(cursor.getColumnIndex("ID")));
                stock.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                stock.setFullName(cursor.getString(cursor.getColumnIndex("FULLNAME")));
                stock.setStockGroupId(cursor.getInt(cursor.getColumnIndex("GROUPID")));
                stock.setSecurityType(cursor.getString(cursor.getColumnIndex("SECURITYTYPE")));
                stockList.add(stock);
                cursor.moveToNext();
            }
            db.close();
            cursor.close();


            StockSearchAdapter adapter;
            // The adapter's last argument is true in alert or chart mode and false otherwise.
            if(params != null && (params.containsKey("fromAlert") || params.containsKey("isStockChart"))){
                adapter = new StockSearchAdapter(getActivity(), R.layout.mkt_rows_favorite_stocksearchlist, stockList, true);
            }else{
                adapter = new StockSearchAdapter(getActivity(), R.layout.mkt_rows_favorite_stocksearchlist, stockList, false);
            }
            stockDataList.setAdapter(adapter);
            Log.d(TAG, "process() called with: keyword = [" + keyword + "]");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                // In chart mode the fragment is the host activity's only content, so back finishes
                // that activity; otherwise it pops this fragment from the back stack.
                if(params != null && params.containsKey("isStockChart")){
                    getActivity().finish();
                }else{
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                break;
            case R.id.btnUpdate:
                // The update dialog opens here whether or not the server has a newer list.
                showConfirmUpdateStockListDialog();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id){
        //flurry event
        String sParams = keyword.getText().toString();
        // Analytics receive the typed text and the chosen stock name before any navigation.
        flurry.eventSender("Search_Text",sParams);

        // MixPanel event
        MixPanelUtil.getInstance().sendSearchStock(getContext(),stockList.get(position).getName());

        if(params != null && params.containsKey("isStockChart")){
            Intent intent = new Intent();
            // The stockId extra is sent only for an id above 0; the activity still finishes with
            // result code 200.
            if(stockList.get(position).getId() > 0){
                intent.putExtra("stockId", stockList.get(position).getId());
            }
            getActivity().setResult(200, intent);
            getActivity().finish();

        }else if(params != null && params.containsKey("fromAlert")){
            // With the advanced alert flag on, the stock goes straight to StockAlertSetting;
            // otherwise its current price is fetched first and MainAlert opens from that callback.
            if(isAdvanceAlertEnable){
                redirectToListAlert(stockList.get(position));
            }else{
                getCurrentStockPrice("" + stockList.get(position).getId(), position);
            }

        }else{

            // Default mode opens StockInfo with request code 100, the same code the alert screens
            // use.
            final Intent stockInfo = new Intent(getActivity(), StockInfo.class);
            stockInfo.putExtra("stockId", stockList.get(position).getId());
            startActivityForResult(stockInfo, 100);
        }
    }

    private void redirectToListAlert(StockModel stockModel){
        final Intent intent = new Intent(getActivity(), StockAlertSetting.class);
        Gson gson = new Gson();
        // The whole model is sent as a JSON string, so the receiving screen must parse it back
        // with Gson.
        intent.putExtra("stockModel", gson.toJson(stockModel));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text restores the favourites; any other text searches the
        // database again on every change.
        if(s.toString().trim().length() == 0){
            initFavouriteList();
        }else{
            process(s.toString().trim());
        }

    }

    @Override
    public void onDestroy () {
        // Tells the registered listener, if any, that the search screen is closing.
        if(onCloseDialog != null){
            onCloseDialog.onCloseSearchDialog();
        }
        super.onDestroy();
    }

    public void setOnCloseDialog(OnCloseDialog onCloseDialog){
        this.onCloseDialog = onCloseDialog;
    }

    /**
     * Callback an owner can register through setOnCloseDialog to learn when this fragment is
     * destroyed.
     */
    public interface OnCloseDialog{
        void onCloseSearchDialog();
    }

    private class InitStock extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // The background thread only posts to the UI thread, because the dialog and the new
            // AsyncTask must be created and started there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips everything if the fragment has lost its activity or the activity is
                    // finishing, so no dialog is shown and no download starts.
                    if(getActivity() != null && !getActivity().isFinishing()){
                        dialog = new ProgressDialog((getActivity()));
                        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        dialog.setCancelable(false);
                        dialog.setTitle(R.string.initial);
                        dialog.setMessage("Initial stock data, Please Wait.");
                        dialog.setMax(100);
                        dialog.show();
                        new postUpdate().execute();
                    }

                }
            });

            return true;
        }
    }
    /**
     * Runs api.initStock with itself as the progress callback; each callback touches the shared
     * dialog, so the dialog must exist before this task starts.
     */
    class postUpdate extends AsyncTask<String, String, String> implements AsyncProcessCallBack {
        @Override
        protected String doInBackground(String... params) {
            try{
                api.initStock(this);
            }catch (Exception e) {
                e.printStackTrace();
                // Setting the stored reference to "0" makes the next check read version 0, so any
                // positive server Ref prompts again.
                prefs.edit().putString("lastStockUpdateStr", "0").commit();
                dialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        public void onProcess(int progress) {
            // Progress is set straight on the dialog, whose maximum is 100.
            dialog.setProgress(progress);
        }

        @Override
        public void onComplete(int requestCode, String message) {
            if(dialog.isShowing()) {
                dialog.cancel();
            }
        }

        @Override
        public void onError(int error, String message) {
            // Same reset as the exception path, so a failed download is offered again on the next
            // version check.
            prefs.edit().putString("lastStockUpdateStr", "0").commit();
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void getCurrentStockPrice(String stockID, final int position){
        // The model is taken before the request, so the callback uses the stock that was tapped
        // even if stockList changes meanwhile.
        final StockModel stockModel = stockList.get(position);
        // The id goes into the shared apiParams map, replacing any earlier "id" entry.
        apiParams.put("id",stockID);
        api.getCurrentStockPrice(apiParams, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status){

                if(checkSession(status, jsonObject)) {
                    try{

                        JSONObject item = jsonObject.getJSONObject("item");
                        // Thousands separators are removed before parsing; for example, "1,234.50"
                        // becomes 1234.5.
                        double lastPrice = Double.parseDouble(item.getString("Last").replace(",",""));

                        Intent intent = new Intent(getActivity(), MainAlert.class);
                        Gson gson = new Gson();
                        intent.putExtra("stock", gson.toJson(stockModel, StockModel.class));
                        intent.putExtra("currentPrice", lastPrice);
                        // MainAlert opens with the stock JSON, its last price and isOn false; JSON
                        // errors are only printed, and nothing opens.
                        intent.putExtra("isOn", false);
                        startActivityForResult(intent, 100);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
