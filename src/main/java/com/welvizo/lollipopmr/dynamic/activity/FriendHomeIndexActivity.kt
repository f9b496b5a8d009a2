/*
 * Shows another user's home page: a collapsing header with avatar, profile line, interests and
 * cover photos, above a paged list loaded from DynamicMethods. initData reads the user id from the
 * intent, calls reportHomeItemShow and loads page 1. getUserInfoData serves both pull-to-refresh
 * and load-more, and shares mPageIndex with onLoadMore. A refresh rebuilds the header through
 * showHeadUI, which creates the adapters that binData then fills, so that order is required. App
 * bar scrolling drives setToolBarAlpha to fade the toolbar in, while the like, super-like, block
 * and report actions call HomeMethods or DynamicMethods and report back through toasts and
 * dialogs.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import cc.shinichi.library.ImagePreview
import com.google.android.material.appbar.AppBarLayout
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.acommon.dialog.ReportBlacklistDialog
import com.welvizo.lollipopmr.acommon.dialog.ReportFriendListDialog
import com.welvizo.lollipopmr.acommon.entity.dybamic.FriendHomeIndexData
import com.welvizo.lollipopmr.acommon.entity.dybamic.FriendHomeIndexHeadData
import com.welvizo.lollipopmr.acommon.entity.dybamic.FriendHomeIndexInterest
import com.welvizo.lollipopmr.acommon.entity.dybamic.HomeIndexImgList
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.dp2px
import com.welvizo.lollipopmr.acommon.utils.getStatusHeight
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.dynamic.adapter.FriendHomeIndexAdapter
import com.welvizo.lollipopmr.dynamic.listener.AppBarStateChangeListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_friend_home_index.*
import kotlin.math.abs
import kotlin.math.roundToInt

class FriendHomeIndexActivity : BaseActivity() {

    /**
     * Width of the report icon in pixels, captured once after layout. It stays 0 until then, and
     * setToolBarAlpha skips resizing the icon while it is 0.
     */
    private var reportWidth = 0
    companion object {
        const val USER_ID = "user_id"
        /**
         * Page size sent with every list request, for refresh and load-more alike.
         */
        private const val PAGE_COUNT = 10
    }

    /**
     * Filled from the header data on each successful refresh and shown in the block confirmation
     * text, so it is empty until the first load succeeds.
     */
    var userName = ""
    private var userID: String = ""
    /**
     * One-based page counter. onLoadMore raises it before requesting, a failed load-more lowers it
     * again, and a successful refresh resets it to 1.
     */
    var mPageIndex = 1
    /**
     * Both header adapters are created in showHeadUI. Calling binData before showHeadUI has run
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var mInterestAdapter: SimpleBaseAdapter<FriendHomeIndexInterest>
    lateinit var mCoverAdapter: SimpleBaseAdapter<HomeIndexImgList>
    private lateinit var mAdapter: FriendHomeIndexAdapter
    override fun getLayoutId(): Int {return R.layout.activity_friend_home_index}

    override fun initData() {
        // A missing extra and an empty string are treated alike. Either one ends the screen with a
        // toast, and the return keeps any request from being sent with an empty id.
        if (intent.hasExtra(USER_ID)) {
            userID = intent.getStringExtra(USER_ID) ?: ""
        }
        if (userID.isEmpty()) {
            toast("信息异常")
            finish()
            return
        }
        // Both callbacks are empty, so the outcome of this call never affects the screen.
        HomeMethods.instance.reportHomeItemShow(userID,1,object : BaseObserver<Boolean>(mDisposables){
            override fun doOnError(e: Throwable) {
            }

            override fun doOnNext(t: Boolean) {
            }
        })
        // The progress indicator is closed by finishLoading, which runs on both success and error.
        showProgress()
        getUserInfoData(true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the stored intent is replaced. initData does not run here, so userID and the loaded
        // page stay those of the first intent.
        setIntent(intent)
    }
    override fun initView() {
        //设置statue bar的高度
        val statusHeight = mStatusBarHeight.layoutParams
        statusHeight.height = getStatusHeight(this)
        mStatusBarHeight.layoutParams = statusHeight

        // post defers the read until after layout, when measuredWidth holds a real value instead
        // of 0.
        findViewById<ImageView>(R.id.mToolBarReportImage).post{
            reportWidth = mToolBarReportImage.measuredWidth
        }
        mHotAppBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onOffsetChanged(layout: AppBarLayout?, verticalOffset: Int) {
                // Collapse progress is the scrolled distance over the avatar height minus the
                // toolbar height. With avatarH 378 px and a 168 px toolbar, allH is 210, so offset
                // -105 gives progress 50, and any offset of 210 or more gives 100. If allH is 0 or
                // negative, progress is always 100.
                val toolBarH = toolbar.measuredHeight
                val avatarH = dp2px(this@FriendHomeIndexActivity,126f)
                val allH = avatarH - toolBarH
                if (allH > abs(verticalOffset)) {
                    val progress = (abs(verticalOffset) * 1.0f / allH * 100).roundToInt()
                    setToolBarAlpha(progress)
                } else {
                    setToolBarAlpha(100)
                }
            }
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            }
        })
        setToolBarListener()
        mAdapter = FriendHomeIndexAdapter()
        mFriendHomeIndexRecyclerView.layoutManager = CustomLinearLayoutManager(this)
        mFriendHomeIndexRecyclerView.adapter = mAdapter
        initListener()
    }

    /**
     * Ends both the refresh and the load-more animations whichever one started the request, so one
     * helper serves both paths.
     */
    fun finishLoading() {
        closeProgress()
        mFriendHomeIndexSmartRefreshLayout.finishRefresh()
        mFriendHomeIndexSmartRefreshLayout.finishLoadMore()
    }

    private fun getUserInfoData(isRef:Boolean) {
        // A refresh always asks for page 1 but leaves mPageIndex alone until the response arrives.
        DynamicMethods.instance.getUserHomeIndexData(userID,if (isRef) 1 else mPageIndex,PAGE_COUNT,object : BaseObserver<FriendHomeIndexData>(mDisposables){
            override fun doOnError(e: Throwable) {
                finishLoading()
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again. Page 1 is never decremented. A failed refresh keeps the pages shown
                // and their count.
                if (!isRef && mPageIndex > 1) {
                    mPageIndex--
                }
            }

            override fun doOnNext(t: FriendHomeIndexData) {
                finishLoading()
                if (isRef) {
                    // Resetting here means the next load-more requests page 2.
                    mPageIndex = 1
                    val datas = ArrayList<Any>()
                    userName = t.headData.username ?: ""
                    showHeadUI(t.headData)
                    // A refresh replaces the whole list, while a load-more only appends the new
                    // page.
                    datas.addAll(t.data)
                    mAdapter.setNewDatas(datas)
                } else {
                    mAdapter.setApplyDatas(t.data)
                }
                // Load-more stays enabled only while the server reports isNextPage == 1. Any other
                // value stops further paging until the next refresh turns it back on.
                mFriendHomeIndexSmartRefreshLayout.setEnableLoadMore(t.isNextPage == 1)
            }
        })
    }
    private fun initListener() {
        mFriendHomeIndexSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                mPageIndex += 1
                getUserInfoData(false)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                getUserInfoData(true)
            }
        })
    }

    private fun initHeadListener() {
        mItemFriendHomeHeadLikeBtn.setOnClickListener {
            showFriendHomeLike()
        }
        mItemFriendHomeHeadSuperLike.setOnClickListener {
            showFriendHomeHeadSuperLike()
        }
    }

    private fun rightReportClick() {
        // The dialog reports the chosen option as an index. 0 blocks the user after a
        // confirmation, 1 opens the report-reason dialog, and any other value does nothing.
        ReportBlacklistDialog(this) {
            if (it == 0) {
                showTipsDialog("确认拉黑：$userName?"){
                    // A declined confirmation returns before any request is made.
                    if (!it) {return@showTipsDialog}
                    DynamicMethods.instance.setFriendBlackList(userID, object : BaseObserver<ResponseStatusData>(mDisposables){
                        override fun doOnError(e: Throwable) {
                            if (e is ApiException) {
                                toast(e.detailMessage)
                            }
                        }

                        override fun doOnNext(t: ResponseStatusData) {
                            if (t.status == 1) {
                                toast("已成功拉黑")
                            }
                        }
                    })
                }
            } else if (it == 1) {
                // The chosen reason index is sent to setReportFriend as a string, together with
                // the user id.
                ReportFriendListDialog(this){ index ->
                    DynamicMethods.instance.setReportFriend(index.toString(),userID, object  : BaseObserver<ResponseStatusData>(mDisposables){
                        override fun doOnError(e: Throwable) {
                            if (e is ApiException) {
                                toast(e.detailMessage)
                            }
                        }
                        override fun doOnNext(t: ResponseStatusData) {
                            if (t.status == 1) {
                                showTipsDialog("举报成功","感谢您为平台良好的环境，做举报反馈。我们会在第一时间受理，谢谢！"){
                                }
                            }
                        }
                    })
                }.show()
            }
        }.show()
    }

    private fun setToolBarAlpha(progress : Int) {
        // Both toolbar buttons only accept taps once the toolbar is more than 20 percent faded in,
        // so they cannot be tapped while nearly invisible.
        findViewById<TextView>(R.id.mToolBarLike).isEnabled = progress > 20
        findViewById<TextView>(R.id.mToolBarSuperLike).isEnabled = progress > 20
        // The color stays transparent in both branches. Only the flag passed to setStatusBarColor
        // changes, flipping once progress passes 50.
        if (progress > 50) {
            setStatusBarColor(resources.getColor(R.color.transparent),true)
        } else {
            setStatusBarColor(resources.getColor(R.color.transparent),false)
        }
        // Maps progress 0–100 onto 0–1. At progress 50 the toolbar background is about half-opaque
        // white, and the name, avatar and buttons are at alpha 0.5.
        val fraction = progress/100.0f
        val argbEvaluator = ArgbEvaluator()
        val transparentWhite = Color.parseColor("#00FFFFFF")
        val opaqueWhite = Color.parseColor("#FFFFFFFF")
        toolbar.setBackgroundColor(argbEvaluator.evaluate(fraction, transparentWhite, opaqueWhite) as Int)
        findViewById<TextView>(R.id.mToolBarLeftName).alpha = fraction
        findViewById<TextView>(R.id.mToolBarLike).alpha = fraction
        findViewById<TextView>(R.id.mToolBarSuperLike).alpha = fraction
        findViewById<ImageView>(R.id.mToolBarLeftAvatar).alpha = fraction
        // The back and report icons shade from white to dark grey as the background turns white,
        // so they stay visible over both the header and the toolbar.
        val imgColor = argbEvaluator.evaluate(fraction,Color.parseColor("#FFFFFF"), Color.parseColor("#262626")) as Int
        mToolBarLeftImage1.setColorFilter(imgColor)
        mToolBarReportImage.setColorFilter(imgColor)
        if (reportWidth != 0) {
            val params = mToolBarReportImage.layoutParams
            // The icon shrinks as the toolbar fills in. With reportWidth 60 and fraction 0.25 the
            // width is 45, and at full progress it is 0.
            params.width = ((1 - fraction)*reportWidth).toInt()
            mToolBarReportImage.layoutParams = params
        }
    }

    private fun setToolBarListener() {
        mToolBarReportImage.setOnClickListener {
            rightReportClick()
        }
        mToolBarLike.setOnClickListener {
            showFriendHomeLike()
        }
        mToolBarSuperLike.setOnClickListener{
            showFriendHomeHeadSuperLike()
        }
        mToolBarBackLeft.setOnClickListener{
            finish()
        }
    }

    /**
     * Returns the vipIsExpired flag of the registered user's data, and false when registerData or
     * userData is null.
     */
    private fun isVip(): Boolean {
        return App.registerData?.userData?.vipIsExpired ?: false
    }

    private fun showFriendHomeHeadSuperLike() {
        // When isVip() is false, only the LikesUnPayDialog is shown and no request is sent.
        if (!isVip()) {
            LikesUnPayDialog(this).show()
            return
        }
        //用户主页超级聊天状态
        HomeMethods.instance.getSuperChatIsIntent(userID,object : BaseObserver<ResponseStatusData>(mDisposables){
            override fun doOnError(e: Throwable) {
                if (e is ApiException) {
                    if (e.detailMessage.isNotEmpty()) {
                        toast(e.detailMessage)
                    }
                }
            }
            override fun doOnNext(t: ResponseStatusData) {
                if (t.status == 1) {
                    val intent = Intent(this@FriendHomeIndexActivity, ChatActivity::class.java)
                    intent.putExtra("target_user_id", userID)
                    startActivity(intent)
                } else {
                    toast("超级聊天次数已经用完咯~")
                }
            }
        })
    }

    private fun showFriendHomeLike() {
        // The head button's selected state stands for the current like state, and both like
        // buttons route here. A selected button sends 2, otherwise 1 is sent.
        val status = if (mItemFriendHomeHeadLikeBtn.isSelected) {
             2
        } else {
            1
        }
        HomeMethods.instance.setUserHomeLike(status,userID,object : BaseObserver<ResponseStatusData>(mDisposables){
            override fun doOnError(e: Throwable) {
                if (e is ApiException) {
                    if (e.detailMessage.isNotEmpty()) {
                        toast(e.detailMessage)
                    }
                }
            }

            override fun doOnNext(t: ResponseStatusData) {
                // The UI follows the server response rather than the request. Status 1 shows the
                // liked state, and every other status shows not liked. The toolbar button's text
                // changes only here, since binData sets only the head button.
                if (t.status == 1) {
                    mToolBarLike.text = "不喜欢"
                    mItemFriendHomeHeadLikeBtn.text = "不喜欢"
                    mItemFriendHomeHeadLikeBtn.isSelected = true
                }else{
                    mToolBarLike.text = "+ 喜欢"
                    mItemFriendHomeHeadLikeBtn.text = "喜欢"
                    mItemFriendHomeHeadLikeBtn.isSelected = false
                }
            }
        })
    }

    /**
     * Runs on every successful refresh. It creates fresh adapters and sets the header click
     * listeners again, then fills them through binData.
     */
    fun showHeadUI(headData: FriendHomeIndexHeadData) {
        mItemFriendHomeHeadInterestRecyclerView.layoutManager = CustomLinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        mItemFriendHomeHeadCoverRecyclerView.layoutManager = CustomLinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
        mInterestAdapter = object : SimpleBaseAdapter<FriendHomeIndexInterest>(this,R.layout.item_friend_home_index_head_interest){
            override fun bindData(containerView: View, i: Int, itemData: FriendHomeIndexInterest) {
                val interestTextView = containerView.findViewById<TextView>(R.id.itemInterestText)
                interestTextView.text = itemData.name
            }
        }
        mCoverAdapter = object : SimpleBaseAdapter<HomeIndexImgList>(this,R.layout.item_friend_home_index_head_cover_person){
            override fun bindData(containerView: View, i: Int, itemData: HomeIndexImgList) {
                containerView.findViewById<View>(R.id.itemTextViewIsFail).visibility = View.GONE
                // Each cover hides its failure label, and tapping it opens a full-screen
                // ImagePreview of that single image.
                containerView.findViewById<ImageView>(R.id.itemCoverImage).setImageRoundCenterCroup(containerView.context,itemData.homeImg,10)
                containerView.setOnClickListener{
                    val preview = ImagePreview.getInstance()
                    preview.setContext(containerView.context)
                    preview.setImage(itemData.homeImg)
                    preview.start()
                }
            }
        }
        mItemFriendHomeHeadInterestRecyclerView.adapter = mInterestAdapter
        mItemFriendHomeHeadCoverRecyclerView.adapter = mCoverAdapter
        initHeadListener()
        binData(headData)
    }

    @SuppressLint("SetTextI18n")
    fun binData(headData: FriendHomeIndexHeadData) {
        mItemFriendHomeHeadAvatar.setImageCircle(this,headData.avatar)
        mToolBarLeftAvatar.setImageCircle(this,headData.avatar)
        mItemFriendHomeHeadNickName.text = headData.username
        mToolBarLeftName.text = headData.username
        mItemFriendHomeHeadId.text = "ID：${headData.lollipopNum}"
        // Each non-empty place part gets a trailing space, and empty ones are skipped. Province
        // "A", city "" and area "C" give "A C " before the age, constellation, height, weight and
        // profession.
        var placeStr = ""
        if (headData.province.isNotEmpty()) {
            placeStr += "${headData.province} "
        }
        if (headData.city.isNotEmpty()) {
            placeStr += "${headData.city} "
        }
        if (headData.area.isNotEmpty()) {
            placeStr += "${headData.area} "
        }
        placeStr += "${headData.age}岁 ${headData.constellation} / ${headData.height}·${headData.weight} / ${headData.profession}"
        mItemFriendHomeHeadDescription.text = placeStr
        mItemFriendHomeHeadSignature.text = "个性签名：${headData.signature}"
        val interestArr = headData.interestArr
        // A null interest list leaves the adapter just created in showHeadUI empty.
        if (interestArr != null) {
            mInterestAdapter.setNewData(interestArr)
        }
        // Only likeStatus 1 shows the liked state, and any other value shows not liked.
        // showFriendHomeLike later reads this selected state to decide which status to send.
        if (headData.likeStatus == 1) {
            mItemFriendHomeHeadLikeBtn.text = "不喜欢"
            mItemFriendHomeHeadLikeBtn.isSelected = true
        }else{
            mItemFriendHomeHeadLikeBtn.text = "喜欢"
            mItemFriendHomeHeadLikeBtn.isSelected = false
        }
        mCoverAdapter.setNewData(headData.homeImg)
    }
}
