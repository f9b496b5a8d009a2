/*
 * Declares a view holder with no members of its own, relying wholly on BaseViewHolder.
 */
package com.welvizo.lollipopmr.dynamic.holder

import android.app.Activity
import android.view.View

import com.welvizo.lollipopmr.acommon.base.BaseViewHolder

class DetailsInformationHolder(activity: Activity, itemView: View) : BaseViewHolder(activity, itemView){
}
