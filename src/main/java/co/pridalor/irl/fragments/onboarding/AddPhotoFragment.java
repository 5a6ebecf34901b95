/*
 * Onboarding step where the user adds a profile photo or skips it; every way forward goes through
 * the host activity's listener. The skip link goes straight to receiving nominations, and each
 * photo button opens the bottom sheet with only its own source enabled. uploadPhoto sends the file
 * as the "picture" field of a user update and passes the response to AddPhotoNominationsCallback.
 * That callback reads mListener from this fragment, which is why the field is package-visible.
 * mListener is assigned in fragmentOnAttach, so the click handlers check it for null.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.ChooseOrTakePhotoBottomSheetDialog;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class AddPhotoFragment extends BaseOnboardingFragment {
    /**
     * Package-private so AddPhotoNominationsCallback can read it; null until fragmentOnAttach
     * runs.
     */
    OnboardingFragmentsInteractionListeners mListener;

    public AddPhotoFragment() {
        // Required empty public constructor
    }


    public static AddPhotoFragment newInstance() {
        return new AddPhotoFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_photo, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        // The host must implement the listener interface; any other host fails at attach time with
        // a RuntimeException instead of failing on a later click.
        if (!(context instanceof OnboardingFragmentsInteractionListeners)) {
            throw new RuntimeException(context.toString() + " must implement OnboardingFragmentsInteractionListeners");
        }
        initializeStatusBarColor();
        mListener = (OnboardingFragmentsInteractionListeners) context;
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void initializeViews(View view) {
        View textViewSkipAddPhoto = view.findViewById(R.id.textViewSkip);
        textViewSkipAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.goToReceiveNominationsFragment();
                }
            }
        });

        View buttonChoosePhoto = view.findViewById(R.id.buttonChoosePhoto);
        buttonChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arguments are (allowTakePhoto, allowChoosePhoto), so this button opens the
                // sheet with only the choose option; swapping them would offer the wrong source.
                showBottomSheetDialog(false, true);
            }
        });

        View buttonTakePhoto = view.findViewById(R.id.buttonTakePhoto);
        buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the choose button: only the take-photo option is enabled.
                showBottomSheetDialog(true, false);
            }
        });
    }

    /**
     * Returns the dialog it shows so a caller can keep a reference; getActivity() must be
     * non-null, so call this only while the fragment is attached.
     */
    public ChooseOrTakePhotoBottomSheetDialog showBottomSheetDialog(boolean allowTakePhoto, boolean allowChoosePhoto) {
        //Show the bottom sheet dialog
        ChooseOrTakePhotoBottomSheetDialog bottomSheetDialog = ChooseOrTakePhotoBottomSheetDialog.getInstance(allowTakePhoto, allowChoosePhoto);
        bottomSheetDialog.show(getActivity().getSupportFragmentManager(), "Custom Bottom Sheet");
        return bottomSheetDialog;
    }

    /**
     * Sends the cropped photo as the profile picture; the callback then moves on to received
     * nominations.
     */
    public void uploadPhoto(File photo) {
        IrlApi api = new IrlApi(getActivity());
        api.showDefaultLoader("Uploading");
        RequestParams params = new RequestParams();
        try {
            // If the file cannot be opened, put throws, the stack trace is printed, and the update
            // below is still posted without a "picture" field.
            params.put("picture", photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The callback keeps this fragment so it can reach mListener for navigation and
        // getActivity() for toasts.
        api.postUserUpdate(new AddPhotoNominationsCallback(this), params);
    }
}
