/*
 * Feeds a RecyclerView with DynamicHotListItemData and picks one of two row kinds per item:
 * entries whose adType is 1 get the ad holder, and all others get a HotAndFollowViewHolder built
 * with the shared listener. setHotAndFollowData appends items and setHotAndFollowRefreshData
 * replaces them, each followed by a full redraw. An ad row first shows the item's own adData
 * fields. It then uses the NativeWmResponse cached on adData, or requests one through NativePot
 * and caches it. The touch points that the ad holder records are handed to that response's
 * onClick.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.LogI
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.view.FixedRatioImageView
import com.welvizo.lollipopmr.dynamic.holder.HotAndFollowViewHolder
import com.welvizo.lollipopmr.dynamic.listener.onDynamicItemClickListener
import com.talnobex.appsdkdex.nativepot.NativePot
import com.talnobex.common.NativeWmResponse
import com.talnobex.common.XAdNativePotListener

class HotAndFollowAdapter(val activity: Activity) : RecyclerView.Adapter<BaseViewHolder>() {

    private val mDatas = mutableListOf<DynamicHotListItemData>()

    /**
     * Passed to every HotAndFollowViewHolder; itemCallback redraws all rows rather than one, and
     * itemReEditClick does nothing.
     */
    val listener = object : onDynamicItemClickListener {
        override fun itemCallback(item: DynamicHotListItemData) {
            LogE(msg = "收到回掉信息")
            notifyDataSetChanged()
        }

        override fun itemReEditClick(item: DynamicHotListItemData, position: Int, view: View) {

        }
    }

    override fun getItemCount(): Int = mDatas.size

    /**
     * Returns null instead of throwing when position is past the end, e.g. with 3 items position 3
     * gives null; getItemViewType and the ad click path both go through this.
     */
    fun getItemData(position: Int): DynamicHotListItemData? {
        if (mDatas.size <= position) return null
        return mDatas[position]
    }

    companion object {
        private var DYNAMIC_TYPE_NORMAL = 1
        private var DYNAMIC_TYPE_AD = 2
    }

    override fun getItemViewType(position: Int): Int {
        val dynamicItem = getItemData(position)

        // A missing item or any adType other than 1 falls through to the normal row type.
        if (dynamicItem?.adType == 1) {
            return DYNAMIC_TYPE_AD
        }

        return DYNAMIC_TYPE_NORMAL
    }

    fun setHotAndFollowData(data: List<DynamicHotListItemData>) {
        mDatas.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Clearing before the shared append path turns it into a replace with a single
     * notifyDataSetChanged.
     */
    fun setHotAndFollowRefreshData(data: List<DynamicHotListItemData>) {
        mDatas.clear()
        setHotAndFollowData(data)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Both holder kinds receive the raw item; the ad holder checks its type itself.
        holder.setData(mDatas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == DYNAMIC_TYPE_AD) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_ad_layout, parent, false)
            return DynamicAdViewHolder(view)
        }

        return HotAndFollowViewHolder(activity, LayoutInflater.from(parent.context).inflate(R.layout.item_dynamic_hot_layout, parent, false), listener)
    }

    /**
     * Inner so it can reach the adapter's item list, getItemData and activity.
     */
    inner class DynamicAdViewHolder(override val containerView: View) : BaseViewHolder(containerView.context, containerView) {
        /**
         * Both stay null until the first ACTION_DOWN or ACTION_UP on this row, and keep their last
         * values afterwards, also when the holder is recycled.
         */
        var pointDown: Point? = null
        var pointUp: Point? = null

        init {
            // Remember the touch positions, the ad SDK needs them when a click is reported
            containerView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        pointDown = Point(event.x.toInt(), event.y.toInt())
                    } else if (event.action == MotionEvent.ACTION_UP) {
                        pointUp = Point(event.x.toInt(), event.y.toInt())
                    }
                    // Returning false lets the click listener still run, and since a click fires
                    // after ACTION_UP, pointUp is already set when onClick reads it.
                    return false
                }
            })

            containerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Resolves the item at the holder's current position; until a response is
                    // cached on adData the chain ends in null and the tap does nothing.
                    getItemData(adapterPosition)?.adData?.adSourceData?.onClick(containerView, pointDown, pointUp)
                }
            })
        }

        /**
         * Overwrites icon, title and picture with the response's values and reports exposure; it
         * runs on each bind, including rebinds of a cached response.
         */
        fun bindAdSourceData(response: NativeWmResponse) {
            val iconView = containerView.findViewById<ImageView>(R.id.mItemDynamicAdIcon)
            setImageCircle(iconView, activity, response.iconUrl)

            val titleView = containerView.findViewById<TextView>(R.id.mItemDynamicAdTitle)
            titleView.text = response.title ?: ""

            val adImage: String

            // Picture choice: an imgUrl of "a.jpg;b.jpg" gives "a.jpg"; when imgUrl is null or
            // empty the first imageList entry is used, and with neither adImage stays empty.
            if (response.imgUrl.isNullOrEmpty()) {
                adImage = if (!response.imageList.isNullOrEmpty()) {
                    response.imageList[0]
                } else {
                    ""
                }
            } else {
                // imgUrl may hold several urls separated by ';', the first one is shown
                val array = response.imgUrl.split(";")
                adImage = if (array.isNotEmpty()) {
                    array[0]
                } else {
                    ""
                }
            }

            val dynamicImage = containerView.findViewById<FixedRatioImageView>(R.id.mItemDynamicAdImage)
            setImage(dynamicImage, activity, adImage)
            response.onExposured(containerView)
        }

        override fun setData(data: Any?) {
            // Data that is not a DynamicHotListItemData, or an item without adData, leaves the
            // row's views as they are.
            if (data is DynamicHotListItemData) {
                val adData = data.adData

                if (adData != null) {
                    // The item's own ptvImg, content and first mainImg are shown first, so the row
                    // has content before any SDK response arrives.
                    val iconView = containerView.findViewById<ImageView>(R.id.mItemDynamicAdIcon)
                    setImageCircle(iconView, containerView.context, adData.ptvImg)

                    val titleView = containerView.findViewById<TextView>(R.id.mItemDynamicAdTitle)
                    titleView.text = adData.content ?: ""

                    val adImage: String

                    if (adData.mainImg.isNullOrEmpty()) {
                        adImage = ""
                    } else {
                        // A non-empty mainImg yields its first entry's img, or an empty string
                        // when that img is null.
                        adImage = adData.mainImg?.get(0)?.img ?: ""
                    }

                    val dynamicImage = containerView.findViewById<FixedRatioImageView>(R.id.mItemDynamicAdImage)
                    setImage(dynamicImage, containerView.context, adImage)

                    // With no cached response, a NativePot request is started with the item's
                    // slot_id, and the answer arrives in onNativepresent below.
                    if (adData.adSourceData == null) {
                        NativePot(
                            activity,
                            "YOUR_TALNOBEX_APP_ID",
                            "YOUR_TALNOBEX_APP_KEY",
                            adData.slot_id,
                            null,
                            object : XAdNativePotListener {
                                override fun onNativepresent(responses: MutableList<NativeWmResponse>?) {
                                    LogI("dynamicAd", "onNativepresent")
                                    // Only the first response is used. It is cached before
                                    // binding, and drawn only while this holder still shows the
                                    // item it was asked for (a recycled holder gets it on a rebind).
                                    if (!responses.isNullOrEmpty() && responses[0] != null) {
                                        data.adData?.adSourceData = responses[0]

                                        if (mDatas.getOrNull(adapterPosition) === data) bindAdSourceData(responses[0])
                                    }
                                }

                                override fun onAdRequest() {
                                    LogI("dynamicAd", "onAdRequest")
                                }

                                override fun onNoAD(error: String?) {
                                    LogI("dynamicAd", "onNoAD")
                                }
                            }
                        )
                    } else {
                        // Reuses the response cached by an earlier request, so rebinding the row
                        // does not ask the SDK again.
                        bindAdSourceData(adData.adSourceData!!)
                    }
                }
            }
        }
    }

}
