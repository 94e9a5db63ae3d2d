/*
 * Derives per-category flags for a stock alert screen from a stock, its saved alert settings and
 * the user's login rights. Each of the seven categories (price, volume, research, news, corporate,
 * financial statement, document) maps to a permission key looked up in the login data's
 * virtual-right map. The two constructors fill disjoint sets of fields. One builds the show and
 * disable flags, the other stores the alert model and builds the check flags, so every field the
 * chosen constructor skips reads false or null.
 */
package th.ai.norlenia.ctrl.view_model.alert;

import java.util.HashMap;

import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.StockAlertModel;
import th.ai.norlenia.ctrl.model.StockModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class StockAlertViewModel {
    /**
     * Set only by the alert-model constructor; it stays null after the stock-model constructor,
     * and the isContain methods return false in that case.
     */
    private StockAlertModel stockAlertModel;
    /**
     * Check flags are true when the saved alert turns the category on and the user holds a live
     * right for it; only the alert-model constructor fills them.
     */
    private boolean isCheckPriceAlert;
    private boolean isCheckVolumeAlert;
    private boolean isCheckResearchAlert;
    private boolean isCheckNewsAlert;
    private boolean isCheckCorporateAlert;
    private boolean isCheckFinancialStatementAlert;
    private boolean isCheckDocumentAlert;

    /**
     * Show flags depend only on the stock; price has no show flag.
     */
    private boolean isShowVolumeAlert;
    private boolean isShowResearchAlert;
    private boolean isShowNewsAlert;
    private boolean isShowCorporateAlert;
    private boolean isShowFinancialStatementAlert;
    private boolean isShowDocumentAlert;

    /**
     * Disable flags are true when the user lacks a live right for the category; only the
     * stock-model constructor fills them.
     */
    private boolean isDisablePriceAlert;
    private boolean isDisableVolumeAlert;
    private boolean isDisableResearchAlert;
    private boolean isDisableNewsAlert;
    private boolean isDisableCorporateAlert;
    private boolean isDisableFinancialStatementAlert;
    private boolean isDisableDocumentAlert;

    /**
     * Reads only the stock group id and security type for the show flags and only the
     * virtual-right map for the disable flags; every check flag stays false and stockAlertModel
     * stays null.
     */
    public StockAlertViewModel(StockModel stockModel, LoginDataModel loginDataModel) {
        //show | disable
        this.isShowVolumeAlert = buildIsShowVolumeAlert(stockModel);
        this.isShowResearchAlert = buildIsShowResearchAlert(stockModel);
        this.isShowNewsAlert = buildIsShowNewsAlert(stockModel);
        this.isShowCorporateAlert = buildIsShowCorporateAlert(stockModel);
        this.isShowFinancialStatementAlert = buildIsShowFinancialStatementAlert(stockModel);
        this.isShowDocumentAlert = buildIsShowDocumentAlert(stockModel);

        this.isDisablePriceAlert = buildIsDisablePriceAlert(loginDataModel);
        this.isDisableVolumeAlert = buildIsDisableVolumeAlert(loginDataModel);
        this.isDisableResearchAlert = buildIsDisableResearchAlert(loginDataModel);
        this.isDisableNewsAlert = buildIsDisableNewsAlert(loginDataModel);
        this.isDisableCorporateAlert = buildIsDisableCorporateAlert(loginDataModel);
        this.isDisableFinancialStatementAlert = buildIsDisableFinancialStatementAlert(loginDataModel);
        this.isDisableDocumentAlert = buildIsDisableDocumentAlert(loginDataModel);
    }

    /**
     * Leaves every show and disable flag false.
     */
    public StockAlertViewModel(StockAlertModel stockAlertModel, LoginDataModel loginDataModel) {
        // Must be assigned before the check builders run, because each of them reads this field; a
        // null alert model makes the first builder throw NullPointerException.
        this.stockAlertModel = stockAlertModel;
        this.isCheckPriceAlert = buildIsCheckPriceAlert(loginDataModel);
        this.isCheckVolumeAlert = buildIsCheckVolumeAlert(loginDataModel);
        this.isCheckResearchAlert = buildIsCheckResearchAlert(loginDataModel);
        this.isCheckNewsAlert = buildIsCheckNewsAlert(loginDataModel);
        this.isCheckCorporateAlert = buildIsCheckCorporateAlert(loginDataModel);
        this.isCheckFinancialStatementAlert = buildIsCheckFinancialAlert(loginDataModel);
        this.isCheckDocumentAlert = buildIsCheckDocumentAlert(loginDataModel);
    }


    public boolean isCheckDocumentAlert() {
        return isCheckDocumentAlert;
    }

    public boolean isCheckFinancialStatementAlert() {
        return isCheckFinancialStatementAlert;
    }

    public boolean isCheckCorporateAlert() {
        return isCheckCorporateAlert;
    }

    public boolean isCheckNewsAlert() {
        return isCheckNewsAlert;
    }

    public boolean isCheckResearchAlert() {
        return isCheckResearchAlert;
    }

    public boolean isCheckVolumeAlert() {
        return isCheckVolumeAlert;
    }

    public boolean isCheckPriceAlert() {
        return isCheckPriceAlert;
    }

    public boolean isShowDocumentAlert() {
        return isShowDocumentAlert;
    }

    public boolean isShowFinancialStatementAlert() {
        return isShowFinancialStatementAlert;
    }

    public boolean isShowCorporateAlert() {
        return isShowCorporateAlert;
    }

    public boolean isShowNewsAlert() {
        return isShowNewsAlert;
    }

    public boolean isShowResearchAlert() {
        return isShowResearchAlert;
    }

    public boolean isShowVolumeAlert() {
        return isShowVolumeAlert;
    }

    public boolean isDisableDocumentAlert() {
        return isDisableDocumentAlert;
    }

    public boolean isDisableFinancialStatementAlert() {
        return isDisableFinancialStatementAlert;
    }

    public boolean isDisableCorporateAlert() {
        return isDisableCorporateAlert;
    }

    public boolean isDisableNewsAlert() {
        return isDisableNewsAlert;
    }

    public boolean isDisableResearchAlert() {
        return isDisableResearchAlert;
    }

    public boolean isDisableVolumeAlert() {
        return isDisableVolumeAlert;
    }

    public boolean isDisablePriceAlert() {
        return isDisablePriceAlert;
    }

    /**
     * A missing alert model, a missing list or an empty list each give false; a list with one
     * saved price rule gives true.
     */
    public boolean isContainPriceAlertSettingData() {
        if (stockAlertModel == null || stockAlertModel.getAlertPriceModelList() == null) {
            return false;
        } else {
            return stockAlertModel.getAlertPriceModelList().size() > 0;
        }
    }

    /**
     * Applies the same rule as the price variant to the volume rule list.
     */
    public boolean isContainVolumeAlertSettingData() {
        if (stockAlertModel == null || stockAlertModel.getAlertVolumeModelList() == null) {
            return false;
        } else {
            return stockAlertModel.getAlertVolumeModelList().size() > 0;
        }
    }

    //func check
    private boolean buildIsCheckPriceAlert(LoginDataModel loginDataModel) {
        // A category is checked only when both the saved setting and the permission hold; e.g.
        // isPrice true with a PriceAlert right whose dayExpire is 0 gives false.
        return stockAlertModel.isPrice() && isContainsPermission("PriceAlert", loginDataModel);
    }

    private boolean buildIsCheckVolumeAlert(LoginDataModel loginDataModel) {
        return stockAlertModel.isVolume() && isContainsPermission("VolumeAlert", loginDataModel);
    }

    private boolean buildIsCheckResearchAlert(LoginDataModel loginDataModel) {
        return stockAlertModel.isResearch() && isContainsPermission("ResearchAlert", loginDataModel);
    }

    private boolean buildIsCheckNewsAlert(LoginDataModel loginDataModel) {
        return stockAlertModel.isNews() && isContainsPermission("NewsAlert", loginDataModel);
    }

    private boolean buildIsCheckCorporateAlert(LoginDataModel loginDataModel) {
        // Corporate has no single saved flag: it counts as on when any of the five period flags is
        // set, and its permission key is CoActionAlert.
        return buildIsCorporateAlert(stockAlertModel) && isContainsPermission("CoActionAlert", loginDataModel);
    }

    private boolean buildIsCheckFinancialAlert(LoginDataModel loginDataModel) {
        // Financial uses the key FinStatementAlert, the same key as the financial disable flag.
        return stockAlertModel.isFinancial() && isContainsPermission("FinStatementAlert", loginDataModel);
    }

    private boolean buildIsCheckDocumentAlert(LoginDataModel loginDataModel) {
        return stockAlertModel.isDocument() && isContainsPermission("DocumentAlert", loginDataModel);
    }

    //func show
    private boolean buildIsShowDocumentAlert(StockModel stockModel) {
        // Document, financial, corporate and research share one rule: the group id is at most 1,
        // and StockModel's isGlobalStock, isDelivativeWarrant and isWarrant all reject the
        // security type.
        return stockModel.getStockGroupId() <= 1 && !stockModel.isGlobalStock(stockModel.getSecurityType()) && !stockModel.isDelivativeWarrant(stockModel.getSecurityType()) && !stockModel.isWarrant(stockModel.getSecurityType());
    }

    private boolean buildIsShowFinancialStatementAlert(StockModel stockModel) {
        return stockModel.getStockGroupId() <= 1 && !stockModel.isGlobalStock(stockModel.getSecurityType()) && !stockModel.isDelivativeWarrant(stockModel.getSecurityType()) && !stockModel.isWarrant(stockModel.getSecurityType());
    }

    private boolean buildIsShowCorporateAlert(StockModel stockModel) {
        return stockModel.getStockGroupId() <= 1 && !stockModel.isGlobalStock(stockModel.getSecurityType()) && !stockModel.isDelivativeWarrant(stockModel.getSecurityType()) && !stockModel.isWarrant(stockModel.getSecurityType());
    }

    private boolean buildIsShowNewsAlert(StockModel stockModel) {
        // News and volume use a looser rule: the group id is below 100 and only the global-stock
        // test applies. E.g. group id 5 with a type that StockModel.isWarrant accepts shows news
        // and volume but hides the four stricter categories.
        return stockModel.getStockGroupId() < 100 && !stockModel.isGlobalStock(stockModel.getSecurityType());
    }

    private boolean buildIsShowResearchAlert(StockModel stockModel) {
        return stockModel.getStockGroupId() <= 1 && !stockModel.isGlobalStock(stockModel.getSecurityType()) && !stockModel.isDelivativeWarrant(stockModel.getSecurityType()) && !stockModel.isWarrant(stockModel.getSecurityType());
    }

    private boolean buildIsShowVolumeAlert(StockModel stockModel) {
        return stockModel.getStockGroupId() < 100 && !stockModel.isGlobalStock(stockModel.getSecurityType());
    }

    //func disable
    private boolean buildIsDisableDocumentAlert(LoginDataModel loginDataModel) {
        // Each disable flag is the plain negation of the permission test, so an expired or absent
        // right disables the category whatever the stock type.
        return !isContainsPermission("DocumentAlert", loginDataModel);
    }

    private boolean buildIsDisableFinancialStatementAlert(LoginDataModel loginDataModel) {
        return !isContainsPermission("FinStatementAlert", loginDataModel);
    }

    private boolean buildIsDisableCorporateAlert(LoginDataModel loginDataModel) {
        return !isContainsPermission("CoActionAlert", loginDataModel);
    }

    private boolean buildIsDisableNewsAlert(LoginDataModel loginDataModel) {
        return !isContainsPermission("NewsAlert", loginDataModel);
    }

    private boolean buildIsDisableResearchAlert(LoginDataModel loginDataModel) {
        return !isContainsPermission("ResearchAlert", loginDataModel);
    }

    private boolean buildIsDisableVolumeAlert(LoginDataModel loginDataModel) {
        return !isContainsPermission("VolumeAlert", loginDataModel);
    }

    private boolean buildIsDisablePriceAlert(LoginDataModel loginDataModel) {
        return !isContainsPermission("PriceAlert", loginDataModel);
    }

    //common func
    private boolean buildIsCorporateAlert(StockAlertModel stockAlertModel) {
        // True if any one of the five period flags is set, and false when all five are unset.
        return stockAlertModel.isCorporate1Day() || stockAlertModel.isCorporate3Day() || stockAlertModel.isCorporate7Day() || stockAlertModel.isCorporate15Day() || stockAlertModel.isCorporate1Month();
    }

    /**
     * A right counts only when its key is present and getDayExpire() is above zero; e.g. dayExpire
     * 3 gives true, while 0, a negative value or an absent key gives false.
     */
    private boolean isContainsPermission(String compare, LoginDataModel loginModel) {
        boolean flag = false;
        HashMap<String, VirtualRightListModel> hm = loginModel.getVirtualRightList();
        // Neither a null map nor a key mapped to null is checked, so either one throws
        // NullPointerException here or at the get call below.
        if (hm.containsKey(compare)) {
            if (hm.get(compare).getDayExpire() > 0) {
                flag = true;
            }
        }
        return flag;
    }
}
