/*
 * Drives three flows: creating an invite, editing one, and adding people to one. Intent extras
 * decide which: with no extras it creates a new invite with a random gradient, and otherwise the
 * bundle's flag and ids choose the mode. The hosted fragments report title, dates, recurrence and
 * the friends-can-invite choice through the listener callbacks, which this activity stores. The
 * form's final tap either posts an update carrying the title and only the changed fields, or moves
 * on to friend selection, where didSelectPeople posts the new invite or the added people.
 * Successful responses are written to the local Realm before the activity finishes.
 */
package co.pridalor.irl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.CreateInviteFragment;
import co.pridalor.irl.fragments.HomeFragment;
import co.pridalor.irl.fragments.SelectFriendsFragment;
import co.pridalor.irl.helpers.DateHelper;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CreateInviteInteractionListener;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.network.IrlApi;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateInviteActivity extends BaseActivity implements CreateInviteInteractionListener {

    /**
     * True when a brand-new invite is being built; it is forced to true when the intent carries no
     * extras.
     */
    private boolean mIsCreatingInvite;
    private String mTitle;
    /**
     * Server-format date strings reported by the date picker. The start date may be
     * DateHelper.SOON_DB_DATE, which the code checks before sending recurrence or an end date.
     */
    private String mStartDate = null;
    private String mEndDate = null;
    /**
     * Sent as recurring_type. A soon invite always sends 0 instead.
     */
    private int mRecurringType = 0;
    /**
     * Sent as type: 1 when true, 0 when false.
     */
    private boolean mFriendsCanInviteFriends = true;
    private boolean mStartTimeSet = false;

    /**
     * An id of 0 means its mode is off, and a positive id selects the matching flow.
     */
    private int mSuggestedInviteId = 0;
    private int mAddingPeopleToInviteId = 0;
    private int mEditingInviteId = 0;
    /**
     * Passed to the friend selection fragment; it stays 0 when there are no extras.
     */
    private int mInvitingUserId;
    /**
     * Sent with a new invite only when the invite is not based on a suggestion.
     */
    private int mGradientId = 0;

    // Indicates what actally changed if editing invite
    private boolean mDidChangeRecurringType = false;
    /**
     * The callbacks set these flags and this activity never clears them. Each flag adds its field
     * to the update request in didTapCTAForCreateInvite.
     */
    private boolean mDidChangeFriendsCanInviteFriends = false;
    private boolean mDidChangeDate = false;

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the network callbacks, goes through here, so the keyboard
        // is closed however the screen ends.
        DeviceHelper.hideKeyboard(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_invite);

        // The extras must be read before initializeViews, because the mode fields it branches on
        // come from them.
        mGetBundleData();

        initializeViews();
    }

    @Override
    public void initializeViews() {

        // An invite based on a suggestion starts with the keyboard hidden.
        if (mSuggestedInviteId > 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Creating and editing open the form first. Any other mode goes straight to friend
        // selection without a back stack entry.
        if (mIsCreatingInvite || mEditingInviteId > 0) {
            goToCreateInviteFragment();

        } else {
            goToSelectFriendsFragment(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always adds on top of R.id.content_fragment with slide animations, recording a back stack
     * entry only when asked. The first fragment goes in without one, so back from it finishes the
     * activity.
     */
    private void mGoToFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction;

        if (addToBackStack) {
            transaction = fragmentManager.beginTransaction().addToBackStack(null);
        } else {
            transaction = fragmentManager.beginTransaction();
        }

        transaction.setCustomAnimations(R.animator.slide_in_from_left, R.animator.slide_out_to_left, R.animator.slide_in_from_right, R.animator.slide_out_to_right);
        transaction.add(R.id.content_fragment, fragment);

        transaction.commit();
    }

    private void mGetBundleData() {
        Bundle b = getIntent().getExtras();

        // Missing or empty extras mean a fresh invite: every mode id is reset and a random
        // gradient is chosen.
        if (b == null || b.isEmpty()) {
            mIsCreatingInvite = true;

            mAddingPeopleToInviteId = 0;
            mSuggestedInviteId = 0;
            mAddingPeopleToInviteId = 0;
            mEditingInviteId = 0;

            int gradientId = Gradient.randomGradientId();

            // A returned 0 is not stored, so mGradientId keeps its initial value.
            if (gradientId == 0) {
                return;
            }

            mGradientId = gradientId;
        } else {
            // Missing keys read as false or 0, so a bundle carrying only some of these keys leaves
            // the other modes off.
            mIsCreatingInvite = b.getBoolean("isCreatingInvite");
            mAddingPeopleToInviteId = b.getInt("addingPeopleToInviteId");
            mSuggestedInviteId = b.getInt("suggestedInviteId");
            mGradientId = b.getInt("gradientId");
            mEditingInviteId = b.getInt("editingInviteId");
            mInvitingUserId = b.getInt("user_id");
        }

    }

    /**
     * App users are added as {user_id: id}. Anything else is cast to Contact and added as {phone:
     * number}, so any other RealmObject type throws a ClassCastException.
     */
    private void mAddPersonToParams(ArrayList<Map> params, RealmObject person) {
        if (person instanceof User) {
            User user = (User) person;

            Map<String, String> userIdMap = new HashMap<>();
            userIdMap.put("user_id", Integer.toString(user.realmGet$id()));

            params.add(userIdMap);
        } else {
            Contact contact = (Contact) person;

            Map<String, String> contactMap = new HashMap<>();
            contactMap.put("phone", contact.realmGet$phone());

            params.add(contactMap);
        }
    }

    /**
     * Keeps the selection's order; for example, a User with id 7 followed by a Contact gives
     * [{user_id=7}, {phone=...}].
     */
    private ArrayList<Map> mGetSelectedPeople(ArrayList<RealmObject> people) {
        ArrayList<Map> params = new ArrayList<>();

        for (RealmObject person : people) {
            mAddPersonToParams(params, person);
        }

        return params;
    }

    @Override
    public void goToCreateInviteFragment() {
        // Passes all three ids to the form, even those that are 0 because their mode is off.
        CreateInviteFragment createInviteFragment = CreateInviteFragment.newInstance(mSuggestedInviteId, mGradientId, mEditingInviteId);

        mGoToFragment(createInviteFragment, false);
    }

    @Override
    public void goToSelectFriendsFragment(boolean addToBackstack) {
        SelectFriendsFragment selectPeopleFragment = SelectFriendsFragment.newInstance(mInvitingUserId);

        mGoToFragment(selectPeopleFragment, addToBackstack);
    }


    @Override
    public void didSelectPeople(ArrayList<RealmObject> people) {
        // Create invite with chosen people
        if (people.size() > 0) {
            // An empty selection sends nothing. Creation is checked before adding people, and if
            // neither mode applies the selection is dropped.
            if (mIsCreatingInvite) {
                RequestParams postValues = new RequestParams();
                postValues.put("invited", mGetSelectedPeople(people));
                postValues.put("type", mFriendsCanInviteFriends ? 1 : 0);
                postValues.put("title", mTitle);
                // mStartDate must already be set through didSelectDates, because the check below
                // calls equals on it.
                postValues.put("date", mStartDate);

                // "Soon" invites are never recurring
                if (mStartDate.equals(DateHelper.SOON_DB_DATE)) {
                    postValues.put("recurring_type", 0);
                } else {
                    postValues.put("recurring_type", mRecurringType);
                }

                if (!Helper.isEmpty(mEndDate)) {
                    postValues.put("end_date", mEndDate);
                }

                // A suggested invite is identified by its suggestion id; any other invite sends
                // its gradient id instead.
                if (mSuggestedInviteId != 0) {
                    postValues.put("suggested_invite_id", mSuggestedInviteId);
                } else {
                    postValues.put("gradient_id", mGradientId);
                }

                IrlApi irlApi = new IrlApi(this);
                irlApi.showDefaultLoader("Sending");

                irlApi.postNewInvite(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Inside one write transaction, the returned invite is created or updated
                        // by id, unhidden and attached to the current user's invites before the
                        // next screen opens.
                        Realm realm = Realm.getDefaultInstance();
                        RealmHelper.beginWriteTransactionIfNeeded(realm);

                        try {
                            CurrentUser localCurrentUser = CurrentUser.get();
                            Invite currentInvite = Invite.createOrUpdateWithValue(realm, jsonObject.getJSONObject("invite"));
                            currentInvite.realmSet$isHidden(false);
                            localCurrentUser.realmGet$invites().add(currentInvite);

                            RealmHelper.commitWriteTransaction(realm);

                            // Static flag that asks HomeFragment to reload the next time it
                            // checks.
                            HomeFragment.needsRefreh = true;

                            // Finishes this screen and opens the new invite by its stored id,
                            // asking for the chat menu to be shown.
                            CreateInviteActivity.this.finish();

                            Intent inviteActivity = new Intent(CreateInviteActivity.this, InviteActivity.class);
                            inviteActivity.putExtra("invite_id", currentInvite.realmGet$id());
                            inviteActivity.putExtra("open_chat_menu", true);

                            CreateInviteActivity.this.startActivity(inviteActivity);

                        } catch (Exception ex) {
                        }
                        // Reached whether or not the try block threw, because the catch swallows
                        // the error and falls through to here.
                        realm.close();
                    }

                    @Override
                    public void onError(String error) {
                    }
                }, postValues);
            } else if (mAddingPeopleToInviteId > 0) {
                // Adding people sends only the selection and the target invite id, and success
                // just finishes the activity.
                RequestParams postValues = new RequestParams();
                postValues.put("invited", mGetSelectedPeople(people));

                postValues.put("invite_id", mAddingPeopleToInviteId);

                IrlApi irlApi = new IrlApi(this);
                irlApi.showDefaultLoader("Sending");

                irlApi.postAddFriendsToInvite(new AsyncHttpInterface() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        CreateInviteActivity.this.finish();
                    }

                    @Override
                    public void onError(String error) {
                    }
                }, postValues);
            }
        }
    }

    @Override
    public void didSelectDates(String startDate, String endDate) {
        // Stores the picked dates. When editing, it also works out whether they differ from the
        // saved invite.
        DeviceHelper.hideKeyboard(this);

        mStartDate = startDate;
        mEndDate = endDate;

        if (mEditingInviteId > 0) {

            Realm realm = Realm.getDefaultInstance();

            Invite editingInvite = realm.where(Invite.class).equalTo("id", mEditingInviteId).findFirst();

            if (editingInvite != null && mEditingInviteId  > 0) {

                // Keep the invite's existing times when it already had a start time set
                if (editingInvite.realmGet$startTimeSet() && !mStartDate.equals(DateHelper.SOON_DB_DATE)) {
                    mEndDate = DateHelper.mergeDateWithTime(mEndDate, editingInvite.realmGet$serverEndDateString());
                    mStartDate = DateHelper.mergeDateWithTime(mStartDate, editingInvite.realmGet$serverDateString());
                }

                // Compares after any merge, so mDidChangeDate reflects the values that would be
                // sent.
                if (editingInvite.realmGet$serverDateString().equals(mStartDate) && editingInvite.realmGet$serverEndDateString().equals(mEndDate)) {
                    mDidChangeDate = false;
                } else {
                    mDidChangeDate = true;
                }
            }
        }
    }

    @Override
    public void didSelectTitle(String title) {
        mTitle = title;
    }

    @Override
    public void didSelectRecurringType(int recurringType) {
        // Any selection, even the value already saved, marks the field as changed.
        mRecurringType = recurringType;
        mDidChangeRecurringType = true;
    }

    @Override
    public void didSelectFriendsCanInviteFriends(boolean friendsCanInviteFriends) {
        mFriendsCanInviteFriends = friendsCanInviteFriends;
        mDidChangeFriendsCanInviteFriends = true;
    }

    @Override
    public String getStartDate() {
        return mStartDate;
    }

    @Override
    public String getEndDate() {
        return mEndDate;
    }

    @Override
    public void setStartTimeSet(boolean startTimeSet) {
        // Stored only for the fragments to read back; this activity never sends it.
        mStartTimeSet = startTimeSet;
    }

    @Override
    public boolean getStartTimeSet() {
        return mStartTimeSet;
    }


    @Override
    public void didTapCTAForCreateInvite() {

        // When editing, this sends an update. Otherwise it moves to friend selection with a back
        // stack entry, so back returns to the form.
        if (mEditingInviteId > 0) {

            Realm realm = Realm.getDefaultInstance();

            Invite editingInvite = realm.where(Invite.class).equalTo("id", mEditingInviteId).findFirst();

            RequestParams postValues = new RequestParams();
            // invite_id and title are always sent, and every other field only when its flag is
            // set.
            postValues.put("invite_id", mEditingInviteId);
            postValues.put("title", mTitle);

            if (mDidChangeFriendsCanInviteFriends) {
                postValues.put("type", mFriendsCanInviteFriends ? 1 : 0);
            }

            if (mDidChangeDate) {
                // Different start and end dates go as a range. Equal dates go as a single date,
                // with end_date added only for a non-soon invite that has one.
                if (!mStartDate.equals(mEndDate)) {
                    postValues.put("start_date", mStartDate);
                    postValues.put("end_date", mEndDate);

                } else {
                    postValues.put("date", mStartDate);

                    if (!mStartDate.equals(DateHelper.SOON_DB_DATE) && !Helper.isEmpty(mEndDate)) {
                        postValues.put("end_date", mEndDate);
                    }
                }
            }

            if (mDidChangeRecurringType) {
                postValues.put("recurring_type", mRecurringType);
            }

            IrlApi irlApi = new IrlApi(this);
            irlApi.showDefaultLoader("Saving");

            irlApi.postUpdateInvite(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject jsonObject) {


                    Realm realm = Realm.getDefaultInstance();
                    RealmHelper.beginWriteTransactionIfNeeded(realm);

                    try {
                        // The server's copy of the invite overwrites the local one, and finish
                        // runs only after the commit succeeds.
                        Invite.createOrUpdateWithValue(realm, jsonObject.getJSONObject("invite"));

                        RealmHelper.commitWriteTransaction(realm);
                        CreateInviteActivity.this.finish();
                    } catch (Exception ex) {
                    }

                }

                @Override
                public void onError(String error) {

                }
            }, postValues);

        } else {
            goToSelectFriendsFragment(true);
        }
    }

    @Override
    public void activityOnResume() {

    }
}
