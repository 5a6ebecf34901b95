/*
 * Exercises an invite's polls in Robolectric: creating one through AddPollFragment, voting and
 * taking a vote back in ShowPollFragment, adding and deleting options, deleting the whole poll,
 * and rebuilding the poll screen from its arguments. Polls and votes from other accounts are made
 * through the server's create-poll and vote-poll calls. Results are checked both in Firebase under
 * invites/<id>/public/polls and in the texts on screen. openThePoll taps the poll pill and waits
 * for the ShowPollFragment, while option and optionRow reach into the items container for an
 * option's field or its row.
 */
package co.pridalor.irl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.pridalor.irl.R;
import co.pridalor.irl.fragments.invite.ChatFragment;
import co.pridalor.irl.fragments.invite.tools.poll.AddPollFragment;
import co.pridalor.irl.fragments.invite.tools.poll.ShowPollFragment;
import co.pridalor.irl.fragments.invite.tools.poll.ShowPollsFragment;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Polls in an invite: making one, voting, adding options and deleting it. */
public class InvitePollsTest extends InviteJobTest {

    // J52
    @Test
    public void J52_createAPoll() throws Exception {
        goingOnServer();
        InviteActivity activity = openInvite(new Intent());
        View chat = fragmentView(activity, ChatFragment.class);
        tap(chat.findViewById(R.id.relativeLayoutChatActivateOptions));
        tap(chat.findViewById(R.id.relativeLayoutAddPollContainer));
        View poll = shownFragment(activity, AddPollFragment.class);
        ViewGroup options = poll.findViewById(R.id.linearLayoutItemsContainer);

        // With only the first option filled and no title, the title check is the one that fails
        // first.
        option(options, 0).setText("Tony's");
        tap(poll.findViewById(R.id.buttonSubmit));
        assertEquals("You must add a title to the poll", ShadowToast.getTextOfLatestToast());
        ((EditText) poll.findViewById(R.id.editTextAddATitle)).setText("Where?");
        tap(poll.findViewById(R.id.buttonSubmit));
        // Once a title is set, a single option fails the check for at least two.
        assertEquals("Please add at least 2 valid options", ShadowToast.getTextOfLatestToast());
        tap(poll.findViewById(R.id.textViewAddAnotherOption));
        // The filled options sit at indexes 0 and 2, so the empty row between them must not block
        // the submit.
        option(options, 2).setText("Luigi's");
        tap(poll.findViewById(R.id.buttonSubmit));

        // String.valueOf of the Firebase map gives Map's toString, so "title=Where?" matches a
        // title entry.
        waitFor("the poll on the server", () -> String.valueOf(firebase("invites/" + inviteId + "/public/polls")).contains("title=Where?"));
        waitFor("the poll pill", () -> texts(chat.findViewById(R.id.linearLayoutChatPillsContainer)).contains("Where?"));
        assertEquals(null, fragmentView(activity, AddPollFragment.class));
    }

    // J53
    @Test
    public void J53_viewPollsAndVote() throws Exception {
        goingOnServer();
        call(ann, "POST", "invite/create-poll", params("invite_id", inviteId, "title", "Where?", "options", List.of("Tony's", "Luigi's")));
        // Only one poll exists at this point, so the first key of the polls map is its key.
        String pollKey = new JSONObject((Map<?, ?>) firebase("invites/" + inviteId + "/public/polls")).keys().next();
        Map<?, ?> options = (Map<?, ?>) firebase("invites/" + inviteId + "/public/polls/" + pollKey + "/options");
        // Option keys are found by searching each option's value for the title, and the other
        // account votes for "Tony's".
        for (Object option : options.keySet()) {
            if (String.valueOf(options.get(option)).contains("Tony's")) {
                call(ann, "POST", "invite/vote-poll", params("invite_id", inviteId, "key", pollKey, "option_key", option));
            }
        }
        InviteActivity activity = openInvite(new Intent());
        View poll = openThePoll(activity);
        // A voter's full name is expected under the option they voted for.
        waitFor("its options and Ann's vote", () -> texts(poll).containsAll(List.of("Tony's", "Luigi's", "Ann Lee")));
        // Tapping an option's row toggles my vote: the first tap casts it, and the second removes
        // it.
        tap(optionRow(poll, "Luigi's"));
        waitFor("my vote", () -> "Vote casted!".equals(ShadowToast.getTextOfLatestToast()) && texts(poll).containsAll(List.of("Max Ray", "Ann Lee")));
        tap(optionRow(poll, "Luigi's"));
        waitFor("my vote taken back", () -> "Vote removed".equals(ShadowToast.getTextOfLatestToast()) && !texts(poll).contains("Max Ray"));

        call(ann, "POST", "invite/create-poll", params("invite_id", inviteId, "title", "When?", "options", List.of("7", "8")));
        // The open activity has to bring the second poll into its Realm copy of the invite.
        waitFor("both polls", () -> activity.getInvite().realmGet$polls().size() == 2);
        // The "poll" type extra is expected to open the list of polls rather than the chat.
        InviteActivity fromPush = openInvite(new Intent().putExtra("type", "poll"));
        waitFor("the list of polls", () -> fragmentView(fromPush, ShowPollsFragment.class) != null
                && texts(fragmentView(fromPush, ShowPollsFragment.class)).containsAll(List.of("Where?", "When?")));
    }

    // J54
    @Test
    public void J54_addAnOptionAndDeleteThePoll() throws Exception {
        goingOnServer();
        // This time the poll is created by my own account.
        call(me, "POST", "invite/create-poll", params("invite_id", inviteId, "title", "Where?", "options", List.of("Tony's", "Luigi's")));
        InviteActivity activity = openInvite(new Intent());
        View poll = openThePoll(activity);

        tap(poll.findViewById(R.id.textViewAddAnotherOption));
        // Child 0 of the items container holds one row per option, and the field just added is its
        // last child.
        ViewGroup added = (ViewGroup) ((ViewGroup) poll.findViewById(R.id.linearLayoutItemsContainer)).getChildAt(0);
        option(added, added.getChildCount() - 1).setText("Tony's");
        tap(poll.findViewById(R.id.buttonSubmit));
        // A title that repeats an existing option is refused with this toast.
        assertEquals("You have not added any unique options", ShadowToast.getTextOfLatestToast());
        option(added, added.getChildCount() - 1).setText("Sal's");
        tap(poll.findViewById(R.id.buttonSubmit));
        waitFor("the new option", () -> String.valueOf(firebase("invites/" + inviteId + "/public/polls")).contains("title=Sal's")
                && texts(poll).containsAll(List.of("Tony's", "Luigi's", "Sal's")));

        waitFor("the new option's row", () -> optionRow(poll, "Sal's") != null);
        // A long press on an option's row asks for confirmation in a dialog.
        optionRow(poll, "Sal's").performLongClick();
        assertEquals("Are you sure you want to delete option 'Sal's' ? All votes will be lost.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the option deleted", () -> !String.valueOf(firebase("invites/" + inviteId + "/public/polls")).contains("title=Sal's")
                && !texts(poll).contains("Sal's"));
        // With only two options left, a long press gives a toast and no dialog.
        optionRow(poll, "Tony's").performLongClick();
        assertEquals("Poll must have at least 2 options", ShadowToast.getTextOfLatestToast());

        // Deleting the poll asks inside the fragment itself, not through a dialog.
        tap(poll.findViewById(R.id.textViewDeletePoll));
        assertTrue(texts(poll.findViewById(R.id.componentDeletePollConfirmation)).contains("Are you sure you want to delete 'Where?' ?"));
        tap(poll.findViewById(R.id.buttonYes));
        // The Firebase polls path reads as null once no poll remains.
        waitFor("the poll gone", () -> fragmentView(activity, ShowPollFragment.class) == null && firebase("invites/" + inviteId + "/public/polls") == null);
        View pills = fragmentView(activity, ChatFragment.class).findViewById(R.id.linearLayoutChatPillsContainer);
        waitFor("its pill gone", () -> !texts(pills).contains("Where?"));
    }

    // J53: the poll screen as the system recreates it, from its class and arguments
    @Test
    public void J53_pollScreenRecreated() throws Exception {
        goingOnServer();
        call(ann, "POST", "invite/create-poll", params("invite_id", inviteId, "title", "Where?", "options", List.of("Tony's", "Luigi's")));
        InviteActivity activity = openInvite(new Intent());
        openThePoll(activity);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_sub_activity);
        // The new instance gets only the arguments bundle, so the poll must load from those alone.
        Fragment recreated = Fragment.instantiate(activity, ShowPollFragment.class.getName(), shown.getArguments());
        // commitNow adds the fragment synchronously, so its view exists for the wait below.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content_sub_activity, recreated).commitNow();
        waitFor("its options", () -> texts(recreated.getView()).containsAll(List.of("Where?", "Tony's", "Luigi's")));
    }

    /** Taps the pill of the invite's one poll, "Where?", once it shows, and gives the poll's view. */
    private View openThePoll(InviteActivity activity) {
        View pills = fragmentView(activity, ChatFragment.class).findViewById(R.id.linearLayoutChatPillsContainer);
        waitFor("the poll pill", () -> texts(pills).contains("Where?"));
        // The pill for the one poll is expected at index 1 of the pill container.
        tap(((ViewGroup) pills).getChildAt(1));
        return shownFragment(activity, ShowPollFragment.class);
    }

    /** The option field at the index in the container of poll options. */
    private static EditText option(ViewGroup options, int index) {
        return options.getChildAt(index).findViewById(R.id.editTextAddOption);
    }

    /** The tappable row of the poll's option with the title, or null while none shows. */
    private static View optionRow(View poll, String title) {
        // Only rows holding a relativeLayoutTextContainer count; the others are skipped.
        ViewGroup rows = (ViewGroup) ((ViewGroup) poll.findViewById(R.id.linearLayoutItemsContainer)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i).findViewById(R.id.relativeLayoutTextContainer);
            if (row != null && texts(row).contains(title)) return row;
        }
        return null;
    }
}
