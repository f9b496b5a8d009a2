/*
 * Shows a mixed list in which an EnjoyAvatarList is drawn as a row of up to three circular avatars
 * and any other item uses the banner layout. getItemViewType picks the layout from the item's
 * runtime type, onCreateViewHolder inflates the matching holder, and each holder casts its entry
 * back with as? when binding. A banner-type item that is not a VipPriceBanner therefore binds no
 * image. setNewData replaces the list and setApplyData appends to it, both redrawing every row.
 */
package com.welvizo.lollipopmr.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyAvatarList
import com.welvizo.lollipopmr.acommon.entity.register.VipPriceBanner
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import kotlinx.android.extensions.LayoutContainer

class HomeVipBannerAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type codes returned by getItemViewType and tested in onCreateViewHolder.
         */
        private const val HOME_PAY_TOP_AVATAR = 1
        private const val HOME_PAY_TOP_BANNER = 2
    }

    /**
     * Items in display order; their runtime type alone decides the layout.
     */
    private val mData = arrayListOf<Any>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val holder = if (viewType == HOME_PAY_TOP_AVATAR) {
            HomeVipAvatar(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_vip_top, parent, false)
            )
        } else {
            HomeVipBanner(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_vip_banner, parent, false)
            )
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeVipAvatar) {
            holder.bindData()
        } else if (holder is HomeVipBanner) {
            holder.bindData()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only EnjoyAvatarList maps to the avatar layout; every other item, null included, maps to
        // the banner layout.
        return if (mData[position] is EnjoyAvatarList) {
            HOME_PAY_TOP_AVATAR
        } else {
            HOME_PAY_TOP_BANNER
        }
    }

    override fun getItemCount(): Int = mData.size

    fun setNewData(data: List<Any>) {
        mData.clear()
        setApplyData(data)
    }

    /**
     * Appends in the given order, unlike HomeAdapter, which prepends in reverse.
     */
    fun setApplyData(data: List<Any>) {
        mData.addAll(data)
        notifyDataSetChanged()
    }

    private inner class HomeVipAvatar(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Three fixed slots in layout order, filled by index in bindData.
         */
        private val userLikesImageView = arrayListOf<ImageView>()

        init {
            userLikesImageView.add(containerView.findViewById(R.id.mHomeLikeUserIcon1))
            userLikesImageView.add(containerView.findViewById(R.id.mHomeLikeUserIcon2))
            userLikesImageView.add(containerView.findViewById(R.id.mHomeLikeUserIcon3))
        }

        fun bindData() {
            // A recycled holder may still show an earlier item's avatars, so all slots are hidden
            // first.
            userLikesImageView.forEach {
                it.visibility = View.INVISIBLE
            }

            (mData[adapterPosition] as? EnjoyAvatarList)?.let { data ->
                val userSize = if ((data.enjoyAvatarList?.size ?: 0) > 3) {
                    3
                } else {
                    data.enjoyAvatarList?.size ?: 0
                }
                // The count is capped at the three slots: five avatars show three, two show slots
                // one and two with slot three left invisible, and a null list shows none.
                for (index in 0 until userSize) {
                    userLikesImageView[index].visibility = View.VISIBLE
                    userLikesImageView[index].setImageCircle(
                        containerView.context,
                        data.enjoyAvatarList?.get(index)?.avatar ?: ""
                    )
                }
            }
        }
    }

    private inner class HomeVipBanner(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Draws imgUrl only when the entry is a VipPriceBanner; otherwise the image view is left
         * unchanged.
         */
        fun bindData() {
            (mData[adapterPosition] as? VipPriceBanner)?.let { data ->
                containerView.findViewById<ImageView>(R.id.mHomeVipBanner).setImage(
                    containerView.context,
                    data.imgUrl
                )
            }
        }
    }

}
