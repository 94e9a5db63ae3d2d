/*
 * Represents one saved favorite (row id, favorite number and display name) and loads or renames
 * favorites through Api. Items can be built from JSON in three ways: the throwing constructor,
 * initWithJSON which turns a parse failure into null, and getModelFromJSONArray which tolerates
 * missing keys. getFavoriteList and updateFavoriteName are asynchronous: each issues a request and
 * reports through a FavoriteInterface once the response arrives, using only its arguments and not
 * this instance's fields. Both list builders replace the name at index 5 with "Alert Favorite".
 */
package th.ai.norlenia.ctrl.model;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.BrokeConfig;

public class FavoriteModel {

    private int id = 0;
    private int fvoriteId;
    private String favoriteName;

    public FavoriteModel(){
    }
    /**
     * Every key must be present with the right type; a missing or mistyped key throws
     * JSONException and no object is made.
     */
    public FavoriteModel(JSONObject favoriteModelJsonObject) throws JSONException {
        this.id = 0;
        this.favoriteName = favoriteModelJsonObject.getString("FavoriteName");
        this.id = favoriteModelJsonObject.getInt("Id");
        this.fvoriteId = favoriteModelJsonObject.getInt("FavoriteId");
    }

    /**
     * Callers must check for null, because any JSONException is printed and swallowed here.
     */
    public static FavoriteModel initWithJSON(JSONObject obj) {
        try {
            return new FavoriteModel(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFvoriteId() {
        return fvoriteId;
    }

    public void setFvoriteId(int fvoriteId) {
        this.fvoriteId = fvoriteId;
    }

    public String getFavoriteName() {
        return favoriteName;
    }

    public void setFavoriteName(String favoriteName) {
        this.favoriteName = favoriteName;
    }

    /**
     * Uses opt accessors, so a missing key gives 0 for the ids and an empty string for the name
     * instead of failing. An element that is not a JSON object makes optJSONObject return null,
     * and the next call then throws NullPointerException. An empty array gives an empty list.
     */
    public static List<FavoriteModel> getModelFromJSONArray(JSONArray data){
        List<FavoriteModel> modelArrayList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            String favoriteName =null;
            // Position 5 (the sixth item) gets the fixed name whatever the server sent; items 0 to
            // 4 and 6 onward keep their own names.
            if (i == 5) favoriteName = "Alert Favorite"; else
                favoriteName=data.optJSONObject(i).optString("FavoriteName");

            FavoriteModel model = new FavoriteModel();
            model.setId(data.optJSONObject(i).optInt("Id"));
            model.setFvoriteId(data.optJSONObject(i).optInt("FavoriteId"));
            model.setFavoriteName(favoriteName);
            modelArrayList.add(model);
        }
        return modelArrayList;
    }

    /**
     * favoriteNo is not sent: it is handed back unchanged to onUpdateFavoriteNameComplete so the
     * caller can find the renamed row. Only id and favoriteName form the request body.
     */
    public void updateFavoriteName(Context context, final int favoriteNo , int id, final String favoriteName ,final FavoriteInterface callback){

        Api api = new Api(context);
        HashMap<String,Object> map = new HashMap<>();
        map.put("id",id);
        map.put("name",favoriteName);
        api.changeFavoriteName(map, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus ajaxStatus) {
                // Only a 200 response is parsed. Other statuses and unparsable bodies are reported
                // through onUpdateFavoriteNameFail.
                if (ajaxStatus.getCode() == 200 ) {
                    Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@", json.toString());
                    try {
                        // A 200 response can still report failure, and then the server's "message"
                        // text is passed on. A body lacking "success", or lacking "message" on
                        // failure, ends in the catch below.
                        if (json.getBoolean("success")){
                            callback.onUpdateFavoriteNameComplete(favoriteNo, favoriteName);
                        }else {
                            callback.onUpdateFavoriteNameFail(json.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onUpdateFavoriteNameFail(e.getMessage());
                    }
                }else {
                    callback.onUpdateFavoriteNameFail("");
                }
            }
        });
    }

    /**
     * Unlike getModelFromJSONArray, this uses strict get accessors, so one malformed item aborts
     * the whole list and its exception message goes to onGetFavoriteFail. On success the name list
     * runs parallel to the model list: entry i of each describes the same favorite.
     */
    public void getFavoriteList(Context context, final FavoriteInterface callback){
        Api api = new Api(context);
        api.getFavoriteList(new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus ajaxStatus) {
                if (ajaxStatus.getCode() == 200) {
                    try {
                        JSONObject jasonObjectItem ;
                        JSONArray jasonArrayItems = json.getJSONArray("items");
                        Helper.log(Log.INFO, "@@@@@@@@@@@@@@@", jasonArrayItems.toString());
                        ArrayList<FavoriteModel> arrayList = new ArrayList<>();
                        ArrayList<String> nameList = new ArrayList<>();
                        for (int i = 0; i < jasonArrayItems.length(); i++) {
                            jasonObjectItem = jasonArrayItems.getJSONObject(i);
                            String favoriteName;
                            if (i==5) favoriteName = "Alert Favorite";else
                                favoriteName=jasonObjectItem.getString("FavoriteName");

                            FavoriteModel model = new FavoriteModel();
                            model.setId(jasonObjectItem.getInt("Id"));
                            model.setFvoriteId(jasonObjectItem.getInt("FavoriteId"));
                            model.setFavoriteName(favoriteName);
                            nameList.add(favoriteName);
                            arrayList.add(model);
                        }
                        callback.onGetFavoriteListSuccess(arrayList, nameList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onGetFavoriteFail(e.getMessage());
                    }
                }else {
                    callback.onGetFavoriteFail("");
                }
            }
        });
    }

    /**
     * Maps the favorite number to an icon by position: favorite 1 uses favoriteIcon[0], favorite 3
     * uses favoriteIcon[2]. The number must run from 1 to the array length; 0 gives index -1 and
     * throws ArrayIndexOutOfBoundsException.
     */
    public MenuModel getMenuModel() {
        int favoriteId = getFvoriteId();
        int iconId = BrokeConfig.favoriteIcon[favoriteId-1];
        return new MenuModel(0, getFavoriteName(), iconId);
    }


}
