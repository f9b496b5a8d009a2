/*
 * Declares the home-screen HTTP endpoints as a Retrofit interface, with paths relative to the base
 * URL of the Retrofit instance that creates it. GET methods send their arguments as @Query
 * parameters. POST methods are @FormUrlEncoded and send their arguments as @Field form fields.
 * Every method returns Observable<HttpResult<T>>, which HomeMethods unwraps to T before handing it
 * to callers.
 */
package com.welvizo.lollipopmr.home.netApi

import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.entity.home.CheckVipOrderData
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyLikeMeDetailData
import com.welvizo.lollipopmr.acommon.entity.home.FriendLikeListRespData
import com.welvizo.lollipopmr.acommon.entity.home.HomeResponseData
import com.welvizo.lollipopmr.acommon.entity.home.VipPayResultData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HomeService {

    /**
     * 获取首页数据
     * @param [unreadLollipopNums] 未读的棒棒号
     */
    @GET("index/v2")
    fun getHomeData(@Query("unreadLollipopNums") unreadLollipopNums: String): Observable<HttpResult<HomeResponseData>>

    /**
     * 互相喜欢的好友列表
     */
    @GET("friend/friendList")
    fun getFriendList(@Query("page") page: Int, @Query("perPage") perPage: Int, @Query("keyWord") keyWord: String): Observable<HttpResult<FriendLikeListRespData>>

    /**
     * Takes the same paging parameters and returns the same response type as getFriendList, which
     * lets HomeMethods choose between the two with a boolean.
     */
    @GET("enjoy/list")
    fun getLikesMeList(@Query("page") page: Int, @Query("perPage") perPage: Int, @Query("keyWord") keyWord: String): Observable<HttpResult<FriendLikeListRespData>>

    /**
     * 设置超级聊天信号祝贺是否含义
     */
    @GET("user/superLike")
    fun getSuperChatIsIntent(@Query("lollipopNum") lollipopNum: String): Observable<HttpResult<ResponseStatusData>>

    /**
     * Takes no parameters, so the server decides which entries to return.
     */
    @GET("enjoy/friendLike/v2")
    fun getEnjoyMeDetailData(): Observable<HttpResult<EnjoyLikeMeDetailData>>

    @FormUrlEncoded
    @POST("enjoy/read")
    fun setEnjoyLikeMeHaveRead(@Field("lollipopNums") lollipopNums: String): Observable<HttpResult<Boolean>>

    /**
     * The status and lollipopNum values are posted unchanged from HomeMethods.setUserHomeLike.
     */
    @FormUrlEncoded
    @POST("enjoy/save/v2")
    fun setUserHomeLike(@Field("status") status: Int, @Field("lollipopNum") lollipopNum: String): Observable<HttpResult<ResponseStatusData>>

    /**
     * 用户充值，返回订单支付信息
     */
    @FormUrlEncoded
    @POST("user/vipReChange")
    fun getVipPayOrderData(@Field("vipId") vipId: Int, @Field("payType") payType: Int, @Field("clientIp") clientIp: String): Observable<HttpResult<VipPayResultData>>

    /**
     * 用户查看轮播图
     */
    @FormUrlEncoded
    @POST("index/history")
    fun reportHomeItemShow(@Field("lollipopNums") lollipopNums: String, @Field("type") type: Int): Observable<HttpResult<Boolean>>

    /**
     * 获取用户支付订单是否支付成功
     * @param [payOrderNo] 订单支付编号
     */
    @GET("user/payStatus")
    fun checkVipOrderPayStatus(@Query("payOrderNo") payOrderNo: String): Observable<HttpResult<CheckVipOrderData>>
}
