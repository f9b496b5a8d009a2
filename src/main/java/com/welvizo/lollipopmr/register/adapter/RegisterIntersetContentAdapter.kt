/*
 * Shows Pid items as text rows where a tap flips only that item's pidselect flag, which allows
 * several selections at once. No data setter is given, so callers fill the public mData directly
 * and have to notify the adapter themselves. onBindViewHolder styles each row from its flag, and
 * its click handler flips the flag, passes the item to onItemClickListener and rebinds all rows.
 */
package com.welvizo.lollipopmr.register.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.register.Pid
import com.welvizo.lollipopmr.acommon.utils.BackGroundUtils

class RegisterIntersetContentAdapter(var context:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's Pid objects by reference, so flags flipped here change those objects.
     */
    var mData: MutableList<Pid> = ArrayList()
    var onItemClickListener: OnItemClickListener? = null

    /**
     * The casts in both branches let holder be used below as RegisterSelectionViewHolder, the only
     * type onCreateViewHolder creates.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mData[position].pidselect){
            (holder as RegisterSelectionViewHolder).selection_title_item.background =
                BackGroundUtils.setBackgroupForDynamic(5, "#0066ED", "#F3F8FF")
            holder.selection_title_item.setTextColor(context.resources.getColor(R.color.color_0066ED))
        }else{
            (holder as RegisterSelectionViewHolder).selection_title_item.background =
                BackGroundUtils.setBackgroupForDynamic(5, "#8DA0AE", "#FFFFFF")
            holder.selection_title_item.setTextColor(context.resources.getColor(R.color.color_8DA0AE))
        }
        holder.selection_title_item.text = mData[position].name
        // The captured position stays right because notifyDataSetChanged rebinds the rows after
        // each click.
        holder.selection_title_item.setOnClickListener {

            // toggle the clicked item, others keep their state
            val index = mData.size - 1
            // Only the pass with i equal to position acts, e.g. with four items and position 3
            // only item 3 flips; an empty list gives index -1 and skips the loop.
            if (index >= 0 ){
                for (i in 0..index){
                    when(position){
                        i -> {
                            if (mData[position].pidselect) {
                                mData[position].pidselect = false
                            } else {
                                mData[position].pidselect = true
                            }
                        }
                    }
                }
            }

            // Called after the flip, so the callback sees the new pidselect value.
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

    inner class RegisterSelectionViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        var selection_title_item: TextView = containerView.findViewById(R.id.selection_title_item)
    }

    interface OnItemClickListener {
        fun onClick(pid: Pid)
    }
}
