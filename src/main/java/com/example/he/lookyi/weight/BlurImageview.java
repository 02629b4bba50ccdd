/*
 * Blurs a bitmap cheaply by scaling it to an eighth in each dimension and running three rounds of
 * separable box blur with radius 4 between two pixel buffers. The result is wrapped in a
 * BitmapDrawable for the resources of the context.
 */
package com.example.he.lookyi.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片模糊处理
 */
public class BlurImageview {

    /**
     * 缩小后做三次盒式模糊,返回模糊后的图片;图片为空时返回null
     */
    public static Drawable BlurImages(Bitmap bmp, Context context) {
        if (bmp == null) {
            return null;
        }
        // The Math.max calls keep tiny images at least 1x1; for example, 800x600 becomes 100x75.
        int w = Math.max(1, bmp.getWidth() / 8);
        int h = Math.max(1, bmp.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(bmp, w, h, true);
        int[] pix = new int[w * h];
        small.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int i = 0; i < 3; i++) {
            // Each round blurs rows from pix into tmp and then columns from tmp back into pix, so
            // the final pixels end in pix. Three box passes approximate a Gaussian blur.
            boxBlur(pix, tmp, w, h, 4, true);
            boxBlur(tmp, pix, w, h, 4, false);
        }
        Bitmap out = Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
        return new BitmapDrawable(context.getResources(), out);
    }

    /**
     * 沿一个方向取半径r内的平均值
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int len = horizontal ? w : h;
        int lines = horizontal ? h : w;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the samples actually taken;
                // for example, i = 0 averages 5 pixels instead of 9.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha in 0..255, and each channel sum is at most 9
                    // * 255, well within an int.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
