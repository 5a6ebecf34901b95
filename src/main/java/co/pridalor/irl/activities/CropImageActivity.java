/*
 * Shows the bitmap that the caller left in the static field inside a crop view. Choosing replaces
 * that field with the cropped result and returns RESULT_OK. Rotating replaces it with a copy
 * turned 90 degrees. Cancel goes back without a result, but any rotations already made stay in the
 * field.
 */
package co.pridalor.irl.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.view_objects.imagecrop.util.BitmapLoadUtils;
import co.pridalor.irl.view_objects.imagecrop.view.ImageCropView;

public class CropImageActivity extends BaseActivity {

    /**
     * Static hand-off that holds both the input image and, after Choose, the cropped output.
     */
    public static Bitmap bitmap;

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crop_image);

        initializeViews();

    }

    @Override
    public void activityOnResume() {

    }

    @Override
    public void initializeViews() {
        final ImageCropView cropView = (ImageCropView) findViewById(R.id.CropViewCropImage);
        cropView.setImageBitmap(bitmap);

        findViewById(R.id.baseTextViewCropImageCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No result is set, so the caller receives RESULT_CANCELED.
                CropImageActivity.super.onBackPressed();
            }
        });


        findViewById(R.id.baseTextViewCropImageChoose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                bitmap = cropView.getCroppedImage();
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.imageButtonRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap turns the current bitmap another 90 degrees and reloads it, so a later
                // crop applies to the rotated image.
                bitmap = BitmapLoadUtils.rotate(bitmap, 90);
                cropView.setImageBitmap(bitmap);
            }
        });
    }
}
