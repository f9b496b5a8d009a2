/*
 * Receives the WeChat SDK callback after a payment and turns a successful PayResp into a
 * PayResultData event on the default EventBus. The lifecycle matches the login entry activity:
 * onCreate and onNewIntent both register the app id and pass the current intent to the SDK. The
 * activity closes after each response.
 */
package com.welvizo.lollipopmr.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.entity.PayResultData
import com.welvizo.lollipopmr.acommon.utils.ConstConf
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private fun initHandle() {
        App.api.registerApp(ConstConf.WECHAT_APPID)
        App.api.handleIntent(intent, this@WXPayEntryActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHandle()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Needed because initHandle reads intent; without it the SDK would handle the intent from
        // the first launch again.
        setIntent(intent)
        initHandle()
    }

    override fun onReq(req: BaseReq?) {
        LogE(message = "WXPayEntryActivity-->onReq=" + req)
    }

    override fun onResp(resp: BaseResp?) {
        LogE(message = "WXPayEntryActivity-->onResp=" + resp?.errCode)
        // Only a successful PayResp posts an event, so listeners get nothing for cancelled or
        // failed payments. The order id is read from App when the response arrives, so it must
        // already hold the id of the payment that was started.
        if (resp is PayResp) {
            if (resp.errCode == 0) {
                // 2: WeChat Pay
                EventBus.getDefault().post(PayResultData(2, App.weChatPayOrderId, null,""))
            }
        }
        finish()
    }

}
