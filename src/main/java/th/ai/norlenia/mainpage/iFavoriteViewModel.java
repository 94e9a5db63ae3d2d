/*
 * Contract for a view model that requests favorites, reports through a registered callback, and
 * exposes the favorite items along with the favorite and special menu lists.
 */
package th.ai.norlenia.mainpage;

import java.util.List;

import th.ai.norlenia.ctrl.model.FavoriteModel;
import th.ai.norlenia.ctrl.model.MenuModel;

public interface iFavoriteViewModel {
    public void requestFavoriteList();

    public void setListFavoriteCallback(FavoriteV2ViewModel.ListFavoriteCallback callback);

    public List<FavoriteModel> getFavoriteList();

    public List<MenuModel> getFavoriteMenuList();

    public List<MenuModel> getSpecialMenuList();
}
