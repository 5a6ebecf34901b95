/*
 * Exercises the main screen's one-time prompts: the tweet prompt after the third join, the review
 * prompt after the third invite created, and the first-run tooltips of the feed and Explore tabs.
 * BaseActivity's static prompt flags are cleared before each test.
 */
package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.models.realm.Invite;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PromptsTest extends MainScreenTest {

    /** The prompts show once a process; each test is a fresh start. */
    @Before
    public void freshPrompts() {
        BaseActivity.isShowingReviewPrompt = false;
        BaseActivity.isShowingTwitterPrompt = false;
    }

    /**
     * Reads the text from the app's string resources, so the tooltip checks follow whatever the
     * strings say.
     */
    private String text(int id) {
        return main.get().getString(id);
    }

    // J08: the third join
    @Test
    public void J08_thirdJoinAsksForATweet() throws Exception {
        // Two joins are made on the server; the third is made in the app through the stored
        // Invite, and that join must bring up the prompt.
        server.call(token(ann), "POST", "invite/attending", params("invite_id", invite(bob, ann, "Brunch")));
        server.call(token(ann), "POST", "invite/attending", params("invite_id", invite(bob, ann, "Bowling")));
        int inviteId = invite(bob, ann, "Pizza night");
        openMain(null);

        Realm.getDefaultInstance().where(Invite.class).equalTo("id", inviteId).findFirst().join("", main.get());
        settle("the tweet prompt", () -> find("Share your love!") != null);
        tap(find("Yas"));

        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=You%20rock%2C%20let%E2%80%99s%20roll%20%23iloveIRL", tweet.getDataString());
        assertNull(find("Share your love!"));
        // The server's answer to a fourth join carries no show_twitter_prompt key, so it does not
        // ask again.
        JSONObject fourthJoin = server.call(token(ann), "POST", "invite/attending", params("invite_id", invite(bob, ann, "Karaoke")));
        assertFalse(fourthJoin.optJSONObject("data").has("show_twitter_prompt"));
    }

    // J08: the feed after the third invite made
    @Test
    public void J08_thirdInviteAsksForAReview() throws Exception {
        // Three invites created by the user are enough for the home feed to show the review prompt
        // when it opens.
        invite(ann, bob, "Brunch");
        invite(ann, bob, "Bowling");
        invite(ann, bob, "Pizza night");
        openMain(null);
        settle("the review prompt on the home feed", () -> find("Yas :)") != null);

        tap(find("Yas :)"));
        tap(find("Sure, why not"));
        assertEquals("market://details?id=co.pridalor.irl", nextStarted().getDataString());
        assertNull(find("Sure, why not"));

        // The flag is cleared by hand so showReviewPrompt shows the prompt again in the same run.
        BaseActivity.isShowingReviewPrompt = false;
        main.get().showReviewPrompt();
        tap(find("Not really"));
        tap(find("Sure, why not"));
        // The feedback path starts a wrapper intent that carries the mail intent in EXTRA_INTENT,
        // whose address is then checked.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@support.example", mail.getData().getSchemeSpecificPart());

        BaseActivity.isShowingReviewPrompt = false;
        main.get().showReviewPrompt();
        // Close dismisses the prompt and starts nothing.
        tap(find("Close"));
        assertNull(find("Yas :)"));
        assertNull(nextStarted());
    }

    // J09
    @Test
    public void J09_firstRunTooltips() throws Exception {
        openMain(null);
        assertNotNull(find(text(R.string.feed_tooltip_subtext)));
        tap(find(text(R.string.feed_tooltip_dismiss)));
        assertNull(find(text(R.string.feed_tooltip_subtext)));
        tap(main.get(), R.id.exploreTab);
        assertNotNull(find(text(R.string.explore_tooltip_subtext)));
        tap(find(text(R.string.explore_tooltip_dismiss)));
        assertNull(find(text(R.string.explore_tooltip_subtext)));

        // After the activity is destroyed and the process flag cleared, neither tooltip returns,
        // so their dismissal outlives the process.
        main.pause().stop().destroy();
        newProcess();
        openMain(null);
        assertNull(find(text(R.string.feed_tooltip_subtext)));
        tap(main.get(), R.id.exploreTab);
        assertNull(find(text(R.string.explore_tooltip_subtext)));
    }
}
