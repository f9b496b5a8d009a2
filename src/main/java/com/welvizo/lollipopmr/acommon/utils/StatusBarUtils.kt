package com.welvizo.lollipopmr.acommon.utils

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtils {
    /**
     * Dark status bar icons and text for a light bar (dark = true), light ones otherwise. Android
     * before 6.0 has only light ones.
     */
    fun setStatusBarTextColor(activity: Activity, dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
