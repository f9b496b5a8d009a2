/*
 * A FrameLayout that takes its one exact dimension and derives the other from the width:height
 * ratio given to setAspectRatio. setLayoutParams always forces the width to MATCH_PARENT.
 */
package com.dralarix.adxsdk;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

    public float aspectWidth;

    public float aspectHeight;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float aspectWidth, float aspectHeight) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Width wins when both are exact. Example: ratio 16:9 and an exact width of 1080 give
        // height round(9 / 16 * 1080) = round(607.5) = 608, which is also made exact.
        if (widthMode == MeasureSpec.EXACTLY) {
            heightMode = MeasureSpec.EXACTLY;
            heightSize = Math.round(aspectHeight / aspectWidth * widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY) {
            widthMode = MeasureSpec.EXACTLY;
            widthSize = Math.round(aspectWidth / aspectHeight * heightSize);
        } else {
            // With neither dimension exact, the incoming sizes and modes are passed on unchanged.
            Log.w("RatioFrameLayout", "Width or height are not exact, so do nothing.");
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                MeasureSpec.makeMeasureSpec(heightSize, heightMode)
        );
    }

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// 强制占满父容器宽度
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		super.setLayoutParams(params);
	}
}
