/*
 * Shows a list of Interest titles as a single-choice row, coloring the selected one differently.
 * Callers fill mData and may register a titleOnItemClickListener. A tap clears every other
 * isselect flag, marks the tapped item, hands its pid list to the listener and rebinds all rows so
 * the colors follow the flags.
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
import com.welvizo.lollipopmr.acommon.entity.register.Pid

class RegisterSelectionTitleAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var onItemClickListener: titleOnItemClickListener? = null

    /**
     * Backing list read directly by getItemCount and onBindViewHolder; whoever replaces or edits
     * it must notify the adapter, since nothing here does that for them.
     */
    var mData = mutableListOf<Interest>()

    init {
        this.context = context
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setItemClickListener(itemClick: titleOnItemClickListener) {
        this.onItemClickListener = itemClick
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Both branches set a color, so a recycled holder is recolored from the item's isselect
        // flag on every bind.
        if (mData.get(position).isselect) {
            (holder as RegisterSelectionTitleAdapter.RegisterSelectionViewHolder).selection_title_item.setTextColor(
                context.getResources().getColor(R.color.color_0066ED)
            )
        } else {
            (holder as RegisterSelectionTitleAdapter.RegisterSelectionViewHolder).selection_title_item.setTextColor(
                context.getResources().getColor(R.color.color_8DA0AE)
            )
        }
        holder.selection_title_item.text =
            mData.get(position).name

        holder.selection_title_item.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only the tapped item stays selected
                    for (i: Int in 0..mData.size - 1) {
                        if (i == position) {
                            mData.get(position).isselect = true
                        } else {
                            mData.get(i).isselect = false
                        }
                    }
                    // The listener is optional; without one, the tap still updates the selection.
                    if (null != onItemClickListener) {
                        onItemClickListener!!.onClick(mData.get(position).pid)
                    }
                    // The whole list is rebound because the previously selected row, wherever it
                    // sits, must switch back to the unselected color.
                    notifyDataSetChanged()
                }
            })

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.item_register_selection_layout, parent, false)
        return RegisterSelectionViewHolder(view)
    }

    inner class RegisterSelectionViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {

        var selection_title_item: TextView = containerView.findViewById(R.id.selection_title_item)
    }

    /**
     * Receives the tapped Interest's pid list, which may be null.
     */
    public interface titleOnItemClickListener {
        fun onClick(pid: List<Pid>?)
    }

}
