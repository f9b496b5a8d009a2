/*
 * Lists an item's pictures as DynamicHotListItemImage rows, each bound by a
 * HotAndFollowImageViewHolder with the given click listener. Alongside the items it keeps urls, a
 * list of their imgUrl values exposed by getUrls. On each bind it stamps the item's index with its
 * position.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemImage
import com.welvizo.lollipopmr.dynamic.holder.HotAndFollowImageViewHolder
import com.welvizo.lollipopmr.dynamic.listener.OnPictureItemClickListener

class HotAndFollowItemAdapter(val activity: Context, val listener: OnPictureItemClickListener) : RecyclerView.Adapter<BaseViewHolder>() {

    private val mDatas = mutableListOf<DynamicHotListItemImage>()
    /**
     * Returned directly by getUrls, so callers see and can change this very list.
     */
    private val urls = mutableListOf<String>()

    override fun getItemCount(): Int = mDatas.size

    fun getItemData(position: Int): DynamicHotListItemImage? {
        if (mDatas.size <= position) return null
        return mDatas[position]
    }

    fun getUrls(): MutableList<String> {
        return urls
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        // Only a GridLayoutManager present at attach time is changed; every position then takes
        // one span.
        if (layoutManager is GridLayoutManager) {
            val span = 1
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return span
                }
            }
        }
    }

    fun setHotAndFollowItemData(data: List<DynamicHotListItemImage>) {
        mDatas.addAll(data)
        // Walks all of mDatas, not only the new batch, appending each imgUrl to urls.
        for (i in mDatas) {
            urls.add(i.imgUrl)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Sets index before setData so the holder gets the item with its current position already
        // stored.
        mDatas[position].index = position
        holder.setData(mDatas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_item_hot_and_follow_pic_layout, parent, false)
        // The cast requires the Context passed in to be an Activity; any other Context throws a
        // ClassCastException here.
        return HotAndFollowImageViewHolder(activity as Activity, view, listener)
    }

}
