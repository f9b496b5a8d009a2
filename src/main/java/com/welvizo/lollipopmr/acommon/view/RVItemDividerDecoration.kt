/*
 * Reserves and paints divider gaps around RecyclerView items, sized by the ic_divider drawable's
 * intrinsic size. getItemOffsets uses getSpanCount, isLastRow and isLastColumn to drop the bottom
 * or right gap at grid edges. onDraw paints the drawable into those gaps. Plain linear lists get
 * one direction of divider, while grid and staggered layouts get both. An optional header at
 * position 0 gets only a bottom gap and shifts every later position down by one.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.welvizo.lollipopmr.R

class RVItemDividerDecoration(context: Context, private val hasHeader: Boolean = false, private val lastIsShow: Boolean = false) :
    RecyclerView.ItemDecoration() {

    /**
     * This is nullable, but every use dereferences it with !!, so offsets and drawing need the
     * resource to load.
     */
    private val mDivider: Drawable? = context.resources.getDrawable(R.drawable.ic_divider)

    /**
     * 绘画横向
     */
    private fun drawHorizontal(canvas: Canvas, view: RecyclerView) {
        // 获取Recycler的内边距
        val top = view.paddingTop
        // Vertical strips run the full padded height of the list and sit just right of each
        // child's right margin.
        val bottom = view.measuredHeight - view.paddingBottom
        // 获取所有的ChidView，并遍历他们
        val childCount = view.childCount
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // 计算divider的left
            val left = child.right + params.rightMargin
            // 计算divider的right
            val right = left + mDivider!!.intrinsicHeight
            // 给divider指定一个大小
            mDivider.setBounds(left, top, right, bottom)
            // 绘制divider
            mDivider.draw(canvas)
        }
    }

    /**
     * 绘画纵向
     */
    private fun drawVertical(canvas: Canvas, recyclerView: RecyclerView) {
        // 获取内边距
        val left = recyclerView.paddingLeft
        // Horizontal strips span the padded width and sit just below each child's bottom margin,
        // one per attached child.
        val right = recyclerView.measuredWidth - recyclerView.paddingRight
        // 获取所有的ChidView，并遍历他们
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {

            val child = recyclerView.getChildAt(i)
            val para = child.layoutParams as RecyclerView.LayoutParams
            // 计算divider的top
            val top = child.bottom + para.bottomMargin
            // 计算divider的bottom
            val bottom = top + mDivider!!.intrinsicHeight
            // 给divider指定一个大小
            mDivider.setBounds(left, top, right, bottom)
            // 绘制divider
            mDivider.draw(canvas)
        }
    }

    private fun getSpanCount(recyclerView: RecyclerView): Int {
        //列数
        var spanCount = -1
        val layoutManager = recyclerView.layoutManager

        // GridLayoutManager is a subclass of LinearLayoutManager, so a grid first gets 1 here and
        // is then overwritten below; any other manager leaves -1.
        if (layoutManager is LinearLayoutManager) {
            spanCount = 1
        }
        if (layoutManager is GridLayoutManager) {
            spanCount = layoutManager.spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            spanCount = layoutManager.spanCount
        }
        return spanCount
    }

    /**
     * 是否是最后一列
     */
    private fun isLastColumn(recyclerView: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = recyclerView.layoutManager
        // Example with spanCount 3: positions 2, 5 and 8 satisfy (pos + 1) % 3 == 0 and count as
        // the rightmost column.
        if (layoutManager is GridLayoutManager) {
            return (pos + 1) % spanCount == 0
        } else if (layoutManager is StaggeredGridLayoutManager) {
            if (layoutManager.orientation == StaggeredGridLayoutManager.VERTICAL) {
                //如果是最后一列，则不需要绘制右边
                return (pos + 1) % spanCount == 0
            } else {
                //如果是最后一列，则不需要绘制右边
                return pos >= childCount - childCount % spanCount
            }
        }
        return false
    }

    /**
     * 是否是最后一行
     */
    private fun isLastRow(recyclerView: RecyclerView, pos: Int, spanCount: Int, childCount: Int): Boolean {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // Example with spanCount 3 and childCount 7: 7 - 7 % 3 = 6, so only position 6 counts
            // as the last row.
            return pos >= childCount - childCount % spanCount
        } else if (layoutManager is StaggeredGridLayoutManager) {
            if (layoutManager.orientation == StaggeredGridLayoutManager.VERTICAL) {
                //如果是最后一行，则不需要绘制底部
                return pos >= childCount - childCount % spanCount
            } else {
                //如果是最后一行，则不需要绘制底部
                return (pos + 1) % spanCount == 0
            }
        }
        // Other layout managers get false here and in isLastColumn, so getItemOffsets gives them
        // both a right and a bottom gap.
        return false
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val spanCount = getSpanCount(parent)
        // The grid checks use the adapter's item count, or 0 with no adapter, while the linear
        // branch below compares against state.itemCount.
        val childCount = parent.adapter?.itemCount ?: 0
        var itemPosition = parent.getChildLayoutPosition(view)
        val layoutManager = parent.layoutManager
        // Every later item is measured as if the header were absent; for example, layout position
        // 4 becomes 3.
        if (hasHeader) {//有头部
            if (itemPosition == 0) {
                outRect.set(0, 0, 0, mDivider!!.intrinsicHeight)
                return
            } else {
                itemPosition -= 1
            }
        }

        if (layoutManager is LinearLayoutManager && layoutManager !is GridLayoutManager) {

            // Only a bottom gap is reserved here, whatever the orientation, and lastIsShow keeps
            // it on the final item.
            if (itemPosition == (state.itemCount - 1) && !lastIsShow) {// 最后一行不绘制分割线
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, 0, 0, mDivider!!.intrinsicHeight)
            }

        } else {
            // The last row is tested first, so a cell in both the last row and the last column
            // gets a right gap and no bottom gap.
            if (isLastRow(parent, itemPosition, spanCount, childCount)) {//如果是最后一行，则不需要绘制底部
                outRect.set(0, 0, mDivider!!.intrinsicWidth, 0)
            } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {//如果是最后一列，则不需要绘制右边
                outRect.set(0, 0, 0, mDivider!!.intrinsicHeight)
            } else {
                outRect.set(0, 0, mDivider!!.intrinsicWidth, mDivider.intrinsicHeight)
            }
        }
    }

    /**
     * This runs before the children are drawn, so the drawable paints beneath them, into the gaps
     * reserved by getItemOffsets.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val layoutManager = parent.layoutManager
        // 分为横向的和纵向的
        if (layoutManager is LinearLayoutManager && layoutManager !is GridLayoutManager) {
            // 判断是横向还是纵向
            val orientation = layoutManager.orientation
            if (orientation == LinearLayoutManager.VERTICAL) {
                drawVertical(c, parent)
            } else {
                drawHorizontal(c, parent)
            }
        } else {
            // Both strips are drawn for every attached child, whatever the edge checks in
            // getItemOffsets decided.
            drawHorizontal(c,parent)
            drawVertical(c, parent)
        }
    }
}//hasHeader 有没有头部
