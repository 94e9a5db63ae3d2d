package th.ai.norlenia.ctrl.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import th.ai.norlenia.ctrl.model.LoginDataModel;

/**
 * Labels crash reports with the signed-in user and the app build. Crash reporting is an outside
 * service that is not part of this app: the labels are kept here and nothing is sent anywhere.
 */
public class CrashlyticsUtil {

    private final Context context;
    private final LoginDataModel loginData;
    private final Map<String, String> userData = new LinkedHashMap<>();
    private final Map<String, String> customData = new LinkedHashMap<>();

    /**
     * loginData may be null before the first login; the labels are then left out.
     */
    public CrashlyticsUtil(Context context, LoginDataModel loginData) {
        this.context = context;
        this.loginData = loginData;
    }

    public void setUserData() {
        if (loginData == null) return;
        userData.put("identifier", String.valueOf(loginData.getId()));
        userData.put("name", loginData.getName());
        userData.put("username", loginData.getUsername());
    }

    public void setCustomData() {
        customData.put("package", context.getPackageName());
        if (loginData == null) return;
        customData.put("broker", loginData.getBrokerName());
        customData.put("rightGroup", String.valueOf(loginData.getRightGroup()));
        customData.put("realtime", loginData.getRealtime());
    }
}
