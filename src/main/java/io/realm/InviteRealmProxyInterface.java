/*
 * Declares realmGet$ and realmSet$ accessor pairs for the 48 fields of an invite record. These
 * cover id, title and dates, place name, address and coordinates, several User lists, polls,
 * invited contacts, a Gradient, a SuggestedInvite, chat messages, per-user flags, location sharing
 * and recurrence data. Object and list fields reference other models, while the int, double and
 * boolean fields cannot be null.
 */
package io.realm;

import co.pridalor.irl.models.realm.Chat;
import co.pridalor.irl.models.realm.Contact;
import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.Poll;
import co.pridalor.irl.models.realm.SuggestedInvite;
import co.pridalor.irl.models.realm.User;

import java.util.Date;

public interface InviteRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * Dates appear twice: date and endDate as Date, and serverDateString and serverEndDateString
     * further down as Strings. These are independent fields, and nothing here keeps them in step.
     */
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public Date realmGet$endDate();
    public void realmSet$endDate(Date value);
    public String realmGet$time();
    public void realmSet$time(String value);
    public boolean realmGet$isHidden();
    public void realmSet$isHidden(boolean value);
    public boolean realmGet$isDefault();
    public void realmSet$isDefault(boolean value);
    /**
     * This boolean is separate from the usersAttending list, and nothing in this interface links
     * the two.
     */
    public boolean realmGet$isUserAttending();
    public void realmSet$isUserAttending(boolean value);
    public String realmGet$inviteImageURL();
    public void realmSet$inviteImageURL(String value);
    /**
     * inviter and, at the end, user are two separate User references.
     */
    public User realmGet$inviter();
    public void realmSet$inviter(User value);
    public String realmGet$locationName();
    public void realmSet$locationName(String value);
    public String realmGet$locationAddress();
    public void realmSet$locationAddress(String value);
    /**
     * Coordinates are primitive doubles, so a place without coordinates still holds numbers.
     */
    public double realmGet$locationLatitude();
    public void realmSet$locationLatitude(double value);
    public double realmGet$locationLongitude();
    public void realmSet$locationLongitude(double value);
    /**
     * usersInvitedByCurrentUser is a separate list from usersInvited, so a User may appear in
     * both.
     */
    public RealmList<User> realmGet$usersAttending();
    public void realmSet$usersAttending(RealmList<User> value);
    public RealmList<User> realmGet$usersInvited();
    public void realmSet$usersInvited(RealmList<User> value);
    public RealmList<User> realmGet$usersInvitedByCurrentUser();
    public void realmSet$usersInvitedByCurrentUser(RealmList<User> value);
    public RealmList<Poll> realmGet$polls();
    public void realmSet$polls(RealmList<Poll> value);
    public RealmList<Contact> realmGet$contactsInvited();
    public void realmSet$contactsInvited(RealmList<Contact> value);
    public String realmGet$animatedImageFilePath();
    public void realmSet$animatedImageFilePath(String value);
    public Gradient realmGet$gradient();
    public void realmSet$gradient(Gradient value);
    public SuggestedInvite realmGet$suggestedInvite();
    public void realmSet$suggestedInvite(SuggestedInvite value);
    public String realmGet$color();
    public void realmSet$color(String value);
    public boolean realmGet$didTapInvite();
    public void realmSet$didTapInvite(boolean value);
    public boolean realmGet$isNewInvite();
    public void realmSet$isNewInvite(boolean value);
    /**
     * A plain int, so it always holds a number and never null.
     */
    public int realmGet$unseenNotifs();
    public void realmSet$unseenNotifs(int value);
    public Date realmGet$lastOpened();
    public void realmSet$lastOpened(Date value);
    public Date realmGet$lastSynced();
    public void realmSet$lastSynced(Date value);
    public boolean realmGet$hasDateRange();
    public void realmSet$hasDateRange(boolean value);
    public boolean realmGet$isMuted();
    public void realmSet$isMuted(boolean value);
    public boolean realmGet$hasActivity();
    public void realmSet$hasActivity(boolean value);
    /**
     * Chat messages hang off the invite as a list of Chat objects.
     */
    public RealmList<Chat> realmGet$chatMessages();
    public void realmSet$chatMessages(RealmList<Chat> value);
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    public boolean realmGet$currentUserIsSharingLocation();
    public void realmSet$currentUserIsSharingLocation(boolean value);
    /**
     * This list is separate from the currentUserIsSharingLocation boolean above.
     */
    public RealmList<User> realmGet$usersSharingLocation();
    public void realmSet$usersSharingLocation(RealmList<User> value);
    public String realmGet$cardCircleImageUrl();
    public void realmSet$cardCircleImageUrl(String value);
    public int realmGet$profileVisibility();
    public void realmSet$profileVisibility(int value);
    /**
     * Holds plain Strings rather than model objects.
     */
    public RealmList<String> realmGet$badges();
    public void realmSet$badges(RealmList<String> value);
    public boolean realmGet$startTimeSet();
    public void realmSet$startTimeSet(boolean value);
    public String realmGet$urlKey();
    public void realmSet$urlKey(String value);
    /**
     * Recurrence state is spread over recurringType, usersNextTime, didOptOutRecurring and
     * didTapNextTime.
     */
    public int realmGet$recurringType();
    public void realmSet$recurringType(int value);
    public String realmGet$serverDateString();
    public void realmSet$serverDateString(String value);
    public String realmGet$serverEndDateString();
    public void realmSet$serverEndDateString(String value);
    public RealmList<User> realmGet$usersNextTime();
    public void realmSet$usersNextTime(RealmList<User> value);
    public boolean realmGet$didOptOutRecurring();
    public void realmSet$didOptOutRecurring(boolean value);
    public boolean realmGet$didTapNextTime();
    public void realmSet$didTapNextTime(boolean value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public User realmGet$user();
    public void realmSet$user(User value);
}
