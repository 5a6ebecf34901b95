/*
 * Callback that receives either an error string or a JSON object result.
 */
package co.pridalor.irl.interfaces;

import org.json.JSONObject;

public interface AsyncHttpInterface {

    void onError(String error);
    void onSuccess(JSONObject response);
}
