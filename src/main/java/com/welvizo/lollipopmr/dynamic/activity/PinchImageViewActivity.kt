/*
 * Shows a post's images full-screen in a horizontal pager, starting at the page passed in the
 * intent, with the poster's avatar, name, post time and like state. initData reads the intent
 * extras first, and the like, super-like, avatar and save handlers all read the lateinit
 * publishDynamicInfoData it sets. The index field is shared: the page listener keeps it in step
 * with the visible page, and savePicture saves the image at that index. Like and super-like go
 * through HomeMethods network calls whose observers update the like icon or open a chat. Saving
 * runs on the app thread pool and posts its toasts back with runOnUiThread.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.acommon.dialog.PinImageSettingDialog
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.bitmapToFile
import com.welvizo.lollipopmr.acommon.utils.ImageWatermarkUtils
import com.welvizo.lollipopmr.acommon.utils.StorageManager
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.copyTo
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.dynamic.adapter.PinchImageViewAdapter
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tmall.ultraviewpager.UltraViewPager
import kotlinx.android.synthetic.main.activity_pinch_image_view.*

import java.io.File

class PinchImageViewActivity : BaseActivity() {
    private lateinit var publishDynamicInfoData: DynamicHotListItemData
    /**
     * Zero-based position of the visible page; initData overwrites this starting value with the
     * INDEX extra, or 0 when the extra is absent.
     */
    var index = 1
    /**
     * Mirrors the like icon: set from the post's likeStatus in showItemUI and flipped after each
     * like response.
     */
    private var mLikeStatus = false
    private var likesUnPayDialog: LikesUnPayDialog? = null

    /**
     * Returns the vipIsExpired flag, or false when App.registerData or its userData is null, in
     * which case setSuperLike shows the pay dialog instead of sending a request.
     */
    private val isVip: Boolean
        private get() = App.registerData?.userData?.vipIsExpired ?: false

    /**
     * The dialog is created once and reused, and show is skipped while it is already visible, so
     * repeated taps do not stack dialogs.
     */
    private fun goToOpenVip() {
        if (likesUnPayDialog == null) {
            likesUnPayDialog = LikesUnPayDialog(this)
        }
        if (!likesUnPayDialog!!.isShowing) {
            likesUnPayDialog!!.show()
        }
    }

    private lateinit var adapter: PinchImageViewAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_pinch_image_view
    }

    override fun initView() {
        setStatusBarColor(resources.getColor(R.color.transparent), false)
        ultraviewpager.scrollMode = UltraViewPager.ScrollMode.HORIZONTAL
        // All five views route their clicks to onClick below.
        mPinchImageBack.setOnClickListener(this)
        mPinchImageMoreSetting.setOnClickListener(this)
        img_like.setOnClickListener(this)
        img_super_like.setOnClickListener(this)
        image_icon.setOnClickListener(this)
    }

    /**
     * Nothing is saved until the settings dialog fires its callback; the RxPermissions result cb
     * is true only when both storage permissions are granted, and an index outside the image list
     * ends the save with no message.
     */
    private fun savePicture() {
        PinImageSettingDialog(this) {
            val mRxPermissions = RxPermissions(this)
            mRxPermissions.request(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ).subscribe { cb ->
                if (publishDynamicInfoData.images.size > index) {
                    val image = publishDynamicInfoData.images[index]
                    val pool = App.app.threadPool
                    // Download the current image, watermark it and copy it into the camera folder
                    pool?.execute {
                        // downloadOnly(...).get() blocks until Glide has the file, which is why
                        // this runs on the pool and not the main thread.
                        val file = try {
                            Glide.with(App.app).load(image.imgUrl)
                                .downloadOnly(image.width, image.height)
                                .get()
                        } catch (e: Exception) {
                            // The picture could not be downloaded, e.g. with no network.
                            e.printStackTrace()
                            runOnUiThread { toast("保存失败") }
                            // Returns from the pool task only, after the failure toast is posted.
                            return@execute
                        }

                        val originBitmap = BitmapFactory.decodeFile(file.absolutePath)

                        val waterBitmap = BitmapFactory.decodeResource(
                            resources,
                            R.drawable.ic_water_mark
                        )
                        val bitmap = ImageWatermarkUtils.createWaterMaskRightBottom(
                            this,
                            originBitmap,
                            waterBitmap,
                            10,
                            10
                        );

                        // The watermarked bitmap is written out through the downloaded file, and
                        // that result is what gets copied below.
                        val watermarkFile = bitmapToFile(bitmap, file)

                        // With permission the public DCIM/Camera/ folder is used, otherwise
                        // StorageManager's cameraDir; the file name is appended directly, so
                        // dirPath must end with a separator for the file to land inside it.
                        val dirPath =
                            if (cb) Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/" else StorageManager.instance.cameraDir;
                        val dir = File(dirPath)
                        if (!dir.exists()) dir.mkdirs()
                        // Built as prefix, day string, then a random number from 1000 to 9999:
                        // with day string D and draw 4821 the name is "LollipopMr_D4821.jpg", so
                        // only the four digits separate saves made on the same day.
                        val key = "LollipopMr_" + TimeUtil.getCurrentDayString() +
                                (1000..9999).random() + ".jpg"
                        val filePath = dirPath + key

                        watermarkFile.copyTo(File(filePath))
                        // Without permission the toast names the directory, since the image is
                        // then not in the public camera folder.
                        runOnUiThread {
                            if (cb) {
                                toast("保存成功")
                            } else {
                                toast("已保存至$dirPath")
                            }
                        }

                    }
                }
            }
        }.show()
    }

    /**
     * Only status 1 opens ChatActivity with the poster as target_user_id; any other status shows
     * the used-up toast. Errors show a message only for an ApiException with a non-empty
     * detailMessage, and are otherwise silent.
     */
    private fun setSuperLike() {
        if (!isVip) {
            goToOpenVip()
            return;
        }
        HomeMethods.instance.getSuperChatIsIntent(
            publishDynamicInfoData.lollipopNum,
            object : BaseObserver<ResponseStatusData>(mDisposables) {
                override fun doOnNext(t: ResponseStatusData) {
                    if (t.status == 1) {
                        val intent = Intent(
                            this@PinchImageViewActivity,
                            ChatActivity::class.java
                        )
                        intent.putExtra(
                            "target_user_id",
                            publishDynamicInfoData.lollipopNum
                        )
                        startActivity(intent)
                    } else {
                        toast("超级聊天次数已经用完咯~")
                    }
                }

                override fun doOnError(e: Throwable) {
                    if (e is ApiException) {
                        if (e.detailMessage.isNotEmpty())
                            toast(e.detailMessage)
                    }
                }
            })
    }

    private fun setUserLikeStatue(likeStatus: Boolean) {
        // The toggled state is sent: a liked user gets 2 to undo it, otherwise 1.
        HomeMethods.instance.setUserHomeLike(
            if (likeStatus) 2 else 1,
            publishDynamicInfoData.lollipopNum,
            object : BaseObserver<ResponseStatusData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                }

                // Any response, whatever its status, flips both mLikeStatus and the icon; a failed
                // request leaves both unchanged.
                override fun doOnNext(t: ResponseStatusData) {
                    if (mLikeStatus) {
                        mLikeStatus = false
                        img_like.setImageResource(R.drawable.ic_big_pic_like)
                    } else {
                        img_like.setImageResource(R.drawable.ic_big_pic_liked)
                        mLikeStatus = true
                    }
                }
            })
    }

    /**
     * A missing or wrongly typed extra toasts and finishes, and the return keeps the lateinit
     * field unread; showTitle must come after the assignment because it reads the image count.
     */
    override fun initData() {
        index = intent.getIntExtra(INDEX, 0)
        val data = intent.getSerializableExtra(IMAGE_URL) as? DynamicHotListItemData
        if (data == null) {
            toast("参数错误")
            this.finish()
            return
        }
        publishDynamicInfoData = data
        showTitle(index)
        showItemUI(publishDynamicInfoData)
        showItemPictureUI(publishDynamicInfoData)
    }

    private fun showItemUI(data: DynamicHotListItemData) {
        // likeStatus 0 means not liked; any other value is shown as liked.
        if (data.likeStatus == 0) {
            mLikeStatus = false
            img_like.setImageResource(R.drawable.ic_big_pic_like)
        } else {
            mLikeStatus = true
            img_like.setImageResource(R.drawable.ic_big_pic_liked)
        }
        image_icon.setImageCircle(this, data.avatar)
        tv_pic_name.text = data.username
        var timeCreate = TimeUtil.getLastTimeString(data.createdAt)
        tv_pic_time.text = timeCreate
    }

    /**
     * URLs are added in image order, so a pager position is also an index into data.images, which
     * savePicture relies on.
     */
    private fun showItemPictureUI(data: DynamicHotListItemData) {
        adapter = PinchImageViewAdapter(this)
        val dataUrls = mutableListOf<String>()
        data.images.forEach { image -> dataUrls.add(image.imgUrl) }
        adapter.setUrls(dataUrls)
        ultraviewpager.setAdapter(adapter)
        // Scrolls to the page chosen in the intent; the listener below then keeps index and the
        // title in step with swipes.
        ultraviewpager.setCurrentItem(index, true)
        ultraviewpager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                index = position
                showTitle(index)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun showTitle(index: Int) {
        // Shows a one-based counter: index 0 with three images gives "1/3".
        mPinchImageTitle.text = "${index + 1}/${publishDynamicInfoData.images.size}"
    }

    /**
     * The back and settings ids are read from the views at run time, and ids not listed here fall
     * through to BaseActivity.onClick.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_like -> setUserLikeStatue(mLikeStatus)
            R.id.img_super_like -> setSuperLike()
            R.id.image_icon -> {
                val intent = Intent(this, FriendHomeIndexActivity::class.java)
                intent.putExtra("user_id", publishDynamicInfoData.lollipopNum)
                startActivity(intent)
            }
            mPinchImageBack.id -> this.finish()
            mPinchImageMoreSetting.id -> savePicture()
            else -> super.onClick(v)
        }
    }

    /**
     * Intent extra keys; IMAGE_URL carries the whole serialized DynamicHotListItemData, not a
     * single URL.
     */
    companion object {
        const val IMAGE_URL = "image_url"
        const val INDEX = "index"
    }
}
