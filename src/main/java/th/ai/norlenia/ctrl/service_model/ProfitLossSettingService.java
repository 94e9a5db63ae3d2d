/*
 * Saves and restores ProfitLossSettingModel values in SharedPreferences under one key. That key
 * holds a JSON object with one entry per logged-in user id. setLoginDataModel must be called
 * before reading or writing, because both paths use its id as the entry key. isTFEXSetting selects
 * which account-type keys are read and written. Dates are stored as the model's normalised
 * yyyy-MM-dd strings.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.model.LoginDataModel;

public class ProfitLossSettingService {
    private String PLReportSetting = "PLReportSetting";
    private boolean isTFEXSetting = false;
    private LoginDataModel loginDataModel = null;

    public ProfitLossSettingService() {
    }

    public LoginDataModel getLoginDataModel() {
        return loginDataModel;
    }

    public void setLoginDataModel(LoginDataModel loginDataModel) {
        this.loginDataModel = loginDataModel;
    }

    /**
     * A missing key defaults to "{}", and a malformed stored string also leaves an empty object,
     * so callers always get a usable object.
     */
    public JSONObject optJSONPLReportSetting(SharedPreferences sharedPreferences) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(sharedPreferences.getString(PLReportSetting, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public ProfitLossSettingModel getSettingModelFromPrefs(SharedPreferences sharedPreferences) {
        ProfitLossSettingModel settingModel = new ProfitLossSettingModel();
        JSONObject jsonObject = optJSONPLReportSetting(sharedPreferences);
        if (jsonObject == null) return settingModel;
        // The user id is turned into a string key. When that user has no entry, a model with only
        // defaults is returned.
        jsonObject = jsonObject.optJSONObject("" + loginDataModel.getId());
        if (jsonObject == null) return settingModel;
        // Despite their names, "monthValue" and "yearValue" hold the full start and end date
        // strings. A missing value becomes "", which fails parsing, so the model falls back to its
        // default dates.
        settingModel.setStartDateString(jsonObject.optString("monthValue", ""));
        settingModel.setEndDateString(jsonObject.optString("yearValue", ""));
        settingModel.setShareCode(jsonObject.optString("shareCode", ""));
        if (isTFEXSetting) {
            settingModel.setAccountTypeName(jsonObject.optString("TFEXaccountTypeName", ""));
            settingModel.setAccountTypeId(jsonObject.optInt("TFEXAccountTypeId", 0));
        } else {
            // The previous value is set before the current one, because the setter moves the old
            // current value into "last". With stored last "X" and current "Y", the model ends with
            // last "X" and current "Y". If both stored values are equal, the second call is
            // ignored and last stays "".
            settingModel.setAccountTypeName(jsonObject.optString("lastAccountTypeName", ""));
            settingModel.setAccountTypeName(jsonObject.optString("accountTypeName", ""));
            settingModel.setAccountTypeId(jsonObject.optInt("lastAccountTypeId", 0));
            settingModel.setAccountTypeId(jsonObject.optInt("accountTypeId", 0));
        }

        return settingModel;
    }

    public void putSettingDataToPrefs(SharedPreferences sharedPreferences, ProfitLossSettingModel settingModel) {
        // Settings of every user are kept in one root object, keyed by user id
        JSONObject jsonObject = optJSONPLReportSetting(sharedPreferences);
        try {
            // Only this user's entry is replaced, with a fresh object; entries of other users stay
            // as read.
            jsonObject.put("" + loginDataModel.getId(), JSONObjectFromSettingModel(settingModel));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor pEdit = sharedPreferences.edit();
        pEdit.putString(PLReportSetting, jsonObject.toString());
        // apply() writes the edit in the background without waiting for the result.
        pEdit.apply();
    }

    private JSONObject JSONObjectFromSettingModel(ProfitLossSettingModel settingModel) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // The getters normalise the dates, so the saved strings are always the first and last day
        // of a month.
        jsonObject.putOpt("monthValue", settingModel.getStartDateString());
        jsonObject.putOpt("yearValue", settingModel.getEndDateString());
        jsonObject.putOpt("shareCode", settingModel.getShareCode());

        if (isTFEXSetting) {
            jsonObject.putOpt("TFEXaccountTypeName", settingModel.getAccountTypeName());
            jsonObject.putOpt("TFEXAccountTypeId", settingModel.getAccountTypeId());
        } else {
            jsonObject.putOpt("lastAccountTypeName", settingModel.getLastAccountTypeName());
            jsonObject.putOpt("lastAccountTypeId", settingModel.getLastAccountTypeId());
            jsonObject.putOpt("accountTypeName", settingModel.getAccountTypeName());
            jsonObject.putOpt("accountTypeId", settingModel.getAccountTypeId());
        }

        return jsonObject;
    }

    public boolean isTFEXSetting() {
        return isTFEXSetting;
    }

    public void setTFEXSetting(boolean TFEXSetting) {
        isTFEXSetting = TFEXSetting;
    }

}
