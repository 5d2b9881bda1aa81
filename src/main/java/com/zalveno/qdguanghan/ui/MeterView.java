/*
 * Draws a semicircular gauge of three colored arcs with a needle that animates from the previous
 * target value to the new one. onSizeChanged computes the center and diameter, then paints the
 * arcs and hub into a cached bitmap. onDraw copies that bitmap and draws the needle on top of it.
 * setValue stores the old and new targets and a start time, and each frame turns elapsed time into
 * an angle, calling invalidate until the duration has passed.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 仪表盘控件
 */
public class MeterView extends View {

    private long duration = 1000;

    /**
     * Off-screen copy of the arcs and hub, rebuilt on each size change with a positive width and
     * height, so onDraw only has to copy it.
     */
    private Bitmap dialBitmap;

    /**
     * Shared by the dial build and the needle; drawNeedle changes only its color, so the needle is
     * filled because buildDial ends with the FILL style.
     */
    private Paint arcPaint;
    private Paint bitmapPaint = new Paint();
    private Interpolator interpolator = new DecelerateInterpolator(1.5f);

    private boolean animating;
    private long startTime;

    private float maxValue = 100;
    /**
     * Current target and the target before it; the needle blends between these two, so calling
     * setValue mid-animation restarts from the old target, not from where the needle is.
     */
    private float value;
    private float previousValue;
    private float centerX;
    private float centerY;
    private float diameter;

    public MeterView(Context context) {
        super(context);
    }

    public MeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dial bitmap and arcPaint are created in onSizeChanged, so drawing before the first
        // non-empty size change dereferences null.
        drawCachedDial(canvas);
        drawNeedle(canvas);
    }

    private void drawCachedDial(Canvas canvas) {
        canvas.drawBitmap(dialBitmap, 0, 0, bitmapPaint);
    }

    private void drawNeedle(Canvas canvas) {
        canvas.save();
        canvas.rotate(getNeedleRotation(), centerX, centerY);

        // The needle is a triangle from a base diameter/10 wide at the center to a tip at the dial
        // radius, closed by a half circle below the center; it is drawn pointing up and then
        // rotated.
        float indicatorWidth = diameter / 10.0F;
        Path path = new Path();
        path.moveTo(centerX - indicatorWidth / 2, centerY);
        path.lineTo(centerX, centerY - diameter / 2);
        path.lineTo(centerX + indicatorWidth / 2, centerY);
        path.arcTo(new RectF(centerX - indicatorWidth / 2, centerY - indicatorWidth / 2,
                        centerX + indicatorWidth / 2, centerY + indicatorWidth / 2),
                0, 180);
        path.close();

        arcPaint.setColor(0xff888888);
        canvas.drawPath(path, arcPaint);

        canvas.restore();
    }

    /**
     * Maps elapsed time to degrees: value 0 gives -90 (left), half of maxValue gives 0 (up) and
     * maxValue gives 90. With duration 1000 and 500 ms elapsed, progress 0.5 goes through the
     * decelerate curve before blending previousValue toward value. Past 1 the progress is clamped
     * and animating clears, so that frame schedules no further redraw.
     */
    private float getNeedleRotation() {
        float percentage = (float) (System.currentTimeMillis() - startTime) / duration;
        if (1 < percentage) {
            percentage = 1;
            animating = false;
        }
        float transformPercentage = interpolator.getInterpolation(percentage);
        float angle = (transformPercentage * (value - previousValue) + previousValue) / maxValue * 180 - 90;
        if (animating) invalidate();
        return angle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Layout values must be computed first because buildDial reads diameter and center.
        updateLayout();
        buildDial();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void updateLayout() {
        diameter = Math.min(getWidth(), getHeight());
        centerX = getWidth() / 2;
        // The center sits a quarter diameter below the middle so the upper half circle is centered
        // vertically; a 400x300 view gives diameter 300 and center (200, 225).
        centerY = getHeight() / 2 + diameter / 4;
    }

    private void buildDial() {
        // With no area there is nothing to allocate, so any previous dial is kept.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (dialBitmap != null) dialBitmap.recycle();
        dialBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dialBitmap);

        float arcWidth = diameter / 5;
        float indicatorRadius = diameter / 20;
        float indicatorStrokeWidth = diameter / 40;

        if (arcPaint == null) {
            arcPaint = new Paint();
            arcPaint.setAntiAlias(true);
        }
        // the paint is left in FILL mode after the previous build, so reset it for the arcs
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcWidth);

        RectF arcRect = new RectF();
        arcRect.left = centerX - diameter / 2 + arcWidth / 2;
        arcRect.top = centerY - diameter / 2 + arcWidth / 2;
        arcRect.right = centerX + diameter / 2 - arcWidth / 2;
        arcRect.bottom = centerY + diameter / 2 - arcWidth / 2;

        arcPaint.setColor(Color.parseColor("#2eca75"));
        // Three 58-degree arcs starting at 180, 241 and 302 degrees cover the upper half from left
        // to right, with 3-degree gaps between them.
        c.drawArc(arcRect, 180, 58, false, arcPaint);

        arcPaint.setColor(Color.parseColor("#dfd706"));
        c.drawArc(arcRect, 241, 58, false, arcPaint);

        arcPaint.setColor(Color.parseColor("#db5a04"));
        c.drawArc(arcRect, 302, 58, false, arcPaint);

        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(Color.WHITE);
        c.drawCircle(centerX, centerY, indicatorRadius + indicatorStrokeWidth, arcPaint);

        arcPaint.setColor(0xffe4e9e9);
        c.drawCircle(centerX, centerY, indicatorRadius, arcPaint);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setValue(float value) {
        // Values outside 0..maxValue are ignored and start no animation.
        if (0 <= value && value <= maxValue) {
            previousValue = this.value;
            this.value = value;

            startAnimation();
        }
    }

    private void startAnimation() {
        startTime = System.currentTimeMillis();
        animating = true;
        invalidate();
    }
}
