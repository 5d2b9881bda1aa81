/*
 * Encodes a text with QrCodeTools at 300x300 and reads the bitmap back with the zxing
 * QRCodeReader, expecting the same text; an empty text must give null instead of a bitmap. The
 * public decode helper turns the bitmap's pixels into a luminance source, binarizes it and decodes
 * it as a pure code.
 */
package com.zalveno.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The QR bitmap drawn for a text (as on the address and pay pages) reads back as that text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QrCodeToolsTest {

    @Test
    public void qrBitmapEncodesText() throws Exception {
        String text = "http://bmtv.example/address?tvid=abc123&userid=42";
        // The bitmap must come back exactly at the requested 300x300 size.
        Bitmap bitmap = QrCodeTools.createQrCode(text, 300, 300);
        assertNotNull(bitmap);
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());

        assertEquals(text, decode(bitmap));
    }

    /** The text a QR bitmap reads back as (the address page's test reads its code with it too). */
    public static String decode(Bitmap bitmap) throws Exception {
        // One ARGB int per pixel, read row by row with the bitmap's width as stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into grey levels for the binarizer.
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The bitmap is a generated code and nothing else: read it as one, since the finder-pattern
        // search misses some codes (about one URL in twenty on the address page).
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
        // When no code can be read, decode throws, so the test fails rather than returning null.
        return result.getText();
    }

    @Test
    public void emptyTextGivesNoBitmap() {
        // An empty text yields no bitmap at all rather than an empty code.
        assertNull(QrCodeTools.createQrCode("", 300, 300));
    }
}
