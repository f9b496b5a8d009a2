/*
 * A frame layout that keeps a fixed width-to-height ratio. Whichever side is measured exactly
 * drives the other, with width taking priority, and its width is always forced to MATCH_PARENT.
 */
package com.dralarix.fusionsdk;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

public class RatioFrameLayout extends ClickableFrameLayout {
    public RatioFrameLayout(Context context) {
        super(context);
    }

    public float ratioWidth;
    public float ratioHeight;

    public void setRatio(float rw, float rh) {
        ratioWidth = rw;
        ratioHeight = rh;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (wMode == MeasureSpec.EXACTLY) {
            // Example: a ratio of 16 by 9 with an exact width of 1080 gives a height of round(9 /
            // 16 * 1080) = round(607.5) = 608.
            h = Math.round(ratioHeight / ratioWidth * w);
            hMode = MeasureSpec.EXACTLY;
        } else if (hMode == MeasureSpec.EXACTLY) {
            w = Math.round(ratioWidth / ratioHeight * h);
            wMode = MeasureSpec.EXACTLY;
        } else {
            // With neither side exact, the incoming sizes and modes are passed on unchanged.
            Log.w("RatioFrameLayout", "Width or height are not exact, so do nothing.");
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, wMode), MeasureSpec.makeMeasureSpec(h, hMode));
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams param) {
        // The passed object itself is changed, so the caller's params also end up with a
        // MATCH_PARENT width.
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        super.setLayoutParams(param);
    }
}
