/*
 * Serializable home image entry with URL, defult, status and id; only homeImg and defult are var
 * and can be reassigned.
 */
package com.welvizo.lollipopmr.acommon.entity.dybamic

import java.io.Serializable

data class HomeIndexImgList(
    var homeImg: String = "",
    var defult: Int = 0,
    val status: Int = 0,
    val id: Int = 0
) : Serializable
