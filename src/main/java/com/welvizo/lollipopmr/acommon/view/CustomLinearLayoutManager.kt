/*
 * Extends LinearLayoutManager so that vertical scrolling can be turned off at runtime through the
 * isCanScrollVertical flag; everything else is inherited unchanged.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager

class CustomLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context?, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout)

    constructor(context: Context?) : super(context)

    /**
     * When isCanScrollVertical is false, this returns false in any orientation. When it is true,
     * the parent's answer is used, which is true only for vertical orientation.
     */
    override fun canScrollVertically(): Boolean {
        return if (isCanScrollVertical) {
            super.canScrollVertically()
        } else false
    }

    //是否可以滑动
    var isCanScrollVertical: Boolean = true
}
