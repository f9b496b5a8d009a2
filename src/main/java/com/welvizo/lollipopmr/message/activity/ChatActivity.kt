/*
 * Runs a one-to-one chat screen for the user whose ID arrives in the intent: it opens or creates
 * that conversation, loads its history a page at a time on a thread pool and shows it through a
 * MsgListAdapter, where index 0 is the newest message at the bottom. Text, voice, image, video and
 * sticker messages are built from the input panel, sent through JMessageClient, added to the start
 * of the list and refreshed when their send callbacks report back. Incoming messages arrive as
 * EventBus MessageEvents and are shown only when they come from the target user. initView has to
 * run before initData, because initData hands the lateinit msgListAdapter to the chat view. mStart
 * and mOffset carry the paging position from setMessageData into the load-more listener.
 */
package com.welvizo.lollipopmr.message.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import cn.jiguang.imui.chatinput.listener.OnCameraCallbackListener
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener
import cn.jiguang.imui.chatinput.listener.RecordVoiceListener
import cn.jiguang.imui.chatinput.model.FileItem
import cn.jiguang.imui.commons.BitmapLoader
import cn.jiguang.imui.commons.ImageLoader
import cn.jiguang.imui.messages.MsgListAdapter
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.callback.GetUserInfoCallback
import cn.jpush.im.android.api.callback.ProgressUpdateCallback
import cn.jpush.im.android.api.content.CustomContent
import cn.jpush.im.android.api.content.ImageContent
import cn.jpush.im.android.api.content.TextContent
import cn.jpush.im.android.api.content.VideoContent
import cn.jpush.im.android.api.content.VoiceContent
import cn.jpush.im.android.api.enums.ContentType
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Conversation
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.android.api.model.UserInfo
import cn.jpush.im.api.BasicCallback
import com.alibaba.sdk.android.vod.upload.common.utils.StringUtil
import com.dongtu.sdk.model.DTImage
import com.dongtu.store.DongtuStore
import com.dongtu.store.visible.messaging.DTStoreSendMessageListener
import com.dongtu.store.visible.messaging.DTStoreSticker
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.message.JMUIMessage
import com.welvizo.lollipopmr.acommon.entity.message.JMUserInfo
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StorageManager
import com.welvizo.lollipopmr.acommon.utils.hideKeyboard
import com.welvizo.lollipopmr.acommon.utils.setImage
import com.welvizo.lollipopmr.acommon.utils.setImageCircle
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.ChatView
import com.welvizo.lollipopmr.dynamic.activity.FriendHomeIndexActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_chat.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ChatActivity : BaseActivity() {
    /**
     * Target user's ID, read from the TARGET_USER_ID extra; onEvent compares it with the userName
     * of each incoming message's target.
     */
    private lateinit var userID: String
    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }


    private lateinit var mImm: InputMethodManager
    private lateinit var rxPermissions: RxPermissions
    private lateinit var imageLoader: ImageLoader


     /**
      * Page size for the first load (20), then the size of the page load-more fetched last, which
      * bounds the subList handed to the adapter.
      */
     var mOffset = PAGE_MESSAGE_COUNT
     /**
      * How many messages are already loaded, counted from the newest; the next load-more page
      * starts at this index. After the first load it is 20, and after a full second page it is 40.
      */
     var mStart: Int = 0
     lateinit var mConversation: Conversation
     /**
      * Every loaded message: the first load appends newest first, and each load-more inserts its
      * older page at the front.
      */
     val mData: MutableList<JMUIMessage> = mutableListOf()
     lateinit var msgListAdapter: MsgListAdapter<JMUIMessage>


    companion object {
        /**
         * 文本消息每页拥有的消息个数
         */
        private const val PAGE_MESSAGE_COUNT = 20
        // Intent extra key read in initData; a missing or empty value closes the screen at once.
        const val TARGET_USER_ID = "target_user_id"  // 目标ID
    }


    override fun isRegisterEvent(): Boolean {
        return true
    }

    /**
     * Reads the target ID, gets the conversation and then sets the title and history, either
     * straight from the conversation's target info or after fetching that user from the server.
     */
    override fun initData() {
        userID = intent.getStringExtra(TARGET_USER_ID) ?: ""
        if (userID.isEmpty()) {
            "信息异常".toast()
            finish()
            return
        }
        // msgListAdapter must already exist here, so initView has to have run first.
        mChatView.setAdapter(msgListAdapter)

        mMyInfo = JMessageClient.getMyInfo()


        // Reuses a stored conversation if one exists, otherwise creates one; if both return null,
        // the screen closes before mConversation is ever assigned.
        val singleConversation = JMessageClient.getSingleConversation(userID) ?: Conversation.createSingleConversation(userID)
        if (singleConversation == null) {
            "信息异常".toast()
            finish()
            return
        }
        mConversation = singleConversation


        // Only a UserInfo target can be used directly; any other value, including null, makes the
        // screen fetch the user by ID.
        when (val targetInfo = mConversation.targetInfo) {
            is UserInfo -> {
                mChatView.setTitle(targetInfo.nickname)
                setMessageData(targetInfo)
            }
            else -> {
                showProgress()
                JMessageClient.getUserInfo(userID, object : GetUserInfoCallback() {
                    override fun gotResult(i: Int, s: String?, userInfo: UserInfo?) {
                        closeProgress()
                        // On a nonzero code or a null user, the progress closes but the title
                        // stays unset and no history is loaded.
                        if (i == 0 && userInfo != null) {
                            mChatView.setTitle(userInfo.nickname)
                            setMessageData(userInfo)
                        }
                    }
                })
            }
        }

        DongtuStore.load()
    }


    private var mTargetInfo: JMUserInfo? = null
    private var mMyInfo: UserInfo? = null

    override fun initView() {
        mChatView.initModule()
        // Image hooks the adapter calls while binding rows; each returns at once when the activity
        // is finishing, so nothing loads into a closing screen.
        imageLoader = object : ImageLoader {
            override fun loadAvatarImage(avatarImageView: ImageView, string: String?) {
                if (isFinishing) return
                // Any avatar string containing "R.drawable" gets the default person icon; every
                // other value, null included, goes to the circular loader.
                if (string != null && string.contains("R.drawable")) avatarImageView.setImageResource(R.drawable.ic_user_person)
                else avatarImageView.setImageCircle(this@ChatActivity, string)
            }

            override fun loadImage(imageView: ImageView, string: String?) {
                if (isFinishing) return
                // A null or empty string loads nothing; any other string is treated as a local
                // file path, not a URL.
                if (string == null || string.isEmpty()) imageView.setImage(this@ChatActivity, null as String?)
                else imageView.setImage(this@ChatActivity, File(string))
            }

            override fun loadVideo(imageCover: ImageView?, uri: String?) {
                if (isFinishing) return
                if (imageCover == null) return
                imageCover.setImage(this@ChatActivity, uri)
            }
        }
        // Built here rather than in initData, because initData attaches it to the chat view and
        // the listeners below register on it.
        msgListAdapter = MsgListAdapter<JMUIMessage>("0", MsgListAdapter.HoldersConfig(), imageLoader)

        mImm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        rxPermissions = RxPermissions(this)

        // Ties the sticker store to the chat input field, the emoji container and a search popup
        // anchored on that field.
        DongtuStore.setEditText(mChatView.chatInputView.inputView)

        DongtuStore.setKeyboard(mChatView.chatInputView.emojiContainer)

        DongtuStore.setupSearchPopupAboveView(mChatView.chatInputView.inputView, mChatView.chatInputView.inputView)

        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.mChatToolBarBack).setOnClickListener {
            finish()
        }

//        以下是聊天窗口设置数据 点击事件
        msgListAdapter.setOnAvatarClickListener(object : MsgListAdapter.OnAvatarClickListener<JMUIMessage> {
            // Your own avatar opens your profile by the lollipopNum of the registered user, or by
            // an empty ID if none is stored; any other avatar opens the message's target.
            override fun onAvatarClick(message: JMUIMessage) {
                val intent = Intent(this@ChatActivity, FriendHomeIndexActivity::class.java)
                if (message.isSendUser) {
                    intent.putExtra("user_id", App.registerData?.userData?.lollipopNum ?: "")
                } else {
                    intent.putExtra("user_id", message.targetID)
                }
                startActivity(intent)
            }
        })

        msgListAdapter.setOnMsgClickListener(object : MsgListAdapter.OnMsgClickListener<JMUIMessage> {
            override fun onMessageClick(message: JMUIMessage) {
                val jMessage = message.jMessage
                when (jMessage.contentType) {
                    // Only image and video messages open the detail screen, which gets the message
                    // through the App.mediaMessageBean field rather than the intent; other types
                    // do nothing on tap.
                    ContentType.image, ContentType.video -> {
                        App.mediaMessageBean = jMessage
                        val intent = Intent(this@ChatActivity, ImMediaDetailActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {
                    }
                }


            }
        })

        msgListAdapter.setMsgStatusViewClickListener(object : MsgListAdapter.OnMsgStatusViewClickListener<JMUIMessage> {
            // Tapping the status view resends the same message object and refreshes its row right
            // away, then again when the send completes, whatever the result.
            override fun onStatusViewClick(message: JMUIMessage) {
                message.jMessage.cancelSend()
                JMessageClient.sendMessage(message.jMessage)
                msgListAdapter.updateMessage(message)
                message.jMessage.setOnSendCompleteCallback(object : BasicCallback() {
                    override fun gotResult(responseCode: Int, responseMsg: String?) {
                        msgListAdapter.updateMessage(message)
                    }
                })
            }
        })

        msgListAdapter.setOnLoadMoreListener(object : MsgListAdapter.OnLoadMoreListener {
            // page and totalCount are ignored; the position comes from mStart alone.
            override fun onLoadMore(page: Int, totalCount: Int) {
                App.app.threadPool?.execute(object : Runnable {
                    override fun run() {
                        // Fetches up to 20 messages going back from index mStart, newest first.
                        val list = mConversation.getMessagesFromNewest(mStart, PAGE_MESSAGE_COUNT)
                        // A null page changes nothing, so mStart stays put and the same page is
                        // asked for next time.
                        if (list != null) {
                            for (message in list.asReversed()) {
                                // Each message goes in at index 0, oldest first, so once the loop
                                // ends the first list.size entries of mData are exactly this page,
                                // newest first as the list shows it.
                                mData.add(0, JMUIMessage(message))
                            }
                            // Example: with 20 loaded and a page of 7 returned, the 7 go to the
                            // front of mData, mOffset becomes 7, mStart becomes 27, and subList(0,
                            // 7) is exactly that page.
                            mOffset = list.size
                            mStart += mOffset
                            // The adapter is only touched on the UI thread; addToEnd puts the
                            // older page after the rows already shown, above them on screen.
                            runOnUiThread { msgListAdapter.addToEnd(mData.subList(0, mOffset)) }
                        }
                    }
                })
            }
        })

//        聊天输入窗口 监听
        mChatView.setMenuClickListener(object : OnMenuClickListener {
            override fun switchToMicrophoneMode(): Boolean {
                // Each mode switch returns false while a permission is missing, so the panel stays
                // as it is; the request runs but its result is not used, so the user has to tap
                // again after granting.
                if (!checkPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe()
                    return false
                }
                scrollToBottom()
                return true
            }

            override fun switchToGalleryMode(): Boolean {
                if (!checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe()
                    return false
                }
                mChatView.chatInputView.selectPhotoView.updateData()
                scrollToBottom()
                return true
            }

            override fun switchToCameraMode(): Boolean {
                if (!checkPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe()
                    return false
                }
                // Names the capture file after the current time as yyyy-MM-dd-hhmmss, with hh on a
                // 12-hour clock, inside the camera directory.
                mChatView.setCameraCaptureFile(StorageManager.instance.cameraDir, SimpleDateFormat("yyyy-MM-dd-hhmmss", Locale.CHINA).format(Date()))
                return true
            }

            override fun onSendTextMessage(input: CharSequence?): Boolean {
                // Null or empty input returns false and sends nothing.
                if (StringUtil.isEmpty(input?.toString()))
                    return false
                sendTextMessage(input)
                return true
            }

            override fun switchToEmojiMode(): Boolean {
                scrollToBottom()
                return true
            }

            // Files are sent one at a time in list order, each as its own message; any type other
            // than Image or Video throws and stops the rest of the list.
            override fun onSendFiles(list: MutableList<FileItem>?) {
                if (list == null || list.isEmpty())
                    return
                for (item in list) {
                    when (item.type) {
                        FileItem.Type.Image -> {
                            sendImageMessage(item.filePath)
                        }
                        FileItem.Type.Video -> {
                            // Each video gets a retriever of its own: two sent at once run at once.
                            sendVideoMessage(MediaMetadataRetriever(), item.filePath, item.fileName)
                        }
                        else -> {
                            throw RuntimeException("Invalid FileItem type. Must be Type.Image or Type.Video")
                        }
                    }
                }
            }
        })

        // Touching the input field scrolls to the newest message; returning false lets the field
        // handle the touch as usual.
        mChatView.chatInputView.inputView!!.setOnTouchListener { v, event ->
            scrollToBottom()
            false
        }

        mChatView.setRecordVoiceListener(object : RecordVoiceListener {
            override fun onStartRecord() {
                // Creates the recorder directory if needed before the view writes a file named
                // after the current time into it.
                val dir = StorageManager.instance.audioRecorderDir
                val voiceFile = File(dir)
                if (!voiceFile.exists()) {
                    voiceFile.mkdirs()
                }
                mChatView.setRecordVoiceFile(voiceFile.path, DateFormat.format("yyyy-MM-dd-hhmmss", Calendar.getInstance(Locale.CHINA)).toString())
            }

            override fun onFinishRecord(voiceFile: File?, duration: Int) {
                // A missing file sends nothing; otherwise the message is sent, shown at once, and
                // its row refreshed when the callback reports.
                if (voiceFile != null && voiceFile.exists()) {
                    val content: VoiceContent = VoiceContent(voiceFile, duration)
                    val message = mConversation.createSendMessage(content)
                    JMessageClient.sendMessage(message)
                    val uiMessage = JMUIMessage(message)
                    msgListAdapter.addToStart(uiMessage, true)
                    //设置消息回调
                    message.setOnSendCompleteCallback(object : BasicCallback() {
                        override fun gotResult(responseCode: Int, responseMsg: String) {
                            msgListAdapter.updateMessage(uiMessage)
                            if (responseCode == 0) {
                                LogE("setRecordVoiceListener", "send voice message succeed!")
                            } else {
                                LogE("setRecordVoiceListener", "send voice message failed")
                            }
                        }
                    })
                }
            }

            // Cancel and preview events need no action here.
            override fun onCancelRecord() {

            }

            override fun onPreviewSend() {
            }

            override fun onPreviewCancel() {
            }

        })

        // Only a finished photo is sent; the video recording callbacks are left empty.
        mChatView.setOnCameraCallbackListener(object : OnCameraCallbackListener {
            override fun onStartVideoRecord() {

            }

            override fun onFinishVideoRecord(videoPath: String?) {

            }

            override fun onCancelVideoRecord() {

            }

            override fun onTakePictureCompleted(photoPath: String?) {
                photoPath?.let {
                    sendImageMessage(photoPath)
                }
            }
        })

        mChatView.selectAlbumIb.setOnClickListener {
            "OnClick select album button".toast()
        }

        mChatView.setKeyboardChangedListener(object : ChatView.OnKeyboardChangedListener {
            override fun onKeyBoardStateChanged(state: Int) {
                when (state) {
                    1 -> {
                        mChatView.chatInputView.run {
                            mImm.isActive
                            if (menuState == View.INVISIBLE && menuState == View.GONE) {
                                hideKeyboard(this@ChatActivity, this)
                                postDelayed({
                                    dismissMenuLayout()
                                }, 100)
                            }
                        }
                    }
                }
            }
        })

        // A press anywhere in the chat view closes an open menu and hides the keyboard; release
        // performs a click; returning false lets the list still scroll.
        mChatView.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mChatView.chatInputView.run {
                        if (menuState == View.VISIBLE) {
                            dismissMenuLayout()
                        }
                        hideKeyboard(this@ChatActivity, mChatView)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                }
            }
            false
        }

        // Both kinds of sticker are sent as a custom "webtype" message whose msg_data JSON has
        // sticker_url, data_id, w, h and is_gif, with the sticker's text as both display strings.
        DongtuStore.setSendMessageListener(object : DTStoreSendMessageListener {
            override fun onSendDTImage(image: DTImage?) {
                mChatView.chatInputView.run {
                    // Clears the input field, since picking a sticker replaces whatever was typed.
                    inputView.setText("")
                    val msgDataJson = JSONObject()
                    msgDataJson.put("sticker_url", image?.image)
                    msgDataJson.put("data_id", image?.id)
                    msgDataJson.put("w", image?.width)
                    msgDataJson.put("h", image?.height)
                    // is_gif is 1 only for a non-null animated image, otherwise 0.
                    msgDataJson.put("is_gif", if (image != null && image.isAnimated) 1 else 0)
                    sendEmoticonsMessage("webtype", msgDataJson.toString(), "${image?.text ?: ""}", "${image?.text ?: ""}")
                }
            }
            override fun onSendSticker(sticker: DTStoreSticker?) {
                mChatView.chatInputView.run {
                    dismissMenuLayout()
                }
                val msgDataJson = JSONObject()
                // A store sticker has no URL or size here, so it sends an empty URL, zero width
                // and height, and its code as data_id.
                msgDataJson.put("sticker_url", "")
                msgDataJson.put("data_id", sticker?.code ?: "")
                msgDataJson.put("w", 0)
                msgDataJson.put("h", 0)
                msgDataJson.put("is_gif", 0)
                sendEmoticonsMessage("webtype", msgDataJson.toString(), "${sticker?.text ?: ""}", "${sticker?.text ?: ""}")
            }
        })
    }

     /**
      * Position 0 holds the newest message; the scroll is posted 100 ms later on the chat view, so
      * it runs after the adapter or keyboard change that called it.
      */
     fun scrollToBottom() {
        mChatView.postDelayed({
            msgListAdapter.layoutManager.scrollToPosition(0)
        }, 100)
    }

    /**
     * Packs four string fields into a CustomContent under the keys txt_msgType, msg_data, sendStr
     * and content_text, sends it, and shows it first; the row is refreshed when the send callback
     * reports.
     */
    private fun sendEmoticonsMessage(msgType: String, msgData: String, sendStr: String, contentText: String) {
        val customContent = CustomContent().apply {
            setStringValue("txt_msgType", msgType)
            setStringValue("msg_data", msgData)
            setStringValue("sendStr", sendStr)
            setStringValue("content_text", contentText)
        }
        val message = mConversation.createSendMessage(customContent)
        JMessageClient.sendMessage(message)
        val uiMessage = JMUIMessage(message)
        runOnUiThread { msgListAdapter.addToStart(uiMessage, true) }
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMsg: String?) {
                msgListAdapter.updateMessage(uiMessage)
                if (responseCode == 0) {
                    LogE("onSendTextMessage", "send message succeed!")
                } else {
                    LogE("onSendTextMessage", "send message failed " + responseMsg)
                }
            }
        })
    }

    /**
     * Decodes the file as a bitmap limited to 720 by 1280; if decoding fails, nothing is sent and
     * no error is shown.
     */
    private fun sendImageMessage(filePath: String) {
        val bmp = BitmapLoader.getBitmapFromFile(filePath, 720, 1280)
        if (null != bmp) {
            // Content is built off the caller's path, and the message is only created and sent
            // when the builder returns code 0 with content.
            ImageContent.createImageContentAsync(bmp, object : ImageContent.CreateImageContentCallback() {
                override fun gotResult(responseCode: Int, responseMessage: String?, content: ImageContent?) {
                    if (responseCode == 0 && content != null) {
                        val message = mConversation.createSendMessage(content)
                        JMessageClient.sendMessage(message)
                        val uiMessage = JMUIMessage(message)
                        // Keeps the local file path on the list message along with the content
                        // being uploaded.
                        uiMessage.mediaFilePath = filePath
                        runOnUiThread { msgListAdapter.addToStart(uiMessage, true) }
                        //设置发送进度回调
                        message.setOnContentUploadProgressCallback(object : ProgressUpdateCallback() {
                            override fun onProgressUpdate(progress: Double) {
                                // Progress runs from 0 to 1; for 0.423, ceil(42.3) gives the
                                // Double 43.0, so the label reads "43.0%".
                                uiMessage.progress = Math.ceil(progress * 100).toString() + "%"
                                LogE(msg = "Uploading image progress-->" + Math.ceil(progress * 100) + "%")
                                msgListAdapter.updateMessage(uiMessage)
                            }
                        })
                        //设置消息回调
                        message.setOnSendCompleteCallback(object : BasicCallback() {
                            override fun gotResult(responseCode: Int, responseMsg: String) {
                                msgListAdapter.updateMessage(uiMessage)
                                if (responseCode == 0) {
                                    LogE("onSendFiles", "send image succeed!")
                                } else {
                                    LogE("onSendFiles", "send image failed " + responseMsg)
                                }
                            }
                        })
                    }
                }
            })
        }
    }

    /**
     * Sends the input as plain text, shows it first on the UI thread, and refreshes its row when
     * the send callback reports.
     */
    private fun sendTextMessage(input: CharSequence?) {
        val textContent = TextContent(input.toString())
        val message = mConversation.createSendMessage(textContent)
        JMessageClient.sendMessage(message)
        val uiMessage = JMUIMessage(message)
        runOnUiThread { msgListAdapter.addToStart(uiMessage, true) }
        message.setOnSendCompleteCallback(object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMsg: String?) {
                msgListAdapter.updateMessage(uiMessage)
                if (responseCode == 0) {
                    LogE("onSendTextMessage", "send message succeed!")
                } else {
                    LogE("onSendTextMessage", "send message failed " + responseMsg)
                }
            }
        })
    }


    /**
     * Runs on the thread pool, and not at all if the pool is null. The duration comes from a
     * prepared MediaPlayer in whole seconds by integer division (65432 ms gives 65); a file that
     * fails there frees the retriever and is skipped. The player is freed in finally on both
     * paths.
     */
    private fun sendVideoMessage(mediaMR: MediaMetadataRetriever, filePath: String, fileName: String) {
        App.app.threadPool?.execute{
            val mediaPlayer: MediaPlayer = MediaPlayer()
            val duration: Int
            try {
                mediaMR.setDataSource(filePath)
                mediaPlayer.setDataSource(filePath)
                mediaPlayer.prepare()
                mediaPlayer.start()
                duration = mediaPlayer.duration / 1000 // 获取视频时长
                mediaPlayer.stop()
            } catch (e: Exception) {
                // A video that can't be read or prepared is not sent.
                e.printStackTrace()
                mediaMR.release()
                return@execute
            } finally {
                mediaPlayer.release()
            }
            // The retriever's default frame becomes the video thumbnail; the retriever is freed
            // right after, since nothing else uses it.
            val bmp = mediaMR.frameAtTime
            mediaMR.release()
            // The VideoContent is built from the thumbnail, the file, its name and the
            // whole-second duration.
            val videoContent: VideoContent = VideoContent(bmp, null, File(filePath), fileName, duration)
            val message = mConversation.createSendMessage(videoContent)
            JMessageClient.sendMessage(message)
            val uiMessage: JMUIMessage = JMUIMessage(message)
            //设置发送进度回调
            message.setOnContentUploadProgressCallback(object : ProgressUpdateCallback() {
                override fun onProgressUpdate(progress: Double) {
                    uiMessage.progress = Math.ceil(progress * 100).toString() + "%"
                    LogE(msg = "Uploading video progress-->" + Math.ceil(progress * 100) + "%")
                    // The upload callbacks post adapter updates to the UI thread, the same as
                    // every other adapter change in this method.
                    runOnUiThread { msgListAdapter.updateMessage(uiMessage) }
                }
            })
            //设置消息回调
            message.setOnSendCompleteCallback(object : BasicCallback() {
                override fun gotResult(responseCode: Int, responseMsg: String) {
                    runOnUiThread { msgListAdapter.updateMessage(uiMessage) }
                    if (responseCode == 0) {
                        LogE("onSendFiles", "send video succeed!")
                    } else {
                        LogE("onSendFiles", "send video failed " + responseMsg)
                    }
                }
            })
            // The row is added only after both callbacks are set, and like every adapter call here
            // it runs on the UI thread.
            runOnUiThread { msgListAdapter.addToStart(uiMessage, true) }
        }
    }

    /**
     * Loads the first page, up to mOffset (20) messages starting from the newest, appends it to
     * mData on the thread pool, then shows it and scrolls to the bottom on the UI thread.
     */
    private fun setMessageData(info: UserInfo) {
        mTargetInfo = JMUserInfo(info)
        App.app.threadPool?.execute(object : Runnable {
            override fun run() {
                val list = mConversation.getMessagesFromNewest(0, mOffset)
                if (list != null) {
                    for (message in list) {
                        mData.add(JMUIMessage(message))
                    }
                }
                // The next load-more starts at index mOffset, whether or not this load returned
                // anything.
                mStart = mOffset
                runOnUiThread {
                    msgListAdapter.addToEnd(mData)
                    scrollToBottom()
                }
            }
        })
    }

    override fun finish() {
        // initData can finish before mConversation is assigned, so the unread count is reset only
        // when it was.
        if (::mConversation.isInitialized)
            mConversation.resetUnreadCount()
        super.finish()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Frees the sticker store set up in initData and initView.
        DongtuStore.destroy()
    }
    /**
     * 收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED")
    fun onEvent(event: MessageEvent) {
        // Runs on the main thread. A message is added only when its target is a UserInfo whose
        // userName equals userID; any other target is ignored.
        event.message?.let {
            when (val targetInfo = it.targetInfo) {
                is UserInfo -> {
                    if (targetInfo.userName == userID) {
                        msgListAdapter.addToStart(JMUIMessage(it), true)
                    }
                }
                else -> {

                }
            }
        }
    }


}
