/*
 * Stand-in for ohoussein's PlayPauseView, which no registry here serves: a round control that
 * draws a play triangle when isPlay() is true and two pause bars when it is false. Only the
 * members that this app calls.
 */
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private boolean isPlay;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void change(boolean isPlay) {
        this.isPlay = isPlay;
        invalidate();
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void toggle() {
        change(!isPlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, s = Math.min(getWidth(), getHeight()) / 4f;
        paint.setColor(0x80000000);
        canvas.drawCircle(cx, cy, 2 * s, paint);
        paint.setColor(Color.WHITE);
        if (isPlay) {
            triangle.reset();
            triangle.moveTo(cx - 0.7f * s, cy - s);
            triangle.lineTo(cx - 0.7f * s, cy + s);
            triangle.lineTo(cx + s, cy);
            triangle.close();
            canvas.drawPath(triangle, paint);
        } else {
            canvas.drawRect(cx - 0.8f * s, cy - s, cx - 0.25f * s, cy + s, paint);
            canvas.drawRect(cx + 0.25f * s, cy - s, cx + 0.8f * s, cy + s, paint);
        }
    }
}
