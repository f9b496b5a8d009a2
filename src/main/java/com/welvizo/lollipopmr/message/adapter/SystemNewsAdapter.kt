package com.welvizo.lollipopmr.message.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.message.SystemContent
import com.welvizo.lollipopmr.message.holder.SystemNewsHolder

/**
 * 系统消息列表的适配器
 */
class SystemNewsAdapter(
    var activity: Activity
) : RecyclerView.Adapter<BaseViewHolder>() {
    private val mDatas = mutableListOf<SystemContent>()


    override fun getItemCount(): Int {
        return mDatas.size
    }

    fun setSystemNewsData(data: List<SystemContent>) {
        this.mDatas.addAll(data)
        notifyDataSetChanged()
    }

    fun setSystemNewsDataRefreshData(data: List<SystemContent>){
        mDatas.clear()
        setSystemNewsData(data)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setData(mDatas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_system_news_layout, parent, false)
        return SystemNewsHolder(activity, inflate)
    }

}
