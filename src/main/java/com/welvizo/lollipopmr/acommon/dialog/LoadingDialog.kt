/*
 * Shows a dialog whose content is the loading_dialog layout. Each of the three constructors passes
 * its arguments to Dialog and then sets that layout. Only the one-argument form applies
 * loading_dialog_style.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.welvizo.lollipopmr.R

class LoadingDialog : Dialog {
    constructor(context: Context) : super(context, R.style.loading_dialog_style) {
        initAnimation()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initAnimation()
    }

    constructor(
        context: Context,
        cancelable: Boolean,
        listener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, listener) {
        initAnimation()
    }

    private fun initAnimation() {
        setContentView(R.layout.loading_dialog)
    }
}
