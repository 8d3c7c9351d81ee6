/*
 * Converts between Bitmap, PNG bytes and Drawable, and decodes resources or byte arrays at reduced
 * size. The decodeImage methods first read only the image bounds. They then halve the size until
 * one more halving would go below the requested edge, and decode at that sample size.
 * Out-of-memory and other failures are logged and turned into a null result.
 */
package com.pelmelio.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by Android.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * An empty array returns null without decoding. A failed decode or an OutOfMemoryError also
     * yields null, while a null array throws NullPointerException.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            try {
                return BitmapFactory.decodeByteArray(b, 0, b.length);
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * With inJustDecodeBounds the first decode fills only outWidth and outHeight and allocates no
     * pixels.
     */
    public static Drawable decodeImage(Resources resources, int resId, int widthHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            BitmapFactory.decodeResource(resources, resId, options);
            int w = options.outWidth;
            int h = options.outHeight;
            int inSampleSize = 1;
            // A 1000x800 image with widthHeight 200 goes to 500x400 (sample 2), then 250x200
            // (sample 4), then stops because 125 < 200. Both sides of the result stay at least
            // widthHeight when the original's sides were.
            while (true) {
                if (w / 2 < widthHeight || h / 2 < widthHeight) {
                    break;
                }
                w /= 2;
                h /= 2;
                inSampleSize *= 2;
            }
            // A fresh Options object is used so inJustDecodeBounds is false and real pixels are
            // decoded; inPurgeable is not carried over.
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options2);
            return bitmapToDrawable(bitmap);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same two-pass sampling as the resource version, applied to an encoded byte array.
     */
    public static Drawable decodeImage(byte[] byteArray, int widthHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            int w = options.outWidth;
            int h = options.outHeight;
            int inSampleSize = 1;
            while (true) {
                if (w / 2 < widthHeight || h / 2 < widthHeight) {
                    break;
                }
                w /= 2;
                h /= 2;
                inSampleSize *= 2;
            }
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options2);
            return bitmapToDrawable(bitmap);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }

}
