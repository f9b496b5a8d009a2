/*
 * Maps AppBarLayout scroll offsets to EXPANDED, COLLAPSED or IDLE, and calls onStateChanged only
 * when that state changes rather than on every offset.
 */
package com.welvizo.lollipopmr.dynamic.listener

import com.google.android.material.appbar.AppBarLayout

/**
 * @Description Appbar状态改变监听
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    /**
     * Starts as IDLE, so a first mid-range offset reports nothing.
     */
    private var mCurrentState = State.IDLE

    abstract fun onStateChanged(layout: AppBarLayout?, state: State?)

    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }

    override fun onOffsetChanged(layout: AppBarLayout?, offset: Int) {
        when {
            offset == 0 -> {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(layout, State.EXPANDED)
                }
                mCurrentState = State.EXPANDED
            }
            // With a null layout the range is 0, so every nonzero offset counts as collapsed.
            Math.abs(offset) >= (layout?.totalScrollRange ?: 0) -> {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(layout, State.COLLAPSED)
                }
                mCurrentState = State.COLLAPSED
            }
            else -> {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(layout, State.IDLE)
                }
                mCurrentState = State.IDLE
            }
        }
    }
}
