/*
 * Shows a paged list of items for one topic whose title and id arrive in the launching intent, in
 * a layout that both pulls to refresh and loads more at the bottom. initView reads the intent,
 * attaches the adapter and registers the refresh/load-more listener; initData then puts the title
 * in the toolbar, shows progress and requests page 1. Every request goes through
 * getTopicOfConversationData: a refresh result replaces the adapter's data, while a load-more
 * result goes to setTopicOfConversationData. currentPage is the shared paging state: onLoadMore
 * advances it before asking, a failed load-more rolls it back, and a refresh or new intent resets
 * it to 1.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.bun.miitmdid.core.JLibrary
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicConversationData
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.dynamic.adapter.TopicOfConversationAdapter
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_topic_of_conversation.*

/**
 * 话题-会话
 */
class TopicOfConversationActivity : BaseActivity() {

    // Shown wrapped in '#' in the toolbar; empty when the intent carries no title.
    private var mTopicConversationTitle: String = ""
    // Falls back to 0 when the intent has no id, and is sent as the topic id in every request.
    private var mTopicConversationId: Int = 0

    lateinit var adapter: TopicOfConversationAdapter

    // Page last asked for by load-more; starting at 1 means the first load-more asks for page 2.
    var currentPage = 1

    companion object {
        const val TOPIC_CONVERSATION_TITLE = "topic_conversation_title"
        const val TOPIC_CONVERSATION_ID = "topic_conversation_id"
    }

    // Runs on both success and error, so neither the refresh nor the load-more indicator keeps
    // spinning, and the progress shown in initData is closed.
    fun finishLoading() {
        mTopicConversationRefreshLayout.finishRefresh()
        mTopicConversationRefreshLayout.finishLoadMore()
        closeProgress()
    }

    private fun getTopicOfConversationData(isRefresh: Boolean) {
        // Requests pages of 10 items: a refresh page 1, a load-more currentPage, which onLoadMore
        // advances before this call.
        DynamicMethods.getInstance().getTopicInforList(mTopicConversationId,if (isRefresh) 1 else currentPage,10,object : BaseObserver<TopicConversationData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "e:${e.message}")
                finishLoading()
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. Page 1 is never decremented below 1. A failed refresh keeps the
                // pages shown and their count.
                if (!isRefresh && currentPage > 1) currentPage--
            }

            override fun doOnNext(t: TopicConversationData) {
                val data = t.data.topicList
                // A refresh restarts paging: after pages 1 to 3 were loaded, a pull to refresh
                // sets this back to 1, so the next load-more asks for page 2.
                if (isRefresh) currentPage = 1
                if (isRefresh)
                    adapter.setTopicOfConversationRefreshData(data)
                else
                    adapter.setTopicOfConversationData(data)
                // Redraws the whole list after either setter.
                adapter.notifyDataSetChanged()
                finishLoading()
            }
        })

    }

    private fun handleIntent(intent: Intent) {
        // getStringExtra can return null; the empty fallback keeps the field non-null.
        mTopicConversationTitle = intent.getStringExtra(TOPIC_CONVERSATION_TITLE) ?: ""
        mTopicConversationId = intent.getIntExtra(TOPIC_CONVERSATION_ID, 0)
    }

    private fun initRecycleViewListener() {
        mTopicConversationRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage++
                getTopicOfConversationData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getTopicOfConversationData(true)
            }
        })
    }

    override fun initData() {
        setMiddleToolBar(false, "#${mTopicConversationTitle}#")
        showProgress()
        getTopicOfConversationData(true)
    }

    override fun initView() {
        showOrHideToolBar(show = false)
        // 处理intent
        handleIntent(intent)
        // 初始化rv
        TopicConversation_recycleview.layoutManager = LinearLayoutManager(JLibrary.context)
        // The response callbacks use this lateinit adapter, so it must be set before any request
        // completes.
        adapter = TopicOfConversationAdapter(this)
        TopicConversation_recycleview.adapter = adapter
        initRecycleViewListener()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // 处理intent
            handleIntent(intent)
            // A new topic starts again from page 1; initData reloads it, and the refresh result
            // replaces the previous topic's rows.
            currentPage = 1
            initData()
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_topic_of_conversation
}
