/*
 * Tests text chat and image viewing in ChatActivity against a local app server that relays IM
 * messages. setUp starts the server, creates two users and logs the first into the IM client,
 * waiting until it reports a user; tearDown logs out and stops the server. The other side is
 * played through the api helper with a token from imLogin, while this side is driven through the
 * chat input and read back with texts and find. The tests cover delivery in both directions,
 * history on reopening, empty input, resending a refused message, opening a received image, paging
 * older history and clearing the unread count.
 */
package com.welvizo.lollipopmr.message

import android.Manifest
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.event.MessageEvent
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.welvizo.lollipopmr.message.activity.ImMediaDetailActivity
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import kotlinx.android.synthetic.main.activity_chat.*
import kotlinx.android.synthetic.main.activity_im_media_detail.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * D2 (chat with a user over the IM relay) and D3 (view a chat image).
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var server: AppServer
    private lateinit var me: Store.User
    private lateinit var other: Store.User

    @Before
    fun setUp() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        me = server.store().createUser("13800000001", null).apply { username = "Me" }
        other = server.store().createUser("13800000002", null).apply { username = "Other" }
        App.registerData = registerData(server.store().issueToken(me), me.lollipopNum)
        App.app.loginNextInitSdk()
        waitUntil { JMessageClient.getMyInfo() != null }
    }

    @After
    fun tearDown() {
        JMessageClient.logout()
        server.stop()
    }

    /**
     * By default the chat targets the second user. The resend test passes a number no user on the
     * server has yet.
     */
    private fun openChat(target: String = other.lollipopNum): ChatActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra(ChatActivity.TARGET_USER_ID, target)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /**
     * Sets the text, then clicks the child at index 1 of the input field's parent. Tests use this
     * both with real text and with an empty string.
     */
    private fun send(chat: ChatActivity, text: String) {
        val input = chat.mChatView.chatInputView.inputView
        input.setText(text)
        (input.parent as ViewGroup).getChildAt(1).performClick()
    }

    /**
     * The whole JSON reply as a string, so tests can check it with contains.
     */
    private fun received(token: String) = api("im/receive?after=0", token = token).toString()

    @Test
    fun d2_sendTextAndReceiveReply() {
        val chat = openChat()
        // Waiting for the other user's name in the view means the chat is set up before anything
        // is sent.
        waitUntil { texts(chat.mChatView).contains("Other") }
        send(chat, "hello there")
        val token = imLogin(other.lollipopNum)
        waitUntil { received(token).contains("hello there") }

        // The content is a JSON object, URL-encoded because it travels as a form field.
        api("im/send", "target=${me.lollipopNum}&type=text&content=" + URLEncoder.encode("""{"text":"hi back"}""", "UTF-8"), token)
        waitUntil { texts(chat.mChatView).contains("hi back") }
        // The sent message is still shown after the reply arrives.
        assertTrue(texts(chat.mChatView).contains("hello there"))
    }

    @Test
    fun d2_historyIsShownWhenTheChatOpensAgain() {
        openChat().apply {
            send(this, "first words")
            // Waiting until the in-flight text is gone means the message was delivered before the
            // screen closes.
            waitUntil { texts(mChatView).contains("first words") && !texts(mChatView).contains("发送中") }
            finish()
        }
        val again = openChat()
        // The second screen is a new activity, so the message it shows comes from stored history.
        waitUntil { texts(again.mChatView).contains("first words") }
    }

    @Test
    fun d2_emptyTextIsNotSent() {
        val chat = openChat()
        // An empty send must leave the input empty and add no row.
        send(chat, "")
        assertEquals("", chat.mChatView.chatInputView.inputView.text.toString())
        assertEquals(0, (find(chat.mChatView) { it is RecyclerView } as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun d2_aFailedMessageIsResentByTappingItsMark() {
        // The receiver does not exist on the server yet: the send is refused.
        val chat = openChat("100003")
        send(chat, "are you there")
        // The refused send marks its row with "!".
        waitUntil { texts(chat.mChatView).contains("!") }
        val third = server.store().createUser("13800000003", null)
        // The next user the server creates gets the number the chat was aimed at, so the receiver
        // now exists.
        assertEquals("100003", third.lollipopNum)

        val list = (find(chat.mChatView) { it is RecyclerView } as RecyclerView)
        // Tapping the mark resends; the receiver then sees the message and the row loses both the
        // mark and the in-flight text.
        find(list) { it is android.widget.TextView && it.text.toString() == "!" }!!.performClick()
        val token = imLogin("100003")
        waitUntil { received(token).contains("are you there") }
        waitUntil { !texts(chat.mChatView).contains("!") && !texts(chat.mChatView).contains("发送中") }
    }

    @Test
    fun d3_receivedImageOpensFullScreen() {
        val token = imLogin(other.lollipopNum)
        val upload = api("im/upload", "kind=image&ext=jpg", token).getAsJsonObject("data")
        val bytes = "not really a jpeg".toByteArray()
        (URL(upload.get("UploadAddress").asString).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { it.write(bytes) }
            inputStream.close()
        }
        val url = upload.get("FileURL").asString
        val chat = openChat()
        // The thumbnail and the full image share one URL; width and height are both 10.
        api("im/send", "target=${me.lollipopNum}&type=image&content=" +
                URLEncoder.encode("""{"mediaUrl":"$url","thumbUrl":"$url","width":10,"height":10}""", "UTF-8"), token)
        val list = (find(chat.mChatView) { it is RecyclerView } as RecyclerView)
        waitUntil { list.childCount == 1 }

        // The first FrameLayout in the row is what opens the image.
        find(list.getChildAt(0)) { it is FrameLayout }!!.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ImMediaDetailActivity::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(ImMediaDetailActivity::class.java, started).setup().get()
        // The detail screen's message is read from App.mediaMessageBean. localPath stays null
        // until the image has been downloaded.
        val content = App.mediaMessageBean!!.content as ImageContent
        waitUntil { content.localPath != null }
        assertTrue(File(content.localPath).readBytes().contentEquals(bytes))
        assertTrue(detail.mIMMediaDetailImage.isShown)
        assertFalse(detail.isFinishing)
    }

    @Test
    fun d2_anOlderPageFollowsTheNewestShownInOrder() {
        // 25 messages have reached this device before the chat opens
        var arrived = 0
        // Counts every MessageEvent delivered to the registered receiver. Nothing here calls
        // onEvent, hence the suppression.
        val counter = object {
            @Suppress("unused")
            fun onEvent(e: MessageEvent) {
                arrived++
            }
        }
        JMessageClient.registerEventReceiver(counter)
        val token = imLogin(other.lollipopNum)
        // Sends m1 to m25, in that order.
        for (i in 1..25) api("im/send", "target=${me.lollipopNum}&type=text&content=" + URLEncoder.encode("{\"text\":\"m$i\"}", "UTF-8"), token)
        // All 25 must arrive before the chat opens, so they are stored history rather than live
        // messages.
        waitUntil { arrived == 25 }
        JMessageClient.unRegisterEventReceiver(counter)
        val chat = openChat()
        val list = (find(chat.mChatView) { it is RecyclerView } as RecyclerView)
        // The first page holds at least 20 items, and some rows must be laid out before scrolling.
        waitUntil { list.adapter!!.itemCount >= 20 && list.childCount > 0 }
        // the user scrolls up past the oldest shown
        list.scrollBy(0, -100_000)
        waitUntil { list.adapter!!.itemCount == 25 }
        // A 20000 px tall layout gives every row a view, so findViewHolderForAdapterPosition finds
        // all 25 positions instead of null for off-screen ones.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(20_000, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20_000)
        val shown = (0 until 25).map { p -> texts(list.findViewHolderForAdapterPosition(p)!!.itemView).single { it.matches(Regex("m\\d+")) } }
        // Position 0 must be m25 and position 24 m1: newest first, with the older page continuing
        // the same descending order.
        assertEquals((25 downTo 1).map { "m$it" }, shown)
    }

    @Test
    fun d2_leavingAReadChatClearsItsUnreadCount() {
        api("im/send", "target=${me.lollipopNum}&type=text&content=" + URLEncoder.encode("""{"text":"ping"}""", "UTF-8"), imLogin(other.lollipopNum))
        // The message arrives before the chat opens, so it counts as unread.
        waitUntil { JMessageClient.getSingleConversation(other.lollipopNum)?.unReadMsgCnt == 1 }
        val chat = openChat()
        waitUntil { texts(chat.mChatView).contains("ping") }
        chat.findViewById<android.view.View>(com.welvizo.lollipopmr.R.id.mChatToolBarBack).performClick()
        // Checked immediately after the back click, without waiting.
        assertEquals(0, JMessageClient.getSingleConversation(other.lollipopNum)!!.unReadMsgCnt)
    }
}
