package com.norlenia.kschat.dao.eventbus_dao;

import com.norlenia.kschat.utils.OnCallToActonListener;

import java.util.Map;

import org.parceler.Parcel;

/**
 * A "read more" tap in a chat bubble, posted on the event bus: the action the host app should
 * take and its arguments (for example "stockName"). Fields stay package-private for
 * LinkingParamDao$$Parcelable's direct access.
 */
@Parcel
public class LinkingParamDao {
    OnCallToActonListener.ActionType actionType;
    Map<String, String> params;

    public LinkingParamDao() {
    }

    public OnCallToActonListener.ActionType getActionType() {
        return actionType;
    }

    public void setActionType(OnCallToActonListener.ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * The live map, so a receiver may add entries (the stock id) before passing it on.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
