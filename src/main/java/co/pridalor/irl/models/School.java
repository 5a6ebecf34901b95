/*
 * Plain model of a school parsed from JSON. The constructor reads id, name, state and type with
 * the strict getters, and getSchools maps a JSONArray into a list in array order.
 */
package co.pridalor.irl.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class School {

   public int id;
   public String name;
   public String state;
   public CharSequence type;

    /**
     * Throws JSONException if any of the four keys is missing or has the wrong type, so one bad
     * entry aborts the whole getSchools call.
     */
    public School(JSONObject jsonObject) throws JSONException {

        this.id = jsonObject.getInt("id");
        this.name = jsonObject.getString("name");
        this.state = jsonObject.getString("state");
        this.type = jsonObject.getString("type");
    }

    public static ArrayList<School> getSchools(JSONArray jsonArray) throws JSONException {

        ArrayList<School> schools = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            schools.add(new School(jsonArray.getJSONObject(i)));
        }

        return schools;
    }
}
