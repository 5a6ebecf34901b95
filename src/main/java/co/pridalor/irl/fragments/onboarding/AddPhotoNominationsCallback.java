/*
 * Handles the photo-upload response: on success it writes the returned JSON into CurrentUser and
 * then advances through the fragment's listener; any exception from that step, or a request error,
 * is shown as a long toast on the fragment's activity.
 */
package co.pridalor.irl.fragments.onboarding;

import android.widget.Toast;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.CurrentUser;

import org.json.JSONObject;

/**
 * Response handler that stores the returned user and moves onboarding on to receiving nominations
 * once the request succeeds.
 */
class AddPhotoNominationsCallback implements AsyncHttpInterface {
    /**
     * Used for both mListener and getActivity(), so navigation and toasts reach the screen only
     * while it is attached.
     */
    final AddPhotoFragment fragment;

    AddPhotoNominationsCallback(AddPhotoFragment f) {
        this.fragment = f;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        // If CurrentUser.update throws, navigation is skipped and the exception text is toasted
        // instead.
        try {
            CurrentUser.update(jsonObject);
            if (fragment.mListener != null) {
                fragment.mListener.goToReceiveNominationsFragment();
            }
        } catch (Exception e) {
            Helper.toast(fragment.getActivity(), e.toString(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onError(String errorMessage) {
        Helper.toast(fragment.getActivity(), errorMessage, Toast.LENGTH_LONG);
    }
}
