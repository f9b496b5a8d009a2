/*
 * Hosts two tabs of one screen, each backed by a FriendLikeListFragment of a different type, in
 * one shared container. initView wires the click listeners before initData simulates a click on
 * the tab chosen by the intent extra, so the listeners must exist before that click. Each tab
 * click styles both titles, swaps the indicator dots, creates its fragment the first time only,
 * and hands it to switchFragment. switchFragment hides the fragment held in mCurrentFragment and
 * shows or adds the new one. The fragments' callbacks store a value on the tab's tag and refresh
 * the title text.
 */
package com.welvizo.lollipopmr.home.activity

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.base.BaseFragment
import com.welvizo.lollipopmr.acommon.dialog.LikesUnPayDialog
import com.welvizo.lollipopmr.home.fragment.FriendLikeListFragment

/***
 * 好友和喜欢我
 * */
class HomeLikeMeActivity : BaseActivity() {
    /**
     * Fragment now shown in the container; it is null until the first switch and is updated only
     * by switchFragment.
     */
    private var mCurrentFragment: BaseFragment? = null
    private var friendListFragment: FriendLikeListFragment? = null
    private var likesListFragment: FriendLikeListFragment? = null

    companion object {
        const val DEFAULT_OPEN_INSTANCE = "default_open_instance"
        const val OPEN_FRIEND = 0
        const val OPEN_LIKES = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home_like_me
    }

    override fun initView() {
        initListener()
    }

    override fun initData() {
        // A missing extra defaults to the friends tab; any value other than 0 or 1 leaves no tab
        // selected and no fragment shown.
        val openType = intent.getIntExtra(DEFAULT_OPEN_INSTANCE, OPEN_FRIEND)
        if (openType == OPEN_FRIEND)
            findViewById<TextView>(R.id.mHomeLikeMeFriend).performClick()
        else if (openType == OPEN_LIKES)
            findViewById<TextView>(R.id.mHomeLikeMePeoples).performClick()
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        findViewById<ImageView>(R.id.mHomeLikeMeBack).setOnClickListener { finish() }
        //好友
        findViewById<TextView>(R.id.mHomeLikeMeFriend).setOnClickListener {
            setTitleSelect(findViewById(R.id.mHomeLikeMeFriend), true)
            setTitleSelect(findViewById(R.id.mHomeLikeMePeoples), false)
            findViewById<View>(R.id.mHomeLikeMeFriendDot).visibility = View.VISIBLE
            findViewById<View>(R.id.mHomeLikeMePeoplesDot).visibility = View.INVISIBLE
            if (friendListFragment == null)
                // Created once and reused on later clicks, so its list survives tab switches; the
                // value passed to the callback is kept on the tab's tag.
                friendListFragment = FriendLikeListFragment.getNewInstance(FriendLikeListFragment.TYPE_FRIENDS) {
                    findViewById<TextView>(R.id.mHomeLikeMeFriend).tag = it
                    setTitleCount()
                }
            setTitleCount()
            switchFragment(mCurrentFragment, friendListFragment!!)
        }

        //喜欢我的
        findViewById<TextView>(R.id.mHomeLikeMePeoples).setOnClickListener {
            // The likes list opens only when registerData and userData are present and
            // vipIsExpired is true; in every other case the dialog is shown and the current tab,
            // dots and fragment stay as they were.
            if (App.registerData == null || App.registerData!!.userData == null || !App.registerData!!.userData!!.vipIsExpired) {
                val dialog = LikesUnPayDialog(this)
                dialog.show()
            } else {
                setTitleSelect(findViewById(R.id.mHomeLikeMeFriend), false)
                setTitleSelect(findViewById(R.id.mHomeLikeMePeoples), true)
                findViewById<View>(R.id.mHomeLikeMeFriendDot).visibility = View.INVISIBLE
                findViewById<View>(R.id.mHomeLikeMePeoplesDot).visibility = View.VISIBLE
                if (likesListFragment == null)
                    likesListFragment = FriendLikeListFragment.getNewInstance(FriendLikeListFragment.TYPE_LIKES) {
                        findViewById<TextView>(R.id.mHomeLikeMePeoples).tag = it
                        setTitleCount()
                    }
                setTitleCount()
                switchFragment(mCurrentFragment, likesListFragment!!)
            }
        }
    }

    //设置标题文字
    private fun setTitleCount() {
        val friendTv = findViewById<TextView>(R.id.mHomeLikeMeFriend)
        // Labels are rewritten from which tab isSelected, so setTitleSelect must run first; if
        // neither tab is selected nothing changes.
        if (friendTv.isSelected) {
            friendTv.text = "好友"
            findViewById<TextView>(R.id.mHomeLikeMePeoples).text = "喜欢我"
        } else {
            val likeMeTv = findViewById<TextView>(R.id.mHomeLikeMePeoples)
            if (likeMeTv.isSelected) {
                likeMeTv.text = "喜欢我"
                findViewById<TextView>(R.id.mHomeLikeMeFriend).text = "好友"
            }
        }
    }

    //设置标题选中的效果
    private fun setTitleSelect(view: TextView, selected: Boolean) {
        view.typeface = Typeface.defaultFromStyle(if (selected) Typeface.BOLD else Typeface.NORMAL)
        // The selected tab is 20sp bold and the other 16sp normal; isSelected is the flag
        // setTitleCount reads.
        view.textSize = if (selected) 20F else 16F
        view.isSelected = selected
    }

    //隐藏当前的Fragment并显示新的Fragment
    private fun switchFragment(from: BaseFragment?, current: BaseFragment) {
        // Clicking the tab already shown does nothing, and no transaction is started once the
        // activity is finishing.
        if (from == current || isFinishing)
            return
        val transaction = supportFragmentManager.beginTransaction()
        from?.let { transaction.hide(it) }
        if (current.isAdded)
            // Fragments are hidden rather than removed, so each stays added after it is first
            // shown; allowing state loss keeps a commit after onSaveInstanceState from throwing.
            transaction.show(current).commitAllowingStateLoss()
        else transaction.add(R.id.mFriendLikeFrameLayout, current).commitAllowingStateLoss()
        // Runs the commit at once, so the fragment is attached before mCurrentFragment points at
        // it.
        supportFragmentManager.executePendingTransactions()
        mCurrentFragment = current
    }
}
