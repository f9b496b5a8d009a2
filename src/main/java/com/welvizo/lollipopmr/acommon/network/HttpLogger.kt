/*
 * Routes OkHttp logging-interceptor output to LogI under the okHttp tag.
 */
package com.welvizo.lollipopmr.acommon.network

import com.welvizo.lollipopmr.acommon.utils.LogI
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Network log output
 */
internal object HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogI("okHttp", message)
    }
}
