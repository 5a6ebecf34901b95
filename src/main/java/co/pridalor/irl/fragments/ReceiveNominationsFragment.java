/*
 * Shows nominations the current user has received in a swipeable pager. It calls the host's
 * receiveNominationsDone when the close button is tapped or the pager's callback fires. The
 * nominations arrive through newInstance as Realm results. At creation it collects the ids of the
 * current user's unseen nominations in that set and, if there are any, posts them to be marked as
 * seen. A failed post only shows a toast. The host must implement
 * ReceiveNominationsFragmentInteractionListener, which is checked on attach.
 */
package co.pridalor.irl.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.interfaces.ReceiveNominationsFragmentInteractionListener;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.models.realm.UserNomination;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.adapters.NominationViewPagerAdapter;

import com.loopj.android.http.RequestParams;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReceiveNominationsFragment extends BaseFragment {

    private ReceiveNominationsFragmentInteractionListener mListener;

    private RealmResults<UserNomination> nominations;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static ReceiveNominationsFragment newInstance(RealmResults<UserNomination> nominations) {
        ReceiveNominationsFragment fragment = new ReceiveNominationsFragment();

        // nominations is set only here, and fragmentOnCreate queries it, so the fragment must be
        // built through newInstance.
        fragment.nominations = nominations;

        return fragment;
    }

    @Override
    public void fragmentOnCreate() {
        // Marking is done from the create hook, while fragmentOnResume does nothing.
        mMarkUnseenNominationsAsSeen();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_receive_nominations, container, false);
    }

    @Override
    public void fragmentOnAttach(Object context) {
        // A host without the listener fails with a RuntimeException at attach, so mListener is set
        // before any click can use it.
        if (!(context instanceof ReceiveNominationsFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement ReceiveNominationsFragmentInteractionListener");
        }
        else {
            initializeStatusBarColor();
            mListener = (ReceiveNominationsFragmentInteractionListener) context;
        }
    }

    @Override
    public void fragmentOnResume() {

    }

    @Override
    public void initializeViews(View rootView) {
        ViewPager viewPagerNominations = (ViewPager) rootView.findViewById(R.id.viewPagerNominations);
        // The pager's completion callback and the close button end the flow the same way, through
        // receiveNominationsDone.
        viewPagerNominations.setAdapter(new NominationViewPagerAdapter((BaseActivity) getActivity(), viewPagerNominations, nominations, new CodeBlock() {
            @Override
            public void run(Object someData) {
                mListener.receiveNominationsDone();
            }
        }));

        rootView.findViewById(R.id.imageViewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.receiveNominationsDone();
            }
        });
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }

    private void mMarkUnseenNominationsAsSeen() {
        CurrentUser currentUser = CurrentUser.get();

        // Narrows the passed results to entries whose seen is false and whose userId is the
        // current user's id. Nominations in the set that belong to other users are never sent.
        RealmResults<UserNomination> unseenNominations = nominations.where()
            .equalTo("seen", false)
            .equalTo("userId", currentUser.realmGet$id())
            .findAll();

        final ArrayList<Integer> ids = new ArrayList<Integer>();
        for (UserNomination n : unseenNominations) {
            ids.add(n.realmGet$nominationId());
        }

        // No request is made when nothing is unseen.
        if (ids.size() > 0) {
            RequestParams params = new RequestParams();
            params.put("nomination_ids", ids);
            IrlApi irlApi = new IrlApi(getActivity());

            irlApi.postNominationMarkAsSeen(new AsyncHttpInterface() {
                @Override
                public void onSuccess(JSONObject response) {

                }

                @Override
                public void onError(String errorMessage) {
                    // On success nothing happens; on failure the user sees a short toast and the
                    // nominations stay unseen on the server.
                    Helper.toast(getActivity(), "Could not mark nominations as seen", Toast.LENGTH_SHORT);
                }
            }, params);
        }
    }

}
