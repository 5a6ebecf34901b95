/*
 * Fetches the text at a URL on an AsyncTask background thread as soon as a Downloader is
 * constructed. It then hands the text to the completion block in onPostExecute, on the main
 * thread.
 */
package co.pridalor.irl.network;

import android.os.AsyncTask;

import co.pridalor.irl.interfaces.CodeBlock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class Downloader {

    // Fetches the content of a URL as text and passes it to the completion block
    public static class ContentFetcherTask extends AsyncTask<String, CodeBlock, String> {

        CodeBlock completionBlock = null;
        String url = null;

        public ContentFetcherTask(String url, CodeBlock completionBlock) {
            super();

            this.completionBlock = completionBlock;
            this.url = url;

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {

            try {
                URL contentUrl = new URL(this.url);
                BufferedReader in = new BufferedReader(new InputStreamReader(contentUrl.openStream()));
                // Closing the reader closes the connection's stream too, also when a read fails.
                try (in) {
                    String inputLine = "";
                    StringBuilder builder = new StringBuilder();

                    // readLine drops line breaks, so the lines "a" and "b" come back joined as
                    // "ab".
                    while ((inputLine = in.readLine()) != null)
                        builder.append(inputLine);

                    return builder.toString();
                }

            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, gives an empty string. The
                // block then can't tell it from an empty page.
                return "";
            }

        }

        @Override
        public void onPostExecute(String result) {
            completionBlock.run(result);
        }

    }

    public Downloader(CodeBlock completionBlock, String url) {

        // The arguments to execute are not read, because doInBackground uses the url field set in
        // the constructor.
        new ContentFetcherTask(url, completionBlock).execute(null, null);

    }

}
