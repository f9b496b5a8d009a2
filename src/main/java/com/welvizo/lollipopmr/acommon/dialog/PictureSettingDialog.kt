/*
 * Bottom sheet with three picture actions that reports the chosen one to the listener as an index
 * and then closes. Tapping outside also closes it without calling the listener.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvizo.lollipopmr.R

class PictureSettingDialog(context: Context, val listener: (idx: Int) -> Unit) :
    BottomSheetDialog(context), View.OnClickListener {

    init {
        setContentView(layoutInflater.inflate(R.layout.dialog_pic_setting_layout, null))
        setCanceledOnTouchOutside(true)
        // The !! calls make construction throw if the layout lacks any of these ids.
        findViewById<TextView>(R.id.tv_upload_again)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.setting_top_pic)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_del)!!.setOnClickListener(this)
    }

    /**
     * Index mapping: setting_top_pic gives 0, tv_del gives 1 and tv_upload_again gives 2. The
     * listener runs before dismiss, and clicks on any other view do nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_upload_again -> {
                listener(2)
                dismiss()
            }
            R.id.setting_top_pic -> {
                listener(0)
                dismiss()
            }
            R.id.tv_del -> {
                listener(1)
                dismiss()
            }
        }

    }
}
