/*
 * Binds one system-message entry to a list row and routes taps on it. setData casts the incoming
 * item, stores it in systemContent and calls showUI. showUI fills the title, time and body views
 * and attaches a click handler that chooses a destination screen from openType.
 */
package com.welvizo.lollipopmr.message.holder

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.message.SystemContent
import com.welvizo.lollipopmr.message.activity.WebViewActivity
import com.welvizo.lollipopmr.my.activity.ModifyUserInfoActivity

class SystemNewsHolder(private val mActivity:Activity, itemView: View) : BaseViewHolder(mActivity, itemView) {

    lateinit var systemContent:SystemContent

    private fun showUI(systemContent:SystemContent){

        itemView.findViewById<TextView>(R.id.tv_system_result).text = systemContent.title

        itemView.findViewById<TextView>(R.id.tv_system_time).text = systemContent.sendTime

        itemView.findViewById<TextView>(R.id.tv_system_content).text = systemContent.content

        // The listener captures the item passed to showUI. openType 1 opens openUrl in
        // WebViewActivity under the h5_url extra, and 3 opens ModifyUserInfoActivity.
        itemView.findViewById<LinearLayout>(R.id.ll_system_item).setOnClickListener {
            if(systemContent.openType == 1){
                val intent = Intent(mActivity, WebViewActivity::class.java)
                intent.putExtra("h5_url", systemContent.openUrl)
                mActivity.startActivity(intent)    //应用内网页打开
            }else if(systemContent.openType == 2){

            }else if(systemContent.openType == 3){
                val intent = Intent(mActivity, ModifyUserInfoActivity::class.java)
                mActivity.startActivity(intent)
            }
        }

    }

    override fun setData(data: Any?) {
        super.setData(data)

        // The cast throws if data is null or of another type, so only SystemContent items may be
        // bound to this holder.
        systemContent = data as SystemContent

        showUI(systemContent)
    }

}
