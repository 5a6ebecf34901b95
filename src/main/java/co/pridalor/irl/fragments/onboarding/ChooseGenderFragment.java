/*
 * Lets the user pick one of three gender pills, keeps the choice as a one-letter code and sends it
 * to the server when Next is tapped. initializeViews wires everything through
 * mSetOnClickListeners. Each pill tap clears all pills with mResetAllButtons, maps the pill's
 * label to a code with mSetGenderChar, then asks the listener to highlight that pill and enable
 * Next. Outside OnboardingActivity the stored gender is preselected the same way. Next and Skip
 * both end the step through the listener's onEndChooseGender, and mListener must already be set by
 * fragmentOnAttach when the views are initialized.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.OnboardingActivity;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.ChangeProfileInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseTextView;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChooseGenderFragment extends BaseOnboardingFragment {
    private ChangeProfileInteractionListeners mListener;

    /**
     * One-letter code sent as the gender parameter: "m", "f" or "o". It stays null until a pill is
     * picked or preselected, and it keeps its last value if a label matches none of the three
     * strings.
     */
    private CharSequence mChosenGender;

    public static ChooseGenderFragment newInstance() {
        return new ChooseGenderFragment();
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

        return inflater.inflate(R.layout.fragment_choose_gender, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        // Attaching to a host that does not implement ChangeProfileInteractionListeners fails at
        // once with a RuntimeException, so every later mListener call can rely on a listener of
        // that type.
        if (context instanceof ChangeProfileInteractionListeners) {
            initializeStatusBarColor();
            mListener = (ChangeProfileInteractionListeners) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement ChangeProfileInteractionListeners");
        }
    }

    @Override
    public void fragmentOnResume() { }

    @Override
    public void initializeViews(View rootView) {
        mSetOnClickListeners(rootView);
    }

    /**
     * rootView is final so the anonymous listeners below can reach it and reset all three pills on
     * each tap.
     */
    private void mSetOnClickListeners(final View rootView) {
        mListener.setBackButton(rootView.findViewById(R.id.imageViewBackButton));

        // Read once here, before the switch below uses the stored gender.
        final CurrentUser currentUser = CurrentUser.get();

        final View nextButton = rootView.findViewById(R.id.buttonNext);

        // One listener is shared by all three pills, and it relies on each pill being a
        // ConstraintLayout whose first child is the TextView holding its label. For example,
        // tapping the pill labelled with R.string.girl resets all pills, sets mChosenGender to
        // "f", highlights that pill and enables Next.
        View.OnClickListener genderButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mResetAllButtons(rootView);
                    mSetGenderChar(((TextView) ((ConstraintLayout) v).getChildAt(0)).getText());
                    mListener.roundedWhitePillButtonSelected((ConstraintLayout) v);
                    mListener.buttonEnabled((BaseButton) nextButton);
                }
            }
        };

        // Next starts disabled and is enabled only by a pill tap or a preselection. getView() is
        // used here instead of rootView, so the fragment's view must already be set when this
        // runs, or the call throws NullPointerException.
        mListener.buttonDisabled((BaseButton) getView().findViewById(R.id.buttonNext));

        rootView.findViewById(R.id.constraintLayoutBoy).setOnClickListener(genderButtonListener);

        rootView.findViewById(R.id.constraintLayoutGirl).setOnClickListener(genderButtonListener);

        rootView.findViewById(R.id.constraintLayoutNonBinary)
            .setOnClickListener(genderButtonListener);

        // Outside OnboardingActivity, the stored gender is preselected. Codes other than "m", "f"
        // and "o", or no stored gender, leave all pills unselected and Next disabled.
        if (!(getActivity() instanceof OnboardingActivity)) {
            // A null gender becomes the empty string because switching on a null String throws
            // NullPointerException, so that case lands in default.
            switch (currentUser.realmGet$gender() != null ? currentUser.realmGet$gender() : "") {
                case "m":
                    mResetAllButtons(rootView);
                    mSetGenderChar(((TextView)
                        ((ConstraintLayout)
                            rootView.findViewById(R.id.constraintLayoutBoy)).getChildAt(0))
                        .getText());
                    mListener.roundedWhitePillButtonSelected((ConstraintLayout)
                        rootView.findViewById(R.id.constraintLayoutBoy));
                    mListener.buttonEnabled((BaseButton) nextButton);
                    break;
                case "f":
                    mResetAllButtons(rootView);
                    mSetGenderChar(((TextView)
                        ((ConstraintLayout) rootView.findViewById(R.id.constraintLayoutGirl))
                            .getChildAt(0))
                        .getText());
                    mListener.roundedWhitePillButtonSelected((ConstraintLayout)
                        rootView.findViewById(R.id.constraintLayoutGirl));
                    mListener.buttonEnabled((BaseButton) nextButton);
                    break;
                case "o":
                    mResetAllButtons(rootView);
                    mSetGenderChar(((TextView)
                        ((ConstraintLayout) rootView.findViewById(R.id.constraintLayoutNonBinary))
                            .getChildAt(0))
                        .getText());
                    mListener.roundedWhitePillButtonSelected((ConstraintLayout)
                        rootView.findViewById(R.id.constraintLayoutNonBinary));
                    mListener.buttonEnabled((BaseButton) nextButton);
                    break;
                default:
                    mResetAllButtons(rootView);
                    break;
            }
        }

        // Sends the chosen code as the gender parameter, and on success stores the server's
        // response through CurrentUser.update. onEndChooseGender is called right after the request
        // is started, so moving on does not wait for the response, and onError does nothing.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IrlApi irlApi = new IrlApi(ChooseGenderFragment.this.getActivity());
                RequestParams parameters = new RequestParams();
                parameters.put("gender", mChosenGender);
                irlApi.postUserUpdate(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        CurrentUser.update(response);
                    }

                    @Override
                    public void onError(String response) {

                    }
                }, parameters);

                if (mListener != null) {
                    mListener.onEndChooseGender();
                }
            }
        });

        // Skip ends the step the same way as Next but sends no request.
        rootView.findViewById(R.id.textViewSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEndChooseGender();
                }
            }
        });

        mListener.skipOption((BaseTextView) rootView.findViewById(R.id.textViewSkip));
        mListener.buttonPosition((BaseButton) rootView.findViewById(R.id.buttonNext),
            (ConstraintLayout) rootView.findViewById(R.id.constraintLayoutChooseYourGender),
            24);
    }

    /**
     * Returns all three pills to their unselected look: full opacity, their own icon, and
     * clickable again. Every selection calls this first, so only one pill ends up highlighted.
     */
    private void mResetAllButtons(View rootView) {
        mResetButton((ConstraintLayout) rootView.findViewById(R.id.constraintLayoutBoy),
            R.mipmap.ic_boy_ob);

        mResetButton((ConstraintLayout) rootView.findViewById(R.id.constraintLayoutGirl),
            R.mipmap.ic_girl_ob);

        mResetButton((ConstraintLayout) rootView.findViewById(R.id.constraintLayoutNonBinary),
            R.mipmap.ic_non_binary_ob);
    }

    /**
     * Expects the icon to be the layout's second child (index 1), next to the label at index 0
     * that mSetGenderChar reads.
     */
    private void mResetButton(ConstraintLayout currentConstraintLayout, int drawableResourceID) {
        currentConstraintLayout.setAlpha(1);
        currentConstraintLayout.getChildAt(1).setBackgroundResource(drawableResourceID);
        currentConstraintLayout.setClickable(true);
    }

    /**
     * Maps a pill label back to a code by comparing it with the localized strings. A pill's text
     * must equal R.string.boy, girl or non_binary exactly; any other text leaves mChosenGender
     * unchanged.
     */
    private void mSetGenderChar(CharSequence charSequence) {
        if (charSequence.equals(getString(R.string.boy))) {
            mChosenGender = "m";
        } else if (charSequence.equals(getString(R.string.girl))) {
            mChosenGender = "f";
        } else if (charSequence.equals(getString(R.string.non_binary))) {
            mChosenGender = "o";
        }
    }
}
