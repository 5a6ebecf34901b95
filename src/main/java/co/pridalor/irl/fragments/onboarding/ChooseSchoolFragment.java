/*
 * Lists schools from the listener in a searchable RecyclerView, and sends the picked school's id
 * to the server when Next is tapped. initializeViews builds the SchoolsAdapter first, then wires
 * Next, the not-here link and the search box, and the handlers for Next and the search box read
 * schoolsAdapter. The adapter enables or disables Next through the two Runnables passed to it, and
 * Next starts disabled. Next hands off to the listener's onEndSchoolAndGradeSelection, and the
 * not-here link hands off to cantFindSchool.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.ChangeProfileInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.adapters.onboarding.SchoolsAdapter;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChooseSchoolFragment extends BaseOnboardingFragment {
    private ChangeProfileInteractionListeners mListener;
    /**
     * Created in initializeAdapter. It holds both the school list and the current selection that
     * Next reads.
     */
    private SchoolsAdapter schoolsAdapter;
    public static ChooseSchoolFragment newInstance() {
        return new ChooseSchoolFragment();
    }

    @Override

    public void fragmentOnCreate() { }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_school, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        if (context instanceof ChangeProfileInteractionListeners) {
            initializeStatusBarColor();
            mListener = (ChangeProfileInteractionListeners) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement ChangeProfileInteractionListeners");
        }
    }

    @Override
    public void fragmentOnResume() { }

    @Override
    public void initializeViews(View rootView) {
        initializeAdapter();
        setOnClickListeners(rootView);
        setSearchOnTextChangeListener(rootView);
    }

    private void setSearchOnTextChangeListener(View rootView) {
        final SearchView searchView = rootView.findViewById(R.id.searchView);
        // Tapping anywhere on the SearchView expands it, not only its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });
        // Both a submit and each text change filter the adapter with the current query, and
        // returning false leaves the SearchView's default handling in place. The null checks cover
        // a query that arrives before schoolsAdapter has been created.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (schoolsAdapter == null) {
                    return false;
                }
                schoolsAdapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (schoolsAdapter == null) {
                    return false;
                }
                schoolsAdapter.filter(newText);
                return false;
            }
        });
    }

    private void setOnClickListeners(View rootView) {
        mListener.setBackButton(rootView.findViewById(R.id.imageViewBackButton));
        rootView.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selected school the tap does nothing. Otherwise school_id is posted and
                // onEndSchoolAndGradeSelection is called right away without waiting for the
                // response; only a success updates CurrentUser.
                IrlApi irlApi = new IrlApi(ChooseSchoolFragment.this.getActivity());
                RequestParams parameters = new RequestParams();
                if (schoolsAdapter.getSelectedSchool() != null) {
                    parameters.put("school_id", schoolsAdapter.getSelectedSchool().id);
                    irlApi.postUserUpdate(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            CurrentUser.update(response);
                        }

                        @Override
                        public void onError(String response) { }
                    }, parameters);

                    mListener.onEndSchoolAndGradeSelection();
                }
            }
        });

        // The not-here link passes control to the listener's cantFindSchool path for a school
        // missing from the list.
        rootView.findViewById(R.id.textViewNotHere).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.cantFindSchool();
            }
        });
    }

    private void initializeAdapter() {
        // The schools come from the listener's getAllSchools. The first Runnable enables Next and
        // the second disables it, and the adapter decides when to run each. Both Runnables call
        // getView(), so they need the fragment's view to exist when they run.
        schoolsAdapter = new SchoolsAdapter(this,
            mListener.getAllSchools(),
            false,
            new Runnable() {
                @Override
                public void run() {
                    mListener.buttonEnabled((BaseButton) ChooseSchoolFragment.this.getView()
                        .findViewById(R.id.buttonNext));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    mListener.buttonDisabled((BaseButton) ChooseSchoolFragment.this.getView()
                        .findViewById(R.id.buttonNext));
                }
            }, getActivity());
        // Next stays disabled until the adapter reports a selection. getView() is used here and
        // below, so the fragment's view must already be set when initializeViews runs.
        mListener.buttonDisabled((BaseButton) getView().findViewById(R.id.buttonNext));

        RecyclerView recyclerView = getView().findViewById(R.id.schoolsListView);
        recyclerView.setHasFixedSize(false);
        // Same vertical, always-scrollable layout manager setup as the grade list.
        RecyclerView.LayoutManager recyclerViewManager =
            new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };
        ((LinearLayoutManager) recyclerViewManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewManager);
        recyclerView.setAdapter(schoolsAdapter);
        // bringToFront moves the list to the top of its parent's drawing order, so overlapping
        // siblings do not cover it.
        recyclerView.bringToFront();
        recyclerView.requestLayout();
    }
}
