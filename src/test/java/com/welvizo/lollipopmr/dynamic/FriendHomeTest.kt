/*
 * Tests the friend home page, opened directly with the user_id extra against a fresh server for
 * each test. shown reports that the header has loaded, using the nickname the world gives the
 * friend.
 */
package com.welvizo.lollipopmr.dynamic

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendHomeTest {
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    private fun open(num: String): FriendHomeIndexActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FriendHomeIndexActivity::class.java).putExtra("user_id", num)
        return Robolectric.buildActivity(FriendHomeIndexActivity::class.java, intent).setup().get()
    }

    private fun shown(a: FriendHomeIndexActivity) = a.findViewById<TextView>(R.id.mItemFriendHomeHeadNickName).text.toString() == "friend"

    @Test
    fun c8_friendHomeShowsProfileAndPostsAndLikesAndBlacklists() {
        w.textPost("my day")
        val a = open(w.friend.lollipopNum)
        waitUntil { shown(a) && (a.findViewById<RecyclerView>(R.id.mFriendHomeIndexRecyclerView).adapter?.itemCount ?: 0) > 0 }
        assertEquals("ID：${w.friend.lollipopNum}", a.findViewById<TextView>(R.id.mItemFriendHomeHeadId).text.toString())
        // Opening the page records the friend in my visit history on the server.
        waitUntil { w.server.store().history(w.me).contains(w.friend) }

        val like = a.findViewById<TextView>(R.id.mItemFriendHomeHeadLikeBtn)
        like.performClick()
        // The button's text flips on each tap, and the store's like relation follows the first
        // tap.
        waitUntil { like.text.toString() == "不喜欢" }
        assertTrue(w.server.store().likes(w.me, w.friend))
        like.performClick()
        waitUntil { like.text.toString() == "喜欢" }

        // Blacklisting takes three taps, each on the latest dialog: the report menu, its blacklist
        // item, then the confirmation's agree button.
        a.findViewById<View>(R.id.mToolBarReportImage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mDialogBlackList).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.agree).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已成功拉黑" }
        assertTrue(w.server.store().blacklisted(w.me, w.friend))
    }

    @Test
    fun superLikeWithoutVipOffersVipInsteadOfCalling() {
        val a = open(w.friend.lollipopNum)
        waitUntil { shown(a) }
        // Without VIP the tap shows LikesUnPayDialog at once, so no wait is needed.
        a.findViewById<View>(R.id.mItemFriendHomeHeadSuperLike).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is LikesUnPayDialog)
    }

    @Test
    fun aHomePageWithoutUserCloses() {
        // An empty user id makes the activity finish during setup and show a toast, so both are
        // checked at once.
        val a = open("")
        assertTrue(a.isFinishing)
        assertEquals("信息异常", ShadowToast.getTextOfLatestToast())
    }
}
