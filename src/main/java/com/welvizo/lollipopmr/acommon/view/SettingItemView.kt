/*
 * A settings row that inflates a fixed layout into itself and exposes setters that fill, show or
 * hide its icon, title, description, count badge, divider and arrow. When built from XML,
 * bindAttrs reads the SettingItemView attributes and routes each one through those same setters,
 * so XML and code setup behave alike. Each setter looks up its child by id on every call, so the
 * layout must contain all those ids. The one-argument constructor skips attribute binding, leaving
 * the layout's own defaults.
 */
package com.welvizo.lollipopmr.acommon.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.welvizo.lollipopmr.R

class SettingItemView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.item_setting_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_setting_layout, this)
        // Inflation must come first, since every setter called by bindAttrs finds its child by id.
        bindAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.item_setting_layout, this)
        bindAttrs(attrs)
    }


    private fun bindAttrs(attrs: AttributeSet?) {
        // The typed array is recycled at the end; attributes that are absent fall back to the
        // defaults given below.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        // Without sivFillColor the background is the white color resource.
        setBackgroundColor(typedArray.getColor(R.styleable.SettingItemView_sivFillColor, resources.getColor(R.color.white)))
        // Icon, title and description are applied only when set, so missing ones keep the layout's
        // own visibility.
        typedArray.getDrawable(R.styleable.SettingItemView_sivStartIcon)?.let { setLeftDrawable(it) }
        typedArray.getString(R.styleable.SettingItemView_sivTitle)?.let { setTitle(it) }
        // This resolves to the class's String overload, which shows and fills the description text
        // instead of setting the accessibility description.
        typedArray.getString(R.styleable.SettingItemView_sivContent)?.let { setContentDescription(it) }
        // A missing or empty sivRedDot hides the count badge.
        setDotCount(typedArray.getString(R.styleable.SettingItemView_sivRedDot))
        setShowDivider(typedArray.getBoolean(R.styleable.SettingItemView_sivHasDivider, false))
        // The arrow is shown unless sivHasArrow is false; the divider is hidden unless
        // sivHasDivider is true.
        setShowArrow(typedArray.getBoolean(R.styleable.SettingItemView_sivHasArrow, true))
        typedArray.recycle()
    }

    /**
     * Returns the text even when the description view is not visible.
     */
    fun getDescription() = findViewById<TextView>(R.id.mSettingItemDescription).text.toString()

    fun setContentDescription(description: String) {
        findViewById<TextView>(R.id.mSettingItemDescription).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mSettingItemDescription).text = description
    }

    fun setLeftDrawable(leftDrawable: Drawable) {
        findViewById<ImageView>(R.id.mSettingItemIcon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.mSettingItemIcon).setImageDrawable(leftDrawable)
    }

    fun setTitle(titleStr: String) {
        findViewById<TextView>(R.id.mSettingItemTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mSettingItemTitle).text = titleStr
    }

    fun setDotCount(dotCount: String?) {
        // Null or empty hides the badge with GONE, so it takes no space.
        if (dotCount.isNullOrEmpty()) {
            findViewById<TextView>(R.id.mSettingItemCount).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mSettingItemCount).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mSettingItemCount).text = dotCount
        }
    }

    fun setShowDivider(showDivider: Boolean) {
        findViewById<View>(R.id.mSettingItemDivider).visibility = if (showDivider) View.VISIBLE else View.GONE
    }

    fun setShowArrow(showArrow: Boolean) {
        // INVISIBLE, unlike the divider's GONE, keeps the arrow's space so the row layout does not
        // shift.
        findViewById<ImageView>(R.id.mSettingItemArrow).visibility = if (showArrow) View.VISIBLE else View.INVISIBLE
    }
}
