/*
 * Sends contact-us questions and loads a user's earlier contacts through Api. Results go to small
 * abstract callbacks whose methods do nothing by default. Each reply is wrapped in a MetaDataModel
 * built from the HTTP status and body, and only a successful one is parsed further.
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.model.ContactModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.mainpage.more.contactUs.QuestionCreateViewModel;

public class ContactServiceModel {
    private Api api;
    private Context context;

    /**
     * The base methods are empty, so subclasses override only the outcomes they need.
     */
    public abstract static class OnGetContactList extends AbstractCallback {
        public void onFailure(MetaDataModel metaDataModel) {      }

        public void onSuccess(ArrayList<ContactModel> contacts) {        }
    }

    public abstract static class OnSendedQuestion extends AbstractCallback {

        public void onFailure(MetaDataModel metaDataModel) {
        }

        public void onSuccess() {
        }
    }

    public ContactServiceModel(Context context) {
        this.api = new Api(context);
        this.context = context;
    }

    /**
     * Copies the question's fields into request parameters. Success carries no data, while failure
     * passes the MetaDataModel.
     */
    public void sendContact(QuestionCreateViewModel model, final OnSendedQuestion onSendedQuestion) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", model.getUserId());
        params.put("name", model.getName());
        params.put("email", model.getEmail());
        params.put("phone", model.getPhone());
        // Always sent as the fixed string "2", whatever the model holds.
        params.put("version", "2");
        params.put("reportType", model.getSubjectType());
        params.put("message", model.getDetail());

        api.sendContact(params, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);
                if (metaDataModel.isSucccess()) {
                    onSendedQuestion.onSuccess();
                } else
                    onSendedQuestion.onFailure(metaDataModel);
            }
        });
    }

    /**
     * Builds the request with getContactListParams, then turns each element of the reply's items
     * array into a ContactModel, in order.
     */
    public void getContactList(int uId, final OnGetContactList OnGetContactList) {

        api.getContactList(getContactListParams(uId), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                MetaDataModel metaDataModel = new MetaDataModel(status.getCode(), object);
                if (metaDataModel.isSucccess()) {
                    try {
                        JSONArray items = object.getJSONArray("items");
                        ArrayList<ContactModel> contacts = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            // One element that is not a JSON object aborts the whole list. The
                            // exception message goes into the MetaDataModel and onFailure is
                            // called, so no partial list is delivered.
                            contacts.add(new ContactModel(items.getJSONObject(i)));
                        }
                        OnGetContactList.onSuccess(contacts);
                    } catch (JSONException e) {
                        metaDataModel.setMessage(e.getMessage());
                        e.printStackTrace();
                        OnGetContactList.onFailure(metaDataModel);
                    }
                } else {
                    OnGetContactList.onFailure(metaDataModel);
                }
            }
        });
    }

    /**
     * The contact list request sends only the user ID, under "uid".
     */
    public HashMap<String, Object> getContactListParams(int uId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uId);
        return params;
    }
}
