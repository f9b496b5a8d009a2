/*
 * Robolectric tests that drive the profile screens against a local AppServer and check the
 * server's store, not just the views. Before each test, setUp starts the server, creates the user
 * Ann with the signature "hi", issues a token and loads user/info into App.registerData, the state
 * a logged-in app would hold. Each test then works through views, popups and dialogs and waits for
 * the store's records to change. Opened activities are read back with started() and open(), and
 * the picture picker is answered with pick(). The server is stopped after each test.
 */
package com.welvizo.lollipopmr.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import appserver.Store
import com.google.gson.Gson
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.view.SettingItemView
import com.welvizo.lollipopmr.dynamic.activity.PushDynamicActivity
import com.welvizo.lollipopmr.message.api
import com.welvizo.lollipopmr.message.find
import com.welvizo.lollipopmr.message.texts
import com.welvizo.lollipopmr.my.activity.HealthCertificationActivity
import com.welvizo.lollipopmr.my.activity.ModifyUserDescriptionInfoActivity
import com.welvizo.lollipopmr.my.activity.ModifyUserInfoActivity
import com.welvizo.lollipopmr.my.activity.MyJobOrInterestActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLEncoder

/**
 * E2 (re-edit or delete my post), E3 (edit my profile), E4 (nickname, job), E8 (health certification).
 */
@RunWith(RobolectricTestRunner::class)
class MyProfileTest {
    /**
     * Started fresh in setUp for each test; the tests read its store directly to check what the
     * app sent.
     */
    private lateinit var server: AppServer
    /**
     * The store's record for the logged-in user; the tests wait on its fields, such as homeImgs,
     * height and healthImgUrl, for the server's edits to appear.
     */
    private lateinit var me: Store.User
    private lateinit var token: String
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Must come before logIn, which calls the api on this server.
        server = AppServer.start(AppServer.DEFAULT_PORT)
        // Storage and camera permissions are granted ahead of time, so the picture and health
        // screens can open the picker without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // The username and signature are set on the store record, so the profile rows have known
        // values that e3 and e4 check.
        me = server.store().createUser("13900000001", "").apply { username = "Ann"; signature = "hi" }
        // logIn and the posting calls in e2 send this token.
        token = server.store().issueToken(me)
        logIn()
    }

    @After
    fun stopServer() = server.stop()

    /** The app holds what user/info gives, as after a log-in. */
    private fun logIn() {
        // e3 calls this again after user/edit, so App.registerData holds the new covers before the
        // screen opens.
        App.registerData = Gson().fromJson(api("user/info", token = token).get("data"), RegisterData::class.java)
    }

    /**
     * Each value is URL-encoded in UTF-8 and the keys are left as they are, so form("type" to "3",
     * "content" to "first, mended") gives "type=3&content=first%2C+mended".
     */
    private fun form(vararg f: Pair<String, String>) = f.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }

    /**
     * Takes, and removes from the queue, the next intent the app started as an activity.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /**
     * Clicks the first TextView that is shown and whose text equals text exactly; it throws if
     * find returns no match.
     */
    private fun clickText(root: View, text: String) = find(root) { it is TextView && it.text.toString() == text && it.isShown }!!.performClick()

    /**
     * Searches only the latest dialog's window, so the dialog being tapped must be the last one
     * opened.
     */
    private fun dialogClick(text: String) = clickText(ShadowDialog.getLatestDialog().window!!.decorView, text)

    /**
     * The picker (started for a result) answers with a picture, compressed as the app asks (gone:
     * deleted before the app uploads it), or, cancelled, with none.
     */
    private fun pick(a: Activity, cancel: Boolean = false, gone: Boolean = false) {
        // Each poll takes one started-for-result intent, so any request whose code is not
        // CHOOSE_REQUEST is dropped while waiting.
        lateinit var r: ShadowActivity.IntentForResult
        waitUntil { shadowOf(a).nextStartedActivityForResult?.also { r = it }?.requestCode == PictureConfig.CHOOSE_REQUEST }
        // A cancelled pick answers RESULT_CANCELED with no data, and no file is made.
        if (cancel) return shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null)
        // nanoTime in the name keeps the files of several picks in one test apart.
        val f = File(app.cacheDir, "p${System.nanoTime()}.jpg")
        // A real 20 by 30 JPEG, written at quality 90, so the upload has image bytes to send.
        f.outputStream().use { Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // With gone set, the result still names this path but the file no longer exists when the
        // app tries to upload it.
        if (gone) f.delete()
        // The media path and compressPath are the same file, and the media is marked compressed.
        val media = LocalMedia(f.path, "image/jpeg", 0).apply { compressPath = f.path; isCompressed = true }
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
            Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
    }

    private fun modifyScreen() = Robolectric.buildActivity(ModifyUserInfoActivity::class.java).setup().get()

    /**
     * A 2000dp-tall screen lets the list lay out every row, which matters because childCount
     * counts only rows that are laid out.
     */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun e2_reEditARejectedPostAndDeleteAnother() {
        // Both posts are made through the api, not through the screen.
        api("publish/save/v2", form("type" to "3", "content" to "first"), token)
        api("publish/save/v2", form("type" to "3", "content" to "second"), token)
        // Only this post is given status 2. Later, the menu for "second" hides itemReEdit, while
        // the menu for "first" offers it.
        val first = server.store().posts().first { it.content == "first" }.apply { status = 2 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.mMainTabMy).performClick()
        val list = main.findViewById<RecyclerView>(R.id.mMyRecyclerView)
        // Three children: child 0, which menu() skips, and the two posts.
        waitUntil { list.childCount == 3 }
        fun menu(text: String): View {
            // The row is matched by the texts it shows; the popup that opens is read back as the
            // latest popup window.
            val row = (1 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
            row.findViewById<View>(R.id.mItemDynamicReEditOrDel).performClick()
            return shadowOf(app).latestPopupWindow.contentView
        }

        menu("first").findViewById<View>(R.id.itemReEdit).performClick()
        // The re-edit menu item starts PushDynamicActivity, which opens with the post's text
        // already filled in.
        val push = open<PushDynamicActivity>(started())
        assertEquals("first", push.findViewById<EditText>(R.id.mPushDynamicEdit).text.toString())
        push.findViewById<EditText>(R.id.mPushDynamicEdit).setText("first, mended")
        push.rightClick()
        waitUntil { push.isFinishing }
        // first is the store's own post object, so the saved edit is read from it directly.
        assertEquals("first, mended", first.content)

        val second = menu("second")
        assertEquals(View.GONE, second.findViewById<View>(R.id.itemReEdit).visibility)
        second.findViewById<View>(R.id.itemDelete).performClick()
        // The adapter drops from 3 items to 2 once the deleted post leaves the list.
        waitUntil { list.adapter!!.itemCount == 2 }
        // Only the edited post remains on the server.
        assertEquals(listOf("first, mended"), server.store().posts().map { it.content })
    }

    @Test
    fun e3_rowsShowMyDataAndCoversAreAddedSetAsMainAndDeleted() {
        // The two covers are sent as a JSON array in homeImg, and logIn then reloads them into
        // App.registerData.
        api("user/edit", form("homeImg" to """[{"homeImg":"http://127.0.0.1:18186/files/a.jpg"},{"homeImg":"http://127.0.0.1:18186/files/b.jpg"}]"""), token)
        logIn()
        val screen = modifyScreen()
        assertEquals("Ann", screen.findViewById<SettingItemView>(R.id.mModifyUserInfoNickName).getDescription())
        assertEquals("hi", screen.findViewById<SettingItemView>(R.id.mModifyUserInfoSignature).getDescription())
        val grid = screen.findViewById<RecyclerView>(R.id.mModifyUserInfoRecyclerView)
        // Three tiles: the two covers and the add slot.
        waitUntil { grid.childCount == 3 }

        grid.getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.setting_top_pic).performClick()
        // The setting_top_pic button must mark cover b as main (main == 1) on the server.
        waitUntil { me.homeImgs.first { it.url.endsWith("b.jpg") }.main == 1 }
        grid.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_del).performClick()
        // Both the server and the grid must lose a cover: one cover plus the add slot leaves two
        // tiles.
        waitUntil { me.homeImgs.size == 1 && grid.childCount == 2 }

        // A replace whose picker is cancelled: the add slot still adds.
        grid.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_upload_again).performClick()
        // Cancelling must not leave the screen stuck waiting on the replace.
        pick(screen, cancel = true)
        grid.getChildAt(1).performClick()
        pick(screen)
        // The tap on the add slot adds a second cover, giving two covers and the add slot again.
        waitUntil { me.homeImgs.size == 2 && grid.childCount == 3 }
        // The new cover's URL points at a file the test server holds.
        assertTrue(me.homeImgs[1].url.startsWith(server.baseUrl() + "/files/"))
    }

    @Test
    fun e3_aFailedAddOrTheServerOutLeavesTheScreenUsable() {
        // This test adds no covers first, so the grid starts with only the add slot.
        val screen = modifyScreen()
        val grid = screen.findViewById<RecyclerView>(R.id.mModifyUserInfoRecyclerView)
        // Waits for the loading dialog to close before tapping.
        waitUntil { grid.childCount == 1 && !ShadowDialog.getLatestDialog().isShowing }
        grid.getChildAt(0).performClick()
        // The picked file is deleted before upload, so adding it must fail.
        pick(screen, gone = true)
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加失败" && !ShadowDialog.getLatestDialog().isShowing }
        // The failed add leaves no cover on the server.
        assertEquals(0, me.homeImgs.size)

        // The toast is cleared, so the wait after the second add cannot match the first failure's
        // toast.
        ShadowToast.reset()
        // From here on, every request from the app fails.
        server.stop()
        val again = modifyScreen()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        val loading = ShadowDialog.getLatestDialog()
        again.findViewById<View>(R.id.mModifyUserInfoAddress).performClick()
        // With the server out, tapping the address row opens no new dialog; the latest dialog is
        // still the loading one.
        assertEquals(loading, ShadowDialog.getLatestDialog())
        val grid2 = again.findViewById<RecyclerView>(R.id.mModifyUserInfoRecyclerView)
        waitUntil { grid2.childCount == 1 }
        grid2.getChildAt(0).performClick()
        pick(again)
        // The add slot still opens the picker, and the upload fails with the same toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "添加失败" && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun e3_heightAndWeightAreSavedAndShown() {
        val screen = modifyScreen()
        val row = screen.findViewById<SettingItemView>(R.id.mModifyUserInfoBodyInfo)
        row.performClick()
        // Confirmed without turning anything, so the saved values are the dialog's starting ones,
        // 100 and 30.
        dialogClick("确定")
        waitUntil { me.height == "100" && me.weight == "30" }
        assertEquals("身高：100cm     体重：30kg", row.getDescription())
    }

    @Test
    fun e3_addressIsPickedSavedAndShown() {
        val screen = modifyScreen()
        // Waits for the province list to load before opening the address dialog.
        waitUntil { screen.provincelist.isNotEmpty() }
        val row = screen.findViewById<SettingItemView>(R.id.mModifyUserInfoAddress)
        row.performClick()
        // Confirming straight away picks the first province, its first city and that city's first
        // area.
        dialogClick("确定")
        val first = screen.maddressList[0]
        waitUntil { me.provincesId == first.provincesId }
        assertEquals(listOf(first.sub[0].cityId, first.sub[0].sub[0].areaId), listOf(me.citiesId, me.areasId))
        // The row's description ends with the picked city and area names.
        assertTrue(row.getDescription().endsWith(first.sub[0].city + first.sub[0].sub[0].area))
    }

    @Test
    fun e4_nicknameAndJobAreSaved() {
        val nick = open<ModifyUserDescriptionInfoActivity>(Intent(app, ModifyUserDescriptionInfoActivity::class.java)
            .putExtra(ModifyUserDescriptionInfoActivity.MODIFY_USER_INFO_TYPE, ModifyUserDescriptionInfoActivity.MODIFY_USER_INFO_NICKNAME)
            .putExtra(ModifyUserDescriptionInfoActivity.CURRENT_STRING, "Ann"))
        val edit = nick.findViewById<EditText>(R.id.mModifyUserDescriptionInfoEdit)
        // Sixteen characters fill the field to its width limit.
        edit.setText("abcdefghijklmnop") // the width limit, 16
        // The full text is replaced in one edit, as typing over a selection would do.
        edit.text.replace(0, edit.length(), "Annie") // selected and typed over, as a keyboard does
        nick.rightClick()
        waitUntil { nick.isFinishing }
        // The signature stays unchanged when only the nickname is saved.
        assertEquals(listOf("Annie", "hi"), listOf(me.username, me.signature))

        // The activity is opened with MODIFY_USER_INFO_TYPE set to 1.
        val job = open<MyJobOrInterestActivity>(Intent(app, MyJobOrInterestActivity::class.java).putExtra(MyJobOrInterestActivity.MODIFY_USER_INFO_TYPE, 1))
        val grid = job.findViewById<RecyclerView>(R.id.myjobinterest_recycle)
        // More than one row must be laid out, because row 1 is the one tapped.
        waitUntil { grid.childCount > 1 }
        val name = texts(grid.getChildAt(1)).first()
        grid.getChildAt(1).findViewById<View>(R.id.selection_title_item).performClick()
        job.rightClick()
        waitUntil { job.isFinishing }
        // App.registerData must show the tapped job's name, and the server must hold a job id.
        assertEquals(name, App.registerData!!.userData!!.profession)
        assertTrue(me.professionId > 0)
    }

    @Test
    fun e8_healthPhotoIsUploadedFromTheProfile() {
        // The health row starts HealthCertificationActivity, which open() then builds from the
        // started intent.
        modifyScreen().findViewById<View>(R.id.mModifyUserInfoHealth).performClick()
        val health = open<HealthCertificationActivity>(started())
        health.findViewById<View>(R.id.mHealthCertificationBtn).performClick()
        pick(health)
        health.rightClick()
        waitUntil { health.isFinishing }
        // The health photo's URL points at a file the test server holds.
        assertTrue(me.healthImgUrl.startsWith(server.baseUrl() + "/files/"))
    }
}
