/*
 * Wraps the Retrofit-generated HomeService behind a single shared instance, so that screens can
 * call home, likes, VIP payment and reporting endpoints with an Observer. Every method follows the
 * same pipeline: it calls one HomeService method, maps the Observable<HttpResult<T>> to the plain
 * T through HttpResultFunc, passes the stream through Transformer.switchSchedulers() and
 * subscribes the caller's observer. Methods return nothing. Results and errors reach callers only
 * through the observer they pass in.
 */
package com.welvizo.lollipopmr.home.netApi

import com.welvizo.lollipopmr.acommon.entity.home.CheckVipOrderData
import com.welvizo.lollipopmr.acommon.entity.home.EnjoyLikeMeDetailData
import com.welvizo.lollipopmr.acommon.entity.home.FriendLikeListRespData
import com.welvizo.lollipopmr.acommon.entity.home.HomeAdapterData
import com.welvizo.lollipopmr.acommon.entity.home.HomeResponseData
import com.welvizo.lollipopmr.acommon.entity.home.VipPayResultData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.HttpMethods
import com.welvizo.lollipopmr.acommon.network.HttpResultFunc
import com.welvizo.lollipopmr.acommon.network.Transformer
import io.reactivex.Observer

class HomeMethods private constructor() {

    /**
     * Created once from HttpMethods.instanceRetrofit when the single instance is built, and reused
     * by every call.
     */
    private val mHomeService: HomeService = HttpMethods.instanceRetrofit.create(HomeService::class.java)

    /**
     * 获取首页数据
     */
    fun getHomeData(unReadData: List<HomeAdapterData>, observer: Observer<HomeResponseData>) {
        // Joins the items' lollipopNum values with commas. For example, items 101, 102 and 103
        // give "101,102,103", and an empty list sends an empty unreadLollipopNums query value.
        val lollipopNums = StringBuilder()
        unReadData.forEachIndexed { index, lollipopList ->
            lollipopNums.append(lollipopList.lollipopNum)
            // Appends the separator only between items, so the string never ends with a comma.
            if (index < unReadData.size - 1) {
                lollipopNums.append(",")
            }
        }
        // The subscription is not kept here, so the observer passed in must handle its own
        // disposal.
        mHomeService.getHomeData(lollipopNums.toString())
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * type == true，互相喜欢的好友列表
     * type == false，喜欢我的人列表
     */
    fun getLikesMeList(page: Int, keyWord: String, observer: Observer<FriendLikeListRespData>, type: Boolean = true) {
        // true requests friend/friendList and false requests enjoy/list. Both use a fixed page
        // size of 10 and deliver the same FriendLikeListRespData type, so one observer serves
        // either list.
        if (type) {
            mHomeService.getFriendList(page, 10, keyWord)
                    .map(HttpResultFunc())
                    .compose(Transformer.switchSchedulers())
                    .subscribe(observer)
        } else {
            mHomeService.getLikesMeList(page, 10, keyWord)
                    .map(HttpResultFunc())
                    .compose(Transformer.switchSchedulers())
                    .subscribe(observer)
        }
    }

    /**
     * 获取limitLike喜欢的人的详情
     */
    fun getEnjoyMeDetailData(observer: Observer<EnjoyLikeMeDetailData>) {
        mHomeService.getEnjoyMeDetailData()
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * 设置喜欢我的人和我喜欢的人[lollipopNums]为已读
     */
    fun setEnjoyLikeMeHaveRead(lollipopNums: String, observer: Observer<Boolean>) {
        mHomeService.setEnjoyLikeMeHaveRead(lollipopNums)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * 设置喜欢好友，limitLike喜欢后的接口访问
     */
    fun setUserHomeLike(status: Int, lollipopNum: String, observer: Observer<ResponseStatusData>) {
        mHomeService.setUserHomeLike(status, lollipopNum)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * 设置超级聊天信号祝贺是否含义
     */
    fun getSuperChatIsIntent(lollipopNum: String, observer: Observer<ResponseStatusData>) {
        mHomeService.getSuperChatIsIntent(lollipopNum)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * 用户充值，返回订单支付信息
     */
    fun getVipPayOrderData(vipId: Int, payType: Int, clientIp: String, observer: Observer<VipPayResultData>) {
        mHomeService.getVipPayOrderData(vipId, payType, clientIp)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * 用户查看轮播图
     */
    fun reportHomeItemShow(lollipopNums: String, type: Int, observer: Observer<Boolean>) {
        mHomeService.reportHomeItemShow(lollipopNums, type)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * 获取用户支付订单是否支付成功
     * @param [payOrderNo] 订单支付编号
     */
    fun checkVipOrderPayStatus(payOrderNo: String, observer: Observer<CheckVipOrderData>) {
        mHomeService.checkVipOrderPayStatus(payOrderNo)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    companion object {
        @JvmField val instance = HomeMethods()
        fun getInstance() = instance
    }
}
