/*
 * Stores and reads the fingerprint login flag, its saved user and password in the private
 * USERS_SETTINGS preference file, and also reads the stored customer code and login data from it.
 * Each read falls back to an empty string, false or null when its key is absent, so callers can
 * check values before anything was saved.
 */
package th.ai.norlenia.data.biomatric;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import th.ai.norlenia.ctrl.model.LoginDataModel;

public class BiometricLocal {

    private static final String KEY_F_USER = "Finger_User";
    private static final String KEY_F_PSWD = "Finger_PSWD";
    private static final String KEY_F_ENABLED = "Finger_Enabled";
    private static final String KEY_F_Custcode= "ksCustcode";

    private SharedPreferences sharedPreferences;
    private String configKey = "USERS_SETTINGS";

    public BiometricLocal(Context context) {
        sharedPreferences = context.getSharedPreferences(configKey, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return sharedPreferences.edit();
    }

    public String loadFingerprintUser() {
        return sharedPreferences.getString(KEY_F_USER, "");
    }

    public String loadKSCustomerCode() {
        return sharedPreferences.getString(KEY_F_Custcode, "");
    }

    public String loadFingerprintPSWD() {
        return sharedPreferences.getString(KEY_F_PSWD, "");
    }

    public boolean isFingerprintEnabled() {
        return sharedPreferences.getBoolean(KEY_F_ENABLED, false);
    }

    /**
     * Both checks must hold: the enabled flag must be set, and the saved fingerprint user must
     * equal the customer code stored under ksCustcode.
     */
    public boolean isFingerprintEnabledAtCurrentUser() {

        String currentUserId = sharedPreferences.getString(KEY_F_Custcode, "");
        boolean fingerEnabled = isFingerprintEnabled();
        boolean getUser = loadFingerprintUser().equals(currentUserId);
        return fingerEnabled && getUser;
    }

    /**
     * All three values go into one edit; apply() updates the in-memory preferences at once and
     * writes to disk in the background, so later reads through this object already see them.
     */
    public void saveFingerprint(boolean enabled, String user, String pswd) {
        getEditor().putBoolean(BiometricLocal.KEY_F_ENABLED, enabled)
                .putString(BiometricLocal.KEY_F_USER, user)
                .putString(BiometricLocal.KEY_F_PSWD, pswd)
                .apply();
    }

    /**
     * Gson returns null for an empty string, so this yields null until something has been stored
     * under loginData.
     */
    public LoginDataModel loadLoginData() {
        Gson gson = new Gson();
        String loginDataJson = sharedPreferences.getString("loginData", "");
        return gson.fromJson(loginDataJson, LoginDataModel.class);
    }
}
