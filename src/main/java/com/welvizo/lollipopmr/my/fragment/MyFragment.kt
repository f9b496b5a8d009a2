/*
 * Shows the user's own posts in a paged, pull-to-refresh list and lets each one be re-edited or
 * deleted. initView builds the adapter and wires the refresh layout, initData loads page 1, and
 * every fetch goes through getMyDynamic, whose callback fills the adapter and closes whichever
 * spinner is showing. mPageIndex is the state shared by the listener and the callbacks: load-more
 * advances it before the request and a failed request steps it back. Refresh also reloads user
 * info, whose success event, like the like-count fetch on resume, ends in a full adapter redraw.
 */
package com.welvizo.lollipopmr.my.fragment

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyAvatarList
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyLikeMeDetailData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.dynamic.activity.PushDynamicActivity
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.my.adapter.MyAdapter
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment() {

    /**
     * Page size sent as perPage with every request for the user's posts.
     */
    private val PAGE_COUNT: Int = 10
    /**
     * 1-based number of the page last requested; refresh resets it to 1.
     */
    var mPageIndex = 1

    override fun pageCode(): String {
        return "mr6"
    }

    /**
     * Ends both the refresh and the load-more animation because this one method closes every
     * request, whichever gesture started it.
     */
    private fun finishProgress() {
        closeProgress()
        requireView().findViewById<SmartRefreshLayout>(R.id.mMySmartRefreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.mMySmartRefreshLayout).finishLoadMore()
    }

    /**
     * isRefresh true replaces the adapter's list with the returned page and false appends it;
     * mPageIndex must already hold the wanted page.
     */
    private fun getMyDynamic(isRefresh: Boolean) {
        MyMethods.getInstance().getMyDynamicData(mPageIndex, PAGE_COUNT, object : BaseObserver<DynamicHotListData>(mDisposables){
            override fun doOnError(e: Throwable) {
                finishProgress()
                // Undoes the increment from onLoadMore so the next pull asks for the same page
                // again: a failure on page 3 leaves 2, and the retry requests 3. Page 1 is never
                // lowered.
                if (mPageIndex > 1) mPageIndex--
            }

            override fun doOnNext(t: DynamicHotListData) {
                if (isRefresh) {
                    mMyAdapter.setNewDatas(t.data)
                } else {
                    mMyAdapter.setApplyDatas(t.data)
                }

                finishProgress()
                // Load-more stays on only while the server marks isNextPage as 1; any other value
                // switches it off at the last page.
                requireView().findViewById<SmartRefreshLayout>(R.id.mMySmartRefreshLayout).setEnableLoadMore(t.isNextPage == 1)
            }
        })
    }

    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mMySmartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mPageIndex++
                getMyDynamic(false)
            }

            // Restarts at page 1 and also refetches user info; MyMethods posts UserInfoModifyEven
            // on success, which reaches userInfoModifyEven below.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageIndex = 1
                getMyDynamic(true)
                MyMethods.getInstance().upDateUserInfoData()
            }
        })
    }

    private fun refreshEnjoyLikeMeCount() {
        HomeMethods.getInstance().getEnjoyMeDetailData(object : BaseObserver<EnjoyLikeMeDetailData>(mDisposables) {

            override fun doOnNext(t: EnjoyLikeMeDetailData) {
                // Stores the like list and count in the Config singleton, then redraws the whole
                // list rather than a single row.
                Config.getInstance().userLikesAvatarBean = EnjoyAvatarList(t.friendLikeList, t.num)
                mMyAdapter.notifyDataSetChanged()
            }

            override fun doOnError(e: Throwable) {

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.my_layout
    }

    override fun initData() {
        showProgress()
        getMyDynamic(true)
    }

    override fun initView() {
        // Must run before any network callback arrives, since those callbacks use the lateinit
        // mMyAdapter.
        requireView().findViewById<RecyclerView>(R.id.mMyRecyclerView).layoutManager = CustomLinearLayoutManager(activity!!)
        // The adapter passes true to re-edit, handing the item to PushDynamicActivity under
        // "reedit_push_data", and false to delete it on the server.
        mMyAdapter = MyAdapter(activity!!) { isReedit, item ->
            if (isReedit) {
                val reEdit = Intent(activity!!, PushDynamicActivity::class.java)
                reEdit.putExtra("reedit_push_data", item)
                startActivity(reEdit)
            } else {
                showProgress()
                MyMethods.getInstance().deleteMyDynamic(item.userPublishId, object : BaseObserver<ResponseStatusData>(mDisposables) {

                    override fun doOnError(e: Throwable) {
                        closeProgress()
                    }

                    override fun doOnNext(t: ResponseStatusData) {
                        closeProgress()
                        // The row is removed only after the server answers, so a failed delete
                        // leaves the list as it was.
                        mMyAdapter.removeData(item)
                    }
                })
            }
        }
        requireView().findViewById<RecyclerView>(R.id.mMyRecyclerView).adapter = mMyAdapter
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the like count is fetched again each time the fragment comes
        // back to the foreground.
        refreshEnjoyLikeMeCount()
    }

    override fun isRegisterEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reEditDynamicEven(even: DynamicHotListItemData) {
        mMyAdapter.updateItemData(even)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userInfoModifyEven(even: UserInfoModifyEven) {
        mMyAdapter.notifyDataSetChanged()
    }

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mMyAdapter: MyAdapter

    companion object{
        const val TAG = "MyFragment"
    }
}
