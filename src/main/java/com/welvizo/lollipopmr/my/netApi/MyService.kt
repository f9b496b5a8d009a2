/*
 * Declares the Retrofit endpoints for the user's own posts, profile editing, browsing history,
 * feedback and version checks. Paths are relative to the base URL of the Retrofit instance in
 * HttpMethods; GET calls send query parameters and POST calls send form-encoded fields. Every
 * method returns an Observable of HttpResult, which MyMethods unwraps into the payload type before
 * handing it to screens.
 */
package com.welvizo.lollipopmr.my.netApi

import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListData
import com.welvizo.lollipopmr.acommon.entity.my.BrowsingHistoryData
import com.welvizo.lollipopmr.acommon.entity.my.CheckVersionUpdateData
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MyService {
    /**
     * page and perPage become query values, so page 2 of 10 requests
     * user/publish?page=2&perPage=10.
     */
    @GET("user/publish")
    fun getMyDynamicData(@Query("page") page: Int, @Query("perPage") perPage: Int): Observable<HttpResult<DynamicHotListData>>

    @FormUrlEncoded
    @POST("publish/del")
    fun deleteMyDynamic(@Field("userPublishId") userPublishId: Int): Observable<HttpResult<ResponseStatusData>>

    /**
     * settingMainHomeImg and homeImgDel both target v2 paths and answer with the same
     * ModifyUserInfoImageData type.
     */
    @FormUrlEncoded
    @POST("user/mainHomeImg/v2")
    fun settingMainHomeImg(@Field("homeImgId") homeImgId: Int): Observable<HttpResult<ModifyUserInfoImageData>>

    @FormUrlEncoded
    @POST("user/homeImgDel/v2")
    fun homeImgDel(@Field("homeImgId") homeImgId: Int): Observable<HttpResult<ModifyUserInfoImageData>>

    /**
     * All fourteen fields are sent on every call; the region ids use snake_case names, unlike the
     * camelCase parameters.
     */
    @FormUrlEncoded
    @POST("user/edit")
    fun modifyUserInfoData(@Field("username") username: String,
                           @Field("signature") signature: String,
                           @Field("bday") bday: String,
                           @Field("height") height: String,
                           @Field("weight") weight: String,
                           @Field("profession") profession: String,
                           @Field("interestId") interestId: String,
                           @Field("avatar") avatar: String,
                           @Field("healthImgUrl") healthImgUrl: String,
                           @Field("homeImg") homeImg: String,
                           @Field("constellation") constellation: String,
                           @Field("provinces_id") provincesId: Int,
                           @Field("cities_id") citiesId: Int,
                           @Field("areas_id") areasId: Int,
    ): Observable<HttpResult<ModifyUserInfoImageData>>

    @GET("user/historyList")
    fun getBrowsingHistoryData(@Query("page") page: Int, @Query("perPage") perPage: Int): Observable<HttpResult<BrowsingHistoryData>>

    @FormUrlEncoded
    @POST("system/feedbackSave")
    fun feedbackData(@Field("content") content: String): Observable<HttpResult<Boolean>>

    /**
     * Called by MyMethods.upDateUserInfoData, which stores the result in App.registerData instead
     * of handing it to a screen.
     */
    @GET("user/info")
    fun getUserInfoData(): Observable<HttpResult<RegisterData>>

    @GET("version/check")
    fun checkVersionUpdate(): Observable<HttpResult<CheckVersionUpdateData>>
}
