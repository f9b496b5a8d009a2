package com.welvizo.lollipopmr.acommon.view.swipecard

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the last CardConfig.MAX_SHOW_COUNT items out as a stack of centred cards: the last item is
 * the top card, each card below it a little smaller and a little lower.
 */
class OverLayCardLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val count = itemCount
        if (count < 1) return

        // Added from the lowest card up, so the top card is drawn last.
        for (position in maxOf(0, count - CardConfig.MAX_SHOW_COUNT) until count) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val widthSpace = width - getDecoratedMeasuredWidth(view)
            val heightSpace = height - getDecoratedMeasuredHeight(view)
            layoutDecoratedWithMargins(
                view, widthSpace / 2, heightSpace / 2,
                widthSpace / 2 + getDecoratedMeasuredWidth(view),
                heightSpace / 2 + getDecoratedMeasuredHeight(view)
            )

            val level = CardConfig.restLevel(count - 1 - position)
            val scale = 1 - CardConfig.SCALE_GAP * level
            view.scaleX = scale
            view.scaleY = scale
            view.translationY = (CardConfig.TRANS_Y_GAP * level).toFloat()
        }
    }
}
