package co.pridalor.irl.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.pridalor.irl.R;
import co.pridalor.irl.activities.CreateInviteActivity;
import co.pridalor.irl.models.realm.Gradient;

import io.realm.Realm;

import org.junit.Test;

public class ExploreTest extends MainScreenTest {

    /** Checks that the app started the invite form for the suggestion, with what the form reads. */
    private void assertStartsInviteFrom(int suggestedInviteId) {
        Intent intent = nextStarted();
        assertEquals(CreateInviteActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isCreatingInvite", false));
        assertEquals(0, intent.getIntExtra("editingInviteId", -1));
        assertEquals(0, intent.getIntExtra("addingPeopleToInviteId", -1));
        assertEquals(suggestedInviteId, intent.getIntExtra("suggestedInviteId", 0));
        assertNotNull(Realm.getDefaultInstance().where(Gradient.class).equalTo("gradientId", intent.getIntExtra("gradientId", 0)).findFirst());
    }

    // J28
    @Test
    public void J28_browseExplore() throws Exception {
        openMain(null);

        tap(main.get(), R.id.exploreTab);
        settle("the explore groups", () -> find("Get outside") != null);

        assertNotNull(find("Hang out"));
        assertEquals(R.id.baseTextViewExploreFeaturedInvite, find("Movie night").getId());
        assertNotNull(find("Study group"));
        assertNotNull(find("Hike"));
    }

    // J29
    @Test
    public void J29_startAnInviteFromASuggestion() throws Exception {
        openMain(null);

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
}
