/*
 * Shows Pid items as text rows with single choice: a tap sets that item's pidselect flag and
 * clears the flag on every other item. Callers fill the public mData directly, as no setter is
 * given. onBindViewHolder styles each row from its flag, and its click handler rewrites the flags,
 * reports the picked item to onItemClickListener and rebinds all rows.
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

class RegisterSelectionContentAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Callers that change this list have to notify the adapter themselves, because nothing here
     * does it for them.
     */
    var mData: MutableList<Pid> = ArrayList()
    var onItemClickListener: OnItemClickListener? = null


    /**
     * Each branch casts holder, so the lines after the if/else use it as
     * RegisterSelectionViewHolder; onCreateViewHolder returns no other type.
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
        // The position captured here is refreshed by the rebind from notifyDataSetChanged.
        holder.selection_title_item.setOnClickListener {

            // single choice: select the clicked item, clear all others
            val index = mData.size - 1
            // With three items and item 1 selected, tapping position 0 sets item 0 true and items
            // 1 and 2 false; a second tap on item 0 leaves it selected.
            if (index >= 0 ){
                for (i in 0..index){
                    when(position){
                        i -> {
                            mData[position].pidselect = true
                        }
                        else -> {
                            mData[i].pidselect = false
                        }
                    }
                }
            }

            // The callback runs after the loop, so it sees the final flags.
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
