/*
 * Resolves an animation's JSON for a caller. When the given JSON is empty, it downloads from url,
 * saves the result to a private file and hands the file path to onComplete. Otherwise it passes
 * the given JSON straight through.
 */
package co.pridalor.irl.models.realm;

import android.content.Context;

import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.interfaces.CodeBlock;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.network.Downloader;

public abstract class BaseRealm {

    public static void loadAnimation(final Context context, final int id, String animationJson, String url, final String path, final CodeBlock onComplete) {

        if (Helper.isEmpty(animationJson)) {

            CodeBlock onDownloaded = new CodeBlock() {

                @Override
                public void run(Object object) {

                    // The downloaded result is expected as a String; any other type fails this
                    // cast.
                    String json = (String) object;

                    // For path "anim_" and id 7, the file name becomes "anim_7.json".
                    String completePath = path + Integer.toString(id) + ".json";

                    new IrlFile(context, completePath).write(json);

                    // onComplete gets the file path here but the JSON text in the else branch, so
                    // its receiver must tell the two apart.
                    onComplete.run(completePath);
                }
            };

            new Downloader(onDownloaded, url);
        } else {

            onComplete.run(animationJson);
        }
    }
}
