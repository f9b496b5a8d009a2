/*
 * Shows the detail page for one published post and lets the user like, share and discuss it.
 * initView reads the intent extras and wires the comment list, the app bar and the send button.
 * initData fetches the post by id; on success it renders the header, text, topic tags, media and
 * counters, then requests the first page of comments. Each comment page is flattened by mergeData
 * into mergeList, which holds top-level comments, their replies and "load more" rows, and the
 * whole list is handed to the discussion adapter. The adapter's listener decides whether the next
 * send replies to a comment or to the post, and whether a reply group is expanded or collapsed.
 * current_page, moreCommentId and moreCurrent track paging for the comment list and for each reply
 * group.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cc.shinichi.library.ImagePreview

import com.google.android.material.appbar.AppBarLayout
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.dybamic.AliyunVideoData
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentIndexData
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentSaveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DataCommentIndex
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemImage
import com.welvizo.lollipopmr.acommon.entity.dybamic.MergeListData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishGiveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishShareData
import com.welvizo.lollipopmr.acommon.entity.dybamic.SecondMoreDiscussData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListItemData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.dp2px
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.flowlayout.FlowLayout
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagAdapter
import com.welvizo.lollipopmr.dynamic.adapter.DynamicInformationDiscussAdapter
import com.welvizo.lollipopmr.dynamic.adapter.HotAndFollowItemAdapter
import com.welvizo.lollipopmr.dynamic.listener.AppBarStateChangeListener
import com.welvizo.lollipopmr.dynamic.listener.OnInformationDynamicDiscussListener
import com.welvizo.lollipopmr.dynamic.listener.OnPictureItemClickListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.luck.picture.lib.tools.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.welvizo.lollipopmr.acommon.dialog.ShareDynamicItemDialog
import kotlinx.android.synthetic.main.activity_hot_and_follow_information.*

//热门和关注资讯详情
class HotAndFollowInformationActivity : BaseActivity() {

    // Read from the DETAIL_ID extra and used by both the detail request and the comment index
    // request; zero is treated as a missing id.
    private var mDetailId: Int = 0//数据接口ID
    // Stays null until the detail request succeeds, so each handler that reads it checks for null
    // first or uses a safe call.
    private var mPublishDynamicInfoData: DynamicHotListItemData? = null//详情数据
    lateinit var submit_discuss: TextView
    lateinit var et_mess_discuss: EditText
    // 0 sends the text as a comment on the post; 1 sends it as a reply to dataCommentIndex. It is
    // set to 1 by the adapter listener and reset to 0 after every send.
    var discussType: Int = 0
    private var showDiscuss: Boolean = false
    // Sent with mDetailId to the comment index request; stays 0 when the extra is absent.
    private var news_id: Int = 0
    // Set only when a comment row is tapped. Before any comment is tapped it is uninitialized, so
    // the send path checks isInitialized before reading it.
    lateinit var dataCommentIndex: MergeListData//被回复的评论
    lateinit var adapter: DynamicInformationDiscussAdapter//评论列表的Adapter
    // Copied from each comment response.
    var total_page: Int = 0
    // The next comment page to request. It starts at 1, goes up by one after each successful page,
    // and is reset to 1 after a comment is posted.
    var current_page: Int = 1
    // The flat list the adapter displays: each top-level comment, then its replies, then an
    // optional "load more"/collapse row. Expanded replies are inserted into it in place.
    val mergeList: MutableList<MergeListData> = mutableListOf()//讨论组合
    // Holds only the top-level comments of the most recent page; it is cleared on every response.
    var datalist: MutableList<DataCommentIndex> = mutableListOf()//讨论主评论信息
    // commentId of the reply group whose extra replies were requested last; moreSecondData uses it
    // to tell a repeat tap from a tap on a new group.
    var moreCommentId: Int = 0
    // The reply page inside the group in moreCommentId. retractData sets it to 0, so the next
    // expand raises it back to 1.
    var moreCurrent: Int = 1

    companion object {
        /**
         * Intent extra keys that callers use to pass the post id, the news id and whether to open
         * with the comment area in view.
         */
        const val DETAIL_ID: String = "detail_id"
        const val NEWSID: String = "news_id"
        const val SHOWDISCUSS: String = "show_discuss"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_hot_and_follow_information
    }

    // Reads the extras, sets up the toolbar and the comment RecyclerView, and registers the app
    // bar and load-more listeners. The adapter and et_mess_discuss are lateinit and are first
    // assigned here, before any comment page can reach mergeData.
    override fun initView() {
        showOrHideToolBar(true)
        setRightToolBar(true)
        setMiddleToolBar(false, "动态详情")
        if (intent.hasExtra(DETAIL_ID)) {
            mDetailId = intent.getIntExtra(DETAIL_ID, 0)
        }
        if (intent.hasExtra(NEWSID)) {
            news_id = intent.getIntExtra(NEWSID, 0)
        }
        if (intent.hasExtra(SHOWDISCUSS)) {
            showDiscuss = intent.getBooleanExtra(SHOWDISCUSS, false)
        }
        // Without a post id neither request can work, so the user is shown a toast and the
        // activity is asked to finish.
        if (mDetailId == 0) {
            toast("数据异常")
            finish()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        recycle_details.layoutManager = linearLayoutManager
        // listener is a property initializer further down the class. Property initializers run
        // during construction, so it already exists by the time initView runs.
        adapter = DynamicInformationDiscussAdapter(this, listener)
        recycle_details.adapter = adapter
        et_mess_discuss = findViewById(R.id.et_mess_discuss)
        submit_discuss = findViewById(R.id.submit_discuss)
        // The activity is the click handler for the send button and for the post's action views;
        // onClick dispatches on the view id.
        submit_discuss.setOnClickListener(this)
        // When SHOWDISCUSS is true the header is collapsed so the comment list is visible at once;
        // otherwise it opens expanded.
        if (showDiscuss) {
            mHotAppBarLayout.setExpanded(false)
        } else {
            mHotAppBarLayout.setExpanded(true)
        }
        // All three app bar states set the same title, so the only thing that changes between
        // states is the logged state name.
        mHotAppBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                LogE(msg = "STATE-->" + state?.name)
                when (state) {
                    State.EXPANDED -> {
                        //展开状态
                        setMiddleToolBar(false, "动态详情")
                    }
                    State.COLLAPSED -> {
                        //折叠状态
                        setMiddleToolBar(false, "动态详情")
                    }
                    else -> {
                        //中间状态
                        setMiddleToolBar(false, "动态详情")
                    }
                }
            }
        })
        // Pull-to-refresh is off and only load-more is used. Each load-more asks for current_page
        // with a page size of 10.
        information_smartRefreshLayout.setEnableRefresh(false)
        information_smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getCommentData(current_page, 10)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
    }

    // Fetches the post detail under a progress indicator. The indicator is closed by the comment
    // request that follows, or by the error path here.
    override fun initData() {
        showProgress()
        DynamicMethods.instance.getPublishInfoData(mDetailId,
                object : BaseObserver<DynamicHotListItemData>(mDisposables) {
                    // The page cannot render without the detail, so any failure shows either the
                    // server message (ApiException) or a generic message, then closes the
                    // activity.
                    override fun doOnError(e: Throwable) {
                        if (e is ApiException) {
                            toast(e.detailMessage)
                        } else {
                            toast("详情数据异常")
                        }
                        closeProgress()
                        finish()
                    }

                    // Renders the post before requesting comment page 1, so the header is visible
                    // while comments load.
                    override fun doOnNext(t: DynamicHotListItemData) {
                        mPublishDynamicInfoData = t
                        showDynamicMessage(t)
                        getCommentData(current_page, 10)
                    }

                })
    }

    override fun leftClick() {
        super.leftClick()
        finish()
    }

    // Every branch that acts on the post reads mPublishDynamicInfoData. The post's own click
    // listeners are attached only in showDynamicMessage, after the detail has arrived.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_paly -> {//详情点击图片或视频
                LogE(msg = "详情点击视频")
                // Type 1 is an image post. Tapping the single image opens the pinch viewer at
                // index 0; every other type goes to video playback.
                if (mPublishDynamicInfoData != null && mPublishDynamicInfoData?.type == 1) {
                    startPinchimageview(0)
                } else {//进入视频播放的页面
                    LogE(msg = "详情点击视频")
                    showVideo()
                }
            }
            R.id.rl_information_image -> {//详情点击图片
                LogE(msg = "详情点击图片")
                if (mPublishDynamicInfoData != null && mPublishDynamicInfoData?.type == 1) {
                    // For an image post, this container opens the ImagePreview library on the
                    // first image's URL instead of the pinch viewer.
                    val imagePreview = ImagePreview.getInstance()
                    imagePreview.setContext(this)
                    imagePreview.setImage(mPublishDynamicInfoData!!.images[0].imgUrl)
                    imagePreview.start()
                } else {//进入视频播放的页面
                    LogE(msg = "详情点击视频")
                    showVideo()
                }
            }
            R.id.mItemDynamicAvatar -> {//点击头像
                LogE(msg = "点击头像")
            }
            R.id.ll_dynamic_hot_like -> {//点击点赞
                LogE(msg = "点赞")
                if (mPublishDynamicInfoData != null) {
                    // isGive == 1 means the user already liked the post, so status 2 is sent to
                    // withdraw the like; otherwise status 1 is sent to like it.
                    if (mPublishDynamicInfoData!!.isGive == 1) {
                        postGive(2, mPublishDynamicInfoData!!.userPublishId)
                    } else {
                        postGive(1, mPublishDynamicInfoData!!.userPublishId)
                    }
                }
            }
            R.id.ll_dynamic_hot_discuss -> {//讨论
                LogE(msg = "讨论")
                // Sets the input up to comment on the author and resets discussType to 0, so the
                // next send targets the post and not a previously tapped comment.
                et_mess_discuss.hint = "评论:${mPublishDynamicInfoData?.username}"
                et_mess_discuss.isFocusable = true
                et_mess_discuss.isFocusableInTouchMode = true
                et_mess_discuss.requestFocus()
                discussType = 0
                KeyboardUtils.toggleSoftInput(et_mess_discuss)
            }
            R.id.ll_dynamic_hot_relay -> {//分享
                LogE(msg = "转发分享")
                shareWeChatOrQQ()
            }
            R.id.submit_discuss -> {
                LogE(msg = "发送")
                // A post comment is sent as type 1 with commentId -1 and an empty lollipopNum. A
                // reply is sent as type 2 with the tapped row's commentId and lollipopNum. If no
                // row has been tapped yet, the reply path falls back to a post comment.
                if (discussType == 0) {//发送给楼主
                    LogE(msg = "评论楼主")
                    if (mPublishDynamicInfoData != null) {
                        submitDiscuss(mPublishDynamicInfoData!!.userPublishId,
                                et_mess_discuss.text.toString().trim(), 1, -1, "")
                    }
                } else {//回复评论
                    if (this::dataCommentIndex.isInitialized) {
                        LogE(msg = "评论别人的评论")
                        submitDiscuss(dataCommentIndex.userPublishId,
                                et_mess_discuss.text.toString().trim(), 2, dataCommentIndex.commentId, dataCommentIndex.lollipopNum)
                    } else {
                        LogE(msg = "评论楼主")
                        if (mPublishDynamicInfoData != null) {
                            submitDiscuss(mPublishDynamicInfoData!!.userPublishId,
                                    et_mess_discuss.text.toString().trim(), 1, -1, "")
                        }
                    }
                }
                // Reset after every send, so a reply target applies to one send only.
                discussType = 0
            }
            else -> super.onClick(v)
        }
    }

    //设置详情数据显示(发布者信息，动态内容，图片或者视频，点赞评论分享栏)
    private fun showDynamicMessage(data: DynamicHotListItemData) {
        // These listeners are attached only once the detail has arrived, so taps on the header
        // views do nothing before then.
        mItemDynamicAvatar.setOnClickListener(this)
        ll_dynamic_hot_like.setOnClickListener(this)
        ll_dynamic_hot_discuss.setOnClickListener(this)
        ll_dynamic_hot_relay.setOnClickListener(this)
        img_paly.setOnClickListener(this)
        rl_information_image.setOnClickListener(this)
        showHeadUI(data)
        showContent(data)
        showRecycleviewUI(data)
        showBottomUI(data)
    }

    //个人资料
    private fun showHeadUI(data: DynamicHotListItemData) {
        // Shows the author's round avatar and name, and the creation time as text relative to now.
        mItemDynamicAvatar.setImageCircle(this, data.avatar)
        mItemDynamicNickName.text = data.username
        mItemDynamicSendTime.text = TimeUtil.getLastTimeString(data.createdAt)//判断时间
    }

    //动态内容
    private fun showContent(data: DynamicHotListItemData) {
        // Each topic becomes a tag chip with its delete and add icons hidden. Tapping a chip opens
        // TopicOfConversationActivity with that topic's id and name.
        val topicListFlowAdapter: TagAdapter<TopicListItemData> = object : TagAdapter<TopicListItemData>(
                data.topicList,
        ) {
            @SuppressLint("SetTextI18n")
            override fun getView(parent: FlowLayout?, position: Int, t: TopicListItemData): View? {
                val inflate =
                        LayoutInflater.from(parent?.context).inflate(
                                R.layout.item_dymatic_topic_list_flow,
                                parent, false)
                // A null topic name shows as a bare "#".
                inflate.findViewById<TextView>(R.id.mItemTopicListFlowContent).text = "#${t.topicName
                        ?: ""}"
                inflate.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).visibility = View.GONE
                inflate.findViewById<ImageView>(R.id.mItemTopicListFlowAddNew).visibility = View.GONE
                inflate.findViewById<TextView>(R.id.mItemTopicListFlowContent)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                val intent = Intent()
                                intent.setClass(this@HotAndFollowInformationActivity,
                                        TopicOfConversationActivity::class.java)
                                intent.putExtra("topic_conversation_id", t.topicId)
                                intent.putExtra("topic_conversation_title", t.topicName)
                                startActivity(intent)
                            }

                        })
                return inflate
            }
        }
        mTopicFlow.adapter = topicListFlowAdapter//话题解析
        // The text view is hidden when the post has no text.
        if (data.content.isNullOrEmpty()) {
            tv_dynamic_top_content.visibility = View.GONE
        } else {
            tv_dynamic_top_content.visibility = View.VISIBLE
            tv_dynamic_top_content.text = data.content ?: ""
        }
        tv_dynamic_top_content.isClickable = true
        // LinkMovementMethod lets clickable spans inside the content respond to taps.
        tv_dynamic_top_content.movementMethod = LinkMovementMethod.getInstance()

    }

    //动态图片视频显示
    private fun showRecycleviewUI(data: DynamicHotListItemData) {
        // Type 1 (images): one image is shown in img_paly, sized by measureImageView and without a
        // play icon; four images use a 2-column grid (2×2); any other count uses 3 columns. Type 2
        // (video): the cover is shown with a play icon. Any other type shows neither area.
        if (data.type == 1) {//是图片
            recycleview_dynamic.visibility = View.VISIBLE
            rl_information_image.visibility = View.GONE
            if (data.images.size == 1) {//只有1张
                recycleview_dynamic.visibility = View.GONE
                rl_information_image.visibility = View.VISIBLE
                img_icon_play.visibility = View.GONE
                val width = data.images[0].width
                val height = data.images[0].height
                measureImageView(img_paly, width, height)
                img_paly.setImageRoundCenterCroup(this@HotAndFollowInformationActivity, data.images[0].imgUrl)
            } else if (data.images.size == 4) {
                val layoutManager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
                recycleview_dynamic.layoutManager = layoutManager
                //4张图片时显示两列
            } else {
                val layoutManager = GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false)
                recycleview_dynamic.layoutManager = layoutManager//显示三列
            }
        } else if (data.type == 2) {//视频
            rl_information_image.visibility = View.VISIBLE
            recycleview_dynamic.visibility = View.GONE
            img_icon_play.visibility = View.VISIBLE
            measureImageView(img_paly, data.videoWidth, data.videoHeight)
            img_paly.setImageRoundCenterCroup(this@HotAndFollowInformationActivity, data.coverUrl)
        } else {
            rl_information_image.visibility = View.GONE
            recycleview_dynamic.visibility = View.GONE
        }
        // The grid adapter is built and fed data.images for every type, including when the grid is
        // hidden.
        val hotAndFollowItemAdapter = HotAndFollowItemAdapter(this, pictureListener)
        recycleview_dynamic.adapter = hotAndFollowItemAdapter
        hotAndFollowItemAdapter.setHotAndFollowItemData(data.images)
    }

    //根据分辨率将imageview的宽高填充
    private fun measureImageView(img: ImageView, width: Int, height: Int) {
        // Fits the view to the media's aspect ratio. If width/height > 1.5, the width is fixed at
        // 268dp and the height is scaled; otherwise the height is fixed at 178dp and the width is
        // scaled. Example: 1200×600 (ratio 2.0) gives 268dp × 134dp. 600×800 gives a height of
        // 178dp and a width of 0.75 of that, truncated to whole pixels.
        val layoutParams = img.layoutParams
        if (width != 0 && height != 0) {
            if (width * 1.0f / height > 1.5f) {//宽图
                layoutParams.width = App.app.dp2px(268f)//宽图宽度268
                layoutParams.height = (layoutParams.width * 1.0
                        / width * height).toInt()
            } else {
                layoutParams.height = App.app.dp2px(178f)
                layoutParams.width = (layoutParams.height * 1.0
                        / height * width).toInt()
            }
        } else {
            // A zero width or height would break the ratio math, so the view falls back to full
            // width with wrap-content height.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        img.layoutParams = layoutParams
    }

    //动态数据显示
    private fun showBottomUI(data: DynamicHotListItemData) {
        // The like icon reflects isGive. Each counter shows its label text instead of a number
        // when the count is zero.
        if (data.isGive == 1) {
            img_dynamic_hot_like.setImageResource(R.drawable.ic_big_like_selected)
        } else {
            img_dynamic_hot_like.setImageResource(R.drawable.ic_big_like_normal)
        }
        tv_dynamic_hot_like.text = if (data.giveNum == 0) "点赞" else data.giveNum.toString()
        tv_dynamic_hot_discuss.text = if (data.commentNum == 0) "评论" else data.commentNum.toString()
        tv_dynamic_hot_relay.text = if (data.shareNum == 0) "分享" else data.shareNum.toString()
    }

    //获取评论信息
    private fun getCommentData(current: Int, pageSize: Int) {
        // Requests one page of top-level comments for this post. Errors only stop the load-more
        // spinner and close the progress indicator, and current_page is left unchanged, so the
        // next load-more asks for the same page.
        DynamicMethods.instance.getIndex(current, pageSize, mDetailId, news_id,
                object : BaseObserver<CommentIndexData>(null) {
                    override fun doOnError(e: Throwable) {
                        information_smartRefreshLayout.finishLoadMore()
                        closeProgress()
                        LogE(msg = "详情doOnError----->e:${e.toString()}")
                    }

                    override fun doOnNext(t: CommentIndexData) {
                        total_page = t.total_page
                        information_smartRefreshLayout.finishLoadMore()
                        // Page 1 clears mergeList so the list is rebuilt from scratch. On later
                        // pages mergeList is kept and mergeData appends the new page's rows to it.
                        if (current == 1) {//第一次刷新
                            mergeList.clear()
                            datalist.clear()
                            datalist.addAll(t.data)
                        } else {
                            datalist.clear()
                            datalist.addAll(t.data)
                        }
                        mergeData(datalist)
                        // Advanced only on success, after the rows have been merged.
                        current_page += 1
                        LogE(msg = "详情getIndex----》讨论：" + t.data.size)
                        closeProgress()
                    }
                })
    }

    // Flattens top-level comments into rows. Each comment row is followed by one row per reply.
    // Reply rows keep the parent's commentId in commentId and their own id in replyId, so collapse
    // and paging work on the whole group. The find* fields name the user being replied to and are
    // blank on top-level rows.
    private fun mergeData(comments: MutableList<DataCommentIndex>) {
        comments.forEach {
            val mergeListData = MergeListData()
            mergeListData.avatar = it.avatar
            mergeListData.commentGiveNum = it.commentGiveNum
            mergeListData.commentGiveStatus = it.commentGiveStatus
            mergeListData.commentId = it.commentId
            mergeListData.content = it.content
            mergeListData.createdAt = it.createdAt
            mergeListData.findAvatar = ""
            mergeListData.findLollipopNum = ""
            mergeListData.findUsername = ""
            mergeListData.isSub = it.isSub
            mergeListData.itemtype = it.itemtype
            mergeListData.level = it.level
            mergeListData.lollipopNum = it.lollipopNum
            mergeListData.type = it.type
            mergeListData.userPublishId = it.userPublishId
            mergeListData.username = it.username
            mergeListData.isFromMore = false
            mergeList.add(mergeListData)
            if (it.sub.size > 0) {
                it.sub.forEach { itSub ->
                    val mergeListDataSub = MergeListData()
                    mergeListDataSub.avatar = itSub.avatar
                    mergeListDataSub.commentGiveNum = itSub.commentGiveNum
                    mergeListDataSub.commentGiveStatus = itSub.commentGiveStatus
                    // Grouping key: the parent comment's id, not the reply's own id, which goes
                    // into replyId.
                    mergeListDataSub.commentId = mergeListData.commentId
                    mergeListDataSub.replyId = itSub.commentId
                    mergeListDataSub.content = itSub.content
                    mergeListDataSub.createdAt = itSub.createdAt
                    mergeListDataSub.findAvatar = itSub.findAvatar
                    mergeListDataSub.findLollipopNum = itSub.findLollipopNum
                    mergeListDataSub.findUsername = itSub.findUsername
                    mergeListDataSub.isSub = 1
                    mergeListDataSub.itemtype = 0
                    mergeListDataSub.level = itSub.level
                    mergeListDataSub.lollipopNum = itSub.lollipopNum
                    mergeListDataSub.type = itSub.type
                    mergeListDataSub.userPublishId = itSub.userPublishId
                    mergeListDataSub.username = itSub.username
                    mergeListData.isFromMore = false
                    mergeList.add(mergeListDataSub)
                }
                // A type-3 "load more" row is added only for comments that already have replies
                // and whose server data reports another reply page.
                if (it.isSubNextPage == 1) {
                    val mergeListDataSubNext = MergeListData()
                    mergeListDataSubNext.type = 3
                    mergeListDataSubNext.commentId = mergeListData.commentId
                    mergeListDataSubNext.content = "加载更多"
                    mergeListDataSubNext.isMoreClick = true
                    mergeList.add(mergeListDataSubNext)
                }
            }
        }
        // The adapter always receives the whole accumulated list, not just the new page.
        adapter.setInitDiscussData(mergeList)
    }

    //分享
    private fun shareWeChatOrQQ() {
        // The share is first registered with the server. The share dialog opens only after that
        // succeeds, using the first image for an image post, the cover for a video post, or an
        // empty image for any other type.
        if (mPublishDynamicInfoData != null) {
            DynamicMethods.instance.postShare(userPublishId = mPublishDynamicInfoData!!.userPublishId,
                    observer = object : BaseObserver<PublishShareData>(null) {
                        override fun doOnError(e: Throwable) {
                            LogE(msg = "分享接口失败：" + e.message)
                        }

                        override fun doOnNext(t: PublishShareData) {
                            LogE(msg = "分享成功")
                            var shareImg = ""
                            if (mPublishDynamicInfoData!!.type == 1) {
                                if (mPublishDynamicInfoData!!.images.isNotEmpty()) {
                                    shareImg = mPublishDynamicInfoData!!.images[0].imgUrl
                                }
                            } else if (mPublishDynamicInfoData!!.type == 2) {
                                shareImg = mPublishDynamicInfoData!!.coverUrl
                            }
                            // The dialog gets the userPublishId from the share response and the
                            // post text, with an empty string for null text.
                            val shareItemDialog = ShareDynamicItemDialog(this@HotAndFollowInformationActivity, t.userPublishId,
                                    mPublishDynamicInfoData!!.content ?: "", shareImg)
                            if (!shareItemDialog.isShowing) {
                                shareItemDialog.show()
                            }
                        }
                    })
        }
    }

    //点赞方法
    private fun postGive(status: Int, userPublishId: Int) {
        // On success, isGive and userPublishId are updated from the response and giveNum is moved
        // by one in the matching direction. Example: 5 likes and a response status of 1 give 6.
        // The label then shows the raw number, so 0 is shown as "0" and not as the zero-count
        // label used by showBottomUI.
        if (mPublishDynamicInfoData != null)
            DynamicMethods.instance.PostGive(status, userPublishId,
                    object : BaseObserver<PublishGiveData>(null) {
                        override fun doOnError(e: Throwable) {
                            LogE(msg = "doOnError-------e:" + e.message)
                        }

                        override fun doOnNext(t: PublishGiveData) {
                            mPublishDynamicInfoData!!.isGive = t.status
                            mPublishDynamicInfoData!!.userPublishId = t.userPublishId
                            if (t.status == 1) {
                                mPublishDynamicInfoData!!.giveNum = mPublishDynamicInfoData!!.giveNum + 1
                                img_dynamic_hot_like.setImageResource(R.drawable.ic_big_like_selected)
                            } else {
                                mPublishDynamicInfoData!!.giveNum = mPublishDynamicInfoData!!.giveNum - 1
                                img_dynamic_hot_like.setImageResource(R.drawable.ic_big_like_normal)
                            }
                            tv_dynamic_hot_like.text = mPublishDynamicInfoData!!.giveNum.toString()
                            LogE(msg = "doOnNext-------t:" + t.status)
                        }
                    })
    }

    //提交评论
    private fun submitDiscuss(userPublishId: Int, content: String, type: Int, commentId: Int, lollipopNum: String) {
        // The check reads the input field again instead of content. Each call site passes that
        // same trimmed text, so blank input shows a toast and sends no request.
        if (TextUtils.isEmpty(et_mess_discuss.text.toString().trim())) {
            toast("评论内容不能为空")
            return
        }
        DynamicMethods.instance.PostSave(userPublishId, content, type, commentId, lollipopNum,
                object : BaseObserver<CommentSaveData>(null) {
                    override fun doOnError(e: Throwable) {
                        ToastUtils.s(this@HotAndFollowInformationActivity, "评论失败" + e.message)
                        LogE(msg = "doOnError----评论了---e:" + e.message)
                    }

                    // After a successful post, the input is cleared, the keyboard is hidden and
                    // comment page 1 is reloaded. Page 1 clears mergeList, so the new comment
                    // appears in a freshly built list.
                    override fun doOnNext(t: CommentSaveData) {
                        ToastUtils.s(this@HotAndFollowInformationActivity, "评论成功")
                        LogE(msg = "doOnNext----评论了---t:" + t)
                        et_mess_discuss.text.clear()
                        KeyboardUtils.hideKeyboard(submit_discuss)
                        current_page = 1
                        getCommentData(current_page, 10)
                    }
                })
    }

    //软键盘显示隐藏
    object KeyboardUtils {
        //隐藏
        fun hideKeyboard(view: View) {
            // Hides the soft keyboard from the window that holds the given view.
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        //显示
        fun showKeyboard(view: View) {
            // Gives the view focus before asking the input method to show the keyboard for it.
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager?.let {
                view.requestFocus()
                it.showSoftInput(view, 0)
            }
        }

        //切换
        fun toggleSoftInput(view: View) {
            // Toggles the soft keyboard's current visibility; the view is used only to get a
            // Context.
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager?.toggleSoftInput(0, 0)
        }
    }

    // Routes taps from the discussion adapter by itemtype. 0 makes the tapped row the reply target
    // and sets discussType to 1. 1 only redraws the list. 2 loads more replies for the group. Any
    // other value collapses the group.
    val listener = object : OnInformationDynamicDiscussListener {
        override fun itemCallback(item: MergeListData?) {
            item ?: return
            if (item.itemtype == 0) {
                et_mess_discuss.hint = "回复:${item.username}"
                dataCommentIndex = item
                et_mess_discuss.isFocusable = true
                et_mess_discuss.isFocusableInTouchMode = true
                et_mess_discuss.requestFocus()
                KeyboardUtils.toggleSoftInput(et_mess_discuss)
                discussType = 1
            } else if (item.itemtype == 1) {
                adapter.notifyDataSetChanged()
            } else if (item.itemtype == 2) {//加载更多回调
                LogE(msg = "加载更多")
                moreSecondData(item)
            } else {
                LogE(msg = "点击收起回调成功")
                retractData(item)
            }
        }
    }

    //收起更多数据
    private fun retractData(data: MergeListData) {
        // Walks mergeList from the end toward the start, so removing a row does not shift rows
        // that have not been visited yet. Rows of the tapped group that came from loading more are
        // removed, and the group's itemtype 3 row is labelled "load more" again and made
        // clickable.
        var pos = data.commentId
        var size = mergeList.size
        while ((--size) >= 0) {
            if (mergeList[size].commentId == pos) {
                if (mergeList[size].isFromMore) {//属于更多子评的remove
                    mergeList.removeAt(size)
                }
                if (mergeList[size].itemtype == 3) {//收起状态
                    moreCurrent = 0
                    mergeList[size].content = "加载更多"
                    mergeList[size].isMoreClick = true
                }
            }
        }
        adapter.setInitDiscussData(mergeList)
    }

    // A repeat tap on the same group requests its next reply page. A tap on another group restarts
    // at page 1 and records that group. Example: group 42 → page 1, group 42 again → page 2, group
    // 7 → page 1 with moreCommentId set to 7.
    private fun moreSecondData(data: MergeListData) {
        showProgress(true)
        if (moreCommentId == data.commentId) {//判断是不是同一组
            moreCurrent += 1
        } else {
            moreCurrent = 1
            moreCommentId = data.commentId
        }
        DynamicMethods.instance.getSubListData(data.commentId, moreCurrent, 10,
                object : BaseObserver<SecondMoreDiscussData>(mDisposables) {
                    override fun doOnError(e: Throwable) {//接口错误
                        LogE(msg = "doOnError-----getSubListData:" + e)
                        closeProgress()
                    }

                    override fun doOnNext(t: SecondMoreDiscussData) {
                        closeProgress()
                        // data.index is the position supplied with the tapped row. Replies are
                        // inserted one after another from there, so they keep server order, and
                        // position ends just past the last inserted row.
                        var position = data.index//第几个位置显示
                        t.data.forEach {
                            val morAddData = MergeListData()
                            morAddData.avatar = it.avatar
                            morAddData.commentGiveNum = it.commentGiveNum
                            morAddData.commentGiveStatus = it.commentGiveStatus
                            morAddData.commentId = data.commentId
                            morAddData.replyId = it.commentId
                            morAddData.content = it.content
                            morAddData.createdAt = it.createdAt
                            morAddData.findAvatar = it.findAvatar
                            morAddData.findLollipopNum = it.findLollipopNum
                            morAddData.findUsername = it.findUsername
                            morAddData.isSub = 1
                            morAddData.itemtype = 0
                            morAddData.level = it.level
                            morAddData.lollipopNum = it.lollipopNum
                            morAddData.type = it.type
                            morAddData.userPublishId = it.userPublishId
                            morAddData.username = it.username
                            morAddData.isFromMore = true
                            mergeList.add(position, morAddData)
                            position += 1
                        }
                        // While more reply pages remain, the list is only refreshed. On the last
                        // page, the row after the inserted replies is relabelled to collapse and
                        // marked as not a load-more click.
                        if (t.total_page > moreCurrent) {//还有下一页
                            adapter.setInitDiscussData(mergeList)
                        } else {
                            mergeList[position].content = "收起"
                            mergeList[position].isMoreClick = false
                            adapter.setInitDiscussData(mergeList)
                        }
                    }
                })
    }

    //图片点击
    val pictureListener = object : OnPictureItemClickListener {
        // A null item or a null index is ignored; otherwise the pinch viewer opens at that image's
        // index.
        override fun itemCallback(item: DynamicHotListItemImage?) {
            startPinchimageview(item?.index ?: return)
        }
    }

    //播放视频
    private fun showVideo() {
        // Runs only when the post has a videoId. It requests the play info and opens
        // VideoPlayActivity with the first PlayURL; failures are only logged.
        mPublishDynamicInfoData?.videoId?.also {
            DynamicMethods.instance.videoPlay(it, object : BaseObserver<AliyunVideoData>(null) {
                override fun doOnError(e: Throwable) {
                    LogE(msg = "------------->>>>e:${e.message}")
                }

                override fun doOnNext(t: AliyunVideoData) {
                    LogE(msg = "---------->>>>doOnNext:" + t)
                    val url =
                            t.playInfo.PlayInfoList.PlayInfo[0].PlayURL
                    val intent = Intent(this@HotAndFollowInformationActivity, VideoPlayActivity::class.java)
                    intent.putExtra("video_url", url)
                    startActivity(intent)
                }
            })
        }
    }

    //打开图片预览页面
    private fun startPinchimageview(index: Int) {
        // Passes the start index together with the whole detail object; the viewer receives that
        // object under the "image_url" key.
        val intent = Intent(this, PinchImageViewActivity::class.java)
        intent.putExtra("index", index)
        intent.putExtra("image_url", mPublishDynamicInfoData)
        startActivity(intent)
    }

    // Fixed page code returned to the base class for this screen.
    override fun pageCode(): String {
        return "mr8"
    }
}
