package com.welvizo.lollipopmr.acommon.entity.home

//字段均置为可空
data class VipPayResultData(val aliPay: String? = "", val wechatPay: PayCode? = PayCode(),
                            val payOrderNo: String? = "", val payType: Int? = 0)
