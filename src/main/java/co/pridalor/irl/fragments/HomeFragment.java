/*
 * Runs the home tab: fetches IrlApi.getUserHome, optionally writes the response to Realm, then
 * fills the HomeAdapter with copy strings, suggested and featured invites looked up in Realm, and
 * suggested friends. storeRealmData rebuilds the current user's invite lists and starts a Firebase
 * listener for each visible invite. mSetAdapterData reads rows back by id, so storing must happen
 * first. After each data load, a Realm change listener on non-deleted invites is registered, and
 * every change schedules an adapter refresh through a DelayedExecuter. Static flags let other code
 * request a refetch or a store on the next pass.
 */
package co.pridalor.irl.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.HomeFragmentInteractionListener;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.network.FirebaseApi;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.HomeAdapter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseTabBarFragment implements HomeFragmentInteractionListener {

    private HomeAdapter homeAdapter = null;
    /**
     * Static request flag. When it is set, the next fragmentOnResume of any instance refetches and
     * clears it.
     */
    public static boolean needsRefreh = false;
    /**
     * Static and set before each tooltip call, so this code shows the Feed tooltip at most once
     * per process, not once per fragment.
     */
    private static boolean mShowedTooltip = false;
    /**
     * Holds the latest query results that carry the change listener, so onDestroy can remove the
     * listener from them.
     */
    private RealmResults<Invite> invites;

    /**
     * When true, the next initializeViewsPostDataReady stores the response before displaying it
     * and resets the flag, so one request causes one write.
     */
    public static boolean needsStoreRealmData = false;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.cacheFilePath = AppConstants.homeFilePath;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (invites != null) {
            invites.removeAllChangeListeners();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void fragmentOnResume() {
        super.fragmentOnResume();

        // The flag is cleared right after the request is issued, so only one refetch follows each
        // raise.
        if (needsRefreh) {
            getApiData();
            needsRefreh = false;
        }

        if (!mShowedTooltip) {
            // Inside MainActivity, the tooltip waits while shouldPresentSendNomsActivity is true.
            // mShowedTooltip stays false in that case, so a later resume tries again.
            if (getActivity() instanceof MainActivity) {
                if (!((MainActivity)getActivity()).shouldPresentSendNomsActivity()) {
                    mShowedTooltip = true;
                    Helper.showTooltip(getActivity(), "Feed");
                }
            } else {
                mShowedTooltip = true;
                Helper.showTooltip(getActivity(), "Feed");
            }
        }
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void initializeViews(View mView) {
        super.initializeViews(mView);
        mInitializeRecyclerView(mView);
    }

    @Override
    public void fragmentOnAttach(final Object data) { }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    @Override
    public void getApiData() {
        IrlApi irlApi = new IrlApi(getContext());

        // The home request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        irlApi.getUserHome(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                onSuccessGetApiData(response);
            }
            @Override
            public void onError(String errorMessage) {
                onErrorGetApiData();
            }
        }, params);
    }

    @Override
    public void initializeViewsPostDataReady(final JSONObject data) {

        // Storing precedes mSetAdapterData because that method shows only invites it can find in
        // Realm by id.
        if (needsStoreRealmData) {
            needsStoreRealmData = false;
            storeRealmData(data);
        }

        mSetAdapterData(data);
        // Runs after every data load, so each load registers a fresh listener on a new results
        // object.
        tryToAddChangeListener();
    }

    /**
     * The user's visible and hidden invite lists are cleared and rebuilt from the response.
     * Invites absent from it drop out of both lists, but their rows stay. A response that fails to
     * parse cancels the write, so the lists keep what they held.
     */
    @Override
    public void storeRealmData(final JSONObject data) {

        Realm realm = Realm.getDefaultInstance();

        try {
            RealmHelper.beginWriteTransactionIfNeeded(realm);

            CurrentUser currentUser = CurrentUser.get();

            // Both lists are cleared first so the response alone defines them. The Invite rows
            // themselves stay in place.
            currentUser.realmGet$invites().clear();
            currentUser.realmGet$hiddenInvites().clear();

            ArrayList<SuggestedInvite> suggestedInvites = new ArrayList<>();
            JSONArray invitesArray = data.getJSONArray("invites");
            JSONArray hiddenInvitesArray = data.getJSONArray("hidden_invites");
            JSONArray suggestedInvitesArray = data.getJSONArray("suggested_invites");
            JSONArray featuredSuggestedInvitesJson = data.getJSONArray("featured_suggested_invites");
            // The value is discarded, but a missing banner object throws here and cancels the
            // whole write. mSetAdapterData also requires this object.
            data.getJSONObject("notification_banner_suggestion");

            ArrayList<Object> rows = new ArrayList();

            for(int i=0; i < suggestedInvitesArray.length(); i++) {
                // Suggested invites are upserted here so that mSetAdapterData can find them by id.
                SuggestedInvite suggestedInvite = SuggestedInvite.createOrUpdateWithValue(realm, suggestedInvitesArray.getJSONObject(i));
                suggestedInvites.add(suggestedInvite);
                rows.add(suggestedInvite);
            }

            for(int i=0; i < invitesArray.length(); i++) {
                JSONObject jsonObject = invitesArray.getJSONObject(i);
                Invite invite = Invite.createOrUpdateWithValue(realm, jsonObject);
                // isHidden is set by the array the invite arrived in. An id present in both arrays
                // ends up hidden because the hidden loop runs second, yet it is added to both
                // lists.
                invite.realmSet$isHidden(false);
                currentUser.realmGet$invites().add(invite);

                // A new FirebaseApi and listener are created for each visible invite on every
                // store. Hidden invites get none.
                FirebaseApi firebaseApi = new FirebaseApi((BaseActivity)getActivity());
                firebaseApi.listenForInviteData(invite);
            }

            for(int i=0; i < hiddenInvitesArray.length(); i++) {
                JSONObject jsonObject = hiddenInvitesArray.getJSONObject(i);
                Invite invite = Invite.createOrUpdateWithValue(realm, jsonObject);
                invite.realmSet$isHidden(true);
                currentUser.realmGet$hiddenInvites().add(invite);
            }

            ArrayList<SuggestedInvite> featuredSuggestedInvites = new ArrayList<>();

            for (int i=0; i < featuredSuggestedInvitesJson.length(); i++) {
                JSONObject jsonObject = featuredSuggestedInvitesJson.getJSONObject(i);
                SuggestedInvite suggestedInvite = SuggestedInvite.createOrUpdateWithValue(realm, jsonObject);
                // Featured rows are marked isFeatured. Nothing in this method clears the mark on
                // rows that are no longer featured.
                suggestedInvite.realmSet$isFeatured(true);
                featuredSuggestedInvites.add(suggestedInvite);
            }

            RealmHelper.commitWriteTransaction(realm);

        } catch (Exception e) {
            e.printStackTrace();
            // The cancel is guarded because the exception may be thrown while no transaction is
            // open.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

    }

    /**
     * Registers the invite listener only when the default Realm is not in a write. Otherwise it
     * tries again through executeDelayed(500). The query and the registration are handed to
     * Helper.mainThread. Each change calls executeDelayed(500) on one shared DelayedExecuter,
     * whose block calls homeAdapter.refresh.
     */
    private void tryToAddChangeListener() {
        if (!Realm.getDefaultInstance().isInTransaction()) {
            final DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {
                @Override
                public void run(Object data) {
                    homeAdapter.refresh();
                }
            });

            Helper.mainThread(new CodeBlock() {
                @Override
                public void run(Object data) {
                    // Only invites with isDeleted false are watched. These results replace the
                    // field that onDestroy cleans up.
                    invites = Realm.getDefaultInstance().where(Invite.class).equalTo("isDeleted", false).findAll();
                    invites.addChangeListener(new RealmChangeListener<RealmResults<Invite>>() {
                        @Override
                        public void onChange(RealmResults<Invite> invites) {
                            delayedExecuter.executeDelayed(500);
                        }
                    });
                }
            });
        } else {
            // Retry once the current write transaction has finished
            DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {
                @Override
                public void run(Object data) {
                    tryToAddChangeListener();
                }
            });

            delayedExecuter.executeDelayed(500);
        }
    }

    private void mInitializeRecyclerView(View mView) {
        if (homeAdapter == null) {
            // Created once with an empty copies map and reused across view recreation.
            // mSetAdapterData fills it later.
            homeAdapter = new HomeAdapter((BaseActivity)getActivity(), new HashMap<String, String>(), this, true);
        }

        RecyclerView recyclerView = (RecyclerView)mView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the adapter from the response. A missing copy string or send_noms_is_active throws
     * before anything is set. A JSONException later, in the invite arrays, leaves the new copies
     * and nomsActive set but the lists unchanged. Only JSONException is caught here.
     */
    private void mSetAdapterData(JSONObject data) {
        try {
            HashMap<String, String> copies = new HashMap<>();
            JSONObject notificationBannerSuggestion = data.getJSONObject("notification_banner_suggestion");
            copies.put("notification_banner_suggestion_message", notificationBannerSuggestion.getString("message"));
            copies.put("send_noms_copy", data.getString("send_noms_copy"));
            copies.put("greeting", data.getString("greeting"));
            copies.put("suggested_invites_title", data.getString("suggested_invites_title"));
            copies.put("friend_suggestion_sections_title", data.getString("friend_suggestion_sections_title"));

            boolean nomsActive = IrlApiDataSync.getBoolean(data.get("send_noms_is_active"));

            homeAdapter.setCopies(copies);
            homeAdapter.nomsActive = nomsActive;

            Realm realm = Realm.getDefaultInstance();
            RealmList<SuggestedInvite> suggestedInvites = new RealmList<>();
            JSONArray suggestedInvitesArray = Helper.sortJsonArray(data.getJSONArray("suggested_invites"), "priority", true);

            for (int i = 0; i < suggestedInvitesArray.length(); i++) {
                JSONObject jsonObject = suggestedInvitesArray.getJSONObject(i);
                // Invites are resolved in Realm by id, so rows that storeRealmData has not
                // written, and rows flagged deleted, are left out.
                SuggestedInvite suggestedInvite = realm.where(SuggestedInvite.class).equalTo("id", jsonObject.getInt("id")).findFirst();
                if (suggestedInvite != null && !suggestedInvite.realmGet$isDeleted()) {
                    suggestedInvites.add(suggestedInvite);
                }
            }

            RealmList<SuggestedInvite> featuredSuggestedInvites = new RealmList<>();
            JSONArray featuredSuggestedInvitesArray = Helper.sortJsonArray(data.getJSONArray("featured_suggested_invites"), "priority", true);

            for (int i = 0; i < featuredSuggestedInvitesArray.length(); i++) {
                JSONObject jsonObject = featuredSuggestedInvitesArray.getJSONObject(i);
                SuggestedInvite suggestedInvite = realm.where(SuggestedInvite.class).equalTo("id", jsonObject.getInt("id")).findFirst();
                if (suggestedInvite != null && !suggestedInvite.realmGet$isDeleted()) {
                    featuredSuggestedInvites.add(suggestedInvite);
                }
            }

            ArrayList<Object> addFriendsArray = IrlApiDataSync.getAddFriendsArrayFromData(data, false);
            ArrayList<Object> suggestedFriendReturnArray = new ArrayList<>();
            for (Object entry : addFriendsArray) {
                // Only User and Contact entries are kept; any other kind of entry in the
                // add-friends list is dropped.
                if (entry instanceof User || entry instanceof Contact) {
                    suggestedFriendReturnArray.add(entry);
                }
            }

            homeAdapter.setSuggestedInvites(suggestedInvites);
            homeAdapter.setFeaturedSuggestedInvites(featuredSuggestedInvites);
            homeAdapter.setNomsActive(nomsActive);
            homeAdapter.setSuggestedFriends(suggestedFriendReturnArray);
            homeAdapter.refresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the list in the fragment's current view on each call and smooth-scrolls to the
     * adapter's last position.
     */
    @Override
    public void scrollToBottom() {
        ((RecyclerView) getView().findViewById(R.id.recyclerView)).smoothScrollToPosition(homeAdapter.getItemCount() - 1);
    }
}
