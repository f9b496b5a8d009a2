package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView that reports start and pause, and that can be given the size it takes on screen.
 */
class CustomVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    interface PlayPauseListener {
        fun onPause()
        fun onPlay()
    }

    private var mPlayPauseListener: PlayPauseListener? = null
    private var mMeasureWidth = 0
    private var mMeasureHeight = 0

    fun setPlayPauseListener(listener: PlayPauseListener) {
        mPlayPauseListener = listener
    }

    /**
     * The size in pixels the view takes from the next layout on, e.g. the video's size fitted to the
     * screen. Until it is set, VideoView measures itself.
     */
    fun setMeasure(width: Int, height: Int) {
        mMeasureWidth = width
        mMeasureHeight = height
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mMeasureWidth > 0 && mMeasureHeight > 0) {
            setMeasuredDimension(mMeasureWidth, mMeasureHeight)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun start() {
        super.start()
        mPlayPauseListener?.onPlay()
    }

    override fun pause() {
        super.pause()
        mPlayPauseListener?.onPause()
    }
}
