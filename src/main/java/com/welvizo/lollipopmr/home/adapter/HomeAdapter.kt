/*
 * Shows a list of user cards, each inflated from one layout and filled from a HomeAdapterData
 * entry kept in mData. Callers load entries through setNewData or setApplyData, which add them in
 * reverse order at the head, and drop single entries with removeItemPosition; every change redraws
 * the whole list. Each holder looks up its own entry through getItemData with its current adapter
 * position, both when binding and when clicked. Clicks go to superChatListener with code 0 for the
 * super-like icon and 1 for the card itself.
 */
package com.welvizo.lollipopmr.home.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.home.HomeAdapterData
import com.welvizo.lollipopmr.acommon.utils.setImage
import kotlinx.android.extensions.LayoutContainer

class HomeAdapter(
    val superChatListener: (type: Int, data: HomeAdapterData) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for all rows; an index here is the adapter position.
     */
    private val mData = arrayListOf<HomeAdapterData>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return HomeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_index, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeViewHolder) {
            // The holder reads its entry from mData itself, so position is not passed on.
            holder.bindData()
        }
    }

    override fun getItemCount(): Int = mData.size

    /**
     * Returns the backing list typed as read-only, so later changes to the adapter show through
     * it.
     */
    fun getData(): List<HomeAdapterData> {
        return mData
    }

    /**
     * Returns null for any out-of-range position, including the -1 that adapterPosition gives for
     * a holder not bound to a row, so clicks on such a holder do nothing.
     */
    fun getItemData(position: Int): HomeAdapterData? {
        if (position < 0 || mData.size <= position) {
            return null
        }
        return mData[position]
    }

    fun setNewData(data: List<HomeAdapterData>) {
        mData.clear()
        setApplyData(data)
    }

    fun setApplyData(data: List<HomeAdapterData>) {
        setApplyDataNoNotify(data)
        notifyDataSetChanged()
    }

    /**
     * Each item is inserted at index 0, so the batch is reversed and placed ahead of existing
     * rows: mData [X] plus data [A, B, C] gives [C, B, A, X]. Callers must notify themselves.
     */
    fun setApplyDataNoNotify(data: List<HomeAdapterData>) {
        for (homeAdapterData in data) { //数据逆序 就是新用户出现在头部
            mData.add(0, homeAdapterData)
        }
    }

    /**
     * Returns the removed entry, or null without notifying when pos is out of range.
     */
    fun removeItemPosition(pos: Int): HomeAdapterData? {
        if (pos >= 0 && mData.size > pos) {
            val item = mData.removeAt(pos)
            notifyDataSetChanged()

            return item
        }
        return null
    }

    inner class HomeViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Listeners are set once per holder and look up the entry at click time, so they stay
         * correct after the holder is rebound to another row.
         */
        init {
            containerView.findViewById<ImageView>(R.id.mItemHomeSuperLike).setOnClickListener {
                getItemData(adapterPosition)?.let { data ->
                    superChatListener.invoke(0, data)
                }
            }
            containerView.setOnClickListener {
                getItemData(adapterPosition)?.let { data ->
                    superChatListener.invoke(1, data)
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bindData() {
            getItemData(adapterPosition)?.let { homeData ->
                containerView.findViewById<ImageView>(R.id.mItemHomeCover).setImage(
                    containerView.context,
                    homeData.coverImg
                )
                setImage(containerView.findViewById<ImageView>(R.id.mItemHomeVipIcon),
                    containerView.context,
                    homeData.vipMark,
                    R.drawable.ic_transform,
                    R.drawable.ic_transform
                )
                containerView.findViewById<TextView>(R.id.mItemHomeName).text = homeData.username

                //地址拼装
                val address = StringBuilder().apply {
                    // Parts after the province are joined with "·": province "P", city null and
                    // area "A" give "P·A"; a null province adds nothing.
                    append(homeData.province ?: "")
                    if (homeData.city?.isNotEmpty() == true) {
                        append("·")
                        append(homeData.city)
                    }
                    if (homeData.area?.isNotEmpty() == true) {
                        append("·")
                        append(homeData.area)
                    }
                }
                // Hidden when province is null or empty and city and area are both null or empty.
                if (address.isEmpty()) {
                    containerView.findViewById<TextView>(R.id.mItemHomeAddress).visibility =
                        View.GONE
                } else {
                    containerView.findViewById<TextView>(R.id.mItemHomeAddress).visibility =
                        View.VISIBLE
                    containerView.findViewById<TextView>(R.id.mItemHomeAddress).text = address
                }

                // Age, a full-width comma, then height and weight split by a slash: 25, 170 and 60
                // give "25，170/60".
                containerView.findViewById<TextView>(R.id.mItemHomeBodyInfo).text =
                    "${homeData.age}，${homeData.height}/${homeData.weight}"

                //兴趣
                val interestName = StringBuilder()
                homeData.interestArr?.let { interest ->
                    for (index in interest.indices) {
                        interestName.append(interest[index].name)
                        if (index < interest.size - 1) {
                            interestName.append(" ")
                        }
                    }
                }
                // Hidden when nothing was appended, as with a null or empty interest list.
                if (interestName.isEmpty()) {
                    containerView.findViewById<TextView>(R.id.mItemHomeInterest).visibility =
                        View.GONE
                } else {
                    containerView.findViewById<TextView>(R.id.mItemHomeInterest).visibility =
                        View.VISIBLE
                    containerView.findViewById<TextView>(R.id.mItemHomeInterest).text =
                        interestName
                }
            }
        }
    }
}
