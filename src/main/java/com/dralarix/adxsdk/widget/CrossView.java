package com.dralarix.adxsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 画一个 "X" 的关闭按钮
 */
public class CrossView extends View {

    public int closeSize;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CrossView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#666666"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setCloseSize(int closeSize) {
        this.closeSize = closeSize;
        paint.setStrokeWidth(Math.max(2f, closeSize / 16f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = closeSize > 0 ? Math.min(closeSize, Math.min(getWidth(), getHeight())) : Math.min(getWidth(), getHeight());
        float half = size * 0.2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
        canvas.drawLine(cx + half, cy - half, cx - half, cy + half, paint);
    }
}
