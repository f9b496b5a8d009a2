/*
 * The message tab: three header rows (comments, likes, system news) filled from one server call,
 * shown above the IM conversation list. Whenever the fragment resumes or is shown again, refresh
 * reloads both. An incoming IM MessageEvent reloads only the conversations. Every conversation
 * reload also posts the unread total on EventBus.
 */
package com.welvizo.lollipopmr.message.fragment

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.entity.MessageUnReadCount
import com.welvizo.lollipopmr.acommon.entity.message.MessageTopCustomDataBean
import com.welvizo.lollipopmr.acommon.entity.message.MessageTopData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.home.activity.HomeLikeMeActivity
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.welvizo.lollipopmr.message.activity.CommendAndRemindMeActivity
import com.welvizo.lollipopmr.message.activity.SystemNewsActivity
import com.welvizo.lollipopmr.message.adapter.MessageListAdapter
import com.welvizo.lollipopmr.message.netApi.MessageMethods
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 消息tab：评论、喜欢我的、系统消息，以及聊天会话列表
 */
class MessageFragment : BaseFragment() {
    /**
     * One adapter serves the fragment's whole life; loadConversations replaces its data rather
     * than making a new adapter.
     */
    private val mAdapter = MessageListAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun pageCode(): String = "mr5"

    override fun isRegisterEvent(): Boolean = true

    override fun initView() {
        mMessageRecyclerView.layoutManager = LinearLayoutManager(activity)
        mMessageRecyclerView.adapter = mAdapter
        mAdapter.onItemClickListener = object : MessageListAdapter.OnItemClickListener {
            override fun onItemClick(item: Any) {
                // Only Conversation items open a chat, and the conversation's targetId is passed
                // as the chat's target user id. Any other item type is ignored.
                if (item is Conversation) {
                    startActivity(Intent(activity, ChatActivity::class.java).putExtra(ChatActivity.TARGET_USER_ID, item.targetId))
                }
            }

            override fun onItemLongClick(item: Any) {
            }
        }
        mMessageTopComment.setOnClickListener { startActivity(Intent(activity, CommendAndRemindMeActivity::class.java)) }
        mMessageTopLike.setOnClickListener {
            // The extra asks the likes screen to open on its OPEN_LIKES section.
            startActivity(Intent(activity, HomeLikeMeActivity::class.java).putExtra(HomeLikeMeActivity.DEFAULT_OPEN_INSTANCE, HomeLikeMeActivity.OPEN_LIKES))
        }
        mMessageTopSystem.setOnClickListener { startActivity(Intent(activity, SystemNewsActivity::class.java)) }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Needed because switching fragments with hide and show does not call onResume, so the lists
     * would otherwise go stale.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refresh()
    }

    private fun refresh() {
        loadConversations()
        // If this request fails, the header rows keep their previous text, because doOnError does
        // nothing.
        MessageMethods.instance.getMessageTopData(object : BaseObserver<MessageTopData>(mDisposables) {
            override fun doOnNext(t: MessageTopData) {
                showTopItem(mMessageTopComment, t.commentInfo)
                showTopItem(mMessageTopLike, t.enjoyInfo)
                showTopItem(mMessageTopSystem, t.messageInfo)
            }

            override fun doOnError(e: Throwable) {
            }
        })
    }

    private fun showTopItem(view: TextView, info: MessageTopCustomDataBean?) {
        // A missing section leaves its row unchanged.
        info ?: return
        // The count appears in full-width brackets only when it is positive. For example, name
        // "Likes", count 3 and content "x" give "Likes（3）  x"; with count 0 the row reads "Likes
        // x".
        view.text = if (info.count > 0) "${info.name}（${info.count}）  ${info.content}" else "${info.name}  ${info.content}"
    }

    /**
     * The IM service's conversations; their unread total goes to the tab's badge.
     */
    private fun loadConversations() {
        // A null list from the IM client counts as empty: the adapter is cleared and an unread
        // total of 0 is posted.
        val conversations = JMessageClient.getConversationList() ?: listOf()
        mAdapter.setNewData(conversations)
        EventBus.getDefault().post(MessageUnReadCount(conversations.sumOf { it.unReadMsgCnt }))
    }

    /**
     * Delivered on the main thread because it updates the adapter; each IM message event reloads
     * the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent) {
        loadConversations()
    }
}
