/*
 * Shows suggested invites on the explore tab: featured invites plus groups of suggested invites,
 * fetched with IrlApi.getUserExplore. The response is handed to the inherited onSuccessGetApiData.
 * When initializeViewsPostDataReady receives data, it first writes the data to Realm if
 * needsStoreRealmData is set, then rebuilds the adapter from the Realm rows whose ids appear in
 * the response. Storage and display are split: storeRealmData upserts rows and flags stale ones
 * deleted, while mUpdateRecyclerView reads them back in priority order and rewrites each group's
 * member list. The adapter outlives view recreation and gets data only from mUpdateRecyclerView.
 */
package co.pridalor.irl.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.models.realm.SuggestedInviteGroup;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.ExploreAdapter;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreFragment extends BaseTabBarFragment {

    /**
     * Static, so every instance shares it. When true, the next initializeViewsPostDataReady stores
     * the response in Realm and resets the flag, so one raise causes exactly one write.
     */
    public static boolean needsStoreRealmData = false;

    /**
     * Created once in mInitializeRecyclerView and kept when the view is rebuilt, so a new
     * RecyclerView shows the last data until mUpdateRecyclerView runs again.
     */
    private ExploreAdapter exploreAdapter;

    public static ExploreFragment newInstance() {
        ExploreFragment fragment = new ExploreFragment();
        // Sets the inherited cacheFilePath to the explore path, which is separate from the path
        // the home tab uses.
        fragment.cacheFilePath = AppConstants.exploreFilePath;
        return fragment;
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_explore, container, false);
    }

    @Override
    public void initializeViews(View mView) {
        super.initializeViews(mView);

        mInitializeRecyclerView(mView);

        Helper.showTooltip(getActivity(), "Explore");
    }

    @Override
    public void fragmentOnAttach(Object data) {

    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    /**
     * Builds the adapter's data only from rows already in Realm: each id in the JSON is resolved
     * by query, and ids with no stored row are skipped. Groups and their members follow the order
     * Helper.sortJsonArray gives on priority. Any exception, such as a missing key or a
     * non-integer id, is logged, and the adapter is not given new data.
     */
    private void mUpdateRecyclerView(JSONObject data){

        ArrayList<SuggestedInvite> featuredSuggestedInvites = new ArrayList<>();
        ArrayList<SuggestedInviteGroup> suggestedInviteGroups = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();

        try {

            JSONArray featuredSuggestedInvitesJson = data.getJSONArray("featured_suggested_invites");

            for (int i=0; i < featuredSuggestedInvitesJson.length(); i++) {
                JSONObject jsonObject = featuredSuggestedInvitesJson.getJSONObject(i);
                // Featured entries keep the response's order and are not filtered on isDeleted,
                // unlike the group members below.
                SuggestedInvite suggestedInvite = realm.where(SuggestedInvite.class).equalTo("id", jsonObject.getInt("id")).findFirst();
                if (suggestedInvite != null) {
                    featuredSuggestedInvites.add(suggestedInvite);
                }
            }

            JSONArray suggestedInviteGroupsArray = Helper.sortJsonArray(data.getJSONArray("suggested_invite_groups"), "priority", true);

            for (int i=0; i < suggestedInviteGroupsArray.length(); i++) {
                JSONObject jsonObject = suggestedInviteGroupsArray.getJSONObject(i);

                RealmList<SuggestedInvite> suggestedInvites = new RealmList<>();

                SuggestedInviteGroup suggestedInviteGroup = realm.where(SuggestedInviteGroup.class).equalTo("suggestedInviteGroupId", jsonObject.getInt("id")).findFirst();
                // A group id in the response that has no stored row is left out of the display.
                if (suggestedInviteGroup != null) {

                    JSONArray suggestedInvitesArray = Helper.sortJsonArray(jsonObject.getJSONArray("suggested_invites"), "priority", true);

                    for (int j=0; j < suggestedInvitesArray.length(); j++) {
                        JSONObject invite = suggestedInvitesArray.getJSONObject(j);
                        SuggestedInvite suggestedInvite = realm.where(SuggestedInvite.class).equalTo("id", invite.getInt("id")).findFirst();
                        // Example: members 5, 8 and 9, where 8 is flagged deleted and 9 has no
                        // row, produce a list holding only 5.
                        if (suggestedInvite != null && !suggestedInvite.realmGet$isDeleted()) {
                            suggestedInvites.add(suggestedInvite);
                        }
                    }

                    // Each group's stored list is replaced with the ordered, filtered members, in
                    // one transaction per group. storeRealmData only appends missing members, so
                    // this is where departed or deleted members leave the list and where the order
                    // is fixed.
                    realm.beginTransaction();
                    suggestedInviteGroup.realmSet$suggestedInvites(suggestedInvites);
                    RealmHelper.commitWriteTransaction(realm);

                    suggestedInviteGroups.add(suggestedInviteGroup);
                }
            }

            // Both lists reach the adapter only after both loops finish. A failure part way
            // through leaves the old adapter data, although groups already rewritten keep their
            // new lists.
            exploreAdapter.setData(suggestedInviteGroups, featuredSuggestedInvites);
            exploreAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Helper.log(e.toString());
        }
    }

    @Override
    public void initializeCachedData() {
        super.initializeCachedData();
    }

    @Override
    public void getApiData() {
        IrlApi irlApi = new IrlApi(getActivity());
        irlApi.getUserExplore(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                // Passes the response to the inherited success path. On error, the message is
                // dropped and only the inherited error path runs.
                onSuccessGetApiData(response);
            }

            @Override
            public void onError(String errorMessage) {
                onErrorGetApiData();
            }
        });
    }

    @Override
    public void initializeViewsPostDataReady(final JSONObject data) {

        // Storing has to come first because mUpdateRecyclerView shows only rows it can find in
        // Realm. Without it, ids that are new in this response would be skipped.
        if (needsStoreRealmData) {
            needsStoreRealmData = false;
            storeRealmData(data);
        }

        mUpdateRecyclerView(data);
    }

    /**
     * Upserts the groups and invites in the response, then flags every stored row missing from it
     * as deleted. No row is removed. Everything runs in one transaction, and an exception is
     * logged and cancels it, so a response that fails to parse changes nothing.
     */
    @Override
    public void storeRealmData(final JSONObject data) {

        Realm realm = Realm.getDefaultInstance();
        RealmHelper.beginWriteTransactionIfNeeded(realm);

        try {
            ArrayList<Integer> featuredSuggestedInvitesIds = new ArrayList<>();

            ArrayList<Integer> suggestedInviteIds = new ArrayList<>();
            ArrayList<Integer> suggestedInviteGroupIds = new ArrayList<>();

            JSONArray suggestedInviteGroupsJson = data.getJSONArray("suggested_invite_groups");

            for (int i=0; i < suggestedInviteGroupsJson.length(); i++) {

                JSONObject jsonObject = suggestedInviteGroupsJson.getJSONObject(i);
                SuggestedInviteGroup suggestedInviteGroup = SuggestedInviteGroup.createOrUpdateWithValue(realm, jsonObject);

                suggestedInviteGroupIds.add(suggestedInviteGroup.realmGet$suggestedInviteGroupId());

                JSONArray suggestedInvitesJson = jsonObject.getJSONArray("suggested_invites");

                for (int j=0; j < suggestedInvitesJson.length(); j++) {
                    JSONObject invite = suggestedInvitesJson.getJSONObject(j);
                    SuggestedInvite suggestedInvite = SuggestedInvite.createOrUpdateWithValue(realm, invite);
                    suggestedInviteIds.add(suggestedInvite.realmGet$id());

                    // Members are only added here, never removed. An invite that has left the
                    // group stays in its list until mUpdateRecyclerView replaces the list.
                    if (!suggestedInviteGroup.realmGet$suggestedInvites().contains(suggestedInvite)) {
                        suggestedInviteGroup.realmGet$suggestedInvites().add(suggestedInvite);
                    }
                }
            }

            JSONArray featuredSuggestedInvitesJson = data.getJSONArray("featured_suggested_invites");

            for (int i=0; i < featuredSuggestedInvitesJson.length(); i++) {
                JSONObject jsonObject = featuredSuggestedInvitesJson.getJSONObject(i);
                SuggestedInvite suggestedInvite = SuggestedInvite.createOrUpdateWithValue(realm, jsonObject);
                // This method sets isFeatured to true but never clears it, so a row once featured
                // stays marked.
                suggestedInvite.realmSet$isFeatured(true);
                featuredSuggestedInvitesIds.add(suggestedInvite.realmGet$id());
                suggestedInviteIds.add(suggestedInvite.realmGet$id());
            }

            // Flag unowned SuggestedInviteGroups as Deleted
            Integer[] suggestedInviteGroupIdsArray = new Integer[suggestedInviteGroupIds.size()];
            // i is reused by the next two copies, which turn the id lists into arrays for Realm's
            // in() query.
            int i = 0;
            for (Integer suggestedInviteGroupId : suggestedInviteGroupIds) {
                suggestedInviteGroupIdsArray[i] = suggestedInviteGroupId;
                i++;
            }
            // Example: the response holds group 1 with invites 10 and 11, plus featured invite 12,
            // and the stored rows are groups 1 and 2 and invites 10 to 13. Group 2 and invite 13
            // are flagged deleted.
            RealmResults<SuggestedInviteGroup> suggestedInviteGroupsToBeDeleted = realm.where(SuggestedInviteGroup.class).not().in("suggestedInviteGroupId", suggestedInviteGroupIdsArray).findAll();
            for (SuggestedInviteGroup suggestedInviteGroup : suggestedInviteGroupsToBeDeleted) {
                suggestedInviteGroup.realmSet$isDeleted(true);
            }

            // Flag unowned SuggestedInvites as Deleted
            Integer[] suggestedInviteIdsArray = new Integer[suggestedInviteIds.size()];
            i = 0;
            for (Integer suggestedInviteId : suggestedInviteIds) {
                suggestedInviteIdsArray[i] = suggestedInviteId;
                i++;
            }
            // These ids are the group members and the featured invites, so an invite that is only
            // featured stays.
            RealmResults<SuggestedInvite> suggestedInvitesToBeDeleted = realm.where(SuggestedInvite.class).not().in("id", suggestedInviteIdsArray).findAll();
            for (SuggestedInvite suggestedInvite : suggestedInvitesToBeDeleted) {
                suggestedInvite.realmSet$isDeleted(true);
            }

            // Flag featured SuggestedInvites missing from the response as Deleted
            Integer[] featuredSuggestedInviteIdsArray = new Integer[featuredSuggestedInvitesIds.size()];
            i = 0;
            for (Integer featuredSuggestedInviteId : featuredSuggestedInvitesIds) {
                featuredSuggestedInviteIdsArray[i] = featuredSuggestedInviteId;
                i++;
            }

            // Only rows already marked featured are flagged, and their isFeatured stays true. One
            // still in a group is in the response, so it stays.
            RealmResults<SuggestedInvite> featuredsuggestedInvitesThatShouldBeDeleted = realm.where(SuggestedInvite.class).not().in("id", featuredSuggestedInviteIdsArray).findAll();
            for (SuggestedInvite suggestedInvite : featuredsuggestedInvitesThatShouldBeDeleted) {
                if (suggestedInvite.realmGet$isFeatured() && !suggestedInviteIds.contains(suggestedInvite.realmGet$id())) {
                    suggestedInvite.realmSet$isDeleted(true);
                }
            }

            RealmHelper.commitWriteTransaction(realm);
        } catch (Exception e) {
            Helper.log(e.toString());
            realm.cancelTransaction();
        }
    }

    /**
     * Reuses the adapter across views, so notifyDataSetChanged redraws whatever the adapter
     * already holds on the fresh RecyclerView.
     */
    private void mInitializeRecyclerView(View mView) {
        if (exploreAdapter == null) {
            exploreAdapter = new ExploreAdapter((BaseActivity)getActivity());
        }
        RecyclerView recyclerView = (RecyclerView)mView.findViewById(R.id.recyclerViewExplore);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(exploreAdapter);
        exploreAdapter.notifyDataSetChanged();
    }
}
