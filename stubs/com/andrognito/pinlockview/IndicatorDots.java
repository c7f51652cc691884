/*
 * Stand-in for com.andrognito.pinlockview (not served by the registries here): one dot per PIN
 * digit, drawn filled for each digit typed so far.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private int pinLength = 4;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot size and colours are fixed here; the library reads dot diameter, spacing and filled
        // or empty backgrounds from XML attributes.
        dotSize = 14 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(dotSize / 7);
    }

    void update(int filledDots, int length) {
        filled = filledDots;
        if (length != pinLength) {
            pinLength = length;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (dotSize * (2 * pinLength - 1)), widthMeasureSpec),
                resolveSize((int) dotSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dotSize / 2 - paint.getStrokeWidth();
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            paint.setColor(i < filled ? Color.rgb(0xFF, 0x6F, 0x00) : Color.GRAY);
            canvas.drawCircle(dotSize / 2 + i * 2 * dotSize, dotSize / 2, radius, paint);
        }
    }
}
