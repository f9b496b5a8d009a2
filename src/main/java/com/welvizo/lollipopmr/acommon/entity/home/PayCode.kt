/*
 * Nullable string fields default to empty; package needs backticks as a Kotlin keyword.
 */
package com.welvizo.lollipopmr.acommon.entity.home

data class PayCode(
        val appid: String? = "", val mch_id: String? = "", val nonce_str: String? = "",
        val `package`: String? = "", val prepay_id: String? = "", val sign: String? = "",
        val timestamp: String? = ""
)
