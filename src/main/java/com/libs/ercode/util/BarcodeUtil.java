/*
 * Turns a text into a QR code bitmap. ZXing encodes the text into a 500 by 500 bit matrix, and
 * each set bit becomes an opaque black pixel.
 */
package com.libs.ercode.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class BarcodeUtil {

    /**
     * 生成二维码 Bitmap
     *
     * @param text 链接内容。
     */
    public static Bitmap createQRCodeBitmap(Context context, String text) {
        // Level H gives the highest error recovery. UTF-8 keeps non-ASCII text decodable.
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
        // 容错等级 L、M、Q、H，其中 L 为最低, H 为最高
        qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // 二维码的编码，设置编码后中文不会乱码。{UTF-8、GBK、GB2313}
        qrParam.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        Bitmap bitmap = null;
        try {
            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 500, 500, qrParam);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // 像素数组
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row. With width 500, the module at x=3, y=2
                        // goes to index 2*500+3 = 1003, which is the layout setPixels expects when
                        // its stride is width.
                        pixels[y * width + x] = 0xff000000; // 设置二维码为黑色
                    } else {
                        // Light modules are fully transparent, so the dialog background shows
                        // through them.
                        pixels[y * width + x] = 0x00000000;
                    }
                }
            }
            // ARGB_8888 keeps the alpha channel, which the transparent light modules need.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The whole pixel array is copied in one call, starting at offset 0 with a row stride
            // of width.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            // On encoding failure null is returned, and setImageBitmap(null) leaves the view
            // empty.
            e.printStackTrace();
        }
        return bitmap;
    }
}
