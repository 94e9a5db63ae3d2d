/*
 * Renders a full chart inside a web view by injecting one JavaScript call built from the request
 * parameters, a color URL, optional style JSON and the fetched data. loadChart either restores a
 * saved state from WebViewStateHolder or requests chart data with this view as the Retrofit
 * callback. When the page is not ready, it waits postDelay ms before requesting. onResponse stores
 * the body as JSON in FullChartWebViewModel. The bindChartFromData overloads then chain from the
 * stored data, through the stored params, to the script passed to loadUrl.
 */
package com.norlenia.mkachart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.google.gson.Gson;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;
import com.norlenia.mkachart.model.MKAChartParamsModel;
import com.norlenia.mkachart.model.ResponseModel;
import com.norlenia.mkachart.service.ChartDataService;
import com.norlenia.mkachart.viewModel.FullChartWebViewModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unused")
public class FullChartWebView extends BaseWebView implements Callback<ResponseModel<Object>> {

    private FullChartWebViewModel viewModel;

    /*--------------------------------- PRIVATE PROPERTY -----------------------------------------*/

    private ChartDataService service;
    private String chartAttribute = "scrollbar:{enabled:false},navigator:{enabled:false}";
    private int postDelay = 2000;
    private String TAG = "ChartWebview";

    /*--------------------------------- PRIVATE FUNCTION -----------------------------------------*/

    // step 1
    public void loadChart(Context context) {
        // A saved bundle takes precedence: the view is restored and no request is made.
        if (BaseWebView.WebViewStateHolder.INSTANCE.getBundle() != null) {
            restoreState(BaseWebView.WebViewStateHolder.INSTANCE.getBundle());
            return;
        }

        if (service == null) {
            service = new ChartDataService(context);
        }
        // When the page is not ready, postDelayToGo sends the request once after postDelay ms,
        // 2000 by default.
        if (isWebViewReady()) {
            service.requestChartData(this, viewModel.getChartParams());
        } else {
            postDelayToGo();
        }
    }


    /**
     * super.initChart runs first and viewModel is created after it; setChartParams, loadChart and
     * every bindChartFromData overload read viewModel, so they depend on this having run.
     */
    @Override
    protected void initChart() {
        super.initChart();
        viewModel = new FullChartWebViewModel();
    }

    //Step 2
    private void postDelayToGo() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                service.requestChartData(FullChartWebView.this, viewModel.getChartParams());
            }
        }, postDelay);
    }

    /*--------------------------------- PUBLIC FUNCTION -----------------------------------------*/

    //Bind Chart from viewModel chart result data
    public void bindChartFromData() {
        // Goes to the String overload, which ignores null, so calling this before any response
        // does nothing.
        bindChartFromData(viewModel.getChartData());
    }

    /**
     * Bind Chart from data string
     * Params : chartResultData
     */
    public void bindChartFromData(String chartResultData) {
        if (chartResultData == null) return;
        // Uses the params set through setChartParams. With the default attributes and empty
        // params, the script begins
        // "javascript:$HSPROXY.init({scrollbar:{enabled:false},navigator:{enabled:false},api:{params:[],colorUrl:"
        // followed by the color URL. Any style JSON comes right after the api object, then
        // ",data:" and the result, closing with "},true);".
        bindChartFromData(chartResultData, viewModel.getChartParams());
    }


    /**
     * Bind Chart from data string
     * Params : chartResultData, Chart Options
     * <p>
     * colorUrl:MKAChartConfigSingletonModel.getInstance().getColorUrl()
     */
    public void bindChartFromData(String chartResultData, List<MKAChartParamsModel> chartParams) {
        //Return if chartResultData is null
        if (chartResultData == null) return;
        //Build param string
        String params = new Gson().toJson(chartParams);
        //Start building Script
        String buildChart = "javascript:$HSPROXY.init({" + chartAttribute + ",api:{params:" + params + ",colorUrl:" + MKAChartConfigSingletonModel.getInstance().getColorUrl() + "}";
        //Check if chart style is not null
        if (viewModel.getChartStyle() != null) {
            //Append chart style
            buildChart += viewModel.getChartStyle().buildStyleJSON();
        }
        //Append chart result data
        buildChart += ",data:" + chartResultData + "},true);";
        //Load data script and render chart data
        loadUrl(buildChart);
    }

    /*--------------------------------- Callback section ----------------------------------------*/

    @Override
    public void onResponse(Call<ResponseModel<Object>> call, Response<ResponseModel<Object>> response) {
        // A missing or empty stock list ends here without touching the stored data, so the chart
        // already in the page stays.
        if (response.body() == null) return;
        if (response.body().getStockList() == null) return;
        if (response.body().getStockList().size() < 1) return;
        // The whole body is re-serialized, not only the stock list, and becomes the data member of
        // the init script.
        viewModel.setChartData(new Gson().toJson(response.body()));
        bindChartFromData();
    }

    @Override
    public void onFailure(Call<ResponseModel<Object>> call, Throwable t) {
        // Failures are only logged; no retry is scheduled.
        Log.d(TAG, "onFailure() called with: call = [" + call + "], t = [" + t + "]");
    }

    /*--------------------------------- SETTER ----------------------------------------*/

    public void setChartParams(List<MKAChartParamsModel> chartParams) {
        // Kept for the next request and every later bind; needs viewModel, which initChart
        // creates.
        viewModel.setChartParams(chartParams);
    }

    /*--------------------------------- Constructor ----------------------------------------*/

    public FullChartWebView(Context context) {
        super(context);
    }

    public FullChartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullChartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullChartWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FullChartWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /*--------------------------------- GETTER / SETTER ----------------------------------------*/

    public String getChartAttribute() {
        return chartAttribute;
    }

    /**
     * The text is spliced verbatim as the first members of the init object, so it must be
     * object-member syntax like the default.
     */
    public void setChartAttribute(String chartAttribute) {
        this.chartAttribute = chartAttribute;
    }

}
