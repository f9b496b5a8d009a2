/*
 * Binds one comment entry, a MergeListData, into a list row showing avatar, name, relative time,
 * text, like count and a like icon chosen by commentGiveStatus. Tapping the row or the like icon
 * ends in listeners.itemCallback with the same data object, and itemtype tells the receiver which
 * one happened: 0 for a row tap, 1 after a finished like request. The like path goes through
 * DynamicMethods.PostCommentGive and reports back only on success. setData must run before any
 * click, because every handler reads the lateinit mergeListData.
 */
package com.welvizo.lollipopmr.dynamic.holder

import kotlinx.android.extensions.LayoutContainer

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentGiveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.MergeListData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.dynamic.listener.OnInformationDynamicDiscussListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

class DynamicInformationDiscussHolder(activity: Activity, itemView: View, listener: OnInformationDynamicDiscussListener) : BaseViewHolder(activity, itemView), LayoutContainer, View.OnClickListener {
    lateinit var ac: Activity
    lateinit var listeners: OnInformationDynamicDiscussListener
    lateinit var mergeListData: MergeListData
    lateinit var img_discuss: ImageView
    lateinit var tv_discuss_name: TextView
    lateinit var tv_discuss_time: TextView
    lateinit var tv_discuss_content: TextView
    lateinit var tv_dy_time: TextView
    lateinit var img_discuss_like: ImageView
    lateinit var rl_item_discuss: RelativeLayout

    init {
        this.ac = activity
        this.listeners = listener
        img_discuss = itemView.findViewById(R.id.img_discuss)
        tv_discuss_name = itemView.findViewById(R.id.tv_discuss_name)
        tv_discuss_time = itemView.findViewById(R.id.tv_discuss_time)
        tv_discuss_content = itemView.findViewById(R.id.tv_discuss_content)
        tv_dy_time = itemView.findViewById(R.id.tv_dy_time)
        img_discuss_like = itemView.findViewById(R.id.img_discuss_like)
        // The holder itself listens to both views, and onClick tells them apart by view id.
        img_discuss_like.setOnClickListener(this)
        rl_item_discuss = itemView.findViewById(R.id.rl_item_discuss)
        rl_item_discuss.setOnClickListener(this)
    }

    /**
     * 点赞
     */
    private fun mPostCommentGive(type: Int, commentId: Int) {
          DynamicMethods.getInstance().PostCommentGive(type, commentId, object : BaseObserver<CommentGiveData>(null) {
            // A failed request is only logged, so the entry and the icon stay as they were.
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------e:" + e.message)
            }
            // On success the server's status and commentId overwrite the local ones and the count
            // moves by one: with commentGiveNum 5, status 1 gives 6 and any other status gives 4.
            override fun doOnNext(t: CommentGiveData) {

                mergeListData.commentGiveStatus = t.status
                mergeListData.commentId = t.commentId
                if (t.status == 1) {
                    mergeListData.commentGiveNum = mergeListData.commentGiveNum + 1
                } else {
                    mergeListData.commentGiveNum = mergeListData.commentGiveNum - 1
                }
                // The holder does not redraw itself here; the updated data, tagged itemtype 1,
                // goes to the listener to refresh the row.
                mergeListData.itemtype = 1
                listeners.itemCallback(mergeListData)
                LogE(msg = "doOnNext-------t:" + t.status)
            }

        })
    }

    private fun showUI() {
        setImageCircle(img_discuss, ac, mergeListData.avatar)
        tv_discuss_name.text = mergeListData.username
        tv_discuss_time.text = TimeUtil.getLastTimeString(mergeListData.createdAt.toLong())
        tv_discuss_content.text = mergeListData.content
        tv_dy_time.text = mergeListData.commentGiveNum.toString()
        // Status 1 is the only value drawn as the selected icon; every other value shows the
        // normal one.
        if (mergeListData.commentGiveStatus == 1) {
            img_discuss_like.setImageResource(R.drawable.ic_big_like_selected)
        } else {
            img_discuss_like.setImageResource(R.drawable.ic_big_like_normal)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_discuss_like -> {
                LogE(msg = "dianji")
                // The request type follows the drawn state: type 2 when status is 1, type 1
                // otherwise, each sent with the entry's current commentId.
                if (mergeListData.commentGiveStatus == 1) {
                    mPostCommentGive(2, mergeListData.commentId);
                } else {
                    mPostCommentGive(1, mergeListData.commentId);
                }
            }
            R.id.rl_item_discuss -> {
                LogE(msg = "点击第一某个item")
                mergeListData.itemtype = 0
                listeners.itemCallback(mergeListData)
            }
        }
    }

    override fun setData(data: Any?) {
        super.setData(data)
        // The cast is unchecked, so null or any other type throws here before showUI runs.
        this.mergeListData = data as MergeListData
        showUI()
    }
}
