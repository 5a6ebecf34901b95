/*
 * Lists schools in a RecyclerView, narrows them by a typed query and tracks one chosen school.
 * schoolsInAdapter is the list being shown. The constructor and filter build it from allSchools,
 * or setSchools replaces it, and each change is sorted by name before notifyDataSetChanged. A tap
 * selects a school or, if it is already chosen, clears it, and the caller's buttonEnable and
 * buttonDisable runnables follow. Outside OnboardingActivity, binding pre-selects the school whose
 * name matches the current user's.
 */
package co.pridalor.irl.view_objects.adapters.onboarding;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.OnboardingActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.School;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.view_objects.ViewHolders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A custom onboarding selectable item adapter that contains the list of schools supported by IRL.
 */
public class SchoolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final CurrentUser currentUser = CurrentUser.get();

    private ArrayList<School>
            allSchools, // all supported schools;
            schoolsInAdapter; // schools which are currently in adapter.

    private School lastClickedSchool;
    private ViewHolders.OnboardingItem lastClickedItem;

    private boolean inverseColor;

    private Runnable buttonEnable, buttonDisable;

    private Activity activity;
    private Fragment fragment;

    public SchoolsAdapter(Fragment fragment, ArrayList<School> allSchools,
                          boolean inverseColor, Runnable buttonEnable, Runnable buttonDisable, Activity activity) {
        this.fragment = fragment;
        this.allSchools = allSchools;
        // ArrayList.clone is shallow: sorting and filtering the copy leave allSchools' order and
        // contents alone, while the School objects are shared.
        this.schoolsInAdapter = (ArrayList<School>) allSchools.clone();
        this.inverseColor = inverseColor;
        this.buttonEnable = buttonEnable;
        this.buttonDisable = buttonDisable;
        this.activity = activity;

        sortSchools();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = fragment.getLayoutInflater().inflate(R.layout.cell_onboarding_selectable_item, parent, false);
        return new ViewHolders.OnboardingItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dataObjectHolder, final int pos) {
        final School school = schoolsInAdapter.get(pos);
        final ViewHolders.OnboardingItem itemViewHolder = (ViewHolders.OnboardingItem) dataObjectHolder;

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastClickedItem != null)
                    lastClickedItem.reset();

                // Tapping the chosen school again clears the choice and disables the button; a tap
                // on any other school selects it.
                if(lastClickedSchool == school){
                    lastClickedSchool = null;
                    lastClickedItem.reset();
                    lastClickedItem = null;

                    buttonDisable.run();
                } else {
                    itemSelected(itemViewHolder);
                    lastClickedSchool = school;
                }
            }
        });

        itemViewHolder.textView.setText(school.name);

        // Selection is matched by name rather than reference, so the chosen school is marked again
        // after filter or setSchools puts other School objects in the list. Other rows are
        // unmarked because a recycled holder may still show its previous row as selected.
        if(!Helper.isEmpty(lastClickedSchool) && !(school.name.equals(lastClickedSchool.name))) {
            unselectItem(itemViewHolder);
        } else if (!Helper.isEmpty(lastClickedSchool) && school.name.equals(lastClickedSchool.name)) {
            itemSelected(itemViewHolder);
        }

        if(!(activity instanceof OnboardingActivity)) {
            // Only while nothing is chosen, so the user's stored school is marked once and never
            // overrides a later choice.
            if (lastClickedSchool == null && school.name.equals(currentUser.realmGet$schoolName())) {
                itemSelected(itemViewHolder);
                lastClickedSchool = school;
            }
        }

        // Recolors the text and divider white and swaps in the checkmark drawable as the
        // background.
        if(inverseColor) {
            int color = fragment.getActivity().getResources().getColor(R.color.white);

            itemViewHolder.textView.setTextColor(color);
            itemViewHolder.lineView.setBackgroundColor(color);
            itemViewHolder.checkmarkImageView.setBackground(fragment.getActivity().getResources().getDrawable(R.mipmap.ic_checkmark));
        }
    }

    // sorts the schools in the adapter by name. Used by initializer, filter and setSchools.
    private void sortSchools(){
        Collections.sort(schoolsInAdapter, new Comparator<School>() {
            @Override
            public int compare(School school1, School school2) {
                    // String.compareTo is case-sensitive, so "Zeta Academy" sorts before "alpha
                    // school".
                    return school1.name.compareTo(school2.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return schoolsInAdapter.size();
    }

    public void filter(String query) {
        if(query.isEmpty()){
            schoolsInAdapter.clear();
            schoolsInAdapter.addAll(allSchools);
        } else {
            ArrayList<School> filteredSchools = new ArrayList<>();
            // Both sides are lowercased, so a query of "Oak" matches "Red Oak High".
            query = query.toLowerCase();

            for(School school : allSchools){
                if(school.name.toLowerCase().contains(query))
                    filteredSchools.add(school);
            }

            schoolsInAdapter.clear();
            schoolsInAdapter.addAll(filteredSchools);
        }

        sortSchools();
        notifyDataSetChanged();
    }

    public School getSelectedSchool(){
        return lastClickedSchool;
    }

    public void setSchools(ArrayList<School> schools){
        // The given list is kept rather than copied and is sorted in place. A later filter clears
        // and refills this same list, searching the allSchools passed to the constructor.
        schoolsInAdapter = schools;
        sortSchools();
        notifyDataSetChanged();
    }

    private void itemSelected(ViewHolders.OnboardingItem itemViewHolder){
        itemViewHolder.textView.setTypeFaceBold();
        itemViewHolder.checkmarkImageView.setVisibility(View.VISIBLE);
        lastClickedItem = itemViewHolder;

        // Runs on every marking, including when the chosen row is bound again.
        buttonEnable.run();
    }

    private void unselectItem(ViewHolders.OnboardingItem itemViewHolder){
        itemViewHolder.textView.setTypeFaceRegular();
        itemViewHolder.checkmarkImageView.setVisibility(View.INVISIBLE);
    }
}
