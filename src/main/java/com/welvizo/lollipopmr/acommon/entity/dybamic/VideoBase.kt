/*
 * Holds video fields, each as a String that defaults to empty.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

/**
 * Duration is text here, unlike the Double Duration in VideoMeta.
 */
data class VideoBase(
    val CoverURL: String = "",
    val CreationTime: String = "",
    val Duration: String = "",
    val MediaType: String = "",
    val OutputType: String = "",
    val Status: String = "",
    val Title: String = "",
    val TranscodeMode: String = "",
    val VideoId: String = ""
)
