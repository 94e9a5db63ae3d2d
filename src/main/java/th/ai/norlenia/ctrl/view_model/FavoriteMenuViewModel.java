/*
 * Holds private menu, favorite and favorite-name lists with no accessors, and getFavoriteList has
 * an empty body.
 */
package th.ai.norlenia.ctrl.view_model;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.model.MenuModel;

public class FavoriteMenuViewModel {
    private ArrayList<MenuModel> menuModelList;
    private ArrayList<FavoriteModel> favoriteModelList;
    private List<String> favNameList;

    public void getFavoriteList(){
    }
}
