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

import java.net.URLEncoder

class SystemNewsHolder(private val mActivity:Activity, itemView: View) : BaseViewHolder(mActivity, itemView) {

    override fun getActivity(): Activity {
        return mActivity
    }

    lateinit var systemContent:SystemContent

    private fun showUI(systemContent:SystemContent){

        itemView.findViewById<TextView>(R.id.tv_system_result).text = systemContent.title

        itemView.findViewById<TextView>(R.id.tv_system_time).text = systemContent.sendTime

        itemView.findViewById<TextView>(R.id.tv_system_content).text = systemContent.content

        itemView.findViewById<LinearLayout>(R.id.ll_system_item).setOnClickListener {
            if(systemContent.openType == 1){
                val intent = Intent(getActivity(), WebViewActivity::class.java)
                intent.putExtra("H5_URL", URLEncoder.encode(systemContent.openUrl))
                getActivity().startActivity(intent)    //应用内网页打开
            }else if(systemContent.openType == 2){

            }else if(systemContent.openType == 3){
                val intent = Intent(getActivity(), ModifyUserInfoActivity::class.java)
                getActivity().startActivity(intent)
            }
        }

    }

    override fun setData(data: Any?) {
        super.setData(data)

        systemContent = data as SystemContent

        showUI(systemContent)
    }

}
