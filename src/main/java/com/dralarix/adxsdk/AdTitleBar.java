/*
 * Builds a title bar in code: a square close cross on the left, a single-line title beside it and
 * a thin grey divider along the bottom edge. Taps on the cross go to a CloseClickListener, which
 * reads onCloseListener only when the tap happens, so the listener can be set or replaced at any
 * time after construction.
 */
package com.dralarix.adxsdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralarix.adxsdk.widget.CrossView;

public class AdTitleBar extends RelativeLayout {

    /**
     * Side of the close cross in pixels, 45 dp scaled by screen density; at density 2.0 this is
     * 90. The title's height and both of its margins are derived from it.
     */
    public int closeSize = (int)(45 * getContext().getResources().getDisplayMetrics().density);

    public CrossView closeView;

    public TextView titleView;

    public OnCloseListener onCloseListener;

    public AdTitleBar(Context context) {
        super(context);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeView = new CrossView(getContext());
        closeView.setLayoutParams(imageParams);
        closeView.setCloseSize(closeSize);
        closeView.postInvalidate();

        titleView = new TextView(getContext());
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, closeSize);
        // With closeSize 90 the title starts 135 px from the left, which clears the 90 px cross
        // and leaves a gap. It stops 90 px short of the right edge, and text that doesn't fit is
        // cut with an ellipsis.
        textParams.leftMargin = (int) (closeSize * 1.5d);
        textParams.rightMargin = closeSize;
        titleView.setLayoutParams(textParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        closeView.setOnClickListener(new CloseClickListener(this));
        View dividerView = new View(getContext());
        // Divider thickness is 1 dp truncated to whole pixels, for example 2 at density 2.0.
        int dp = (int) (1 * getContext().getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp);
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(Color.parseColor("#c5c5c6"));

        addView(closeView);
        addView(titleView);
        addView(dividerView);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setTitle(String title) {
        // A null title leaves the current text in place rather than clearing it.
        if(title != null) {
            titleView.setText(title);
        }
    }

    public interface OnCloseListener {

        void onClose();

    }
}
