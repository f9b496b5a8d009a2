package com.welvizo.lollipopmr.acommon.entity.register

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * videoId is the only field that may be omitted; it defaults to an empty string but can also be
 * null.
 */
data class UploadAuthData(
    @SerializedName("FileURL") val fileURL: String,
    val ImageId: String,
    val ImageURL: String,
    val RequestId: String,
    @SerializedName("UploadAddress") val uploadAddress: String,
    @SerializedName("UploadAuth") val uploadAuth: String,
    @SerializedName("VideoId") val videoId: String? = "",
) : Serializable
