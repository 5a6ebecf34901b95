/*
 * Turns the data array of a Giphy search response into Giphy objects, keeping one per entry that
 * has a fixed-height URL, in response order. Two Giphy objects are equal exactly when their URLs
 * match.
 */
package co.pridalor.irl.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One Giphy search result. url is the direct GIF of the fixed-height rendition.
 */
public class Giphy {

    public String url;

    /**
     * Entries without images.fixed_height.url are skipped.
     */
    public static ArrayList<Giphy> createGiphyArray(JSONArray data) {
        ArrayList<Giphy> giphies = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // optJSONObject gives null for a missing key or a non-object value, so each step
            // passes null on and a malformed entry ends with an empty url instead of throwing.
            JSONObject images = item == null ? null : item.optJSONObject("images");
            JSONObject rendition = images == null ? null : images.optJSONObject("fixed_height");
            String url = rendition == null ? "" : rendition.optString("url");
            if (!url.isEmpty()) {
                Giphy giphy = new Giphy();
                giphy.url = url;
                giphies.add(giphy);
            }
        }
        return giphies;
    }

    @Override
    public boolean equals(Object object) {
        // equals and hashCode both rest on url alone, which keeps them consistent in hash-based
        // collections.
        return object instanceof Giphy && url.equals(((Giphy) object).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
