/*
 * Shows a friend list with a search box that queries the server for users. Views are built in a
 * fixed order: the adapter is bound to the activity's search view and seeded from the locally
 * stored current user, and then a profile request replaces that data when it returns. Each change
 * or submit of the search text stores the text and schedules a search through a DelayedExecuter
 * with a 150 ms delay. When the search runs, it sends the stored text, saves each returned user in
 * Realm inside one write transaction, and passes the resulting models to the adapter as search
 * data.
 */
package co.pridalor.irl.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.RealmHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.DelayedExecuter;
import co.pridalor.irl.modules.IrlApiDataSync;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.AddFriendsAdapter;

import com.loopj.android.http.RequestParams;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsFragment extends BaseFragment {
    private OnboardingFragmentsInteractionListeners mListener;

    private AddFriendsAdapter mAddFriendsAdapter;
    /**
     * Starts empty, so the search block sends nothing until the user has typed non-blank text; it
     * is read when the delayed block runs, not when it is scheduled.
     */
    private String lastSearchText  = "";

    public static AddFriendsFragment newInstance() {
        AddFriendsFragment fragment = new AddFriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void fragmentOnCreate() {
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_friends, container, false);
    }

    @Override
    public void initializeViews(View rootView) {
        mInitializeRecyclerView(rootView);
        setSearchOnTextChangeListener(rootView);
    }

    @Override
    public void fragmentOnAttach(Object context) {
    }

    @Override
    public void fragmentOnResume() {
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.gsPrimary, "dark");
    }

    /**
     * The only caller here is the success path of getApiData, which replaces whatever list the
     * adapter was seeded with.
     */
    public void initializeViewsPostDataReady(JSONObject data) {
        mPopulateFriendsDataForAdapter(data);
    }

    /**
     * An error is ignored, so the list keeps the locally seeded data.
     */
    private void getApiData() {
        new IrlApi(getActivity()).getCurrentUserProfileData(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject data) {
                initializeViewsPostDataReady(data);
            }

            @Override
            public void onError(String errorMessage) {
            }
        }, null);
    }

    private void mInitializeRecyclerView(View rootView) {
        // The search view is looked up in the activity, not in rootView, so the host activity's
        // layout must already contain R.id.searchView when initializeViews runs.
        final SearchView searchView = (SearchView) getActivity().findViewById(R.id.searchView);
        searchView.setQueryHint(getResources().getString(R.string.friends_search_query_hint));
        searchView.setIconifiedByDefault(false);

        mAddFriendsAdapter = new AddFriendsAdapter( (BaseActivity) getActivity(), searchView);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAddFriendsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Local data is shown first so the list is not empty while the network request below is in
        // flight.
        mAddFriendsAdapter.setData(mGetRecyclerViewData());
        getApiData();
    }

    private ArrayList<Object> mGetRecyclerViewData() {
        return CurrentUser.get().getFriendsRecyclerViewData(false);
    }

    private void mPopulateFriendsDataForAdapter(JSONObject data) {
        // The boolean passed here matches the one used for the local seed at mGetRecyclerViewData,
        // so both sources produce the same kind of list.
        ArrayList<Object> arrayList = IrlApiDataSync.getAddFriendsArrayFromData(data, false);
        mAddFriendsAdapter.setData(arrayList);
        mAddFriendsAdapter.notifyDataSetChanged();
    }

    private void setSearchOnTextChangeListener(View rootView) {
        final CodeBlock searchBlock = new CodeBlock() {
            @Override
            public void run(Object data) {
                // Skips the request if the views were never built or the latest text is blank,
                // such as "   ".
                if (mAddFriendsAdapter != null && lastSearchText.trim().length() != 0) {
                    IrlApi irlApi = new IrlApi(getContext());
                    RequestParams requestParams = new RequestParams();
                    requestParams.add("search_text", lastSearchText);
                    irlApi.postSearchUsers(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(final JSONObject data) {
                            Realm realm = Realm.getDefaultInstance();
                            try {
                                ArrayList<Object> arrayList = new ArrayList<>();
                                // All users from one response are written in a single transaction,
                                // committed once after the loop.
                                RealmHelper.beginWriteTransactionIfNeeded(realm);
                                final JSONArray foundUsers = data.getJSONArray("users");
                                for (int i = 0; i < foundUsers.length(); i++) {
                                    JSONObject user = foundUsers.getJSONObject(i);
                                    // Creates the user or updates the existing one, so a user
                                    // returned by several searches maps to one stored model.
                                    User userModel = User.createOrUpdateWithValue(realm, user);
                                    arrayList.add(userModel);
                                }
                                RealmHelper.commitWriteTransaction(realm);
                                // Results go to the search data set rather than replacing the
                                // friend data set by setData.
                                mAddFriendsAdapter.setSearchData(arrayList);
                                mAddFriendsAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing or malformed "users" array discards any writes already
                                // made in this transaction, and the adapter is left unchanged.
                                realm.cancelTransaction();
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                        }
                    }, requestParams);
                }
            }
        };

        // Wraps the search block so it can be scheduled; the data argument is passed through
        // unchanged.
        final DelayedExecuter delayedExecuter = new DelayedExecuter(new CodeBlock() {
            @Override
            public void run(Object data) {
                searchBlock.run(data);
            }
        });

        SearchView searchView = (SearchView) getActivity().findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action as well.
                lastSearchText = query;
                delayedExecuter.executeDelayed(150);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing "ab" calls this twice; each call stores the current text and schedules a
                // run 150 ms later.
                lastSearchText = newText;
                delayedExecuter.executeDelayed(150);
                return false;
            }
        });
    }
}
