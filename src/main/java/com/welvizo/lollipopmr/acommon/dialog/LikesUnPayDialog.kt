/*
 * Lets the user pick a VIP plan and pay for it with Alipay or WeChat. Tapping a plan row stores
 * its vipId in selectVipIndex and redraws the list. A pay button then sends that id, the pay type
 * and the device IP to request an order, and the response goes to doAliPay or doWeChatPay. The
 * plan list and the snapping banner above it come from cached data in Config. Every dismiss,
 * including those after a payment, disposes the requests held in mDisposables.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.base.SimpleBaseAdapter
import com.welvizo.lollipopmr.acommon.entity.home.VipPayResultData
import com.welvizo.lollipopmr.acommon.entity.register.HomeVipPriceData
import com.welvizo.lollipopmr.acommon.entity.PayResultData
import com.welvizo.lollipopmr.acommon.network.BaseObserver
import com.welvizo.lollipopmr.acommon.utils.Config
import com.welvizo.lollipopmr.acommon.utils.NetUtil
import com.welvizo.lollipopmr.acommon.utils.toast
import com.welvizo.lollipopmr.acommon.view.AllHeightRecyclerView
import com.welvizo.lollipopmr.acommon.view.CustomLinearLayoutManager
import com.welvizo.lollipopmr.acommon.view.RVItemDividerDecoration
import com.welvizo.lollipopmr.home.adapter.HomeVipBannerAdapter
import com.welvizo.lollipopmr.home.netApi.HomeMethods
import com.tencent.mm.opensdk.modelpay.PayReq
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class LikesUnPayDialog(val activity: Activity) : Dialog(activity, R.style.IOSDialogStyle) {

    companion object {
        const val AliPay = 1                //支付宝支付
        const val WeChatPay = 2             //微信支付
    }

    private lateinit var priceAdapter: SimpleBaseAdapter<HomeVipPriceData>

    private lateinit var vipTopBanner: HomeVipBannerAdapter

    /**
     * Holds a vipId, not a list position. A value of 0 means nothing is chosen yet, which lets
     * bindData adopt the plan whose default is 1.
     */
    internal var selectVipIndex = 0

    private val mDisposables = mutableListOf<Disposable>()

    private fun cancelNet() {
        mDisposables.forEach {
            it.dispose()
        }
    }

    private fun createPayOrder(payType: Int) {
        HomeMethods.instance.getVipPayOrderData(selectVipIndex, payType, NetUtil.getAddressIP(activity), object : BaseObserver<VipPayResultData>(mDisposables) {
            override fun doOnError(e: Throwable) {

            }

            override fun doOnNext(t: VipPayResultData) {
                if (payType == AliPay) {
                    doAliPay(t)
                } else {
                    doWeChatPay(t)
                }
            }
        })
    }

    /**
     * PayTask.payV2 blocks, so it runs on the app thread pool. The result map is then handled back
     * on the main thread through post on a view of this dialog. If threadPool is null, nothing
     * runs.
     */
    internal fun doAliPay(data: VipPayResultData) {
        App.app.threadPool?.execute {
            val payTask = PayTask(activity)
            val result = payTask.payV2(data.aliPay, true)
            result?.run {
                findViewById<AllHeightRecyclerView>(R.id.mHomeLikeAmountRecyclerView).post {
                    // A resultStatus equal to either checked code counts as success. In that case
                    // a PayResultData with AliPay, the order number and the raw result map goes to
                    // the default EventBus, and the dialog closes. Any other status shows the
                    // memo, if there is one, and leaves the dialog open.
                    if (get("resultStatus") == "9000" || this["resultStatus"] == "8000") {
                        EventBus.getDefault().post(PayResultData(AliPay, data.payOrderNo, result, ""))
                        dismiss()
                    } else {
                        //充值失败
                        get("memo")?.run { toast(this) }
                    }
                }
            }
        }
    }

    /**
     * Copies the server's WeChat prepay fields one to one into a PayReq and sends it through
     * App.api. The order number is stored in App.weChatPayOrderId before sending, so code outside
     * this dialog can read it when the result comes back.
     */
    internal fun doWeChatPay(data: VipPayResultData) {
        val checkArgs = App.api.isWXAppInstalled
        if (!checkArgs) {
            toast("请先安装微信")
            return
        }

        val wechatPay = data.wechatPay!!
        val request = PayReq()
        request.appId = wechatPay.appid
        request.partnerId = wechatPay.mch_id
        request.prepayId = wechatPay.prepay_id
        request.packageValue = wechatPay.`package`
        request.nonceStr = wechatPay.nonce_str
        request.timeStamp = wechatPay.timestamp
        request.sign = wechatPay.sign
        App.weChatPayOrderId = data.payOrderNo
        App.api.sendReq(request)

        // Closes right after sending, without waiting for the payment outcome.
        dismiss()
    }

    private fun initData() {
        val userVipPriceData = Config.instance.userVipPriceData
        userVipPriceData?.run {
            priceAdapter.setNewData(vipList)
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.mHomeLikeAmountPayWeChat).setOnClickListener {
            createPayOrder(WeChatPay)
        }

        findViewById<TextView>(R.id.mHomeLikeAmountPayZhifubao).setOnClickListener {
            createPayOrder(AliPay)
        }
    }

    private fun initView() {
        val context = context

        priceAdapter = object : SimpleBaseAdapter<HomeVipPriceData>(context, R.layout.item_home_like_you_dialog) {
            @SuppressLint("SetTextI18n")
            override fun bindData(containerView: View, i: Int, itemData: HomeVipPriceData) {
                val length: Int
                containerView.findViewById<TextView>(R.id.itemLikeAmountTime).text = itemData.vipDuration

                containerView.findViewById<TextView>(R.id.itemLikeAmountAverageDay).text = itemData.dayPrice

                // An empty sale hides the discount label, and any other text shows it. Visibility
                // is set in both branches because recycled row views keep their previous state.
                itemData.sale.length.let {
                    length = it
                }
                if (length == 0) {
                    containerView.findViewById<TextView>(R.id.itemLikeAmountLimitedDiscount).visibility = View.GONE
                } else {
                    containerView.findViewById<TextView>(R.id.itemLikeAmountLimitedDiscount).run {
                        visibility = View.VISIBLE
                        text = itemData.sale
                    }
                }

                // A plan with default 1 becomes the choice only while nothing is selected.
                // Example: rows with vipId 5 (default 0) and then 7 (default 1) are bound while
                // selectVipIndex is 0. It becomes 7, and only the second row's checkbox is
                // selected.
                if (selectVipIndex == 0 && itemData.default == 1) {
                    selectVipIndex = itemData.vipId
                }
                containerView.findViewById<View>(R.id.itemLikeAmountCheckBox).isSelected = selectVipIndex == itemData.vipId

                // toInt truncates the amount, so 29.9 shows as ¥29.
                containerView.findViewById<TextView>(R.id.itemLikeAmount).text = "¥${itemData.amount.toInt()}"

                // Rebinds every row so that only the tapped row's checkbox stays selected.
                containerView.setOnClickListener {
                    selectVipIndex = itemData.vipId
                    priceAdapter.notifyDataSetChanged()
                }
            }
        }
        findViewById<AllHeightRecyclerView>(R.id.mHomeLikeAmountRecyclerView).run {
            layoutManager = CustomLinearLayoutManager(context)
            this.adapter = priceAdapter
            addItemDecoration(RVItemDividerDecoration(context))
        }

        //头部Banner图
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.mHomeVipBanner))
        vipTopBanner = HomeVipBannerAdapter()
        findViewById<RecyclerView>(R.id.mHomeVipBanner).run {
            layoutManager = CustomLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            this.adapter = vipTopBanner
        }
        // Banner items are of mixed types: the cached likes avatar bean comes first, if present,
        // then the price data's bannerList. With neither, the banner is empty.
        val list = mutableListOf<Any>()
        val userLikesAvatarBean = Config.instance.userLikesAvatarBean
        userLikesAvatarBean?.run {
            list.add(this)
        }
        val userVipPriceData = Config.instance.userVipPriceData
        userVipPriceData?.run {
            bannerList?.run {
                list.addAll(this)
            }
        }
        vipTopBanner.setNewData(list)

        findViewById<ImageView>(R.id.mHomeLikeClose).setOnClickListener { dismiss() }
    }

    override fun dismiss() {
        super.dismiss()
        cancelNet()
    }

    /**
     * initView must run first because it creates priceAdapter, which initData fills. initData does
     * nothing when Config holds no price data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_like_you_dialog_layout)

        initView()

        initListener()

        initData()
    }
}
