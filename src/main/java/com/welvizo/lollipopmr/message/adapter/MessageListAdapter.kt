package com.welvizo.lollipopmr.message.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.PromptContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.UserInfo

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.TimeUtil

import kotlinx.android.extensions.LayoutContainer

/**
 * 消息列表适配器
 */
class MessageListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mData: MutableList<Any> = mutableListOf()
    //监听事件
    var onItemClickListener: OnItemClickListener? = null

    private fun sortByTime() {
        mData.sortWith(SortConvList())
    }


    fun setNewData(data: List<Any>) {
        this.mData.clear()
        setApplyData(data)
    }


    fun setApplyData(data: List<Any>) {
        this.mData.addAll(data)
        sortNotifyDataSetChanged()
    }

    fun addItemData(itemData: Any) {
        mData.forEach {

            if (it is Conversation && itemData is Conversation) {
                if (it.targetId == itemData.targetId) {
                    sortNotifyDataSetChanged()
                    return
                }
            }
        }
        mData.add(itemData)
        sortNotifyDataSetChanged()
    }

    fun removeData(itemData: Any) {
        mData.remove(itemData)
        sortNotifyDataSetChanged()
    }

    fun getData(): MutableList<Any> {
        return mData
    }

    internal fun getItemData(position: Int): Any {
        return mData[position]
    }

    fun sortNotifyDataSetChanged() {
        //重新排序
        sortByTime()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_message_layout, parent, false)
        return MessageItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageItemViewHolder) {
            holder.bindData()
        }
    }

    inner class MessageItemViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        init {
            containerView.setOnClickListener {
                onItemClickListener?.onItemClick(getItemData(adapterPosition))
            }

            containerView.setOnLongClickListener {
                onItemClickListener?.onItemLongClick(getItemData(adapterPosition))
                true
            }

            containerView.findViewById<ImageView>(R.id.mMessageItemAvatar1).visibility =
                View.VISIBLE

        }

        fun bindData() {
            val data = getItemData(adapterPosition)
            if (data is Conversation) {
                val userInfo = data.targetInfo as UserInfo

                containerView.findViewById<ImageView>(R.id.mMessageItemAvatar1)
                    .setImageCircle(containerView.context, userInfo.avatar)
                if (data.unReadMsgCnt == 0) {
                    containerView.findViewById<TextView>(R.id.mMessageItemAvatarCount).visibility =
                        View.GONE
                } else {

                    containerView.findViewById<TextView>(R.id.mMessageItemAvatarCount).visibility =
                        View.VISIBLE

                    containerView.findViewById<TextView>(R.id.mMessageItemAvatarCount).text =
                        if (data.unReadMsgCnt < 100) data.unReadMsgCnt.toString() else "99+"

                }

                containerView.findViewById<TextView>(R.id.mMessageItemTitle).text =
                    userInfo.nickname

                data.latestMessage?.let { msgInfo ->


                    containerView.findViewById<TextView>(R.id.mMessageItemTime).text =
                        TimeUtil.getLastTimeString(
                            msgInfo.createTime
                        )
                    var description = ""
                    when (msgInfo.contentType) {
                        ContentType.custom -> {
                            val content = msgInfo.content as CustomContent
                            val blackList = content.getBooleanValue("blackList")
                            description = if (blackList == true) "消息已发出，但被对方拒收了。" else "[自定义消息]"
                        }
                        ContentType.image -> {
                            description = "[图片]"
                        }
                        ContentType.voice -> {
                            description = "[语音]"
                        }

                        ContentType.location -> {
                            description = "[位置]"
                        }
                        ContentType.prompt -> {
                            description = (msgInfo.content as? PromptContent)?.promptText ?: ""
                        }
                        ContentType.video -> {
                            description = "[视频]"
                        }
                        ContentType.file -> {
                            description = if (msgInfo.content.getStringExtra("video")
                                    .isNullOrEmpty()
                            ) "[文件]" else "[小视频]"
                        }
                        else -> {
                            val textContent = msgInfo.content as? TextContent
                            textContent?.text?.let {
                                description = it
                            }
                        }
                    }
                    containerView.findViewById<TextView>(R.id.mMessageTopItemDescription).text =
                        description
                }

            }
        }
    }

    inner class SortConvList : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            if (o1 is Conversation && o2 is Conversation) {
                if (o1.lastMsgDate > o2.lastMsgDate) {
                    return -1
                } else if (o1.lastMsgDate < o2.lastMsgDate) {
                    return 1
                }
            }
            return 0
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: Any)
        fun onItemLongClick(item: Any)
    }
}
