/*
 * Profile screen built on a two-column grid RecyclerView fed by ProfileAdapter, with three header
 * tabs: invites, friends and noms. The adapter's currentView string records the active tab. A tab
 * click scrolls to item 1, highlights that tab and tells the adapter to swap its items. onResume
 * restyles the tabs from currentView. Scroll callbacks move a nav bar between the top and bottom
 * of the profile layout and toggle a sticky bottom bar from the visible item positions. Subclasses
 * must set user before initializeViews runs, because it is used to build the adapter and to decide
 * the padding.
 */
package co.pridalor.irl.fragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.helpers.StatusBarHelper;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.view_objects.adapters.ProfileAdapter;

/**
 * The base profile fragment
 */

public abstract class BaseProfileFragment extends BaseTabBarFragment {

    /**
     * Stored so the tab and nav bar helpers can reach their views after initializeViews.
     */
    public View rootView;
    public User user;
    public RecyclerView recyclerView;
    /**
     * Created once and reused if the view is rebuilt, because of the null check in
     * mInitializeRecyclerView.
     */
    protected ProfileAdapter profileAdapter;

    @Override
    public void fragmentOnCreate() {
        super.fragmentOnCreate();
    }

    @Override
    public View safeOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void initializeViews(View rootView) {
        this.rootView = rootView;
        super.initializeViews(rootView);
        mInitializeRecyclerView(rootView);
        // A profile that is not the current user's gets no padding on the nav bar or the list.
        if (!user.isCurrentUser()) {
            rootView.findViewById(R.id.relativeLayoutNavBar).setPadding(0, 0, 0, 0);
            recyclerView.setPadding(0, 0, 0, 0);
        }
        // Calling onResume here styles the tabs to match the adapter's currentView once the views
        // exist; it also reruns the base resume steps such as the status bar colour.
        onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restored fragment reboots without building its views, so it has no adapter.
        if (profileAdapter == null) {
            return;
        }
        // Any value other than "invites" or "friends", including "noms", highlights the noms tab.
        switch (profileAdapter.currentView) {
            case "invites":
                mSetInvitesNavViewActive();
                break;
            case "friends":
                mSetFriendsNavViewActive();
                break;
            default:
                mSetNomsNavViewActive();
        }
        profileAdapter.notifyDataSetChanged();
    }

    // Required interfaces
    @Override
    public void fragmentOnAttach(Object context) {
    }

    @Override
    public void initializeStatusBarColor() {
        StatusBarHelper.setStatusBarColor(getActivity(), R.color.white, "light");
    }



    private void mInitializeRecyclerView(View rootView) {
        if (profileAdapter == null) {
            profileAdapter = new ProfileAdapter((BaseActivity) getActivity(), user, this);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mSetOnScrollListeners(recyclerView, rootView);
        recyclerView.setHasFixedSize(true);
        // Two spans per row; with the lookup below, two nomination items share a row and every
        // other item spans the full width.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // nomination items take half a row
                if (profileAdapter.getItemViewType(position) == ProfileAdapter.NOMINATION) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(profileAdapter);
        // Set after the layout manager, because the click handlers read it back and use it as a
        // LinearLayoutManager, which GridLayoutManager extends.
        mSetBotOnclickListeners(recyclerView);
        profileAdapter.refresh();
        // Nav bar placement is adjusted here only when item 1 is the last visible item; otherwise
        // it waits for a scroll callback.
        if (manager.findLastVisibleItemPosition() == 1) {
            mSetNavBarVisibility(manager, recyclerView, rootView);
        }
    }

    /**
     * Puts all three headers back to an opaque background, grey icon and gs40 text; each tab
     * activator calls this first so only one tab stays highlighted.
     */
    public void mResetNavButtons() {
        Drawable opaqueDrawable = getResources().getDrawable(R.color.opaque);
        rootView.findViewById(R.id.relativeLayoutInvitesHeader).setBackground(opaqueDrawable);
        rootView.findViewById(R.id.relativeLayoutFriendsHeader).setBackground(opaqueDrawable);
        rootView.findViewById(R.id.relativeLayoutNomsHeader).setBackground(opaqueDrawable);

        ((ImageView) rootView.findViewById(R.id.imageViewInvitesNavHeader))
                .setImageResource(R.mipmap.ic_profile_invite_grey);
        ((ImageView) rootView.findViewById(R.id.imageViewFriendsNavHeader))
                .setImageResource(R.mipmap.ic_profile_friends_grey);
        ((ImageView) rootView.findViewById(R.id.imageViewNomsNavHeader))
                .setImageResource(R.mipmap.ic_profile_noms_grey);

        int resetColor = getActivity().getResources().getColor(R.color.gs40);
        ((TextView) rootView.findViewById(R.id.textViewInvitesNavHeader))
                .setTextColor(resetColor);
        ((TextView) rootView.findViewById(R.id.textViewFriendsNavHeader))
                .setTextColor(resetColor);
        ((TextView) rootView.findViewById(R.id.textViewNomsNavHeader))
                .setTextColor(resetColor);
    }

    public void mSetInvitesNavViewActive() {
        // getActivity is used below, so restyling is skipped while the fragment is not added to an
        // activity.
        if (isAdded()) {
            mResetNavButtons();
            Drawable roundedBlueDrawable = getActivity().getResources().getDrawable(R.drawable.rounded_blue);
            rootView.findViewById(R.id.relativeLayoutInvitesHeader).setBackground(roundedBlueDrawable);
            ((ImageView) rootView.findViewById(R.id.imageViewInvitesNavHeader)).setImageResource(R.mipmap.ic_profile_invites_white);
            int whiteColor = getActivity().getResources().getColor(R.color.white);
            ((TextView) rootView.findViewById(R.id.textViewInvitesNavHeader))
                    .setTextColor(whiteColor);
        }
    }

    public void mSetFriendsNavViewActive() {
        if (isAdded()) {
            mResetNavButtons();
            Drawable roundedBlueDrawable = getActivity().getResources().getDrawable(R.drawable.rounded_blue);
            rootView.findViewById(R.id.relativeLayoutFriendsHeader).setBackground(roundedBlueDrawable);
            ((ImageView) rootView.findViewById(R.id.imageViewFriendsNavHeader)).setImageResource(R.mipmap.ic_profile_friends_white);
            int whiteColor = getActivity().getResources().getColor(R.color.white);
            ((TextView) rootView.findViewById(R.id.textViewFriendsNavHeader))
                    .setTextColor(whiteColor);
        }
    }

    public void mSetNomsNavViewActive() {
        if (isAdded()) {
            mResetNavButtons();
            Drawable roundedBlueDrawable = getActivity().getResources().getDrawable(R.drawable.rounded_blue);
            rootView.findViewById(R.id.relativeLayoutNomsHeader).setBackground(roundedBlueDrawable);
            ((ImageView) rootView.findViewById(R.id.imageViewNomsNavHeader)).setImageResource(R.mipmap.ic_profile_noms_white);
            int whiteColor = getActivity().getResources().getColor(R.color.white);
            ((TextView) rootView.findViewById(R.id.textViewNomsNavHeader))
                    .setTextColor(whiteColor);
        }
    }

    /**
     * Removing the nav bar and adding it back to the profile layout makes the changed alignment
     * rule take effect; any location other than "bot" or "top" re-adds it unchanged.
     */
    public void mAdjustNavbarPosition(String location) {
        RelativeLayout navBarLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutNavBar);
        RelativeLayout profileLayout = (RelativeLayout) rootView.findViewById(R.id.profileFragment);
        profileLayout.removeView(navBarLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navBarLayout.getLayoutParams();
        if (location.equals("bot")) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (location.equals("top")) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        profileLayout.addView(navBarLayout);
    }

    public void mSetBotOnclickListeners(RecyclerView recyclerView) {
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        rootView.findViewById(R.id.relativeLayoutInvitesHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already active does nothing; otherwise the list
                // scrolls so item 1 sits at the top before the adapter switches its items.
                if (!profileAdapter.currentView.equals("invites")) {
                    manager.scrollToPositionWithOffset(1, 0);
                    mSetInvitesNavViewActive();
                    profileAdapter.mSetItems("invites");
                }
            }
        });

        rootView.findViewById(R.id.relativeLayoutFriendsHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!profileAdapter.currentView.equals("friends")) {
                    manager.scrollToPositionWithOffset(1, 0);
                    mSetFriendsNavViewActive();
                    profileAdapter.mSetItems("friends");
                }
            }
        });
        rootView.findViewById(R.id.relativeLayoutNomsHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!profileAdapter.currentView.equals("noms")) {
                    manager.scrollToPositionWithOffset(1, 0);
                    mSetNomsNavViewActive();
                    profileAdapter.mSetItems("noms");
                }
            }
        });
    }

    public void mSetOnScrollListeners(RecyclerView recyclerView, final View rootView) {
        // Up to API 23 the listener fires only when the scroll state changes, such as when a
        // scroll starts or stops; above it, the View listener fires on scroll changes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    mSetNavBarVisibility(linearLayoutManager, recyclerView, rootView);
                }
            });
        } else {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) ((RecyclerView) v).getLayoutManager();
                    mSetNavBarVisibility(linearLayoutManager, v, rootView);
                }
            });
        }
    }

    /**
     * Example: first fully visible 0 and last visible 3 hides the sticky bar; first 0 and last 1
     * shows it and moves the nav bar to the bottom; first 4 and last 7 shows it and moves the nav
     * bar to the top.
     */
    public void mSetNavBarVisibility(LinearLayoutManager manager, View v, View rootView) {
        if (manager.findFirstCompletelyVisibleItemPosition() < 2
                && manager.findLastVisibleItemPosition() >= 2) {
            rootView.findViewById(R.id.stickyProfileNavBarBottom).setVisibility(View.INVISIBLE);
        } else {
            rootView.findViewById(R.id.stickyProfileNavBarBottom).setVisibility(View.VISIBLE);
            if (manager.findLastVisibleItemPosition() < 2) {
                mAdjustNavbarPosition("bot");
            } else {
                mAdjustNavbarPosition("top");
            }
        }
    }


}
