/*
 * These Robolectric tests cover the home card stack against a local AppServer: swiping, liking,
 * passing, super-liking and the browse-limit share dialog. Each test seeds users and logs in, then
 * builds MainActivity through home(), which waits for the first cards. It then swipes the top card
 * with swipeTop or drag. Results are checked in the Store (passes, likes, friendships, super-like
 * flags) and in recorded started activities, dialogs and toasts. The refetch tests rely on the app
 * counting the cards left before the swiped one is removed.
 */
package com.welvizo.lollipopmr.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.WECHAT
import com.welvizo.lollipopmr.installWeChat
import com.welvizo.lollipopmr.message.activity.ChatActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.widget.TextView
import com.welvizo.lollipopmr.Outcome
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.welvizo.lollipopmr.acommon.dialog.HomeBrowseLimitShareDialog
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull

/** B2 (swipe cards with refetch), B3 (like / pass, mutual like → chat), B4 (super-like), B8 (browse-limit share). */
@RunWith(RobolectricTestRunner::class)
class HomeSwipeTest {
    private lateinit var server: AppServer

    @Before
    fun start() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        grantAll()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun home(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rv = main.findViewById<RecyclerView>(R.id.mHomeRecyclerView)
        // Returns only after the first batch of cards has arrived.
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        return rv
    }

    @Test
    fun b2_cardsAreShownAndRefetchedWhenFewAreLeft() {
        val me = person(server, "me")
        val others = (1..12).map { person(server, "p$it") }
        loginAs(server, me)
        val rv = home()
        // Twelve other users, but one fetch brings ten cards.
        assertEquals(10, rv.adapter!!.itemCount)
        // the check runs before the swiped card leaves: the 7th swipe sees 4 cards and fetches the last 2
        repeat(6) { swipeTop(rv, right = false) }
        waitUntil { others.count { server.store().passed(me, it) } == 6 }
        swipeTop(rv, right = false)
        // Worked numbers: 10 − 6 = 4 cards remain when the seventh swipe checks, the fetch adds
        // the last 2 of 12, and the swiped card leaves: 4 + 2 − 1 = 5.
        waitUntil { rv.adapter!!.itemCount == 5 }
        waitUntil { others.count { server.store().passed(me, it) } == 7 }
    }

    @Test
    fun b2_b3_aSwipePastAFetchPassesTheTopCardAndTakesItOff() {
        val me = person(server, "me")
        val others = (1..12).map { person(server, "p$it") }
        loginAs(server, me)
        val rv = home()
        repeat(6) { drag(rv, right = false) }
        // the 7th fetches p2 and p1 under the cards left; the server holds the answer until those are laid out
        synchronized(server.store()) {
            drag(rv, right = false)
            // The stack must be laid out while the server is held.
            waitUntil { rv.childCount == 3 }
        }
        // The same count as in the plain swipe test: 4 + 2 − 1 = 5.
        waitUntil { rv.adapter!!.itemCount == 5 }
        drag(rv, right = false)
        waitUntil { others.count { server.store().passed(me, it) } == 8 }
        // Eight passes cover p5 to p12 exactly, so the eighth drag passed the top card and not a
        // freshly fetched one.
        assertEquals(others.drop(4), others.filter { server.store().passed(me, it) })
        // The top card is the last child, and after the eighth pass it shows p4.
        waitUntil { rv.getChildAt(rv.childCount - 1).findViewById<TextView>(R.id.mItemHomeName).text == "p4" }
    }

    /**
     * Consumes the next started activity, so each call reads a new one.
     */
    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun b3_likeOnSomeoneWhoLikedMeOpensTheMutualDialogAndThenChat() {
        val me = person(server, "me")
        val a = person(server, "Anna")
        // Anna already likes me, so my right swipe makes us friends and opens the mutual dialog.
        like(server, a, me)
        loginAs(server, me)
        val rv = home()
        swipeTop(rv, right = true)
        waitUntil { server.store().friends(me, a) }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("你和Anna相互喜欢了对方", dialog.findViewById<TextView>(R.id.tv_mutual_title).text.toString())
        // The send button on the mutual dialog starts a chat with Anna.
        dialog.findViewById<View>(R.id.tv_mutual_like_send).performClick()
        val chat = started()
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(a.lollipopNum, chat.getStringExtra("target_user_id"))
    }

    @Test
    fun b3_passingTheLastCardTakesItOffTheStack() {
        val me = person(server, "me")
        val a = person(server, "Anna")
        loginAs(server, me)
        val rv = home()
        swipeTop(rv, right = false)
        // The only card leaves the adapter at once, while the pass reaches the server later.
        assertEquals(0, rv.adapter!!.itemCount)
        waitUntil { server.store().passed(me, a) }
    }

    private fun superLikeTop(rv: RecyclerView) {
        swipeLayout(rv)
        // The top card is the adapter's last position.
        rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.mItemHomeSuperLike).performClick()
    }

    @Test
    fun b4_superLikeAsVipOpensChat() {
        val me = person(server, "me")
        val a = person(server, "Anna")
        loginAs(server, me, vip = true)
        superLikeTop(home())
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(a.lollipopNum, started().getStringExtra("target_user_id"))
        // The like is stored with its super-like flag set.
        assertTrue(server.store().like(me, a)!!.superLike)
    }

    @Test
    fun b4_superLikeWithoutVipShowsTheVipDialog() {
        val me = person(server, "me")
        val a = person(server, "Anna")
        loginAs(server, me)
        superLikeTop(home())
        assertTrue(ShadowDialog.getLatestDialog() is LikesUnPayDialog)
        // Without VIP no like is stored at all.
        assertNull(server.store().like(me, a))
    }

    @Test
    fun b4_superLikesUsedUpAreToldAndOpenNoChat() {
        val me = person(server, "me")
        person(server, "Anna")
        // With zero super likes a day, even the first one is refused.
        server.store().superLikesPerDay = 0
        loginAs(server, me, vip = true)
        superLikeTop(home())
        waitUntil { ShadowToast.getTextOfLatestToast() == "超级聊天次数已经用完咯~" }
        // After the refusal no chat is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
    }

    /** Me logged in, with a browse limit of one a day that a pass on Bea has used; answers me and Anna, the next card. */
    private fun browseLimitUsed(): Pair<Store.User, Store.User> {
        val me = person(server, "me")
        val a = person(server, "Anna")
        val b = person(server, "Bea")
        server.store().browseLimitPerDay = 1
        loginAs(server, me)
        // The share config must be loaded before the limit dialog can offer sharing.
        RegisterMethods.instance.getSystemConf()
        waitUntil { Config.instance.homeShareConf != null }
        val o = Outcome<ResponseStatusData>()
        // Uses up the limit of one before the home screen opens, so the first swipe on Anna hits
        // the limit.
        HomeMethods.instance.setUserHomeLike(2, b.lollipopNum, o)
        waitUntil { o.done }
        return me to a
    }

    @Test
    fun b8_browseLimitCardIsKeptAndOffersShareWhichQqAnswersWithAnError() {
        val (me, a) = browseLimitUsed()
        val rv = home()
        swipeTop(rv, right = true)
        // The card stays on the stack, and no like on Anna is stored.
        assertEquals(1, rv.adapter!!.itemCount)
        assertFalse(server.store().likes(me, a))
        val dialog = ShadowDialog.getLatestDialog() as HomeBrowseLimitShareDialog
        dialog.findViewById<View>(R.id.mHomeBrowseLimitShareQQ).performClick()
        assertEquals("QQ分享失败", ShadowToast.getTextOfLatestToast())
        // Choosing QQ shows the failure toast and closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun b8_weChatShareOfAUserWithoutAnAvatarReachesWeChat() {
        // Makes a WeChat package present on the device so the share can be handed to it.
        installWeChat()
        browseLimitUsed()
        swipeTop(home(), right = true)
        val dialog = ShadowDialog.getLatestDialog() as HomeBrowseLimitShareDialog
        dialog.findViewById<View>(R.id.mHomeBrowseLimitShareWeChat).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The share still starts an activity in the WeChat package even though the user has no
        // avatar.
        waitUntil { app.nextStartedActivity?.component?.packageName == WECHAT }
    }
}
