/*
 * Callback reporting a requested action kind from ActionType together with string parameters keyed
 * by name.
 */
package com.norlenia.kschat.utils;

import java.util.Map;

public interface OnCallToActonListener {
    enum ActionType {
        BACK, CHART, NEWS, FUNDAMENTAL, STOCKDETAIL, KSRESEARCH,
        CALENDAR, TOPGAINER, TOPLOSER, VOICE, ALERT, ALERT_SETTING,
        ERROR, TRADE
    }

    void OnCallToActon(ActionType actionType, Map<String, String> params);
}
