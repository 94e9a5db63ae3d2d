/*
 * Requests the chart color pattern from the server through Api and returns the result
 * asynchronously through an OnReceiveChartColorPatternModel listener.
 * requestChartColorPatternModel sends its request with a ChartColorPatternCallBack. On success
 * that callback wraps the whole JSON response in a ChartColorPatternModel and passes it to the
 * listener's onSuccess. On error it passes the HTTP status code and the body to onFailure.
 */
package th.ai.norlenia.ctrl.services;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.model.ChartColorPatternModel;
import th.ai.norlenia.ctrl.service_model.AbstractCallback;

public class ChartColorPatternService {
    String TAG = "ChartColorPatternService";

    private Context context;
    private Api api;

    public ChartColorPatternService(Context context) {
        this.context = context;
        this.api = new Api(context);
    }

    // Public method -------------------------------------------------------------------------------
    public void requestChartColorPatternModel(String data, OnReceiveChartColorPatternModel onReceiveChartColorPatternModel) {

        // The map stays empty, so the request carries no parameters.
        HashMap<String, Object> paramsStr = new HashMap<>();
        ChartColorPatternCallBack chartColorPatternCallBack = new ChartColorPatternCallBack(onReceiveChartColorPatternModel);

        api.requestChartColorPattern(paramsStr, chartColorPatternCallBack);
    }

    // Private method ------------------------------------------------------------------------------
    private void buildModelListDataAndReturn(JSONObject data, OnReceiveChartColorPatternModel onReceiveChartColorPatternModel) {
        // The whole response object, not a nested array, is given to the model constructor.
        ChartColorPatternModel model = new ChartColorPatternModel(data);
        onReceiveChartColorPatternModel.onSuccess(model);
    }


    // Define event---------------------------------------------------------------------------------

    class ChartColorPatternCallBack extends BaseAjaxCallback<JSONObject> {

        /**
         * The listener is held per request, so each response reaches the caller that started it.
         */
        OnReceiveChartColorPatternModel onReceiveChartColorPatternModel;

        public ChartColorPatternCallBack(OnReceiveChartColorPatternModel onReceiveChartColorPatternModel) {
            this.onReceiveChartColorPatternModel = onReceiveChartColorPatternModel;
        }

        @Override
        public void onSuccess(String url, JSONObject object, AjaxStatus status) {
            // The base class handling runs first, before the listener is told.
            super.onSuccess(url, object, status);

            buildModelListDataAndReturn(object, onReceiveChartColorPatternModel);
        }

        @Override
        public void onError(String url, JSONObject object, AjaxStatus status) {
            super.onError(url, object, status);
            // The status code comes from AjaxStatus, and the raw error body is passed along
            // unparsed.
            onReceiveChartColorPatternModel.onFailure(status.getCode(), object);
        }
    }

    /**
     * Both methods default to doing nothing, so a caller overrides only the outcome it needs.
     */
    public static abstract class OnReceiveChartColorPatternModel extends AbstractCallback {
        public void onSuccess(ChartColorPatternModel data) {}

        public void onFailure(int statusCode, JSONObject message) {
        }
    }
}
