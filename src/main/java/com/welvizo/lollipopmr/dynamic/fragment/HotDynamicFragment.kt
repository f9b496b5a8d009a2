/*
 * Shows a paged feed of hot items that refreshes from page 1 and appends later pages on load-more.
 * The first lazy load and each refresh request page 1 and swap in the result, while load-more
 * raises currentPage and then requests it. Success and failure both end in finishLoading, and a
 * scroll listener sends a show event for each item as it appears.
 */
package com.welvizo.lollipopmr.dynamic.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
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
import kotlinx.android.synthetic.main.fragment_hot_layout.*

class HotDynamicFragment : LazzyBaseFragment() {

    companion object {
        fun getNewInstance(): HotDynamicFragment {
            return HotDynamicFragment()
        }
    }


    // Created in initView and read by both the observer and the show listener, so neither may fire
    // before initView has run.
    lateinit var adapter: HotAndFollowAdapter
    // Holds the last page asked for. After pages 1 to 3 it is 3, and the next load-more asks for
    // 4.
    var currentPage = 1
    private val itemShowListener = RecyclerViewItemShowListener(object : RecyclerViewItemShowListener.OnItemShownListener {
        override fun onItemShown(position: Int) {
            // Positions the adapter has no data for are skipped, so no event is sent for them.
            adapter.getItemData(position)?.apply {
                val jsonObject = JsonObject()
                jsonObject.addProperty("lollipopNum", lollipopNum)
                jsonObject.addProperty("userPublishId", userPublishId)
                StatUtil.getInstance().onShow(pageCode(), "mr301", "mr30101", ext = jsonObject)
            }
        }
    })

    override fun pageCode(): String = "mr3"

    override fun loadData() {
        showProgress()
        getHotDatas(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_hot_layout
    }

    override fun initView() {
        val layoutManager = LinearLayoutManager(context)
        hot_recycleview.layoutManager = layoutManager
        // activity!! throws if the fragment is not attached when initView runs.
        adapter = HotAndFollowAdapter(activity!!)
        hot_recycleview.adapter = adapter
        initRecycleViewListener()
    }

    private fun getHotDatas(isRefresh: Boolean) {
        // Ten items per page, and a refresh ignores currentPage and asks for page 1.
        DynamicMethods.getInstance().getHotList(if (isRefresh) 1 else currentPage, 10, object : BaseObserver<DynamicHotListData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "e:${e.message}")
                finishLoading()
                // Undoes the increment made in onLoadMore, so a failed page is asked for again on
                // the next load-more. For example, page 4 fails and goes back to 3. The guard
                // keeps it from dropping below 1. A failed refresh keeps the pages shown and
                // their count.
                if (!isRefresh && currentPage > 1) {
                    currentPage--
                }
            }

            override fun doOnNext(t: DynamicHotListData) {
                LogE(msg = "----------->:${t.data.size}")
                // Refresh results replace the list through the refresh setter, while load-more
                // pages go to setHotAndFollowData.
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


    private fun initRecycleViewListener() {
        mHotSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the call because getHotDatas(false) fetches currentPage, so from 3
                // it asks for 4.
                currentPage++
                getHotDatas(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh asks for page 1 (the count restarts once it arrives) and resets the
                // shown-item tracking so items are reported again.
                itemShowListener.reset(hot_recycleview)
                getHotDatas(true)
            }
        })
        // The same listener instance that onRefresh resets.
        hot_recycleview.addOnScrollListener(itemShowListener)
    }

    // Closes both the refresh and load-more states plus the progress view, whichever of them
    // started the request.
    fun finishLoading() {
        mHotSmartRefreshLayout.finishRefresh()
        mHotSmartRefreshLayout.finishLoadMore()
        closeProgress()
    }

}
