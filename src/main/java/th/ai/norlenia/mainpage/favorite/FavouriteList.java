/*
 * Screen for adding one stock, passed in the intent extras, to one of six favorite lists and
 * choosing which alert types to turn on for it. On start it asks the server for the favorite
 * names. That response builds the six mutually exclusive list switches and preselects the stored
 * favorite. A separate request fetches the stock's current alert flags to set the four alert
 * switches. current_fav tracks the selected list index, or 99 when none is chosen. Save sends the
 * stock id, the 1-based list number and the four flags, then closes on success or shows the
 * server's message in a dialog.
 */
package th.ai.norlenia.mainpage.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

public class FavouriteList extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch priceAlert, newsAlert, flagAlert, docAlert;
    private ImageButton back;
    private Button save, cancel;
    private TextView stockName;
    private RelativeLayout priceAlertLay;
    /**
     * Parallel arrays: entry i is the name label and switch of list i, whose server number is i+1.
     */
    private int[] fav_txt_ids = {R.id.fav01, R.id.fav02, R.id.fav03, R.id.fav04, R.id.fav05, R.id.fav06};
    private int[] fav_switch_ids = {R.id.fav01_switch, R.id.fav02_switch, R.id.fav03_switch, R.id.fav04_switch, R.id.fav05_switch, R.id.fav06_switch};

    private ArrayList<String> favNameList;
    /**
     * Built only once the favorite names arrive, in initFavoriteList.
     */
    private ArrayList<Switch> switchList;
    // 99 marks that no favorite is selected
    private int current_fav = 99;

    private LoginDataModel loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkt_screen_faourivte_favourite_list);

        init();
    }

    @Override
    protected void init() {

        api = new Api(FavouriteList.this);
        prefs =  getSharedPreferences(getString(com.norlenia.kschat.R.string.config_key), MODE_PRIVATE);
        // Parsed from the JSON saved under "loginData".
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);

        params = getIntent().getExtras();
        stockName = (TextView) findViewById(R.id.stockName);
        priceAlertLay = (RelativeLayout) findViewById(R.id.priceAlert_Lay);
        priceAlert = (Switch) findViewById(R.id.priceAlert_switch);
        newsAlert = (Switch) findViewById(R.id.newsAlert_switch);
        flagAlert = (Switch) findViewById(R.id.flagAlert_switch);
        docAlert = (Switch) findViewById(R.id.documentAlert_switch);
        save = (Button) findViewById(R.id.btnSave);
        cancel = (Button) findViewById(R.id.btnCancel);
        back = (ImageButton) findViewById(R.id.menuBack);

        stockName.setText(params.getString("stock_name"));

        priceAlert.setOnCheckedChangeListener(this);
        newsAlert.setOnCheckedChangeListener(this);
        flagAlert.setOnCheckedChangeListener(this);
        docAlert.setOnCheckedChangeListener(this);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        back.setOnClickListener(this);
        // Both requests run asynchronously. The favorite switches are not set up until
        // getFavoriteList's response comes back.
        getFavoriteList();
        initAlertList();

        loginData.getAlert().equals("isAllow");
    }

    private void flurryKSECSender(String stockName){
        Map<String, String> params = new HashMap<String, String>();
        params.put("stock", stockName);
        flurry.eventSender("add stock", params, 2);
    }
    private void flurrySCBSSender(String stockName){
        Map<String, String> params = new HashMap<String, String>();
        params.put("stock",stockName);
        flurry.eventSender("add stock", params, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The same "add stock" event is sent twice, with the numbers 2 and 1 passed to
                // eventSender.
                flurryKSECSender(params.getString("stock_name"));
                flurrySCBSSender(params.getString("stock_name"));

                MixPanelUtil.getInstance().sendAddStockToFavorite(this, params.getString("stock_name"));

                saveFavoriteList();
                break;
            case R.id.btnCancel:
                FavouriteList.this.finish();
                break;
            case R.id.menuBack:
                FavouriteList.this.finish();
                break;
        }
    }

    private void saveFavoriteList() {

        // With no list chosen, shows a prompt and sends nothing.
        if (current_fav == 99) {
            dismissDialog(Helper.getDialogTitleText(FavouriteList.this), "Please select Favorite");
            return;
        }

        apiParams = new HashMap<>();
        String stockId = params.getString("stock_id");
        // The stock id may arrive as a String or an int extra. Bundle.getString gives null for an
        // int value, so the int is read instead, or 0 if the key is absent.
        if(params.getString("stock_id") == null){
            stockId = "" + params.getInt("stock_id");
        }
        apiParams.put("stockId", stockId);
        // Server list numbers are 1-based; for example, index 2 is sent as 3.
        apiParams.put("favoriteArr", current_fav + 1);
        apiParams.put("isPrice", priceAlert.isChecked());
        apiParams.put("isNews", newsAlert.isChecked());
        apiParams.put("isFlag", flagAlert.isChecked());
        apiParams.put("isDocument", docAlert.isChecked());

        Helper.showLoadingDialog(FavouriteList.this);
        api.saveFavoriteList(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // The loading dialog is closed on every response, including non-200 ones, which
                // give no further feedback.
                Helper.closeLoadingDialog();

                if (status.getCode() == 200) {
                    try {
                        JSONObject jso = null;
                        String message = "";
                        Helper.log(4, "jso", object.toString());
                        // items[0] is read before the postCallback check because both branches
                        // show its message.
                        jso = object.getJSONArray("items").getJSONObject(0);
                        if (postCallback(object) == 0) {

                            if (jso.getBoolean("success")) {
                                Toast.makeText(FavouriteList.this, getString(R.string.stock_added),
                                        Toast.LENGTH_SHORT).show();
                                FavouriteList.this.finish();
                            } else {
                                // For example, index 2 gives "<message> in Favourite 3". Index 5,
                                // the alert list, is named "in Alert Favourite" instead.
                                message = jso.getString("message") + " in Favourite " + (current_fav + 1);
                                if(current_fav == 5){
                                   message = jso.getString("message") + " in Alert Favourite" ;
                                }
                                showDismissDialog(message);
                            }
                        } else{
                            message = jso.getString("message");
                            showDismissDialog(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initAlertList() {
        apiParams = new HashMap<>();
        String stockId = params.getString("stock_id");
        if(params.getString("stock_id") == null){
            stockId = "" + params.getInt("stock_id");
        }

        apiParams.put("id", stockId);

        api.getAlertList(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Unlike the save response, the four flags are read from the top level of the
                // object.
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "alert list", object.toString());
                    try {
                        if (postCallback(object) == 0) {
                            // Setting these fires onCheckedChanged, which only touches the alert
                            // switches and leaves current_fav alone.
                            priceAlert.setChecked(object.getBoolean("isPrice"));
                            newsAlert.setChecked(object.getBoolean("isNews"));
                            flagAlert.setChecked(object.getBoolean("isFlag"));
                            docAlert.setChecked(object.getBoolean("isDocument"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initFavoriteList() {
        // This local holds the stored 1-based number, default 1, while this.current_fav receives
        // the matching 0-based index. For example, a stored 4 selects index 3.
        int current_fav = prefs.getInt("favoriteNo", 1);
        switchList = new ArrayList<Switch>();

        for (int index = 0; index < fav_txt_ids.length; index++) {
            TextView fav_txt = findViewById(fav_txt_ids[index]);
            Switch fav_switch = findViewById(fav_switch_ids[index]);
            fav_switch.setContentDescription(index + "");

            // Needs at least six names, one per index.
            fav_txt.setText(favNameList.get(index));

            if (current_fav == (index + 1)) {
                fav_switch.setChecked(true);
                this.current_fav = index;
            } else {
                fav_switch.setChecked(false);
            }
            // The listener is attached after setChecked, so the initial state does not trigger a
            // selection change.
            fav_switch.setOnCheckedChangeListener(this);
            switchList.add(fav_switch);
        }
    }

    private void getFavoriteList() {
        favNameList = new ArrayList<>();

        api.getFavoriteList(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try{
                        if(postCallback(object) == 0){
                            JSONArray items = object.getJSONArray("items");

                            Helper.log(Log.INFO, "getFavouriteList", items.toString());
                            for(int i =0; i < items.length(); i++){
                                // The sixth entry shows the localized alert favorite name rather
                                // than the server's name.
                                if(i == 5){
                                    favNameList.add(getString(R.string.alert_favorite));
                                }else{
                                    favNameList.add(items.getJSONObject(i).getString("FavoriteName"));
                                }
                            }
                            // Called only after the names list is filled, since initFavoriteList
                            // reads it by index.
                            initFavoriteList();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.priceAlert_switch:
                priceAlert.setChecked(isChecked);
                break;
            case R.id.newsAlert_switch:
                newsAlert.setChecked(isChecked);
                break;
            case R.id.flagAlert_switch:
                flagAlert.setChecked(isChecked);
                break;
            case R.id.documentAlert_switch:
                docAlert.setChecked(isChecked);
                break;
            // Any other switch, meaning a favorite, first clears the selection. Unchecking the
            // selected favorite therefore leaves it at 99.
            default:
                current_fav = 99;
                break;
        }

        // current_fav is assigned after setFavoriteCheceked because unchecking the other switches
        // fires this method again, and those nested calls reset it to 99. CompoundButton only
        // calls the listener when the state actually changes, so the already-checked switch does
        // not recurse.
        for (int index = 0; index < fav_switch_ids.length; index++) {
            if (buttonView.getId() == fav_switch_ids[index] && isChecked) {
                setFavoriteCheceked(index);
                current_fav = index;
            }
        }
    }

    /**
     * Makes the favorite switches mutually exclusive, so only the given index stays checked.
     */
    private void setFavoriteCheceked(int index) {
        for (int i = 0; i < switchList.size(); i++) {
            if (i == index) {
                switchList.get(i).setChecked(true);
            } else {
                switchList.get(i).setChecked(false);
            }
        }
    }

    /**
     * Dismissing this dialog also closes the screen.
     */
    private void showSuccessDialog(String message){
        new AlertDialog.Builder(FavouriteList.this)
                .setTitle(Helper.getDialogTitleText(FavouriteList.this))
                .setMessage(message)
                .setNegativeButton("Dismiss",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavouriteList.this.finish();
                    }
                }).create().show();
    }

    /**
     * Dismissing only closes the dialog and leaves the screen open, so the selection can be
     * changed and saved again.
     */
    private void showDismissDialog(String message){
            new AlertDialog.Builder(FavouriteList.this)
                    .setTitle(Helper.getDialogTitleText(FavouriteList.this))
                    .setMessage(message)
                    .setNegativeButton("Dismiss",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
    }


}
