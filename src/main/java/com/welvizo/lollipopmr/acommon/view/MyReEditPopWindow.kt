/*
 * Shows a small fixed-size popup with a delete action and an optional re-edit action. It reports
 * the choice through one Boolean callback: true for re-edit, false for delete. The popup closes
 * itself before the callback runs.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.welvizo.lollipopmr.R
import com.welvizo.lollipopmr.acommon.utils.dp2px

class MyReEditPopWindow(context: Context, showReEdit: Boolean,listener: (Boolean) -> Unit) : PopupWindow(context) {
    init {
        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true
        isClippingEnabled = true
        setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        height = dp2px(context, 41f)
        width = dp2px(context, 230f)

        contentView = LayoutInflater.from(context).inflate(R.layout.item_reedit_pop_layout, null)

        contentView.findViewById<TextView>(R.id.itemDelete).setOnClickListener {
            dismiss()
            listener(false)
        }
        contentView.findViewById<TextView>(R.id.itemReEdit).setOnClickListener {
            dismiss()
            listener(true)
        }

        // When showReEdit is false, both the divider and the re-edit item are hidden, leaving
        // delete as the only action.
        contentView.findViewById<View>(R.id.itemDivider).visibility = if (showReEdit) View.VISIBLE else View.GONE
        contentView.findViewById<TextView>(R.id.itemReEdit).visibility = if (showReEdit) View.VISIBLE else View.GONE
    }
}
