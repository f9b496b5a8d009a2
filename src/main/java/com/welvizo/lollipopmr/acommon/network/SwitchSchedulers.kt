package com.welvizo.lollipopmr.acommon.network

import io.reactivex.h
import io.reactivex.j
import io.reactivex.p.b.a_2
import io.reactivex.u.b_2

/**
 * The element type is kept: a stream of T comes back as a stream of T.
 */
internal class SwitchSchedulers<T> : j<T, T> {
    override fun apply(upstream: h<T>): h<T> =
            upstream
                    .b(b_2.b())
                    .c(b_2.b())
                    .a(a_2.a())
}
