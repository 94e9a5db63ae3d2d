/*
 * Adds the chosen share code, URL-encoded as UTF-8, to the detail page URL and to the email
 * request parameters built by the account detail view model, and points the page at the by-stock
 * detail path.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StockSummaryDetailViewModel extends AccountSummaryDetailViewModel{

    public String urlWinLossDetailFormSettingResult(){
        String baseUrl =  super.urlWinLossDetailFormSettingResult();
        baseUrl += "&shareCode="+ getshareCodeEnCoded();
        return baseUrl;
    }
    public Map<String,Object> getApiParamToSendingToEmail(String email){
        Map<String,Object> apiParams = super.getApiParamToSendingToEmail(email);
        apiParams.put("shareCode", getshareCodeEnCoded() );
        return apiParams;
    }
    @Override
    protected String getBaseUrl(){
        return "/Webview/WinLossDetailByStock.aspx?";
    }

    private String getshareCodeEnCoded(){
        String baseUrl;
        try {
            // UTF-8 is a charset every Java platform must support, so the empty-string fallback is
            // not expected to run.
            baseUrl = URLEncoder.encode(settingModel.getShareCode(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            baseUrl= "";
        }
        return baseUrl;
    }
}
