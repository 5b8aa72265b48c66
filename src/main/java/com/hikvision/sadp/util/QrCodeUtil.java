/*
 * Builds the device QR payload and renders any text as a QR code bitmap with ZXing.
 * getQrCodeString joins a fixed host string with the serial number, verification code and device
 * type from InfoSystemApi, one per line. createQrBitmap encodes the text into a module matrix and
 * paints it pixel by pixel into an ARGB_8888 bitmap.
 */
package com.hikvision.sadp.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hikvision.dmb.system.InfoSystemApi;

import java.util.Hashtable;

public class QrCodeUtil {

    private static final String YS = "www.ys7.com";

    /**
     * Charset names for the characterSet argument of createQrBitmap; UTF8 gives "UTF-8".
     */
    public enum CHARACTER_SET {
        UTF8("UTF-8");

        private String characterSet;

        private CHARACTER_SET(String characterSet) {
            this.characterSet = characterSet;
        }

        public String getCharacterSet() {
            return characterSet;
        }
    }

    public static String getQrCodeString() {
        return YS + "\n" + InfoSystemApi.getSerialNumber() + "\n"
                + InfoSystemApi.getVerificationCode() + "\n" + InfoSystemApi.getDeviceType();
    }

    public static Bitmap createQrBitmap(String content, String characterSet, int widthPixels,
            int heightPixels, String errorCorrectionLevel, String margin, int color_black,
            int color_white) {

        Bitmap bitmap = null;
        // Null or empty content returns null without encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Only non-empty options become hints, so ZXing uses its own defaults for the rest.
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();

        if (!TextUtils.isEmpty(characterSet)) {
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }

        if (!TextUtils.isEmpty(errorCorrectionLevel)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        }

        if (!TextUtils.isEmpty(margin)) {
            hints.put(EncodeHintType.MARGIN, margin);
        }

        try {

            QRCodeWriter writer = new QRCodeWriter();
            
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPixels,
                    heightPixels, hints);
            // Pixels are stored row by row: with width 200, the module at x 3, y 2 lands at index
            // 2 × 200 + 3 = 403.
            int[] pixels = new int[widthPixels * heightPixels];

            for (int y = 0; y < heightPixels; y++) {
                for (int x = 0; x < widthPixels; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPixels + x] = color_black;
                    } else {
                        pixels[y * widthPixels + x] = color_white;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, widthPixels, 0, 0, widthPixels, heightPixels);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
