/*
 * Builds Retrofit clients for a given base URL through one shared provider instance. Each client
 * gets a new OkHttpClient that first adds every entry of Api.KSCookies to the request as a header,
 * then logs it at BASIC level, and can return RxJava 2 types.
 */
package th.ai.norlenia.ctrl

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class NetworkProvider
{
    companion object
    {
        private val instance = NetworkProvider()

        fun getInstance(): NetworkProvider
        {
            return instance
        }
    }

    // Retrofit picks the first registered converter that accepts a type, so Scalars, added before
    // Gson, keeps String bodies as raw text and leaves all other types to Gson.
    fun provideRetrofit(baseURL: String): Retrofit
    {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(provideOkHttpClient())
                .build()
        return retrofit
    }

    private fun provideOkHttpClient(): OkHttpClient
    {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        // Interceptors run in the order they are added, so the logger sees the request after the
        // cookie headers are on it.
        return  OkHttpClient.Builder()
                .addInterceptor(AddCookiesInterceptor())
                .addInterceptor(interceptor).build()
    }

    class AddCookiesInterceptor() : Interceptor
    {
        override fun intercept(chain: Interceptor.Chain): Response
        {
            // newBuilder starts from a copy of the request, so its existing headers stay and
            // addHeader appends rather than replaces.
            val builder = chain.request().newBuilder()
            for (cookie in Api.KSCookies)
            {
                builder.addHeader(cookie.name, cookie.value)
            }
            val originalResponse = chain.proceed(builder.build())

            return originalResponse
        }
    }
}
