/*
 * Static helpers around login. One builds the login request map from saved credentials and device
 * details. Another turns the login response JSON into a LoginDataModel and saves it, as Gson JSON,
 * in the SharedPreferences file named by config_key. Others start asynchronous Api calls whose
 * callbacks write the inbox badge count, the server response messages and the last stock reference
 * into that same file. getLoginParams(context, prefs) reads the stored username and password and
 * passes them to the five-argument overload.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.VirtualRightListModel;

public class LoginHelper{
    /**
     * Scans RightsList for the entry whose Name is "Realtime" and returns its daysExpire, or 0 if
     * there is none; if several match, the last one wins. Every entry must have a Name, and
     * daysExpire must be an Integer, or the casts and toString throw.
     */
    public static int getExpireDateFromModel(LoginDataModel o){
        List<HashMap<String,Object>> RightsList =  o.getRightsList();
        int exDate = 0;
        for(int i=0;i<RightsList.size();i++){
            HashMap<String,Object> temp = (HashMap<String,Object>)RightsList.get(i);
            if(temp.get("Name").toString().equals("Realtime")){
                exDate = (Integer)temp.get("daysExpire");
            }
        }
        return exDate;
    }
    /**
     * Copies every top-level key of the JSON object into a HashMap. Values are kept as
     * JSONObject.get returns them, so nested objects stay JSON objects rather than being
     * converted.
     */
    public static HashMap<String, Object> setEventPageValue(JSONObject event) {
        HashMap<String, Object> event_value = new HashMap<String, Object>();
        Iterator<?> keys = event.keys();
        while( keys.hasNext() ){
            String key = (String)keys.next();
            try {
                event_value.put(key, event.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return event_value;
    }
    /**
     * The response must hold data, data.VirtualRight, data.EventPage, data.RightGroup and a
     * top-level loginCount. If any is missing, a JSONException is thrown before anything is saved.
     */
    public static LoginDataModel initLoginDataModel(JSONObject res, Context context) throws JSONException{
        SharedPreferences sharedSetting = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        LoginDataModel logindatamodel = new LoginDataModel(res);
        JSONObject mainObj = res.getJSONObject("data");
        JSONObject VirtualRight = mainObj.getJSONObject("VirtualRight");
        JSONObject EventPage = mainObj.getJSONObject("EventPage");
        int loginCount = res.getInt("loginCount");
        int RightGroup = mainObj.getInt("RightGroup");
        
        //====EventPage Setting====
        if(getExpireDateFromModel(logindatamodel) >0 && getExpireDateFromModel(logindatamodel) <= 5){
        	// The event page is attached only when the Realtime right expires in 1 to 5 days. For
        	// example, 3 attaches it, while 0 (no Realtime right) or 6 does not.
        	logindatamodel.setEvent(setEventPageValue(EventPage));
        }
        //===========================================
        
      //========VirtualRightList==============================================================================
        @SuppressWarnings("unchecked")
        Iterator<String> Virt_key = VirtualRight.keys();
        HashMap<String, VirtualRightListModel> VirtualRightList = new HashMap<String, VirtualRightListModel>();
        // Each VirtualRight entry must carry daysExpire, Expire and RelateFrom. The model keeps it
        // under the same key, so a key that appears twice cannot occur.
        while (Virt_key.hasNext()) {
        	String key = (String)Virt_key.next();
        	JSONObject sub_obj = VirtualRight.getJSONObject(key);
        	VirtualRightListModel virtual_obj = new VirtualRightListModel();
        	virtual_obj.setName(key);
        	virtual_obj.setDayExpire(sub_obj.getInt("daysExpire"));
        	virtual_obj.setExpire(sub_obj.getString("Expire"));
        	virtual_obj.setRelateFrom(sub_obj.getString("RelateFrom"));
        	VirtualRightList.put(key, virtual_obj);
        	Helper.log(4,"@@@@@ virtual list value "+key+" @@@@@@",""+sub_obj.getInt("daysExpire"));
        }
        logindatamodel.setVirtualRightList(VirtualRightList);
        logindatamodel.setLoginCount(loginCount);
        logindatamodel.setRightGroup(RightGroup);
        
		// The complete model, virtual rights included, is saved under loginData. commit writes
		// synchronously, so the saved copy is in place before the model is returned.
		SharedPreferences.Editor ed = sharedSetting.edit();
		Gson gson = new Gson();
		ed.putString("loginData",gson.toJson(logindatamodel));
        ed.commit();
        return logindatamodel;
    }
    
    // ===================================================================//
	/*
	 * Function for checking investor type.	if this investor does not inqueried investor type
	 * => show investor type inquering 
	 */
    public static boolean checkQuestionare(JSONObject obj_param) throws JSONException{
    	JSONObject mainObj = obj_param.getJSONObject("data");
    	int right_group = mainObj.getInt("RightGroup");
    	String invester_type_id = mainObj.getString("InvesterTypeID");
    	// True only when RightGroup is 11 to 19 and no investor type is recorded: null, "", "0",
    	// or the text "null", which is what a JSON null gives back through getString. For example,
    	// group 15 with "0" gives true; group 20 gives false.
    	boolean request_questionnaire = right_group >= 11 && right_group < 20 && (invester_type_id == null || invester_type_id.equals("0") || invester_type_id.equals("null") || invester_type_id.equals(""));
    	return request_questionnaire;
    }
    //========================================================================
    public static void getInboxbadge(final Context context){
        Api api = new Api(context);
        final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        // The HTTP status is not checked. A body that fails to parse is caught and printed, and
        // the previous inbox_badge value stays.
        api.getInboxBadge(new AjaxCallback<String>(){
            @Override
            public void callback(String url,String data ,AjaxStatus status){
                try {
                    JSONObject json = new JSONObject(data);
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt("inbox_badge", json.getInt("unRead"));
                        ed.commit();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                
            }
        });
    }
    
    /**
     * Stores the dictionary of server-coded dialog texts ("ksecResponseMessage") that the KS dialogs
     * read, as PreLoginActivity does, for sessions that start from the launcher's demo login.
     */
    public static void getResponseMessage(final Context context){
        final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        new Api(context).ksecResponseCodeMessage(new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status){
                // A failed request leaves both the stored messages and CURRENT_IP as they were. On
                // success, optString sets CURRENT_IP to "" when the response has no IP field.
                if (status.getCode() != 200 || object == null) return;
                AppConfig.CURRENT_IP = object.optString("IP");
                prefs.edit().putString("ksecResponseMessage", object.toString()).commit();
            }
        });
    }

    public static void checkLastStockAdd(final Context context){
        final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.config_key), Context.MODE_PRIVATE);
        final DecimalFormat dtFor = new DecimalFormat("#");
        Api api = new Api(context);
        dtFor.setMaximumFractionDigits(10);
        // The request is made only while lastStockUpdateStr is absent or empty. Once a value is
        // stored, this method never refreshes it.
        if(prefs.getString("lastStockUpdateStr", "").equals("")){
            
                api.checkLastStockAdd(new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject data, AjaxStatus status) {
                    if(status.getCode() == 200) {
                        try {
        
                        JSONObject mainObj = data.getJSONObject("Data");
                        SharedPreferences.Editor ed = prefs.edit();
                        // Ref is written with no grouping, no trailing zeros and up to 10 fraction
                        // digits: 12345.0 becomes "12345" and 12345.5 becomes "12345.5".
                        ed.putString("lastStockUpdateStr", dtFor.format(mainObj.getDouble("Ref")));
                        ed.commit();
        
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                });
        }
    }
    /**
     * Unlike the other helpers, this is an instance method. It closes the loading dialog and then
     * shows the exception message in the single-OK dialog (type 0).
     */
    public void onException(Context context, JSONException e, DialogInterface dialogInterface){
        Helper.closeLoadingDialog();
        HelperKSDialog.switchDialog(0, context,e.getMessage(), dialogInterface);
        e.printStackTrace();
    }

    // Initial data to send to server when login
    public static Map<String, Object> getLoginParams(Context context, SharedPreferences sharedPreferences) {
        // The device token is sent only when the flag is already true, and the flag is then set to
        // true. So if it starts false, the first call sends "" and every later call sends the
        // token.
        String devicetoken = (AppConfig.isSendDeviceToken) ? Helper.getDeviceToken(context) : "";
        AppConfig.isSendDeviceToken = true;
        Map<String, Object> params = LoginHelper.getLoginParams(
                context,
                sharedPreferences,
                sharedPreferences.getString("username", ""),
                sharedPreferences.getString("password", ""),
                devicetoken
        );
        return params;
    }

    public static Map<String, Object> getLoginParams(final Context context, final SharedPreferences sharedPreferences,
                                                     String username, String password, String devicetoken) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        params.put("uid", Helper.getDeviceID(context));
        params.put("os", Helper.getVersion());
        params.put("device", "Android");
        params.put("deviceToken", devicetoken);
        params.put("broker", "KS");
        params.put("appVersion", context.getString(AppConfig.appVersionID));
        params.put("appPlatform", context.getString(com.ai.market_anyware.ksec.R.string.app_platform));
        // socialType goes in as "" when the stored value is 0, and otherwise as its Integer value,
        // so the map value's type depends on the account.
        params.put("socialType", (sharedPreferences.getInt("socialType", 0) == 0) ? "" : sharedPreferences.getInt("socialType", 0));
        params.put("socialID", sharedPreferences.getString("socialID",""));
        // Gives "platform, maker,model": a comma and a space after the platform, but only a comma
        // between maker and model.
        params.put("model",context.getString(com.ai.market_anyware.ksec.R.string.app_platform) + ", " + Helper.getManuFact() + "," + Helper.getModel());
        params.put("UniqueID", Helper.getUniqueID(context));

        return params;
    }

}
