/*
 * Settings screen that shows the masked phone number, WeChat binding state, update status and
 * cache size, and handles taps on each entry. initData fills the labels and starts a version check
 * whose result is kept in versionData; the update entry reads that field to choose between
 * checking again and showing the update dialog. Binding WeChat takes two steps: the tap sends a
 * SendAuth request tagged with BIND_STATE, the reply arrives as a WeChatLoginRespData event, and
 * bindWeChat sends its code to the server and updates App.registerData.
 */
package com.welvizo.lollipopmr.my.activity

import android.content.Intent
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.BaseActivity
import com.welvizo.lollipopmr.acommon.entity.WeChatLoginRespData
import com.welvizo.lollipopmr.acommon.entity.my.CheckVersionUpdateData
import com.welvizo.lollipopmr.acommon.entity.register.ResponseStatusData
import com.welvizo.lollipopmr.acommon.network.ApiException
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.AppManager
import com.welvizo.lollipopmr.acommon.utils.StorageManager
import com.welvizo.lollipopmr.acommon.utils.getDataSize
import com.welvizo.lollipopmr.acommon.utils.phoneSecretToString
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.SettingItemView
import com.welvizo.lollipopmr.my.DownLoadApkService
import com.welvizo.lollipopmr.my.netApi.MyMethods
import com.welvizo.lollipopmr.register.RegisterActivity
import com.welvizo.lollipopmr.register.UserAgreementActivity
import com.welvizo.lollipopmr.register.netApi.RegisterMethods
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置页
 */
class SettingActivity : BaseActivity() {

    /**
     * Filled only by a successful version check and never cleared on error. While it is null, a
     * tap on the update entry runs the check again instead of opening the dialog.
     */
    var versionData: CheckVersionUpdateData? = null
    /**
     * Hides the result-code 30114 toast on the automatic check from initData. It becomes false
     * after the first error of any kind, so later checks started by a tap do show that message.
     */
    private var isFirstCheckUpdate = true

    override fun isRegisterEvent() = true

    override fun getLayoutId() = R.layout.activity_setting

    override fun initView() {
        showOrHideToolBar()
        setRightToolBar(true)
        setMiddleToolBar(false, "设置")
        initListener()
    }

    override fun initData() {
        // When there is no user data, an empty string is masked instead.
        findViewById<SettingItemView>(R.id.mSettingBindPhone).setContentDescription(phoneSecretToString(App.registerData?.userData?.mobile
                ?: ""))
        findViewById<SettingItemView>(R.id.mSettingBindWeChat).setContentDescription(if (App.registerData?.userData?.isBindWx == 0) "未绑定" else "已绑定")
        // Success here means there is a version to offer. closeProgress pairs with the
        // showProgress shown when the user taps to check again.
        MyMethods.instance.checkVersionUpdate(object : BaseObserver<CheckVersionUpdateData>(mDisposables) {
            override fun doOnNext(t: CheckVersionUpdateData) {
                findViewById<SettingItemView>(R.id.mSettingVersionUpdate).setContentDescription("有新的版本可更新")
                findViewById<SettingItemView>(R.id.mSettingVersionUpdate).setDotCount(t.newVersion)
                versionData = t
                closeProgress()
            }

            // Every error, whether an ApiException or not, leaves the entry showing up to date
            // with no dot. Only code 30114 may show a toast.
            override fun doOnError(e: Throwable) {
                if (e is ApiException)
                    when (e.resultCode) {
                        30114 -> if (!isFirstCheckUpdate) e.detailMessage?.toast()
                        else -> {
                        }
                    }
                // 已是最新的版本
                isFirstCheckUpdate = false
                findViewById<SettingItemView>(R.id.mSettingVersionUpdate).setContentDescription("已是最新版本")
                findViewById<SettingItemView>(R.id.mSettingVersionUpdate).setDotCount("")
                closeProgress()
            }
        })
        // The cache size is read again each time initData runs, including checks started by a tap.
        findViewById<SettingItemView>(R.id.mSettingClearCache).setContentDescription("有${getDataSize(StorageManager.instance.getFileDirSize())}缓存可清理")
    }

    private fun initListener() {
        findViewById<SettingItemView>(R.id.mSettingBindWeChat).setOnClickListener {
            // Once bound, tapping does nothing, and no unbind path exists here.
            if (App.registerData?.userData?.isBindWx == 1) return@setOnClickListener
            if (App.api.isWXAppInstalled) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // The event handler accepts only states that contain BIND_STATE. This value and
                // that constant must stay in step, or bind replies are dropped.
                req.state = "com.welvizo.lollipopmr.bind"
                App.api.sendReq(req)
            } else "请先安装微信".toast()
        }
        // 版本更新
        findViewById<SettingItemView>(R.id.mSettingVersionUpdate).setOnClickListener {
            // Calling initData again also refreshes the phone, WeChat and cache labels, not only
            // the version status.
            if (versionData == null) {
                showProgress()
                initData()
            } else {
                // With enforce equal to 1, both buttons finish every activity, so the app closes
                // whether the user updates or cancels. The download goes to DownLoadApkService,
                // started with the application context.
                showTipsDialog("版本更新", versionData!!.content!!, "取消", "更新", versionData!!.enforce == 0) { isOK ->
                    if (isOK) {
                        val intent = Intent(App.app, DownLoadApkService::class.java)
                        intent.putExtra(DownLoadApkService.DOWNLOAD_URL, versionData!!.downloadUrl)
                        App.app.startService(intent)
                        if (versionData!!.enforce == 1) {
                            // 关闭应用
                            AppManager.appManager.finishAllActivity()
                        }
                    } else {
                        if (versionData!!.enforce == 1) {
                            // 关闭应用
                            AppManager.appManager.finishAllActivity()
                        }
                    }
                }
            }
        }
        // 清理缓存
        findViewById<SettingItemView>(R.id.mSettingClearCache).setOnClickListener {
            // The cache is deleted only after the user confirms.
            showTipsDialog("清理缓存", "是否确认删除缓存？", "取消", "确定", false) {
                if (it) {
                    clearAllCache()
                }
            }
        }
        // 退出登录
        findViewById<TextView>(R.id.mSettingLoginOut).setOnClickListener {
            // Login data is cleared first. All activities, this one included, are then finished
            // before the cache and the push alias are cleared. RegisterActivity is still started
            // from this finishing activity.
            App.registerData = null
            AppManager.appManager.finishAllActivity()
            clearAllCache()
            JPushInterface.deleteAlias(App.app, 0)
            startActivity(Intent(this@SettingActivity, RegisterActivity::class.java))
        }
        findViewById<TextView>(R.id.mSettingAgreement).setOnClickListener {
            val intent = Intent()
            intent.setClass(this@SettingActivity, UserAgreementActivity::class.java)
            // The two entries differ only in the privacy_agree extra, "0" here and "1" below,
            // which UserAgreementActivity receives.
            intent.putExtra("privacy_agree", "0")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.mSettingPolicy).setOnClickListener {
            val intent = Intent()
            intent.setClass(this@SettingActivity, UserAgreementActivity::class.java)
            intent.putExtra("privacy_agree", "1")
            startActivity(intent)
        }
    }

    /**
     * 清理缓存
     */
    fun clearAllCache() {
        // The size is measured again after deletion, so the label shows whatever is left.
        StorageManager.instance.delFileDir()
        findViewById<SettingItemView>(R.id.mSettingClearCache).setContentDescription("有${getDataSize(StorageManager.instance.getFileDirSize())}缓存可清理")
    }

    private fun bindWeChat(code: String) {
        // A status of 1 counts as success. All other statuses and errors show a toast and leave
        // the binding state unchanged.
        RegisterMethods.instance.bindWeChat(code, object : BaseObserver<ResponseStatusData>(mDisposables){
            override fun doOnNext(t: ResponseStatusData) {
                closeProgress()
                if (t.status == 1) {
                    // Setting isBindWx in memory makes the tap handler ignore later bind taps
                    // without reloading user data.
                    App.registerData?.userData?.let { it.isBindWx = 1 }
                    findViewById<SettingItemView>(R.id.mSettingBindWeChat).setContentDescription(if (App.registerData?.userData?.isBindWx == 0) "未绑定" else "已绑定")
                } else {
                    "绑定失败".toast()
                }
            }

            // Progress is closed on both paths because the event handler opened it before this
            // call.
            override fun doOnError(e: Throwable) {
                closeProgress()
                if (e is ApiException) {
                    e.detailMessage?.toast()
                } else {
                    "绑定失败".toast()
                }
            }
        })
    }

    /**
     * 微信登录回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvenWeChatLoginRespEvent(event: WeChatLoginRespData) {
        // Only replies with ErrCode 0 whose state contains BIND_STATE lead to a bind. All other
        // WeChat replies are ignored here.
        if (event.ErrCode == 0) {
            if (event.state.contains(BIND_STATE)) {
                showProgress()
                bindWeChat(event.code)
            }
        }
    }

    companion object {
        /**
         * Matched with contains, so any state that holds this text counts as a bind request.
         */
        private const val BIND_STATE = ".bind"
    }
}
