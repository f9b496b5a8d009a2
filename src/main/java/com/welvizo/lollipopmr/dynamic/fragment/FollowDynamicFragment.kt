/*
 * Shows a paged list of followed items with pull-to-refresh and load-more. The first load and each
 * refresh fetch page 1 and replace the list, while load-more raises currentPage first and then
 * fetches that page. Each success or failure ends in finishLoading, which stops both spinners and
 * the progress view. A scroll listener reports each item as it is shown, with its lollipopNum and
 * userPublishId, under this page's code.
 */
package com.welvizo.lollipopmr.dynamic.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.LazzyBaseFragment
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.view.RecyclerViewItemShowListener
import com.welvizo.lollipopmr.dynamic.adapter.HotAndFollowAdapter
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_follow_layout.*

class FollowDynamicFragment : LazzyBaseFragment() {

    companion object {
        fun getNewInstance(): FollowDynamicFragment {
            return FollowDynamicFragment()
        }
    }

    override fun pageCode(): String = "mr4"

    // Set in initView. The network observer and the show listener both read it, so initView has to
    // run before either of them fires.
    lateinit var adapter: HotAndFollowAdapter
    // Holds the last page requested. For example, after pages 1 and 2 it is 2, and the next
    // load-more asks for 3. Only a successful refresh puts it back to 1.
    var currentPage = 1

    private val itemShowListener = RecyclerViewItemShowListener(object : RecyclerViewItemShowListener.OnItemShownListener {
        override fun onItemShown(position: Int) {
            adapter.getItemData(position)?.apply {
                val jsonObject = JsonObject()
                jsonObject.addProperty("lollipopNum", lollipopNum)
                jsonObject.addProperty("userPublishId", userPublishId)
                StatUtil.getInstance().onShow(pageCode(), "mr401", "mr40101", ext = jsonObject)
            }
        }
    })


    override fun loadData() {
        showProgress()
        getFollowDatas(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_layout
    }

    override fun initView() {
        val layoutManager = LinearLayoutManager(context)
        follow_recycleview.layoutManager = layoutManager
        // The cast needs the host to be a MainActivity, and any other host throws
        // ClassCastException here.
        adapter = HotAndFollowAdapter(activity as MainActivity)
        follow_recycleview.adapter = adapter
        initRecycleviewListener()
    }

    private fun getFollowDatas(isRefresh: Boolean) {
        // Pages are 10 items each, and a refresh always asks for page 1 whatever currentPage
        // holds.
        DynamicMethods.getInstance().getFollowList(if (isRefresh) 1 else currentPage, 10, object : BaseObserver<DynamicHotListData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "e:${e.message}")
                finishLoading()
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again. For example, if page 3 fails, it goes back to 2. A failed refresh
                // keeps the pages shown and their count.
                if (!isRefresh && currentPage > 1) {
                    currentPage--
                }
            }

            override fun doOnNext(t: DynamicHotListData) {
                LogE(msg = "----------->:${t.data.size}")
                // A refresh result goes through the refresh setter, and load-more pages go through
                // setHotAndFollowData. Both are followed by a full notifyDataSetChanged.
                if (isRefresh) {
                    currentPage = 1
                    adapter.setHotAndFollowRefreshData(t.data)
                } else {
                    adapter.setHotAndFollowData(t.data)
                }

                adapter.notifyDataSetChanged()
                finishLoading()
            }

        })
    }


    private fun initRecycleviewListener() {
        mFollowSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Increments before the request because getFollowDatas(false) reads currentPage as
                // the page to fetch.
                currentPage++
                getFollowDatas(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh asks for the first page (the count restarts once it arrives) and clears
                // the shown-item tracking, so items are reported again after reload.
                itemShowListener.reset(follow_recycleview)
                getFollowDatas(true)
            }
        })

        // This is the same listener instance that onRefresh resets, and it is attached after the
        // refresh listener.
        follow_recycleview.addOnScrollListener(itemShowListener)
    }

    // Stops both the refresh and load-more indicators whichever one was running, so one helper
    // closes the first load, a refresh and a load-more.
    fun finishLoading() {
        mFollowSmartRefreshLayout.finishRefresh()
        mFollowSmartRefreshLayout.finishLoadMore()
        closeProgress()
    }


}
