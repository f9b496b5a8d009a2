/*
 * Extends GridLayoutManager without adding any behaviour; its three constructors pass their
 * arguments straight to the parent, so layout is identical.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.GridLayoutManager

class CustomGridLayoutManager : GridLayoutManager {
    constructor(context: Context?, spanCount: Int) : super(context, spanCount)

    /**
     * GridLayoutManager reads the span count from the layout attributes in this constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    constructor(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) : super(context, spanCount, orientation, reverseLayout)
}
