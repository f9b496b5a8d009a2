/*
 * Runs the sign-in screen: a looping background video, two sign-in buttons and an agreement
 * checkbox whose linked terms open UserAgreementActivity. Both buttons act only while the checkbox
 * is ticked. The phone button opens PhoneBindActivity with type 1, while the WeChat button sends
 * an auth request through App.api. The reply arrives later as a WeChatLoginRespData event, and
 * doLogin posts its code to the server. The server's answer is stored in the shared
 * App.registerData, which selectNextActivity and initData both read to choose the next screen.
 */
package com.welvizo.lollipopmr.register

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import com.google.gson.JsonObject
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.WeChatLoginRespData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : BaseActivity(), View.OnClickListener {
    override fun isRegisterEvent(): Boolean {
        return true
    }

    override fun getLayoutId(): Int = R.layout.activity_register

    /**
     * Skips past this screen when App.registerData is already set: isUserInformation 1 opens
     * MainActivity and 2 opens BirthdayActivity. Null data or any other value keeps the user here.
     * This activity is not finished in either branch.
     */
    override fun initData() {
        if (null != App.registerData && 1 == App.registerData?.isUserInformation) {
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
        } else if (null != App.registerData && 2 == App.registerData?.isUserInformation) {
            startActivity(Intent(this@RegisterActivity, BirthdayActivity::class.java))
        }
    }

    override fun initView() {
        // A failure while setting up the video is only logged, so the buttons and checkbox below
        // are still wired up.
        try {
            playVideo()
        } catch (e: Exception) {
            LogE(msg = "-----------------uri:异常")
        }

        btn_weixin_register.setOnClickListener(this)
        btn_phone_register.setOnClickListener(this)
        textSpannableString()
        // Swaps both buttons between their active and normal images to match the checkbox, then
        // reports the new state to StatUtil as ischeck 1 or 0.
        checkbox_register.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            LogE(msg = "checkbox-->" + isChecked)
            if (isChecked) {
                btn_weixin_register.setImageResource(R.drawable.ic_weixin_login)
                btn_phone_register.setImageResource(R.drawable.ic_phone_login)
            } else {
                btn_weixin_register.setImageResource(R.drawable.ic_weixin_normal)
                btn_phone_register.setImageResource(R.drawable.ic_phone_normal)
            }

            val json = JsonObject()
            json.addProperty("ischeck", if (isChecked) 1 else 0)
            StatUtil.instance.onClick(pageCode(), "mr1201", "mr120101", ext = json)
        })
    }

    override fun pageCode(): String = "mr12"

    private fun playVideo() {
        // Builds an android.resource URI from the package name and raw resource id, so the bundled
        // video plays without a file path.
        mVideoPlayVideo.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + R.raw.video_bg))
        mVideoPlayVideo.start()

        // On a playback error the view falls back to a static background image; returning true
        // marks the error as handled.
        mVideoPlayVideo.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                mVideoPlayVideo.setBackgroundResource(R.drawable.ic_regist_bg)
                return true
            }
        })

        // Restarts playback when the video ends, so it loops.
        mVideoPlayVideo.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                if (!mVideoPlayVideo.isPlaying) {
                    mVideoPlayVideo.start()
                }
            }
        })
    }

    /**
     * Each button reports issuccess to StatUtil: 0 when the action started, 1 when the agreement
     * box is unticked, and 2 (WeChat only) when WeChat is not installed.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_weixin_register -> {
                val json = JsonObject()
                if (checkbox_register.isChecked) {
                    if (App.api.isWXAppInstalled) {
                        //发送授权登录信息
                        val req = SendAuth.Req()
                        req.apply {
                            // The state ends with LOGIN_STATE, and onEvenWeChatLoginRespEvent
                            // checks for it before accepting a reply.
                            scope = "snsapi_userinfo"
                            state = "com.welvizo.lollipopmr.login"
                        }

                        // Only sends the request; the result comes back later as an event handled
                        // by onEvenWeChatLoginRespEvent, not as a return value.
                        App.api.sendReq(req)
                        json.addProperty("issuccess", 0)
                    } else {
                        toast("请先安装微信")
                        json.addProperty("issuccess", 2)
                    }
                } else {
                    toast("请勾选用户协议")
                    json.addProperty("issuccess", 1)
                }

                StatUtil.instance.onClick(pageCode(), "mr1202", "mr120201", ext = json)
            }
            R.id.btn_phone_register -> {
                LogE(msg = "手机登录")
                val json = JsonObject()

                if (checkbox_register.isChecked) {
                    val intent = Intent()
                    // Type 1 marks this direct phone sign-in, unlike the type 2 that
                    // selectNextActivity sends after a WeChat sign-in.
                    intent.putExtra(PhoneBindActivity.PHONE_TYPE, 1)
                    intent.setClass(this@RegisterActivity, PhoneBindActivity::class.java)
                    startActivity(intent)
                    json.addProperty("issuccess", 0)
                } else {
                    toast("请勾选用户协议")
                    json.addProperty("issuccess", 1)
                }

                StatUtil.instance.onClick(pageCode(), "mr1202", "mr120202", ext = json)
            }
        }
    }

    /**
     * Runs on the main thread, so it can show toasts and start screens. A reply counts only if
     * ErrCode is 0 and its state contains LOGIN_STATE. For example, the state sent at sign-in ends
     * in .login and passes, while a nonzero ErrCode or an unrelated state shows the failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenWeChatLoginRespEvent(weChatLoginRespEvent: WeChatLoginRespData) {
        if (weChatLoginRespEvent.ErrCode == 0
                && weChatLoginRespEvent.state.contains(LOGIN_STATE)) {
            doLogin(weChatLoginRespEvent.code)
        } else {
            toast("登陆失败")
        }
    }

    /**
     * Shows progress while the code is posted, and both outcomes close it. Errors are only logged,
     * which leaves the user on this screen.
     */
    private fun doLogin(code: String) {
        showProgress()
        RegisterMethods.instance.postWxLogin(code, object : BaseObserver<RegisterData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------login" + e.message)
                closeProgress()
            }

            override fun doOnNext(data: RegisterData) {
                closeProgress()
                LogE(msg = "doOnNext-------login" + data)
                // Store the reply globally before routing, because selectNextActivity and initData
                // both read App.registerData.
                App.registerData = data
                selectNextActivity()
            }
        })
    }

    /**
     * Starts post-login SDK setup and fetches system config, then routes. With userData.isMobile
     * 1, isUserInformation 1 opens MainActivity and 2 opens BirthdayActivity. With isMobile 0 the
     * user goes to PhoneBindActivity with type 2. Missing userData or other values start nothing.
     */
    private fun selectNextActivity() {
        App.app.loginNextInitSdk()
        RegisterMethods.instance.getSystemConf()

        if (null != App.registerData && null != App.registerData?.userData && 1 == App.registerData?.userData?.isMobile) {
            if (null != App.registerData && 1 == App.registerData?.isUserInformation) {
                val intent = Intent()
                intent.setClass(this@RegisterActivity, MainActivity::class.java)
                startActivity(intent)
            } else {
                if (null != App.registerData && 2 == App.registerData?.isUserInformation) {
                    startActivity(Intent(this@RegisterActivity, BirthdayActivity::class.java))
                }
            }
        } else if (null != App.registerData && null != App.registerData?.userData && 0 == App.registerData?.userData?.isMobile) {
            val intent = Intent()
            intent.putExtra(PhoneBindActivity.PHONE_TYPE, 2)
            intent.setClass(this@RegisterActivity, PhoneBindActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Pausing here and restarting in onResume keeps the background video from playing while the
     * screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        if (mVideoPlayVideo.isPlaying()) {
            mVideoPlayVideo.pause();
        }
    }

    override fun onResume() {
        super.onResume()
        if (!mVideoPlayVideo.isPlaying()) {
            mVideoPlayVideo.start()
        }
    }

    /**
     * Builds the agreement line from four parts. Only the second and fourth parts carry
     * ClickableSpans, and each opens UserAgreementActivity with privacy_agree 0 or 1 to choose
     * which text it loads.
     */
    private fun textSpannableString() {
        val agreement1 = SpannableString("我同意")
        val agreement2 = SpannableString("《用户协议》")
        val agreement3 = SpannableString("和")
        val agreement4 = SpannableString("《隐私政策》")
        agreement2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogE(msg = "《用户协议》")
                val intent = Intent()
                intent.setClass(this@RegisterActivity, UserAgreementActivity::class.java)
                intent.putExtra("privacy_agree", "0")
                startActivity(intent)

                StatUtil.instance.onClick(pageCode(), "mr1201", "mr120102")
            }

            // Draws the link text in color_0066ED with no underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.color_0066ED)
                ds.isUnderlineText = false
            }
        }, 0, agreement2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        agreement4.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LogE(msg = "《隐私政策》")
                val intent = Intent()
                intent.setClass(this@RegisterActivity, UserAgreementActivity::class.java)
                intent.putExtra("privacy_agree", "1")
                startActivity(intent)

                StatUtil.instance.onClick(pageCode(), "mr1201", "mr120103")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.color_0066ED)
                ds.isUnderlineText = false
            }
        }, 0, agreement4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tv_agreement.append(agreement1)
        tv_agreement.append(agreement2)
        tv_agreement.append(agreement3)
        tv_agreement.append(agreement4)
        tv_agreement.isClickable = true
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the text shows
        // but the links do nothing.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        /**
         * Matched as a substring of the reply state, so any state that contains it is accepted.
         */
        private const val LOGIN_STATE = ".login"
    }
}
