/*
 * Declares the stored fields of a user as realmGet$/realmSet$ pairs, the accessor form Realm uses
 * so that a managed object's field reads and writes go to the database. Plain values, strings, a
 * date and coordinates sit beside lists that link to other User, Nomination and Invite rows.
 */
package io.realm;

import co.pridalor.irl.models.realm.Invite;
import co.pridalor.irl.models.realm.Nomination;
import co.pridalor.irl.models.realm.User;

import java.util.Date;

/**
 * Accessor contract for stored user fields, one getter/setter pair per field.
 */
public interface UserRealmProxyInterface {
    /**
     * The id is a primitive int, so it can never be null; an unset id reads as 0.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$lastName();
    public void realmSet$lastName(String value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    public String realmGet$defaultPictureUrl();
    public void realmSet$defaultPictureUrl(String value);
    /**
     * Date and String fields are object types, so unlike the int, boolean and double fields they
     * can hold null.
     */
    public Date realmGet$birthdate();
    public void realmSet$birthdate(Date value);
    /**
     * Primitive booleans such as isSignedUp and isDeleted default to false and cannot be null.
     */
    public boolean realmGet$isSignedUp();
    public void realmSet$isSignedUp(boolean value);
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$grade();
    public void realmSet$grade(String value);
    public String realmGet$schoolName();
    public void realmSet$schoolName(String value);
    public String realmGet$schoolState();
    public void realmSet$schoolState(String value);
    public String realmGet$schoolType();
    public void realmSet$schoolType(String value);
    public String realmGet$suggestedReason();
    public void realmSet$suggestedReason(String value);
    public String realmGet$friendButtonCopy();
    public void realmSet$friendButtonCopy(String value);
    public String realmGet$friendButtonSuccessCopy();
    public void realmSet$friendButtonSuccessCopy(String value);
    /**
     * friends and mutualFriendsWithCurrentUser hold links to other User rows, not copies, so the
     * user graph can loop back, for example two users listing each other as friends.
     */
    public RealmList<User> realmGet$friends();
    public void realmSet$friends(RealmList<User> value);
    public RealmList<User> realmGet$mutualFriendsWithCurrentUser();
    public void realmSet$mutualFriendsWithCurrentUser(RealmList<User> value);
    public RealmList<Nomination> realmGet$nominations();
    public void realmSet$nominations(RealmList<Nomination> value);
    /**
     * Past invites are kept in two separate lists, pastInvites and pastHiddenInvites, both of
     * Invite rows.
     */
    public RealmList<Invite> realmGet$pastInvites();
    public void realmSet$pastInvites(RealmList<Invite> value);
    public RealmList<Invite> realmGet$pastHiddenInvites();
    public void realmSet$pastHiddenInvites(RealmList<Invite> value);
    public boolean realmGet$appAvailable();
    public void realmSet$appAvailable(boolean value);
    public String realmGet$profileBackgroundUrl();
    public void realmSet$profileBackgroundUrl(String value);
    public String realmGet$feedBackgroundUrl();
    public void realmSet$feedBackgroundUrl(String value);
    public boolean realmGet$wasFriendButtonTapped();
    public void realmSet$wasFriendButtonTapped(boolean value);
    /**
     * Latitude and longitude are primitive doubles, so an unset position reads as 0.0, not null.
     */
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
}
