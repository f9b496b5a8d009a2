package com.welvizo.lollipopmr.dynamic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.dynamic.adapter.HotAndFollowAdapter
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    private fun openHot(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabDynamic).performClick()
        return main
    }

    @Test
    fun c1_hotFeedLoadsRefreshesAndLoadsMore() {
        for (i in 1..12) w.textPost("post $i")
        val main = openHot()
        waitUntil { (main.findViewById<RecyclerView>(R.id.hot_recycleview)?.adapter?.itemCount ?: 0) == 10 }
        val list = main.findViewById<RecyclerView>(R.id.hot_recycleview)
        val adapter = list.adapter as HotAndFollowAdapter
        assertEquals("post 12", adapter.getItemData(0)!!.content)

        val layout = main.findViewById<SmartRefreshLayout>(R.id.mHotSmartRefreshLayout)
        pull(layout, refresh = false)
        waitUntil { adapter.itemCount == 12 }
        assertEquals("post 1", adapter.getItemData(11)!!.content)

        w.textPost("post 13")
        pull(layout, refresh = true)
        waitUntil { adapter.getItemData(0)!!.content == "post 13" }
        assertEquals(10, adapter.itemCount)
    }
}
