/*
 * Shows a launch screen that waits a minimum time, may show a splash ad, then opens the screen
 * that matches the stored registration state. On the first resume it asks for permissions (first
 * start only), posts nextRunnable on the main-thread handler and loads the ad. The ad callbacks
 * cancel or reschedule that runnable. canJump and isAdClick hold navigation while the user is away
 * after an ad click. next() starts one target activity and finishes, or only finishes when
 * launched with NO_INTENT_MAIN set to true.
 */
package com.welvizo.lollipopmr

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.LogI
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.BirthdayActivity
import com.welvizo.lollipopmr.register.PhoneBindActivity
import com.welvizo.lollipopmr.register.RegisterActivity
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.tbruyelle.rxpermissions2.RxPermissions
import com.talnobex.appsdkdex.splash.WMSplashad
import com.talnobex.common.XAdSplashListener

class WelcomeActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_welcome
    override fun initView() {}
    override fun initData() {
        // When the caller passes true here, next() closes this screen instead of routing onward.
        isNotIntentMain = intent.getBooleanExtra(NO_INTENT_MAIN, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        wmSplashad?.wmSplashOnDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Cleared so that, after an ad click takes the user away, next() holds navigation until
        // onResume sets it back.
        canJump = false
    }

    private var isAdClick = false
    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()

        // Only the first resume starts the timer and the flow; later resumes only handle the
        // return after an ad click.
        if (isFirstResume) {
            isFirstResume = false
            timeStart = TimeUtil.getRealCurrentTime()
            if (Config.instance.isFirstStart) {
                // The emitted grant result is ignored, so the flag is cleared and the flow
                // continues whether or not access was granted.
                rxPermissions.request(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE
                )
                    .subscribe {
                        Config.instance.isFirstStart = false
                        permissionAfter()
                    }
            } else
                permissionAfter()
        } else {
            //按下home键的情况下,从后台返回
            if (!canJump && isAdClick) {
                canJump = true
                rightNowNext()
            }
        }
    }

    private fun permissionAfter() {
        // With an ad, the wait fills up timeCount from timeStart: 500 ms already spent gives 3000
        // - 500 = 2500 ms. After 3500 ms it would be -500, so the next line falls back to 1000 ms.
        var delay = if (isShowSplashAd()) timeCount - (TimeUtil.getRealCurrentTime() - timeStart) else minDelayTime.toLong()
        if (delay < 0) delay = minDelayTime.toLong()
        LogI(msg = "welcome-->$delay")
        uiHandler.postDelayed(nextRunnable, delay)

        // Loaded after the timer is posted, so the timer still navigates if the ad never calls
        // back.
        loadAdSplash()
    }

    private fun rightNowNext() {
        // Dropping the pending run first keeps only one queued call to next().
        uiHandler.removeCallbacks(nextRunnable)
        uiHandler.postDelayed(nextRunnable, 0)
    }

    private var isNotIntentMain:Boolean = false

    private fun next() {
        // Stops a second run after an earlier one already finished this activity.
        if (isFinishing) return
        if (!canJump && isAdClick) return
        if (isNotIntentMain) {
            finish()
            return
        }

        // A state that names no screen below (no login, or a profile step other than 1 and 2)
        // signs in again.
        val intent = Intent(this, RegisterActivity::class.java)
        if (App.registerData == null) {
            intent.setClass(this, RegisterActivity::class.java)
        } else {
            App.app.loginNextInitSdk()
            val userData = App.registerData?.userData
            // isMobile 1 with isUserInformation 1 opens MainActivity after a profile refresh, and
            // with 2 opens BirthdayActivity. isMobile 0 opens PhoneBindActivity with PHONE_TYPE 2.
            if (userData?.isMobile == 1) {
                if (App.registerData?.isUserInformation == 1) {
                    MyMethods.instance.upDateUserInfoData()
                    intent.setClass(this, MainActivity::class.java)
                } else if (App.registerData?.isUserInformation == 2) {
                    intent.setClass(this, BirthdayActivity::class.java)
                }
            } else if (App.registerData?.userData?.isMobile == 0) {
                intent.putExtra(PhoneBindActivity.PHONE_TYPE, 2)
                intent.setClass(this, PhoneBindActivity::class.java)
            }

            RegisterMethods.instance.getSystemConf()
        }
        startActivity(intent)
        finish()
    }

    private fun loadAdSplash() {
        if (!isShowSplashAd()) return

        val mContainer = findViewById<FrameLayout>(R.id.mSplashViewGroup)
        val slotId = Config.instance.adConfSplash?.slot_id ?: ""
        val splashAdListener = object : XAdSplashListener {
            override fun onAdDismissed() {
                LogE("adSplash", "onAdDismissed")
                rightNowNext()
            }

            override fun onAdRequest() {
                LogE("adSplash", "onAdRequest")
            }

            override fun onClick() {
                LogE("adSplash", "onClick")
                isAdClick = true
            }

            override fun onExposure() {
                LogE("adSplash", "onExposure")
                // Once the ad is shown, the fallback timer is cancelled, so leaving depends on
                // onAdDismissed or on the return after a click.
                uiHandler.removeCallbacks(nextRunnable)
            }

            override fun onNoAd(s: String?) {
                LogE("adSplash", "onNoAd" + (s ?: "null"))
                // Keeps the 1000 ms minimum screen time: a no-ad reply at 400 ms reschedules
                // next() for the remaining 600 ms, while one at 1200 ms goes at once.
                if (TimeUtil.getRealCurrentTime() - timeStart >= minDelayTime)
                    rightNowNext()
                else {
                    uiHandler.removeCallbacks(nextRunnable)
                    uiHandler.postDelayed(nextRunnable, minDelayTime - (TimeUtil.getRealCurrentTime() - timeStart))
                }
            }
        }
        wmSplashad = WMSplashad(this, mContainer, "YOUR_WM_APP_ID", "YOUR_WM_APP_KEY", slotId, null, splashAdListener)
    }

    //是否显示开屏
    private fun isShowSplashAd():Boolean {
        // Returns false unless registration data exists and the splash config is present, has conf
        // 1 and a non-empty slot id.
        if (App.registerData == null || Config.instance.adConfSplash == null || Config.instance.adConfSplash?.conf != 1 ||
            Config.instance.adConfSplash?.slot_id.isNullOrEmpty()) {
            return false
        }
        return true
    }

    private var wmSplashad: WMSplashad? = null

    private val rxPermissions = RxPermissions(this)

    private val uiHandler = Handler(Looper.getMainLooper())
    private val timeCount = 3000
    private val minDelayTime = 1000
    /**
     * One shared instance, so removeCallbacks can cancel what postDelayed queued.
     */
    private val nextRunnable = Runnable { next() }

    private var canJump = true
    private var timeStart = TimeUtil.getRealCurrentTime()
    private var isFirstResume = true

    override fun pageCode()= "mr9"

    companion object {
        const val NO_INTENT_MAIN = "no_intent_main"
    }
}
