/*
 * Feeds a RecyclerView with DynamicHotListItemData using a single row type,
 * TopicOfConversationViewHolder, which is given the adapter's listener. setTopicOfConversationData
 * appends items and setTopicOfConversationRefreshData replaces them, both followed by a full
 * redraw.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.dynamic.holder.TopicOfConversationViewHolder
import com.welvizo.lollipopmr.dynamic.listener.onDynamicItemClickListener

class TopicOfConversationAdapter(val activity: Activity) : RecyclerView.Adapter<BaseViewHolder>() {

    private val mDatas = mutableListOf<DynamicHotListItemData>()

    /**
     * Shared by every row holder; itemCallback redraws the whole list and itemReEditClick does
     * nothing.
     */
    val listener = object: onDynamicItemClickListener {
        override fun itemCallback(item: DynamicHotListItemData) {
            LogE(msg = "收到回掉信息")
            notifyDataSetChanged()
        }

        override fun itemReEditClick(item: DynamicHotListItemData, position: Int, view: View) {

        }
    }

    override fun getItemCount(): Int = mDatas.size

    /**
     * Returns null when position is at or past the end, e.g. position 2 with 2 items.
     */
    fun getItemData(position: Int): DynamicHotListItemData? {
        if (mDatas.size <= position) return null
        return mDatas[position]
    }

    fun setTopicOfConversationData(data: List<DynamicHotListItemData>) {
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    fun setTopicOfConversationRefreshData(data: List<DynamicHotListItemData>) {
        // Clearing first turns the append path into a full replacement.
        mDatas.clear()
        setTopicOfConversationData(data)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Every position gets the same holder type, so no view type is checked here.
        holder.setData(mDatas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.topic_of_conversation_item_layout, parent, false)
        return TopicOfConversationViewHolder(activity, view, listener)
    }

}
