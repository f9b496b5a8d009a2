package com.welvizo.lollipopmr.acommon.view.swipecard

import android.content.Context

/**
 * The look of the card stack, shared by OverLayCardLayoutManager and TanTanCallback.
 */
object CardConfig {
    /**
     * Cards laid out at once. The lowest one sits exactly behind the one above it, so that a card
     * is already in place when the top card leaves.
     */
    const val MAX_SHOW_COUNT = 4

    /** How much smaller each card is than the one above it. */
    const val SCALE_GAP = 0.05f

    /** How far each card sits below the one above it, in pixels; set by initConfig. */
    var TRANS_Y_GAP = 0

    /**
     * Reads the pixel sizes from the screen density. Without a context they stay as they are.
     */
    fun initConfig(context: Context?) {
        context ?: return
        TRANS_Y_GAP = (15 * context.resources.displayMetrics.density).toInt()
    }

    /**
     * The resting level of a card level cards below the top one: the lowest card rests at the
     * level of the one above it.
     */
    internal fun restLevel(level: Int): Int = minOf(level, MAX_SHOW_COUNT - 2)
}
