/*
 * Mutable record of type, image URL, delete flag and optional video fields.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

data class PushContentData(var type: Int, var imgUrl: String, var isDel: Boolean, var videoId: String = "", var width: Int = 0, var height: Int = 0)
