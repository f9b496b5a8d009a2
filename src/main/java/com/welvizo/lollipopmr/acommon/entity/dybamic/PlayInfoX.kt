/*
 * Holds one PlayInfoX entry; every field has a default, with Encrypt, Height, Size and Width as
 * Ints at 0 and the rest as empty strings.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PlayInfoX(
    val Bitrate: String = "",
    val CreationTime: String = "",
    val Definition: String = "",
    val Duration: String = "",
    val Encrypt: Int = 0,
    val Format: String = "",
    val Fps: String = "",
    val Height: Int = 0,
    val JobId: String = "",
    val ModificationTime: String = "",
    val NarrowBandType: String = "",
    val PlayURL: String = "",
    val PreprocessStatus: String = "",
    val Size: Int = 0,
    val Specification: String = "",
    val Status: String = "",
    val StreamType: String = "",
    val Width: Int = 0
)
