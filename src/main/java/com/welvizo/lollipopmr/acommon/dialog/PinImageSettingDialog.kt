/*
 * Bottom sheet for a pinned image. Save calls the listener and then closes; cancel only closes.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.content.Context
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.R

class PinImageSettingDialog(context: Context, val listener: () -> Unit) : BottomSheetDialog(context, R.style.BottomSheetDialog) {
    init {
        setContentView(R.layout.dialog_pin_image)
        initListener()
    }

    /**
     * Both views are required by !!, so a layout without them throws during construction.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.mDialogSave)!!.setOnClickListener {
            listener()
            dismiss()
        }

        findViewById<TextView>(R.id.mDialogCancel)!!.setOnClickListener {
            dismiss()
        }
    }
}
