/*
 * Adapts View.OnClickListener so a subclass receives the bound item along with the clicked view.
 */
package com.welvizo.lollipopmr.acommon.base

import android.view.View

abstract class AbsBaseOnItemClickListener<T>(private val data: T) : View.OnClickListener {

    override fun onClick(v: View) {
        onClick(v, data)
    }

    abstract fun onClick(view: View, item: T)
}
