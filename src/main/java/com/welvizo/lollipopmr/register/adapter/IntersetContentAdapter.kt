/*
 * Shows Interest items as text rows in a RecyclerView where a tap flips only that item's isselect
 * flag, so any number of rows can be selected at once. Data comes in through setItemIntersetData
 * or the public mData. onBindViewHolder styles each row from its flag and sets a click handler
 * that changes the item, reports it to onItemClickListener and then rebinds all rows.
 */
package com.welvizo.lollipopmr.register.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.register.Interest
import com.welvizo.lollipopmr.acommon.utils.BackGroundUtils

class IntersetContentAdapter(var context:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the caller's Interest objects by reference, so flags flipped on click change those
     * same objects.
     */
    var mData: MutableList<Interest> = ArrayList()
    var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onClick(interest: Interest)
    }

    /**
     * Both branches cast holder, so after the if/else it is smart-cast for the lines below; the
     * cast holds because onCreateViewHolder only builds RegisterSelectionViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mData[position].isselect){
            (holder as IntersetContentAdapter.RegisterSelectionViewHolder).selection_title_item.background =
                BackGroundUtils.setBackgroupForDynamic(5, "#0066ED", "#F3F8FF")
            holder.selection_title_item.setTextColor(context.resources.getColor(R.color.color_0066ED))
        }else{
            (holder as IntersetContentAdapter.RegisterSelectionViewHolder).selection_title_item.background =
                BackGroundUtils.setBackgroupForDynamic(5, "#8DA0AE", "#FFFFFF")
            holder.selection_title_item.setTextColor(context.resources.getColor(R.color.color_8DA0AE))
        }
        holder.selection_title_item.text = mData[position].name
        // The handler keeps the position from bind time; notifyDataSetChanged below rebinds the
        // visible rows, which gives each handler a current position.
        holder.selection_title_item.setOnClickListener {

            // toggle the clicked item, others keep their state
            val index = mData.size - 1
            // On an empty list index is -1 and the loop is skipped; otherwise only the pass where
            // i equals position acts, e.g. with three items and position 1 only item 1 flips.
            if (index >= 0 ){
                for (i in 0..index){
                    when(position){
                        i -> {
                            if (mData[position].isselect) {
                                mData[position].isselect = false
                            } else {
                                mData[position].isselect = true
                            }
                        }
                    }
                }
            }

            onItemClickListener?.onClick(mData[position])
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RegisterSelectionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_register_selection_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setItemIntersetData(data: List<Interest>) {
        // Clears and refills the same list object, so mData keeps pointing at one list.
        this.mData.clear()
        this.mData.addAll(data)
        notifyDataSetChanged()
    }

    inner class RegisterSelectionViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        var selection_title_item: TextView = containerView.findViewById(R.id.selection_title_item)
    }
}
