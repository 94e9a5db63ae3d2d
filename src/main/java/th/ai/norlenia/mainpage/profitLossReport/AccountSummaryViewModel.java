/*
 * Builds the web-view address for a profit/loss summary report from a shared
 * ProfitLossSettingModel, and resolves the selected account type's name and id from a JSON array
 * of account types. The array is set directly or loaded from SharedPreferences under
 * "AccountTypeJSONArray". Selection methods copy an entry's "name" and "id" into the setting
 * model, which both getPageTitle and the URL builder read.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingModel;

public class AccountSummaryViewModel{
    protected ProfitLossSettingModel settingModel = new ProfitLossSettingModel();

    /**
     * The id that isAccountAll compares against, so an account type id of 0 is treated as all
     * accounts.
     */
    private int All = 0;
    JSONArray accountTypeJSONArrayData = null;

    public ProfitLossSettingModel getSettingModel() {
        return settingModel;
    }

    public void setSettingModel(ProfitLossSettingModel settingModel) {
        this.settingModel = settingModel;
    }

    public boolean isAccountAll(){
        return settingModel.getAccountTypeId() == All;
    }

    public void setAccountTypeJSONArrayData(JSONArray accountTypeJSONArrayData) {
        this.accountTypeJSONArrayData = accountTypeJSONArrayData;
    }

    public void setPageTitleFromJSONArrayData(int pos){
        settingModel.setAccountTypeName(accountTypeJSONArrayData.optJSONObject(pos).optString("name"));
        settingModel.setAccountTypeId(accountTypeJSONArrayData.optJSONObject(pos).optInt("id"));

    }

    /**
     * Re-reads the name for the model's current id by applying each matching entry, so a repeated
     * id ends on the last match. With no array or no match, nothing changes.
     */
    public void setPageTitleFromJSONArrayData(){

        if(accountTypeJSONArrayData == null){
            return;
        }

        for(int i = 0; i < accountTypeJSONArrayData.length(); i++){
            if(accountTypeJSONArrayData.optJSONObject(i).optInt("id") == settingModel.getAccountTypeId() ){
                setPageTitleFromJSONArrayData(i);
            }
        }

    }

    /**
     * An empty name falls back to the first array entry, which replaces both the name and the id,
     * so the array must hold at least one object at that point.
     */
    public String getPageTitle() {
        if(settingModel.getAccountTypeName().equals("")){
            setPageTitleFromJSONArrayData(0);
        }
        return settingModel.getAccountTypeName();
    }

    protected String getBaseUrl(){
        return "/Webview/WinLossSummary.aspx?";
    }

    /**
     * For example, with id 0 the result is the base address plus
     * "/Webview/WinLossSummary.aspx?accountType=0&startDate=" and the model's start date string,
     * then "&endDate=" and its end date string.
     */
    public String urlLossSummaryFormSettingResult(){

        String url = KSConfig.BASE_KS_AUTHEN_URL + getBaseUrl();
        url += "accountType=" + settingModel.getAccountTypeId();
        url += "&startDate=" + settingModel.getStartDateString();
        url += "&endDate=" + settingModel.getEndDateString();

        return url;
    }

    /**
     * Falls back to "[]" when the key is absent and to an empty array on malformed JSON, leaving
     * the field non-null.
     */
    public void setAccountTypeJSONArrayDataFromPrefs(SharedPreferences prefs){
        String json = prefs.getString("AccountTypeJSONArray", "[]");
        try {
            accountTypeJSONArrayData = new JSONArray(json);
        } catch (JSONException e) {
            accountTypeJSONArrayData = new JSONArray();
            e.printStackTrace();
        }
    }
}
