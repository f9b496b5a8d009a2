package com.welvizo.lollipopmr.dynamic.net

import com.welvizo.lollipopmr.acommon.entity.HttpResult
import com.welvizo.lollipopmr.acommon.entity.dybamic.AliyunVideoData
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentGiveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentIndexData
import com.welvizo.lollipopmr.acommon.entity.dybamic.CommentSaveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListData
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListItemData
import com.welvizo.lollipopmr.acommon.entity.dybamic.FriendHomeIndexData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishGiveData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PublishShareData
import com.welvizo.lollipopmr.acommon.entity.dybamic.PushDynamicLocationData
import com.welvizo.lollipopmr.acommon.entity.dybamic.SecondMoreDiscussData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicConversationData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListData
import com.welvizo.lollipopmr.acommon.entity.dybamic.TopicListItemData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * @Description 动态的接口
 */
interface DynamicApi
{
    /**
     * @Description 获取用户主页数据
     * */
    @GET("index/userInfo/v1")
    fun getUserHomeIndexData(@Query("lollipopNum")  lollipopNum:String, @Query("page")  page:Int, @Query("pageCount")  pageCount:Int): Observable<HttpResult<FriendHomeIndexData>>

    /**
     * @Description 上传视频到阿里云后获取视频 播放信息
     * */
    @GET("upload/play")
    fun getPlay(  @Query("videoId") videoId: String?): Observable<HttpResult<AliyunVideoData>>

    /**
     * @Description 获取热门数据
     * */
    @GET("publish/list")
    fun getHotList( @Query("page") page: Int,  @Query("perPage") perPage: Int): Observable<HttpResult<DynamicHotListData>>

    /**
     * @Description 获取关注的数据
     * */
    @GET("publish/followList")
    fun getFollowList( @Query("page") page: Int, @Query("perPage") perPage: Int): Observable<HttpResult<DynamicHotListData>>

    /**
     * @Description 评论保存
     * @param userPublishId 发布id
     * @param content 评论的内容
     * @param type type =1 第一级别评论，type=2 回复（实际为添加二级评论）
     * @param commentId 评论的父级的commentId (Type==2 必传)
     * @param lollipopNum null则非回复正常评论反之回复
     * */
    @FormUrlEncoded
    @POST("comment/save")
    fun PostSave(@Field("userPublishId")  userPublishId: Int,
                 @Field("content")  content: String?,
                 @Field("type")  type: Int,
                 @Field("commentId")  commentId: Int,
                 @Field("lollipopNum")  lollipopNum: String?
    ):Observable<HttpResult<CommentSaveData>>

    /**
     * @Description 评论点赞
     * @param status 点赞状态
     * @param commentId 评论id
     * */
    @FormUrlEncoded
    @POST("comment/give")
    fun PostCommentGive( @Field("status") status: Int, @Field("commentId") commentId: Int): Observable<HttpResult<CommentGiveData>>

    /**
     * @Description 发布的点赞，收藏，浏览
     * @param status 点赞状态
     * @param userPublishId 动态id
     * */
    @FormUrlEncoded
    @POST("publish/give")
    fun PostGive(@Field("status")  status: Int, @Field("userPublishId") userPublishId: Int): Observable<HttpResult<PublishGiveData>>

    /**
     * @Description 获取评论首页数据
     * */
    @GET("comment/index")
    fun getIndex( @Query("page") page: Int,  @Query("perPage") perPage: Int,
                  @Query("userPublishId") userPublishId: Int, @Query("commentId") commentId: Int): Observable<HttpResult<CommentIndexData>>

    /**
     * @Description 获取二次评论的数据
     * */
    @GET("comment/subList")
    fun getSubListData(@Query("commentId")  commentId: Int, @Query("page")  page: Int, @Query("perPage")  perPage: Int): Observable<HttpResult<SecondMoreDiscussData>>

    /**
     * @Description 分享接口
     * @param type 0收藏 1分享-》分享到用户主页
     * */
    @FormUrlEncoded
    @POST("publish/share/v2")
    fun PostShare(@Field("type")  type: Int, @Field("userPublishId") userPublishId: Int): Observable<HttpResult<PublishShareData>>

    /**
     * @Description 发表接口
     * @param publishType  0：发布  1：重新编辑
     * @param userPublishId  重新编辑的 动态id
     * @param imgUrl  D_2,D_4(若只有一张则传D_2)
     * @param content  发送的内容
     * @param type type 动态业务类型 1文字 2.图片 4.视频（必传）
     * @param videoIds 上传成功后返回的视频ID（aliyun） 1,2(多个视频id英文逗号分隔)
     * @param topicIds  话题id数组 1,2
     * @param latitude  纬度坐标 维度范围 -90至90
     * @param longitude  经度坐标 范围-180至180
     * @param address   地址
     * */
    @FormUrlEncoded
    @POST("publish/save/v2")
    fun postPublishSave(@Field("publishType")  publishType: Int,
                        @Field("userPublishId") userPublishId: Int,
                        @Field("type")  type: Int,
                        @Field("content")  content: String,
                        @Field("imgUrl")  imgUrl: String?,
                        @Field("videoIds") videoIds: String?,
                        @Field("topicIds") topicIds: String?,
                        @Field("latitude")  latitude: String?,
                        @Field("longitude")  longitude: String?,
                        @Field("address")  address: String?
    ): Observable<HttpResult<DynamicHotListItemData>>

    /**
     * @Description 地图获取位置信息
     * */
    @GET("config/mapAddress")
    fun getLocationAddress(@Query("from")  from: Int, @Query("latitude")  latitude: String?, @Query("longitude")  longitude: String?): Observable<HttpResult<PushDynamicLocationData>>

    /**
     * @Description 获取话题列表
     * */
    @GET("topic/list")
    fun getTopicListData(

    ): Observable<HttpResult<TopicListData>>

    /**
     * @Description 根据话题名称获取话题id
     * @param content 输入的话题内容
     * */
    @FormUrlEncoded
    @POST("topic/save")
    fun createTopicItemData(@Field("content")  content: String): Observable<HttpResult<TopicListItemData>>

    /**
     * @Description 获取话题详情
     * @param topicId 针对某个话题查看详情
     * */
    @GET("topic/info")
    fun getTopicInforList(@Query("topicId")  topicId: Int, @Query("page")  page: Int, @Query("perPage")  perPage: Int): Observable<HttpResult<TopicConversationData>>

    /**
     * @Description 获取动态详情
     * @param userPublishId 动态id
     * */
    @GET("publish/info")
    fun getPublishInfoData(@Query("userPublishId") userPublishId: Int): Observable<HttpResult<DynamicHotListItemData>>

    /**
     * @Description 设置黑名单以及取消黑名单
     * @param lollipopNum 需要拉黑的人的 lollipopNum
     * */
    @FormUrlEncoded
    @POST("friend/friendBlack")
    fun setFriendBlackList(@Field("lollipopNum")  lollipopNum: String): Observable<HttpResult<ResponseStatusData>>

    /**
     * @Description 用户举报
     * @param tagIds 标签ID 多个使用,分隔
     * @param lollipopNum 被举报用户的 lollipopNum
     * */
    @FormUrlEncoded
    @POST("user/tip")
    fun setReportFriend(@Field("tagIds")  tagIds: String,@Field("lollipopNum") lollipopNum: String?): Observable<HttpResult<ResponseStatusData>>
}
