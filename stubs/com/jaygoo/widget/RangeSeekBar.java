/*
 * Stand-in for jaygoo's RangeSeekBar, which no registry here serves: a track between a minimum
 * and a maximum with two thumbs. A touch takes the nearer thumb, dragging moves it and reports
 * both values to the listener. Only the members that this app calls.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float minValue = 0, maxValue = 100;
    private OnRangeChangedListener listener;
    private SeekBar touched;

    /**
     * Unlike jaygoo's RangeSeekBar, which reads its rsb_* XML attributes such as the minimum and
     * maximum, this stub passes attrs only to View, so the range stays 0 to 100 until setRange is
     * called.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        rightSeekBar.value = maxValue;
    }

    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
        setValue(leftSeekBar.value, rightSeekBar.value);
    }

    public void setValue(float leftValue, float rightValue) {
        leftSeekBar.value = clamp(leftValue);
        rightSeekBar.value = clamp(rightValue);
        invalidate();
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = Math.abs(x - xOf(leftSeekBar.value)) <= Math.abs(x - xOf(rightSeekBar.value)) ? leftSeekBar : rightSeekBar;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, touched == leftSeekBar);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (touched == null) {
                    return false;
                }
                touched.value = clamp(valueOf(x));
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, true);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    stopTracking();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopTracking();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void stopTracking() {
        if (touched != null && listener != null) {
            listener.onStopTrackingTouch(this, touched == leftSeekBar);
        }
        touched = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius * 1.5f;
        float left = xOf(leftSeekBar.value), right = xOf(rightSeekBar.value);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(lineLeft(), cy, lineRight(), cy, paint);
        paint.setColor(0xFFFF9800);
        canvas.drawLine(left, cy, right, cy, paint);
        paint.setColor(Color.WHITE);
        for (SeekBar seekBar : new SeekBar[]{leftSeekBar, rightSeekBar}) {
            float x = xOf(seekBar.value);
            canvas.drawCircle(x, cy, thumbRadius, paint);
            if (seekBar.indicatorText != null) {
                canvas.drawText(seekBar.indicatorText, x, cy - thumbRadius * 1.5f, paint);
            }
        }
    }

    private float lineLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float lineRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(float value) {
        float range = maxValue - minValue;
        return lineLeft() + (range > 0 ? (value - minValue) / range : 0) * (lineRight() - lineLeft());
    }

    private float valueOf(float x) {
        float length = lineRight() - lineLeft();
        return minValue + (length > 0 ? (x - lineLeft()) / length : 0) * (maxValue - minValue);
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }
}
