/*
 * Lets the user pick one image as a health certificate, upload it with the Alibaba VOD upload
 * client and save its URL to the user profile. The button first fetches upload credentials into
 * mUploadAuthData, then asks for camera and storage permissions and opens a one-image gallery
 * picker. The picked compressed path is kept in the image view's tag until Save is tapped. Save
 * hands the path to the shared uploader, whose callback applies the stored credentials. On success
 * it writes the file URL into App.registerData and submits it to the server, which posts
 * UserInfoModifyEven and closes the screen.
 */
package com.welvizo.lollipopmr.my.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.GlideEngine
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import kotlinx.android.synthetic.main.activity_health_certification.*
import org.greenrobot.eventbus.EventBus

/**
 * 健康认证
 */
class HealthCertificationActivity : BaseActivity() {
    /**
     * Set from the getUploadAuth response before the gallery opens. The upload callback reads it
     * for the credentials and the final fileURL.
     */
    lateinit var mUploadAuthData: UploadAuthData
    private val rxPermissions: RxPermissions = RxPermissions(this)

    override fun initData() {
        // Shows the health image URL held in the global register data, with the default drawable
        // as placeholder and error image.
        App.registerData?.userData?.healthImgUrl.let {
            setImage(mHealthCertificationImage,
                context = this,
                imageUrl = it,
                placeholder = R.drawable.ic_health_certification_default,
                error = R.drawable.ic_health_certification_default
            )
        }
    }

    override fun initView() {
        showOrHideToolBar()
        setMiddleToolBar(middleTitle = "健康认证")
        setRightToolBar(rightTitle = "保存")
        // Tapping fetches upload credentials first; the gallery opens only after they arrive.
        mHealthCertificationBtn.setOnClickListener {
            selectPicture()
        }
    }

    override fun getLayoutId() = R.layout.activity_health_certification

    override fun rightClick() {
        // The tag holds a String only after a successful pick in onActivityResult, so Save does
        // nothing until an image has been chosen.
        if (mHealthCertificationImage.tag is String) {
            upLoadPicture(mHealthCertificationImage.tag.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the earlier tag and preview in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    LogE(message = "path--------->${selectList[0].compressPath}")
                    // compressPath is used because the picker is set to compress; the tag carries
                    // this path on to rightClick.
                    mHealthCertificationImage.tag = selectList[0].compressPath
                    setImage(mHealthCertificationImage,
                        context = this, imageFile = File(selectList[0].compressPath),
                        placeholder = R.drawable.ic_health_certification_default,
                        error = R.drawable.ic_health_certification_default
                    )
                }
            }
        }
    }


    /**
     * 动态权限申请
     */
    @SuppressLint("CheckResult")
    private fun acceptPermission() {
        // RxPermissions emits a single boolean that is true only when all three permissions are
        // granted.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe {
                if (it) {
                    LogE(message = "相册权限申请成功")
                    // Picks exactly one compressed image; the result comes back to
                    // onActivityResult under CHOOSE_REQUEST.
                    PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .setPictureStyle(App.pictureParameterStyle)
                        .maxSelectNum(1)
                        .minSelectNum(1)
                        .imageSpanCount(4)
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .isZoomAnim(true)
                        .compress(true)
                        .forResult(PictureConfig.CHOOSE_REQUEST)
                } else {
                    LogE(message = "相册权限申请失败")
                }
            }
    }

    /**
     * 选择图片
     */
    private fun selectPicture() {
        showProgress()
        RegisterMethods.instance.apply {
            // On error only the progress is closed, so the gallery never opens without
            // credentials.
            getUploadAuth(1, "jpg", "", object : BaseObserver<UploadAuthData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    closeProgress()
                    LogE(message = "doOnError-------getUploadAuth:${e.message}")
                }

                override fun doOnNext(t: UploadAuthData) {
                    LogE(message = "doOnNext-------getUploadAuth:$t")
                    // Stored before the permission request so that a later upload can use it.
                    mUploadAuthData = t
                    acceptPermission()
                    closeProgress()
                }
            })
        }
    }

    /**
     * 上传图片
     */
    private fun upLoadPicture(compressPath: String) {
        // The progress stays up until the profile update finishes or the upload fails.
        showProgress()

        val vodInfo = VodInfo()
        vodInfo.title = "图片"
        //添加上传文件
        uploader.addFile(compressPath, vodInfo)
        //初始化上传
        uploader.init(callback)
        //开始上传
        uploader.start()
    }

    /**
     * A single client is shared by upLoadPicture and the callback. It is built with the context
     * returned by JMRTCInternalUse.
     */
    val uploader: VODUploadClient = VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())
    /**
     * UI work in these callbacks goes through runOnUiThread so that it runs on the main thread,
     * whatever thread the SDK calls from.
     */
    private val callback = object : VODUploadCallback() {
        //上传开始回调
        override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
            //设置上传凭证，重要！
            uploader.setUploadAuthAndAddress(
                uploadFileInfo,
                mUploadAuthData.uploadAuth,
                mUploadAuthData.uploadAddress
            )
        }

        //上传成功回调
        override fun onUploadSucceed(uploadFileInfo: UploadFileInfo) {
            super.onUploadSucceed(uploadFileInfo)
            // The saved URL comes from the credential response, not from uploadFileInfo. It is
            // written to the global data first because updateModifyUserInfo reads it from there.
            App.registerData?.userData?.healthImgUrl = mUploadAuthData.fileURL
            runOnUiThread {
                updateModifyUserInfo()
            }
        }

        //上传失败回调
        override fun onUploadFailed(uploadFileInfo: UploadFileInfo, code: String?, message: String?) {
            // On failure only the progress closes; the global data and the chosen image stay
            // unchanged.
            super.onUploadFailed(uploadFileInfo, code, message)
            runOnUiThread {
                closeProgress()
            }
        }
    }

    /**
     * 修改用户信息
     */
    fun updateModifyUserInfo() {
        // Sends the health image URL, or an empty string when the global data has none.
        MyMethods.instance.apply {
            modifyUserInfoData(
                healthImgUrl = App.registerData?.userData?.healthImgUrl ?: "",
                observer = object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
                    override fun doOnError(e: Throwable) {
                        closeProgress()
                    }

                    // The toast, the event and finish run only after the server accepts the
                    // change.
                    override fun doOnNext(t: ModifyUserInfoImageData) {
                        toast("修改成功")
                        EventBus.getDefault().post(UserInfoModifyEven())
                        finish()
                        closeProgress()
                    }
                }
            )
        }

    }

}
