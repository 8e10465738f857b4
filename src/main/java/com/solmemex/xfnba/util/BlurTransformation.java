/*
 * Glide transformation that blurs an image by first shrinking it by the sampling factor, then
 * running a horizontal and a vertical box blur over the small copy. The two passes swap between
 * two pixel buffers. The disk cache key, equals and hashCode all include radius and sampling.
 */
package com.solmemex.xfnba.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.solmemex.xfnba.util.BlurTransformation.1";

    private final int radius;
    /**
     * Shrink factor; it must be at least 1, since it divides the source size.
     */
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A 1000 by 600 source with sampling 4 becomes 250 by 150; Math.max keeps at least one
        // pixel per side.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);

        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas draws the whole source into the smaller bitmap, and bitmap filtering
        // smooths the reduction.
        canvas.scale((float) width / toTransform.getWidth(), (float) height / toTransform.getHeight());
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass blurs rows from pixels into temp, and the second blurs columns from temp
        // back into pixels, which are then written to the bitmap.
        boxBlur(pixels, temp, width, height, true);
        boxBlur(temp, pixels, width, height, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Computes a sliding-window mean over each line. The running sums hold the pixels within
     * radius of position i, clipped at the edges, and count tracks how many that is. With radius 1
     * and four pixels, output 0 averages pixels 0 and 1, output 1 averages 0 to 2, output 2
     * averages 1 to 3, and output 3 averages 2 and 3.
     */
    private void boxBlur(int[] src, int[] dst, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int n = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            for (int i = 0; i <= radius && i < n; i++) {
                int p = src[index(line, i, width, horizontal)];
                // The unsigned shift keeps the alpha byte positive; the other channels are masked
                // to 0..255.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < n; i++) {
                // Writes the mean for position i before sliding the window, using integer division
                // that rounds down.
                dst[index(line, i, width, horizontal)] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int in = i + radius + 1;
                if (in < n) {
                    int p = src[index(line, in, width, horizontal)];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    count++;
                }
                int out = i - radius;
                if (out >= 0) {
                    int p = src[index(line, out, width, horizontal)];
                    a -= p >>> 24;
                    r -= (p >> 16) & 0xFF;
                    g -= (p >> 8) & 0xFF;
                    b -= p & 0xFF;
                    count--;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Uses row-major layout: horizontal passes walk along a row, and vertical passes step down
        // a column by width.
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Radius and sampling are appended as decimal text after the ID, for example the ID
        // followed by 253 for radius 25 and sampling 3.
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        // For radius 25 and sampling 3 this adds 25000 + 30 to the ID's hash, so equal
        // transformations give equal hashes, as equals requires.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }
}
