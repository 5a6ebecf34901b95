/*
 * Shows a vertical list of school types and grades, and sends the picked school type to the
 * server, adding the grade when the type is not "o". initializeViews builds the GradesAdapter
 * first and then wires Next. Next's handler reads the adapter's selection, so the adapter must
 * exist before Next can be tapped. setButtonEnabled is public so code outside this class can
 * enable Next. After a successful update the listener's next step is chosen from the school type.
 */
package co.pridalor.irl.fragments.onboarding;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.ChangeProfileInteractionListeners;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.adapters.onboarding.GradesAdapter;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChooseGradeFragment extends BaseOnboardingFragment {
    /**
     * Set in fragmentOnAttach; all navigation and button styling on this screen go through it.
     */
    public ChangeProfileInteractionListeners mListener;

    private GradesAdapter gradesAdapter;

    public static ChooseGradeFragment newInstance() {
        return new ChooseGradeFragment();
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
        return inflater.inflate(R.layout.fragment_choose_grade, container, false);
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
        initializeAdapter(rootView);
        setOnClickListener(rootView);
    }

    private void initializeAdapter(final View rootView) {
        gradesAdapter = new GradesAdapter(this, getActivity());
        RecyclerView recyclerView = rootView.findViewById(R.id.listViewGrades);
        recyclerView.setHasFixedSize(false);
        // Overriding canScrollVertically to always return true keeps the list vertically
        // scrollable, and the orientation is set to VERTICAL right after.
        RecyclerView.LayoutManager recyclerViewManager =
            new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
            };

        ((LinearLayoutManager) recyclerViewManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recyclerViewManager);
        recyclerView.setAdapter(gradesAdapter);
        recyclerView.requestLayout();
    }

    private void setOnClickListener(View rootView) {
        mListener.setBackButton(rootView.findViewById(R.id.imageViewBackButton));
        rootView.findViewById(R.id.buttonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored until an item has been clicked in the adapter.
                if (gradesAdapter.lastClickedItemData != null) {
                    IrlApi irlApi = new IrlApi(ChooseGradeFragment.this.getActivity());
                    // Shows a loader labelled "Loading" while the update request runs.
                    irlApi.showDefaultLoader("Loading");
                    RequestParams parameters = new RequestParams();
                    parameters.add("school_type", gradesAdapter.getSelectedSchoolType());
                    // School type "o" is sent without a grade; every other type also sends the
                    // selected grade.
                    if (!gradesAdapter.getSelectedSchoolType().equals("o")) {
                        parameters.put("grade", gradesAdapter.getSelectedGrade());
                    }

                    irlApi.postUserUpdate(new AsyncHttpInterface() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            CurrentUser.update(response);
                            // Navigation waits for a successful response here. Type "o" skips the
                            // rest of school and grade selection, and any other type continues
                            // through onChooseGradeActionDone. onError does nothing, so a failed
                            // update leaves the user on this screen.
                            if (gradesAdapter.getSelectedSchoolType().equals("o")) {
                                mListener.onEndSchoolAndGradeSelection();
                            } else {
                                mListener.onChooseGradeActionDone();
                            }
                        }

                        @Override
                        public void onError(String response) { }
                    }, parameters);
                }
            }
        });
    }

    /**
     * Uses getView(), so it must be called while the fragment's view exists.
     */
    public void setButtonEnabled() {
        mListener.buttonEnabled((BaseButton) getView().findViewById(R.id.buttonNext));
    }
}
