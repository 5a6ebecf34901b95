/*
 * Collects the verification code sent to a phone number during onboarding, and enables the next
 * button only when the typed text holds exactly five digits. The phone and action arguments are
 * read in fragmentOnCreate, and the host context becomes the listener in fragmentOnAttach.
 * initializeViews then wires the text watcher and the click handlers. Pressing next posts the code
 * to the server; on success, the returned user replaces any stored CurrentUser in Realm.
 * Navigation then goes to the birthday screen for signup, to the main activity when location and
 * contacts are granted, and otherwise to the permissions disclaimer. A separate link asks the
 * server to resend the code.
 */
package co.pridalor.irl.fragments.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.application.BaseApplication;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseEditText;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyFragment extends BaseOnboardingFragment {
    /**
     * Bundle keys shared by newInstance and fragmentOnCreate, so both must use the same constants.
     */
    private static final String PHONE = "phone";
    private static final String ACTION = "action";

    private String phone;
    private String action;

    private OnboardingFragmentsInteractionListeners mListener;

    /**
     * Stores both values in the argument bundle rather than in fields, so they are read back in
     * fragmentOnCreate even when the fragment is recreated.
     */
    public static VerifyFragment newInstance(String action, String phone) {
        VerifyFragment fragment = new VerifyFragment();
        Bundle args = new Bundle();
        args.putString(PHONE, phone);
        args.putString(ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    public VerifyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void fragmentOnCreate() {
        // Without arguments, phone and action both stay null.
        if (getArguments() != null) {
            phone = getArguments().getString(PHONE);
            action = getArguments().getString(ACTION);
        }
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        // The status bar colour is set and the listener stored only when the context implements
        // the listener interface; any other host fails fast with a RuntimeException.
        if (context instanceof OnboardingFragmentsInteractionListeners) {
            initializeStatusBarColor();
            mListener = (OnboardingFragmentsInteractionListeners) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnboardingFragmentsInteractionListeners");
        }
    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void initializeViews(View view) {
        final BaseEditText editTextCode = (BaseEditText) view.findViewById(R.id.editTextVerifCode);

        final View buttonNext = view.findViewById(R.id.buttonNext);
        final TextView resendCodeNumber = (TextView) view.findViewById(R.id.textViewResendCodeNumber);
        final View resendCode = view.findViewById(R.id.textViewResendCode);
        // The watcher starts the button's enabled state in step with the code field, and the click
        // handlers read the same field when sending.
        mSetPhoneListener(editTextCode, buttonNext);
        mSetOnClickListeners(buttonNext, editTextCode, resendCode);

        resendCodeNumber.setText(phone);

        // Focusing the code field before calling showSoftInput lets the keyboard open on it, so
        // the user can type right away.
        editTextCode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextCode,InputMethodManager.SHOW_IMPLICIT);
    }

    private void mSetOnClickListeners(View buttonNext, final EditText editTextCode, View resendCode) {
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until a listener is attached, because both the country code and
                // the navigation calls come from it.
                if (mListener != null) {
                    RequestParams params = new RequestParams();
                    params.add("code", editTextCode.getText().toString());
                    params.add("phone", phone);
                    params.add("iso_code", mListener.getCountryCode());
                    params.add("device", "android");
                    params.add("version", BaseApplication.getAppVersionNumber(getActivity()));
                    IrlApi api = new IrlApi(getActivity());
                    api.showDefaultLoader("Loading");
                    api.postUserVerify(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                final JSONObject userJson = json.getJSONObject("user");
                                // The old CurrentUser rows are deleted and committed in their own
                                // transaction, so the user created next is the only stored user.
                                Realm backgroundRealm = Realm.getDefaultInstance();
                                RealmHelper.beginWriteTransactionIfNeeded(backgroundRealm);
                                backgroundRealm.delete(CurrentUser.class);
                                RealmHelper.commitWriteTransaction(backgroundRealm);
                                // The user is created, given the server token and registered
                                // inside one write transaction, which is committed before the
                                // sign-in data is fetched.
                                RealmHelper.beginWriteTransactionIfNeeded(backgroundRealm);
                                CurrentUser user = CurrentUser.createOrUpdateWithValue(backgroundRealm, userJson);
                                user.setAuth(backgroundRealm, json.getString("token"));
                                user.sendRegistrationToServer(getActivity());
                                RealmHelper.commitWriteTransaction(backgroundRealm);
                                user.getAllSigninData(getActivity());
                                backgroundRealm.close();

                                // Contacts are synced only when permission was already granted, so
                                // no permission prompt comes from this step.
                                if (CurrentUser.hasGrantedContacts(getActivity())) {
                                    ContactBookParser.syncContactsInPhone(getActivity(), false);
                                }
                                // Only the exact action "signup" goes to the birthday screen; any
                                // other action is treated as a sign-in and routed by the granted
                                // permissions.
                                if (action.equals("signup")) {
                                    mListener.goToBirthdayFragment();
                                } else if (CurrentUser.hasGrantedLocation(getContext()) && CurrentUser.hasGrantedContacts(getContext())) {
                                    mListener.goToMainActivity(false);
                                }  else {
                                    mListener.goToDisclaimerFragment(DisclaimerFragment.CONTACT_LOCATION_PERMISSIONS);
                                }
                            } catch (JSONException e) {
                                // A response without "user" or "token" only prints the stack
                                // trace, so no navigation happens and the user stays on this
                                // screen.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }, params);
                }
            }
        });
        // The loader text and success message are set on the IrlApi instance before the request,
        // and both callbacks are left empty.
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IrlApi api = new IrlApi(getActivity());
                api.showDefaultLoader("Sending");
                api.addSuccessMessage("Sent");
                api.getUserResendCode(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject json) {
                    }

                    @Override
                    public void onError(String message) {

                    }
                }, phone);
            }
        });
    }

    private void mSetPhoneListener(EditText editTextCode, final View buttonNext) {
        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only digit characters are counted, so separators are ignored: "12-345" has five
                // digits and enables the button, while "123456" has six and disables it.
                int intDigits = 0;
                int length = editable.length();
                for(int i=0; i < length; i++) {
                    if(Character.isDigit(editable.charAt(i))) {
                        intDigits++;
                    }
                }
                if (intDigits == 5) {
                    // The cast requires the next button in the layout to be a BaseButton; any
                    // other view type throws ClassCastException.
                    mListener.setButtonEnabled((BaseButton) buttonNext);
                } else {
                    mListener.setButtonDisabled((BaseButton) buttonNext);
                }
            }
        });
    }
}
