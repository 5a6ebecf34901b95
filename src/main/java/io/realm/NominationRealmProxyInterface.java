/*
 * Declares accessor pairs for the 11 fields of a nomination record: int id, priority and
 * voteCount, a voted flag, question and title texts, a UserNomination list, picture and share
 * URLs, a Gradient and an animated image path.
 */
package io.realm;

import co.pridalor.irl.models.realm.Gradient;
import co.pridalor.irl.models.realm.UserNomination;

public interface NominationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
    public boolean realmGet$currentUserHasVoted();
    public void realmSet$currentUserHasVoted(boolean value);
    public String realmGet$question();
    public void realmSet$question(String value);
    public RealmList<UserNomination> realmGet$userNominations();
    public void realmSet$userNominations(RealmList<UserNomination> value);
    /**
     * voteCount is its own int, separate from the userNominations list, so nothing here derives
     * one from the other.
     */
    public int realmGet$voteCount();
    public void realmSet$voteCount(int value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$shareUrl();
    public void realmSet$shareUrl(String value);
    public Gradient realmGet$gradient();
    public void realmSet$gradient(Gradient value);
    public String realmGet$animatedImageFilePath();
    public void realmSet$animatedImageFilePath(String value);
}
