/*
 * Loads a user's favorite lists and renames them through Api. Two getFavoriteList overloads share
 * onGetFavoriteListCallback: one fetches from the server and one takes JSON text already received.
 * The shared callback checks the reply with MetaDataModel and builds FavoriteModel objects. A
 * third overload, chosen by its GetFavoriteNameListCallback argument, makes the same request but
 * checks only for HTTP 200, building favorites and their display names side by side. Renaming
 * reports through UpdateFavoriteNameCallback.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;

public class FavoriteServiceModel {
    /**
     * Both methods are empty, so subclasses override only the outcomes they handle.
     */
    public abstract static class OnGetFavoriteList extends AbstractCallback {
        public void onFailure(MetaDataModel metaDataModel) {
        }

        public void onSuccess(ArrayList<FavoriteModel> Favorites) {
        }
    }

    /**
     * A new Api is built from the given context on each call. The raw status code and body go
     * straight to the shared parser.
     */
    public void getFavoriteList(Context context, final OnGetFavoriteList OnGetFavoriteList) {

        Api api = new Api(context);

        api.getFavoriteList(new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                onGetFavoriteListCallback(status.getCode(), object, OnGetFavoriteList);
            }
        });
    }

    // Parses a favorite list that was already received as a JSON string
    public void getFavoriteList(String jsonString, OnGetFavoriteList onGetFavoriteList) {
        // The text is treated as if it came with HTTP 200, so MetaDataModel judges it on the body
        // alone. Text that is not a JSON object calls onFailure with null, which the callback must
        // allow for.
        try {
            onGetFavoriteListCallback(200, new JSONObject(jsonString), onGetFavoriteList);
        } catch (JSONException e) {
            e.printStackTrace();
            onGetFavoriteList.onFailure(null);
        }
    }

    /**
     * Entries for which FavoriteModel.initWithJSON returns null are dropped, so the list passed to
     * onSuccess may be shorter than items. Any entry that is not a JSON object fails the whole
     * list.
     */
    private void onGetFavoriteListCallback(int statuscode, JSONObject jsonObject, OnGetFavoriteList onGetFavoriteList) {
        MetaDataModel metaDataModel = new MetaDataModel(statuscode, jsonObject);
        if (metaDataModel.isSucccess()) {
            try {
                JSONArray items = jsonObject.getJSONArray("items");
                ArrayList<FavoriteModel> Favorites = new ArrayList<FavoriteModel>();
                for (int i = 0; i < items.length(); i++) {
                    FavoriteModel favoriteModel = FavoriteModel.initWithJSON(items.getJSONObject(i));
                    if (favoriteModel != null) {
                        Favorites.add(favoriteModel);
                    }
                }
                onGetFavoriteList.onSuccess(Favorites);
            } catch (JSONException e) {
                e.printStackTrace();
                onGetFavoriteList.onFailure(metaDataModel);
            }
        } else {
            onGetFavoriteList.onFailure(metaDataModel);
        }
    }

    /**
     * Skips MetaDataModel, so any 200 reply is parsed. A non-200 status or a parse error yields
     * (false, null, null).
     */
    public void getFavoriteList(Context context, final GetFavoriteNameListCallback getFavoriteNameListCallback) {

        Api api = new Api(context);

        api.getFavoriteList(new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        Helper.log(Log.INFO, "@@@@@@@@@@@@@@@", "" + object);
                        JSONArray items = object.getJSONArray("items");
                        ArrayList<FavoriteModel> Favorites = new ArrayList<FavoriteModel>();
                        ArrayList<String> FavoritesName = new ArrayList<String>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject objectData = items.getJSONObject(i);
                            String strFavoritesName;
                            // The sixth entry, at index 5, always gets the name "Alert Favorite",
                            // and its FavoriteName field is not read. Every other entry uses its
                            // FavoriteName. With six items, the names list ends in "Alert
                            // Favorite" whatever the server sent.
                            if (i == 5) {
                                strFavoritesName = "Alert Favorite";
                            } else {
                                strFavoritesName = objectData.getString("FavoriteName");
                            }
                            int id = objectData.getInt("Id");
                            int favoriteId = objectData.getInt("FavoriteId");
                            FavoriteModel favoriteModel = initFavoriteModel(id, favoriteId, strFavoritesName);
                            // Both lists are appended in the same step, so index i in the names
                            // list matches index i in the favorites list.
                            FavoritesName.add(strFavoritesName);
                            Favorites.add(favoriteModel);
                        }
                        getFavoriteNameListCallback.callback(true, Favorites, FavoritesName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getFavoriteNameListCallback.callback(false, null, null);
                    }
                } else {
                    getFavoriteNameListCallback.callback(false, null, null);
                }
            }
        });
    }

    public interface GetFavoriteNameListCallback {
        void callback(boolean pass, ArrayList<FavoriteModel> Favorites, ArrayList<String> FavoritesName);
    }
    public interface UpdateFavoriteNameCallback {
        void callback(boolean pass, int id, String name);
    }

    /**
     * Sets only these three values on a new FavoriteModel.
     */
    public FavoriteModel initFavoriteModel(int id, int fvoriteId, String favoriteName) {
        FavoriteModel favoriteModel = new FavoriteModel();
        favoriteModel.setId(id);
        favoriteModel.setFvoriteId(fvoriteId);
        favoriteModel.setFavoriteName(favoriteName);
        return favoriteModel;
    }

    /**
     * Sends id and the new name. On success the callback receives no rather than id, together with
     * the name that was sent. Any failure reports (false, 0, "").
     */
    public void updateFavoriteName(Context context, int no, int id, String name, final UpdateFavoriteNameCallback updateFavoriteNameCallback) {

        Api api = new Api(context);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("name", name);
        api.changeFavoriteName(params, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    Helper.log(Log.INFO, "@@@@@@@@@@@@@@@@", object.toString());
                    try {
                        // A 200 status is not enough: the body must also hold success set to true.
                        // A missing or non-boolean success key counts as failure.
                        if (object.getBoolean("success") == true) {
                            updateFavoriteNameCallback.callback(true, no, name);

                        } else {
                            updateFavoriteNameCallback.callback(false, 0, "");
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        updateFavoriteNameCallback.callback(false, 0, "");
                    }
                } else {
                    updateFavoriteNameCallback.callback(false, 0, "");
                }
            }
        });

    }
}
