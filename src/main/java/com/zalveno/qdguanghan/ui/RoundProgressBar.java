/*
 * Draws a grey background ring, a progress arc over it, and the progress number centred inside.
 * One reused Paint does all of it, its style switched between stroke and fill on every pass. The
 * max and progress getters and setters are synchronized and use postInvalidate, so they can be
 * called off the UI thread. setProgress clamps to the max set at that moment, and every setter
 * triggers a redraw.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress with the current value written in its middle (the flash-sale countdown).
 */
public class RoundProgressBar extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int cricleColor = 0xff888888;
    private int cricleProgressColor = 0xffffffff;
    private int textColor = 0xffffffff;
    private float textSize = 24;
    private float roundWidth = 4;
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;
        // The ring is inset by half the stroke width so the stroke stays inside the view: for a
        // 100x80 view with width 4, the radius is 80/2 - 2 = 38.
        int radius = (int) (Math.min(getWidth(), getHeight()) / 2 - roundWidth / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleColor);
        canvas.drawCircle(centre, getHeight() / 2, radius, paint);

        paint.setColor(cricleProgressColor);
        oval.set(centre - radius, getHeight() / 2 - radius, centre + radius, getHeight() / 2 + radius);
        if (max > 0) {
            // The arc starts at -90 degrees (12 o'clock) and sweeps clockwise by progress's share
            // of max, so progress 25 of 100 gives a 90-degree arc. The arc is skipped when max is
            // 0, which avoids dividing by 0.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        String text = String.valueOf(progress);
        float textWidth = paint.measureText(text);
        // The text is centred horizontally by its measured width. Adding a third of the text size
        // to the middle moves the baseline down, so the digits sit roughly centred vertically.
        canvas.drawText(text, centre - textWidth / 2, getHeight() / 2 + textSize / 3, paint);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values are clamped to 0..max.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
        postInvalidate();
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        postInvalidate();
    }

    public void setRoundProgressWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }
}
