/*
 * Lets a user optionally add a health certificate photo and an interest after registration, then
 * submits them or skips to the main screen. A click on the health row first fetches upload
 * credentials, then asks for permissions and opens a single-image picker. The picked image's
 * compressed path goes to the video-on-demand upload client, whose callback supplies the stored
 * credentials when the upload starts and records the file URL when it succeeds. Submitting sends
 * that URL and the chosen interest id through modifyUserInfoData and opens MainActivity on
 * success. Both the picker flow and the upload callback depend on mUploadAuthData being set before
 * the upload starts.
 */
package com.welvizo.lollipopmr.register

import android.Manifest
import android.content.Intent
import android.view.View
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.entity.register.IntersetData
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.interfaces.IIntersetDialogListener
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.BackGroundUtils
import com.welvizo.lollipopmr.acommon.utils.GlideEngine
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_information_completion.*

class InformationCompletionActivity : BaseActivity(), View.OnClickListener {

    // Created as a field initializer, so it exists before any click can trigger a permission
    // request.
    val rxPermissions = RxPermissions(this)

    // Set only in selectPicture's success callback. That callback runs before the picker opens, so
    // the value is ready when the upload callback reads it.
    lateinit var mUploadAuthData: UploadAuthData
    var interestList : MutableList<Interest>?= null

    // Set by the interest dialog listener; a null value is sent as "" on submit.
    var interestId : String? = ""
    /**
     * 上传到oss的文件地址
     */
    var healthImgUrl = ""

    //初始化上传
    val uploader: VODUploadClient = VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())

    override fun getLayoutId(): Int {
        return R.layout.activity_information_completion
    }

    override fun initData() {

    }

    override fun initView() {
        showOrHideToolBar(true)
        setLeftToolBar(true)
        setRightToolBar(false, "跳过")

        tv_completion.background = BackGroundUtils.setBackgroupForDynamic(5, "#0066ED", "#0066ED")
        tv_completion.setOnClickListener(this)
        csl_health_person.setOnClickListener(this)
        csl_personalized_signature.setOnClickListener(this)
        csl_interest_person.setOnClickListener(this)
    }

    //校验权限并打开相册
    private fun acceptPermission() {
        // RxPermissions emits a single Boolean for the whole request, and it is true only when all
        // three permissions are granted.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(isPass: Boolean?) {
                    if (isPass!!) {
                        LogE("相册权限申请成功")

                        PictureSelector.create(this@InformationCompletionActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .setPictureStyle(App.pictureParameterStyle)
                            .loadImageEngine(GlideEngine.createGlideEngine())
                            .maxSelectNum(1)// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                            .previewImage(true)// 是否可预览图片
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .compress(true)// 是否压缩
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    } else {
                        LogE("相册权限申请失败")
                    }
                }

            })
    }

    /**
     * 选择图片
     */
    private fun selectPicture() {
        // Fetches the upload credentials before anything else, so the picker opens only after
        // mUploadAuthData exists. On error the flow stops after logging and no picker is shown.
        RegisterMethods.getInstance().getUploadAuth(
            1, "jpg", "",
            object : BaseObserver<UploadAuthData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    LogE("doOnError-------getUploadAuth:${e.message}")
                }

                override fun doOnNext(t: UploadAuthData) {
                    LogE("doOnNext-------getUploadAuth")
                    mUploadAuthData = t
                    // 图片选择器
                    acceptPermission()
                }
            })
    }

    /**
     * 上传图片
     */

    private fun upLoadPicture(path: String) {
        //添加上传文件
        val info = VodInfo()
        info.setTitle("图片")
        // Each picked image adds a file, then initializes and starts the client with the shared
        // callback below.
        uploader.addFile(path, info)

        //初始化上传
        uploader.init(callback)
        uploader.start()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a confirmed result for the picker's request code; a cancelled pick does
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) { // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            LogE("path--------->${selectList[0].compressPath}")

            // The picker allows exactly one image (min and max are 1), so index 0 is the only
            // entry. The compressed path is used because compression was enabled.
            val path = selectList[0].compressPath
            upLoadPicture(path)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.csl_health_person->{
                LogE("健康证件")
                selectPicture()
            }
            R.id.csl_personalized_signature->{
                LogE("个性签名")
            }
            R.id.csl_interest_person->{
                LogE("个人兴趣")
            }
            R.id.tv_completion->{
                LogE("提交数据")
                submitInformation()
            }
        }
    }

    override fun rightClick() {
        super.rightClick()
        LogE("跳过")
        val intent = Intent()
        intent.setClass(this@InformationCompletionActivity, MainActivity::class.java)
        startActivity(intent)
    }

    /**
     * Sends the uploaded health photo and the chosen interest (user/edit), then opens the main screen.
     */
    private fun submitInformation() {
        showProgress()
        // The progress dialog is closed on both error and success. Success opens MainActivity and
        // finishes this screen, unlike rightClick, which starts MainActivity but leaves this
        // screen in place.
        MyMethods.getInstance().modifyUserInfoData(interestId = interestId ?: "", healthImgUrl = healthImgUrl,
            observer = object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    closeProgress()
                    LogE("doOnError-------getPersonEdit" + e.message)
                }

                override fun doOnNext(t: ModifyUserInfoImageData) {
                    closeProgress()
                    startActivity(Intent(this@InformationCompletionActivity, MainActivity::class.java))
                    finish()
                }
            })
    }

    // Records the id of the interest picked in a dialog for submitInformation and shows its name.
    val listener = object : IIntersetDialogListener {
        override fun setOnBackData(intersetData: IntersetData) {
            interestId = intersetData.id
            tv_interest.setText(intersetData.intersetname)

            LogE("回掉成功L${intersetData.id}  ${intersetData.intersetname}")
        }
    }


    // 实现VODUploadCallback接口的回调
    val callback: VODUploadCallback = object : VODUploadCallback() {
        override fun onUploadSucceed(info: UploadFileInfo?) {
            super.onUploadSucceed(info)
            OSSLog.logDebug("onsucceed ------------------" + info!!.filePath)
            LogE("onUploadSucceed------------------>>>" + info.filePath)
            // The stored URL comes from the credential response fetched before the pick, not from
            // the upload info. It is assigned only once the upload succeeds.
            healthImgUrl = mUploadAuthData.fileURL
            Thread(Runnable {
                // The label and image are updated through runOnUiThread, so the views change on
                // the main thread whichever thread delivers the callback.
                runOnUiThread {
                    tv_heath.setText("健康认证")
                    setImage(ic_health, this@InformationCompletionActivity, healthImgUrl)
                }
            }).start()


        }

        // Only logs the failure; healthImgUrl keeps its earlier value.
        override fun onUploadFailed(info: UploadFileInfo?, code: String?, msg: String?) {
            super.onUploadFailed(info, code, msg)
            OSSLog.logError("onfailed ------------------ " + info!!.filePath + " " + code + " " + msg)
            LogE("onfailed ------------------ " + info.filePath + " " + code + " " + msg)
        }

        override fun onUploadProgress(info: UploadFileInfo?, uploadedSize: Long, totalSize: Long) {
            super.onUploadProgress(info, uploadedSize, totalSize)
            OSSLog.logDebug("onProgress ------------------ " + info!!.filePath + " " + uploadedSize + " " + totalSize)
            LogE("onProgress ------------------ " + info.filePath + " " + uploadedSize + " " + totalSize)
        }

        override fun onUploadTokenExpired() {
            super.onUploadTokenExpired()
            OSSLog.logDebug("onUploadTokenExpired ------------------ ")
            LogE("onUploadTokenExpired ------------------ ")
        }

        // Only logs, using the same text as the token-expired handler, and defers to the
        // superclass.
        override fun onUploadRetry(code: String?, msg: String?) {
            super.onUploadRetry(code, msg)
            OSSLog.logDebug("onUploadTokenExpired ------------------ ")
            LogE("onUploadTokenExpired ------------------ ")
        }

        override fun onUploadRetryResume() {
            super.onUploadRetryResume()
        }

        override fun onUploadStarted(info: UploadFileInfo?) {
            LogE("onUploadStarted------------------>>>" + info!!.filePath.toString())
            // When each file starts uploading, the client is given the upload auth and address
            // from the credentials fetched in selectPicture.
            uploader.setUploadAuthAndAddress(
                info,
                mUploadAuthData.uploadAuth,
                mUploadAuthData.uploadAddress
            )
        }
    }

}
