/*
 * Base for Retrofit network services. The constructor builds one OkHttpClient whose interceptors
 * log traffic and attach cookies. initService then wraps that client in a Retrofit instance with
 * Gson conversion, using either the configured base URL or a given one. Subclasses store their
 * in-flight request in call so that cancelCall can stop it, and after cancelCall both initService
 * overloads return without rebuilding retrofit.
 */
package com.norlenia.mkachart.base;

import android.content.Context;

import com.ai.market_anyware.ksec.BuildConfig;
import com.norlenia.mkachart.model.MKAChartConfigSingletonModel;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseService {
    protected Retrofit retrofit;
    protected Call call;
    protected Context context;
    private boolean isCancel =  false;
    protected CookieManager cookieManager;
    protected OkHttpClient okHttpClient;

    public BaseService(Context context) {
        this.context = context;
        if (isCancel){
            return;
        }
        initCookieManager();
        initOkHttpClient();
    }


    private void initOkHttpClient() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Interceptors run in the order added, so the logger sees each request before the Cookie
        // header is added. BODY level, in debug builds only, logs full request and response bodies.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(new AddCookiesInterceptor(context))
                .build();
    }

    private void initCookieManager(){
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    }

    /**
     * Needs okHttpClient from the constructor; the base URL is read from the config singleton each
     * time this runs.
     */
    protected void initService(){
        if (isCancel){
            return;
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(MKAChartConfigSingletonModel.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    protected void initService(String url){
        if (isCancel){
            return;
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * call is dereferenced directly, so a subclass must have assigned it before this runs.
     */
    public void cancelCall(){
        call.cancel();
        isCancel = true;
    }

    public class AddCookiesInterceptor implements Interceptor {
        private Context context;

        public AddCookiesInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request.Builder builder = chain.request().newBuilder();
            // Cookies are read from the config singleton on every request, so changes there reach
            // the next request without rebuilding the client.
            List<HttpCookie> cookies = MKAChartConfigSingletonModel.getInstance().getHttpCookie();
            if (cookies == null){
                // With no cookie list, the request goes on unchanged.
                return chain.proceed(builder.build());
            }

            String tempCookies = "";
            for (int i=0 ; i<cookies.size(); i++){
                // Builds name=value pairs that each end in a semicolon, e.g. a=1;b=2; for two
                // cookies; an empty list gives an empty header value.
                tempCookies += cookies.get(i).getName()+"="+cookies.get(i).getValue()+";";
            }

            // addHeader appends, so a Cookie header already on the request is kept alongside this
            // one.
            builder.addHeader("Cookie", tempCookies);
            return chain.proceed(builder.build());

        }
    }
}
