// Replacement for com.wang.avi's AVLoadingIndicatorView, which no registry serves: a dot that
// circles while the view is shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always white and always this one circling dot; the library's view reads indicatorColor
        // and indicatorName from the layout attributes.
        mPaint.setColor(Color.WHITE);
    }

    public void show() {
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        double angle = (SystemClock.uptimeMillis() % 1000) / 1000.0 * 2 * Math.PI;
        canvas.drawCircle(
                getWidth() / 2f + (float) Math.cos(angle) * radius * 0.7f,
                getHeight() / 2f + (float) Math.sin(angle) * radius * 0.7f,
                radius * 0.25f,
                mPaint);
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
