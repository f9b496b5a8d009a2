/*
 * Exercises the main screen's feeds under Robolectric against a fresh local server for each test:
 * the hot feed, the follow feed, a topic page, card taps, ad rows and page statistics. openHot
 * switches to the dynamic tab, and each test then polls a RecyclerView's adapter until the
 * server's answers arrive. Paging is driven through pull, which calls the SmartRefreshLayout's
 * listener as a drag would. A load-more appends the next page, and a refresh replaces the list
 * with the first page. The assertions show pages of ten posts, newest first.
 */
package com.welvizo.lollipopmr.dynamic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.dynamic.adapter.HotAndFollowAdapter
import com.welvizo.lollipopmr.acommon.dialog.ShareDynamicItemDialog
import com.welvizo.lollipopmr.dynamic.activity.HotAndFollowInformationActivity
import com.welvizo.lollipopmr.dynamic.activity.PinchImageViewActivity
import com.welvizo.lollipopmr.dynamic.activity.TopicOfConversationActivity
import com.welvizo.lollipopmr.waitUntil
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    /**
     * Only creates the activity and switches tabs; the feed loads asynchronously, so callers wait
     * on the adapter.
     */
    private fun openHot(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabDynamic).performClick()
        return main
    }

    /**
     * Twelve posts give a first page of ten starting at post 12, and load-more appends the last
     * two, ending at post 1. A refresh after post 13 drops back to one page of ten headed by the
     * new post.
     */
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

    @Test
    fun c2_followFeedShowsThePostsOfPeopleILike() {
        val other = w.server.store().createUser("13800000003", "")
        w.textPost("not liked", w.server.store().issueToken(other))
        for (i in 1..11) w.textPost("liked $i")
        w.call("enjoy/save/v2", w.meToken, "status" to 1, "lollipopNum" to w.friend.lollipopNum)
        val main = openHot()
        withText(main.window.decorView, "我喜欢")!!.performClick()
        waitUntil { (main.findViewById<RecyclerView>(R.id.follow_recycleview)?.adapter?.itemCount ?: 0) == 10 }
        val adapter = main.findViewById<RecyclerView>(R.id.follow_recycleview).adapter as HotAndFollowAdapter
        assertEquals("liked 11", adapter.getItemData(0)!!.content)

        val layout = main.findViewById<SmartRefreshLayout>(R.id.mFollowSmartRefreshLayout)
        pull(layout, refresh = false)
        waitUntil { adapter.itemCount == 11 }
        assertEquals("liked 1", adapter.getItemData(10)!!.content)

        w.textPost("liked 12")
        pull(layout, refresh = true)
        waitUntil { adapter.getItemData(0)!!.content == "liked 12" }
        assertEquals(10, adapter.itemCount)
    }

    @Test
    fun c1_theHotFeedPageIsOpenAgainWhenTheAppComesBack() {
        w.textPost("hello")
        // The controller is kept so that the test can walk the activity through pause, stop,
        // restart and resume itself.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        c.get().findViewById<View>(R.id.mMainTabDynamic).performClick()
        firstCard(c.get())
        // The hot feed's page events (mr3) in the order they were sent: 0 opened, 1 closed.
        fun actions() = w.server.store().statBatches().flatMap { it.items }.map { JsonParser.parseString(it.reportData).asJsonObject }
            .filter { it["pagecode"].asString == "mr3" && it["report_type"].asInt == 0 }.map { it["actiontype"].asInt }
        // The hot feed must first report itself opened. Leaving and returning must then add a
        // closed event followed by an opened one.
        waitUntil { actions().lastOrNull() == 0 }
        c.pause().stop()
        c.restart().resume()
        waitUntil { actions().takeLast(2) == listOf(1, 0) }
    }

    @Test
    fun c2_aFollowFeedThatARefreshEmptiesShowsNoPosts() {
        val post = w.textPost("soon deleted")
        w.call("enjoy/save/v2", w.meToken, "status" to 1, "lollipopNum" to w.friend.lollipopNum)
        val main = openHot()
        withText(main.window.decorView, "我喜欢")!!.performClick()
        waitUntil { (main.findViewById<RecyclerView>(R.id.follow_recycleview)?.adapter?.itemCount ?: 0) == 1 }
        val list = main.findViewById<RecyclerView>(R.id.follow_recycleview)
        w.call("publish/del", w.friendToken, "userPublishId" to post)
        pull(main.findViewById(R.id.mFollowSmartRefreshLayout), refresh = true)
        // isLayoutRequested being false means the layout has run, so childCount reflects the empty
        // adapter left after the only followed post was deleted.
        waitUntil { list.adapter!!.itemCount == 0 && !list.isLayoutRequested }
        assertEquals(0, list.childCount)
    }

    @Test
    fun aFailedRefreshKeepsThePagesShownAndTheNextLoadMoreGoesOnFromThem() {
        for (i in 1..25) w.textPost("post $i")
        val main = openHot()
        waitUntil { (main.findViewById<RecyclerView>(R.id.hot_recycleview)?.adapter?.itemCount ?: 0) == 10 }
        val adapter = main.findViewById<RecyclerView>(R.id.hot_recycleview).adapter as HotAndFollowAdapter
        val layout = main.findViewById<SmartRefreshLayout>(R.id.mHotSmartRefreshLayout)
        pull(layout, refresh = false)
        waitUntil { adapter.itemCount == 20 }
        // the network is gone while the user refreshes
        w.stop()
        // The netWork log growing shows that the failed refresh was handled, and the twenty rows
        // loaded before must stay.
        val errors = ShadowLog.getLogsForTag("netWork").size
        pull(layout, refresh = true)
        waitUntil { ShadowLog.getLogsForTag("netWork").size > errors }
        assertEquals(20, adapter.itemCount)
        // back again, with the same posts: the next load-more brings the third page
        w = DynamicWorld()
        for (i in 1..25) w.textPost("post $i")
        pull(layout, refresh = false)
        waitUntil { adapter.itemCount > 20 }
        // The list reads post 25 down to post 1 only if the failed refresh left the page count at
        // two, so that load-more fetched page three (posts 5 to 1).
        assertEquals((25 downTo 1).map { "post $it" }, (0 until adapter.itemCount).map { adapter.getItemData(it)!!.content })
    }

    @Test
    fun aCardWithoutTextShowsNoAllLabelLeftFromALongerTextBefore() {
        w.textPost("first line\nsecond line\nthird line\nfourth line")
        val main = openHot()
        // A lambda, so that each call looks the list up anew.
        val list = { main.findViewById<RecyclerView>(R.id.hot_recycleview) }
        fun allLabel() = list()?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.tv_all)?.visibility
        waitUntil { allLabel() == View.VISIBLE }
        // An image post with empty text becomes the newest post. After the refresh, row 0 may be
        // bound in the holder that showed the long text, and its tv_all label must then be gone.
        w.imagePost("", 1)
        pull(main.findViewById(R.id.mHotSmartRefreshLayout), refresh = true)
        waitUntil { (list().adapter as HotAndFollowAdapter).getItemData(0)!!.type == 1 }
        waitUntil { allLabel() == View.GONE }
    }

    @Test
    fun aLateAdIsNotDrawnIntoTheAdRowThatTookItsRow() {
        // With the store's feed ad turned on, ten posts come back as twelve rows and fifteen as
        // eighteen; the extra rows are ads.
        w.server.store().feedAd().addProperty("conf", 1)
        for (i in 1..15) w.textPost("post $i")
        val main = openHot()
        waitUntil { (main.findViewById<RecyclerView>(R.id.hot_recycleview)?.adapter?.itemCount ?: 0) == 12 }
        val list = main.findViewById<RecyclerView>(R.id.hot_recycleview)
        val adapter = list.adapter as HotAndFollowAdapter
        // the second page's ad row has a slot that nothing fills: it keeps the server's own text
        w.server.store().feedAd().getAsJsonObject("adData").addProperty("slot_id", "nofill_feed")
        pull(main.findViewById(R.id.mHotSmartRefreshLayout), refresh = false)
        waitUntil { adapter.itemCount == 18 }
        // a quick fling: row 11's ad is asked for, its row leaves, and row 17 takes its holder, all
        // before the answer arrives
        list.setItemViewCacheSize(0)
        fun showAt(position: Int) {
            list.scrollToPosition(position)
            // A list 400 pixels high keeps only a few rows attached. Scrolling to row 0 detaches
            // row 11, and scrolling to row 17 rebinds its holder.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 400)
        }
        showAt(11)
        val holder = list.findViewHolderForAdapterPosition(11)!!
        showAt(0)
        showAt(17)
        assertTrue(holder === list.findViewHolderForAdapterPosition(17))
        // Row 11's late ad answer fills its data. Idling the main looper runs the UI work that
        // answer posted, and the holder, now row 17, must still show the unfilled slot's text.
        waitUntil { adapter.getItemData(11)!!.adData!!.adSourceData != null }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("推广", holder.itemView.findViewById<TextView>(R.id.mItemDynamicAdTitle).text.toString())
    }

    private fun firstCard(main: MainActivity): View {
        // Waits for at least one item, then lays the list out tall and returns its first row.
        waitUntil { (main.findViewById<RecyclerView>(R.id.hot_recycleview)?.adapter?.itemCount ?: 0) > 0 }
        return rows(main.findViewById(R.id.hot_recycleview))[0]
    }

    @Test
    fun c3_likeUnlikeAndShareFromACard() {
        val post = w.textPost("hello")
        val main = openHot()
        val card = firstCard(main)
        val count = card.findViewById<TextView>(R.id.tv_dynamic_hot_like)
        card.findViewById<View>(R.id.ll_dynamic_hot_like).performClick()
        // Rows are looked up again after each tap, since a rebind may replace the views held in
        // card. The count shows 1 and, after a second tap, goes back to its label text.
        waitUntil { rows(main.findViewById(R.id.hot_recycleview))[0].findViewById<TextView>(R.id.tv_dynamic_hot_like).text.toString() == "1" }
        assertTrue(w.server.store().post(post).givers.contains(w.me.id))
        rows(main.findViewById(R.id.hot_recycleview))[0].findViewById<View>(R.id.ll_dynamic_hot_like).performClick()
        waitUntil { rows(main.findViewById(R.id.hot_recycleview))[0].findViewById<TextView>(R.id.tv_dynamic_hot_like).text.toString() == "点赞" }
        assertTrue(w.server.store().post(post).givers.isEmpty())

        rows(main.findViewById(R.id.hot_recycleview))[0].findViewById<View>(R.id.ll_dynamic_hot_relay).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is ShareDynamicItemDialog }
        // Opening the share dialog is enough to count one share on the server.
        assertEquals(1, w.server.store().post(post).shareNum)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_qq).performClick()
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun c3_sharingAPostWhosePictureFailsToLoad() {
        // The picture URL points at a path the server has no file for, so loading the thumbnail
        // fails.
        val broken = mapOf("imgUrl" to w.server.baseUrl() + "/upload/missing.jpg", "width" to 40, "height" to 30, "type" to 1)
        w.call("publish/save/v2", w.friendToken, "type" to 1, "content" to "broken", "imgUrl" to Gson().toJson(listOf(broken)))
        val uncaught = Collections.synchronizedList(mutableListOf<Throwable>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught exceptions on any thread are collected instead of ending the run; the former
        // handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            val card = firstCard(openHot())
            // Threads are listed before the share tap, so only the threads started by that tap are
            // kept as loaders.
            val before = Thread.getAllStackTraces().keys
            card.findViewById<View>(R.id.ll_dynamic_hot_relay).performClick()
            waitUntil { ShadowDialog.getLatestDialog() is ShareDynamicItemDialog }
            // The dialog loads the thumbnail on a thread of its own (a plain Thread-N).
            val loaders = Thread.getAllStackTraces().keys.filter { it !in before && it.name.matches(Regex("Thread-\\d+")) }
            // Waiting for the loaders to end means any exception has been thrown and collected
            // before the list is checked.
            waitUntil { loaders.none { it.isAlive } }
            assertEquals(listOf<Throwable>(), uncaught.toList())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun aCardsTapsLeadToDetailFriendTopicViewerAndVideo() {
        val topic = w.topic("sun")
        w.imagePost("pics", 1, topicIds = "$topic")
        val main = openHot()
        val card = firstCard(main)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each call takes the next started activity's intent in order, so each tap's assertion
        // consumes its own intent.
        fun next() = app.nextStartedActivity
        card.findViewById<View>(R.id.tv_dynamic_content).performClick()
        assertEquals(HotAndFollowInformationActivity::class.java.name, next().component!!.className)
        card.findViewById<View>(R.id.mItemDynamicAvatar).performClick()
        assertEquals(w.friend.lollipopNum, next().getStringExtra("user_id"))
        withText(card, "#sun")!!.performClick()
        assertEquals(topic, next().getIntExtra("topic_conversation_id", 0))
        card.findViewById<View>(R.id.rl_image).performClick()
        assertEquals(PinchImageViewActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun c7_topicPageShowsItsPostsAndLoadsMore() {
        val topic = w.topic("sun")
        w.textPost("no topic")
        for (i in 1..11) w.textPost("sunny $i", topicIds = "$topic")
        // The newest post, sunny 11, carries the topic, so the first card has the label.
        withText(firstCard(openHot()), "#sun")!!.performClick()
        // Robolectric records started activities but does not launch them, so the test builds the
        // topic page from the intent that the tap produced.
        val a = Robolectric.buildActivity(TopicOfConversationActivity::class.java, started(TopicOfConversationActivity::class.java)).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.TopicConversation_recycleview)
        waitUntil { (list.adapter?.itemCount ?: 0) == 10 }
        assertTrue(withText(rows(list)[0], "sunny 11") != null && withText(rows(list)[0], "#sun") != null)
        pull(a.findViewById(R.id.mTopicConversationRefreshLayout), refresh = false)
        // The first page holds ten of the eleven tagged posts, and the untagged post never
        // appears. Load-more brings sunny 1 last.
        waitUntil { list.adapter!!.itemCount == 11 }
        assertTrue(withText(rows(list)[10], "sunny 1") != null)
    }
}
