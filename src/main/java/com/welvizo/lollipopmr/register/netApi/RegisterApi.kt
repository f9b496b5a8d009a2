/*
 * Declares the Retrofit endpoints for sign-in, phone and WeChat binding, SMS codes, configuration,
 * addresses, stat reporting, upload authorization and agreement texts. Each method returns an
 * RxJava Observable of HttpResult around a typed payload, and no request is sent until something
 * subscribes. POST methods marked FormUrlEncoded send their Field arguments as a form body, while
 * GET methods put their Query arguments in the URL. RegisterMethods builds the implementation from
 * the shared Retrofit instance and unwraps each HttpResult before callers see the data.
 */
package com.welvizo.lollipopmr.register.netApi

import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.entity.register.BindPhonData
import com.welvizo.lollipopmr.acommon.entity.register.ConfigInterestSelectionData
import com.welvizo.lollipopmr.acommon.entity.register.EmCodData
import com.welvizo.lollipopmr.acommon.entity.register.NewAddressData
import com.welvizo.lollipopmr.acommon.entity.register.PrivacyAgreementData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.entity.register.ReportStatResultData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.entity.register.SystemConf
import com.welvizo.lollipopmr.acommon.entity.register.UploadAuthData
import com.welvizo.lollipopmr.acommon.entity.register.UserAgreementData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * this interface. Renaming a path or a Field or Query key changes the request the server receives.
 * The integer type arguments are passed through unchecked, and this interface defines no allowed
 * values for them.
 */
interface RegisterApi {
    //获取系统配置
    @GET("config/index")
    fun getSystemConf(): Observable<HttpResult<SystemConf>>

    //获取微信号登录注册
    @FormUrlEncoded
    @POST("user/wxLogin")
    fun postWxLogin(@Field("code") code: String): Observable<HttpResult<RegisterData>>

    //微信号后绑定手机号码
    @FormUrlEncoded
    @POST("user/bindMobile")
    fun postBindMobile(@Field("mobile") mobile: String,@Field("smsCode")smsCode:String): Observable<HttpResult<BindPhonData>>

    //获取验证码
    @FormUrlEncoded
    @POST("user/smsSend")
    fun smsSend(@Field("phone") phone: String, @Field("type") type: Int): Observable<HttpResult<EmCodData>>

    /**
     * 手机号登录
     */
    @FormUrlEncoded
    @POST("user/login")
    fun phoneLogin(
        @Field("mobile") mobile: String, @Field("smsCode") smsCode: String
    ): Observable<HttpResult<RegisterData>>

    /**
     * 获取配置标签信息
     */
    @GET("system/getConfigInterest")
    fun getConfigInterest(@Query("type") type: Int): Observable<HttpResult<ConfigInterestSelectionData>>

    /**
     * 获取地址
     */
    @GET("system/address")
    fun getAddress(): Observable<HttpResult<NewAddressData>>

    /**
     * 日志统计
     */
    @FormUrlEncoded
    @POST("buiredLog/set")
    fun reportStat(@Field("reportData") reportData: String ): Observable<HttpResult<ReportStatResultData>>

    //用户绑定微信
    @FormUrlEncoded
    @POST("user/bindWx")
    fun bindWeChat(@Field("code") code: String): Observable<HttpResult<ResponseStatusData>>

    /**
     * 获取上传授权参数
     */
    @GET("upload/index")
    fun getUpload(@Query("type") type: Int,@Query("imageType")imageType:String,@Query("videoType")videoType:String): Observable<HttpResult<UploadAuthData>>

    //获取用户协议
    @GET("system/getUserAgreement")
    fun getUserAgreement(): Observable<HttpResult<UserAgreementData>>

    //获取隐私声明
    @GET("system/getPrivacyAgreement")
    fun getPrivacyAgreement(): Observable<HttpResult<PrivacyAgreementData>>
}
