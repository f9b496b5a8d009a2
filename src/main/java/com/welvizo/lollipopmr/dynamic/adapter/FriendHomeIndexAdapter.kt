/*
 * Shows a list of dynamic posts in a RecyclerView, one HotAndFollowViewHolder per row, inflated
 * from the hot dynamic item layout. The list is typed as Any, so binding first checks that each
 * entry is a DynamicHotListItemData. setNewDatas replaces the rows and setApplyDatas appends to
 * them. Every holder shares one listener owned by the adapter.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.dynamic.holder.HotAndFollowViewHolder
import com.welvizo.lollipopmr.dynamic.listener.onDynamicItemClickListener

class FriendHomeIndexAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    companion object {
        private const val FRIEND_HOME_INDEX_HEAD = 1 //首item
        private const val FRIEND_HOME_INDEX_BODY = 2 //body

    } //都可以去理解为一个viewtype

    private val mData = mutableListOf<Any>()
    /**
     * itemCallback ignores its item and redraws every row. itemReEditClick does nothing.
     */
    private val listener: onDynamicItemClickListener = object : onDynamicItemClickListener {
        override fun itemCallback(item: DynamicHotListItemData) {
            LogE(msg = "收到回掉信息")
            notifyDataSetChanged()
        }

        override fun itemReEditClick(item: DynamicHotListItemData, index: Int, view: View) {
        }
    }

    override fun getItemCount(): Int = mData.size

    fun getItemData(position: Int) = mData[position]


    /**
     * Every position reports FRIEND_HOME_INDEX_BODY, so all rows share one view type and
     * onCreateViewHolder ignores viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return FRIEND_HOME_INDEX_BODY
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An entry of any other type is left unbound.
        if (holder is HotAndFollowViewHolder) {
            if (getItemData(position) is DynamicHotListItemData) {
                holder.setData(getItemData(position))
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HotAndFollowViewHolder(
                parent.context as Activity,
                LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_hot_layout, parent, false),
                listener)
    }

    fun setApplyDatas(datas: List<Any>) {
        mData.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Clears the list first, then reuses the append path, so there is a single redraw.
     */
    fun setNewDatas(datas: List<Any>) {
        mData.clear()
        setApplyDatas(datas)
    }
}
