/*
 * Binds one DynamicHotListItemImage into a fixed-ratio image cell. setData loads the image's
 * imgUrl through setImageRoundCenterCroup with the activity as context. A tap on the picture
 * passes that same image object to the OnPictureItemClickListener. The view and listener are wired
 * once in init, while the image changes with every bind.
 */
package com.welvizo.lollipopmr.dynamic.holder

import android.app.Activity
import android.view.View

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemImage
import com.welvizo.lollipopmr.acommon.utils.setImageRoundCenterCroup
import com.welvizo.lollipopmr.acommon.view.FixedRatioImageView
import com.welvizo.lollipopmr.dynamic.listener.OnPictureItemClickListener

class HotAndFollowImageViewHolder (
        activity: Activity
        , itemView: View
        , listener: OnPictureItemClickListener
) : BaseViewHolder(activity, itemView), View.OnClickListener {
    val listener: OnPictureItemClickListener
    lateinit var ac: Activity
    lateinit var image: DynamicHotListItemImage
    lateinit var img_dynamic_item_pic: FixedRatioImageView

    init {
        this.listener = listener;
        this.ac = activity
        img_dynamic_item_pic = itemView.findViewById(R.id.img_dynamic_item_pic)
        img_dynamic_item_pic.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_dynamic_item_pic -> {
                // image is lateinit, so a tap before the first setData throws.
                listener.itemCallback(image);
            }
        }
    }
    override fun setData(data: Any?) {
        super.setData(data)
        image = data as DynamicHotListItemImage
        setImageRoundCenterCroup(img_dynamic_item_pic, ac, image.imgUrl);
    }
}
