/*
 * Shows a sectioned list of grades in a RecyclerView and tracks the one row the user picks. Each
 * entry of gradeObjects is a one-key map from the row label to an attribute map, and
 * getItemViewType, onBindViewHolder and the getters all read a row by taking that sole entry.
 * Tapping a row resets the previously marked holder, marks the new one through itemSelected, which
 * also enables the fragment's button, and stores the row's map in lastClickedItemData. Outside
 * OnboardingActivity, binding pre-selects the row matching the current user's stored school type
 * or grade, and the getters read the chosen row's attributes back.
 */
package co.pridalor.irl.view_objects.adapters.onboarding;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.OnboardingActivity;
import co.pridalor.irl.fragments.onboarding.ChooseGradeFragment;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.view_objects.BaseTextView;
import co.pridalor.irl.view_objects.ViewHolders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GradesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Constants, Statics & Variables
    private static final int
        ITEM = 1,
        HEADER = 0,
        ITEM_LAST = 2,
        ADAPTER_ITEM_TYPE = 0,
        SCHOOL_TYPE = 1,
        GRADE = 2;

    /**
     * Resolved when the adapter is made, so it is whoever is signed in then.
     */
    private final CurrentUser currentUser = CurrentUser.get();

    /**
     * Sixteen rows in display order: the "None of the below" row, then three headers each followed
     * by four rows. Headers hold only ADAPTER_ITEM_TYPE, while selectable rows also hold
     * SCHOOL_TYPE and GRADE. ADAPTER_ITEM_TYPE, SCHOOL_TYPE and GRADE are keys into the attribute
     * map, and HEADER, ITEM and ITEM_LAST are the values stored under ADAPTER_ITEM_TYPE; the two
     * sets reuse the numbers 0 to 2 for different roles.
     */
    private ArrayList<HashMap<String, HashMap<Integer, Object>>> gradeObjects = new ArrayList<HashMap<String, HashMap<Integer, Object>>>() {{
        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("None of the below", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM_LAST);
                put(SCHOOL_TYPE, "o"); // "o" means to select this special case
                // Binding checks SCHOOL_TYPE before it casts GRADE, so this null grade is never
                // unboxed there.
                put(GRADE, null);
            }});
        }});

        // MIDDLE SCHOOL
        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("MIDDLE SCHOOL", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, HEADER);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("5th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "m");
                put(GRADE, 5);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("6th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "m");
                put(GRADE, 6);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("7th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "m");
                put(GRADE, 7);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("8th Grade", new HashMap<Integer, Object>() {{
                // ITEM_LAST hides the divider under this row, which sits just above the next
                // header.
                put(ADAPTER_ITEM_TYPE, ITEM_LAST);
                put(SCHOOL_TYPE, "m");
                put(GRADE, 8);
            }});
        }});

        // HIGH SCHOOL
        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("HIGH SCHOOL", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, HEADER);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("9th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "h");
                put(GRADE, 9);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("10th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "h");
                put(GRADE, 10);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("11th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "h");
                put(GRADE, 11);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("12th Grade", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM_LAST);
                put(SCHOOL_TYPE, "h");
                put(GRADE, 12);
            }});
        }});

        // COLLEGE
        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("COLLEGE", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, HEADER);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("1st year", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "c");
                // College years continue the grade numbers, so 1st year is stored as 13 and 4th
                // year as 16.
                put(GRADE, 13);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("2nd year", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "c");
                put(GRADE, 14);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("3rd year", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "c");
                put(GRADE, 15);
            }});
        }});

        add(new HashMap<String, HashMap<Integer, Object>>() {{
            put("4th year", new HashMap<Integer, Object>() {{
                put(ADAPTER_ITEM_TYPE, ITEM);
                put(SCHOOL_TYPE, "c");
                put(GRADE, 16);
            }});
        }});
    }};
    //endregion

    private ChooseGradeFragment chooseGradeFragment;

    /**
     * Holds the very map from gradeObjects for the chosen row, and binding matches it by
     * reference. Null means nothing is chosen yet, which is also the condition for the settings
     * pre-selection.
     */
    public HashMap<String, HashMap<Integer, Object>> lastClickedItemData;
    private ViewHolders.OnboardingItem lastClickedItem;
    private Activity activity;

    //region Lifecycle
    public GradesAdapter(ChooseGradeFragment chooseGradeFragment, Activity activity) {
        this.chooseGradeFragment = chooseGradeFragment;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        switch (viewType){
            case HEADER:
                v = chooseGradeFragment.getLayoutInflater().inflate(R.layout.cell_grade_header, parent, false);
                return new HeaderViewHolder(v);

            default:
                v = chooseGradeFragment.getLayoutInflater().inflate(R.layout.cell_onboarding_selectable_item, parent, false);
                return new ViewHolders.OnboardingItem(v);
        }
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public int getItemViewType(int position) {
        // Every map in gradeObjects has exactly one entry, so the iterator's first entry is the
        // row. For example, position 1 yields HEADER for MIDDLE SCHOOL.
        Map.Entry<String, HashMap<Integer, Object>> item = gradeObjects.get(position).entrySet().iterator().next();
        return (int) item.getValue().get(ADAPTER_ITEM_TYPE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dataObjectHolder, int pos) {

        final int itemViewType = getItemViewType(pos);
        final HashMap<String, HashMap<Integer, Object>> item = gradeObjects.get(pos);

        // Any type other than ITEM and ITEM_LAST is HEADER, for which onCreateViewHolder built a
        // HeaderViewHolder, so the cast holds.
        if(itemViewType != ITEM && itemViewType != ITEM_LAST){
            ((HeaderViewHolder)dataObjectHolder).headerTextView.setText(item.entrySet().iterator().next().getKey());
        } else {
            final ViewHolders.OnboardingItem itemViewHolder = (ViewHolders.OnboardingItem) dataObjectHolder;
            // The listener captures this position's map and type, and each bind replaces it, so a
            // tap records the row the holder shows now.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lastClickedItem != null) {
                        lastClickedItem.reset();
                    }

                    itemSelected(itemViewHolder, itemViewType);
                    lastClickedItemData = item;
                }
            });

            itemViewHolder.textView.setText(item.entrySet().iterator().next().getKey());

            // A recycled holder keeps the look of the row it showed before, so the chosen row is
            // drawn again from lastClickedItemData.
            itemViewHolder.reset();
            // Within this class lastClickedItemData is only set to maps taken from gradeObjects,
            // so a reference comparison picks out the chosen row.
            if (item == lastClickedItemData) {
                itemSelected(itemViewHolder, itemViewType);
            }

            // Outside onboarding, the user's stored values pre-select a row until one is chosen.
            if(!(activity instanceof OnboardingActivity) && lastClickedItemData == null) {
                // if this is a settings activity
                if (item.entrySet().iterator().next().getValue().get(SCHOOL_TYPE).equals("o")) {
                    // and this is the item for the school type that wasn't found.
                    if (currentUser.realmGet$schoolType().equals("o")) {
                        // and if this is the school type the user has. pre-populate it
                        if (lastClickedItem != null)
                            lastClickedItem.reset();

                        // Setting lastClickedItemData here turns the surrounding check false for
                        // all later binds, so at most one row is pre-selected.
                        itemSelected(itemViewHolder, itemViewType);
                        lastClickedItemData = item;
                    }
                } else {
                    // and this is regular grade item. if this is the grade the user has. pre-populate it
                    if (Integer.toString((int) item.entrySet().iterator().next().getValue().get(GRADE)).equals(currentUser.realmGet$grade())) {
                        // The match above compares grades as text: GRADE 7 becomes "7", which must
                        // equal the stored grade string for 7th Grade to be pre-selected.
                        if (lastClickedItem != null)
                            lastClickedItem.reset();

                        itemSelected(itemViewHolder, itemViewType);
                        lastClickedItemData = item;
                    }
                }
            }

            // Runs after any marking, so ITEM_LAST rows hide their line whether or not they are
            // selected.
            if(itemViewType == ITEM_LAST) itemViewHolder.lineView.setVisibility(View.INVISIBLE);
            else itemViewHolder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return gradeObjects.size();
    }
    //endregion

    //region ViewHolders
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        BaseTextView headerTextView;

        HeaderViewHolder(View itemView){
            super(itemView);

            headerTextView = itemView.findViewById(R.id.headerTextView);
        }
    }
    //endregion

    //region Getters & Setters
    @SuppressWarnings("unchecked")
    public String getSelectedSchoolType(){
        // Needs a chosen row; lastClickedItemData stays null until a tap or a settings
        // pre-selection, and reading it before then throws NullPointerException. Returns "m", "h",
        // "c" or "o".
        return (String) lastClickedItemData.entrySet().iterator().next().getValue().get(SCHOOL_TYPE);
    }

    @SuppressWarnings("unchecked")
    public int getSelectedGrade(){
        // Unboxes the stored Integer, so for the "None of the below" row, whose grade is null,
        // this throws NullPointerException; check for school type "o" first. For example, 2nd year
        // returns 14.
        return (int) lastClickedItemData.entrySet().iterator().next().getValue().get(GRADE);
    }
    //endregion

    private void itemSelected(ViewHolders.OnboardingItem newlySelectedItem, int itemViewType){
        newlySelectedItem.textView.setTypeFaceBold();
        newlySelectedItem.checkmarkImageView.setVisibility(View.VISIBLE);
        lastClickedItem = newlySelectedItem;

        // Runs on every marking, including pre-selection and re-marking during binding, so the
        // button turns on as soon as any row is marked.
        chooseGradeFragment.setButtonEnabled();

        if(itemViewType == ITEM)
            newlySelectedItem.lineView.setVisibility(View.VISIBLE);
        else newlySelectedItem.lineView.setVisibility(View.INVISIBLE);
    }
}
