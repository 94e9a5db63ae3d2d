/*
 * Holds the server base URL and the relative endpoint paths used by DefaultApi. URL_SERVER is read
 * once from the chart config singleton when this class initializes, so later config changes are
 * not seen unless the field is reassigned. Retrofit resolves each path against that base, which
 * must end in "/".
 */
package com.norlenia.kschat.manager.network;

import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;

public class NetworkConstants {
    public static String URL_SERVER = MKAChartConfigSingletonModel.getInstance().getBaseUrl();

    public static final String URL_LOGIN = "extension/public/login.aspx";
    public static final String URL_GET_TOP_GL = "extension/public/getstocktopgainerloser.aspx";
    public static final String URL_GET_HOWTO = "extension/broker/ks/gethowtokeyword.aspx";
    public static final String URL_GREETING = "extension/broker/ks/getgreetingmessage.aspx";
    public static final String URL_GET_NEWS = "extension/public/getnewsbystock.aspx";
    public static final String URL_GET_STOCK_DETAIL = "extension/public/getstockdetail.aspx";
    public static final String URL_GET_GRAPH = "extension/public/getchart.aspx";
    public static final String URL_GET_RESEARCH = "extension/public/getstockresearch.aspx";
    public static final String URL_GET_CALENDAR = "extension/public/getcalendarbystock.aspx";
}
