/*
 * Shows the system message list as pages of PAGE_SIZE items, with pull-to-refresh and load-more.
 * initView sets up the list, the adapter and the refresh listener, and initData then loads page 1
 * behind a progress dialog. Each load replaces the list on refresh or adds to it on load-more, and
 * then sends the loaded messages back to the server as read. currentPage is raised before a
 * load-more request and lowered again if that request fails, so it only moves forward when a page
 * actually arrives.
 */
package com.welvizo.lollipopmr.message.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.message.SystemMessageListData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.message.adapter.SystemNewsAdapter
import com.welvizo.lollipopmr.message.netApi.MessageMethods
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_system_news.*

/**
 * 系统消息页面
 */
class SystemNewsActivity : BaseActivity() {

    // Assigned in initView; doOnNext uses it, so it must exist before any load result arrives.
    lateinit var adapter : SystemNewsAdapter

    //当前的页数
    private var currentPage = 1


    override fun getLayoutId() = R.layout.activity_system_news

    // Ends both the refresh and the load-more animation and closes the progress dialog, whichever
    // of them started the request, so one call covers success and failure.
    fun finishLoading(){
        mSystemSmartRefreshLayout.finishRefresh()
        mSystemSmartRefreshLayout.finishLoadMore()
        closeProgress()
    }


    private fun getSystemNewsData(isRefresh : Boolean){
        // A refresh always asks for page 1; a load-more asks for currentPage, which onLoadMore has
        // already raised.
        MessageMethods.getInstance().getSystemMessageListData(if (isRefresh) 1 else currentPage, PAGE_SIZE,object :
            BaseObserver<SystemMessageListData>(mDisposables){
            override fun doOnNext(t: SystemMessageListData) {
                if(isRefresh){
                    currentPage = 1 // 从第一页重新开始加载
                    adapter.setSystemNewsDataRefreshData(t.data)
                } else {
                    adapter.setSystemNewsData(t.data)
                }
                adapter.notifyDataSetChanged()
                // The loaded messages are sent as JSON to be marked read; the result is ignored,
                // and finishLoading does not wait for it.
                MessageMethods.getInstance().setSystemMessageHaveRead(Gson().toJson(t.data),
                    object : BaseObserver<ResponseStatusData>(mDisposables) {
                        override fun doOnNext(t: ResponseStatusData) {
                        }
                        override fun doOnError(e: Throwable) {
                        }
                    }
                )
                finishLoading()
            }

            override fun doOnError(e: Throwable) {
                // Undoes the increment from onLoadMore, e.g. page 3 loaded, load-more raises it to
                // 4, the request fails, and it goes back to 3 so the next try asks for 4 again. A
                // failed refresh leaves currentPage unchanged.
                if (!isRefresh && currentPage > 1) {
                    currentPage-- // 加载失败的时候页数不增加了
                }
                finishLoading()
            }
        })
    }

    private fun initRecycleViewListener() {
        mSystemSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新数据
                getSystemNewsData(true) // 去加载数据
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request is sent, because getSystemNewsData reads currentPage
                // for non-refresh loads.
                currentPage++ // 页码累加
                getSystemNewsData(false)
            }
        })
    }

    override fun initData() {
        showProgress()
        getSystemNewsData(true)
    }

    override fun initView() {
        showOrHideToolBar(showRight = false)
        setLeftToolBar(false)
        setMiddleToolBar(false, "消息")

        val linearLayoutManager = LinearLayoutManager(this)
        system_new_recycleview.layoutManager = linearLayoutManager
        this.adapter = SystemNewsAdapter(this)
        system_new_recycleview.adapter = adapter
        initRecycleViewListener()
    }

    override fun leftClick() {
        finish()
    }

    companion object{
        const val PAGE_SIZE = 10 // 10个item 为一页
    }


}
