/*
 * A bottom sheet that offers taking a photo with the camera or choosing one from the photo
 * library. Tapping either row, or a flag passed to getInstance, runs a block that checks for
 * write-storage permission with a request code naming the choice: 1234 for the camera and 8 for
 * the library. The host activity's onRequestPermissionsResult receives that code, either from the
 * system after a prompt or by a direct call when permission is already held. Flagged instances run
 * their choice on the first onResume and dismiss themselves.
 */
package co.pridalor.irl.view_objects;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.CurrentUser;

public class ChooseOrTakePhotoBottomSheetDialog extends BottomSheetDialogFragment {

    private final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 44;
    private final int PERMISSIONS_REQUEST_CAMERA = 4321;
    private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234,
    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY = 8,
    LIBRARY_REQUEST = 1;
    private CodeBlock mGoToCameraBlock,
    mGoToLibraryBlock;
    private boolean mGoToCamera = false,
    mGoToLibrary = false;

    /**
     * Fragments need a public no-argument constructor for re-creation. The flags set in
     * getInstance are not kept in an arguments Bundle, so a re-created sheet has both set to
     * false.
     */
    public ChooseOrTakePhotoBottomSheetDialog(){}

    public static ChooseOrTakePhotoBottomSheetDialog getInstance(boolean goToCamera, boolean goToLibrary) {
        ChooseOrTakePhotoBottomSheetDialog sheetDialog = new ChooseOrTakePhotoBottomSheetDialog();
        sheetDialog.mGoToCamera = goToCamera;
        sheetDialog.mGoToLibrary = goToLibrary;
        return sheetDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The blocks are created here because onCreateView runs before onResume, which relies on
        // them being set. The host activity must be a BaseActivity, or the cast throws.
        mGoToCameraBlock = new CodeBlock() {
            @Override
            public void run(Object object) {
                handleWriteStoragePermission((BaseActivity) getActivity(),PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        };

        mGoToLibraryBlock = new CodeBlock() {
            @Override
            public void run(Object object) {
                handleWriteStoragePermission((BaseActivity) getActivity(),PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY);
            }
        };

        View view = inflater.inflate(R.layout.component_profile_settings_bottom_sheet,container,false);

        RelativeLayout relativeLayoutCamera = (RelativeLayout)view.findViewById(R.id.RelativeLayoutBottomBarCamera);
        relativeLayoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is ignored by both blocks. The sheet closes right after the
                // permission request is started.
                mGoToCameraBlock.run("");
                dismiss();
            }
        });

        RelativeLayout relativeLayoutLibrary = (RelativeLayout)view.findViewById(R.id.relativeLayoutBottomBarPhotoLibrary);
        relativeLayoutLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoToLibraryBlock.run("");
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera wins when both flags are set. Example: getInstance(false, true) runs the
        // library block on the first resume and then dismisses. Clearing the flags first stops a
        // later resume from repeating the action.
        if(mGoToCamera || mGoToLibrary) {
            if(mGoToCamera)
                mGoToCameraBlock.run("");
            else
                mGoToLibraryBlock.run("");

            mGoToCamera = false;
            mGoToLibrary = false;
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void handleWriteStoragePermission(BaseActivity activity, int requestCode) {
        // When permission is already granted, the activity's callback is invoked directly with a
        // null permissions array and a single GRANTED result. Its handler must therefore work with
        // a null permissions argument.
        if(!CurrentUser.hasGrantedWriteStorage(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        } else {
            activity.onRequestPermissionsResult(requestCode,null,new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
