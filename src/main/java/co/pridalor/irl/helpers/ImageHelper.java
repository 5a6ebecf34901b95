/*
 * Corrects a bitmap for its file's EXIF orientation, and saves a picture from a URL to the device
 * gallery. The two methods are independent. savePictureFromURL checks the write permission first.
 * It then downloads, decodes and inserts the picture on a new thread, and reports the outcome with
 * a toast posted back to the main thread.
 */
package co.pridalor.irl.helpers;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.CurrentUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Bitmap orientation and saving pictures to the gallery.
 */
public class ImageHelper {

    /**
     * Request code sent with the storage request. After the request, the save is not retried, so
     * the caller must call again once permission is granted.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 14;

    /**
     * The bitmap turned and mirrored as the EXIF orientation of the file at path says.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) throws IOException {
        // A file without the tag reads as ORIENTATION_NORMAL and falls through to the default
        // case.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.preScale(-1, 1); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.preScale(1, -1); break;
            // preScale applies before the rotation, so each point is mirrored first and then
            // turned 90 degrees.
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.postRotate(90); matrix.preScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.postRotate(270); matrix.preScale(-1, 1); break;
            // Normal and unknown values return the same bitmap object, with no copy made.
            default: return bitmap;
        }
        // For 90 or 270 degrees the new bitmap's width and height are swapped, so 400x300 gives
        // 300x400. Passing true filters the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Downloads the picture off the main thread and adds it to the gallery, then toasts the
     * result. Without write-storage permission it only asks for it.
     */
    public static void savePictureFromURL(final Activity activity, final String url) {
        if (!CurrentUser.hasGrantedWriteStorage(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            return;
        }
        Helper.backgroundThread(new CodeBlock() {
            @Override
            public void run(Object object) {
                String savedUri = null;
                // try-with-resources closes the stream. An undecodable body gives a null bitmap,
                // so nothing is inserted.
                try (InputStream input = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (bitmap != null) {
                        savedUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "IRL Image", null);
                    }
                } catch (IOException e) {
                    Helper.log(e.toString());
                }
                // insertImage returns null when the insert fails, so a failed insert and a failed
                // download show the same message.
                final String message = savedUri != null ? "Image saved" : "Could not save image";
                // The toast is posted to the main thread because this block runs on a background
                // thread.
                Helper.mainThread(new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        Helper.toast(activity, message, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
}
