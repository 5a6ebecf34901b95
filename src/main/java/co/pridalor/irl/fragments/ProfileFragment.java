/*
 * Shows a given user's profile with its friends section, built on BaseProfileFragment. newInstance
 * stores the user and sets cacheFromFile to false. On resume it deletes the shared-preferences
 * notification record whose id is this user's id. The profile API response goes to
 * onSuccessGetApiData. storeRealmData rewrites the user, nominations, past invites, friends and
 * mutual friends in one Realm write. Both the cached and the fresh display paths rebuild
 * profileAdapter's friend rows from those Realm lists.
 */
package co.pridalor.irl.fragments;

import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.enums.Enums;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.notification.shared_preferences.SharedPreferencesUserNotification;
import co.pridalor.irl.network.IrlApi;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseProfileFragment {

    public static ProfileFragment newInstance(User friendUser) {
        ProfileFragment fragment = new ProfileFragment();

        fragment.user = friendUser;
        fragment.cacheFromFile = false;

        return fragment;
    }

    @Override
    public void fragmentOnResume() {
        super.fragmentOnResume();

        SharedPreferencesUserNotification sharedPreferencesUserNotification = new SharedPreferencesUserNotification();
        sharedPreferencesUserNotification.id = user.realmGet$id();
        sharedPreferencesUserNotification.deleteSharedPreferencesData(getActivity());
    }

    @Override
    public void initializeCachedData() {
        super.initializeCachedData();
        mPopulateFriendsDataForAdapterFromRealm();
    }

    @Override
    public void getApiData() {
        IrlApi irlApi = new IrlApi(getActivity());
        final HashMap<String, String> params = new HashMap<>();
        // The params map holds strings, so the numeric id is sent in decimal form; for example, 42
        // is sent as "42".
        params.put("user_id", Integer.toString(user.realmGet$id()));
        irlApi.getProfileData(new AsyncHttpInterface() {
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
    public void initializeViewsPostDataReady(JSONObject jsonObject) {
        mPopulateFriendsDataForAdapterFromRealm();

        View view = getView();

        if (view != null) {
            View bottomTabBar = view.findViewById(R.id.stickyProfileNavBarBottom);
            // bringToFront raises the sticky bottom bar above its sibling views, so the list does
            // not draw over it.
            bottomTabBar.bringToFront();
        }
    }

    @Override
    public void storeRealmData(JSONObject jsonObject) {
        Realm realm = Realm.getDefaultInstance();

        RealmHelper.beginWriteTransactionIfNeeded(realm);

        CurrentUser currentUser = CurrentUser.get();

        try {
            JSONObject json_user = jsonObject.getJSONObject("user");

            // The field is replaced by the object returned from Realm, so every later read,
            // including the friend-row rebuild, uses the stored copy.
            user = User.createOrUpdateWithValue(realm, json_user);

            JSONArray json_nominations = json_user.getJSONArray("nominations");
            user.setNominations(realm, json_nominations);

            JSONArray json_invites = json_user.getJSONArray("invites");
            user.setPastInvites(realm, json_invites);

            /** Friends */

            user.realmGet$friends().clear();

            // When the status is Friends, the current user's own User is added first. The contains
            // check below then keeps them from being added twice if the response also lists them.
            Enums.FriendStatus friendStatus = currentUser.getUserFriendStatus(user);

            if (friendStatus == Enums.FriendStatus.Friends) {
                user.realmGet$friends().add(currentUser.getUser());
            }

            JSONArray jsonArrayFriends = json_user.getJSONArray("friends");

            for (int i = 0; i < jsonArrayFriends.length(); i ++) {
                User friend = User.createOrUpdateWithValue(realm, jsonArrayFriends.getJSONObject(i));

                if (!user.realmGet$friends().contains(friend)) {
                    user.realmGet$friends().add(friend);
                }
            }

            // A missing "mutual_friends" key throws here, after the friends rewrite. The catch
            // then cancels the whole write, friends included.
            JSONArray jsonArrayMutualFriends = json_user.getJSONArray("mutual_friends");

            // Rebuilt like the friends list, so someone no longer a mutual friend drops off.
            user.realmGet$mutualFriendsWithCurrentUser().clear();

            for (int i = 0; i < jsonArrayMutualFriends.length(); i ++) {
                User friend = User.createOrUpdateWithValue(realm, jsonArrayMutualFriends.getJSONObject(i));

                if (!user.realmGet$mutualFriendsWithCurrentUser().contains(friend)) {
                    user.realmGet$mutualFriendsWithCurrentUser().add(friend);
                }
            }

            /** End Friends */

            RealmHelper.commitWriteTransaction(realm);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only JSONException is caught. Cancelling leaves the user, nominations, invites and
            // both friend lists in Realm as they were.
            realm.cancelTransaction();
        }
    }

    private void mPopulateFriendsDataForAdapterFromRealm() {
        ArrayList<Object> objects = new ArrayList<>();

        // The "Mutual Friends" header appears only when there is at least one mutual friend. The
        // "Friends" header is always added, even when no friends follow it.
        if (user.realmGet$mutualFriendsWithCurrentUser().size() > 0) {
            objects.add("Mutual Friends");
            objects.addAll(user.realmGet$mutualFriendsWithCurrentUser());
        }

        objects.add("Friends");

        RealmList<User> users = new RealmList<>();
        // Sorts by firstName descending, so "Zoe" comes before "Adam". The subList covers the full
        // size, so every friend is copied into the new unmanaged RealmList.
        users.addAll(user.realmGet$friends().sort("firstName", Sort.DESCENDING).subList(0, user.realmGet$friends().size()));

        objects.addAll(users);

        // Rows mix String headers and User objects, with each header placed directly before its
        // group.
        profileAdapter.addFriendsArray = objects;

        profileAdapter.refresh();

    }
}
