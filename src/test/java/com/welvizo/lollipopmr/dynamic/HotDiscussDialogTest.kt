/*
 * Tests the comment sheet HotDiscussItemDialog over the main activity. The first page of a post's
 * comments is fetched through DynamicMethods, handed to the sheet with getData, and then shown.
 * After that, taps on the sheet's rows and its send button are checked against the server's store.
 */
package com.welvizo.lollipopmr.dynamic

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.Outcome
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.dialog.HotDiscussItemDialog
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentIndexData
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Nothing in the app opens the sheet: these open it as its constructor and getData say a caller would. */
@RunWith(RobolectricTestRunner::class)
class HotDiscussDialogTest {
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    /**
     * Seeds comments as the friend. A negative parent gives a top-level comment (type 1); any
     * other value gives a reply (type 2) to that id.
     */
    private fun comment(post: Int, content: String, parent: Int = -1): Int =
        w.call("comment/save", w.friendToken, "userPublishId" to post, "content" to content, "type" to (if (parent < 0) 1 else 2),
            "commentId" to parent, "lollipopNum" to "").getAsJsonObject("data").get("commentId").asInt

    /** The sheet over the main screen, filled with the post's first page of comments (comment/index). */
    private fun open(post: Int): HotDiscussItemDialog {
        // Outcome collects the asynchronous answer; polling done waits for it before value is
        // read.
        val comments = Outcome<CommentIndexData>()
        DynamicMethods.instance.getIndex(1, 10, post, 0, comments)
        waitUntil { comments.done }
        val dialog = HotDiscussItemDialog(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // getData comes before show, so the list is filled by the time the sheet appears.
        dialog.getData(comments.value!!, post)
        dialog.show()
        return dialog
    }

    private fun submit(dialog: HotDiscussItemDialog, text: String) {
        dialog.findViewById<EditText>(R.id.et_mess_discuss)!!.setText(text)
        dialog.findViewById<View>(R.id.submit_discuss)!!.performClick()
    }

    @Test
    fun c11_sheetShowsCommentsAndRepliesSendsCommentsAndRepliesAndLikes() {
        val post = w.textPost("hello")
        val top = comment(post, "first")
        val reply = comment(post, "second", top)
        val dialog = open(post)
        // The reply is listed inside its parent's row, so the sheet holds a single top-level row.
        val row = rows(dialog.findViewById<RecyclerView>(R.id.discuss_recycle)!!).single()
        assertTrue(withText(row, "first") != null && withText(row, "second") != null)

        row.findViewById<View>(R.id.img_discuss_like).performClick()
        waitUntil { w.server.store().comments().single { it.id == top }.likers.contains(w.me.id) }
        submit(dialog, "nice")
        waitUntil { w.server.store().comments().any { it.content == "nice" } }
        // With no row tapped, a send makes a top-level comment, stored with parentId 0.
        assertEquals(0, w.server.store().comments().single { it.content == "nice" }.parentId)

        // Tapping the row aims the next send at that comment, so "me too" must be stored under
        // top.
        row.findViewById<View>(R.id.rl_item_discuss).performClick()
        submit(dialog, "me too")
        waitUntil { w.server.store().comments().any { it.content == "me too" } }
        assertEquals(top, w.server.store().comments().single { it.content == "me too" }.parentId)

        // The nested reply list has its own like button, and its tap must like the reply.
        rows(row.findViewById(R.id.child_recycle)).single().findViewById<View>(R.id.img_discuss_like).performClick()
        waitUntil { w.server.store().comments().single { it.id == reply }.likers.contains(w.me.id) }
    }
}
