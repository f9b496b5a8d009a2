/*
 * Binds one second-level reply row of a discussion list and handles taps on its like icon and on
 * the row itself. setData stores the MergeListData payload, and showUI fills the avatar, the "name
 * 回复 name" header, the relative time, the content, the like count and the like icon from it. A
 * like tap sends a like or cancel request keyed by replyId; on success the stored item is updated
 * in place and handed to the listener with itemtype 1, while a row tap hands it over with itemtype
 * 0. setData has to run before any click, because every handler reads mergeListData.
 */
package com.welvizo.lollipopmr.dynamic.holder

import kotlinx.android.extensions.LayoutContainer
import android.app.Activity
import android.text.Html
import android.text.TextUtils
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
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.dynamic.listener.OnInformationDynamicDiscussListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

/**
 * DynamicInformationDiscussChildHolder
 * 资讯动态评论的二级item
 */
class DynamicInformationDiscussChildHolder(
    activity: Activity,
    itemView: View,
    listener: OnInformationDynamicDiscussListener
) : BaseViewHolder(activity, itemView), LayoutContainer, View.OnClickListener {

    lateinit var ac: Activity
    lateinit var listeners: OnInformationDynamicDiscussListener

    lateinit var img_discuss: ImageView
    lateinit var tv_discuss_name: TextView
    lateinit var tv_discuss_time: TextView
    lateinit var tv_discuss_content: TextView
    lateinit var tv_dy_time: TextView
    lateinit var img_discuss_like: ImageView

    lateinit var rl_item_discuss: RelativeLayout

    /**
     * Assigned only in setData; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mergeListData: MergeListData

    init {
        ac = activity
        listeners = listener
        img_discuss = itemView.findViewById(R.id.img_discuss)
        tv_discuss_name = itemView.findViewById(R.id.tv_discuss_name)
        tv_discuss_time = itemView.findViewById(R.id.tv_discuss_time)
        tv_discuss_content = itemView.findViewById(R.id.tv_discuss_content)
        tv_dy_time = itemView.findViewById(R.id.tv_dy_time)
        img_discuss_like = itemView.findViewById(R.id.img_discuss_like)
        img_discuss_like.setOnClickListener(this)
        rl_item_discuss = itemView.findViewById(R.id.rl_item_child_discuss)
        // Both click targets go to onClick, which tells them apart by view id.
        rl_item_discuss.setOnClickListener(this)
    }

    /**
     * 评论点赞或者取消评论点赞
     * @param action 1 点赞，2 取消点赞
     * @param commentId 评论id
     */
    private fun mPostCommentGive(action: Int, commentId: Int) {
        DynamicMethods.getInstance().PostCommentGive(action, commentId,
            object : BaseObserver<CommentGiveData>(null) {

                override fun doOnError(e: Throwable) {
                    LogE(msg = "doOnError-------e:" + e.message)
                }

                override fun doOnNext(t: CommentGiveData) {
                    // A returned status of 1 means the item is now liked and the count goes up;
                    // any other status lowers it, so a count of 5 becomes 6 or 4.
                    mergeListData.commentGiveStatus = t.status
                    if (t.status == 1) {
                        mergeListData.commentGiveNum = mergeListData.commentGiveNum + 1
                    } else {
                        mergeListData.commentGiveNum = mergeListData.commentGiveNum - 1
                    }

                    // Itemtype 1 tells the listener this is a like update, as opposed to 0 for a
                    // row tap; the holder does not redraw itself, so the new count and icon show
                    // only if the listener rebinds the row.
                    mergeListData.itemtype = 1
                    listeners.itemCallback(mergeListData)
                    LogE(msg = "doOnNext-------t:" + t.status)
                }
            })
    }

    private fun showUI() {
        setImageCircle(img_discuss, ac, mergeListData.avatar)
        // user names are escaped so only the fixed markup is rendered as HTML
        tv_discuss_name.text = Html.fromHtml(
            TextUtils.htmlEncode(mergeListData.username) + "<font color='#0066ED'>回复</font>"
                    + TextUtils.htmlEncode(mergeListData.findUsername)
        )
        // createdAt is parsed with toLong, so a non-numeric value throws NumberFormatException
        // here.
        tv_discuss_time.text = TimeUtil.getLastTimeString(mergeListData.createdAt.toLong())
        tv_discuss_content.text = mergeListData.content
        tv_dy_time.text = mergeListData.commentGiveNum.toString()
        // Every status other than 1 shows the unliked icon.
        if (mergeListData.commentGiveStatus == 1) {
            img_discuss_like.setImageResource(R.drawable.ic_big_like_selected)
        } else {
            img_discuss_like.setImageResource(R.drawable.ic_big_like_normal)
        }
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.img_discuss_like ->{
                LogE(msg = "dianji")
                // The current status picks the action, so each tap asks for the opposite of what
                // is shown: 2 when liked, otherwise 1.
                if (mergeListData.commentGiveStatus == 1) { //取消点赞
                    mPostCommentGive(2, mergeListData.replyId)
                } else { //点赞
                    mPostCommentGive(1, mergeListData.replyId)
                }
            }
            R.id.rl_item_child_discuss ->{ //子item点击
                LogE(msg = "childholder点击某个child_item,目前不需要")
                mergeListData.itemtype = 0
                listeners.itemCallback(mergeListData)
            }
        }
    }

    override fun setData(data: Any?) {
        super.setData(data)
        // The unchecked cast throws if data is null or any type other than MergeListData.
        mergeListData = data as MergeListData
        showUI()
    }
}
