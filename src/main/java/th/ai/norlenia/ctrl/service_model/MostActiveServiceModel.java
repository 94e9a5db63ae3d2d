/*
 * Requests the most-active setting list for a broker through Api and turns each element of the
 * response's "items" array into a SecurityTypeListModel. The resulting list goes to an
 * OnGetMostActiveSettingList listener. Success is decided by MetaDataModel from the HTTP status
 * code and body, and a non-success result goes to onFailure with both.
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
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.model.SecurityTypeListModel;

public class MostActiveServiceModel {

    Context context;
    Api api;


    public MostActiveServiceModel(Context context){
        this.context = context;
        this.api = new Api(context);
    }


    public abstract static class OnGetMostActiveSettingList extends AbstractCallback{
        /**
         * Both methods default to no-ops; subclasses override the outcomes they need.
         */
        public void onSuccess(List<SecurityTypeListModel> listModels){}
        public void onFailure(int statusCode, MetaDataModel metaData){}
    }

    public void getMostActiveSettingList(String brokerName, final OnGetMostActiveSettingList onGetMostActiveSettingList){

        HashMap<String,Object> params = new HashMap<>();
        // The broker name is the only request parameter.
        params.put("brokerName", brokerName);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject data, AjaxStatus status){
                MetaDataModel metaData = new MetaDataModel(status.getCode(),data);
                if(metaData.isSucccess()){
                    JSONArray jItemList = null;
                    // If "items" is missing or an element is not an object, the exception is only
                    // printed and neither listener method is called.
                    try {
                        jItemList = data.getJSONArray("items");
                        List<SecurityTypeListModel> mostActiveSettingList = new ArrayList<>();
                        for(int i=0;i<jItemList.length();i++){
                            JSONObject json = jItemList.getJSONObject(i);
                            // Order follows the server array, so index i in the list matches
                            // element i of "items".
                            mostActiveSettingList.add(new SecurityTypeListModel(json));
                        }
                        onGetMostActiveSettingList.onSuccess(mostActiveSettingList);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }else{
                    onGetMostActiveSettingList.onFailure(status.getCode(),metaData);
                }
            }
        };

        api.getMostActiveSettingList(params,cb);
    }

}
