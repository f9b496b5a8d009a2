/*
 * These Robolectric tests cover the two media viewers that open from the hot feed: the pinch image
 * viewer (paging, like, save) and the video player (play, pause, seek). Each test seeds the
 * DynamicWorld with a post and reaches the first feed card through card(). It then clicks into a
 * viewer and builds the started activity from its recorded intent. Server effects are checked in
 * the world's store; device effects are checked through toasts and files on Robolectric's external
 * storage. In the video test the test plays the media stack's part itself: it sets the shadow's
 * duration and fires its prepared listener.
 */
package com.welvizo.lollipopmr.dynamic

import android.media.MediaPlayer
import android.os.Environment
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.ultraviewpager.UltraViewPager
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.view.CustomVideoView
import com.welvizo.lollipopmr.dynamic.activity.PinchImageViewActivity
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
class ViewerTest {
    /**
     * Rebuilt for every test in setUp and stopped in tearDown, so each test sees only its own
     * posts.
     */
    private lateinit var w: DynamicWorld

    @Before
    fun setUp() {
        w = DynamicWorld()
    }

    @After
    fun tearDown() = w.stop()

    /** The first card of the hot feed. */
    private fun card(): View {
        // Opens the app on the dynamic tab and waits until the hot feed has at least one item
        // before taking the first row.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabDynamic).performClick()
        waitUntil { (main.findViewById<RecyclerView>(R.id.hot_recycleview)?.adapter?.itemCount ?: 0) > 0 }
        return rows(main.findViewById(R.id.hot_recycleview))[0]
    }

    @Test
    fun c9_swipeLikeThePosterAndSaveWithWatermark() {
        w.imagePost("two", 2)
        // Opens the second picture of the first card, so the viewer starts on page 2 of 2.
        rows(card().findViewById(R.id.recycleview_dynamic))[1].findViewById<View>(R.id.img_dynamic_item_pic).performClick()
        val a = Robolectric.buildActivity(PinchImageViewActivity::class.java, started(PinchImageViewActivity::class.java)).setup().visible().get()
        val title = a.findViewById<TextView>(R.id.mPinchImageTitle)
        assertEquals("2/2", title.text.toString())
        // Paging back to index 0 must update the title to 1/2. The title follows the pager, not
        // just the starting index.
        a.findViewById<UltraViewPager>(R.id.ultraviewpager).setCurrentItem(0, true)
        assertEquals("1/2", title.text.toString())

        a.findViewById<View>(R.id.img_like).performClick()
        // The like from the viewer is sent to the server, and the test waits for the store to
        // record it.
        waitUntil { w.server.store().likes(w.me, w.friend) }

        a.findViewById<View>(R.id.mPinchImageMoreSetting).performClick()
        // The save action lives in the dialog opened by the more button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mDialogSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // The picture is saved under DCIM/Camera. single() requires exactly one file, named with
        // the LollipopMr_ prefix and not empty.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()!!.single()
        assertTrue(saved.name.startsWith("LollipopMr_") && saved.length() > 0)
    }

    @Test
    fun savingAPictureThatCannotBeDownloadedSaysSo() {
        // Two picture entries point at /files/ names the server holds no upload for. They are
        // published through the raw publish call with the friend's token.
        val gone = (1..2).map { mapOf("imgUrl" to w.server.baseUrl() + "/files/missing$it.jpg", "width" to 40, "height" to 30, "type" to 1) }
        w.call("publish/save/v2", w.friendToken, "type" to 1, "content" to "gone", "imgUrl" to com.google.gson.Gson().toJson(gone))
        rows(card().findViewById(R.id.recycleview_dynamic))[1].findViewById<View>(R.id.img_dynamic_item_pic).performClick()
        val a = Robolectric.buildActivity(PinchImageViewActivity::class.java, started(PinchImageViewActivity::class.java)).setup().visible().get()
        a.findViewById<View>(R.id.mPinchImageMoreSetting).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mDialogSave).performClick()
        // The failure toast is awaited because the download fails asynchronously.
        waitUntil { ShadowToast.getTextOfLatestToast() == "保存失败" }
    }

    @Test
    fun c10_videoPlaysPausesAndSeeks() {
        val id = w.videoPost("clip")
        card().findViewById<View>(R.id.rl_image).performClick()
        val intent = started(VideoPlayActivity::class.java)
        val url = intent.getStringExtra("video_url")!!
        // The player gets the URL of the uploaded file, as the store itself would build it.
        assertEquals(w.server.store().upload(id).fileUrl(w.server.baseUrl()), url)
        val a = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().visible().get()
        val video = a.findViewById<CustomVideoView>(R.id.mVideoPlayVideo)
        val media = shadowOf(video)
        assertEquals(url, media.videoPath)
        // The device's media stack: the address holds a 10 s video, now prepared.
        media.setDuration(10_000)
        // Playback starts on prepare without a click, and the play button shows selected while
        // playing.
        media.onPreparedListener.onPrepared(MediaPlayer())
        assertTrue(video.isPlaying)
        val play = a.findViewById<View>(R.id.mVideoPlayVideoPlay)
        assertTrue(play.isSelected)

        // A tap pauses and clears the button's selected state.
        play.performClick()
        assertTrue(!video.isPlaying && !play.isSelected)
        val bar = a.findViewById<SeekBar>(R.id.mVideoPlayVideoSeekBar)
        // The seek bar's range equals the duration in milliseconds.
        assertEquals(10_000, bar.max)
        // A seek by the user to 5000 ms moves the position and also resumes playback.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 5_000, true)
        assertTrue(video.isPlaying && play.isSelected)
        assertEquals(5_000, video.currentPosition)
        // Times are shown as mm:ss: 5000 ms gives 00:05 and the 10000 ms duration gives 00:10.
        assertEquals(listOf("00:05", "00:10"), listOf(R.id.mVideoPlayVideoStart, R.id.mVideoPlayVideoTimeEnd).map { a.findViewById<TextView>(it).text.toString() })
    }
}
