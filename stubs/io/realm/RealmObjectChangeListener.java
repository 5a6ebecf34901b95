package io.realm;

/**
 * Stands in for Realm's RealmObjectChangeListener: told after each committed write transaction.
 * The stand-in passes no change set (null).
 */
public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
