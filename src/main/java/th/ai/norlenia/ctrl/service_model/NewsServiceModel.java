/*
 * Fetches news lists through Api and turns each response's "items" array into a list of
 * NewsListModel for the caller. Each load method builds a parameter map and passes Api an
 * anonymous AjaxCallback. That callback checks the status code and body before converting.
 * Breaking news is checked with MetaDataModel and answered through OnGetBreakingNewsList. The
 * source or stock load is checked with MKAJSONResponseValidator and answered through AjaxResponse.
 * Both paths share convertJSONToNewsListModelList.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.AjaxResponse;
import th.ai.norlenia.ctrl.model.MKAJSONResponseValidator;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.NewsListModel;

public class NewsServiceModel {
    Api api;
    Context context;

    public NewsServiceModel(Context context) {
        this.context = context;
        api = new Api(this.context);
    }

    /**
     * The parameter map always holds only lang = 1; the caller can't pass any filter into this
     * request.
     */
    public void getBreakingNewsList(final OnGetBreakingNewsList onGetBreakingNewsList) {
        HashMap<String, Object> _params = createBreakingNewListParams();
        api.getFNSyrusBreakingNews(_params, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                try {
                    // MetaDataModel combines the HTTP status code with the body to decide success;
                    // on failure the caller receives that model itself, so it can inspect the
                    // reason.
                    MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), response);
                    if (metaDataModel.isSucccess()) {
                        // getJSONArray throws when "items" is absent. Control then goes to the
                        // catch below, which only prints the stack trace, and the caller's
                        // callback gets neither onSuccess nor onFailure.
                        final JSONArray _dataArray = response.getJSONArray("items");
                        List<NewsListModel> newsListModels = convertJSONToNewsListModelList(_dataArray);
                        onGetBreakingNewsList.onSuccess(newsListModels);
                    } else onGetBreakingNewsList.onFailure(metaDataModel);
                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }
        });
    }

    /**
     * The source id is sent as "newsSourseIds". The result always covers the first window of start
     * 0 and limit 100, because createLoadNewsListParams fixes both.
     */
    public void loadNewsBySourceIdOrStockId(int source, final AjaxResponse<List<NewsListModel>> onGetNewsList) {
        HashMap<String, Object> _params = createLoadNewsListParams(source);
        api.getNewsBySourceIdOrStockId(_params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject response, AjaxStatus status) {
                try {
                    MKAJSONResponseValidator ajsonResponseValidator = new MKAJSONResponseValidator(status.getCode(), response);

                    if (ajsonResponseValidator.isSuccess()) {
                        final JSONArray _dataArray = response.getJSONArray("items");
                        List<NewsListModel> newsListModels = convertJSONToNewsListModelList(_dataArray);

                        onGetNewsList.onSuccess(newsListModels);
                    } else {
                        // The validator object itself is handed to onFailure, so the caller
                        // decides how to report the error status or body.
                        onGetNewsList.onFailure(ajsonResponseValidator);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * There is no paging argument, so repeated calls request the same window of offset 0 and 100
     * items.
     */
    private HashMap<String, Object> createLoadNewsListParams(int source) {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("start", 0);
        _params.put("limit", 100);
        _params.put("newsSourseIds", source);

        return _params;
    }

    public HashMap<String, Object> createBreakingNewListParams() {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("lang", 1);

        return _params;
    }

    /**
     * Each array element is converted in order. A JSONException ends the loop, and the list built
     * so far is still returned: a bad element at index 3 yields items 0 to 2. An empty array gives
     * an empty list, never null.
     */
    public List<NewsListModel> convertJSONToNewsListModelList(JSONArray _dataArray) {
        final List<NewsListModel> newsListModels = new ArrayList<>();
        try {
            for (int i = 0; i < _dataArray.length(); i++) {
                JSONObject newsListModelJSON = _dataArray.getJSONObject(i);
                NewsListModel newsListModel = new NewsListModel(newsListModelJSON);
                newsListModels.add(newsListModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsListModels;
    }


    /**
     * Results of getBreakingNewsList; on success the list can be empty but is not null.
     */
    public interface OnGetBreakingNewsList {
        void onSuccess(List<NewsListModel> newsListModels);
        void onFailure(MetaDataModel metaDataModel);
    }


}
