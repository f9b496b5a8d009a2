package com.welvizo.lollipopmr.dynamic.listener

import android.view.View

import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData

/**
 * @Description dynamic 对外点击事件 包含 重新编辑 整个点击
 */
interface onDynamicItemClickListener{
    /**
     * @param dataSecond 被点击的动态
     * */
   fun itemCallback(dataSecond: DynamicHotListItemData)

    /**
     * @param dataSecond 需要重新编辑的动态
     * @param  pos  position*/
    fun itemReEditClick(dataSecond: DynamicHotListItemData,pos:Int,view: View)
}
