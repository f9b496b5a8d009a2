/*
 * Verifies a phone number by SMS code: it reads the number and a mode from the launching intent,
 * requests a code on start, and runs a 60-second countdown that gates the resend button. When the
 * code entry view reports a complete entry, the code goes to the server either as a phone login
 * (mode 1) or as binding the number to the current account (mode 2). On success, both paths update
 * App.registerData and then route through selectNextActivity. mTimeCount is created in initView
 * and must exist before sendCode in initData starts it.
 */
package com.welvizo.lollipopmr.register

import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.view.View

import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.api.BasicCallback

import com.google.gson.JsonObject
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.MainActivity
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.register.BindPhonData
import com.welvizo.lollipopmr.acommon.entity.register.EmCodData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.CodeEditView
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import kotlinx.android.synthetic.main.activity_ems_check.*

class EmsCheckActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra keys: the phone number string and the mode int (1 login, 2 bind; 1 when
         * absent).
         */
        const val PHONE_NUMBER = "phone"
        const val PHONE_TYPE = "phone_bind_type"
    }

    private var phone = ""
    private var type = 1
    private lateinit var mTimeCount: TimeCount
    // Shared by sendCode, which clears it, the timer's onFinish, which sets it, and the resend
    // button, which checks it.
    private var canResend = false //重新获取是否可以点击
    // Routes on the server's isUserInformation flag: 1 opens MainActivity and requests the system
    // configuration, 2 opens BirthdayActivity to collect profile data; any other value, or a null
    // App.registerData, leaves the user on this screen.
    private fun selectNextActivity() {
        if (App.registerData?.isUserInformation == 1) {
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
            RegisterMethods.getInstance().getSystemConf()
        } else if (App.registerData?.isUserInformation == 2) {
            val intent = Intent(this, BirthdayActivity::class.java)
            startActivity(intent)
        }
    }

    private fun sendCode(phone: String) {
        // Locks the resend button until the countdown finishes again, so taps during the 60
        // seconds cannot send another code.
        canResend = false
        RegisterMethods.getInstance().smsSend(phone, type, object : BaseObserver<EmCodData>(mDisposables) {
            override fun doOnError(e: Throwable) {
                LogE(msg = "doOnError-------smsSend${e.message}")
                val json = JsonObject()
                // Statistics mark a failure with issuccess 1 and a success with 0, both under the
                // same event codes; API errors also carry the server's detail text, which is shown
                // to the user.
                json.addProperty("issuccess", 1)
                if (e is ApiException) {
                    toast(e.detailMessage)
                    json.addProperty("detail", e.detailMessage)
                } else {
                    json.addProperty("detail", e.message)
                }
                StatUtil.getInstance().onCustom(pageCode(), "mr101", "mr10102", 0, json)
            }

            override fun doOnNext(t: EmCodData) {
                LogE(msg = "doOnNext-------smsSend$t")
                val json = JsonObject()
                json.addProperty("issuccess", 0)
                StatUtil.getInstance().onCustom(pageCode(), "mr101", "mr10102", 0, json)
            }
        })
        // The countdown starts as soon as the request is issued, whatever its outcome.
        timeCount()
    }

    private fun submitEmsCode(text: String) {
        StatUtil.getInstance().onCustom(pageCode(), "mr101", "mr10103")
        when (type) {
            2 -> {
                RegisterMethods.getInstance()
                    .postBindMobile(phone, text, object : BaseObserver<BindPhonData>(mDisposables) {
                        override fun doOnError(e: Throwable) {
                            closeProgress()
                            if (e is ApiException) {
                                ems_code.clearText()
                                toast(e.detailMessage)
                            }
                            // In bind mode, a failure makes resending available at once by running
                            // the timer's finish step directly.
                            mTimeCount.onFinish()
                            LogE(msg = "doOnError-------postBindMobile${e.message}")
                        }

                        override fun doOnNext(t: BindPhonData) {
                            closeProgress()
                            LogE(msg = "doOnNext-------postBindMobile$t")
                            // Copies the bind result into the cached user data and saves it
                            // locally before leaving, so later screens see the bound number.
                            App.registerData?.userData?.isMobile = 1
                            App.registerData?.userData?.lollipopNum = t.lollipopNum
                            App.registerData?.userData?.mobile = phone
                            App.saveUserInfoToLocal()
                            selectNextActivity()
                        }
                    })
            }
            1 -> {
                RegisterMethods.getInstance()
                    .phoneLogin(
                        phone, text,
                        object : BaseObserver<RegisterData>(mDisposables) {
                            override fun doOnError(e: Throwable) {
                                closeProgress()
                                if (e is ApiException) {
                                    ems_code.clearText()
                                    toast(e.detailMessage)
                                }
                                LogE(msg = "doOnError-------phoneLogin${e.message}")
                            }

                            override fun doOnNext(t: RegisterData) {
                                LogE(msg = "doOnNext-------phoneLogin$t")
                                closeProgress()
                                // The login result replaces the cached registration data, which
                                // selectNextActivity then reads.
                                App.registerData = t
                                try {
                                    // Signs into the JMessage IM service with the user's
                                    // lollipopNum only when no IM user is signed in; the result is
                                    // only logged, and any exception is caught so the navigation
                                    // below still happens.
                                    if (JMessageClient.getMyInfo() == null)
                                        JMessageClient.login(App.registerData!!.userData.lollipopNum, "<JMESSAGE_PASSWORD>", object : BasicCallback() {
                                            override fun gotResult(p0: Int, p1: String?) {
                                                LogE(msg = "JMessage-->lollipopNum=${App.registerData!!.userData.lollipopNum};p0=$p0;p1=$p1")
                                            }
                                        })
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                selectNextActivity()
                            }
                        })
            }
        }
    }

    private fun timeCount() {
        mTimeCount.start()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // A missing number becomes empty, which ends the screen with a toast instead of sending a
        // code; a missing mode defaults to login.
        phone = intent.getStringExtra(PHONE_NUMBER) ?: ""
        type = intent.getIntExtra(PHONE_TYPE, 1)
        if (phone.isEmpty()) {
            toast("手机号码异常")
            finish()
            return
        }
        tip.text = "短信已经发送至 “+86 $phone"
        sendCode(phone)
    }

    override fun initView() {
        showOrHideToolBar(show = false)
        ems_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps during the countdown are ignored; after it, a tap resends and restarts the
                // countdown.
                if (canResend) {
                    sendCode(phone)
                    StatUtil.getInstance().onClick(pageCode(), "mr1401", "mr140101")
                }
            }
        })
        // 60000 ms in total with 1000 ms ticks gives a 60-second wait.
        mTimeCount = TimeCount(60000, 1000)
        ems_code.setOnInputEndCallBack(object : CodeEditView.InputEndListener {
            override fun afterTextChanged(text: String?) {
                // The verification code itself is not logged
                LogE(msg = "afterTextChanged-------text length:${text?.length}")
            }

            override fun input(text: String?) {
                LogE(msg = "input--------text length:${text?.length}")
                // The progress view is shown here and closed in each result callback of
                // submitEmsCode.
                showProgress()
                text?.let {
                    submitEmsCode(it)
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ems_check
    }

    override fun pageCode(): String {
        return "mr14"
    }

    @SuppressLint("SetTextI18n")
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Runs when the countdown ends or when a bind failure calls it directly; it re-enables
         * resend and switches the button to its resend text and background.
         */
        override fun onFinish() {
            canResend = true
            ems_next.text = "重新获取"
            ems_next.setBackgroundResource(R.drawable.ic_ems_again)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Shows whole seconds left, truncated: 59400 ms displays (59).
            ems_next.text = "(${millisUntilFinished / 1000}) 秒"
            ems_next.setBackgroundResource(R.drawable.ic_ems_count)
        }
    }
}
