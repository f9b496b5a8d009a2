/*
 * Subscribes to and disposes the upstream on the IO scheduler and delivers its emissions on the
 * Android main thread.
 */
package com.welvizo.lollipopmr.acommon.network

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class SwitchSchedulers<T> : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): Observable<T> =
            upstream
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
