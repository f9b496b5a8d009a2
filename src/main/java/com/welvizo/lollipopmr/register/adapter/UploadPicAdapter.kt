/*
 * Feeds a list of PushContentData into UpLoadPicAdapterHolder rows for picture uploads.
 * setPushDynamicItemData swaps the whole contents and refreshes. Every holder shares the adapter's
 * activity and click listener, so taps from all rows are reported through that one listener.
 */
package com.welvizo.lollipopmr.register.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushContentData
import com.welvizo.lollipopmr.dynamic.listener.OnPushItemClickListener
import com.welvizo.lollipopmr.register.holder.UpLoadPicAdapterHolder

class UploadPicAdapter(val activity: Activity, val mlistener: OnPushItemClickListener) :
    RecyclerView.Adapter<BaseViewHolder>() {

    private val mDatas = arrayListOf<PushContentData>()

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Returns null instead of throwing when position is at or past the end; for example, position
     * 3 with 3 items gives null.
     */
    fun getItemData(position: Int): PushContentData? {
        if (mDatas.size <= position) {
            return null
        }
        return mDatas[position]
    }



    fun setPushDynamicItemData(data: List<PushContentData>) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen until this is called again.
        mDatas.clear()
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setData(mDatas[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.upload_regist_pic_item_layout, parent, false
        )
        return UpLoadPicAdapterHolder(
            activity,
            view,
            mlistener
        )
    }
}
