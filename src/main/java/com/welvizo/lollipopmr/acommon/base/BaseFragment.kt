/*
 * Base fragment that ties the lifecycle to optional EventBus registration, bundle parsing, IInit
 * view and data setup, disposal of tracked Rx subscriptions, page statistics and two dialogs.
 * Subclasses opt in through isRegisterEvent, viewPageChild and pageCode, and an empty pageCode
 * turns StatUtil reporting off. Page open and close reach StatUtil from onHiddenChanged for
 * hide/show fragments, from onPause and onResume, and for ViewPager children from
 * onFragmentVisibleChange. pageClosedOnPause carries state from onPause to the next onResume.
 */
package com.welvizo.lollipopmr.acommon.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.acommon.dialog.LoadingDialog
import com.welvizo.lollipopmr.acommon.dialog.TipsDialog
import com.welvizo.lollipopmr.acommon.interfaces.IInit
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * 父容器
 */
abstract class BaseFragment : Fragment(), IInit {
    /**
     * Kept so showProgress can skip while one is showing and closeProgress can dismiss it; each
     * new show replaces the reference.
     */
    private var mLoadingDialog: LoadingDialog? = null
    private var mTipsDialog: TipsDialog? = null
    // Set when onPause closes a ViewPager child's page, for onResume to open it again.
    private var pageClosedOnPause = false

    /**
     * Subscriptions added by subclasses; cancelNet disposes them from onDestroyView and when the
     * loading dialog is cancelled.
     */
    var mDisposables: MutableList<Disposable> = mutableListOf()

    private fun cancelNet() {
        mDisposables.forEach { it.dispose() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Paired with the unregister in onDetach; isRegisterEvent is asked at both points, so its
        // answer should not change in between.
        if (isRegisterEvent()) EventBus.getDefault().register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved state takes precedence over arguments. Without one, arguments are used, or an
        // empty Bundle, so onParseBundle never receives null.
        if (savedInstanceState != null) {
            onParseBundle(savedInstanceState)
        } else {
            var bundle = arguments
            if (bundle == null) {
                bundle = Bundle()
                Log.i("BaseFragment", "savedInstanceState bundle null")
            }
            onParseBundle(bundle)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(activity).inflate(getLayoutId(), null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tracked subscriptions end with the view, not the fragment, so a fragment kept without a
        // view stops its requests.
        cancelNet()
    }

    override fun onDetach() {
        super.onDetach()
        if (isRegisterEvent()) EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // ViewPager children are skipped because their visibility comes from
        // onFragmentVisibleChange.
        if (!viewPageChild() && pageCode().isNotEmpty()) {
            if (hidden) {
                StatUtil.instance.onPageClose(pageCode())
            } else {
                StatUtil.instance.onPageOpen(pageCode())
                StatUtil.instance.recordPageCode(pageCode())
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // This also closes a ViewPager child's page, which onResume opens again while it is the
        // shown page (its first open comes from onFragmentVisibleChange).
        if (!this.isHidden && pageCode().isNotEmpty()) {
            StatUtil.instance.onPageClose(pageCode())
            // A fragment that is not a ViewPager child leaves the flag false, since onResume opens
            // it without needing it.
            pageClosedOnPause = viewPageChild()
        }
        // Umeng page events are keyed by the runtime class name, so each subclass reports under
        // its own name.
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // For a visible ViewPager child, onPause closed the page and set the flag, so this reopens
        // it; an off-screen child has userVisibleHint false and stays closed.
        if (!this.isHidden && (!viewPageChild() || pageClosedOnPause && userVisibleHint) && pageCode().isNotEmpty()) {
            StatUtil.instance.onPageOpen(pageCode())
            StatUtil.instance.recordPageCode(pageCode())
        }
        // Cleared on each resume so a flag from an older pause cannot cause a later open.
        pageClosedOnPause = false
        MobclickAgent.onPageStart(this.javaClass.simpleName)
        App.app.reportLiveStat()
    }

    /**
     * Hook for reading arguments or saved state, called from onCreate before any view exists.
     */
    open fun onParseBundle(bundle: Bundle) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs first so initData can use the views it set up.
        initView()
        initData()
    }

    fun closeProgress() {
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.dismiss()
        }
    }

    fun showProgress(cancelable: Boolean = true) {
        // Repeated calls while showing keep one dialog; activity!! throws if the fragment is
        // detached.
        if (mLoadingDialog?.isShowing == true) {
            return
        }
        mLoadingDialog = LoadingDialog(activity!!)
        mLoadingDialog?.apply {
            setCanceledOnTouchOutside(cancelable)
            setCancelable(cancelable)
            // Only cancelling disposes tracked requests; closeProgress dismisses without touching
            // them.
            setOnCancelListener {
                cancelNet()
            }
            show()
        }
    }

    fun showTipsDialog(title: String = "", content: String = "", cancelStr: String = "取消", agreeStr: String = "确定", callBack: (Boolean) -> Unit, isCancelable: Boolean = true) {
        // A call while a tips dialog is showing is dropped and its callBack is never invoked.
        if (mTipsDialog?.isShowing == true) {
            return
        }
        mTipsDialog = TipsDialog(activity!!)
        mTipsDialog?.apply {
            setCanceledOnTouchOutside(isCancelable)
            setCancelable(isCancelable)
            setOnCancelListener {
                // Cancelling reports false; the same callBack also goes to setData for the
                // buttons.
                callBack.invoke(false)
            }
            setData(title, content, cancelStr, agreeStr, callBack)
            show()
        }
    }

    /**
     * 是否注册eventbus通信
     */
    open fun isRegisterEvent(): Boolean = false

    /**
     * 是否子容器fragment
     */
    open fun viewPageChild(): Boolean = false

    /**
     * 记录页面code
     */
    open fun pageCode(): String = ""


    protected fun onFragmentVisibleChange(isVisible: Boolean) {
        // Only ViewPager children report here; the code is recorded before the open, the reverse
        // of onHiddenChanged.
        if (!viewPageChild()) return
        if (pageCode().isNotEmpty()) {
            if (isVisible) {
                StatUtil.instance.recordPageCode(pageCode())
                StatUtil.instance.onPageOpen(pageCode())
            } else {
                StatUtil.instance.onPageClose(pageCode())
            }
        }
    }
}
