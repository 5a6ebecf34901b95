/*
 * School search screen driven by ChangeProfileInteractionListeners. Submitting a query in the
 * SearchView posts it to the school search endpoint and loads the results into a SchoolsAdapter
 * inside a RecyclerView. The continue button opens an email chooser to request a school when none
 * is selected; otherwise it posts the selected school's id as a user update and ends the
 * school-and-grade flow. The skip text also ends the flow. The adapter's two runnables switch the
 * continue button's label between its two strings.
 */
package co.pridalor.irl.fragments.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.BaseFragment;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.ChangeProfileInteractionListeners;
import co.pridalor.irl.models.School;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.adapters.onboarding.SchoolsAdapter;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CantFindSchoolFragment extends BaseFragment {
    // interaction, adapter and useful variables
    private ChangeProfileInteractionListeners mListener;
    /**
     * Created in initializeViews; the query handler returns early while it is still null.
     */
    private SchoolsAdapter schoolsAdapter;


    public CantFindSchoolFragment() {
        // Required empty public constructor
    }

    public static CantFindSchoolFragment newInstance() {
        return new CantFindSchoolFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void fragmentOnCreate() {}

    @Override
    public void fragmentOnResume() {}

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.design_navigation_item_subheader, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        // A host without ChangeProfileInteractionListeners fails at attach time instead of on the
        // first click.
        if (!(context instanceof ChangeProfileInteractionListeners)) {
            throw new RuntimeException(context.toString()
                    + " must implement ChangeProfileInteractionListeners");
        }
        initializeStatusBarColor();
        mListener = (ChangeProfileInteractionListeners) context;
    }

    @Override
    public void initializeViews(View view) {
        // Runs first because both click handlers and the search handler use schoolsAdapter; it
        // also reads getView(), so the layout must already be set.
        initializeAdapter();
        setOnClickListeners(view);
        setSearchOnTextChangeListener(view);
        mListener.skipOption((BaseTextView) view.findViewById(R.id.textViewFriendsCanInviteFriends));
        mListener.buttonPosition((BaseButton) view.findViewById(R.id.baseTextViewNotification), (ConstraintLayout) view.findViewById(R.id.textViewSendNoms), 24);
    }

    private void setSearchOnTextChangeListener(View view) {
        final SearchView searchView = view.findViewById(R.id.relativeLayoutPicture);
        // Tapping anywhere on the collapsed SearchView expands it, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if(schoolsAdapter == null) {
                    return false;
                }

                IrlApi api = new IrlApi(getContext());
                RequestParams params = new RequestParams();
                // The query text is sent as the "search_text" form field.
                params.add("search_text", query);
                api.postSearchSchools(
                        new AsyncHttpInterface() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                try {
                                    ArrayList<School> schools = School.getSchools(json.getJSONArray("schools"));
                                    // An empty result shows textViewAboutIRLHeader and leaves the
                                    // adapter's previous list in place; a non-empty result hides
                                    // that view and replaces the list.
                                    if(schools.size() == 0) {
                                        getView().findViewById(R.id.textViewAboutIRLHeader).setVisibility(View.VISIBLE);
                                    } else {
                                        // INVISIBLE rather than GONE, so the view keeps its space
                                        // in the layout.
                                        getView().findViewById(R.id.textViewAboutIRLHeader).setVisibility(View.INVISIBLE);
                                        schoolsAdapter.setSchools(schools);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onError(String message) {

                            }
                        }, params);

                // Returning false lets the SearchView also perform its default submit action after
                // the request has been sent.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void setOnClickListeners(View view) {
        view.findViewById(R.id.baseTextViewNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection, the button becomes a request to add a missing school.
                if (schoolsAdapter.getSelectedSchool() == null) {
                    // show the request email intent if no school selected
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", "support@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Request School Addition");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello, I would like to have my school listed in your database.\n\nSchool Name = ...\n\nSchool State = ...");
                    // ACTION_SENDTO with a mailto URI limits handlers to email apps, and
                    // createChooser lets the user pick one.
                    startActivity(Intent.createChooser(emailIntent, "Request School Addition"));
                } else {
                    // set the school
                    IrlApi api = new IrlApi(getActivity());
                    RequestParams params = new RequestParams();
                    params.put("school_id", schoolsAdapter.getSelectedSchool().id);
                    api.postUserUpdate(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            CurrentUser.update(json);
                        }

                        @Override
                        public void onError(String message) {

                        }
                    }, params);
                    // Runs right after the request is posted, without waiting for the response;
                    // CurrentUser is updated whenever that response arrives, and an error is
                    // ignored.
                    mListener.onEndSchoolAndGradeSelection();
                }

            }
        });
        view.findViewById(R.id.textViewFriendsCanInviteFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEndSchoolAndGradeSelection();
            }
        });
    }

    private void initializeAdapter() {
        // The list starts empty and is filled only by search results; the first runnable sets the
        // label to select_school_continue and the second sets it back to cant_find_school.
        schoolsAdapter = new SchoolsAdapter(this,
                new ArrayList<School>(),
                true,
                new Runnable() { // this is changes based on the selected item
                    @Override
                    public void run() {
                        Button continueButton = getView().findViewById(R.id.baseTextViewNotification);
                        continueButton.setText(R.string.select_school_continue);
                    }
                },
                new Runnable() { //  this is for on refresh
                    @Override
                    public void run() {
                        Button continueButton = getView().findViewById(R.id.baseTextViewNotification);
                        continueButton.setText(R.string.cant_find_school);
                    }
                },
                getActivity()
        );
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.relativeLayoutMonthly);
        // Not fixed size, because each search replaces the contents and the list height changes.
        recyclerView.setHasFixedSize(false);

        // Vertical scrolling is forced on regardless of the manager's default behavior.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(schoolsAdapter);
        // bringToFront moves the list to the top of its siblings' drawing order, and requestLayout
        // asks for a new layout pass so the change takes effect.
        recyclerView.bringToFront();
        recyclerView.requestLayout();
    }

    /**
     * Left empty, so the call in fragmentOnAttach leaves the status bar as it is, unlike the
     * onboarding fragments that extend BaseOnboardingFragment.
     */
    @Override
    public void initializeStatusBarColor() {
    }
}
