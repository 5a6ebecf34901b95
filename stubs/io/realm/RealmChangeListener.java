package io.realm;

/**
 * Stands in for Realm's RealmChangeListener: told after each committed write transaction.
 */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
