/*
 * A VideoView whose measured size comes from the layout's measure specs rather than from the
 * video.
 */
package com.talnobex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    private int mVideoWidth;
    private int mVideoHeight;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按父布局给出的尺寸测量，不保持视频原有的宽高比
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both size fields stay 0 in this class, so getDefaultSize returns the spec size for
        // EXACTLY or AT_MOST and 0 for UNSPECIFIED; for example, an EXACTLY 1080 width spec
        // measures 1080.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
