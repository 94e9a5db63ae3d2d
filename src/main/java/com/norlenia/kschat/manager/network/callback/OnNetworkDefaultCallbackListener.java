/*
 * Receives the outcome of a CallServer request, with T as the parsed body type.
 */
package com.norlenia.kschat.manager.network.callback;

public interface OnNetworkDefaultCallbackListener <T> {
    void onSuccess(T body);

    void onPageNotFound(String errorMessage);

    void onFailure(String errorMessage);

    void onFinishConnection();
}
