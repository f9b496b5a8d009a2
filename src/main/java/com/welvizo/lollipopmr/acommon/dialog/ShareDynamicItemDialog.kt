/*
 * Prepares a bottom sheet for sharing one published post to QQ or WeChat, building links that
 * carry the post id, an os flag and the user's invite code. The constructor stores the message and
 * image URL, starts a background thread that loads a 100x100 thumbnail into thumbBmp, and computes
 * an MD5-based sign from the same three values. The QQ link includes that sign while the WeChat
 * link does not, and WeChat falls back to the launcher icon when thumbBmp is still null. Titles
 * and descriptions come from the message or, when it is empty, from Config.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.Md5String
import com.welvizo.lollipopmr.acommon.utils.shareQQ
import com.welvizo.lollipopmr.acommon.utils.shareWeChat
import com.welvizo.lollipopmr.acommon.utils.toast
import com.luck.picture.lib.tools.ToastUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.dialog_dynamic_share_item_layout.*

class ShareDynamicItemDialog(context: Context, userPublishId: Int, message: String, imageurl: String) : BottomSheetDialog(context), View.OnClickListener {

    var thumbBmp: Bitmap? = null
    var title_message: String = ""
    var imageUrl: String = ""
    var sign: String = ""
    // Kept as a property so showQQ can cast it to Activity and showWeChat can decode the fallback
    // icon.
    var mcontext: Context = context
    var userPublishId: Int = 0

    init {
        this.userPublishId = userPublishId
        title_message = message
        imageUrl = imageurl
        if (!TextUtils.isEmpty(imageUrl)) {
            // A tap that arrives before this load finishes sees thumbBmp still null and so shares
            // the launcher icon.
            Thread {
                try {
                    thumbBmp = Glide.with(mcontext).asBitmap().load(imageUrl).centerCrop().into(100, 100).get()
                } catch (e: Exception) {
                    // A picture that fails to load leaves thumbBmp null, so WeChat gets the launcher icon.
                }
            }.start()
        }
        LogE(msg = "    哈哈哈哈哈   测试thumbBmp：${thumbBmp}")
        setContentView(layoutInflater.inflate(R.layout.dialog_dynamic_share_item_layout, null))
        setCanceledOnTouchOutside(true)
        img_weixin.setOnClickListener(this)
        img_qq.setOnClickListener(this)

        // The sign covers the same id, os and invite code values that showQQ puts into its link; a
        // missing invite code is written as the text "null" here and in both links, since
        // concatenating a null gives "null".
        val map = HashMap<String, String>()
        map["userPublishId"] = "" + this.userPublishId
        map["os"] = "1"
        map["inviteCode"] = "" + App.registerData?.userData?.lollipopNum
        sign = Md5String().getSignToken(map)

    }

    inner class QQShareListener : IUiListener {
        override fun onComplete(response: Any) {
            toast("QQ分享成功")
        }

        override fun onCancel() {
            toast("QQ分享取消")
        }

        override fun onError(error: UiError?) {
            toast("QQ分享失败")
        }
    }

    private fun showQQ() {
        // A message over 15 characters is cut to its first 14, so a 20-character message yields 14
        // characters while one of exactly 15 is kept whole; the same rule sets shareContent, so
        // title and text are equal unless the message is empty.
        val shareTitle = if (title_message.isEmpty()) {
            Config.instance.shareTitle
        } else if (title_message.length > 15) {
            title_message.substring(0, 14)
        } else {
            title_message
        }
        val shareContent = if (title_message.isEmpty()) {
            Config.instance.shareContent
        } else if (title_message.length > 15) {
            title_message.substring(0, 14)
        } else {
            title_message
        }
        val shareUrl = App.app.resources.getString(R.string.share_url) + "/#/?userPublishId=" + userPublishId + "&os=1&inviteCode=" + App.registerData?.userData?.lollipopNum + "&sign=" + sign
        // The cast requires the dialog to have been built with an Activity context.
        shareQQ(shareTitle, shareContent, shareUrl, imageUrl, mcontext as Activity, QQShareListener())
    }

    private fun showWeChat() {
        // Unlike showQQ, this link has no "/#/" path and no sign parameter.
        val shareUrl = App.app.resources.getString(R.string.share_url) + "?userPublishId=" + userPublishId + "&os=1&inviteCode=" + App.registerData?.userData?.lollipopNum
        val shareTitle = if (title_message.isEmpty()) {
            Config.instance.shareTitle
        } else if (title_message.length > 15) {
            title_message.substring(0, 14)
        } else {
            title_message
        }
        val shareContent = if (title_message.isEmpty()) {
            Config.instance.shareContent
        } else if (title_message.length > 15) {
            title_message.substring(0, 14)
        } else {
            title_message
        }
        shareWeChat(shareTitle, shareContent, thumbBmp
                ?: BitmapFactory.decodeResource(mcontext.resources, R.mipmap.ic_launcher), shareUrl)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_weixin -> {
                ToastUtils.s(mcontext, "微信分享")
                showWeChat()
                dismiss()
            }
            R.id.img_qq -> {
                LogE(msg = "-----qq----分享")
                showQQ()
                dismiss()
            }
        }
    }
}
