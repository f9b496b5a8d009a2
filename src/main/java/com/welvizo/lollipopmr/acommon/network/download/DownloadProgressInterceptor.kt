package com.welvizo.lollipopmr.acommon.network.download

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Wraps each response body so that reading it reports progress to the listener.
 */
class DownloadProgressInterceptor(private val listener: DownloadProgressListener?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
                .body(DownloadProgressResponseBody(response.body()!!, listener))
                .build()
    }
}
