/*
 * Shows a paged list of comments and @-mentions addressed to the user, loaded PAGE_SIZE items at a
 * time through MessageMethods, with pull-to-refresh and load-more. initView sets up the toolbar,
 * list, adapter and refresh listener, and initData then loads page 1. After each successful page,
 * the code replaces or appends the rows, posts the unread comment ids as read, enables load-more
 * from isNextPage, and advances pageIndex. pageIndex is the shared state: it always holds the next
 * page to request.
 */
package com.welvizo.lollipopmr.message.activity

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.message.CommendAndRemindMeData
import com.welvizo.lollipopmr.acommon.entity.message.CommendAndRemindMeItemData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.RVItemDividerDecoration
import com.welvizo.lollipopmr.dynamic.activity.HotAndFollowInformationActivity
import com.welvizo.lollipopmr.message.netApi.MessageMethods
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_commend_and_remind_me.*
import kotlinx.android.synthetic.main.item_commend_and_remind.view.*

/**
 *  动态评论 和 有人@提醒我 都是同一个逻辑，评论 @
 */
class CommendAndRemindMeActivity : BaseActivity() {

    // Assigned in initView, which must run before any load response arrives.
    private lateinit var mCommendAndRemindAdapter: SimpleBaseAdapter<CommendAndRemindMeItemData>

    // Starts at 1, is reset to 1 by refresh, and is incremented only after a successful load.
    private var pageIndex = 1

    override fun initView() {
        showOrHideToolBar()
        setMiddleToolBar(false, "动态消息")
        setRightToolBar(true)

        // Load-more stays off until a response reports that a next page exists.
        mCommendAndRemindSmartRefreshLayout.setEnableLoadMore(false)
        mCommendAndRemindRecyclerView.layoutManager = CustomLinearLayoutManager(this)
        mCommendAndRemindRecyclerView.addItemDecoration(RVItemDividerDecoration(this))

        mCommendAndRemindAdapter = object : SimpleBaseAdapter<CommendAndRemindMeItemData>(this, R.layout.item_commend_and_remind) {
            override fun bindData(containerView: View, position: Int, itemData: CommendAndRemindMeItemData) {
                containerView.mItemRecommendRemindAvatar.setImageCircle(this@CommendAndRemindMeActivity, itemData.avatar)
                containerView.mItemRecommendRemindName.text = itemData.username

                // 评论内容
                val showCommendContent = if (itemData.type == 1) "@" else "回复 "
                // 富文本
                val commendContent = SpannableString("$showCommendContent${itemData.commendName} ${itemData.content}")
                // The colour span covers the prefix, the name and the trailing space. For example,
                // type 1, name "abc" and content "hi" give "@abc hi", with range 0..5 coloured.
                // Any other type uses the prefix "回复 ", giving range 0..7.
                commendContent.setSpan(ForegroundColorSpan(this@CommendAndRemindMeActivity.resources.getColor(R.color.main_select_color)), 0, "$showCommendContent${itemData.commendName} ".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                containerView.mItemRecommendRemindContent.text = commendContent

                // Both branches set the visibility, so a reused row never keeps the image state of
                // an earlier item.
                if (itemData.image.isEmpty()) {
                    containerView.mItemRecommendRemindImage.visibility = View.GONE
                } else {
                    containerView.mItemRecommendRemindImage.visibility = View.VISIBLE
                    containerView.mItemRecommendRemindImage.setImage(this@CommendAndRemindMeActivity, itemData.image)
                }
                // 评论时间
                containerView.mItemRecommendRemindTime.text = TimeUtil.getLastTimeString(itemData.createdAt)

                // 点击选中项跳转事件
                containerView.setOnClickListener {
                    // Opens the post detail with news_id set to commentId and detail_id set to
                    // userPublishId, and asks it to show the discussion.
                    val intent = Intent(this@CommendAndRemindMeActivity, HotAndFollowInformationActivity::class.java)
                    intent.putExtra("news_id", itemData.commentId)
                    intent.putExtra("detail_id", itemData.userPublishId)
                    intent.putExtra("show_discuss", true)
                    startActivity(intent)
                }
            }
        }
        mCommendAndRemindRecyclerView.adapter = mCommendAndRemindAdapter
        initListener()
    }

    override fun initData() {
        showProgress()
        // The first load uses page 1, so its result replaces the adapter contents.
        loadRecommendRemindData(pageIndex)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_commend_and_remind_me
    }

    private fun initListener() {
        mCommendAndRemindSmartRefreshLayout.run {
            setOnRefreshLoadMoreListener(object: OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Requests the page the last success left in pageIndex.
                    loadRecommendRemindData(pageIndex)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 1 makes the response replace the list rather than append to it.
                    pageIndex = 1
                    loadRecommendRemindData(pageIndex)
                }
            })
        }
    }

    // The parameter shadows the field: the parameter decides replace versus append, while the
    // increment below targets the field through this@.
    private fun loadRecommendRemindData(pageIndex: Int) {
        MessageMethods.instance.getCommendAndRemindData(pageIndex, PAGE_SIZE, object : BaseObserver<CommendAndRemindMeData>(mDisposables) {
            override fun doOnNext(t: CommendAndRemindMeData) {
                finishProgress()

                // Page 1 replaces the adapter data; later pages append to it.
                if (pageIndex == 1) {
                    mCommendAndRemindAdapter.setNewData(t.data)
                } else {
                    mCommendAndRemindAdapter.applyNewData(t.data)
                }

                // 标记已读
                val commendIds = StringBuilder()
                // Collects the commentIds of unread items, separated by commas. For example, items
                // 5 (unread), 6 (read) and 7 (unread) give "5,7". When every item is read, an
                // empty string is still posted.
                t.data.forEach { commendAndRemindMeItemData ->
                    if (commendAndRemindMeItemData.isRead != 1) {
                        if (commendIds.isNotEmpty()) commendIds.append(",")
                        commendIds.append(commendAndRemindMeItemData.commentId)
                    }
                }
                // The result and any error of this call are ignored, so the list display never
                // depends on it.
                MessageMethods.instance.setCommendAndRemindHaveRead(commendIds.toString(), object : BaseObserver<Boolean>(mDisposables) {
                    override fun doOnNext(t: Boolean) {}

                    override fun doOnError(e: Throwable) {}
                })

                // Load-more is enabled only when isNextPage is exactly 1.
                mCommendAndRemindSmartRefreshLayout.setEnableLoadMore(t.isNextPage == 1)
                // Runs only on success, so after a failure the next load-more asks for the same
                // page again.
                this@CommendAndRemindMeActivity.pageIndex++
            }

            // On error, only the progress and refresh indicators are stopped; the list and
            // pageIndex stay as they were.
            override fun doOnError(e: Throwable) {
                finishProgress()
            }
        })
    }

    // Called after both success and error. It closes the progress dialog and ends both the refresh
    // and the load-more animations, since either one may have started the request.
    fun finishProgress() {

        closeProgress()

        mCommendAndRemindSmartRefreshLayout.finishRefresh()
        mCommendAndRemindSmartRefreshLayout.finishLoadMore()
    }

    companion object {
        /**
         * Sent as the page size on every request.
         */
        const val PAGE_SIZE = 10
    }
}
