/*
 * Checks with Robolectric that the video view measures to exactly the width and height its
 * parent's measure specs give, and to zero by zero when both specs are UNSPECIFIED with size 0.
 * The same view is measured twice, so the second result must not carry anything over from the
 * first.
 */
package com.talnobex

import android.view.View.MeasureSpec
import org.robolectric.RuntimeEnvironment
import com.talnobex.utils.CustomVideoView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G10: the video view takes the size its parent gives, whatever the video's aspect. */
@RunWith(RobolectricTestRunner::class)
class CustomVideoViewTest {
    @Test
    fun g10_measuresToTheParentsSpecAndToNothingWhenUnspecified() {
        val view = CustomVideoView(RuntimeEnvironment.getApplication())
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST))
        assertEquals(300 to 200, view.measuredWidth to view.measuredHeight)
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(0 to 0, view.measuredWidth to view.measuredHeight)
    }
}
