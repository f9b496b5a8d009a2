/*
 * Pages through images by URL in a ViewPager, each page inflating a PinchImageView and loading
 * list[position] into it.
 */
package com.welvizo.lollipopmr.dynamic.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.view.PinchImageView
import com.welvizo.lollipopmr.dynamic.activity.PinchImageViewActivity

class PinchImageViewAdapter(var activity: PinchImageViewActivity) : PagerAdapter() {

    var list = mutableListOf<String>()

    /**
     * The inflated root view itself serves as the page key returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a root, then added to the container by hand; the same view is returned
        // as the key that destroyItem later removes.
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_pinchimageview_layout, null)
        val imageView = view.findViewById<PinchImageView>(R.id.pinchImageview)
        imageView.canScrollHorizontally(0)
        setImage(imageView, activity, list[position])
        container.addView(view)
        return view
    }

    /**
     * Appends to list without calling notifyDataSetChanged.
     */
    fun setUrls(urls: MutableList<String>) {
        list.addAll(urls)
    }

}
