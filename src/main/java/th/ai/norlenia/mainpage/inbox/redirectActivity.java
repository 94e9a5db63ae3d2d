/*
 * Turns a notification, carried as "ds" and "id" int extras, into an opened inbox message. It asks
 * the server for the message's full detail. On success it lowers the stored inbox badge, opens
 * InboxDetail with the header as JSON and closes itself. A null body just closes it, while a
 * failed request or unparsable reply stores the message keys and hands over to SwitchActivity.
 */
package th.ai.norlenia.mainpage.inbox;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.norlenia.kschat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.SwitchActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.InboxListModel;

public class redirectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        // Missing "ds" or "id" extras read as 0.
        params = getIntent().getExtras();
        prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);

        getFullDetail(params.getInt("ds"),params.getInt("id"));
    }

    private void getFullDetail(int ds, int id) {
        Api api = new Api(this);

        Map<String, Object> apiParams = new HashMap<String, Object>();
        apiParams.put("ds", ds);
        apiParams.put("id", id);

        api.getFullDetail(apiParams, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (status.getCode() == 200) {
                    try {
                        Helper.log(4, "@@@ getFullDetailCallback @@@", object.toString());
                        JSONObject res = new JSONObject(object);
                        if(!res.isNull("body")) {
                            // Only the Header object inside body is used to build the message
                            // model.
                            JSONObject body = (res.getJSONObject("body")).getJSONObject("Header");
                            decreaseInboxBadge();
                            InboxListModel model = new InboxListModel(body);
                            Intent go_inbox_detail = new Intent(redirectActivity.this, InboxDetail.class);
                            go_inbox_detail.putExtra("inbox_model", new Gson().toJson(model));
                            startActivity(go_inbox_detail);
                            redirectActivity.this.finish();
                        }else {
                            redirectActivity.this.finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ksecRedirect();
                    }
                } else {
                    ksecRedirect();
                }
            }
        });
    }

    /**
     * Scans the running processes for one named after this app's package and reports whether it
     * was found.
     */
    private boolean checkAppIsRunning() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService( ACTIVITY_SERVICE );
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(int i = 0; i < procInfos.size(); i++)
        {
            Helper.log(4,"LOG",procInfos.get(i).processName +" : "+getApplicationContext().getPackageName());
            if(procInfos.get(i).processName.equals(getApplicationContext().getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Persists the ksNotiRedirect flag with the message's ds and id, then starts SwitchActivity
     * and closes this screen; commit() writes synchronously, so the values are stored before the
     * next screen starts.
     */
    private void ksecRedirect(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ksNotiRedirect",true);
        editor.putInt("inboxDS",params.getInt("ds"));
        editor.putInt("inboxID",params.getInt("id"));
        editor.commit();

        Intent intent = new Intent(redirectActivity.this, SwitchActivity.class);
        startActivityForResult(intent, 100);
        finish();
    }

    /**
     * Sets Helper's byAlert flag. If the app process is running, it also stores byAlert in
     * preferences and relaunches the app's launch activity in a cleared new task; otherwise it
     * starts SwitchActivity.
     */
    private void AdvBrokinitRedirect(){
        Helper.byAlert = true;
        if(checkAppIsRunning()){
            Helper.log(4,"isRunning",""+checkAppIsRunning());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("byAlert",true);
            editor.commit();

            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish();
            startActivity(intent);
        }else {
            Intent intent = new Intent(redirectActivity.this, SwitchActivity.class);
            startActivityForResult(intent, 100);
            finish();
        }

    }

    /**
     * Lowers the stored unread count by one, e.g. 3 to 2; unlike the search page, it does not
     * refresh the badge display.
     */
    private void decreaseInboxBadge(){
        int badge = prefs.getInt("inbox_badge",0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("inbox_badge",--badge);
        editor.commit();
    }
}
