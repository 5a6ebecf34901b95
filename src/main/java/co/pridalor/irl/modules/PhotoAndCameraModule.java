/*
 * Lets the user pick a profile photo from the gallery or take one with the camera, shows it on a
 * crop screen, then saves the confirmed image as a JPEG. The host activity must pass its
 * permission results and activity results to onRequestPermissionsResult and onActivityResult.
 * Those two methods chain the steps: a write-storage grant leads to a read-storage check, then
 * either the gallery picker or a camera check and capture, and then the crop screen. The bitmap
 * moves between steps through the static CropImageActivity.bitmap field, and currentPhotoPath
 * names the file the final step overwrites.
 */
package co.pridalor.irl.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import co.pridalor.irl.activities.CropImageActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.ImageHelper;
import co.pridalor.irl.models.realm.CurrentUser;

import java.io.IOException;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoAndCameraModule {

    /**
     * Permission request codes, compared in onRequestPermissionsResult; the two _GALLERY codes end
     * at the photo picker and the others end at the camera.
     */
    private final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 44;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    private final int PERMISSIONS_REQUEST_CAMERA = 4321;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY = 8;
    private final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_GALLERY = 9;
    /**
     * Each flag is set to true when its grant arrives in onRequestPermissionsResult.
     */
    boolean PERMISSIONS_GRANTED_WRITE_EXTERNAL_STORAGE;
    boolean PERMISSIONS_GRANTED_READ_EXTERNAL_STORAGE;
    /**
     * Set by createImageFile or the gallery branch, and read by galleryAddPic and by the camera
     * and confirm branches, which all assume it is non-null.
     */
    public String currentPhotoPath;
    /**
     * Codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int PICKED_PHOTO_REQUEST_CODE = 1;
    public static final int CONFIRMED_PHOTO_REQUEST_CODE = 2;
    public static final int TOOK_CAMERA_PHOTO_REQUEST_CODE = 3;
    private Activity mActivity;

    public PhotoAndCameraModule(Activity activity) {
        mActivity = activity;
    }

    /**
     * Besides real results from the host, handleReadStoragePermission and handleCameraPermission
     * call this with a made-up granted result and null permissions, so permissions must never be
     * read here. The codes are distinct, so at most one branch runs per call.
     */
    public void onRequestPermissionsResult(int requestCode,
                                            String permissions[], int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PERMISSIONS_GRANTED_WRITE_EXTERNAL_STORAGE = true;
                handleReadStoragePermission(mActivity, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_GALLERY);
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PERMISSIONS_GRANTED_READ_EXTERNAL_STORAGE = true;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

                mActivity.startActivityForResult(intent, PICKED_PHOTO_REQUEST_CODE);
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleCameraPermission(mActivity);
            }
        }

        // This branch checks the live camera permission through CurrentUser instead of
        // grantResults, so it also works for the made-up result.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            if (CurrentUser.hasGrantedCamera(mActivity)) {
                dispatchTakePictureIntent();
            }
        }

        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PERMISSIONS_GRANTED_WRITE_EXTERNAL_STORAGE = true;
                handleReadStoragePermission(mActivity, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Makes an empty file named like "JPEG_<yyyyMMdd_HHmmss>_<random digits>.jpg" and records its
     * path. Errors from createTempFile are swallowed, so on failure it returns null and leaves
     * currentPhotoPath as it was.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If this is null, File.createTempFile falls back to the default temporary directory.
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
            );
        } catch (Exception e) {
            // ignored
        }

        if (image != null) {
            currentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * Does nothing if no app handles image capture or the file can't be created. Otherwise the
     * camera writes into the file through a content URI, and the result returns with
     * TOOK_CAMERA_PHOTO_REQUEST_CODE.
     */
    public void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.toString();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(mActivity,
                        "com.example.android.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                mActivity.startActivityForResult(takePictureIntent, TOOK_CAMERA_PHOTO_REQUEST_CODE);
            }
        }
    }

    /**
     * Asks the media scanner to index currentPhotoPath so gallery apps list the photo; new File
     * throws NullPointerException if no path is recorded yet.
     */
    public void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Reads the file path behind a content URI from the DATA column, used for orientation
     * correction. Returns null when there is no cursor or no row, and throws if the column is
     * missing.
     */
    public String getRealPathFromURI(Uri contentUri, Activity activity) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) {
            return cursor.getString(column_index);
        }
        return null;
    }

    /**
     * If the permission is missing, it is requested and the answer reaches
     * onRequestPermissionsResult through the host. If it is already granted, that method is called
     * directly, so both routes continue the same way. request_code decides whether the picker or
     * the camera comes next.
     */
    public void handleReadStoragePermission(Activity activity, int request_code) {
        if (!CurrentUser.hasGrantedReadStorage(activity)){
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    request_code);
            return;
        }

        onRequestPermissionsResult(request_code, null, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Same pattern as handleReadStoragePermission, ending in dispatchTakePictureIntent.
     */
    public void handleCameraPermission(Activity activity) {
        if (!CurrentUser.hasGrantedCamera(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
            return;
        }

        onRequestPermissionsResult(PERMISSIONS_REQUEST_CAMERA, null, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Results that are not RESULT_OK are ignored at every stage.
     */
    public void onActivityResult(int requestCode, int result, Intent data) {
        if (requestCode == PICKED_PHOTO_REQUEST_CODE) {
            if (result == Activity.RESULT_OK) {
                try {
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), selectedImage);

                    // For picked photos an empty cache file becomes currentPhotoPath, so the
                    // cropped image is saved there and the picked original is left alone.
                    File tempFile = File.createTempFile("IRL_Profile_Picture", null, mActivity.getCacheDir());
                    FileOutputStream out = new FileOutputStream(tempFile);
                    out.close();
                    currentPhotoPath = tempFile.getPath();

                    // The orientation is corrected using the file path behind the picked URI
                    // before the bitmap is handed to the crop screen.
                    CropImageActivity.bitmap = ImageHelper.modifyOrientation(bitmap, getRealPathFromURI(selectedImage, mActivity));
                    Intent i = new Intent(mActivity, CropImageActivity.class);
                    mActivity.startActivityForResult(i, CONFIRMED_PHOTO_REQUEST_CODE);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        } else if (requestCode == TOOK_CAMERA_PHOTO_REQUEST_CODE) {
            if (result == Activity.RESULT_OK) {
                try {
                    galleryAddPic();
                    Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath);
                    File tempFile = new File(currentPhotoPath);
                    // Opening the stream truncates the captured file to zero bytes, so decodeFile
                    // must run first or the bitmap would be null.
                    FileOutputStream out = new FileOutputStream(tempFile);
                    out.close();

                    CropImageActivity.bitmap = bitmap;
                    Intent i = new Intent(mActivity, CropImageActivity.class);
                    mActivity.startActivityForResult(i, CONFIRMED_PHOTO_REQUEST_CODE);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        } else if (requestCode == CONFIRMED_PHOTO_REQUEST_CODE) {
            if (result == Activity.RESULT_OK) {
                try {
                    Bitmap bitmap = CropImageActivity.bitmap;

                    FileOutputStream stream = null;
                    try {
                        File tempFile = new File(currentPhotoPath);
                        stream = new FileOutputStream(tempFile);
                        // Writes at quality 100 first, then measures the file. Example: 3,145,728
                        // bytes is 3072 KB, which is over 2000, so the file is rewritten at
                        // quality 70.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        long filesize = tempFile.length();
                        // The division floors: 2,048,000 bytes gives exactly 2000 KB and is kept,
                        // while 2,049,024 bytes gives 2001 KB and is recompressed.
                        int fileSizeInKB = Integer.parseInt(String.valueOf(filesize/1024));

                        // Recompress at lower quality when the file exceeds about 2 MB
                        if (fileSizeInKB > 2000) {
                            stream.close();
                            // A fresh stream truncates the file, so the quality-70 output replaces
                            // the first write instead of being appended to it.
                            stream = new FileOutputStream(tempFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try{
                            if (stream != null){
                                stream.close();
                            }
                        }catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    return;
                } catch (OutOfMemoryError ex) {
                    Helper.toast(mActivity, "Sorry, this image is too large", Toast.LENGTH_LONG);
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        }
    }

}
