/*
 * Shows one child comment (a Sub) in a list row and lets the user like or unlike it. setData casts
 * the item to Sub and stores it, then showUI fills the avatar, name, relative time, content, like
 * count and like icon. Tapping the like icon calls DynamicMethods.PostCommentGive. On success, the
 * response is written back into the same Sub and passed to the child listener. setData must run
 * before any click, because sub is lateinit and every branch reads it.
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
import com.welvizo.lollipopmr.acommon.entity.dybamic.Sub
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemChildClickListener
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemClickListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

class DiassHotDiscussChildHolder(activity: Activity, itemView: View, listener: OnDiscussItemClickListener, childListener: OnDiscussItemChildClickListener) : BaseViewHolder(activity, itemView), LayoutContainer, View.OnClickListener{

    lateinit var img_discuss: ImageView
    lateinit var tv_discuss_name: TextView
    lateinit var tv_discuss_time: TextView
    lateinit var tv_discuss_content: TextView
    lateinit var tv_dy_time: TextView
    lateinit var img_discuss_like: ImageView
    lateinit var rl_item_discuss: RelativeLayout
    lateinit var ac: Activity
    lateinit var listeners: OnDiscussItemClickListener
    lateinit var mchildListener: OnDiscussItemChildClickListener
    /**
     * Assigned only in setData; read by showUI and onClick, and changed in place by the like
     * callback.
     */
    lateinit var sub: Sub

    init {
        this.ac = activity
        listeners = listener
        mchildListener = childListener
        img_discuss = itemView.findViewById(R.id.img_discuss)
        tv_discuss_name = itemView.findViewById(R.id.tv_discuss_name)
        tv_discuss_time = itemView.findViewById(R.id.tv_discuss_time)
        tv_discuss_content = itemView.findViewById(R.id.tv_discuss_content)
        tv_dy_time = itemView.findViewById(R.id.tv_dy_time)
        img_discuss_like = itemView.findViewById(R.id.img_discuss_like)
        // The holder handles its own clicks, and onClick tells the two views apart by id.
        img_discuss_like.setOnClickListener(this)
        // Found by rl_item_child_discuss, which is the id onClick matches for this row.
        rl_item_discuss = itemView.findViewById(R.id.rl_item_child_discuss)
        rl_item_discuss.setOnClickListener(this)
    }


    /**
     * 点赞
     */
    private fun mPostCommentGive(status:Int, commentId:Int){
        DynamicMethods.getInstance().PostCommentGive(status,commentId,object : BaseObserver<CommentGiveData>(null) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------e:"+e.message)
            }

            override fun doOnNext(t: CommentGiveData) {
                // Copies the server's status and commentId into sub, then moves the count by one:
                // with a count of 4, status 1 gives 5 and any other status, such as 2, gives 3.
                sub.commentGiveStatus = t.status
                sub.commentId = t.commentId
                if (t.status == 1){
                    sub.commentGiveNum = sub.commentGiveNum+1
                }else{
                    sub.commentGiveNum = sub.commentGiveNum-1
                }
                // This callback does not call showUI, so the updated Sub goes only to the child
                // listener.
                mchildListener.itemCallback(sub)
                LogE(msg = "doOnNext-------t:"+t.status)
            }
        })
    }
    private fun showUI() {
        setImageCircle(img_discuss,ac,sub.avatar)
        tv_discuss_name.text = sub.username
        // createdAt is converted to Long before TimeUtil turns it into a relative-time string.
        tv_discuss_time.text = TimeUtil.getLastTimeString(sub.createdAt.toLong())
        tv_discuss_content.text = sub.content
        // Despite its name, tv_dy_time shows the like count.
        tv_dy_time.text = sub.commentGiveNum.toString()
        // Only status 1 counts as liked; every other value shows the normal icon.
        if (sub.commentGiveStatus == 1){
            img_discuss_like.setImageResource(R.drawable.ic_big_like_selected)
        }else{
            img_discuss_like.setImageResource(R.drawable.ic_big_like_normal)
        }

    }
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.img_discuss_like ->{
                LogE(msg = "dianji")
                // Sends 2 to remove an existing like and 1 to add one, based on the cached status.
                if (sub.commentGiveStatus == 1){//点赞取消
                    mPostCommentGive(2,sub.commentId)
                }else{
                    mPostCommentGive(1,sub.commentId)
                }
            }
            R.id.rl_item_child_discuss ->{//child Item点击事件,暂时不需要
                LogE(msg = "childholder点击某个child_item,目前不需要")
            }
            else ->{}
        }
    }

    override fun setData(o: Any?) {
        super.setData(o)
        // A null or non-Sub item makes this cast throw before showUI runs.
        sub = o as Sub
        showUI()
    }


}
