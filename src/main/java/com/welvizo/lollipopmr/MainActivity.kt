/*
 * Shows four tab fragments in one container, and switchTab is the path for every tab change: a tab
 * click, the home selection in initData, and a ClickDynamicEven event that goes through
 * performClick. mCurrentFragment is the only state carried from one switch to the next. The screen
 * also receives a payment result, whose order it checks with the server, and an unread message
 * count, shown on the message tab. QQ activity results are passed on to the Tencent SDK.
 */
package com.welvizo.lollipopmr

import android.content.Intent
import android.view.View
import com.tencent.tauth.Tencent
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.entity.ClickDynamicEven
import com.welvizo.lollipopmr.acommon.entity.MessageUnReadCount
import com.welvizo.lollipopmr.acommon.entity.PayResultData
import com.welvizo.lollipopmr.acommon.entity.home.CheckVipOrderData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.dynamic.activity.PushDynamicActivity
import com.welvizo.lollipopmr.dynamic.fragment.DynamicFragment
import com.welvizo.lollipopmr.home.fragment.HomeFragment
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.welvizo.lollipopmr.message.fragment.MessageFragment
import com.welvizo.lollipopmr.my.fragment.MyFragment
import com.welvizo.lollipopmr.my.netApi.MyMethods
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：首页、动态、消息、我的四个tab，切换时隐藏和显示fragment
 */
class MainActivity : BaseActivity() {
    /**
     * Null until the first switch; after that, the fragment now shown, which the next switch
     * hides.
     */
    private var mCurrentFragment: BaseFragment? = null
    /**
     * Each fragment is made once with the activity, added on its first selection and later only
     * hidden and shown again.
     */
    private val mHomeFragment = HomeFragment()
    private val mDynamicFragment = DynamicFragment()
    private val mMessageFragment = MessageFragment()
    private val mMyFragment = MyFragment()

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isRegisterEvent(): Boolean = true

    override fun initView() {
        mMainTabHome.setOnClickListener { switchTab(it, mHomeFragment) }
        mMainTabDynamic.setOnClickListener { switchTab(it, mDynamicFragment) }
        mMainTabMessage.setOnClickListener { switchTab(it, mMessageFragment) }
        mMainTabMy.setOnClickListener { switchTab(it, mMyFragment) }
        mMainPushDynamic.setOnClickListener { startActivity(Intent(this, PushDynamicActivity::class.java)) }
    }

    override fun initData() {
        // Going through performClick runs the home tab's listener, so the first screen is set up
        // by switchTab like any later tab change.
        mMainTabHome.performClick()
    }

    fun performClickDynamicTab() {
        mMainTabDynamic.performClick()
    }

    //隐藏当前的Fragment并显示新的Fragment
    private fun switchTab(tab: View, current: BaseFragment) {
        // Selection is set before the early return, so tapping the tab already shown still leaves
        // only that tab selected.
        for (view in listOf(mMainTabHome, mMainTabDynamic, mMainTabMessage, mMainTabMy)) {
            view.isSelected = view == tab
        }
        // Tapping the tab already shown changes nothing, and no transaction is started once the
        // activity is finishing.
        if (mCurrentFragment == current || isFinishing)
            return
        val transaction = supportFragmentManager.beginTransaction()
        mCurrentFragment?.let { transaction.hide(it) }
        if (current.isAdded)
            // commitAllowingStateLoss goes through even after the state is saved, when commit
            // would throw; such a change may then be lost if the activity is restored.
            transaction.show(current).commitAllowingStateLoss()
        else transaction.add(R.id.mMainFrameLayout, current).commitAllowingStateLoss()
        // Runs the transaction now, so the fragment is added or shown before it becomes
        // mCurrentFragment and before a later switch tests isAdded.
        supportFragmentManager.executePendingTransactions()
        mCurrentFragment = current
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickDynamicEvent(event: ClickDynamicEven) {
        performClickDynamicTab()
    }

    /**
     * After a VIP payment the order is checked with the server; a paid one refreshes the user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayResultEvent(event: PayResultData) {
        // A result without an order number is ignored.
        val payOrderNo = event.payOrderNo ?: return
        HomeMethods.instance.checkVipOrderPayStatus(payOrderNo, object : BaseObserver<CheckVipOrderData>(mDisposables) {
            override fun doOnNext(t: CheckVipOrderData) {
                // Only status 1 counts as paid; any other status leaves the user data as it is.
                if (t.payStatus == 1) {
                    MyMethods.instance.upDateUserInfoData()
                }
            }

            // A failed check is dropped without refreshing the user.
            override fun doOnError(e: Throwable) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageUnReadCountEvent(event: MessageUnReadCount) {
        mMainTabMessageCount.visibility = if (event.messageCount > 0) View.VISIBLE else View.GONE
        // For example, 5 shows "5" and 120 shows "99+"; a count of zero or less hides the badge.
        mMainTabMessageCount.text = if (event.messageCount < 100) event.messageCount.toString() else "99+"
    }

    /**
     * QQ's answer to a share started from a tab comes back here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }
}
