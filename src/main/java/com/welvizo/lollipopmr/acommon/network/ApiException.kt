/*
 * Carries a numeric result code and a message for API failures. Every constructor sets
 * detailMessage, so reading it never hits an uninitialized lateinit. When built from a message
 * alone, resultCode stays 0.
 */
package com.welvizo.lollipopmr.acommon.network

class ApiException : RuntimeException {

    var resultCode: Int = 0
    lateinit var detailMessage: String

    /**
     * ApiException(101) gets resultCode 101 and the wrong-password text, while an unlisted code
     * gets the generic unknown-error text.
     */
    constructor(resultCode: Int) : this(resultCode, getApiExceptionMessage(resultCode)) {}

    constructor(detailMessage: String) : super(detailMessage) {
        this.detailMessage = detailMessage
    }

    constructor(resultCode: Int, detailMessage: String) : super(detailMessage) {
        this.resultCode = resultCode
        this.detailMessage = detailMessage
    }

    override fun toString(): String {
        return "ApiException(resultCode=$resultCode, detailMessage='$detailMessage')"
    }

    companion object {
        private const val USER_NOT_EXIST = 100
        private const val WRONG_PASSWORD = 101

        /**
         * 转换错误
         */
        private fun getApiExceptionMessage(code: Int): String {

            val message: String
            when (code) {

                USER_NOT_EXIST -> message = "该用户不存在"
                WRONG_PASSWORD -> message = "密码错误"
                else -> message = "未知错误"
            }
            return message
        }
    }
}
