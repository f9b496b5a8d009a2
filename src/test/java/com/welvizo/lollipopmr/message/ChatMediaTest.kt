/*
 * Drives the chat screen's media paths end to end against a local app server and the IM client.
 * DeviceMedia stands in for the media store, so gallery files come from its tables. The camera's
 * reply is simulated by writing a JPEG to the output URI it was given. A recording is simulated by
 * filling the input view's private voice file while the record button is held. setUp creates two
 * users, logs the first into IM, installs the provider and fixes every media duration at 3000 ms.
 * Results are checked on the receiver's side through the server's receive endpoint and on this
 * side through the texts the chat view shows.
 */
package com.welvizo.lollipopmr.message

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import cn.jiguang.imui.chatinput.ChatInputView
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.content.VoiceContent
import com.google.gson.JsonObject
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import kotlinx.android.synthetic.main.activity_chat.*
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** This device's media store: a list of files for each table (images, videos), each in its own file. */
class DeviceMedia : ContentProvider() {
    /**
     * Keyed by URI path. Each list keeps files in insertion order, and a file's index is the row
     * id that insert appends to the URI and that openFile reads back.
     */
    private val tables = mutableMapOf<String, MutableList<File>>()
    override fun onCreate() = true
    /**
     * Projection, selection, arguments and sort order are ignored. It returns one row per stored
     * file (path, name, lastModified), or an empty cursor for a table never written to.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED)).apply {
            tables[uri.path].orEmpty().forEach { addRow(arrayOf(it.path, it.name, it.lastModified())) }
        }
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The table is created on its first insert. The file is only named here, in the provider's
        // cacheDir, and is not created until someone opens it for writing.
        val table = tables.getOrPut(uri.path!!) { mutableListOf() }
        table.add(File(context!!.cacheDir, values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))
        // The id is the new file's index: the first insert into a table gives 0 and the second
        // gives 1.
        return ContentUris.withAppendedId(uri, table.size - 1L)
    }
    /**
     * Splits the URI back into table path and index. For a row URI ending in "/0",
     * substringBeforeLast gives the table path and the last segment gives index 0. An unknown
     * table or a non-numeric last segment throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        tables[uri.path!!.substringBeforeLast('/')]!![uri.lastPathSegment!!.toInt()], ParcelFileDescriptor.parseMode(mode))
    /**
     * No rows are ever removed or changed, so both calls report 0.
     */
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

/**
 * D2's media: pictures and a video from the chat's gallery, a photo from the camera and a held
 * voice recording go to the other side; a received voice plays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class ChatMediaTest {
    private lateinit var server: AppServer
    private lateinit var me: Store.User
    private lateinit var lia: Store.User
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The usernames are set after creation; openGallery waits for the second one to appear in
        // the chat view.
        me = server.store().createUser("13800000001", null).apply { username = "Me" }
        lia = server.store().createUser("13800000002", null).apply { username = "Lia" }
        App.registerData = registerData(server.store().issueToken(me), me.lollipopNum)
        App.app.loginNextInitSdk()
        // Tests start only after the IM client reports a logged-in user.
        waitUntil { JMessageClient.getMyInfo() != null }
        // Registering under MediaStore.AUTHORITY routes the content resolver's MediaStore URIs to
        // DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
        // The media player of this device knows every file as 3 s long.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    @After
    fun tearDown() {
        // Logging out before stopping the server lets the next test start on the same fixed port
        // with a fresh session.
        JMessageClient.logout()
        server.stop()
    }

    /**
     * setup() runs the activity through create, start, resume and visible, with the second user's
     * number as the chat target.
     */
    private fun openChat(): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(app, ChatActivity::class.java).putExtra(ChatActivity.TARGET_USER_ID, lia.lollipopNum)).setup().get()

    /**
     * A real 30x20 bitmap compressed at quality 90, so the bytes are a valid JPEG rather than
     * arbitrary data.
     */
    private fun jpeg(): ByteArray = java.io.ByteArrayOutputStream().also {
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /**
     * Clicks the first shown TextView whose text matches exactly, searching depth first; it throws
     * if there is none.
     */
    private fun tapText(root: View, text: String) = find(root) { it is TextView && it.text.toString() == text && it.isShown }!!.performClick()

    /**
     * The insert gives a row URI such as index 0 for the first image. Writing through
     * openOutputStream reaches DeviceMedia.openFile, which creates the file in cacheDir.
     */
    private fun saveToDeviceMedia(table: Uri, name: String, bytes: ByteArray) {
        val uri = app.contentResolver.insert(table, ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, name) })!!
        app.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
    }

    /** Waits for the chat to show Lia, opens the input's gallery and waits for its [count] items. */
    private fun openGallery(chat: ChatActivity, count: Int): RecyclerView {
        val input = chat.mChatView.chatInputView
        // The title must show before the input is used, so the chat has loaded its target.
        waitUntil { texts(chat.mChatView).contains("Lia") }
        tapText(input, "图片")
        val grid = find(input.selectPhotoView) { it is RecyclerView } as RecyclerView
        // The grid fills asynchronously from the provider's query, so its child count is polled
        // until all items are there.
        waitUntil { grid.childCount == count }
        return grid
    }

    /**
     * A synthetic event at (1,1), dispatched straight to the view rather than through its parents.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    @Test
    fun d2_picturesVideoPhotoAndVoiceReachTheOtherSide() {
        // a picture and a video saved to the device's media
        saveToDeviceMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", jpeg())
        // These bytes are not a real video; the player's length comes from the 3000 ms media info
        // set in setUp.
        saveToDeviceMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "wave.mp4", "video bytes".toByteArray())
        val chat = openChat()
        val input = chat.mChatView.chatInputView

        // the gallery: tick the picture and the video, send both
        val grid = openGallery(chat, 2)
        grid.getChildAt(0).performClick()
        grid.getChildAt(1).performClick()
        // The label carries the ticked count, which is 2 here after the two clicks above.
        tapText(input, "发送(2)")

        // the camera: the system camera writes the photo where it is asked to
        tapText(input, "拍照")
        // The intent the chat started for a result. Its EXTRA_OUTPUT URI is where the photo must
        // be written before RESULT_OK is delivered with an empty intent.
        val camera = shadowOf(chat).nextStartedActivityForResult.intent
        app.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(jpeg()) }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, Intent())

        // the voice: hold the button for two seconds while the microphone records
        tapText(input, "语音")
        val record = find(input) { it is TextView && it.text.toString() == "按住 说话" }!!
        // Pressing starts the hold. The test supplies the recording's bytes itself by writing to
        // the file the input view keeps in its private voiceFile field.
        touch(record, MotionEvent.ACTION_DOWN)
        (ChatInputView::class.java.getDeclaredField("voiceFile").apply { isAccessible = true }.get(input) as File).writeBytes("voice".toByteArray())
        // Advancing the main looper's clock by 2 s makes the hold last two seconds, which later
        // shows as the voice's length of 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        touch(record, MotionEvent.ACTION_UP)

        // Logs in as the receiver, as that user's own device would.
        val token = imLogin(lia.lollipopNum)
        var got = listOf<JsonObject>()
        waitUntil(20_000) {
            got = api("im/receive?after=0", token = token).getAsJsonObject("data").getAsJsonArray("messages").map { it.asJsonObject }
            // Four messages in total: two from the gallery, one photo and one voice.
            got.size == 4
        }
        // Sorted, the types are two images (the gallery picture and the camera photo), the video
        // and the voice.
        assertEquals(listOf("image", "image", "video", "voice"), got.map { it.get("type").asString }.sorted())
        // Every message links to a file on this server, so each upload finished before its message
        // went out.
        assertTrue(got.all { it.getAsJsonObject("content").get("mediaUrl").asString.startsWith(server.baseUrl() + "/files/") })
        // a tap on the messages closes the menu; the four are shown sent, with the video's and the voice's length
        touch(chat.mChatView, MotionEvent.ACTION_DOWN)
        // Waits for four rows with none still showing the in-flight text.
        waitUntil { (find(chat.mChatView) { it is RecyclerView } as RecyclerView).childCount == 4 && !texts(chat.mChatView).contains("发送中") }
        // The video's 3000 ms reads as 0:03, and the voice's two-second hold reads as 2.
        assertEquals(setOf("▶ 0:03", "\uD83D\uDD0A 2\""), texts(chat.mChatView).filter { it.startsWith("▶") || it.startsWith("\uD83D\uDD0A") }.toSet())
    }

    @Test
    fun d2_aVideoThatCannotBePreparedIsNotSentAndItsPlayerIsReleased() {
        saveToDeviceMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "broken.mp4", "not a video".toByteArray())
        // the device's media player can't read it
        ShadowMediaPlayer.addException(DataSource.toDataSource(File(app.cacheDir, "broken.mp4").path), java.io.IOException("unreadable"))
        val chat = openChat()
        val input = chat.mChatView.chatInputView
        val grid = openGallery(chat, 1)
        grid.getChildAt(0).performClick()
        var player: ShadowMediaPlayer? = null
        // Set after the gallery opened, so only players created by the send below are captured.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        tapText(input, "发送(1)")
        // END is the state a released player reaches.
        waitUntil { player?.state == ShadowMediaPlayer.State.END }
        // The chat's message list is the RecyclerView that is not the gallery grid; zero items
        // means nothing was queued to send.
        assertEquals(0, (find(chat.mChatView) { it is RecyclerView && it != grid } as RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun d2_aReceivedVoicePlays() {
        val token = imLogin(lia.lollipopNum)
        // The server returns an address to PUT the bytes to and the URL the message will link to.
        val upload = api("im/upload", "kind=voice&ext=m4a", token).getAsJsonObject("data")
        val bytes = "hello voice".toByteArray()
        (URL(upload.get("UploadAddress").asString).openConnection() as HttpURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { it.write(bytes) }
            // Reading the response completes the PUT before the message is sent.
            inputStream.close()
        }
        // The chat is opened before the send, so the voice arrives live in the open chat.
        val chat = openChat()
        api("im/send", "target=${me.lollipopNum}&type=voice&content=" +
                URLEncoder.encode("""{"mediaUrl":"${upload.get("FileURL").asString}","duration":4}""", "UTF-8"), token)
        waitUntil { texts(chat.mChatView).contains("\uD83D\uDD0A 4\"") }
        var played: ShadowMediaPlayer? = null
        // Set after the voice is shown, so it captures only the player created by the tap.
        ShadowMediaPlayer.setCreateListener { _, shadow -> played = shadow }
        (find(chat.mChatView) { it is TextView && it.text.toString() == "\uD83D\uDD0A 4\"" }!!.parent as View).performClick()
        waitUntil { played?.state == ShadowMediaPlayer.State.STARTED }
        // The local path of the latest message's voice content is where the IM client saved the
        // download. The assertions below require it to be the player's source and to hold exactly
        // the uploaded bytes.
        val path = (JMessageClient.getSingleConversation(lia.lollipopNum)!!.latestMessage.content as VoiceContent).localPath
        assertEquals(DataSource.toDataSource(path), played!!.dataSource)
        assertArrayEquals(bytes, File(path).readBytes())
    }
}
