/*
 * Stores text in the app's private internal storage. An instance is bound to a Context and a file
 * name: write replaces the file's contents, read returns them and delete removes the file. Static
 * helpers create or delete app-private directories through Context.getDir. Failures are swallowed:
 * write logs the IOException and read returns an empty string.
 */
package co.pridalor.irl.models;

import android.content.Context;

import co.pridalor.irl.helpers.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IrlFile {

    private String path;
    private Context context;

    public IrlFile(Context context, String path) {

        this.path = path;
        this.context = context;
    }

    /**
     * getDir creates the directory if it is absent, and File.delete removes only an empty
     * directory, returning false while it still holds files.
     */
    public static boolean deleteDirectory(Context context, String path) {

        boolean success = true;

        File directory = context.getDir(path, Context.MODE_PRIVATE);

        if (directory.exists()) {

            success = directory.delete();
        }

        return success;
    }

    /**
     * getDir already creates the directory when needed, so this returns true when the directory
     * already exists and otherwise reports the result of mkdirs.
     */
    public static boolean createDirectory(Context context, String path) {

        boolean success = true;

        File directory = context.getDir(path, Context.MODE_PRIVATE);

        if (!directory.exists()) {

            success = directory.mkdirs();
        }

        return success;
    }

    public void write(String content) {

        try {

            // MODE_PRIVATE truncates any existing file, so each write replaces the whole content
            // rather than appending.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(path, Context.MODE_PRIVATE));

            outputStreamWriter.write(content);
            // Closing flushes the writer's buffer to the file; content stays unwritten until this
            // call.
            outputStreamWriter.close();
        } catch (IOException e) {

            Helper.log(e.toString());
        }
    }

    public String read() {

        // Returned unchanged when the file is missing or reading fails, since every exception
        // below is caught and ignored.
        String fileString = "";

        try {

            InputStream inputStream = context.openFileInput(path);

            if ( inputStream != null ) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line terminators, so a file holding the lines "a" and "b" reads
                // back as "ab".
                while ((receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                fileString = stringBuilder.toString();
            }
        } catch (Exception e) {}

        return fileString;
    }

    public boolean delete() {

        // The file lives in the app's private files directory, where write() and read() put it
        return context.getFileStreamPath(path).delete();
    }
}
