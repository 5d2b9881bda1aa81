/*
 * Renders the bitmaps the app list shows. createIconBitmap fits a drawable into a square of the
 * current icon size, and BubbleText draws a one-line label into a fixed-size bitmap. The icon size
 * is static state, so a call to setIconSize affects every bitmap made afterwards.
 */
package net.wellenia.ui.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * Icon and label bitmaps for the app list.
 */
final class Utilities {

    private static int iconSize = 72;
    /**
     * One Canvas is reused for every icon, so createIconBitmap holds its monitor for the whole
     * draw.
     */
    private static final Canvas canvas = new Canvas();

    private Utilities() {
    }

    /** Size (px) of the square icon bitmaps made from now on. */
    static void setIconSize(int size) {
        iconSize = size;
    }

    static int getIconSize() {
        return iconSize;
    }

    /** The icon drawn centred, aspect kept, into an iconSize x iconSize bitmap. */
    static Bitmap createIconBitmap(Drawable icon, Context context) {
        synchronized (canvas) {
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            // A null icon yields a blank, fully transparent bitmap of the full size.
            if (icon == null) {
                return bitmap;
            }
            int w = icon.getIntrinsicWidth();
            int h = icon.getIntrinsicHeight();
            if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
                ((BitmapDrawable) icon).setTargetDensity(context.getResources().getDisplayMetrics());
            }
            int width = iconSize;
            int height = iconSize;
            // Example: a 100 x 50 icon at iconSize 72 becomes 72 x 36, with top (72 - 36) / 2 =
            // 18. An icon with no intrinsic size fills the whole square.
            if (w > 0 && h > 0) {
                if (w > h) {
                    height = (int) (iconSize * (h / (float) w));
                } else if (h > w) {
                    width = (int) (iconSize * (w / (float) h));
                }
            }
            int left = (iconSize - width) / 2;
            int top = (iconSize - height) / 2;
            // The drawable's bounds are saved and restored, because setBounds changes the drawable
            // the caller still holds.
            Rect old = new Rect(icon.getBounds());
            canvas.setBitmap(bitmap);
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
            icon.setBounds(old);
            // Detaching the bitmap keeps the shared canvas from holding on to the last icon.
            canvas.setBitmap(null);
            return bitmap;
        }
    }

    /** Draws app labels as bitmaps: one line, white, ellipsized to the label width. */
    static class BubbleText {
        private final Paint paint;
        private final int width;
        private final int height;
        private final float baseline;

        BubbleText(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Text size follows the user's font scale through scaledDensity, while the bitmap
            // width uses plain density.
            paint.setTextSize(18 * dm.scaledDensity);
            paint.setColor(Color.WHITE);
            Paint.FontMetrics fm = paint.getFontMetrics();
            width = (int) (120 * dm.density);
            // The height spans the font's full extent from top to bottom, and the baseline sits
            // -top below the bitmap's top edge so the tallest glyphs fit.
            height = (int) Math.ceil(fm.bottom - fm.top);
            baseline = -fm.top;
        }

        Bitmap createTextBitmap(String text) {
            // Sizes are kept at 1 or more because a bitmap with a zero dimension cannot be
            // created.
            Bitmap b = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
            if (text == null) {
                return b;
            }
            Canvas c = new Canvas(b);
            CharSequence shown = TextUtils.ellipsize(text, new android.text.TextPaint(paint), width, TextUtils.TruncateAt.END);
            float textWidth = paint.measureText(shown, 0, shown.length());
            // The ellipsized text is at most width wide, so it is centred; the max guards against
            // a negative offset.
            c.drawText(shown, 0, shown.length(), Math.max(0, (width - textWidth) / 2), baseline, paint);
            return b;
        }
    }
}
