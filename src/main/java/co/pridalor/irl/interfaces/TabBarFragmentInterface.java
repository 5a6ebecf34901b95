/*
 * Data-loading steps for a tab fragment: fetch API data, handle success or error, store the JSON
 * into Realm, and build views once the data is ready.
 */
package co.pridalor.irl.interfaces;

import org.json.JSONObject;

public interface TabBarFragmentInterface {

    void onSuccessGetApiData(JSONObject response);
    void onErrorGetApiData();

    void initializeViewsPostDataReady(JSONObject response);

    void storeRealmData(JSONObject parentJsonList);

    void getApiData();
}
