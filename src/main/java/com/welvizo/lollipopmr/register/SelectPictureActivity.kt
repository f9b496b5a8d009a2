/*
 * Lets a user in registration pick pictures, uploads each one to Alibaba Cloud VOD, then sends the
 * uploaded URLs with the profile data passed in, and moves on to InterestsHobbiesActivity. A
 * picker result is added to mPushDatas and starts a chain: requestUploadToken fetches upload auth,
 * upLoadPicture sends the file, and its callbacks or skipFailedPicture start the next picture.
 * Only one picture uploads at a time. mPushDatas and list stay aligned by index, and the add
 * placeholder is kept as the last grid entry. The cover dialog and the next button work only on
 * what list holds at that moment.
 */
package com.welvizo.lollipopmr.register

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.dialog.PictureSettingDialog
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.dybamic.HomeIndexImgList
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushContentData
import com.welvizo.lollipopmr.acommon.entity.register.HomeImgBean
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.PersonInformation
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.GlideEngine
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.RealPathFromUriUtils
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.dynamic.listener.OnPushItemClickListener
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.adapter.UploadPicAdapter
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_select_picture.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 用户注册
 */
class SelectPictureActivity : BaseActivity() {
    /**
     * Built when the activity is constructed and bound to it; it requests the camera and storage
     * permissions before the gallery opens.
     */
    private val rxPermissions = RxPermissions(this)
    /**
     * Profile data from the previous registration step, set in initData and read field by field in
     * submitInformation.
     */
    lateinit var mPersonInformation: PersonInformation
    private lateinit var adapter: UploadPicAdapter

    /**
     * Grid contents: picked pictures in order, then one type-0 add placeholder as the last entry.
     * Entries below list.size are the uploaded ones, matching list by index.
     */
    private val mPushDatas = ArrayList<PushContentData>()
    /**
     * Uploaded pictures in the same order as the first entries of mPushDatas; the entry at index 0
     * is the one whose defult is 1.
     */
    val list: MutableList<HomeImgBean> = mutableListOf() // 上传图片集合
    //图片列表条目点击监听
    val listener = object : OnPushItemClickListener {
        // The tapped item is stored first because showPicDialog reads it when the dialog answers.
        // Type 0 is the add placeholder, and any other type is a picked picture.
        override fun itemCallback(item: PushContentData) {
            itemContentData = item
            LogE(msg = "收到回掉信息")
            if (item.type == 0) {
                //点击加号，申请权限后选择图片
                acceptPermission(1)
            } else {
                showPicDialog()
            }
        }
    }
    /**
     * Last tapped grid item; lateinit, so it may only be read after a tap has set it.
     */
    lateinit var itemContentData: PushContentData

    override fun initData() {
        // The previous screen must put a PersonInformation under this key, and a missing extra
        // makes the cast throw.
        mPersonInformation = intent.getSerializableExtra("PersonInformation") as PersonInformation
        LogE("addressData", "2=>$mPersonInformation")
        // Taps on the next button go to onClick.
        pic_next.setOnClickListener(this)
    }

    override fun pageCode(): String {
        // Page code passed to the click statistics in onClick.
        return "mr18"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_picture
    }

    override fun initView() {
        showOrHideToolBar(true, true, showMiddle = false, showRight = false)
        val mLayoutManager = GridLayoutManager(this, 3)
        upload_picture_recycle.layoutManager = mLayoutManager
        adapter = UploadPicAdapter(this, listener)
        upload_picture_recycle.adapter = adapter
        // The grid starts with only the add placeholder, so list and mPushDatas begin aligned with
        // nothing uploaded.
        val contentData = PushContentData(0, "", false)
        mPushDatas.add(contentData)
        adapter.setPushDynamicItemData(mPushDatas)
    }

    override fun leftClick() {
        super.leftClick()
        finish()
    }

    @SuppressLint("CheckResult")
    private fun acceptPermission(type: Int) {
        // RxPermissions reports granted only when all three permissions are given. A denial only
        // logs, and type 1 is the only value that opens the gallery.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe { granted ->
                if (granted) {
                    LogE(msg = "相册权限申请成功")
                    // The limit is six minus the pictures already in the grid (size minus the
                    // placeholder). With two pictures, mPushDatas has three entries and 6 - (3 -
                    // 1) = 4 more may be picked. Crops are fixed to 2:3, and the result comes back
                    // to onActivityResult as CHOOSE_REQUEST.
                    if (type == 1) {
                        // 上传图片
                        PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .setPictureStyle(App.pictureParameterStyle)// 动态自定义相册主题
                            .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                            .maxSelectNum(6 - (mPushDatas.size - 1))// 最大图片选择数量
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.MULTIPLE)// 多选
                            .previewImage(true)// 是否可预览图片
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .enableCrop(true)// 是否裁剪
                            .withAspectRatio(2, 3)// 裁剪比例 2:3
                            .compress(true)// 是否压缩 true or false
                            .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
                    }
                } else {
                    LogE(msg = "相册权限申请失败")
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK together with CHOOSE_REQUEST is handled; a cancelled picker or any other
        // request does nothing here.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // 已压缩时取压缩路径，否则取原图路径
                    App.app.threadPool?.execute {
                        // Runs on the app's thread pool. If that pool is null, the safe call skips
                        // the block, and nothing is added or uploaded.
                        for (media in selectList) {
                            var path: String
                            if (media.isCompressed) {
                                path = media.compressPath
                            } else {
                                path = media.path
                            }
                            // The chosen path is resolved to a file path before it is stored,
                            // because that string is later handed to the upload client.
                            path = RealPathFromUriUtils.getRealPathFromUri(this, Uri.parse(path))
                            val contentData = PushContentData(1, path, false)
                            // Added in selection order before the add placeholder, so the uploaded
                            // pictures stay the first list.size entries, in the order of list.
                            mPushDatas.add(mPushDatas.size - 1, contentData)
                        }
                        // The chain is started and the grid refreshed back on the UI thread, after
                        // every picked picture has been queued.
                        runOnUiThread {
                            // Starts the upload chain with the first entry not uploaded yet. Later
                            // entries are uploaded from onUploadSucceed and skipFailedPicture, not here.
                            requestUploadToken(mPushDatas[list.size].imgUrl)//进行图片的上传
                            adapter.setPushDynamicItemData(mPushDatas)// 刷新数据,动态更新
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取上传凭证后上传图片
     */
    fun requestUploadToken(localPath: String) {
        // The progress can't be cancelled by the user. It closes after each successful upload, or
        // when skipFailedPicture finds nothing left to send.
        showProgress(cancelable = false)
        RegisterMethods.getInstance()
            .getUploadAuth(1, "jpg", "", object : BaseObserver<UploadAuthData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    LogE(msg = "doOnError-------getUploadAuth:${e.message}")
                    // A failed auth request is treated like a failed upload: the picture is
                    // dropped and the chain moves on.
                    skipFailedPicture()
                }

                override fun doOnNext(t: UploadAuthData) {
                    LogE(msg = "doOnNext-------getUploadAuth:${t}")
                    // The same auth data also supplies the file URL that is stored in list on
                    // success.
                    upLoadPicture(localPath, t)
                }
            })
    }

    /**
     * 修改个人信息
     */
    private fun submitInformation() {
        // Nothing is sent until at least one upload has succeeded; the tap's progress closes.
        if (list.size == 0) {
            closeProgress()
            return
        }
        var jsonArray = ""
        try {
            //创建json数组
            val array = JSONArray()
            //向array数组添加数据
            for (i in 0..list.size - 1) {
                // Each object holds one picture's URL and default flag, in list order. Two uploads
                // give [{homeImg: first URL, defult: 1}, {homeImg: second URL, defult: 0}].
                val jsonObject = JSONObject()
                jsonObject.put("homeImg", list[i].homeImg)
                jsonObject.put("defult", list[i].defult)
                //向array数组添加jsonobject对象
                array.put(jsonObject)
            }
            jsonArray = array.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        LogE("addressData", "3=>${mPersonInformation.toString()}")
        // Sends the profile fields from the previous step together with the picture array; the
        // empty arguments are sent as they stand.
        MyMethods.getInstance().modifyUserInfoData(
            mPersonInformation.username, "", mPersonInformation.bday, mPersonInformation.height,
            mPersonInformation.weight, mPersonInformation.profession, "", "", "", jsonArray,
            mPersonInformation.constellation, mPersonInformation.provinces_id, mPersonInformation.cities_id,
            mPersonInformation.areas_id,
            object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    // On error only the progress closes, so the user stays on this screen and may
                    // tap next again.
                    closeProgress()
                    LogE(msg = "doOnError-------getPersonEdit${e.message}")
                }

                override fun doOnNext(t: ModifyUserInfoImageData) {
                    closeProgress()
                    LogE(msg = "doOnNext-------getPersonEdit${t}")
                    // The registration data is flagged and saved locally before the screen
                    // changes.
                    App.registerData?.isUserInformation = 1
                    App.saveUserInfoToLocal()
                    var listResultData: List<HomeIndexImgList>? = t.homeImg
                    if (listResultData != null) {
                        // When the server returns a picture list, it replaces the cached one.
                        updateHomeImage(listResultData)
                    }
                    MyMethods.getInstance().upDateUserInfoData()
                    val intent = Intent()
                    intent.setClass(this@SelectPictureActivity, InterestsHobbiesActivity::class.java)
                    startActivity(intent)
                    // Finishing removes this screen, so going back from the next screen does not
                    // return here.
                    finish()
                }
            }
        )
    }

    /**
     *
     * 使用VOD上传图片到阿里云
     **/
    fun upLoadPicture(filePath: String, authData: UploadAuthData) {
        // A new client is created for each picture from the JMRTCInternalUse context, so every
        // upload has its own client and callback.
        val vodClient =
            VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())
        val vodInfo = VodInfo()
        vodInfo.title = "图片"

        //使用回调初始化
        vodClient.addFile(filePath, vodInfo)
        val vodCallback: VODUploadCallback = object : VODUploadCallback() {
            override fun onUploadSucceed(info: UploadFileInfo?) {
                super.onUploadSucceed(info)
                // info is asserted with !!, so a null info throws here.
                OSSLog.logDebug("onsucceed ------------------" + info!!.filePath)
                LogE(msg = "onUploadSucceed------------------>>>")
                // The work that touches list, the grid and the button is moved to the UI thread.
                runOnUiThread {
                    closeProgress()
                    LogE(msg = "上传图片成功，在主线程中，可以直接显示+mUploadAuthData.FileURL：" + authData.fileURL)
                    // The first uploaded picture gets defult 1 and each later one gets 0, so the
                    // first picture starts out as the cover.
                    if (list.size == 0) {
                        val homeImgBean = HomeImgBean(authData.fileURL, 1)
                        list.add(homeImgBean)
                    } else {
                        val homeImgBean = HomeImgBean(authData.fileURL, 0)
                        list.add(homeImgBean)
                    }
                    // list.size counts the pictures uploaded, and the last entry of mPushDatas is
                    // the add placeholder, so the chain stops once every real picture has been
                    // sent. Uploads therefore run one at a time, each starting only after the
                    // previous one ends.
                    if (list.size < mPushDatas.size - 1) {
                        requestUploadToken(mPushDatas[list.size].imgUrl)//进行图片的上传
                    }
                    if (list.size > 0) {
                        // The next button's background is switched once at least one picture is
                        // uploaded; the cover and delete actions do the same.
                        pic_next.setBackgroundResource(R.drawable.ic_picture_select)
                    }
                    LogE(msg = "-------上传图片成功，在主线程中，可以直接显示--------》》list.size:" + list.size)
                }
            }

            override fun onUploadFailed(info: UploadFileInfo?, code: String?, message: String?) {
                super.onUploadFailed(info, code, message)
                OSSLog.logError("onfailed ------------------ " + info!!.filePath + " " + code + " " + message)
                LogE(msg = "onfailed ------------------  " + code + " " + message)
                // A failed upload drops the picture on the UI thread and continues the chain.
                runOnUiThread { skipFailedPicture() }
            }

            override fun onUploadProgress(info: UploadFileInfo?, uploadedSize: Long, totalSize: Long) {
                super.onUploadProgress(info, uploadedSize, totalSize)
                OSSLog.logDebug("onProgress ------------------ " + info!!.filePath + " " + uploadedSize + " " + totalSize)
                LogE(msg = "onProgress ------------------ " + info.filePath + " " + uploadedSize + " " + totalSize)
            }

            // Token expiry only logs. It neither refreshes the auth nor moves the chain on, and
            // the same holds for a retry.
            override fun onUploadTokenExpired() {
                super.onUploadTokenExpired()
                OSSLog.logDebug("onUploadTokenExpired ------------------ ")
                LogE(msg = "onUploadTokenExpired ------------------ ")
            }

            override fun onUploadRetry(code: String?, message: String?) {
                super.onUploadRetry(code, message)
                OSSLog.logDebug("onUploadTokenExpired ------------------ ")
                LogE(msg = "onUploadTokenExpired ------------------ ")
            }

            override fun onUploadStarted(uploadFileInfo: UploadFileInfo?) {
                LogE(msg = "onUploadStarted------------------>>>" + uploadFileInfo!!.filePath.toString())
                // The auth and address from requestUploadToken are attached when the upload
                // starts, because the client needs them to send the file.
                vodClient.setUploadAuthAndAddress(
                    uploadFileInfo,
                    authData.uploadAuth,
                    authData.uploadAddress
                )
            }

        }
        // The file queued by addFile is sent only after init installs the callback and start is
        // called.
        vodClient.init(vodCallback)
        vodClient.start()
    }

    /**
     * The picture at list.size (the one the chain was uploading) failed: it leaves the grid, so the
     * uploaded pictures stay the first list.size entries, and the chain goes on with the next one.
     */
    private fun skipFailedPicture() {
        toast("图片上传失败")
        mPushDatas.removeAt(list.size)
        adapter.setPushDynamicItemData(mPushDatas)
        // Example: two pictures are uploaded and the third fails while mPushDatas holds three
        // pictures plus the placeholder. The third is removed, leaving three entries, and since 2
        // < 3 - 1 is false the progress closes.
        if (list.size < mPushDatas.size - 1) requestUploadToken(mPushDatas[list.size].imgUrl) else closeProgress()
    }

    /**
     * 更新主页信息中的图片列表数据
     * @param listResultData List<HomeIndexImgList>
     */
    private fun updateHomeImage(listResultData: List<HomeIndexImgList>) {
        //删除图片列表数据
        // The cached list is cleared and refilled in place rather than replaced. Then
        // UserInfoModifyEven is posted so listeners reload the pictures.
        App.registerData?.userData?.homeImg?.clear()
        //添加图片列表数据
        App.registerData?.userData?.homeImg?.addAll(listResultData)
        // The event is posted only after the cached list has been refilled.
        EventBus.getDefault().post(UserInfoModifyEven())
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.pic_next -> {
                // submitInformation closes this progress on every path: an empty list, an error or
                // a success. The statistics click is recorded right after the call, whatever the
                // outcome. Next can be tapped while uploads still run, and then only the pictures
                // already in list are sent.
                showProgress()
                submitInformation()
                //埋点统计
                StatUtil.getInstance().onClick(pageCode(), "mr1801", "mr180101")
            }
        }
    }

    /**
     * 显示图片操作Dialog
     */
    fun showPicDialog() {
        // Dialog index 0 makes the tapped picture the cover; any other index deletes it.
        val dialog = PictureSettingDialog(this) { index: Int ->
            if (index == 0) {
                // If the tapped picture isn't uploaded yet, list.get(i) throws before anything
                // moves. The catch then logs, and both lists stay as they were.
                try {
                    //如果图片上传成功
                    for (i in 0..mPushDatas.size - 1) {
                        // An uploaded picture (index i in list as in mPushDatas) moves to the front
                        // of both lists, so they stay in step; one not uploaded stays where it is.
                        if (mPushDatas.get(i).imgUrl.equals(itemContentData.imgUrl)) {
                            // Example: with three uploaded pictures, tapping the third makes list
                            // and mPushDatas read third, first, second (then the placeholder), and
                            // the old first picture loses its default flag.
                            val cover = list.get(i)
                            //取消第一张图片的默认
                            list.get(0).defult = 0
                            //设置这一张图片为默认
                            cover.defult = 1
                            list.add(0, list.removeAt(i))
                            mPushDatas.removeAt(i)
                            //把设为封面的Item移到最前
                            mPushDatas.add(0, itemContentData)
                            break
                        }
                    }
                } catch (e: Exception) {
                    LogE(msg = "图片没有上传成功，导致数组异常")
                }
                // The grid is refreshed whether or not the move happened.
                adapter.setPushDynamicItemData(mPushDatas)//刷新数据
                adapter.notifyDataSetChanged()
                if (list.size > 0) {
                    pic_next.setBackgroundResource(R.drawable.ic_picture_select)
                }
            } else {
                // The tapped item is flagged, and the first flagged entry is removed from
                // mPushDatas and, when it was uploaded, from list at the same index.
                itemContentData.isDel = true
                // Only the first flagged entry is removed. A picture that isn't uploaded yet
                // (index at or above list.size) is removed from the grid alone, and list is left
                // as is.
                for (i in 0..mPushDatas.size - 1) {
                    if (mPushDatas.get(i).isDel) {
                        mPushDatas.removeAt(i)
                        if (i < list.size) list.removeAt(i)
                        adapter.setPushDynamicItemData(mPushDatas)//刷新数据
                        break
                    }
                }
                // The defaults are set again after a delete, so the new first uploaded picture
                // becomes the cover. Deleting A from [A(1), B(0)] leaves [B(1)].
                for (i in 0..list.size - 1) {
                    if (i == 0) {
                        list.get(i).defult = 1
                    } else {
                        list.get(i).defult = 0
                    }
                }
                if (list.size > 0) {
                    pic_next.setBackgroundResource(R.drawable.ic_picture_select)
                }
                // The grid is redrawn after the new data is set, in both branches.
                adapter.notifyDataSetChanged()
            }
        }
        // The lambda above runs only once the user picks an option in the shown dialog.
        dialog.show()
    }
}
