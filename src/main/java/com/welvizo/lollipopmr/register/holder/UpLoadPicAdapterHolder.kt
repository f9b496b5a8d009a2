/*
 * Binds one PushContentData to an image cell and forwards taps on that image to an
 * OnPushItemClickListener. setData stores the item and then picks what the image shows from its
 * type. onClick reports that same stored item, so it depends on setData having run first for this
 * holder.
 */
package com.welvizo.lollipopmr.register.holder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushContentData
import com.welvizo.lollipopmr.acommon.utils.BackGroundUtils
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.dynamic.listener.OnPushItemClickListener

class UpLoadPicAdapterHolder(activity: Activity, itemView: View, listener: OnPushItemClickListener) :
    BaseViewHolder(activity, itemView), View.OnClickListener {
    lateinit var ac: Activity
    lateinit var dynamic_upload_img: ImageView
    lateinit var listeners: OnPushItemClickListener
    lateinit var mPushContentData: PushContentData

    lateinit var rl_item_push_dynamic: RelativeLayout
    init {
        ac = activity
        listeners = listener
        dynamic_upload_img = itemView.findViewById(R.id.dynamic_upload)
        rl_item_push_dynamic = itemView.findViewById(R.id.rl_item_push_dynamic)

        // The background is set once here and kept across rebinds; only the image content changes
        // per item.
        dynamic_upload_img.background =
            BackGroundUtils.setBackgroupForDynamic(5, "#D8D8D8", "#F5F5F5")

        dynamic_upload_img.setOnClickListener(this)
    }

    private fun showUI() {
        // Type 0 shows the fixed upload icon, and types 1 and 2 both load imgUrl. Any other type
        // leaves whatever image the view already had.
        if (mPushContentData.type == 0) {
            dynamic_upload_img.setImageResource(R.drawable.ic_regist_upload_pic)
        } else if (mPushContentData.type == 1) {
            dynamic_upload_img.setImage(ac,mPushContentData.imgUrl)
        } else if (mPushContentData.type == 2) {
            dynamic_upload_img.setImage(ac,mPushContentData.imgUrl)
        }
    }


    override fun setData(data: Any?) {
        super.setData(data)
        // The cast throws if data is not a PushContentData, null included.
        mPushContentData = data as PushContentData
        showUI()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dynamic_upload -> {
                LogE(message = "上传图片和视频")
                listeners.itemCallback(mPushContentData)
            }
        }
    }

}
