/*
 * Carries a nullable list of home images, which is empty when the argument is omitted.
 */
package com.welvizo.lollipopmr.acommon.entity.register

import com.welvizo.lollipopmr.acommon.entity.dybamic.HomeIndexImgList

data class ModifyUserInfoImageData(val homeImg: List<HomeIndexImgList>? = listOf()
)
