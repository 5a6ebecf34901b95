/*
 * Base for tab screens that fetch their data from the API and keep a copy in a cache file.
 * getApiData runs when the fragment is created and on swipe-to-refresh. After the view is created,
 * cached JSON from cacheFilePath is shown first. A successful response is written to the cache
 * file and to Realm even if the fragment is no longer added, but the views and the refresh spinner
 * are updated only while it is added. Subclasses provide cacheFilePath, getApiData, storeRealmData
 * and initializeViewsPostDataReady.
 */
package co.pridalor.irl.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.TabBarFragmentInterface;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.modules.IrlApiDataSync;

import org.json.JSONObject;

public abstract class BaseTabBarFragment extends BaseFragment implements TabBarFragmentInterface {
    /**
     * Subclasses can set this to false to stop showing cached data when the view is created.
     */
    protected boolean cacheFromFile = true;
    protected String cacheFilePath;
    /**
     * Kept from attach, so a response that arrives after the fragment is detached is still cached.
     */
    private Context applicationContext;

    @Override
    public void fragmentOnCreate() {
        // The request starts before any view exists, so its response may arrive before or after
        // the cached data is shown.
        getApiData();
    }

    @Override
    public void fragmentOnResume() {
    }

    /**
     * Returns false without writing when the file already holds exactly this text, otherwise
     * writes it and returns true; "{}" stored and "{}" received gives false.
     */
    public static boolean setCachedApiData(String data, Context context, String fileName) {
        IrlFile apiData = new IrlFile(context, fileName);
        if (apiData.read().equals(data)) {
            return false;
        }
        apiData.write(data);
        return true;
    }

    public void initializeCachedData() {
        // Runs only when caching is enabled and a path is set; an empty cache file leaves the
        // views untouched.
        if (cacheFromFile && cacheFilePath != null) {
            if (cacheFilePath == null) {
                throw new RuntimeException(this.toString() + " must set cacheFilePath to BaseTabBarFragment");
            }

            IrlFile cachedData = new IrlFile(getActivity(), cacheFilePath);
            String cachedString = cachedData.read();
            if (Helper.isEmpty(cachedString)) {
                return;
            }
            JSONObject tabBarData = IrlApiDataSync.convertStringToJson(cachedString);
            initializeViewsPostDataReady(tabBarData);
        }
    }

    @Override
    public void onSuccessGetApiData(JSONObject response) {
        storeRealmDataIfNeeded(response);
        if(isAdded()) {
            initializeViewsPostDataReady(response);
            stopRefreshing(getView());
        }
    }
    @Override
    public void onErrorGetApiData() {
        if (isAdded()) {
            stopRefreshing(getView());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives this fragment, so storeRealmDataIfNeeded can still
        // write the cache after detach.
        applicationContext = context.getApplicationContext();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class has built the views, so cached data is applied to views that
        // already exist.
        initializeCachedData();
    }

    @Override
    public void initializeViews(View rootView) {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    getApiData();
                } catch (Exception e) {
                    // If starting the request throws, the spinner is stopped so it does not stay
                    // on.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    protected void stopRefreshing(View rootView) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setRefreshing(false);
    }
    protected void startRefreshing(View rootView) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setRefreshing(true);
    }

    protected void storeRealmDataIfNeeded(JSONObject jsonObject) {
        // Writing the cache file is skipped when no path is set, but storeRealmData runs in every
        // case.
        if (! Helper.isEmpty(cacheFilePath)) {
            BaseTabBarFragment.setCachedApiData(jsonObject.toString(), applicationContext, cacheFilePath);
        }
        storeRealmData(jsonObject);
    }
}
