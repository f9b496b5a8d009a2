/*
 * Fills a dialog with a title and content, and shows either a row of two share buttons or a single
 * circle button, depending on showType. The layout is set when the dialog is constructed. setData
 * then fills the texts, wires every button, and returns the dialog so calls can be chained. Each
 * action button dismisses the dialog first and then passes one of the companion constants to the
 * callback. The close icon dismisses without calling back.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welvizo.lollipopmr.R

/**
 * 浏览上限分享弹窗
 */
class HomeBrowseLimitShareDialog : Dialog {

    /**
     * Without a theme id, the loading_dialog_style theme is used.
     */
    constructor(context: Context) : super(context, R.style.loading_dialog_style)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Values sent to the setData callback, one for each action button.
     */
    companion object{
        const val SHARE_WECHAT = 1      //分享微信
        const val SHARE_QQ = 2          //分享QQ
        const val CLICK_TO_CIRCLE = 3   //去圈子
    }

    init {
        // Setting the layout at construction lets the findViewById calls in setData find their
        // views before the dialog is shown.
        init()
    }

    private fun init() {
        setContentView(R.layout.dialog_home_browse_limit_share)
    }

    fun setData(data: HomeBrowseLimitData,callBack:(type: Int)->Unit): HomeBrowseLimitShareDialog {
        // Only showType 1 shows the share row. Any other value, such as 0 or 2, hides the share
        // row and shows the circle button instead.
        if (data.showType == 1){             //显示分享
            findViewById<LinearLayout>(R.id.mHomeBrowseLimitShareLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mHomeBrowseLimitGoCircle).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mHomeBrowseLimitShareLayout).visibility = View.GONE
            findViewById<TextView>(R.id.mHomeBrowseLimitGoCircle).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.mHomeBrowseLimitTitle).text = data.title
        findViewById<TextView>(R.id.mHomeBrowseLimitContent).text = data.content

        // Listeners are replaced rather than added, so calling setData again rebinds every button
        // to the newest callback.
        findViewById<ImageView>(R.id.mHomeBrowseLimitClose).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.mHomeBrowseLimitShareWeChat).setOnClickListener {
            dismiss()
            callBack.invoke(SHARE_WECHAT)
        }
        findViewById<TextView>(R.id.mHomeBrowseLimitShareQQ).setOnClickListener {
            dismiss()
            callBack.invoke(SHARE_QQ)
        }
        findViewById<TextView>(R.id.mHomeBrowseLimitGoCircle).setOnClickListener {
            dismiss()
            callBack.invoke(CLICK_TO_CIRCLE)
        }

        return this
    }


    /**
     * Title and content have default texts, so only showType must be given.
     */
    data class HomeBrowseLimitData(
        val showType: Int,      //数值为1时显示分享
        val title: String = "今日浏览上限",
        val content: String = "分享好友，可获得再次浏览机会"
    )
}
