/*
 * Binds a "more" row whose only view is a text showing the entry's content. A tap on that text
 * sends the same MergeListData to the listener with itemtype 2 when isMoreClick is true and 3 when
 * it is false. The receiver picks between the two actions from that value.
 */
package com.welvizo.lollipopmr.dynamic.holder

import kotlinx.android.extensions.LayoutContainer

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.MergeListData
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.dynamic.listener.OnInformationDynamicDiscussListener

class DynamicInformationDiscussMoreHolder(activity: Activity, itemView: View, listener:OnInformationDynamicDiscussListener) : BaseViewHolder(activity, itemView), LayoutContainer, View.OnClickListener {
    var tv_information_more: TextView
    lateinit var mergeListData: MergeListData
    var ac: Activity
    var listeners: OnInformationDynamicDiscussListener
    var pos: Int = 0;

    init {
        this.ac = activity
        this.listeners = listener
        tv_information_more=itemView.findViewById(R.id.tv_information_more)
        // setData must bind mergeListData before this listener can fire, since onClick reads the
        // lateinit field.
        tv_information_more.setOnClickListener(this)
    }

    private fun showUI() {
          tv_information_more.text= mergeListData.content
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_information_more->{
                LogE(msg = "More_child_holder点击某个child_item")
                if(mergeListData.isMoreClick){
                   mergeListData.itemtype=2;
                    listeners.itemCallback(mergeListData)
                }else{
                  mergeListData.itemtype=3;
                  listeners.itemCallback(mergeListData)
                }
            }
        }

    }



    override fun setData(data: Any?) {
        super.setData(data)
        // Each bind replaces the stored entry, so a later click reports the flag and content of
        // the most recently bound data.
        mergeListData = data as MergeListData
        showUI()
    }


}
