/*
 * Robolectric tests of the explore tab and of starting invites from suggested invites, built on
 * MainScreenTest's helpers. Explore answers from the server are either shown through the main
 * screen or stored directly with ExploreFragment.storeRealmData, then read back from Realm.
 * assertStartsInviteFrom checks that the intent opening CreateInviteActivity carries the
 * suggestion's id and a gradient that exists in Realm. One test binds a suggestions adapter by
 * hand to see how a reused cell handles an animation that is still downloading.
 */
package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.BaseActivity;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.activities.ProfileSettingsActivity;
import co.pridalor.irl.fragments.ExploreFragment;
import co.pridalor.irl.helpers.Helper;
import co.pridalor.irl.models.IrlFile;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.view_objects.adapters.SuggestedInvitesAdapter;

import com.airbnb.lottie.LottieAnimationView;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ExploreTest extends MainScreenTest {

    /** Checks that the app started the invite form for the suggestion, with what the form reads. */
    private void assertStartsInviteFrom(int suggestedInviteId) {
        Intent intent = nextStarted();
        assertEquals(CreateInviteActivity.class.getName(), intent.getComponent().getClassName());
        // The form opens in create mode with no invite to edit or extend; 0 differs from the -1
        // default, so those extras must be present and set to 0.
        assertTrue(intent.getBooleanExtra("isCreatingInvite", false));
        assertEquals(0, intent.getIntExtra("editingInviteId", -1));
        assertEquals(0, intent.getIntExtra("addingPeopleToInviteId", -1));
        assertEquals(suggestedInviteId, intent.getIntExtra("suggestedInviteId", 0));
        // The gradient id must name a Gradient already stored in Realm.
        assertNotNull(Realm.getDefaultInstance().where(Gradient.class).equalTo("gradientId", intent.getIntExtra("gradientId", 0)).findFirst());
    }

    // J28
    @Test
    public void J28_browseExplore() throws Exception {
        openMain(null);

        tap(main.get(), R.id.exploreTab);
        settle("the explore groups", () -> find("Get outside") != null);

        assertNotNull(find("Hang out"));
        // The featured suggestion appears in its own featured text view.
        assertEquals(R.id.baseTextViewExploreFeaturedInvite, find("Movie night").getId());
        assertNotNull(find("Study group"));
        assertNotNull(find("Hike"));
    }

    // J28: a suggestion's cell drawn again for another suggestion while the first one's animation
    // still downloads goes on showing the other one's animation
    @Test
    public void J28_cellReusedWhileItsAnimationDownloads() throws Exception {
        // The explore answer is stored straight into Realm without showing the tab.
        new ExploreFragment().storeRealmData(server.call(token(ann), "GET", "user/explore", null).getJSONObject("data"));
        // The settings activity only serves as the context for the adapter and its views.
        BaseActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        Realm realm = Realm.getDefaultInstance();
        SuggestedInvite movie = realm.where(SuggestedInvite.class).equalTo("id", 1).findFirst();
        SuggestedInvite pizza = realm.where(SuggestedInvite.class).equalTo("id", 2).findFirst();
        // A local Lottie file 200 wide and 100 high, so its bounds have a 2:1 ratio.
        new IrlFile(activity, "wide.json").write("{\"v\":\"5.1.1\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":200,\"h\":100,\"assets\":[],\"layers\":[]}");
        realm.beginTransaction();
        // The second suggestion points to the local file, while the first one's animation still
        // has to be downloaded.
        pizza.setAnimatedImageFilePath("wide.json");
        realm.commitTransaction();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SuggestedInvitesAdapter adapter = new SuggestedInvitesAdapter(activity);
        list.setAdapter(adapter);
        // Showing the first suggestion and then the second in a one-item list, with a layout after
        // each, makes the same cell bind both while the first download is still running.
        for (SuggestedInvite shown : List.of(movie, pizza)) {
            RealmList<SuggestedInvite> one = new RealmList<>();
            one.add(shown);
            adapter.setData(one);
            list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 800, 800);
        }
        LottieAnimationView animation = list.getChildAt(0).findViewById(R.id.animationViewSuggestedInvite);
        // Waits until the first download is stored and the cell holds a composition.
        settle("the first animation stored", () -> !Helper.isEmpty(movie.getAnimatedImageFilePath()) && animation.getComposition() != null);
        // Width twice the height shows that the cell kept the second suggestion's local file.
        assertEquals(2 * animation.getComposition().getBounds().height(), animation.getComposition().getBounds().width());
    }

    // J29
    @Test
    public void J29_startAnInviteFromASuggestion() throws Exception {
        openMain(null);

        // The home row and the Create Invite button start invites from suggestions 4 and 1.
        tap(rowOf("Beach day"));
        assertStartsInviteFrom(4);
        tap(find("Create Invite!"));
        assertStartsInviteFrom(1);

        tap(main.get(), R.id.exploreTab);
        settle("the featured suggestion", () -> find("Movie night") != null);
        tap(rowOf("Movie night"));
        assertStartsInviteFrom(1);
        tap(rowOf("Hike"));
        assertStartsInviteFrom(6);
    }

    // J28: a suggestion featured in no group, or no longer featured but in a group, stays; an answer
    // missing a list changes nothing
    @Test
    public void J28_storedSuggestionsFollowTheAnswer() throws Exception {
        JSONObject data = server.call(token(ann), "GET", "user/explore", null).getJSONObject("data");
        JSONArray groups = data.getJSONArray("suggested_invite_groups");
        ExploreFragment explore = ExploreFragment.newInstance();

        // Featured but in no group: the suggestion stays.
        explore.storeRealmData(new JSONObject().put("suggested_invite_groups", new JSONArray())
                .put("featured_suggested_invites", data.getJSONArray("featured_suggested_invites")));
        assertFalse(movieNight().realmGet$isDeleted());
        // In a group but no longer featured: it still stays.
        explore.storeRealmData(new JSONObject().put("suggested_invite_groups", groups).put("featured_suggested_invites", new JSONArray()));
        assertFalse(movieNight().realmGet$isDeleted());

        // An answer missing the featured list leaves no Realm transaction open.
        explore.storeRealmData(new JSONObject().put("suggested_invite_groups", new JSONArray()));
        assertFalse(Realm.getDefaultInstance().isInTransaction());
    }

    private static SuggestedInvite movieNight() {
        // Suggestion 1 is the one shown as Movie night.
        return Realm.getDefaultInstance().where(SuggestedInvite.class).equalTo("id", 1).findFirst();
    }
}
