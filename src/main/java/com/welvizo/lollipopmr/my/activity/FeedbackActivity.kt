/*
 * Collects feedback text and submits it when the toolbar's right button, titled 提交, is tapped.
 * rightClick rejects empty input, shows progress, sends the text through MyMethods, and closes the
 * screen only on a true result.
 */
package com.welvizo.lollipopmr.my.activity

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.my.netApi.MyMethods
import kotlinx.android.synthetic.main.activity_feedback.*

/**
 * 意见反馈
 */
class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initData() {
    }

    override fun initView() {
        //显示工具栏
        showOrHideToolBar()
        //设置中间标题
        setMiddleToolBar(middleTitle = "意见反馈")
        //设置右方按钮
        setRightToolBar(rightTitle = "提交")
    }

    override fun rightClick() {
        // Only zero-length text is rejected; input made only of whitespace is still submitted.
        if (mFeedBackEdit.text.toString().length == 0) {
            toast("请填写反馈内容")
            return
        }

        showProgress()
        MyMethods.getInstance().feedbackData(mFeedBackEdit.text.toString(),
            object : BaseObserver<Boolean>(mDisposables) {
                override fun doOnError(e: Throwable) {
                    closeProgress()
                }

                override fun doOnNext(t: Boolean) {
                    closeProgress()
                    // A false result just clears the progress and keeps the screen open with no
                    // message.
                    if (t) {
                        toast("感谢反馈")
                        finish()
                    }
                }
            })
    }
}
