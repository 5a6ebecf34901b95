/*
 * Lets the user set the start time of the host's invite with a TimePicker that opens on the
 * invite's current local hour and minute. On submit it keeps the calendar day of the invite's
 * server date, joins it to the picked time and turns the result into UTC request values. An update
 * is posted only when that day differs from the host's start date; the server's returned invite is
 * then stored and passed back to the host. The screen closes on submit either way.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.ComponentInviteSetTime;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import java.util.Date;

import org.json.JSONObject;

public class AddTimeFragment extends BaseInviteToolFragment {
    public static AddTimeFragment newInstance() {
        return new AddTimeFragment();
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_time, container, false);
    }

    @Override
    public void initializeViews(View view) {
        // Required call for BaseInviteToolFragment; onResume throws without it.
        initializeInviteToolFragmentView(view, "Set time", R.mipmap.ic_add_time_56);

        ComponentInviteSetTime componentInviteSetTime = (ComponentInviteSetTime) view.findViewById(R.id.componentInviteSetTime);
        componentInviteSetTime.pickTime(componentInviteSetTime);

        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        View buttonSubmit = view.findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite keeps its date as a UTC string, so it is turned into a local Date
                // before the day is taken.
                String serverDateStringWithTime = mListener.getInvite().realmGet$serverDateString();

                Date date = DateHelper.getLocalDateFromUTCString(serverDateStringWithTime);
                String dateString = DateHelper.getStringFromDateWithFormat(date, DateHelper.DB_DATE_FORMAT());
                // Only the first 10 characters of the formatted date are kept, and the picked time
                // is joined to them below.
                dateString = dateString.substring(0, 10);

                // getCurrentHour returns 0 to 23, so the result is in 24-hour form.
                String hour = Integer.toString(timePicker.getCurrentHour());
                String minute = Integer.toString(timePicker.getCurrentMinute());

                // Single digits get a leading zero, so 9 and 5 become "09:05:00" in
                // timeWithSeconds.
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }

                if (minute.length() == 1) {
                    minute = "0" + minute;
                }

                String timeWithSeconds = hour + ":" + minute + ":00";

                RequestParams requestParams = new RequestParams();
                requestParams.add("start_time", DateHelper.getUTCStringFromString(dateString + " " + timeWithSeconds));

                // "date" is sent when the invite has no date range, or when the new UTC start
                // sorts before the invite's end string; both are compared as strings, which orders
                // them by time only if they share one format.
                if (!mListener.getInvite().realmGet$hasDateRange() || DateHelper.getUTCStringFromString(dateString + " " + timeWithSeconds).compareTo(mListener.getInvite().realmGet$serverEndDateString()) < 0) {
                    requestParams.add("date", DateHelper.getUTCStringFromString(dateString + " " + timeWithSeconds));
                }

                // With the same day as the host's start date, the params built above are dropped
                // and no request is made.
                if (!dateString.equals(mListener.getStartDate())) {
                    requestParams.put("invite_id", mListener.getInviteId());

                    IrlApi irlApi = new IrlApi(getActivity());
                    irlApi.showDefaultLoader("Saving Changes");
                    irlApi.addSuccessMessage("Saved");

                    irlApi.postUpdateInvite(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                Realm realm = Realm.getDefaultInstance();
                                RealmHelper.beginWriteTransactionIfNeeded(realm);
                                Invite invite = Invite.createOrUpdateWithValue(realm, response.getJSONObject("invite"));
                                RealmHelper.commitWriteTransaction(realm);

                                // The host learns that a start time now exists and gets the
                                // server's new start and end strings; an exception anywhere in
                                // this block skips these steps.
                                mListener.setStartTimeSet(true);
                                mListener.didSelectDates(invite.realmGet$serverDateString(), invite.realmGet$serverEndDateString());
                            } catch (Exception err) {
                            }
                        }

                        @Override
                        public void onError(String responseText) {

                        }
                    }, requestParams);
                }

                // Closes the screen at once, without waiting for the server's answer.
                getActivity().onBackPressed();
            }
        });

        Invite invite = mListener.getInvite();
        // Date.getHours and getMinutes read the date in the device's time zone, which matches the
        // local time the user picks.
        timePicker.setCurrentHour(invite.realmGet$date().getHours());
        timePicker.setCurrentMinute(invite.realmGet$date().getMinutes());

    }
}
