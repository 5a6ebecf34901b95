/*
 * Shows a screen where the user picks a recurrence setting for the current invite, sends that
 * choice to the server and stores the updated invite locally. The chosen value comes through the
 * click block of ComponentInviteSetRecurring. It is posted with the invite id through
 * IrlApi.postUpdateInvite. On success, the invite JSON returned under "invite" is written into the
 * default Realm, and a back press then closes the screen.
 */
package co.pridalor.irl.fragments.invite.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.ComponentInviteSetRecurring;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import org.json.JSONObject;

public class SetRecurringFragment extends BaseInviteToolFragment {


    public static SetRecurringFragment newInstance() {
        return new SetRecurringFragment();
    }

    @Override
    public void fragmentOnCreate() {
    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_recurring, container, false);
    }

    @Override
    public void initializeViews(View rootView) {
        Invite invite = mListener.getInvite();
        ComponentInviteSetRecurring componentSetRecurring = (ComponentInviteSetRecurring) rootView.findViewById(R.id.componentInviteSetRecurring);

        // The component starts from the invite's stored recurring type. The click block gets the
        // picked type as an Object and casts it to String, so the component has to pass a String.
        componentSetRecurring.setInviteAndActivityAndClickBlock(invite.realmGet$recurringType(), getActivity(), true, new CodeBlock() {
            @Override
            public void run(Object object) {
                String recurringType = (String) object;
                // The request body holds only "recurring_type" and "invite_id", and no server call
                // is made until a type is picked.
                RequestParams params = new RequestParams();
                params.add("recurring_type", recurringType);
                params.put("invite_id", mListener.getInviteId());

                final IrlApi api = new IrlApi(getActivity());
                api.showDefaultLoader("Saving Changes");
                api.addSuccessMessage("Saved");
                api.postUpdateInvite(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            // Beginning, writing and committing all sit inside one try. If reading
                            // the "invite" object or the upsert throws, the open transaction is
                            // cancelled rather than left open.
                            RealmHelper.beginWriteTransactionIfNeeded(realm);
                            JSONObject inviteResponse = response.getJSONObject("invite");
                            Invite.createOrUpdateWithValue(realm, inviteResponse);
                            RealmHelper.commitWriteTransaction(realm);
                        } catch (Exception e) {
                            realm.cancelTransaction();
                        }
                        // The Realm is closed on both paths. The screen is left even when storing
                        // the response failed.
                        realm.close();
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onError(String message) {

                    }
                }, params);
            }
        });


        // The header title and icon are set after the component is wired.
        initializeInviteToolFragmentView(rootView, "Make this invite recurring", R.mipmap.ic_recurring_56);
    }



}
