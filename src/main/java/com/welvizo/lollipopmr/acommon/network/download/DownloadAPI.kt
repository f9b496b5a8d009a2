/*
 * Downloads a URL to a file through Retrofit and RxJava, with a progress listener attached to the
 * HTTP client. The constructor builds an OkHttp client carrying a DownloadProgressInterceptor for
 * the listener, plus a Retrofit bound to the base url. addDownload then requests the body as a
 * stream, writes its bytes to disk on the computation scheduler and hands the result to the
 * observer on the main thread.
 */
package com.welvizo.lollipopmr.acommon.network.download

import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.utils.writeFile
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class DownloadAPI(url: String, listener: DownloadProgressListener?) {

    private val retrofit: Retrofit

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
        this.retrofit = Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun addDownload(url: String, file: File, observer: Observer<Any>) {

        // Each call builds a new service proxy from the shared Retrofit, so one DownloadAPI can
        // run several downloads.
        this.retrofit.create(DownloadService::class.java)
                .download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map { it.byteStream() }
                .observeOn(Schedulers.computation())
                //流写入到文件
                .doOnNext(Consumer<InputStream> {
                    // The stream is read here, so anything tied to those reads runs on the
                    // computation thread, before the observer's onNext.
                    try {
                        // 写入文件
                        writeFile(it, file)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Turns an IO failure into ApiException code 201, with an empty message
                        // when none exists, which reaches the observer's onError.
                        throw ApiException(201, e.message ?: "")
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    companion object {

        /**
         * Both timeouts are in seconds.
         */
        private const val DEFAULT_TIMEOUT = 15

        private const val READ_TIMEOUT = 60
    }

}
