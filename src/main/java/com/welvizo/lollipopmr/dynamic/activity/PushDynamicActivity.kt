/*
 * Composes and publishes a post made of text, up to six images or one video, selected topics and
 * an optional reverse-geocoded location. Picked media are measured on a pool thread into
 * tempPushMediaList. prepareMediaUpload then drains that queue one file at a time: upload token,
 * Alibaba Cloud VOD upload, and only on success the adapter. The publish button follows
 * refreshRightIsClick. submitPublish gathers the adapter items, the topic ids and the location
 * view's tag into one request. When launched with REEDIT_PUSH_DATA, the screen is prefilled, the
 * request is sent as an edit, and the saved item is posted on EventBus.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse

import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.google.gson.Gson
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushContentData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushDynamicLocationData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListItemData
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.GlideEngine
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.RealPathFromUriUtils
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.flowlayout.FlowLayout
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagAdapter
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_push_dynamic.*

import org.greenrobot.eventbus.EventBus

/**
 * 发布动态
 */
class PushDynamicActivity : BaseActivity() {

    /**
     * Bound to this activity and shared by the media and location permission flows.
     */
    private val rxPermissions = RxPermissions(this)
    /**
     * Non-null only when the launching intent carried REEDIT_PUSH_DATA. It then switches
     * submitPublish to edit mode (first argument 1, its userPublishId) and makes success post the
     * returned item on EventBus.
     */
    private var reEditData: DynamicHotListItemData? = null


    //item适配器
    lateinit var mUploadMediaAdapter: SimpleBaseAdapter<PushContentData>
    /**
     * Queue filled on the pool thread in onActivityResult and drained front-first by
     * prepareMediaUpload. An item reaches mUploadMediaAdapter only after its upload succeeds.
     */
    val tempPushMediaList = arrayListOf<PushContentData>()
    lateinit var mTopicListAdapter: TagAdapter<TopicListItemData>
    /**
     * Passed by reference to mTopicListAdapter, so refreshTopicData and the tag delete buttons
     * change it in place rather than replacing it.
     */
    val selectedTopicData = arrayListOf<TopicListItemData>()


    /**
     * The type chooses the picker. Images are refused if any video item exists or six items are
     * already shown; otherwise the picker allows 6 minus the current count, e.g. 4 uploaded items
     * leave 2. A video is refused as soon as any item, image or video, is present, and only one
     * can be picked.
     */
    @SuppressLint("CheckResult")
    private fun acceptPermission(type: Int) {
        rxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { it ->
                    if (it) {
                        LogE(msg = "相册权限申请成功")
                        if (type == UPLOAD_TYPE_IMAGE) {
                            var hasVideo = false
                            // Any video item among the uploaded ones blocks adding images, because
                            // a post holds either images or a single video.
                            mUploadMediaAdapter.originalData.forEach {
                                if (it.type == UPLOAD_TYPE_VIDEO) {
                                    hasVideo = true
                                }
                            }

                            if (hasVideo) {
                                toast("只能上传一个视频")
                                return@subscribe
                            }
                            // The limit counts only items already in the adapter, since queued
                            // items are added only after their upload succeeds.
                            if (mUploadMediaAdapter.itemCount == 6) {
                                toast("最大上传6张")
                                return@subscribe
                            }
                            PictureSelector.create(this@PushDynamicActivity)
                                    .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                    .setPictureStyle(App.pictureParameterStyle)
                                    .loadImageEngine(GlideEngine.createGlideEngine())
                                    .maxSelectNum(6 - mUploadMediaAdapter.itemCount)
                                    .minSelectNum(1)
                                    .imageSpanCount(4)// 每行显示个数
                                    .selectionMode(PictureConfig.MULTIPLE)
                                    .previewImage(true)
                                    .isZoomAnim(true)
                                    .compress(true)
                                    .forResult(PictureConfig.CHOOSE_REQUEST)
                        } else if (type == UPLOAD_TYPE_VIDEO) {
                            // A video post must be the only media item, so any existing item
                            // blocks the video picker.
                            if (mUploadMediaAdapter.itemCount >= 1) {
                                toast("只能上传一个视频")
                                return@subscribe
                            }
                            PictureSelector.create(this@PushDynamicActivity)
                                    .openGallery(PictureMimeType.ofVideo()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                    .loadImageEngine(GlideEngine.createGlideEngine())
                                    .setPictureStyle(App.pictureParameterStyle)
                                    .selectionMode(PictureConfig.MULTIPLE)
                                    .isWithVideoImage(true)
                                    .previewVideo(true)
                                    .maxVideoSelectNum(1)// 视频最大选择数量
                                    .minVideoSelectNum(1)// 视频最小选择数量
                                    .queryMaxFileSize(50)
                                    .recordVideoSecond(60)
                                    .forResult(PictureConfig.CHOOSE_REQUEST)
                        }
                    } else {
                        LogE(msg = "相册权限申请失败")
                    }
                }
    }

    /**
     * After permission is granted, shows the progress row and picks a provider, preferring network
     * over GPS. A cached last fix is used at once; otherwise a listener waits for the next fix. A
     * denied permission returns without touching the views.
     */
    @SuppressLint("CheckResult", "MissingPermission")
    private fun getLocation() {
        rxPermissions.request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe {
                    if (!it) {
                        return@subscribe
                    }
                    // Text view is swapped for the progress row here; locationComplete swaps them
                    // back on every path.
                    findViewById<LinearLayout>(R.id.mPushDynamicLocationing).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.mPushDynamicLocation).visibility = View.GONE

                    // stopLocation nulls the manager after each attempt, so every request fetches
                    // the service again.
                    if (locationManager == null) {
                        locationManager = getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                    }
                    if (locationManager != null) {
                        var provider = ""
                        val providers = locationManager!!.getProviders(true)
                        when {
                            providers.contains(LocationManager.NETWORK_PROVIDER) -> {
                                //如果是网络定位
                                provider = LocationManager.NETWORK_PROVIDER
                            }
                            providers.contains(LocationManager.GPS_PROVIDER) -> {
                                //如果是GPS定位
                                provider = LocationManager.GPS_PROVIDER
                            }
                            // With neither enabled there is nothing to ask: the location view is
                            // restored without an address.
                            else -> {
                                locationComplete(null)
                                return@subscribe
                            }
                        }

                        // Returns null when the provider has no cached fix, which leads to the
                        // listener branch below.
                        val location = locationManager!!.getLastKnownLocation(provider)
                        if (location != null) {
                            locationComplete(location)
                        } else {
                            //监视地理位置变化
                            if (locationListener == null) {
                                locationListener = object : LocationListener {
                                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                                        LogE("locationListener", msg = "onStatusChanged====>$provider")
                                    }

                                    override fun onProviderEnabled(provider: String?) {
                                        LogE("locationListener", msg = "onProviderEnabled====>$provider")
                                    }

                                    override fun onProviderDisabled(provider: String?) {
                                        LogE("locationListener", msg = "onProviderDisabled====>$provider")
                                    }

                                    override fun onLocationChanged(location: Location?) {
                                        locationComplete(location)
                                    }
                                }
                            }
                            // Minimum interval 1000 ms and minimum distance 0, so the first fix
                            // triggers a callback. Because locationComplete calls stopLocation,
                            // only that first fix is used.
                            locationManager!!.requestLocationUpdates(provider, 1000, 0F, locationListener!!)
                        }
                    } else {
                        // No location service available: the view is restored without an address.
                        locationComplete(null)
                    }
                }
    }

    /**
     * Shared by getLocation and stopLocation. Both fields are reset to null together once an
     * attempt ends.
     */
    private var locationListener: LocationListener? = null
    private var locationManager: LocationManager? = null

    /**
     * Each text change re-evaluates the publish button. The four action views route their clicks
     * to this activity's onClick.
     */
    private fun initListener() {
        mPushDynamicEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshRightIsClick()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        mPushDynamicLocation.setOnClickListener(this)
        mPushDynamicVideo.setOnClickListener(this)
        mPushDynamicImage.setOnClickListener(this)
        mPushDynamicTopic.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_push_dynamic
    }

    /**
     * Only the re-edit intent fills the screen. Items restored here skip the upload queue and go
     * straight into the adapter with the server's URLs.
     */
    override fun initData() {
        reEditData = intent?.getSerializableExtra(REEDIT_PUSH_DATA) as? DynamicHotListItemData
        reEditData?.apply {
            mPushDynamicEdit.setText(this.content)
            // The copy is handed to refreshTopicData, which keeps the current selection when the
            // list is empty and hides the flow layout in that case.
            refreshTopicData(ArrayList(topicList ?: emptyList()))
            // An empty videoId means an image post, so each image becomes an image item. Otherwise
            // a single video item is rebuilt with coverUrl as its picture and the existing
            // videoId.
            if (this.videoId.isEmpty()) {
                images.forEach {
                    mUploadMediaAdapter.applyNewData(PushContentData(UPLOAD_TYPE_IMAGE, it.imgUrl, false, ""))
                }
            } else {
                mUploadMediaAdapter.applyNewData(PushContentData(UPLOAD_TYPE_VIDEO, this.coverUrl, false, this.videoId))
            }
            if (!position.isNullOrEmpty()) {
                mPushDynamicLocation.isSelected = true
                mPushDynamicLocation.text = this.position
                // The saved position text fills the first four constructor fields and the last two
                // are empty, so submitPublish can read it back from the tag unchanged.
                mPushDynamicLocation.tag = PushDynamicLocationData(position, position, position, position, "", "")
            }
        }
    }

    override fun initView() {
        showOrHideToolBar()
        // Publish starts disabled; refreshRightIsClick enables it once there is text or media.
        setRightToolBar(rightTitle = "发布", enabled = false)
        mPushDynamicRecyclerView.layoutManager = CustomLinearLayoutManager(this@PushDynamicActivity, RecyclerView.HORIZONTAL, false)

        // Each cell shows its picture with rounded corners and a delete button. The button removes
        // the item by equality from originalData, which is cast to a mutable list, then refreshes
        // the list and the publish state.
        mUploadMediaAdapter = object : SimpleBaseAdapter<PushContentData>(this@PushDynamicActivity, R.layout.item_push_dynamic_media) {
            override fun bindData(containerView: View, position: Int, itemData: PushContentData) {
                containerView.findViewById<ImageView>(R.id.itemCoverImage).setImageRoundCenterCroup(containerView.context, itemData.imgUrl, 5)
                containerView.findViewById<ImageView>(R.id.itemCoverImageDel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        (mUploadMediaAdapter.originalData as MutableList<PushContentData>).remove(itemData)
                        notifyDataSetChanged()
                        refreshRightIsClick()
                    }

                })
            }

        }

        // Each tag is drawn as "#name#". Its delete icon removes the topic from selectedTopicData
        // and redraws the flow layout.
        mTopicListAdapter = object : TagAdapter<TopicListItemData>(selectedTopicData) {
            override fun getView(parent: FlowLayout?, position: Int, itemData: TopicListItemData): View {
                val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.item_push_topic_list_flow, parent, false)
                inflate.findViewById<TextView>(R.id.mItemTopicListFlowContent).text = "#${itemData.topicName ?: ""}#"
                inflate.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).visibility = View.VISIBLE
                inflate.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).setOnClickListener {
                    selectedTopicData.remove(itemData)
                    mTopicListAdapter.notifyDataChanged()
                }
                return inflate
            }
        }
        mPushDynamicTopicTagFlowLayout.setAdapter(mTopicListAdapter)

        mPushDynamicRecyclerView.adapter = mUploadMediaAdapter
        initListener()
    }

    /**
     * A null or empty list keeps the current selection, so returning an empty list from the picker
     * leaves earlier topics in place. Visibility then follows whether the selection is empty.
     */
    private fun refreshTopicData(list: List<TopicListItemData>?) {
        if (list != null && list.isNotEmpty()) {
            selectedTopicData.clear()
            selectedTopicData.addAll(list)
        }
        if (selectedTopicData.isEmpty()) {
            mPushDynamicTopicTagFlowLayout.visibility = View.GONE
        } else {
            mPushDynamicTopicTagFlowLayout.visibility = View.VISIBLE
            mTopicListAdapter.notifyDataChanged()
        }
    }


    /**
     * Handles two request codes: the media picker and the topic picker, which uses 2457 as in
     * onClick. Any result other than RESULT_OK is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // 图片、视频、音频选择结果回调
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectedMediaList = PictureSelector.obtainMultipleResult(data)
                    // Runs on the app's pool thread. If threadPool is null, the safe call skips
                    // the block and nothing is queued or uploaded.
                    App.app.threadPool?.execute {
                        runOnUiThread {
                            // Progress stays up until prepareMediaUpload finds the queue empty.
                            showProgress(false)
                        }
                        val mmr = MediaMetadataRetriever()
                        // With inJustDecodeBounds set, decodeFile fills only outWidth and
                        // outHeight without allocating pixels. Inside run, this is the single
                        // options object reused for every image.
                        BitmapFactory.Options().apply {
                            inJustDecodeBounds = true
                        }.run {
                            selectedMediaList.forEach {
                                val type = it.mimeType
                                // A null mime type counts as an image.
                                val isVideo = type?.contains("video") ?: false
                                // The compressed file is used when the picker produced one, and is
                                // resolved to a filesystem path for the retriever, the decoder and
                                // the upload.
                                val realPath = RealPathFromUriUtils.getRealPathFromUri(this@PushDynamicActivity, Uri.parse(if (it.isCompressed) it.compressPath else it.path))
                                var width = 0
                                var height = 0
                                if (isVideo) {
                                    try {
                                        mmr.setDataSource(realPath)
                                        // extractMetadata returns a string. A missing value,
                                        // non-numeric text or an unreadable source throws and
                                        // lands in the catch, where height becomes 0.
                                        width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt() //宽度
                                        height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt() //高度
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        height = 0
                                    }
                                } else {
                                    // When the file cannot be decoded, BitmapFactory reports -1
                                    // for both dimensions.
                                    BitmapFactory.decodeFile(realPath, this)
                                    width = outWidth
                                    height = outHeight
                                }
                                val data = PushContentData(if (isVideo) UPLOAD_TYPE_VIDEO else UPLOAD_TYPE_IMAGE, realPath, false, width = width, height = height)
                                LogE(msg = "发布获取到的媒体宽高信息---》" + data)
                                tempPushMediaList.add(data)
                            }
                        }
                        // One retriever serves every video in the batch and is released after the
                        // loop.
                        mmr.release()
                        runOnUiThread {
                            // Draining starts on the UI thread only after every picked item has
                            // been queued.
                            prepareMediaUpload()
                        }
                    }
                }

                // The topic picker returns a TopicListData whose list replaces the selection,
                // subject to the empty-list rule in refreshTopicData.
                2457 -> {
                    if (data != null && data.hasExtra("selected_data")) {
                        (data.getSerializableExtra("selected_data") as? TopicListData)?.let {
                            refreshTopicData(it.list ?: emptyList())
                        }
                    }
                }
            }
        }
    }

    /**
     * Every completion path calls back here: token error, upload failure and upload success. So
     * files upload strictly one after another in pick order. A failed item is dropped without a
     * message, and an empty queue closes the progress.
     */
    private fun prepareMediaUpload() {
        if (!tempPushMediaList.isEmpty()) {
            //获取上传token,并上传
            requestUploadToken(tempPushMediaList.removeAt(0))
        } else {
            closeProgress()
        }
    }

    /**
     * Videos request auth with (2, "mp4", "mp4") and images with (1, "jpg", ""). The leading
     * numbers equal UPLOAD_TYPE_VIDEO and UPLOAD_TYPE_IMAGE.
     */
    private fun requestUploadToken(data: PushContentData) {
        if (data.type == UPLOAD_TYPE_VIDEO) {
            RegisterMethods.instance.getUploadAuth(2, "mp4", "mp4", object : BaseObserver<UploadAuthData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    prepareMediaUpload()
                }

                override fun doOnNext(t: UploadAuthData) {
                    upLoadMediaToAliCloud(data, t)
                }
            })
        } else {
            RegisterMethods.instance.getUploadAuth(1, "jpg", "", object : BaseObserver<UploadAuthData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    prepareMediaUpload()
                }

                override fun doOnNext(t: UploadAuthData) {
                    upLoadMediaToAliCloud(data, t)
                }
            })
        }
    }

    //上传至阿里云
    private fun upLoadMediaToAliCloud(itemData: PushContentData, data: UploadAuthData) {
        // A new client is created for each file, and it carries only that one file.
        val vodUploadClient = VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())
        val vodInfo = VodInfo()
        vodUploadClient.addFile(itemData.imgUrl, vodInfo)

        // The start callback hands the token's auth and address to the SDK. The failure and
        // success callbacks both move the queue on.
        vodUploadClient.init(object : VODUploadCallback() { //点播上传回调监听，上传状态变化会有回调
            override fun onUploadStarted(uploadFileInfo: UploadFileInfo) {
                //上传开始的回调，设置上传凭证和地址
                vodUploadClient.setUploadAuthAndAddress(uploadFileInfo, data.uploadAuth, data.uploadAddress)
            }

            override fun onUploadFailed(uploadFileInfo: UploadFileInfo, code: String, message: String) {
                //上传失败的回调
                super.onUploadFailed(uploadFileInfo, code, message)
                prepareMediaUpload()
            }

            override fun onUploadSucceed(uploadFileInfo: UploadFileInfo) {
                //上传成功的回调
                super.onUploadSucceed(uploadFileInfo)
                runOnUiThread {
                    itemData.apply {
                        // An image takes the uploaded fileURL. A video keeps its local path, which
                        // the adapter shows as its picture, and stores the token's videoId, or ""
                        // when that is null.
                        imgUrl = if (type == UPLOAD_TYPE_VIDEO) imgUrl else data.fileURL
                        videoId = data.videoId ?: ""
                    }
                    mUploadMediaAdapter.applyNewData(itemData)
                    // Scrolls to itemCount, one past the last index, so the newest item comes into
                    // view.
                    mPushDynamicRecyclerView.smoothScrollToPosition(mUploadMediaAdapter.itemCount)
                    refreshRightIsClick()
                }
                // Called outside the runOnUiThread block, so the next token request does not wait
                // for the UI update above.
                prepareMediaUpload()
            }
        })
        vodUploadClient.start()
    }

    //填写地址，位置信息
    internal fun locationComplete(location: Location?) {
        stopLocation()
        findViewById<LinearLayout>(R.id.mPushDynamicLocationing).visibility = View.GONE
        findViewById<TextView>(R.id.mPushDynamicLocation).visibility = View.VISIBLE

        if (location != null) {
            LogE("location", msg = "纬度=${location.latitude};经度=${location.longitude}")
            DynamicMethods.instance.getLocationAddress(location.latitude.toString(), location.longitude.toString(), object : BaseObserver<PushDynamicLocationData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    LogE("locationComplete", msg = e.toString())
                }

                override fun doOnNext(t: PushDynamicLocationData) {
                    LogE("locationComplete", msg = t.toString())
                    findViewById<TextView>(R.id.mPushDynamicLocation).isSelected = true
                    findViewById<TextView>(R.id.mPushDynamicLocation).text = t.province
                    t.latitude = location.latitude.toString()
                    t.longitude = location.longitude.toString()
                    findViewById<TextView>(R.id.mPushDynamicLocation).tag = t
                }
            })
        }
    }

    //刷新发布按钮可点击状态
    internal fun refreshRightIsClick() {
        // Publish is enabled when there is text or at least one uploaded item; topics or location
        // alone are not enough.
        if (mPushDynamicEdit.text.isEmpty() && mUploadMediaAdapter.itemCount == 0) {
            setRightToolBarSelect(false)
        } else {
            setRightToolBarSelect(true)
        }
    }

    /**
     * Tapping the location view while it is selected clears the text and tag, so the post is sent
     * without location; otherwise a lookup starts. The topic button opens the picker with the
     * current selection.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.mPushDynamicLocation) -> {
                if (findViewById<TextView>(R.id.mPushDynamicLocation).isSelected) {
                    findViewById<TextView>(R.id.mPushDynamicLocation).isSelected = false
                    findViewById<TextView>(R.id.mPushDynamicLocation).text = "获取位置"
                    findViewById<TextView>(R.id.mPushDynamicLocation).tag = null
                } else {
                    getLocation()
                }
            }
            findViewById<TextView>(R.id.mPushDynamicVideo) -> {
                acceptPermission(UPLOAD_TYPE_VIDEO)
            }
            findViewById<TextView>(R.id.mPushDynamicImage) -> {
                acceptPermission(UPLOAD_TYPE_IMAGE)
            }
            findViewById<TextView>(R.id.mPushDynamicTopic) -> {
                val intent = Intent(this@PushDynamicActivity, DynamicSelectTopicActivity::class.java)
                intent.putExtra("selected_data", TopicListData(selectedTopicData))
                startActivityForResult(intent, 2457)
            }
            else -> super.onClick(v)
        }
    }

    /**
     * Updates are removed only when both fields are set, but both are always reset to null so the
     * next lookup starts fresh.
     */
    private fun stopLocation() {
        if (locationListener != null && locationManager != null) {
            locationManager!!.removeUpdates(locationListener!!)
        }
        locationManager = null
        locationListener = null
    }

    /**
     * Ensures a pending listener does not keep receiving updates after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopLocation()
    }

    override fun rightClick() {
        submitPublish()
    }

    /**
     * The media id and video flag come from the last video item found. The images JSON serialises
     * all items, including a video item. Topic ids are joined with commas, and the trailing comma
     * is removed, e.g. ids 3 and 7 give "3,7". The post type is text with no items, video if any
     * item is a video, otherwise image.
     */
    private fun submitPublish() {
        showProgress()
        var postMediaId = ""
        var isVideoPost = false
        mUploadMediaAdapter.originalData.forEach {
            if (it.type == UPLOAD_TYPE_VIDEO) {
                postMediaId = it.videoId
                isVideoPost = true
            }
        }
        val images = Gson().toJson(mUploadMediaAdapter.originalData)
        LogE(msg = "submitPublish-->$images")
        var topicStr = StringBuilder()
        selectedTopicData.forEach {
            topicStr.append("${it.topicId},")
        }
        if (topicStr.isNotEmpty()) {
            topicStr.deleteCharAt(topicStr.length - 1)
        }

        // Null when no address was resolved or the location was cleared; each location field is
        // then sent as "".
        val locationData = findViewById<TextView>(R.id.mPushDynamicLocation).tag as? PushDynamicLocationData

        DynamicMethods.instance.postPublishSave(
                if (reEditData == null) 0 else 1,
                reEditData?.userPublishId ?: 0,
                if (mUploadMediaAdapter.itemCount == 0) {
                    UPLOAD_TYPE_TEXT
                } else if (isVideoPost) {
                    UPLOAD_TYPE_VIDEO
                } else {
                    UPLOAD_TYPE_IMAGE
                },
                mPushDynamicEdit.text.toString(),
                images,
                postMediaId,
                topicStr.toString(),
                locationData?.latitude ?: "",
                locationData?.longitude ?: "",
                locationData?.province ?: "",
                object : BaseObserver<DynamicHotListItemData>(mDisposables) {
                    override fun doOnError(e: Throwable) {
                        closeProgress()
                        // Only ApiException shows its message; any other error just closes the
                        // progress.
                        if (e is ApiException) {
                            toast(e.detailMessage)
                        }
                    }

                    override fun doOnNext(t: DynamicHotListItemData) {
                        closeProgress()
                        toast("发布成功")
                        // Only an edit posts the saved item, letting other screens replace their
                        // copy.
                        if (reEditData != null) {
                            EventBus.getDefault().post(t)
                        }

                        finish()
                    }
                })
    }

    companion object {
        /**
         * Intent key for the Serializable DynamicHotListItemData that puts this screen into
         * re-edit mode.
         */
        const val REEDIT_PUSH_DATA = "reedit_push_data" //重新编辑

        /**
         * These codes serve as the picker gate, the PushContentData type and the publish type
         * argument; 1 and 2 also lead the getUploadAuth calls.
         */
        private const val UPLOAD_TYPE_IMAGE = 1

        private const val UPLOAD_TYPE_VIDEO = 2

        private const val UPLOAD_TYPE_TEXT = 3

    }

    override fun pageCode(): String {
        return "mr7"
    }
}
