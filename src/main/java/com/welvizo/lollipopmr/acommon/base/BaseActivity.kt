/*
 * Base screen for the app's activities: onCreate wraps the subclass layout under a shared title
 * bar, hides that bar, applies the status bar color, registers the activity with AppManager and
 * optionally with EventBus, then calls initView and initData in that order. Subclasses show and
 * fill the bar through showOrHideToolBar and the setXToolBar methods, and react to its buttons by
 * overriding leftClick and rightClick. Page open and close events go to StatUtil on resume and
 * pause whenever pageCode is non-empty, alongside MobclickAgent. RxJava disposables collected in
 * mDisposables are disposed when the loading dialog is cancelled and on destroy, and permission
 * results go to one stored PermissionListener.
 */
package com.welvizo.lollipopmr.acommon.base

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jaeger.library.StatusBarUtil
import com.welvizo.lollipopmr.App
import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.dialog.LoadingDialog
import com.welvizo.lollipopmr.acommon.dialog.TipsDialog
import com.welvizo.lollipopmr.acommon.interfaces.IInit
import com.welvizo.lollipopmr.acommon.interfaces.PermissionListener
import com.welvizo.lollipopmr.acommon.utils.AppManager
import com.welvizo.lollipopmr.acommon.utils.StatUtil
import com.welvizo.lollipopmr.acommon.utils.StatusBarUtils
import com.welvizo.lollipopmr.acommon.utils.TimeUtil
import com.welvizo.lollipopmr.acommon.utils.hideKeyboard
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.ac_base.*
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity(), IInit, View.OnClickListener {

    /**
     * Inflated from ac_base and assigned in setMainContentLayout, so reading it before onCreate
     * reaches that step throws UninitializedPropertyAccessException.
     */
    lateinit var titleView: View
    /**
     * Holds the simple name of the concrete subclass, because this::class resolves at runtime.
     */
    val TAG = this::class.java.simpleName
    /**
     * Kept so showProgress can skip creating a second dialog while one is visible, and so
     * closeProgress and onDestroy can dismiss it.
     */
    private var mLoadingDialog: LoadingDialog? = null
    private var mTipsDialog: TipsDialog? = null
    /**
     * Only one listener is held; a later requestRuntimePermission call replaces it, so results of
     * an earlier pending request reach the newer listener.
     */
    private var mListener: PermissionListener? = null
    /**
     * Subclasses add their RxJava subscriptions here; cancelNet disposes every entry but leaves
     * them in the list.
     */
    var mDisposables: MutableList<Disposable> = ArrayList()
    /**
     * 取消所有任务
     */
    private fun cancelNet() {
        // Runs both when the loading dialog is cancelled and from onDestroy, so cancelling the
        // spinner also stops the work behind it.
        mDisposables.forEach { disposable -> disposable.dispose() }
    }

    private fun finishPage() {
        finish()
    }

    private fun initBaseView() {
        showOrHideToolBar(false)
        mToolBarLeft.setOnClickListener(this)
        mToolBarRight.setOnClickListener(this)
    }

    private fun setMainContentLayout() {
        // The bar gets full width and the title_bar_height dimension, whose float pixel value is
        // truncated to an Int.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.title_bar_height).toInt())
        // Inflated without a parent, so the root's layout params from XML are dropped; the else
        // branch replaces them with match_parent.
        val contentView: View = layoutInflater.inflate(getLayoutId(), null)
        titleView = layoutInflater.inflate(R.layout.ac_base, null)
        titleView.layoutParams = params
        // A vertical LinearLayout root can host the bar directly as its first child, avoiding an
        // extra wrapper level.
        if (contentView is LinearLayout && contentView.orientation == LinearLayout.VERTICAL) {
            // Only a root with no background of its own gets the default color, so a layout's own
            // background is kept.
            if (contentView.background == null) {
                contentView.setBackgroundColor(resources.getColor(R.color.bg_default))
            }
            contentView.addView(titleView, 0)
            setContentView(contentView)
        } else {
            // Any other root, such as a horizontal LinearLayout, is stacked under the bar inside a
            // new vertical LinearLayout that fills the window.
            val layout = LinearLayout(this)
            layout.setBackgroundColor(resources.getColor(R.color.bg_default))
            val fillParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = fillParams
            layout.addView(titleView)
            // The same params object is shared by wrapper and content, so the content fills the
            // height left below the bar.
            contentView.layoutParams = fillParams
            layout.addView(contentView)
            setContentView(layout)
        }
    }

    /**
     * 判断单个或多个权限是否都被允许了
     */
    fun checkPermissions(permissions: Array<String>): Boolean {
        // The check runs against the activity AppManager reports as current; when there is none,
        // the result is false.
        var activity = AppManager.appManagerSyn.currentActivity()
        if (activity != null) {
            // Returns false at the first permission not granted; an empty array yields true when a
            // current activity exists.
            permissions.forEach { s ->
                if (ContextCompat.checkSelfPermission(activity, s) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        } else {
            return false
        }
    }

    fun closeProgress() {
        // Does nothing when no dialog was created or it is already hidden.
        mLoadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Hides the soft keyboard before finishing; subclasses override this to intercept the bar's
     * back button.
     */
    open fun leftClick() {
        hideKeyboard(this, mToolBarLeft)
        finishPage()
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            // The bar views are found through Kotlin synthetic properties in the content tree set
            // by setMainContentLayout.
            mToolBarLeft.id -> leftClick()
            mToolBarRight.id -> {
                // rightClick fires only when the visible right child is enabled, so
                // setRightToolBar(enabled = false) or setRightToolBarSelect(false) disables the
                // action without hiding it.
                if ((mToolBarRightTitle.visibility == View.VISIBLE && mToolBarRightTitle.isEnabled) ||
                    (mToolBarRightImage.visibility == View.VISIBLE && mToolBarRightImage.isEnabled)
                ) {
                    rightClick()
                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 不能旋转
        // Called before setContentView, because window features must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The layout must exist before initBaseView binds the bar views and before the subclass
        // initView runs.
        setMainContentLayout()
        // Leaves the whole bar GONE; setXToolBar alone does not show it, so a subclass must call
        // showOrHideToolBar(true).
        initBaseView()
        setStatusBarColor()
        AppManager.appManager.addActivity(this)
        // isRegisterEvent is read again in onDestroy, so register and unregister pair up only when
        // it returns the same value both times.
        if (isRegisterEvent())
            EventBus.getDefault().register(this)
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        closeProgress()
        AppManager.appManagerSyn.removeActivity(this)
        cancelNet()
        if (isRegisterEvent())
            EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // The empty default pageCode turns page tracking off; this close event matches the open
        // sent in onResume.
        if (pageCode().isNotEmpty())
            StatUtil.getInstance().onPageClose(pageCode(), TimeUtil.getRealCurrentTime())
        MobclickAgent.onPause(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Code 1 is the one requestRuntimePermission uses and other codes are ignored; an
            // empty result array, as from an interrupted request, calls no listener method.
            1 -> if (grantResults.isNotEmpty()) {
                val deniedPermissions = arrayListOf<String>()
                // Example: requesting [CAMERA, LOCATION] with only LOCATION denied gives
                // deniedPermissions = [LOCATION].
                for ((index, grantResult) in grantResults.withIndex()) {
                    val permission = permissions[index]
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissions.add(permission)
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    mListener?.onGranted()
                } else {
                    // The rationale check uses the first requested permission only. When it
                    // reports false, onNeverAskAgain() is called instead of onDenied().
                    val showRationale =
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                    if (!showRationale) {
                        mListener?.onNeverAskAgain()
                    } else {
                        mListener?.onDenied(deniedPermissions)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (pageCode().isNotEmpty()) {
            StatUtil.getInstance().onPageOpen(pageCode(), TimeUtil.getRealCurrentTime())
            StatUtil.getInstance().recordPageCode(pageCode())
        }
        MobclickAgent.onResume(this)
        // Runs on every resume, not only the first.
        App.app.reportLiveStat()
    }

    /**
     * Override with a non-empty code to turn on StatUtil page open and close reporting.
     */
    open fun pageCode():String = ""

    open fun isRegisterEvent(): Boolean = false

    open fun rightClick() {
    }

    /**
     * Example: with CAMERA granted and RECORD_AUDIO not, only RECORD_AUDIO is requested under code
     * 1; if all are granted, onGranted runs at once with no system dialog. With no current
     * activity, nothing happens and the listener is not stored.
     */
    fun requestRuntimePermission(permissions: Array<String>, listener: PermissionListener?) {
        var activity = AppManager.appManagerSyn.currentActivity()
        if (activity != null) {
            mListener = listener
            val permissionList = arrayListOf<String>()
            permissions.forEach { s ->
                if (ContextCompat.checkSelfPermission(activity, s)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionList.add(s)
                }
            }
            if (permissionList.isNotEmpty()) // 申请的权限中有未授权的权限
                // The result goes to onRequestPermissionsResult of the activity passed here.
                ActivityCompat.requestPermissions(activity, permissionList.toTypedArray(), 1)
            else
                mListener?.onGranted()
        }
    }

    /**
     * 设置标题
     */
    fun setLeftToolBar(
        hide: Boolean = false, leftTitle: String = "", leftImgResourceDrawable: Drawable = resources.getDrawable(
            R.drawable.ic_toolbar_back
        )
    ) {
        // hide collapses the whole left area; otherwise a non-empty title is shown instead of the
        // image, never both.
        if (hide) {
            mToolBarLeft.showOrHideView(false)
        } else {
            mToolBarLeft.showOrHideView(true)
            if (leftTitle.isNotEmpty()) {
                mToolBarLeftTitle.showOrHideView(true)
                mToolBarLeftImage.showOrHideView(false)
                mToolBarLeftTitle.text = leftTitle
            } else {
                mToolBarLeftTitle.showOrHideView(false)
                mToolBarLeftImage.showOrHideView(true)
                mToolBarLeftImage.setImageDrawable(leftImgResourceDrawable)
            }
        }
    }


    /**
     * 设置标题
     */
    fun setMiddleToolBar(
        hide: Boolean = false, middleTitle: String = "", middleImgResourceDrawable: Drawable = resources.getDrawable(
            R.drawable.ic_register_logo_name
        )
    ) {
        if (hide) {
            mToolBarMiddle.showOrHideView(false)
        } else {
            mToolBarMiddle.showOrHideView(true)
            if (middleTitle.isNotEmpty()) {
                mToolBarMiddleTitle.showOrHideView(true)
                mToolBarMiddleImage.showOrHideView(false)
                mToolBarMiddleTitle.text = middleTitle
            } else {
                mToolBarMiddleTitle.showOrHideView(false)
                mToolBarMiddleImage.showOrHideView(true)
                mToolBarMiddleImage.setImageDrawable(middleImgResourceDrawable)
            }
        }
    }

    /**
     * 设置标题
     */
    fun setRightToolBar(
        hide: Boolean = false,
        rightTitle: String = "",
        enabled: Boolean = true,
        rightImgResourceDrawable: Drawable = resources.getDrawable(R.drawable.ic_toolbar_filter)
    ) {
        if (hide) {
            mToolBarRight.showOrHideView(false)
        } else {
            mToolBarRight.showOrHideView(true)
            // enabled is applied only to the child that is shown; onClick reads it to decide
            // whether rightClick runs.
            if (rightTitle.isNotEmpty()) {
                mToolBarRightTitle.showOrHideView(true)
                mToolBarRightImage.showOrHideView(false)
                mToolBarRightTitle.text = rightTitle
                mToolBarRightTitle.isEnabled = enabled
            } else {
                mToolBarRightTitle.showOrHideView(false)
                mToolBarRightImage.showOrHideView(true)
                mToolBarRightImage.setImageDrawable(rightImgResourceDrawable)
                mToolBarRightImage.isEnabled = enabled
            }
        }
    }

    /**
     * Changes the enabled state of whichever right child is visible, leaving text and image
     * unchanged.
     */
    fun setRightToolBarSelect(enabled: Boolean = true) {
        if (mToolBarRightTitle.visibility == View.VISIBLE) {
            mToolBarRightTitle.isEnabled = enabled
        }
        if (mToolBarRightImage.visibility == View.VISIBLE) {
            mToolBarRightImage.isEnabled = enabled
        }
    }

    /**
     * 设置状态栏颜色
     */
    open fun setStatusBarColor(color: Int = resources.getColor(R.color.bg_default), darkText: Boolean = true) {
        // Alpha 0 gives an opaque status bar color; darkText is passed on to StatusBarUtils for
        // the status bar text color.
        StatusBarUtil.setColor(this, color, 0)
        StatusBarUtils.setStatusBarTextColor(this@BaseActivity, darkText)
    }

    /**
     * 设置标题
     */
    fun showOrHideToolBar(
        show: Boolean = true,
        showLeft: Boolean = true,
        showMiddle: Boolean = true,
        showRight: Boolean = true
    ) {
        // Hiding uses GONE, so the content takes the bar's height; showing resets all three areas
        // to their default empty title and image.
        titleView.showOrHideView(show)
        if (show) {
            // Each area's hide flag is the inverse of its show flag, and the defaults overwrite
            // any title set earlier.
            setLeftToolBar(!showLeft)
            setMiddleToolBar(!showMiddle)
            setRightToolBar(!showRight)
        }
    }

    private fun View.showOrHideView(isShow: Boolean) {
        // GONE rather than INVISIBLE, so hidden parts take no layout space.
        this.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun showProgress(cancelable: Boolean = true) {
        // Returns while a dialog is showing; otherwise a fresh dialog replaces any older dismissed
        // one.
        mLoadingDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        mLoadingDialog = LoadingDialog(this@BaseActivity)
        mLoadingDialog?.setCanceledOnTouchOutside(cancelable)
        mLoadingDialog?.setCancelable(cancelable)
        // Cancelling with back or an outside tap disposes all tracked requests, while
        // closeProgress only dismisses.
        mLoadingDialog?.setOnCancelListener {
            cancelNet()
        }
        mLoadingDialog?.show()
    }

    fun showTipsDialog(
        title: String = "",
        content: String = "",
        cancelStr: String = "取消",
        agreeStr: String = "确定",
        cancelable: Boolean = true,
        callBack: (Boolean) -> Unit
    ) {
        // While a tips dialog is showing, a second call is dropped along with its callBack.
        mTipsDialog?.let {
            if (it.isShowing) {
                return
            }
        }
        mTipsDialog = TipsDialog(this@BaseActivity)
        mTipsDialog?.setCanceledOnTouchOutside(cancelable)
        mTipsDialog?.setCancelable(cancelable)
        // Cancelling with back or an outside tap reports false to callBack.
        mTipsDialog?.setOnCancelListener {
            callBack(false)
        }
        mTipsDialog?.setData(title, content, cancelStr, agreeStr, callBack)
        mTipsDialog?.show()
    }


}
