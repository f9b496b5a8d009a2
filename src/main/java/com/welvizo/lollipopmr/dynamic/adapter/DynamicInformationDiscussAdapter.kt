/*
 * Shows a mixed list of MergeListData rows, choosing one of three holders by each item's type
 * field. setInitDiscussData replaces the list and setDiscussData appends to it. At bind time each
 * item is stamped with its position before the holder gets it. All three holders share one
 * OnInformationDynamicDiscussListener.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.MergeListData
import com.welvizo.lollipopmr.dynamic.holder.DynamicInformationDiscussChildHolder
import com.welvizo.lollipopmr.dynamic.holder.DynamicInformationDiscussHolder
import com.welvizo.lollipopmr.dynamic.holder.DynamicInformationDiscussMoreHolder
import com.welvizo.lollipopmr.dynamic.listener.OnInformationDynamicDiscussListener

class DynamicInformationDiscussAdapter(mcontext: Context, listeners: OnInformationDynamicDiscussListener) : RecyclerView.Adapter<BaseViewHolder>() {

    val mcontext: Context = mcontext
    val listeners = listeners
    private val mDatas = mutableListOf<MergeListData>()

    override fun getItemCount(): Int = mDatas.size

    /**
     * Passes types 1 and 2 through and folds any other value, such as 0 or 5, into 3. This gives
     * every item one of the three view types that onCreateViewHolder handles.
     */
    override fun getItemViewType(position: Int): Int {
        when (mDatas[position].type) {
            1 -> {
                return 1
            }
            2 -> {
                return 2
            }
            else -> {
                return 3
            }
        }
    }

    fun setDiscussData(data: MutableList<MergeListData>) {
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    fun setInitDiscussData(data: MutableList<MergeListData>) {
        mDatas.clear()
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Written on every bind, so index matches the row's position at the moment the holder
        // reads it.
        mDatas[position].index = position
        holder.setData(mDatas[position])
    }

    /**
     * Type 1 uses the hot-discuss item layout, type 2 the item-item layout, and anything else the
     * more-item layout. The context must be an Activity for all three, since each cast would
     * otherwise throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == 1) return DynamicInformationDiscussHolder(
                mcontext as Activity,
                LayoutInflater.from(parent.context).inflate(R.layout.information_hot_discuss_item_layout, parent, false),
                listeners)

        if (viewType == 2) return DynamicInformationDiscussChildHolder(
                mcontext as Activity,
                LayoutInflater.from(parent.context).inflate(R.layout.information_hot_discuss_item_item_layout, parent, false),
                listeners, )

        return DynamicInformationDiscussMoreHolder(
                mcontext as Activity,
                LayoutInflater.from(parent.context).inflate(R.layout.dynamic_information_more_item_layout, parent, false),
                listeners, )
    }
}
