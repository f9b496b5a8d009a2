/*
 * A Robolectric test that walks a new user through every registration screen in order: birthday,
 * height and weight, nickname with job and address, pictures, interests, and finally the main
 * screen. next() waits for each screen to be started, checks its class and builds it from the
 * started intent, so each step depends on the previous one finishing. After the walk, the test
 * checks the server's record of the user and the bytes stored for each picture. It then replaces
 * the Config singleton and restarts from WelcomeActivity, which must go straight to the main
 * screen.
 */
package com.welvizo.lollipopmr.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.luck.picture.lib.entity.LocalMedia
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.WelcomeActivity
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * A6, completing the profile after a new user's log-in.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    private lateinit var server: AppServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // A new server is started for each test.
        server = AppServer.start(AppServer.DEFAULT_PORT)
        // The phone-state permission is granted here as well as storage and camera.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA
        )
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun newUser(mobile: String): appserver.Store.User {
        val u = server.store().createUser(mobile, "")
        // The app is given the new user's token and lollipopNum, as a log-in would do.
        App.registerData = registerData(server.store().issueToken(u), u.lollipopNum, 2)
        return u
    }

    private fun <T : Activity> next(cls: Class<T>): T {
        // Waits, because screens start their successors asynchronously; peek leaves the intent in
        // the queue for the next line to take.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        // A wrong next screen fails here, before anything is built from the intent.
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun tapRow(rv: RecyclerView, position: Int) {
        // Waits until the row at position is laid out.
        waitUntil { rv.childCount > position }
        rv.getChildAt(position).findViewById<View>(R.id.selection_title_item).performClick()
    }

    /** The bytes the server stored at url. */
    private fun stored(url: String): List<Byte> = server.store().upload(url.substringAfterLast('/').substringBefore('.')).data.toList()

    @Test
    fun a6_completeTheProfileAfterLogIn() {
        val user = newUser("13811110006")
        // Three pictures of widths 40, 60 and 80, so their files differ. The media table lists the
        // newest first: cell 0 is blue, cell 1 green and cell 2 red.
        for ((name, width) in listOf("red.jpg" to 40, "green.jpg" to 60, "blue.jpg" to 80)) DeviceMedia.addPicture(name, width)
        val copies = mutableListOf<File>()
        // Collects the copies the picker hands back, so their bytes can be compared later with
        // what the server stored.
        val keep = { picked: List<LocalMedia> -> picked.forEach { copies.add(File(it.compressPath)) } }

        val birthday = Robolectric.buildActivity(BirthdayActivity::class.java).setup().get()
        // The birthday and body screens are passed with their starting values, which are checked
        // against the store at the end.
        birthday.findViewById<View>(R.id.birthday_next).performClick()
        next(HeightAndWeightActivity::class.java).findViewById<View>(R.id.mHeighWeighNext).performClick()

        val nick = next(NicknamesProfessionsActivity::class.java)
        nick.findViewById<EditText>(R.id.edt_nickName).setText("Lily")
        // The address dialog is built from the province list, so the test waits for the list to
        // load.
        waitUntil { nick.provincelist.isNotEmpty() }
        nick.findViewById<View>(R.id.ll_address).performClick()
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        tapRow(nick.findViewById(R.id.job_recycle), 1)
        nick.findViewById<View>(R.id.nick_next).performClick()

        // Two pictures, then a third in a second pick; the third is made the cover, the first deleted.
        val pictures = next(SelectPictureActivity::class.java)
        val grid = pictures.findViewById<RecyclerView>(R.id.upload_picture_recycle)
        // Waits for layout and adapter updates to settle, so a child index matches the adapter
        // position.
        val tapTile = { i: Int ->
            waitUntil { grid.childCount > i && !grid.isLayoutRequested && !grid.hasPendingAdapterUpdates() }
            grid.getChildAt(i).findViewById<View>(R.id.dynamic_upload).performClick()
        }
        tapTile(0)
        pickInPicker(pictures, 2, 1, beforeAnswer = keep) // red, then green (the grid lists the newest first)
        waitUntil { pictures.list.size == 2 }
        // With two pictures in the grid, tile 2 is the add tile.
        tapTile(2)
        pickInPicker(pictures, 0, beforeAnswer = keep) // blue
        waitUntil { pictures.list.size == 3 }
        tapTile(2)
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, pictures.getString(R.string.set_top_pic))
        tapTile(1)
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, pictures.getString(R.string.delete))
        pictures.findViewById<View>(R.id.pic_next).performClick()

        val interests = next(InterestsHobbiesActivity::class.java)
        tapRow(interests.findViewById(R.id.interest_recycle), 0)
        interests.findViewById<View>(R.id.intestert_next).performClick()
        // After interests, the app must start MainActivity.
        next(MainActivity::class.java)

        assertEquals(listOf("Lily", "1992-3-3", "175", "65"), listOf(user.username, user.bday, user.height, user.weight))
        assertEquals(true, user.professionId > 0 && user.provincesId > 0 && user.interestIds.isNotEmpty())
        // Only two pictures remain, and the first of them is the main one.
        assertEquals(listOf(1, 0), user.homeImgs.map { it.main })
        // The stored bytes must match the picker's copies of blue, then green; red's copy was the
        // one deleted.
        assertEquals(listOf(copies[2], copies[1]).map { it.readBytes().toList() }, user.homeImgs.map { stored(it.url) })

        // A new start goes straight to the main screen.
        waitUntil { Config.instance.userInfo?.isUserInformation == 1 }
        // A new Config, built through its private constructor, replaces the singleton, so nothing
        // held by the old instance carries over.
        Config.instance = Config::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // App's static loggedInUser field is set, through reflection, to what the new Config
        // holds.
        App::class.java.getDeclaredField("loggedInUser").apply { isAccessible = true }.set(null, Config.instance.userInfo)
        // The new start must lead to MainActivity without going through the registration screens.
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        next(MainActivity::class.java)
    }
}
