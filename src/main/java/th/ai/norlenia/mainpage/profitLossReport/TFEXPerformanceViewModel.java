/*
 * View model for the TFEX performance summary page. It holds the share code in the shared setting
 * model and appends it, URL-encoded, to the base summary URL.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TFEXPerformanceViewModel extends AccountSummaryViewModel {

    @Override
    protected String getBaseUrl() {
        return "/Webview/TFEXPerformance.aspx?";
    }

    public boolean isValidateShareCode() {
        // Only null fails this check, so an empty share code counts as valid.
        return settingModel.getShareCode() != null;
    }


    @Override
    public String urlLossSummaryFormSettingResult() {
        return super.urlLossSummaryFormSettingResult() + "&shareCode=" + getshareCodeEnCoded();
    }

    public void setShareCode(String shareCode) {
        // The code is written to the setting model, and the summary URL later reads it from there.
        settingModel.setShareCode(shareCode);
    }

    private String getshareCodeEnCoded() {
        String encodedShare = "";
        try {
            // The same UTF-8 encoding as in the detail view model, with the empty value kept if it
            // fails.
            encodedShare = URLEncoder.encode(settingModel.getShareCode(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encodedShare;
    }
}
