/*
 * Receives the WeChat SDK callback for an authorization request and forwards a successful result
 * over EventBus. Whenever the activity is created or reused, it registers the app id and hands the
 * current intent to the SDK, which then calls onReq or onResp here. The activity finishes itself
 * after each response.
 */
package com.welvizo.lollipopmr.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.entity.WeChatLoginRespData
import com.welvizo.lollipopmr.acommon.utils.ConstConf
import com.welvizo.lollipopmr.acommon.utils.LogE
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private fun initHandle() {
        App.api.registerApp(ConstConf.WECHAT_APPID)
        App.api.handleIntent(intent, this@WXEntryActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHandle()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // initHandle reads intent, so the stored intent must be replaced first. Otherwise the SDK
        // would handle the original intent again.
        setIntent(intent)
        initHandle()
    }

    override fun onReq(req: BaseReq?) {
        LogE(message = "WXEntryActivity-->onReq=" + req)
    }

    override fun onResp(resp: BaseResp?) {
        LogE(message = "WXEntryActivity-->onResp=" + resp?.errCode)
        // Only a SendAuth response with errCode 0 posts WeChatLoginRespData. Cancelled, denied and
        // non-auth responses post nothing.
        if (resp is SendAuth.Resp) {
            if (resp.errCode == 0) {
                EventBus.getDefault()
                    .post(WeChatLoginRespData(resp.errCode, resp.code, resp.state, resp.lang, resp.country))
            }
        }
        finish()
    }
}
