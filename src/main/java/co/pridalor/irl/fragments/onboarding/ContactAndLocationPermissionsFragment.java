/*
 * Offers contacts and location permission pills, highlights the ones already granted, and moves
 * the user on once both are granted. newInstance fixes whether this is the first or the second
 * prompt, and initializeViews branches on that flag. The second prompt shows reason texts, may
 * offer a Skip that leads to the SMS disclaimer, and goes straight to the main activity when both
 * permissions are held. The first prompt offers Skip only when OnboardingActivity.showSkipFirst is
 * set. In that case the same age-based next step runs either on Skip or automatically once both
 * permissions are granted.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.OnboardingActivity;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;

public class ContactAndLocationPermissionsFragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Set only by newInstance; false means the first prompt.
     */
    private boolean isSecondPrompt;

    public static ContactAndLocationPermissionsFragment newInstance(boolean isSecondPrompt) {
        ContactAndLocationPermissionsFragment contactAndLocationPermissionsFragment =
            new ContactAndLocationPermissionsFragment();
        contactAndLocationPermissionsFragment.isSecondPrompt = isSecondPrompt;
        return contactAndLocationPermissionsFragment;
    }

    @Override
    public void fragmentOnCreate() { }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_contact_and_location_permissions,
            container,
            false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        if (context instanceof OnboardingFragmentsInteractionListeners) {
            initializeStatusBarColor();
            mListener = (OnboardingFragmentsInteractionListeners) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement OnboardingFragmentsInteractionListeners");
        }
    }

    @Override
    public void fragmentOnResume() { }

    @Override
    public void initializeViews(View rootView) {
        rootView.findViewById(R.id.contactPermissionsConstraintLayout)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a pill only asks the listener to handle that permission. The
                    // highlights below are set from the grant state at the time the views are
                    // built.
                    if (mListener != null) {
                        mListener.handleContactPermission();
                    }
                }
            });

        rootView.findViewById(R.id.locationPermissionsConstraintLayout)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.handleLocationPermission();
                    }
                }
            });

        // Each pill is marked selected on its own when its permission is already granted, and
        // neither is ever unselected here.
        if (CurrentUser.hasGrantedContacts(getActivity())) {
            mListener
                .setRoundedWhitePillButtonSelected((ConstraintLayout)
                    rootView.findViewById(R.id.contactPermissionsConstraintLayout));
        }

        if (CurrentUser.hasGrantedLocation(getActivity())) {
            mListener
                .setRoundedWhitePillButtonSelected((ConstraintLayout)
                    rootView.findViewById(R.id.locationPermissionsConstraintLayout));
        }

        View skipTextView = rootView.findViewById(R.id.textViewSkip);

        if (isSecondPrompt) {
            rootView.findViewById(R.id.textViewContactsReason).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.textViewLocationReason).setVisibility(View.VISIBLE);

            // On the second prompt, Skip appears only when OnboardingActivity.showSkipLast is set,
            // and it opens the SMS disclaimer.
            if (OnboardingActivity.showSkipLast) {
                skipTextView.setVisibility(View.VISIBLE);
                skipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.goToDisclaimerFragment(DisclaimerFragment.SMS);
                    }
                });
            } else {
                skipTextView.setVisibility(View.GONE);
            }

            // With both permissions already held, the second prompt leaves at once for the main
            // activity and passes false.
            if (CurrentUser.hasGrantedContacts(getActivity())
                && CurrentUser.hasGrantedLocation(getActivity())) {
                mListener.goToMainActivity(false);
            }

        } else {
            if (OnboardingActivity.showSkipFirst) {
                // The step after the first prompt depends on the age computed from the stored
                // birthdate. Users aged 25 or older go to gender choice, and younger users go to
                // the cannot-find-school screen with true; for example, age 24 goes to the school
                // screen and age 25 to the gender screen. The argument given to run is ignored.
                final CodeBlock skipButtonAction = new CodeBlock() {
                    @Override
                    public void run(Object object) {
                        if (DateHelper.getAge(CurrentUser.get().realmGet$birthdate()) >= 25) {
                            mListener.goToChooseGenderFragment();
                        } else {
                            mListener.goToCantFindSchoolFragment(true);
                        }
                    }
                };

                skipTextView.setVisibility(View.VISIBLE);
                skipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipButtonAction.run("");
                    }
                });

                // With both permissions granted, the first prompt advances by itself, but only
                // inside this branch, so when showSkipFirst is unset it stays on screen.
                if (CurrentUser.hasGrantedContacts(getActivity())
                    && CurrentUser.hasGrantedLocation(getActivity())) {
                    skipButtonAction.run("");
                }
            } else {
                skipTextView.setVisibility(View.GONE);
            }
        }
    }
}
