package it.htg.htghub.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtils {

    /**
     * Decodes the image file at path, subsampled by the largest power of two that keeps it at
     * least destWidth x destHeight. Returns null when the file cannot be decoded.
     */
    public static Bitmap getScaledBitmap(String path, int destWidth, int destHeight) {
        // First pass reads only the size of the image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= destWidth && halfHeight / inSampleSize >= destHeight) {
            inSampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
