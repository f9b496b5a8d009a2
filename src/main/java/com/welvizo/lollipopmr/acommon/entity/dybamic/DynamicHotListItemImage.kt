/*
 * One feed image with its URL and size; index is mutable and defaults to 0.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class DynamicHotListItemImage(
    val imgUrl: String,
    val width: Int,
    val height: Int,
    var index: Int = 0//索引
) : Serializable
