/*
 * A FrameLayout whose performClickDirect runs View.performClick, firing any click listener and
 * returning whether one ran.
 */
package com.dralarix.fusionsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class ClickableFrameLayout extends FrameLayout {
    public ClickableFrameLayout(Context context) {
        super(context);
    }

    public boolean performClickDirect() {
        return super.performClick();
    }
}
