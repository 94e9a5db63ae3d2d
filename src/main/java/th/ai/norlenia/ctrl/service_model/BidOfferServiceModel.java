/*
 * Fetches the bid and offer JSON objects for one stock by ID and hands both to an
 * OnGetBidOfferByStock callback. A MetaDataModel built from the HTTP status and body decides
 * success.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.MetaDataModel;

public class BidOfferServiceModel {
    private Api api;
    private Context context;

    public BidOfferServiceModel(Context context) {
        this.context = context;
        api = new Api(context);
    }

    public void getBidOfferByStock(int id, final OnGetBidOfferByStock callback) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);

        api.getStockBidOffer(params, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);
                if (metaDataModel.isSucccess()) {
                    try {
                        // Both objects sit under "item". If either is missing, the JSONException
                        // message is copied into the MetaDataModel and onFailure is called
                        // instead.
                        JSONObject bid = object.getJSONObject("item").getJSONObject("Bid");
                        JSONObject offer = object.getJSONObject("item").getJSONObject("Offer");

                        callback.onSuccess(bid, offer);
                    } catch (JSONException e) {
                        metaDataModel.setMessage(e.getMessage());
                        callback.onFailure(metaDataModel);
                    }
                } else
                    callback.onFailure(metaDataModel);
            }
        });
    }

    /**
     * As a non-static inner class, it needs an enclosing BidOfferServiceModel instance to be
     * created. Both methods do nothing unless overridden.
     */
    public abstract class OnGetBidOfferByStock extends AbstractCallback {
        public void onFailure(MetaDataModel metaDataModel) {
        }

        public void onSuccess(JSONObject bid, JSONObject offer) {
        }
    }
}
