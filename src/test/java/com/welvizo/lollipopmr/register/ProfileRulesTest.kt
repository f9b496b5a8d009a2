/*
 * Robolectric tests for the rules behind the A6 profile screens, each starting with a new user who
 * has a token in App.registerData and an empty username. Screens are built directly with the
 * person intent, which carries the PersonInformation the birthday screen would pass on. The checks
 * cover: a missing nickname or job blocks going on, with a toast; the pictures screen sends
 * nothing and starts nothing without a photo; a failed or unreachable upload drops that tile and
 * closes the progress dialog; and the day wheel keeps to the length of the chosen month.
 */
package com.welvizo.lollipopmr.register

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appserver.AppServer
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.register.PersonInformation
import com.welvizo.lollipopmr.registerData
import com.welvizo.lollipopmr.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/**
 * The rules completing the profile (A6) rests on: nickname and job are required, nothing is sent
 * without a photo, a photo whose upload failed leaves the screen usable, and the birthday is a real date.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    private lateinit var server: AppServer
    private lateinit var user: appserver.Store.User
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Carries a PersonInformation under the "PersonInformation" key, the same key the birthday
     * screen's next intent is read by at the end.
     */
    private val person = Intent().putExtra("PersonInformation", PersonInformation("1990-1-2", "摩羯座"))

    @Before
    fun startServer() {
        server = AppServer.start(AppServer.DEFAULT_PORT)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        user = server.store().createUser("13811110016", "")
        // The app is given a token for the new user, as a log-in would do.
        App.registerData = registerData(server.store().issueToken(user), user.lollipopNum, 2)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun a6_nicknameAndJobAreRequired() {
        val nick = Robolectric.buildActivity(NicknamesProfessionsActivity::class.java, person).setup().get()
        nick.findViewById<View>(R.id.nick_next).performClick()
        // The nickname is checked first, with an empty field.
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast())
        nick.findViewById<EditText>(R.id.edt_nickName).setText("Lily")
        waitUntil { nick.provincelist.isNotEmpty() }
        nick.findViewById<View>(R.id.ll_address).performClick()
        // An address is picked, so the next toast can only be about the job.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        nick.findViewById<View>(R.id.nick_next).performClick()
        assertEquals("请选择职业", ShadowToast.getTextOfLatestToast())
        // Neither failed tap started the next screen.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun a6_nothingIsSentWithoutAPhoto_andAFailedUploadIsSkipped() {
        // Two pictures on the device; newest first puts kept.jpg in cell 0 and gone.jpg in cell 1.
        DeviceMedia.addPicture("gone.jpg")
        DeviceMedia.addPicture("kept.jpg")
        val pictures = Robolectric.buildActivity(SelectPictureActivity::class.java, person).setup().get()
        pictures.findViewById<View>(R.id.pic_next).performClick()
        // The server's username stays empty when no photo is picked, and no screen or dialog
        // follows.
        assertEquals("", user.username)
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)

        val grid = pictures.findViewById<RecyclerView>(R.id.upload_picture_recycle)
        grid.getChildAt(0).findViewById<View>(R.id.dynamic_upload).performClick()
        // The first picked file is gone before its upload: it fails and leaves the grid, the
        // second is uploaded, and the progress closes.
        pickInPicker(pictures, 1, 0) { picked -> File(picked[0].compressPath).delete() }
        waitUntil { pictures.list.size == 1 && ShadowDialog.getLatestDialog()?.isShowing == false }
        // Two adapter items: the one uploaded picture and the add tile.
        assertEquals(2, grid.adapter!!.itemCount)
        grid.getChildAt(0).findViewById<View>(R.id.dynamic_upload).performClick()
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "删除")
        assertEquals(1, grid.adapter!!.itemCount)
        // Deleting the picture leaves only the add tile and an empty list.
        assertEquals(0, pictures.list.size)
    }

    @Test
    fun a6_withTheServerOutTheNicknameAndPictureScreensStayUsable() {
        DeviceMedia.addPicture("one.jpg")
        DeviceMedia.addPicture("two.jpg")
        // The server is stopped before either screen is built, so every request from both screens
        // fails.
        server.stop()
        val nick = Robolectric.buildActivity(NicknamesProfessionsActivity::class.java, person).setup().get()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        // With no province list loaded, tapping the address row must not crash the screen.
        nick.findViewById<View>(R.id.ll_address).performClick()

        // No upload address for either picture: each leaves the grid in turn, and the progress closes.
        val pictures = Robolectric.buildActivity(SelectPictureActivity::class.java, person).setup().get()
        val grid = pictures.findViewById<RecyclerView>(R.id.upload_picture_recycle)
        grid.getChildAt(0).findViewById<View>(R.id.dynamic_upload).performClick()
        pickInPicker(pictures, 1, 0)
        // Both uploads fail with that toast, leaving only the add tile, and the progress dialog
        // closes.
        waitUntil { ShadowToast.getTextOfLatestToast() == "图片上传失败" && grid.adapter!!.itemCount == 1 && !ShadowDialog.getLatestDialog().isShowing }
    }

    @Test
    fun a6_theDayWheelHoldsTheDaysOfTheChosenMonth() {
        val birthday = Robolectric.buildActivity(BirthdayActivity::class.java).setup().get()
        // Setting NumberPicker.value from code does not call the listener, so turn() calls it by
        // hand with the old and new values.
        fun turn(id: Int, index: Int) {
            val wheel = birthday.findViewById<NumberPicker>(id)
            val old = wheel.value
            wheel.value = index
            shadowOf(wheel).onValueChangeListener.onValueChange(wheel, old, index)
        }
        // Index 30 is the 31st.
        turn(R.id.wheelview_day, 30) // 31日
        turn(R.id.wheelview_month, 1) // 02月 of 1992
        // 1992 is a leap year, so the 31st is clamped to the 29th.
        assertEquals("1992年02月29日", birthday.findViewById<TextView>(R.id.tv_data).text.toString())
        // Index 43 is 1993, which has no 29 February, so the day becomes the 28th.
        turn(R.id.wheelview_year, 43) // 1993
        birthday.findViewById<View>(R.id.birthday_next).performClick()
        val next = shadowOf(app).nextStartedActivity.getSerializableExtra("PersonInformation") as PersonInformation
        assertEquals("1993-2-28", next.bday)
    }
}
