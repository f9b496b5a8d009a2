/*
 * Shows a list of Sub entries in a RecyclerView, one DiassHotDiscussChildHolder per row, inflated
 * from the hot-discuss item-item layout. Data comes in through setDiscussData and goes to each
 * holder in onBindViewHolder. Every holder receives the same outer click listener plus this
 * adapter's childListener.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.Sub
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.dynamic.holder.DiassHotDiscussChildHolder
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemChildClickListener
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemClickListener

class ChildHotDiscussAdapter(mcontext: Context, listeners: OnDiscussItemClickListener) : RecyclerView.Adapter<BaseViewHolder>() {

    val mcontext: Context = mcontext
    val listeners = listeners
    private val mDatas = mutableListOf<Sub>()
    /**
     * Shared by all holders. It ignores the Sub it is given and redraws every row, so a change
     * made to a Sub in place shows after the callback.
     */
    val childListener: OnDiscussItemChildClickListener = object : OnDiscussItemChildClickListener {
        override fun itemCallback(item: Sub?) {
            LogE(msg = " 收到第二层点赞回掉信息")
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mDatas.size

    /**
     * Replaces the list rather than appending to it, so passing an empty list clears all rows.
     */
    fun setDiscussData(data: List<Sub>) {
        mDatas.clear()
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setData(mDatas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = DiassHotDiscussChildHolder(
            mcontext as Activity,
            LayoutInflater.from(parent.context).inflate(R.layout.dialog_hot_discuss_item_item_layout, parent, false),
            listeners, childListener)
}
