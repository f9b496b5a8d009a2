/*
 * Shows a stack of match cards that the user swipes right or left to like or pass, and keeps a
 * small toolbar row of who liked them and an optional campaign icon up to date. initView builds
 * the adapter and card layout, and initListener attaches an ItemTouchHelper whose callback reports
 * each swipe to onDirection. A swipe sends the like or pass to the server, may open a share or
 * promo dialog instead, and asks for more cards when the stack runs low. onResume and the
 * ConfComplete event refresh the toolbar from Config and the network, and every request's observer
 * is built on mDisposables.
 */
package com.welvizo.lollipopmr.home.fragment

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import com.bumptech.glide.Glide
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.dialog.HomeBrowseLimitShareDialog
import com.welvizo.lollipopmr.acommon.dialog.HomeMutualLikingDialog
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.acommon.entity.ConfComplete
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishShareData
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyAvatarList
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyLikeMeDetailData
import com.welvizo.lollipopmr.acommon.entity.home.HomeAdapterData
import com.welvizo.lollipopmr.acommon.entity.home.HomeLikeAvatarList
import com.welvizo.lollipopmr.acommon.entity.home.HomeResponseData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.shareQQ
import com.welvizo.lollipopmr.acommon.utils.shareWeChat
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.swipecard.CardConfig
import com.welvizo.lollipopmr.acommon.view.swipecard.OverLayCardLayoutManager
import com.welvizo.lollipopmr.acommon.view.swipecard.TanTanCallback
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.welvizo.lollipopmr.home.activity.HomeLikeMeActivity
import com.welvizo.lollipopmr.home.adapter.HomeAdapter
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.welvizo.lollipopmr.message.activity.WebViewActivity
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.home_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in initView, so initData, getHomeData and checkHomeDataStock must not run before
     * initView or this lateinit throws.
     */
    private lateinit var mHomeAdapter: HomeAdapter
    private lateinit var mCardLayoutManager: OverLayCardLayoutManager
    /**
     * Holds the three toolbar avatar slots in display order; refreshTopLikes shows at most this
     * many liker avatars.
     */
    private val userLikesImageView: MutableList<ImageView> = mutableListOf()

    /**
     * Created on first use by goToOpenVip and then reused, so repeated calls never stack two
     * copies of this dialog.
     */
    private var likesUnPayDialog: LikesUnPayDialog? = null

    override fun getLayoutId(): Int  = R.layout.home_layout
    override fun isRegisterEvent(): Boolean  = true

    override fun pageCode(): String  = "mr2"

    /**
     * Progress stays visible until getHomeData's observer calls finishLoading on either success or
     * error.
     */
    override fun initData() {
        showProgress()
        getHomeData()
    }

    override fun initView() {
        CardConfig.initConfig(activity)

        // Cleared first so that a second initView call does not append the same three views again.
        userLikesImageView.clear()
        userLikesImageView.add(mUserLikeImage1)
        userLikesImageView.add(mUserLikeImage2)
        userLikesImageView.add(mUserLikeImage3)

        // The adapter reports a click type and the card's data; type 0 goes through the VIP gate
        // and a server check before opening chat, and type 1 opens the user's profile.
        mHomeAdapter = HomeAdapter { type, data ->
            when(type) {
                0 -> {
                    if (!getIsVip()) {
                        goToOpenVip()
                        return@HomeAdapter
                    }
                    // The server decides whether a chat may start: status 1 opens ChatActivity
                    // with the card's lollipopNum, and any other status shows a toast.
                    HomeMethods.instance.getSuperChatIsIntent(data.lollipopNum, object : BaseObserver<ResponseStatusData>(mDisposables) {
                        override fun doOnError(e: Throwable) {
                            if (e is ApiException) {
                                // Only ApiException errors with a non-empty detail message are
                                // shown; every other error is silent.
                                if (e.detailMessage.isNotEmpty()) {
                                    toast(e.detailMessage)
                                }
                            }
                        }

                        override fun doOnNext(t: ResponseStatusData) {
                            if (t.status == 1) {
                                val intent = Intent(activity!!, ChatActivity::class.java)
                                intent.putExtra("target_user_id", data.lollipopNum)
                                startActivity(intent)
                            } else {
                                toast("超级聊天次数已经用完咯~")
                            }
                        }
                    })
                }

                1 -> {
                    val intent = Intent(activity, FriendHomeIndexActivity::class.java)
                    intent.putExtra("user_id", data.lollipopNum)
                    startActivity(intent)
                }
            }

        }
        mCardLayoutManager = OverLayCardLayoutManager()
        mHomeRecyclerView.layoutManager = mCardLayoutManager
        mHomeRecyclerView.adapter = mHomeAdapter

        initListener()

    }

    /**
     * 是否是VIP用户
     */
    fun getIsVip(): Boolean  = App.registerData?.userData?.vipIsExpired ?: false

     fun goToOpenVip() {
        if (likesUnPayDialog == null) {
            likesUnPayDialog = LikesUnPayDialog(activity!!)
        }
        if (likesUnPayDialog!!.isShowing.not()) {
            likesUnPayDialog!!.show()
        }
    }

     fun checkHomeDataStock(){
        // Refills when the adapter holds CardConfig.MAX_SHOW_COUNT cards or fewer. It also
        // refreshes the liker row, so each swipe near the end of the stack can trigger both
        // requests.
        if(mHomeAdapter.itemCount <= CardConfig.MAX_SHOW_COUNT){
            getHomeData()
            refreshEnjoyLikeMeCount()
        }
    }

    /**
     * 初始化数据
     */
    private fun getHomeData() {
        // Sends the cards already held so the server can build the next batch. The first load
        // notifies the adapter, but later batches are added without a notify so that the card
        // being dragged is not redrawn mid-swipe.
        HomeMethods.instance.getHomeData(mHomeAdapter.getData(), object : BaseObserver<HomeResponseData>(mDisposables){
            override fun doOnError(e: Throwable) {
                finishLoading()
            }
            override fun doOnNext(t: HomeResponseData) {
                finishLoading()
                if(mHomeAdapter.itemCount == 0){
                    mHomeAdapter.setApplyData(t.matchList)
                }else{
                    mHomeAdapter.setApplyDataNoNotify(t.matchList)
                }
            }
        })
    }

    /**
     * 点赞与取消
     */
     fun setUserLikeStatue(isLike: Boolean, data: HomeAdapterData) {
        // Sends 1 for a like and 2 for a pass; the result and any error are ignored, so a failed
        // call leaves no trace on screen.
        HomeMethods.instance.setUserHomeLike(if (isLike) 1 else 2, data.lollipopNum, object : BaseObserver<ResponseStatusData>(mDisposables){
            override fun doOnError(e: Throwable) {
            }
            override fun doOnNext(t: ResponseStatusData) {
            }
        })
    }

    /**
     * 事件监听
     */
    private fun initListener() {
        // TanTanCallback turns drag progress into onSwipingStatus calls and a finished swipe into
        // onDirection.
        val callback = TanTanCallback(mHomeRecyclerView, mHomeAdapter)
        callback.setSwipeDirectionListener(object : TanTanCallback.OnSwipeDirectionListener{
            override fun onDirection(left: Boolean, data: HomeAdapterData?): Boolean {
                // Returns false when a share or promo dialog takes the place of the like or pass,
                // and true otherwise.
                LogE("setSwipeDirectionListener", "onDirection=>${if (left) "不喜欢" else "喜欢"}=>${data?.toString() ?: ""}")
                //拖拽正常后
                mHomeLikeStatus.visibility = View.GONE

                // Runs before the null check, so even a swipe with no card data can trigger a
                // refill.
                checkHomeDataStock()
                data ?: return true


                // A card with showDialogType 1 or 2 opens a dialog and skips setUserLikeStatue, so
                // no like or pass is sent for that swipe.
                when(data.showDialogType){
                    1->{//弹出查看更多

                        HomeBrowseLimitShareDialog(activity!!) .setData(HomeBrowseLimitShareDialog.HomeBrowseLimitData(
                            showType =  1), callBack = { id ->
                            //查看更多处理
                            val homeShareConfig = Config.instance.homeShareConf
                            if (homeShareConfig != null) {
                                // Dialog button 1 shares to WeChat and button 2 to QQ; nothing
                                // happens if the home share config has not loaded.
                                when(id){
                                    1->{
                                        // 头像在线程池中加载，随后在主线程分享到微信
                                        App.app.threadPool?.execute {
                                            // Glide's get() blocks until the bitmap is ready,
                                            // which is why this runs on the thread pool. When
                                            // threadPool is null, nothing is shared. An empty
                                            // avatar or a failed load shares the launcher icon.
                                            val bitmap = try {
                                                Glide.with(App.app).asBitmap()
                                                    .load(App.registerData?.userData?.avatar ?: "")
                                                    .centerCrop()
                                                    .into(100, 100)
                                                    .get()
                                            } catch (e: Exception) {
                                                BitmapFactory.decodeResource(App.app.resources, R.mipmap.ic_launcher)
                                            }
                                            // Cleared as soon as the bitmap is ready and before
                                            // the WeChat share runs, so the card no longer opens
                                            // the dialog even if the share is cancelled. QQ clears
                                            // it only in MyIUiListener.onComplete.
                                            data.showDialogType = 0
                                            DynamicMethods.instance.postShare(1, observer = object : BaseObserver<PublishShareData>(mDisposables){
                                                override fun doOnError(e: Throwable) { }
                                                override fun doOnNext(t: PublishShareData) {}
                                            })
                                            // The share needs the UI thread; if the fragment is
                                            // detached by now, activity is null and the share is
                                            // dropped.
                                            activity?.runOnUiThread {
                                                shareWeChat(homeShareConfig.indexShareTitle ?: "",
                                                    homeShareConfig.indexShareContent ?: "",
                                                    bitmap,
                                                    "${homeShareConfig.indexShareAddress ?: ""}${App.registerData?.userData?.lollipopNum}")
                                            }
                                        }
                                    }
                                    2->{
                                        shareQQ(homeShareConfig.indexShareTitle ?: "",
                                            homeShareConfig.indexShareContent ?: "",
                                            "${homeShareConfig.indexShareAddress ?: ""}${App.registerData?.userData?.lollipopNum}",
                                            App.registerData?.userData?.avatar ?: "",
                                            activity!!,
                                            MyIUiListener(data))
                                    }
                                }
                            }
                        }).show()
                        return false
                    }
                    2->{//圈子广告
                        HomeBrowseLimitShareDialog(activity!!) .setData( HomeBrowseLimitShareDialog.HomeBrowseLimitData(
                            showType = 2,
                            content = "快去逛逛圈子吧，发现更有趣的新朋友"),
                            callBack = { id ->
                                when(id){
                                    // Button 3 switches to the dynamic tab only when the host is
                                    // MainActivity; any other id or host does nothing.
                                    3->{//跳转到动态
                                        if(getActivity() is MainActivity){
                                            (getActivity() as MainActivity).performClickDynamicTab()
                                        }
                                    }
                                }
                            }
                        ).show()
                        return false
                    }
                }

                // A right swipe (left false) is a like. Example: left=false and isLikeMe=1 sends
                // type 1 and then shows the mutual-like dialog.
                setUserLikeStatue(!left, data)
                if (!left && data.isLikeMe == 1) {
                    // 相互点赞
                    HomeMutualLikingDialog(activity!!, data).show()
                }
                return true
            }

            override fun onSwipingStatus(status: Int, alpha: Float) {
                LogE("setSwipeDirectionListener", "onSwipingStatus--->status=$status;alpha=$alpha")
                // Status 1 is a like drag and -1 a pass drag; the selected state picks the badge
                // look and alpha fades it in with the drag.
                when (status) {
                    1 -> {
                        // 滑动中且是喜欢
                        mHomeLikeStatus.visibility = View.VISIBLE
                        mHomeLikeStatus.isSelected = true
                        mHomeLikeStatus.alpha = alpha
                    }
                    -1 -> {
                        // 滑动中且是不喜欢
                        mHomeLikeStatus.visibility = View.VISIBLE
                        mHomeLikeStatus.isSelected = false
                        // On a pass drag, alpha arrives negative and is flipped so the view gets a
                        // valid opacity, e.g. -0.4 becomes 0.4.
                        mHomeLikeStatus.alpha = (-alpha)
                    }
                    else -> {
                        // 关闭状态
                        mHomeLikeStatus.visibility = View.GONE
                    }
                }
            }

        })
        // Without this attach the callback gets no touch events and the cards cannot be swiped.
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(mHomeRecyclerView)


        mHomeToolBarLikes.setOnClickListener(this)

        mHomeActiveIcon.setOnClickListener(this)
    }

    /**
     * Errors are only logged, so the toolbar row keeps whatever it showed before.
     */
    private fun refreshEnjoyLikeMeCount() {
        HomeMethods.instance.getEnjoyMeDetailData(object : BaseObserver<EnjoyLikeMeDetailData>(mDisposables){
            override fun doOnError(e: Throwable) {
                LogE(msg = e.message.toString())
            }
            override fun doOnNext(t: EnjoyLikeMeDetailData) {
                refreshTopLikes(t.num, t.friendLikeList)
            }
        })
    }

    private fun refreshActionStatus() {
        val activityConf = Config.instance.homeActivityConf
        // The icon shows only when the config has loaded and reports itself available; otherwise
        // it is hidden.
        if(activityConf != null && activityConf.isAvailable()){
            mHomeActiveIcon.visibility = View.VISIBLE
            setImage(mHomeActiveIcon, activity!!, activityConf.icon)
        }else{
            mHomeActiveIcon.visibility = View.GONE
        }

    }

    private fun refreshTopLikes(num: Int, list: List<HomeLikeAvatarList>?) {
        // A null or empty liker list hides the whole row, count included, whatever num is.
        if (list == null || list.isEmpty()) {
            mHomeToolBarLikes.visibility = View.GONE
            mUserLikeCount.visibility = View.GONE
            return
        }
        if (num == 0) {
            mUserLikeCount.visibility = View.GONE
        } else {
            mUserLikeCount.visibility = View.VISIBLE
            // Caps the badge at two digits: num 42 shows "42", and num 150 shows "99+".
            mUserLikeCount.text = if (num > 99) "99+" else "$num"
        }
        mHomeToolBarLikes.visibility = View.VISIBLE
        // All slots are hidden first, so a shorter new list does not leave old avatars visible.
        for (i in userLikesImageView) {
            i.visibility = View.GONE
        }
        // Shows at most three avatars: a list of 5 fills all three slots, and a list of 2 fills
        // slots 0 and 1 while slot 2 stays hidden.
        val loadingSize = if (list.size > 3) 3 else list.size
        // Stores the full list and count in Config, not just the three shown avatars.
        Config.instance.userLikesAvatarBean = EnjoyAvatarList(list, num)
        for (i in 0 until loadingSize) {
            userLikesImageView[i].visibility = View.VISIBLE
            setImageCircle(userLikesImageView[i], activity!!, list[i].avatar)
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleConfComplete(event: ConfComplete){
        refreshActionStatus()
    }


    override fun onClick(v: View) {
        when (v.id) {
            mHomeToolBarLikes.id -> {
                // Non-VIP users get a new LikesUnPayDialog on each click, not the cached
                // likesUnPayDialog.
                if (getIsVip()) {
                    val intent = Intent(activity, HomeLikeMeActivity::class.java)
                    intent.putExtra(HomeLikeMeActivity.DEFAULT_OPEN_INSTANCE, HomeLikeMeActivity.OPEN_LIKES)
                    startActivity(intent)
                } else {
                    LikesUnPayDialog(activity!!).show()
                }
            }
            mHomeActiveIcon.id -> {
                val activityConf = Config.instance.homeActivityConf
                activityConf?.let {
                    // Opens the web page only when both the campaign config and its address are
                    // non-null; otherwise the click does nothing.
                    it.address?.let {
                        val intent = Intent(activity, WebViewActivity::class.java)
                        intent.putExtra("h5_url", it)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Both toolbar parts are refreshed on every resume, so changes made on other screens show
        // up when the user returns.
        refreshActionStatus()
        refreshEnjoyLikeMeCount()
    }


    /**
     * The single point where getHomeData closes the progress shown by initData.
     */
    private fun finishLoading() {
        closeProgress()
    }

    /**
     * 分享回调
     */
    inner class MyIUiListener(val data:HomeAdapterData): IUiListener {
        override fun onComplete(response: Any?) {
            toast("QQ分享成功")
            // Once this is 0, a later onDirection for the same card skips the share dialog and
            // sends a normal like or pass.
            data.showDialogType = 0
            // Reports the share with type 1 as the WeChat path does; the response and any error
            // are ignored.
            DynamicMethods.instance.postShare(1, observer = object : BaseObserver<PublishShareData>(mDisposables){
                override fun doOnError(e: Throwable) { }
                override fun doOnNext(t: PublishShareData) {}
            })
        }
        override fun onCancel() { toast("QQ分享取消") }
        /**
         * Cancel and error only show a toast, so showDialogType stays as it was and the card will
         * open the share dialog again.
         */
        override fun onError(error: UiError?) { toast("QQ分享失败") }
    }

    companion object {
        const val TAG = "HomeFragment"
    }
}
