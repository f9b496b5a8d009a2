/*
 * Edits the signed-in user's profile held in App.registerData: a grid of cover images, with an add
 * tile while fewer than six are shown, plus address, birthday, height and weight, and links to
 * other editing screens. Each edit calls modifyUserInfoData with only its own fields filled, then
 * writes accepted values back into App.registerData and refreshes the rows; finish saves that data
 * locally. New images are queued in mPushDatas once the picker returns, uploaded one at a time
 * through requestUploadToken and upLoadPicture, and sent as one batch by sendModifyHomeImage. A
 * replacement is marked by waitUpLoadItemData and goes through upLoaderCheckAgain, and server
 * replies carrying the image list go through updateHomeImage.
 */
package com.welvizo.lollipopmr.my.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import cn.jpush.im.android.api.jmrtc.JMRTCInternalUse
import com.alibaba.sdk.android.vod.upload.VODUploadCallback
import com.alibaba.sdk.android.vod.upload.VODUploadClient
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo
import com.alibaba.sdk.android.vod.upload.model.VodInfo
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.dialog.PictureSettingDialog
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.dybamic.HomeIndexImgList
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushContentData
import com.welvizo.lollipopmr.acommon.entity.register.Address
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.NewAddressData
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.GlideEngine
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.RealPathFromUriUtils
import com.welvizo.lollipopmr.acommon.utils.SetUploadPicListener
import com.welvizo.lollipopmr.acommon.utils.dateToConstellationString
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.utils.UpLoaderUtils
import com.welvizo.lollipopmr.acommon.view.BlurTransformation
import com.welvizo.lollipopmr.acommon.view.CustomGridLayoutManager
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tbruyelle.rxpermissions2.RxPermissions
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_modify_user_info.*
import kotlinx.android.synthetic.main.item_home_index_cover.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 资料编辑界面
 */
class ModifyUserInfoActivity : BaseActivity() {
    /**
     * Created when the activity is constructed; both selectImage and selectPicAgain request the
     * camera and storage permissions through it before opening the picker.
     */
    private val rxPermissions = RxPermissions(this)
    /**
     * Queue of local image paths waiting to be uploaded in the add flow. onActivityResult fills it
     * in selection order and prepareUploadImage takes entries from the front.
     */
    val mPushDatas = mutableListOf<PushContentData>()
    /**
     * mWeight and mHeight keep the picker labels with their unit suffix, e.g. "60kg" and "170cm".
     * submitHeightWeight sends them as they are and stores them in App data only on success.
     */
    private var mWeight: String = ""
    private var mHeight: String = ""
    /**
     * Images already uploaded but not yet reported to the server. sendModifyHomeImage serializes
     * the whole list and clears it before its request returns.
     */
    val waitUploadUserImageList = arrayListOf<HomeIndexImgList>()
    /**
     * provincelist, citylist and arealist are built in the same order as maddressList: citylist[i]
     * holds the cities of province i, and arealist[i][c] the areas of city c. This lets the
     * picker's three indices be used directly on maddressList.
     */
    val provincelist = ArrayList<String>()
    val citylist = ArrayList<ArrayList<String>>()
    val arealist = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * Region ids picked in showAddress; submitAddress sends them, and they are copied into App
     * data only after the server accepts them.
     */
    var provinces_id:Int=0
    var cities_id:Int=0
    var areas_id:Int=0
    /**
     * Set only when getAddress succeeds in initAddressData; onClick checks isInitialized before
     * opening the address picker.
     */
    lateinit var maddressList :List<Address>
    private lateinit var mUserCoverAdapter: SimpleBaseAdapter<HomeIndexImgList>
    /**
     * When non-null, the next picker result replaces this item instead of adding images;
     * onActivityResult branches on it.
     */
    var waitUpLoadItemData: HomeIndexImgList? = null
    override fun isRegisterEvent(): Boolean {
        return true
    }

    /**
     * super.finish runs first, then the user data in App, which every successful edit here has
     * already been written into, is saved locally.
     */
    override fun finish() {
        super.finish()
        App.saveUserInfoToLocal()
    }

    /**
     * initBgData uses mUserCoverAdapter, which initView creates, so initView has to have run
     * before this or the lateinit access throws.
     */
    override fun initData() {
        initBgData()
        initUserBaseInfo()
        initAddressData()
    }

    override fun initView() {
        showOrHideToolBar(false, false, false, false)
        setMiddleToolBar(false, "编辑资料")
        // Three columns of cover tiles.
        mModifyUserInfoRecyclerView.layoutManager = CustomGridLayoutManager(this, 3, 1, false)
        mUserCoverAdapter = object : SimpleBaseAdapter<HomeIndexImgList>(this@ModifyUserInfoActivity, R.layout.item_home_index_cover) {
            override fun bindData(containerView: View, position: Int, itemData: HomeIndexImgList) {
                // An empty homeImg marks the add tile that initBgData appends; it shows the add
                // icon and no status badge.
                if (itemData.homeImg.length == 0) {
                    containerView.itemCoverImage.setImageResource(R.drawable.ic_modify_image_add)
                    containerView.itemCoverIsFail.visibility = View.GONE
                } else {
                    // Status 0 and 2 draw the image blurred with radius 20; status 1 and any other
                    // value draw it without a transformation.
                    val transformation = when (itemData.status) {
                        1 -> {
                            null
                        }
                        0 -> {
                            BlurTransformation(App.app, 20)
                        }
                        2 -> {
                            BlurTransformation(App.app, 20)
                        }
                        else -> {
                            null
                        }
                    }
                    containerView.itemCoverImage.setImageRoundCenterCroup(containerView.context, itemData.homeImg, 5, 0, 0, transformation)
                    // The badge follows the same status values: 0 shows ic_checking, 2 shows
                    // ic_check_fail, and 1 or anything else hides it.
                    when (itemData.status) {
                        1 -> {
                            containerView.itemCoverIsFail.visibility = View.GONE
                        }
                        0 -> {
                            containerView.itemCoverIsFail.visibility = View.VISIBLE
                            containerView.itemCoverIsFail.setImageResource(R.drawable.ic_checking)
                        }
                        2 -> {
                            containerView.itemCoverIsFail.visibility = View.VISIBLE
                            containerView.itemCoverIsFail.setImageResource(R.drawable.ic_check_fail)
                        }
                        else -> {
                            containerView.itemCoverIsFail.visibility = View.GONE
                        }
                    }
                }
                // The marker is shown only for the item whose defult field is 1; settingHomePic is
                // how the user changes it.
                containerView.itemCoverIsFirstImage.visibility = if (itemData.defult == 1) View.VISIBLE else View.GONE
                // A filled tile opens the set/delete/replace dialog, while the add tile opens the
                // multi-image picker.
                containerView.setOnClickListener {
                    if (itemData.homeImg.isNotEmpty()) {
                        showSelectImageDialog(itemData)
                    } else {
                        selectImage()
                    }
                }
            }
        }
        mModifyUserInfoRecyclerView.adapter = mUserCoverAdapter
        initListener()
    }

    /**
     * Rebuilds the grid from App data, adding the add tile when there is room. For example, 4
     * stored images give 5 tiles, the last one empty, while 6 images give 6 tiles and no add tile.
     * If App data has no image list, the adapter is left as it was.
     */
    fun initBgData() {
        App.registerData?.userData?.homeImg?.let { images ->
            mUserCoverAdapter.setNewData(images)
            // 不足6张时追加一个"添加"占位项
            if (images.size < 6) {
                mUserCoverAdapter.applyNewData(HomeIndexImgList("", 0))
            }
        }
    }

    private fun initListener() {
        mModifyUserInfoNickName.setOnClickListener(this)
        mModifyUserInfoAddress.setOnClickListener(this)
        mModifyUserInfoBirthday.setOnClickListener(this)
        mModifyUserInfoBodyInfo.setOnClickListener(this)
        mModifyUserInfoIndustry.setOnClickListener(this)
        mModifyUserInfoSignature.setOnClickListener(this)
        mModifyUserInfoHobby.setOnClickListener(this)
        mModifyUserInfoHealth.setOnClickListener(this)
    }

    /**
     * Fills each row's text from App data, with a null province, city, area, birthday or
     * constellation shown as empty. Hobby names are joined with a full-width comma and the
     * trailing one is cut: names A and B build "A，B，", which becomes "A，B". With no interests the
     * text is empty.
     */
    fun initUserBaseInfo() {
        App.registerData?.userData?.let { userData ->
            mModifyUserInfoId.setContentDescription(userData.lollipopNum)
            mModifyUserInfoNickName.setContentDescription(userData.username)
            mModifyUserInfoAddress.setContentDescription("${userData.province ?: ""} ${userData.city ?: ""} ${userData.area ?: ""}")
            mModifyUserInfoBirthday.setContentDescription("${userData.bday ?: ""} ${userData.constellation ?: ""}")
            mModifyUserInfoBodyInfo.setContentDescription("${userData.height} ${userData.weight}")
            mModifyUserInfoIndustry.setContentDescription(userData.profession)
            mModifyUserInfoSignature.setContentDescription(userData.signature)
            var hobby = ""
            userData.interestArr?.forEach {
                hobby += "${it.name}，"
            }
            if (hobby.isNotEmpty()) {
                hobby = hobby.substring(0, hobby.length - 1)
            }
            mModifyUserInfoHobby.setContentDescription(hobby)
        }
    }

    /**
     * This drains the queue one image per call. Each upload callback calls back here, and once the
     * queue is empty the collected images are sent to the server in a single request. If none was
     * uploaded (each one failed), nothing is sent and the add is reported failed.
     */
    fun prepareUploadImage() {
        if (mPushDatas.size > 0) {
            val data = mPushDatas.removeAt(0)
            requestUploadToken(data.imgUrl)
        } else {
            // This ends the progress shown in onActivityResult; sendModifyHomeImage then shows its
            // own while the batch request runs.
            closeProgress()
            if (waitUploadUserImageList.isEmpty()) toast("添加失败") else sendModifyHomeImage("添加")
        }
    }

    /**
     * Asks the server for an upload credential for one jpg. The returned UploadAuthData carries
     * the auth, address and final fileURL that upLoadPicture needs for this single image.
     */
    private fun requestUploadToken(imagePath: String) {
        RegisterMethods.getInstance().getUploadAuth(1, "jpg", "",
                object : BaseObserver<UploadAuthData>(mDisposables) {
                    // No upload address: this image is skipped, as a failed upload is.
                    override fun doOnError(e: Throwable) {
                        prepareUploadImage()
                    }

                    override fun doOnNext(t: UploadAuthData) {
                        upLoadPicture(imagePath, t)
                    }

                })
    }

    /**
     * The picker cannot be dismissed by tapping outside. Any chosen date is handed to
     * submitBirthday, which does the age check before anything is sent.
     */
    @SuppressLint("SimpleDateFormat")
    private fun selectBirthday() {
        TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                LogE(message =  date.time.toString())
                submitBirthday(date)
            }

        })
                .setTitleText("选择您的出身日期")
                .setTitleColor(resources.getColor(R.color.color_0D162B))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setOutSideCancelable(false)
                .build().show()
    }

    /**
     * Offers two independent columns, 100 to 200 cm (101 entries) and 30 to 150 kg (121 entries).
     * A picker index maps straight to a label, so index 70 is "170cm" and index 30 is "60kg". The
     * row text changes at once, before the server answers.
     */
    @SuppressLint("SetTextI18n")
    private fun selectHeightWeight() {
        val options1Items = arrayListOf<String>()
        val options2Items = arrayListOf<String>()
        for (i in 100..200) {
            options1Items.add("${i}cm")
        }
        for (i in 30..150) {
            options2Items.add("${i}kg")
        }
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                LogE(message = "${options1Items[options1]}${options2Items[option2]}")
                mHeight = options1Items[options1]
                mWeight = options2Items[option2]
                mModifyUserInfoBodyInfo.setContentDescription(
                        "身高：${options1Items[options1]}" + "     " + "体重：${options2Items[option2]}")
                submitHeightWeight()
            }
        })
                .setTitleText("身高体重")
                .setTitleColor(resources.getColor(R.color.color_0D162B))
                .setCancelText("取消")
                .setSubmitText("确定")
                .setOutSideCancelable(false)
                .build<String>()
        // setNPicker with a null third list gives two unlinked columns, unlike the linked
        // three-level address picker.
        pvOptions.setNPicker(options1Items, options2Items, null)
        pvOptions.show()
    }

    /**
     * Opens a multi-select picker whose result arrives in onActivityResult under CHOOSE_REQUEST.
     * The limit 6-(itemCount-1) counts the add tile: with 4 images plus the add tile the count is
     * 5, so at most 2 more can be picked, giving 6 in total. Cropping to 2:3 and compression are
     * on, so onActivityResult prefers compressPath when an image is compressed.
     */
    @SuppressLint("CheckResult")
    fun selectImage() {
        // The add slot adds: a replace left unfinished (picker cancelled, upload failed) is over.
        waitUpLoadItemData = null
        rxPermissions.request(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { t ->
                    if (t) {
                        // 结果在onActivityResult中处理
                        PictureSelector.create(this)
                                .openGallery(PictureMimeType.ofImage())
                                .setPictureStyle(App.pictureParameterStyle)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(6-(mUserCoverAdapter.itemCount-1))
                                .minSelectNum(1)
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                                .previewImage(true)// 是否可预览图片
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .enableCrop(true)
                                .withAspectRatio(2,3)
                                .compress(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                    } else {
                        // A denied permission is only logged, and no picker opens.
                        LogE(message =  "相册权限申请失败")
                    }
                }
    }

    /**
     * Single-image version used for replacement. It uses the same request code as selectImage, so
     * only waitUpLoadItemData, set just before by showSelectImageDialog, makes onActivityResult
     * take the replace branch.
     */
    @SuppressLint("CheckResult")
    private fun selectPicAgain() {
        rxPermissions.request(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { t ->
                    if (t) {
                        // 结果在onActivityResult中处理
                        PictureSelector.create(this)
                                .openGallery(PictureMimeType.ofImage())
                                .setPictureStyle(App.pictureParameterStyle)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                                .previewImage(true)// 是否可预览图片
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .enableCrop(true)
                                .withAspectRatio(2,3)
                                .compress(true)
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                    } else {
                        LogE(message =  "相册权限申请失败")
                    }
                }
    }

    /**
     * Sends every pending image as one Gson array in the tenth string argument, the one no other
     * call here fills. The list is cleared before the reply, so a failed request does not resend
     * these images later. On error initBgData redraws from App data, dropping tiles that
     * upLoadPicture inserted locally. On success, a non-null homeImg list in the reply replaces
     * the stored list through updateHomeImage. The label is put in front of the success or failure
     * toast.
     */
    private fun sendModifyHomeImage(isModifyStr: String) {
        showProgress()
        val homeImgStr = Gson().toJson(waitUploadUserImageList)
        waitUploadUserImageList.clear()
        MyMethods.getInstance().modifyUserInfoData("", "", ""
                , "", "", "", "", ""
                , "", homeImgStr, "", 0
                , 0, 0, object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                closeProgress()
                if (e is ApiException) {
                    toast(e.detailMessage)
                } else {
                    toast("${isModifyStr}失败")
                }
                initBgData()
            }

            override fun doOnNext(t: ModifyUserInfoImageData) {
                closeProgress()
                t.homeImg?.let {
                    updateHomeImage(it)
                    toast("${isModifyStr}成功")

                } ?: kotlin.run {
                    toast("${isModifyStr}失败")
                }
            }
        })
    }

    /**
     * Asks the server to make the image with this id the main one and redraws from the list it
     * returns. Any error is shown as a toast of its message.
     */
    private fun settingHomePic(id: Int){
        MyMethods.getInstance().settingMainHomeImg(id,object :  BaseObserver<ModifyUserInfoImageData>(mDisposables){
            override fun doOnError(e: Throwable) {
                toast(e.message.toString())
            }

            override fun doOnNext(t: ModifyUserInfoImageData) {
                t.homeImg?.let {
                    updateHomeImage(it)
                }
            }
        })
    }

    /**
     * Loads the region tree once, from initData, and flattens it into the three picker lists. The
     * lists are only appended to, never cleared. Example: a province with 2 cities of 3 areas each
     * adds one name to provincelist, a list of 2 to citylist, and [[3 names],[3 names]] to
     * arealist. On error maddressList stays uninitialized.
     */
    private fun initAddressData(){
        showProgress(false)
        RegisterMethods.getInstance().getAddress(object :BaseObserver<NewAddressData>(mDisposables){
            override fun doOnError(e: Throwable) {
                closeProgress()
                LogE(message =  "doOnError-------getaddress"+e.message)
            }

            override fun doOnNext(t: NewAddressData) {
                LogE(message =  "doOnNext-------getaddress$t")
                closeProgress()
               maddressList= t.addressList
                // This test only means the list is not empty. An empty city or area list gives a
                // range like 0..-1, which runs no iterations.
                if (maddressList.size-1 >=0){
                    for (i in 0..(maddressList.size-1)) {
                        provincelist.add(maddressList.get(i).province)//# 添加省份
                        val cities = maddressList[i].sub
                        val cityNames = ArrayList<String>()
                        val areaNamesByCity = ArrayList<ArrayList<String>>()//该省的所有地区列表-
                        for (c in 0.. (cities.size-1)) {
                            cityNames.add(maddressList[i].sub[c].city)
                            val areas = maddressList[i].sub.get(c).sub
                            val areaNames = ArrayList<String>()
                            for (d in 0..(areas.size-1)) {
                                areaNames.add(areas[d].area)
                            }
                            areaNamesByCity.add(areaNames)
                        }
                        arealist.add(areaNamesByCity)
                        citylist.add(cityNames)
                    }
                }
            }
        })
    }

    /**
     * 弹出选项
     */
    private fun showAddress() {
        //条件选择器
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            // The three indices point into maddressList because the picker lists were built in its
            // order. Names, ids and the row text come from the same entries.
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                var province= maddressList[options1].province
                val city = maddressList[options1].sub[option2].city
                val area = maddressList[options1].sub[option2].sub[options3].area
                // For these four province names the province is blanked, so the row shows only
                // city and area, and the empty value is also stored in App data.
                if (province == "北京市" || province == "天津市" || province == "上海市"
                        || province == "重庆市") {
                    province = ""
                }
                val address = "$province$city$area"
                mModifyUserInfoAddress.setContentDescription(address)
                // Names go into App data before the request, while the ids are only stored in
                // submitAddress's success callback.
                App.registerData?.userData?.province= province
                App.registerData?.userData?.city= city
                App.registerData?.userData?.area= area
                provinces_id= maddressList[options1].provincesId
                cities_id= maddressList[options1].sub[option2].cityId
                areas_id= maddressList[options1].sub[option2].sub[options3].areaId
                submitAddress()
            }
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("城市选择")//标题
                .build<String>()

        pvOptions.setPicker(provincelist,citylist,arealist)//三级选择器
        pvOptions.show()
    }


    /**
     * The dialog reports 0 to set the main image, 1 to delete and 2 to replace. originalData
     * includes the add tile, so 1 image plus the add tile (size 2) refuses deletion, while 2
     * images plus the add tile (size 3) allow it.
     */
    fun showSelectImageDialog(itemData: HomeIndexImgList){
        PictureSettingDialog(this) {
            if (it == 0) {
                settingHomePic(itemData.id)
            } else if(it==1){
                if (mUserCoverAdapter.originalData.size<=2){
                    toast("不能全部都删除奥")
                }else{
                    delHomePic(itemData.id)
                }
            } else if (it==2) {
                //重新选择
                waitUpLoadItemData = itemData
                selectPicAgain()
            }
        }.show()
    }
    /**
     * 提交地址
     */
    private fun submitAddress() {
        // Only the three region ids are set in this request; every other field is passed empty.
        MyMethods.getInstance().modifyUserInfoData("", "", "", "", "", "", "", "", "", "", "", provinces_id, cities_id, areas_id, object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(message =  "doOnError-------getPersonEdit"+e.message)
                closeProgress()
            }

            // On success the picked ids become the user's stored ids; the region names were
            // already written in showAddress.
            override fun doOnNext(t: ModifyUserInfoImageData) {
                closeProgress()
                toast("修改成功")
                LogE(message =  "doOnNext-------getPersonEdit$t")
                App.registerData?.userData?.provincesId = provinces_id
                App.registerData?.userData?.citiesId = cities_id
                App.registerData?.userData?.areasId = areas_id
            }
        })
    }

    /**
     * 提交生日和星座
     */

    private fun submitBirthday(date: Date) {
        // Birthdays in the last 16 years are refused. If Calendar reports year N, lastYear is
        // N-16, so a birthday in year N-15 or later is rejected, and one in N-16 passes whatever
        // its month.
        val lastYear = Calendar.getInstance().get(Calendar.YEAR) - 16
        // With the yyyy-MM-dd pattern the first four characters are the year for four-digit years,
        // which the check below parses.
        val birthday = SimpleDateFormat("yyyy-MM-dd").format(date)
        val submitYear = birthday.substring(0, 4)

        if (Integer.parseInt(submitYear) > lastYear) {
            toast("请不要超过${lastYear}年")
            return
        } else {
            // Date.month is zero-based, hence the +1; Date.date is the day of the month. The
            // constellation goes in the eleventh argument, next to the birthday in the third.
            val constel = dateToConstellationString(date.month + 1, date.date)
            showProgress(true)
            MyMethods.getInstance().modifyUserInfoData("", "", birthday, "", "", ""
                    , "", "", "", "", constel, 0
                    , 0, 0, object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    closeProgress()
                }

                // Birthday and constellation are stored only after the server accepts them, and
                // initUserBaseInfo then redraws the row from App data.
                override fun doOnNext(t: ModifyUserInfoImageData) {
                    toast("修改成功")
                    App.registerData?.userData?.bday = birthday
                    App.registerData?.userData?.constellation = dateToConstellationString(date.month + 1, date.date)
                    initUserBaseInfo()
                    closeProgress()
                }
            })
        }
    }

    /**
     * Deletes by server id and redraws from the list the server returns. Only ApiException errors
     * produce a toast.
     */
    private fun delHomePic(id:Int){
        MyMethods.getInstance().homeImgDel(id,object : BaseObserver<ModifyUserInfoImageData>(mDisposables){
            override fun doOnError(e: Throwable) {
                if (e is ApiException){
                    toast(e.detailMessage)
                }
            }

            override fun doOnNext(t: ModifyUserInfoImageData) {
                t.homeImg?.let {
                    updateHomeImage(it)
                }
            }
        })
    }

    /**
     * 提交身高和体重
     */
    private fun submitHeightWeight() {
        // Height and weight travel in the fourth and fifth string arguments, with their unit
        // suffixes kept.
        showProgress(true)
        MyMethods.getInstance().modifyUserInfoData("", "", "", mHeight, mWeight, ""
                , "", "", "", "", "", 0
                , 0, 0, object : BaseObserver<ModifyUserInfoImageData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                closeProgress()
            }

            override fun doOnNext(t: ModifyUserInfoImageData) {
                toast("修改成功")
                App.registerData?.userData?.let {
                    it.height = mHeight
                    it.weight = mWeight
                }
                closeProgress()
            }
        })
    }


    /**
     * Creates a new VOD upload client for this one file, using the application context from
     * JMRTCInternalUse. The credential from requestUploadToken is attached when the upload starts.
     * On success a tile for fileURL is inserted at itemCount-1, just before the add tile at the
     * end, the item is recorded for the batch, and the queue moves on.
     */
    fun upLoadPicture(imagePath: String, data: UploadAuthData) {
        val uploader: VODUploadClient = VODUploadClientImpl(JMRTCInternalUse.getApplicationContext())
        val vodInfo = VodInfo()
        vodInfo.setTitle("图片")
        uploader.addFile(imagePath, vodInfo)
        uploader.init(object : VODUploadCallback() {
            override fun onUploadStarted(info: UploadFileInfo) {
                LogE(message =  "onUploadStarted------------------>>>${info.filePath}")
                // The auth and address are attached per file here, in onUploadStarted, not when
                // the file is added.
                uploader.setUploadAuthAndAddress(info, data.uploadAuth, data.uploadAddress)
            }

            override fun onUploadSucceed(info: UploadFileInfo) {
                super.onUploadSucceed(info)
                runOnUiThread {
                    val newItemData = HomeIndexImgList(data.fileURL)
                    mUserCoverAdapter.applyNewData(newItemData, mUserCoverAdapter.itemCount - 1)
                    waitUploadUserImageList.add(newItemData)
                    prepareUploadImage()
                }
            }

            override fun onUploadFailed(info: UploadFileInfo, code: String, message: String) {
                super.onUploadFailed(info, code, message)
                //上传失败直接跳过，继续下一张
                // This callback runs on the uploader's thread: go on on the UI thread, as onUploadSucceed does.
                runOnUiThread { prepareUploadImage() }
            }
        })
        // Runs only after init has set the callback, so every outcome reaches onUploadSucceed or
        // onUploadFailed.
        uploader.start()
    }

    /**
     * Uploads the replacement image, which onActivityResult passes as a one-element list. Only
     * urls[0] is used: it overwrites homeImg of the item being replaced, which keeps its id and
     * other fields, and that item is sent on its own. If no item is pending or no URL comes back,
     * nothing is sent.
     */
    fun upLoaderCheckAgain(list: MutableList<String>) {
        UpLoaderUtils()
                .upLoadImages(list, object : SetUploadPicListener {
                    override fun itemFailCallback(urls: List<String>) {
                        if (urls.isNotEmpty()) {
                            // The toast appears only when the failure callback reports some URLs;
                            // the progress is closed either way.
                            toast("部分图片上传失败，请重试")
                        }
                        closeProgress()
                    }

                    override fun itemSuccessCallback(urls: List<String>) {
                        closeProgress()
                        val saveItemData = waitUpLoadItemData
                        if (urls.isNotEmpty() && saveItemData != null) {
                            saveItemData.homeImg = urls[0]
                            mUserCoverAdapter.notifyDataSetChanged()
                            waitUploadUserImageList.add(saveItemData)
                            waitUpLoadItemData = null
                            sendModifyHomeImage("修改")
                        }
                    }
                })
    }

    /**
     * Replaces the contents of the stored list in place, so App data matches the server's reply.
     * It then posts UserInfoModifyEven, which this activity also receives and uses to redraw the
     * text rows, and rebuilds the grid.
     */
    fun updateHomeImage(list: List<HomeIndexImgList>) {
        App.registerData?.userData?.homeImg?.clear()
        App.registerData?.userData?.homeImg?.addAll(list)
        EventBus.getDefault().post(UserInfoModifyEven())
        initBgData()
    }

    /**
     * Only successful results of CHOOSE_REQUEST are handled. Path resolution runs on App's thread
     * pool, with UI calls posted back; if threadPool is null, the ?. call skips the whole block.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val images= PictureSelector.obtainMultipleResult(data)
            App.app.threadPool?.execute {
                runOnUiThread {
                    showProgress(false)
                }
                // Replace mode looks only at the first picked image, since selectPicAgain allows
                // just one.
                if (waitUpLoadItemData != null) {
                    val compressFiles= mutableListOf<String>()
                    val path = if(images[0].isCompressed)images[0].compressPath else images[0].path
                    val realPath = RealPathFromUriUtils.getRealPathFromUri(this, Uri.parse(path))
                    compressFiles.add(realPath)
                    runOnUiThread {
                        upLoaderCheckAgain(compressFiles)
                    }
                }  else {
                    // Add mode queues each picked image in selection order as a PushContentData,
                    // then starts the queue on the UI thread.
                    for (index in 0 until images.size) {
                        val path = if(images[index].isCompressed)images[index].compressPath else images[index].path
                        val realPath = RealPathFromUriUtils.getRealPathFromUri(this, Uri.parse(path))
                        val pushData = PushContentData(1, realPath, false)
                        mPushDatas.add(pushData)
                    }
                    runOnUiThread {
                        prepareUploadImage()
                    }
                }
            }
        }
    }

    /**
     * Nickname and signature open the text editor with the row's current text; industry and hobby
     * open the list screen with type 1 or 2. Ids not listed here go to BaseActivity's onClick.
     */
    override fun onClick(v: View) {
        when (v.id) {
            mModifyUserInfoNickName.id -> {
                openSignatureOrNickName(2, mModifyUserInfoNickName.getDescription())

            }
            mModifyUserInfoAddress.id -> {
                // No address list yet (its request failed): there is nothing to pick from.
                if (this::maddressList.isInitialized) showAddress()

            }
            mModifyUserInfoBirthday.id -> {
                selectBirthday()

            }
            mModifyUserInfoBodyInfo.id -> {
                selectHeightWeight()
            }

            mModifyUserInfoIndustry.id -> {
                openJobOrInterest(1)

            }
            mModifyUserInfoSignature.id -> {
                openSignatureOrNickName(1, mModifyUserInfoSignature.getDescription())
            }
            mModifyUserInfoHobby.id -> {
                openJobOrInterest(2)
            }
            mModifyUserInfoHealth.id -> startActivity(Intent(this, HealthCertificationActivity::class.java))
            else -> {
                super.onClick(v)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_modify_user_info

    /**
     * Type 1 opens the job list; any other value opens the interest list.
     */
    private fun openJobOrInterest(type: Int) {

        val intent = Intent(this, MyJobOrInterestActivity::class.java)
        intent.putExtra(MyJobOrInterestActivity.MODIFY_USER_INFO_TYPE, type)
        if (type == 1) {
            intent.putExtra(MyJobOrInterestActivity.CURRENT_STRING, MyJobOrInterestActivity.MODIFY_USER_INFO_JOB)
        } else {

            intent.putExtra(MyJobOrInterestActivity.CURRENT_STRING, MyJobOrInterestActivity.MODIFY_USER_INFO_INTEREST)
        }
        startActivity(intent)

    }

    /**
     * Type 1 edits the signature and any other value the nickname; the current text is passed in
     * both cases.
     */
    private fun openSignatureOrNickName(type: Int, description: String) {
        val intent = Intent(this, ModifyUserDescriptionInfoActivity::class.java)
        if (type == 1) {
            intent.putExtra(ModifyUserDescriptionInfoActivity.MODIFY_USER_INFO_TYPE, ModifyUserDescriptionInfoActivity.MODIFY_USER_INFO_SIGNATURE)
            intent.putExtra(ModifyUserDescriptionInfoActivity.CURRENT_STRING, description)
        } else {
            intent.putExtra(ModifyUserDescriptionInfoActivity.MODIFY_USER_INFO_TYPE, ModifyUserDescriptionInfoActivity.MODIFY_USER_INFO_NICKNAME)
            intent.putExtra(ModifyUserDescriptionInfoActivity.CURRENT_STRING, description)
        }
        startActivity(intent)

    }


    /**
     * Delivered on the main thread, so the text rows can be redrawn directly from App data each
     * time the event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoModifyEven(even: UserInfoModifyEven) {
        LogE(message =  "-------收到提交信息")
        initUserBaseInfo()
    }
}
