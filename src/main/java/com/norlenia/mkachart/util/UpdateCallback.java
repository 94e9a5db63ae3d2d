/*
 * Reports the outcome of an asynchronous update: success, or failure with a message.
 */
package com.norlenia.mkachart.util;

public interface UpdateCallback {

    void success();

    void fail(String error);
}
