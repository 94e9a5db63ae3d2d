/*
 * Wraps the Flurry analytics agent behind the BrokeConfig.ENABLE_FLURRY flag. The constructor
 * reads saved login data from shared preferences, initializes the agent, and keeps the login
 * rights list when login data exists. When the flag is false, the session methods and every
 * eventSender overload do nothing. Only the overloads taking an int status send anything, and only
 * when that status is 2: they write a local log line, then log a timed Flurry event and end it at
 * once.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;

public class Flurry {

    private Context context;
    /**
     * The field is static, so all instances share it, and each constructor call reassigns it.
     */
    protected static SharedPreferences prefs;

    private LoginDataModel loginData;
    private List<HashMap<String, Object>> packageDataList;
    private Boolean isEnable = true;

    public Flurry(Context context){
        this.context = context;
        isEnable = BrokeConfig.ENABLE_FLURRY;
        this.prefs = this.context.getSharedPreferences(this.context.getString(R.string.config_key), Context.MODE_PRIVATE);

        Gson gson = new Gson();
        // When no "loginData" entry is saved, Gson returns null for the empty default, and
        // packageDataList then stays null.
        this.loginData = gson.fromJson(this.prefs.getString("loginData", ""), LoginDataModel.class);

        FlurryAgent.init(context, "FLURRY_API_KEY");
        if(loginData != null){
            packageDataList = this.loginData.getRightsList();
        }
    }

    public void startSession(){
        if(isEnable){
            FlurryAgent.onStartSession(context);
        }
    }

    public void endSession(){
        if(isEnable){
            FlurryAgent.onEndSession(context);
        }
    }

    // ------------------------------ eventSender() ------------------------------

    // Events are only sent by the overloads that take a status of 2
    public void eventSender(String event){
        if(isEnable){
        }
    }

    /**
     * Sends only for status 2; status 1, for example, is ignored entirely.
     */
    public void eventSender(String event, int status){
        if(isEnable){
            if(2 == status){
                Map<String, String> params = new HashMap<>();
                Helper.log(Log.INFO, "ksecLog!!!!!", event);
                // The event is logged as timed and ended immediately, with an empty parameter map.
                FlurryAgent.logEvent(event, params, true);
                FlurryAgent.endTimedEvent(event);
            }
        }
    }

    public void eventSender(String event, String param){
        if(isEnable){
        }
    }

    public void eventSender(String event, String param, int status){
        if(isEnable){
            if(2 == status){
                Map<String, String> params = new HashMap<>();
                Helper.log(Log.INFO, "ksecLog!!!!!", event + " : "+param);
                // The param string appears only in the local log line; Flurry receives an empty
                // map.
                FlurryAgent.logEvent(event, params, true);
                FlurryAgent.endTimedEvent(event);
            }
        }
    }

    public void eventSender(String event, Map<String, String> params){
        if(isEnable){
        }
    }

    public void eventSender(String event, Map<String, String> params, int status){
        if(isEnable){
            if(2 == status){
                Helper.log(Log.INFO, "ksecLog!!!!!", event + " : " + params.toString());
                // Here the caller's map is sent to Flurry as the event parameters.
                FlurryAgent.logEvent(event, params, true);
                FlurryAgent.endTimedEvent(event);
            }
        }
    }

    /**
     * Joins each rights entry's "Name" with " ,", so the names Gold and Silver give "Gold
     * ,Silver". The separator is added only once the output is longer than one character. It
     * requires packageDataList to be non-null, which means login data was saved.
     */
    private String getPacketStrLine(){
        String output = "";

        for(int i = 0; i < packageDataList.size(); i++){
            HashMap<String, Object> h = packageDataList.get(i);

            if(output.length() > 1){
                output += " ,";
            }

            output += h.get("Name");
        }

        return output;
    }

}
