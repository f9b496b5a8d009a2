/*
 * An ImageView that, when both ratio parts are nonzero, measures itself to the full width given by
 * its parent and derives its height from that ratio, with an optional height cap. The ratio and
 * cap come from XML attributes or from the setters, and onMeasure reads them on each measure pass.
 */
package com.welvizo.lollipopmr.acommon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.welvizo.lollipopmr.R;

/**
 * 可设置比例（根据比例进行高度的适应）ImageView
 */
public class FixedRatioImageView extends AppCompatImageView {

    //适配图片的比例(宽比)
    private int mProportionWidth;
    //适配图片的比例(高比)
    private int mProportionHeight;
    //适配图片最大高度
    private int mMaxHeight;

    public FixedRatioImageView(Context context) {
        this(context, null);
    }

    public FixedRatioImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomAttrs(context, attrs);
    }

    /**
     * 获取所需要的自定义属性
     */
    private void initCustomAttrs(Context context, AttributeSet attrs) {
        // A view built in code has no attributes, so all three fields stay 0 and ratio sizing
        // stays off until both ratio setters get nonzero values.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        mProportionWidth = a.getInt(R.styleable.FixedRatioImageView_fr_proportionWidth, 0);
        mProportionHeight = a.getInt(R.styleable.FixedRatioImageView_fr_proportionHeight, 0);
        mMaxHeight = a.getInt(R.styleable.FixedRatioImageView_fr_maxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring through the superclass first means the normal ImageView size stands whenever
        // the early return below is taken.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mProportionWidth==0 || mProportionHeight==0){
            return;
        }

        // The width is divided before multiplying, in double, then truncated: width 1080 at 16:9
        // gives 1080 / 16 = 67.5, times 9 = 607.5, so the height is 607.
        int targetHeight = (int)(((double) parentWidth / mProportionWidth) * mProportionHeight);
        // A cap of 0 means no limit; with a cap of 500, the 607 above becomes 500.
        if (mMaxHeight!=0 && targetHeight>mMaxHeight){
            targetHeight = mMaxHeight;
        }

        // The width is the spec size whatever the spec mode is, so the view fills the width
        // offered by the parent.
        setMeasuredDimension(parentWidth, targetHeight);
    }

    public void setProportionWidth(int proportionWidth) {
        this.mProportionWidth = proportionWidth;
    }

    public void setProportionHeight(int proportionHeight) {
        this.mProportionHeight = proportionHeight;
    }

    public void setmMaxHeight(int mMaxHeight) {
        this.mMaxHeight = mMaxHeight;
    }
}
