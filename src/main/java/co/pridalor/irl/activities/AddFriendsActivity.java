/*
 * Hosts the add-friends screen. On creation it inflates the layout, wires the top bar's back
 * button, and recolours the search field and its hint icon. It then loads a single friends
 * fragment into the content area. When that fragment reports that its nominations are done, the
 * activity goes back, and on destruction it closes the soft keyboard.
 */
package co.pridalor.irl.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.AddFriendsFragment;
import co.pridalor.irl.helpers.DeviceHelper;
import co.pridalor.irl.interfaces.ReceiveNominationsFragmentInteractionListener;
import co.pridalor.irl.view_objects.BaseSearchView;

import java.lang.reflect.Field;

public class AddFriendsActivity extends BaseActivity implements ReceiveNominationsFragmentInteractionListener {

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes any keyboard the search field left open once this screen is torn down.
        DeviceHelper.hideKeyboard(this);
    }

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_friends);

        initializeViews();
    }

    @Override
    public void activityOnResume() {

    }


    @Override
    public void initializeViews() {
        mInitializeTopBar();

        mGoToFragment(AddFriendsFragment.newInstance());
    }

    private void mInitializeTopBar() {

        findViewById(R.id.componentBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        BaseSearchView searchView = (BaseSearchView) findViewById(R.id.searchView);
        EditText theTextArea = searchView.getEditText();

        theTextArea.setTextColor(getResources().getColor(R.color.white));
        theTextArea.setHintTextColor(getResources().getColor(R.color.alpha70gs80));
        theTextArea.setBackgroundColor(getResources().getColor(R.color.gsPrimary));

        // The hint icon has no public setter, so it is read by reflection from SearchView's
        // non-public field. Any failure, such as a missing field, a wrong type or a null drawable,
        // is caught and only logged, and the icon then stays uncoloured.
        try {
            Field searchField = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchField.setAccessible(true);

            // Set the color of compound drawable (here search icon) for search view
            Drawable mSearchIcon = (Drawable) searchField.get(searchView);
            // With DST_IN the icon keeps its own colours and its alpha is multiplied by the filter
            // colour's alpha, so only that colour's transparency is applied.
            mSearchIcon.setColorFilter(getResources().getColor(R.color.alpha70gs80), PorterDuff.Mode.DST_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void receiveNominationsDone() {
        onBackPressed();
    }

    /**
     * Replaces whatever sits in the content area and adds no back stack entry, so back leaves the
     * activity instead of popping this fragment.
     */
    private void mGoToFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit, in that order. The pop pair
        // runs only when a back stack entry is popped, and this transaction never adds one.
        transaction.setCustomAnimations(R.animator.slide_in_from_left, R.animator.slide_out_to_left, R.animator.slide_in_from_right, R.animator.slide_out_to_right);

        transaction.replace(R.id.content_fragment, fragment);

        transaction.commit();
    }

}
