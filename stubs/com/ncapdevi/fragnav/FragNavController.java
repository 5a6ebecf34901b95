/*
 * Adds tab 0's root fragment on first creation, then swaps tabs by fragment tag, running each
 * transaction at once so the manager is up to date after the call.
 */
package com.ncapdevi.fragnav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Stands in for FragNav 2.x (com.ncapdevi:frag-nav), which is not served. Each tab holds one
 * stack in the container, its root fragment tagged by tab index; switching tabs detaches the
 * current tab's fragment and attaches (or first adds) the other's. The current index is kept in
 * the saved state, and the fragment manager restores the fragments themselves.
 */
public class FragNavController {
    private static final String EXTRA_CURRENT_INDEX = "com.ncapdevi.fragnav.currentIndex";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final RootFragmentListener rootFragmentListener;
    private final List<Fragment> rootFragments;
    private int currentIndex;

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    private FragNavController(Builder builder) {
        fragmentManager = builder.fragmentManager;
        containerId = builder.containerId;
        rootFragmentListener = builder.rootFragmentListener;
        rootFragments = builder.rootFragments;

        if (builder.savedInstanceState != null && builder.savedInstanceState.containsKey(EXTRA_CURRENT_INDEX)) {
            currentIndex = builder.savedInstanceState.getInt(EXTRA_CURRENT_INDEX);
        } else {
            fragmentManager.beginTransaction().add(containerId, rootFragment(0), tag(0)).commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The index is not range-checked here, unlike FragNav, which throws when the tab index is
     * beyond its number of tabs.
     */
    public void switchTab(int index) {
        if (index == currentIndex) return;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = fragmentManager.findFragmentByTag(tag(currentIndex));
        if (current != null) transaction.detach(current);

        Fragment next = fragmentManager.findFragmentByTag(tag(index));
        if (next != null) {
            transaction.attach(next);
        } else {
            transaction.add(containerId, rootFragment(index), tag(index));
        }
        transaction.commit();
        fragmentManager.executePendingTransactions();
        currentIndex = index;
    }

    public int getCurrentStackIndex() {
        return currentIndex;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_INDEX, currentIndex);
    }

    private Fragment rootFragment(int index) {
        if (rootFragments != null && index < rootFragments.size()) return rootFragments.get(index);
        return rootFragmentListener.getRootFragment(index);
    }

    private String tag(int index) {
        return "fragnav-tab-" + index;
    }

    public static class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private RootFragmentListener rootFragmentListener;
        private List<Fragment> rootFragments;

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        /**
         * numberOfTabs is not needed: a tab's root is made when the tab is first shown.
         */
        public Builder rootFragmentListener(RootFragmentListener rootFragmentListener, int numberOfTabs) {
            this.rootFragmentListener = rootFragmentListener;
            return this;
        }

        public Builder rootFragments(List<Fragment> rootFragments) {
            this.rootFragments = rootFragments;
            return this;
        }

        public FragNavController build() {
            return new FragNavController(this);
        }
    }
}
