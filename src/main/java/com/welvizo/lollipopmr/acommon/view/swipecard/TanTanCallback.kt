package com.welvizo.lollipopmr.acommon.view.swipecard

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.acommon.entity.home.HomeAdapterData
import com.welvizo.lollipopmr.home.adapter.HomeAdapter

/**
 * Swiping of the home card stack laid out by OverLayCardLayoutManager: only the top card moves,
 * left or right. While it is dragged it tilts, the cards below move up a level, and the listener
 * hears the progress; once swiped away the listener decides whether the card leaves the stack.
 */
class TanTanCallback(
    private val mRecyclerView: RecyclerView,
    private val mAdapter: HomeAdapter
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    companion object {
        /** Tilt of the top card in degrees at the swipe threshold. */
        private const val MAX_ROTATION = 15f
    }

    interface OnSwipeDirectionListener {
        /**
         * The top card was swiped away, left (dislike) or right (like); data is null when the
         * card has no item. Returns true to take the card off the stack, false to put it back.
         */
        fun onDirection(left: Boolean, data: HomeAdapterData?): Boolean

        /**
         * While the top card is dragged: status 1 towards like (right), -1 towards dislike (left),
         * 0 when it is not dragged. alpha is the progress to the swipe threshold, 0 to 1, negative
         * towards dislike.
         */
        fun onSwipingStatus(status: Int, alpha: Float)
    }

    private var mListener: OnSwipeDirectionListener? = null

    fun setSwipeDirectionListener(listener: OnSwipeDirectionListener) {
        mListener = listener
    }

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Only the top card, the last view laid out, can be swiped: a batch added at the head of the
        // list without a notice leaves the holders' positions behind, so they can't tell it.
        if (viewHolder.itemView != recyclerView.getChildAt(recyclerView.childCount - 1)) return 0
        return super.getSwipeDirs(recyclerView, viewHolder)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The top card is the adapter's last item, whatever position its holder still holds.
        val position = mAdapter.itemCount - 1
        val data = mAdapter.getItemData(position)
        val remove = mListener?.onDirection(direction == ItemTouchHelper.LEFT, data) ?: true
        if (!remove || mAdapter.removeItemPosition(position) == null) {
            // The card stays: laying the stack out again brings it back to the top.
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val threshold = mRecyclerView.width * getSwipeThreshold(viewHolder)
        val fraction = if (threshold > 0) (dX / threshold).coerceIn(-1f, 1f) else 0f
        val progress = Math.abs(fraction)

        // Each card below the top one moves from its resting level towards the next one up.
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val level = childCount - 1 - i
            if (level == 0) continue
            val from = CardConfig.restLevel(level)
            val to = CardConfig.restLevel(level - 1)
            val shown = from - (from - to) * progress
            val child = recyclerView.getChildAt(i)
            child.scaleX = 1 - CardConfig.SCALE_GAP * shown
            child.scaleY = 1 - CardConfig.SCALE_GAP * shown
            child.translationY = CardConfig.TRANS_Y_GAP * shown
        }

        viewHolder.itemView.rotation = fraction * MAX_ROTATION
        if (isCurrentlyActive && fraction != 0f) {
            mListener?.onSwipingStatus(if (fraction > 0) 1 else -1, fraction)
        } else {
            mListener?.onSwipingStatus(0, 0f)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.rotation = 0f
    }
}
