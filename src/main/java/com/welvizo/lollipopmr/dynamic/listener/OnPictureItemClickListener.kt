/*
 * Single callback that passes a DynamicHotListItemImage, possibly null, to the implementer.
 */
package com.welvizo.lollipopmr.dynamic.listener

import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemImage

/**
 * @Description 多张图监听
 */
interface OnPictureItemClickListener{
    fun itemCallback(images : DynamicHotListItemImage?)
}
