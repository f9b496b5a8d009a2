/*
 * Collects a new user's basic profile (avatar, nickname, birthday, height and weight, and
 * industry) and opens InformationCompletionActivity once every field is filled. The avatar path is
 * chained: a tap first fetches upload credentials, then requests camera and storage permissions,
 * then opens a single-image gallery picker. On return, the compressed file goes to a VOD upload
 * client, whose callback supplies those credentials when the upload starts and stores the returned
 * file URL in avatar on success. Birthday, height and weight, and industry come from pickers or a
 * bottom dialog that write into views or fields, which doTvNext reads at submit time.
 */
package com.welvizo.lollipopmr.register

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse

import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.dialog.BottomUpDialog
import com.welvizo.lollipopmr.acommon.entity.register.ConfigInterestSelectionData
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.entity.register.IntersetData
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.interfaces.IIntersetDialogListener
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.BackGroundUtils
import com.welvizo.lollipopmr.acommon.utils.GlideEngine
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.hideKeyboard
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_base_infor_mation.*

import java.io.File
import java.text.SimpleDateFormat

class BaseInformationActivity : BaseActivity(), View.OnClickListener {
    override fun initData() {
    }

    /**
     * Created when the activity is constructed and bound to it; acceptPermission uses it to ask
     * for the camera and storage permissions.
     */
    private val rxPermissions = RxPermissions(this)
    /**
     * Both hold the picked value without its unit, for example "60" and "175", and stay empty
     * until the height and weight picker is confirmed.
     */
    private var mWeight = ""
    private var mHeight = ""
    /**
     * Assigned when the credential request in selectPicture succeeds, before the gallery opens, so
     * it is set by the time onUploadStarted and onUploadSucceed read it.
     */
    lateinit var mUploadAuthData: UploadAuthData
    /**
     * Empty until an upload succeeds, when it becomes the credential response's fileURL; doTvNext
     * refuses to continue while it is empty.
     */
    var avatar = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_base_infor_mation
    }

    /**
     * Holds the last industry list returned by the server in selectJob.
     */
    private var interestList: List<Interest>? = null

    override fun initView() {
        showOrHideToolBar(true)
        setLeftToolBar(true)
        setRightToolBar(true)
        //设置背景颜色
        tv_next.background = BackGroundUtils.setBackgroupForDynamic(5, "#0066ED", "#0066ED")
        // Every row and the next button share this activity as their click listener, and onClick
        // dispatches on the view id.
        tv_next.setOnClickListener(this)
        csl_img_person.setOnClickListener(this)
        csl_brithday_person.setOnClickListener(this)
        csl_high_widget_person.setOnClickListener(this)
        csl_job_person.setOnClickListener(this)

    }


    /**
     * Only a successful gallery result for CHOOSE_REQUEST is handled. The first entry is taken
     * because the picker allows exactly one image. The local compressed file is shown at once and
     * starts the upload, and onUploadSucceed later redraws the image from the remote URL.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val result =PictureSelector.obtainMultipleResult(data)
            LogE(path = "path--------->${result[0].compressPath}")
            val compressPath = result[0].compressPath
            upLoadPicture(compressPath)
            setImageCircle(img_user_person, this, File(result[0].compressPath))
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            //下一步--
            R.id.tv_next -> {
                LogE(path = "------>>tv_next")
                doTvNext()
            }
            //上传头像
            R.id.csl_img_person -> {
                //上传个人头像
                LogE(path = "选择头像")
                selectPicture()
            }
            //选择生日
            R.id.csl_brithday_person -> {
                LogE(path = "选择生日")
                // Hides the soft keyboard before the time picker is shown.
                hideKeyboard(this, csl_brithday_person)
                selectBirthday()
            }
            //选择身高体重
            R.id.csl_high_widget_person -> {
                LogE(path = "身高体重")
                selectHeightWeight()
            }
            //所属行业
            R.id.csl_job_person -> {
                LogE(path = "所属行业")
                selectJob()
            }
        }
    }

    /**
     * 点击下一步的事件
     */
    private fun doTvNext() {
        // The checks run in screen order, and the first missing field shows its toast and returns,
        // so only one message appears per tap.
        if (TextUtils.isEmpty(avatar)) {
            toast("请提交您的头像")
            return
        }
        val trim = tv_base_name.text.toString().trim()
        if (TextUtils.isEmpty(trim)) {
            toast("请输入您的昵称")
            return
        }
        val birthday = tv_select_date.text.toString().trim()
        if (TextUtils.isEmpty(birthday)) {
            toast("请选择出生日期")
            return
        }

        // mHeight and mWeight are always assigned together by the height and weight picker, so both
        // are empty until a choice is confirmed.
        if (TextUtils.isEmpty(mHeight) && TextUtils.isEmpty(mWeight)) {
            toast("请选择身高体重")
            return
        }
        val selectJob = tv_selection.text.toString().trim()
        if (TextUtils.isEmpty(selectJob)) {
            toast("请选择出您的所属行业")
            return
        }
        // No profile values are put into the Intent; they stay in this screen's views and fields.
        startActivity(Intent(this, InformationCompletionActivity::class.java))
    }

    /**
     * 以下是各个条目的选择
     */

    /**
     * 选择生日
     */
    @SuppressLint("SimpleDateFormat")
    private fun selectBirthday() {
        // 自定义时间选择器
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            LogE(path = "${date.time}")
            val pattern = "yyyy-MM-dd"
            // The picked date is rendered as text, for example 1 March 1995 becomes "1995-03-01",
            // and that text is what doTvNext checks.
            val disData = SimpleDateFormat(pattern).format(date)?.toString()

            tv_select_date.text = disData
        })
            .setTitleText("选择您的出身日期")
            .setTitleColor(resources.getColor(R.color.color_0D162B))
            .setCancelText("返回")
            .setSubmitText("完成")
            .setOutSideCancelable(false)
            .build()
            .show()
    }


    /**
     * 选择身高体重
     */
    @SuppressLint("SetTextI18n")
    private fun selectHeightWeight() {
        val options1Items = ArrayList<String>()
        val options2Items = ArrayList<String>()
        // Both ranges are inclusive, giving 51 entries each, so position 0 maps to 150cm and 50kg
        // and position 50 maps to 200cm and 100kg.
        for (index in 150..200) {
            options1Items.add("${index}cm")
        }

        for (index in 50..100) {
            options2Items.add("${index}kg")
        }
        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1: Int, options2: Int, options3: Int, v: View? ->


                //返回的分别是三个级别的选中位置
                val tx: String = options1Items[options1]
                val kg = options2Items[options2]
                LogE(path = tx + kg)
                mHeight = tx
                mWeight = kg


                // Drops the two-character unit suffix, so "175cm" becomes "175" and "60kg" becomes
                // "60", while the label below keeps the units.
                mHeight = mHeight.substring(0, mHeight.length - 2)
                mWeight = mWeight.substring(0, mWeight.length - 2)

                tv_high_widget.text = "身高：${tx}     体重：${kg}"
            })
            .setTitleText("身高体重")
            .setTitleColor(resources.getColor(R.color.color_0D162B))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setOutSideCancelable(false)
            .build<String>()

        // Passing null for the third list and non-linked lists gives two independent columns, so
        // options1 and options2 index their own lists separately.
        pvOptions.setNPicker(options1Items, options2Items, null)
        pvOptions.show()

    }


    /**
     * 选择所属行业
     */
    private fun selectJob() {
        //2 职业
        RegisterMethods.getInstance().getConfigInterest(2, object : BaseObserver<ConfigInterestSelectionData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(path = "doOnError-------getConfigInterest:${e.message}")
            }
            override fun doOnNext(t: ConfigInterestSelectionData) {
                interestList = t.interestList
                BottomUpDialog(this@BaseInformationActivity, t.interestList, listener).show()
            }
        })
    }


    private fun selectPicture() {
        // The credentials are fetched before permissions or the gallery, which guarantees
        // mUploadAuthData exists before any file can be uploaded. If the request fails, the flow
        // stops at a log line.
        RegisterMethods.getInstance().getUploadAuth(1, "jpg", "", object : BaseObserver<UploadAuthData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(path = "doOnError-------getUploadAuth:${e.message}")
            }
            override fun doOnNext(t: UploadAuthData) {
                LogE(path = "doOnNext-------getUploadAuth:$t")
                mUploadAuthData = t
                acceptPermission()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun acceptPermission() {
        // With several permissions requested together, the boolean emitted here is true only when
        // all of them are granted.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                LogE(path = "相册权限申请成功")
                // The picker is limited to exactly one image with compression on, which is why
                // onActivityResult reads compressPath from the first result.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .setPictureStyle(App.pictureParameterStyle)
                    .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                    .maxSelectNum(1)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.SINGLE) //多选 or 单选
                    .previewImage(true) // 是否可预览图片
                    .isZoomAnim(true)
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            } else {
                LogE(path = "相册权限申请失败")
            }
        }
    }

    private fun upLoadPicture(picture: String) {
        // The file is queued with a title, the callback is attached, and then the upload starts.
        // The credentials are not given here but in onUploadStarted.
        val vodInfo = VodInfo()
        vodInfo.title = "图片"
        uploader.addFile(picture, vodInfo)
        uploader.init(callback)
        uploader.start()
    }

    /**
     * Receives the industry chosen in BottomUpDialog and writes its name into tv_selection, which
     * doTvNext checks; the id is only logged.
     */
    private val listener = object : IIntersetDialogListener {
        override fun setOnBackData(intersetData: IntersetData) {
            tv_selection.text = intersetData.intersetname
            LogE(path = "回掉成功L${intersetData.id}  ${intersetData.intersetname}")
        }
    }

    /**
     * Built from the application context obtained through JMRTCInternalUse rather than from the
     * activity.
     */
    val uploader: VODUploadClient = VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())
    /**
     * Each handler logs through both OSSLog and LogE. View changes are wrapped in runOnUiThread
     * because these callbacks are not assumed to arrive on the main thread.
     */
    val callback: VODUploadCallback = object : VODUploadCallback() {
        override fun onUploadSucceed(uploadFileInfo: UploadFileInfo?) {
            super.onUploadSucceed(uploadFileInfo)
            OSSLog.logDebug("onSucceed ------------------" + uploadFileInfo!!.filePath)
            LogE(path = "onUploadSucceed------------------>>>${uploadFileInfo.filePath}")
            // The stored URL comes from the credential response, not from uploadFileInfo, so it is
            // known before the upload but published only after it succeeds.
            avatar = mUploadAuthData.fileURL
            runOnUiThread {
                tv_up_imgage.text = "头像"
                setImageCircle(img_user_person, this@BaseInformationActivity, avatar)
            }
        }

        // A failure is only logged; avatar stays empty, so doTvNext keeps asking for an avatar.
        override fun onUploadFailed(uploadFileInfo: UploadFileInfo?, code: String?, message: String?) {
            super.onUploadFailed(uploadFileInfo, code, message)
            OSSLog.logError("onFailed ------------------ " + uploadFileInfo!!.filePath + " " + code + " " + message)
            LogE(path = "onFailed ------------------ " + uploadFileInfo.filePath + " " + code + " " + message)
        }

        override fun onUploadProgress(uploadFileInfo: UploadFileInfo?, uploadedSize: Long, totalSize: Long) {
            super.onUploadProgress(uploadFileInfo, uploadedSize, totalSize)
            OSSLog.logDebug("onProgress ------------------ " + uploadFileInfo!!.filePath + " " + uploadedSize + " " + totalSize)
            LogE(path = "onProgress ------------------ " + uploadFileInfo.filePath + " " + uploadedSize + " " + totalSize)
        }

        // Token expiry is only logged; no new credentials are supplied to the uploader here.
        override fun onUploadTokenExpired() {
            super.onUploadTokenExpired()
            OSSLog.logDebug("onUploadTokenExpired ------------------ ")
            LogE(path = "onUploadTokenExpired ------------------ ")
        }

        override fun onUploadRetry(code: String?, message: String?) {
            super.onUploadRetry(code, message)
            OSSLog.logDebug("onUploadTokenExpired ------------------ ")
            LogE(path = "onUploadTokenExpired ------------------ ")
        }

        override fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {
            LogE(path = "onUploadStarted------------------>>>${uploadFileInfo!!.filePath.toString()}")
            // The upload gets its authorization and address at start time from the stored
            // credential response, pairing that response with this file.
            uploader.setUploadAuthAndAddress(uploadFileInfo, mUploadAuthData.uploadAuth, mUploadAuthData.uploadAddress)
        }
    }
}
