/*
 * Declares get and set accessors for a named group of suggested invites, with an int id, a list of
 * invites, a deleted flag and a priority.
 */
package io.realm;

import co.pridalor.irl.models.realm.SuggestedInvite;

public interface SuggestedInviteGroupRealmProxyInterface {
    public int realmGet$suggestedInviteGroupId();
    public void realmSet$suggestedInviteGroupId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * The group's invites are a RealmList of linked SuggestedInvite objects, replaced as a whole
     * by the setter.
     */
    public RealmList<SuggestedInvite> realmGet$suggestedInvites();
    public void realmSet$suggestedInvites(RealmList<SuggestedInvite> value);
    public boolean realmGet$isDeleted();
    public void realmSet$isDeleted(boolean value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
}
