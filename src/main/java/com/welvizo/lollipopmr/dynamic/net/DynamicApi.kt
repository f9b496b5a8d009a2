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

import io.reactivex.h

import retrofit2.q.b_2
import retrofit2.q.d
import retrofit2.q.e
import retrofit2.q.l
import retrofit2.q.q

/**
 * @Description 动态的接口
 */
interface DynamicApi
{
    /**
     * @Description 获取用户主页数据
     * */
    @e("index/userInfo/v1")
    fun getUserHomeIndexData(@q("lollipopNum")  lollipopNum:String, @q("page")  page:Int, @q("pageCount")  pageCount:Int): h<HttpResult<FriendHomeIndexData>>

    /**
     * @Description 上传视频到阿里云后获取视频 播放信息
     * */
    @e("upload/play")
    fun getPlay(  @q("videoId") videoId: String?): h<HttpResult<AliyunVideoData>>

    /**
     * @Description 获取热门数据
     * */
    @e("publish/list")
    fun getHotList( @q("page") page: Int,  @q("perPage") perPage: Int): h<HttpResult<DynamicHotListData>>

    /**
     * @Description 获取关注的数据
     * */
    @e("publish/followList")
    fun getFollowList( @q("page") page: Int, @q("perPage") perPage: Int): h<HttpResult<DynamicHotListData>>

    /**
     * @Description 评论保存
     * @param userPublishId 发布id
     * @param content 评论的内容
     * @param type type =1 第一级别评论，type=2 回复（实际为添加二级评论）
     * @param commentId 评论的父级的commentId (Type==2 必传)
     * @param lollipopNum null则非回复正常评论反之回复
     * */
    @d
    @l("comment/save")
    fun PostSave(@b_2("userPublishId")  userPublishId: Int,
                 @b_2("content")  content: String?,
                 @b_2("type")  type: Int,
                 @b_2("commentId")  commentId: Int,
                 @b_2("lollipopNum")  lollipopNum: String?
    ):h<HttpResult<CommentSaveData>>

    /**
     * @Description 评论点赞
     * @param status 点赞状态
     * @param commentId 评论id
     * */
    @d
    @l("comment/give")
    fun PostCommentGive( @b_2("status") status: Int, @b_2("commentId") commentId: Int): h<HttpResult<CommentGiveData>>

    /**
     * @Description 发布的点赞，收藏，浏览
     * @param status 点赞状态
     * @param userPublishId 动态id
     * */
    @d
    @l("publish/give")
    fun PostGive(@b_2("status")  status: Int, @b_2("userPublishId") userPublishId: Int): h<HttpResult<PublishGiveData>>

    /**
     * @Description 获取评论首页数据
     * */
    @e("comment/index")
    fun getIndex( @q("page") page: Int,  @q("perPage") perPage: Int,
                  @q("userPublishId") userPublishId: Int, @q("commentId") commentId: Int): h<HttpResult<CommentIndexData>>

    /**
     * @Description 获取二次评论的数据
     * */
    @e("comment/subList")
    fun getSubListData(@q("commentId")  commentId: Int, @q("page")  page: Int, @q("perPage")  perPage: Int): h<HttpResult<SecondMoreDiscussData>>

    /**
     * @Description 分享接口
     * @param type 0收藏 1分享-》分享到用户主页
     * */
    @d
    @l("publish/share/v2")
    fun PostShare(@b_2("type")  type: Int, @b_2("userPublishId") userPublishId: Int): h<HttpResult<PublishShareData>>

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
    @d
    @l("publish/save/v2")
    fun postPublishSave(@b_2("publishType")  publishType: Int,
                        @b_2("userPublishId") userPublishId: Int,
                        @b_2("type")  type: Int,
                        @b_2("content")  content: String,
                        @b_2("imgUrl")  imgUrl: String?,
                        @b_2("videoIds") videoIds: String?,
                        @b_2("topicIds") topicIds: String?,
                        @b_2("latitude")  latitude: String?,
                        @b_2("longitude")  longitude: String?,
                        @b_2("address")  address: String?
    ): h<HttpResult<DynamicHotListItemData>>

    /**
     * @Description 地图获取位置信息
     * */
    @e("config/mapAddress")
    fun getLocationAddress(@q("from")  from: Int, @q("latitude")  latitude: String?, @q("longitude")  longitude: String?): h<HttpResult<PushDynamicLocationData>>

    /**
     * @Description 获取话题列表
     * */
    @e("topic/list")
    fun getTopicListData(

    ): h<HttpResult<TopicListData>>

    /**
     * @Description 根据话题名称获取话题id
     * @param content 输入的话题内容
     * */
    @d
    @l("topic/save")
    fun createTopicItemData(@b_2("content")  content: String): h<HttpResult<TopicListItemData>>

    /**
     * @Description 获取话题详情
     * @param topicId 针对某个话题查看详情
     * */
    @e("topic/info")
    fun getTopicInforList(@q("topicId")  topicId: Int, @q("page")  page: Int, @q("perPage")  perPage: Int): h<HttpResult<TopicConversationData>>

    /**
     * @Description 获取动态详情
     * @param userPublishId 动态id
     * */
    @e("publish/info")
    fun getPushlishInfoData(@q("userPublishId") userPublishId: Int): h<HttpResult<DynamicHotListItemData>>

    /**
     * @Description 设置黑名单以及取消黑名单
     * @param lollipopNum 需要拉黑的人的 lollipopNum
     * */
    @d
    @l("friend/friendBlack")
    fun setFriendBlackList(@b_2("lollipopNum")  lollipopNum: String): h<HttpResult<ResponseStatusData>>

    /**
     * @Description 用户举报
     * @param tagIds 标签ID 多个使用,分隔
     * @param lollipopNum 被举报用户的 lollipopNum
     * */
    @d
    @l("user/tip")
    fun setReportFriend(@b_2("tagIds")  tagIds: String,@b_2("lollipopNum") lollipopNum: String?): h<HttpResult<ResponseStatusData>>
}
