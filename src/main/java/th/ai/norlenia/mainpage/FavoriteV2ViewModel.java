/*
 * Supplies the main page with two lists of menu entries: a set of special market menus built from
 * app config, and six favourite menus taken from the "items" array of a JSON object. Favourites
 * come either from a JSON object passed to the constructor or from an asynchronous API request. In
 * both cases the favourite lists are rebuilt and the registered ListFavoriteCallback is notified.
 * The getters return the live backing lists, so their contents change after each rebuild.
 */
package th.ai.norlenia.mainpage;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MenuModel;

public class FavoriteV2ViewModel implements iFavoriteViewModel {

    protected Context context;
    private FavoriteV2ViewModel favoriteV2ViewModel;
    private SharedPreferences prefs;
    private Api api;

    private List<FavoriteModel> favoriteList = new ArrayList<>();
    private List<MenuModel> favoriteMenuList = new ArrayList<>();
    protected List<MenuModel> specialMenuList = new ArrayList<>();

    private ListFavoriteCallback listFavoriteCallback = null;
    private LoginDataModel loginData;

    /**
     * Restores login data from the "loginData" JSON string in shared preferences. No favourites
     * exist until requestFavoriteList succeeds, so a callback must be set before that response
     * arrives.
     */
    public FavoriteV2ViewModel(Context context) {
        this.context = context;
        api = new Api(context);
        prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        loginData = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        initSpecialMenuList();
    }

    /**
     * Builds the favourites straight from jo, so the callback fires during construction. This
     * constructor does not load login data.
     */
    public FavoriteV2ViewModel(Context context, JSONObject jo, ListFavoriteCallback listFavoriteCallback) {
        this.context = context;
        this.listFavoriteCallback = listFavoriteCallback;
        api = new Api(context);
        prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        buildAndInitFavoriteMenuListFromJSONObject(jo);
        initSpecialMenuList();
    }


    @Override
    public void setListFavoriteCallback(ListFavoriteCallback listFavoriteCallback) {
        this.listFavoriteCallback = listFavoriteCallback;
    }

    /**
     * Clearing first lets repeated calls rebuild rather than append. Each icon index is the menu
     * id minus one: for example, id 8 uses favoriteIcon[7]. The list holds five entries, or six
     * when globalMarket adds id 7.
     */
    protected void initSpecialMenuList() {
        specialMenuList.clear();
        if (AppConfig.globalMarket)
            specialMenuList.add(new MenuModel(7, context.getString(com.ai.market_anyware.ksec.R.string.global_markets), BrokeConfig.favoriteIcon[6]));
        specialMenuList.add(new MenuModel(8, context.getString(com.ai.market_anyware.ksec.R.string.sectors), BrokeConfig.favoriteIcon[7]));
        specialMenuList.add(new MenuModel(9, context.getString(com.ai.market_anyware.ksec.R.string.most_active_value), BrokeConfig.favoriteIcon[8]));
        specialMenuList.add(new MenuModel(10, context.getString(com.ai.market_anyware.ksec.R.string.most_active_volume), BrokeConfig.favoriteIcon[9]));
        specialMenuList.add(new MenuModel(11, context.getString(com.ai.market_anyware.ksec.R.string.top_gainer), BrokeConfig.favoriteIcon[10]));
        specialMenuList.add(new MenuModel(12, context.getString(com.ai.market_anyware.ksec.R.string.top_loser), BrokeConfig.favoriteIcon[11]));
    }

    @Override
    public void requestFavoriteList() {
        api.getFavoriteList(new requestFavoriteListCallback());
    }

    /**
     * Only success is handled here, so a failed request leaves the previous lists and sends no
     * notification.
     */
    class requestFavoriteListCallback extends BaseAjaxCallback<JSONObject> {

        @Override
        public void onSuccess(String url, JSONObject object, AjaxStatus status) {
            buildAndInitFavoriteMenuListFromJSONObject(object);
        }
    }

    private void buildAndInitFavoriteMenuListFromJSONObject(JSONObject object) {
        JSONArray items = object.optJSONArray("items");
        // Without an "items" array the old lists stay as they were and the callback is not
        // invoked.
        if (items == null) return;
        this.favoriteList.clear();
        // The old list is emptied and then replaced, so a list obtained earlier from
        // getFavoriteList stays empty instead of showing the new items.
        favoriteList = FavoriteModel.getModelFromJSONArray(items);
        initFavoriteMenuList();
        listFavoriteCallback.listFavoriteCallback();
    }

    /**
     * Reads positions 0 to 5 through the enum ordinals, so items must hold at least six entries or
     * get throws IndexOutOfBoundsException. This list is refilled in place, so earlier references
     * to it see the update.
     */
    private void initFavoriteMenuList() {
        favoriteMenuList.clear();
        favoriteMenuList.add(favoriteList.get(FavoriteV2ViewModel.favorite.No1.ordinal()).getMenuModel());
        favoriteMenuList.add(favoriteList.get(FavoriteV2ViewModel.favorite.No2.ordinal()).getMenuModel());
        favoriteMenuList.add(favoriteList.get(FavoriteV2ViewModel.favorite.No3.ordinal()).getMenuModel());
        favoriteMenuList.add(favoriteList.get(FavoriteV2ViewModel.favorite.No4.ordinal()).getMenuModel());
        favoriteMenuList.add(favoriteList.get(FavoriteV2ViewModel.favorite.No5.ordinal()).getMenuModel());
        favoriteMenuList.add(favoriteList.get(FavoriteV2ViewModel.favorite.No6.ordinal()).getMenuModel());
    }

    @Override
    public List<MenuModel> getSpecialMenuList() {
        return specialMenuList;
    }

    @Override
    public List<MenuModel> getFavoriteMenuList() {
        return favoriteMenuList;
    }

    @Override
    public List<FavoriteModel> getFavoriteList() {
        return favoriteList;
    }

    public interface ListFavoriteCallback {
        void listFavoriteCallback();
    }


    /**
     * Ordinals map each slot to an index into favoriteList: No1 is 0 and No6 is 5.
     */
    enum favorite {
        No1
        , No2
        , No3
        , No4
        , No5
        , No6
    }
}
