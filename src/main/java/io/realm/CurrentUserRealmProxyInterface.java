/*
 * Declares realmGet$ and realmSet$ accessor pairs for the 38 fields of the current-user record.
 * These cover location and permission flags, id and auth, profile and school details, picture and
 * background URLs, and lists of users, invites, notifications and nominations. Scalar fields are
 * primitives, Strings or a Date. Relations are RealmLists of User, Invite, UserNotification or
 * Nomination.
 */
package io.realm;

import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Nomination;
import co.pridalor.irl.models.realm.User;
import co.pridalor.irl.models.realm.UserNotification;

import java.util.Date;

public interface CurrentUserRealmProxyInterface {
    /**
     * Coordinates are primitive doubles, so they cannot be null. An unknown location can only be
     * expressed as some chosen number.
     */
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public boolean realmGet$blockedLocationPermission();
    public void realmSet$blockedLocationPermission(boolean value);
    public boolean realmGet$blockedContactsPermission();
    public void realmSet$blockedContactsPermission(boolean value);
    public boolean realmGet$appAvailable();
    public void realmSet$appAvailable(boolean value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$isoCode();
    public void realmSet$isoCode(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$auth();
    public void realmSet$auth(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public Date realmGet$birthdate();
    public void realmSet$birthdate(Date value);
    public String realmGet$schoolType();
    public void realmSet$schoolType(String value);
    public String realmGet$schoolName();
    public void realmSet$schoolName(String value);
    public String realmGet$grade();
    public void realmSet$grade(String value);
    public String realmGet$schoolState();
    public void realmSet$schoolState(String value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    public String realmGet$defaultPictureUrl();
    public void realmSet$defaultPictureUrl(String value);
    /**
     * Five User lists are separate: friends, blockedByUsers and usersBlocked here, plus
     * friendRequestsReceived and friendRequestsSent below. One User can appear in several of them.
     */
    public RealmList<User> realmGet$friends();
    public void realmSet$friends(RealmList<User> value);
    public RealmList<User> realmGet$blockedByUsers();
    public void realmSet$blockedByUsers(RealmList<User> value);
    public RealmList<User> realmGet$usersBlocked();
    public void realmSet$usersBlocked(RealmList<User> value);
    /**
     * Invites are split across four lists by hidden and past status. Membership in these lists is
     * stored apart from Invite's own isHidden field.
     */
    public RealmList<Invite> realmGet$invites();
    public void realmSet$invites(RealmList<Invite> value);
    public RealmList<Invite> realmGet$hiddenInvites();
    public void realmSet$hiddenInvites(RealmList<Invite> value);
    public RealmList<Invite> realmGet$pastInvites();
    public void realmSet$pastInvites(RealmList<Invite> value);
    public RealmList<Invite> realmGet$pastHiddenInvites();
    public void realmSet$pastHiddenInvites(RealmList<Invite> value);
    public RealmList<User> realmGet$friendRequestsReceived();
    public void realmSet$friendRequestsReceived(RealmList<User> value);
    public RealmList<User> realmGet$friendRequestsSent();
    public void realmSet$friendRequestsSent(RealmList<User> value);
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    public boolean realmGet$isSignedUp();
    public void realmSet$isSignedUp(boolean value);
    public String realmGet$feedBackgroundUrl();
    public void realmSet$feedBackgroundUrl(String value);
    public String realmGet$profileBackgroundUrl();
    public void realmSet$profileBackgroundUrl(String value);
    /**
     * Notifications and nominations are held as lists of their own model types.
     */
    public RealmList<UserNotification> realmGet$notifications();
    public void realmSet$notifications(RealmList<UserNotification> value);
    /**
     * Invite also has a hasActivity field. The two flags sit on separate records and are not
     * linked here.
     */
    public boolean realmGet$hasActivity();
    public void realmSet$hasActivity(boolean value);
    public boolean realmGet$grantedNotifs();
    public void realmSet$grantedNotifs(boolean value);
    /**
     * Contact has a field of the same name, stored separately per record.
     */
    public boolean realmGet$wasFriendButtonTapped();
    public void realmSet$wasFriendButtonTapped(boolean value);
    public RealmList<Nomination> realmGet$nominations();
    public void realmSet$nominations(RealmList<Nomination> value);
}
