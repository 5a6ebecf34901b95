/*
 * Exposes what an invite screen's host provides: the current Invite and its id, showing a Poll,
 * and a chat context menu. It also covers date selection with start-time and date-range flags, and
 * inviting more friends.
 */
package co.pridalor.irl.interfaces;

import android.view.View;

import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Poll;

public interface InviteActivityInteractionListener {

    Invite getInvite();
    int getInviteId();

    void showPoll(Poll poll);

    void setContextMenuChat(Chat chat, View view);

    void didSelectDates(String startDate, String endDate);
    String getStartDate();
    String getEndDate();
    void setStartTimeSet(boolean set);
    boolean getStartTimeSet();
    void setHasDateRange(boolean hasRange);

    void inviteMoreFriends();
}
