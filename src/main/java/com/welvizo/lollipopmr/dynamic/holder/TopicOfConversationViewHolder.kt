/*
 * Binds one feed entry of type DynamicHotListItemData into a list row: avatar, name and relative
 * time, topic chips and text, a review badge, an image grid or a single image or video cover, and
 * the like, comment and share counts. setData stores the entry in dynamicdata and then runs the
 * show helpers. Every click handler reads that same field, so setData must run before any click,
 * or the lateinit access throws. Clicks either start other activities with the entry's ids or call
 * DynamicMethods. Like results are written back into the entry and passed to
 * listener.itemCallback, while share and video results open a dialog or a player.
 */
package com.welvizo.lollipopmr.dynamic.holder

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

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
 * 话题会话
 */

class TopicOfConversationViewHolder(private val mActivity: Activity, itemView: View, val listener: onDynamicItemClickListener) : BaseViewHolder(mActivity, itemView), View.OnClickListener {

    /**
     * Entry last bound by setData; read by onClick, postGive, shareWeChatOrQQ and the picture
     * viewer launch, so it must be set before any of them run.
     */
    lateinit var dynamicdata: DynamicHotListItemData
    /**
     * Same activity as mActivity, used by the topic chip click to start
     * TopicOfConversationActivity.
     */
    var ac = mActivity
    /**
     * This holder listens for clicks on six views, and onClick tells them apart by view id; views
     * without a listener here never reach onClick.
     */
    init {
        itemView.findViewById<LinearLayout>(R.id.ll_item_topic).setOnClickListener(this)
        itemView.findViewById<ImageView>(R.id.mItemDynamicAvatar).setOnClickListener(this)

        itemView.findViewById<LinearLayout>(R.id.ll_dynamic_hot_like)
                .setOnClickListener(this)
        itemView.findViewById<LinearLayout>(R.id.ll_dynamic_hot_discuss)
                .setOnClickListener(this)
        itemView.findViewById<LinearLayout>(R.id.ll_dynamic_hot_relay)
                .setOnClickListener(this)
        itemView.findViewById<RelativeLayout>(R.id.rl_image).setOnClickListener(this)
    }


    /**
     * Sizes the single image or video cover from the media's pixel size, keeping its aspect ratio
     * and fixing one side to a dp value.
     */
    private fun measureImageView(view: ImageView, imageWidth: Int, imageHeight: Int) {
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams

        // A missing dimension (0) would divide by zero below, so the view falls back to full width
        // and wrap-content height.
        if (imageWidth == 0 || imageHeight == 0) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else if (imageWidth * 1f / imageHeight > 1.5f) {

            // Wide media (ratio above 1.5) gets a fixed width of 268dp and a proportional height.
            // If that width converts to 804, a 1080×540 image gives 804 / 1080 × 540 = 402.
            layoutParams.width = (dp2px(App.app, 268f))
            layoutParams.height = (layoutParams.width * 1.0 / imageWidth * imageHeight).toInt()
        } else {
            // Other media gets a fixed height of 178dp and a proportional width. If that height
            // converts to 534, a 600×900 image gives 534 / 900 × 600 = 356.
            layoutParams.height = dp2px(App.app, 178f)
            layoutParams.width = (layoutParams.height * 1.0 / imageHeight * imageWidth).toInt()
        }

        view.layoutParams = layoutParams

    }


    /**
     * Returns the activity passed to the constructor; used as context for intents, dialogs and
     * image loading.
     */
    fun getActivity(): Activity {
        return mActivity
    }


    /**
     * Sends a like request for the entry. onClick passes 2 when the entry is already liked and 1
     * otherwise. On success the server's status decides the new state, and the count moves by one
     * in that direction.
     */
    private fun postGive(giveType: Int, data: DynamicHotListItemData) {
        DynamicMethods.getInstance().PostGive(giveType, data.userPublishId, object : BaseObserver<PublishGiveData>(null) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------e:" + e.message)
            }

            override fun doOnNext(t: PublishGiveData) {
                // The entry object itself is mutated, so the list that holds it sees the new like
                // state and id.
                data.isGive = t.status
                data.userPublishId = t.userPublishId

                // Status 1 means now liked and adds one to the count; any other status subtracts
                // one.
                if (t.status == 1) {
                    data.giveNum = data.giveNum + 1
                } else {
                    data.giveNum = data.giveNum - 1
                }
                // The holder does not redraw its own counts here; the listener receives the
                // updated entry to act on it.
                listener.itemCallback(data)
                LogE(msg = "doOnNext-------t:" + t.status)
            }
        })
    }

    /**
     * 微信分享
     */
    private fun shareWeChatOrQQ(data: DynamicHotListItemData) {
        // The share call goes to the server first, and the share dialog opens only after it
        // succeeds. On error only a log line is written.
        DynamicMethods.getInstance().postShare(userPublishId = data.userPublishId, observer = object : BaseObserver<PublishShareData>(null) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "分享接口失败：" + e.message)
            }

            override fun doOnNext(t: PublishShareData) {
                LogE(msg = "分享成功")
                // The preview image is the first picture for type 1, the cover for type 2, and
                // stays empty for other types or a type 1 entry with no images.
                var imgUrl = ""
                if (data.type == 1) { //图片
                    if (data.images.isNotEmpty()) {
                        imgUrl = data.images[0].imgUrl
                    }
                } else if (data.type == 2) {//视频
                    imgUrl = data.coverUrl
                }
                // The dialog gets the publish id returned by the server rather than the one in the
                // entry, plus the text, with null text passed as an empty string.
                val shareDynamicItemDialog: Dialog = ShareDynamicItemDialog(getActivity(), t.userPublishId, data.content
                        ?: "", imgUrl)

                if (!shareDynamicItemDialog.isShowing) {
                    shareDynamicItemDialog.show()
                }
            }
        })
    }

    /**
     * Draws the like icon from isGive, where 1 shows the selected icon. It also fills the three
     * counters.
     */
    private fun showBottomUI(data: DynamicHotListItemData) {
        if (data.isGive == 1) {
            //点赞
            itemView.findViewById<ImageView>(R.id.img_dynamic_hot_like).setImageResource(R.drawable.ic_big_like_selected)
        } else {
            itemView.findViewById<ImageView>(R.id.img_dynamic_hot_like).setImageResource(R.drawable.ic_big_like_normal)
        }

        // A count of 0 shows the word label instead of a number; for example giveNum 0 shows the
        // like label, while giveNum 5 shows "5".
        itemView.findViewById<TextView>(R.id.tv_dynamic_hot_like).text = if (data.giveNum == 0) "点赞" else data.giveNum.toString()
        itemView.findViewById<TextView>(R.id.tv_dynamic_hot_discuss).text = if (data.commentNum == 0) "评论" else data.commentNum.toString()
        itemView.findViewById<TextView>(R.id.tv_dynamic_hot_relay).text = if (data.shareNum == 0) "分享" else data.shareNum.toString()


    }


    /**
     * Fills the topic chip row and the text body. It then checks, once after layout, whether the
     * text is long enough to show the full-text marker.
     */
    private fun showContent(data: DynamicHotListItemData) {
        //加载content 中的话题列表
        val adapter: TagAdapter<TopicListItemData> = object : TagAdapter<TopicListItemData>(data.topicList) {

            @SuppressLint("SetTextI18n")
            override fun getView(parent: FlowLayout?, position: Int, topicInfo: TopicListItemData): View {
                val inflater = LayoutInflater.from(parent?.context)
                val view = inflater.inflate(R.layout.item_dymatic_topic_list_flow, parent, false)
                // Each chip shows the topic name prefixed with "#"; a null name becomes just "#".
                view.findViewById<TextView>(R.id.mItemTopicListFlowContent).text = "#${topicInfo.topicName ?: ""}"
                // The delete and add-new icons in this shared chip layout are hidden, because
                // chips here are display-only links.
                view.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).visibility = View.GONE
                view.findViewById<ImageView>(R.id.mItemTopicListFlowAddNew).visibility = View.GONE

                // Tapping a chip opens the topic page with that topic's id and name as extras.
                view.findViewById<TextView>(R.id.mItemTopicListFlowContent).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(clickedView: View?) {
                        val intent = Intent()
                        intent.setClass(ac, TopicOfConversationActivity::class.java)
                        intent.putExtra("topic_conversation_id", topicInfo.topicId)
                        intent.putExtra("topic_conversation_title", topicInfo.topicName)
                        ac.startActivity(intent)

                    }
                })
                return view
            }
        }
        // Setting the adapter replaces the chips left from a previous binding of this recycled
        // row.
        itemView.findViewById<TagFlowLayout>(R.id.mTopicFlow).adapter = adapter

        //输入框内容判断空确定是否要显示
        if (data.content.isNullOrEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_dynamic_content).text = data.content ?: ""
        }

        itemView.findViewById<TextView>(R.id.tv_dynamic_content).viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                    override fun onPreDraw(): Boolean {
                        // The listener removes itself on first use, so the line count is read once
                        // per binding, after layout has measured the text.
                        itemView.findViewById<TextView>(R.id.tv_dynamic_content).viewTreeObserver
                                .removeOnPreDrawListener(this)

                        //获取当前行数
                        val line = itemView.findViewById<TextView>(R.id.tv_dynamic_content).lineCount

                        // Three or more laid-out lines show the tv_all marker; for example 2 lines
                        // hide it. Hidden text (GONE) normally reports 0 lines and so hides it
                        // too.
                        if (line >= 3) {
                            //"全文"可见
                            itemView.findViewById<TextView>(R.id.tv_all).visibility = View.VISIBLE
                        } else {
                            //"全文"不可见
                            itemView.findViewById<TextView>(R.id.tv_all).visibility = View.GONE
                        }
                        // Returning true lets the pending draw go ahead.
                        return true
                    }
                })
    }

    /**
     * Loads the avatar as a circle and shows the name and a relative time computed by TimeUtil
     * from createdAt.
     */
    private fun showHeadUI(data: DynamicHotListItemData) {
        setImageCircle(itemView.findViewById(R.id.mItemDynamicAvatar), getActivity(), data.avatar)
        itemView.findViewById<TextView>(R.id.mItemDynamicNickName).text = data.username
        itemView.findViewById<TextView>(R.id.mItemDynamicSendTime).text = TimeUtil.getLastTimeString(data.createdAt)
    }


    /**
     * Chooses the media area by type. Type 1 is pictures, type 2 is a video cover, and any other
     * type hides both the grid and the single-media view.
     */
    private fun showRecycleviewUI(data: DynamicHotListItemData) {
        when (data.type) {
            1 -> {
                itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rl_image).visibility = View.GONE
                // Exactly one picture uses the single sized view without a play icon. Other counts
                // keep the grid visible.
                when (data.images.size) {
                    1 -> {
                        itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.rl_image).visibility = View.VISIBLE
                        itemView.findViewById<ImageView>(R.id.img_icon_play).visibility = View.GONE
                        val width = data.images[0].width
                        val height = data.images[0].height
                        measureImageView(itemView.findViewById(R.id.img_paly), width, height)
                        setImageRoundCenterCroup(itemView.findViewById(R.id.img_paly), getActivity(), data.images[0].imgUrl)
                    }
                    // Four pictures use 2 columns, which lays them out as 2×2.
                    4 -> {
                        val recycleviewLayoutManager = GridLayoutManager(getActivity(), 2, LinearLayout.VERTICAL, false)
                        itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).layoutManager = recycleviewLayoutManager
                        val recycleviewAdapter = HotAndFollowItemAdapter(getActivity(), pictureListener)
                        itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).adapter = recycleviewAdapter
                        recycleviewAdapter.setHotAndFollowItemData(data.images)
                    }
                    else -> {
                        // Every other count, including 0, uses 3 columns. A fresh layout manager
                        // and adapter are created on each bind.
                        val recycleviewLayoutManager = GridLayoutManager(getActivity(), 3, LinearLayout.VERTICAL, false)
                        itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).layoutManager = recycleviewLayoutManager
                        val recycleviewAdapter = HotAndFollowItemAdapter(getActivity(), pictureListener)
                        itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).adapter = recycleviewAdapter
                        recycleviewAdapter.setHotAndFollowItemData(data.images)
                    }
                }
            }

            // A video shows its cover in the single-media view with the play icon, sized from
            // videoWidth and videoHeight.
            2 -> {
                itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rl_image).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.img_icon_play).visibility = View.VISIBLE
                measureImageView(itemView.findViewById(R.id.img_paly), data.videoWidth, data.videoHeight)
                setImageRoundCenterCroup(itemView.findViewById(R.id.img_paly), getActivity(), data.coverUrl)
            }

            else -> {
                // Unknown types hide both media containers, so a recycled row cannot keep media
                // from an earlier entry.
                itemView.findViewById<RecyclerView>(R.id.recycleview_dynamic).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rl_image).visibility = View.GONE
            }

        }


    }


    /**
     * Asks the server for playback info for videoId and, on success, starts VideoPlayActivity.
     * Nothing opens on error; only a log line is written.
     */
    private fun showVideo(data: DynamicHotListItemData) {
        //需要调用获取视频地址的办法
        DynamicMethods.getInstance().videoPlay(data.videoId, object : BaseObserver<AliyunVideoData>(null) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "------------->>>>e:" + e.message)
            }

            override fun doOnNext(t: AliyunVideoData) {
                LogE(msg = "---------->>>>doOnNext:" + t)
                // The first entry of the returned PlayInfo list supplies the URL passed as
                // "video_url".
                val playURL = t.playInfo.PlayInfoList.PlayInfo[0].PlayURL
                val intent = Intent(getActivity(), VideoPlayActivity::class.java)
                intent.putExtra("video_url", playURL)
                getActivity().startActivity(intent)
            }
        })
    }

    /**
     * Shows the review badge. It is hidden when isShowReviewStatus is 0 or status is 1.
     */
    private fun showcheck(data: DynamicHotListItemData) {
        if (data.isShowReviewStatus == 0 || data.status == 1) {
            itemView.findViewById<ImageView>(R.id.mItemDynamicReviewStatus).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.mItemDynamicReviewStatus).visibility = View.VISIBLE
            // For a visible badge, status 0 selects it; for example isShowReviewStatus 1 and
            // status 2 show the badge unselected.
            itemView.findViewById<ImageView>(R.id.mItemDynamicReviewStatus).isSelected = (data.status == 0)
        }
    }

    /**
     * 点击动态中的图片后打开大图浏览
     */
    val pictureListener = object : OnPictureItemClickListener {
        // A null item returns without opening anything; otherwise the tapped picture's index is
        // passed on.
        override fun itemCallback(item: DynamicHotListItemImage?) {
            startPinchimageview(item?.index ?: return)
        }
    }

    /**
     * 点击了那个动态中的某张图片
     */
    private fun startPinchimageview(index: Int) {
        // Opens the picture viewer at the tapped index.
        val intent = Intent(getActivity(), PinchImageViewActivity::class.java)
        intent.putExtra("index", index)
        // The whole bound entry is sent under the "image_url" key, together with the index.
        intent.putExtra("image_url", dynamicdata)
        getActivity().startActivity(intent)
    }


    /**
     * Entry point for binding; the data must be a DynamicHotListItemData, or the cast throws.
     */
    override fun setData(data: Any?) {
        // Stored first, because onClick and the picture listener read this field later.
        dynamicdata = data as DynamicHotListItemData

        showHeadUI(data)
        showContent(data)//包含了文本",全文"的显示隐藏,和顶部的话题列表以及其中的点击事件
        showcheck(dynamicdata)
        showRecycleviewUI(data)
        showBottomUI(data)

    }

    /**
     * Dispatches on the id of the tapped view; all branches use dynamicdata from the last setData
     * call.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.mItemDynamicAvatar -> {
                LogE(msg = "点击头像")
                val intent = Intent(getActivity(), FriendHomeIndexActivity::class.java)
                intent.putExtra("user_id", dynamicdata.lollipopNum)
                getActivity().startActivity(intent)
            }
            R.id.ll_dynamic_hot_like -> {
                //点赞接口
                LogE(msg = "点赞")
                // Toggles the like: 2 is sent when already liked, 1 otherwise. The shown counts
                // change only through the listener callback.
                if (dynamicdata.isGive == 1) {
                    postGive(2, dynamicdata)
                } else {
                    postGive(1, dynamicdata)
                }
            }
            R.id.ll_dynamic_hot_discuss -> {
                //评论
                LogE(msg = "讨论")
                // Opens the detail page with show_discuss true; the whole-row click below opens
                // the same page with false.
                val intent = Intent(getActivity(), HotAndFollowInformationActivity::class.java)
                intent.putExtra("detail_id", dynamicdata.userPublishId)
                intent.putExtra("show_discuss", true)
                getActivity().startActivity(intent)


            }
            R.id.ll_dynamic_hot_relay -> {
                //分享转发
                LogE(msg = "转发分享")
                shareWeChatOrQQ(dynamicdata)

            }

            // Tapping the single media view previews the first picture for type 1. For any other
            // type it loads and plays the video.
            R.id.rl_image -> {

                LogE(msg = "点击视频或者图片")
                if (dynamicdata.type == 1) {//图
                    val imagePreview = ImagePreview.getInstance()
                    imagePreview.setContext(getActivity())
                    imagePreview.setImage(dynamicdata.images[0].imgUrl)
                    imagePreview.start()
                } else {
                    showVideo(dynamicdata)
                }

            }
            // A tap on the row itself opens the entry's detail page without jumping to the
            // comments.
            R.id.ll_item_topic -> {
                LogE(msg = "点击了item")
                val intent = Intent(getActivity(), HotAndFollowInformationActivity::class.java)
                intent.putExtra("detail_id", dynamicdata.userPublishId)
                intent.putExtra("show_discuss", false)
                getActivity().startActivity(intent)
            }


        }

    }


}
