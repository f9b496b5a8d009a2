/*
 * A fake media table and view helpers for the registration tests. DeviceMedia is registered as the
 * provider under MediaStore's authority; addPicture writes JPEGs, and every query lists them as
 * rows, newest first. allViews and tapText find views by walking the view tree. pickInPicker waits
 * for an activity to start PictureSelectorActivity, builds the picker from that intent, taps grid
 * cells and the done button, and hands the picker's result back to the activity.
 */
package com.welvizo.lollipopmr.register

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.welvizo.lollipopmr.waitUntil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The device's media table as the picker reads it (MediaStore's "media" authority): the pictures
 * put on the device with [addPicture], newest first.
 */
class DeviceMedia : ContentProvider() {
    override fun onCreate() = true

    /**
     * The uri, selection, arguments and sort are ignored, and every picture is listed each time; a
     * null projection makes this throw.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val cursor = MatrixCursor(projection)
        // The list is reversed, so the last picture added comes first.
        for (f in pictures.reversed()) {
            cursor.addRow(projection!!.map {
                when (it) {
                    MediaStore.MediaColumns.DATA -> f.path
                    MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                    MediaStore.MediaColumns.SIZE -> f.length()
                    else -> null
                }
            })
        }
        return cursor
    }

    /**
     * The table accepts no writes: insert gives null, and delete and update change no rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        /**
         * The companion is shared across tests, so the list is kept only until the application
         * changes.
         */
        private val pictures = mutableListOf<File>()
        /**
         * The application the provider was last registered for.
         */
        private var device: Any? = null

        /** A JPEG on the device (width by 1.5 width), listed by the media table. */
        fun addPicture(name: String, width: Int = 60): File {
            // Robolectric sets up a new application for each test, so the first picture added in a
            // test clears the old list and registers the provider again.
            if (device !== RuntimeEnvironment.getApplication()) {
                device = RuntimeEnvironment.getApplication()
                pictures.clear()
                Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
            }
            val f = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name)
            // The image is width by width*3/2 pixels, so the default width of 60 gives 60 by 90.
            ImageIO.write(BufferedImage(width, width * 3 / 2, BufferedImage.TYPE_INT_RGB), "jpg", f)
            pictures.add(f)
            return f
        }
    }
}

/** Every view under root, depth first. */
fun allViews(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()

/** Taps the view under root that shows the text. */
fun tapText(root: View, text: String) {
    // Throws if no TextView shows exactly that text; unlike clickText in MyProfileTest, it does
    // not check whether the view is shown.
    allViews(root).first { it is TextView && it.text.toString() == text }.performClick()
}

/**
 * Waits for the activity to open the picker, taps the given cells of its grid and its done button,
 * and hands the picker's answer back to the activity.
 */
fun pickInPicker(activity: Activity, vararg cells: Int, beforeAnswer: (List<LocalMedia>) -> Unit = {}) {
    var started: ShadowActivity.IntentForResult? = null
    waitUntil {
        // Each poll takes one result request, so requests for other activities are dropped while
        // waiting.
        started = shadowOf(activity).nextStartedActivityForResult
        started?.intent?.component?.className == PictureSelectorActivity::class.java.name
    }
    // The application's list of started activities is cleared, so a later next() or
    // peekNextStartedActivity does not see the picker's start.
    shadowOf(activity.application).clearNextStartedActivities()
    val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, started!!.intent).setup().get()
    // The first RecyclerView in the picker's window is taken to be its grid.
    val grid = checkNotNull(allViews(picker.window.decorView).firstOrNull { it is RecyclerView } as RecyclerView?) { "no pictures" }
    // Waits until the highest requested cell is laid out; cells must not be empty.
    waitUntil { grid.childCount > cells.maxOrNull()!! }
    // Cells are tapped in the order given.
    for (cell in cells) grid.getChildAt(cell).performClick()
    // The done button is the TextView whose text begins with that prefix.
    allViews(picker.window.decorView).first { it is TextView && it.text.startsWith("完成(") }.performClick()
    // beforeAnswer sees the picked media before the activity receives them, so a test can delete a
    // file first.
    beforeAnswer(PictureSelector.obtainMultipleResult(shadowOf(picker).resultIntent))
    // The activity receives the picker's result code and data for the original request.
    shadowOf(activity).receiveResult(started!!.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
}
