/*
 * Retrofit declaration of the message endpoints. Each returns an Observable of an HttpResult
 * envelope, which MessageMethods unwraps.
 */
package com.welvizo.lollipopmr.message.netApi

import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.entity.message.CommendAndRemindMeData
import com.welvizo.lollipopmr.acommon.entity.message.MessageTopData
import com.welvizo.lollipopmr.acommon.entity.message.SystemMessageListData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MessageService {

    //获取评论@我的数据
    @GET("user/commentList")
    fun getCommendAndRemindData(@Query("page") page:Int, @Query("perPage") perPage:Int): Observable<HttpResult<CommendAndRemindMeData>>

    //获取消息数据
    @GET("user/messageIndex/v2")
    fun getMessageTopData(): Observable<HttpResult<MessageTopData>>

    //获取系统消息数据
    @GET("message/systemList")
    fun getSystemMessageData(@Query("page") page:Int, @Query("perPage") perPage:Int): Observable<HttpResult<SystemMessageListData>>

    //设置评论已读
    @FormUrlEncoded
    @POST("comment/read")
    fun setCommendAndRemindHaveRead(@Field("commentIds") commentIds:String): Observable<HttpResult<Boolean>>

    //设置系统消息已读
    @FormUrlEncoded
    @POST("message/systemRead")
    fun setSystemMessageHaveRead(@Field("param") param:String): Observable<HttpResult<ResponseStatusData>>

}
