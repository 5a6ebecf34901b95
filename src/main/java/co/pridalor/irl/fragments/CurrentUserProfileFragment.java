/*
 * Shows the signed-in user's profile, reusing BaseProfileFragment with the profile cache file.
 * getApiData requests the profile, and its result goes to onSuccessGetApiData. When profile data
 * is ready, the friends list in profileAdapter is rebuilt. The nominations and invites are saved
 * to Realm only when the static needsStoreRealmData flag has been raised.
 */
package co.pridalor.irl.fragments;

import android.view.View;

import co.pridalor.irl.application.AppConstants;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.network.IrlApi;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONObject;

public class CurrentUserProfileFragment extends BaseProfileFragment {
	/**
	 * One-shot flag shared by every instance; it is cleared before storing, so the next data
	 * arrival skips storage unless something sets it again.
	 */
	public static boolean needsStoreRealmData = false;

	public static CurrentUserProfileFragment newInstance(User user) {
		CurrentUserProfileFragment instance = new CurrentUserProfileFragment();
		instance.user = user;
		instance.cacheFilePath = AppConstants.profileFilePath;
		return instance;
	}

	@Override
	public void initializeViews(View rootView) {
		super.initializeViews(rootView);
	}

	@Override
	public void initializeViewsPostDataReady(JSONObject jsonObject) {
		if (needsStoreRealmData) {
			needsStoreRealmData = false;
			storeRealmData(jsonObject);
		}
		mPopulateFriendsDataForAdapter(jsonObject);
		profileAdapter.refresh();
	}

	@Override
	public void getApiData() {
		IrlApi api = new IrlApi(this.getActivity());
		AsyncHttpInterface asyncHttpInterface = new AsyncHttpInterface() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				onSuccessGetApiData(jsonObject);
			}

			@Override
			public void onError(String error) {

			}
		};
		// Failures are ignored, so the profile keeps whatever it showed before the request.
		api.getCurrentUserProfileData(asyncHttpInterface, null);
	}

	@Override
	public void storeRealmData(JSONObject jsonObject) {
		// All three lists are written in one transaction. If any key is missing or any setter
		// throws, the whole transaction is cancelled and none of them are stored. The Realm
		// instance is closed either way.
		CurrentUser currentUser = CurrentUser.get();
		Realm realm = Realm.getDefaultInstance();
		RealmHelper.beginWriteTransactionIfNeeded(realm);
		try {
			currentUser.setNominations(realm, jsonObject.getJSONArray("nominations"));
			currentUser.setPastInvites(realm, jsonObject.getJSONArray("invites"));
			currentUser.setPastHiddenInvites(realm, jsonObject.getJSONArray("hidden_invites"));
			RealmHelper.commitWriteTransaction(realm);
		} catch (Exception e) {
			Helper.log(e.toString());
			realm.cancelTransaction();
		}
		realm.close();
	}

	/**
	 * The adapter list is "search_bar" first, then the friends data with its "Contacts" section.
	 * The raw list mixes strings and model objects.
	 */
	private void mPopulateFriendsDataForAdapter(JSONObject jsonObject) {
		ArrayList friendsArray = IrlApiDataSync.getAddFriendsArrayFromData(jsonObject, true);

		friendsArray.add(0, "search_bar");

		profileAdapter.addFriendsArray = friendsArray;
		profileAdapter.notifyDataSetChanged();
	}
}
