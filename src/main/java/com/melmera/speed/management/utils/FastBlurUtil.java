/*
 * Turns an image into a blurred, shrunken bitmap. GetUrlBitmap reads the whole response of a URL
 * into memory, decodes it as a mutable bitmap and hands it on, while toBlur starts from a bitmap
 * already in memory. Both divide the width and height by zoomTime, then call doBlur with radius 8
 * and let it overwrite the scaled bitmap. doBlur is a stack blur. A horizontal pass over every row
 * stores per-channel results in r, g and b. A vertical pass over every column then reads those and
 * writes the final pixels back. Each pass keeps running sums, so the cost per pixel does not grow
 * with the radius.
 */
package com.melmera.speed.management.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FastBlurUtil {
    /**
     * Size in bytes of both stream buffers and of each chunk copy reads. It is public and not
     * final, so a new value applies to every later call.
     */
    public static int IO_BUFFER_SIZE = 2 * 1024;

    /**
     * @param url  图片地址
     * @param zoomTime  压缩比,小于等于0时按10处理
     * 网络图片模糊化
     * **/
    public static Bitmap GetUrlBitmap(String url, int zoomTime) {
        // zoomTime divides the image size, so zero or a negative value is replaced by 10 before
        // any division. Scaling uses integer division, so 1000x600 with zoomTime 10 becomes
        // 100x60.
        if (zoomTime <= 0)
            zoomTime = 10;
        try {
            // 图片地址
            URL myFileUrl = new URL(url);
            // 对网络图片建立链接，并且用流读取图片。在此将请求放入流中
            BufferedInputStream in = new BufferedInputStream(
                    myFileUrl.openStream(), IO_BUFFER_SIZE);
            // 输出流
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream,
                    IO_BUFFER_SIZE);
            // 读取图片字节流并写入输出流
            copy(in, out);
            in.close();
            // The buffered stream can still hold up to IO_BUFFER_SIZE bytes; flushing pushes them
            // into dataStream before toByteArray reads it.
            out.flush();
            // 放入缓冲区中
            byte[] data = dataStream.toByteArray();
            // 并由此创建了需要的图像
            // Decoded mutable: doBlur writes into the bitmap it gets, which for zoomTime 1 may be
            // this one.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // 按压缩比缩小图像后进行模糊处理
            /* 建议将此功能使用线程处理 */
            return doBlur(Bitmap.createScaledBitmap(decoded,
                    decoded.getWidth() / zoomTime, decoded.getHeight() / zoomTime,
                    false), 8, true);
        } catch (IOException e) {
            // A failed URL parse, connection or read yields null instead of a bitmap, since
            // MalformedURLException is also an IOException.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Moves everything from in to out in IO_BUFFER_SIZE chunks until read returns -1. Only the
     * count actually read is written, because the last chunk is usually short. Neither stream is
     * closed here.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Blurs with a window of radius pixels on each side and triangular weights, and returns the
     * blurred bitmap. With canReuseInBitmap true it writes into sentBitmap itself, which must then
     * be mutable for setPixels; otherwise it works on a mutable copy. Alpha is carried over from
     * each source pixel rather than blurred.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius,
            boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        // A radius of 0 or less gives an empty window, so null is returned and no pixels are
        // changed.
        if (radius < 1) {
            return (null);
        }

        // 获取图片的宽高存入数组中，以便后续进行反复相关处理 formatWidth：宽 formatHeight：高
        int formatWidth = bitmap.getWidth();
        int formatHeight = bitmap.getHeight();
        // 从读取到的图片读取所有ARGB值到数组中
        int[] sourcePixels = new int[formatWidth * formatHeight];
        bitmap.getPixels(sourcePixels, 0, formatWidth, 0, 0, formatWidth,
                formatHeight);

        // 进行模糊处理（先按行，再按列）
        int formatWidthMinusOne = formatWidth - 1;
        int formatHeightMinusOne = formatHeight - 1;
        int pixelCount = formatWidth * formatHeight;
        // div is the window width in samples: radius 8 gives 17 samples per output pixel.
        int div = radius + radius + 1;

        // 红色、绿色、蓝色值得数组
        int[] r = new int[pixelCount];
        int[] g = new int[pixelCount];
        int[] b = new int[pixelCount];
        int red_sum, green_sum, blue_sum;
        int x, y, i, p, yp, yi, yw;
        // vmin caches the clamped index of the pixel entering the window. It holds column indexes
        // in the row pass and row offsets in the column pass, and it is sized for the larger
        // dimension so both uses fit.
        int[] vmin = new int[Math.max(formatWidth, formatHeight)];
        // divSum becomes (radius + 1) squared, the total of the weights radius+1-|i| over the
        // window: for radius 8, 1+2+...+9+...+2+1 = 81.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;
        // dv turns a weighted sum into an average by table lookup instead of a division per pixel.
        // A channel sum is at most 255 * divSum, below the table length 256 * divSum, so every
        // lookup is in range; with divSum 81, a sum of 8100 maps to 100.
        int[] dv = new int[256 * divSum];
        for (i = 0; i < 256 * divSum; i++) {
            dv[i] = (i / divSum);
        }
        // radiusPlus1 holds radius + 1. It is the centre weight and the offset of the pixel
        // entering the window.
        int radiusPlus1 = radius + 1;
        // Ring buffer of div RGB triples holding the pixels currently in the window; stackPointer
        // marks the centre slot.
        int[][] samplePixels = new int[div][3];
        int stackPointer;
        int stackStart;
        int[] sir;
        int rbs;
        // 进入窗口的像素和 / 离开窗口的像素和
        int rsum_out_sum, gsum_out_sum, bsum_out_sum;
        int rsum_in_sum, gsum_in_sum, bsum_in_sum;

        yw = yi = 0;

        for (y = 0; y < formatHeight; y++) {
            // Each row starts fresh. The out sums hold the centre and left half of the window, the
            // in sums the right half, and red_sum and its siblings the weighted totals.
            rsum_in_sum = gsum_in_sum = bsum_in_sum = 0;
            rsum_out_sum = gsum_out_sum = bsum_out_sum = 0;
            red_sum = green_sum = blue_sum = 0;
            // Fills the window for x = 0. Positions left of the image are clamped to column 0 and
            // positions past the right edge to the last column, so with radius 8 pixel 0 is
            // sampled nine times.
            for (i = -radius; i <= radius; i++) {
                // 当前像素的ARGB值
                p = sourcePixels[yi + Math.min(formatWidthMinusOne,
                        Math.max(i, 0))];
                sir = samplePixels[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                // Weight falls from radius+1 at the centre to 1 at the edges: for radius 8, i = -3
                // gets weight 6.
                rbs = radiusPlus1 - Math.abs(i);
                red_sum += sir[0] * rbs;
                green_sum += sir[1] * rbs;
                blue_sum += sir[2] * rbs;
                if (i > 0) {
                    rsum_in_sum += sir[0];
                    gsum_in_sum += sir[1];
                    bsum_in_sum += sir[2];
                } else {
                    rsum_out_sum += sir[0];
                    gsum_out_sum += sir[1];
                    bsum_out_sum += sir[2];
                }
            }
            stackPointer = radius;

            for (x = 0; x < formatWidth; x++) {
                // Output for column x is written before the window slides, so it uses the sums
                // built for this x.
                r[yi] = dv[red_sum];
                g[yi] = dv[green_sum];
                b[yi] = dv[blue_sum];

                // Sliding right lowers the weight of every left-half pixel by one, which
                // subtracting the out sum does in a single step.
                red_sum -= rsum_out_sum;
                green_sum -= gsum_out_sum;
                blue_sum -= bsum_out_sum;

                // Adding div keeps the index non-negative before the modulo. This slot holds the
                // pixel leaving on the left and is reused for the one entering on the right.
                stackStart = stackPointer - radius + div;
                sir = samplePixels[stackStart % div];

                rsum_out_sum -= sir[0];
                gsum_out_sum -= sir[1];
                bsum_out_sum -= sir[2];

                // 读取ARGB信息
                if (y == 0) {
                    // Computed during the first row only and reused for all later rows, since the
                    // clamped column does not depend on y. For width 20 and radius 8, x = 15 maps
                    // to column 19, not 24.
                    vmin[x] = Math.min(x + radiusPlus1, formatWidthMinusOne);
                }
                // 获取图片中像素的ARGB
                p = sourcePixels[vmin[x] + yw];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rsum_in_sum += sir[0];
                gsum_in_sum += sir[1];
                bsum_in_sum += sir[2];

                // Adding the in sum, which now includes the new pixel, raises every right-half
                // weight by one.
                red_sum += rsum_in_sum;
                green_sum += gsum_in_sum;
                blue_sum += bsum_in_sum;

                // The slot after the old centre becomes the new centre. Its pixel moves from the
                // right half to the left half, so it is added to out and removed from in.
                stackPointer = (stackPointer + 1) % div;
                sir = samplePixels[stackPointer];

                rsum_out_sum += sir[0];
                gsum_out_sum += sir[1];
                bsum_out_sum += sir[2];

                rsum_in_sum -= sir[0];
                gsum_in_sum -= sir[1];
                bsum_in_sum -= sir[2];

                yi++;
            }
            // yw moves to the first pixel of the next row; yi has already reached the same index.
            yw += formatWidth;
        }
        // Column pass: the same sliding window, run down each column over the row-pass results in
        // r, g and b.
        for (x = 0; x < formatWidth; x++) {
            rsum_in_sum = gsum_in_sum = bsum_in_sum = 0;
            rsum_out_sum = gsum_out_sum = bsum_out_sum = 0;
            red_sum = green_sum = blue_sum = 0;
            // yp is the row offset for window position i and starts radius rows above the top.
            // Math.max clamps those rows to row 0.
            yp = -radius * formatWidth;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = samplePixels[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = radiusPlus1 - Math.abs(i);

                red_sum += r[yi] * rbs;
                green_sum += g[yi] * rbs;
                blue_sum += b[yi] * rbs;

                if (i > 0) {
                    rsum_in_sum += sir[0];
                    gsum_in_sum += sir[1];
                    bsum_in_sum += sir[2];
                } else {
                    rsum_out_sum += sir[0];
                    gsum_out_sum += sir[1];
                    bsum_out_sum += sir[2];
                }

                // Once i reaches the last row index, yp stops advancing, so window positions below
                // the image reuse the last row.
                if (i < formatHeightMinusOne) {
                    yp += formatWidth;
                }
            }
            yi = x;
            stackPointer = radius;
            for (y = 0; y < formatHeight; y++) {
                // Preserve alpha channel: ( 0xff000000 & pix[yi] )
                sourcePixels[yi] = (0xff000000 & sourcePixels[yi])
                        | (dv[red_sum] << 16) | (dv[green_sum] << 8)
                        | dv[blue_sum];

                red_sum -= rsum_out_sum;
                green_sum -= gsum_out_sum;
                blue_sum -= bsum_out_sum;

                stackStart = stackPointer - radius + div;
                sir = samplePixels[stackStart % div];

                rsum_out_sum -= sir[0];
                gsum_out_sum -= sir[1];
                bsum_out_sum -= sir[2];

                // Row offsets are cached during the first column and reused for all others. With
                // width 100, height 50 and radius 8, y = 45 gives row 49 and offset 4900.
                if (x == 0) {
                    vmin[y] = Math.min(y + radiusPlus1, formatHeightMinusOne)
                            * formatWidth;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rsum_in_sum += sir[0];
                gsum_in_sum += sir[1];
                bsum_in_sum += sir[2];

                red_sum += rsum_in_sum;
                green_sum += gsum_in_sum;
                blue_sum += bsum_in_sum;

                stackPointer = (stackPointer + 1) % div;
                sir = samplePixels[stackPointer];

                rsum_out_sum += sir[0];
                gsum_out_sum += sir[1];
                bsum_out_sum += sir[2];

                rsum_in_sum -= sir[0];
                gsum_in_sum -= sir[1];
                bsum_in_sum -= sir[2];

                // Moves yi down one row within the same column.
                yi += formatWidth;
            }
        }

        // Writes all blurred pixels back at once; on the reuse path this changes the caller's
        // bitmap.
        bitmap.setPixels(sourcePixels, 0, formatWidth, 0, 0, formatWidth,
                formatHeight);

        return (bitmap);
    }

    /**
     * @param sentBitmap 图片Bitmap
     * @param zoomTime   压缩比,小于等于0时按10处理
     *                   本地图片模糊化
     * **/
    public static Bitmap toBlur(Bitmap sentBitmap, int zoomTime) {
        if (zoomTime <= 0)
            zoomTime = 10;
        // Scales by zoomTime without filtering, then blurs the scaled result in place with radius
        // 8.
        return doBlur(Bitmap.createScaledBitmap(sentBitmap,
                sentBitmap.getWidth() / zoomTime, sentBitmap.getHeight() / zoomTime, false),
                8,
                true);
    }
}
