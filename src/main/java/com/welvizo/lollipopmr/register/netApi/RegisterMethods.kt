/*
 * Wraps RegisterApi in one shared object so that callers receive unwrapped payloads instead of
 * HttpResult envelopes. Every request method follows the same pipeline: call the endpoint, map
 * through HttpResultFunc, compose with Transformer.switchSchedulers, then subscribe the caller's
 * Observer, which starts the request. getSystemConf instead subscribes its own observer and copies
 * the result into Config through saveConfData, which then posts ConfComplete on the default
 * EventBus. No method returns a value, so callers cancel work through the Disposable their
 * Observer receives.
 */
package com.welvizo.lollipopmr.register.netApi

import com.welvizo.lollipopmr.acommon.entity.ConfComplete
import com.welvizo.lollipopmr.acommon.entity.register.BindPhonData
import com.welvizo.lollipopmr.acommon.entity.register.ConfigInterestSelectionData
import com.welvizo.lollipopmr.acommon.entity.register.EmCodData
import com.welvizo.lollipopmr.acommon.entity.register.NewAddressData
import com.welvizo.lollipopmr.acommon.entity.register.PrivacyAgreementData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.entity.register.ReportFriendListData
import com.welvizo.lollipopmr.acommon.entity.register.ReportStatResultData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.entity.register.SystemConf
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.entity.register.UserAgreementData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.network.HttpMethods
import com.welvizo.lollipopmr.acommon.network.HttpResultFunc
import com.welvizo.lollipopmr.acommon.network.Transformer
import com.welvizo.lollipopmr.acommon.utils.Config

import io.reactivex.Observer

import org.greenrobot.eventbus.EventBus

/**
 * The private constructor leaves the companion's instance as the only object, shared by every
 * caller.
 */
class RegisterMethods private constructor() {
    companion object {
        /**
         * JvmField exposes this as a static field, so Java code can read RegisterMethods.instance
         * directly.
         */
        @JvmField val instance = RegisterMethods()
        fun getInstance() = instance
    }

    /**
     * Created once for the singleton from the shared Retrofit instance, so every call here uses
     * that instance's base URL and configuration.
     */
    private val mRegisterApiNet = HttpMethods.instanceRetrofit.create(RegisterApi::class.java)

    /**
     * 获取系统配置
     */
    fun getSystemConf() {
        // The map turns Observable<HttpResult<SystemConf>> into Observable<SystemConf>, which
        // matches the BaseObserver type below.
        mRegisterApiNet.getSystemConf().map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : BaseObserver<SystemConf>(null) {
                override fun doOnNext(t: SystemConf) {
                    saveConfData(t)
                }

                override fun doOnError(e: Throwable) {

                }
            })

    }

    /**
     * Copies each non-null field of t into the shared Config. A null field keeps the value already
     * stored there instead of clearing it. For example, a response with vip null and shareTitle
     * set updates only shareTitle and keeps the earlier VIP price data.
     */
    fun saveConfData(t: SystemConf) {
        t.vip?.let {
            Config.instance.userVipPriceData = it
        }
        t.tipTagList?.let {
            // The raw tag list is stored inside a ReportFriendListData wrapper, so Config holds
            // the wrapper and not the list itself.
            Config.instance.tipTagList = ReportFriendListData(it)
        }

        t.shareContent?.let {
            Config.instance.shareContent = it
        }
        t.shareTitle?.let {
            Config.instance.shareTitle = it
        }
        t.ad_conf_splash?.let {
            Config.instance.adConfSplash = it
        }
        t.ad_conf_message?.let {
            Config.instance.adConfMessage = it
        }
        t.home_share_conf?.let {
            Config.instance.homeShareConf = it
        }
        // If either the outer object or its inner field is null, the safe-call chain skips the
        // assignment and the previous homeActivityConf or statConf stays in place.
        t.active?.usercp?.let { Config.instance.homeActivityConf = it }
        t.log?.buired?.let { Config.instance.statConf = it }
        // Posted even when every field was null, so it signals that the copy step ran, not that
        // any setting changed.
        EventBus.getDefault().post(ConfComplete())
    }

    /**
     * 微信登录注册
     */
    fun postWxLogin(code: String, observer: Observer<RegisterData>) {
        // An error thrown by the request or by the mapping step reaches the observer's onError.
        mRegisterApiNet.postWxLogin(code)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    /**
     * 微信绑定手机号码
     */
    fun postBindMobile(phone: String, code: String, observer: Observer<BindPhonData>) {
        // Arguments are forwarded by position, so phone becomes the mobile field and code becomes
        // smsCode. Swapping them would send the code as the number.
        mRegisterApiNet.postBindMobile(phone, code)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    /**
     * 获取验证码
     */
    fun smsSend(phone: String, type: Int, observer: Observer<EmCodData>) {
        mRegisterApiNet.smsSend(phone, type)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    /**
     * 手机号登录
     */
    fun phoneLogin(phone: String, code: String, observer: Observer<RegisterData>) {
        mRegisterApiNet.phoneLogin(phone, code)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)

    }

    /**
     * 获取配置选择信息
     */
    fun getConfigInterest(type: Int, observer: Observer<ConfigInterestSelectionData>) {
        mRegisterApiNet.getConfigInterest(type)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    /**
     * 获取地址
     */
    fun getAddress(observer: Observer<NewAddressData>) {
        mRegisterApiNet.getAddress()
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    /**
     * 日志统计
     */
    fun reportStat(statData: String, observer: Observer<ReportStatResultData>) {
        // statData goes out as a single reportData form field, so the caller must serialize any
        // batch before this call.
        mRegisterApiNet.reportStat(statData)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)

    }

    /**
     * 微信号绑定
     */
    fun bindWeChat(code: String, observer: Observer<ResponseStatusData>) {
        mRegisterApiNet.bindWeChat(code)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }


    /**
     * 获取上传授权参数
     */
    fun getUploadAuth(type: Int, imageType: String,videoType:String,observer: Observer<UploadAuthData>) {
        mRegisterApiNet.getUpload(type, imageType,videoType)
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    //获取用户协议
    fun getUserAgreement(observer: Observer<UserAgreementData>) {
        mRegisterApiNet.getUserAgreement()
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

    //获取隐私声明
    fun getPrivacyAgreement(observer: Observer<PrivacyAgreementData>) {
        mRegisterApiNet.getPrivacyAgreement()
            .map(HttpResultFunc())
            .compose(Transformer.switchSchedulers())
            .subscribe(observer)
    }

}
