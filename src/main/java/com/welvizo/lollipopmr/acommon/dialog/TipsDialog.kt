/*
 * A modal dialog whose title, body and two buttons are all filled in by setData. Each part is
 * shown only when its text is non-empty and is hidden otherwise. Either button closes the dialog
 * and then calls the callback with true for agree or false for cancel.
 */
package com.welvizo.lollipopmr.acommon.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.welvizo.lollipopmr.R
import kotlinx.android.synthetic.main.tips_dialog.*

class TipsDialog@JvmOverloads constructor(context: Context, themeResId: Int = R.style.loading_dialog_style) : Dialog(context,themeResId) {

    // The layout has to be set here, before setData runs, because the synthetic view lookups in
    // setData resolve against it.
    init {
        setContentView(R.layout.tips_dialog)
    }
    fun setData(titleStr: String = "",
                contentStr: String = "",
                cancelStr: String = "", agreeStr: String = "", callBack:(Boolean)->Unit){
        if (titleStr.length > 0){
            title.text = titleStr
            title.visibility = View.VISIBLE
        }else{
            title.visibility = View.GONE
        }
        if (contentStr.length > 0){
            content.text = contentStr
            content.visibility = View.VISIBLE
        }else{
            content.visibility = View.GONE
        }

        if (agreeStr.length > 0){
            agree.text = agreeStr
            agree.visibility = View.VISIBLE
        }else{
            agree.visibility = View.GONE
        }

        if (cancelStr.length > 0){
            cancel.text = cancelStr
            cancel.visibility = View.VISIBLE
        }else{
            cancel.visibility = View.GONE
        }
        // The dialog is dismissed before the callback runs. Calling setData again replaces both
        // listeners.
        agree.setOnClickListener {
            dismiss()
            callBack(true)
        }
        cancel.setOnClickListener {
            dismiss()
            callBack(false)
        }

    }
}
