/*
 * Wraps each DynamicApi endpoint in a method that starts the request and delivers the unwrapped
 * payload to an observer supplied by the caller. Every method follows the same chain: call the
 * Retrofit proxy, map the HttpResult through HttpResultFunc so the observer receives the inner
 * type, apply Transformer.switchSchedulers(), then subscribe. Nothing is returned, so results,
 * errors and the Disposable used for cancelling reach the caller only through the observer. The
 * single shared instance owns one Retrofit proxy built from HttpMethods.instanceRetrofit.
 */
package com.welvizo.lollipopmr.dynamic.net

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
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.network.HttpMethods
import com.welvizo.lollipopmr.acommon.network.HttpResultFunc
import com.welvizo.lollipopmr.acommon.network.Transformer

import io.reactivex.Observer

/**
 * @Description dynamic模块工具类
 */
class DynamicMethods private constructor()
{
    /**
     * @Description 调用接口类请求数据
     * */
    private  val mDynamicApiNet: DynamicApi = HttpMethods.instanceRetrofit.create(DynamicApi::class.java)

    /**
     * The private constructor leaves this as the only instance, and creating it builds the proxy,
     * so HttpMethods.instanceRetrofit must be usable when the companion is first touched.
     */
    companion object {
        @JvmField val instance = DynamicMethods()
        // Returns the same object as instance, so callers that use either one share a single
        // proxy.
        fun getInstance() = instance
    }

    /**
     * @Description 设置黑名单以及取消黑名单
     * @param lollipopNum 需要拉黑的人的 lollipopNum
     * */
    fun setFriendBlackList(lollipopNum: String,observer: Observer<ResponseStatusData>

    ){
        // Retrofit sends the request only on subscribe, so each call to this method issues one new
        // request.
        mDynamicApiNet.setFriendBlackList(lollipopNum).map(HttpResultFunc())
            .compose(Transformer.switchSchedulers()).subscribe(observer)
    }

    /**
     * @Description 用户举报
     * @param tagIds 标签ID 多个使用,分隔
     * @param lollipopNum 被举报用户的 lollipopNum
     * */
    fun setReportFriend(tagIds: String,lollipopNum: String,observer: Observer<ResponseStatusData>

    ){
        // tagIds is a comma-separated list, so "3,7" reports under two tags; lollipopNum is
        // non-null here, although the API parameter allows null.
        mDynamicApiNet.setReportFriend(tagIds,lollipopNum).map(HttpResultFunc())
            .compose(Transformer.switchSchedulers()).subscribe(observer)
    }


    /**
     * @Description 视频播放
     * */
    fun videoPlay(videoId: String,observer: Observer<AliyunVideoData>){

      // Unlike the API method, this one requires a non-null videoId.
      mDynamicApiNet.getPlay(videoId).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)

    }
    /**
     * @Description 根据话题名称获取话题id
     * @param content 输入的话题内容
     * */
    fun createTopicItemData(content: String,observer: Observer<TopicListItemData>){
        // Sends the typed topic text and hands the resulting TopicListItemData to observer.
        mDynamicApiNet.createTopicItemData(content)
            .map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }

    /**
     * @Description 发表接口
     * @param publishType  0：发布  1：重新编辑
     * @param userPublishId  重新编辑的 动态id
     * @param imagesString  D_2,D_4(若只有一张则传D_2)
     * @param content  发送的内容
     * @param type type 动态业务类型 1文字 2.图片 4.视频（必传）
     * @param videoIds 上传成功后返回的视频ID（aliyun） 1,2(多个视频id英文逗号分隔)
     * @param topicIds  话题id数组 1,2
     * @param latitude  纬度坐标 维度范围 -90至90
     * @param longitude  经度坐标 范围-180至180
     * @param address   地址
     * */
    fun postPublishSave(
        publishType: Int = 0,
        userPublishId:Int,
        type: Int,
        content: String,
        imagesString: String,
        videoIds: String,
        topicIds: String = "",
        latitude: String = "",
        longitude: String = "",
        address: String = "",
        observer: Observer<DynamicHotListItemData>
    ) {
        // The optional text fields default to empty strings, not null, so they always appear in
        // the form body; because observer comes last, callers who leave out defaults must pass
        // observer by name. Example: publishType 1, userPublishId 42, type 2 and imagesString
        // "D_2,D_4" re-edit post 42 with two images.
        mDynamicApiNet.postPublishSave(
            publishType,
            userPublishId,
            type,
            content,
            imagesString,
            videoIds,
            topicIds,
            latitude,
            longitude,
            address
        ).map(HttpResultFunc())
            .compose(Transformer.switchSchedulers()).subscribe(observer)
    }
    /**
     * @Description 分享接口
     * @param type 0收藏 1分享-》分享到用户主页
     * */
    fun postShare(type: Int = 0,userPublishId:Int = 0,observer: BaseObserver<PublishShareData>){
        // Requires a BaseObserver rather than a plain Observer; with both defaults it posts type=0
        // and userPublishId=0.
        mDynamicApiNet.PostShare(type,userPublishId).map(HttpResultFunc())
            .compose(Transformer.switchSchedulers()).subscribe(observer)

    }
  /**
    * @Description 用户主页数据
    * */
  fun getUserHomeIndexData(lollipopNum:String, page: Int,pageCount:Int,observer: Observer<FriendHomeIndexData>){
      // pageCount is sent as the pageCount query, while the other paged calls use perPage.
      mDynamicApiNet.getUserHomeIndexData(lollipopNum, page, pageCount)
          .map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
  }
    /**
     * @Description 地图获取位置信息
     * */
    fun getLocationAddress(latitude: String, longitude: String,observer: Observer<PushDynamicLocationData>){
        // The from query is fixed to 1, so callers supply only the coordinates, as strings.
        mDynamicApiNet.getLocationAddress(1,latitude, longitude).map(HttpResultFunc())
            .compose(Transformer.switchSchedulers()).subscribe(observer)
    }

    /**
     * @Description 获取话题列表
     * */
    fun getTopicListData(observer: Observer<TopicListData>){
        // Sends no query parameters; the result comes back as one TopicListData.
        mDynamicApiNet.getTopicListData().map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)

    }

    /**
     * @Description 获取话题详情
     * @param topicId 针对某个话题查看详情
     * */
    fun getTopicInforList(topicId: Int, page: Int,perPage:Int,observer: Observer<TopicConversationData>){
        // topicId selects the topic, and page and perPage page through its content.
        mDynamicApiNet.getTopicInforList(topicId, page, perPage).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }
    /**
     * @Description 获取动态详情
     * @param userPublishId 动态id
     * */
    fun getPublishInfoData(userPublishId: Int,observer: Observer<DynamicHotListItemData>){
        // Fetches one post by userPublishId; the payload type is the same one postPublishSave
        // returns.
        mDynamicApiNet.getPublishInfoData(userPublishId).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }

    /**
    * @Description 获取评论首页数据
    * */
    fun getIndex(page: Int, perPage: Int,userPublishId:Int,commentId: Int,observer: Observer<CommentIndexData>){
        // All four arguments are Int and are sent in this order, so swapping them still compiles.
        mDynamicApiNet.getIndex(page, perPage,userPublishId,commentId).map(HttpResultFunc())
            .compose(Transformer.switchSchedulers()).subscribe(observer)
    }
    /**
     * @Description 获取二次评论的数据
     * */
    fun getSubListData(commentId: Int,page: Int,perPage: Int,observer: Observer<SecondMoreDiscussData>){
        // commentId comes first here, whereas getIndex takes page and perPage first.
        mDynamicApiNet.getSubListData(commentId,page,perPage).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }
    /**
     * @Description 评论保存 lollipopNum 为空为评论 否则为回复
     * */
    fun PostSave( userPublishId: Int, content: String,type:Int,commentId:Int,lollipopNum:String,observer: Observer<CommentSaveData>) {

   // Every argument is non-null here, so content and lollipopNum are always in the form body; the
   // API notes require the parent commentId for type 2.
   mDynamicApiNet.PostSave( userPublishId, content,type,commentId,lollipopNum).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)


    }

    /**
     * @Description 评论点赞
     * @param status 点赞状态
     * @param commentId 评论id
     * */
    fun PostCommentGive( status: Int,commentId:Int,observer: Observer<CommentGiveData>) {
        // status and commentId are forwarded unchanged as form fields.
        mDynamicApiNet.PostCommentGive(status, commentId).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }
    /**
     * @Description 发布的点赞，收藏，浏览
     * @param status 点赞状态
     *  @param userPublishId 动态id
     *
     * */
    fun PostGive( status: Int,userPublishId:Int,observer: Observer<PublishGiveData>) {
        // Same chain as PostCommentGive, but keyed by userPublishId and sent to the publish/give
        // endpoint.
        mDynamicApiNet.PostGive(status,userPublishId).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }

    /**
     * @Description 获取热门数据
     * */
    fun getHotList(page: Int,perPage: Int,observer: Observer<DynamicHotListData>) {
        // Shares DynamicHotListData with getFollowList; only the endpoint differs, so one observer
        // type serves both.
        mDynamicApiNet.getHotList(page,perPage).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }

    /**
     * @Description 获取关注的数据
     * */
    fun getFollowList(page: Int,perPage: Int,observer: Observer<DynamicHotListData>) {
        // Takes the same paging arguments as getHotList but sends them to the follow-list
        // endpoint.
        mDynamicApiNet.getFollowList(page,perPage).map(HttpResultFunc()).compose(Transformer.switchSchedulers()).subscribe(observer)
    }


}
