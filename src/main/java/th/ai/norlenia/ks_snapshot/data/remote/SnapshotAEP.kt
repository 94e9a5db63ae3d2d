/*
 * Declares Retrofit GET calls, each emitting the raw response body as an RxJava
 * Observable<String>. Two calls hit the same list endpoint, and one of them adds a customer query
 * parameter.
 */
package th.ai.norlenia.ks_snapshot.data.remote

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SnapshotAEP {

    // >>> GET SHORT BRIEF LIST <<<
    @GET("/api/ShortBrief/List.aspx")
    fun getShortBriefList(): Observable<String>


    @GET("/api/ShortBrief/List.aspx")
    fun getShortBriefListByCustomer(@Query("ksssCustRefCode") cusRefCode: String,): Observable<String>

    // >>> GET SHORT BRIEF FILE <<<
    @GET("/api/ShortBrief/File.aspx")
    fun getShortBriefFile(@Query("stockCode") stockCode:String): Observable<String>

}
