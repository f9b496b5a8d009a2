/*
 * Builds an HttpResult from a JSON response envelope. It reads the required code and an optional
 * serverTime, passing serverTime on to TimeUtil. Only when code is 200 and value carries a
 * serviceCode does it deserialize value.data into the first type argument of the requested type
 * and wrap that in an HttpValue with the message. Any non-object JSON yields an HttpResult left at
 * its defaults.
 */
package com.welvizo.lollipopmr.acommon.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.entity.HttpValue
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ResultJsonDeser : JsonDeserializer<HttpResult<*>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): HttpResult<*> {
        val result = HttpResult<Any>()

        if (json.isJsonObject) {
            val jsonObject = json.asJsonObject

            // code must be present and numeric; Gson's get returns null for an absent member, so
            // the call fails.
            val code = jsonObject.get("code").asInt

            // Stays 0 when the envelope has no serverTime, and TimeUtil is then left untouched.
            var serverTime: Long = 0

            if (jsonObject.has("serverTime")) {
                serverTime = jsonObject.get("serverTime").asLong

                // 更新系统时间
                TimeUtil.updateSystemCurrentTime(serverTime)
            }

            result.code = code
            result.serverTime = serverTime

            //正常的数据
            if (code == 200) {
                //处理value
                if (jsonObject.has("value")) {
                    // The cast needs value to be a JSON object; a JSON null or an array makes it
                    // throw.
                    val value = jsonObject.get("value") as JsonObject

                    if (value.has("serviceCode")) {
                        val serviceCode = value.get("serviceCode").asInt

                        //内部解析HttpValue的data
                        val type = typeOfT as ParameterizedType
                        val dataType = type.actualTypeArguments[0]

                        val any = context.deserialize<Any>(value.get("data"), dataType)

                        // message is required whenever serviceCode is present.
                        val message = value.get("message").asString

                        result.value = HttpValue<Any>(serviceCode, message, any)
                    }
                }
            }

        }

        // For codes other than 200, value stays unset and only code and serverTime are filled.
        return result
    }
}
