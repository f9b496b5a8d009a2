/*
 * Bottom sheet offering blacklist or report actions. Each action calls the listener with
 * TYPE_BLACKLIST or TYPE_REPORT and then closes, while cancel closes without calling it.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.content.Context
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.R

class ReportBlacklistDialog(context: Context, val listener: (type: Int) -> Unit) : BottomSheetDialog(context, R.style.BottomSheetDialog) {

    companion object {
        /**
         * These values are what the listener receives, so callers compare against these constants.
         */
        const val TYPE_BLACKLIST = 0            //黑名单
        const val TYPE_REPORT = 1               //举报
    }

    init {
        setContentView(R.layout.dialog_friend_report_blacklist)

        initListener()
    }

    /**
     * Runs from init right after setContentView, because the findViewById calls need the layout in
     * place. Any missing id throws.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.mDialogBlackList)!!.setOnClickListener {
            listener(TYPE_BLACKLIST)
            dismiss()
        }

        findViewById<TextView>(R.id.mDialogReport)!!.setOnClickListener {
            listener(TYPE_REPORT)
            dismiss()
        }

        findViewById<TextView>(R.id.mDialogCancel)!!.setOnClickListener {
            dismiss()
        }
    }
}
