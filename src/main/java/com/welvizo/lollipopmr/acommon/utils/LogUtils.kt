package com.welvizo.lollipopmr.acommon.utils

import android.util.Log

private const val TAG = "lollipopmr"

fun LogE(tag: String?, msg: String) {
    Log.e(tag ?: TAG, msg)
}

/**
 * The callers name their text msg, message or path; whichever is given is logged.
 */
fun LogE(msg: String? = null, message: String? = null, path: String? = null) {
    LogE(TAG, msg ?: message ?: path ?: "")
}

fun LogI(tag: String? = TAG, msg: String) {
    Log.i(tag ?: TAG, msg)
}

fun LogD(tag: String?, msg: String) {
    Log.d(tag ?: TAG, msg)
}
