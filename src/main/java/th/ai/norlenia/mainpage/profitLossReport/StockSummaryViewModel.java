/*
 * Account summary view model for a single stock: the URL-encoded share code is appended to the
 * summary URL, and the base path is the by-stock summary page.
 */
package th.ai.norlenia.mainpage.profitLossReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StockSummaryViewModel extends AccountSummaryViewModel {


    public String urlLossSummaryFormSettingResult(){
        String baseUrl =  super.urlLossSummaryFormSettingResult();
        baseUrl += "&shareCode="+ getshareCodeEnCoded();
        return baseUrl;
    }
    /**
     * A code counts as chosen whenever it is non-null; the summary screens use this to decide
     * whether to ask for a stock first.
     */
    public boolean isValidateShareCode(){
        return settingModel.getShareCode() != null;
    }

    public void setShareCode(String shareCode){
        settingModel.setShareCode(shareCode);
    }

    private String getshareCodeEnCoded(){
        String baseUrl;
        try {
            baseUrl = URLEncoder.encode(settingModel.getShareCode(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            baseUrl= "";
        }
        return baseUrl;
    }

    @Override
    protected String getBaseUrl(){
        return "/Webview/WinLossSummaryByStock.aspx?";
    }
}
