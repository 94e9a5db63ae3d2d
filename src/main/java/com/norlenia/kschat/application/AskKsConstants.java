/*
 * Defines three string constants naming a login cookie JSON value, a stock list and a stock state
 * object.
 */
package com.norlenia.kschat.application;

public class AskKsConstants {

    public static final String LOGIN_COOKIE_JSON            = "loginCookieJson";
    public static final String STOCK_LIST                   = "STOCK_LIST";
    public static final String STOCK_STATE_DAO              = "STOCK_STATE_DAO";

}
