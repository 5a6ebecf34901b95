package io.realm;

/**
 * Stands in for Realm's RealmModel: the marker every stored model carries.
 */
public interface RealmModel {
}
