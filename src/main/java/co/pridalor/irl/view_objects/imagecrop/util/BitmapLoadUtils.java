package co.pridalor.irl.view_objects.imagecrop.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapLoadUtils {

    /**
     * A copy of the bitmap turned clockwise by degrees.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
