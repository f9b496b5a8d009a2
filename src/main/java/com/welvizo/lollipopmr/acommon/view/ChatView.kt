package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvizo.lollipopmr.R
import cn.jiguang.imui.chatinput.ChatInputView
import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener
import cn.jiguang.imui.messages.MsgListAdapter

/**
 * 聊天界面：标题、消息列表和输入框
 */
class ChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnKeyboardChangedListener {
        /**
         * 1 when the keyboard shows (the view shrank), 0 when it hides.
         */
        fun onKeyBoardStateChanged(state: Int)
    }

    private val titleView = TextView(context)
    private val messageList = RecyclerView(context)
    val chatInputView = ChatInputView(context)
    val selectAlbumIb: View get() = chatInputView.selectAlbumBtn
    private var keyboardChangedListener: OnKeyboardChangedListener? = null

    fun initModule() {
        orientation = VERTICAL
        titleView.gravity = Gravity.CENTER
        titleView.textSize = 17f
        titleView.setPadding(0, 24, 0, 24)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        messageList.id = R.id.chat_message_list
        addView(messageList, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(chatInputView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setAdapter(adapter: MsgListAdapter<*>) {
        messageList.layoutManager = adapter.layoutManager
        messageList.adapter = adapter
    }

    fun setMenuClickListener(listener: OnMenuClickListener) = chatInputView.setMenuClickListener(listener)

    fun setRecordVoiceListener(listener: RecordVoiceListener) = chatInputView.setRecordVoiceListener(listener)

    fun setOnCameraCallbackListener(listener: OnCameraCallbackListener) = chatInputView.setOnCameraCallbackListener(listener)

    fun setCameraCaptureFile(dir: String, fileName: String) = chatInputView.setCameraCaptureFile(dir, fileName)

    fun setRecordVoiceFile(dir: String, fileName: String) = chatInputView.setRecordVoiceFile(dir, fileName)

    fun setKeyboardChangedListener(listener: OnKeyboardChangedListener) {
        keyboardChangedListener = listener
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (oldh != 0 && h != oldh) {
            keyboardChangedListener?.onKeyBoardStateChanged(if (h < oldh) 1 else 0)
        }
    }
}
