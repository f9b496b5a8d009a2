/*
 * Searches the user's friends and recent one-to-one chats for nicknames that contain the search
 * key, and lists the matches in two sections. refreshSearchData shows progress and requests the
 * friend list. Its callback hands the friends, or null on failure, to getFriendListComplete, which
 * adds the conversation list and calls doProcessingData. That method filters on the app thread
 * pool into a fresh list, friends first and then non-friend chats, and marks the first and last
 * row of each section. The list is then posted to the adapter on the UI thread, where bindData
 * uses those marks for headings and dividers, and progress is closed.
 */
package com.welvizo.lollipopmr.message.fragment

import android.content.Intent
import android.view.View
import cn.jpush.im.android.api.ContactManager
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.DownloadAvatarCallback
import cn.jpush.im.android.api.callback.GetUserInfoListCallback
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.message.MessageSearchResultData
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.home.activity.HomeLikeMeActivity
import com.welvizo.lollipopmr.message.activity.ChatActivity
import kotlinx.android.synthetic.main.fragment_message_search.*
import kotlinx.android.synthetic.main.item_search_friend_likes.view.*
import java.io.File

class MessageSearchResultFragment(searchKey: String): BaseSearchResultFragment(searchKey) {

    private val mMessageSearchResultDatas = mutableListOf<MessageSearchResultData>()
    /**
     * Created in initView and read by refreshSearchData, so calling setSearchKeyData before
     * initView throws UninitializedPropertyAccessException.
     */
    private lateinit var mMessageResultAdapter: SimpleBaseAdapter<MessageSearchResultData>

    /**
     * Pairs the friend result with the current conversation list; when JMessageClient returns no
     * conversation list, matching goes on over friends alone.
     */
    private fun getFriendListComplete(list: List<UserInfo>?) {
        if (JMessageClient.getConversationList() != null) {
            val recentChat = JMessageClient.getConversationList()
            if (recentChat != null) {
                doProcessingData(list, recentChat)
            }
        } else {
            doProcessingData(list, null)
        }
    }

    private fun doProcessingData(friendList: List<UserInfo>?,
                                 recentChatList: List<Conversation>?) {
        // Filtering runs off the UI thread on the shared pool; when the pool is null, the block
        // never runs.
        App.app.threadPool?.execute(object : Runnable {
            override fun run() {
                // Each search fills a list of its own, handed to the adapter on the UI thread, so
                // a search started meanwhile neither mixes its rows in nor changes it under a render.
                val mMessageSearchResultDatas = mutableListOf<MessageSearchResultData>()
                friendList?.apply {
                    for (userInfo in this) {
                        val userName = userInfo.nickname
                        // The match is a case-sensitive substring test on the nickname; a null key
                        // becomes empty, and contains("") is true, so every friend matches.
                        if (userName.contains(mSearchKey ?: "")) {
                            mMessageSearchResultDatas.add(MessageSearchResultData(userInfo, false, false, true))
                        }
                    }
                }

                // Flags the section edges for bindData: with one match, the same row is both top
                // and bottom, so a single friend gets a heading and also closes its section.
                if (mMessageSearchResultDatas.isNotEmpty()) {
                    mMessageSearchResultDatas[0].isTop = true
                    mMessageSearchResultDatas[mMessageSearchResultDatas.size - 1].isBottom = true
                }

                // Recent chats that are not friends are appended after the friend section
                val friendDataSize = mMessageSearchResultDatas.size

                // Only one-to-one conversations count, because targets that are not UserInfo are
                // skipped; friends are left out since the friend section already lists them.
                recentChatList?.apply {
                    for (conv in this) {
                        val userInfo = conv.targetInfo as? UserInfo
                        if (userInfo != null) {
                            val userName = userInfo.nickname
                            if (userName.contains(mSearchKey ?: "") && !userInfo.isFriend) {
                                mMessageSearchResultDatas.add(MessageSearchResultData(userInfo, false, false, false))
                            }
                        }
                    }
                }

                // The size check keeps the friend rows' flags when no chat matched; with 2 friends
                // and 3 chats, index 2 becomes top and index 4 becomes bottom.
                if (mMessageSearchResultDatas.isNotEmpty() && mMessageSearchResultDatas.size > friendDataSize) {
                    mMessageSearchResultDatas[friendDataSize].isTop = true
                    mMessageSearchResultDatas[mMessageSearchResultDatas.size - 1].isBottom = true
                }

                // A detached fragment has no activity, so the result is dropped.
                activity?.apply {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            mMessageResultAdapter.setNewData(mMessageSearchResultDatas)
                            closeProgress()
                        }
                    })
                }

            }
        })

        // Without a pool nothing will post back, so the progress opened in refreshSearchData is
        // closed here.
        if (App.app.threadPool == null) {
            closeProgress()
        }
    }

    override fun initView() {
        mMessageSearchResultRecyclerView.layoutManager = CustomLinearLayoutManager(activity!!)
        mMessageResultAdapter = object : SimpleBaseAdapter<MessageSearchResultData>(activity!!, R.layout.item_search_friend_likes) {
            override fun bindData(containerView: View, i: Int, itemData: MessageSearchResultData) {
                // Only the first row of a section shows the heading; the friend heading also shows
                // the link into the friend tab of HomeLikeMeActivity.
                if (itemData.isTop) {
                    containerView.mItemSearchFriendLikeTitle.visibility = View.VISIBLE
                    if (itemData.isFriend) {
                        containerView.mItemSearchFriendLikeTitle.text = "联系人"
                        containerView.mItemSearchFriendLikeClearHistory.visibility = View.VISIBLE
                    } else {
                        containerView.mItemSearchFriendLikeTitle.text = "最近聊天"
                        containerView.mItemSearchFriendLikeClearHistory.visibility = View.GONE
                    }
                } else {
                    containerView.mItemSearchFriendLikeTitle.visibility = View.GONE
                    containerView.mItemSearchFriendLikeClearHistory.visibility = View.GONE
                }

                itemData.userInfo.getAvatarFileAsync(object : DownloadAvatarCallback() {
                    override fun gotResult(responseCode: Int, responseMessage: String?, avatarFile: File?) {
                        // The avatar may arrive after the user has left the screen.
                        activity?.let { setImageCircle(containerView.mItemSearchFriendLikeAvatar, it, avatarFile) }
                    }
                })

                containerView.mItemSearchFriendLikeName.text = itemData.userInfo.nickname

                // The divider appears only under the last recent-chat row.
                if (!itemData.isFriend && itemData.isBottom) {
                    containerView.mItemSearchFriendLikeDivider.visibility = View.VISIBLE
                } else {
                    containerView.mItemSearchFriendLikeDivider.visibility = View.GONE
                }

                // Every row opens ChatActivity and passes the user's account name, not the
                // nickname, as target_user_id.
                containerView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(activity!!, ChatActivity::class.java)
                        intent.putExtra("target_user_id", itemData.userInfo.userName)
                        startActivity(intent)
                    }
                })

                containerView.mItemSearchFriendLikeClearHistory.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(activity!!, HomeLikeMeActivity::class.java)
                        intent.putExtra(HomeLikeMeActivity.DEFAULT_OPEN_INSTANCE, HomeLikeMeActivity.OPEN_FRIEND)
                        startActivity(intent)
                    }
                })
            }
        }

        mMessageSearchResultRecyclerView.adapter = mMessageResultAdapter

        refreshSearchData()
    }

    /**
     * Called by initView with the constructor key and by setSearchKeyData with each new key.
     */
    override fun refreshSearchData() {
        mMessageSearchResultDatas.clear()
        mMessageResultAdapter.notifyDataSetChanged()

        showProgress()
        ContactManager.getFriendList(object : GetUserInfoListCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?, userInfoList: MutableList<UserInfo>?) {
                // Code 0 marks success; any other code becomes a null friend list, so recent chats
                // are still searched.
                if (responseCode == 0) {
                    getFriendListComplete(userInfoList)
                } else {
                    getFriendListComplete(null)
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_message_search
}
