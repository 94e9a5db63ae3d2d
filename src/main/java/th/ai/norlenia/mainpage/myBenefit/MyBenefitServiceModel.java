/*
 * Wraps two benefit web calls, the grouped list and the detail of one entry, behind callback
 * interfaces. Each load method stores the caller's callback in a field, builds a parameter map
 * with accountType 0 and passes it to Api with an AjaxCallback subclass. When the response
 * arrives, that inner class checks the HTTP status and looks up a message for the server's
 * responseCode. If a message applies, it shows a dialog and reports failure. On responseCode
 * "00000" it parses the data object. Because callbacks live in fields, a second load of the same
 * kind started before the first returns replaces the listener that both responses then reach.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class MyBenefitServiceModel {

    private Context context;
    // dialog id
    int dialogActionID = 0;
    private Api api;
    private OnGetMyBenefits onGetMyBenefits;
    private OnGetMyBenefitsDetail onGetMyBenefitsDetail;

    public interface OnGetMyBenefits {

        public void onSuccess(List<MyBenefitGroupModel> news, String LastUpdateFormatted);
        public void onFailure(int statusCode, String message);

    }

    public interface OnGetMyBenefitsDetail {

        public void onSuccess(MyBenefitDetailModel news);
        public void onFailure(int statusCode, String message);

    }

    public MyBenefitServiceModel(Context context) {
        this.context = context;
        api = new Api(context);
    }

    /**
     * The request carries only accountType, set to 0.
     */
    public void loadMyBenefits(int offset, OnGetMyBenefits callback) {
        this.onGetMyBenefits = callback;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("accountType", 0);
        api.loadMyBenefit(param,new OnRecievedMyBenefits());
    }

    class OnRecievedMyBenefits extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            Helper.log(Log.INFO, "@@@@@@@@ loadMyBenefit @@@@@", " " + status.getCode());
            Helper.log(Log.INFO, "@@@@@@@@ loadMyBenefit @@@@@", " " + object);

            // Only HTTP 200 is parsed. Any other status calls onFailure with the HTTP status.
            if(status.getCode() == 200) {
                try {

                    // Looks up a display message for the server's responseCode under the list key.
                    // A type other than -1 shows a dialog and passes that message to the caller's
                    // onFailure.
                    KSResponseMessageModel mesObj = Helper.getResponseMessageModel(context, object.getString("responseCode"), "KSEC-BENEFIT-LIST");

                    if (mesObj.getType() != -1) {
                        dialogActionID = 1;
                        HelperKSDialog.switchDialog(mesObj.getType(), context, mesObj.getMessage(), new DialogActionCallback());

                        onGetMyBenefits.onFailure(status.getCode(), mesObj.getMessage());
                    }

                    // Success is decided by responseCode "00000", separately from the message
                    // check above. The data object's MyBenefitGroups array becomes the group list,
                    // which is null when that array is missing, and LastUpdateDateFormatted is
                    // passed alongside it.
                    if(object.getString("responseCode").equals("00000")) {
                        JSONObject jsonObject = object.optJSONObject("data");
                        Log.d("TAG", "jsonData()  [" + jsonObject + "]");
                        onGetMyBenefits.onSuccess(buildMyBenefitGroups(jsonObject), jsonObject.optString("LastUpdateDateFormatted"));
                    }

                } catch (Exception e) {
                    // A missing responseCode key, or any exception thrown while parsing or inside
                    // the caller's callback, ends here with only a stack trace. In that case the
                    // caller gets neither onSuccess nor onFailure.
                    e.printStackTrace();
                }
            } else {
                onGetMyBenefits.onFailure(status.getCode(), status.getMessage());
            }
        }
    }

    private List<MyBenefitGroupModel> buildMyBenefitGroups(JSONObject jsonObject) {
        return MyBenefitGroupModel.buildListFromJSONObject(jsonObject.optJSONArray("MyBenefitGroups"));
    }

    /**
     * Copies six identifying fields of the chosen list entry into the request, next to accountType
     * 0. These are the values MyBenefitModel parsed from the list response.
     */
    public void loadMyBenefitsDetail(MyBenefitModel myBenefitModel, OnGetMyBenefitsDetail callback) {
        this.onGetMyBenefitsDetail = callback;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("accountType", 0);
        param.put("shareCode", myBenefitModel.getShareCode());
        param.put("xDate", myBenefitModel.getxDate());
        param.put("signType", myBenefitModel.getSignType());
        param.put("originalCAType", myBenefitModel.getOriginalCAType());
        param.put("newsAnnounceDate", myBenefitModel.getNewsAnnounceDate());
        param.put("seqAnnounce", myBenefitModel.getSeqAnnounce());

        api.loadMyBenefitDetail(param,new OnRecievedMyBenefitsDetail());
    }

    class OnRecievedMyBenefitsDetail extends AjaxCallback<JSONObject> {

        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {

            Helper.log(Log.INFO, "@@@@@@@@ loadMyBenefit @@@@@", " " + status.getCode());
            Helper.log(Log.INFO, "@@@@@@@@ loadMyBenefit @@@@@", " " + object);

            // Follows the same flow as the list callback, but uses the detail message key and
            // builds a MyBenefitDetailModel from data. That constructor needs data to contain a
            // myBenefitDetailVo object.
            if(status.getCode() == 200) {
                try {

                    KSResponseMessageModel mesObj = Helper.getResponseMessageModel(context, object.getString("responseCode"), "KSEC-BENEFIT-DETAIL");
                    Log.d("mesObj", "getType = [" + mesObj.getType() + "], getMessage = [" + mesObj.getMessage() + "],");

                    if (mesObj.getType() != -1) {
                        dialogActionID = 1;
                        HelperKSDialog.switchDialog(mesObj.getType(), context, mesObj.getMessage(), new DialogActionCallback());

                        onGetMyBenefitsDetail.onFailure(status.getCode(), mesObj.getMessage());
                    }

                    if(object.getString("responseCode").equals("00000")) {
                        JSONObject jsonObject = object.optJSONObject("data");
                        onGetMyBenefitsDetail.onSuccess(new MyBenefitDetailModel(jsonObject));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                onGetMyBenefitsDetail.onFailure(status.getCode(), status.getMessage());
            }
        }
    }

    /**
     * A new instance is passed to HelperKSDialog.switchDialog each time a response shows a dialog.
     * positiveClickCallback branches on the shared dialogActionID field.
     */
    class DialogActionCallback implements DialogInterface {

        @Override
        public void positiveClickCallback() {
            switch (dialogActionID)
            {
                default:
                    break;
            }
        }

        @Override
        public void negativeClickCallback() {

        }

        @Override
        public void btnClickCallback(int id) {

        }


    }
}
