/*
 * Lets the user run a text search and reuse earlier search keys shown as tappable tags. History is
 * loaded from Config in initData and grows through addHistoryData without duplicates. It is
 * written back to Config on clear and on finish. The action button is a search or a cancel button
 * depending on whether the field has text, and the keyboard's search action and tag taps both go
 * through it via performClick. Only the FRIEND type shows results, in one reused
 * MessageSearchResultFragment.
 */
package com.welvizo.lollipopmr.home.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.message.MessageSearchHistoryLocalData
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.hideKeyboard
import com.welvizo.lollipopmr.acommon.utils.showKeyboard
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.flowlayout.FlowLayout
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagAdapter
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagFlowLayout
import com.welvizo.lollipopmr.message.fragment.BaseSearchResultFragment
import com.welvizo.lollipopmr.message.fragment.MessageSearchResultFragment
import kotlinx.android.synthetic.main.activity_search_friend_like.*

class SearchFriendLikeActivity : BaseActivity() {

    // Saves the history on exit, but an empty list is skipped here, so clearing depends on the
    // clear button's own save.
    override fun finish() {
        super.finish()
        if (searchHistoryData.isNotEmpty())
            Config.getInstance().messageSearchHistoryData = MessageSearchHistoryLocalData(searchHistoryData)

    }

    companion object {
        const val SEARCH_TYPE = "search_type"

        const val FRIEND = 1
        const val LIKES_ME = 2
    }

    // Set from the SEARCH_TYPE extra in initView; any value other than FRIEND or LIKES_ME makes a
    // search toast and close the activity.
    private var mSearchType = FRIEND
    // Created on the first FRIEND search with that key, then reused; later keys reach it through
    // setSearchKeyData or a show transaction.
    private var searchFragment: BaseSearchResultFragment? = null

    // Backing list of the tag adapter, so it must be changed before refreshSearchHistoryFlow
    // redraws the tags.
    private val searchHistoryData = mutableListOf<String>()
    private lateinit var mSearchAdapter: TagAdapter<String>

    override fun getLayoutId() = R.layout.activity_search_friend_like

    override fun initData() {
        Config.getInstance().messageSearchHistoryData?.let {
            searchHistoryData.addAll(it.localSearchKeyData)
        }
        mSearchAdapter = object : TagAdapter<String>(searchHistoryData) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_search_history_flow, parent, false)
                view.findViewById<TextView>(R.id.mItemSearchHistoryFlowContent).text = t
                return view
            }
        }
        mSearchHistoryTagFlowLayout.adapter = mSearchAdapter
        refreshSearchHistoryFlow()
    }

    override fun initView() {
        if (intent.hasExtra(SEARCH_TYPE)) {
            mSearchType = intent.getIntExtra(SEARCH_TYPE, FRIEND)
        }
        mSearchFriendLikeEdit.postDelayed({ showKeyboard(this@SearchFriendLikeActivity, mSearchFriendLikeEdit) }, 500L)
        initListener()
    }

    private fun initListener() {
        mSearchFriendLikeEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                LogE(msg = "mSearchFriendLikeEditChange-->$s")
                // Empty text leaves the action unselected (cancel) and any text selects it
                // (search); the click listener reads isSelected to decide between searching and
                // finishing.
                if (s.isNullOrEmpty()) {
                    mSearchFriendLikeAction.isSelected = false
                    mSearchFriendLikeAction.text = "取消"
                } else {
                    mSearchFriendLikeAction.isSelected = true
                    mSearchFriendLikeAction.text = "搜索"
                }
                // Any edit hides the current results until the next search.
                mSearchFriendLikeResultFragment.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mSearchFriendLikeClearHistory.setOnClickListener {
            searchHistoryData.clear()
            Config.getInstance().messageSearchHistoryData = MessageSearchHistoryLocalData(searchHistoryData)
            refreshSearchHistoryFlow()
        }
        mSearchFriendLikeAction.setOnClickListener {
            if (it.isSelected) {
                val searchKey = mSearchFriendLikeEdit.text.toString()
                replaceSearchIndexFragment(searchKey)
            } else {
                finish()
            }
        }
        // Empty input is rejected with a toast for every action. The search action or an Enter key
        // event reuses the action button's click path, and returning true consumes the event.
        mSearchFriendLikeEdit.setOnEditorActionListener { _, actionId, event ->
            if (mSearchFriendLikeEdit.text.toString().isEmpty()) {
                toast("搜索内容不能为空")
                return@setOnEditorActionListener true
            }

            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                mSearchFriendLikeAction.performClick()
                return@setOnEditorActionListener true
            }
            false
        }
        mSearchHistoryTagFlowLayout.setOnTagClickListener { view, position, parent ->
            if (searchHistoryData.size > position) {
                mSearchFriendLikeEdit.setText(searchHistoryData[position])
                mSearchFriendLikeAction.performClick()
            }
            true
        }
    }

    private fun refreshSearchHistoryFlow() {
        // Old tag views are removed before notifyDataChanged rebuilds them from searchHistoryData.
        mSearchHistoryTagFlowLayout.removeAllViews()
        mSearchAdapter.notifyDataChanged()
    }

    private fun addHistoryData(searchKey: String) {
        if (searchKey.isEmpty()) return

        // A repeated key is ignored and keeps its original position; new keys are appended at the
        // end.
        if (!searchHistoryData.contains(searchKey)) {
            searchHistoryData.add(searchKey)
            refreshSearchHistoryFlow()
        }
    }

    private fun replaceSearchIndexFragment(searchKey: String) {
        addHistoryData(searchKey)
        hideKeyboard(this@SearchFriendLikeActivity, mSearchFriendLikeEdit)
        when (mSearchType) {
            FRIEND -> {
                if (searchFragment == null) searchFragment = MessageSearchResultFragment(searchKey)
                mSearchFriendLikeResultFragment.visibility = View.VISIBLE
                // A visible fragment only gets the new key. Otherwise it is shown if it was added
                // before, or added to the container the first time, and commitAllowingStateLoss
                // lets the commit run even after state is saved.
                if (searchFragment!!.isVisible) {
                    searchFragment!!.setSearchKeyData(searchKey)
                } else {
                    val transaction = supportFragmentManager.beginTransaction()
                    if (searchFragment!!.isAdded) {
                        transaction.show(searchFragment!!)
                    } else {
                        transaction.add(R.id.mSearchFriendLikeResultFragment, searchFragment!!)
                    }
                    transaction.commitAllowingStateLoss()
                }
            }
            LIKES_ME -> {
                toast("暂未实现")
            }
            else -> {
                toast("数据异常")
                finish()
            }
        }

    }

    // Back works in stages: it hides results and clears the text, else it clears non-empty text,
    // else it falls back to the default behaviour.
    override fun onBackPressed() {
        if (mSearchFriendLikeResultFragment.visibility == View.VISIBLE) {
            mSearchFriendLikeResultFragment.visibility = View.GONE
            mSearchFriendLikeEdit.setText("")
        } else {
            if (mSearchFriendLikeEdit.text.toString().isNotEmpty()) {
                mSearchFriendLikeEdit.setText("")
            } else {
                super.onBackPressed()
            }
        }
    }

}
