/*
 * Shows a list of DataCommentIndex entries in a RecyclerView. Each row is bound by a
 * DiassHotDiscussHolder inflated from the dialog hot-discuss item layout and given the outer click
 * listener.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.DataCommentIndex
import com.welvizo.lollipopmr.dynamic.holder.DiassHotDiscussHolder
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemClickListener

class DialogHotDisscussAdapter(mcontext: Context, listeners: OnDiscussItemClickListener) : RecyclerView.Adapter<BaseViewHolder>() {

    val mcontext: Context = mcontext
    val listeners = listeners
    private val mDatas = mutableListOf<DataCommentIndex>()

    override fun getItemCount(): Int = mDatas.size

    /**
     * Appends to the existing rows rather than replacing them. Lists of 3 and then 2 items leave 5
     * rows, and the whole list is redrawn each time.
     */
    fun setDiscussData(data: MutableList<DataCommentIndex>) {
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setData(mDatas[position])
    }

    /**
     * The stored context is cast to Activity, so a non-Activity context throws when the first row
     * is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = DiassHotDiscussHolder(
            mcontext as Activity,
            LayoutInflater.from(parent.context).inflate(R.layout.dialog_hot_discuss_item_layout, parent, false),
            listeners)
}
