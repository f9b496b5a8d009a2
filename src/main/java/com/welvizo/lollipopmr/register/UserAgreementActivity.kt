/*
 * Shows either the user agreement or the privacy policy, chosen by the privacy_agree extra ("0" or
 * "1") that RegisterActivity sets. It fetches that text as HTML from the server and renders it in
 * one scrollable text view.
 */
package com.welvizo.lollipopmr.register

import android.text.Html
import android.text.method.ScrollingMovementMethod
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.PrivacyAgreementData
import com.welvizo.lollipopmr.acommon.entity.register.UserAgreementData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import kotlinx.android.synthetic.main.activity_user_agreement.*

class UserAgreementActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user_agreement

    override fun initData() {
        // A missing extra gives null, which Kotlin's nullable equals compares unequal to both
        // values, so nothing is loaded and the text stays empty.
        val privacy = intent.getStringExtra("privacy_agree")
        if (privacy.equals("0")) {
            userAgreeFun()
        } else if (privacy.equals("1")) {
            userPrivacyFun()
        }
    }

    override fun initView() {
        showOrHideToolBar(true)
        setRightToolBar(true)
        // Lets the text view scroll on its own, since the whole fetched document goes into a
        // single TextView.
        tv_user_agreement.movementMethod = ScrollingMovementMethod.getInstance()
    }

    override fun leftClick() {
        super.leftClick()
        finish()
    }

    /**
     * 用户协议
     */
    private fun userAgreeFun() {
        // Errors are only logged, so on failure the text view stays empty.
        RegisterMethods.instance.getUserAgreement(object : BaseObserver<UserAgreementData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------getUserAgreement" + e.message)
            }

            override fun doOnNext(data: UserAgreementData) {
                LogE(msg = "doOnNext-------getUserAgreement" + data.userAgreement)
                // Html.fromHtml turns the server's markup into styled text before it is shown.
                tv_user_agreement.text = Html.fromHtml(data.userAgreement)
            }
        })
    }

    /**
     * 隐私政策
     */
    private fun userPrivacyFun() {
        RegisterMethods.instance.getPrivacyAgreement(object : BaseObserver<PrivacyAgreementData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------getPrivacyAgreement" + e.message)
            }

            override fun doOnNext(data: PrivacyAgreementData) {
                LogE(msg = "doOnNext-------getPrivacyAgreement" + data.privacyAgreement)
                tv_user_agreement.text = Html.fromHtml(data.privacyAgreement)
            }
        })
    }
}
