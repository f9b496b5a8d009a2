/*
 * Adds spacing around RecyclerView items by filling each item's offsets. With a
 * LinearLayoutManager, each item gets space only on its trailing side: the bottom when vertical,
 * the right otherwise. The first item can also get leading space (startSpace) and the last item
 * its trailing space (endSpace). Any other layout manager gets the same space on all four sides.
 * The orientation passed in must match the layout manager's, because it is never read from the
 * manager.
 */
package com.welvizo.lollipopmr.acommon.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * decoration is the pixel size of every nonzero offset; noShowSpace lists positions whose trailing
 * space is dropped, in vertical mode only.
 */
class RVItemSpaceDecoration @JvmOverloads constructor(
        private val orientation: Int = VERTICAL,
        private val decoration: Int,
        private val startSpace: Boolean = false,
        private val endSpace: Boolean = false,
        private val noShowSpace: IntArray = IntArray(0)
) : RecyclerView.ItemDecoration() {

    /**
     * Only VERTICAL is compared, so any other orientation value is laid out as horizontal.
     */
    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }

    // No spacing for positions listed in noShowSpace
    private fun isShowSpace(i: Int): Int {
        // Linear scan, returning 0 on the first match, else decoration; e.g. noShowSpace=[2],
        // decoration=8: position 2 gets 0, others 8.
        noShowSpace.forEach {
            if (it == i) return 0
        }
        return decoration
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        // With zero items this is -1, so no position counts as last.
        val lastItemIndex = state.itemCount - 1
        val currentPosition = parent.getChildLayoutPosition(view)
        // A view without a layout position keeps the zero offsets set by super.
        if (currentPosition == RecyclerView.NO_POSITION) {
            return
        }
        // GridLayoutManager extends LinearLayoutManager, so it takes the first branch; only other
        // managers, or none, reach else.
        when (layoutManager) {
            is LinearLayoutManager -> {
                // Example, decoration=10, three items, startSpace true, endSpace false: position 0
                // gets top 10 and bottom 10, position 1 bottom 10, position 2 bottom 0.
                if (orientation == VERTICAL) {     //y偏移
                    outRect.set(0, if (startSpace && currentPosition == 0) {
                        decoration
                    } else {
                        0
                    }, 0, if (currentPosition == lastItemIndex) {
                        if (endSpace) decoration else 0
                    } else {
                        isShowSpace(currentPosition)
                    })
                } else {                             //x偏移
                    // Same rule on left and right, but noShowSpace is not consulted here.
                    outRect.set(if (startSpace && currentPosition == 0) {
                        decoration
                    } else {
                        0
                    }, 0, if (currentPosition == lastItemIndex) {
                        if (endSpace) decoration else 0
                    } else {
                        decoration
                    }, 0)
                }
            }
            else -> outRect.set(decoration, decoration, decoration, decoration)
        }
    }
}
