/*
 * Builds the web-view address and the email-request parameters for a profit/loss detail report,
 * both taken from a shared ProfitLossSettingModel. It also looks up the current account type's
 * name and id in a JSON array of account types. The array is set directly or loaded from
 * SharedPreferences under "AccountTypeJSONArrayExcludeAll". The selection methods copy one entry's
 * "name" and "id" into the setting model, which the URL builder and page title then read, so the
 * array must be present before an entry is selected by position.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import th.ai.norlenia.ctrl.conf.KSConfig;
import th.ai.norlenia.ctrl.service_model.ProfitLossSettingModel;

public class AccountSummaryDetailViewModel{
    protected ProfitLossSettingModel settingModel = new ProfitLossSettingModel();
    /**
     * Stored and read back by the caller; neither the URL builder nor the email parameters read
     * it.
     */
    private String defultEmail = "";
    /**
     * The id that isAccountAll compares against, so an account type id of 0 counts as the
     * all-accounts selection.
     */
    private int All = 0;
    JSONArray accountTypeJSONArrayData = null;

    public AccountSummaryDetailViewModel() {
    }

    protected String getBaseUrl(){
        return "/Webview/WinLossDetail.aspx?";
    }

    /**
     * For example, with id 3 the result is the base address plus
     * "/Webview/WinLossDetail.aspx?accountType=3&startDate=" and the model's start date string,
     * then "&endDate=" and its end date string.
     */
    public String urlWinLossDetailFormSettingResult(){

        String url = KSConfig.BASE_KS_AUTHEN_URL + getBaseUrl();
        url += "accountType=" + settingModel.getAccountTypeId();
        url += "&startDate=" + settingModel.getStartDateString();
        url += "&endDate=" + settingModel.getEndDateString();

        return url;
    }

    public void setDefultEmail(String defultEmail) {
        this.defultEmail = defultEmail;
    }

    public String getDefultEmail() {
        return defultEmail;
    }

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

    /**
     * pos must index an existing object in the array. Name and id come from the same entry, so the
     * title and the URL stay consistent.
     */
    public void setPageTitleFromJSONArrayData(int pos){
        settingModel.setAccountTypeName(accountTypeJSONArrayData.optJSONObject(pos).optString("name"));
        settingModel.setAccountTypeId(accountTypeJSONArrayData.optJSONObject(pos).optInt("id"));

    }

    /**
     * Scans every entry and applies each one whose id equals the model's last account type id, so
     * when ids repeat the last match wins. With no match the model is unchanged, and with no array
     * nothing happens.
     */
    public void setPageTitleFromJSONArrayDataFromLast(){

        if(accountTypeJSONArrayData == null){
            return;
        }

        for(int i = 0; i < accountTypeJSONArrayData.length(); i++){
            if(accountTypeJSONArrayData.optJSONObject(i).optInt("id") == settingModel.getLastAccountTypeId() ){
                setPageTitleFromJSONArrayData(i);
            }
        }

    }

    public String getPageTitle() {
        return settingModel.getAccountTypeName() + " Detail";
    }

    /**
     * accountType is sent as 0 whatever account type is currently selected.
     */
    public Map<String, Object> getApiParamToSendingToEmail(String email){
        Map<String, Object> param = new HashMap<>();
        param.put("startDate", settingModel.getStartDateString());
        param.put("endDate", settingModel.getEndDateString());
        param.put("accountType", 0);
        param.put("email", email);
        return param;
    }

    /**
     * A missing key yields "[]" and malformed JSON yields an empty array, so the field is non-null
     * afterwards either way.
     */
    public void setAccountTypeJSONArrayDataFromPrefs(SharedPreferences prefs){
        String json = prefs.getString("AccountTypeJSONArrayExcludeAll", "[]");
        try {
            accountTypeJSONArrayData = new JSONArray(json);
        } catch (JSONException e) {
            accountTypeJSONArrayData = new JSONArray();
            e.printStackTrace();
        }
    }
}
