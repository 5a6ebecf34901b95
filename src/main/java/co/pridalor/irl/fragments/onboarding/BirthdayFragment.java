/*
 * Birthday step. Tapping the field opens a date picker that starts 25 years before today and
 * cannot go past today; the chosen date is reported to the host activity. Next posts the picker's
 * date, the timezone and device details as a user update. The success handler stores the user,
 * copies two skip flags into OnboardingActivity statics, and routes to grade selection or the
 * permissions disclaimer depending on which permissions are already granted.
 */
package co.pridalor.irl.fragments.onboarding;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.OnboardingActivity;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayFragment extends BaseOnboardingFragment {
    private OnboardingFragmentsInteractionListeners mListener;
    /**
     * Kept so Next can read the date from its DatePicker; null until the field is first tapped,
     * and replaced on each later tap.
     */
    private DatePickerDialog datePickerDialog;

    public BirthdayFragment() {
        // Required empty public constructor
    }


    public static BirthdayFragment newInstance() {
        return new BirthdayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_birthday, container, false);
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
        final TextView birthdayEditText = (TextView) view.findViewById(R.id.birthdatEditText);
        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //initializing calendar
                Calendar cal = Calendar.getInstance();

                // For a current year Y, the picker opens at year Y minus 25, on today's month and
                // day.
                int year = cal.get(Calendar.YEAR) - 25;
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                // The activity is cast to OnDateSetListener, so a host that does not implement it
                // throws ClassCastException on the first tap.
                datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT,
                        (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
                //set maximum date to be selected as today
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        View buttonNext = view.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next does nothing until a date has been chosen in the picker, which writes it
                // into the field. The dialog itself holds the chosen date.
                if (datePickerDialog != null && birthdayEditText.length() > 0) {
                    // upload the date of birth to the server and go to next page
                    IrlApi api = new IrlApi(getActivity());
                    api.showDefaultLoader("Loading");

                    RequestParams params = new RequestParams();

                    DatePicker datePicker = datePickerDialog.getDatePicker();
                    // DatePicker months are zero-based, hence the +1; there is no zero padding, so
                    // year Y, month index 2 and day 5 give "Y-3-5".
                    String date = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
                    params.add("birthday", date);
                    TimeZone tz = TimeZone.getDefault();
                    // Sends the device's default timezone ID alongside the birthday.
                    params.add("timezone", tz.getID());
                    String deviceType = "android";
                    params.add("device_type", deviceType);
                    // Joins Build.DEVICE, MODEL and PRODUCT with " / " into one string.
                    String deviceModel = Build.DEVICE + " / " + Build.MODEL + " / " + Build.PRODUCT;
                    params.add("device_model", deviceModel);
                    api.postUserUpdate(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // update the current user with the response
                            CurrentUser.update(response);
                            // Both keys must be present, or the statics keep their earlier values.
                            // If reading skip_all_allowed fails, showSkipFirst has already been
                            // set while showSkipLast has not.
                            if (response.has("skip_all_allowed") && response.has("skip_flow")) {
                                try {
                                    // skip_flow maps to showSkipFirst and skip_all_allowed maps to
                                    // showSkipLast.
                                    OnboardingActivity.showSkipFirst = response.getBoolean("skip_flow");
                                    OnboardingActivity.showSkipLast = response.getBoolean("skip_all_allowed");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // if they have already granted location and contacts
                            if (CurrentUser.hasGrantedLocation(getContext()) && CurrentUser.hasGrantedContacts(getContext())) {
                                // skip to the grade selection
                                mListener.goToChooseGradeFragment();
                            } else {
                                //go to the disclaimer page
                                mListener.goToDisclaimerFragment(DisclaimerFragment.CONTACT_LOCATION_PERMISSIONS);
                            }
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }, params);
                }
            }
        });
    }
}
