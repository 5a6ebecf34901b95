/*
 * Lets the user pick a start and end date for the host's invite on a range calendar, with a white
 * status bar and dark content. The picker starts from the host's current dates and its start-time
 * flag. When the chosen pair differs from the host's, the host is told at once and an update is
 * posted to the server, whose returned invite is written into Realm. The screen then closes
 * whether or not the dates changed.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.imported_frameworks.CalendarPickerView.CalendarPickerView;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CalendarPickerViewInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.ComponentInviteSetDate;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import org.json.JSONObject;

public class AddDateFragment extends BaseInviteToolFragment {
    public static AddDateFragment newInstance() {
        return new AddDateFragment();
    }

    @Override
    public void fragmentOnCreate() {

    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_date, container, false);
    }

    @Override
    public void initializeViews(View view) {
        // Subclasses of BaseInviteToolFragment must make this call in initializeViews, or onResume
        // throws.
        initializeInviteToolFragmentView(view, getResources().getString(R.string.select_one_or_multiple_dates), R.mipmap.ic_add_date_56);

        final ComponentInviteSetDate componentInviteSetDate = (ComponentInviteSetDate) view.findViewById(R.id.componentInviteSetDate);
        // The component's own close button only hides the date picker; leaving the screen goes
        // through the close area set up by the base class.
        componentInviteSetDate.componentTopInviteTool.closeButtonTappedBlock = new CodeBlock() {
            @Override
            public void run(Object object) {
                componentInviteSetDate.setVisibility(View.INVISIBLE);
            }
        };
        // RANGE mode lets the user choose a span of days, and the host's current start date, end
        // date and start-time flag seed the calendar.
        componentInviteSetDate.openSetDate(componentInviteSetDate, CalendarPickerView.SelectionMode.RANGE, getActivity(), mListener.getStartDate(), mListener.getEndDate(), mListener.getStartTimeSet(), new CalendarPickerViewInterface() {
            @Override
            public void didSelectDates(String startDate, String endDate) {
                mDidSelectDates(startDate, endDate);
            }
        });
    }

    /**
     * Replaces the transparent status bar from BaseOpenedInviteFragment; it is called from
     * fragmentOnAttach, before mListener is set.
     */
    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    private void mDidSelectDates(String startDate, String endDate) {
        // Posts only when the start or the end differs from the host's; for example the same start
        // with a later end still sends. startDate must not be null, since equals is called on it.
        if (!(startDate.equals(mListener.getStartDate()) && endDate.equals(mListener.getEndDate()))) {
            // Dates have changed

            mListener.didSelectDates(startDate, endDate);

            // The server gets both dates and the invite id, and the whole new range is sent even
            // if only one end moved.
            RequestParams requestParams = new RequestParams();
            requestParams.put("start_date", startDate);
            requestParams.put("end_date", endDate);
            requestParams.put("invite_id", mListener.getInviteId());

            // IrlApi is bound to the activity so it can show the loader and the success message
            // around the request.
            IrlApi irlApi = new IrlApi(getActivity());
            irlApi.showDefaultLoader("Saving Changes");
            irlApi.addSuccessMessage("Saved");

            irlApi.postUpdateInvite(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The server's "invite" object is written into the default Realm. A parse or
                    // write error cancels the write and is otherwise ignored, and the host already
                    // holds the new dates from didSelectDates.
                    Realm realm = Realm.getDefaultInstance();
                    RealmHelper.beginWriteTransactionIfNeeded(realm);
                    try {
                        Invite.createOrUpdateWithValue(realm, response.getJSONObject("invite"));
                        RealmHelper.commitWriteTransaction(realm);
                    } catch (Exception err) {
                        realm.cancelTransaction();
                    }
                    realm.close();
                }

                @Override
                public void onError(String responseText) {

                }
            }, requestParams);
        }

        // Closes the screen at once, without waiting for the server's answer.
        getActivity().onBackPressed();
    }
}
