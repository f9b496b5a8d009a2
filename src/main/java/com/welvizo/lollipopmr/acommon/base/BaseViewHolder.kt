/*
 * RecyclerView holder over containerView, which must be non-null, with setData as an empty hook
 * for subclasses to bind a value.
 */
package com.welvizo.lollipopmr.acommon.base

import kotlinx.android.extensions.LayoutContainer

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(val activity: Context, override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

    open fun setData(value: Any?) {

    }

}
