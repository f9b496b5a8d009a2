/*
 * Extends RecyclerView so that its measured height is not limited by its parent, letting it grow
 * tall enough to show all of its items.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class AllHeightRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Integer.MAX_VALUE shr 2 is the largest size a MeasureSpec can hold, and it replaces the
        // incoming height spec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
