/*
 * Binds one feed post, a DynamicHotListItemData, into a list row and handles every tap on that
 * row. setData keeps the item in mData, then fills in the header, the text and topic tags, the
 * review badges, the media area and the like/comment/share bar. onClick reads mData when the tap
 * happens and either opens another screen or sends a request through DynamicMethods. A successful
 * like changes the item in place and hands it to listener.itemCallback; the holder does not redraw
 * the like bar itself. Taps made before any item has been bound are ignored.
 */
package com.welvizo.lollipopmr.dynamic.holder

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.dialog.ShareDynamicItemDialog
import com.welvizo.lollipopmr.acommon.entity.dybamic.AliyunVideoData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemImage
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishGiveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishShareData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListItemData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.dp2px
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.view.FixedRatioImageView
import com.welvizo.lollipopmr.acommon.view.flowlayout.FlowLayout
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagAdapter
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagFlowLayout
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.welvizo.lollipopmr.dynamic.activity.HotAndFollowInformationActivity
import com.welvizo.lollipopmr.dynamic.activity.PinchImageViewActivity
import com.welvizo.lollipopmr.dynamic.activity.TopicOfConversationActivity
import com.welvizo.lollipopmr.dynamic.activity.VideoPlayActivity
import com.welvizo.lollipopmr.dynamic.adapter.HotAndFollowItemAdapter
import com.welvizo.lollipopmr.dynamic.listener.OnPictureItemClickListener
import com.welvizo.lollipopmr.dynamic.listener.onDynamicItemClickListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

/**
 * Implements View.OnClickListener so that one onClick method serves every tappable child view and
 * picks its action by view id.
 */
class HotAndFollowViewHolder(private val mActivity: Activity, itemView: View, val listener: onDynamicItemClickListener): BaseViewHolder(mActivity,itemView),View.OnClickListener{

    /**
     * Holds the item from the latest setData call. It is null until then, and also after setData
     * receives an object of another type, because the "as?" cast gives null; in that case the row
     * keeps the views from the previous bind, and all taps are ignored.
     */
    private var mData: DynamicHotListItemData? = null
    /**
     * Click listeners are attached once, when the holder is created, and not on each bind. A
     * recycled row therefore never collects duplicate listeners, and onClick always works on
     * whichever item is bound now.
     */
    init {
        itemView.findViewById<LinearLayout>(R.id.ll_item_dynamic).setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.mItemDynamicAvatar).setOnClickListener(this)
        itemView.findViewById<LinearLayout>(R.id.ll_dynamic_hot_like).setOnClickListener(this)
        itemView.findViewById<LinearLayout>(R.id.ll_dynamic_hot_discuss).setOnClickListener(this)
        itemView.findViewById<LinearLayout>(R.id.ll_dynamic_hot_relay).setOnClickListener(this)
        itemView.findViewById<ConstraintLayout>(R.id.rl_image).setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.mItemDynamicReEditOrDel).setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.tv_dynamic_content).setOnClickListener(this)
    }

    /**
     * Passes the whole item, not a single URL, as the "image_url" extra, together with the index
     * of the image to show first.
     */
    private fun startPinchimageview(position: Int){
        val intent = Intent(mActivity, PinchImageViewActivity::class.java)
        intent.putExtra("index", position)
        intent.putExtra("image_url", mData)
        mActivity.startActivity(intent)
    }

    /**
     * Fits the view inside a box 268dp wide or 178dp tall and keeps the source aspect ratio.
     * Example: a 1200x600 source has ratio 2.0, which is above 1.5, so the width becomes 268dp and
     * the height 268*600/1200 = 134dp. A 600x900 source has ratio 0.67, so the height becomes
     * 178dp and the width 178*600/900 ≈ 118.7, cut down to 118 by toInt. The sizes are in pixels
     * from dp2px.
     */
    private fun measureImageView(imgPlay: ImageView, width: Int, height: Int) {
        val lp = imgPlay.layoutParams
        // When either dimension is unknown (0), the view falls back to full width and wrapped
        // height, which also avoids dividing by zero.
        if (width == 0 || height == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            // 3 divided by the float 2f is 1.5, not the integer result 1. Wider sources take the
            // fixed-width branch; all others take the fixed-height branch.
            val ratio = 3 / 2f
            val ratioStandard = width * 1f / height
            if (ratioStandard > ratio) {
                lp.width = dp2px(App.app,268f)
                lp.height = (lp.width * 1.0 / width * height).toInt()
            } else {
                lp.height = dp2px(App.app,178f)
                lp.width = (lp.height * 1.0 / height * width).toInt()
            }
        }
        // Assigning layoutParams again asks for a new layout pass; changing lp's fields alone
        // would not resize the view.
        imgPlay.layoutParams = lp
    }

    /**
     * Each show* step sets both the visible and the hidden state of its views, so a recycled row
     * never keeps leftovers from the post it showed before.
     */
    override fun setData(data: Any?) {
        mData = data as? DynamicHotListItemData
        if (null != mData){
            showHeadUI(mData!!)
            showContent(mData!!)
            /** 审核状态设置 **/
            showCheckOut(mData!!)
            /***内容显示***/
            showRecycleViewUI(mData!!)
            /** 转发，评论，点赞赋值 */
            showBottomUI(mData!!)

        }
    }

    /**
     * giveStatus is 1 to like and 2 to unlike, as chosen in onClick. The server's reply decides
     * the result: status 1 adds one to giveNum, and any other status takes one away, so a count of
     * 5 becomes 6 after a like. On an error the failure is only logged and the item stays
     * unchanged.
     */
    private fun postGive(giveStatus: Int, mDataTemp: DynamicHotListItemData) {
        DynamicMethods.getInstance().PostGive(giveStatus, mDataTemp.userPublishId, object :
            BaseObserver<PublishGiveData>(null) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------e:${e.message}")
            }
            // mDataTemp is the item that was bound when the tap happened. If the row has been
            // rebound before the reply arrives, that earlier item is still the one updated and
            // reported.
            override fun doOnNext(t: PublishGiveData) {
                mDataTemp.isGive = t.status
                mDataTemp.userPublishId = t.userPublishId
                if (t.status == 1) {
                    mDataTemp.giveNum++
                } else {
                    mDataTemp.giveNum--
                }
                // The changed item goes back to the listener; the like icon and count here change
                // only if the listener triggers a rebind.
                listener.itemCallback(mDataTemp)
                LogE(msg = "doOnNext-------t:${t.status}")
            }
        })
    }


    /**
     * Records the share on the server first, and opens the share dialog only after that succeeds.
     * The preview image is the first image for type 1, the cover for type 2, and an empty string
     * for other types or for a type-1 post with no images. shareNum is not changed here.
     */
    private fun shareWeChatOrQQ(mDataTemp: DynamicHotListItemData) {
        DynamicMethods.getInstance().postShare(userPublishId = mDataTemp.userPublishId, observer = object :BaseObserver<PublishShareData>(null){
            override fun doOnError(e: Throwable) {
                LogE(msg = "分享接口失败：${e.message}")
            }

            override fun doOnNext(t: PublishShareData) {
                LogE(msg = "分享成功")
                val shareUrl = when (mDataTemp.type) {
                    1 -> {
                        if (mDataTemp.images.isNotEmpty()) {
                            mDataTemp.images[0].imgUrl
                        } else ""
                    }
                    2 -> {
                        mDataTemp.coverUrl
                    }
                    else -> {
                        ""
                    }
                }

                val content = mDataTemp.content?:""
                // The dialog uses the userPublishId from the server response, not the one on the
                // item.
                val dialog = ShareDynamicItemDialog(mActivity,t.userPublishId,content,shareUrl)
                if (!dialog.isShowing)
                    dialog.show()
            }
        })
    }

    /**
     * A count of exactly zero shows the fixed label text instead of "0"; any other count,
     * including a negative one, is shown as a number.
     */
    private fun showBottomUI(mData: DynamicHotListItemData) {
        if (mData.isGive == 1) {
            itemView.findViewById<ImageView>(R.id.img_dynamic_hot_like).setImageResource(R.drawable.ic_big_like_selected)
        } else {
            itemView.findViewById<ImageView>(R.id.img_dynamic_hot_like).setImageResource(R.drawable.ic_big_like_normal)
        }
        itemView.findViewById<TextView>(R.id.tv_dynamic_hot_like).text = if(mData.giveNum != 0) "${mData.giveNum}" else "点赞"
        itemView.findViewById<TextView>(R.id.tv_dynamic_hot_discuss).text = if(mData.commentNum != 0) mData.commentNum.toString() else "评论"
        itemView.findViewById<TextView>(R.id.tv_dynamic_hot_relay).text = if(mData.shareNum != 0) mData.shareNum.toString() else "分享"
    }

    /**
     * The review badge appears only when isShowReviewStatus is non-zero and status is not 1; it is
     * drawn selected only for status 0. The edit/delete button needs isShowReviewStatus to be
     * exactly 1. Example: isShowReviewStatus 2 with status 0 shows a selected badge but no edit
     * button.
     */
    private fun showCheckOut(mData: DynamicHotListItemData) {
        if (mData.isShowReviewStatus != 0 && mData.status != 1) {
            itemView.findViewById<ImageView>(R.id.mItemDynamicReviewStatus).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.mItemDynamicReviewStatus).isSelected = mData.status == 0
        } else {
            itemView.findViewById<ImageView>(R.id.mItemDynamicReviewStatus).visibility = View.GONE
        }
        if (mData.isShowReviewStatus == 1) {
            itemView.findViewById<ImageView>(R.id.mItemDynamicReEditOrDel).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.mItemDynamicReEditOrDel).visibility = View.GONE
        }
    }

    private fun showContent(mData: DynamicHotListItemData) {
        // A new adapter is built on every bind. Each topic chip opens the topic screen with that
        // topic's id and name, and the chip's delete and add icons are hidden.
        val topicListAdapter = object : TagAdapter<TopicListItemData>(mData.topicList) {
            override fun getView(parent: FlowLayout?, position: Int, t: TopicListItemData): View {
                val inflate = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_dymatic_topic_list_flow, parent, false)
                // A topic with a null name is shown as "#" alone.
                inflate.findViewById<TextView>(R.id.mItemTopicListFlowContent).text ="#" + (t.topicName ?: "")
                inflate.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).visibility = View.GONE
                inflate.findViewById<ImageView>(R.id.mItemTopicListFlowAddNew).visibility = View.GONE
                inflate.findViewById<TextView>(R.id.mItemTopicListFlowContent).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val intent = Intent()
                        intent.setClass(getActivity(), TopicOfConversationActivity::class.java)
                        intent.putExtra("topic_conversation_id", t.topicId)
                        intent.putExtra("topic_conversation_title", t.topicName)
                        getActivity().startActivity(intent)
                    }
                })
                return inflate
            }
        }
        itemView.findViewById<TagFlowLayout>(R.id.mTopicFlow).adapter = topicListAdapter
        if (mData.content.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).visibility = View.GONE
            // A recycled holder's old text would still count its lines for the "all" label.
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).text = ""
        } else {
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).text = mData.content?:""
        }
        // lineCount is only valid after layout, so it is read just before the next draw. The
        // listener removes itself on its first call, so it runs once per bind. Text of three lines
        // or more shows the tv_all label. Returning true lets the frame draw as normal.
        itemView.findViewById<TextView>(R.id.tv_dynamic_content).viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener{
            override fun onPreDraw(): Boolean {
                itemView.findViewById<TextView>(R.id.tv_dynamic_content).viewTreeObserver.removeOnPreDrawListener(this)
                val lineCount = itemView.findViewById<TextView>(R.id.tv_dynamic_content).lineCount
                if (lineCount >= 3) {
                    itemView.findViewById<TextView>(R.id.tv_all).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tv_all).visibility = View.GONE
                }
                return true
            }
        })
    }

    /**
     * The send time is formatted from createdAt by TimeUtil.getLastTimeString.
     */
    private fun showHeadUI(mData: DynamicHotListItemData) {
        itemView.findViewById<ImageView>(R.id.mItemDynamicAvatar).setImageCircle(mActivity,mData.avatar)
        itemView.findViewById<TextView>(R.id.mItemDynamicNickName).text = mData.username
        itemView.findViewById<TextView>(R.id.mItemDynamicSendTime).text = TimeUtil.getLastTimeString(mData.createdAt)
    }

    /**
     * For image posts, exactly one image goes to the single large view, sized with
     * measureImageView. Four images use a 2-column grid, giving 2x2, and every other count uses 3
     * columns. Zero images also takes the grid path, with an empty adapter in a visible list.
     * Video posts show the cover with a play icon, and all other types hide both media views.
     */
    private fun showRecycleViewUI(mData: DynamicHotListItemData) {
        when (mData.type) {
            1 -> {
                /** 内容类型 0-文本 1-图片 2-视频 */
                itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.rl_image).visibility = View.GONE
                when (val size = mData.images.size) {
                    1 -> {
                        itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.GONE
                        itemView.findViewById<ConstraintLayout>(R.id.rl_image).visibility = View.VISIBLE
                        // The play icon is for videos only, so it is hidden for a single image
                        // that reuses the same view.
                        itemView.findViewById<ImageView>(R.id.img_icon_play).visibility = View.GONE
                        val width = mData.images[0].width
                        val height = mData.images[0].height
                        measureImageView(itemView.findViewById<FixedRatioImageView>(R.id.img_paly),width,height)
                        itemView.findViewById<FixedRatioImageView>(R.id.img_paly).setImageRoundCenterCroup(mActivity,mData.images[0].imgUrl)
                    }
                    else -> {
                       if (size == 4) {
                            val gridLayoutManager = GridLayoutManager(mActivity, 2,RecyclerView.VERTICAL,false)
                            itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).layoutManager = gridLayoutManager
                            // A new image adapter is created for each bind. Tapping a grid cell
                            // goes through pictureListener, which opens the viewer at that image's
                            // index.
                            val imageAdapter = HotAndFollowItemAdapter(mActivity,pictureListener)
                            itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).adapter = imageAdapter
                            imageAdapter.setHotAndFollowItemData(mData.images)
                        } else {
                            val gridLayoutManager = GridLayoutManager(mActivity, 3,RecyclerView.VERTICAL,false)
                            itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).layoutManager = gridLayoutManager
                            val imageAdapter = HotAndFollowItemAdapter(mActivity,pictureListener)
                            itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).adapter = imageAdapter
                            imageAdapter.setHotAndFollowItemData(mData.images)
                        }
                    }
                }
            }
            2 -> {
                itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.rl_image).visibility = View.VISIBLE
                /**展示视频时候显示播放按钮*/
                itemView.findViewById<ImageView>(R.id.img_icon_play).visibility = View.VISIBLE
                // Videos are sized from videoWidth and videoHeight, so 0 in either one falls back
                // to full width and wrapped height.
                measureImageView(itemView.findViewById<FixedRatioImageView>(R.id.img_paly),mData.videoWidth,mData.videoHeight)
                itemView.findViewById<FixedRatioImageView>(R.id.img_paly).setImageRoundCenterCroup(mActivity,mData.coverUrl)
            }
            else -> {
                itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.rl_image).visibility = View.GONE
            }
        }
    }

    /**
     * Asks the server for playback info, then opens the player with the first PlayURL in the list.
     * On an error the failure is only logged and no screen opens.
     */
    private fun showVideo(mDataTemp: DynamicHotListItemData) {
        DynamicMethods.getInstance().videoPlay(mDataTemp.videoId,object :BaseObserver<AliyunVideoData>(null){
            override fun doOnError(e : Throwable) {
                LogE(msg = "------------->>>>e:${e.message}")
            }

            override fun doOnNext(t: AliyunVideoData) {
                /** 视频只获取一个url */
                val playUrl = t.playInfo.PlayInfoList.PlayInfo[0].PlayURL
                val intent = Intent(mActivity, VideoPlayActivity::class.java)
                intent.putExtra("video_url",playUrl)
                mActivity.startActivity(intent)
            }
        })
    }

    /**
     * Every branch reads mData at tap time, so it always acts on the item that is currently bound.
     */
    override fun onClick(v: View) {
        if (null == mData) return
        when (v.id) {
            /***评论***/
            R.id.ll_dynamic_hot_discuss -> {
                LogE(msg = "讨论")
                val intent = Intent(mActivity, HotAndFollowInformationActivity::class.java)
                intent.putExtra("detail_id", mData!!.userPublishId)
                intent.putExtra("show_discuss", true)
                mActivity.startActivity(intent)
            }
            /***点赞***/
            R.id.ll_dynamic_hot_like -> {
                LogE(msg = "点赞")
                /** 点赞 */
                if (mData!!.isGive == 1) {
                    postGive(2, mData!!)
                } else {
                    postGive(1, mData!!)
                }
            }
            /***转发分享***/
            R.id.ll_dynamic_hot_relay -> {
                LogE(msg = "转发分享")
                shareWeChatOrQQ(mData!!)
            }
            R.id.ll_item_dynamic -> {
                LogE(msg = "点击了item")
                val information = Intent(getActivity(), HotAndFollowInformationActivity::class.java)
                information.putExtra("detail_id", mData!!.userPublishId)
                information.putExtra("show_discuss", false)
                getActivity().startActivity(information)
            }
            // A tap on the text opens the same detail screen as a tap on the row, with the
            // discussion not shown first, because the TextView takes the tap before the row does.
            R.id.tv_dynamic_content -> {
                val information = Intent(getActivity(), HotAndFollowInformationActivity::class.java)
                information.putExtra("detail_id", mData!!.userPublishId)
                information.putExtra("show_discuss", false)
                getActivity().startActivity(information)
            }
            /** 点击头像 **/
            R.id.mItemDynamicAvatar -> {
                LogE(msg = "点击头像")
                val intent = Intent(getActivity(), FriendHomeIndexActivity::class.java)
                // The profile screen is opened with lollipopNum passed as "user_id".
                intent.putExtra("user_id", mData!!.lollipopNum)
                getActivity().startActivity(intent)
            }
            /** 点击视频或者图片 **/
            R.id.rl_image -> {
                LogE(msg = "点击视频或者图片")
                // rl_image is visible only for single-image posts and video posts. Type 1
                // therefore opens the viewer at index 0, which is its only image, and every other
                // type requests video playback.
                when (mData!!.type) {
                    1 -> {
                        startPinchimageview(0)
                    }
                    else -> {
                        showVideo(mData!!)
                    }
                }
            }
            R.id.mItemDynamicReEditOrDel -> {
                // adapterPosition is read at tap time; it is RecyclerView.NO_POSITION (-1) if the
                // row's item is waiting to be removed. The button view is passed along with the
                // item and position.
                listener.itemReEditClick(mData!!, adapterPosition, itemView.findViewById<ImageView>(R.id.mItemDynamicReEditOrDel))
            }
        }
    }

    /**
     * Used by the topic chip listeners and by onClick to start activities from the holder's
     * Activity.
     */
    fun getActivity(): Activity {
        return mActivity
    }

    /**
     * This property is set up after the init block, which is fine because it is first used in
     * setData. If the tapped image is null, the listener returns without opening the viewer.
     */
    val pictureListener = object :OnPictureItemClickListener{
        override fun itemCallback(data: DynamicHotListItemImage?) {
           startPinchimageview(data?.index ?: return)
        }
    }
}
