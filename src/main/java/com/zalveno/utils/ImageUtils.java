/*
 * Makes new bitmaps from a source: a rounded-corner copy drawn through a shader, and a filtered
 * rescale.
 */
package com.zalveno.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /** A copy of bitmap with its corners rounded to radius px. */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        // Always ARGB_8888, so the area outside the rounded corners stays transparent whatever the
        // source config.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels inside the rounded shape; since the rect matches the
        // bitmap size, the clamped edges are never stretched into view.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /** bitmap scaled to width x height. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        // Non-positive sizes return the input unchanged instead of passing them on to
        // createScaledBitmap.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
