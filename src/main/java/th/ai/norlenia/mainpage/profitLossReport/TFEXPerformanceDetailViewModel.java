/*
 * Builds the URL and email parameters for the TFEX performance detail page. It reuses the base
 * detail view model's output and adds the share code from the shared setting model, URL-encoded.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class TFEXPerformanceDetailViewModel extends AccountSummaryDetailViewModel {

    @Override
    protected String getBaseUrl() {
        return "/Webview/TFEXPerformanceDetails.aspx?";
    }

    @Override
    public String urlWinLossDetailFormSettingResult() {
        // The share code is appended last, after the base query string.
        return super.urlWinLossDetailFormSettingResult() + "&shareCode=" + getshareCodeEnCoded();
    }

    @Override
    public Map<String,Object> getApiParamToSendingToEmail(String email){
        // Takes the base email parameters and adds the account type ID and the encoded share code.
        Map<String, Object> params = super.getApiParamToSendingToEmail(email);
        params.put("accountType",settingModel.getAccountTypeId());
        params.put("shareCode",getshareCodeEnCoded());
        return params;
    }

    private String getshareCodeEnCoded() {
        String encodedShare = "";
        try {
            // URL-encodes as UTF-8, so "AB CD" becomes "AB+CD". If encoding throws, the empty
            // initial value is returned.
            encodedShare = URLEncoder.encode(settingModel.getShareCode(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedShare;
    }

}
