/*
 * Fetches a nomination question and a set of people, shows them, and posts the user's nomination
 * or skip. Control starts in activityOnCreate, which loads a question at once or waits for the
 * permission result. mGetQuestion fills the question text and calls mShuffle, which builds the
 * person buttons. mNominationId is the state they share: each question response sets it, and the
 * skip and nominate taps send it. Each post uses the callback from mNextQuestion, so a successful
 * post restarts the cycle. Network errors are ignored and leave the screen as it was.
 */
package co.pridalor.irl.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.pridalor.irl.R;
import co.pridalor.irl.interfaces.AsyncHttpInterface;
import co.pridalor.irl.models.realm.CurrentUser;
import co.pridalor.irl.modules.ContactBookParser;
import co.pridalor.irl.network.IrlApi;
import co.pridalor.irl.view_objects.BaseButton;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks one nomination question at a time and offers up to four friends or contacts to nominate
 * for it. Nominating or skipping brings the next question. Nominees are named by phone, so the
 * screen needs the contacts permission.
 */
public class SendNominationsActivity extends BaseActivity {

    /**
     * Request code for the contacts request; onRequestPermissionsResult acts only on a result
     * carrying this code.
     */
    private static final int PERMISSIONS_REQUEST_CONTACTS = 13;

    /**
     * Stays 0 until the first question arrives; a skip tapped before then sends 0.
     */
    private int mNominationId;

    @Override
    public void activityOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_nominations);

        initializeViews();

        // With the permission already granted, loading starts here; otherwise it waits for
        // onRequestPermissionsResult.
        if (CurrentUser.hasGrantedContacts(this)) {
            mGetQuestion();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_CONTACTS);
        }
    }

    @Override
    public void activityOnResume() {

    }

    @Override
    public void initializeViews() {
        findViewById(R.id.textViewDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.buttonShuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mShuffle();
            }
        });

        findViewById(R.id.buttonSkip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                params.put("nomination_id", mNominationId);
                // The next question loads only after the skip post succeeds.
                new IrlApi(SendNominationsActivity.this).postNominationSkip(mNextQuestion(), params);
            }
        });
    }

    /**
     * Without the contacts permission there is no one to nominate, so a refusal closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CONTACTS) {
            // An empty grantResults, as from a cancelled dialog, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Runs the contact sync before the first question is fetched.
                ContactBookParser.syncContactsInPhone(this, true);
                mGetQuestion();
            } else {
                finish();
            }
        }
    }

    private void mGetQuestion() {
        new IrlApi(this).getNominationQuestion(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject nomination = response.getJSONObject("nomination");
                    // The id is stored first, so buttons tapped later send the question they
                    // belong to.
                    mNominationId = nomination.getInt("id");
                    ((TextView) findViewById(R.id.textViewNominationTitle)).setText(nomination.getString("title"));
                    ((TextView) findViewById(R.id.textViewNominationQuestion)).setText(nomination.getString("question"));
                    // Each new question gets a fresh set of people.
                    mShuffle();
                } catch (JSONException e) {
                    // A missing field stops the update part way. For example, with no "title" the
                    // id is already new, the old question text stays, and no people are loaded.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Shows one button per person offered; tapping it nominates that person by phone.
     */
    private void mShuffle() {
        new IrlApi(this).getNominationShuffle(new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray users = response.getJSONArray("users");
                    LinearLayout linearLayoutUsers = (LinearLayout) findViewById(R.id.linearLayoutUsers);
                    // Clears the previous buttons, so a shuffle replaces the list rather than
                    // adding to it.
                    linearLayoutUsers.removeAllViews();
                    for (int i = 0; i < users.length(); i++) {
                        // Final so that each button's listener keeps its own entry.
                        final JSONObject user = users.getJSONObject(i);
                        BaseButton button = new BaseButton(SendNominationsActivity.this);
                        button.setText(user.getString("first") + " " + user.getString("last"));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RequestParams params = new RequestParams();
                                params.put("nomination_id", mNominationId);
                                // optString gives "" when an entry has no phone, and the post is
                                // still sent.
                                params.put("phone", user.optString("phone"));
                                new IrlApi(SendNominationsActivity.this).postNominationNominate(mNextQuestion(), params);
                            }
                        });
                        linearLayoutUsers.addView(button);
                    }
                } catch (JSONException e) {
                    // A malformed entry ends the loop, and the buttons for earlier entries stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * A new callback is made for each post. On success it loads another question, which also
     * reshuffles the people.
     */
    private AsyncHttpInterface mNextQuestion() {
        return new AsyncHttpInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                mGetQuestion();
            }

            @Override
            public void onError(String errorMessage) {

            }
        };
    }
}
