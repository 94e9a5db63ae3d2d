/*
 * Builds the Retrofit client for DefaultApi and runs its calls asynchronously, sending each
 * outcome to an OnNetworkDefaultCallbackListener. One shared CallServer holds a login cookie JSON
 * string and the Retrofit instance. Every request rebuilds its cookies from that string, so
 * setCookie must come before requests that need the login cookies. initDefaultApi returns a
 * DefaultApi whose Call objects are passed to callServer, which enqueues them and hands each
 * response to handleResponse.
 */
package com.norlenia.kschat.manager.network;

import com.ai.market_anyware.ksec.BuildConfig;
import com.norlenia.kschat.manager.network.api.DefaultApi;
import com.norlenia.kschat.manager.network.callback.OnNetworkDefaultCallbackListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class CallServer<T> {
    private Retrofit retrofit;
    private String loginCookieJson;

    private static CallServer instance;

    public static CallServer getInstance() {
        if (instance == null) {
            instance = new CallServer();
        }
        return instance;
    }

    private CallServer() {
    }

    /**
     * Read on every request through the cookie jar, so a new value takes effect on the next
     * request without rebuilding the client.
     */
    public void setCookie(String loginCookieJson) {
        this.loginCookieJson = loginCookieJson;
    }

    public DefaultApi initDefaultApi() {
        return getRetrofit(NetworkConstants.URL_SERVER, 5).create(DefaultApi.class);
    }

    public DefaultApi initDefaultApi(int timeout) {
        return getRetrofit(NetworkConstants.URL_SERVER, timeout).create(DefaultApi.class);
    }

    public DefaultApi initDefaultApi(String url) {
        return getRetrofit(url, 5).create(DefaultApi.class);
    }

    public DefaultApi initDefaultApi(String url, int timeout) {
        return getRetrofit(url, timeout).create(DefaultApi.class);
    }

    // The Retrofit instance is created once; later calls reuse it regardless of the arguments.
    private Retrofit getRetrofit(String baseUrl, int timeout) {
        // Full bodies are logged only in debug builds; release builds log nothing.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Connect, write and read timeouts are each fixed at 5 seconds.
        final OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Request cookies come only from the stored JSON; cookies the server sends
                        // are not kept.
                        return addJsonToCookie();
                    }
                })
                .connectTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .build();

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        return retrofit;
    }

    /**
     * Returns at once and the callbacks run later. With a null listener the outcome is dropped;
     * otherwise onFinishConnection comes first, then at most one of onSuccess, onPageNotFound or
     * onFailure, which receives the throwable's message for transport errors.
     */
    public void callServer(Call call, final OnNetworkDefaultCallbackListener listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (listener != null) {
                    listener.onFinishConnection();
                    handleResponse(response, listener);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (listener != null) {
                    listener.onFinishConnection();
                    listener.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Retrofit leaves body null for non-2xx responses and for empty 204 and 205 ones. A 404 with
     * text body "missing" calls onPageNotFound("missing"), and a 204 with no error body calls
     * onPageNotFound(null). A read failure passes the IOException message instead; any other
     * exception is caught and no callback follows.
     */
    private void handleResponse(Response<T> response, OnNetworkDefaultCallbackListener listener) {
        T body = response.body();
        if (body == null) {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                try {
                    String errorResult = errorBody.string();
                    listener.onPageNotFound(errorResult);
                } catch (IOException e) {
                    listener.onPageNotFound(e.getMessage());
                } catch (Exception e) {
                }
            } else {
                listener.onPageNotFound(null);
            }
        } else {
            listener.onSuccess(body);
        }
    }

    /**
     * Expects a JSON array of objects with string fields "key" and "value";
     * [{"key":"a","value":"1"}] gives one cookie named a with value 1. On a parse or cast error
     * the error is logged and the cookies built so far are returned, so a null or malformed string
     * yields none or only a leading part.
     */
    private ArrayList<Cookie> addJsonToCookie() {
        ArrayList<Cookie> jSonCookies = new ArrayList<>();
        try {
            JSONArray jSONArrayCookieStr = new JSONArray(loginCookieJson);
            for (int i = 0; i < jSONArrayCookieStr.length(); i++) {
                JSONObject _cookie = (JSONObject) jSONArrayCookieStr.get(i);
                jSonCookies.add(createNonPersistentCookie(_cookie.getString("key"), _cookie.getString("value")));
            }
        } catch (JSONException e) {
            Timber.e("JSONException: " + e);
        } catch (Exception e) {
            Timber.e("Exception: " + e);
        }
        return jSonCookies;
    }

    /**
     * No expiry is set, so this is a session cookie; it is secure and HttpOnly with path "/" on
     * the fixed domain below.
     */
    public static Cookie createNonPersistentCookie(String key, String value) {
        return new Cookie.Builder()
                .domain("api.stockapp.example")
                .path("/")
                .name(key)
                .value(value)
                .httpOnly()
                .secure()
                .build();
    }
}
