package com.welvizo.lollipopmr

import android.app.Application
import cn.jpush.android.api.JPushInterface
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.MessageEvent
import cn.jpush.im.android.api.model.Message
import cn.jpush.im.api.BasicCallback
import com.luck.picture.lib.style.PictureParameterStyle
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.ConstConf
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.dp2px
import com.welvizo.lollipopmr.acommon.view.SmartRefreshFooterView
import com.welvizo.lollipopmr.acommon.view.SmartRefreshHeadView
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The application: holds the logged-in user (kept in Config across starts) and the SDK clients
 * that the screens share.
 */
open class App : Application() {

    var threadPool: ExecutorService? = null

    /**
     * Day (yyyyMMdd) of the last daily-active report, so it is sent once a day.
     */
    private var liveStatDay = ""

    override fun onCreate() {
        super.onCreate()
        app = this
        loggedInUser = Config.instance.userInfo
        threadPool = Executors.newCachedThreadPool()
        api = WXAPIFactory.createWXAPI(this, ConstConf.WECHAT_APPID, true)
        api.registerApp(ConstConf.WECHAT_APPID)
        mTencent = Tencent.createInstance(QQ_APP_ID, this)
        pictureParameterStyle = PictureParameterStyle()
        JMessageClient.init(this)
        JMessageClient.registerEventReceiver(this)
        JPushInterface.init(this)
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> SmartRefreshHeadView(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> SmartRefreshFooterView(context) }
    }

    /**
     * IM messages that arrive are handed on to the screens that listen on EventBus.
     */
    fun onEvent(event: MessageEvent) {
        EventBus.getDefault().post(event)
    }

    /**
     * SDK setup that needs a logged-in user: the IM login and the push alias.
     */
    fun loginNextInitSdk() {
        val lollipopNum = registerData?.userData?.lollipopNum ?: return
        JPushInterface.setAlias(this, 0, lollipopNum)
        if (JMessageClient.getMyInfo() == null) {
            JMessageClient.login(lollipopNum, "<JMESSAGE_PASSWORD>", object : BasicCallback() {
                override fun gotResult(p0: Int, p1: String?) {
                    LogE(msg = "JMessage-->lollipopNum=$lollipopNum;p0=$p0;p1=$p1")
                }
            })
        }
    }

    /**
     * Daily-active statistics: the first resumed screen of each day reports "mr10101".
     */
    fun reportLiveStat() {
        val day = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(TimeUtil.getRealCurrentTime()))
        if (day != liveStatDay) {
            liveStatDay = day
            StatUtil.instance.onCustom(pageCode = "", itemCode = "mr10101")
        }
    }

    fun dp2px(dpValue: Float): Int = dp2px(this, dpValue)

    companion object {
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"

        lateinit var app: App

        /**
         * The logged-in user, loaded from Config at start.
         */
        private var loggedInUser: RegisterData? = null

        /**
         * Each assignment is saved through Config.
         */
        var registerData: RegisterData?
            get() = loggedInUser
            set(value) {
                loggedInUser = value
                saveUserInfoToLocal()
            }

        lateinit var api: IWXAPI
        lateinit var mTencent: Tencent
        lateinit var pictureParameterStyle: PictureParameterStyle
        var weChatPayOrderId: String? = null
        var mediaMessageBean: Message? = null

        fun saveUserInfoToLocal() {
            Config.instance.userInfo = loggedInUser
        }
    }
}
