/*
 * A load-more footer for SmartRefreshLayout that inflates its own layout and reacts only to state
 * changes, swapping its label text. All other RefreshFooter callbacks are empty, so drag progress
 * and release are not animated here. The footer never reports support for the no-more-data state.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvizo.lollipopmr.R
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class SmartRefreshFooterView(context: Context) : RelativeLayout(context), RefreshFooter {
    init {
        LayoutInflater.from(context).inflate(R.layout.loadmore_footer_layout, this)
    }

    /**
     * Returning false means the footer does not take on the no-more-data state, so its label never
     * changes for it.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        return false
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun isSupportHorizontalDrag() = false

    /**
     * Returns 0, the delay in milliseconds before the footer closes, so it closes as soon as
     * loading finishes.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = 0

    override fun getView(): View = this

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    /**
     * Translate makes the footer move together with the content instead of staying fixed.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Only the pull-up, loading and release-to-load states change the label; any other state
        // leaves the last text in place.
        when (newState) {
            RefreshState.PullUpToLoad -> {
                findViewById<TextView>(R.id.mLoadMoreHeadText).text = "上拉加载更多"
            }
            RefreshState.Loading -> {
                findViewById<TextView>(R.id.mLoadMoreHeadText).text = "正在加载"
            }
            RefreshState.ReleaseToLoad -> {
                findViewById<TextView>(R.id.mLoadMoreHeadText).text = "释放加载更多"
            }
        }
    }
}
