/*
 * Binds one hot-discussion comment to a list row and lets the user like, unlike or open it. The
 * constructor finds the row's views, makes this holder the click handler for the like icon and the
 * row, and attaches a nested vertical list for sub-comments. setData must run before any click,
 * because both click paths and the network callback read the lateinit dataCommentIndex that
 * setData assigns. Nothing is redrawn after a click; each path marks itemtype and hands the same
 * comment object to the listener.
 */
package com.welvizo.lollipopmr.dynamic.holder

import kotlinx.android.extensions.LayoutContainer
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseViewHolder
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentGiveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DataCommentIndex
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.dynamic.adapter.ChildHotDiscussAdapter
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemClickListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods

class DiassHotDiscussHolder(activity: Activity, itemView: View,listener: OnDiscussItemClickListener) : BaseViewHolder (activity,itemView),View.OnClickListener,LayoutContainer{

    lateinit var ac: Activity
    lateinit var listeners: OnDiscussItemClickListener
    lateinit var img_discuss:ImageView
    lateinit var tv_discuss_name:TextView
    lateinit var tv_discuss_time:TextView
    lateinit var tv_discuss_content:TextView
    lateinit var tv_dy_time:TextView
    lateinit var img_discuss_like:ImageView
    lateinit var dataCommentIndex:DataCommentIndex
    lateinit var rl_item_discuss:RelativeLayout
    lateinit var child_recycle:RecyclerView
    lateinit var childadapter: ChildHotDiscussAdapter
    init {
        this.ac = activity
        this.listeners = listener
        img_discuss = itemView.findViewById(R.id.img_discuss)
        tv_discuss_name = itemView.findViewById(R.id.tv_discuss_name)
        tv_discuss_time = itemView.findViewById(R.id.tv_discuss_time)
        tv_discuss_content = itemView.findViewById(R.id.tv_discuss_content)
        tv_dy_time = itemView.findViewById(R.id.tv_dy_time)
        img_discuss_like = itemView.findViewById(R.id.img_discuss_like)
        img_discuss_like.setOnClickListener(this)

        rl_item_discuss = itemView.findViewById(R.id.rl_item_discuss)
        rl_item_discuss.setOnClickListener(this)

        child_recycle = itemView.findViewById(R.id.child_recycle)
        var manager = LinearLayoutManager(ac)
        child_recycle.layoutManager = manager
        // The child adapter is created once per holder and reused on every rebind, and it gets the
        // same listener, so sub-comment clicks reach the same callback.
        childadapter = ChildHotDiscussAdapter(ac,listeners)
        child_recycle.adapter = childadapter
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_discuss_like->{
                LogE(msg = "dianji")
                // Toggle: status 1 means already liked, so send 2 to cancel
                if (dataCommentIndex.commentGiveStatus == 1){
                    mPostCommentGive(type = 2,commentId = dataCommentIndex.commentId)
                }else{
                    mPostCommentGive(type = 1,commentId = dataCommentIndex.commentId)
                }
            }
            R.id.rl_item_discuss->{
                LogE(msg = "点击第一某个item")
                // itemtype 0 marks a row tap, while 1 marks a like result, so the listener can
                // tell the two apart on the shared object.
                dataCommentIndex.itemtype = 0
                listeners.itemCallback(dataCommentIndex)
            }
        }
    }
    /**
     * Sends the like or cancel request and changes the model only when a response arrives, so the
     * icon stays as it is until then.
     */
    private fun mPostCommentGive(type: Int, commentId: Int){
        DynamicMethods.getInstance().PostCommentGive(type,commentId,object :
            BaseObserver<CommentGiveData>(null){
            override fun doOnNext(t: CommentGiveData) {
                // Status and id are taken from the server instead of being flipped locally. With 5
                // likes, a response status of 1 gives 6 and any other status gives 4.
                dataCommentIndex.commentGiveStatus=(t.status)
                dataCommentIndex.commentId = (t.commentId)
                if(t.status==1){
                    dataCommentIndex.commentGiveNum+=1
                }else{
                    dataCommentIndex.commentGiveNum-=1
                }
                // showUI is not called here, so the icon and count on screen change only if the
                // listener causes the row to be bound again.
                dataCommentIndex.itemtype = 1
                listeners.itemCallback(dataCommentIndex)
                LogE(msg = "doOnNext-------t:${t.status}")
            }

            // On failure the error is only logged and the comment object keeps its old status and
            // count.
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------e:${e.message}")
            }
        })
    }
    private fun showUI(){
        setImageCircle(img_discuss,ac,dataCommentIndex.avatar)
        tv_discuss_name.setText(dataCommentIndex.username)
        tv_discuss_time.setText(TimeUtil.getLastTimeString(dataCommentIndex.createdAt.toLong()))
        tv_discuss_content.setText(dataCommentIndex.content)
        tv_dy_time.setText(dataCommentIndex.commentGiveNum.toString())
        // Uses the same rule as the click toggle: status 1 shows the selected icon and any other
        // value shows the normal one.
        if (dataCommentIndex.commentGiveStatus == 1){
            img_discuss_like.setImageResource(R.drawable.ic_big_like_selected)
        }else{
            img_discuss_like.setImageResource(R.drawable.ic_big_like_normal)
        }
    }
    override fun setData(o: Any?) {
        super.setData(o)
        // The cast throws for null or any other type, so the adapter must pass a DataCommentIndex.
        dataCommentIndex = o as DataCommentIndex
        showUI()
        // The sub-comment list is replaced on every bind, because recycled holders keep the same
        // child adapter.
        childadapter.setDiscussData(dataCommentIndex.sub)
    }
}
