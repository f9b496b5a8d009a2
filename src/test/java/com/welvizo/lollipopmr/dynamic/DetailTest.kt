/*
 * Drives the post detail screen under Robolectric against a local server that each test starts in
 * setUp and stops in tearDown. Comments are seeded as the friend over comment/save, and then the
 * activity is opened on the post id. Rows are found by laying the comment list out on a tall
 * surface and matching their text. Clicks act as the user's taps, and waitUntil polls the views or
 * the server's store until the app's asynchronous requests show their effect.
 */
package com.welvizo.lollipopmr.dynamic

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.dynamic.activity.HotAndFollowInformationActivity
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * A fresh world for each test, so posts, comments and users never carry over from one test to
     * the next.
     */
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    /**
     * setup() runs create, start and resume, and visible() attaches the window so that rows can be
     * measured and clicked.
     */
    private fun open(postId: Int): HotAndFollowInformationActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), HotAndFollowInformationActivity::class.java)
            .putExtra("detail_id", postId).putExtra("show_discuss", true)
        return Robolectric.buildActivity(HotAndFollowInformationActivity::class.java, intent).setup().visible().get()
    }

    /**
     * A negative parent makes a top-level comment (type 1). Any other value makes a reply (type 2)
     * to that comment id, sent with the friend's lollipopNum. For example, comment(post, "reply
     * 1", 7) posts type 2 with commentId 7. Returns the id the server assigns.
     */
    private fun comment(postId: Int, content: String, parent: Int = -1): Int =
        w.call("comment/save", w.friendToken, "userPublishId" to postId, "content" to content,
            "type" to (if (parent < 0) 1 else 2), "commentId" to parent, "lollipopNum" to (if (parent < 0) "" else w.friend.lollipopNum))
            .getAsJsonObject("data").get("commentId").asInt

    /** The row of the comment list whose text view shows the text. */
    private fun row(a: HotAndFollowInformationActivity, text: String): View? {
        val list = a.findViewById<RecyclerView>(R.id.recycle_details)
        // An exact 1080 by 20000 size makes the list bind and attach many rows at once, so a row
        // far down is a child here; with a small size it would look absent.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        for (i in 0 until list.childCount) {
            val v = list.getChildAt(i)
            // Comment rows carry their text in tv_discuss_content and the load-more row in
            // tv_information_more. A row with neither yields null and never matches.
            val t = v.findViewById<TextView>(R.id.tv_discuss_content) ?: v.findViewById(R.id.tv_information_more)
            if (t?.text?.toString() == text) return v
        }
        return null
    }

    private fun send(a: HotAndFollowInformationActivity, text: String) {
        a.findViewById<EditText>(R.id.et_mess_discuss).setText(text)
        a.findViewById<View>(R.id.submit_discuss).performClick()
    }

    @Test
    fun c4_commentReplyLikeAndExpandReplies() {
        val post = w.textPost("hello")
        val top = comment(post, "first")
        for (i in 1..3) comment(post, "reply $i", top)
        val a = open(post)
        waitUntil { row(a, "加载更多") != null }
        // The footer row is drawn, but reply 3 is not yet shown, so only part of the three replies
        // is listed before the footer is tapped.
        assertTrue(row(a, "reply 3") == null)

        send(a, "nice")
        waitUntil { row(a, "nice") != null }
        // The stored comment's author must be me, which shows the app sent it with my token.
        assertEquals(w.me.lollipopNum, w.server.store().comments().single { it.content == "nice" }.user.lollipopNum)

        row(a, "first")!!.findViewById<View>(R.id.img_discuss_like).performClick()
        waitUntil { w.server.store().comments().single { it.id == top }.likers.contains(w.me.id) }

        row(a, "加载更多")!!.findViewById<View>(R.id.tv_information_more).performClick()
        waitUntil { row(a, "reply 3") != null }

        // Tapping a comment row turns the input into a reply to that comment's author, whose name
        // DynamicWorld sets. The next send must store a reply whose parentId is top.
        row(a, "first")!!.findViewById<View>(R.id.rl_item_discuss).performClick()
        assertEquals("回复:friend", a.findViewById<EditText>(R.id.et_mess_discuss).hint.toString())
        send(a, "me too")
        waitUntil { w.server.store().comments().any { it.content == "me too" } }
        assertEquals(top, w.server.store().comments().single { it.content == "me too" }.parentId)
    }

    @Test
    fun likingAReplyLikesThatReply() {
        val post = w.textPost("hello")
        val top = comment(post, "first")
        val reply = comment(post, "reply 1", top)
        val a = open(post)
        waitUntil { row(a, "reply 1") != null }
        row(a, "reply 1")!!.findViewById<View>(R.id.img_discuss_like).performClick()
        waitUntil { w.server.store().comments().single { it.id == reply }.likers.contains(w.me.id) }
        // Only the reply's likers may change; top's must stay empty, so a like on a nested row
        // must not go to its parent.
        assertTrue(w.server.store().comments().single { it.id == top }.likers.isEmpty())
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val post = w.textPost("hello")
        val a = open(post)
        waitUntil { a.findViewById<TextView>(R.id.tv_dynamic_top_content)?.text?.toString() == "hello" }
        // Whitespace-only text must bring up the toast, and the store must hold no comment.
        send(a, "  ")
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(w.server.store().comments().isEmpty())
    }

    @Test
    fun aLoadMoreThatFailsClosesItsFooter() {
        val post = w.textPost("hello")
        comment(post, "first")
        val a = open(post)
        waitUntil { row(a, "first") != null }
        // Stopping the server after the first page is drawn makes the next load-more request fail.
        w.stop()
        // a finger pulls the comments up past their end
        val layout = a.findViewById<SmartRefreshLayout>(R.id.information_smartRefreshLayout)
        val down = SystemClock.uptimeMillis()
        // Every event shares the down time, so the layout reads them as one gesture, and each
        // event is recycled after dispatch. The moves go from 40 to 400 pixels up in ten steps,
        // and the up ends at 400.
        fun touch(action: Int, dy: Float) = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, layout.width / 2f, layout.height / 2f + dy, 0)
            .also { layout.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, -40f * i)
        touch(MotionEvent.ACTION_UP, -400f)
        waitUntil { a.findViewById<TextView>(R.id.mLoadMoreHeadText).text.toString() == "正在加载" }
        // the page can't be had: the footer closes, and the list is back in place
        waitUntil { a.findViewById<View>(R.id.recycle_details).translationY == 0f }
    }

    @Test
    fun aMissingPostClosesTheDetail() {
        // A fresh server has no post 9999, so the activity must finish itself.
        val a = open(9999)
        waitUntil { a.isFinishing }
    }
}
