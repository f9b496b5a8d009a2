/*
 * Single shared entry point for the message screens' network calls. Each method calls the matching
 * MessageService endpoint, unwraps the HttpResult envelope to its payload through HttpResultFunc,
 * applies Transformer.switchSchedulers and subscribes the caller's observer. Results and errors
 * therefore all reach the caller through that Observer. The methods keep no state between calls;
 * only the Retrofit-created service is shared.
 */
package com.welvizo.lollipopmr.message.netApi

import com.welvizo.lollipopmr.acommon.entity.message.CommendAndRemindMeData
import com.welvizo.lollipopmr.acommon.entity.message.MessageTopData
import com.welvizo.lollipopmr.acommon.entity.message.SystemMessageListData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.HttpMethods
import com.welvizo.lollipopmr.acommon.network.HttpResultFunc
import com.welvizo.lollipopmr.acommon.network.Transformer

import io.reactivex.Observer

class MessageMethods private constructor() {

    /**
     * Created once from the shared Retrofit instance when the singleton is built, and reused by
     * every method.
     */
    private val mMessageService:MessageService = HttpMethods.instanceRetrofit.create(MessageService::class.java)

    companion object {
        // Eagerly built singleton. The private constructor leaves instance and getInstance as the
        // only ways to reach it, and both return the same object.
        @JvmField val instance: MessageMethods = MessageMethods()
        fun getInstance() = instance
    }

    fun getCommendAndRemindData(page:Int, perPage:Int, observer: Observer<CommendAndRemindMeData>) {
        mMessageService.getCommendAndRemindData(page,perPage)
            .map(HttpResultFunc<CommendAndRemindMeData>())
            .compose(Transformer.switchSchedulers<CommendAndRemindMeData>())
            .subscribe(observer)

    }

    fun getMessageTopData(observer: Observer<MessageTopData>) {
        mMessageService.getMessageTopData()
            .map(HttpResultFunc<MessageTopData>())
            .compose(Transformer.switchSchedulers<MessageTopData>())
            .subscribe(observer)

    }

    fun getSystemMessageListData(page:Int, perPage:Int, observer: Observer<SystemMessageListData>) {
        mMessageService.getSystemMessageData(page,perPage)
            .map(HttpResultFunc<SystemMessageListData>())
            .compose(Transformer.switchSchedulers<SystemMessageListData>())
            .subscribe(observer)

    }

    /**
     * commentIds goes out as a single form field string, so the caller must build any list format
     * the server expects.
     */
    fun setCommendAndRemindHaveRead(commentIds:String, observer: Observer<Boolean>) {
        mMessageService.setCommendAndRemindHaveRead(commentIds)
            .map(HttpResultFunc<Boolean>())
            .compose(Transformer.switchSchedulers<Boolean>())
            .subscribe(observer)

    }

    fun setSystemMessageHaveRead(param:String, observer: Observer<ResponseStatusData>) {
        mMessageService.setSystemMessageHaveRead(param)
            .map(HttpResultFunc<ResponseStatusData>())
            .compose(Transformer.switchSchedulers<ResponseStatusData>())
            .subscribe(observer)

    }



}
