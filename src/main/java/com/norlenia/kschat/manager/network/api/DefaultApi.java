/*
 * Declares the Retrofit endpoints used through CallServer, each returning a Call whose body Gson
 * converts to StockData, or to HowtoData for the how-to keywords. The four parameterless methods
 * are GETs on their URL_* paths, and the five symbol methods are form-encoded POSTs that send one
 * field named symbol.
 */
package com.norlenia.kschat.manager.network.api;

import com.norlenia.kschat.dao.chat.api.StockData;
import com.norlenia.kschat.dao.chat.api.howto.HowtoData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_CALENDAR;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_GRAPH;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_HOWTO;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_NEWS;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_RESEARCH;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_STOCK_DETAIL;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GET_TOP_GL;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_GREETING;
import static com.norlenia.kschat.manager.network.NetworkConstants.URL_LOGIN;

public interface DefaultApi {
    @GET(URL_LOGIN)
    Call<StockData> login();

    @GET(URL_GET_TOP_GL)
    Call<StockData> getTopGL();

    /**
     * The only endpoint whose body is parsed as HowtoData rather than StockData.
     */
    @GET(URL_GET_HOWTO)
    Call<HowtoData> getHowtoKeyword();

    @GET(URL_GREETING)
    Call<StockData> getGreeting();

    @FormUrlEncoded
    @POST(URL_GET_NEWS)
    Call<StockData> getNews(@Field("symbol") String symbol);

    @FormUrlEncoded
    @POST(URL_GET_STOCK_DETAIL)
    Call<StockData> getStockDetail(@Field("symbol") String symbol);

    @FormUrlEncoded
    @POST(URL_GET_GRAPH)
    Call<StockData> getGraph(@Field("symbol") String symbol);

    @FormUrlEncoded
    @POST(URL_GET_RESEARCH)
    Call<StockData> getResearch(@Field("symbol") String symbol);

    @FormUrlEncoded
    @POST(URL_GET_CALENDAR)
    Call<StockData> getCalendar(@Field("symbol") String symbol);
}
