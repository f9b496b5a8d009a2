/*
 * Receives a list of strings through one callback on upload success and through another on
 * failure.
 */
package com.welvizo.lollipopmr.acommon.utils

interface SetUploadPicListener {
    /**
     * 上传成功
     */
    fun itemSuccessCallback(list: List<String>)

    /**
     * 上传失败
     */
    fun itemFailCallback(list: List<String>)
}
