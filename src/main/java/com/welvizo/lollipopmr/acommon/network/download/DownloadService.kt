/*
 * Retrofit endpoint that fetches a full or relative URL as a streamed body rather than one loaded
 * into memory.
 */
package com.welvizo.lollipopmr.acommon.network.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {

    @GET
    @Streaming
    fun download(@Url url: String): Observable<ResponseBody>

}
