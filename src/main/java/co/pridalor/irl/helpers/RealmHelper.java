package co.pridalor.irl.helpers;

import io.realm.Realm;

/**
 * Write transactions that nested callers can share: each begins one only when none is open and
 * commits only an open one.
 */
public class RealmHelper {

    public static void beginWriteTransactionIfNeeded(Realm realm) {
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
        }
    }

    /**
     * The Realm stays open, because its objects are used after the commit.
     */
    public static void commitWriteTransaction(Realm realm) {
        if (realm.isInTransaction()) {
            realm.commitTransaction();
        }
    }
}
