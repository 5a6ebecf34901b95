/*
 * Shows a sorted, filterable list of country names in which at most one can be selected, and
 * reports the selection through two runnables that enable or disable a button. The full list stays
 * in allCountries, while countriesInAdapter holds what is shown. filter rebuilds the shown list
 * from the full one and setCountries replaces it, and both re-sort and refresh. The selected name
 * lives in lastClickedCountry and the holder drawn as selected in lastClickedItem. Taps update
 * both, and binding restyles recycled holders to match.
 */
package co.pridalor.irl.view_objects.adapters.onboarding;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.onboarding.SelectCountryCodeFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.view_objects.ViewHolders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final CurrentUser currentUser = CurrentUser.get();

    private SelectCountryCodeFragment selectCountryCodeFragment;
    private ArrayList<String> allCountries;
    private ArrayList<String> countriesInAdapter;
    private boolean inverseColor;
    private String lastClickedCountry;
    private ViewHolders.OnboardingItem lastClickedItem;
    private Runnable buttonEnable, buttonDisable;
    private Activity activity;

    public CountryAdapter(SelectCountryCodeFragment selectCountryCodeFragment, ArrayList<String> allCountries, boolean inverseColor, Runnable buttonEnable, Runnable buttonDisable, Activity activity) {
        this.selectCountryCodeFragment = selectCountryCodeFragment;
        this.allCountries = allCountries;
        // A shallow copy, so clearing and refilling the shown list in filter leaves allCountries
        // intact.
        this.countriesInAdapter = (ArrayList<String>) allCountries.clone();
        this.inverseColor = inverseColor;
        this.buttonEnable = buttonEnable;
        this.buttonDisable = buttonDisable;
        this.activity = activity;

        sortCountries();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = selectCountryCodeFragment.getLayoutInflater().inflate(R.layout.cell_onboarding_selectable_item, parent, false);
        return new ViewHolders.OnboardingItem(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final String country = countriesInAdapter.get(position);
        final ViewHolders.OnboardingItem viewHolder = (ViewHolders.OnboardingItem) holder;

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously selected row is reset first, whether the tap selects a new
                // country or deselects the current one.
                if(lastClickedItem != null) {
                    lastClickedItem.reset();
                }

                // Clicking the selected country again deselects it
                if(lastClickedCountry == country) {
                    lastClickedCountry = null;
                    lastClickedItem.reset();
                    lastClickedItem = null;

                    buttonDisable.run();
                } else {
                    // itemSelected stores this holder and runs buttonEnable before the country is
                    // recorded.
                    itemSelected(viewHolder);
                    lastClickedCountry = country;
                }
            }
        });

        viewHolder.textView.setText(country);

        // Holders are recycled, so each bind restyles the row against the stored selection. A
        // different country is unselected, and the selected one is styled again, which also makes
        // this holder lastClickedItem and runs buttonEnable. With no selection, neither branch
        // runs.
        if(!Helper.isEmpty(lastClickedCountry) && !country.equals(lastClickedCountry)) {
            unselectItem(viewHolder);
        }
        else if(!Helper.isEmpty(lastClickedCountry) && country.equals(lastClickedCountry)) {
            itemSelected(viewHolder);
        }

        // In inverse color mode the text and line are set to white and the checkmark uses the
        // ic_checkmark image, on every bind.
        if(inverseColor) {
            int color = selectCountryCodeFragment.getActivity().getResources().getColor(R.color.white);
            viewHolder.textView.setTextColor(color);
            viewHolder.lineView.setBackgroundColor(color);

            viewHolder.checkmarkImageView.setBackground(selectCountryCodeFragment.getActivity().getResources().getDrawable(R.mipmap.ic_checkmark));
        }
    }

    /**
     * Sorts the shown list in place by String.compareTo, which compares UTF-16 code units. The
     * sort is therefore case-sensitive: "Zambia" sorts before "aland".
     */
    private void sortCountries() {
        Collections.sort(countriesInAdapter, new Comparator<String>() {
            @Override
            public int compare(String country, String otherCountry) {
                return country.compareTo(otherCountry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countriesInAdapter.size();
    }

    /**
     * Each filter starts from allCountries, not from the current list, so successive calls do not
     * narrow one another. Matching is a case-insensitive substring test: "GER" keeps "Germany",
     * "Algeria" and "Nigeria". Empty text restores every country. The stored selection is not
     * cleared.
     */
    public void filter(String text) {
        if(text.isEmpty()){
            countriesInAdapter.clear();
            countriesInAdapter.addAll(allCountries);
        } else{
            ArrayList<String> result = new ArrayList<>();
            text = text.toLowerCase();
            for(String item: allCountries){
                if(item.toLowerCase().contains(text)){
                    result.add(item);
                }
            }
            countriesInAdapter.clear();
            countriesInAdapter.addAll(result);
        }

        sortCountries();
        notifyDataSetChanged();
    }

    /**
     * Returns null before any selection and after a deselecting tap.
     */
    public String getSelectedCountry() {
        return lastClickedCountry;
    }

    /**
     * The passed list itself becomes the shown list and is sorted in place. allCountries is
     * untouched, so the next filter call works on the full list again.
     */
    public void setCountries(ArrayList<String> countries) {
        countriesInAdapter = countries;
        sortCountries();
        notifyDataSetChanged();
    }

    /**
     * Marks a row as selected with bold text and a visible checkmark, records it as
     * lastClickedItem and runs buttonEnable; the caller records the country name.
     */
    private void itemSelected(ViewHolders.OnboardingItem viewHolder) {
        viewHolder.textView.setTypeFaceBold();

        viewHolder.checkmarkImageView.setVisibility(View.VISIBLE);

        lastClickedItem = viewHolder;

        buttonEnable.run();
    }

    /**
     * INVISIBLE keeps the checkmark's space in the layout. The selection fields and the button are
     * left as they are.
     */
    private void unselectItem(ViewHolders.OnboardingItem viewHolder) {
        viewHolder.textView.setTypeFaceRegular();
        viewHolder.checkmarkImageView.setVisibility(View.INVISIBLE);
    }
}
