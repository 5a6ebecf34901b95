/*
 * Shows the signed-in user's notifications in a list, fetched from the server and kept in Realm.
 * On resume, when a user is signed in, it starts refreshing and requests notifications. The
 * response goes to the base class's onSuccessGetApiData, and the fragment then calls sawNotifs on
 * the current user. initializeViewsPostDataReady stores the response into Realm only when the
 * static needsStoreRealmData flag is set. It then rebuilds the adapter rows from the current
 * user's notification list, newest updatedAt first. The cached-data path rebuilds the same rows
 * after the base class has run.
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
import co.pridalor.irl.activities.MainActivity;
import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.models.realm.UserNotification;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.NotificationsAdapter;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment extends BaseTabBarFragment {

    private NotificationsAdapter notificationsAdapter;

    /**
     * Static, so one flag is shared by every instance of this fragment. Because it is reset before
     * storing, each time it is set leads to at most one store.
     */
    public static boolean needsStoreRealmData = false;

    public User user;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();

        // Points the inherited cacheFilePath at the same path storeRealmData writes the raw
        // response to.
        fragment.cacheFilePath = AppConstants.notificationFilePath;

        return fragment;
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    @Override
    public void initializeViews(View view) {
        super.initializeViews(view);
        mInitializeRecyclerView(view);
    }

    @Override
    public void fragmentOnResume() {
        super.fragmentOnResume();
        // Without a signed-in user there is nothing to fetch. storeRealmData and mInitializeData
        // both dereference CurrentUser.get() with no null check.
        if (CurrentUser.get() != null) {
            startRefreshing(getView());
            getApiData();
        }
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    @Override
    public void getApiData() {
        IrlApi irlApi = new IrlApi(getActivity());
        irlApi.getNotifications(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                onSuccessGetApiData(response);

                CurrentUser currentUser = CurrentUser.get();
                // The activity is cast to MainActivity, so a success while hosted by any other
                // activity throws ClassCastException.
                currentUser.sawNotifs((MainActivity) getActivity());
            }

            @Override
            public void onError(String errorMessage) {
                onErrorGetApiData();
            }
        });
    }

    @Override
    public void initializeViewsPostDataReady(JSONObject jsonObject) {
        if (needsStoreRealmData) {
            // Cleared before the store, so a response that fails to parse is not stored again on a
            // later delivery.
            needsStoreRealmData = false;
            storeRealmData(jsonObject);
        }
        mInitializeData();
    }

    @Override
    public void initializeCachedData() {
        super.initializeCachedData();
        mInitializeData();
    }

    @Override
    public void storeRealmData(JSONObject jsonObject) {
        String json = jsonObject.toString();

        IrlFile irlFile = new IrlFile(getActivity(), AppConstants.notificationFilePath);

        CurrentUser currentUser = CurrentUser.get();

        Realm realm = Realm.getDefaultInstance();

        // The write transaction must be open before the notification list is cleared and refilled.
        RealmHelper.beginWriteTransactionIfNeeded(realm);

        try {
            JSONArray json_activities = jsonObject.getJSONArray("activities");

            // Emptying and refilling the list drops any notification absent from the latest
            // response. The UserNotification objects themselves remain in Realm, since clearing a
            // RealmList removes only the links.
            currentUser.realmGet$notifications().clear();

            for (int i_activities = 0; i_activities < json_activities.length(); i_activities++) {
                UserNotification userNotification = UserNotification.createOrUpdateWithValue(realm, json_activities.getJSONObject(i_activities));

                // Skips any object already in the list, so a repeated response entry that resolves
                // to the same Realm object is linked once.
                if (!currentUser.realmGet$notifications().contains(userNotification)) {
                    currentUser.realmGet$notifications().add(userNotification);
                }
            }

            // The file cache is written only after a successful commit. A response that fails to
            // parse is logged, cancels the write and never reaches the file.
            RealmHelper.commitWriteTransaction(realm);
            irlFile.write(json);
        } catch (Exception e) {
            // Any exception, such as a JSONException for a missing "activities" key, cancels the
            // open transaction. The clear is rolled back and the previous notifications stay.
            Helper.log(e.toString());
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        // Reached on both the success and the failure path, because the catch does not rethrow.
        realm.close();
    }

    private void mInitializeRecyclerView(View rootView) {
        // Created once and kept in a field, so the same adapter and its data are reused when the
        // view is recreated.
        if (notificationsAdapter == null) {
            notificationsAdapter = new NotificationsAdapter((BaseActivity) getActivity());
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(notificationsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Redraws whatever rows the reused adapter already holds before fresh data arrives.
        notificationsAdapter.notifyDataSetChanged();
    }

    private void mInitializeData() {
        CurrentUser currentUser = CurrentUser.get();
        ArrayList<UserNotification> userNotifications = new ArrayList<>();
        // Copies the sorted live results into a plain list before passing them to the adapter.
        for (UserNotification userNotification : currentUser.realmGet$notifications().sort("updatedAt", Sort.DESCENDING)) {
            userNotifications.add(userNotification);
        }
        notificationsAdapter.setData(userNotifications);
    }

    @Override
    public void fragmentOnAttach(Object context) {}
}
