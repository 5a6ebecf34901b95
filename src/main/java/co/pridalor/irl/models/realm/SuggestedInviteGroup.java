/*
 * Holds a named, prioritised group of suggested invites as a Realm row keyed by a server id.
 * createOrUpdateWithValue copies id, name and priority from a JSON object onto a new or stored
 * row, clears isDeleted and saves it with insertOrUpdate. deleteUnneededData removes rows still
 * flagged deleted. The suggestedInvites list is set up empty by the constructor and is not touched
 * by the upsert.
 */
package co.pridalor.irl.models.realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.SuggestedInviteGroupRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SuggestedInviteGroup extends RealmObject implements SuggestedInviteGroupRealmProxyInterface {
    @PrimaryKey
    public int suggestedInviteGroupId;
    public boolean isDeleted;
    public String name;
    public int priority;
    /**
     * Ordered links to SuggestedInvite rows; createOrUpdateWithValue never changes it, so an
     * existing group keeps its list across upserts.
     */
    public RealmList<SuggestedInvite> suggestedInvites;


    static public SuggestedInviteGroup createOrUpdateWithValue(Realm realm, JSONObject value) {
        SuggestedInviteGroup suggestedInviteGroup = new SuggestedInviteGroup();
        try {
            // The JSON "id" becomes the primary key, e.g. {"id": 5} updates the stored group whose
            // suggestedInviteGroupId is 5, if there is one.
            suggestedInviteGroup.realmSet$suggestedInviteGroupId(value.getInt("id"));
            SuggestedInviteGroup dbSuggestedInviteGroup = realm.where(SuggestedInviteGroup.class).equalTo(
                    "suggestedInviteGroupId", suggestedInviteGroup.realmGet$suggestedInviteGroupId()).findFirst();
            // A found row is a managed object, so the setters below need the caller's open write
            // transaction.
            if (dbSuggestedInviteGroup != null) {
                suggestedInviteGroup = dbSuggestedInviteGroup;
            }
            suggestedInviteGroup.realmSet$name(value.getString("name"));
            suggestedInviteGroup.realmSet$priority(value.getInt("priority"));
            // Cleared on every upsert that gets this far, so the group escapes the next
            // deleteUnneededData.
            suggestedInviteGroup.realmSet$isDeleted(false);
        } catch (Exception e) {
            e.toString();
        }
        realm.insertOrUpdate(suggestedInviteGroup);
        return suggestedInviteGroup;
    }

    static public void deleteUnneededData(Realm realm, CurrentUser currentUser) {
        // Deletes all groups flagged isDeleted in one query; the SuggestedInvite rows they link to
        // stay in place.
        realm.where(SuggestedInviteGroup.class)
                .equalTo("isDeleted", true).findAll().deleteAllFromRealm();
    }

    public SuggestedInviteGroup() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Plain instances start with an empty list rather than null, so a new group is stored with
        // no invites.
        realmSet$suggestedInvites(new RealmList<>());
    }

    @Override
    public int realmGet$suggestedInviteGroupId() {
        return suggestedInviteGroupId;
    }

    @Override
    public void realmSet$suggestedInviteGroupId(int suggestedInviteGroupId) {
        this.suggestedInviteGroupId = suggestedInviteGroupId;
    }

    @Override
    public boolean realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public void realmSet$isDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public RealmList<SuggestedInvite> realmGet$suggestedInvites() {
        return suggestedInvites;
    }

    @Override
    public void realmSet$suggestedInvites(RealmList<SuggestedInvite> suggestedInvites) {
        this.suggestedInvites = suggestedInvites;
    }
}
