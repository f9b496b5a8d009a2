/*
 * Shows a bottom-sheet list of comments for one post and lets the user send a new comment from the
 * input box below it. getData fills the shared list and hands it to DialogHotDisscussAdapter,
 * whose item callback stores a tapped comment in dataCommentIndex and sets discussType to 1.
 * onClick reads discussType to choose between a top-level comment on mpublishid and a reply built
 * from the stored comment, and submitDiscuss sends either through DynamicMethods.PostSave. A
 * successful save clears the box, hides the keyboard and sets discussType back to 0.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentIndexData
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentSaveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DataCommentIndex
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.dynamic.adapter.DialogHotDisscussAdapter
import com.welvizo.lollipopmr.dynamic.listener.OnDiscussItemClickListener
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.luck.picture.lib.tools.ToastUtils
import kotlinx.android.synthetic.main.dialog_hot_discuss_layout.*

class HotDiscussItemDialog(context: Context):BottomSheetDialog(context),View.OnClickListener {
    // Stays 1 after a reply target is picked until a save succeeds, because doOnError does not
    // reset it.
    var discussType = 0 //0 评论楼主,1评论别人的评论
    var mpublishid = 0
    // getData appends to this list rather than replacing it, so after a second call the entries
    // from the first call stay ahead of the new ones.
    val list = mutableListOf<DataCommentIndex>()
    var mcontext: Context
    lateinit var discussAdapter: DialogHotDisscussAdapter
    lateinit var et_mess_discuss: EditText
    lateinit var submit_discuss: TextView
    // Assigned only in the adapter callback, so onClick checks isInitialized before reading it.
    lateinit var dataCommentIndex: DataCommentIndex
    init {
        mcontext = context
        var inflate = layoutInflater.inflate(R.layout.dialog_hot_discuss_layout, null)
        setContentView(inflate)
        setCanceledOnTouchOutside(true)
        // The synthetic discuss_recycle lookup searches the dialog's content, so it has to come
        // after setContentView.
        discuss_recycle.layoutManager = LinearLayoutManager(context)
        discussAdapter = DialogHotDisscussAdapter(mcontext,object: OnDiscussItemClickListener{
            override fun itemCallback(item: DataCommentIndex?) {
                // A like (itemtype 1) only redraws. A tap picks the comment to reply to and
                // switches the next submit to reply mode (type 1).
                if (item?.itemtype == 1) {
                    discussAdapter.notifyDataSetChanged()
                    return
                }
                dataCommentIndex = item!!
                LogE(msg = "收到第一层回掉信息")
                discussAdapter.notifyDataSetChanged()
                discussType = 1 //评论别的评论
                // Focus is enabled and requested before the toggle, so the keyboard opens onto the
                // reply box.
                et_mess_discuss.isFocusable=true;
                et_mess_discuss.isFocusableInTouchMode=true;
                et_mess_discuss.requestFocus();
                KeyboardUtils.toggleSoftInput(et_mess_discuss)
            }

        })
        discuss_recycle.adapter = discussAdapter
        // These views are looked up after the adapter is built, which works because the callback
        // reads them later, on a tap after init has finished.
        et_mess_discuss = inflate.findViewById<EditText>(R.id.et_mess_discuss)
        submit_discuss = inflate.findViewById<TextView>(R.id.submit_discuss)
        submit_discuss.setOnClickListener(this)
    }

    // The emptiness test reads the input box, not content, so input made only of spaces, such as "
    // ", trims to empty and nothing is sent.
    private fun submitDiscuss(publishId:Int,content: String,type:Int,commentId:Int,lollipopNum:String) {
        var reply = et_mess_discuss.text.toString()
        if (TextUtils.isEmpty(reply.trim())){
            return
        }
        DynamicMethods.getInstance().PostSave(publishId,content,type,commentId,lollipopNum,
            object:BaseObserver<CommentSaveData>(null){
                override fun doOnError(e: Throwable) {
                    ToastUtils.s(mcontext,"评论失败${e.message}")
                    LogE(msg = "doOnError----评论了---e:${e.message}")
                }
                // Reply mode ends here. The next submit goes to the post unless another comment is
                // tapped first.
                override fun doOnNext(t: CommentSaveData) {
                    ToastUtils.s(mcontext,"评论成功")
                    LogE(msg = "doOnNext----评论了---t:$t")
                    et_mess_discuss.text.clear()
                    KeyboardUtils.hideKeyboard(submit_discuss)
                    discussType = 0 //重新开始
                }

            })
    }

    // Stores the post id used for top-level comments, then appends t.data and pushes the whole
    // list to the adapter.
    public fun getData(t: CommentIndexData,mpublishid:Int){
        this.mpublishid = mpublishid
        list.addAll(t.data)
        discussAdapter.setDiscussData(list)
        discussAdapter.notifyDataSetChanged()
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.submit_discuss){
            LogE(msg = "提交讨论。。。。")
            // Type 1 with commentId -1 and an empty lollipopNum comments on the post. Type 2
            // replies to the stored comment and uses that comment's userPublishId, commentId and
            // lollipopNum.
            if (discussType == 0){
                LogE(msg = "评论楼主")
                submitDiscuss(mpublishid,et_mess_discuss.text.toString().trim(),1,-1,"")
            }else{
                if (this::dataCommentIndex.isInitialized){
                    LogE(msg = "评论别人的评论")
                    submitDiscuss(dataCommentIndex.userPublishId,et_mess_discuss.text.toString().trim(),2,dataCommentIndex.commentId,dataCommentIndex.lollipopNum)
                }else{
                    LogE(msg = "评论楼主")
                    submitDiscuss(mpublishid,et_mess_discuss.text.toString().trim(),1,-1,"")
                }
            }
        }
    }

    object KeyboardUtils {
        /**
         * Gets InputMethodManager from the passed view's context and uses that view's window token
         * to choose which window's keyboard to hide.
         */
        fun hideKeyboard(view: View) {
            val im = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun showKeyboard(view: View) {
            val im = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.run {
                view.requestFocus()
                im.showSoftInput(view, 0)
            }
        }

        /**
         * Flags 0, 0 flip the keyboard's current state, so if it is already showing, this call
         * hides it.
         */
        fun toggleSoftInput(view: View) {
            val im = view.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.toggleSoftInput(0, 0)
        }
    }
}
