package com.welvizo.lollipopmr.dynamic

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.dynamic.activity.PushDynamicActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushDynamicTest {
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    private fun open(): PushDynamicActivity = Robolectric.buildActivity(PushDynamicActivity::class.java).setup().get()

    /** The picker returns the given picture file, as a user's choice in it would. */
    private fun pick(a: PushDynamicActivity, file: File) {
        a.findViewById<View>(R.id.mPushDynamicImage).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        val result = Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia(file.path, "image/jpeg", 0)))
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    private fun picture(): File {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, "pic.jpg")
        f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f
    }

    @Test
    fun c5_postTextWithAnUploadedImage() {
        val a = open()
        a.findViewById<EditText>(R.id.mPushDynamicEdit).setText("sunny")
        pick(a, picture())
        waitUntil { (a.findViewById<RecyclerView>(R.id.mPushDynamicRecyclerView).adapter?.itemCount ?: 0) == 1 }
        a.rightClick()
        waitUntil { a.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val p = w.server.store().posts().single()
        assertEquals(listOf("sunny", 1, 1), listOf(p.content, p.type, p.images.size))
        assertTrue(p.images[0].url.startsWith(w.server.baseUrl() + "/files/"))
    }

    @Test
    fun aTextOnlyPostIsPublishedAsText() {
        val a = open()
        a.findViewById<EditText>(R.id.mPushDynamicEdit).setText("only words")
        a.rightClick()
        waitUntil { a.isFinishing }
        assertEquals(3, w.server.store().posts().single().type)
    }
}
