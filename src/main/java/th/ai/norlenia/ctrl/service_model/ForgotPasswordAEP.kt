/*
 * Declares a Retrofit POST that sends a User-Agent header and four form fields, and emits the
 * response body as a String in an RxJava Observable.
 */
package th.ai.norlenia.ctrl.service_model

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

interface ForgotPasswordAEP
{
    @FormUrlEncoded
    @POST("/K-Online/ksSuperStock/S27_GT_R1.jsp")
    fun getAuthenKey(@Header("User-Agent") userAgent: String
                     , @Field("requestDateTime") requestDateTime: String
                     , @Field("ip") ip: String
                     , @Field("r1") r1: String
                     , @Field("flag") flag: String
    ): Observable<String>
}
