/*
 * Returns a new SwitchSchedulers per call, typed to the caller's stream.
 */
package com.welvizo.lollipopmr.acommon.network

import io.reactivex.ObservableTransformer

object Transformer {

    fun <T> switchSchedulers(): ObservableTransformer<T, T> {
        return SwitchSchedulers<T>()
    }

}
