package com.welvizo.lollipopmr.acommon.network.download

import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.utils.writeFile
import io.reactivex.k
import io.reactivex.p.b.a_2
import io.reactivex.q.f
import io.reactivex.u.b_2
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.m

/**
 * Here url sets the client's base. addDownload passes its own url for each request.
 */
class DownloadAPI(url: String, listener: DownloadProgressListener?) {

    private val retrofit: m

    init {
        // http客户端
        val client = OkHttpClient.Builder()
                //添加拦截器
                .addInterceptor(DownloadProgressInterceptor(listener))
                //连接失败时重试
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .build()

        // Retrofit
        this.retrofit = m.b_2()
                .a(url)
                .a(client)
                .a(retrofit2.adapter.rxjava2.g.a())
                .a()
    }

    fun addDownload(url: String, file: File, observer: k<Any>) {

        this.retrofit.a(DownloadService::class.java)
                .download(url)
                .b(b_2.b())
                .c(b_2.b())
                .b { it.byteStream() }
                .a(b_2.a())
                //流写入到文件
                .a(f<InputStream> {
                    // A write failure is rethrown as ApiException with code 201. A null exception
                    // message becomes an empty string.
                    try {
                        // 写入文件
                        writeFile(it, file)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw ApiException(201, e.message ?: "")
                    }
                })
                .a(a_2.a())
                .a(observer)
    }

    companion object {

        /**
         * In seconds. Used for the connect timeout.
         */
        private const val DEFAULT_TIMEOUT = 15

        /**
         * In seconds. Used for the read timeout.
         */
        private const val READ_TIMEOUT = 60
    }

}
