/*
 * Sends a Giphy GIF search for a term through an asynchronous HTTP client and hands the reply to
 * the caller's response handler.
 */
package co.pridalor.irl.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import co.pridalor.irl.application.AppConstants;

public class GiphyApi {
	private  String GIPHY_API_KEY = "YOUR_GIPHY_API_KEY";

	public void getSearchForGiphy(AsyncHttpResponseHandler response, String searchTerm) {
		AsyncHttpClient client = new AsyncHttpClient();

		// The search term is passed as a request parameter so it gets encoded
		RequestParams params = new RequestParams();
		params.put("q", searchTerm);

		// Results are fixed to at most 100 G-rated English GIFs, starting at offset 0.
		client.get(AppConstants.giphyApiUrl + "v1/gifs/search?api_key=" + GIPHY_API_KEY + "&limit=100&offset=0&rating=G&lang=en", params, response);
	}
}
