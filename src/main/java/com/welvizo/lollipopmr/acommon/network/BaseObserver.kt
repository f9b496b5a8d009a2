/*
 * Base RxJava Observer for network calls: each Disposable is added to the optional caller-owned
 * list for later disposal, values go to doOnNext, and errors are logged before reaching doOnError;
 * completion is ignored.
 */
package com.welvizo.lollipopmr.acommon.network

import com.welvizo.lollipopmr.acommon.utils.LogE
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 提取基类
 */
abstract class BaseObserver<T>(private val mDisposables: MutableList<Disposable>?) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        mDisposables?.add(d)
    }

    override fun onNext(t: T) {
        doOnNext(t)
    }

    abstract fun doOnNext(t: T)

    override fun onError(e: Throwable) {
        LogE("netWork", e.toString())
        doOnError(e)
    }

    abstract fun doOnError(e: Throwable)

    override fun onComplete() {

    }
}
