/*
 * Serves both as a menu item (id, title, icon resource or image path, badge and display strings)
 * and as a builder of the favourite menu list. getMenuModelList rebuilds the instance's list field
 * from six caller-supplied titles with icons from BrokeConfig.favoriteIcon. When not in demo mode
 * it also adds three blank filler items and the market entries. buildMenuModelList appends that
 * result to a caller's list. Each call replaces the list field with a new list, so lists returned
 * by earlier calls are not altered by later ones.
 */
package th.ai.norlenia.ctrl.model;

import android.content.Context;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.List;

import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.conf.BrokeConfig;

public class MenuModel {
    /**
     * Defaults apply when a constructor does not set a field: id 777, badge 0, onShowNumber "-"
     * and dataForPort "", while strId, title and imgPath stay null.
     */
    private int id = 777;
    private String title;
    private String strId;
    private int imageResourceId;
    private int imageResourceTransfrom;
    private ArrayList<MenuModel> menuModelList;
    private int badge = 0;
    private String onShowNumber = "-";
    private String dataForPort = "";
    private String imgPath;
    private boolean isTransform = false;

    public MenuModel() {
    }

    public MenuModel(int id, String title, int resourceId) {
        this.id = id;
        this.title = title;
        this.imageResourceId = resourceId;
    }

    public MenuModel(int id, String title, int resourceId, int badge) {
        this.id = id;
        this.title = title;
        this.imageResourceId = resourceId;
        this.badge = badge;
    }

    public MenuModel(int id, String title, int resourceId, String onShowNumber) {
        this.id = id;
        this.title = title;
        this.imageResourceId = resourceId;
        this.onShowNumber = onShowNumber;
    }
    public MenuModel(int id, String title, int resourceId, String onShowNumber, String dataForPort) {
        this.id = id;
        this.title = title;
        this.imageResourceId = resourceId;
        this.onShowNumber = onShowNumber;
        this.dataForPort = dataForPort;
    }

    public MenuModel(int id, String title, int resourceId, boolean isTransform, int imageResourceTransfrom) {
        this.id = id;
        this.title = title;
        this.imageResourceId = resourceId;
        this.isTransform = isTransform;
        this.imageResourceTransfrom = imageResourceTransfrom;
    }

    /**
     * Sets imgPath instead of an image resource, leaving imageResourceId 0.
     */
    public MenuModel(int id, String title,String imgPath){
        this.id = id;
        this.title = title;
        this.imgPath = imgPath;
    }

    /**
     * Sets strId but leaves the int id at its default of 777.
     */
    public MenuModel(String strId, String title, int resourceId, String onShowNumber) {
        this.strId = strId;
        this.title = title;
        this.imageResourceId = resourceId;
        this.onShowNumber = onShowNumber;
    }

    public String getImgPath() {
        return imgPath;
    }

    public boolean isTransform() {
        return isTransform;
    }

    public void setTransform(boolean transform) {
        isTransform = transform;
    }

    public int getImageResourceTransfrom() {
        return imageResourceTransfrom;
    }

    public void setImageResourceTransfrom(int imageResourceTransfrom) {
        this.imageResourceTransfrom = imageResourceTransfrom;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getBadge() {
        return badge;
    }

    public void seโtBadge(int badge) {
        this.badge = badge;
    }

    public String getOnShowNumber() {
        return onShowNumber;
    }

    public void setOnShowNumber(String onShowNumber) {
        this.onShowNumber = onShowNumber;
    }

    public String getDataForPort() {
        return dataForPort;
    }

    public void setDataForPort(String dataForPort) {
        this.dataForPort = dataForPort;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    /**
     * menuTitle needs at least six entries, and BrokeConfig.favoriteIcon needs at least six in
     * demo mode or twelve otherwise, or get or the array index throws. Demo mode gives ids 1 to 6
     * only. Otherwise three id-999 fillers follow, then id 7 only when AppConfig.globalMarket is
     * set, then ids 8 to 12, giving 14 items, or 15 with global markets. mContext is used only for
     * those string resources.
     */
    public ArrayList<MenuModel> getMenuModelList(Context mContext, List<String> menuTitle, boolean demo) {
        menuModelList = new ArrayList<MenuModel>();
        menuModelList.add(new MenuModel(1, menuTitle.get(0), BrokeConfig.favoriteIcon[0]));
        menuModelList.add(new MenuModel(2, menuTitle.get(1), BrokeConfig.favoriteIcon[1]));
        menuModelList.add(new MenuModel(3, menuTitle.get(2), BrokeConfig.favoriteIcon[2]));
        menuModelList.add(new MenuModel(4, menuTitle.get(3), BrokeConfig.favoriteIcon[3]));
        menuModelList.add(new MenuModel(5, menuTitle.get(4), BrokeConfig.favoriteIcon[4]));
        menuModelList.add(new MenuModel(6, menuTitle.get(5), BrokeConfig.favoriteIcon[5]));

        if (!demo) {
            // addEmptyLine writes to the list field, so it must run after the field is reassigned
            // above.
            addEmptyLine();

            if (AppConfig.globalMarket) menuModelList.add(new MenuModel(7, mContext.getString(R.string.global_markets), BrokeConfig.favoriteIcon[6]));
            menuModelList.add(new MenuModel(8, mContext.getString(R.string.sectors), BrokeConfig.favoriteIcon[7]));
            menuModelList.add(new MenuModel(9, mContext.getString(R.string.most_active_value), BrokeConfig.favoriteIcon[8]));
            menuModelList.add(new MenuModel(10, mContext.getString(R.string.most_active_volume), BrokeConfig.favoriteIcon[9]));
            menuModelList.add(new MenuModel(11, mContext.getString(R.string.top_gainer), BrokeConfig.favoriteIcon[10]));
            menuModelList.add(new MenuModel(12, mContext.getString(R.string.top_loser), BrokeConfig.favoriteIcon[11]));
        }
        return menuModelList;
    }

    /**
     * Pads the list with three placeholder entries (id 999, empty title) ahead of the market
     * entries; menuModelList must already be non-null.
     */
    private void addEmptyLine() {
        for(int i = 0; i < 3; i ++){
            menuModelList.add(new MenuModel(999, "", R.drawable.mkt_fav6));
        }
    }

    /**
     * A null list is replaced by a new one; otherwise the caller's list is changed in place and
     * the same object is returned, so calling twice with one list duplicates every item. The
     * parameter shadows the list field, which getMenuModelList reassigns to its own new list.
     */
    public ArrayList<MenuModel> buildMenuModelList(Context mContext, ArrayList<MenuModel> menuModelList, List<String> menuTitle, boolean demo) {
        if (menuModelList == null) menuModelList = new ArrayList<>();
        menuModelList.addAll(getMenuModelList(mContext, menuTitle, demo));
        return menuModelList;
    }
}
