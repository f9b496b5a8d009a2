/*
 * Unwraps an HttpResult in an Rx map. A code other than 200 throws ApiException with that code.
 * Otherwise data is returned only when serviceCode is 20000; a missing value, or any other
 * serviceCode, throws with that serviceCode (0 when absent) and its message.
 */
package com.welvizo.lollipopmr.acommon.network

import com.welvizo.lollipopmr.acommon.entity.HttpResult
import io.reactivex.functions.Function

/**
 * 用来统一处理Code
 * 和服务器的Code统一
 * 进行错误，返回Code的校验
 * Function 参数类型 返回类型
 */
class HttpResultFunc<T> : Function<HttpResult<T>, T> {
    override fun apply(tHttpResult: HttpResult<T>): T {
        //如果服务器返回的错误代码是异常的，抛出一个异常
        if (tHttpResult.code != 200) {
            throw ApiException(tHttpResult.code, "")
        }
        val value = tHttpResult.value
        if (value != null && value.serviceCode == 20000) {
            return value.data!!
        } else {
            throw ApiException(value?.serviceCode ?: 0, value?.message ?: "")
        }
    }
}
