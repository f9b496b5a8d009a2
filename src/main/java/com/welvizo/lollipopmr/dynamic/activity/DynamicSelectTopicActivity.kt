/*
 * Lets the user pick up to six topics for a post from a server-loaded recommendation flow, shown
 * above a flow of the topics already chosen. initData binds both adapters, seeds the chosen list
 * from any SELECTED_DATA extra, then installs the click listener and requests the topic list. Both
 * flows are backed by mutable lists held in this activity; every change to a list is followed by
 * notifyDataChanged on its adapter. The first recommendation entry is a blank item that opens
 * CreateNewTopicActivity, whose created topic is inserted right after it. rightClick returns the
 * chosen list to the caller under SELECTED_DATA.
 */
package com.welvizo.lollipopmr.dynamic.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListItemData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.flowlayout.FlowLayout
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagAdapter
import com.welvizo.lollipopmr.acommon.view.flowlayout.TagFlowLayout
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

class DynamicSelectTopicActivity : BaseActivity() {

    companion object {
        const val SELECTED_DATA = "selected_data"
    }

    /**
     * Renders selectedTopicData with a delete icon on each tag; it is assigned in initView and
     * must exist before initData binds it.
     */
    private lateinit var selectedTopicAdapter: TagAdapter<TopicListItemData>

    /**
     * Renders recommendTopicData, which includes the custom-topic tile, without delete icons.
     */
    internal lateinit var recommendTopicAdapter: TagAdapter<TopicListItemData>

    /**
     * Topics the user has picked, in the order they were added; capped at six by the click
     * handler.
     */
    internal val selectedTopicData: MutableList<TopicListItemData> = mutableListOf()

    private val recommendTopicData: MutableList<TopicListItemData> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_dynamic_select_topic

    /**
     * 获取话题信息
     */
    private fun getTopicListData() {
        // A failed request leaves the recommendation list as it was, because doOnError does
        // nothing.
        DynamicMethods.getInstance().getTopicListData(object :BaseObserver<TopicListData>(mDisposables){
            override fun doOnNext(t: TopicListData) {
                // When the response has no list, the old entries stay but the adapter is still
                // refreshed.
                t.list?.let { allList ->
                    recommendTopicData.clear()
                    // The blank entry always sits at index 0 and is drawn as the custom tile; with
                    // server topics A and B the list becomes [blank, A, B].
                    recommendTopicData.add(TopicListItemData())
                    recommendTopicData.addAll(allList)
                }
                recommendTopicAdapter.notifyDataChanged()
            }

            override fun doOnError(e: Throwable) {
            }

        })
    }

    private fun initListener() {
        findViewById<TagFlowLayout>(R.id.mTopicRecommendFlow).setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {

                // position indexes recommendTopicData directly, so the tile order must match the
                // list order.
                recommendTopicData[position].let { data ->
                    if (data.topicId == 0 && data.topicName.isNullOrEmpty()) {
                        startCustomTopic()
                    } else {
                        // The limit is checked before the duplicate check: with six topics chosen,
                        // tapping an already chosen one shows the limit toast, not the duplicate
                        // one.
                        if (selectedTopicData.size >= 6) {
                            "最多只能选择6个话题奥".toast()
                        } else {
                            // Duplicates are detected by topicId, not by object identity, so a
                            // topic seeded from the intent extra still blocks the same recommended
                            // topic.
                            if (topicContains(selectedTopicData, data)) {
                                "已经添加该话题".toast()
                            } else {
                                // The flag is stored on the item and also set on the tapped view
                                // directly, so the highlight shows before any rebind.
                                data.isSelected = true
                                view?.findViewById<LinearLayout>(R.id.mItemTopicListFlowRootView)?.isSelected =
                                        data.isSelected
                                selectedTopicData.add(data)
                                refreshSelectedTopic()
                            }
                        }
                    }
                }

                return true
            }
        })
    }

    /**
     * The right action is selectable only while at least one topic is chosen.
     */
    internal fun refreshSelectedTopic() {
        setRightToolBarSelect(selectedTopicData.size != 0)
        selectedTopicAdapter?.notifyDataChanged()
    }

    /**
     * 开启自定义话题
     */
    private fun startCustomTopic() {
        val intent = Intent(this, CreateNewTopicActivity::class.java)
        // This request code must match the one checked in onActivityResult, otherwise the created
        // topic is ignored.
        startActivityForResult(intent, 2456)
    }

    /**
     * Linear scan comparing topicId; returns on the first match, false for an empty list.
     */
    private fun topicContains(
            list: MutableList<TopicListItemData>,
            element: TopicListItemData): Boolean {
        list.forEach {
            if (it.topicId == element.topicId) return true
        }
        return false
    }

    override fun initView() {
        showOrHideToolBar()
        setMiddleToolBar(middleTitle = "添加话题")
        setRightToolBar(rightTitle = "添加",enabled = false)

        // The delete handler captures the item t, so it removes that exact object from
        // selectedTopicData.
        selectedTopicAdapter = object : TagAdapter<TopicListItemData>(selectedTopicData){
            @SuppressLint("SetTextI18n")
            override fun getView(parent: FlowLayout?, position: Int, t: TopicListItemData): View {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_topic_list_flow, parent, false)
                view.findViewById<TextView>(R.id.mItemTopicListFlowContent).text = "#${t.topicName ?: ""}"
                view.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.mItemTopicListFlowAddNew).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.mItemTopicListFlowRootView).isSelected = t.isSelected
                // After removing the topic, clears its flag and rebinds both flows, so the
                // matching recommended tile loses its highlight and the right action updates.
                view.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).setOnClickListener {
                    selectedTopicData.remove(t)
                    t.isSelected = false
                    refreshSelectedTopic()
                    recommendTopicAdapter.notifyDataChanged()
                }
                return view
            }

        }


        // Each rebind inflates a fresh view per item; highlight state comes only from the item's
        // isSelected flag.
        recommendTopicAdapter = object :TagAdapter<TopicListItemData>(recommendTopicData){
            @SuppressLint("SetTextI18n")
            override fun getView(parent: FlowLayout?, position: Int, t: TopicListItemData): View {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_topic_list_flow, parent, false)

                // The same blank-item test as in the click handler decides which entry shows the
                // custom label and the add icon.
                if (t.topicId == 0 && t.topicName.isNullOrEmpty()){
                    view.findViewById<TextView>(R.id.mItemTopicListFlowContent).text = "自定义"
                    view.findViewById<ImageView>(R.id.mItemTopicListFlowAddNew).visibility = View.VISIBLE
                }else{
                    view.findViewById<TextView>(R.id.mItemTopicListFlowContent).text = "#${t.topicName}"
                    view.findViewById<ImageView>(R.id.mItemTopicListFlowAddNew).visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.mItemTopicListFlowDelete).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.mItemTopicListFlowRootView).isSelected = t.isSelected
                return  view
            }

        }
    }

    override fun initData() {
        findViewById<TagFlowLayout>(R.id.mTopicSelectedFlow).setAdapter(selectedTopicAdapter)
        findViewById<TagFlowLayout>(R.id.mTopicRecommendFlow).setAdapter(recommendTopicAdapter)

        // Lets a caller reopen this screen with an earlier selection, which it gets back from
        // rightClick under the same key.
        intent.apply {
            if (hasExtra(SELECTED_DATA)){
                val selectedData = getSerializableExtra(SELECTED_DATA) as? TopicListData
                selectedData?.let {
                    selectedTopicData.addAll(it.list ?: emptyList())
                    refreshSelectedTopic()
                }

            }
        }

        initListener()
        getTopicListData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts only a successful return from the custom-topic request started in
        // startCustomTopic.
        if (resultCode == RESULT_OK && requestCode == 2456){
            data?.let {
                if (it.hasExtra(CreateNewTopicActivity.CREATE_DATA)){
                    val newTopicData = it.getSerializableExtra(CreateNewTopicActivity.CREATE_DATA)  as? TopicListItemData
                    // A topic whose topicId is already listed is not added again.
                    newTopicData?.let { newTopic ->
                        if (!recommendTopicData.any { p ->  p.topicId == newTopic.topicId}){
                            //获取的话题中没有改该话题
                            if (recommendTopicData.isEmpty()){
                                recommendTopicData.add(newTopic)
                            }else{
                                // Index 1 keeps the custom tile first: [blank, A, B] becomes
                                // [blank, New, A, B]. An empty list, e.g. before the topic request
                                // has answered, takes it at index 0.
                                recommendTopicData.add(1,newTopic)
                            }
                            recommendTopicAdapter.notifyDataChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the chosen topics in TopicListData under SELECTED_DATA, the key initData reads, and
     * closes with RESULT_OK.
     */
    override fun rightClick() {
        val intent = Intent()
        intent.putExtra(SELECTED_DATA,TopicListData(selectedTopicData))
        setResult(RESULT_OK,intent)
        finish()
    }

}
