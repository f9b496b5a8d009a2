/*
 * Shows one paginated list of users, either friends or likes depending on the type passed through
 * getNewInstance, in a pull-to-refresh RecyclerView. initData shows a progress indicator and
 * requests page 1. Pulling down or up then calls getLikeMeData, which replaces or extends the
 * adapter's data and reports the server's total count to the host's title callback. It re-enables
 * load-more only when the server says a next page exists. currentPage is the shared page cursor:
 * load-more advances it before the request and an error steps it back.
 */
package com.welvizo.lollipopmr.home.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.home.FriendLikeListItemData
import com.welvizo.lollipopmr.acommon.entity.home.FriendLikeListRespData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.RVItemDividerDecoration
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.welvizo.lollipopmr.home.activity.SearchFriendLikeActivity
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.message.activity.ChatActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragemnt_home_friend_list.*
import kotlinx.android.synthetic.main.item_friend_like_list.view.*

class FriendLikeListFragment : BaseFragment() {
    companion object {
        private const val INSTANCE_TYPE = "instance_type"
        const val TYPE_FRIENDS = 1
        const val TYPE_LIKES = 2
        /**
         * The type is stored in the arguments so onParseBundle can read it back, while the count
         * listener is set directly on the instance and never goes into the bundle.
         */
        fun getNewInstance(type: Int, onTitleCountListener: ((count: Int) -> Unit)): FriendLikeListFragment {
            val bundle = Bundle()
            bundle.putInt(INSTANCE_TYPE, type)
            val fragment = FriendLikeListFragment()
            fragment.setTitleCountListener(onTitleCountListener)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Overwritten by onParseBundle, which falls back to 0, matching neither type, if the argument
    // is missing.
    private var instanceType = TYPE_FRIENDS
    // Holds the page of the latest load-more request; a refresh asks for page 1 directly and
    // resets this to 1 only when it succeeds.
    private var currentPage = 1
    private lateinit var listAdapter: SimpleBaseAdapter<FriendLikeListItemData>
    // Receives listCount after each successful load so the host can show it, and must be assigned
    // before any response arrives.
    lateinit var onTitleCountListener: ((count: Int) -> Unit)
    // Stops both the refresh and the load-more animation because callers don't track which one is
    // running, and also hides the progress shown by initData.
    fun finishLoading() {
        mFriendLikeSmartRefreshLayout.finishRefresh()
        mFriendLikeSmartRefreshLayout.finishLoadMore()
        closeProgress()
    }

    private fun getLikeMeData(isRefresh: Boolean) {
        // The refresh flag picks page 1 instead of currentPage; the final flag passed to
        // getLikesMeList is true only for the friends list.
        HomeMethods.getInstance().getLikesMeList(if (isRefresh) 1 else currentPage, "", object : BaseObserver<FriendLikeListRespData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                finishLoading()
                //加载失败，页码回退 (a failed refresh keeps the pages shown and their count)
                if (!isRefresh && currentPage > 1) {
                    currentPage--
                }
            }

            override fun doOnNext(t: FriendLikeListRespData) {
                onTitleCountListener.invoke(t.listCount)
                // Example: a load-more from page 2 raises currentPage to 3 and hands page 3 to
                // applyNewData, whereas a refresh puts the list and the cursor back to page 1.
                if (isRefresh) {
                    currentPage = 1
                    listAdapter.setNewData(t.data)
                } else {
                    listAdapter.applyNewData(t.data)
                }
                if (instanceType == TYPE_LIKES) {
                    // In the likes list only, collects each item flagged with red dot value 2 into
                    // a comma-separated id list with a trailing comma, so ids 11 and 22 give
                    // "11,22,".
                    val sb = StringBuilder()
                    t.data.forEach {
                        if (it.isShowRedDot == 2) {
                            sb.append(it.lollipopNum).append(",")
                        }
                    }
                    // The read report's result and errors are ignored, and the adapter isn't
                    // updated, so the dots stay as loaded until the next fetch.
                    HomeMethods.getInstance().setEnjoyLikeMeHaveRead(sb.toString(), object : BaseObserver<Boolean>(mDisposables) {
                        override fun doOnError(e: Throwable) {
                        }

                        override fun doOnNext(t: Boolean) {
                        }
                    })
                }
                finishLoading()
                // Load-more stays disabled whenever isNextPage is anything other than 1.
                mFriendLikeSmartRefreshLayout.setEnableLoadMore(t.isNextPage == 1)
            }
        }, (instanceType == TYPE_FRIENDS))
    }

    private fun initListener() {
        mFriendLikeToolBar.setOnClickListener {
            startActivity(Intent(activity, SearchFriendLikeActivity::class.java).putExtra("search_type", instanceType))
        }
        mFriendLikeSmartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request so getLikeMeData(false) asks for the next page;
                // doOnError steps it back if that request fails.
                currentPage++
                getLikeMeData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getLikeMeData(true)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragemnt_home_friend_list
    }

    override fun onParseBundle(bundle: Bundle) {
        instanceType = bundle.getInt(INSTANCE_TYPE, 0)
        LogE(msg = "FriendLikeListFragment-->$instanceType")
    }

    override fun initView() {
        initListener()
        // initListener runs first, but its callbacks reach listAdapter only through a response, by
        // which time the adapter has been assigned here.
        listAdapter = object : SimpleBaseAdapter<FriendLikeListItemData>(activity!!, R.layout.item_friend_like_list) {
            @SuppressLint("SetTextI18n")
            override fun bindData(containerView: View, position: Int, itemData: FriendLikeListItemData) {
                containerView.mFriendLikeItemAvatar.setImageCircle(activity!!, itemData.avatar)
                // Value 2 is the same unread flag that getLikeMeData gathers for the read report.
                containerView.mFriendLikeItemDot.visibility = if (itemData.isShowRedDot == 2) View.VISIBLE else View.GONE
                containerView.mFriendLikeItemName.text = itemData.nickName ?: "有点酷"
                containerView.mFriendLikeItemDescription.text = itemData.signature
                containerView.mFriendLikeItemLabelAge.text = itemData.age.toString() + "岁"
                containerView.mFriendLikeItemLabelHeight.text = itemData.height
                containerView.mFriendLikeItemLabelIndustry.text = itemData.profession
                containerView.mFriendLikeItemTime.text = TimeUtil.getLastTimeString(itemData.createdAt)
                // The avatar has its own listener, so tapping it opens the profile while the rest
                // of the row opens chat; both pass lollipopNum as the user id.
                containerView.setOnClickListener {
                    startActivity(Intent(activity!!, ChatActivity::class.java).putExtra("target_user_id", itemData.lollipopNum))
                }
                containerView.mFriendLikeItemAvatar.setOnClickListener {
                    startActivity(Intent(activity!!, FriendHomeIndexActivity::class.java).putExtra("user_id", itemData.lollipopNum))
                }
            }

        }
        mFriendLikeRecyclerView.layoutManager = CustomLinearLayoutManager(activity)
        mFriendLikeRecyclerView.addItemDecoration(RVItemDividerDecoration(activity!!))
        mFriendLikeRecyclerView.adapter = listAdapter
    }

    override fun initData() {
        // The progress shown here is hidden by finishLoading on both success and error.
        showProgress()
        getLikeMeData(true)
    }

    fun setTitleCountListener(onTitleCountListener: ((count: Int) -> Unit)) {
        this.onTitleCountListener = onTitleCountListener
    }

}
