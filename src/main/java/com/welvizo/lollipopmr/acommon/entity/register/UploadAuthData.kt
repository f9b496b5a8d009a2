package com.welvizo.lollipopmr.acommon.entity.register

import java.io.Serializable

/**
 * VideoId is the only field that may be omitted; it defaults to an empty string but can also be
 * null.
 */
data class UploadAuthData(
    val FileURL: String,
    val ImageId: String,
    val ImageURL: String,
    val RequestId: String,
    val UploadAddress: String,
    val UploadAuth: String,
    val VideoId: String? = "",
) : Serializable
