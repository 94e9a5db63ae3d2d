/*
 * Callback contract through which FavoriteModel reports the outcome of loading the favorite list
 * and of renaming one favorite.
 */
package th.ai.norlenia.ctrl.model;

import java.util.ArrayList;

public interface FavoriteInterface {
    void onGetFavoriteListSuccess(ArrayList<FavoriteModel> favoriteModelList, ArrayList<String> favoriteNameList);
    void onGetFavoriteFail(String errorMessage);
    void onUpdateFavoriteNameComplete(int position,String favoriteName);
    void onUpdateFavoriteNameFail(String errorMessage);
}
