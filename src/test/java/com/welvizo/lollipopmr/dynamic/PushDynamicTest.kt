/*
 * These Robolectric tests drive the screen for publishing a dynamic from start to finish and check
 * the result in the world's store. Each test opens PushDynamicActivity and fills its views. Picker
 * choices are fed back as activity results, and the test then reads what the server stored or what
 * the UI shows. Every test builds a fresh DynamicWorld and stops it afterwards, so posts, uploads
 * and topics never carry over between tests. The topic tests chain the publish, select and create
 * screens by hand: each started intent is built into an activity, and its result is handed back
 * with receiveResult.
 */
package com.welvizo.lollipopmr.dynamic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.dynamic.activity.PushDynamicActivity
import android.view.ViewGroup
import android.widget.TextView
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagFlowLayout
import com.welvizo.lollipopmr.dynamic.activity.CreateNewTopicActivity
import com.welvizo.lollipopmr.dynamic.activity.DynamicSelectTopicActivity
import com.welvizo.lollipopmr.dynamic.activity.VideoPlayActivity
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PushDynamicTest {
    /**
     * Rebuilt in setUp before every test and stopped in tearDown. Tests read the server's store
     * through it to see what was published.
     */
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * found and clicked at once.
     */
    private fun open(): PushDynamicActivity = Robolectric.buildActivity(PushDynamicActivity::class.java).setup().get()

    /** The picker returns the given file, as a user's choice in it would. */
    private fun pick(a: PushDynamicActivity, file: File, button: Int = R.id.mPushDynamicImage, mime: String = "image/jpeg") {
        a.findViewById<View>(button).performClick()
        // The picker may be started after the click returns, so the test waits until Robolectric
        // has recorded the start before taking it.
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        // The selection is built in the shape the picker returns, a list of LocalMedia under
        // EXTRA_RESULT_SELECTION, so the activity reads it as a real choice.
        val result = Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(LocalMedia(file.path, mime, 0)))
        // The answer is delivered against the exact intent that was started, so it reaches the
        // request that launched the picker.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /**
     * Writes a real 40x30 JPEG into the cache dir, so the upload sends actual image bytes. Reusing
     * a name overwrites the earlier file, which is why tests that need two pictures pass distinct
     * names.
     */
    private fun picture(name: String = "pic.jpg"): File {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, name)
        f.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return f
    }

    @Test
    fun c5_postTextWithAnUploadedImage() {
        val a = open()
        a.findViewById<EditText>(R.id.mPushDynamicEdit).setText("sunny")
        pick(a, picture())
        // Waits for the picked image to appear in the media list before publishing, so the post
        // carries it.
        waitUntil { (a.findViewById<RecyclerView>(R.id.mPushDynamicRecyclerView).adapter?.itemCount ?: 0) == 1 }
        // Publishes. The activity finishes once the post has gone through, which the next wait
        // relies on.
        a.rightClick()
        waitUntil { a.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        // single() fails on zero or on several posts, so exactly one publish reached the server.
        val p = w.server.store().posts().single()
        assertEquals(listOf("sunny", 1, 1), listOf(p.content, p.type, p.images.size))
        // The image must point at the test server's /files/ route, that is, the uploaded copy
        // rather than the local path.
        assertTrue(p.images[0].url.startsWith(w.server.baseUrl() + "/files/"))
    }

    @Test
    fun aTextOnlyPostIsPublishedAsText() {
        // With no media the post is stored as type 3, where the image and video tests expect 1 and
        // 2.
        val a = open()
        a.findViewById<EditText>(R.id.mPushDynamicEdit).setText("only words")
        a.rightClick()
        waitUntil { a.isFinishing }
        assertEquals(3, w.server.store().posts().single().type)
    }

    @Test
    fun c5_postAnUploadedVideoThatTheFeedShowsAndPlays() {
        val a = open()
        a.findViewById<EditText>(R.id.mPushDynamicEdit).setText("my clip")
        // The file holds 2048 bytes, 0 to 255 repeated through toByte. Comparing the stored
        // upload's size shows the whole file reached the server.
        val clip = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        pick(a, clip, R.id.mPushDynamicVideo, "video/mp4")
        waitUntil { (a.findViewById<RecyclerView>(R.id.mPushDynamicRecyclerView).adapter?.itemCount ?: 0) == 1 }
        a.rightClick()
        waitUntil { a.isFinishing }
        val p = w.server.store().posts().single()
        assertEquals(listOf("my clip", 2, 2048), listOf(p.content, p.type, w.server.store().upload(p.videoId).data.size))

        // The same post is then checked from the reader's side: the hot feed card shows a play
        // icon, and opening it hands the uploaded file's URL to the player.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabDynamic).performClick()
        waitUntil { (main.findViewById<RecyclerView>(R.id.hot_recycleview)?.adapter?.itemCount ?: 0) == 1 }
        val card = rows(main.findViewById(R.id.hot_recycleview))[0]
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.img_icon_play).visibility)
        card.findViewById<View>(R.id.rl_image).performClick()
        val player = started(VideoPlayActivity::class.java)
        assertEquals(w.server.store().upload(p.videoId).fileUrl(w.server.baseUrl()), player.getStringExtra("video_url"))
    }

    @Test
    fun locatingWithEveryProviderOffShowsTheLocationButtonAgain() {
        val a = open()
        val manager = shadowOf(a.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With both the network and GPS providers off, locating has nothing to use.
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        a.findViewById<View>(R.id.mPushDynamicLocation).performClick()
        // the granted permissions' answer arrives
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.mPushDynamicLocationing).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.mPushDynamicLocation).visibility)
        // After the failed attempt the button is back and its tag is cleared.
        assertEquals(null, a.findViewById<View>(R.id.mPushDynamicLocation).tag)
    }

    @Test
    fun everyPickedPictureIsTriedWhenAnUploadCannotStart() {
        val a = open()
        // The world is stopped before the pick, so no upload can start.
        w.stop()
        a.findViewById<View>(R.id.mPushDynamicImage).performClick()
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = shadowOf(a).nextStartedActivityForResult
        // Two distinct files, so each one gets its own upload attempt.
        val two = arrayListOf(LocalMedia(picture("a.jpg").path, "image/jpeg", 0), LocalMedia(picture("b.jpg").path, "image/jpeg", 0))
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, two))
        // the progress closes once both have been tried, and none is left waiting for the next pick
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false && a.tempPushMediaList.isEmpty() }
        // Neither failed picture may reach the visible media list.
        assertEquals(0, a.findViewById<RecyclerView>(R.id.mPushDynamicRecyclerView).adapter!!.itemCount)
    }

    /** The tag of the flow that shows the text. */
    private fun tag(flow: ViewGroup, text: String): View? =
        (0 until flow.childCount).map { flow.getChildAt(it) }.firstOrNull { withText(it, text) != null }

    @Test
    fun c6_pickAndCreateTopicsThatArePostedWithTheDynamic() {
        // Two topics are seeded so the recommend flow has something to pick; rain is never clicked
        // and must not be posted.
        w.topic("sun")
        w.topic("rain")
        val a = open()
        a.findViewById<EditText>(R.id.mPushDynamicEdit).setText("weather")
        a.findViewById<View>(R.id.mPushDynamicTopic).performClick()
        // The topic button starts the select screen for a result. The test builds that activity
        // from the recorded intent.
        val toSelect = shadowOf(a).nextStartedActivityForResult
        val select = Robolectric.buildActivity(DynamicSelectTopicActivity::class.java, toSelect.intent).setup().get()
        val recommend = select.findViewById<TagFlowLayout>(R.id.mTopicRecommendFlow)
        waitUntil { withText(recommend, "#sun") != null }
        tag(recommend, "#sun")!!.performClick()

        // The tag labelled 自定义 opens the screen for creating a new topic.
        tag(recommend, "自定义")!!.performClick()
        val toCreate = shadowOf(select).nextStartedActivityForResult
        val create = Robolectric.buildActivity(CreateNewTopicActivity::class.java, toCreate.intent).setup().get()
        create.findViewById<EditText>(R.id.mCreateTopicEdit).setText("snow")
        create.rightClick()
        waitUntil { create.isFinishing }
        // Handing the create screen's result back to the select screen adds #snow to the recommend
        // flow as its second child, where it can be clicked like any other topic.
        shadowOf(select).receiveResult(toCreate.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        assertEquals("#snow", (recommend.getChildAt(1) as ViewGroup).findViewById<TextView>(R.id.mItemTopicListFlowContent).text.toString())
        tag(recommend, "#snow")!!.performClick()

        select.rightClick()
        // The select screen's result goes back to the publish screen, which shows each chosen
        // topic with a trailing #.
        shadowOf(a).receiveResult(toSelect.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertTrue(withText(a.findViewById(R.id.mPushDynamicTopicTagFlowLayout), "#snow#") != null)
        a.rightClick()
        waitUntil { a.isFinishing }
        // Only the clicked topics are posted, sun then snow, in the order they were chosen.
        assertEquals(listOf("sun", "snow"), w.server.store().posts().single().topics.map { it.name })
    }

    @Test
    fun atMostSixTopicsAndEachOnce() {
        // Seven topics are seeded, one more than may be selected.
        for (i in 1..7) w.topic("t$i")
        val select = Robolectric.buildActivity(DynamicSelectTopicActivity::class.java).setup().get()
        val recommend = select.findViewById<TagFlowLayout>(R.id.mTopicRecommendFlow)
        waitUntil { withText(recommend, "#t7") != null }
        tag(recommend, "#t1")!!.performClick()
        // A second click on the same topic is refused with a toast instead of adding it twice.
        tag(recommend, "#t1")!!.performClick()
        assertEquals("已经添加该话题", ShadowToast.getTextOfLatestToast())
        // t2 to t6 fill the remaining five slots. The click on t7 is refused with the at-most-six
        // toast.
        for (i in 2..7) tag(recommend, "#t$i")!!.performClick()
        assertEquals("最多只能选择6个话题奥", ShadowToast.getTextOfLatestToast())
        // The selected flow holds t1 once plus t2 to t6: six in all.
        assertEquals(6, select.findViewById<TagFlowLayout>(R.id.mTopicSelectedFlow).childCount)
    }
}
