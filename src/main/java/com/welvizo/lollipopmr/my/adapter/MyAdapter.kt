/*
 * Drives a vertical list whose first row is a profile header for the signed-in user and whose
 * other rows are that user's published posts. Position 0 always maps to the header, so a post at
 * adapter position p is stored at mData[p - 1], and every data setter redraws all rows with
 * notifyDataSetChanged. Post rows are bound by HotAndFollowViewHolder with one shared listener,
 * which opens a re-edit pop-up and passes the chosen option and the item to the menuListener given
 * by the owner. The header reads App.registerData and Config afresh on each bind and sends its
 * buttons to other activities or to a LikesUnPayDialog.
 */
package com.welvizo.lollipopmr.my.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.dybamic.HomeIndexImgList
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.dp2px
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.view.BlurTransformation
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.FixedRatioImageView
import com.welvizo.lollipopmr.acommon.view.MyReEditPopWindow
import com.welvizo.lollipopmr.dynamic.holder.HotAndFollowViewHolder
import com.welvizo.lollipopmr.dynamic.listener.onDynamicItemClickListener
import com.welvizo.lollipopmr.home.activity.HomeLikeMeActivity
import com.welvizo.lollipopmr.my.activity.BrowsingHistoryActivity
import com.welvizo.lollipopmr.my.activity.FeedbackActivity
import com.welvizo.lollipopmr.my.activity.ModifyUserInfoActivity
import com.welvizo.lollipopmr.my.activity.SettingActivity
import kotlinx.android.extensions.LayoutContainer

/**
 * menuListener is not stored as a field; only the listener object below captures it, and it is
 * called with the pop-up's Boolean and the post that was tapped.
 */
class MyAdapter(private val activity: Activity, menuListener: ((isReEdit: Boolean, item: DynamicHotListItemData) -> Unit)) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds only posts, never the header, so its indices are one lower than adapter positions.
     */
    private val mData = mutableListOf<Any>()

    /**
     * Gives the header type only for position 0. Every later position is a post row, even if mData
     * is empty.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) MY_TOP_TYPE else MY_DYNAMIC_TYPE
    }

    /**
     * Replaces every post; an empty list leaves only the header.
     */
    fun setNewDatas(datas: List<DynamicHotListItemData>) {
        mData.clear()
        mData.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Swaps in the new object at the first index whose userPublishId matches, then stops. If
     * nothing matches, the list and the screen stay as they are.
     */
    fun updateItemData(data: DynamicHotListItemData) {
        mData.forEachIndexed { index, any ->
            if (any is DynamicHotListItemData && any.userPublishId == data.userPublishId) {
                mData[index] = data
                notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Removes by equality of the item, not by userPublishId.
     */
    fun removeData(data: DynamicHotListItemData) {
        mData.remove(data)
        notifyDataSetChanged()
    }

    /**
     * Appends after the current posts, for loading further pages.
     */
    fun setApplyDatas(datas: List<DynamicHotListItemData>) {
        mData.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Returns null for the header and maps later positions down by one. For example, position 3
     * reads mData[2].
     */
    fun getItemData(position: Int) = if (position > 0) mData[position - 1] else null

    /**
     * The extra 1 is the header row, so an empty mData still yields a count of 1.
     */
    override fun getItemCount() = mData.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == MY_TOP_TYPE) {
            MyTOPViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_top_layout, parent, false))
        } else {
            // Casts the parent's context to Activity, so the list must sit in an Activity context.
            // Each post holder gets the same listener instance.
            HotAndFollowViewHolder(parent.context as Activity, LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_hot_layout, parent, false), listener)
        }
    }

    /**
     * The type check on the item guards against a post holder being paired with a non-post entry
     * in mData.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyTOPViewHolder) {
            holder.bindData()
        } else if (holder is HotAndFollowViewHolder && getItemData(position) is DynamicHotListItemData) {
            // The edits below change the object stored in mData, so they remain after this bind.
            val data = getItemData(position) as DynamicHotListItemData
            // Every post is shown with the current user's avatar and name when these are
            // non-empty; otherwise the values already in the item stay.
            val userAvatar = App.registerData?.userData?.avatar
            if (userAvatar?.isNotEmpty() == true) {
                data.avatar = userAvatar
            }
            val user = App.registerData?.userData?.username
            if (user?.isNotEmpty() == true) {
                data.username = user
            }
            // Setting this flag on every bound post means the re-edit check below depends only on
            // item.status.
            data.isShowReviewStatus = 1
            holder.setData(data)
        }
    }

    private val listener = object : onDynamicItemClickListener {
        // Redraws the whole list after a holder reports that an item changed.
        override fun itemCallback(item: DynamicHotListItemData) {
            LogE(msg = "收到回掉信息")
            notifyDataSetChanged()
        }

        override fun itemReEditClick(item: DynamicHotListItemData, position: Int, view: View) {
            // The pop-up offers re-editing only when both values match. For example, status 2 on a
            // bound item gives true, and any other status gives false.
            val isCanReEdit = ((item.isShowReviewStatus == 1) && (item.status == 2))
            MyReEditPopWindow(activity, isCanReEdit) {
                menuListener.invoke(it, item)
            }.apply {
                val contentView = contentView
                // Lifts the pop-up by half of its own measured height plus the anchor's height.
                // For example, a 300 px pop-up and a 60 px anchor give an offsetY of -180.
                val offsetY = -((contentView.measuredHeight + view.height) / 2)
                // Moves the pop-up 240 dp to the left of the anchor's start edge.
                PopupWindowCompat.showAsDropDown(this, view, -dp2px(activity, 240f), offsetY, Gravity.START) // 设置PopupWindow显示位置
            }
        }
    }

    inner class MyTOPViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer, View.OnClickListener {

        /**
         * Binds the horizontal row of cover images in the header, and flags and blurs covers by
         * their status.
         */
        private var mCoverAdapter: SimpleBaseAdapter<HomeIndexImgList> =
            object : SimpleBaseAdapter<HomeIndexImgList>(containerView.context, R.layout.item_friend_home_index_head_cover) {
                override fun bindData(containerView: View, position: Int, itemData: HomeIndexImgList) {
                    // Status 0 and 2 get a blur of radius 20; any other status is drawn sharp.
                    val transformation = if (itemData.status == 0 || itemData.status == 2) BlurTransformation(App.app, 20) else null
                    containerView.findViewById<ImageView>(R.id.itemCoverImage).setImageRoundCenterCroup(containerView.context, itemData.homeImg, 5, transformation = transformation)
                    // The badge view is reused across covers, so the else branch must hide it
                    // again for covers that need no badge.
                    when (itemData.status) {
                        0 -> {
                            containerView.findViewById<View>(R.id.itemTextViewIsFail).visibility = View.VISIBLE
                            containerView.findViewById<View>(R.id.itemTextViewIsFail).setBackgroundResource(R.drawable.ic_checking)
                        }
                        2 -> {
                            containerView.findViewById<View>(R.id.itemTextViewIsFail).visibility = View.VISIBLE
                            containerView.findViewById<View>(R.id.itemTextViewIsFail).setBackgroundResource(R.drawable.ic_check_fail)
                        }
                        else -> {
                            containerView.findViewById<View>(R.id.itemTextViewIsFail).visibility = View.GONE
                        }
                    }
                    // A flagged cover (status 0 or 2) sends the user to edit their profile. Any
                    // other cover opens a full-screen preview of that single image.
                    containerView.setOnClickListener {
                        if (itemData.status == 0 || itemData.status == 2) {
                            containerView.context.startActivity(Intent(containerView.context, ModifyUserInfoActivity::class.java))
                        } else {
                            ImagePreview.getInstance().apply {
                                setContext(activity)
                                setImage(itemData.homeImg)
                                start()
                            }
                        }
                    }
                }
            }

        /**
         * Registers every header button with this holder's onClick once, when it is created. It
         * also attaches the cover adapter so that bindData only has to push new data.
         */
        init {
            containerView.findViewById<ImageView>(R.id.mMyHeadSetting).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.mMyHeadFriend).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.mMyHeadLikeMe).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.mMyHeadBrowsingHistory).setOnClickListener(this)
            containerView.findViewById<View>(R.id.mMyHeadModifyUserInfo).setOnClickListener(this)
            containerView.findViewById<FixedRatioImageView>(R.id.mMyHeadVipCover).setOnClickListener(this)
            containerView.findViewById<TextView>(R.id.mMyHeadCallMessage).setOnClickListener(this)
            containerView.findViewById<RecyclerView>(R.id.mMyHeadCoverRecyclerView).apply {
                layoutManager = CustomLinearLayoutManager(containerView.context, LinearLayoutManager.HORIZONTAL, false)
                adapter = mCoverAdapter
            }
        }

        /**
         * Fills the header from the current user data. When App.registerData or its userData is
         * null, the profile views keep whatever they showed before.
         */
        @SuppressLint("SetTextI18n")
        fun bindData() {
            App.registerData?.userData?.apply {
                containerView.findViewById<ImageView>(R.id.mMyHeadAvatar).setImageCircle(containerView.context, avatar) // 用户头像
                containerView.findViewById<TextView>(R.id.mMyHeadNickName).text = username // 用户昵称
                containerView.findViewById<TextView>(R.id.mMyHeadId).text = "ID:$lollipopNum" // 用户ID
                // The badge is shown when vipIsExpired is true.
                if (vipIsExpired) {
                    containerView.findViewById<ImageView>(R.id.mMyHeadVip).visibility = View.VISIBLE // 显示 vip 标识
                } else {
                    containerView.findViewById<ImageView>(R.id.mMyHeadVip).visibility = View.GONE // 隐藏 vip 标识
                }
                containerView.findViewById<TextView>(R.id.mMyHeadInterestTv).apply {
                    text = "" // 爱好
                    // Joins names with a full-width comma between them and none after the last.
                    // For example, A, B and C give "A，B，C".
                    interestArr?.forEachIndexed { index, it ->
                        append(it.name)
                        if (index < interestArr!!.size - 1) append("，")
                    }
                }
                // Hands the user's home images to the cover row set up in init.
                mCoverAdapter.setNewData(homeImg) // 底部封面
                val vipCover = vipCover
                // The VIP cover appears only when vipIsExpired is false and a non-empty URL
                // exists; in all other cases it is hidden.
                if (!vipIsExpired && (vipCover?.isNotEmpty() == true)) { // 封面vip封面否显示
                    containerView.findViewById<FixedRatioImageView>(R.id.mMyHeadVipCover).apply {
                        visibility = View.VISIBLE
                        setImage(this, containerView.context, vipCover, R.drawable.ic_transform, R.drawable.ic_transform)
                    }
                } else {
                    containerView.findViewById<FixedRatioImageView>(R.id.mMyHeadVipCover).visibility = View.GONE // 隐藏 vip 封面
                }
                containerView.findViewById<TextView>(R.id.mMyHeadSignature).text = "个性签名：$signature" // 个性签名
            }
            // If the likes bean is null, the count view is left as it is.
            Config.getInstance().userLikesAvatarBean?.apply {
                if ((enjoyAvatarCount ?: 0) > 0) {
                    containerView.findViewById<TextView>(R.id.mMyLikeCount).apply {
                        visibility = View.VISIBLE
                        // Caps the display: 42 shows "42" and 150 shows "99+". A null or zero
                        // count hides the view through the else branch.
                        text = if ((enjoyAvatarCount ?: 0) <= 99) {
                            enjoyAvatarCount.toString()
                        } else {
                            "99+"
                        }
                    }
                } else {
                    containerView.findViewById<TextView>(R.id.mMyLikeCount).visibility = View.GONE
                }
            }
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.mMyHeadModifyUserInfo -> containerView.context.startActivity(Intent(containerView.context, ModifyUserInfoActivity::class.java)) // 个人资料修改
                R.id.mMyHeadSetting -> containerView.context.startActivity(Intent(containerView.context, SettingActivity::class.java)) // 设置
                R.id.mMyHeadLikeMe -> {
                    // When vipIsExpired is true, the list of likes opens with extra 1. When it is
                    // false or the user data is null, the dialog is shown and return skips the
                    // startActivity call.
                    val openWhere = when { // 点赞我的则根据 vip 状态判断应该停留在哪里
                        App.registerData?.userData?.vipIsExpired == true -> 1
                        else -> {
                            LikesUnPayDialog(activity).show()
                            return
                        }
                    }
                    containerView.context.startActivity(Intent(containerView.context, HomeLikeMeActivity::class.java).apply {
                        putExtra("default_open_instance", openWhere)
                    })
                }
                // Opens the same activity as the likes button, but with extra 0 and no check on
                // VIP state.
                R.id.mMyHeadFriend -> {
                    containerView.context.startActivity(Intent(containerView.context, HomeLikeMeActivity::class.java).apply { putExtra("default_open_instance", 0) })
                }
                R.id.mMyHeadVipCover -> LikesUnPayDialog(activity).show() // 弹出 vip 提示框
                R.id.mMyHeadCallMessage -> containerView.context.startActivity(Intent(containerView.context, FeedbackActivity::class.java)) // 联系
                R.id.mMyHeadBrowsingHistory -> containerView.context.startActivity(Intent(containerView.context, BrowsingHistoryActivity::class.java))
            }
        }
    }

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        const val MY_TOP_TYPE = 1
        const val MY_DYNAMIC_TYPE = 2
    }
}
