/*
 * Lets the user look up their school, then save it to the profile, ask by email for it to be
 * added, or skip the step. A submitted query goes to IrlApi, and the returned schools fill a
 * SchoolsAdapter-backed RecyclerView. The adapter's two callbacks relabel the main button, and
 * that button's handler branches on the adapter's selected school. Saving and skipping both end
 * through the host's onEndSchoolAndGradeSelection.
 */
package co.pridalor.irl.fragments.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import co.pridalor.irl.R;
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

/**
 * The class used to search for schools.
 */
public class SearchForSchoolFragment extends BaseOnboardingFragment {
	/**
	 * Set in fragmentOnAttach, and the host must implement ChangeProfileInteractionListeners
	 * rather than the onboarding listener used by the other screens.
	 */
	private ChangeProfileInteractionListeners mListener;
	private SchoolsAdapter schoolsAdapter;
	/**
	 * Only newInstance sets this flag; when true, initializeViews replaces the heading with the
	 * are-you-in-school prompt.
	 */
	private boolean mAutomaticallySentHere = false;

	/**
	 * The new instance of the search for school fragment.
	 * @return The new instance of the SearchForSchoolFragment.
	 */
	public static SearchForSchoolFragment newInstance(boolean automaticallySentHere) {
		SearchForSchoolFragment fragment = new SearchForSchoolFragment();
		fragment.mAutomaticallySentHere = automaticallySentHere;
		return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View safeOnCreateView(LayoutInflater inflater,
	                            ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_for_school, container, false);
	}

	@Override
	public void fragmentOnCreate() {}

	@Override
	public void fragmentOnAttach(Object context) {
		if (!(context instanceof ChangeProfileInteractionListeners)) {
			throw new RuntimeException(context.toString() + " must implement " +
					"ChangeProfileInteractionListeners");
		}
		super.initializeStatusBarColor();
		mListener = (ChangeProfileInteractionListeners) context;
	}

	@Override
	public void fragmentOnResume() {}

	@Override
	public void initializeViews(final View view) {
		// initializeAdapter reaches the RecyclerView through getView(), not through the view
		// passed here, so it depends on the fragment's view already being available.
		initializeAdapter();
		setOnClickListeners(view);
		setSearchOnTextChangeListener(view);
		mListener.skipOption((BaseTextView) view.findViewById(R.id.textViewSkip));
		mListener.buttonPosition((BaseButton) view.findViewById(R.id.button),
				(ConstraintLayout) view.findViewById(R.id.view2), 24);
		if (mAutomaticallySentHere) {
			((TextView) view.findViewById(R.id.baseTextView))
					.setText(getResources().getString(R.string.are_you_in_school));
		}
	}

	private void setSearchOnTextChangeListener(final View view) {
		final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
		// This is a listener for when a user clicks into the SearchView.
		// This ensures that the Search View will be expanded so the user can type right away.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				searchView.setIconified(false);
			}
		});
		// This is a listener that will search for schools when the query is submitted.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false hands the submit back to SearchView's default behaviour, so
				// nothing is sent if the adapter is missing.
				if (SearchForSchoolFragment.this.schoolsAdapter == null) {
					return false;
				}
				IrlApi api = new IrlApi(getContext());
				RequestParams params = new RequestParams();
				// The raw query text is sent unchanged as search_text, and results are only
				// requested on submit because onQueryTextChange does nothing.
				params.add("search_text", query);
				api.postSearchSchools(new AsyncHttpInterface() {
					@Override
					public void onSuccess(JSONObject data) {
						try {
							ArrayList<School> dataSchools = School.getSchools(data.getJSONArray("schools"));
							// The reply may come after the user has left the screen and its view is gone.
							if (SearchForSchoolFragment.this.getView() == null) {
								return;
							}
							// An empty result shows the no-schools label but leaves the adapter's
							// earlier list on screen. For example, a search for "a" that lists
							// five schools followed by one that returns none keeps the five rows
							// under the label.
							if (dataSchools.size() == 0) {
								SearchForSchoolFragment.this.getView().findViewById(R.id.textViewNoSchoolsFound).setVisibility(View.VISIBLE);
							}
							else {
								SearchForSchoolFragment.this.getView().findViewById(R.id.textViewNoSchoolsFound).setVisibility(View.INVISIBLE);
								schoolsAdapter.setSchools(dataSchools);
							}
						} catch (JSONException ex) {
							// A malformed reply is only printed, so the list and the label stay as
							// they were.
							ex.printStackTrace();
						}
					}

					@Override
					public void onError(String error) {

					}
				}, params);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
	}

	private void setOnClickListeners(View view) {
		view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (schoolsAdapter.getSelectedSchool() == null) { // This is for when the user is suggesting an adding of its school.
					// With nothing selected, the button opens an email draft with a prefilled
					// subject and a template body through a chooser, and the profile is not
					// updated.
					Intent intent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", "hello@app.example", null));
					intent.putExtra(Intent.EXTRA_SUBJECT, "Request School Addition");
					intent.putExtra(Intent.EXTRA_TEXT,
							"Hello, I would like to have my school listed in your database.\n\nSchool Name = ...\n\nSchool State = ...");
					startActivity(Intent.createChooser(intent, "Request School Addition"));
					return;
				}
				IrlApi api = new IrlApi(getActivity());
				RequestParams params = new RequestParams();
				// The selected school's id is sent as school_id, and a successful reply is written
				// into CurrentUser.
				params.put("school_id", schoolsAdapter.getSelectedSchool().id);
				api.postUserUpdate(new AsyncHttpInterface() {
					@Override
					public void onSuccess(JSONObject data) {
						CurrentUser.update(data);
					}

					@Override
					public void onError(String error) {}
				}, params);
				// The host is told to move on at once, without waiting for the update reply;
				// CurrentUser changes only later if onSuccess runs.
				mListener.onEndSchoolAndGradeSelection();
			}
		});
		view.findViewById(R.id.textViewSkip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.onEndSchoolAndGradeSelection();
			}
		});
	}

	private void initializeAdapter() {
		// The first callback sets the button to the continue label and the second to the
		// suggest-school label. Each looks the button up through getView() when it runs, so it
		// acts on whatever view the fragment holds at that moment.
		schoolsAdapter = new SchoolsAdapter(SearchForSchoolFragment.this,
				new ArrayList<School>(), true,
				new Runnable() {
			@Override
			public void run() {
				Button button = (Button) SearchForSchoolFragment.this
						.getView().findViewById(R.id.button);
				button.setText(R.string.irl_continue);
			}
		}, new Runnable() {
			@Override
			public void run() {
				Button button = (Button) SearchForSchoolFragment.this
						.getView().findViewById(R.id.button);
				button.setText(R.string.suggest_school);
			}
		}, getActivity());
		RecyclerView recyclerViewSchools = (RecyclerView) getView().findViewById(R.id.schoolsListView);
		recyclerViewSchools.setHasFixedSize(false);
		// The anonymous subclass makes canScrollVertically return true in every case.
		LinearLayoutManager llm = new LinearLayoutManager(getActivity()) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerViewSchools.setLayoutManager(llm);
		recyclerViewSchools.setAdapter(schoolsAdapter);
		// bringToFront draws the list above its siblings, and the requestLayout that follows lays
		// the parent out again so the new order takes effect on older platform versions.
		recyclerViewSchools.bringToFront();
		recyclerViewSchools.requestLayout();
	}
}
