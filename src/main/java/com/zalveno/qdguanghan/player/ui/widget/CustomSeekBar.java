/*
 * Draws a seek bar by hand: a grey track, an orange fill whose length is progress/max of the
 * track, and an optional thumb bitmap centered on the end of the fill. The track runs along the
 * width when orientation is HORIZONTAL and along the height otherwise. It is inset by sidePadding
 * at both ends, is barThickness thick, and is centered across the view. onDraw paints the three
 * layers in that order from the current fields. setMax and setProgress store only a changed value
 * and post a redraw through postInvalidate, which also works off the UI thread.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalveno.qdguanghan.R;
import com.zalveno.utils.ImageUtils;

public class CustomSeekBar extends View {
    private Paint paint = null;

    /**
     * Default scale until setMax is called; progress is read against it, so progress 0 draws an
     * empty bar.
     */
    private int max = 9000000;
    private int progress = 0;

    private Bitmap thumb;
    private boolean showThumb = true;

    /**
     * 进度条粗细尺寸
     */
    private int barThickness = 30;

    /**
     * 进度条两侧的padding
     */
    private int sidePadding = 0;

    private static final int HORIZONTAL = 0;

    private int orientation = HORIZONTAL;

    public CustomSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // These sizes come from dimension resources in pixels and replace the field defaults
        // above.
        barThickness = context.getResources().getDimensionPixelSize(R.dimen.d_8dp);
        sidePadding = context.getResources().getDimensionPixelSize(R.dimen.d_12dp);

        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.d_26dp);
        int thumbHeight = getResources().getDimensionPixelSize(R.dimen.d_24dp);
        // The thumb drawable is read as a BitmapDrawable and scaled once here to the thumb width
        // and height; every draw reuses this bitmap.
        thumb = ImageUtils.resizeImage(
                ((BitmapDrawable) getResources().getDrawable(R.drawable.seekbar_thumb)).getBitmap(),
                thumbWidth, thumbHeight);

        paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔为抗锯齿
    }

    private void drawBackground(Canvas canvas) {
        int seekLength = getSeekLength();
        int w = getWidth();
        int h = getHeight();
        Rect rect;
        // One Paint is shared by all three drawing steps, so reset clears whatever an earlier step
        // set before the color is chosen.
        paint.reset();
        paint.setColor(Color.parseColor("#6D6D6D"));
        if (orientation == HORIZONTAL) {
            rect = new Rect(sidePadding, (h - barThickness) / 2, sidePadding + seekLength, (h + barThickness) / 2);
        } else {
            rect = new Rect((w - barThickness) / 2, sidePadding, (w + barThickness) / 2, sidePadding + seekLength);
        }
        canvas.drawRect(rect, paint);
    }

    private void drawProgress(Canvas canvas) {
        // With max 0 neither fill nor thumb is drawn, and only the grey track shows.
        if (max == 0)
            return;
        int seekLength = getSeekLength();
        int w = getWidth();
        int h = getHeight();
        // The float division keeps fractions. Example: width 500 px and sidePadding 24 px give
        // seekLength 452. Progress 4500000 of 9000000 is 0.5, so progressWidth is 226 and the fill
        // spans x 24 to 250.
        float percent = (float) progress / max;
        int progressWidth = (int) (seekLength * percent);

        Rect rect;
        paint.reset();
        paint.setColor(Color.parseColor("#F5681B"));
        if (orientation == HORIZONTAL) {
            rect = new Rect(sidePadding, (h - barThickness) / 2, sidePadding + progressWidth, (h + barThickness) / 2);
        } else {
            // Vertically the fill grows up from the bottom inset, while the track is laid down
            // from the top inset; both cover the same span of seekLength.
            rect = new Rect((w - barThickness) / 2, h - sidePadding - progressWidth,
                    (w + barThickness) / 2, h - sidePadding);
        }
        canvas.drawRect(rect, paint);
    }

    private void drawThumb(Canvas canvas) {
        int thumbWidth = thumb.getWidth();
        int thumbHeight = thumb.getHeight();
        if (max == 0)
            return;
        int seekLength = getSeekLength();
        int w = getWidth();
        int h = getHeight();
        float percent = (float) progress / max;
        int progressWidth = (int) (seekLength * percent);

        paint.reset();
        int x, y;
        if (orientation == HORIZONTAL) {
            // Subtracting half the thumb size centers it on the end of the fill; at progress 0 it
            // overhangs the track start by half its width.
            x = sidePadding + progressWidth - thumbWidth / 2;
            y = (h - thumbHeight) / 2;
        } else {
            x = (w - thumbWidth) / 2;
            y = h - sidePadding - progressWidth - thumbHeight / 2;
        }

        canvas.drawBitmap(thumb, x, y, paint);
    }

    /**
     * Track length along the bar's axis, less sidePadding at each end.
     */
    private int getSeekLength() {
        int length = orientation == HORIZONTAL ? getWidth() : getHeight();
        return length - sidePadding * 2;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        if (showThumb) {
            drawThumb(canvas);
        }

    }

    public void setMax(int max) {
        // Redraws only on an actual change.
        if (this.max != max) {
            this.max = max;
            postInvalidate();
        }
    }

    public void setOrientation(int orientation) {
        // Any value other than HORIZONTAL selects vertical drawing, and a change requests a new
        // layout.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
    }

    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
