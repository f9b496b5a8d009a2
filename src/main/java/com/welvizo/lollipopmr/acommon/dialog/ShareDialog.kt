/*
 * Offers a bottom sheet with QQ and WeChat buttons that shares a caller-supplied title, text and
 * link. Each tap records the share through DynamicMethods.postShare, whose callbacks do nothing,
 * starts the platform share, then dismisses the sheet. The QQ path uses shareImageUrl on the
 * calling thread; the WeChat path first loads the signed-in user's avatar as a thumbnail on a
 * background thread.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.app.Activity
import android.view.View
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishShareData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.shareQQ
import com.welvizo.lollipopmr.acommon.utils.shareWeChat
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.dynamic.net.DynamicMethods
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import kotlinx.android.synthetic.main.dialog_dynamic_share_item_layout.*

class ShareDialog(val activity: Activity, val shareTitle: String, val shareContent: String, private val shareImageUrl: String, val shareUrl: String) : BottomSheetDialog(activity), View.OnClickListener {

    init {
        // The content view must be set before the synthetic img_weixin and img_qq lookups below
        // can find their views.
        setContentView(layoutInflater.inflate(R.layout.dialog_dynamic_share_item_layout, null))
        setCanceledOnTouchOutside(true)
        img_weixin.setOnClickListener(this)
        img_qq.setOnClickListener(this)
    }

    private fun showQQ() {
        DynamicMethods.instance.postShare(2, 0,object :BaseObserver<PublishShareData>(null){
            override fun doOnNext(t: PublishShareData) {

            }

            override fun doOnError(e: Throwable) {
            }

        })
        shareQQ(shareTitle, shareContent, shareUrl, shareImageUrl, activity, QQShareListener())
    }

    private fun showWeChat() {
        // Glide's get() blocks until the bitmap is ready, so the load runs on the app thread pool;
        // if that pool is null nothing in this block runs, and a missing avatar passes an empty
        // string to load.
        App.app.threadPool?.execute {
            val thumbBmp = Glide.with(context).asBitmap().load(App.registerData?.userData?.avatar ?: "").centerCrop().into(100, 100).get()
            DynamicMethods.instance.postShare(2, 0,object :BaseObserver<PublishShareData>(null){
                override fun doOnNext(t: PublishShareData) {

                }

                override fun doOnError(e: Throwable) {
                }

            })
            // The share call goes back to the UI thread with the 100x100 avatar bitmap.
            activity.runOnUiThread { shareWeChat(shareTitle, shareContent, thumbBmp, shareUrl) }
        }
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

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_qq -> {
                showQQ()
                dismiss()
            }
            R.id.img_weixin -> {
                showWeChat()
                // The sheet closes at once while the avatar load and WeChat share continue on the
                // pool.
                dismiss()
            }
        }
    }
}
