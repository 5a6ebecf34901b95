/*
 * Lets the user choose people to invite, with search, grouped rows and a bottom bar that slides in
 * once someone is selected. newInstance can look up an inviting user by id in Realm and pass it to
 * SelectFriendsAdapter. When such a user exists, the selection callback runs once at setup. Each
 * resume requests invite groups from the server and rebuilds the rows: each non-empty group's
 * title followed by its people looked up in Realm, then the current user's friend rows. The send
 * button passes the selected Realm objects to the host's CreateInviteInteractionListener only when
 * at least one is selected.
 */
package co.pridalor.irl.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.CreateInviteInteractionListener;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.modules.AnimationModule;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseSearchView;
import co.pridalor.irl.view_objects.adapters.SelectFriendsAdapter;

import io.realm.Realm;
import io.realm.RealmObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendsFragment extends BaseFragment {

    private AnimationModule mAnimationModule;
    private SelectFriendsAdapter mSelectFriendsAdapter;
    /**
     * True while the bottom bar is hidden. It makes the bar slide in only on the move from zero to
     * one selected, not when going from two down to one.
     */
    private boolean mNoUsersSelected = true;

    private CreateInviteInteractionListener mListener;
    private User mInvitingUser = null;

    public static SelectFriendsFragment newInstance(int invitingUserId) {
        SelectFriendsFragment fragment = new SelectFriendsFragment();

        // An id of zero or below means no inviting user. An id not found in Realm also leaves
        // mInvitingUser null, because findFirst returns null when nothing matches.
        if (invitingUserId > 0) {
            fragment.mInvitingUser = Realm.getDefaultInstance().where(User.class)
                    .equalTo("id", invitingUserId)
                    .findFirst();
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_friends, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        if (!(context instanceof CreateInviteInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement CreateInviteInteractionListener");
        }
        else {
            initializeStatusBarColor();
            mListener = (CreateInviteInteractionListener) context;
        }
    }

    @Override
    public void fragmentOnCreate() {}

    /**
     * Rows arrive asynchronously, so the list stays empty until the response comes back. Loading
     * on each resume also lists contacts synced after a permission grant.
     */
    @Override
    public void fragmentOnResume() {
        setFriendsForInvite(mSelectFriendsAdapter);
    }

    @Override
    public void initializeViews(View rootView) {
        ViewGroup topTextAndButtons = (ViewGroup) rootView.findViewById(R.id.topbar);
        View backButton = topTextAndButtons.findViewById(R.id.componentBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        View bottonTextAndButtons = rootView.findViewById(R.id.componentBottomTextAndButtonContainer);
        mAnimationModule = new AnimationModule(bottonTextAndButtons, getActivity());
        // Starts hidden; the selection callback slides it in and out.
        bottonTextAndButtons.setVisibility(View.INVISIBLE);

        Button selectFriendsButton = (Button) rootView.findViewById(R.id.selectFriendsButton);
        selectFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<RealmObject> realmObjects = mSelectFriendsAdapter.getSelectedPeople();
                // Tapping send with nothing selected does nothing.
                if (realmObjects.size() > 0) {
                    mListener.didSelectPeople(realmObjects);
                }
            }
        });
        selectFriendsButton.setText(getString(R.string.send_invite));

        TextView textViewDescription = (TextView) rootView.findViewById(R.id.textViewDescription);
        textViewDescription.setText("");

        mInitializeRecyclerView(rootView);
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.gsPrimary, "dark");
    }

    private void mInitializeRecyclerView(final View rootView) {

        BaseSearchView searchView = (BaseSearchView)rootView.findViewById(R.id.searchView);
        searchView.setQueryHint(getResources().getString(R.string.search_friends));

        EditText searchText = searchView.getEditText();
        searchText.setTextColor(getActivity().getResources().getColor(R.color.white));
        searchText.setHintTextColor(getActivity().getResources().getColor(R.color.alpha70gs80));
        searchText.setBackgroundColor(getActivity().getResources().getColor(R.color.gsPrimary));

        // Tint the private search hint icon via reflection
        try {
            Field searchHintIcon = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchHintIcon.setAccessible(true);
            Drawable icon = (Drawable) searchHintIcon.get(searchView);
            // A missing field or null drawable throws into the catch. The catch only prints the
            // trace, so setup carries on with the icon unchanged.
            icon.setColorFilter(getActivity().getResources().getColor(R.color.black), PorterDuff.Mode.DST_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSelectFriendsAdapter = new SelectFriendsAdapter((BaseActivity) getActivity(), mInvitingUser,
                searchView, new CodeBlock() {
            @Override
            public void run(Object someData) {

                // On each selection change the keyboard is hidden, then the text and bar are
                // updated from the adapter's current selected count.
                DeviceHelper.hideKeyboard(getActivity());

                TextView textViewDescription = (TextView) rootView.findViewById(R.id.textViewDescription);
                int count = mSelectFriendsAdapter.getSelectedPeople().size();

                // Dropping to zero resets the flag and slides the bar out, so the next single
                // selection slides it back in.
                if (count == 0) {
                    mNoUsersSelected = true;
                    mAnimationModule.slideOutToBottom(null);
                    textViewDescription.setText("");
                }
                else {
                    // For example, one selection shows "1 friend selected" and three show "3
                    // friends selected". Only the single-selection case can slide the bar in, and
                    // only when the bar was hidden.
                    if (count == 1) {
                        if (mNoUsersSelected) {
                            mAnimationModule.slideInFromBottom(null);
                        }

                        textViewDescription.setText("1 friend selected");
                    } else {
                        textViewDescription.setText(Integer.toString(count) + " friends selected");
                    }
                    mNoUsersSelected = false;
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mSelectFriendsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (mInvitingUser != null) {
            // Runs the callback once by hand so the bar and text match the adapter's initial
            // selection when there is an inviting user. This callback never reads the argument.
            mSelectFriendsAdapter.tappedSomeoneCodeBlock.run("");
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any scroll state change, such as the start of a drag, hides the keyboard.
                DeviceHelper.hideKeyboard(getActivity());
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    public void setFriendsForInvite(final SelectFriendsAdapter friendsAdapter) {
        IrlApi irlApi = new IrlApi(getActivity());

        irlApi.getUserInviteGroups(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    ArrayList<Object> handsomelyListedUsers = new ArrayList<>();
                    JSONArray groups = new JSONArray();
                    JSONArray people = new JSONArray();
                    ArrayList<User> users = new ArrayList<>();

                    // A missing "groups" key throws JSONException. The catch below handles it, and
                    // setData is never called, so the adapter keeps its rows.
                    groups = response.getJSONArray("groups");

                    for (int i = 0; i < groups.length(); i++) {
                        people = groups.getJSONObject(i).getJSONArray("people");

                        // Empty groups are skipped, so a title never appears without people under
                        // it.
                        if (people.length() > 0) {
                            handsomelyListedUsers.add(groups.getJSONObject(i).getString("title"));

                            for (int j = 0; j < people.length(); j++) {
                                // Each person is looked up in Realm by id. Someone not stored
                                // locally is added as null, because findFirst returns null.
                                User user = Realm.getDefaultInstance().where(User.class)
                                        .equalTo("id", people.getJSONObject(j).getInt("id"))
                                        .findFirst();

                                handsomelyListedUsers.add(user);
                            }
                        }
                    }

                    CurrentUser currentUser = CurrentUser.get();
                    // Friend rows follow all the groups; their contents come from
                    // getFriendsRecyclerViewData.
                    ArrayList<Object> friendRows = currentUser.getFriendsRecyclerViewData(true);
                    if (friendRows.size() > 0) {
                        handsomelyListedUsers.addAll(friendRows);
                    }

                    // The whole list is rebuilt for each successful response and passed over in a
                    // single call.
                    friendsAdapter.setData(handsomelyListedUsers);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {
                errorMessage.toString();
            }
        }, null);
    }

}
