/*
 * Phone-number entry step. While the user types, the number is validated with libphonenumber
 * against the listener's country code; once it is valid, the text is rewritten in local format and
 * Next is enabled. Next formats the number again, posts it to user auth, and passes the server's
 * "action" value together with that formatted number to the verify step. The country code label is
 * refreshed in onResume from the static countryCode, so a change made while the country picker was
 * shown appears on return.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.PhoneHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthFragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;
    /**
     * Static, so every instance shares it and it keeps its value across fragment recreation;
     * starts as "+1".
     */
    public static String countryCode = "+1";
    /**
     * Re-entrancy guard for the text watcher: setText inside afterTextChanged fires the watcher
     * again, and this flag makes the nested call skip reformatting.
     */
    private boolean phoneTextIsChanging = false;

    public AuthFragment() {
        // Required empty public constructor
    }

    public static AuthFragment newInstance() {
        return new AuthFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only touches the view while attached, so the label shows the current countryCode after
        // returning from another screen.
        if (isAdded()) {
            TextView textViewCountryCode = getView().findViewById(R.id.textViewCountryCode);
            textViewCountryCode.setText(countryCode);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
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
        EditText editTextPhone = view.findViewById(R.id.editTextPhone);
        View buttonNext = view.findViewById(R.id.buttonNext);
        mSetOnClickListeners(buttonNext, editTextPhone);
        mSetPhoneListener(editTextPhone, buttonNext);
        // This looks views up through getActivity(), so it depends on this fragment's layout
        // already being in the activity's hierarchy.
        mSetCountrySelection();
        editTextPhone.requestFocus();
        // The field is focused first so the implicit soft-keyboard request has a target.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextPhone, InputMethodManager.SHOW_IMPLICIT);
        // Uses getView() rather than the view parameter, so getView() must already return the
        // inflated layout when initializeViews runs.
        TextView textViewCountryCode = getView().findViewById(R.id.textViewCountryCode);
        textViewCountryCode.setText(countryCode);
        TextView baseTextViewDisclaimer = getView().findViewById(R.id.baseTextViewDisclaimer);
        baseTextViewDisclaimer.setText(mListener.getPhoneNumberAgreementCopy());
        // The disclaimer text and the lists of bolded and hyperlinked copies and their links all
        // come from the listener, so the host decides the agreement wording.
        Helper.boldAndItalisizeTheStringsInTextView((BaseActivity) getActivity(), baseTextViewDisclaimer, mListener.getPhoneNumberAgreementBoldedCopies(), true, mListener.getPhoneNumberAgreementHyperlinkedCopies(), mListener.getPhoneNumberAgreementHyperlinkedLinks(), false);
    }

    private void mSetOnClickListeners(View buttonNext, final EditText editTextPhone) {
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // Formatted once before the request; the same string is both sent to the
                    // server and forwarded to the verify step, so the two always match.
                    final String formattedPhone = PhoneHelper.formatPhone(editTextPhone.getText().toString(), mListener.getCountryCode());
                    IrlApi api = new IrlApi(getActivity());
                    api.showDefaultLoader("Loading");
                    api.postUserAuth(
                            new AsyncHttpInterface() {
                                @Override
                                public void onSuccess(JSONObject json) {
                                    // Stays empty if the key is missing, because getString throws
                                    // and the exception is only printed; the empty value then goes
                                    // to the error path below.
                                    String action = "";
                                    try {
                                        action = json.getString("action");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (action.equals("")) {
                                        // Calls this callback's own onError, so a missing action
                                        // and a request failure show the same kind of long toast.
                                        onError("Something went wrong");
                                    } else {
                                        mListener.goToVerifyFragment(action, formattedPhone);
                                    }
                                }

                                @Override
                                public void onError(String message) {
                                    Helper.toast(getActivity(), message, Toast.LENGTH_LONG);
                                }
                            },
                            formattedPhone,
                            mListener.getCountryCode()
                    );
                }
            }
        });
    }

    private void mSetPhoneListener(final EditText editTextPhone, final View buttonNext) {
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                for (int i = 0; i < length; i++) {
                    char ch = editable.charAt(i);
                    Character.isDigit(ch);
                }
                // Validity is checked on the raw text. Trace: a valid entry sets the flag, and
                // setText re-enters this method; the nested call sees the flag and disables Next.
                // Control then returns here, and the enable call further down turns Next back on.
                if (validPhoneNumber(editTextPhone.getText().toString(), mListener.getCountryCode()) && !phoneTextIsChanging) {
                    phoneTextIsChanging = true;
                    String formattedPhone = PhoneHelper.formatPhoneLocal(editTextPhone.getText().toString(), mListener.getCountryCode());
                    editTextPhone.setText(formattedPhone);
                    // The flag is cleared 10 ms later on this thread's looper, after the nested
                    // watcher call has returned; an edit arriving inside that window is not
                    // reformatted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneTextIsChanging = false;
                        }
                    }, 10);
                    // Moves the caret to the end of the rewritten text so further typing appends
                    // instead of inserting at the caret position setText left.
                    editTextPhone.setSelection(editTextPhone.getText().length());
                    // Must come after setText, because the nested watcher call triggered by
                    // setText has just disabled the button.
                    mListener.setButtonEnabled((BaseButton) buttonNext);
                } else {
                    mListener.setButtonDisabled((BaseButton) buttonNext);
                }
            }
        });
    }

    /**
     * The countryCode parameter shadows the static field and is passed to libphonenumber as the
     * default region. Any parse failure, such as empty or non-numeric text, returns false instead
     * of throwing.
     */
    private boolean validPhoneNumber(String phoneNumber, String countryCode) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumberInstance = phoneUtil.parse(phoneNumber, countryCode);
            return phoneUtil.isValidNumber(phoneNumberInstance);
        } catch (Exception e) {
            return false;
        }
    }

    private void mSetCountrySelection() {
        // clicking the country code or the carrot opens the country code selection
        View.OnClickListener selectCountryCodeListener = new View.OnClickListener() {
            public void onClick(View view) {
                mListener.goToSelectCountryCodeFragment();
            }
        };
        // Both the label and the arrow image open the same picker, so either one can be tapped.
        View viewCountryCode = getActivity().findViewById(R.id.textViewCountryCode);
        viewCountryCode.setOnClickListener(selectCountryCodeListener);
        View imageViewCarrot = getActivity().findViewById(R.id.imageViewCarrot);
        imageViewCarrot.setOnClickListener(selectCountryCodeListener);
    }
}
