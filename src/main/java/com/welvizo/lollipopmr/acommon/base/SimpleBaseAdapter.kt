/*
 * RecyclerView adapter over an internal list, inflating one layout per item and leaving binding to
 * bindData in subclasses. Each change copies items into the list and then calls
 * notifyDataSetChanged, so all rows are redrawn.
 */
package com.welvizo.lollipopmr.acommon.base

import kotlinx.android.extensions.LayoutContainer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 *  适配器
 *
 */
abstract class SimpleBaseAdapter<T>(val context: Context, @param:LayoutRes @field:LayoutRes
private val layoutId: Int) : RecyclerView.Adapter<SimpleBaseAdapter.SimpleViewHolder>() {
    /**
     * The only backing list; callers' lists are copied in, not kept.
     */
    private val data: MutableList<T> = mutableListOf()


    override fun getItemCount(): Int {
        return data.size
    }

    fun setNewData(data: List<T>) {
        this.data.clear()
        applyNewData(data)
    }

    /**
     * Appends after existing items, while setNewData clears first.
     */
    fun applyNewData(data: List<T>) {
        data.forEach {
            this.data.add(it)
        }
        this.notifyDataSetChanged()
    }

    fun applyNewData(data: T, position: Int = -1) {
        // With three items, position 1 inserts at index 1 and shifts the rest, the default -1
        // appends at index 3, and a position above the size makes add throw.
        if (position >= 0) {
            this.data.add(position, data)
        } else {
            this.data.add(data)
        }
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live list under a read-only type, so it reflects later changes.
     */
    val originalData: List<T>
        get() = data

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        bindData(holder.containerView, position, data[position])
    }

    abstract fun bindData(view: View, position: Int, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        // The parent supplies layout params without attaching, since RecyclerView attaches the
        // view itself.
        val view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        return SimpleViewHolder(view)
    }

    class SimpleViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
