/*
 * A pull-to-refresh header for SmartRefreshLayout that inflates its own layout and updates its
 * label text on state changes. Every other RefreshHeader callback is empty, so there is no
 * progress or finish animation. Each state change looks up the label by id.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.welvizo.lollipopmr.R
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

class SmartRefreshHeadView(context: Context) : RelativeLayout(context), RefreshHeader {
    init {
        LayoutInflater.from(context).inflate(R.layout.refresh_head_layout, this)
    }

    override fun setPrimaryColors(vararg colors: Int) {

    }

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {

    }

    override fun getView(): View = this

    /**
     * 0 is the delay in milliseconds before the header closes, so it closes right after refreshing
     * ends.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return 0
    }

    override fun isSupportHorizontalDrag() = false

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {

    }

    /**
     * Translate moves the header along with the content as it is pulled down.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Only the pull-down, release-to-refresh and refreshing states set the label; others, such
        // as the finished state, leave the last text shown.
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                findViewById<TextView>(R.id.mRefreshHeadText).text = "下拉刷新"
            }
            RefreshState.ReleaseToRefresh -> {
                findViewById<TextView>(R.id.mRefreshHeadText).text = "释放刷新"
            }
            RefreshState.Refreshing -> {
                findViewById<TextView>(R.id.mRefreshHeadText).text = "正在刷新"
            }
        }
    }
}
