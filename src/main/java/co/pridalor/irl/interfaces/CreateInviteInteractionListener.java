/*
 * Shared state and navigation for invite creation. Screens report the chosen title, start and end
 * dates, recurrence type, selected people and whether friends may invite friends. They also read
 * back the dates and the start-time flag, and ask to move between the create-invite and
 * select-friends screens.
 */
package co.pridalor.irl.interfaces;

import io.realm.RealmObject;

import java.util.ArrayList;

public interface CreateInviteInteractionListener {

    void didSelectTitle(String title);
    void didSelectDates(String startDate, String endDate);

    void setStartTimeSet(boolean set);
    boolean getStartTimeSet();

    String getStartDate();
    String getEndDate();

    void didTapCTAForCreateInvite();

    void didSelectRecurringType(int type);

    /**
     * People arrive typed only as RealmObject, so any Realm model type may be in the list.
     */
    void didSelectPeople(ArrayList<RealmObject> people);
    void didSelectFriendsCanInviteFriends(boolean friendsCanInviteFriends);

    void goToCreateInviteFragment();
    void goToSelectFriendsFragment(boolean superGrid);
}
