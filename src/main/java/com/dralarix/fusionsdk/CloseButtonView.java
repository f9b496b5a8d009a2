/*
 * Draws a round close button: a filled circle in backgroundColor with a cross in foregroundColor,
 * both sized from the view's width.
 */
package com.dralarix.fusionsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CloseButtonView extends View {
    public int foregroundColor = 0xff000000;
    public int backgroundColor = 0x88666666;
    public Paint paint = new Paint();

    public CloseButtonView(Context context) {
        super(context, null, 0);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(getWidth()/2);
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
        paint.setColor(foregroundColor);
        // All geometry comes from the width, so the cross is centred only in a square view. For
        // example, width 64 gives stroke 4, centre 32 and arms from 16 to 48. The 45 degree
        // rotation turns the plus into an X.
        paint.setStrokeWidth(getWidth()>>4);
        int edge = getWidth()>>1;
        canvas.rotate(45, edge, edge);
        int offset = edge>>1;
        canvas.drawLine(offset, edge, getWidth()-offset, edge, paint);
        canvas.drawLine(edge, offset, edge, getWidth()-offset, paint);
    }
}
