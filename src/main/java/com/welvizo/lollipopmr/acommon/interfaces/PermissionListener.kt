/*
 * Permission-request callback with separate outcomes for granted, denied (with the denied names)
 * and never-ask-again.
 */
package com.welvizo.lollipopmr.acommon.interfaces

/**
 * 申请权限回调接口
 */
interface PermissionListener {
    /**
     * 授权通过
     */
    fun onGranted()

    /**
     * 授权失败
     */
    fun onDenied(deniedList: List<String?>)

    fun onNeverAskAgain()
}
