/*
 * Holds a payment outcome: the pay type, the order number, a map for the Alipay result and a
 * string for the WeChat result.
 */
package com.welvizo.lollipopmr.acommon.entity

data class PayResultData(val payType: Int,
                         val payOrderNo: String? = "",
                         val aliPayResult: Map<String, String>?,
                         val weChatPayResult: String)
