/*
 * Wraps the MyService endpoints in one app-wide instance so screens pass an Observer and receive
 * typed results. Each call builds the Retrofit request, maps the HttpResult envelope through
 * HttpResultFunc into the bare payload, applies Transformer.switchSchedulers and subscribes the
 * caller's observer, so results and errors arrive there. upDateUserInfoData differs: it owns its
 * observer, writes the new user data into App.registerData and posts UserInfoModifyEven on
 * EventBus for screens to redraw. The service proxy is created once and reused by every call.
 */
package com.welvizo.lollipopmr.my.netApi

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.entity.UserInfoModifyEven
import com.welvizo.lollipopmr.acommon.entity.dybamic.DynamicHotListData
import com.welvizo.lollipopmr.acommon.entity.my.BrowsingHistoryData
import com.welvizo.lollipopmr.acommon.entity.my.CheckVersionUpdateData
import com.welvizo.lollipopmr.acommon.entity.register.ModifyUserInfoImageData
import com.welvizo.lollipopmr.acommon.entity.register.RegisterData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.network.HttpMethods
import com.welvizo.lollipopmr.acommon.network.HttpResultFunc
import com.welvizo.lollipopmr.acommon.network.Transformer
import io.reactivex.Observer
import org.greenrobot.eventbus.EventBus

class MyMethods private constructor() {
    /**
     * Proxy built from the shared Retrofit instance in HttpMethods when the singleton is created.
     */
    private val mMyService: MyService = HttpMethods.instanceRetrofit.create(MyService::class.java)

    /**
     * page and perPage pass straight through as query values; MyFragment sends 1-based pages of
     * 10.
     */
    fun getMyDynamicData(page: Int, perPage: Int, observer: Observer<DynamicHotListData>) {
        mMyService.getMyDynamicData(page, perPage)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    fun deleteMyDynamic(userPublishId: Int, observer: Observer<ResponseStatusData>) {
        mMyService.deleteMyDynamic(userPublishId)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    fun settingMainHomeImg(homeImgId: Int, observer: BaseObserver<ModifyUserInfoImageData>) {
        mMyService.settingMainHomeImg(homeImgId)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    fun homeImgDel(homeImgId: Int, observer: BaseObserver<ModifyUserInfoImageData>) {
        mMyService.homeImgDel(homeImgId)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * Every field is always posted, so callers can name only the fields they change; the rest go
     * out as empty strings or 0.
     */
    fun modifyUserInfoData(username: String = "",
                           signature: String = "",
                           bday: String = "",
                           height: String = "",
                           weight: String = "",
                           profession: String = "",
                           interestId: String = "",
                           avatar: String = "",
                           healthImgUrl: String = "",
                           homeImg: String = "",
                           constellation: String = "",
                           provincesId: Int = 0,
                           citiesId: Int = 0,
                           areasId: Int = 0,
                           observer: Observer<ModifyUserInfoImageData>) {
        var heightT = ""
        var weightT = ""
        // Non-empty height and weight are sent without their last two characters
        if (height.isNotEmpty()) {
            // For example "175cm" has length 5, so substring(0, 3) keeps "175".
            heightT = (height.substring(0, (height.length - 2)))
        }
        if (weight.isNotEmpty()) {
            weightT = (weight.substring(0, (weight.length - 2)))
        }

        mMyService.modifyUserInfoData(username, signature, bday, heightT, weightT,
                profession, interestId, avatar, healthImgUrl, homeImg, constellation, provincesId, citiesId, areasId)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    fun getBrowsingHistoryData(page: Int, perPage: Int, observer: Observer<BrowsingHistoryData>) {
        mMyService.getBrowsingHistoryData(page, perPage)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    fun feedbackData(content: String, observer: Observer<Boolean>) {
        mMyService.feedbackData(content)
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    /**
     * Reloads the signed-in user's profile with no caller observer; errors are dropped silently.
     */
    fun upDateUserInfoData() {
        mMyService.getUserInfoData()
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(object : BaseObserver<RegisterData>(null) {

                    override fun doOnNext(t: RegisterData) {
                        // With the safe call, a null App.registerData means nothing is written,
                        // yet the event below is still posted.
                        App.registerData?.userData = t.userData
                        App.registerData = App.registerData
                        // Tells subscribers such as MyFragment to redraw from the refreshed user
                        // data.
                        EventBus.getDefault().post(UserInfoModifyEven())
                    }

                    override fun doOnError(e: Throwable) {
                    }
                })
    }

    fun checkVersionUpdate(observer: Observer<CheckVersionUpdateData>) {
        mMyService.checkVersionUpdate()
                .map(HttpResultFunc())
                .compose(Transformer.switchSchedulers())
                .subscribe(observer)
    }

    companion object {
        @JvmField val instance = MyMethods()
        fun getInstance(): MyMethods {
            return instance
        }
    }
}
