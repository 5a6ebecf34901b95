/*
 * Collects first name, last name and username during signup and sends them, with device and app
 * version, to IrlApi. A TextWatcher on each field stores its latest non-empty text in a field of
 * this fragment and enables the Next button once all three are filled. On a successful signup
 * reply CurrentUser is updated and the host opens the add-photo screen.
 */
package co.pridalor.irl.fragments.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import co.pridalor.irl.R;
import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * This Fragment allows the user to enter their information for sign up.
 */
public class SignupFragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;
    /**
     * Each field holds the latest non-empty text of its input. Empty text is never stored, so
     * clearing an input keeps the previous value.
     */
    private CharSequence firstName, lastName, username;

    /**
     * Initialize the fragment with default arguments.
     * @return the new instance of SignupFragment.
     */
    public static SignupFragment newInstance() {
        return new SignupFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void fragmentOnCreate() {}

    @Override
    public void fragmentOnAttach(Object context) {
        if (!(context instanceof OnboardingFragmentsInteractionListeners)) {
            throw new RuntimeException(context.toString() + " must " +
                    "implement OnboardingFragmentsInteractionListeners");
        }
        super.initializeStatusBarColor();
        mListener = (OnboardingFragmentsInteractionListeners) context;
    }

    @Override
    public void fragmentOnResume() {}

    @Override
    public void initializeViews(final View view) {
        // Captured once so the click handler can read the app version number from the activity.
        final Context context = getActivity();
        mSetTextViewListeners(view);
        view.findViewById(R.id.buttonNext).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IrlApi api = new IrlApi(getActivity());
                        api.showDefaultLoader("Loading");
                        RequestParams params = new RequestParams();
                        // These are the values captured by the text watchers, and a field the user
                        // never typed into is still null here.
                        params.put("first", (Object) firstName);
                        params.put("last", (Object) lastName);
                        params.put("username", (Object) username);
                        params.add("device", "android");
                        params.add("version", BaseApplication.getAppVersionNumber(context));
                        api.postUserSignup(new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // The reply is written into CurrentUser before moving on; an error
                                // reply leaves the user on this screen with no further action.
                                CurrentUser.update(data);
                                if (mListener != null) {
                                    mListener.goToAddPhotoFragment();
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }
                        }, params);
                    }
                });
    }

    private void mSetTextViewListeners(final View rootView) {
        EditText nameTextView = (EditText) rootView.findViewById(R.id.editTextFirstName);
        mSetTextListener(nameTextView, rootView);
        EditText lastNameTextView = (EditText) rootView.findViewById(R.id.editTextLastName);
        mSetTextListener(lastNameTextView, rootView);
        EditText usernameTextView = (EditText) rootView.findViewById(R.id.editTextUsername);
        mSetTextListener(usernameTextView, rootView);
        usernameTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
                    // Focusing the username field scrolls the form to a fixed vertical offset of
                    // 750 pixels.
                    scrollView.smoothScrollTo(0, 750);
                }
            }
        });
    }

    private void mSetTextListener(final EditText editTextView, final View rootView) {
        editTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Fields are told apart by comparing their hint with string resources, so an input
                // whose hint matches none of the three is never recorded.
                if (editTextView.getHint().equals(getString(R.string.first_name))
                        && text.length() > 0) {
                    firstName = text;
                }
                else if (editTextView.getHint().equals(getString(R.string.last_name))
                        && text.length() > 0) {
                    lastName = text;
                }
                else if (editTextView.getHint().equals(getString(R.string.username))
                        && text.length() > 0) {
                    username = text;
                }
                // Once all three fields are set, the button is enabled and nothing here disables
                // it again. For example, typing "A", "B" and "c" enables it on the third field,
                // and then deleting "c" still leaves username as "c" and the button enabled.
                if (!Helper.isEmpty(firstName) && !Helper.isEmpty(lastName)
                        && !Helper.isEmpty(username)) {
                    if (mListener != null) {
                        mListener.setButtonEnabled((BaseButton) rootView.findViewById(R.id.buttonNext));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }
}
