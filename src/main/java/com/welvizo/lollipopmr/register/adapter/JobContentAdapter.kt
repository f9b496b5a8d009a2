/*
 * Shows Interest items as text rows where a tap selects that item and clears every other item, so
 * at most one stays selected after a click. setItemJobData fills the private list.
 * onBindViewHolder styles each row by its isselect flag, and its click handler rewrites the flags,
 * passes the chosen item to onItemClickListener and rebinds every row.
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

class JobContentAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Private, so setItemJobData is the only way to add items from outside.
     */
    private var mData = mutableListOf<Interest>()
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Both casts leave holder smart-cast after the if/else, and the cast holds because
     * onCreateViewHolder returns only RegisterSelectionViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mData[position].isselect){
            (holder as JobContentAdapter.RegisterSelectionViewHolder).selection_title_item.background =
                BackGroundUtils.setBackgroupForDynamic(5, "#0066ED", "#F3F8FF")
            holder.selection_title_item.setTextColor(context.resources.getColor(R.color.color_0066ED))
        }else{
            (holder as JobContentAdapter.RegisterSelectionViewHolder).selection_title_item.background =
                BackGroundUtils.setBackgroupForDynamic(5, "#8DA0AE", "#FFFFFF")
            holder.selection_title_item.setTextColor(context.resources.getColor(R.color.color_8DA0AE))
        }
        holder.selection_title_item.text = mData[position].name
        // The handler captures position; the rebind from notifyDataSetChanged keeps it current.
        holder.selection_title_item.setOnClickListener {

            // single choice: select the clicked item, clear all others
            val index = mData.size - 1
            // With three items and item 0 selected, tapping position 2 sets items 0 and 1 to false
            // and item 2 to true; tapping the selected row keeps it selected.
            if (index >= 0 ){
                for (i in 0..index){
                    when(position){
                        i -> {
                            mData[position].isselect = true
                        }
                        else -> {
                            mData[i].isselect = false
                        }
                    }
                }
            }

            // Runs after the loop, so the callback sees the clicked item already selected and the
            // others cleared.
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

    fun setItemJobData(data: List<Interest>) {
        // Appends without clearing, so a second call keeps the earlier items and adds the new ones
        // after them.
        this.mData.addAll(data)
        notifyDataSetChanged()
    }

    inner class RegisterSelectionViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        var selection_title_item: TextView = containerView.findViewById(R.id.selection_title_item)
    }

    interface OnItemClickListener {
        fun onClick(interest: Interest)
    }
}
