/*
 * Approximates a Gaussian blur by running a horizontal and then a vertical box blur three times
 * over a copy of the pixels. Two int arrays are used in turn, so the source bitmap is never
 * changed.
 */
package com.zennovan.locker.Utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java with three box-blur passes per direction, so any radius works.
 */
public class BlurUtil {

    /** A blurred copy of source, or null when there is nothing to blur. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || source.isRecycled() || radius < 1) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Three box passes of radius r spread about as far as one pass of three times r, so the
        // requested radius is divided by 3. Radius 10 gives r = 3, and radius 1 or 2 still gives r
        // = 1.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            // The horizontal pass reads pixels into tmp and the vertical pass reads tmp back into
            // pixels, so after each loop the result is in pixels again.
            boxBlur(pixels, tmp, w, h, r, true);
            boxBlur(tmp, pixels, w, h, r, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so
                // edge pixels average fewer neighbours and are not darkened.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel is averaged on its own with integer division, which truncates, and
                // the four bytes are packed back into ARGB.
                out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
