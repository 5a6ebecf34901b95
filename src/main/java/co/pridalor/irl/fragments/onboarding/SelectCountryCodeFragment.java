/*
 * Lets the user pick a phone country code from a searchable list and reports it to the host.
 * fragmentOnCreate loads the entries, each holding a country name and a "+" code. initializeViews
 * filters the CountryAdapter as the user types and keeps the back button disabled until the
 * adapter's selection callback enables it. Pressing that button splits the selected entry into
 * name and code, passes both to the host, and pops the screen.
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
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.interfaces.OnboardingFragmentsInteractionListeners;
import co.pridalor.irl.modules.Iso2Phone;
import co.pridalor.irl.view_objects.BaseButton;
import co.pridalor.irl.view_objects.adapters.onboarding.CountryAdapter;

import java.util.ArrayList;

/**
 * The class for the selection of the country code.
 */
public class SelectCountryCodeFragment extends BaseOnboardingFragment {
	private OnboardingFragmentsInteractionListeners mListener;

	private ArrayList<String> countries;
	private Iso2Phone iso2Phone;
	private CountryAdapter adapter;

	/**
	 * Create a new Instance of SelectCountryCodeFragment.
	 * @return the new instance of SelectCountryCodeFragment.
	 */
	public static SelectCountryCodeFragment newInstance() {
		SelectCountryCodeFragment fragment = new SelectCountryCodeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void fragmentOnCreate() {
		iso2Phone = new Iso2Phone();
		// Each entry combines a country name with a code that starts with "+", which the back
		// button's handler depends on when it splits the selection.
		countries = Iso2Phone.getCountriesPlusCode();
	}

	@Override
	public View safeOnCreateView(LayoutInflater inflater, ViewGroup container,
	                                Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_country_code, container, false);
	}

	@Override
	public void fragmentOnAttach(Object context) {
		if (!(context instanceof OnboardingFragmentsInteractionListeners)) {
			throw new RuntimeException(context.toString()
					+ " must implement OnboardingFragmentsInteractionListeners");
		}
		super.initializeStatusBarColor();
		mListener = (OnboardingFragmentsInteractionListeners) context;
	}

	@Override
	public void fragmentOnResume() {}

	@Override
	public void initializeViews(View view) {
		SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
		searchView.setQueryHint("Search Countries");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filtering happens on every keystroke; submit is left to SearchView's default
				// handling.
				SelectCountryCodeFragment.this.adapter.filter(newText);
				return false;
			}
		});
		view.findViewById(R.id.baseButtonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String selectedCountry = adapter.getSelectedCountry();
				// The entry is split at its first "+". For "Canada+1", plusSign is 6, so
				// countryCode is "+1" and country is "Canada". An entry with no "+" would give -1
				// and make substring throw.
				int plusSign = selectedCountry.indexOf("+");
				String countryCode = selectedCountry.substring(plusSign);
				String country = selectedCountry.substring(0, plusSign);
				// The host receives both the short country code, looked up from the code and the
				// name, and the "+" code itself.
				mListener.setCountryCode(Iso2Phone.getShortCountryCodeByValueAndCountryName(countryCode, country),
						countryCode);
				getActivity().onBackPressed();
			}
		});
		// The button starts disabled, so the split above runs only after the adapter has called
		// the enabling callback.
		mListener.setButtonDisabled((BaseButton) view.findViewById(R.id.baseButtonBack));
		mInitializeRecyclerView(view);
		// Hides the soft keyboard that may still be open from the previous screen.
		BaseActivity.dropKeyboard(getActivity());
	}

	private void mInitializeRecyclerView(View root) {
		RecyclerView recyclerViewCountries = (RecyclerView) root.findViewById(R.id.recyclerViewCountries);
		// The adapter is built only once and reused when the view is rebuilt, so the list it holds
		// and its selection carry over to the new RecyclerView.
		if (adapter == null) {
			adapter = new CountryAdapter(this,
					countries, false, new Runnable() {
				@Override
				public void run() {
					// The button is found through the activity rather than a stored view, so these
					// callbacks work on whichever layout is attached at the time.
					mListener.setButtonEnabled((BaseButton) getActivity().findViewById(R.id.baseButtonBack));
				}
			}, new Runnable() {
				@Override
				public void run() {
					mListener.setButtonDisabled((BaseButton) getActivity().findViewById(R.id.baseButtonBack));
				}
			}, getActivity());
		}
		// Setting up of the recycler view layout and adapter
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		recyclerViewCountries.setHasFixedSize(true);
		recyclerViewCountries.setLayoutManager(llm);
		recyclerViewCountries.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
