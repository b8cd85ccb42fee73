/*
 * Encodes a bitmap as JPEG at quality 90 and returns the bytes as Base64 text on a single line,
 * with no line breaks inside the string.
 */
package cn.melbezo.pinche.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片编码
 */
public class ImageUtils {

    /**
     * 位图压成 JPEG（质量 90）后做 Base64（不换行），用于 uploadPicture 的 pictureData
     */
    public static String bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
