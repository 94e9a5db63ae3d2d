/*
 * Inflates the alert setting screen in onCreateView and runs BaseFragment's init on it before
 * returning the view.
 */
package th.ai.norlenia.mainpage.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.BaseFragment;

public class AlertsSettingMKA extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mkt_screen_alert_setting, container, false);
        init();
        return view;
    }
}
