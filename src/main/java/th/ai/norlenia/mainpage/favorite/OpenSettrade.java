/*
 * Runs on creation to hand the user off to an external app and then leave this tab. init sends a
 * redirect statistic to the server in the background. It then tries to open the app through a
 * custom-scheme VIEW intent and opens the Play Store page for APP_PACKAGE if no app handles that
 * scheme. Finally it switches the host MainActivity back to its previous tab and puts a fresh
 * OpenSettrade in slot 1 of BrokeConfig.fragmentList.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.norlenia.kschat.R;

import java.util.HashMap;

import org.json.JSONObject;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseFragment;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.BrokeConfig;
import th.ai.norlenia.ctrl.conf.KSConfig;

public class OpenSettrade extends BaseFragment {

    /**
     * Package id added to the store URL when the custom scheme can't be opened.
     */
    public final static String APP_PACKAGE = KSConfig.BASE_KS_CYBERTRADE_PACKAGE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        init();
        return view;
    }

    @Override
    protected void init() {
        api = new Api(getActivity());

        prefs           = getActivity().getSharedPreferences(getString(R.string.config_key), Context.MODE_PRIVATE);
        prefs.getString("ksCustcode", "");
        getActivity().getPackageManager();

        // The statistic is sent before launching, and its callback only logs the JSON result, so a
        // failed request doesn't change the redirect.
        keepRedirectStat();

        // startActivity throws ActivityNotFoundException when no installed app handles this URI;
        // the catch then opens the store listing instead.
        try {
            getActivity().startActivity(new Intent(
                    "android.intent.action.VIEW", Uri
                    .parse("streaming-android-011://streaming")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+APP_PACKAGE)));
        }
        ((MainActivity)getActivity()).performClickTabs(MainActivity.PREVIOUSTAB);
        // Replaces the entry at index 1 of the shared fragment list with a new instance, so
        // whatever reads that slot next gets a fragment whose init has not yet run.
        BrokeConfig.fragmentList[1] = new OpenSettrade();
    }

    private void keepRedirectStat() {
        apiParams = prepareKeepRedirectStatParam();
        api.keepRedirectSettradeStat(apiParams, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject result, AjaxStatus status) {
                Helper.log(Log.INFO, "@@@@@ KEEP STAT @@@@@", String.valueOf(result));
            }
        });
    }

    /**
     * The model value joins the platform string with ", " and the manufacturer and model with a
     * bare ",", giving for example "P, M,X". refCode falls back to the empty string when it isn't
     * stored.
     */
    private HashMap<String, Object> prepareKeepRedirectStatParam() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("refCode", prefs.getString("ksRefCode", ""));
        params.put("os", Helper.getVersion());
        params.put("model",getString(com.ai.market_anyware.ksec.R.string.app_platform)+", "+Helper.getManuFact()+","+Helper.getModel());
        params.put("deviceToken", Helper.getDeviceToken(getActivity()));

        return params;
    }

    /**
     * Results from activities started here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
