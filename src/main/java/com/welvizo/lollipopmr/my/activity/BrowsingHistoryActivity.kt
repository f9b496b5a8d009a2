/*
 * Shows a paged list of browsing-history user entries with pull-to-refresh and load-more. initData
 * fetches page 1 behind a progress spinner. The refresh layout's listener changes mPageIndex and
 * then calls getBrowsingData. Each response either replaces the adapter's data on refresh or goes
 * to applyNewData on load more. It then sets whether load-more stays enabled from isNextPage and
 * ends every loading indicator through finishLoading. Tapping a row opens FriendHomeIndexActivity
 * for that entry.
 */
package com.welvizo.lollipopmr.my.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.my.BrowsingHistoryData
import com.welvizo.lollipopmr.acommon.entity.my.BrowsingHistoryItemData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.RVItemDividerDecoration
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_browsing_history.*

/**
 * 浏览记录
 */
class BrowsingHistoryActivity : BaseActivity() {

    companion object {
        /**
         * Page size sent with every history request; mPageIndex counts pages starting from 1.
         */
        private const val PAGE_LIMIT = 10
    }

    // One-based page asked for by the next getBrowsingData call; onLoadMore raises it before
    // fetching, onRefresh resets it to 1, and a failed load-more rolls it back.
    private var mPageIndex = 1
    private lateinit var mAdapter: SimpleBaseAdapter<BrowsingHistoryItemData> //浏览记录适配器

    override fun getLayoutId(): Int {
        return R.layout.activity_browsing_history
    }

    override fun initData() {
        showProgress()
        getBrowsingData(true) //获取浏览记录
    }

    override fun initView() {
        //显示工具栏
        showOrHideToolBar()
        //设置中间标题
        setMiddleToolBar(middleTitle = "浏览记录")
        setRightToolBar(true)

        //初始化浏览记录适配器
        mAdapter = object : SimpleBaseAdapter<BrowsingHistoryItemData>(this,
            R.layout.item_friend_like_list) {
            @SuppressLint("SetTextI18n")
            override fun bindData(containerView: View, i: Int, itemData: BrowsingHistoryItemData) {
                //头像
                val avatar = containerView.findViewById<ImageView>(R.id.mFriendLikeItemAvatar)
                setImageCircle(avatar,
                    this@BrowsingHistoryActivity,
                    itemData.avatar)
                // The dot indicator in the shared item layout is always hidden for history rows.
                containerView.findViewById<View>(R.id.mFriendLikeItemDot).visibility = View.GONE
                containerView.findViewById<TextView>(R.id.mFriendLikeItemName).text =
                    itemData.username
                //描述
                containerView.findViewById<TextView>(R.id.mFriendLikeItemDescription).text =
                    itemData.signature
                //年龄
                containerView.findViewById<TextView>(R.id.mFriendLikeItemLabelAge).text =
                    "${itemData.age}岁"
                //身高
                containerView.findViewById<TextView>(R.id.mFriendLikeItemLabelHeight).text =
                    itemData.height
                //行业
                containerView.findViewById<TextView>(R.id.mFriendLikeItemLabelIndustry).text =
                    itemData.profession
                //时间
                containerView.findViewById<TextView>(R.id.mFriendLikeItemTime).text =
                    TimeUtil.getLastTimeString(itemData.createdAt ?: 0)

                containerView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent =
                            Intent(this@BrowsingHistoryActivity, FriendHomeIndexActivity::class.java)
                        // The entry's lollipopNum is sent under the key user_id for the profile
                        // screen to read.
                        intent.putExtra("user_id", itemData.lollipopNum)
                        startActivity(intent)
                    }
                })
            }
        }

        mBrowsingHistoryRecyclerView.layoutManager = CustomLinearLayoutManager(this)
        mBrowsingHistoryRecyclerView.adapter = mAdapter
        mBrowsingHistoryRecyclerView.addItemDecoration(RVItemDividerDecoration(this))
        initListener()
    }

    /**
     * 设置监听
     */
    private fun initListener() {
        //刷新
        mBrowsingHistorySmartRefreshLayout.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request so the call fetches the next page; doOnError
                // undoes this if the request fails.
                mPageIndex++ //自增
                getBrowsingData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = 1 //设置为第一页
                getBrowsingData(true)
            }
        })
    }

    /**
     * 获取浏览记录
     *
     * @param isRefresh Boolean
     */
    private fun getBrowsingData(isRefresh: Boolean) {
        MyMethods.getInstance().getBrowsingHistoryData(mPageIndex,
            PAGE_LIMIT,
            object : BaseObserver<BrowsingHistoryData>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    finishLoading()
                    // Rolls back a failed load-more so the next pull retries the same page: if
                    // page 3 fails, the index returns to 2 and the next load-more asks for 3
                    // again. A refresh, already at page 1, is left unchanged.
                    if (mPageIndex > 1) {
                        mPageIndex--
                    }
                }

                override fun doOnNext(t: BrowsingHistoryData) {
                    if (isRefresh) {
                        // Refresh results replace the whole list, while load-more results go
                        // through applyNewData.
                        mAdapter.setNewData(t.data)
                    } else {
                        mAdapter.applyNewData(t.data)
                    }
                    //设置是否能加载更多
                    mBrowsingHistorySmartRefreshLayout.setEnableLoadMore(t.isNextPage ?: 0 == 1)
                    finishLoading()
                }
            })
    }

    /**
     * 完成刷新
     */
    public fun finishLoading() {
        mBrowsingHistorySmartRefreshLayout.finishRefresh()
        mBrowsingHistorySmartRefreshLayout.finishLoadMore()
        closeProgress()
    }

}
