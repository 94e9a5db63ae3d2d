/*
 * Process-wide holder for a device token, plus small helpers that format the app version for
 * display and choose the forgot-password address. Both the version format and the address switch
 * on AppConfig.accessType being 3.
 */
package th.ai.norlenia._interface;

import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.ScanMenuModel;

public class ApplicationInterface {
    private String deviceToken = "";
    /**
     * Created lazily by getInstance on its first call and reused after that; the public
     * constructor still lets callers make separate instances, each with its own token.
     */
    private static ApplicationInterface appInterface;

    public static ApplicationInterface getInstance(){
        if (appInterface == null){
            appInterface = new ApplicationInterface();
        }
        return appInterface;
    }

    public ApplicationInterface(){

    }

    public String getDeviceToken(){
        return this.deviceToken;
    }

    public void setDeviceToken(String deviceToken){
        this.deviceToken = deviceToken;
    }

    public String getIconScanMenuURL(ScanMenuModel model){
        return model.getIcon();
    }

    /*
        Return app version with 3 digit format by splitting the last digit
        of the second part, eg: 3.40 -> 3.4.0, 3.210 -> 3.21.0
        A second part with one digit or less is returned unchanged.
     */
    public String buildDisplayAppversion(String appVersion){
        String[] version = appVersion.split("\\.");
        // Splits on literal dots, so a version with no dot has no version[1] and indexing throws;
        // any parts after the second are dropped, e.g. 3.40.1 gives 3.4.0.
        if (version[1].length() <= 1){
            return appVersion;
        }

        String mainDigit = version[0];
        String subDigit = version[1].substring(0, version[1].length() - 1);
        String lastDigit = version[1].charAt(version[1].length() - 1) + "";

        if(AppConfig.accessType == 3)
            return (mainDigit + "." + subDigit + "." + lastDigit + "(UAT)");
        else
            return mainDigit + "." + subDigit + "." + lastDigit;
    }

    public String getKsForgotPasswordURL(){
        if(AppConfig.accessType == 3)
            return "https://uat.sso-gateway.example/sso_gateway/sso/superstock/redirect?txtParam=YOUR_UAT_TXT_PARAM&txtParam2=YOUR_UAT_TXT_PARAM2";
        else
            return  "https://sso-gateway.example/sso_gateway/sso/superstock/redirect?txtParam=YOUR_TXT_PARAM&txtParam2=YOUR_TXT_PARAM2";
    }


}
