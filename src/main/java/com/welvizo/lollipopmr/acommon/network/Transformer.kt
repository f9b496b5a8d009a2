package com.welvizo.lollipopmr.acommon.network

import io.reactivex.j

object Transformer {

    /**
     * Each call returns a new SwitchSchedulers, which holds no state.
     */
    fun <T> switchSchedulers(): j<T, T> {
        return SwitchSchedulers<T>()
    }

}
