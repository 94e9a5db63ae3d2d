/*
 * A WebView that loads a local HTML chart page and feeds it stock data through a javascript: call.
 * loadChartFromSecuritySymbol sets up the page and then either restores a saved state or builds
 * day parameters and requests data with this view as the Retrofit callback. onResponse keeps the
 * body as JSON text and binds it, and the page's load reaching 100 also schedules a bind one
 * second later. Either bind returns while no data is held, so whichever of page load and data
 * arrival comes second draws the chart. On pause the view state is saved into a shared enum
 * holder.
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;
import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.model.ResponseModel;
import com.norlenia.mkachart.service.ChartDataService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartWebview extends WebView implements Callback<ResponseModel<Object>> {

    final Handler handler = new Handler();
    private ChartDataService service;
    /**
     * JSON text of the last data response; it is null until a response passes the checks, and the
     * bind paths return while it is null.
     */
    private String chartData = null;
    /**
     * Set by loadChartFromSecuritySymbol or setChartParams and passed along with each bind.
     */
    private String securitySymbol = "";

    private String TAG = "ChartWebview";
    private MKAChartParamsModel chartParams = null;

    public ChartWebview(Context context) {
        super(context);
    }

    public ChartWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChartWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ChartWebview(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * The page is set up again on each call. If the shared holder already has a saved bundle, that
     * state is restored and no data is requested, whatever symbol is passed; otherwise the
     * parameters are rebuilt for this symbol and a quick day request is sent.
     */
    public void loadChartFromSecuritySymbol(Context context, String securitySymbol){
        initChart();

        if (WebViewStateHolder.INSTANCE.getBundle() != null) {
            this.restoreState(WebViewStateHolder.INSTANCE.getBundle());
            return;
        }
        this.securitySymbol = securitySymbol;
        if (service == null) {
            service = new ChartDataService(context);
        }
        buildChartParam();
        service.requestChartDataQuickDay(this,securitySymbol);
    }

    /**
     * Fixed values: day period, "KS" broker, 200 records and the chart list from getChartList; the
     * stock comes from securitySymbol, so that field must be set first.
     */
    private void buildChartParam() {

        chartParams = new MKAChartParamsModel();
        chartParams.setPeriod("day");
        chartParams.setBroker("KS");
        chartParams.setMaxRecord(200);
        chartParams.setChartList(getChartList());
        chartParams.setStock(securitySymbol);
    }

    private void initChart() {

        WebSettings webSettings = this.getSettings();

        webConfig(webSettings);

        this.setWebChromeClient(new CusWebClient());
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.setPersistentDrawingCache(0); // View.PERSISTENT_NO_CACHE, which SDK 35 no longer declares
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        // Exposes this object to page scripts under the name "android".
        this.addJavascriptInterface(this, "android");
        this.loadData("", "text/html", "UTF-8");
        // Debugging of web contents is turned on only on KitKat or later and only for a debuggable
        // app build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // When this page reaches 100 percent progress, CusWebClient schedules the delayed bind.
        this.loadUrl("file:///android_asset/chart-v2/index.html");
    }

    public static void webConfig(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
    }

    public void bindChartFromData() {
        bindChartFromData(securitySymbol , chartData);
    }

    /**
     * If data came before the page finished, it is bound here one second later; if not, the bind
     * returns on null and onResponse binds when the data arrives.
     */
    private void postDelayToGo(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run(){
                bindChartFromData();
            }
        }, 1000);

    }

    private class CusWebClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(newProgress == 100){
                postDelayToGo();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Builds a new map on each call, with OHLC on and OHLCArea off.
     */
    public Map<String, Object> getChartList() {
        Map<String, Object> chartList = new HashMap<>();
        chartList.put("OHLC" , true);
        chartList.put("OHLCArea" , false);
        return chartList;
    }

    /**
     * Uses the stored chartParams, which is null if neither loadChartFromSecuritySymbol nor
     * setChartParams has run; Gson then writes it as null.
     */
    public void bindChartFromData(String securitySymbol , String chartDataString) {

        if(chartDataString == null){
            return;
        }
        bindChartFromData(securitySymbol , chartDataString , this.chartParams);
    }

    /**
     * The parameters are serialised by Gson and wrapped in a one-element array, the colour URL
     * comes from the config singleton, and chartDataString is placed in the script unchanged, so
     * it must be valid object text such as Gson output.
     */
    public void bindChartFromData(String securitySymbol , String chartDataString , MKAChartParamsModel chartParamsModel) {

        if(chartDataString == null){
            return;
        }

        Gson gson = new Gson();
        String _chartParams = gson.toJson(chartParamsModel);


        this.loadUrl("javascript:$HSPROXY.init({scrollbar:{enabled:false},navigator:{enabled:false},api:{params:["+_chartParams+"],colorUrl:"+ MKAChartConfigSingletonModel.getInstance().getColorUrl()+"},data:"+chartDataString+"},true);");

    }

    /**
     * A null body or a null or empty stock list returns without touching chartData, so any earlier
     * data stays bound.
     */
    @Override
    public void onResponse(Call<ResponseModel<Object>> call, Response<ResponseModel<Object>> response) {

        if (response.body() == null) {
            return;
        }
        if(response.body().getStockList() == null){
            return;
        }
        if(response.body().getStockList().size()<1){
            return;
        }
        Gson gson = new Gson();

        chartData = gson.toJson(response.body());
        bindChartFromData();
    }

    @Override
    public void onFailure(Call<ResponseModel<Object>> call, Throwable t) {

        // A failure is only logged; the page keeps whatever it showed before.
        Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
    }

    public String getChartData() {
        return chartData;
    }

    @Override
    public void onPause() {
        WebViewStateHolder.INSTANCE.saveWebViewState(this);
        super.onPause();
    }

    /**
     * This holder is separate from BaseWebView's holder of the same name, because this class
     * extends WebView directly; its one bundle is shared by every ChartWebview and replaced on
     * each pause.
     */
    private enum WebViewStateHolder {

        INSTANCE;

        private Bundle bundle;

        public void saveWebViewState(WebView webView) {
            bundle = new Bundle();
            webView.saveState(bundle);
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    public MKAChartParamsModel getChartParams() {
        return chartParams;
    }

    /**
     * The symbol is taken from the parameters, so a later bindChartFromData() sends a matching
     * symbol and parameters; a null argument throws at getStock.
     */
    public void setChartParams(MKAChartParamsModel _chartParams) {
        this.chartParams = _chartParams;
        this.securitySymbol = _chartParams.getStock();
    }

}
